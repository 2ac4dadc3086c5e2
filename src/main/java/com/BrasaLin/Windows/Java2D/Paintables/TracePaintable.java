/*
 * Plots each trace of an ensemble at two of its header values, found by table and column name,
 * with offset added to y. entries resolves both names to header indices and returns null if either
 * is missing. paint and updateXYRange both rely on entries, so a layer without a usable ensemble
 * or axis draws and adds nothing. The setters raise dirty and paint lowers it. Painting happens
 * only on pass 0.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Plots the traces of an ensemble as points: x and y are header values of each trace,
 * named by table and column; offset is added to y.
 */
public class TracePaintable implements Paintable
{
	protected Ensemble ensemble = null;
	protected String xTable = null, xColumn = null, yTable = null, yColumn = null;
	protected boolean dirty = true;

	public Color color = Color.black;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.Plus;
	public int symbolSize = 5;
	public boolean connectPoints = false;
	/**
	 * Added to every y in both paint and updateXYRange, so the fitted view matches the shifted
	 * points.
	 */
	public double offset = 0.0;

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		dirty = true;
	}

	/** Names the header value plotted along x */
	public void setXAxis(String table, String column)
	{
		xTable = table;
		xColumn = column;
		dirty = true;
	}

	/** Names the header value plotted along y */
	public void setYAxis(String table, String column)
	{
		yTable = table;
		yColumn = column;
		dirty = true;
	}

	/** @return The header indices of x and y, or null if the ensemble lacks one */
	protected int[] entries() throws Exception
	{
		// Any missing piece gives null rather than an exception.
		if(ensemble == null || xColumn == null || yColumn == null)
			return null;
		if(!ensemble.dictionary().containsEntry(xTable, xColumn) || !ensemble.dictionary().containsEntry(yTable, yColumn))
			return null;
		// Index 0 is the x header and index 1 the y header, the order paint and updateXYRange read
		// them in.
		return new int[] { ensemble.dictionary().getEntryIndex(xTable, xColumn), ensemble.dictionary().getEntryIndex(yTable, yColumn) };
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
			// Cleared before the checks, so a layer with no usable headers still counts as
			// painted.
			dirty = false;
			int[] e = entries();
			if(e == null || context.pass != 0)
				return;
			LayerRegistry r = context.layerRegistry;
			Graphics2D g = context.graphics;
			// Set once, so lines and symbols all share one colour.
			g.setColor(color);
			// Half size: symbolSize 5 gives d 2, so a Plus spans px-2 to px+2.
			int d = symbolSize / 2;
			int lastX = 0, lastY = 0;
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				int px = r.toPixelX(trace.header().getDouble(e[0]));
				int py = r.toPixelY(trace.header().getDouble(e[1]) + offset);
				// Joining line from the previous trace, drawn before the symbol, so the symbol
				// sits on top of it.
				if(connectPoints && t > 0)
					g.drawLine(lastX, lastY, px, py);
				switch(symbol)
				{
					case Plus:
						g.drawLine(px - d, py, px + d, py);
						g.drawLine(px, py - d, px, py + d);
						break;
					case X:
						g.drawLine(px - d, py - d, px + d, py + d);
						g.drawLine(px - d, py + d, px + d, py - d);
						break;
					case HollowOval:
						g.drawOval(px - d, py - d, symbolSize, symbolSize);
						break;
					case FilledOval:
						g.fillOval(px - d, py - d, symbolSize, symbolSize);
						break;
					case HollowSquare:
						// Unlike PointPaintable there is no filled flag, so hollow symbols are
						// always outlines.
						g.drawRect(px - d, py - d, symbolSize, symbolSize);
						break;
					default:
						// Covers FilledSquare and any symbol not named above.
						g.fillRect(px - d, py - d, symbolSize, symbolSize);
						break;
				}
				lastX = px;
				lastY = py;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void updateXYRange(Range_Double xRange, Range_Double yRange, int settings)
	{
		try
		{
			int[] e = entries();
			if(e == null)
				return;
			// Traces are read anew on each call; nothing is cached between calls.
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				xRange.expandRange(ensemble.trace(t).header().getDouble(e[0]));
				yRange.expandRange(ensemble.trace(t).header().getDouble(e[1]) + offset);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
