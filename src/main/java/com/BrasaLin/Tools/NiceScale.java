/*
 * Picks an axis tick step of 1, 2 or 5 times a power of ten. niceStep() splits the range by the
 * tick count, then rounds the result up to the next of those values.
 */
package com.BrasaLin.Tools;

/**
 * Tick spacing for plot axes.
 */
public class NiceScale
{
	/**
	 * @return a step of 1, 2 or 5 times a power of ten that splits the range into about
	 * the given number of ticks.
	 */
	public static double niceStep(double range, int ticks)
	{
		// A tick count of 0 or below counts as 1; the sign of the range is dropped.
		double raw = Math.abs(range) / Math.max(1, ticks);
		// A zero, NaN or infinite step has no power of ten, so 1 is returned instead.
		if (raw == 0 || Double.isNaN(raw) || Double.isInfinite(raw))
			return 1;
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double fraction = raw / power;
		double nice;
		if (fraction <= 1)
			nice = 1;
		else if (fraction <= 2)
			nice = 2;
		else if (fraction <= 5)
			nice = 5;
		else
			nice = 10;
		// Example: range 100 with 7 ticks gives raw 14.29, power 10 and fraction 1.43, so the step
		// is 2 * 10 = 20.
		return nice * power;
	}
}
