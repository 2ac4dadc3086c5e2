/*
 * Tests a fixed-column text format, where each field has a start and end column and a data type.
 * createColumns adds a table column per field, parseLine appends one row per line, and bindTable
 * maps the fields to an existing table's columns by name. The field list is written through
 * setFileName and read back by load.
 */
package com.BrasaLin.Windows.ASCII;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsciiFormatTest
{
	@Test
	void readsFixedColumnsIntoTableRows() throws Exception
	{
		AsciiFormat format = new AsciiFormat();
		Table_Memory table = new Table_Memory();
		// With no fields there are no columns to create, so false comes back.
		assertFalse(format.createColumns(table));

		format.addRow();
		format.addRow();
		// The range 4 to 1 is stored in order, as start 1 and end 4.
		format.setRange(0, 4, 1);
		format.setRange(1, 6, 10);
		format.getFields().get(0).dataType = DataType.Int;
		assertEquals(1, format.getFields().get(0).startColumn);
		assertEquals(4, format.getFields().get(0).endColumn);
		assertTrue(format.createColumns(table));

		// Counting columns from 1, columns 1 to 4 hold 1001 and 6 to 10 hold 2.5; the last
		// argument is the default for missing or bad values.
		format.parseLine(table, "1001 2.5  ", -1);
		// This line ends before column 10 and holds x, so its second field gets -1.
		format.parseLine(table, "1002 x", -1);
		assertEquals(2, table.row_count());
		assertEquals(1001, table.getInt(0, format.getFields().get(0).column));
		assertEquals(2.5, table.getDouble(0, format.getFields().get(1).column));
		// a short line or a value that isn't a number gives the default
		assertEquals(-1.0, table.getDouble(1, format.getFields().get(1).column));

		// bound to another table, a field without a column of its name is left out
		Table_Memory other = new Table_Memory();
		other.column_append(format.getFields().get(1).name, DataType.Double);
		format.bindTable(other);
		// The Int field has no column of its name in the other table, so its index becomes -1.
		assertEquals(-1, format.getFields().get(0).column);
		assertEquals(0, format.getFields().get(1).column);
	}

	@Test
	void savesAndLoadsItsFields(@TempDir Path dir) throws Exception
	{
		AsciiFormat format = new AsciiFormat();
		format.addRow();
		format.setRange(0, 3, 8);
		// bytePosition goes through save and load along with the range.
		format.getFields().get(0).bytePosition = 73;
		String path = dir.resolve("format.txt").toString();
		// setFileName writes the format to this path and leaves it unmodified, so load can read it
		// back at once.
		format.setFileName(path);
		assertFalse(format.modified);

		AsciiFormat loaded = new AsciiFormat();
		loaded.load(path);
		assertEquals(1, loaded.getRowCount());
		assertTrue(loaded.containsKey(format.getFields().get(0).name));
		assertEquals(3, loaded.getFields().get(0).startColumn);
		assertEquals(8, loaded.getFields().get(0).endColumn);
		assertEquals(73, loaded.getFields().get(0).bytePosition);
	}
}
