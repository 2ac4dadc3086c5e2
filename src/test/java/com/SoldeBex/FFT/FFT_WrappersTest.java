/*
 * Runs the one- and two-dimensional FFT wrappers on cosine series. The envelope of a cosine is its
 * amplitude, and a quarter-turn phase rotation turns it into a sine. Spike removal brings a
 * dominant frequency peak under a threshold, and an f-k filter leaves a flat event unchanged.
 */
package com.SoldeBex.FFT;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FFT_WrappersTest
{
	static float[] cosine(int n, int cycles, float amplitude)
	{
		float[] samples = new float[n];
		for (int i = 0; i < n; i++) samples[i] = (float) (amplitude * Math.cos(2 * Math.PI * cycles * i / n));
		return samples;
	}

	@Test
	void envelopeAndHilbertOfACosine()
	{
		FFT_1D_Wrapper fft = new FFT_1D_Wrapper(64);
		float[] envelope = cosine(64, 4, 3f);
		fft.envelope(envelope);
		for (float value : envelope) assertEquals(3f, value, 1e-4);
		float[] hilbert = cosine(64, 4, 1f);
		fft.rotatePhase((float) (Math.PI / 2), hilbert);
		assertEquals(Math.sin(2 * Math.PI * 4 * 3 / 64.0), hilbert[3], 1e-4);
	}

	@Test
	void spikesAreMeasuredAndRemoved()
	{
		FFT_1D_Wrapper fft = new FFT_1D_Wrapper(128);
		// A fixed seed keeps the added noise the same on every run.
		java.util.Random random = new java.util.Random(3);
		float[] samples = cosine(128, 20, 50f);
		for (int i = 0; i < samples.length; i++) samples[i] += (float) random.nextGaussian();
		// The spike is measured on a clone, so the original noisy samples go into
		// removeFrequencySpikes.
		assertTrue(fft.computeFrequencySpike(samples.clone()) > 20f);
		fft.removeFrequencySpikes(samples, 5f);
		assertTrue(fft.computeFrequencySpike(samples) < 5.5f);
	}

	@Test
	void fkFilterKeepsTheDominantEventOnly()
	{
		FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
		fft.setExternalDimensions(16, 4);
		// The same cosine on all four traces has zero wavenumber, so the filter keeps it whole.
		for (int trace = 0; trace < 4; trace++) fft.insertColumn_Float(trace, cosine(16, 2, 1f));
		fft.forward();
		fft.filter(0.5, 0.0);
		fft.inverse();
		float[] out = new float[16];
		fft.getColumn_Float(2, out);
		assertArrayEquals(cosine(16, 2, 1f), out, 1e-5f);
	}
}
