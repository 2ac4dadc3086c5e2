/*
 * Checks that reconstruction fills the cells without data from their neighbours, both when set up
 * from Settings and when set up from plain arrays. With Settings, a deeper level slower than the
 * one above it keeps its value and never exceeds that level.
 */
package com.BrasaLin.Refraction.Tomography.VNS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VnsTomographyReconstructorTest {

	@Test
	void cellsWithoutDataAreFilledFromTheirNeighboursAndSlowDownwardIsCapped() {
		Settings settings = new Settings();
		// A 6 × 6 grid with two levels, at 100 and 200. setCell below reads the spacing as 25 from
		// an origin of 0, 0.
		settings.setDimensions(6, 6, new float[] { 100, 200 }, 0, 0, 25);
		float[][][] v = settings.getVelocity();
		float[][][] c = settings.getConfidence();
		// Cells with an even x + y hold data; the rest stay at zero velocity and zero confidence.
		for (int x = 0; x < 6; x++)
			for (int y = 0; y < 6; y++)
				if ((x + y) % 2 == 0) { // half of the cells hold data
					v[x][y][0] = 1000;
					v[x][y][1] = 800; // slower below: capped by the level above
					c[x][y][0] = c[x][y][1] = 1;
				}
		VnsTomographyReconstructor reconstructor = new VnsTomographyReconstructor();
		reconstructor.initFromData(settings, 3, 10);
		reconstructor.reconstruct(null, 10, 3, 1, 1f, 0, true, false);
		for (int x = 0; x < 6; x++)
			for (int y = 0; y < 6; y++) {
				// After reconstruction, every cell, empty or not, must be within 1 of 1000 on the
				// top level.
				assertEquals(1000, v[x][y][0], 1.0, "cell " + x + "," + y);
				assertTrue(v[x][y][1] <= v[x][y][0]);
				assertEquals(800, v[x][y][1], 1.0);
			}

		// Cell indices (2, 3) map to coordinates 2·25 = 50 and 3·25 = 75.
		settings.setCell(2, 3);
		assertEquals(50, settings.currentX, 0);
		assertEquals(75, settings.currentY, 0);
	}

	/** A reconstruction set up from plain arrays fills the cells without data from their neighbours. */
	@Test
	void iterativeReconstructionFromArraysFillsTheCellsWithoutData() {
		// A single level, with zero elevation and zero second arrays passed beside the velocity
		// and confidence.
		float[][][] v = new float[6][6][1];
		float[][][] c = new float[6][6][1];
		for (int x = 0; x < 6; x++)
			for (int y = 0; y < 6; y++)
				if ((x + y) % 2 == 0) { // half of the cells hold data
					v[x][y][0] = 1000;
					c[x][y][0] = 1;
				}
		VnsTomographyReconstructor reconstructor = new VnsTomographyReconstructor();
		reconstructor.initFromArrays(6, 6, 1, new float[6][6], v, new float[6][6][1], c, 3, 10);
		reconstructor.reconstructIterative(null, 2, 0.5, 0, 0.5f, 0, false, false);
		// Cell (1, 0) has an odd sum, so it starts empty, and it must be filled to 1000.
		assertEquals(1000, v[1][0][0], 1.0);
	}
}
