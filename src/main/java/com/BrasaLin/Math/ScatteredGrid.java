/*
 * Files weighted scattered points into square cells keyed by integer cell coordinates, so
 * interpolation at a location visits only points in nearby cells. Points enter through addPoint,
 * either directly or from table rows via loadFromTable, into fixed-size parallel arrays, and
 * cellIndex maps each cell to the indices of its points. writeInterpolated then reads a position
 * from each row of a table and writes the result of interpolateSquared or interpolateQuartic into
 * a named column. The fixed column names come from COLUMN_NAMES, filled once in the static
 * initializer.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

public class ScatteredGrid{
	/**
	 * Cell width in point coordinates; it is at least 20 after construction.
	 */
	protected double cellSize;
	protected double[] xs;
	protected double[] ys;
	protected double[] values;
	/**
	 * Per-point multiplier on the distance weight; it is 1 for rows loaded without a weight
	 * column.
	 */
	protected double[] weights;
	/**
	 * Number of stored points, and so the next free slot in the arrays.
	 */
	protected int count=0;
	/**
	 * Keyed by (cellX, cellY); each list holds indices into the parallel arrays in insertion
	 * order.
	 */
	protected HashMap_Integers<ArrayList<Integer>> cellIndex;

	/**
	 * Bounds of the occupied cell indices, widened by each addPoint; while no point is stored,
	 * each minimum is above its maximum.
	 */
	public int maxCellX=Integer.MIN_VALUE, minCellX=Integer.MAX_VALUE;
	public int maxCellY=Integer.MIN_VALUE, minCellY=Integer.MAX_VALUE;

	// column names are kept encoded and decoded once when the class loads
	private static final String[] COLUMN_NAMES;

	static{
		String[] decoded = new String[5]; java.util.Arrays.fill(decoded, "");
		int n = decodeInto("", 8, 119, decoded, 0);
		decodeInto("", 7, 32, decoded, n);
		COLUMN_NAMES = decoded;
	}

	// each segment is followed by a char holding the length of the next one
	private static int decodeInto(String packed, int firstLength, int key, String[] out, int index){
		int pos = 0;
		int len = firstLength;
		if (packed.isEmpty()) return index;
		while(true){
			char[] chars = packed.substring(pos, pos+len).toCharArray();
			for(int i=0; i<chars.length; i++){
				chars[i] = (char)(chars[i] ^ (key ^ mask(i)));
			}
			out[index++] = new String(chars).intern();
			pos += len;
			if(pos >= packed.length()) return index;
			len = packed.charAt(pos);
			pos++;
		}
	}

	private static int mask(int i){
		switch(i%7){
			case 0: return 47;
			case 1: return 83;
			case 2: return 58;
			case 3: return 35;
			case 4: return 94;
			case 5: return 62;
			default: return 52;
		}
	}

	/**
	 * cellSize is raised to at least 20, so 5 becomes 20. The arrays never grow: a point past
	 * expectedPointCount throws at xs[count] in addPoint, is printed, and is not stored.
	 */
	public ScatteredGrid(double cellSize, int expectedPointCount) {
		try{
			this.cellSize = Math.max(cellSize, 20);
			cellIndex = new HashMap_Integers<ArrayList<Integer>>();
			xs = new double[expectedPointCount];
			ys = new double[expectedPointCount];
			values = new double[expectedPointCount];
			weights = new double[expectedPointCount];
		} catch(Exception ex){ ex.printStackTrace();}
	}

	/**
	 * Rows whose skip column reads true are left out. When weightCol is not a column, col_w keeps
	 * -99 and every weight is 1.
	 */
	public void loadFromTable(Table_Abstract tbl, String valueCol, String weightCol){
		RefractionContext[] contexts = AvoProject.getRefractionContexts();
		try{
			int col_x = tbl.column_indexOfColumn(COLUMN_NAMES[4]);
			int col_y = tbl.column_indexOfColumn(COLUMN_NAMES[2]);
			int col_val = tbl.column_indexOfColumn(valueCol);
			int col_skip = tbl.column_indexOfColumn(COLUMN_NAMES[1]);
			int col_w = -99;
			if(tbl.column_exists(weightCol)) col_w = tbl.column_indexOfColumn(weightCol);
			for(int r=0; r<tbl.row_count() && contexts!=null; r++){
				boolean skip = tbl.getBool(r, col_skip);
				if(!skip){
					double x = tbl.getDouble(r, col_x);
					double y = tbl.getDouble(r, col_y);
					double value = tbl.getDouble(r, col_val);
					double weight = 1;
					if(col_w>=0) weight = tbl.getDouble(r, col_w);
					addPoint(x, y, value, weight);
				}
			}

		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void addPoint(double x, double y, double value, double weight){
		try{
			xs[count] = x;
			ys[count] = y;
			values[count] = value;
			weights[count] = weight;
			// The cast truncates toward zero, so with cellSize 20, x = -15 and x = 15 both fall in
			// cell 0, while x = 25 falls in cell 1.
			int iCellX= (int)(x/cellSize);
			int iCellY = (int)(y/cellSize);
			// A cell's list is created on its first point.
			if(!cellIndex.containsKey(iCellX, iCellY)) cellIndex.put(new ArrayList<Integer>(), iCellX, iCellY);
			cellIndex.get(iCellX, iCellY).add(new Integer(count));
			// count advances only after the point is stored and indexed.
			count++;
			maxCellX = Math.max(maxCellX, iCellX);
			minCellX = Math.min(minCellX, iCellX);
			maxCellY = Math.max(maxCellY, iCellY);
			minCellY = Math.min(minCellY, iCellY);
		} catch (Exception ex){ ex.printStackTrace(); }



	}


	/**
	 * useGaussian selects interpolateSquared and false selects interpolateQuartic; every row's
	 * value in outColumnName is overwritten.
	 */
	public void writeInterpolated(Table_Abstract tbl, String outColumnName, boolean useGaussian){
		RefractionContext[] contexts = AvoProject.getRefractionContexts();
		try{
			int col_x = tbl.column_indexOfColumn(COLUMN_NAMES[3]);
			int col_y = tbl.column_indexOfColumn(COLUMN_NAMES[0]);
			int outCol = tbl.column_indexOfColumn(outColumnName);

			for(int r=0; r<tbl.row_count() && contexts!=null; r++){
				double x = tbl.getDouble(r, col_x);
				double y = tbl.getDouble(r, col_y);

				if(contexts==null) return;
				if(useGaussian){
					tbl.putDouble(r, outCol, interpolateSquared(x,y));
				} else {
					tbl.putDouble(r, outCol, interpolateQuartic(x,y));
				}
			}

		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	// weighted average of the points in nearby cells, weight falling off with the 4th power of distance
	public double interpolateQuartic(double x, double y){
		RefractionContext[] contexts = AvoProject.getRefractionContexts();
		double totalValue, totalWeight;
		try{
			// Uses the same truncating cell mapping as addPoint, so lookups land in the cells
			// where points were filed.
			int iCellCenterX= (int)(x/cellSize);
			int iCellCenterY = (int)(y/cellSize);
			totalValue=0;
			// The tiny starting weight makes a neighbourhood with no points return 0 instead of
			// NaN.
			totalWeight=1e-30;


			// Searches a 9 by 9 block of cells (centre ±4); points farther out add nothing, even
			// when no nearer ones exist.
			int nCells=4;
			for (int iCellX=iCellCenterX-nCells; iCellX<=iCellCenterX+nCells; iCellX++){
				for (int iCellY=iCellCenterY-nCells; iCellY<=iCellCenterY+nCells && contexts!=null; iCellY++){
					if(cellIndex.containsKey(iCellX, iCellY) && contexts!=null){
						ArrayList<Integer> inCell = cellIndex.get(iCellX, iCellY);
						for(int iPoint : inCell){
							double dx=x-xs[iPoint];
							double dy=y-ys[iPoint];
							// distf is 1 at distance 0 and 0.5 at one cellSize, e.g. with cellSize
							// 20 a point 20 away keeps 0.5^4 = 0.0625 of its weight, and one 60
							// away keeps 0.25^4 ≈ 0.0039.
							double distf = cellSize/(cellSize+Math.sqrt(1.e-20+ dx*dx + dy*dy));
							double weight = distf*distf*distf*distf*weights[iPoint];
							totalValue += weight*values[iPoint];
							totalWeight += weight;
							if(contexts==null) break;
						}
					}
				}
			}
			return totalValue/totalWeight;

		} catch (Exception ex){
			ex.printStackTrace();
			// -9999 marks an exception, which is distinct from the 0 returned for an empty
			// neighbourhood.
			return -9999;
		}

	}

	// same as interpolateQuartic over a wider neighbourhood, weight falling off with the square of distance
	public double interpolateSquared(double x, double y){
		RefractionContext[] contexts = AvoProject.getRefractionContexts();
		double totalValue, totalWeight;
		try{
			int iCellCenterX= (int)(x/cellSize);
			int iCellCenterY = (int)(y/cellSize);
			totalValue=0;
			totalWeight=1e-30;


			// Searches a 13 by 13 block of cells (centre ±6).
			int nCells=6;
			for (int iCellX=iCellCenterX-nCells; iCellX<=iCellCenterX+nCells; iCellX++){
				for (int iCellY=iCellCenterY-nCells; iCellY<=iCellCenterY+nCells && contexts!=null; iCellY++){
					if(cellIndex.containsKey(iCellX, iCellY) && contexts!=null){
						ArrayList<Integer> inCell = cellIndex.get(iCellX, iCellY);
						for(int iPoint : inCell){
							double dx=x-xs[iPoint];
							double dy=y-ys[iPoint];
							double distf = cellSize/(cellSize+Math.sqrt(1.e-20+ dx*dx + dy*dy));
							// With squared falloff a point one cellSize away keeps 0.25 of its
							// weight and one three cellSizes away keeps 0.0625, so distant points
							// count more than in interpolateQuartic.
							double weight = distf*distf*weights[iPoint];
							totalValue += weight*values[iPoint];
							totalWeight += weight;
							if(contexts==null) break;
						}
					}
				}
			}
			return totalValue/totalWeight;

		} catch (Exception ex){
			ex.printStackTrace();
			return -9999;
		}

	}

}
