/*
 * Holds a color table and a lower/upper value range: getColor scales a value into the range to
 * pick an entry, and isInRange decides whether to paint the value at all. setRange and resetRange
 * change the range only while it is unlocked. A caller that locked the range with
 * setRangeEnabled(true) must unlock it before changing it, as RangeSlider does. Colors can be
 * replaced one at a time, or blended between two entries with interpolate.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

/**
 * Maps data values to colors: a table of colors spread evenly over a value range.
 * The range follows the data (setRange/resetRange) unless it is locked with
 * setRangeEnabled(true); a locked range also limits which values are painted.
 */
public class ColorMap
{
	/** The color table, lowest value first */
	protected Color[] colors;

	/** Value mapped to the first color */
	protected double lower = 0.0;

	/** Value mapped to the last color */
	protected double upper = 1.0;

	/** True while the range is fixed by the user */
	protected boolean rangeEnabled = false;

	/**
	 * @param count Number of colors, filled with a blue to red scale
	 */
	public ColorMap(int count)
	{
		try
		{
			// At least two entries, so the hue step below never divides by zero; a count of 0 or 1
			// gives two colors.
			colors = new Color[Math.max(count, 2)];
			int n = colors.length;
			for(int i = 0; i < n; i++)
			{
				// Hue runs from 0.66 (blue) at index 0 down to 0 (red) at the last index; with 64
				// colors, index 32 gets about 0.32.
				float hue = 0.66f * (1.0f - (float)i / (n - 1));
				colors[i] = Color.getHSBColor(hue, 1.0f, 1.0f);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}//end constructor

	/** @return Number of colors in the table */
	public int getColorCount()
	{
		return colors.length;
	}

	/** Sets one entry of the color table */
	public void setColor(int index, Color color)
	{
		try
		{
			colors[index] = color;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills the entries between two indices with colors blended linearly from the
	 * color at the first index to the color at the second.
	 */
	public void interpolate(int first, int last)
	{
		try
		{
			Color a = colors[first];
			Color b = colors[last];
			int span = last - first;
			// The end entries stay as they are; with first 0 and last 4, index 2 gets f = 0.5, the
			// midpoint of each channel including alpha.
			for(int i = first + 1; i < last; i++)
			{
				float f = (float)(i - first) / span;
				colors[i] = new Color(
					Math.round(a.getRed()   + f * (b.getRed()   - a.getRed())),
					Math.round(a.getGreen() + f * (b.getGreen() - a.getGreen())),
					Math.round(a.getBlue()  + f * (b.getBlue()  - a.getBlue())),
					Math.round(a.getAlpha() + f * (b.getAlpha() - a.getAlpha())));
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Sets the value range, unless the range is locked */
	public void setRange(double lower, double upper)
	{
		if(rangeEnabled)
			return;
		// The ends may be passed in either order: setRange(5, 2) stores lower 2 and upper 5.
		this.lower = Math.min(lower, upper);
		this.upper = Math.max(lower, upper);
	}

	/** Returns the range to its default 0..1, unless the range is locked */
	public void resetRange()
	{
		if(rangeEnabled)
			return;
		lower = 0.0;
		upper = 1.0;
	}

	/** Locks (true) or frees (false) the current range */
	public void setRangeEnabled(boolean enabled)
	{
		rangeEnabled = enabled;
	}

	public boolean isRangeEnabled()
	{
		return rangeEnabled;
	}

	public double getLower()
	{
		return lower;
	}

	public double getUpper()
	{
		return upper;
	}

	/** @return True if the value is to be painted: a number, and inside a locked range */
	public boolean isInRange(double value)
	{
		if(Double.isNaN(value))
			return false;
		// An unlocked range paints every number; a locked range paints only values from lower to
		// upper, inclusive.
		return !rangeEnabled || (value >= lower && value <= upper);
	}

	/** @return The color for a value, clamped to the ends of the table */
	public Color getColor(double value)
	{
		int n = colors.length;
		double span = upper - lower;
		// A zero span, as after setRange(3, 3), maps every value to index n/2.
		double f = (span > 0.0) ? (value - lower) / span : 0.5;
		// With range 0..1 and 64 colors, 0.5 gives index 32, and 1.0 gives 64, which is clamped to
		// 63; values below lower clamp to 0.
		int index = (int)(f * n);
		index = Math.max(0, Math.min(n - 1, index));
		return colors[index];
	}
}//end ColorMap
