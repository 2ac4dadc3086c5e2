/*
 * Tests a grid of slowness cells. A straight ray through it gives a travel time, and updateRay
 * moves the cells along the last ray towards an observed time. A vertical section cut between two
 * surface points finds the fastest path, including a head wave along a faster layer.
 */
package com.BrasaLin.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TomographyGridTest
{
	/** A grid of 10 x 10 x 10 cells of 100 m, 2000 m/s over 5000 m/s from 500 m down. */
	private static TomographyGrid twoLayers()
	{
		TomographyGrid grid = new TomographyGrid(0.0, 0.0, 0.0, 100.0, 10, 10, 10);
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++)
				for (int k = 0; k < 10; k++)
					grid.slowness[i][j][k] = k < 5 ? 0.5F : 0.2F;
		return grid;
	}

	@Test
	void straightRayTimeAndUpdateTowardsTheObservedTime()
	{
		TomographyGrid grid = twoLayers();
		// A horizontal ray at 50 m depth runs 800 m through the slow layer: 800 * 0.5 = 400 ms.
		grid.computeTravelTime(50.0, 50.0, -50.0, 850.0, 50.0, -50.0);
		assertEquals(400.0, grid.travelTime, 1e-6);

		// The observed time is 300 ms; after the update the same ray's time must come back within
		// 1 ms of it.
		grid.updateRay(300.0F, 1000.0F);
		grid.computeTravelTime(50.0, 50.0, -50.0, 850.0, 50.0, -50.0);
		assertEquals(300.0, grid.travelTime, 1.0);
	}

	@Test
	void sectionFindsTheHeadWaveThroughTheFastLayer()
	{
		TomographyGrid grid = twoLayers();
		ModelGrid section = grid.createModelGrid();
		grid.prepareGrid(section, 0.0, 450.0, 900.0, 450.0);
		section.setSourceDepth(-50.0F);
		section.setReceiverZ(-50.0, 0.0F);
		// Near the top the direct path at 2000 m/s (450 ms) beats the head wave (about 590 ms).
		assertEquals(450.0, section.travelTime, 1e-6);
		assertTrue(section.cellCount >= 2);

		// The section is prepared again before the source and receivers move down to 450 m.
		grid.prepareGrid(section, 0.0, 450.0, 900.0, 450.0);
		section.setSourceDepth(-450.0F);
		section.setReceiverZ(-450.0, 0.0F);
		// Just above the fast layer the ray dips into it: well under the slow 450 ms, above
		// the 180 ms of the fast layer alone.
		assertTrue(section.travelTime < 300.0 && section.travelTime > 180.0);
	}
}
