/*
 * Keeps one static pointer position for every instance and draws lines through it across the whole
 * canvas: a vertical line by default, and a horizontal one if asked. setPosition moves the
 * position, isDirty compares it with what each instance last painted, and paint records that
 * position and draws.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Draws cross-hair lines through the pointer position. The position is shared by all
 * plots (PlotCanvas sets it as the pointer moves), so linked plots show the same place.
 */
public class CursorView implements Paintable
{
	/** Pointer position in world units, shared by all plots */
	protected static double cursorX = Double.NaN, cursorY = Double.NaN;

	/** Line along x through the pointer */
	public boolean showHorizontal = false;

	/** Line along y through the pointer */
	public boolean showVertical = true;

	public boolean visible = true;

	/** Highlighted: drawn wider */
	public boolean selected = false;

	/** Antialiased lines */
	public boolean smoothing = false;

	public Color color = Color.gray;

	/** Line width in pixels */
	public double width = 1;

	/** Position last painted */
	protected double paintedX = Double.NaN, paintedY = Double.NaN;

	/** Moves the shared pointer position */
	public static void setPosition(double x, double y)
	{
		cursorX = x;
		cursorY = y;
	}

	@Override
	public boolean isDirty(int settings)
	{
		// Double.compare treats NaN as equal to NaN, so an unset position stops being dirty once
		// painted, and a hidden cursor is never dirty.
		return visible && (Double.compare(cursorX, paintedX) != 0 || Double.compare(cursorY, paintedY) != 0);
	}

	@Override
	public void paint(PaintContext context, int settings)
	{
		try
		{
			// Recorded before the early returns, so a hidden, later-pass or unset paint still
			// clears the dirty state.
			paintedX = cursorX;
			paintedY = cursorY;
			if(!visible || context.pass != 0 || Double.isNaN(cursorX))
				return;
			LayerRegistry r = context.layerRegistry;
			Graphics2D g = context.graphics;
			g.setColor(color);
			// Selection adds two pixels to the width, so 1 becomes 3.
			g.setStroke(new BasicStroke((float)(selected ? width + 2 : width)));
			if(smoothing)
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if(showVertical)
			{
				int x = r.toPixelX(cursorX);
				// The lines run the full canvas height or width, taken from the registry.
				g.drawLine(x, 0, x, r.getHeight());
			}
			if(showHorizontal)
			{
				int y = r.toPixelY(cursorY);
				g.drawLine(0, y, r.getWidth(), y);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
