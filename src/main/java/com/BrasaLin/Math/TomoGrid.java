/*
 * Builds a regular grid of square cells over offset and intercept space, fills it with averaged
 * sample values, spreads those values into empty cells, and paints the result as colored squares.
 * Each constructor first works out the cell bounds, then calls allocate, which sizes every array
 * to cols by rows and clears it through reset. Samples then go in through addSample, and smooth
 * turns the summed samples into values. Grid indices count from minCol and minRow, so valueAt,
 * paint and updateXYRange add those back to get world positions. Almost every method catches its
 * own exceptions and prints them instead of passing them on.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.RefractionCurve;
import com.BrasaLin.Refraction.Uphole.SurveyModel;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Graphics2D;

public class TomoGrid implements Paintable
{
	public double		cellSize			= 100.0;
	public int			cols;
	public int			rows;
	/**
	 * The bounds start inverted so that the first Math.max or Math.min in the model and table
	 * constructors replaces them. The sized constructor sets them to 0 and size minus 1 instead.
	 */
	public int			maxCol				= Integer.MIN_VALUE;
	public int			minCol				= Integer.MAX_VALUE;
	public int			maxRow				= Integer.MIN_VALUE;
	public int			minRow				= Integer.MAX_VALUE;
	/**
	 * filled marks cells that hold a value. tempFilled stages the next fill state during smooth,
	 * so a cell filled in one pass is not used as a source until the next pass.
	 */
	public boolean[][]	filled;
	public boolean[][]	tempFilled;
	public boolean[][]	marked;
	/**
	 * weightedSums and weights add up value times weight, and weight, for each cell. smooth
	 * divides one by the other to get values, and gives each newly filled cell a weight of 0.5.
	 */
	public double[][]	weightedSums;
	public double[][]	weights;
	public double[][]	values;

	public TomoGrid(int cols, int rows, double cellSize)
	{
		try
		{
			this.cellSize = cellSize;
			maxCol = cols - 1;
			minCol = 0;
			maxRow = rows - 1;
			minRow = 0;
			this.cols = cols;
			this.rows = rows;
			allocate();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected void allocate()
	{
		try
		{
			filled = new boolean[cols][rows];
			tempFilled = new boolean[cols][rows];
			marked = new boolean[cols][rows];
			weightedSums = new double[cols][rows];
			weights = new double[cols][rows];
			values = new double[cols][rows];
			reset();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the filled flags and the sums. values, marked and tempFilled keep their contents. The
	 * loops run only while the array from InterpolationGrid.getContexts is non-null, so a null
	 * array leaves everything untouched.
	 */
	public void reset()
	{
		RefractionContext[] context = InterpolationGrid.getContexts();
		try
		{
			for(int c = 0; c < cols && context != null; c++)
			{
				for(int r = 0; (r < rows && context != null); r++)
				{
					try
					{
						filled[c][r] = false;
						weightedSums[c][r] = 0;
						weights[c][r] = 0;
					}
					catch(Exception ig)
					{
						throw ig;
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Sizes the grid from the model's points, then samples the model at every cell corner. A point
	 * at offset 250 with cellSize 100 lands in column 2. The int cast truncates toward zero, so
	 * offsets of -50 and 50 both land in column 0.
	 */
	public TomoGrid(SurveyModel model, double cellSize, boolean usePstyles, double weight)
	{
		RefractionContext[] context = InterpolationGrid.getContexts();
		try
		{
			this.cellSize = cellSize;
			Range_Double xrng = new Range_Double(), yrng = new Range_Double();
			for(RefractionCurve p : model.points)
			{
				int col = (int) (p.offset / TomoGrid.this.cellSize),
					row = (int) (p.intercept / TomoGrid.this.cellSize);

				try
				{
					TomoGrid.this.maxCol = Math.max(TomoGrid.this.maxCol, col);
					TomoGrid.this.minCol = Math.min(TomoGrid.this.minCol, col);
					TomoGrid.this.maxRow = Math.max(TomoGrid.this.maxRow, row);
					TomoGrid.this.minRow = Math.min(TomoGrid.this.minRow, row);

					xrng.expandRange(p.offset);
					yrng.expandRange(p.intercept);
					// A null context array ends construction here, before allocate runs, which
					// leaves the arrays null.
					if(context == null)
					{
						return;
					}
				}
				catch(Exception ig)
				{
					throw ig;
				}
			}

			// With ranges of 900 and 400, cellSize 100 and 15 points: the area is 1000 times 500,
			// or 500000, and the edge is about 707.1. Dividing by sqrt(25), which is 5, gives a
			// radius of about 141.4. The call below passes 0.4 times that, about 56.6.
			double area = (cellSize + xrng.range()) * (cellSize + yrng.range());
			double edge = Math.sqrt(area);
			double cellRadius = Math.sqrt(10.0 + model.points.size());
			double interpolateRadius = (edge / cellRadius);

			cols = maxCol - minCol + 1;
			rows = maxRow - minRow + 1;

			allocate();

			for(int col = 0; col < cols; col++)
			{
				if(context == null)
				{
					return;
				}
				for(int row = 0; row < rows; row++)
				{
					// These locals shadow the fields. They hold the absolute cell index, which
					// times cellSize gives the world position of the cell's minimum corner.
					int maxCol = col + TomoGrid.this.minCol,
						maxRow = row + TomoGrid.this.minRow;

					double minx = maxCol * TomoGrid.this.cellSize,
							miny = maxRow * TomoGrid.this.cellSize;

					model.interpolateAt(minx, miny, weight, true, 0.4 * interpolateRadius);

					boolean	bp		= usePstyles;

					try
					{
						// usePstyles chooses whether the sample is model.smoothedC or
						// model.smoothedA, which are read after the interpolateAt call.
						if(bp)
						{
							TomoGrid.this.addSample(col, row, model.smoothedC, 1.0);
						}
						else
						{
							TomoGrid.this.addSample(col, row, model.smoothedA, 1.0);
						}
					}
					catch(Exception ig)
					{
						throw ig;
					}
				}
			}

			// The argument 20 becomes the neighbourhood radius, in cells, used when smooth spreads
			// values.
			TomoGrid.this.smooth(20);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the offset, intercept and value columns from both tables and skips rows whose skip
	 * column is true. The first pass only widens the cell bounds, so that allocate can size the
	 * arrays to cover both tables. The second pass adds each row as a sample of weight 1.
	 */
	public TomoGrid(Table_Abstract spreadsheet, Table_Abstract areaModel, String valueColumn, double cellSize)
	{
		RefractionContext[] context = InterpolationGrid.getContexts();
		try
		{
			TomoGrid.this.cellSize = cellSize;
			boolean bp = false;
			// first pass finds the cell bounds of both tables
			for(int state = 0; state <= 1; state++)
			{
				Table_Abstract sp = spreadsheet;
				try
				{
					if(context == null)
					{
						return;
					}
					if(state == 1)
					{
						sp = areaModel;
					}
				}
				catch(Exception ig)
				{
					throw ig;
				}
				var strings = stringTable;
				// The column names come from stringTable by index, while the value column is
				// passed in.
				int	offsetCol	= sp.column_indexOfColumn(strings[1]), offsetRow = sp.column_indexOfColumn(strings[0]), valueCol = sp	.column_indexOfColumn(valueColumn);
				int	skipCol		= sp.column_indexOfColumn(strings[4]);
				for(int row = 0; row < sp.row_count(); row++)
				{
					bp = sp.getBool(row, skipCol);
					if(bp)
					{
						continue;
					}

					double	offset	= sp.getDouble(row, offsetCol),
								intercept = sp.getDouble(row, offsetRow),
								value = sp.getDouble(row, valueCol);
					int	col		= (int) (offset / TomoGrid.this.cellSize),
						row2	= (int) (intercept / TomoGrid.this.cellSize);

					TomoGrid.this.maxCol = Math.max(TomoGrid.this.maxCol, col);
					TomoGrid.this.minCol = Math.min(TomoGrid.this.minCol, col);
					TomoGrid.this.maxRow = Math.max(maxRow, row2);
					TomoGrid.this.minRow = Math.min(TomoGrid.this.minRow, row2);
				}
			}

			cols = maxCol - minCol + 1;
			rows = maxRow - minRow + 1;

			allocate();

			// second pass adds the samples
			for(int state = 0; state <= 1; state++)
			{
				Table_Abstract sp = spreadsheet;
				try
				{
					if(context == null)
					{
						return;
					}
					if(state == 1)
					{
						sp = areaModel;
					}
				}
				catch(Exception ig)
				{
					throw ig;
				}

				var strings = stringTable;
				int	offsetCol	= sp.column_indexOfColumn(strings[3]), offsetRow = sp.column_indexOfColumn(strings[5]), valueCol = sp	.column_indexOfColumn(valueColumn);
				int	skipCol		= sp.column_indexOfColumn(strings[6]);
				for(int row = 0; row < sp.row_count(); row++)
				{
					bp = sp.getBool(row, skipCol);
					if(bp)
					{
						continue;
					}

					double	offset	= sp.getDouble(row, offsetCol),
								intercept = sp.getDouble(row, offsetRow),
								value = sp.getDouble(row, valueCol);
					int	col		= (int) (offset / TomoGrid.this.cellSize),
						row2	= (int) (intercept / TomoGrid.this.cellSize);

					// Subtracting the minimum turns absolute cell indices into array indices that
					// start at 0.
					TomoGrid.this.addSample(col - TomoGrid.this.minCol, row2 - TomoGrid.this.minRow, value, 1.0);
				}
			}

			TomoGrid.this.smooth(20);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Maps a world point to its cell and clamps it to the grid. With cellSize 100 and minCol 2, x
	 * = 150 gives column 1 - 2 = -1, which is clamped to 0, so points off the grid read the
	 * nearest edge cell.
	 */
	public double valueAt(double x, double y)
	{
		try
		{
			int col = (int) (x / cellSize) - minCol,
							row = (int) (y / cellSize) - minRow;
			col = Math.max(col, 0);
			col = Math.min(col, cols - 1);
			row = Math.max(row, 0);
			row = Math.min(row, rows - 1);
			return values[col][row];
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Returns 0 when the lookup throws, for example when the arrays were never allocated.
			return 0.0;
		}
	}

	/**
	 * Weights below 0.01 are raised to 0.01, so a filled cell always has a positive weight and the
	 * division in smooth is defined. An index outside the grid throws, and the exception is caught
	 * and printed, so that sample is dropped.
	 */
	public void addSample(int col, int row, double value, double weight)
	{
		try
		{
			weight = Math.max(0.01, weight);
			weightedSums[col][row] += value * weight;
			weights[col][row] += weight;
			filled[col][row] = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * First turns each filled cell's sums into its average. Then it runs passes that fill every
	 * empty cell next to a filled cell with a distance-weighted average of the filled cells within
	 * n cells. The passes stop when a pass finds no empty cell.
	 */
	public void smooth(int n)
	{
		RefractionContext[] context = InterpolationGrid.getContexts();
		try
		{
			int oc = 0;
			for(int c = 0; c < cols && context != null; c++)
			{
				for(int r = 0; (r < rows && context != null); r++)
				{
					boolean bp = filled[c][r];
					try
					{
						if(bp)
						{
							values[c][r] = weightedSums[c][r] / weights[c][r];
							oc++;
						}
					}
					catch(Exception ig)
					{
						throw ig;
					}
				}
			}

			// With no filled cell there is nothing to spread from, and the passes below would
			// never finish.
			if(oc < 1)
			{
				return;
			}

			// each pass fills the empty cells that touch filled ones with a distance-weighted average
			int maxit = Math.max(cols, rows);
			boolean done = false;
			for(int i = 0, r = n; !done; i++)
			{
				if(context == null)
				{
					return;
				}
				// Caps the number of passes at max(cols, rows). Each pass grows the filled region
				// by one ring of cells. If the cap is passed, the exception thrown here is caught
				// and printed below.
				if(i > maxit)
				{
					throw new Exception(stringTable[2]);
				}

				done = true;

				// r is raised by one and then clamped to n, so the radius stays n on every pass.
				r++;
				r = Math.min(r, n);

				int	oc2 = 0;
				for(int c = 0; c < cols && context != null; c++)
					for(int r2 = 0; r2 < rows && context != null; r2++)
					{
						// Copying filled means this pass reads only cells filled in earlier
						// passes, while its new cells are marked in tempFilled.
						tempFilled[c][r2] = filled[c][r2];
						if(filled[c][r2])
						{
							oc2++;
						}
					}

				for(int c = 0; c < cols && context != null; c++)
				{
					for(int r2 = 0; (r2 < rows && context != null); r2++)
					{
						boolean bp = filled[c][r2];
						if(!bp)
						{
							// Any empty cell forces another pass, even one with no filled
							// neighbour yet.
							done = false;
							int cr1 = Math.max(c - 1, 0),
								cr2	= Math.min(c + 1, cols - 1);
							int	rr1	= Math.max(r2 - 1, 0), rr2 = Math.min(r2 + 1, rows - 1);

							int	NB	= 0;
							for(int c3 = cr1; c3 <= cr2 && context != null; c3++)
								for(int r3 = rr1; r3 <= rr2 && context != null; r3++)
								{
									boolean bp2 = filled[c3][r3];
									if(bp2)
									{
										NB++;
									}
								}
							// Only cells with a filled cell in their 3 by 3 neighbourhood are
							// filled in this pass.
							if(NB < 1)
							{
								continue;
							}

							int	radius	= r;

							cr1 = Math.max(c - radius, 0);
							cr2 = Math.min(c + radius, cols - 1);
							rr1 = Math.max(r2 - radius, 0);
							rr2 = Math.min(r2 + radius, rows - 1);

							// These locals shadow the weights field, which is reached here through
							// TomoGrid.this.
							float	weighted = 0, weights = 0;
							for(int c3 = cr1; c3 <= cr2 && context != null; c3++)
								for(int r3 = rr1; r3 <= rr2 && context != null; r3++)
								{
									boolean bp2 = filled[c3][r3];
									if(bp2)
									{
										int dc = Math.abs(c - c3), dr = Math.abs(r2 - r3);
										// With radius 20, a source one column away in the same row
										// gets rw = 10 and cw = 20, so w = 200 times the source
										// cell's weight. A cell filled in an earlier pass carries
										// a weight of 0.5, which halves its pull.
										float rw = ((float) radius) / (1 + dc),
											cw	= ((float) radius) / (1 + dr);
										float w = rw * cw;
										w *= (float) TomoGrid.this.weights[c3][r3];
										weighted = (float) (weighted + TomoGrid.this.values[c3][r3] * w);
										weights += w;
									}
								}

							TomoGrid.this.tempFilled[c][r2] = true;
							TomoGrid.this.values[c][r2] = (weighted / weights);
							// The 0.5 weight makes cells filled by spreading count less than a
							// cell whose samples add up to more weight.
							TomoGrid.this.weights[c][r2] = 0.5;
						}
					}
				}

				for(int c = 0; c < cols && context != null; c++)
					for(int r2 = 0; r2 < rows && context != null; r2++)
					{
						try
						{
							// Commits this pass's new cells so the next pass can use them as
							// sources.
							filled[c][r2] = tempFilled[c][r2];
						}
						catch(Exception ig)
						{
							throw ig;
						}
					}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public boolean isDirty(int layer)
	{
		// Reports dirty for every layer, so the grid is repainted each time.
		return true;
	}

	@Override
	public int getDepth(int layer)
	{
		return 1;
	}

	@Override
	public void paint(PaintContext pc, int layer)
	{
		RefractionContext[] context = InterpolationGrid.getContexts();
		try
		{
			ColorMap	colorMap	= pc.colorMap;
			LayerRegistry layers	= pc.layerRegistry;
			Graphics2D graphics		= pc.graphics;
			double	scaleX			= layers.getXScale(),
					offsetX			= layers.getXOffset(),
					scaleY			= layers.getYScale(),
					offsetY			= layers.getYOffset();
			// With cellSize 100 and scaleX 0.05, the width is 1 + 5 = 6 and the half width is 3.
			// The width then becomes 7. The width is always odd and at least 3, so each square
			// centres on its pixel.
			int	cellWidth	= 1 + (int) (cellSize * scaleX),
				halfWidth	= cellWidth / 2;
			halfWidth = Math.max(halfWidth, 1);
			cellWidth = 1 + 2 * halfWidth;
			for(int c = 0; c < cols && context != null; c++)
			{
				for(int r = 0; (r < rows && context != null); r++)
				{
					double val = values[c][r];
					// Squares are centred on each cell's minimum corner in world coordinates, not
					// on the middle of the cell.
					double x = (c + minCol) * cellSize,
							y = (r + minRow) * cellSize;
					int	left	= (int) (scaleX * x + offsetX),
						top		= (int) (scaleY * y + offsetY);

					try
					{
						// Values outside the color map's range are not drawn.
						if(colorMap.isInRange(val))
						{
							graphics.setColor(colorMap.getColor(val));
							graphics.fillRect(left - halfWidth, top - halfWidth, cellWidth, cellWidth);
						}
					}
					catch(Exception ig)
					{
						throw ig;
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void prepare(PaintContext pc)
	{

	}

	@Override
	public void updateXYRange(Range_Double xrng, Range_Double yrng, int layer)
	{
		try
		{
			// Covers the minimum corners of the first and last cells. The far edge of the last
			// cell, one cellSize further on, is not included.
			xrng.expandRange(minCol * cellSize);
			xrng.expandRange(maxCol * cellSize);
			yrng.expandRange(minRow * cellSize);
			yrng.expandRange(maxRow * cellSize);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void updateDataRange(Range_Double range, int layer)
	{
		RefractionContext[] context = InterpolationGrid.getContexts();
		try
		{
			for(int c = 0; c < cols && context != null; c++)
			{
				for(int r = 0; (r < rows && context != null); r++)
				{
					try
					{
						// Every cell is included, so a cell that smooth never filled adds the
						// array's default of 0.
						range.expandRange(values[c][r]);
					}
					catch(Exception ig)
					{
						throw ig;
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Holds seven strings, used by index as column names in the table constructor and as the
	 * message smooth throws when it runs out of passes.
	 */
	private static final String[] stringTable;
	static
	{
		String[] s = new String[7]; java.util.Arrays.fill(s, "");
		int i = 0;
		String x = "";
		int n = x.length();
		char c = 8;
		int p = -1;
		outer:
		for (; !x.isEmpty(); )
		{
			int mask = 86;
			p++;
			String y = x.substring(p, p + c);
			int index = -1;
			for(;;)
			{
				char[] chars = y.toCharArray();
				for(int k = 0; k < chars.length; k++)
				{
					int key;
					switch(k % 7)
					{
						case 0:
							key = 46;
							break;
						case 1:
							key = 6;
							break;
						case 2:
							key = 24;
							break;
						case 3:
							key = 47;
							break;
						case 4:
							key = 25;
							break;
						case 5:
							key = 67;
							break;
						default:
							key = 82;
							break;
					}
					chars[k] = (char) (chars[k] ^ (mask ^ key));
				}
				String value = new String(chars).intern();
				s[i++] = value;
				p += c;
				if(index == 0)
				{
					if(p < n)
					{
						c = x.charAt(p);
					}
					else
					{
						break outer;
					}
				}
				else
				{
					if(p < n)
					{
						c = x.charAt(p);
						continue outer;
					}
					x = "";
					n = x.length();
					c = 8;
					p = -1;
				}
				mask = 104;
				p++;
				y = x.substring(p, p + c);
				index = 0;
			}
		}
		stringTable = s;
	}
}
