/*
 * Runs the derived-column checks from DerivedColumnTest against the weighted column. Appending the
 * computed column must fill every shot and receiver row with the plane's x + y, and processing one
 * row of the pick table must add one sample to the grid. Both checks run under each verbose
 * setting.
 */
package com.BrasaLin.Data.TraceTable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class WeightedColumnTest
{
	@Test
	void appendingFillsEveryShotAndReceiverRowInANewColumn() throws Throwable
	{
		TraceTableScannerTest.underEachVerboseSetting(() -> {
			WeightedColumn column = new WeightedColumn(DerivedColumnTest.traces(), "Pick", "Delay", 100.0, 10.0, new DerivedColumnTest.PlaneGrid());
			column.session = new RefractionContext();
			column.shotTable = DerivedColumnTest.stations();
			column.receiverTable = DerivedColumnTest.stations();
			column.sourceXColumn = column.recXColumn = 1;
			column.sourceYColumn = column.recYColumn = 2;
			// Here the fill is started by appendComputedColumn rather than onComplete.
			column.appendComputedColumn();
			DerivedColumnTest.assertFilled(column.shotTable);
			DerivedColumnTest.assertFilled(column.receiverTable);
		});
	}

	@Test
	void tracesOfTheInputColumnAreSampled() throws Throwable
	{
		TraceTableScannerTest.underEachVerboseSetting(() -> {
			DerivedColumnTest.PlaneGrid grid = new DerivedColumnTest.PlaneGrid();
			WeightedColumn column = new WeightedColumn(DerivedColumnTest.picks(new ArrayList<Long>()), "Pick", "Delay", 100.0, 10.0, grid);
			// As in the derived-column test, the row is read from this proxy rather than from the
			// constructor's.
			column.traceTable = DerivedColumnTest.picks(new ArrayList<Long>());
			column.distance = 50.0;
			column.processRow();
			assertEquals(1, grid.samples);
		});
	}
}
