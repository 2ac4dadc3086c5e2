/*
 * Builds a three-row Shots table with one column of each DataType. It then checks a binary save
 * and reload, column lookup that ignores case, and the ShotID-to-row map. It also checks row
 * deletion, and that columns parked in unused storage give their values back when a column of the
 * same name and type is appended again.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Map.HashMap_Integer;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Table_MemoryTest
{
	static Table_Memory shots() throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("Shots");
		// column_append returns the new column's index, so these six are 0 to 5 in the order
		// appended.
		int id = table.column_append("ShotID", DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int label = table.column_append("Label", DataType.Text);
		int pick = table.column_append("Pick", DataType.Float);
		int key = table.column_append("Key", DataType.Long);
		int live = table.column_append("Live", DataType.Bool);
		for (int row = 0; row < 3; row++)
		{
			table.row_increment();
			table.putInt(row, id, 100 + row);
			table.putDouble(row, x, 25.0 * row);
			table.putString(row, label, "S" + row);
			table.putFloat(row, pick, 0.5f * row);
			table.putLong(row, key, 10000000000L + row);
			table.putBool(row, live, row != 1);
		}
		return table;
	}

	@Test
	void binaryFileHoldsNameColumnsAndRows(@TempDir Path dir) throws Exception
	{
		String path = new File(dir.toFile(), "shots.bin").getPath();
		shots().saveBinary(path);
		Table_Memory read = new Table_Memory();
		read.readBinary(path);
		assertEquals("Shots", read.name());
		assertEquals(3, read.row_count());
		// The lowercase name still finds Label, so lookup ignores case.
		assertEquals(DataType.Text, read.column_type(read.column_indexOfColumn("label")));
		assertEquals(50.0, read.getDouble(2, read.column_indexOfColumn("X")));
		assertEquals("S1", read.getString(1, 2));
		assertEquals(1.0f, read.getFloat(2, 3));
		assertEquals(10000000002L, read.getLong(2, 4));
		assertFalse(read.getBool(1, 5));
		assertTrue(read.getBool(2, 5));
	}

	@Test
	void rowsColumnsAndMaps() throws Exception
	{
		Table_Memory table = shots();
		// ShotID already exists at index 0, so the differently cased name returns it instead of
		// adding a column.
		assertEquals(0, table.column_append("shotid", DataType.Int), "an existing column is kept");
		HashMap_Integer rows = table.createMapID();
		// The map goes from ShotID value to row: 102 was written to row 2.
		assertEquals(2, rows.get(102));
		table.row_delete(0);
		assertEquals(2, table.row_count());
		// Deleting row 0 moves the later rows up, so row 0 now holds ShotID 101 and only rows 0
		// and 1 remain.
		assertEquals(101, table.getInt(0, 0));
		assertThrows(Exception.class, () -> table.getInt(2, 0));
		assertEquals(-1, table.column_indexOfColumn("Y"));
		// columns moved aside come back with their values
		table.moveColumnsToUnusedStorage();
		assertEquals(0, table.column_count());
		table.column_append("X", DataType.Double);
		table.deleteColumnsInUnusedStorage();
		// The restored X keeps its values across the deletion: row 1 was row 2 before, so it holds
		// 25.0 times 2.
		assertEquals(50.0, table.getDouble(1, 0));
	}
}
