package com.BrasaLin.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class RayGeometryTest {

	/** A 200 m ray of two segments over a flat refractor 10 m down: 1000 m/s above, 2000 m/s below. */
	static RayGeometry flatRay() {
		RayGeometry ray = new RayGeometry(0, 0);
		ray.layerCount = 1;
		ray.segmentCount = 2;
		ray.segmentLength = 50;
		ray.gridWidth = 5;
		ray.pathX = new double[][] { { 0, 0, 0, 0, 0 }, { 10, 10, 10, 10, 10 } };
		ray.pathVel = new double[][] { { 1000, 1000, 1000, 1000, 1000 }, { 2000, 2000, 2000, 2000, 2000 } };
		ray.forwardTimes = new double[3];
		ray.backwardTimes = new double[3];
		ray.layerTimes = new double[2];
		ray.bestForwardIndex = new int[2];
		ray.bestBackwardIndex = new int[2];
		return ray;
	}

	/** The direct time is the whole ray length over the surface velocity. */
	@Test
	void directTimeIsTheRayLengthOverTheSurfaceVelocity() {
		RayGeometry ray = flatRay();
		ray.computeDirectTime();
		assertEquals(0.2, ray.layerTimes[0], 1e-12);
	}

	/** A layer below the first refractor is stepped through and the call returns. */
	@Test
	void computingALayerBelowTheFirstRefractorReturns() {
		RayGeometry ray = new RayGeometry(0, 0);
		ray.layerCount = 2;
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> ray.computeLayer(2));
	}

	/** On a flat refractor the edge times down from the ray's far end match those from its near end. */
	@Test
	void edgeTimesOfAFlatRayAreTheSameAtBothEnds() {
		RayGeometry ray = flatRay();
		ray.computeEdgeTimes();
		assertArrayEquals(new double[] { 0.01, Math.hypot(50, 10) / 1000, Math.hypot(100, 10) / 1000 }, ray.forwardTimes, 1e-12);
		assertArrayEquals(ray.forwardTimes, ray.backwardTimes, 1e-12);
	}

	/** A flat ray's layer-1 time is the two short edges under its ends plus the refractor run between them. */
	@Test
	void layerOneTimeOfAFlatRayRunsTheWholeRefractor() {
		RayGeometry ray = flatRay();
		ray.computeEdgeTimes();
		ray.computeBestPaths();
		assertEquals(2 * (0.01 + 100 / 2000.0), ray.layerTimes[1], 1e-12);
	}
}
