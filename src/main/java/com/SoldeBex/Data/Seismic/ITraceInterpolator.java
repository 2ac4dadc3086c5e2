/*
 * Contract for trace interpolators: load samples through either prepareInput form, check
 * inputValid, then query single coordinates or fill regularly spaced arrays.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * Gives the amplitude of a trace at any time between its samples.
 */
public interface ITraceInterpolator
{
	public void prepareInput(EnsembleTrace trace) throws Exception;

	public void prepareInput(float[] samples, float firstSampleCoord, float sampleInterval);

	public boolean inputValid();

	public float interpolate(float coord);

	public void interpolate(float[] target, float firstCoord, float interval);
}
