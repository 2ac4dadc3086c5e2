/*
 * Checks that a set of values lies within a closed range before plotting. One shared instance is
 * created lazily by getInstance().
 */
package com.BrasaLin.Tools;

/**
 * Checks values before they are plotted.
 */
public class RangeValidator
{
	protected static RangeValidator instance;

	public static RangeValidator getInstance()
	{
		if (instance == null)
			instance = new RangeValidator();
		return instance;
	}

	/**
	 * @return true when there are values and each is a number within [min, max].
	 */
	public boolean isValid(double[] values, double min, double max)
	{
		// A null or empty array counts as invalid, not as vacuously valid.
		if (values == null || values.length == 0)
			return false;
		for (double value : values)
		{
			// NaN needs its own test, because both comparisons are false for NaN.
			if (Double.isNaN(value) || value < min || value > max)
				return false;
		}
		return true;
	}
}
