/*
 * Builds a 10 by 20 grid of inline and crossline points, rotated 30° about (1000, 5000) with bins
 * of 25 m and 12.5 m. It checks that finalizeGeometry recovers the rotation, the bin sizes and the
 * line ranges, and that a world position maps back to its bin. Points along one line give no grid,
 * and finalizing them throws.
 */
package com.BrasaLin.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The survey bin grid fitted to the imported traces' locations. */
class SurveyGeometryTest {

	@Test
	void fitsTheRotatedBinGridToTheTraceLocations() throws Exception {
		double angle = Math.toRadians(30), inlineBin = 25, crosslineBin = 12.5;
		SurveyGeometry geometry = new SurveyGeometry();
		// The expected count is 4 while 200 points are added, and the fit still uses all of them.
		geometry.setExpectedTraceCount(4);
		for (int inline = 100; inline < 110; inline++) {
			for (int crossline = 5; crossline < 25; crossline++) {
				double along = inline * inlineBin, across = crossline * crosslineBin;
				geometry.addPoint(inline, crossline, 1000 + along * Math.cos(angle) - across * Math.sin(angle),
					5000 + along * Math.sin(angle) + across * Math.cos(angle));
			}
		}
		geometry.finalizeGeometry();
		assertEquals(angle, geometry.rotation, 1e-9);
		assertEquals(inlineBin, geometry.inlineBinSize(), 1e-9);
		assertEquals(crosslineBin, geometry.crosslineBinSize(), 1e-9);
		assertEquals(100, geometry.inlineMin());
		assertEquals(109, geometry.inlineMax());
		assertEquals(20, geometry.numCrossline());
		double x = geometry.getWorldX(104, 17), y = geometry.getWorldY(104, 17);
		// The shift (3, -2) m is about 1.6 m along the inline direction and -3.2 m across it, less
		// than half of either bin, so the point still maps to inline 104 and crossline 17.
		assertEquals(104, geometry.getInlineAt(x + 3, y - 2));
		assertEquals(17, geometry.getCrosslineAt(x + 3, y - 2));
	}

	@Test
	void pointsOnOneLineCannotBeFitted() {
		SurveyGeometry geometry = new SurveyGeometry();
		for (int crossline = 0; crossline < 5; crossline++) {
			geometry.addPoint(7, crossline, crossline, 0);
		}
		assertThrows(Exception.class, geometry::finalizeGeometry);
	}
}
