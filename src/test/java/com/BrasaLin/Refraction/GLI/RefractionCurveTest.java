/*
 * Builds GLI curves from offset–time points and checks the validity, layer velocities,
 * first-arrival times and plot range derived from them. twoLayerCurve places its two points
 * exactly on the direct and head-wave lines of the model in the class comment, so the expected
 * values follow from the constants below.
 */
package com.BrasaLin.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.Range_Double;

import org.junit.jupiter.api.Test;

/** GLI curve of a two-layer spread: 1000 m/s over 3000 m/s, refractor 50 m deep. */
class RefractionCurveTest {

	static final double V1 = 1000, V2 = 3000, Z = 50;
	/**
	 * Crossover distance: 2·50·√(4000 / 2000) = 100·√2 ≈ 141.4 m.
	 */
	static final double CROSSOVER = 2 * Z * Math.sqrt((V2 + V1) / (V2 - V1));
	/**
	 * Intercept time in ms: 1000·2·50·√(1 − 1/9) / 1000 = 100·√(8/9) ≈ 94.3 ms.
	 */
	static final double INTERCEPT_MS = 1000 * 2 * Z * Math.sqrt(1 - (V1 / V2) * (V1 / V2)) / V1;

	static RefractionCurve twoLayerCurve() {
		RefractionCurve curve = new RefractionCurve();
		curve.verbose = false;
		// The first point lies on the direct line (offset over V1, in ms). The second, at 500 m,
		// lies on the head-wave line: offset over V2 plus the intercept.
		curve.addPoint(CROSSOVER, 1000 * CROSSOVER / V1);
		curve.addPoint(500, 1000 * 500 / V2 + INTERCEPT_MS);
		curve.computeSpline(false);
		return curve;
	}

	@Test
	void twoLayerSpreadGivesVelocitiesDepthAndFirstArrivals() throws Exception {
		RefractionCurve curve = twoLayerCurve();
		assertTrue(curve.isValid());
		assertEquals(1, curve.getSegmentCount());
		assertEquals(V1, curve.interpolate(Z / 2), 1e-6);
		assertEquals(V2, curve.interpolate(2 * Z), 1e-6);
		// direct wave before the crossover, head wave beyond it
		assertEquals(100.0, curve.evaluateLimit(100), 1e-6);
		// 400 m lies beyond the ≈141 m crossover, so the first arrival is the head wave: 133.3 +
		// 94.3 ≈ 227.6 ms.
		assertEquals(1000 * 400 / V2 + INTERCEPT_MS, curve.evaluateLimit(400), 1e-6);
	}

	@Test
	void velocityDecreasingWithDepthIsRejected() {
		RefractionCurve curve = new RefractionCurve();
		curve.verbose = false;
		curve.addPoint(100, 100);
		curve.addPoint(200, 300); // slower second branch
		curve.computeSpline(false);
		assertFalse(curve.isValid());
		// The test expects interpolate on a rejected curve to throw, not to return a velocity.
		assertThrows(Exception.class, () -> curve.interpolate(10));
	}

	@Test
	void singlePointIsOneLayer() throws Exception {
		RefractionCurve curve = new RefractionCurve();
		curve.verbose = false;
		curve.addPoint(200, 100);
		curve.computeSpline(false);
		assertTrue(curve.isValid());
		// 200 m in 100 ms is 2000 m/s, and with one layer that velocity holds at any depth, here
		// 500.
		assertEquals(2000, curve.interpolate(500), 1e-6);
	}

	/** The guide layer's range reaches the deepest velocity and bound of the curve. */
	@Test
	void guideRangeCoversTheLastCurvePoint() throws Exception {
		RefractionCurve curve = twoLayerCurve();
		Range_Double xRange = new Range_Double(), yRange = new Range_Double();
		curve.updateXYRange(xRange, yRange, RefractionCurve.guideLayer);
		// The guide range reaches 1.1·3000 = 3300, ten percent past the deepest velocity, and its
		// depth range reaches 50 past the last upper bound.
		assertEquals(1.1 * V2, xRange.rangeMax(), 1e-6);
		assertEquals(curve.upperBounds[1] + 50, yRange.rangeMax(), 1e-6);
	}
}
