/*
 * Tests the trace table panel: its refresh button showing the project's trace table, and its timer
 * refreshing the project only while auto refresh is checked. Both tests swap parts of the shared
 * RefractionContext and restore them in finally. They also stop the panel's refresh timer so it
 * cannot fire after the test ends.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import java.awt.event.ActionEvent;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTablePanelTest
{
	/** The refresh button shows the trace table that the project holds now, one row a trace and its row number first. */
	@Test
	void theRefreshButtonShowsTheProjectsTraceTable(@TempDir Path dir) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		ITraceTable_Wrapper previous = context.getTraceTableWrapper();
		Table_Memory rows = new Table_Memory();
		rows.column_append("Shot", DataType.Int);
		rows.column_append("Channel", DataType.Int);
		for (int row = 0; row < 4; row++)
		{
			rows.row_increment();
			// Four traces, two per shot: shots 1, 1, 2 and 2 with channels 10 to 13.
			rows.putInt(row, 0, 1 + row / 2);
			rows.putInt(row, 1, 10 + row);
		}
		TraceTable_Huge traces = new TraceTable_Huge(dir.toString(), "Trace", rows, 0);
		traces.appendTable(rows);
		TraceTablePanel panel = null;
		try
		{
			// The wrapper is cleared before the panel is built, so whatever the panel shows
			// afterwards can only come from the refresh click.
			context.setTraceTableWrapper(null);
			panel = new TraceTablePanel();
			// the wrapper's own table name is a hidden string: this one hands on the trace table
			context.setTraceTableWrapper((ITraceTable_Wrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ITraceTable_Wrapper.class }, (proxy, method, args) -> method.getName().equals("traceTable") ? traces : null));
			panel.refreshButton.doClick();
			TableModel model = panel.tablePanel.getTable().getModel();
			assertTrue(model instanceof TraceTableModel);
			assertEquals(4, model.getRowCount());
			// The model puts a row-number column first, so the two trace columns make three and
			// Channel sits at column 2. Row 3 shows the number 3 and channel 13.
			assertEquals(3, model.getColumnCount());
			assertEquals("Channel", model.getColumnName(2));
			assertEquals("3", model.getValueAt(3, 0));
			assertEquals(13, Integer.parseInt(model.getValueAt(3, 2).toString().trim()));
		}
		finally
		{
			if (panel != null) panel.refreshTimer.stop();
			context.setTraceTableWrapper(previous);
		}
	}

	/** The hourly timer brings the project up to date only while the auto refresh box is checked. */
	@Test
	void theHourlyRefreshRunsOnlyWhenEnabled() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		Table_Abstract previous = context.receiverTable();
		Table_Memory receivers = new Table_Memory();
		receivers.column_append("Station", DataType.Int);
		receivers.putInt(receivers.row_increment(), 0, 101);
		TraceTablePanel panel = new TraceTablePanel();
		try
		{
			context.setReceiverTable(receivers, "Station");
			// Receiver 102 is added after setReceiverTable, so only a refresh can put it into the
			// receiver index map.
			receivers.putInt(receivers.row_increment(), 0, 102);
			// The event names the refresh timer as its source, as a tick would. With auto refresh
			// unchecked the map stays unchanged; once checked, 102 maps to row 1.
			panel.actionPerformed(new ActionEvent(panel.refreshTimer, ActionEvent.ACTION_PERFORMED, null));
			assertFalse(context.getReceiverIndexMap().containsKey(102));
			panel.autoRefreshBox.setSelected(true);
			panel.actionPerformed(new ActionEvent(panel.refreshTimer, ActionEvent.ACTION_PERFORMED, null));
			assertEquals(1, context.getReceiverIndexMap().get(102));
		}
		finally
		{
			panel.refreshTimer.stop();
			context.setReceiverTable(previous, "Station");
		}
	}
}
