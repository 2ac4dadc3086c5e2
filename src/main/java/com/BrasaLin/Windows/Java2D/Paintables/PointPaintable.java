/*
 * Draws each row of a table as a symbol at the values of its x and y columns. column resolves each
 * column name to an index or -1. paint, findNearestPoint and the range methods all stop when x or
 * y is missing, so a table without those columns shows and contributes nothing. The setters raise
 * dirty and paint lowers it. Value colouring, labels, joining lines, thinning and a colour scale
 * strip are switched by the public flags. Painting happens only on pass 0.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Paints the rows of a table as points: x and y from two columns, colored by a value
 * column through the plot's color map when one is set, labelled from a label column
 * (or with the row number) when asked, and joined by lines when asked.
 */
public class PointPaintable implements Paintable
{
	protected Table_Abstract table = null;
	protected String xColumn = null, yColumn = null, valueColumn = null, labelColumn = null;
	protected String description = "";
	protected boolean dirty = true;

	public Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledSquare;
	/** Symbol size in pixels */
	public int symbolSize = 5;
	/** Color of the points without a value column */
	public Color color = Color.black;
	public boolean visible = true;
	public boolean drawSymbols = true;
	/** Hollow symbols are drawn filled */
	public boolean filled = false;
	public boolean connectLines = false;
	public boolean showLabels = false;
	/** Color by the value column, else all points in color */
	public boolean useAttributeColors = true;
	/** Points may be picked (findNearestPoint) */
	public boolean selectable = true;
	/** Leave out points that would land on the pixel of the point before */
	public boolean sparseMode = false;
	/** Paint the color map's scale at the right edge */
	public boolean showColorScale = false;

	public void setTable(Table_Abstract table)
	{
		this.table = table;
		dirty = true;
	}

	public Table_Abstract getTable()
	{
		return table;
	}

	public void setXColumn(String column)
	{
		xColumn = column;
		dirty = true;
	}

	public void setYColumn(String column)
	{
		yColumn = column;
		dirty = true;
	}

	public void setValueColumn(String column)
	{
		valueColumn = column;
		dirty = true;
	}

	public void setLabelColumn(String column)
	{
		labelColumn = column;
		dirty = true;
	}

	/** Sets the name of the layer, as a legend shows it */
	public void setDescription(String description)
	{
		// Does not raise dirty, since the description is not painted by this layer.
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	/** Leaves the table: nothing is painted until one is set */
	public void clear()
	{
		table = null;
		dirty = true;
	}

	/** @return Column index, or -1 if the column is not set or not in the table */
	protected int column(String name) throws Exception
	{
		// A null name or table, or a name the table lacks, gives -1, so callers need only one
		// check.
		if(name == null || table == null || !table.column_exists(name))
			return -1;
		return table.column_indexOfColumn(name);
	}

	/**
	 * @return The row whose point lies nearest to a world position, or -1
	 */
	public int findNearestPoint(double x, double y)
	{
		try
		{
			int cx = column(xColumn), cy = column(yColumn);
			// An unselectable layer answers -1 even when points exist.
			if(cx < 0 || cy < 0 || !selectable)
				return -1;
			int best = -1;
			// Squared distances are compared, which gives the same nearest row without a square
			// root.
			double bestDistance = Double.MAX_VALUE;
			for(int row = 0; row < table.row_count(); row++)
			{
				double dx = table.getDouble(row, cx) - x;
				double dy = table.getDouble(row, cy) - y;
				double d = dx * dx + dy * dy;
				// Strictly less, so of equally near rows the first wins; an empty table returns
				// -1.
				if(d < bestDistance)
				{
					bestDistance = d;
					best = row;
				}
			}
			return best;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return -1;
		}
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
			// Cleared first, so even an invisible or off-pass paint counts as painted.
			dirty = false;
			if(!visible || context.pass != 0)
				return;
			int cx = column(xColumn), cy = column(yColumn);
			if(cx < 0 || cy < 0)
				return;
			// With attribute colours off the value column is ignored, and every point uses color.
			int cv = useAttributeColors ? column(valueColumn) : -1;
			int cl = column(labelColumn);
			LayerRegistry r = context.layerRegistry;
			Graphics2D g = context.graphics;
			// MIN_VALUE marks that no point has been drawn yet, so the first row draws no joining
			// line.
			int lastX = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE;
			for(int row = 0; row < table.row_count(); row++)
			{
				int px = r.toPixelX(table.getDouble(row, cx));
				int py = r.toPixelY(table.getDouble(row, cy));
				// The line is drawn before the thinning check, so the lines still reach points
				// that get skipped.
				if(connectLines && lastX != Integer.MIN_VALUE)
				{
					g.setColor(color);
					g.drawLine(lastX, lastY, px, py);
				}
				// With sparseMode on, a row that lands on the pixel of the last kept point is
				// skipped. Its symbol and label are not drawn.
				if(sparseMode && px == lastX && py == lastY)
					continue;
				// Updated before the colour check, so a row whose value is out of the colour map's
				// range still anchors the next joining line although its symbol is not drawn.
				lastX = px;
				lastY = py;
				Color c = color;
				if(cv >= 0)
				{
					double value = table.getDouble(row, cv);
					if(!context.colorMap.isInRange(value))
						continue;
					c = context.colorMap.getColor(value);
				}
				g.setColor(c);
				if(drawSymbols)
					drawSymbol(g, px, py);
				if(showLabels)
				{
					String label = (cl >= 0) ? table.getString(row, cl) : Integer.toString(row + 1);
					// The label is drawn only if the label placer accepts a box 8 pixels per
					// character wide and 12 high above the baseline, so labels do not pile on each
					// other.
					if(context.labelPlacer.tryPlace(px + symbolSize, py - 12, 8 * label.length(), 12))
						g.drawString(label, px + symbolSize, py);
				}
			}
			if(showColorScale && cv >= 0)
			{
				int w = r.getWidth(), h = r.getHeight();
				for(int row = 0; row < h; row++)
				{
					// Top row maps to the colour map's upper bound and the bottom row to its
					// lower. The max guard keeps a 1-pixel height from dividing by zero.
					double f = 1.0 - (double)row / Math.max(h - 1, 1);
					double lower = context.colorMap.getLower(), upper = context.colorMap.getUpper();
					g.setColor(context.colorMap.getColor(lower + f * (upper - lower)));
					// A 12-pixel strip at the right edge.
					g.drawLine(w - 12, row, w - 1, row);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void drawSymbol(Graphics2D g, int cx, int cy)
	{
		// Half size: symbolSize 5 gives d 2, so squares and ovals span px-2 to px+2.
		int d = symbolSize / 2;
		switch(symbol)
		{
			case X:
				g.drawLine(cx - d, cy - d, cx + d, cy + d);
				g.drawLine(cx - d, cy + d, cx + d, cy - d);
				break;
			case Plus:
				g.drawLine(cx - d, cy, cx + d, cy);
				g.drawLine(cx, cy - d, cx, cy + d);
				break;
			case HollowSquare:
				// filled turns the hollow shapes solid; it has no effect on the other symbols.
				if(filled)
					g.fillRect(cx - d, cy - d, symbolSize, symbolSize);
				else
					g.drawRect(cx - d, cy - d, symbolSize, symbolSize);
				break;
			case FilledOval:
				g.fillOval(cx - d, cy - d, symbolSize, symbolSize);
				break;
			case HollowOval:
				if(filled)
					g.fillOval(cx - d, cy - d, symbolSize, symbolSize);
				else
					g.drawOval(cx - d, cy - d, symbolSize, symbolSize);
				break;
			default:
				// Covers FilledSquare and any symbol not named above.
				g.fillRect(cx - d, cy - d, symbolSize, symbolSize);
				break;
		}
	}

	@Override
	public void updateXYRange(Range_Double xRange, Range_Double yRange, int settings)
	{
		try
		{
			if(!visible || column(xColumn) < 0 || column(yColumn) < 0)
				return;
			// The table's own column_range widens the ranges, so every row counts.
			table.column_range(xColumn, xRange);
			table.column_range(yColumn, yRange);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void updateDataRange(Range_Double dataRange, int settings)
	{
		try
		{
			// The data range comes from the value column only when points are coloured by it.
			if(!visible || !useAttributeColors || column(valueColumn) < 0)
				return;
			table.column_range(valueColumn, dataRange);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
