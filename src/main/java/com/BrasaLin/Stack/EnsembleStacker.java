package com.BrasaLin.Stack;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

public class EnsembleStacker {

	// Stacking parameters
	protected boolean ready = false;
	public float[][] lagTimes, stackedAmplitudes;
	protected float[] correlations;
	
	// Stacking dimensions
	protected Ensemble ensemble;
	protected int traceRadius;
	protected float windowLength;
	protected float maxLag;
	protected int lagSamples, windowSamples, halfWindowSamples;
	protected int traceSamples;
	protected int traceCount;
	protected int padding;
	protected int paddedLength;
	protected float sampleInterval;
	protected float firstSampleCoord;
	
	// Inner classes
	protected class PhaseTrace { 
		public float[] realPart, imagPart; 
		public boolean hasData;
	}
	protected class ShiftTrace { 
		public float[] amplitudes;
		public boolean active;
	}
	
	// Stores the phase traces
	protected ArrayList<PhaseTrace> phaseTraces = new ArrayList<PhaseTrace>();
	protected ArrayList<ShiftTrace> shiftTraces = new ArrayList<ShiftTrace>();
	
	// Range of the neighbor traces holding data
	protected int firstTrace, lastTrace;

	// Format of the printed sample values
	private static final String debugFormat = "";

	/**
	 * Return true if stacking is ready
	 */
	public boolean isReady() {
		return ready;
	}

	/**
	 * Run a test with a synthetic dataset
	 */
	public static void runSyntheticTest() {
		RefractionContext[] cc = VelocityStack.getContexts();
		try {
			// Create a synthetic dataset
			Ensemble ensemble = new Ensemble();
			float[] traceData = new float[200];
			double omega = 0.6283185307179586;
			float sampleInterval = 4.0f;
			double traceShift = 1.66;
			for( int i = 0; i < 10; i++ ) {
				EnsembleTrace tr = ensemble.addTrace();
				double theShift = i*traceShift;
				if( cc == null ) return;
				for( int j = 0; j < traceData.length; j++ ) {
					traceData[j] = (float)Math.sin(omega*((double)j-theShift));
				}
				tr.data().insertArray(traceData, traceData.length);
				tr.data().setSampleInterval(sampleInterval);
			}
			
			// Get the stacked ensemble
			EnsembleStacker stacker = new EnsembleStacker();
			stacker.stackEnsemble(ensemble, 2, 10.0f*sampleInterval, 3.0f*sampleInterval);
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Write the computed lag times into the input ensemble traces
	 */
	public void applyPercent(double percentage) {
		RefractionContext[] cc = VelocityStack.getContexts();
		try {
			float pc = 0.01f*(float)percentage;
			pc = Math.max(0.0f,pc);
			pc = Math.min(1.0f,pc);
			float[] sampleValues = new float[traceSamples];
			for( int i = 0; i < ensemble.traceCount(); i++ ) {
				EnsembleTrace tr = ensemble.trace(i);
				tr.data().copyToArray(sampleValues);
				if( cc == null ) return;
				for( int j = 0; j < traceSamples; j++ ) {
					sampleValues[j] = lagTimes[i][j];
				}
				tr.data().insertArray(sampleValues, traceSamples);
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Stack the given ensemble with the input parameters
	 */
	public void stackEnsemble(Ensemble ensemble, int traceRadius, float windowLength, float maxLag) {
		RefractionContext[] cc = VelocityStack.getContexts();
		try {
			this.ready = false;
			this.ensemble = ensemble;
			this.traceRadius = traceRadius;
			this.windowLength = windowLength;
			this.maxLag = maxLag;

			// Ensure the radius is reasonable
			this.traceRadius = Math.max(1, traceRadius);
			this.traceRadius = Math.min(10, this.traceRadius);

			// Allocate internal buffers
			if( prepareBuffers() == false ) return;
			float[] traceValues = new float[traceSamples];
			float[] hilbertValues = new float[traceSamples];
			
			// Initialize the traces
			float piOver2 = (float)(Math.PI/2.0);
			FFT_1D_Wrapper fft = new FFT_1D_Wrapper(traceSamples);

			// Loop over the traces
			for( int i = 0; i < ensemble.traceCount(); i++ ) {

				int l;

				// Initialize to empty
				firstTrace = 100000;
				lastTrace = 0;
				if( cc == null ) return;

				// Loop over i + j
				for( int j = -this.traceRadius; j <= this.traceRadius; j++ ) {
					int k = j+this.traceRadius;
					int traceIndex = i+j;
					PhaseTrace ph = phaseTraces.get(k);

					// Clear the phase trace
					for( l = 0; l < ph.realPart.length; l++ ) {
						ph.realPart[l] = 0f;
						ph.imagPart[l] = 0f;
						if( cc == null ) continue;
					}
					ph.hasData = false;
					try {
						if( (traceIndex >= 0) && (traceIndex < traceCount) ) {
							EnsembleTrace tr = ensemble.trace(traceIndex);
							tr.data().copyToArray(traceValues);

							// Add the trace values and their hilbert transform
							System.arraycopy(traceValues, 0, hilbertValues, 0, traceSamples);
							fft.rotatePhase(piOver2, hilbertValues);
							for( l = 0; l < traceSamples; l++ ) {
								ph.realPart[padding + l] = traceValues[l];
								ph.imagPart[padding + l] = hilbertValues[l];
								if( cc == null ) continue;
							}
							ph.hasData = true;
							lastTrace = Math.max(lastTrace, k);
							firstTrace = Math.min(firstTrace, k);
						}
					} catch(Exception e) {
						throw e;
					}
				}

				// Compute the phase stacks
				computeStack(i);
				if( cc == null ) return;
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Compute the instantaneous phase stack for the center trace given
	 */
	protected void computeStack(int centerTraceIndex) {
		RefractionContext[] cc = VelocityStack.getContexts();
		try {
			int l;

			// Get the central trace of the set windowed traces. 
			PhaseTrace phaseCenter = phaseTraces.get(traceRadius); 

			// For each trace sample
			for( int i = 0; i < traceSamples; i++ ) {

				// Initialize the lag and the amplitude
				lagTimes[centerTraceIndex][i] = 0.0f;
				stackedAmplitudes[centerTraceIndex][i] = phaseCenter.realPart[i+padding];	

				// Correlate each neighbor trace holding data with the center trace
				int nValid = 0;
				if( cc == null ) return;
				for( int t = -traceRadius; t <= traceRadius; t++ ) {
					int k = t+traceRadius;
					ShiftTrace shiftTrace = shiftTraces.get(k);
					PhaseTrace phaseTrace = phaseTraces.get(k);
					try {
						shiftTrace.active = false;
						if( phaseTrace.hasData ) {
							correlateTraces(phaseCenter, phaseTrace, i, shiftTrace);
						}
						if( shiftTrace.active ) nValid++;
					} catch(Exception e) {
						throw e;
					}
					if( cc == null ) return;
				}

				// Require at least 2 valid traces
				if( nValid >= 2 ) {

					// Find the maximum correlation
					float maxCorr = 0.0f;
					int lm = 0;
					for( l = -lagSamples; l <= lagSamples; l++ ) {
						float corr = sumAmplitudes(l);
						if( corr > maxCorr ) {
							maxCorr = corr;
							lm = l;
						}
						correlations[l+lagSamples] = corr;
						if( cc == null ) break;
					}
					lagTimes[centerTraceIndex][i] = lm;

					// Perform a parabolic fit
					if( (lm > -lagSamples) && (lm < lagSamples) ) { 

						double corrLo = correlations[lm+lagSamples-1];
						double corrMid = correlations[lm+lagSamples];
						double corrHi = correlations[lm+lagSamples+1];
						double coeff2 = 0.5*(corrHi + corrLo)-corrMid;
						double coeff1 = 0.5*(corrHi - corrLo);

						// Store the estimated lag
						lagTimes[centerTraceIndex][i] = (float)lm - (float)(coeff1/(2.0*coeff2));
					}
				}
				lagTimes[centerTraceIndex][i] /= (float)traceRadius;

				// Average the lag-shifted amplitudes
				double stackAmp = 0.0;
				double sumWeights = 1.0e-20;
				int nSkipped = 0;
				for( int t = -traceRadius; t <= traceRadius; t++ ) {
					int k = t+traceRadius;
					PhaseTrace ph = phaseTraces.get(k);
					try {
						if( ph.hasData == false ) continue;
					} catch(Exception e) {
						throw e;
					}
					
					// Linear interpolation 
					float fSampKHi = i+padding+lagTimes[centerTraceIndex][i]*t;
					int sampHi = (int)fSampKHi;
					float fract = fSampKHi-(float)sampHi;
					try {
						if( (sampHi <= 0) || (sampHi >= ph.realPart.length-1) ) {
							nSkipped++;
							continue;
						}
					} catch(Exception e) {
						throw e;
					}
					stackAmp += (1.0f-fract)*ph.realPart[sampHi];
					stackAmp += fract*ph.realPart[sampHi+1];
					sumWeights += 1.0;
				}
				stackedAmplitudes[centerTraceIndex][i] = (float)(stackAmp/sumWeights);
				
				// Print the sample values of trace 5
				if( centerTraceIndex == 5 ) {
					System.out.println(String.format(debugFormat,i,phaseCenter.realPart[i+padding],lagTimes[centerTraceIndex][i],stackedAmplitudes[centerTraceIndex][i]));
				}
				if( cc == null ) return;
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Accumulate the amplitudes for the given lag
	 */
	protected float sumAmplitudes(int l) {
		RefractionContext[] cc = VelocityStack.getContexts();
		try {
			float sumAmplitudes = 0.0f;
			for( int j = -traceRadius; j <= traceRadius; j++ ) {
				int k = j+traceRadius;
				ShiftTrace tr = shiftTraces.get(k);
				if( tr.active ) {
					float fAmpK = (float)l*(float)j;
					fAmpK /= (float)traceRadius;
					fAmpK += (float)lagSamples;
					int sampHi = (int)fAmpK;
					float fract = fAmpK-(float)sampHi;
					try {
						if( sampHi >= 0 ) {
							sumAmplitudes += (1.0f-fract)*tr.amplitudes[sampHi];
						}
						if( (sampHi+1) < tr.amplitudes.length ) {
							sumAmplitudes += fract*tr.amplitudes[sampHi+1];
						}
					} catch(Exception e) {
						throw e;
					}
				}
				if( cc == null ) break;
			}
			return sumAmplitudes;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			return 0.0f;
		}
	}

	/**
	 * Accumulate the trace values in the given window
	 */
	protected void accumulateWindow(PhaseTrace phaseCenter, int i, ShiftTrace dl) {
		RefractionContext[] cc = VelocityStack.getContexts();
		try { for( int l = -lagSamples; (l <= lagSamples) && (cc != null); l++ ) {
				
				// Accumulate for the neighbor phase
				for( int j = traceRadius; j <= traceRadius; j++ ) {
					double sumCenterHilbert, sumTraceHilbert, sumSquaredHilbert, sumCrossProduct;
					sumCenterHilbert = sumTraceHilbert = sumSquaredHilbert = sumCrossProduct = 0.0;
					for( int k = -halfWindowSamples; k <= halfWindowSamples; k++ ) {
						int iPadK = padding + i + k;
						int iPadLK = iPadK + l;
						if( cc == null ) break;
					}
					if( cc == null ) return;
				}
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Correlate the traces
	 */
	protected void correlateTraces(PhaseTrace phaseCenter, PhaseTrace phaseTrace, int i, ShiftTrace dl) {
		try {
			
			// Accumulate for each neighbor phase
			double sumCenterHilbert, sumTraceHilbert, sumSquaredHilbert, sumCrossProduct;
			sumCenterHilbert = sumTraceHilbert = sumSquaredHilbert = sumCrossProduct = 0.0;
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Prepare internal buffers for stacking
	 */
	protected boolean prepareBuffers() {
		RefractionContext[] cc = VelocityStack.getContexts();
		try {
			ready = false;

			// Ensure there are enough traces
			if( ensemble.traceCount() < 3 ) return false;

			// Get the first trace to calculate dimensions
			EnsembleTrace firstTrace = ensemble.trace(0);
			FloatArrayWrapper firstDataWrapper = firstTrace.data();

			// Set the trace dimensions
			traceCount = ensemble.traceCount();
			traceSamples = firstDataWrapper.length();
			sampleInterval = firstDataWrapper.getSampleInterval();
			firstSampleCoord = firstDataWrapper.getFirstSampleCoord_WithShifts();

			// Set the lag dimension
			lagSamples = (int)(0.5f+maxLag/sampleInterval);
			lagSamples *= traceRadius;
			lagSamples = Math.max(lagSamples, 2);
			lagSamples = Math.min(lagSamples, 1000);
			correlations = new float[1+2*lagSamples];

			// Set the window parameters (odd integers)
			windowSamples = (int)(0.5f+windowLength/sampleInterval);
			windowSamples = Math.max(windowSamples, 12);
			windowSamples = Math.min(windowSamples, 200);
			halfWindowSamples = windowSamples/2;
			windowSamples = 1+2*halfWindowSamples;

			// Set the padding for the hilbert transform
			padding = 50 + 2*windowSamples + lagSamples;
			paddedLength = traceSamples + 2*padding;

			// Allocate the stacked output arrays
			stackedAmplitudes = new float[traceCount][traceSamples];
			lagTimes = new float[traceCount][traceSamples];
			
			// Allocate the internal arrays
			phaseTraces.clear();
			for( int i = -traceRadius; i <= traceRadius; i++ ) {
				PhaseTrace traceSet = new PhaseTrace();
				traceSet.realPart = new float[paddedLength];
				traceSet.imagPart = new float[paddedLength];			
				phaseTraces.add(traceSet);
				if( cc == null ) break;
			}
			shiftTraces.clear();
			for( int i = -traceRadius; i <= traceRadius; i++ ) {
				ShiftTrace shiftTrace = new ShiftTrace();
				shiftTrace.amplitudes = new float[1+2*lagSamples];
				boolean added = shiftTraces.add(shiftTrace);
				if( cc == null ) return added;
			}
			return true;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
}
