/*
 * Lists the entries of a Segy_Dictionary in an editable table and keeps it in step through the
 * dictionary's listener controller. Every change is broadcast by the dictionary, or by this panel
 * after Defaults and Remove, and answered here by refreshing the file label and the table. With
 * the sample picker, a chosen path goes to the Segy object. A later notification from that Segy
 * loads its first trace header as the dictionary's test data, which feeds the read-only Value
 * column in the binary header's byte order.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FilePickerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.ByteBuffer;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Edits the SEG-Y dictionary: which trace header word goes into which ensemble header column, shown with the
 * word's value in the dictionary's test trace header. The dictionary is opened from and saved to its file.
 * With a sample file picker the panel opens a SEG-Y file itself and takes its first trace header as test data.
 */
public class SegyHeaderPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	protected Segy segy;
	protected Segy_Dictionary dictionary;
	protected FilePickerPanel sampleField;
	protected JLabel fileLabel = new JLabel(" ");
	protected JButton openButton, saveButton, defaultsButton, removeButton;
	protected DictionaryModel model = new DictionaryModel();
	protected JTable table = new JTable(model);

	public SegyHeaderPanel(Segy segy, Segy_Dictionary dictionary, boolean samplePicker)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.segy = segy;
			this.dictionary = dictionary;
			// The dictionary is always watched; the Segy only with a picker, so without one its
			// file changes do not replace the test data.
			dictionary.getListenerController().addListener(this);
			if (samplePicker)
			{
				segy.getListenerController().addListener(this);
				sampleField = new FilePickerPanel(false, 3, "SEG-Y sample file", this);
				addComponent(sampleField, 0);
			}
			LinearLayoutWidget buttons = createHorizontal(3, null, 0);
			openButton = buttons.createButton("Open", this, 0);
			saveButton = buttons.createButton("Save", this, 0);
			defaultsButton = buttons.createButton("Defaults", this, 0);
			removeButton = buttons.createButton("Remove", this, 0);
			buttons.addComponent(fileLabel, 10);

			// Columns 2, 3 and 5 edit through combos of the enum values, so setValueAt receives
			// constants whose text valueOf parses back.
			table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox<DataType>(DataType.values())));
			table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new JComboBox<DataType>(DataType.values())));
			table.getColumnModel().getColumn(5).setCellEditor(
					new DefaultCellEditor(new JComboBox<Segy_Dictionary.Modification>(Segy_Dictionary.Modification.values())));
			addComponent(new JScrollPane(table), 10);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == openButton)
			{
				String path = Tools_Chooser.getFileName();
				// A null path leaves the dictionary as it was.
				if (path != null) dictionary.setOpenFileName(path);
			}
			else if (event.getSource() == saveButton)
			{
				String path = Tools_Chooser.getSaveFileName(Segy_Dictionary.FILE_EXTENSION);
				if (path != null) dictionary.setFileName(path);
			}
			else if (event.getSource() == defaultsButton)
			{
				dictionary.addDefaultEntries();
				// An explicit broadcast follows so the table and file label refresh.
				dictionary.getListenerController().broadcast(dictionary, null);
			}
			else if (event.getSource() == removeButton)
			{
				int[] rows = table.getSelectedRows();
				// Walks from the last selected row back because JTable reports selected rows in
				// ascending order and each removal shifts the rows after it; going forward would
				// delete the wrong entries.
				for (int i = rows.length - 1; i >= 0; i--)
				{
					Segy_Dictionary.Entry e = dictionary.getEntry(rows[i]);
					// The entry is found by row, then removed by its table and column name.
					dictionary.removeEntry(e.tableName, e.name);
				}
				dictionary.getListenerController().broadcast(dictionary, null);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			// The picker sends the chosen path as a String; any later notification from the Segy
			// with a readable file takes the branch below.
			if (sender == sampleField && data instanceof String)
				segy.setFileName((String) data);
			else if (sender == segy && segy.isFileOK())
			{
				// the first trace header of the sample file is the test data
				Ensemble ensemble = new Ensemble();
				// Reads one trace starting at trace 0; an empty file leaves the previous test data
				// in place.
				segy.populateEnsemble(ensemble, 0, 1, false, false);
				if (ensemble.traceCount() > 0)
					dictionary.setTestData(ensemble.trace(0).segyHeaderBytes, 0, segy.binaryHeader().dataFormat);
			}
			else if (sender == dictionary)
			{
				// The file name shows only while the dictionary reports it valid.
				fileLabel.setText(dictionary.isFileNameValid() ? dictionary.getFileName() : " ");
				model.fireTableDataChanged();
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected class DictionaryModel extends AbstractTableModel
	{
		protected final String[] names = { "Table", "Column", "SEG-Y type", "Ensemble type", "Byte", "Modification",
				"Use default", "Default", "Value" };

		/**
		 * Zero rows without a dictionary.
		 */
		public int getRowCount() { return dictionary == null ? 0 : dictionary.size(); }

		public int getColumnCount() { return names.length; }

		@Override
		public String getColumnName(int column) { return names[column]; }

		@Override
		public Class<?> getColumnClass(int column) { return column == 6 ? Boolean.class : Object.class; }

		@Override
		public boolean isCellEditable(int row, int column) { return column < 8; }

		public Object getValueAt(int row, int column)
		{
			Segy_Dictionary.Entry e = dictionary.getEntry(row);
			switch (column)
			{
				case 0: return e.tableName;
				case 1: return e.name;
				case 2: return e.dataType;
				case 3: return e.ensembleType;
				// Positions are zero-based in the entry and shown one-based: position 8 appears as
				// 9, and setValueAt subtracts the one again.
				case 4: return e.position + 1;
				case 5: return e.modification;
				case 6: return e.useDefault;
				case 7: return e.value;
				default:
					byte[] header = dictionary.getTestData();
					// Empty until test data exists.
					if (header == null) return "";
					// The bytes are decoded in the Segy binary header's byte order, and readWord
					// at offset 0 takes the entry's word from the trace header.
					ByteBuffer buffer = ByteBuffer.wrap(header).order(segy.binaryHeader().byteOrder);
					return Segy_Dictionary.readWord(buffer, 0, e);
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			try
			{
				Segy_Dictionary.Entry e = dictionary.getEntry(row);
				// Null becomes empty text, which fails every parse except in the two name columns
				// and the checkbox.
				String text = value == null ? "" : value.toString().trim();
				switch (column)
				{
					case 0: e.tableName = text; break;
					case 1: e.name = text; break;
					// Unknown text makes valueOf throw; the catch logs it, the field keeps its old
					// value and no update event fires.
					case 2: e.dataType = DataType.valueOf(text); break;
					case 3: e.ensembleType = DataType.valueOf(text); break;
					case 4: e.position = Integer.parseInt(text) - 1; break;
					case 5: e.modification = Segy_Dictionary.Modification.valueOf(text); break;
					// Only "true", in any case, gives true; any other text clears the flag.
					case 6: e.useDefault = Boolean.parseBoolean(text); break;
					default: e.value = Double.parseDouble(text); break;
				}
				// Repaints only the edited row; the dictionary itself is not broadcast.
				fireTableRowsUpdated(row, row);
			}
			catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
	}
}
