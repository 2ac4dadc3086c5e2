/*
 * Tests the wave simulator's taper weights on a 20 by 10 by 20 grid of 10 m cells, and its order
 * of calls: run throws until initGaussianWeights has built the weights for the grid.
 */
package com.BrasaLin.WaveEquation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The wave simulator's edge tapers and its order of calls. */
class WaveSimulatorTest {

	static Grid grid() {
		Grid g = new Grid();
		g.setDimensions(20, 10, 20);
		g.setSpacing(10.0);
		g.setOrigin(0, 0, 0);
		return g;
	}

	@Test
	void runNeedsTheTaperWeightsOfTheGrid() {
		WaveSimulator sim = new WaveSimulator();
		Grid g = grid();
		sim.setSource(g, 100, 100, 50, 0.25);
		// No weights exist yet, so running must fail.
		assertThrows(Exception.class, () -> sim.run(g, 4.0));
		sim.initGaussianWeights(g, 4, 0.5);
		assertDoesNotThrow(() -> sim.run(g, 1.0));
	}

	@Test
	void tapersFallTowardsTheEdges() {
		WaveSimulator sim = new WaveSimulator();
		sim.initGaussianWeights(grid(), 4, 0.5);
		// The outermost x weight is exp(-4), the same at both ends, and the middle of the axis is
		// 1.
		assertEquals(Math.exp(-4.0), sim.xWeights[0], 1e-6);
		assertEquals(sim.xWeights[0], sim.xWeights[19], 1e-6);
		assertEquals(1.0f, sim.xWeights[10]);
		// the y axis is tapered at its leading edge only
		assertEquals(Math.exp(-4.0), sim.yWeights[0], 1e-6);
		assertEquals(1.0f, sim.yWeights[9]);
	}
}
