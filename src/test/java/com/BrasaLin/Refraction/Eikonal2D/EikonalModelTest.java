/*
 * Tests a gridded travel-time model. A velocity grid is built in memory or read from a model file
 * in a directory, a shot is prepared, and travel times are then read at receiver positions. Times
 * are checked against straight distance over velocity in a uniform medium and against the
 * head-wave formula over a faster layer. A missing file, or one that holds a negative velocity,
 * leaves the model unloaded.
 */
package com.BrasaLin.Refraction.Eikonal2D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EikonalModelTest {

	/**
	 * Builds an nx by nz velocity grid whose first layerRows depth rows hold top and the rest hold
	 * bottom; a layerRows of 0 gives a uniform grid of bottom.
	 */
	static double[][] grid(int nx, int nz, double top, double bottom, int layerRows) {
		double[][] v = new double[nx][nz];
		for (int ix = 0; ix < nx; ix++)
			for (int iz = 0; iz < nz; iz++)
				v[ix][iz] = iz < layerRows ? top : bottom;
		return v;
	}

	@Test
	void constantVelocityTimesAreDistanceOverVelocity(@TempDir Path dir) throws Exception {
		new EikonalModel(grid(101, 41, 2000, 2000, 0), 10, 10, 0, 100).save(dir.toString());
		EikonalModel model = new EikonalModel(dir.toString());
		assertTrue(model.isLoaded());
		model.prepareShot(-9999, 200, 0, 100, 0, 1000);
		assertEquals(0.0, model.travelTime(-9999, 200, 0, 100), 1e-3);
		// 600 m along the surface at 2000 m/s is 300 ms, with 1% allowed for the grid's
		// discretisation.
		assertEquals(300.0, model.travelTime(-9999, 800, 0, 100), 300 * 0.01);
		double d = Math.hypot(500, 300);
		assertEquals(1000 * d / 2000, model.travelTime(-9999, 700, 0, -200), 1000 * d / 2000 * 0.03);
		assertEquals(EikonalModel.UNREACHED, model.travelTime(-9999, 2000, 0, 100));
	}

	@Test
	void fastLayerBelowGivesHeadWaveArrivals() {
		// 1000 m/s over 3000 m/s, interface 50 m down
		EikonalModel model = new EikonalModel(grid(301, 31, 1000, 3000, 5), 10, 10, 0, 0);
		model.prepareShot(1, 0, 0, 0, 0, 3000);
		// Head-wave time is x / V2 plus 2 z cos(ic) / V1, with sin(ic) = 1/3: 2000/3000 s plus 100
		// * sqrt(8/9) / 1000 s, about 667 + 94 = 761 ms.
		double headWave = 1000 * (2000 / 3000.0 + 2 * 50 * Math.sqrt(1 - 1 / 9.0) / 1000);
		assertEquals(headWave, model.travelTime(1, 2000, 0, 0), headWave * 0.03);
		assertEquals(100.0, model.travelTime(1, 100, 0, 0), 2.0); // direct wave near the shot
	}

	@Test
	void missingOrBadModelIsNotLoaded(@TempDir Path dir) throws Exception {
		assertFalse(new EikonalModel(dir.toString()).isLoaded());
		// A 2 by 2 model whose velocities include -5; such a file must not load.
		Files.writeString(dir.resolve(EikonalModel.MODEL_FILE), "2 2 10 10 0 0\n1000 -5\n1000 1000\n");
		assertFalse(new EikonalModel(dir.toString()).isLoaded());
		assertFalse(new EikonalModel(new File(dir.toFile(), "none").getPath()).isLoaded());
	}
}
