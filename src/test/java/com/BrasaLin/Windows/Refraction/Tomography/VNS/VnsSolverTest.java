/*
 * Runs the VNS solver on two seeds picked in the shared interactive model, then checks that it
 * accepts its model and recovers the slowness at each seed location.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.VNS.Settings;

import org.junit.jupiter.api.Test;

class VnsSolverTest
{
	@Test
	void seedsPickedOnGathersBecomeTheVnsModel()
	{
		InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();
		model.reset();
		model.setSeedLocation(0, 0, 0, 50);
		model.getSelectedModel().addPoint(1000, 500);
		model.setSeedLocation(1000, 0, 0, 50);
		model.getSelectedModel().addPoint(1500, 500);
		model.prepareSeeds();

		VnsSolver solver = new VnsSolver(VnsSolver.Type.InteractivePicks);
		solver.run();
		assertTrue(solver.accepted);

		Settings settings = solver.getModel();
		settings.evaluateAt(0, 0, false, true, true, true);
		// Each expected slowness is the picked point's second value over its first: 500 / 1000 =
		// 0.5 at the first seed, and 1000 / 3000, the same as 500 / 1500, at the second.
		assertEquals(0.5f, settings.slownessProfile[0], 0.05f);
		assertEquals(1000.0 * 100.0 / 2000.0, settings.travelTimeProfile[20], 0.5);
		settings.evaluateAt(1000, 0, false, false, true, true);
		assertEquals(1000.0f / 3000.0f, settings.slownessProfile[0], 0.05f);
	}
}
