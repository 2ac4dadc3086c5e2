/*
 * Tests the GLI build path: a dialog accepts a model name, a worker builds the model from the
 * station layer columns held by the shared RefractionContext, and a panel's pause and play buttons
 * hold and release that build. Each test fills the singleton context with a two-station shot table
 * inside a temporary project. The name must be saved before the worker runs, because the tests
 * expect the built model to carry the name the dialog accepted.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.GLI.CurveSupport;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GliWorkerTest
{
	/**
	 * JUnit gives each test a fresh temporary directory, which becomes the project path, so model
	 * folders made by one test never clash with another's.
	 */
	@TempDir
	Path project;

	@AfterEach
	void clear() throws Exception
	{
		// The context is a process-wide singleton, so without this reset a later test would start
		// with this test's shot table and built model.
		RefractionContext.getInstance().setShotTable(null, "");
		RefractionContext.getInstance().setCurveSupport(null);
	}

	/** Two shots holding the layers 0 and 1 (Elev, Vel), no receivers. */
	void twoLayerStations() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setProjectPath(project.toString());
		Table_Memory shots = new Table_Memory();
		// Values are written by column index below, so each row must follow this order: station,
		// x, y, then an elevation and velocity pair for layer 0 and for layer 1.
		String[] columns = { "Station", AngleTools.xColumn, AngleTools.yColumn, "Elev0", "Vel0", "Elev1", "Vel1" };
		for (String c : columns)
			shots.column_append(c, DataType.Double);
		// Station 2 sits at x = 500 with a layer-1 elevation of 85, the value the first test reads
		// back from the built grid.
		double[][] rows = { { 1, 0, 0, 100, 600, 80, 1800 }, { 2, 500, 0, 110, 650, 85, 1900 } };
		for (double[] r : rows)
		{
			int row = shots.row_increment();
			for (int c = 0; c < r.length; c++)
				shots.putDouble(row, c, r[c]);
		}
		context.setShotTable(shots, "Station");
		// With no receiver table, only the two shot stations feed the build.
		context.setReceiverTable(null, "");
	}

	@Test
	void refreshBuildsTheNamedModelFromTheStationLayers() throws Exception
	{
		twoLayerStations();
		RefractionContext context = RefractionContext.getInstance();
		GLIDialog dialog = new GLIDialog();
		dialog.outputNameField.setText("line7");
		dialog.saveModel();
		// accepted stays false when the name is refused, as the second test shows.
		assertTrue(dialog.accepted);

		GliWorker worker = new GliWorker();
		worker.execute();
		// get() blocks until the worker finishes and returns its boolean result.
		assertTrue(worker.get());
		CurveSupport model = context.getCurveSupport();
		assertEquals("line7", model.getModelName());
		assertEquals(1, model.getLayerCount());
		// Interpolating grid 1 at station 2's position (500, 0) should give that station's Elev1
		// of 85, within 1.0.
		assertEquals(85.0, model.getHeightGrids().get(1).interpolate(500, 0), 1.0);
		assertTrue(new File(context.getModelDirectory(), "line7").isDirectory());
	}

	@Test
	void theNameOfAnExistingModelIsRefused() throws Exception
	{
		twoLayerStations();
		// Creating the folder first makes the name "line7" already taken.
		assertTrue(new File(RefractionContext.getInstance().getModelDirectory(), "line7").mkdirs());
		GLIDialog dialog = new GLIDialog();
		dialog.outputNameField.setText("line7");
		// closes the error message that the refusal shows
		Timer close = new Timer(200, e -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()
						&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane)
					window.dispose();
		});
		// The refusal's message box would otherwise block saveModel; the repeating timer disposes
		// it on the event thread so the call can return.
		close.start();
		try
		{
			dialog.saveModel();
		}
		finally
		{
			// The timer is stopped in finally, so it cannot dispose dialogs in later tests even if
			// saveModel throws.
			close.stop();
		}
		assertFalse(dialog.accepted);
	}

	@Test
	void pauseHoldsTheBuildUntilPlay() throws Exception
	{
		twoLayerStations();
		GliPanel panel = new GliPanel();
		GLIDialog dialog = new GLIDialog();
		dialog.outputNameField.setText("held");
		dialog.saveModel();
		// Pause is pressed before the worker starts, so the build is held from its start.
		panel.actionPerformed(new ActionEvent(panel.pauseButton, 0, ""));
		GliWorker worker = new GliWorker();
		worker.execute();
		// After 300 ms an unheld build of two stations would be expected to be done, so isDone()
		// being false shows it is waiting.
		Thread.sleep(300);
		assertFalse(worker.isDone());
		panel.actionPerformed(new ActionEvent(panel.playButton, 0, ""));
		// Once play is pressed, get() returns the worker's result.
		assertTrue(worker.get());
		assertEquals(1, RefractionContext.getInstance().getCurveSupport().getLayerCount());
	}
}
