/*
 * Holds values per survey bin over an inline/crossline grid and builds a surface from them.
 * addSample adds weighted values at survey coordinates, and finish averages each bin, fills empty
 * bins by inverse distance weighting within the radius, and smooths over the filled bins.
 * interpolate then reads the surface bilinearly. addPoint and smooth(radius, fill) form a second
 * path that turns offset and time picks into slowness per bin. finished tracks whether the surface
 * matches the sums: new samples clear it, and interpolate and clip run finish while it is false.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * A surface gridded over the bins of a survey's inline/crossline grid: weighted samples are added at
 * survey coordinates, finish() averages them per bin, fills the empty bins from the filled bins
 * within the search radius (inverse distance weighting) and smooths the result, then the surface
 * is interpolated bilinearly at any survey coordinate. As a layer it paints its bins.
 * <p>
 * values and weights are indexed [inline - inlineMin()][crossline - crosslineMin()].
 */
public class InterpolationGrid extends ValueGrid {

	/**
	 * One shared zero-length array; getContexts always returns this same array.
	 */
	protected static final RefractionContext[] contexts = new RefractionContext[0];

	/**
	 * Per bin, the summed sample weights from addSample; smooth(radius, fill) replaces them with a
	 * copy of the slowness values.
	 */
	public float[][] weights = new float[0][0];
	/**
	 * Per bin, the weighted sum of sample values (addSample) or of pick times (addPoint); both
	 * methods add into the same array.
	 */
	protected float[][] sums = new float[0][0];

	/** Search radius, in survey units, for filling empty bins; 0 means the whole grid. */
	protected double radius = 0.0;
	/** Power of the inverse distance weighting. */
	protected double exponent = 2.0;
	/** Number of smoothing passes run by finish(). */
	protected int passCount = 0;
	/** 0: fill the empty bins, 1: leave them empty (zero). */
	protected int mode = 0;
	/**
	 * Cleared by clear and by every new sample or pick, and set by finish and smooth(radius,
	 * fill).
	 */
	protected boolean finished = false;

	public InterpolationGrid() {
		super();
	}

	/**
	 * A grid over the bins of a survey grid.
	 */
	public InterpolationGrid(Grid3D_Conversion grid) {
		super(grid);
		// clear sizes every array from the grid's inline and crossline counts, so it must run
		// after the grid is set.
		clear();
	}

	/**
	 * A grid over the bins of the survey grid saved at a path.
	 */
	public InterpolationGrid(String path) {
		super();
		read(path);
		// read comes first so that clear sizes the arrays from the read grid.
		clear();
	}

	/**
	 * @return the refraction contexts that the grids work in, never null
	 */
	public static RefractionContext[] getContexts() {
		return contexts;
	}

	/**
	 * Removes all samples and values.
	 */
	public void clear() {
		// Every array is replaced rather than zeroed, so arrays handed out earlier keep their old
		// contents.
		values = new float[numInline()][numCrossline()];
		weights = new float[numInline()][numCrossline()];
		sums = new float[numInline()][numCrossline()];
		offsetSums = new float[numInline()][numCrossline()];
		finished = false;
	}

	public void setRadius(double radius) {
		this.radius = Math.max(0.0, radius);
	}

	/**
	 * Fills empty bins only within a number of bins of the samples.
	 */
	public void setMargin(int bins) {
		// The larger bin size is used, so the radius covers at least the given number of bins
		// along both axes; 3 bins of 25 and 12.5 give 75 survey units.
		setRadius(bins * Math.max(inlineBinSize, crosslineBinSize));
	}

	public void setExponent(double exponent) {
		// The exponent is not bounded; 0 makes every bin in reach weigh the same, which gives a
		// plain mean.
		this.exponent = exponent;
	}

	public void setPassCount(int passCount) {
		this.passCount = Math.max(0, passCount);
	}

	public void setMode(int mode) {
		// Any value other than 0 leaves the empty bins at zero.
		this.mode = mode;
	}

	/**
	 * Adds a weighted sample at survey coordinates; samples outside the grid are left out.
	 */
	public void addSample(double x, double y, float value, float weight) {
		setWorldLocation(x, y);
		// setWorldLocation locates the bin; subtracting the first inline and crossline turns it
		// into array indexes.
		int i = inlineIndex - minInline;
		int j = crosslineIndex - minCrossline;
		// Points off the grid and non-positive weights are dropped without a trace.
		if (i < 0 || j < 0 || i >= values.length || j >= values[i].length || weight <= 0f) {
			return;
		}
		// finish divides sums by weights: 10 at weight 1 and 20 at weight 3 give a bin value of
		// 17.5.
		sums[i][j] += value * weight;
		weights[i][j] += weight;
		finished = false;
	}

	/**
	 * Runs finish() with the given number of smoothing passes.
	 */
	public void finish(int passes) {
		setPassCount(passes);
		finish();
	}

	/**
	 * Turns the sums of the samples into the surface: averages the samples of each bin, fills the
	 * empty bins (mode 0) and runs the smoothing passes.
	 */
	public void finish() {
		// A failure goes to ExceptionMonitor and leaves finished false, so the next interpolate or
		// clip runs finish again.
		try {
			int ni = values.length;
			int nj = ni > 0 ? values[0].length : 0;
			boolean[][] filled = new boolean[ni][nj];
			for (int i = 0; i < ni; i++) {
				for (int j = 0; j < nj; j++) {
					// Bins without weight start at 0 and are not counted as filled.
					values[i][j] = weights[i][j] > 0f ? sums[i][j] / weights[i][j] : 0f;
					filled[i][j] = weights[i][j] > 0f;
				}
			}
			if (mode == 0) {
				fillEmptyBins(filled);
				for (int i = 0; i < ni; i++) {
					for (int j = 0; j < nj; j++) {
						// Bins that filling gave a non-zero value join the smoothing; a bin with
						// no filled bin in reach stays 0 and stays out.
						filled[i][j] |= values[i][j] != 0f;
					}
				}
			}
			// With passCount 0 the surface stays as averaged and filled.
			smoothFilled(passCount, filled);
			finished = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void fillEmptyBins(boolean[][] filled) {
		int ni = values.length;
		int nj = ni > 0 ? values[0].length : 0;
		// The reach is counted in bins per axis: radius 100 over bins of 25 gives 4. Radius 0
		// means unlimited reach.
		double reachI = radius > 0 ? radius / inlineBinSize : Double.MAX_VALUE;
		double reachJ = radius > 0 ? radius / crosslineBinSize : Double.MAX_VALUE;
		// Results go to a new array, so a freshly filled bin never feeds another empty bin in the
		// same call.
		float[][] result = new float[ni][nj];
		for (int i = 0; i < ni; i++) {
			for (int j = 0; j < nj; j++) {
				if (filled[i][j]) {
					result[i][j] = values[i][j];
					continue;
				}
				// Capping the reach at the grid size keeps MAX_VALUE out of the int cast; the
				// window is clipped to the grid.
				int i0 = (int) Math.max(0, i - Math.min(reachI, ni)), i1 = (int) Math.min(ni - 1, i + Math.min(reachI, ni));
				int j0 = (int) Math.max(0, j - Math.min(reachJ, nj)), j1 = (int) Math.min(nj - 1, j + Math.min(reachJ, nj));
				double sum = 0, sumWeight = 0;
				for (int a = i0; a <= i1; a++) {
					for (int b = j0; b <= j1; b++) {
						if (!filled[a][b]) {
							continue;
						}
						double dx = (a - i) * inlineBinSize, dy = (b - j) * crosslineBinSize;
						double d = Math.sqrt(dx * dx + dy * dy);
						// The square window is cut down to a circle of the radius.
						if (radius > 0 && d > radius) {
							continue;
						}
						// d is never 0 because the target bin is empty and every source bin is
						// filled. Example with exponent 2: values 10 at 25 and 20 at 50 get
						// weights 1/625 and 1/2500, giving (0.016+0.008)/0.002=12.
						double w = 1.0 / Math.pow(d, exponent);
						sum += w * values[a][b];
						sumWeight += w;
					}
				}
				// An empty bin with no filled bin in reach stays 0.
				result[i][j] = sumWeight > 0 ? (float) (sum / sumWeight) : 0f;
			}
		}
		values = result;
	}

	/**
	 * Smooths the surface with passes of the averaging filter over the filled bins only: the bins left empty
	 * neither take part nor change.
	 */
	protected void smoothFilled(int passes, boolean[][] filled) {
		int ni = values.length;
		int nj = ni > 0 ? values[0].length : 0;
		// Half-width of the window: width 3 gives 1 bin on each side, width 5 gives 2.
		int h = filterWidth / 2;
		for (int pass = 0; pass < passes; pass++) {
			// A new array for each pass makes the pass read only the previous pass; unfilled bins
			// stay 0 in it.
			float[][] result = new float[ni][nj];
			for (int i = 0; i < ni; i++) {
				for (int j = 0; j < nj; j++) {
					if (!filled[i][j]) {
						continue;
					}
					float sum = 0;
					int count = 0;
					for (int a = Math.max(0, i - h); a <= Math.min(ni - 1, i + h); a++) {
						for (int b = Math.max(0, j - h); b <= Math.min(nj - 1, j + h); b++) {
							if (filled[a][b]) {
								sum += values[a][b];
								count++;
							}
						}
					}
					// count is at least 1 because the bin itself is filled.
					result[i][j] = sum / count;
				}
			}
			values = result;
		}
	}

	/**
	 * Smooths the surface with passes of an averaging filter over the filter window (setFilterType, 3 by 3 by default).
	 */
	public void smooth(int passes) {
		int ni = values.length;
		// Marking every bin as filled makes the filter cover the whole grid.
		boolean[][] all = new boolean[ni][ni > 0 ? values[0].length : 0];
		for (boolean[] row : all) {
			java.util.Arrays.fill(row, true);
		}
		smoothFilled(passes, all);
	}

	/**
	 * @return the surface at survey coordinates, interpolated bilinearly between the bin centers;
	 * points beyond the grid take the nearest edge value, and an empty grid gives 0.
	 */
	public float interpolate(double x, double y) {
		int ni = values.length;
		int nj = ni > 0 ? values[0].length : 0;
		if (ni == 0 || nj == 0) {
			return 0f;
		}
		// The surface is built lazily on the first read after new samples.
		if (!finished) {
			finish();
		}
		setWorldLocation(x, y);
		// Fractional bin indexes: the local coordinates set by setWorldLocation are divided by the
		// bin size, stepped by the line increment from the line at the origin, and offset by the
		// first line, so bin centers fall on whole numbers.
		double fi = localX / inlineBinSize * inlineIncrement + inlineAtOrigin - minInline;
		double fj = localY / crosslineBinSize * crosslineIncrement + crosslineAtOrigin - minCrossline;
		// Clamping to the index range makes points beyond the grid read the nearest edge.
		fi = Math.max(0, Math.min(ni - 1, fi));
		fj = Math.max(0, Math.min(nj - 1, fj));
		int i0 = (int) Math.floor(fi), j0 = (int) Math.floor(fj);
		// On the last row or column, i1 equals i0 and the blend collapses onto that bin.
		int i1 = Math.min(ni - 1, i0 + 1), j1 = Math.min(nj - 1, j0 + 1);
		double ti = fi - i0, tj = fj - j0;
		double top = values[i0][j0] * (1 - tj) + values[i0][j1] * tj;
		double bottom = values[i1][j0] * (1 - tj) + values[i1][j1] * tj;
		// Example with fi 2.25 and fj 0.5: each of bins 2 and 3 is averaged across crosslines,
		// then combined 75% from bin 2 and 25% from bin 3.
		return (float) (top * (1 - ti) + bottom * ti);
	}

	/** Width in bins of the window that the smoothing passes of finish() average over (3 at least). */
	protected int filterWidth = 3;

	/**
	 * Sets the smoothing filter of finish(): the passes average over a square window of this many bins
	 * (odd; below 3 the 3 by 3 window).
	 */
	public void setFilterType(int width) {
		// OR with 1 makes the width odd and the floor is 3: 4 becomes 5, and 0 or 2 become 3.
		this.filterWidth = Math.max(3, width | 1);
	}

	/** Per bin, the weighted sum of the offsets of the picks added with addPoint. */
	protected float[][] offsetSums = new float[0][0];

	/**
	 * Adds a pick to a bin: its offset and travel time (ms) with a weight. smooth(radius, fill) turns the
	 * picks of each bin into the bin's slowness (ms per unit of distance).
	 */
	public void addPoint(int inline, int crossline, float offset, float time, float weight) {
		// Unlike addSample, this takes line numbers directly instead of survey coordinates.
		int i = inline - minInline;
		int j = crossline - minCrossline;
		if (i < 0 || j < 0 || i >= values.length || j >= values[i].length || weight <= 0f) {
			return;
		}
		// When the shape no longer matches values, the offset sums start over from zero.
		if (offsetSums.length != values.length || offsetSums[i].length != values[i].length) {
			offsetSums = new float[values.length][values[0].length];
		}
		// Picks add to sums but not to weights; their own weight sum is offsetSums.
		sums[i][j] += weight * time;
		offsetSums[i][j] += weight * offset;
		finished = false;
	}

	/**
	 * Turns the picks added with addPoint into the slowness of each bin (the sum of their times over
	 * the sum of their offsets), kept in weights and values; with fill, the bins without picks take
	 * the inverse distance weighted mean of the bins with picks within the radius (in bins).
	 */
	public void smooth(double radius, boolean fill) {
		int ni = values.length;
		int nj = ni > 0 ? values[0].length : 0;
		boolean[][] filled = new boolean[ni][nj];
		for (int i = 0; i < ni; i++) {
			for (int j = 0; j < nj; j++) {
				// A bin counts as filled only when offsetSums matches the grid and its offset sum
				// is positive. Picks of time 100 at offset 500 and time 60 at offset 300, both of
				// weight 1, give 160/800=0.2.
				filled[i][j] = offsetSums.length == ni && offsetSums[i][j] > 0f;
				values[i][j] = filled[i][j] ? sums[i][j] / offsetSums[i][j] : 0f;
			}
		}
		if (fill) {
			// The radius is converted from bins to survey units with the larger bin size, and the
			// caller's radius is restored after filling; 0 still means the whole grid.
			double searchRadius = this.radius;
			setRadius(radius * Math.max(inlineBinSize, crosslineBinSize));
			fillEmptyBins(filled);
			this.radius = searchRadius;
		}
		// Each row is cloned, so later changes to values don't reach weights.
		weights = new float[ni][nj];
		for (int i = 0; i < ni; i++) {
			weights[i] = values[i].clone();
		}
		// Marking the surface finished stops interpolate from running finish, which would
		// recompute values from sums and these weights.
		finished = true;
	}

	/**
	 * Smooths the surface with a moving average over the bins within the step (in bins) of each bin.
	 */
	public void smoothGrid(double step) {
		int ni = values.length;
		int nj = ni > 0 ? values[0].length : 0;
		// The step rounds to a reach of at least 1: a step of 1.4 gives a 3×3 window.
		int reach = Math.max(1, (int) Math.round(step));
		float[][] result = new float[ni][nj];
		for (int i = 0; i < ni; i++) {
			for (int j = 0; j < nj; j++) {
				double sum = 0;
				int count = 0;
				for (int a = Math.max(0, i - reach); a <= Math.min(ni - 1, i + reach); a++) {
					for (int b = Math.max(0, j - reach); b <= Math.min(nj - 1, j + reach); b++) {
						sum += values[a][b];
						count++;
					}
				}
				// Edge bins average fewer bins: a corner bin with reach 1 averages 4 bins. count
				// is never 0.
				result[i][j] = (float) (sum / count);
			}
		}
		values = result;
	}

	/**
	 * Clamps the surface into [min, max]: every bin, or with a polygon only the bins whose centers lie
	 * inside it (usage Inside) or outside it (usage Outside).
	 */
	public void clip(float min, float max, com.SoldeBex.Shared.PolygonUsage usage, com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable polygon) {
		if (!finished) {
			finish();
		}
		// Without a polygon, without a usage, or with NotUsed, every bin is clamped.
		boolean everywhere = polygon == null || usage == null || usage == com.SoldeBex.Shared.PolygonUsage.NotUsed;
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < values[i].length; j++) {
				if (!everywhere) {
					// The test uses the survey coordinates of the bin's center.
					boolean inside = polygon.contains(getWorldX(minInline + i, minCrossline + j), getWorldY(minInline + i, minCrossline + j));
					// Inside clamps only the bins inside the polygon; any other usage clamps only
					// the bins outside it.
					if (inside != (usage == com.SoldeBex.Shared.PolygonUsage.Inside)) {
						continue;
					}
				}
				values[i][j] = Math.max(min, Math.min(max, values[i][j]));
			}
		}
	}

	/** The spread (standard deviation) of the surface's values, as last measured by getOffset(). */
	public float ay = 1f;

	/**
	 * @return the mean of the surface's values; measures their standard deviation into ay (1 for a flat or empty
	 * surface), so that (value - offset) / ay is a value's standard score.
	 */
	public float getOffset() {
		double sum = 0, sumSq = 0;
		long n = 0;
		for (float[] row : values) {
			for (float v : row) {
				sum += v;
				sumSq += (double) v * v;
				n++;
			}
		}
		double mean = n > 0 ? sum / n : 0.0;
		// Population variance computed as the mean of squares minus the square of the mean; the
		// max keeps rounding from making it negative. The values 1 and 3 give mean 2 and deviation
		// √(5-4)=1.
		double deviation = n > 0 ? Math.sqrt(Math.max(0.0, sumSq / n - mean * mean)) : 0.0;
		// A spread below 1e-6 counts as flat, and ay becomes 1 so the division never blows up.
		ay = deviation > 1e-6 ? (float) deviation : 1f;
		return (float) mean;
	}
}
