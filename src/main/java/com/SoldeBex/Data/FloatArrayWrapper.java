/*
 * Keeps a copy of the samples with the sample interval, the recorded first-sample time, a running
 * shift and a polarity sign. The constructor and insertArray copy the caller's array, so later
 * changes to that array do not reach the wrapper; getSample and setSample index the copy directly.
 * Shifts add up until setFirstSampleCoord resets them, and getFirstSampleCoord_WithShifts returns
 * the recorded time plus that sum.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

/**
 * The samples of a trace with their time axis: sample interval and coordinate (time) of the first
 * sample. Time shifts applied to the trace accumulate apart from the initial first sample coordinate.
 */
public class FloatArrayWrapper
{
	protected float[] data = new float[0];
	protected float sampleInterval = 1.0f;
	protected float firstSampleCoord = 0.0f;
	protected float shift = 0.0f;
	protected int polarity = 1;

	public FloatArrayWrapper()
	{
	}

	public FloatArrayWrapper(float[] samples, float sampleInterval, float firstSampleCoord)
	{
		insertArray(samples, samples.length);
		this.sampleInterval = sampleInterval;
		this.firstSampleCoord = firstSampleCoord;
	}

	public int length()  {  return data.length;  }

	/** Replaces the samples by the first count values of the buffer. */
	public void insertArray(float[] buffer, int count)
	{
		// Arrays.copyOf pads with zeros when count exceeds the buffer length and truncates when
		// count is shorter.
		data = Arrays.copyOf(buffer, count);
	}

	/** Copies the samples into the target (as many as both hold). */
	public void copyToArray(float[] target)
	{
		System.arraycopy(data, 0, target, 0, Math.min(data.length, target.length));
	}

	/** A copy of the samples. */
	public float[] cloneData()  {  return data.clone();  }

	public float getSample(int index)  {  return data[index];  }

	public void setSample(int index, float value)  {  data[index] = value;  }

	public float getSampleInterval()  {  return sampleInterval;  }
	public void setSampleInterval(float sampleInterval)  {  this.sampleInterval = sampleInterval;  }

	/** The first sample coordinate as recorded, without shifts. */
	public float getFirstSampleCoord_Initial()  {  return firstSampleCoord;  }

	/** The first sample coordinate with all shifts applied. */
	public float getFirstSampleCoord_WithShifts()  {  return firstSampleCoord + shift;  }

	/** Sets the recorded first sample coordinate and drops the shifts. */
	public void setFirstSampleCoord(float firstSampleCoord)
	{
		this.firstSampleCoord = firstSampleCoord;
		this.shift = 0.0f;
	}

	public void addShiftToFirstSampleCoord(float shift)  {  this.shift += shift;  }

	/** The sum of the shifts applied to the first sample coordinate. */
	public float getTotalFirstSampleShifts()  {  return shift;  }

	/** The largest absolute sample value. */
	public float absoluteMax()
	{
		float max = 0.0f;
		for (float value : data) max = Math.max(max, Math.abs(value));
		return max;
	}

	public String getStringValue(int index)  {  return Float.toString(data[index]);  }

	/** Sets the polarity (+1 or -1); the samples are negated when the polarity changes sign. */
	public void setPolarity(int polarity)
	{
		int sign = polarity < 0 ? -1 : 1;
		// Samples flip only when the sign changes, so setting -1 twice negates once. Any negative
		// value counts as -1, and zero or positive as +1.
		if (sign != this.polarity) for (int index = 0; index < data.length; index++) data[index] = -data[index];
		this.polarity = sign;
	}

	public FloatArrayWrapper createExactCopy()
	{
		FloatArrayWrapper copy = new FloatArrayWrapper();
		// The sample array is cloned, so the copy and the original change independently.
		copy.data = data.clone();
		copy.sampleInterval = sampleInterval;
		copy.firstSampleCoord = firstSampleCoord;
		copy.shift = shift;
		copy.polarity = polarity;
		return copy;
	}

	/** The RMS amplitude of the first windowSamples samples (the noise ahead of the first arrival). */
	public float noise(int windowSamples)
	{
		// The window is clamped to 0..length; for example, 100 on a 50-sample trace uses all 50,
		// and 0 returns 0.
		int count = Math.min(Math.max(windowSamples, 0), data.length);
		if (count == 0) return 0.0f;
		double sum = 0.0;
		for (int index = 0; index < count; index++) sum += data[index] * data[index];
		return (float) Math.sqrt(sum / count);
	}

	/**
	 * Scales the samples into the 16 bit range and stores them in target (as many as both hold);
	 * returns the scale (short value = sample * scale), 1 for an all zero trace.
	 */
	public float fillShortArray(short[] target)
	{
		float max = absoluteMax();
		// For example, a peak of 2.0 gives a scale of 16383.5, so 2.0 maps to 32767 and -2.0 to
		// -32767.
		float scale = max > 0.0f ? Short.MAX_VALUE / max : 1.0f;
		int count = Math.min(data.length, target.length);
		// Samples beyond the target's length are not written, and target entries beyond count keep
		// their old values.
		for (int index = 0; index < count; index++) target[index] = (short) Math.round(data[index] * scale);
		return scale;
	}
}
