/*
 * Holds a gather as a row-major complex matrix, with one row per sample and one column per trace,
 * for an f-k transform with JTransforms. Calls go in this order: setExternalDimensions,
 * insertColumn_Float for every trace, forward, filter, inverse, then getColumn_Float.
 */
package com.SoldeBex.FFT;

import org.jtransforms.fft.DoubleFFT_2D;

/**
 * Two-dimensional (f-k) FFT of a gather, handed on to JTransforms: traces go in as columns, the
 * gather is transformed, filtered in the f-k domain and transformed back.
 */
public class FFT_2D_Wrapper
{
	protected int rows;
	protected int columns;
	protected double[] data;

	/** rows: samples a trace; columns: traces. */
	public void setExternalDimensions(int rows, int columns)
	{
		this.rows = rows;
		this.columns = columns;
		data = new double[rows * 2 * columns];
	}

	public void insertColumn_Float(int column, float[] samples)
	{
		for (int row = 0; row < rows; row++)
		{
			// Traces shorter than rows are padded with zeros; extra samples are ignored.
			data[row * 2 * columns + 2 * column] = row < samples.length ? samples[row] : 0.0;
			data[row * 2 * columns + 2 * column + 1] = 0.0;
		}
	}

	/** The real part of the column into samples. */
	public void getColumn_Float(int column, float[] samples)
	{
		for (int row = 0; row < rows && row < samples.length; row++) samples[row] = (float) data[row * 2 * columns + 2 * column];
	}

	public void forward()
	{
		new DoubleFFT_2D(rows, columns).complexForward(data);
	}

	public void inverse()
	{
		// Scaled, so forward then inverse restores the input.
		new DoubleFFT_2D(rows, columns).complexInverse(data, true);
	}

	/**
	 * Noise suppression: f-k coefficients weaker than threshold times the strongest one are
	 * multiplied by attenuation (both fractions of 1).
	 */
	public void filter(double threshold, double attenuation)
	{
		double max = 0.0;
		for (int index = 0; index < data.length; index += 2) max = Math.max(max, Math.hypot(data[index], data[index + 1]));
		// E.g. threshold 0.1 and a strongest magnitude of 500 give a limit of 50; an all-zero
		// gather gives limit 0 and nothing is changed.
		double limit = threshold * max;
		for (int index = 0; index < data.length; index += 2)
		{
			if (Math.hypot(data[index], data[index + 1]) >= limit) continue;
			data[index] *= attenuation;
			data[index + 1] *= attenuation;
		}
	}
}
