/*
 * Tests an uphole time-depth curve. addPoint takes a depth and the interval velocity down to it,
 * with an origin point added first. addInitialPoint takes picked depth and time pairs, which
 * tabulate resamples on a regular depth step.
 */
package com.BrasaLin.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Uphole time-depth curve built from interval velocities. */
class RefractionCurveTest {

	@Test
	void intervalVelocitiesGiveTimesAndSlopes() {
		RefractionCurve curve = new RefractionCurve(100, 200, 0);
		curve.addPoint(10, 500);
		curve.addPoint(30, 1500);
		assertEquals(3, curve.points.size()); // origin added
		// 10 m at 500 m/s is 20 ms; 20 m is 10 m further at 1500 m/s, which adds 6.7 ms.
		assertEquals(20.0, curve.interpolatePointTime(10), 1e-9);
		assertEquals(20.0 + 10 * 1000.0 / 1500, curve.interpolatePointTime(20), 1e-9);
		assertEquals(1500.0, curve.pointSlope(20), 1e-6);
		// beyond the last point the last segment is extended
		assertEquals(20.0 + 30 * 1000.0 / 1500, curve.interpolatePointTime(40), 1e-9);
	}

	@Test
	void picksKeepTheirTimesAndTabulationFollowsThem() {
		RefractionCurve curve = new RefractionCurve(0, 0, 0);
		// Picks at 10, 20 and 40 m with 5, 10 and 20 ms lie on one line of 2000 m/s, so the time
		// at 30 m is 15 ms.
		curve.addInitialPoint(10, 5);
		curve.addInitialPoint(20, 10);
		curve.addInitialPoint(40, 20);
		curve.tabulate(5, 40, 5);
		assertEquals(15.0, curve.velColumn[3], 1e-9);       // time at 30 m
		assertEquals(2000.0, curve.pointSlope(15), 1e-6);   // 1000 * dx / dt
		assertEquals(curve.timeColumn[2], curve.getLFittedTime(19.0), 0.0);
	}
}
