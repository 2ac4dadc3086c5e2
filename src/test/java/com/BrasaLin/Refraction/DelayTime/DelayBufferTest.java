/*
 * Checks DelayBuffer.computeDelay on layered models. For two refractors, the delays equal the sums
 * of thickness × sqrt(1/v² − 1/v_r²) in milliseconds. Twice the deepest delay plus x / v matches
 * the head-wave time built from the critical-angle cosines. Layers of negative thickness, or
 * layers no slower than the refractor, add nothing, and a refractor index past the layer count
 * throws.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DelayBufferTest {

	@Test
	void delaysOfATwoRefractorModelGiveTheHeadWaveIntercepts() {
		// 50 m of 1000 m/s over 100 m of 2000 m/s over 4000 m/s
		DelayBuffer model = new DelayBuffer();
		model.layerCount = 2;
		model.thicknesses[0] = 50;
		model.thicknesses[1] = 100;
		model.velocities[0] = 1000;
		model.velocities[1] = 2000;
		model.velocities[2] = 4000;
		double d1 = model.computeDelay(1);
		double d2 = model.computeDelay(2);
		// The factor 1000 turns seconds into milliseconds: 50 × sqrt(1e-6 − 0.25e-6) × 1000 ≈ 43.3
		// ms.
		assertEquals(1000 * 50 * Math.sqrt(1 / 1e6 - 1 / 4e6), d1, 1e-9);
		assertEquals(1000 * (50 * Math.sqrt(1 / 1e6 - 1 / 16e6) + 100 * Math.sqrt(1 / 4e6 - 1 / 16e6)), d2, 1e-9);
		// source and receiver alike: the intercept of the head wave is twice the delay
		double x = 1000, t = 1000 * x / 4000 + 2 * d2;
		double z0 = 50, z1 = 100;
		double straight = 1000 * (x / 4000 + 2 * z0 * Math.sqrt(1 - 1 / 16.0) / 1000 + 2 * z1 * Math.sqrt(1 - 4 / 16.0) / 2000);
		assertEquals(straight, t, 1e-9);
	}

	@Test
	void missingOrFasterLayersAddNoDelay() {
		DelayBuffer model = new DelayBuffer();
		model.layerCount = 2;
		model.thicknesses[0] = -20; // station below the first boundary
		model.thicknesses[1] = 100;
		model.velocities[0] = 800;
		model.velocities[1] = 2000;
		model.velocities[2] = 1500; // velocity inversion
		assertEquals(0.0, model.computeDelay(1), 0.0);
		assertEquals(0.0, model.computeDelay(2), 1e-9);
		assertThrows(IllegalArgumentException.class, () -> model.computeDelay(3));
	}
}
