/*
 * Checks how the exception monitor panel reacts to ExceptionMonitor.add. The status label turns
 * red and the entry table shows one row per monitor entry. Selecting the newest row makes that
 * entry itself the detail table's model.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ExceptionMonitorPanelTest
{
	@Test
	void newExceptionIsListedAndItsDetailShownWhenSelected()
	{
		ExceptionMonitorPanel panel = new ExceptionMonitorPanel();
		// Setting blue first means that the red read afterwards can only come from the new
		// exception.
		panel.statusLabel.setForeground(Color.blue);
		ExceptionMonitor.add(new IllegalStateException("test failure"));
		assertEquals(Color.red, panel.statusLabel.getForeground());

		int last = ExceptionMonitor.instance().getEntryCount() - 1;
		assertEquals(ExceptionMonitor.instance().getEntryCount(), panel.entryTable.getTable().getRowCount());
		panel.entryTable.getTable().getSelectionModel().setSelectionInterval(last, last);
		assertSame(ExceptionMonitor.instance().getEntry(last), panel.detailTable.getTable().getModel());
	}
}
