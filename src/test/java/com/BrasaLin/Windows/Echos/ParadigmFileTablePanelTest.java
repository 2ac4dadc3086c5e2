/*
 * Checks that valueChanged takes the selected index from the selection model, not from the event's
 * range: the event spans rows 0 to 3, but only row 3 is selected.
 */
package com.BrasaLin.Windows.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import org.junit.jupiter.api.Test;

class ParadigmFileTablePanelTest
{
	@Test
	void theSelectedIndexIsTheRowSelectedAfterAMove()
	{
		ParadigmFileTablePanel panel = new ParadigmFileTablePanel();
		ListSelectionModel selection = panel.tableView.getTable().getSelectionModel();
		selection.setSelectionInterval(3, 3);
		// a move from row 0 to row 3 reports the changed range 0..3
		panel.valueChanged(new ListSelectionEvent(selection, 0, 3, false));
		assertEquals(3, panel.selectedIndex);
	}
}
