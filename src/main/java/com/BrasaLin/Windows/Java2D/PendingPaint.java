package com.BrasaLin.Windows.Java2D;

/**
 * A layer of a plot: the paintable and the settings value it was added with.
 */
public class PendingPaint
{
	/** The layer to paint */
	public Paintable painter;

	/** Passed to each call of the painter */
	public int settings;
}
