/*
 * Holds a rows-by-columns grid of float cells, each of which may be set or unset, and paints the
 * set cells as color-mapped rectangles placed by the layer registry's scale and offset. setValue,
 * clear and the axis setters raise the flag that isDirty reports, and paint lowers it. Changes to
 * cell data also mark the cached min/max as stale, so getMin and getMax rescan lazily.
 * updateXYRange and updateDataRange report the grid's extent and value span to the caller.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Graphics2D;

public class GridPaintable
implements Paintable
{
	
	/***Fields***/
		/*Internal Tracking Fields*/
			protected boolean valid = true;

			protected int columns;
			public int getColumns() {return columns;}

			protected int rows;
			public int getRows() {return rows;}

		/*Data Fields*/
			protected float[][] values;
			/**
			 * Marks which cells hold data; unset cells are skipped both when painting and when
			 * computing min/max.
			 */
			protected boolean[][] hasValue;

			protected boolean rangeStale = true;
			/**
			 * These sentinels leave min above max when no cell is set, which updateDataRange uses
			 * to detect an empty grid.
			 */
			protected float max = -Float.MAX_VALUE, min = Float.MAX_VALUE;

		/*Axis Coordinate Fields*/
			protected double yOrigin = 0, ySpacing = 4, xOrigin = 0, xSpacing = 1;
	//***Fields***//
	
	/***Constructor***/
		public GridPaintable(final int rows, final int columns)
		{
			try {
				this.rows = rows;
				this.columns = columns;
					
				// Indexed [row][column]: paint maps rows to x positions and columns to y
				// positions.
				values = new float[this.rows][this.columns];
				hasValue = new boolean[this.rows][this.columns];
				for(int i = 0; i < this.rows; i ++){
					for(int j = 0; j < this.columns; j ++){
						hasValue[i][j] = false;
					}
				}
			} catch(Exception e) {ExceptionMonitor.add(e);}
		}
	//***Constructor***//
			
	/***Methods***/
		/*Paintable Interface Methods*/
			@Override
			public boolean isDirty(int priority) {return this.valid;}

			@Override
			public int getDepth(int context) {return 0;}

			@Override
			public void prepare(PaintContext pc) {}

			@Override
			public void paint(PaintContext context, int kInternal)
			{
				try {
					ColorMap colorMap = context.colorMap;
					LayerRegistry layers = context.layerRegistry;
					Graphics2D g = context.graphics;
	
					double xScale = layers.getXScale();
					double xShift = layers.getXOffset();
					double yScale = layers.getYScale();
					double yShift = layers.getYOffset();

					// The extra pixel covers gaps left by truncation, e.g. xSpacing 1 and xScale
					// 2.7 give 1 + 2 = 3 pixels.
					int xSize = 1 + (int)(xSpacing * xScale);
					// Kept as a float so that stepping y per column does not accumulate truncation
					// error, e.g. ySpacing 4 and yScale 1.5 give a step of 6.0 and ySize 7.
					float yDataHeight = (float)(ySpacing * yScale);
					int ySize = 1 + (int)yDataHeight;
					
					for(int i = 0; i < rows; i ++)
					{
						// Cells are centered on their coordinate, so the left edge sits half a
						// spacing back, e.g. i = 0, xOrigin 0, xSpacing 1, xScale 10 and xShift 5
						// give x = 0.
						int x = (int)(xScale * (xOrigin + xSpacing * (i - 0.5)) + xShift);
						double y0 = yOrigin - .5 * ySpacing;
						double y = yScale * y0 + yShift;
	
						for(int j = 0; j < columns; j ++)
						{
							boolean h = hasValue[i][j];
							if(h)
							{
								double zValue = values[i][j];
	
								// Set values outside the color map's range leave their cell
								// unpainted.
								if(colorMap.isInRange(zValue))
								{
									g.setColor(colorMap.getColor(zValue));
									g.fillRect(x, (int)y, xSize, ySize);
								}
							}
							
							//Empty cells still occupy their place in the column.
							y += yDataHeight;
						}
					}
					// Lowers the repaint flag until a setter or clear raises it again.
					valid = false;
				} catch(Exception e) {ExceptionMonitor.add(e);}
			}
			
			@Override
			public void updateXYRange(Range_Double XRange, Range_Double YRange, int kExterior)
			{
				try {
					double x0 = xOrigin;
					// Extents are cell centers, not edges, e.g. 5 rows with origin 0 and spacing 1
					// span 0 to 4.
					double xf = xOrigin + xSpacing * (rows - 1);
					double y0 = yOrigin;
					double yf = yOrigin + ySpacing * (columns - 1);
					
					XRange.expandRange(x0);
					XRange.expandRange(xf);
					YRange.expandRange(y0);
					YRange.expandRange(yf);
				}	catch(Exception e) {ExceptionMonitor.add(e);}
			}
			
			@Override
			public void updateDataRange(Range_Double dataRange, int kExterior)
			{
				try {
					double lowest = getMin();
					double highest = getMax();
		
					{
						// This fails only when no cell is set, so an empty grid leaves dataRange
						// unchanged.
						if(lowest <= highest)
						{
							dataRange.expandRange(lowest);
							dataRange.expandRange(highest);
						}
					}
				} catch(Exception e) {ExceptionMonitor.add(e);}
			}
		//Paintable Interface Methods//
		
		/*Data Getters/Setters*/
			public void setYAxis(double y0, double ys)
			{
				try {
					valid = true;
					yOrigin = y0;
					//Spacing is clamped to a small positive minimum.
					ySpacing = Math.max(ys, 1.0e-3);
				} catch(Exception e) {ExceptionMonitor.add(e);}
			}
			
			public void setXAxis(double x0, double xs)
			{
				try {
					valid = true;
					xOrigin = x0;
					xSpacing = Math.max(xs, 1.0e-5);
				} catch(Exception e) {ExceptionMonitor.add(e);}
			}
			
			public void clear()
			{
				try {
					valid = true;
					// Old values stay in the array but are hidden, because hasValue is reset.
					rangeStale = true;
		
					for(int i = 0; i < rows; i ++){
						for(int j = 0; j < columns; j ++)
						{
							hasValue[i][j] = false;
						}
					}
				} catch(Exception e) {ExceptionMonitor.add(e);}
			}
	
			/**
			 * An out-of-bounds index is caught and reported, but the flags are already raised by
			 * then.
			 */
			public void setValue(int i, int j, float value)
			{
				try {
					valid = true;
					rangeStale = true;
	
					values[i][j] = value;
					hasValue[i][j] = true;
				} catch(Exception e) {ExceptionMonitor.add(e);}
			}
	
			public void updateRange()
			{
				try {
					rangeStale = false;
					min =  Float.MAX_VALUE;
					max = -Float.MAX_VALUE;
					for(int i = 0; i < rows; i ++){
						for(int j = 0; j < columns; j ++)
						{
							boolean h = hasValue[i][j];
							if(h)
							{
								min = Math.min(min, values[i][j]);
								max = Math.max(max, values[i][j]);
							}
						}
					}
				} catch(Exception e) {ExceptionMonitor.add(e);}
			}
	
			public float getMax()
			{
				try {
					if(rangeStale) {updateRange();}
					return max;
				} catch(Exception e) {ExceptionMonitor.add(e);}
				// Reached only if the try block throws.
				return Float.MIN_VALUE;
			}
	
			public float getMin()
			{
				try {
					if(rangeStale) {updateRange();}
					return min;
				} catch(Exception e) {ExceptionMonitor.add(e);}
				return Float.MAX_VALUE;
			}
	//***Methods***//
}
