/*
 * Holds the data extents, optional fixed limits that replace them, the canvas size, the zoom and
 * the view centre, and turns them into a scale and offset per axis in refresh. Every setter ends
 * by calling refresh, so the transform always matches the last state; the toPixel and toWorld
 * methods use it, and the view-edge getters read it back from the canvas corners. The low and high
 * helpers pick the fixed limits when on and the data extents otherwise, and all centring goes
 * through them.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Graphics2D;

/**
 * The view of a plot: the world ranges that its layers cover, the pixel size of the
 * canvas, the zoom and view position, and the world to pixel transform that follows
 * from them (pixel = world * scale + offset on each axis).
 */
public class LayerRegistry
{
	/** How world y maps to the screen */
	public enum RenderMode
	{
		/** Graph: y grows upwards, each axis fills the canvas */
		Normal,
		/** Map: y grows upwards, both axes share one scale */
		Basemap,
		/** Section: y grows downwards, each axis fills the canvas */
		Inverted
	}

	protected RenderMode renderMode = RenderMode.Normal;

	/** Canvas size in pixels */
	protected int width = 0, height = 0;

	/** World extents of the data */
	protected double xMin = 0.0, xMax = 1.0, yMin = 0.0, yMax = 1.0;

	/** Fixed limits that override the data extents when on */
	protected boolean xLimited = false;
	protected double xLimitLow = 0.0, xLimitHigh = 1.0;
	protected boolean yLimited = false;
	protected double yLimitLow = 0.0, yLimitHigh = 1.0;

	/** World point at the centre of the view */
	protected double viewX = 0.5, viewY = 0.5;

	/** Magnification of each axis, 1 showing the whole extents */
	protected double zoomX = 1.0, zoomY = 1.0;

	/** Derived transform */
	protected double xScale = 1.0, xOffset = 0.0, yScale = 1.0, yOffset = 0.0;

	public LayerRegistry()
	{
		// Computes a transform at once so the conversions work before any size or range is set.
		refresh();
	}

	//	===== Setup =====

	public void setRenderMode(RenderMode mode)
	{
		renderMode = mode;
		refresh();
	}

	public RenderMode getRenderMode()
	{
		return renderMode;
	}

	/** Sets the canvas size in pixels */
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		refresh();
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/** Sets the x extents of the world, and centres the view on them */
	public void setXRange(double min, double max)
	{
		xMin = Math.min(min, max);
		xMax = Math.max(min, max);
		// The view centres on lowX..highX, so while a fixed x limit is on it centres on that
		// limit, not on the new extents.
		viewX = 0.5 * (lowX() + highX());
		refresh();
	}

	/** Sets the y extents of the world, and centres the view on them */
	public void setYRange(double min, double max)
	{
		yMin = Math.min(min, max);
		yMax = Math.max(min, max);
		viewY = 0.5 * (lowY() + highY());
		refresh();
	}

	/** Sets the extents from ranges; an invalid range leaves its axis as it was */
	public void setRanges(Range_Double xRange, Range_Double yRange)
	{
		try
		{
			if(xRange.rangeValid())
				setXRange(xRange.rangeMin(), xRange.rangeMax());
			if(yRange.rangeValid())
				setYRange(yRange.rangeMin(), yRange.rangeMax());
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Fixes the x extents at start..end while on, whatever the data, and centres the view on the extents */
	public void setHorizontalRange(double start, double end, boolean on)
	{
		xLimited = on;
		xLimitLow = Math.min(start, end);
		xLimitHigh = Math.max(start, end);
		viewX = 0.5 * (lowX() + highX());
		refresh();
	}

	/** Fixes the y extents at start..end while on, whatever the data, and centres the view on the extents */
	public void setVerticalRange(double start, double end, boolean on)
	{
		yLimited = on;
		yLimitLow = Math.min(start, end);
		yLimitHigh = Math.max(start, end);
		viewY = 0.5 * (lowY() + highY());
		refresh();
	}

	/** @return True once the canvas has a size */
	public boolean isReady()
	{
		return width > 0 && height > 0;
	}

	//	===== View =====

	/** Shows the whole extents */
	public void reset()
	{
		zoomX = 1.0;
		zoomY = 1.0;
		viewX = 0.5 * (lowX() + highX());
		viewY = 0.5 * (lowY() + highY());
		refresh();
	}

	public double getViewX()
	{
		return viewX;
	}

	public double getViewY()
	{
		return viewY;
	}

	public double getZoomX()
	{
		return zoomX;
	}

	public double getZoomY()
	{
		return zoomY;
	}

	/** Centres the view on a world point */
	public void setView(double x, double y)
	{
		viewX = x;
		viewY = y;
		refresh();
	}

	/** Sets the magnification of each axis; values below 1e-6 are raised to it */
	public void setZoom(double zx, double zy)
	{
		zoomX = Math.max(zx, 1e-6);
		zoomY = Math.max(zy, 1e-6);
		refresh();
	}

	/** Multiplies the magnification of each axis, keeping the world point under the pixel in place */
	public void zoomAt(int px, int py, double factorX, double factorY)
	{
		double wx = toWorldX(px);
		double wy = toWorldY(py);
		zoomX = Math.max(zoomX * factorX, 1e-6);
		zoomY = Math.max(zoomY * factorY, 1e-6);
		refresh();
		// After the zoom changes, the point that was under the pixel has moved. Shifting the view
		// by the difference brings it back, and the second refresh applies that shift.
		viewX += wx - toWorldX(px);
		viewY += wy - toWorldY(py);
		refresh();
	}

	/** Moves the view by a number of pixels */
	public void pan(int dx, int dy)
	{
		// Dividing by the signed scale makes the content follow the pointer on both axes,
		// including y in Normal and Basemap modes, where yScale is negative.
		viewX -= dx / xScale;
		viewY -= dy / yScale;
		refresh();
	}

	/** @return Size of the world, the unit of view position changes */
	public double getViewScale()
	{
		// The sum of both spans, floored at 1e-12 so callers never get zero.
		return Math.max(Math.abs(highX() - lowX()) + Math.abs(highY() - lowY()), 1e-12);
	}

	/** @return Unit of zoom changes */
	public double getZoomScale()
	{
		return 1.0;
	}

	/** Left edge of the view in world units */
	public double getXMin()
	{
		return toWorldX(0);
	}

	/** Right edge of the view in world units */
	public double getXMax()
	{
		return toWorldX(width);
	}

	/** Lowest y of the view in world units */
	public double getYMin()
	{
		// min and max are needed because yScale is negative outside Inverted mode, so pixel row 0
		// holds the highest world y there.
		return Math.min(toWorldY(0), toWorldY(height));
	}

	/** Highest y of the view in world units */
	public double getYMax()
	{
		return Math.max(toWorldY(0), toWorldY(height));
	}

	//	===== Transform =====

	/** Recomputes the transform from the extents, size, zoom and view */
	public void refresh()
	{
		try
		{
			int w = Math.max(width, 1);
			int h = Math.max(height, 1);
			// Spans are floored at 1e-12, so an empty or reversed extent gives a huge but finite
			// scale rather than a division by zero.
			double spanX = Math.max(highX() - lowX(), 1e-12);
			double spanY = Math.max(highY() - lowY(), 1e-12);
			double sx = w / spanX;
			double sy = h / spanY;
			// Basemap takes the smaller of the two scales for both axes, so the whole extent fits
			// and a world unit has one length on screen.
			if(renderMode == RenderMode.Basemap)
			{
				sx = Math.min(sx, sy);
				sy = sx;
			}
			xScale = sx * zoomX;
			yScale = sy * zoomY;
			if(renderMode != RenderMode.Inverted)
				yScale = -yScale;
			// The offsets put viewX, viewY at the canvas centre. Example: width 200, x 0..10, zoom
			// 1 and view 5 give scale 20 and offset 0, so x 10 maps to pixel 200. In Normal mode
			// with height 100 and y 0..1, yScale is -100 and yOffset is 100, so y 1 is row 0.
			xOffset = 0.5 * w - viewX * xScale;
			yOffset = 0.5 * h - viewY * yScale;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public double getXScale()
	{
		return xScale;
	}

	public double getXOffset()
	{
		return xOffset;
	}

	public double getYScale()
	{
		return yScale;
	}

	public double getYOffset()
	{
		return yOffset;
	}

	public int toPixelX(double x)
	{
		// The cast truncates toward zero, so positive fractional pixels round down.
		return (int)(x * xScale + xOffset);
	}

	public int toPixelY(double y)
	{
		return (int)(y * yScale + yOffset);
	}

	public double toWorldX(double px)
	{
		return (px - xOffset) / xScale;
	}

	public double toWorldY(double py)
	{
		return (py - yOffset) / yScale;
	}

	/** Draws the outline of a world rectangle */
	public void drawBounds(Graphics2D g, double x0, double y0, double x1, double y1)
	{
		int ax = toPixelX(x0), bx = toPixelX(x1);
		int ay = toPixelY(y0), by = toPixelY(y1);
		// The corners are sorted so drawRect gets a non-negative width and height whatever the
		// axis directions.
		g.drawRect(Math.min(ax, bx), Math.min(ay, by), Math.abs(bx - ax), Math.abs(by - ay));
	}

	protected double lowX()
	{
		return xLimited ? xLimitLow : xMin;
	}

	protected double highX()
	{
		return xLimited ? xLimitHigh : xMax;
	}

	protected double lowY()
	{
		return yLimited ? yLimitLow : yMin;
	}

	protected double highY()
	{
		return yLimited ? yLimitHigh : yMax;
	}
}//end LayerRegistry
