/*
 * Tests a map of uphole curves. Each addPoint starts a curve at a location, moveSelected gives the
 * selected curve its depth and time points, and interpolateAt blends the curves' velocities at a
 * position into smoothedC.
 */
package com.BrasaLin.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** Velocities between uphole surveys are weighted by the distance to each uphole. */
class SurveyModelTest {

	@Test
	void velocitiesAreInterpolatedBetweenUpholes() {
		SurveyModel model = new SurveyModel();
		model.addPoint(0, 0, 100);       // slow near surface: 500 m/s down to 10 m, then 1000 m/s
		model.moveSelected(10, 20);
		model.moveSelected(30, 40);
		RefractionCurve slow = model.nearest;
		model.addPoint(1000, 0, 100);    // 1000 m/s throughout
		model.moveSelected(10, 10);
		model.moveSelected(30, 30);

		model.interpolateAt(500, 0, 5, false, 100);
		// Halfway between the upholes at depth 5 the weights are equal: (500 + 1000) / 2 = 750.
		assertEquals(750.0, model.smoothedC, 1e-6);
		model.interpolateAt(0, 0, 5, false, 100);
		// Even at the first uphole the far one keeps a small weight, 0.01 / 1.01 against 1.
		assertEquals((500 + 1000 * 0.01 / 1.01) / (1 + 0.01 / 1.01), model.smoothedC, 1e-6);
		model.interpolateAt(1000, 0, 20, true, 100);
		assertEquals(1000.0, model.smoothedC, 1e-6);

		// The point (100, 50) is nearer the uphole at 0 than the one at 1000.
		model.selectNearest(100, 50);
		assertSame(slow, model.nearest);
	}
}
