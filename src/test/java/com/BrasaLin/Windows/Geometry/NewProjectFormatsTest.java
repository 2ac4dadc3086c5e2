/*
 * Writes the built-in "S" format of project "north" to its file, then reads it back through a new
 * GeometryIndex. It parses one fixed-width point record with it into a Table_Memory and checks the
 * named columns. The "X" format has no saved file, so it falls back to the built-in field list.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The new geometry project's built-in formats (NewProjectDialog.saveProject): written to the project's format
 * files, read back by the project when it opens again, and the built-in one where a project has none yet.
 * The store's own keys are hidden strings, empty here: the test names its keys.
 */
class NewProjectFormatsTest
{
	@Test
	void writtenFormatIsReadBackAndReadsAnSpsPointRecord(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		// A new GeometryIndex is used to read, so the text comes from the file and not from the
		// object that wrote it.
		new GeometryIndex("north").getAsciiFile("S").writeText();

		AsciiFormat points = new GeometryIndex("north").getAsciiFile("S");
		points.readText();
		Table_Memory table = new Table_Memory();
		// createColumns adds the format's columns, so the named lookups below find them.
		points.createColumns(table);
		points.parseLine(table, String.format("S%10.2f%10.2f  %1d%-2s%4d%4.1f%4d%2d%6.1f%9.1f%10.1f%6.1f%3d%6s",
				2001.0, 1101.0, 1, "A1", 0, 0.0, 0, 0, 0.0, 612345.6, 4123456.7, 123.4, 112, "000000"), 0);
		assertEquals(2001.0, table.getDouble(0, table.column_indexOfColumn("Line")));
		assertEquals(1101.0, table.getDouble(0, table.column_indexOfColumn("Point")));
		assertEquals(612345.6, table.getDouble(0, table.column_indexOfColumn("Easting")));
		assertEquals(4123456.7, table.getDouble(0, table.column_indexOfColumn("Northing")));
		assertEquals(123.4, table.getDouble(0, table.column_indexOfColumn("Elevation")));

		// a project without a saved relation format gets the built-in one
		AsciiFormat relations = new GeometryIndex("north").getAsciiFile("X");
		// No relation format was written for this project, so the fields come from the built-in
		// one.
		relations.readValues();
		assertEquals("Tape", relations.getFields().get(0).name);
		// The last built-in field ends at column 80, the same record width as the point line
		// above.
		assertEquals(80, relations.getFields().get(relations.getFields().size() - 1).endColumn);
	}
}
