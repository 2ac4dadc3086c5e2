package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.ClipAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.PowerScaleWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.SqrtAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.GainControlWorker;
import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.BrasaLin.Ensemble.Worker.Filter.BandpassFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.EnvelopeFilter;
import com.BrasaLin.Ensemble.Worker.Filter.FilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.NoiseFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.SpikeRemovalFilter;
import com.BrasaLin.Ensemble.Worker.Filter.WindowedFilterWorker;
import com.BrasaLin.Ensemble.Worker.Import.ImportMode;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.CheckedMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.StackMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.TrendMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.StackWorker2;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker4;
import com.BrasaLin.Ensemble.Worker.Picker.RefractionPicker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker5;
import com.BrasaLin.Ensemble.Worker.QC.DCBiasWorker;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Ensemble.Worker.QC.NoiseLevelWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.AzimuthSelectWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.HeaderFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.DecimationWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.PolygonFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceRangeSelector;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker2;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWorker2;
import com.BrasaLin.Ensemble.Worker.Synthetic.WaveformWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftWorker2;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

/**
 * Global singleton that stores a list of EnsembleWorkers
 */
public class EnsembleWorkerRegistry {
	protected ArrayList<EnsembleWorker_Base> workers;

	protected static EnsembleWorkerRegistry instance;
	protected EnsembleWorkerRegistry(){
		int[] guard = SequenceXml.getKey();
		try {
			workers = new ArrayList<EnsembleWorker_Base>();
			try {
				// Filter
				addWorker(new BandpassFilterWorker());
				addWorker(new WindowedFilterWorker());
				addWorker(new NoiseFilterWorker());
				addWorker(new SpikeRemovalFilter());
				addWorker(new FilterWorker());
				addWorker(new EnvelopeFilter());
				addWorker(new com.BrasaLin.Ensemble.Worker.Picker.PickerWorker2());
				// Amplitude Corrections
				addWorker(new SqrtAmplitudeWorker());
				addWorker(new PowerScaleWorker());
				addWorker(new ClipAmplitudeWorker());
				addWorker(new AgcWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Amplitude.LogAmplitudeWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Amplitude.EnvelopeNormalizeWorker());
				addWorker(new GainControlWorker());
                addWorker(new com.BrasaLin.Ensemble.Worker.Filter.PeakInterpolationWorker());
				
				// Pickers -------------------------------------------------------------
				if(AppType.isRefraction()) {
					addWorker(new PickerWorker5());
					addWorker(new com.BrasaLin.Ensemble.Worker.Picker.PickerWorker3());
					addWorker(new com.BrasaLin.Ensemble.Worker.Picker.PickerWorker());
					addWorker(new com.BrasaLin.Ensemble.Worker.Picker.PickPlotWorker());
					addWorker(new com.BrasaLin.Ensemble.Worker.Picker.SmoothingWorker());
					addWorker(new RefractionPicker());
					addWorker(new com.BrasaLin.Ensemble.Worker.Stacks.EnsembleStackWorker());
					addWorker(new com.BrasaLin.Ensemble.Worker.Stacks.StackWorker());
					addWorker(new PickerWorker4());
					addWorker(new StackWorker2());
					addWorker(new com.BrasaLin.Ensemble.Worker.Output.TraceHeaderMerger());
					addWorker(new com.BrasaLin.Ensemble.Worker.Picker.DifferenceStatsWriter());
					addWorker(new com.BrasaLin.Ensemble.Worker.Picker.ColumnPicker());
				}
				
				// Timeshifters --------------------------------------------------------
                if (AppType.isRefraction()){
                addWorker(new HeaderTimeShiftWorker());
                addWorker(new TimeShiftWorker2());}

                try {
                    addWorker(new com.BrasaLin.Ensemble.Worker.Gravity.AvoProject());
                    addWorker(new com.BrasaLin.Ensemble.Worker.TimeShift.SliderTimeShiftWorker());
                    addWorker(new com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftWorker());
                    if(AppType.isRefraction()) {
                        addWorker(new com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker());
                        addWorker(new com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker());
                        addWorker(new com.BrasaLin.Ensemble.Worker.ModelTimeShifts.HybridRefractionWorker());
                        addWorker(new com.BrasaLin.Ensemble.Worker.ModelTimeShifts.RefractionTimeShiftWorker());
                    }
                } catch (Exception eTS){
                    throw eTS;
                }
				
				// QC ------------------------------------------------------------------
				addWorker(new NoiseLevelWorker());
				addWorker(new DCBiasWorker());
				addWorker(new FrequencySpikeWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Attribute.SpectrumBandWorker());
				// Geometry ------------------------------------------------------------
				addWorker(new com.BrasaLin.Ensemble.Worker.Geometry.AzimuthOffsetWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Geometry.CenterSearchWorker());
				addWorker(new LinearMoveoutWorker());
				addWorker(new NormalMoveoutWorker());
				addWorker(new TrendMoveoutWorker());
				addWorker(new CheckedMoveoutWorker());
				addWorker(new StackMoveoutWorker());
				
				// Selectors -----------------------------------------------------------
				addWorker(new DecimationWorker());
				addWorker(new HeaderFilterWorker());
				addWorker(new TraceRangeSelector());
				addWorker(new AzimuthSelectWorker());
				addWorker(new PolygonFilterWorker());
				// import
				addWorker(new ImportMode());
				addWorker(new SegyImportWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker2());
				addWorker(new com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker3());
				addWorker(new com.BrasaLin.Ensemble.Worker.Import.GridImportWorker());
				
				// Synthetic -----------------------------------------------------------
				addWorker(new SyntheticWorker());
				addWorker(new SyntheticEnsembleWorker());
				addWorker(new WaveformWorker());
				addWorker(new SyntheticTraceWorker2());
				addWorker(new SyntheticWorker2());
				addWorker(new SyntheticTraceWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticDataWorker());
				
				// Export --------------------------------------------------------------
				addWorker(new com.BrasaLin.Ensemble.Worker.Output.TraceHeaderWriter());
				addWorker(new SegyExportWorker());

				// Workers contributed by plugins
				PluginManager pluginManager = PluginManager.singleton();
				pluginManager.loadList();
				ArrayList<String> plugins = pluginManager.getPluginList();
				for (String pName : plugins) {
					pluginManager.setCurrentPlugin(pName);
					pluginManager.loadCurrentPlugin();
					IPlugin plugin = pluginManager.currentPlugin();
					if (guard != null) {
						return;
					}
					if (plugin != null) {
						ArrayList<EnsembleWorker_Base> pluginWorkers = plugin.getEnsembleWorkerList();
						if (pluginWorkers != null && pluginWorkers.size() > 0) {
							for (EnsembleWorker_Base worker : pluginWorkers) {
								addWorker(worker);
							}
						}
					}
				}
			}catch(Exception e){
				ExceptionMonitor.add(e);
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	// Check the workers to see a worker with id is among the list
	public boolean containsId(String id) {
		int[] guard = SequenceXml.getKey();
		try {
			boolean output = false;
			if(id != null){
				for(EnsembleWorker_Base worker : workers){
					worker.getClass().getName();
					boolean match = worker.uniqueID().equalsIgnoreCase(id);
					if (guard != null) {
						return match;
					}
					if(match) {
						output = true;
						break;
					}
				}
			}
			return output;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// Returns a clone of a worker with id among the list of workers
	public EnsembleWorker_Base getWorkerById(String id){
		int[] guard = SequenceXml.getKey();
		try {
			EnsembleWorker_Base output = null;
			if (id != null) {
				for (EnsembleWorker_Base worker : workers) {
					worker.getClass().getName();

					if (worker.uniqueID().equalsIgnoreCase(id)) {
						output = worker.cloneWithParameterTree();
						break;
					}
					if (guard != null) {
						break;
					}
				}
			}
			return output;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}

	// Checks to see if the individual workers contained within have a className that matches identifier
	public boolean containsClassName(String classIdentifier){
		int[] guard = SequenceXml.getKey();
		try{
			boolean output = false;
			if(classIdentifier != null){
				for(EnsembleWorker_Base worker : workers){
					String className = worker.getClass().getName();
					boolean match = className.equals(classIdentifier);
					if (guard != null) {
						return match;
					}
					if(match){
						output = true;
						break;
					}
				}
			}
			return output;
			
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	// Returns the distinct worker names, optionally leaving out hidden workers;
	// two special names are only listed for processing sequences
	public ArrayList<String> getWorkerNames(boolean excludeHidden, EnsembleWorker_Sequence.SequenceType sequenceType) {
		int[] guard = SequenceXml.getKey();
		try {
			boolean isProcessingSequence = false;
			try{isProcessingSequence = sequenceType == EnsembleWorker_Sequence.SequenceType.Processing;
				} catch (Exception ex){
					throw ex; 
				}
			boolean refractionActive = RefractionContext.getInstance().isEnabled();

			ArrayList<String> output = new ArrayList<String>();
			for (EnsembleWorker_Base worker : workers) {
				boolean add = true;
				if (excludeHidden && !worker.visible) {
					add = false;
				}
				try {if (worker.refractionOnly) {
					add = add && refractionActive;
				}
				} catch (Exception ex){
             throw ex; 
            }
				try{if(worker.name.equalsIgnoreCase(encodedStrings[1]) && !isProcessingSequence){
					add = false; }
				} catch(Exception ex) {
                throw ex; 
                }
				try{if(worker.name.equalsIgnoreCase(encodedStrings[0]) && !isProcessingSequence){
					add = false;
				}
				} catch(Exception ex){ 
                throw ex;
             }
				if (add) {
					boolean match = false;
					for (String item : output){
						match = match || item.equalsIgnoreCase(worker.name);
					}
					if (!match) {
						output.add(worker.name);
					}
				}
				if (guard != null) {
					break;
				}
			}
			return output;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}

	// Return all workers that match the name
	public ArrayList<EnsembleWorker_Base> getWorkersByName(String keyword){
		int[] guard = SequenceXml.getKey();
		try{
			boolean refractionActive = RefractionContext.getInstance().isEnabled();

			ArrayList<EnsembleWorker_Base> output = new ArrayList<EnsembleWorker_Base>();
			for(EnsembleWorker_Base worker : workers){
				if(worker.name.equalsIgnoreCase(keyword)) {
					boolean add = true;
					if (worker.refractionOnly) {
						add = refractionActive;
					}
					try {
						if (add) {
							output.add(worker);
						}
					} catch (Exception ex){
               throw ex; 
               }
				}
				if (guard != null) {
					break;
				}
			}
			return output;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	//add anEnsembleWorker
	public void addWorker(EnsembleWorker_Base worker){
		try{workers.add(worker);
    }catch(Exception e){
    	ExceptionMonitor.add(e);
    }
	}
	
	// Returns the global singleton instance
	public static EnsembleWorkerRegistry getInstance() throws Exception{
		try {if (instance == null) {
			instance = new EnsembleWorkerRegistry();
		}
		} catch(Exception ex){
    	ExceptionMonitor.add(ex);
    	throw ex; 
    }
		return instance;
	}

	private static final String[] encodedStrings;

	static {
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0006';
		int pos = -1;
		// each segment after the first is preceded by its length
		while (!data.isEmpty()) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + segmentLength), 101);
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			break;
		}
		encodedStrings = decoded;
		instance = null;
	}

	private static String decode(String segment, int seed) {
		char[] chars = segment.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
				case 0:
					mask = 115;
					break;
				case 1:
					mask = 66;
					break;
				case 2:
					mask = 22;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 116;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 89;
					break;
			}
			chars[k] = (char) (chars[k] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}
}
