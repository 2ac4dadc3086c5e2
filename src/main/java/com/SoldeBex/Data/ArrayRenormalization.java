/*
 * Rescales float sample arrays in place using window means taken from prefix sums, so each window
 * costs constant time whatever its length. prefixSums fills the shared energy buffer, which only
 * grows and is reused by every call, so calls on one instance must not overlap. windowMean clips
 * each window to the array and divides by the clipped length.
 */
package com.SoldeBex.Data;

/**
 * Amplitude renormalizations of a trace's samples, in place: automatic gain control, RMS balancing, log
 * amplitude, windowed gain, and the noise level of a trace's first samples.
 */
public class ArrayRenormalization
{
	// where the AGC window sits relative to the sample it scales
	public enum AgcMethod { Center, Bottom }

	protected double[] energy = new double[0];

	public ArrayRenormalization()
	{
	}

	// running sums of |a| (or a*a) for window means: prefix[i] = sum of the first i values
	protected double[] prefixSums(float[] a, int count, boolean squared)
	{
		// The buffer is reused when large enough; entries beyond count+1 are stale and never read.
		if (energy.length < count + 1)
			energy = new double[count + 1];
		energy[0] = 0.0;
		for (int i = 0; i < count; i++)
			energy[i + 1] = energy[i] + (squared ? (double) a[i] * a[i] : Math.abs(a[i]));
		return energy;
	}

	protected static double windowMean(double[] prefix, int count, int first, int last)
	{
		first = Math.max(0, first);
		// Edge windows shrink: with count 10, the window 2..12 becomes 2..9 and divides by 8.
		last = Math.min(count - 1, last);
		// An empty window gives 0, which the callers turn into a zero sample.
		if (last < first)
			return 0.0;
		return (prefix[last + 1] - prefix[first]) / (last - first + 1);
	}

	/**
	 * Automatic gain control: each sample is divided by the mean absolute amplitude in a window of
	 * windowSamples samples (centred on the sample, or ending at it for Bottom) and multiplied by the output
	 * level (1 when the level is not positive).
	 */
	public void applyAGC(float[] a, float outputLevel, int windowSamples, AgcMethod method)
	{
		int n = a.length;
		int w = Math.max(1, windowSamples);
		double level = outputLevel > 0.0f ? outputLevel : 1.0;
		double[] prefix = prefixSums(a, n, false);
		for (int i = 0; i < n; i++)
		{
			double mean = method == AgcMethod.Bottom ? windowMean(prefix, n, i - w + 1, i)
					: windowMean(prefix, n, i - w / 2, i + w / 2);
			// A window of all zeros sets the sample to 0 instead of dividing by zero.
			a[i] = mean > 0.0 ? (float) (a[i] * level / mean) : 0.0f;
		}
	}

	// scales the trace to an RMS amplitude of one
	public void rms(float[] a)
	{
		double sum = 0.0;
		for (float v : a)
			sum += (double) v * v;
		// An empty or all-zero trace is left unchanged.
		if (a.length == 0 || sum <= 0.0)
			return;
		// For example, samples 3 and -3 give a mean square of 9, an RMS of 3 and a scale of 1/3,
		// leaving 1 and -1.
		double scale = 1.0 / Math.sqrt(sum / a.length);
		for (int i = 0; i < a.length; i++)
			a[i] = (float) (a[i] * scale);
	}

	/**
	 * Log amplitude: each sample becomes sign * scale * ln(1 + |a| / rms), rms being the RMS amplitude in a
	 * window of windowSamples samples centred on the sample.
	 */
	public void applyLogAmp(float[] a, double scale, int windowSamples)
	{
		int n = a.length;
		int w = Math.max(1, windowSamples);
		double[] prefix = prefixSums(a, n, true);
		for (int i = 0; i < n; i++)
		{
			// The prefix holds sums of squares, so the window mean is a mean square and its root
			// is the RMS.
			double rms = Math.sqrt(windowMean(prefix, n, i - w / 2, i + w / 2));
			a[i] = rms > 0.0 ? (float) (Math.signum(a[i]) * scale * Math.log(1.0 + Math.abs(a[i]) / rms)) : 0.0f;
		}
	}

	/**
	 * Windowed gain: multiplies each sample by gain and, when normalize is set, divides it by the mean
	 * absolute amplitude in a window of windowSamples samples, taken before and after the sample when
	 * beforeAfter is set, else before it only.
	 */
	public void applyPrePost(float[] a, float gain, int windowSamples, boolean normalize, boolean beforeAfter)
	{
		int n = a.length;
		int w = Math.max(1, windowSamples);
		double[] prefix = prefixSums(a, n, false);
		double[] means = new double[n];
		for (int i = 0; i < n; i++)
			means[i] = beforeAfter ? windowMean(prefix, n, i - w / 2, i + w / 2) : windowMean(prefix, n, i - w + 1, i);
		for (int i = 0; i < n; i++)
		{
			if (!normalize)
				a[i] = a[i] * gain;
			else
				a[i] = means[i] > 0.0 ? (float) (a[i] * gain / means[i]) : 0.0f;
		}
	}

	/**
	 * The noise level of a trace: the RMS amplitude of its first count samples over the RMS amplitude of
	 * all its samples (0 for a dead trace).
	 */
	public float computeNoiseLevel(float[] a, int count)
	{
		int n = a.length;
		// count is clamped to 0..n; for example, 500 on a 300-sample trace uses all 300.
		count = Math.max(0, Math.min(count, n));
		if (count == 0)
			return 0.0f;
		double[] prefix = prefixSums(a, n, true);
		double all = prefix[n] / n;
		if (all <= 0.0)
			return 0.0f;
		// Ratio of the early RMS to the overall RMS: a quiet lead-in gives values well below 1,
		// and an even trace gives about 1.
		return (float) Math.sqrt((prefix[count] / count) / all);
	}
}
