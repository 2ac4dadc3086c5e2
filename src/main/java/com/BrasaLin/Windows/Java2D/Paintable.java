/*
 * Each call receives the settings value the layer was added with. prepare comes once per rendering
 * before any pass, paint runs for pass 0 and then for passes 1 up to getDepth, and the two update
 * methods only widen the ranges they are given.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.Range_Double;

/**
 * A layer that a plot paints. The int argument of each call is the settings value with
 * which the layer was added to the plot (see PendingPaint).
 */
public interface Paintable
{
	/** @return True if the layer has changed since it was last painted */
	boolean isDirty(int settings);

	/** @return Number of extra paint passes the layer needs after pass 0 (none unless the layer says so) */
	default int getDepth(int settings)
	{
		// Zero means the layer is painted in pass 0 alone.
		return 0;
	}

	/** Called before each rendering of the plot, ahead of any paint pass */
	default void prepare(PaintContext context)
	{
	}

	/** Paints the layer; context.pass tells which pass this is */
	void paint(PaintContext context, int settings);

	/** Expands the ranges by the world extents of the layer (a layer without extents leaves them) */
	default void updateXYRange(Range_Double xRange, Range_Double yRange, int settings)
	{
	}

	/** Expands the range by the data values of the layer (a layer without values leaves it) */
	default void updateDataRange(Range_Double dataRange, int settings)
	{
	}
}
