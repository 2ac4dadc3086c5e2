/*
 * Tests the derived-column scanner with stub data: a plane grid whose value at (x, y) is x + y,
 * proxy trace tables, and three-row station tables. One test fills the shot and receiver tables on
 * completion and checks the appended fourth column against the plane. The other feeds one row and
 * counts the samples the grid receives. Both run once with the scanner's verbose setting off and
 * once with it on. Other tests in this package reuse these helpers.
 */
package com.BrasaLin.Data.TraceTable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DerivedColumnTest
{
	/** A surface whose value at a point is x + y. */
	static class PlaneGrid extends InterpolationGrid
	{
		/**
		 * Counts addSample calls; clear and smooth do nothing, so the plane stays exact.
		 */
		int samples;
		@Override public void addSample(double x, double y, float value, float weight) { samples++; }
		@Override public void clear() {}
		@Override public void smooth(int passes) {}
		@Override public float interpolate(double x, double y) { return (float) (x + y); }
	}

	static ITraceTable traces()
	{
		return (ITraceTable) Proxy.newProxyInstance(ITraceTable.class.getClassLoader(), new Class<?>[] { ITraceTable.class },
				(proxy, method, args) -> method.getName().equals("column_exists") ? (Object) false : null);
	}

	/** A trace table whose column 0 holds 100 in every row, recording the rows written. */
	static ITraceTable picks(List<Long> written)
	{
		return (ITraceTable) Proxy.newProxyInstance(ITraceTable.class.getClassLoader(), new Class<?>[] { ITraceTable.class },
				(proxy, method, args) -> {
					switch (method.getName())
					{
						case "column_exists": return true;
						case "column_indexOfColumn": return 0;
						case "getFloat": return 100f;
						// There is no break, so after recording the row, putFloat falls through to
						// the default and returns null.
						case "putFloat": written.add((Long) args[0]);
						default: return null;
					}
				});
	}

	/** A station table of three rows: a column of 5s, then X and Y. */
	static Table_Memory stations() throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.column_append("Other", DataType.Double);
		table.column_append("X", DataType.Double);
		table.column_append("Y", DataType.Double);
		for (int row = 0; row < 3; row++)
		{
			table.row_increment();
			table.putDouble(row, 0, 5.0);
			table.putDouble(row, 1, 10.0 * row);
			// X is 0, 10 and 20 and Y is 1, so the plane gives 1, 11 and 21.
			table.putDouble(row, 2, 1.0);
		}
		return table;
	}

	static void assertFilled(Table_Abstract table) throws Exception
	{
		// The table must have three station columns plus the new one. The first column must keep
		// its 5s, and the new column at index 3 must hold 10 * row + 1.
		assertEquals(4, table.column_count());
		for (int row = 0; row < 3; row++)
		{
			assertEquals(5.0, table.getDouble(row, 0));
			assertEquals(10.0 * row + 1.0, table.getDouble(row, 3));
		}
	}

	@Test
	void completionFillsEveryShotAndReceiverRowInANewColumn() throws Throwable
	{
		TraceTableScannerTest.underEachVerboseSetting(() -> {
			DerivedColumn column = new DerivedColumn(traces(), "Pick", "Delay", 100.0, 10.0, new PlaneGrid());
			column.session = new RefractionContext();
			column.shotTable = stations();
			column.receiverTable = stations();
			// X and Y sit at columns 1 and 2 of both station tables.
			column.sourceXColumn = column.recXColumn = 1;
			column.sourceYColumn = column.recYColumn = 2;
			column.onComplete();
			assertFilled(column.shotTable);
			assertFilled(column.receiverTable);
		});
	}

	@Test
	void tracesOfTheInputColumnAreSampled() throws Throwable
	{
		TraceTableScannerTest.underEachVerboseSetting(() -> {
			PlaneGrid grid = new PlaneGrid();
			DerivedColumn column = new DerivedColumn(picks(new ArrayList<Long>()), "Pick", "Delay", 100.0, 10.0, grid);
			// The scanner reads from this second proxy, not from the one handed to the
			// constructor.
			column.traceTable = picks(new ArrayList<Long>());
			column.distance = 50.0;
			column.processRow();
			// One processed row at distance 50 must add exactly one sample to the grid.
			assertEquals(1, grid.samples);
		});
	}
}
