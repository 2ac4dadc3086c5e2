/*
 * Steps a wave once on two grids whose time factor over spacing is the same, 0.25 / 1 and 2.5 /
 * 10. The centre value must agree on both, so the step depends on that ratio alone.
 */
package com.BrasaLin.WaveEquation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WaveSolver2Test {

	static float stepWaveAt(double spacing, double timeFactor) {
		Grid g = new Grid();
		g.setDimensions(10, 10, 10);
		g.setSpacing(spacing);
		WaveSolver2 solver = new WaveSolver2();
		solver.placeSource(g, 0, 0, 0, timeFactor);
		solver.initWeights(g, 0, 0.5);
		// the kernel's fields, one array while their names are empty
		float[][][] field = g.fields.values().iterator().next();
		// A single spike of 1000 at the centre of the 10-cube; only its value after one step is
		// compared.
		field[5][5][5] = 1000f;
		solver.stepWave(g);
		return field[5][5][5];
	}

	@Test
	void stepWaveDependsOnTheTimeStepOverTheSpacingOnly() {
		assertEquals(stepWaveAt(1.0, 0.25), stepWaveAt(10.0, 2.5), 1e-3);
	}
}
