/*
 * Paints points from one of two sources: a gather manager's CMP locations when one was given to
 * the constructor, otherwise the xs/ys arrays filled through setPointCount, setX and setY. count,
 * x and y choose the source, so paint and updateXYRange read both sources the same way. The
 * setters raise dirty, and paint lowers it. Painting happens only on pass 0.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Paints a set of points, optionally joined by lines: either the locations of the CMP
 * gathers of a gather manager (the current gather marked), or points set one by one.
 */
public class GatherPaintable implements Paintable
{
	protected SparseCmpGatherManager gathers = null;
	/**
	 * Start empty, so a painter built without gathers paints nothing until setPointCount is
	 * called.
	 */
	protected double[] xs = new double[0], ys = new double[0];
	protected boolean dirty = true;

	public Color color = Color.blue;
	public Color currentColor = Color.red;
	public boolean drawLines = true;
	/** Point size in pixels */
	public int pointSize = 4;
	public boolean visible = true;

	public GatherPaintable()
	{
	}

	/**
	 * @param gathers The gathers whose locations are painted
	 */
	public GatherPaintable(SparseCmpGatherManager gathers)
	{
		this.gathers = gathers;
		// Gather locations are painted as bare points unless drawLines is turned back on.
		drawLines = false;
	}

	/** Makes room for count points, all at 0,0 */
	public void setPointCount(int count)
	{
		// A negative count gives empty arrays rather than an exception.
		xs = new double[Math.max(count, 0)];
		ys = new double[Math.max(count, 0)];
		dirty = true;
	}

	public void setX(int index, double x)
	{
		// The index must be below the count last set, or the array access throws and nothing is
		// stored.
		xs[index] = x;
		dirty = true;
	}

	public void setY(int index, double y)
	{
		ys[index] = y;
		dirty = true;
	}

	protected int count()
	{
		return (gathers != null) ? gathers.size() : xs.length;
	}

	protected double x(int i)
	{
		return (gathers != null) ? gathers.getCmpX(i) : xs[i];
	}

	protected double y(int i)
	{
		return (gathers != null) ? gathers.getCmpY(i) : ys[i];
	}

	@Override
	public boolean isDirty(int settings)
	{
		return dirty;
	}

	@Override
	public void paint(PaintContext context, int settings)
	{
		try
		{
			// Cleared before the visibility check, so an invisible or off-pass paint still counts
			// as painted.
			dirty = false;
			if(!visible || context.pass != 0)
				return;
			LayerRegistry r = context.layerRegistry;
			Graphics2D g = context.graphics;
			// Half the size, so the square is centred on the point: size 4 gives d 2, covering
			// px-2 to px+1.
			int d = pointSize / 2;
			int lastX = 0, lastY = 0;
			for(int i = 0; i < count(); i++)
			{
				int px = r.toPixelX(x(i));
				int py = r.toPixelY(y(i));
				// Reset on every point, so the joining line and ordinary points use color and only
				// the current gather's square takes currentColor.
				g.setColor(color);
				if(drawLines && i > 0)
					g.drawLine(lastX, lastY, px, py);
				if(gathers != null && i == gathers.currentIndex)
					g.setColor(currentColor);
				g.fillRect(px - d, py - d, pointSize, pointSize);
				lastX = px;
				lastY = py;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void updateXYRange(Range_Double xRange, Range_Double yRange, int settings)
	{
		try
		{
			// An invisible layer adds nothing to the ranges, so fitting the view ignores it.
			if(!visible)
				return;
			for(int i = 0; i < count(); i++)
			{
				xRange.expandRange(x(i));
				yRange.expandRange(y(i));
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
