/*
 * A wizard page showing a ten-row editable table in which each row's key, label and binary cells
 * are picked from a drop-down of the config's column names. The constructor builds the in-memory
 * table and first model, activate rebuilds the model so the drop-down reflects the current names,
 * and commit renames the chosen names in the config after their row. The config's columnNames list
 * is the shared state: it is read for the choices and rewritten in place on commit. The checkbox
 * only toggles whether the binary column can be edited, and validation always passes.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Refraction.Uphole.UpholeConfig;
import com.BrasaLin.Windows.Shared.TableScrollPane;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

public class SelectionTableWidget extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
{
	/**
	 * Its columnNames list is both the source of drop-down choices and the list renameRows
	 * overwrites in place.
	 */
	protected UpholeConfig config;
	protected ArrayList<String> emptyValues = new ArrayList<String>();
	protected ArrayList<String> otherValues = new ArrayList<String>();
	protected ArrayList<String> selectedValues = new ArrayList<String>();
	protected TableScrollPane table = new TableScrollPane();
	/**
	 * Every model built here wraps this same table, so cell selections survive each rebuildModel
	 * call.
	 */
	protected Table_Memory memory = new Table_Memory();
	protected EditableTableModel tableModel;
	protected JCheckBox showAllCheckBox = new JCheckBox(strings[3]);
	/**
	 * Indices returned by column_append in append order; renameRows uses them to decide which
	 * prefix a cell's name gets.
	 */
	protected int valueColumn, keyColumn, labelColumn, binaryColumn;

	public SelectionTableWidget(UpholeConfig cfg)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);

		try
		{
			config = cfg;
			
			addComponent(showAllCheckBox, 0);
			showAllCheckBox.setSelected(false);
			showAllCheckBox.addActionListener(this);

			table.getTable().setGridColor(Color.black);
			table.getTable().setShowGrid(true);
			addComponent(table, 10);

			// A placeholder model; it is replaced once the backing table has its columns and rows.
			table.getTable().setModel(new DefaultTableModel());
			memory.setName(strings[13]);

			valueColumn = memory.column_append(strings[15], DataType.Int);
			keyColumn = memory.column_append(strings[8], DataType.Text);
			labelColumn = memory.column_append(strings[5], DataType.Text);
			binaryColumn = memory.column_append(strings[0], DataType.Text);

			ArrayList<String> choices = new ArrayList<String>();
			// The single-space entry is the "nothing chosen" option, which renameRows skips.
			choices.add(" ");

			Iterator<String> iter = config.columnNames.iterator();

			while(iter.hasNext())
			{
				String string = iter.next();

				if(string.equalsIgnoreCase(strings[2]) ||
					string.equalsIgnoreCase(strings[12]))
					continue;

				if(string.equalsIgnoreCase(strings[17]))
					continue;

				choices.add(string);
			}

			// Fixed at ten rows; the value column holds the row's own index, so row 3 shows 3.
			for(int i = 0; i < 10; i++)
			{
				int row = memory.row_increment();

				memory.putInt(row, valueColumn, row);
			}

			tableModel = new EditableTableModel(memory);
			table.getTable().setModel(tableModel);

			// One editor and renderer are shared by all three choice columns, so they offer the
			// same list.
			EditableTableModel.ComboBoxCellEditor editor = tableModel.createComboBoxEditor(choices);
			EditableTableModel.TextCellRenderer renderer = tableModel.createTextRenderer();

			table.getTable().getColumnModel().getColumn(keyColumn).setCellEditor(editor);
			table.getTable().getColumnModel().getColumn(keyColumn).setCellRenderer(renderer);

			table.getTable().getColumnModel().getColumn(labelColumn).setCellEditor(editor);
			table.getTable().getColumnModel().getColumn(labelColumn).setCellRenderer(renderer);

			table.getTable().getColumnModel().getColumn(binaryColumn).setCellEditor(editor);
			table.getTable().getColumnModel().getColumn(binaryColumn).setCellRenderer(renderer);

			tableModel.setColumnEditable(valueColumn, false);
			tableModel.setColumnEditable(keyColumn, true);
			tableModel.setColumnEditable(labelColumn, true);
			// The binary column starts read-only because the checkbox starts unticked.
			tableModel.setColumnEditable(binaryColumn, showAllCheckBox.isSelected());

			table.setColumnWidth(valueColumn, 200);
			table.setColumnWidth(keyColumn, 200);
			table.setColumnWidth(labelColumn, 200);
			table.setColumnWidth(binaryColumn, 200);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Scans the config names containing the target text (case-insensitively), removes every match
	 * of the strings[19] pattern (replaceAll treats it as a regex), and returns the first name
	 * whose remainder equals the decimal value; for value 3 the remainder must be exactly "3".
	 * Returns null if nothing matches or an exception is logged.
	 */
	protected String findPrimaryEntry(int value)
	{
		try
		{
			String target = strings[9];
			Iterator<String> iter = config.columnNames.iterator();

			while(iter.hasNext())
			{
				String entry = iter.next();
				String lowercaseEntry = entry.toLowerCase();

				if(lowercaseEntry.contains(target.toLowerCase()))
				{
					String number = entry.replaceAll(strings[19], "");

					if(Integer.toString(value).equalsIgnoreCase(number))
						return entry;
				}
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		return null;
	}

	/**
	 * Same search as findPrimaryEntry but with its own target text and strip pattern.
	 */
	protected String findSecondaryEntry(int value)
	{
		try
		{
			String target = strings[7];
			Iterator<String> iter = config.columnNames.iterator();

			while(iter.hasNext())
			{
				String entry = iter.next();
				String lowercaseEntry = entry.toLowerCase();

				if(lowercaseEntry.contains(target.toLowerCase()))
				{
					String number = entry.replaceAll(strings[11], "");

					if(Integer.toString(value).equalsIgnoreCase(number))
						return entry;
				}
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		return null;
	}

	/**
	 * Same search as findPrimaryEntry, sharing its strip pattern but using a different target
	 * text.
	 */
	protected String findTertiaryEntry(int value)
	{
		try
		{
			String target = strings[10];
			Iterator<String> iter = config.columnNames.iterator();

			while(iter.hasNext())
			{
				String entry = iter.next();
				String lowercaseEntry = entry.toLowerCase();

				if(lowercaseEntry.contains(target.toLowerCase()))
				{
					String number = entry.replaceAll(strings[19], "");

					if(Integer.toString(value).equalsIgnoreCase(number))
						return entry;
				}
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		return null;
	}

	/**
	 * For each non-value cell holding a chosen name, every config entry equal to it ignoring case
	 * is replaced by a prefix plus the row index: decimal for key and label, binary for the binary
	 * column. For example, row 5 gives "101" after the binary prefix.
	 */
	protected void renameRows()
	{
		try
		{
			Table_Abstract model = tableModel.getTable();

			for(int i = 0; i < model.row_count(); i++)
			{
				for(int j = 0; j < model.column_count(); j++)
				{
					if(j == valueColumn)
						continue;

					String string = model.getString(i, j);

					// Skips unset cells and the blank choice.
					if(string == null || string.equalsIgnoreCase(" "))
						continue;

					Iterator<String> iter = config.columnNames.iterator();

					while(iter.hasNext())
					{
						String entry = iter.next();

						if(entry.equalsIgnoreCase(string))
						{
							String newString = "";

							if(j == keyColumn)
								newString = strings[16] + Integer.toString(i);
							else if(j == labelColumn)
								newString = strings[18] + Integer.toString(i);
							else if(j == binaryColumn)
								newString = strings[4] + Integer.toBinaryString(i);

							// Guards against columns that produce no new name.
							if(newString.length() > 0)
								config.columnNames.set(config.columnNames.indexOf(entry), newString);
						}
					}
				}
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Recreates the model around the same backing table with a freshly filtered choice list. This
	 * choice list excludes a different set of three names than the constructor's list.
	 */
	protected void rebuildModel()
	{
		try
		{
			// This local list shadows the static strings field, so the table is reached through
			// this.strings below.
			ArrayList<String> strings = new ArrayList<String>();
			strings.add(" ");

			Iterator<String> iter = config.columnNames.iterator();

			while(iter.hasNext())
			{
				String string = iter.next();

				if(string.equalsIgnoreCase(this.strings[6]))
					continue;
				else if(string.equalsIgnoreCase(this.strings[14]))
					continue;
				else if(string.equalsIgnoreCase(this.strings[1]))
					continue;

				strings.add(string);
			}
			
			tableModel = new EditableTableModel(memory);
			table.getTable().setModel(tableModel);

			EditableTableModel.ComboBoxCellEditor editor = tableModel.createComboBoxEditor(strings);
			EditableTableModel.TextCellRenderer renderer = tableModel.createTextRenderer();

			table.getTable().getColumnModel().getColumn(keyColumn).setCellEditor(editor);
			table.getTable().getColumnModel().getColumn(keyColumn).setCellRenderer(renderer);

			table.getTable().getColumnModel().getColumn(labelColumn).setCellEditor(editor);
			table.getTable().getColumnModel().getColumn(labelColumn).setCellRenderer(renderer);

			table.getTable().getColumnModel().getColumn(binaryColumn).setCellEditor(editor);
			table.getTable().getColumnModel().getColumn(binaryColumn).setCellRenderer(renderer);

			tableModel.setColumnEditable(valueColumn, false);
			tableModel.setColumnEditable(keyColumn, true);
			tableModel.setColumnEditable(labelColumn, true);
			tableModel.setColumnEditable(binaryColumn, showAllCheckBox.isSelected());
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void prepare() {}

	@Override
	public void activate() { rebuildModel(); }

	@Override
	public void commit()
	{
		try
		{
			// Renaming happens only on commit, so choices made in the table do not touch the
			// config until the page is committed.
			renameRows();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Keeps the binary column's editability in step with the checkbox.
			if(event.getSource() == showAllCheckBox)
				tableModel.setColumnEditable(binaryColumn, showAllCheckBox.isSelected());
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public boolean validatePage() { return true; }

	@Override
	public GenericObjectListener getBroadcaster() { return null; }

	@Override
	public void handleGenericObjectListener(Object object, Object id) {}

	/**
	 * Filled once by the static initializer; indexes 0 through 19 are used above.
	 */
	private static final String[] strings;

	// Decodes the length-prefixed, XOR-masked string table in two passes
	static
	{
		// All twenty slots start as non-null strings, so any slot the loop does not reach is still
		// usable.
		String[] decoded = new String[20];
		java.util.Arrays.fill(decoded, "");
		int count = 0;

		String data = "";
		int length = data.length();
		int segmentLength = 8;
		int index = -1;
		int key = 87;
		boolean secondPart = false;

		while(!data.isEmpty())
		{
			index++;
			char[] chars = data.substring(index, index + segmentLength).toCharArray();

			for(int e = 0; e < chars.length; e++)
			{
				int mask;
				// The mask cycles with the character's position modulo 7 and is combined with the
				// current key before the XOR.
				switch(e % 7)
				{
					case 0:
						mask = 39;
						break;
					case 1:
						mask = 83;
						break;
					case 2:
						mask = 26;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 52;
						break;
					case 5:
						mask = 87;
						break;
					default:
						mask = 9;
						break;
				}

				chars[e] = (char)(chars[e] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();
			index += segmentLength;

			// While data remains, the character at the new index gives the next segment's length;
			// after the first part ends, the state resets once for the second part and the loop
			// stops after it.
			if(index < length)
			{
				segmentLength = data.charAt(index);
				continue;
			}

			if(secondPart)
				break;

			data = "";
			length = "".length();
			segmentLength = 5;
			index = -1;
			key = 82;
			secondPart = true;
		}

		strings = decoded;
	}
}
