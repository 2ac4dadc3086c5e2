/*
 * Shows one table row per Segy_FileHeader.Entry with its name, one-based byte range and current
 * value from the Segy object's binary header. The panel registers with that Segy's listener
 * controller and refreshes the whole table on each notification it sends. The rows themselves
 * never change.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The words of the binary file header of the SEG-Y file (bytes 3201-3600), refreshed when the file changes.
 */
public class BinaryHeaderPanel extends LinearLayoutWidget implements GenericObjectListener.Listener
{
	protected Segy segy;
	protected HeaderModel model = new HeaderModel();
	protected JTable table = new JTable(model);

	public BinaryHeaderPanel(Segy segy)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.segy = segy;
			segy.getListenerController().addListener(this);
			addComponent(new JScrollPane(table), 10);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			// Only events from its own Segy refresh the table.
			if (sender == segy) model.fireTableDataChanged();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected class HeaderModel extends AbstractTableModel
	{
		protected final Segy_FileHeader.Entry[] words = Segy_FileHeader.Entry.values();

		public int getRowCount() { return words.length; }

		public int getColumnCount() { return 3; }

		@Override
		public String getColumnName(int column)
		{
			return column == 0 ? "Word" : column == 1 ? "Bytes" : "Value";
		}

		public Object getValueAt(int row, int column)
		{
			Segy_FileHeader.Entry word = words[row];
			if (column == 0) return word.name();
			// One-based file position: the text header bytes, then the word's zero-based offset,
			// plus one. A two-byte word spans first to first + 1.
			int first = Segy_FileHeader.TEXT_HEADER_BYTES + word.ByteOffset + 1;
			if (column == 1) return first + "-" + (first + word.ByteCount - 1);
			// Values stay blank until the file is readable.
			return segy.isFileOK() ? Integer.toString(segy.binaryHeader().getInt(word)) : "";
		}
	}
}
