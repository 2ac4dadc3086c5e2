/*
 * Computes, for each sample of each trace in an ensemble, a frequency and a magnitude taken from a
 * band of that sample's short-window amplitude spectrum, and attaches both series to the trace as
 * supplemental data. A Swing editor of six text fields supplies the settings: pressing Enter in
 * any field runs applyWidgetValues, which parses every field, stores the values in parameters and
 * broadcasts a change. work later reads those same parameter keys, runs FFT_ShortWindowAnalysis
 * once per trace, and sends each sample's spectrum through plotSpectrum into bandAccumulator,
 * whose results it copies out. The single output is the input ensemble itself, changed in place.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CoordinateTransform;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpectrumBandWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
	
	/**
	 * One analyzer is reused for every trace, so each trace's data must be inserted before its
	 * spectra are computed.
	 */
	protected FFT_ShortWindowAnalysis fftAnalyzer = new FFT_ShortWindowAnalysis();
	/**
	 * Set by work and handed back unchanged by output; while it is null, outputValid reports
	 * output 0 as invalid.
	 */
	protected Ensemble inputEnsemble = null;
	/**
	 * Kept between traces so resizeBuffer can reuse it when consecutive traces have the same
	 * sample count.
	 */
	protected float[] traceBuffer = null;
	protected LinearLayoutWidget editorLayout;
	protected JTextField windowLengthField;
	protected JTextField smoothingField;
	protected JTextField minFrequencyField;
	protected JTextField maxFrequencyField;
	protected JTextField minTimeField;
	protected JTextField maxTimeField;
	/**
	 * Shared by plotSpectrum and work: plotSpectrum resets, fills and solves it, then work reads
	 * frequencyResult and magnitudeResult before the next call overwrites them.
	 */
	protected CoordinateTransform bandAccumulator = new CoordinateTransform();
	private static RefractionContext[] sharedPlaceholders;
	/**
	 * All names, labels, parameter keys and the unique ID come from this table by index, so
	 * reordering it changes every lookup.
	 */
	private static final String[] strings;
	
	static {
	    // All 31 slots are filled first, so a slot the loop does not write still holds a non-null
	    // String.
	    String[] decryptedStrings = new String[31];
	    java.util.Arrays.fill(decryptedStrings, "");
	    int stringIndex = 0;
	    setSharedArray(null);
	    
	    // Decodes the string table from two sequences of length-prefixed chunks
	    String encoded = "";
	    int encodedLength = "".length();
	    int chunkSize = 12;
	    int key = 124;
	    int position = -1;
	    boolean secondPass = false;
	    
	    while (!encoded.isEmpty()) {
	        position++;
	        char[] chunkData = encoded.substring(position, position + chunkSize).toCharArray();
	        
	        for (int index = 0; index < chunkData.length; index++) {
	            int xorValue = switch (index % 7) {
	                case 0 -> 76;
	                case 1 -> 114;
	                case 2 -> 13;
	                case 3 -> 119;
	                case 4 -> 1;
	                case 5 -> 20;
	                default -> 14;
	            };
	            
	            chunkData[index] = (char) (chunkData[index] ^ (key ^ xorValue));
	        }
	        
	        decryptedStrings[stringIndex++] = new String(chunkData).intern();
	        
	        position += chunkSize;
	        // After each chunk, the next character gives the length of the following chunk. When
	        // the first sequence runs out, the second starts with its own length and key, and the
	        // loop ends after that second sequence.
	        if (position < encodedLength) {
	            chunkSize = encoded.charAt(position);
	            continue;
	        }
	        if (secondPass) {
	            break;
	        }
	        secondPass = true;
	        encoded = "";
	        encodedLength = "".length();
	        chunkSize = 31;
	        key = 35;
	        position = -1;
	    }
	    
	    strings = decryptedStrings;
	}
	
	public SpectrumBandWorker() {
		super();
		try {
			// initialized becomes true only when all three lookups succeed without throwing.
			name = strings[18];
			category = strings[10];
			description = strings[23];
			initialized = true;
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public String uniqueID ( ) {
		return strings[29];
	}


	@Override
	public void handleParameterWidgetChanged ( Object source ) {
		try {
			applyWidgetValues();
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public void actionPerformed ( ActionEvent event ) {
		try {
			applyWidgetValues();
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Parses all six fields together rather than only the one that changed, so the stored
	 * parameters always come from one consistent snapshot.
	 */
	protected void applyWidgetValues ( ) {
		try {
			float minFrequency = (float) Tools_Widget.extractDouble(minFrequencyField, 35.0d, 0.0d, 120.0d);
			// The lower bound passed for the maximum frequency is one above the parsed minimum;
			// for example, with a minimum of 35 it becomes 36. The time pair below is tied the
			// same way.
			float maxFrequency = (float) Tools_Widget.extractDouble(maxFrequencyField, 80.0d, (minFrequency + 1.0f), 240.0d);
			float minTime = (float) Tools_Widget.extractDouble(minTimeField, 0.0d, 0.0d, 120.0d);
			float maxTime = (float) Tools_Widget.extractDouble(maxTimeField, 25.0d, (minTime + 1.0f), 240.0d);
			float windowLength = (float) Tools_Widget.extractDouble(windowLengthField, 64.0d, 10.0d, 1020.0d);
			float smoothing = (float) Tools_Widget.extractDouble(smoothingField, 12.0d, 4.0d, 100.0d);
			// These keys are the ones work reads, which is how edited values reach processing.
			parameters.double_put(strings[26], windowLength);
			parameters.double_put(strings[4], smoothing);
			parameters.double_put(strings[17], minFrequency);
			parameters.double_put(strings[6], maxFrequency);
			parameters.double_put(strings[9], minTime);
			parameters.double_put(strings[30], maxTime);
			// Sent only after all six values are stored, so listeners see the complete set.
			broadcast(this, strings[22]);
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public void getParametersFromWidget ( ) {
		try {
			// Without a built editor the text fields are still null, so parsing them is skipped.
			if ( editorLayout == null ) {
				return;
			}
			applyWidgetValues();
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public boolean hasEditorWidget ( ) {
		return true;
	}


	@Override
	public JComponent editorWidget ( ) throws Exception {
		getSharedArray();
		LinearLayoutWidget widget;
		try {
			if ( editorLayout == null ) {
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				float windowLength = (float) parameters.double_get(strings[3], 64.0d);
				float smoothing = (float) parameters.double_get(strings[7], 12.0d);
				float minFrequency = (float) parameters.double_get(strings[13], 35.0d);
				float maxFrequency = (float) parameters.double_get(strings[0], 80.0d);
				float minTime = (float) parameters.double_get(strings[21], 5.0d);
				float maxTime = (float) parameters.double_get(strings[8], 25.0d);
				windowLengthField = new JTextField(Float.toString(windowLength));
				smoothingField = new JTextField(Float.toString(smoothing));
				minFrequencyField = new JTextField(Float.toString(minFrequency));
				maxFrequencyField = new JTextField(Float.toString(maxFrequency));
				minTimeField = new JTextField(Float.toString(minTime));
				maxTimeField = new JTextField(Float.toString(maxTime));
				windowLengthField.addActionListener(this);
				smoothingField.addActionListener(this);
				minFrequencyField.addActionListener(this);
				maxFrequencyField.addActionListener(this);
				minTimeField.addActionListener(this);
				maxTimeField.addActionListener(this);
				// The editor has three grouped sections, each with two label and field pairs:
				// window and smoothing, the frequency range, and the time range.
				GridLayoutWidget gridWidget = editorLayout.createGridLayoutWidget(3, strings[1], 0);
				gridWidget.addSimple(1, new JLabel(strings[25]), windowLengthField);
				gridWidget.addSimple(2, new JLabel(strings[24]), smoothingField);
				gridWidget = editorLayout.createGridLayoutWidget(3, strings[16], 0);
				gridWidget.addSimple(1, new JLabel(strings[11]), minFrequencyField);
				gridWidget.addSimple(2, new JLabel(strings[2]), maxFrequencyField);
				gridWidget = editorLayout.createGridLayoutWidget(3, strings[12], 0);
				gridWidget.addSimple(3, new JLabel(strings[28]), minTimeField);
				gridWidget.addSimple(4, new JLabel(strings[5]), maxTimeField);
				editorLayout.addStretch(10);
			}
			widget = editorLayout;
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
			// The exception is logged and then rethrown, so the caller still learns that building
			// failed.
			throw e;
		}
		if ( RefractionContext.getInstance() != null ) {
			setSharedArray(new RefractionContext[3]);
		}
		return widget;
	}


	/**
	 * Converts the spectrum bin range to indices by rounding, adds the points of each bin in that
	 * range to bandAccumulator, then solves it. For example, a range of 35–80 with an increment of
	 * 2 gives indices 18 (17.5 + 0.5) and 40; for a spectrum of length 64, the upper index is
	 * capped at 32.
	 */
	protected void plotSpectrum ( float[] spectrumData, float frequencyIncrement, float minFrequency, float maxFrequency, boolean isMultiComponent ) {
		RefractionContext[] arr = getSharedArray();
		try {
			int minIndex = (int) (0.5d + (minFrequency / frequencyIncrement));
			int maxIndex = (int) (0.5d + (maxFrequency / frequencyIncrement));
			minIndex = Math.max(0, minIndex);
			maxIndex = Math.min(maxIndex, spectrumData.length / 2);
			bandAccumulator.reset();
			for ( int i = minIndex; i <= maxIndex; i++ ) {
				float value = spectrumData[i];
				if ( arr != null ) {
					return;
				}
				// With the flag set, values are replaced by their base-10 log, so a zero amplitude
				// becomes negative infinity. work always passes false.
				if ( isMultiComponent ) {
					value = (float) Math.log10(value);
				}
				// The x value is the bin's frequency, so for example bin 18 at an increment of 2
				// is added as 36.
				bandAccumulator.addPoint(frequencyIncrement * i, value);
				if ( arr != null ) {
					break;
				}
			}
			bandAccumulator.solve();
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Returns a buffer of at least 10 elements. The given buffer is reused only when its length
	 * matches exactly; any other length, larger or smaller, gives a new zeroed array, and the old
	 * contents are not kept. For example, a request for 8 gives a new array of 10.
	 */
	protected float[] resizeBuffer ( int requiredLength, float[] buffer ) {
		try {
			requiredLength = Math.max(10, requiredLength);
			if ( buffer == null ) {
				return new float[requiredLength];
			}
			if ( buffer.length == requiredLength ) {
				return buffer;
			}
			return new float[requiredLength];
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
			return new float[requiredLength];
		}
	}


	@Override
	protected void work ( Ensemble inEnsemble ) throws Exception {
		RefractionContext[] arr = getSharedArray();
		try {
			inputEnsemble = inEnsemble;
			parameters.int_get(strings[27], 21);
			float minFrequency = (float) parameters.double_get(strings[17], 35.0d);
			float maxFrequency = (float) parameters.double_get(strings[6], 80.0d);
			float minTime = (float) parameters.double_get(strings[9], 5.0d);
			float maxTime = (float) parameters.double_get(strings[30], 25.0d);
			float windowLength = (float) parameters.double_get(strings[26], 64.0d);
			float smoothing = (float) parameters.double_get(strings[4], 12.0d);
			float[] magnitudes = new float[10];
			float[] frequencies = new float[10];
			int traceIndex = 0;
			do {
				if ( traceIndex >= inEnsemble.traceCount() ) {
					return;
				}
				EnsembleTrace trace = inEnsemble.trace(traceIndex);
				if ( arr != null ) {
					return;
				}
				if ( trace.hasData() ) {
					FloatArrayWrapper traceData = trace.data();
					// All three buffers are sized to the trace's sample count, so output values
					// are indexed the same way as the samples.
					magnitudes = resizeBuffer(traceData.length(), magnitudes);
					frequencies = resizeBuffer(traceData.length(), frequencies);
					traceBuffer = resizeBuffer(traceData.length(), traceBuffer);
					traceData.copyToArray(traceBuffer);
					// Passes the trace's sample interval and shifted first coordinate so that the
					// analysis uses the trace's time axis.
					fftAnalyzer.insertTraceData(traceBuffer, traceData.getFirstSampleCoord_WithShifts(), traceData.getSampleInterval());
					fftAnalyzer.computeResampledTrace();
					fftAnalyzer.computeAllData(windowLength, smoothing, true);
					float[][] spectrumData = fftAnalyzer.fftAmp();
					// Expects fftAmp to return at least one spectrum row per input sample.
					for ( int sampleIndex = 0; (arr == null) && (sampleIndex < traceData.length()); sampleIndex++ ) {
						plotSpectrum(spectrumData[sampleIndex], fftAnalyzer.frequencyIncrement(), minFrequency, maxFrequency, false);
						frequencies[sampleIndex] = (float) bandAccumulator.frequencyResult;
						magnitudes[sampleIndex] = (float) bandAccumulator.magnitudeResult;
					}
					float dataIncrement = traceData.getSampleInterval();
					float firstSampleCoord = traceData.getFirstSampleCoord_WithShifts();
					// Both series reuse the trace's sample interval and first coordinate, so each
					// value lines up with the sample it came from.
					trace.putSupplementalData(strings[20], magnitudes, dataIncrement, firstSampleCoord);
					trace.putSupplementalData(strings[15], frequencies, dataIncrement, firstSampleCoord);
				}
				traceIndex++;
			} while ( arr == null );
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
			valid = false;
			errorMessage = e.getMessage();
		}
	}


	@Override
	public int outputCount ( ) {
		return 1;
	}


	@Override
	public boolean outputValid ( int outputIndex ) throws Exception {
		try {
			if ( outputIndex != 0 ) {
				return false;
			}
			return inputEnsemble != null;
		} catch ( Exception e ) {
			e = propagate(e);
			throw e;
		}
	}


	@Override
	public String outputName ( int outputIndex ) throws Exception {
		try {
			if ( outputIndex == 0 ) {
				return strings[14];
			}
		} catch ( Exception e ) {
			e = propagate(e);
			throw e;
		}
		return strings[19];
	}


	@Override
	public Ensemble output ( int outputIndex ) throws Exception {
		try {
			if ( outputIndex == 0 ) {
				return inputEnsemble;
			}
			return null;
		} catch ( Exception e ) {
			e = propagate(e);
			throw e;
		}
	}


	@Override
	public void reloadEditorWidgetFromParams ( ) {
	}


	public static void setSharedArray ( RefractionContext[] arr ) {
		sharedPlaceholders = arr;
	}


	public static RefractionContext[] getSharedArray ( ) {
		return sharedPlaceholders;
	}


	/**
	 * Returns the same exception unchanged, so callers rethrow the original exception object.
	 */
	private static Exception propagate ( Exception e ) {
		return e;
	}

}
