package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.Settings;

// Action to export Segy file of final result for VNS
public class SegyExportAction extends BaseAction {

	public double[] cornerX = new double[3];
	public double[] cornerY = new double[3];
	public int[] inlineRange = new int[3];
	public int[] crosslineRange = new int[3];

	public double maxTime = 0;
	public double minTime = 0;
	public double sampleInterval = 25;
	public String outputPath = "";
	public boolean outputSlowness = false;
	public boolean outputTravelTime = false;
	public boolean useInlineGrid = false;
	public boolean useWedgeGrid = false;

	private static final String[] STRINGS;

	// decodes the string table of this class
	static {
		String[] decoded = new String[19];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000e';
		int pos = -1;
		if (data.isEmpty()) STRINGS = decoded; else
		outer: while (true) {
			int key = 41;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				int mode = stage;
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int chunkKey = key;
				int index = 0;
				while (true) {
					if (length <= index) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\t';
								pos = -1;
								break;
						}
						key = 83;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 29;
							break;
						case 1:
							mask = 90;
							break;
						case 2:
							mask = 127;
							break;
						case 3:
							mask = 40;
							break;
						case 4:
							mask = 108;
							break;
						case 5:
							mask = 91;
							break;
						default:
							mask = 11;
							break;
					}
					chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
					index++;
				}
			}
		}
	}
	
	public SegyExportAction() {
		complete = true;
		title = STRINGS[7];
		stopRequested = false;
		chunkSize = 512;
	}
	
	@Override
	protected void onLoaded() {
		
	}
	
	@Override
	public boolean run2(IProgressMonitor progressMonitor) {
		
		try {
			
			if (useInlineGrid) {
				return exportInlineGrid(progressMonitor);
			} else if (useWedgeGrid) {
				return exportWedgeGrid(progressMonitor);
			}
			
			RefractionContext ctx = RefractionContext.getInstance();
			Settings vnsSettings = ctx.getVnsSettings();
			double maxCalcTime = maxTime;
			
			int nSamps = (int) (1.5 + (maxCalcTime - minTime) / sampleInterval);
			Segy_Exporter segExport = new Segy_Exporter();
			segExport.setUnits(ctx.units_feet());
			segExport.filePath = outputPath;
			segExport.sampleInterval = (float) sampleInterval;
			segExport.numSamples = nSamps;
			segExport.scale = 1;
			float[] outputData = new float[nSamps];
			
			// set our headers that we want to use
			segExport.dictionary = new Segy_Dictionary();
			segExport.dictionary.addEntry(STRINGS[3], STRINGS[18], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[16], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[15], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[9], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[17], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[0], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[4], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
			
			// prepare the file so it is ready for immediate writes
			segExport.prepareFile();

			float[][][] slownessVolume = vnsSettings.getSlownessVolume();
			float[][][] travelTimeVolume = vnsSettings.getTravelTimeVolume();
			float[][] firstArrivalVolume = vnsSettings.getFirstArrivalVolume();
			
			// setup our first-arrival finder to export our volume
			float[] offsets = vnsSettings.getOffsets();
			int nOffs = offsets.length;
			float[] travelTimes = new float[nOffs];
			
			// export each plane as an ensemble to the volume
			for (int inl = 0; inl < vnsSettings.getNumInlines(); inl++) {
				
				// update progress
				percentDone = 100.0 * inl / vnsSettings.getNumInlines();
				
				Ensemble ens = new Ensemble();
				
				int inlineId = ens.dictionary().addEntry(STRINGS[5], STRINGS[14], DataType.Int);
				int crosslineId = ens.dictionary().addEntry(STRINGS[5], STRINGS[11], DataType.Int);
				int xCoordId = ens.dictionary().addEntry(STRINGS[5], STRINGS[8], DataType.Int);
				int yCoordId = ens.dictionary().addEntry(STRINGS[5], STRINGS[10], DataType.Int);
				int sampId = ens.dictionary().addEntry(STRINGS[5], STRINGS[13], DataType.Float);
				int sampIntId = ens.dictionary().addEntry(STRINGS[5], STRINGS[1], DataType.Short);
				int numSampId = ens.dictionary().addEntry(STRINGS[5], STRINGS[12], DataType.Short);
				
				// export each trace to the ensemble header
				for (int xl = 0; xl < vnsSettings.getNumCrosslines(); xl++) {
					
					EnsembleTrace tr = ens.addTrace();
					vnsSettings.setCell(inl, xl);
					
					float firstArrivalTime = firstArrivalVolume[inl][xl];
					
					for (int offIdx = 0; offIdx < nOffs; offIdx++) {
						
						travelTimes[offIdx] = firstArrivalTime - offsets[offIdx];
						
					}
					
					InterpolationGrid interpGrid = ctx.getInterpolationGrid();
					int inlineNum = interpGrid.getInlineAt(vnsSettings.currentX, vnsSettings.currentY);
					int xlineNum = interpGrid.getCrosslineAt(vnsSettings.currentX, vnsSettings.currentY);
					
					// set our SEGY header fields - ENSEMBLE
					tr.header().putInt(inlineId, inlineNum); 
					tr.header().putInt(crosslineId, xlineNum);
			        tr.header().putDouble(xCoordId, vnsSettings.currentX);
			        tr.header().putDouble(yCoordId, vnsSettings.currentY);
			        tr.header().putDouble(sampId, firstArrivalTime);
			        tr.header().putInt(sampIntId, (int) sampleInterval);
			        tr.header().putInt(numSampId, nSamps);
				
					if (outputTravelTime) {
						
						float[] interpVals = travelTimeVolume[inl][xl];
						for (int samp = 0; samp < nSamps; samp++) {
							
							float sampVal = (float) (maxCalcTime - samp * sampleInterval);
							outputData[samp] = interpolateFloat(travelTimes, interpVals, sampVal);
							
						}
						
						// insert the array into our ensemble trace
						FloatArrayWrapper dataArr = tr.data();
						dataArr.setSampleInterval((float) sampleInterval);
						dataArr.insertArray(outputData, nSamps);
						
					}
					
					if (outputSlowness) {
						
						float[] interpVals = slownessVolume[inl][xl];
						for (int samp = 0; samp < nSamps; samp++) {
							
							float sampVal = (float) (maxCalcTime - samp * sampleInterval);
							outputData[samp] = 1000 / interpolateFloat(travelTimes, interpVals, sampVal);
						
						}
						
						FloatArrayWrapper dataArr = tr.data();
						dataArr.setSampleInterval((float) sampleInterval);
						dataArr.insertArray(outputData, nSamps);
						
					}
					
				}
				
				segExport.appendEnsemble(ens, false);
				
			}
			
			return true;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		
	}
	
	public boolean exportInlineGrid(IProgressMonitor progressMonitor) {
		try {
			
			RefractionContext ctx = RefractionContext.getInstance();
			InterpolationGrid interpGrid = ctx.getInterpolationGrid();
			
			int inlineOffset = 1;
			int crosslineOffset = 1;
			int startInline = interpGrid.inlineMin();
			int startCrossline = interpGrid.crosslineMin();
			int perpLineDist = interpGrid.numCrossline();
			
			Settings vnsSettings = ctx.getVnsSettings();
			double maxCalcTime = maxTime;
			
			int nSamps = (int) (1.5 + (maxCalcTime - minTime) / sampleInterval);
			Segy_Exporter segExport = new Segy_Exporter();
			segExport.setUnits(ctx.units_feet());
			segExport.filePath = outputPath;
			segExport.sampleInterval = (float) sampleInterval;
			segExport.numSamples = nSamps;
			segExport.scale = 1;
			float[] outputData = new float[nSamps];
			
			// set our headers that we want to use
			segExport.dictionary = new Segy_Dictionary();
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[14], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[11], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[6], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[8], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[10], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[13], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[1], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[12], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
			
			// prepare the file so it is ready for immediate writes
			segExport.prepareFile();

			// setup our first-arrival finder to export our volume
			float[] offsets = vnsSettings.getOffsets();
			int nOffs = offsets.length;
			float[] travelTimes = new float[nOffs];
			
			// export each plane as an ensemble to the volume
			for (int iline = interpGrid.inlineMin(); iline <= interpGrid.inlineMax(); iline++) {
				
				// update progress
				percentDone = 100.0 * (iline - interpGrid.inlineMin()) / interpGrid.numInline();
				
				Ensemble ens = new Ensemble();
				
				int inlineId = ens.dictionary().addEntry(STRINGS[5], STRINGS[14], DataType.Int);
				int crosslineId = ens.dictionary().addEntry(STRINGS[5], STRINGS[11], DataType.Int);
				int traceNumId = ens.dictionary().addEntry(STRINGS[5], STRINGS[6], DataType.Int);
				int xCoordId = ens.dictionary().addEntry(STRINGS[5], STRINGS[8], DataType.Int);
				int yCoordId = ens.dictionary().addEntry(STRINGS[5], STRINGS[10], DataType.Int);
				int sampId = ens.dictionary().addEntry(STRINGS[5], STRINGS[13], DataType.Float);
				int sampIntId = ens.dictionary().addEntry(STRINGS[5], STRINGS[1], DataType.Short);
				int numSampId = ens.dictionary().addEntry(STRINGS[5], STRINGS[12], DataType.Short);
				
				// export each trace to the ensemble header
				for (int ixl = interpGrid.crosslineMin(); ixl <= interpGrid.crosslineMax(); ixl++) {
					
					EnsembleTrace tr = ens.addTrace();

					int traceNum = (iline - startInline) / inlineOffset * perpLineDist + (ixl - startCrossline) / crosslineOffset + 1;
					
					double xCoord = interpGrid.getWorldX(iline, ixl);
					double yCoord = interpGrid.getWorldY(iline, ixl);
					vnsSettings.evaluateAt(xCoord, yCoord, true, true, true, true);
					int inlineNum = iline;
					int xlineNum = ixl;
					float[] firstArrivalVals = vnsSettings.firstArrivalProfile;
					
					// set our SEGY header fields - ENSEMBLE
					tr.header().putDouble(xCoordId, vnsSettings.currentX);
			        tr.header().putDouble(yCoordId, vnsSettings.currentY);
					tr.header().putInt(inlineId, inlineNum); 
					tr.header().putInt(crosslineId, xlineNum);
					tr.header().putInt(traceNumId, traceNum);
			        tr.header().putDouble(sampId, firstArrivalVals[0]);
			        tr.header().putInt(sampIntId, (int) sampleInterval);
			        tr.header().putInt(numSampId, nSamps);
				
					if (outputTravelTime) {
						
						float[] interpVals = vnsSettings.travelTimeProfile;
						for (int samp = 0; samp < nSamps; samp++) {
							
							float sampVal = (float) (maxCalcTime - samp * sampleInterval);
							outputData[samp] = interpolateFloat(firstArrivalVals, interpVals, sampVal);
							
						}
						
						// insert the array into our ensemble trace
						FloatArrayWrapper dataArr = tr.data();
						dataArr.setSampleInterval((float) sampleInterval);
						dataArr.insertArray(outputData, nSamps);
						
					}
					
					if (outputSlowness) {
						
						float[] interpVals = vnsSettings.slownessProfile;
						for (int samp = 0; samp < nSamps; samp++) {
							
							float sampVal = (float) (maxCalcTime - samp * sampleInterval);
							outputData[samp] = 1000 / interpolateFloat(firstArrivalVals, interpVals, sampVal);
						
						}
						
						FloatArrayWrapper dataArr = tr.data();
						dataArr.setSampleInterval((float) sampleInterval);
						dataArr.insertArray(outputData, nSamps);
						
					}
					
				}
				
				segExport.appendEnsemble(ens, false);
				
			}
			
			return true;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		
	}
	
	public boolean exportWedgeGrid(IProgressMonitor progressMonitor) {
		
		try {
			
			RefractionContext ctx = RefractionContext.getInstance();
			
			int ixlRange = crosslineRange[1] - crosslineRange[0];
			
			if (ixlRange <= 1) {
				return false;
			}
			
			double xlCoordRange = cornerX[1] - cornerX[0];
			double xxlRange = xlCoordRange / ixlRange;
			double ylCoordRange = cornerY[1] - cornerY[0];
			double yxlRange = ylCoordRange / ixlRange;
			
			int iInlineRange = inlineRange[2] - inlineRange[0];
			
			if (iInlineRange <= 1) {
				return false;
			}
			
			double xlineRange = cornerX[2] - cornerX[0];
			double xInlineRange = xlineRange / iInlineRange;
			double ylineRange = cornerY[2] - cornerY[0];
			double yInlineRange = ylineRange / iInlineRange;
			
			Settings vnsSettings = ctx.getVnsSettings();
			double maxCalcTime = maxTime;
			
			int nSamps = (int) (1.5 + (maxCalcTime - minTime) / sampleInterval);
			Segy_Exporter segExport = new Segy_Exporter();
			segExport.setUnits(ctx.units_feet());
			segExport.filePath = outputPath;
			segExport.sampleInterval = (float) sampleInterval;
			segExport.numSamples = nSamps;
			segExport.scale = 1;
			float[] outputData = new float[nSamps];
			
			// set our headers that we want to use
			segExport.dictionary = new Segy_Dictionary();
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[14], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[11], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[2], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[8], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[10], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[13], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[1], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
			segExport.dictionary.addEntry(STRINGS[5], STRINGS[12], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
			
			// prepare the file so it is ready for immediate writes
			segExport.prepareFile();

			// setup our first-arrival finder to export our volume
			float[] offsets = vnsSettings.getOffsets();
			int nOffs = offsets.length;
			float[] travelTimes = new float[nOffs];
			
			// export each plane as an ensemble to the volume
			for (int ixl = inlineRange[0]; ixl <= inlineRange[2]; ixl++) {
				double planeX = cornerX[0] + (ixl - inlineRange[0]) * xInlineRange;
				double planeY = cornerY[0] + (ixl - inlineRange[0]) * yInlineRange;
				
				// update progress
				percentDone = 100.0 * (ixl - inlineRange[0]) / iInlineRange;
				
				Ensemble ens = new Ensemble();
				
				int inlineId = ens.dictionary().addEntry(STRINGS[5], STRINGS[14], DataType.Int);
				int crosslineId = ens.dictionary().addEntry(STRINGS[5], STRINGS[11], DataType.Int);
				int traceNumId = ens.dictionary().addEntry(STRINGS[5], STRINGS[6], DataType.Int);
				int xCoordId = ens.dictionary().addEntry(STRINGS[5], STRINGS[8], DataType.Int);
				int yCoordId = ens.dictionary().addEntry(STRINGS[5], STRINGS[10], DataType.Int);
				int sampId = ens.dictionary().addEntry(STRINGS[5], STRINGS[13], DataType.Float);
				int sampIntId = ens.dictionary().addEntry(STRINGS[5], STRINGS[1], DataType.Short);
				int numSampId = ens.dictionary().addEntry(STRINGS[5], STRINGS[12], DataType.Short);
				
				// export each trace to the ensemble header
				for (int ixxl = crosslineRange[0]; ixxl <= crosslineRange[1]; ixxl++) {
					
					EnsembleTrace tr = ens.addTrace();

					int traceNum = (ixl - inlineRange[0]) * (ixlRange + 1) + (ixxl - crosslineRange[0]) + 1;
					
					double xCoord = planeX + (ixxl -  crosslineRange[0]) * xxlRange;
					double yCoord = planeY + (ixxl - crosslineRange[0]) * yxlRange;
					vnsSettings.evaluateAt(xCoord, yCoord, true, true, true, true);
					int inlineNum = ixl;
					int xlineNum = ixxl;
					float[] firstArrivalVals = vnsSettings.firstArrivalProfile;
					
					// set our SEGY header fields - ENSEMBLE
					tr.header().putDouble(xCoordId, vnsSettings.currentX);
			        tr.header().putDouble(yCoordId, vnsSettings.currentY);
					tr.header().putInt(inlineId, inlineNum); 
					tr.header().putInt(crosslineId, xlineNum);
					tr.header().putInt(traceNumId, traceNum);
			        tr.header().putDouble(sampId, firstArrivalVals[0]);
			        tr.header().putInt(sampIntId, (int) sampleInterval);
			        tr.header().putInt(numSampId, nSamps);
				
					if (outputTravelTime) {
						
						float[] interpVals = vnsSettings.travelTimeProfile;
						for (int samp = 0; samp < nSamps; samp++) {
							
							float sampVal = (float) (maxCalcTime - samp * sampleInterval);
							outputData[samp] = interpolateFloat(firstArrivalVals, interpVals, sampVal);
							
						}
						
						// insert the array into our ensemble trace
						FloatArrayWrapper dataArr = tr.data();
						dataArr.setSampleInterval((float) sampleInterval);
						dataArr.insertArray(outputData, nSamps);
						
					}
					
					if (outputSlowness) {
						
						float[] interpVals = vnsSettings.slownessProfile;
						for (int samp = 0; samp < nSamps; samp++) {
							
							float sampVal = (float) (maxCalcTime - samp * sampleInterval);
							outputData[samp] = 1000 / interpolateFloat(firstArrivalVals, interpVals, sampVal);
						
						}
						
						FloatArrayWrapper dataArr = tr.data();
						dataArr.setSampleInterval((float) sampleInterval);
						dataArr.insertArray(outputData, nSamps);
						
					}
					
				}
				
				segExport.appendEnsemble(ens, false);
				
			}
			
			return true;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		
	}
	
	protected float interpolateFloat(float[] xdata, float[] ydata, float value) {
		
		try {
			
			int nPoints = xdata.length;
			if (value >= xdata[0]) {
				
				return ydata[0];
				
			} else if (value <= xdata[nPoints - 1]) {
				
				return ydata[nPoints-1];
				
			} else {
				
				// return a linear interpolation of the values
				for (int pIdx = 0; pIdx < (nPoints - 1); pIdx++) {
					
					if (value <= xdata[pIdx] && value >= xdata[pIdx + 1]) {
						
						// create value
						float rat = (xdata[pIdx] - value) / (xdata[pIdx] - xdata[pIdx + 1]);
						return (1 - rat) * ydata[pIdx] + rat * ydata[pIdx + 1];
						
					}
					
				}
				
				return ydata[nPoints-1];
				
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return ydata[0];
		}
		
	}
	
	protected double interpolateDouble(double[] xdata, double[] ydata, float value) {
		
		try {
			
			int nPoints = xdata.length;
			if (value >= xdata[0]) {
				
				return ydata[0];
				
			} else if (value <= xdata[nPoints - 1]) {
				
				return ydata[nPoints-1];
				
			} else {
				
				// return a linear interpolation of the values
				for (int pIdx = 0; pIdx < (nPoints - 1); pIdx++) {
					
					if (value <= xdata[pIdx] && value >= xdata[pIdx + 1]) {
						
						// create value
						double rat = (xdata[pIdx] - value) / (xdata[pIdx] - xdata[pIdx + 1]);
						return (float) ((1 - rat) * ydata[pIdx] + rat * ydata[pIdx + 1]);
						
					}
					
				}
				
				return ydata[nPoints-1];
				
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return ydata[0];
		}
		
	}
	
	protected double interpolateMixed(float[] xdata, double[] ydata, float value) {
		
		try {
			
			int nPoints = xdata.length;
			if (value >= xdata[0]) {
				
				return ydata[0];
				
			} else if (value <= xdata[nPoints - 1]) {
				
				return ydata[nPoints-1];
				
			} else {
				
				// return a linear interpolation of the values
				for (int pIdx = 0; pIdx < (nPoints - 1); pIdx++) {
					
					if (value <= xdata[pIdx] && value >= xdata[pIdx + 1]) {
						
						// create value
						float rat = (xdata[pIdx] - value) / (xdata[pIdx] - xdata[pIdx + 1]);
						return (float) ((1 - rat) * ydata[pIdx] + rat * ydata[pIdx + 1]);
						
					}
					
				}

				return ydata[nPoints-1];
				
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return ydata[0];
		}
		
	}
	
}
