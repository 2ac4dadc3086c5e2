/*
 * Runs frequency-domain operations on one trace through a reusable JTransforms plan and one
 * interleaved complex buffer. Each public operation first calls forward, which loads the samples
 * as real parts and transforms them, then edits the spectrum in place. rotatePhase and
 * removeFrequencySpikes end with inverse, which writes the real part back into the same array.
 * Plan and buffer are shared by every call, so calls on one instance must not overlap.
 */
package com.SoldeBex.FFT;

import java.util.Arrays;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * One-dimensional FFT operations on traces, handed on to JTransforms: phase rotation (Hilbert
 * transform at 90 degrees), envelope, and detection and removal of single-frequency spikes.
 */
public class FFT_1D_Wrapper
{
	protected int size;
	protected DoubleFFT_1D fft;
	protected double[] buffer;

	/** size: the trace length expected first; other lengths are handled as they come. */
	public FFT_1D_Wrapper(int size)
	{
		prepare(size);
	}

	protected void prepare(int length)
	{
		// Plan and buffer are kept when the length is unchanged; an empty trace still gets a plan
		// of size 1.
		if (fft != null && length == size) return;
		size = Math.max(1, length);
		fft = new DoubleFFT_1D(size);
		buffer = new double[2 * size];
	}

	/** The complex spectrum of the samples (interleaved re, im) in the buffer. */
	protected void forward(float[] samples)
	{
		prepare(samples.length);
		Arrays.fill(buffer, 0.0);
		for (int index = 0; index < samples.length; index++) buffer[2 * index] = samples[index];
		fft.complexForward(buffer);
	}

	/** The real part of the inverse of the buffer's spectrum into the samples. */
	protected void inverse(float[] samples)
	{
		// Scaled inverse, so forward then inverse gives back the original samples.
		fft.complexInverse(buffer, true);
		for (int index = 0; index < samples.length; index++) samples[index] = (float) buffer[2 * index];
	}

	protected double amplitude(int bin)
	{
		return Math.hypot(buffer[2 * bin], buffer[2 * bin + 1]);
	}

	/** Rotates the phase of every frequency by the angle (radians), in place; pi/2 gives the Hilbert transform. */
	public void rotatePhase(float angle, float[] samples)
	{
		forward(samples);
		double cos = Math.cos(angle), sin = Math.sin(angle);
		for (int bin = 1; bin < size; bin++)
		{
			// positive frequencies turn by -angle, negative ones by +angle, so the result stays real
			double s = (2 * bin < size) ? -sin : (2 * bin > size ? sin : 0.0);
			// For an even size, bin size / 2 is the Nyquist frequency and gets c = s = 0, so it is
			// removed; e.g. size 8: bins 1-3 turn by -angle, bins 5-7 by +angle, and bin 4 is
			// zeroed.
			double c = (2 * bin == size) ? 0.0 : cos;
			double re = buffer[2 * bin], im = buffer[2 * bin + 1];
			buffer[2 * bin] = re * c - im * s;
			buffer[2 * bin + 1] = re * s + im * c;
		}
		// DC keeps only its cosine part, so an angle of pi/2 removes it.
		buffer[0] *= cos;
		buffer[1] *= cos;
		inverse(samples);
	}

	/** Replaces the samples by the envelope (amplitude of the analytic signal). */
	public void envelope(float[] samples)
	{
		float[] hilbert = samples.clone();
		rotatePhase((float) (Math.PI / 2), hilbert);
		for (int index = 0; index < samples.length; index++) samples[index] = (float) Math.hypot(samples[index], hilbert[index]);
	}

	/** The median amplitude of the positive frequencies (DC left out). */
	protected double medianAmplitude()
	{
		int half = size / 2;
		if (half < 1) return 0.0;
		double[] amplitudes = new double[half];
		// Takes bins 1 to size / 2, Nyquist included; for size 8 the median is the value at index
		// 2 of the four sorted amplitudes.
		for (int bin = 1; bin <= half; bin++) amplitudes[bin - 1] = amplitude(bin);
		Arrays.sort(amplitudes);
		return amplitudes[half / 2];
	}

	/** The strongest frequency's amplitude over the median amplitude of the spectrum (0 for a silent trace). */
	public float computeFrequencySpike(float[] samples)
	{
		forward(samples);
		double median = medianAmplitude();
		double max = 0.0;
		for (int bin = 1; bin <= size / 2; bin++) max = Math.max(max, amplitude(bin));
		if (median <= 0.0) return 0.0f;
		return (float) (max / median);
	}

	/** Frequencies stronger than threshold times the median amplitude are brought down to the median, phase kept. */
	public void removeFrequencySpikes(float[] samples, float threshold)
	{
		forward(samples);
		double median = medianAmplitude();
		// Mirrored bins of a real trace have equal amplitudes and are scaled alike, so the output
		// stays real; e.g. threshold 5 and median 2 bring every bin above 10 down to 2.
		for (int bin = 1; bin < size; bin++)
		{
			double amplitude = amplitude(bin);
			if (median <= 0.0 || amplitude <= threshold * median) continue;
			double scale = median / amplitude;
			buffer[2 * bin] *= scale;
			buffer[2 * bin + 1] *= scale;
		}
		inverse(samples);
	}
}
