/*
 * Holds a copy of a trace's samples with their start coordinate and interval, and evaluates a
 * Catmull-Rom cubic between neighbouring samples. prepareInput must run before interpolate. Until
 * then, or with fewer than two samples or a non-positive interval, every result is 0.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * Cubic (Catmull-Rom) interpolation of a regularly sampled trace. Times before the first or after the last
 * sample give 0.
 */
public class CubicTraceInterpolator implements ITraceInterpolator
{
	private static boolean skipMode = false;
	private static boolean decodeEnabled = true;

	public static boolean isSkipMode() { return skipMode; }
	public static boolean isDecodeEnabled() { return decodeEnabled; }

	protected float[] samples = new float[0];
	protected float firstSampleCoord = 0.0f;
	protected float sampleInterval = 1.0f;

	public CubicTraceInterpolator()
	{
	}

	public void prepareInput(EnsembleTrace trace) throws Exception
	{
		FloatArrayWrapper data = trace.data();
		float[] s = new float[data.length()];
		data.copyToArray(s);
		prepareInput(s, data.getFirstSampleCoord_WithShifts(), data.getSampleInterval());
	}

	public void prepareInput(float[] samples, float firstSampleCoord, float sampleInterval)
	{
		// A null array becomes empty, which makes inputValid false, so interpolate returns 0
		// instead of failing.
		this.samples = samples == null ? new float[0] : samples;
		this.firstSampleCoord = firstSampleCoord;
		this.sampleInterval = sampleInterval;
	}

	public boolean inputValid()
	{
		return samples.length >= 2 && sampleInterval > 0.0f;
	}

	protected float sample(int i)
	{
		// Clamps the index, so at either end the edge sample stands in for the missing neighbour.
		return samples[Math.max(0, Math.min(samples.length - 1, i))];
	}

	public float interpolate(float coord)
	{
		if (!inputValid())
			return 0.0f;
		// Fractional sample index. Example: coord 10.3, first coordinate 10, interval 0.2 gives x
		// = 1.5, so i = 1, t = 0.5, and samples 0 to 3 are used.
		float x = (coord - firstSampleCoord) / sampleInterval;
		if (x < 0.0f || x > samples.length - 1)
			return 0.0f;
		int i = (int) Math.floor(x);
		float t = x - i;
		float p0 = sample(i - 1), p1 = sample(i), p2 = sample(i + 1), p3 = sample(i + 2);
		// Horner form of the Catmull-Rom polynomial. t = 0 gives p1 and t = 1 gives p2, so the
		// curve passes through every sample.
		return p1 + 0.5f * t * (p2 - p0 + t * (2.0f * p0 - 5.0f * p1 + 4.0f * p2 - p3 + t * (3.0f * (p1 - p2) + p3 - p0)));
	}

	// fills the target with the trace resampled at firstCoord, firstCoord + interval, ...
	public void interpolate(float[] target, float firstCoord, float interval)
	{
		for (int i = 0; i < target.length; i++)
			target[i] = interpolate(firstCoord + i * interval);
	}
}
