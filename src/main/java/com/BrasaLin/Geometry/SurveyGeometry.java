/*
 * Points go in through addPoint into parallel arrays; finalizeGeometry then fits one affine map
 * from (inline, crossline) to (x, y) by least squares and writes the ValueGrid fields that
 * describe the grid. Both coordinates share one normal matrix, solved by Cramer's rule in solve3
 * using det3. All points must be added before finalizeGeometry, which reads only the first
 * pointCount entries.
 */
package com.BrasaLin.Geometry;

import com.BrasaLin.Math.ValueGrid;

import java.util.Arrays;

/**
 * The inline/crossline bin grid of a survey, fitted to the traces' (inline, crossline, x, y) points
 * by least squares: origin at inline 0 / crossline 0, rotation of the inline axis, bin sizes, and
 * the inline and crossline ranges seen. Saved and loaded as a Grid3D_Conversion; as a layer it
 * paints the outline of the grid.
 */
public class SurveyGeometry extends ValueGrid {

	protected int pointCount = 0;
	/**
	 * Parallel arrays of 1024 entries to start; entry n of each belongs to point n.
	 */
	protected double[] inlines = new double[1024];
	protected double[] crosslines = new double[1024];
	protected double[] xs = new double[1024];
	protected double[] ys = new double[1024];

	public SurveyGeometry() {
		super();
		// Only the outline is painted, not the cells.
		paintCells = false;
		paintOutline = true;
	}

	/**
	 * Makes room for the given number of points.
	 */
	public void setExpectedTraceCount(long count) {
		// The count is clamped to 0..Integer.MAX_VALUE - 8 before the int cast; capacity only ever
		// grows.
		ensureCapacity((int) Math.min(Integer.MAX_VALUE - 8, Math.max(count, 0)));
	}

	protected void ensureCapacity(int count) {
		if (count <= inlines.length) {
			return;
		}
		inlines = Arrays.copyOf(inlines, count);
		crosslines = Arrays.copyOf(crosslines, count);
		xs = Arrays.copyOf(xs, count);
		ys = Arrays.copyOf(ys, count);
	}

	/**
	 * Adds the location of a trace: its inline and crossline numbers and its x/y coordinates.
	 */
	public void addPoint(int inline, int crossline, double x, double y) {
		if (pointCount == inlines.length) {
			// Capacity doubles when full: 1024, 2048, 4096 entries.
			ensureCapacity(2 * pointCount);
		}
		inlines[pointCount] = inline;
		crosslines[pointCount] = crossline;
		xs[pointCount] = x;
		ys[pointCount] = y;
		pointCount++;
	}

	/**
	 * Fits x = x0 + a * inline + b * crossline and y = y0 + c * inline + d * crossline to the points,
	 * and sets the grid from the fit: origin (x0, y0) at inline 0 and crossline 0, rotation of (a, c),
	 * bin sizes |(a, c)| and |(b, d)|, and the ranges of the points.
	 *
	 * @throws Exception when the points don't span both an inline and a crossline direction
	 */
	public void finalizeGeometry() throws Exception {
		// normal accumulates AᵀA over rows (1, inline, crossline), while rightX and rightY
		// accumulate Aᵀx and Aᵀy.
		double[][] normal = new double[3][3];
		double[] rightX = new double[3], rightY = new double[3];
		int inlineMinimum = Integer.MAX_VALUE, inlineMaximum = Integer.MIN_VALUE;
		int crosslineMinimum = Integer.MAX_VALUE, crosslineMaximum = Integer.MIN_VALUE;
		for (int n = 0; n < pointCount; n++) {
			double[] row = {1.0, inlines[n], crosslines[n]};
			for (int r = 0; r < 3; r++) {
				for (int c = 0; c < 3; c++) {
					normal[r][c] += row[r] * row[c];
				}
				rightX[r] += row[r] * xs[n];
				rightY[r] += row[r] * ys[n];
			}
			inlineMinimum = Math.min(inlineMinimum, (int) inlines[n]);
			inlineMaximum = Math.max(inlineMaximum, (int) inlines[n]);
			crosslineMinimum = Math.min(crosslineMinimum, (int) crosslines[n]);
			crosslineMaximum = Math.max(crosslineMaximum, (int) crosslines[n]);
		}
		// Example: points (0,0)→(100,200), (1,0)→(125,200) and (0,1)→(100,225) give x = 100 +
		// 25·inline and y = 200 + 25·crossline: origin (100,200), rotation 0, both bin sizes 25.
		double[] fitX = solve3(normal, rightX);
		double[] fitY = solve3(normal, rightY);
		// The fit uses raw inline and crossline numbers, so the origin is inline 0, crossline 0
		// with a step of 1.
		inlineAtOrigin = 0;
		crosslineAtOrigin = 0;
		inlineIncrement = 1;
		crosslineIncrement = 1;
		originX = fitX[0];
		originY = fitY[0];
		rotation = Math.atan2(fitY[1], fitX[1]);
		inlineBinSize = Math.hypot(fitX[1], fitY[1]);
		crosslineBinSize = Math.hypot(fitX[2], fitY[2]);
		computeInternals(true);
		minInline = inlineMinimum;
		maxInline = inlineMaximum;
		minCrossline = crosslineMinimum;
		maxCrossline = crosslineMaximum;
	}

	protected static double[] solve3(double[][] a, double[] b) throws Exception {
		double det = det3(a);
		// No points, or points all on one line in the inline/crossline plane (such as a single
		// inline), give a zero determinant and the exception.
		if (Math.abs(det) < 1e-12) {
			throw new Exception("The survey points don't span an inline and a crossline direction");
		}
		double[] result = new double[3];
		for (int k = 0; k < 3; k++) {
			// Component k is the determinant of a with column k replaced by b, over the
			// determinant of a; the rows are cloned so a stays intact for the other components.
			double[][] m = {a[0].clone(), a[1].clone(), a[2].clone()};
			for (int r = 0; r < 3; r++) {
				m[r][k] = b[r];
			}
			result[k] = det3(m) / det;
		}
		return result;
	}

	protected static double det3(double[][] m) {
		// Cofactor expansion along the first row.
		return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
			- m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
			+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
	}
}
