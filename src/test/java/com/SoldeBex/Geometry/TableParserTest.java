/*
 * Feeds shot ensembles to a TableParser over an empty Shot table. It checks that each ShotID gets
 * one row and that a second position for the same ID is logged once as a conflict. It also checks
 * how conflicts are saved as CSV, and how marine mode compares positions on a bin grid.
 */
package com.SoldeBex.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableParserTest
{
	// traces of one shot: ID, line, X
	static Ensemble shot(int id, double x, int traces) throws Exception
	{
		Ensemble ensemble = new Ensemble();
		int idEntry = ensemble.dictionary().addEntry("Shot", "ShotID", DataType.Int);
		int lineEntry = ensemble.dictionary().addEntry("Shot", "Line", DataType.Int);
		int xEntry = ensemble.dictionary().addEntry("Shot", "X", DataType.Double);
		for (int t = 0; t < traces; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(idEntry, id);
			trace.header().putInt(lineEntry, 3);
			trace.header().putDouble(xEntry, x);
		}
		return ensemble;
	}

	@Test
	void oneRowPerIdAndConflictsForOtherPositions(@TempDir Path dir) throws Exception
	{
		Table_Memory store = new Table_Memory();
		store.setName("Shot");
		TableParser parser = new TableParser(store);
		parser.handleEnsemble(shot(1, 100.0, 3));
		parser.handleEnsemble(shot(2, 200.0, 2));
		parser.handleEnsemble(shot(1, 100.2, 1));
		assertEquals(2, store.row_count());
		assertEquals(0, parser.totalConflicts(), "closer than half a unit is the same position");

		parser.handleEnsemble(shot(1, 150.0, 2));
		// Both traces of the 150.0 shot disagree with the stored 100.0, but that pair of values is
		// logged once.
		assertEquals(1, parser.totalConflicts(), "the same conflicting value counts once");
		// The conflict for ShotID 1 records the line and, per column, the stored value.
		TableParserConflict conflict = parser.conflicts().get(1);
		assertEquals(3, conflict.line);
		assertEquals(100.0, conflict.columns.get(0).value);

		String path = new File(dir.toFile(), "conflicts.csv").getPath();
		parser.saveConflicts(path);
		// A line starts with the ID, the column name, the stored value and the new value.
		assertEquals("1,X,100.0,150.0,0", Files.readAllLines(Path.of(path)).get(0));
	}

	@Test
	void marineModeComparesOnTheBinGrid() throws Exception
	{
		Table_Memory store = new Table_Memory();
		store.setName("Shot");
		TableParser parser = new TableParser(store);
		parser.marineMode = true;
		parser.marineBinSize = 12.5;
		parser.handleEnsemble(shot(1, 100.0, 1));
		// On a 12.5 grid, 100, 103 and 110 are 8, 8.24 and 8.8 bins. Rounded, the first two share
		// bin 8 and 110 falls in bin 9.
		parser.handleEnsemble(shot(1, 103.0, 1));
		assertEquals(0, parser.totalConflicts());
		parser.handleEnsemble(shot(1, 110.0, 1));
		assertEquals(1, parser.totalConflicts());
	}
}
