/*
 * Builds a TraceTable_Huge on disk from a six-row template table. It checks appending and
 * reopening, loading ensembles by a column value or by trace index, writing one header back, and
 * running out of spare column slots.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTable_HugeTest
{
	static Table_Memory traces() throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("Trace");
		table.column_append("Shot", DataType.Int);
		table.column_append("Receiver", DataType.Int);
		table.column_append("Pick", DataType.Float);
		table.column_append("Index", DataType.Long);
		// Rows 0 to 2 are Shot 1 and rows 3 to 5 are Shot 2. Receiver cycles 10, 11, 12, Pick is
		// 100 plus the row, and Index equals the row.
		for (int row = 0; row < 6; row++)
		{
			table.row_increment();
			table.putInt(row, 0, 1 + row / 3);
			table.putInt(row, 1, 10 + row % 3);
			table.putFloat(row, 2, 100f + row);
			table.putLong(row, 3, row);
		}
		return table;
	}

	@Test
	void appendedRowsAreWrittenAndReopened(@TempDir Path dir) throws Exception
	{
		TraceTable_Huge table = new TraceTable_Huge(dir.toString(), "Trace", traces(), 1);
		// The constructor takes the columns from the template but not its rows, so these six
		// appended rows are all the reopened table holds.
		assertEquals(6, table.appendTable(traces()));
		table.finishedAppending(null);

		TraceTable_Huge reopened = new TraceTable_Huge(dir.toString(), "Trace");
		assertEquals(6, reopened.rowCount());
		assertEquals(105f, reopened.getFloat(5, reopened.column_indexOfColumn("Pick")));
		// The fragment "rec" finds "Receiver" despite the different case.
		assertEquals(List.of("Receiver"), reopened.columns("rec"));
	}

	@Test
	void ensemblesFilledFromRowsMergeTheirHeadersBack(@TempDir Path dir) throws Exception
	{
		TraceTable_Huge table = new TraceTable_Huge(dir.toString(), "Trace", traces(), 1);
		table.appendTable(traces());
		Ensemble shot = new Ensemble();
		table.populateEnsemble(shot, "Shot", 2, 2);
		// The arguments 2 and 2 select the Shot 2 rows, 3 to 5, so the first trace carries Pick
		// 103.
		assertEquals(3, shot.traceCount());
		// Header entries take the table name, Trace, as their group.
		int pick = shot.dictionary().getEntryIndex("Trace", "Pick");
		assertEquals(103.0, shot.trace(0).header().getDouble(pick));

		shot.trace(1).header().putDouble(pick, 7.0);
		table.mergeHeaderValue(shot, "Pick");
		assertEquals(7f, table.getFloat(4, 2));
		// Trace 1 of the ensemble came from row 4, so only that row takes the new 7, and row 3
		// keeps 103.
		assertEquals(103f, table.getFloat(3, 2));
	}

	@Test
	void tracesLoadedElsewhereFindTheirRowsByTraceIndex(@TempDir Path dir) throws Exception
	{
		TraceTable_Huge table = new TraceTable_Huge(dir.toString(), "Trace", traces(), 1);
		table.appendTable(traces());
		Ensemble loaded = new Ensemble();
		int index = loaded.dictionary().addEntry("Trace", "Index", DataType.Long);
		loaded.addTrace().header().putLong(index, 4);
		// The trace's Index of 4 finds row 4, giving Pick 104 and Receiver 10 + 4 % 3 = 11.
		table.populateEnsembleUsingTraceIndex(loaded);
		assertEquals(104.0, loaded.trace(0).header().getDouble(loaded.dictionary().getEntryIndex("Trace", "Pick")));
		assertEquals(11.0, loaded.trace(0).header().getDouble(loaded.dictionary().getEntryIndex("Trace", "Receiver")));
	}

	@Test
	void spareColumnSlotsRunOut(@TempDir Path dir) throws Exception
	{
		TraceTable_Huge table = new TraceTable_Huge(dir.toString(), "Trace", traces(), 1);
		assertFalse(table.needToExpandTableMemory(DataType.Float));
		table.column_append("Pick2", DataType.Float);
		// Adding one Float column uses up the spare Float slot, so a further one would need the
		// table memory expanded.
		assertTrue(table.needToExpandTableMemory(DataType.Float));
		assertThrows(Exception.class, () -> table.populateEnsemble(new Ensemble(), "Missing", 0, 1));
	}
}
