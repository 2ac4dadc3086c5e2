/*
 * Saves a two-row model into a temporary project and checks that a newly built DelayTimePanel4
 * loads it by name and shows it in its tree. The shared RefractionContext singleton is set up
 * first and reset in finally, because other tests read the same instance.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.Model;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelRow;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SurveyType;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SavedModelLoadTest
{
	@Test
	void modelPanelOpensWithTheSavedModelInItsTree(@TempDir Path project) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setProjectPath(project.toString());
		Table_Memory stations = new Table_Memory();
		stations.column_append("Elev0", DataType.Double);
		stations.row_increment();
		// One station table with a single Elev0 row serves as both the shot and the receiver
		// table.
		context.setShotTable(stations, "");
		context.setReceiverTable(stations, "");
		try
		{
			Model saved = new Model();
			saved.addRow(new ModelRow(SurveyType.Refracting, saved, 0));
			saved.addRow(new ModelRow(SurveyType.Base, saved, 1));
			// The model is saved before the panel is built, so the panel finds lineB in the
			// project at construction.
			saved.save("lineB", false);

			DelayTimePanel4 panel = new DelayTimePanel4();
			assertEquals("lineB", panel.model.getName());
			// Three children under the tree root are asserted for a model saved with two rows.
			assertEquals(3, panel.tree.getModel().getChildCount(panel.tree.getModel().getRoot()));
		}
		finally
		{
			// Nulls and an empty path undo the setup, so the singleton keeps no table from this
			// test even when an assertion fails.
			context.setShotTable(null, "");
			context.setReceiverTable(null, "");
			context.setProjectPath("");
		}
	}
}
