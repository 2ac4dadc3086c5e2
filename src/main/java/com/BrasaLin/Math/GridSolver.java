/*
 * Fills a grid of doubles from weighted samples by Jacobi relaxation. Each sweep builds a new
 * array from the previous values, so the order in which cells are visited never changes the
 * result. The usual order is addSample, then presolve to seed the empty cells with the sample mean
 * and spread the samples, then solve for wider smoothing; reset clears all three arrays.
 */
package com.BrasaLin.Math;

/**
 * Fills a 2D grid from weighted samples at some of its cells: presolve() spreads the samples into
 * the empty cells, solve() relaxes the whole grid toward the mean of each cell's neighbourhood while
 * the sample cells are held at (or pulled toward, by their weight) their samples.
 */
public class GridSolver {

	public long sampleCount = 0;

	protected int nx, ny;
	protected double[][] values;
	protected double[][] samples;
	protected double[][] weights;

	public GridSolver(int nx, int ny) {
		this.nx = Math.max(nx, 0);
		this.ny = Math.max(ny, 0);
		reset();
	}

	public void reset() {
		values = new double[nx][ny];
		samples = new double[nx][ny];
		weights = new double[nx][ny];
		sampleCount = 0;
	}

	/**
	 * Adds a sample at a cell; several samples at one cell are averaged by weight.
	 */
	public void addSample(int x, int y, float value, float weight) {
		// Cells outside the grid and non-positive weights are dropped and are not counted in
		// sampleCount.
		if (x < 0 || y < 0 || x >= nx || y >= ny || weight <= 0f) {
			return;
		}
		// Running weighted mean: 10 at weight 1 followed by 20 at weight 3 gives (10+60)/4=17.5,
		// and the weight becomes 4.
		samples[x][y] = (samples[x][y] * weights[x][y] + value * weight) / (weights[x][y] + weight);
		weights[x][y] += weight;
		sampleCount++;
	}

	/**
	 * Starts every cell at the samples' mean, then runs sweeps of 4-neighbour averaging over the
	 * cells without sample (and over the sample cells too when holdSamples is false).
	 *
	 * @return the grid, [x][y]
	 */
	public double[][] presolve(int sweeps, boolean holdSamples) {
		double sum = 0, total = 0;
		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				if (weights[x][y] > 0) {
					sum += samples[x][y] * weights[x][y];
					total += weights[x][y];
				}
		// With no samples every cell starts at 0.
		double mean = total > 0 ? sum / total : 0;
		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				values[x][y] = weights[x][y] > 0 ? samples[x][y] : mean;
		for (int sweep = 0; sweep < sweeps; sweep++) {
			// presolve always uses the 4-neighbour cross and never pulls, so unheld sample cells
			// simply take their neighbours' mean.
			relax(1, holdSamples, false);
		}
		// Returns the live array; the next relaxation replaces it with a new array.
		return values;
	}

	/**
	 * Runs iterations of relaxation: each cell takes the mean of the cells within the radius (in
	 * cells); a sample cell is held at its sample when holdSamples is true, else it is pulled toward
	 * its sample by its weight.
	 *
	 * @return the grid, [x][y]
	 */
	public double[][] solve(int iterations, double radius, boolean holdSamples) {
		// A radius of 1 or less gives reach 1, which is the 4-neighbour cross; a radius of 2.3
		// gives reach 3, a 7×7 square.
		int reach = Math.max(1, (int) Math.ceil(radius));
		for (int iteration = 0; iteration < iterations; iteration++) {
			relax(reach, holdSamples, true);
		}
		return values;
	}

	protected void relax(int reach, boolean holdSamples, boolean pullSamples) {
		// Writing into a new array keeps each sweep reading only the values of the previous sweep.
		double[][] next = new double[nx][ny];
		for (int x = 0; x < nx; x++) {
			for (int y = 0; y < ny; y++) {
				boolean sampled = weights[x][y] > 0;
				if (sampled && holdSamples) {
					next[x][y] = samples[x][y];
					continue;
				}
				double sum = 0;
				int count = 0;
				for (int a = Math.max(0, x - reach); a <= Math.min(nx - 1, x + reach); a++) {
					for (int b = Math.max(0, y - reach); b <= Math.min(ny - 1, y + reach); b++) {
						if (a == x && b == y) {
							continue;
						}
						// With reach 1 the diagonal neighbours are skipped, leaving the 4
						// neighbours; a larger reach uses the whole square.
						if (reach == 1 && a != x && b != y) {
							continue;
						}
						sum += values[a][b];
						count++;
					}
				}
				// Only a 1×1 grid has no neighbours; its cell keeps its value.
				double mean = count > 0 ? sum / count : values[x][y];
				if (sampled && pullSamples) {
					// Pull toward the sample: with mean 10, sample 20 and weight 3 this gives
					// (10+60)/4=17.5, and heavier weights stay closer to the sample.
					next[x][y] = (mean + weights[x][y] * samples[x][y]) / (1 + weights[x][y]);
				} else {
					next[x][y] = mean;
				}
			}
		}
		values = next;
	}
}
