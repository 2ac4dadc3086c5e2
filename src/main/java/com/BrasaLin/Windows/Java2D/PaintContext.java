/*
 * Bundles the state a layer needs for one rendering. drawLine maps both ends through
 * layerRegistry, so graphics and layerRegistry must be set before it is called.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

/**
 * What a Paintable paints with: the graphics, the world to pixel transform, the
 * color map and the current pass.
 */
public class PaintContext
{
	/** Graphics to paint on, in pixel coordinates */
	public Graphics2D graphics;

	/** World to pixel transform and view */
	public LayerRegistry layerRegistry;

	/** Value to color mapping */
	public ColorMap colorMap;

	/** The paint pass: 0 first, then 1..depth */
	public int pass = 0;

	/** Keeps labels from overlapping */
	public LabelPlacer labelPlacer = new LabelPlacer();

	/** Draws a line between two points given in world coordinates */
	public void drawLine(double x0, double y0, double x1, double y1)
	{
		// Each end is truncated to whole pixels on its own.
		graphics.drawLine(layerRegistry.toPixelX(x0), layerRegistry.toPixelY(y0),
			layerRegistry.toPixelX(x1), layerRegistry.toPixelY(y1));
	}
}
