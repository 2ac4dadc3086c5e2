/*
 * Lists the entries of the shared ExceptionMonitor in an upper table and shows the selected
 * entry's own table of details below it. The monitor object itself is the upper table's model. The
 * panel registers with the monitor's listener controller, so each ExceptionAdded message clears
 * the details, refreshes the upper table and shows a red notice. The save button asks the monitor
 * to save its state and shows the returned message in blue.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ExceptionMonitorEntry;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ExceptionMonitorPanel extends LinearLayoutWidget implements ActionListener, ListSelectionListener, GenericObjectListener.Listener
{
	protected JButton saveButton;
	protected JLabel statusLabel;

	protected TableScrollPane entryTable = new TableScrollPane();
	/**
	 * Holds the selected entry's model, or an empty model when nothing valid is selected.
	 */
	protected TableScrollPane detailTable = new TableScrollPane();

	/**
	 * Index 0 is the status notice, 1 the heading above the detail table and 2 the save button
	 * caption.
	 */
	private static final String[] texts;
	static
	{
		//@formatter:off
		// Decodes the obfuscated string table
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = ' ';
		int position = -1;
		while (!packed.isEmpty())
		{
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0: mask = 78; break;
					case 1: mask = 61; break;
					case 2: mask = 67; break;
					case 3: mask = 57; break;
					case 4: mask = 2; break;
					case 5: mask = 100; break;
					default: mask = 87; break;
				}
				chars[index] = (char) (chars[index] ^ (77 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength)
			{
				partLength = packed.charAt(position);
				continue;
			}
			break;
		}
		texts = decoded;
		//@formatter:on
	}

	public ExceptionMonitorPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		try
		{
			LinearLayoutWidget panel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			saveButton = panel.createButton(texts[2], this, 0);
			statusLabel = panel.createLabel("", 0, 10);

			addComponent(entryTable, 10);
			addComponent(new JLabel(texts[1]), 0);
			addComponent(detailTable, 10);

			entryTable.getTable().setModel(ExceptionMonitor.instance());
			entryTable.getTable().getSelectionModel().addListSelectionListener(this);

			entryTable.setColumnWidth(0, 410);
			entryTable.setColumnWidth(1, 310);

			ExceptionMonitor.instance().getListenerController().addListener(this);

			resetView();
			// resetView also sets the red notice, so blanking the label here leaves the status
			// empty until the first exception is added.
			statusLabel.setText("");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void resetView()
	{
		try
		{
			// A fresh empty model drops the old details, since after the data change the selected
			// row may no longer point at the same entry.
			detailTable.getTable().setModel(new DefaultTableModel());
			ExceptionMonitor.instance().fireTableDataChanged();
			statusLabel.setText(texts[0]);
			statusLabel.setForeground(Color.red);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object object)
	{
		try
		{
			// Only a message from the monitor singleton that is an ExceptionMonitor.Message equal
			// to ExceptionAdded resets the view; anything else is ignored.
			if (sender != ExceptionMonitor.instance()) return;
			if (object == null) return;
			if (!(object instanceof ExceptionMonitor.Message)) return;

			ExceptionMonitor.Message message = (ExceptionMonitor.Message) object;
			if (message == ExceptionMonitor.Message.ExceptionAdded) resetView();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			// Cleared first, so an empty selection or a missing entry leaves the detail table
			// blank rather than showing the previous entry.
			detailTable.getTable().setModel(new DefaultTableModel());

			int[] selectedRows = entryTable.getTable().getSelectedRows();
			if (selectedRows == null) return;
			if (selectedRows.length < 1) return;

			// With several rows selected only the first is shown, e.g. rows {2, 5} show entry 2.
			ExceptionMonitorEntry entry = ExceptionMonitor.instance().getEntry(selectedRows[0]);
			if (entry == null) return;

			detailTable.getTable().setModel(entry);

			// Widths are set after setModel because a new model can rebuild the table's columns.
			detailTable.setColumnWidth(0, 410);
			detailTable.setColumnWidth(1, 310);
			detailTable.setColumnWidth(3, 310);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == saveButton)
			{
				String message = ExceptionMonitor.instance().saveCurrentState();
				statusLabel.setText(message);
				// Blue sets this result apart from the red notice that resetView shows.
				statusLabel.setForeground(Color.blue);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
