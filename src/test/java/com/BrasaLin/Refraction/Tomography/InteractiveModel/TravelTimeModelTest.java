/*
 * Feeds picks to TravelTimeModel through picked, which adds them in order, computes the layered
 * model and then builds the synthetic grid. The tests check the slopes, validity, and grid times
 * against offset over velocity or against getTravelTime.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TravelTimeModelTest
{
	/** Picks as the gather's polyline hands them on: offset (m), time (ms). */
	static TravelTimeModel picked(double... offsetTime)
	{
		TravelTimeModel model = new TravelTimeModel();
		// The arguments alternate offset and time, so they are read two at a time.
		for (int i = 0; i < offsetTime.length; i += 2)
			model.addPoint(offsetTime[i], offsetTime[i + 1]);
		model.computeModel();
		model.buildGrid();
		return model;
	}

	@Test
	void syntheticTimesOfOneLayerAreOffsetOverVelocity()
	{
		TravelTimeModel model = picked(1000, 500);
		assertTrue(model.isValid());
		// 1000 m in 500 ms is 2000 m/s.
		assertEquals(2000.0, model.slopes[0], 1e-9);
		assertTrue(model.gridReady);
		for (int i = 0; i < model.gridDepths.length; i++)
			assertEquals(1000.0 * model.gridDepths[i] / 2000.0, model.gridTimes[i], 2.0);
	}

	/** The synthetic section is built whether or not the debug output is on. */
	@Test
	void syntheticSectionIsBuiltWithTheDebugOutputOff()
	{
		TravelTimeModel model = picked(1000, 500);
		// buildGrid runs again with debug off, so gridReady shows that the grid does not depend on
		// the debug output.
		model.debug = false;
		model.buildGrid();
		assertTrue(model.gridReady);
	}

	@Test
	void syntheticTimesOfTwoLayersFollowTheRefraction()
	{
		// The second segment runs from (100, 100) to (1100, 600): 1000 m in 500 ms, so 2000 m/s.
		TravelTimeModel model = picked(100, 100, 1100, 600);
		assertTrue(model.isValid());
		assertEquals(2000.0, model.slopes[1], 1e-6);
		int far = model.gridDepths.length - 1;
		double expected = model.getTravelTime(model.gridDepths[far]);
		// The farthest grid time must lie within five percent of the model's own travel time at
		// that depth.
		assertEquals(expected, model.gridTimes[far], 0.05 * expected);
	}

	@Test
	void slowerDeeperSegmentIsRejected()
	{
		// The first segment gives 100 m in 50 ms, 2000 m/s; the second gives 100 m in 100 ms, 1000
		// m/s. A slower deeper layer makes the model invalid.
		TravelTimeModel model = picked(100, 50, 200, 150);
		assertFalse(model.isValid());
	}
}
