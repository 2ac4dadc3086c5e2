/*
 * Builds a view whose y axis grows downwards and a renderer drawing into an image of the given
 * size. paint then fits the view to what the layers cover and renders them.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotRenderer;

/**
 * An off-screen plot of an ensemble at a fixed size, for writing plots to image files: its axes (the view,
 * times growing downwards) and its surface (the layers and the image they are painted on).
 */
public class EnsembleCanvas
{
	public final LayerRegistry axes = new LayerRegistry();

	public final PlotRenderer surface;

	public EnsembleCanvas(int width, int height)
	{
		axes.setRenderMode(LayerRegistry.RenderMode.Inverted);
		axes.setSize(width, height);
		surface = new PlotRenderer(axes, new ColorMap(64));
	}

	/** Fits the axes to the layers (within the fixed ranges set on them) and paints the layers onto the surface. */
	public void paint()
	{
		surface.updateRanges();
		axes.setRanges(surface.getXRange(), surface.getYRange());
		// Reset after setRanges brings the zoom back to 1, so the whole fitted extent is shown;
		// setRanges alone only recentres.
		axes.reset();
		surface.invalidate();
		surface.render();
	}
}
