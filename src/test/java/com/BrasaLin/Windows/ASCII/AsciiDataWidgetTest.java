/*
 * Tests a field editor widget. The add and delete buttons add and remove rows of its format,
 * selecting a table row makes it the format's selected field, and a column range dragged in the
 * viewer is stored on that field with start and end in order.
 */
package com.BrasaLin.Windows.ASCII;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

class AsciiDataWidgetTest
{
	@Test
	void rangeDraggedInTheViewerSetsTheSelectedField()
	{
		AsciiDataWidget widget = new AsciiDataWidget(false, true, null);
		widget.actionPerformed(new ActionEvent(widget.addButton, 0, ""));
		widget.actionPerformed(new ActionEvent(widget.addButton, 0, ""));
		AsciiFormat format = widget.getTableModel();
		assertEquals(2, format.getRowCount());

		widget.table.getSelectionModel().setSelectionInterval(1, 1);
		assertEquals(1, format.selectedRow);
		// The range arrives as 12 to 7 and is stored as start 7 and end 12; the table selection
		// stays on row 1.
		widget.onRangeSelected(widget.getPager(), 12, 7);
		assertEquals(7, format.getFields().get(1).startColumn);
		assertEquals(12, format.getFields().get(1).endColumn);
		assertEquals(1, widget.table.getSelectedRow());

		widget.actionPerformed(new ActionEvent(widget.deleteButton, 0, ""));
		assertEquals(1, format.getRowCount());
	}
}
