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

	protected static final RefractionContext[] contexts = new RefractionContext[0];

	public float[][] weights = new float[0][0];
	protected float[][] sums = new float[0][0];

	/** Search radius, in survey units, for filling empty bins; 0 means the whole grid. */
	protected double radius = 0.0;
	/** Power of the inverse distance weighting. */
	protected double exponent = 2.0;
	/** Number of smoothing passes run by finish(). */
	protected int passCount = 0;
	/** 0: fill the empty bins, 1: leave them empty (zero). */
	protected int mode = 0;
	protected boolean finished = false;

	public InterpolationGrid() {
		super();
	}

	/**
	 * A grid over the bins of a survey grid.
	 */
	public InterpolationGrid(Grid3D_Conversion grid) {
		super(grid);
		clear();
	}

	/**
	 * A grid over the bins of the survey grid saved at a path.
	 */
	public InterpolationGrid(String path) {
		super();
		read(path);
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
		values = new float[numInline()][numCrossline()];
		weights = new float[numInline()][numCrossline()];
		sums = new float[numInline()][numCrossline()];
		finished = false;
	}

	public void setRadius(double radius) {
		this.radius = Math.max(0.0, radius);
	}

	/**
	 * Fills empty bins only within a number of bins of the samples.
	 */
	public void setMargin(int bins) {
		setRadius(bins * Math.max(inlineBinSize, crosslineBinSize));
	}

	public void setExponent(double exponent) {
		this.exponent = exponent;
	}

	public void setPassCount(int passCount) {
		this.passCount = Math.max(0, passCount);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Adds a weighted sample at survey coordinates; samples outside the grid are left out.
	 */
	public void addSample(double x, double y, float value, float weight) {
		setWorldLocation(x, y);
		int i = inlineIndex - minInline;
		int j = crosslineIndex - minCrossline;
		if (i < 0 || j < 0 || i >= values.length || j >= values[i].length || weight <= 0f) {
			return;
		}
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
		try {
			int ni = values.length;
			int nj = ni > 0 ? values[0].length : 0;
			boolean[][] filled = new boolean[ni][nj];
			for (int i = 0; i < ni; i++) {
				for (int j = 0; j < nj; j++) {
					values[i][j] = weights[i][j] > 0f ? sums[i][j] / weights[i][j] : 0f;
					filled[i][j] = weights[i][j] > 0f;
				}
			}
			if (mode == 0) {
				fillEmptyBins(filled);
			}
			smooth(passCount);
			finished = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void fillEmptyBins(boolean[][] filled) {
		int ni = values.length;
		int nj = ni > 0 ? values[0].length : 0;
		double reachI = radius > 0 ? radius / inlineBinSize : Double.MAX_VALUE;
		double reachJ = radius > 0 ? radius / crosslineBinSize : Double.MAX_VALUE;
		float[][] result = new float[ni][nj];
		for (int i = 0; i < ni; i++) {
			for (int j = 0; j < nj; j++) {
				if (filled[i][j]) {
					result[i][j] = values[i][j];
					continue;
				}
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
						if (radius > 0 && d > radius) {
							continue;
						}
						double w = 1.0 / Math.pow(d, exponent);
						sum += w * values[a][b];
						sumWeight += w;
					}
				}
				result[i][j] = sumWeight > 0 ? (float) (sum / sumWeight) : 0f;
			}
		}
		values = result;
	}

	/**
	 * Smooths the surface with passes of a 3 by 3 averaging filter.
	 */
	public void smooth(int passes) {
		int ni = values.length;
		int nj = ni > 0 ? values[0].length : 0;
		for (int pass = 0; pass < passes; pass++) {
			float[][] result = new float[ni][nj];
			for (int i = 0; i < ni; i++) {
				for (int j = 0; j < nj; j++) {
					float sum = 0;
					int count = 0;
					for (int a = Math.max(0, i - 1); a <= Math.min(ni - 1, i + 1); a++) {
						for (int b = Math.max(0, j - 1); b <= Math.min(nj - 1, j + 1); b++) {
							sum += values[a][b];
							count++;
						}
					}
					result[i][j] = sum / count;
				}
			}
			values = result;
		}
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
		if (!finished) {
			finish();
		}
		setWorldLocation(x, y);
		double fi = localX / inlineBinSize * inlineIncrement + inlineAtOrigin - minInline;
		double fj = localY / crosslineBinSize * crosslineIncrement + crosslineAtOrigin - minCrossline;
		fi = Math.max(0, Math.min(ni - 1, fi));
		fj = Math.max(0, Math.min(nj - 1, fj));
		int i0 = (int) Math.floor(fi), j0 = (int) Math.floor(fj);
		int i1 = Math.min(ni - 1, i0 + 1), j1 = Math.min(nj - 1, j0 + 1);
		double ti = fi - i0, tj = fj - j0;
		double top = values[i0][j0] * (1 - tj) + values[i0][j1] * tj;
		double bottom = values[i1][j0] * (1 - tj) + values[i1][j1] * tj;
		return (float) (top * (1 - ti) + bottom * ti);
	}
}
