/*
 * Checks that editing a text cell through the table model writes the new value to the table;
 * values of one, two and four characters are each read back right after being set.
 */
package com.BrasaLin.Data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import org.junit.jupiter.api.Test;

class EditableTableModelTest
{
	@Test
	void shortEditsAreWrittenToTheTable() throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.column_append("Name", DataType.Text);
		table.row_increment();
		// The table has one text column and one row, so cell (0, 0) is its only cell.
		EditableTableModel model = new EditableTableModel(table);

		model.setValueAt("X", 0, 0);
		assertEquals("X", model.getValueAt(0, 0));
		model.setValueAt("ab", 0, 0);
		assertEquals("ab", model.getValueAt(0, 0));
		model.setValueAt("Elev", 0, 0);
		assertEquals("Elev", model.getValueAt(0, 0));
	}
}
