/*
 * Checks two DelayTimePanel actions against the RefractionContext singleton. The branch option
 * check box sets a project-wide flag that every panel shows, and apply by coordinate writes a shot
 * gather's predicted position into the shot table. Both tests put the singleton's previous flag or
 * shot table back in finally.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class DelayTimePanelTest
{
	/** The branch option box sets the project's option, and every other delay-time panel shows it. */
	@Test
	void theBranchOptionBoxSetsTheProjectsOptionForEveryPanel()
	{
		RefractionContext context = RefractionContext.getInstance();
		boolean previous = context.branchOption;
		try
		{
			context.branchOption = false;
			DelayTimePanel panel = new DelayTimePanel(), other = new DelayTimePanel();
			panel.branchOptionCheckBox.doClick();
			assertTrue(context.branchOption);
			// The second panel was made before the click, yet it shows the new state.
			assertTrue(other.branchOptionCheckBox.isSelected());
		}
		finally
		{
			context.branchOption = previous;
		}
	}

	/** Apply by coordinate moves the shot of a shot gather to the position the delay times predict for it. */
	@Test
	void applyByCoordinateMovesTheShotToItsPredictedPosition() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		Table_Abstract previousShots = context.shotTable();
		Table_Memory shots = new Table_Memory();
		shots.column_append("Shot", DataType.Int);
		shots.column_append("X", DataType.Double);
		shots.column_append("Y", DataType.Double);
		// the gather is shot 7, the second row
		for (int shot = 6; shot <= 8; shot++)
		{
			int row = shots.row_increment();
			shots.putInt(row, 0, shot);
			// X is 100, 200 and 300 for shots 6, 7 and 8; Y is never set.
			shots.putDouble(row, 1, 100.0 * (shot - 5));
		}
		Ensemble gather = DelayTimePanel2Test.shotGather();
		// the shot's recorded position and its predicted offset (the correction that would fill them stops at its hidden header names)
		Ensemble.PredictedCoordinates predicted = gather.predictedCoordinates();
		predicted.originalX = 200.0;
		predicted.offsetX = 30.0;
		predicted.offsetY = -40.0;
		try
		{
			context.setShotTable(shots, "Shot");
			DelayTimePanel panel = new DelayTimePanel();
			panel.setEnsemble(gather);
			// The offset 30, -40 is 50 m long, which is what the distance label shows.
			assertEquals("50", panel.distanceLabel.getText());
			panel.applyByCoordinateButton.doClick();
			// Row 1 gets the recorded x 200 plus the offset 30, and y -40; row 0, another shot,
			// keeps its 100.
			assertEquals(230.0, shots.getDouble(1, 1), 1e-9);
			assertEquals(-40.0, shots.getDouble(1, 2), 1e-9);
			assertEquals(100.0, shots.getDouble(0, 1), 1e-9);
		}
		finally
		{
			context.setShotTable(previousShots, "Shot");
		}
	}
}
