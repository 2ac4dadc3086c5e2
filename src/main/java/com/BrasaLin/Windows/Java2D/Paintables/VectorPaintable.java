/*
 * Draws a field of line segments, one per table row, each centred on the row's x and y values
 * mapped to pixels by the layer registry. Each segment points along the row's angle and reaches
 * lengthScale times the row's length in pixels to either side. setTable must run first: it
 * resolves the four column names to indices through findColumn and resolveColumns, sets loaded
 * only if all four exist, and records the largest length. paint then draws in pass 0, and
 * updateXYRange feeds the rows' x and y values into the axis ranges; both do nothing while loaded
 * is false.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

public class VectorPaintable implements Paintable
	{
	protected Table_Abstract table = null;
	protected String xColumn,yColumn,angleColumn,lengthColumn;
	/**
	 * -999999 marks an unresolved column; resolveColumns treats any negative index as missing.
	 */
	protected int xIndex = -999999;
	protected int yIndex = -999999;
	protected int angleIndex = -999999;
	protected int lengthIndex = -999999;
	protected boolean loaded = false;	//	True if the table was found and the columns are valid
	protected boolean dirty = true;		//	True if the table or its columns have changed
	public double lengthScale = 1.0;	//	Multiply the lengths by this much
	public double maxLength = 0.0;		//	Maximum length found in the table
	public Color color = Color.black;
	private static final String[] STRINGS;

	//	Decodes the encoded string table
	static
		{
		final String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		final String data = "";
		final int dataLength = data.length();
		int chunkLength = 8;
		int pos = -1;
		while (!data.isEmpty())
			{
			pos++;
			final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for(int k=0; k<chars.length; k++)
				{
				int mask;
				switch (k % 7)
					{
					case 0:
						mask = 49;
						break;
					case 1:
						mask = 51;
						break;
					case 2:
						mask = 47;
						break;
					case 3:
						mask = 93;
						break;
					case 4:
						mask = 36;
						break;
					case 5:
						mask = 120;
						break;
					default:
						mask = 17;
						break;
					}
				chars[k] = (char)(chars[k] ^ (77 ^ mask));
				}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= dataLength) break;
			chunkLength = data.charAt(pos);
			}
		STRINGS = decoded;
		}

	public VectorPaintable()
		{
		this.xColumn = STRINGS[1];
		this.yColumn = STRINGS[0];
		this.angleColumn = "";
		this.lengthColumn = "";
		}

	/**
	 * Returns the column's index in the current table, or -999999 when there is no table, the name
	 * is null, the column does not exist, or the lookup throws.
	 */
	protected int findColumn(String column)
		{
		try
			{
			if (this.table == null) return -999999;
			if (column == null) return -999999;
			if (!this.table.column_exists(column)) return -999999;
			final int index = this.table.column_indexOfColumn(column);
			return index;
			}
		catch(final Exception e)
			{
			ExceptionMonitor.add(e);
			}
		return -999999;
		}

	public boolean isLoaded()
		{
		return this.loaded;
		}

	protected void resolveColumns()
		{
		try
			{
			// Cleared first, so that if a lookup throws, the painter stays unloaded instead of
			// keeping an earlier true.
			this.loaded = false;
			this.xIndex = this.findColumn(this.xColumn);
			this.yIndex = this.findColumn(this.yColumn);
			this.angleIndex = this.findColumn(this.angleColumn);
			this.lengthIndex = this.findColumn(this.lengthColumn);
			this.loaded = this.xIndex >= 0 && this.yIndex >= 0 && this.angleIndex >= 0 && this.lengthIndex >= 0;
			}
		catch(final Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	public void setTable(Table_Abstract table, String angleColumn, String lengthColumn)
		{
		try
			{
			this.angleColumn = angleColumn;
			this.lengthColumn = lengthColumn;
			this.table = table;
			this.resolveColumns();
			// Starts at 0.01 rather than 0, so an empty table, an unloaded one, or one holding
			// only smaller lengths leaves maxLength at 0.01.
			this.maxLength = 0.01;
			if (!this.loaded) return;
			
			//	Find the maximum length in the vector table
			for(int i=0; i<this.table.row_count(); i++)
				{
				final double length = this.table.getDouble(i, this.lengthIndex);
				this.maxLength = Math.max(this.maxLength, length);
				}
			// Only a successful load marks the layer dirty.
			this.dirty = true;
			}
		catch(final Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	public Table_Abstract getTable()
		{
		return this.table;
		}

	@Override
	public boolean isDirty(int layerIndex)
		{
		return this.dirty;
		}

	@Override
	public int getDepth(int layerIndex)
		{
		return 0;
		}

	@Override
	public void paint(PaintContext pc, int layerIndex)
		{
		try
			{
			// Cleared before the checks, so after an unloaded painter or a different pass the
			// layer still reports itself clean.
			this.dirty = false;
			if (!this.loaded) return;
			if (pc.pass!=0) return;
			
			final ColorMap colorMap = pc.colorMap;
			final LayerRegistry layers = pc.layerRegistry;
			final Graphics2D g = pc.graphics;
			
			final double xMul = layers.getXScale();
			final double xAdd = layers.getXOffset();
			final double yMul = layers.getYScale();
			final double yAdd = layers.getYOffset();
			g.setColor(this.color);
			g.setStroke(StrokeStyles.hairlineStroke);
			for(int i=0; i<this.table.row_count(); i++)
				{
				final double x = this.table.getDouble(i, this.xIndex);
				final double y = this.table.getDouble(i, this.yIndex);
				final double length = this.table.getDouble(i, this.lengthIndex);
				final double angle = this.table.getDouble(i, this.angleIndex);
				// The angle is in radians, as Math.cos and Math.sin take it. The offsets are added
				// in pixels after scaling, so vector size does not follow the zoom: length 2,
				// lengthScale 1 and angle 0 give xd 2, yd 0 and a 4-pixel horizontal line centred
				// on the point.
				final double xd = this.lengthScale * Math.cos(angle) * length;
				final double yd = this.lengthScale * Math.sin(angle) * length;
				
				final int xi1 = (int)(xMul * (x) + xAdd+xd);
				// yd is subtracted at the first end because Java2D's y axis grows downward, so a
				// positive angle points upward on screen.
				final int yi1 = (int)(yMul * (y) + yAdd-yd);
				final int xi2 = (int)(xMul * (x) + xAdd-xd);
				final int yi2 = (int)(yMul * (y) + yAdd+yd);
				g.drawLine(xi1,yi1,xi2,yi2);
				}
			this.dirty = false;
			}
		catch(final Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	@Override
	public void updateXYRange(Range_Double xRange, Range_Double yRange, int layerIndex)
		{
		try
			{
			if (!this.loaded) return;
			// Only the centre points widen the ranges, so segment ends may reach past them.
			for(int i=0; i<this.table.row_count(); i++)
				{
				final double x = this.table.getDouble(i, this.xIndex);
				xRange.expandRange(x);
				final double y = this.table.getDouble(i, this.yIndex);
				yRange.expandRange(y);
				}
			}
		catch(final Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	@Override
	public void prepare(PaintContext pc)
		{
		}

	@Override
	public void updateDataRange(Range_Double r, int axis)
		{
		}
	}
