/*
 * Rounds numbers to a count of significant digits, in one static method.
 */
package com.BrasaLin.Tools;

/**
 * Number helpers for the plots' scales.
 */
public class NumberTools
{
	/**
	 * Rounds a value to a number of significant digits.
	 */
	public static double roundToDigits(double value, int digits)
	{
		// Zero, NaN and infinity have no leading digit, so they come back unchanged.
		if (value == 0 || Double.isNaN(value) || Double.isInfinite(value))
			return value;
		double magnitude = Math.pow(10, digits - 1 - (int) Math.floor(Math.log10(Math.abs(value))));
		// Example: 1234.5 to 2 digits: floor(log10) = 3, magnitude 10^(2 - 1 - 3) = 0.01,
		// round(12.345) = 12, giving 1200.
		return Math.round(value * magnitude) / magnitude;
	}
}
