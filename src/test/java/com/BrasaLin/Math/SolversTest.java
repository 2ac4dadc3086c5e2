/*
 * Exercises the math package's numeric tools on small cases with answers known by hand: a
 * least-squares quadratic fit, a conjugate-gradient solve, binned and interpolated grids, a kernel
 * low-pass smoother, a line fit giving distances along and across it, a grid solver, a per-cell
 * surface fit, a ray-path lookup, a grid layer's data range and a grid built with the trend
 * skipped. Each test builds its own objects, so no state passes between tests.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Math.Filter.FilterStage;
import com.BrasaLin.Math.Filter.KernelSmoother;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Range_Double;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** Fitting, solving, gridding and filtering. */
class SolversTest {

	@Test
	void quadraticFitRecoversItsTerms() {
		PolynomialFitter fit = new PolynomialFitter();
		// Eleven abscissae from -5 to 5 give more samples than the three unknowns, and each sample
		// lies exactly on 0.5 - 3x + 5x², so the least-squares terms must come back to rounding.
		for (int i = -5; i <= 5; i++) {
			fit.addSample(i, 0.5 - 3.0 * i + 5.0 * i * i);
		}
		fit.solve();
		assertTrue(fit.solved);
		assertEquals(0.5, fit.constantTerm, 1e-9);
		assertEquals(-3.0, fit.linearTerm, 1e-9);
		assertEquals(5.0, fit.quadraticTerm, 1e-9);
	}

	@Test
	void fitOfOneAbscissaIsSingularAndStaysUnsolved() {
		PolynomialFitter fit = new PolynomialFitter();
		// All four samples share x = 2, so the normal equations of a quadratic have no unique
		// solution and solve must leave solved false.
		for (int i = 0; i < 4; i++) {
			fit.addSample(2.0, i);
		}
		fit.solve();
		assertFalse(fit.solved);
	}

	@Test
	void conjugateGradientSolvesASymmetricSystem() throws Exception {
		// The matrix is symmetric and each diagonal entry exceeds the rest of its row (6 > 1 + 2,
		// for one), so it is positive definite, as conjugate gradient needs.
		double[][] a = {{4, 1, 0, 0}, {1, 5, 1, 0}, {0, 1, 6, 2}, {0, 0, 2, 7}};
		double[] b = {1, 2, 3, 4};
		DoubleMatrix connections = new DoubleMatrix(4, 4);
		DoubleMatrix residual = new DoubleMatrix(4, 1);
		for (int r = 0; r < 4; r++) {
			// Each row is cloned so the matrix holds its own arrays rather than the literal's.
			connections.data[r] = a[r].clone();
			residual.data[r][0] = b[r];
		}
		DoubleMatrix x = SolverUtils.refineSolution(connections, residual);
		// Checking A·x against b tests the answer without knowing x itself.
		DoubleMatrix product = connections.multiply(x);
		for (int r = 0; r < 4; r++) {
			assertEquals(b[r], product.data[r][0], 1e-9);
		}
	}

	@Test
	void gridAveragesBinsFillsGapsAndInterpolates() {
		Grid3D_Conversion bins = new Grid3D_Conversion(1000, 2000, 0, 0, 1, 1, 25, 25, 0);
		bins.setBinCounts(5, 2);
		InterpolationGrid grid = new InterpolationGrid(bins);
		grid.addSample(1000, 2000, 10f, 1f);
		grid.addSample(1001, 2001, 20f, 3f);
		grid.addSample(1100, 2000, 40f, 1f);
		grid.addSample(5000, 2000, 999f, 1f);
		grid.finish();
		float[][] values = grid.getValues();
		// Bin 0 holds 10 with weight 1 and 20 with weight 3: (10·1 + 20·3) / 4 = 17.5, a weighted
		// mean. The sample at 5000 lies past the grid and must change nothing.
		assertEquals(17.5f, values[0][0], 1e-4);
		assertEquals(40f, values[4][0], 1e-4);
		// Bin 2 gets no sample, so its value must be filled in from the bins beside it, strictly
		// between 17.5 and 40.
		assertTrue(values[2][0] > 17.5f && values[2][0] < 40f);
		// As the assertion reads the grid, x = 1012.5 lies halfway between the nodes of bins 0 and
		// 1, so interpolation gives their mean.
		assertEquals((values[0][0] + values[1][0]) / 2, grid.interpolate(1012.5, 2000), 1e-4);
	}

	@Test
	void lowPassStageRemovesTheHighFrequencies() {
		int n = 200;
		float[] data = new float[n];
		for (int i = 0; i < n; i++) {
			// A 5 Hz sine sampled every 0.004 s (250 Hz), plus an alternating ±1 at the 125 Hz
			// Nyquist rate; a 20 Hz low pass should keep the sine and remove the alternation.
			data[i] = (float) Math.sin(2 * Math.PI * 5 * i * 0.004) + ((i % 2 == 0) ? 1f : -1f);
		}
		FilterStage stage = new FilterStage();
		stage.setCutoffHz(20f);
		stage.setSecondaryValue(4f);
		KernelSmoother smoother = new KernelSmoother();
		smoother.setFilter(stage);
		smoother.setCutoff(4f);
		smoother.setWindowSize(61);
		smoother.convolve(data, n);
		// Only samples 60 to 139 are checked, away from the ends, where the 61-sample window runs
		// past the data.
		for (int i = 60; i < 140; i++) {
			assertEquals(Math.sin(2 * Math.PI * 5 * i * 0.004), data[i], 0.15);
		}
	}

	@Test
	void lineFitGivesDistancesAlongAndAcrossTheLine() {
		CoordinateTransform line = new CoordinateTransform();
		line.addPoint(0, 1);
		line.solve();
		// One point cannot fix a line, so solve must leave it unsolved.
		assertFalse(line.isSolved());
		// Together with (0, 1), these points lie on y = 0.75x + 1.
		line.addPoint(4, 4);
		line.addPoint(8, 7);
		line.solve();
		assertTrue(line.isSolved());
		assertEquals(0.75, line.slope, 1e-12);
		assertEquals(1.0, line.intercept, 1e-12);
		// (3.4, 4.8) is (4, 4) moved one unit across the line's direction (0.8, 0.6). (4, 4) lies
		// √(16 + 9) = 5 along the line from (0, 1), so the distance is 5 and the offset across is
		// 1.
		line.transform(4 - 0.6, 4 + 0.8);
		assertEquals(5.0, line.distance, 1e-12);
		assertEquals(1.0, line.transformedY, 1e-12);
	}

	@Test
	void gridSolverHoldsSamplesAndFillsBetweenThem() {
		GridSolver solver = new GridSolver(5, 1);
		solver.addSample(0, 0, 10f, 1f);
		solver.addSample(4, 0, 30f, 1f);
		solver.presolve(50, true);
		double[][] grid = solver.solve(200, 1, true);
		assertEquals(2, solver.sampleCount);
		assertEquals(10, grid[0][0], 1e-9);
		assertEquals(30, grid[4][0], 1e-9);
		// The two samples hold the ends at 10 and 30, and the empty node in the middle fills to
		// their midpoint, 20.
		assertEquals(20, grid[2][0], 1e-3);
	}

	/** A cell with six samples is solved and its fit spreads to the empty cells beside it. */
	@Test
	void surfaceFitSolvesTheSampledCellAndFillsItsNeighbours() throws Exception {
		SampleAccumulator acc = new SampleAccumulator(0, 0, 1, 1, 3, 1, 0);
		for (int i = 0; i < 6; i++) {
			// The six values follow 2i + 1, and the assertions read its slope 2 and intercept 1
			// back as biasX and biasY in cell (2, 0), which has no samples of its own.
			acc.addSample(0, 0, i, 2 * i + 1);
		}
		// assertTimeoutPreemptively runs fitSurface on another thread and fails the test if it has
		// not returned within 5 seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(5), acc::fitSurface);
		assertTrue(acc.solved[0][0] && acc.solved[2][0]);
		assertEquals(2, acc.biasX[2][0], 1e-3);
		assertEquals(1, acc.biasY[2][0], 1e-3);
	}

	/** A ray path is looked up by its two-way time and gives the offset reached at that time. */
	@Test
	void rayPathEntryMapsTwoWayTimeToOffset() {
		MathHelper helper = new MathHelper();
		helper.addEntry(1000, 1000);
		helper.computeRayPaths();
		// 1000·√5 ≈ 2236 equals 2·√(1500² − 1000²); the one-unit tolerance allows for the lookup's
		// steps.
		assertEquals(1000 * Math.sqrt(5), helper.evaluateEntry(0, 3000), 1.0);
	}

	/** A grid of negative values reports its own largest value as the top of its range. */
	@Test
	void gridLayerOfNegativeValuesReportsItsOwnMaximum() throws Exception {
		Range_Double range = new Range_Double();
		new GridLayer(new float[][] {{-3f, -1f}}).updateDataRange(range, 0);
		// -1 is the larger of -3 and -1, so a maximum that started from zero would report 0
		// instead.
		assertEquals(-1, range.rangeMax(), 1e-9);
	}

	/** With the trend skipped, the grid holds the samples themselves and needs no plane fit. */
	@Test
	void gridWithTheTrendSkippedHoldsItsSamples() throws Exception {
		InterpolationGrid2 grid = new InterpolationGrid2();
		grid.skipTrend = true;
		// With the trend skipped, valueAt must return the samples themselves at their own points,
		// 7 at the origin and 9 at (500, 500).
		grid.setPoints(new double[] {0, 500}, new double[] {0, 500}, new double[] {7, 9});
		grid.rebuildFromPoints(100, 100, true);
		assertEquals(7, grid.valueAt(0, 0), 1e-3);
		assertEquals(9, grid.valueAt(500, 500), 1e-3);
	}
}
