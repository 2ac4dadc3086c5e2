package com.BrasaLin.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class RayGeometryTest {

	/** A layer below the first refractor is stepped through and the call returns. */
	@Test
	void computingALayerBelowTheFirstRefractorReturns() {
		RayGeometry ray = new RayGeometry(0, 0);
		ray.layerCount = 2;
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> ray.computeLayer(2));
	}
}
