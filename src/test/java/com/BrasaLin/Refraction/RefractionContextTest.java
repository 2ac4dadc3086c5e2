/*
 * Tests the shared refraction context and the AngleTools helpers that read it. Shot and receiver
 * station tables are indexed by station number, per-station attributes fall back to defaults, and
 * station values feed interpolation grids, profile columns and point layers. The context is one
 * instance for the whole run, so both tables are cleared after each test to keep one test's
 * stations out of the next.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Math.InterpolationGrid;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RefractionContextTest {

	/**
	 * Builds a station table with a station-number column, the x and y columns named by AngleTools
	 * and an elevation column, with one row per station number.
	 */
	static Table_Memory stations(int[] numbers, double[] x, double[] y, double[] elev) throws Exception {
		Table_Memory table = new Table_Memory();
		int n = table.column_append("Station", DataType.Int);
		int xi = table.column_append(AngleTools.xColumn, DataType.Double);
		int yi = table.column_append(AngleTools.yColumn, DataType.Double);
		int ei = table.column_append("Elev0", DataType.Double);
		for (int i = 0; i < numbers.length; i++) {
			int row = table.row_increment();
			table.putInt(row, n, numbers[i]);
			table.putDouble(row, xi, x[i]);
			table.putDouble(row, yi, y[i]);
			table.putDouble(row, ei, elev[i]);
		}
		return table;
	}

	@AfterEach
	void clearTables() throws Exception {
		RefractionContext.getInstance().setShotTable(null, "");
		RefractionContext.getInstance().setReceiverTable(null, "");
	}

	@Test
	void stationTablesAreIndexedByStationNumberAndReindexedOnRefresh() throws Exception {
		RefractionContext context = RefractionContext.getInstance();
		assertSame(context, RefractionContext.getInstance());
		// The station numbers are out of order, so 105 sits at row 1; the map goes from station
		// number to row index.
		Table_Memory receivers = stations(new int[] { 101, 105, 103 }, new double[] { 0, 50, 100 }, new double[3], new double[3]);
		context.setReceiverTable(receivers, "Station");
		assertEquals(1, context.getReceiverIndexMap().get(105));
		assertFalse(context.getReceiverIndexMap().containsKey(102));
		// A row added after the table was set is not in the map until refresh rebuilds it; column
		// 0 is the station column, so 102 maps to the new row 3.
		int row = receivers.row_increment();
		receivers.putInt(row, 0, 102);
		context.refresh();
		assertEquals(3, context.getReceiverIndexMap().get(102));
	}

	@Test
	void stationAttributesFallBackToTheirDefaults() {
		RefractionContext context = RefractionContext.getInstance();
		// Station 7 has its own value and station 8 falls back to the receiver default; shots have
		// neither, so they give 0.
		context.setDefault("Receivers", "Angle", 0.25);
		context.setValue("Receivers", "Angle", 7, 1.5);
		assertEquals(1.5, context.getValue("Receivers", "Angle", 7), 0.0);
		assertEquals(0.25, context.getValue("Receivers", "Angle", 8), 0.0);
		assertEquals(0.0, context.getValue("Shots", "Angle", 7), 0.0);
	}

	@Test
	void gridsAndProfilesFollowTheStationValues() throws Exception {
		RefractionContext context = RefractionContext.getInstance();
		// One shot at x 500 with elevation 30, and three receivers at x 0, 250 and 1000 with
		// elevations 10, 20 and 40.
		context.setShotTable(stations(new int[] { 1 }, new double[] { 500 }, new double[] { 0 }, new double[] { 30 }), "Station");
		context.setReceiverTable(stations(new int[] { 1, 2, 3 }, new double[] { 0, 250, 1000 }, new double[] { 0, 0, 0 },
				new double[] { 10, 20, 40 }), "Station");

		// At x 500 the grid returns the shot's 30 rather than the 26.7 that a receivers-only line
		// between 250 and 1000 would give.
		InterpolationGrid grid = AngleTools.createGrid(50, 50, "Elev0", true);
		assertEquals(20.0, grid.interpolate(250, 0), 1.0);
		assertEquals(30.0, grid.interpolate(500, 0), 1.0);

		Table_Memory profile = new Table_Memory();
		profile.column_append("PX", DataType.Double);
		profile.column_append("PY", DataType.Double);
		for (double x : new double[] { 250, 510, 5000 }) {
			int row = profile.row_increment();
			profile.putDouble(row, 0, x);
			profile.putDouble(row, 1, 0);
		}
		// Each profile point takes the value of a station within 100 m; the point at 510 is 260 m
		// from the nearest receiver, so without shots it gets 0.
		AngleTools.computeColumns(profile, 100, false);
		int elev = profile.column_indexOfColumn("Elev0");
		assertEquals(20.0, profile.getDouble(0, elev), 1e-9);
		assertEquals(0.0, profile.getDouble(1, elev), 0.0); // receivers only: none within 100 m
		// Adding the shots puts the shot at 500 within 10 m of the point at 510, while 5000 stays
		// far from every station.
		AngleTools.computeColumns(profile, 100, true);
		assertEquals(30.0, profile.getDouble(1, elev), 1e-9);
		assertEquals(0.0, profile.getDouble(2, elev), 0.0);
		// Only the column that was asked for is added to the profile.
		assertTrue(profile.column_exists("Elev0"));
		assertFalse(profile.column_exists("Vel0"));

		// isColumnAvailable reports Elev0, which the station tables hold, and not Vel0, which no
		// table has.
		assertTrue(AngleTools.isColumnAvailable("Elev0", false, true));
		assertFalse(AngleTools.isColumnAvailable("Vel0", true, true));
		// The point layer is found by table name, so the receiver table is named first; an unknown
		// name such as Wells gives a layer with no table.
		context.receiverTable().setName("Receivers");
		assertSame(context.receiverTable(), AngleTools.createPointPaintable("Receivers", "Elev0").getTable());
		assertEquals(null, AngleTools.createPointPaintable("Wells").getTable());
	}
}
