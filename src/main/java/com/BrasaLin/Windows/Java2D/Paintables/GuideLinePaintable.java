/*
 * Draws two optional straight lines across the whole width of the view, each from its start y at
 * pixel 0 to its end y at the right edge. Only the y values go through the layer registry, so the
 * lines always span the view whatever the x zoom. Painting happens only on pass 0.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;

/**
 * Two guide lines across the plot: each runs from its start value (y) at the left edge of
 * the view to its end value at the right edge.
 */
public class GuideLinePaintable implements Paintable
{
	public boolean firstVisible = false;
	public double firstStart = 0.0, firstEnd = 0.0;
	public Color firstColor = Color.red;

	public boolean secondVisible = false;
	public double secondStart = 0.0, secondEnd = 0.0;
	public Color secondColor = Color.blue;

	@Override
	public boolean isDirty(int settings)
	{
		// Never reports itself as changed, so a change to the public fields shows only when
		// something else causes a redraw.
		return false;
	}

	@Override
	public void paint(PaintContext context, int settings)
	{
		try
		{
			if(context.pass != 0)
				return;
			LayerRegistry r = context.layerRegistry;
			int w = r.getWidth();
			if(firstVisible)
			{
				context.graphics.setColor(firstColor);
				// Both ends use x pixels 0 and the registry width, so a start equal to its end
				// gives a horizontal line.
				context.graphics.drawLine(0, r.toPixelY(firstStart), w, r.toPixelY(firstEnd));
			}
			if(secondVisible)
			{
				context.graphics.setColor(secondColor);
				context.graphics.drawLine(0, r.toPixelY(secondStart), w, r.toPixelY(secondEnd));
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The guides follow the view; they add nothing to the ranges */
}
