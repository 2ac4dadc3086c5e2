/*
 * Tests the uphole model pane, the column picker dialog and the column mapping page around a Guard
 * holding uphole depth-time data. Each test installs its guard in the RefractionContext, and the
 * AfterEach hook clears it so no test sees another's data. twoLayerTimes supplies one uphole whose
 * times fit a 500 m/s layer over a 1500 m/s one.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.Guard;
import com.BrasaLin.Refraction.Uphole.UpholeConfig;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UpholeModelPaneTest
{
	@AfterEach
	void closeDataSet()
	{
		RefractionContext.getInstance().setGuard(null);
	}

	/** Rows of x, y, depth, time: one uphole at (0, 0), 500 m/s down to 10 m, 1500 m/s below. */
	static Table_Memory twoLayerTimes() throws Exception
	{
		Table_Memory t = new Table_Memory();
		for (String c : new String[] { Guard.X_COLUMN, Guard.Y_COLUMN, Guard.DEPTH_COLUMN, Guard.TIME_COLUMN })
			t.column_append(c, DataType.Double);
		// The time at 10 m is 10 / 500 = 0.02 s. At 30 m, the further 20 m at 1500 m/s add 20 /
		// 1500, about 0.0133 s.
		double[][] rows = { { 0, 0, 30, 0.02 + 20 / 1500.0 }, { 0, 0, 10, 0.02 } };
		for (double[] r : rows)
		{
			int row = t.row_increment();
			for (int c = 0; c < 4; c++)
				t.putDouble(row, c, r[c]);
		}
		return t;
	}

	@Test
	void gridModelTakesTheVerticalRayTimesOfTheTwoLayerUpholeAlongTheLine() throws Exception
	{
		Guard guard = new Guard();
		guard.setTable(twoLayerTimes());
		RefractionContext.getInstance().setGuard(guard);
		UpholeModelPane pane = new UpholeModelPane();
		pane.travelTimeGrid = new InterpolationGrid();
		pane.eventHandler.startWorldX = 1;
		pane.eventHandler.startWorldY = 1;
		pane.eventHandler.endWorldX = 101;
		pane.eventHandler.endWorldY = 1;
		// The grid model is an inner class of the pane, so it reads the line set on the event
		// handler, (1, 1) to (101, 1), and the pane's grid. dirty is set so that updateLayers
		// recomputes.
		UpholeModelPane.UpholeGridModel model = pane.new UpholeGridModel(5f);
		model.dirty = true;
		model.updateLayers();

		assertEquals(7, model.layerCount);
		for (int i = 0; i <= model.lastIndex; i++)
		{
			// Every point on the line takes the same uphole's times. With layers 5 m apart from 0
			// to 30 m, they are 0 at the top, 5 / 500 = 0.01 at 5 m, 0.02 + 10 / 1500 at 20 m and
			// 0.02 + 20 / 1500 at 30 m.
			assertEquals(0.0, model.sensitivity[i][0], 1e-7);
			assertEquals(0.01, model.sensitivity[i][1], 1e-6);
			assertEquals(0.02 + 10 / 1500.0, model.sensitivity[i][4], 1e-6);
			assertEquals(0.02 + 20 / 1500.0, model.sensitivity[i][6], 1e-6);
		}
	}

	@Test
	void pickedDepthAndTimeColumnsOfAWideTableMakeTheSurveys() throws Exception
	{
		Table_Memory t = new Table_Memory();
		t.setName("holes");
		for (String c : new String[] { Guard.X_COLUMN, Guard.Y_COLUMN, "d1", "t1", "d2", "t2" })
			t.column_append(c, DataType.Double);
		int row = t.row_increment();
		double[] values = { 0, 0, 10, 0.02, 30, 0.02 + 20 / 1500.0 };
		for (int c = 0; c < values.length; c++)
			t.putDouble(row, c, values[c]);
		Guard guard = new Guard();
		guard.setTable(t);
		RefractionContext.getInstance().setGuard(guard);

		// the dialog's layout stops at a hidden layout constraint: its rows are filled here as its combos would be
		ColumnPickerDialog dialog = new ColumnPickerDialog();
		ArrayList<String> names = guard.getActiveTable().column_listOfNames();
		ArrayList<ColumnPickerDialog.ColumnRow> rows = new ArrayList<ColumnPickerDialog.ColumnRow>();
		// Each row pairs a depth column with its time column, d1 with t1 and d2 with t2, chosen in
		// the name and sort combos.
		for (String[] pick : new String[][] { { "d1", "t1" }, { "d2", "t2" } })
		{
			ColumnPickerDialog.ColumnRow r = dialog.new ColumnRow();
			r.nameCombo.setStringArray(names);
			r.sortCombo.setStringArray(names);
			r.nameCombo.setSelectedItem(pick[0]);
			r.sortCombo.setSelectedItem(pick[1]);
			rows.add(r);
		}
		// The dialog is disposed once its rows exist, since setColumns takes only the rows.
		dialog.dispose();
		guard.setColumns(rows, false);

		assertTrue(guard.isReady());
		float[] times = new float[1];
		// A ray time at 20 m falls halfway between (10 m, 0.02 s) and (30 m, 0.02 + 20 / 1500 s),
		// giving 0.02 + 10 / 1500.
		guard.computeRayTimes(0, 0, 0, new float[] { 20f }, times);
		assertEquals(0.02 + 10 / 1500.0, times[0], 1e-6);
	}

	@Test
	void finishedMappingRenamesOnlyTheThreeChosenColumns() throws Exception
	{
		UpholeConfig config = new UpholeConfig();
		config.columnNames.addAll(Arrays.asList("east", "north", "depth", "time"));
		ColumnMappingPanel page = new ColumnMappingPanel(config);
		page.firstColumnCombo.setSelectedItem("east");
		page.secondColumnCombo.setSelectedItem("depth");
		page.thirdColumnCombo.setSelectedItem("time");
		assertTrue(page.validatePage());

		// Only the three selected columns are renamed: north, at index 1, keeps its name while
		// east, depth and time lose theirs.
		page.replaceSelectedNames();
		ArrayList<String> names = config.columnNames;
		assertEquals("north", names.get(1));
		assertNotEquals("east", names.get(0));
		assertNotEquals("depth", names.get(2));
		assertNotEquals("time", names.get(3));
	}
}
