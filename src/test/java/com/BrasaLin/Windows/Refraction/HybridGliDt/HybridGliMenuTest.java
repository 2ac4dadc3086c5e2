/*
 * Tests the hybrid GLI/DT setup: the main menu's open item adds the setup pane to the component
 * manager, the setup action creates the chosen dataset folder or fails when no name is set, and
 * choosing a dataset in the pane keeps its spacing and fills the layer list. Each test points the
 * singleton RefractionContext at a fresh temporary project.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionProgress;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Application.ComponentManager;
import com.BrasaLin.Application.Main;
import com.BrasaLin.Application.MainTest;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HybridGliMenuTest
{
	@TempDir
	Path project;

	/**
	 * One progress monitor is shared by the run2 calls below.
	 */
	static final IProgressMonitor MONITOR = new ActionProgress();

	@Test
	void menuInTheMainMenuBarShowsTheSetupPane() throws Exception
	{
		RefractionContext.getInstance().setProjectPath(project.toString());
		JFrame[] frame = new JFrame[1];
		// Main.start runs on the event thread; the one-element array carries the frame out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start());
		try
		{
			JMenuItem[] open = { MainTest.menuOf(frame[0], HybridGliMenu.class).openItem };
			assertNotNull(open[0]);
			SwingUtilities.invokeAndWait(() -> open[0].doClick());
			ComponentManager manager = (ComponentManager) SharedApplicationData.singleton().getComponentManager();
			boolean shown = false;
			// shown becomes true if any managed component is the setup pane.
			for (Component c : manager.getComponents())
				shown |= c instanceof HybridGliSetupPane;
			assertTrue(shown);
		}
		finally
		{
			// Disposing in finally keeps a failed assertion from leaving the main frame open.
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	@Test
	void setupActionCreatesTheSelectedDatasetAndFailsWithoutOne()
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setProjectPath(project.toString());
		// An empty dataset name, which the test expects to make run2 return false and set failed.
		context.getHybridGliHeader().setDataset("", -9999.0);
		HybridGliDtAction action = new HybridGliDtAction();
		assertFalse(action.run2(MONITOR));
		assertTrue(action.failed);

		// The second argument is the spacing, as the last test reads back through getSpacing.
		context.getHybridGliHeader().setDataset("north", 500.0);
		assertTrue(new HybridGliDtAction().run2(MONITOR));
		// A successful run creates the dataset's folder under the dataset root.
		assertTrue(new File(context.getDatasetRoot(), "north").isDirectory());
	}

	@Test
	void selectingADatasetKeepsItsSpacingAndListsTheStationColumnsAsLayers() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setProjectPath(project.toString());
		Table_Memory shots = new Table_Memory();
		shots.column_append("Station", DataType.Int);
		shots.column_append(AngleTools.xColumn, DataType.Double);
		shots.column_append(AngleTools.yColumn, DataType.Double);
		shots.column_append("Elev0", DataType.Double);
		shots.row_increment();
		context.setShotTable(shots, "Station");
		context.setReceiverTable(null, "");
		try
		{
			context.getHybridGliHeader().setDataset("south", 750.0);
			// The dataset folder is made on disk before the pane is built.
			new File(context.getDatasetRoot(), "south").mkdirs();
			HybridGliSetupPane pane = new HybridGliSetupPane();
			// Calling the listener directly stands in for a change of the folder combo.
			pane.handleGenericObjectListener(pane.folderCombo, null);
			assertEquals(750.0, context.getHybridGliHeader().getSpacing(), 0.0);
			assertEquals("south", context.getHybridGliHeader().getDatasetName());
			// The test expects four entries, the last of them Elev0, which is the table's fourth
			// column.
			assertEquals(4, pane.layerCombo.getItemCount());
			assertEquals("Elev0", pane.layerCombo.getItemAt(3));
		}
		finally
		{
			// The shot table is cleared even on failure, so the singleton carries it into no other
			// test.
			context.setShotTable(null, "");
		}
	}
}
