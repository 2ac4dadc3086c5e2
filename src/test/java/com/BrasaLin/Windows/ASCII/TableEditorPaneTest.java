/*
 * Tests the ASCII table editor pane end to end. A temporary file holds three data lines and one
 * blank line. It is queried first with a format that has no fields, then with two fixed-column
 * fields. Each run checks the table the pane reads and whether its add button is enabled.
 */
package com.BrasaLin.Windows.ASCII;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ASCII table editor: its query reads the data file through the editor's format into the table it shows. */
class TableEditorPaneTest
{
	@Test
	void queryReadsTheDataFileThroughTheFormat(@TempDir Path dir) throws Exception
	{
		// The blank third line reads as no row, so the three number lines give the 3 rows asserted
		// below.
		Path data = Files.writeString(dir.resolve("stations.txt"), "101  12.5\n102  13.0\n\n103  14.5\n");
		TableEditorPane pane = new TableEditorPane();

		// The query text is the data file's path.
		pane.sourcePanel.setQuery(data.toString());
		pane.runQuery();
		assertNull(pane.table, "no field in the format: nothing is read");
		assertFalse(pane.addButton.isEnabled());

		AsciiFormat format = pane.sourcePanel.getTableModel();
		format.addRow();
		format.addRow();
		// Field 0 takes columns 1 to 3 (the station number, e.g. "101"), and field 1 takes columns
		// 5 to 9, which hold the second number.
		format.setRange(0, 1, 3);
		format.setRange(1, 5, 9);
		// Only the first field is made Int; the second keeps its default type and is read back
		// below with getDouble.
		format.getFields().get(0).dataType = DataType.Int;
		pane.runQuery();
		assertEquals(3, pane.dataTable.getRowCount());
		assertEquals(102, pane.table.getInt(1, 0));
		assertEquals(14.5, pane.table.getDouble(2, 1));
		assertTrue(pane.addButton.isEnabled(), "a read table can be added to the database");
	}
}
