/*
 * Computes a time-frequency amplitude map of a trace. insertTraceData stores a copy of the trace,
 * and computeResampledTrace must run next to fill the 1 ms trace that computeAllData windows.
 * fftAmp and frequencyIncrement then report the spectra and their spacing. Without resampling,
 * every spectrum is zero.
 */
package com.SoldeBex.FFT;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Short window spectral analysis of a trace: the trace is resampled to 1 ms, and for every sample of
 * the trace the amplitude spectrum of a (tapered) window centred on it is computed with JTransforms,
 * smoothed over frequency.
 */
public class FFT_ShortWindowAnalysis
{
	protected static final float RESAMPLED_INTERVAL = 1.0f;

	protected float[] samples = new float[0];
	protected float firstSampleCoord;
	protected float sampleInterval = 1.0f;
	protected float[] resampled = new float[0];
	protected float[][] amplitudes = new float[0][0];
	protected int fftSize = 1;

	/** The trace's samples, time of the first sample and sample interval (ms). */
	public void insertTraceData(float[] samples, float firstSampleCoord, float sampleInterval)
	{
		this.samples = samples.clone();
		this.firstSampleCoord = firstSampleCoord;
		this.sampleInterval = sampleInterval;
	}

	/** Resamples the trace linearly to 1 ms. */
	public void computeResampledTrace()
	{
		if (samples.length == 0 || sampleInterval <= 0)
		{
			resampled = new float[0];
			return;
		}
		// Counts the samples that fit in the trace's length at 1 ms; e.g. 101 samples at 2 ms give
		// 201, and index 3 falls at position 1.5, halfway between samples 1 and 2.
		int count = (int) ((samples.length - 1) * sampleInterval / RESAMPLED_INTERVAL) + 1;
		resampled = new float[count];
		for (int index = 0; index < count; index++)
		{
			double position = index * RESAMPLED_INTERVAL / sampleInterval;
			int low = (int) position;
			// Clamped so that the last position, which has weight 0, stays inside the trace.
			int high = Math.min(low + 1, samples.length - 1);
			double weight = position - low;
			resampled[index] = (float) ((1 - weight) * samples[low] + weight * samples[high]);
		}
	}

	/**
	 * For every trace sample, the amplitude spectrum of the windowLength (ms) window centred on it,
	 * smoothed over smoothing (Hz); taper applies a Hann taper to the window.
	 */
	public void computeAllData(float windowLength, float smoothing, boolean taper)
	{
		int window = Math.max(2, Math.round(windowLength / RESAMPLED_INTERVAL));
		fftSize = 1;
		while (fftSize < window) fftSize *= 2;
		DoubleFFT_1D fft = new DoubleFFT_1D(fftSize);
		double[] buffer = new double[2 * fftSize];
		float[] raw = new float[fftSize];
		// Needs fftSize set first; e.g. 50 Hz at 7.8125 Hz gives 3 bins on each side, a 7-bin
		// mean, with fewer bins at the spectrum's ends.
		int smoothBins = Math.max(0, Math.round(smoothing / (2 * frequencyIncrement())));
		amplitudes = new float[samples.length][fftSize];
		for (int sample = 0; sample < samples.length; sample++)
		{
			// Index in the resampled trace at this sample's time.
			int center = Math.round(sample * sampleInterval / RESAMPLED_INTERVAL);
			java.util.Arrays.fill(buffer, 0.0);
			for (int index = 0; index < window; index++)
			{
				int source = center - window / 2 + index;
				// Window positions outside the trace stay zero, as does the padding beyond window.
				if (source < 0 || source >= resampled.length) continue;
				// The half-sample offset keeps the taper from reaching exactly zero at either end.
				double weight = taper ? 0.5 - 0.5 * Math.cos(2 * Math.PI * (index + 0.5) / window) : 1.0;
				buffer[2 * index] = weight * resampled[source];
			}
			fft.complexForward(buffer);
			for (int bin = 0; bin < fftSize; bin++) raw[bin] = (float) Math.hypot(buffer[2 * bin], buffer[2 * bin + 1]);
			for (int bin = 0; bin < fftSize; bin++)
			{
				double sum = 0.0;
				int count = 0;
				for (int other = Math.max(0, bin - smoothBins); other <= Math.min(fftSize - 1, bin + smoothBins); other++)
				{
					sum += raw[other];
					count++;
				}
				amplitudes[sample][bin] = (float) (sum / count);
			}
		}
	}

	/** The amplitude spectra, one a trace sample, each fftSize long (the first half up to Nyquist). */
	public float[][] fftAmp()  {  return amplitudes;  }

	/** Hz between spectrum values. */
	public float frequencyIncrement()  {  return 1000.0f / (fftSize * RESAMPLED_INTERVAL);  }
}
