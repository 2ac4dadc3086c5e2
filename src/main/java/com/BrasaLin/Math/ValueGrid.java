/*
 * Holds one float value per bin of a Grid3D_Conversion survey grid and draws it as a map layer.
 * The copy constructor takes another grid's geometry and inline/crossline limits and sizes values
 * from numInline() by numCrossline(), so values must be rebuilt if those limits change.
 * setWorldLocation lets the superclass compute inlineIndex and crosslineIndex, then clamps them
 * into array indices. The Paintable callbacks paint, updateXYRange and updateDataRange all map
 * array row i to inline minInline + i, and use half-bin offsets to reach bin edges.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;

/**
 * One value per bin of a survey's inline/crossline grid, values[inline - inlineMin()][crossline -
 * crosslineMin()]; setWorldLocation also sets inlineBin and crosslineBin, the bin of the point. As a layer (shown while
 * visible) it paints the bins in the colors of the color map (paintCells) and the outline of the
 * grid (paintOutline).
 */
public class ValueGrid extends Grid3D_Conversion implements Paintable {

	/**
	 * The default 0 by 0 array makes paint and updateDataRange do nothing until a sized
	 * constructor runs.
	 */
	public float[][] values = new float[0][0];
	public boolean visible = true;
	/** Bin indices of the last located point, along the inlines and along the crosslines. */
	public int inlineBin, crosslineBin;
	public boolean paintCells = true;
	public boolean paintOutline = false;
	public Color outlineColor = Color.darkGray;

	public ValueGrid() {
		super();
	}

	public ValueGrid(Grid3D_Conversion grid) {
		super(grid.originX, grid.originY, grid.inlineAtOrigin, grid.crosslineAtOrigin, grid.inlineIncrement,
			grid.crosslineIncrement, grid.inlineBinSize, grid.crosslineBinSize, grid.rotation);
		this.minInline = grid.inlineMin();
		this.maxInline = grid.inlineMax();
		this.minCrossline = grid.crosslineMin();
		this.maxCrossline = grid.crosslineMax();
		values = new float[numInline()][numCrossline()];
	}

	/**
	 * The int argument widens to float in every bin.
	 */
	public void fill(int value) {
		for (float[] row : values) {
			java.util.Arrays.fill(row, value);
		}
	}

	public float[][] getValues() {
		return values;
	}

	/**
	 * Locates a point; inlineBin and crosslineBin are clamped to the grid.
	 */
	@Override
	public void setWorldLocation(double x, double y) {
		super.setWorldLocation(x, y);
		// Clamping keeps the bins valid indices even for points off the grid: with minInline 100,
		// 50 rows and inlineIndex 160, inlineBin is min(49, 60) = 49, and a point before the grid
		// gives 0. An empty array gives min(-1, ...), which the max lifts to 0.
		inlineBin = Math.max(0, Math.min(values == null ? 0 : values.length - 1, inlineIndex - minInline));
		crosslineBin = Math.max(0, Math.min(values == null || values.length == 0 ? 0 : values[0].length - 1, crosslineIndex - minCrossline));
	}

	@Override
	public boolean isDirty(int settings) {
		// A repaint is requested whenever the layer is visible, whatever the settings.
		return visible;
	}

	@Override
	public void paint(PaintContext context, int settings) {
		try {
			// Only pass 0 draws, so the bins are not painted again in later passes.
			if (context.pass != 0) {
				return;
			}
			int ni = values.length;
			int nj = ni > 0 ? values[0].length : 0;
			if (paintCells && context.colorMap != null) {
				for (int i = 0; i < ni; i++) {
					for (int j = 0; j < nj; j++) {
						// Values outside the colour map's range are left unpainted, so whatever
						// lies below shows through.
						if (!context.colorMap.isInRange(values[i][j])) {
							continue;
						}
						context.graphics.setColor(context.colorMap.getColor(values[i][j]));
						fillBin(context, minInline + i, minCrossline + j);
					}
				}
			}
			if (paintOutline && numInline() > 0 && numCrossline() > 0) {
				context.graphics.setColor(outlineColor);
				// The outline runs half a bin beyond the first and last inline and crossline, so
				// it follows the outer bin edges rather than the outer bin centres.
				double i0 = minInline - 0.5, i1 = maxInline + 0.5, j0 = minCrossline - 0.5, j1 = maxCrossline + 0.5;
				context.drawLine(getWorldX(i0, j0), getWorldY(i0, j0), getWorldX(i1, j0), getWorldY(i1, j0));
				context.drawLine(getWorldX(i1, j0), getWorldY(i1, j0), getWorldX(i1, j1), getWorldY(i1, j1));
				context.drawLine(getWorldX(i1, j1), getWorldY(i1, j1), getWorldX(i0, j1), getWorldY(i0, j1));
				context.drawLine(getWorldX(i0, j1), getWorldY(i0, j1), getWorldX(i0, j0), getWorldY(i0, j0));
			}
		} catch (Exception e) {
			// Any failure while painting is recorded with ExceptionMonitor rather than thrown to
			// the caller.
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Draws one bin as a four-corner polygon. The corners at half-bin offsets along inline and
	 * crossline are turned into world coordinates and then into pixels, so a rotated grid gives
	 * rotated quadrilaterals.
	 */
	protected void fillBin(PaintContext context, int inline, int crossline) {
		int[] xs = new int[4], ys = new int[4];
		double[][] corners = {{-0.5, -0.5}, {0.5, -0.5}, {0.5, 0.5}, {-0.5, 0.5}};
		for (int k = 0; k < 4; k++) {
			double wx = getWorldX(inline + corners[k][0], crossline + corners[k][1]);
			double wy = getWorldY(inline + corners[k][0], crossline + corners[k][1]);
			xs[k] = context.layerRegistry.toPixelX(wx);
			ys[k] = context.layerRegistry.toPixelY(wy);
		}
		context.graphics.fillPolygon(xs, ys, 4);
	}

	@Override
	public void updateXYRange(Range_Double xRange, Range_Double yRange, int settings) {
		// An empty grid leaves the ranges untouched.
		if (numInline() == 0 || numCrossline() == 0) {
			return;
		}
		// Expanding by all four outer corners covers the grid's extent even when it is rotated.
		for (double i : new double[] {minInline - 0.5, maxInline + 0.5}) {
			for (double j : new double[] {minCrossline - 0.5, maxCrossline + 0.5}) {
				xRange.expandRange(getWorldX(i, j));
				yRange.expandRange(getWorldY(i, j));
			}
		}
	}

	@Override
	public void updateDataRange(Range_Double dataRange, int settings) {
		// Every bin counts, including bins still holding their initial 0.
		for (float[] row : values) {
			for (float value : row) {
				dataRange.expandRange(value);
			}
		}
	}
}
