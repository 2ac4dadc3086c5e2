/*
 * Two editable combos sit in rows 0 and 1 of the grid, each seeded with the value stored under its
 * key or with the given default. Any action on either combo writes both current texts back into
 * the shared ParameterTree and then broadcasts the selector to its listener.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Picks a table and a column of the trace headers, kept in parameters under tableKey and columnKey.
 * Rows 0 and 1 hold the table and column; componentCount is the next free row for subclasses and users.
 * The listener is told of each change.
 */
public class TableColumnSelector extends GridLayoutWidget
{
	protected ParameterTree parameters;
	protected GenericObjectListener listener = new GenericObjectListener();
	protected String tableKey;
	protected String columnKey;
	/**
	 * Incremented by each row added, so rows appended later start at 2.
	 */
	protected int componentCount = 0;

	protected JComboBox<String> tableCombo = new JComboBox<String>();
	protected JComboBox<String> columnCombo = new JComboBox<String>();

	/**
	 * In the parameter list, the column key and default come before the table key and default.
	 */
	public TableColumnSelector(String title, int border, ParameterTree parameters, GenericObjectListener.Listener listener, String columnKey, String tableKey, String defaultColumn, String defaultTable)
	{
		super(border, title);

		try
		{
			this.parameters = parameters;
			this.columnKey = columnKey;
			this.tableKey = tableKey;
			// With a null listener the broadcaster has no one to tell.
			if (listener != null) this.listener.addListener(listener);

			tableCombo.setEditable(true);
			columnCombo.setEditable(true);
			tableCombo.addItem(parameters.string_get(tableKey, defaultTable));
			columnCombo.addItem(parameters.string_get(columnKey, defaultColumn));

			addSimple(componentCount++, new JLabel("Table"), tableCombo);
			addSimple(componentCount++, new JLabel("Column"), columnCombo);

			ActionListener store = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					storeSelection();
				}
			};
			// Listeners are attached after the combos are seeded, so construction writes nothing
			// to the parameters and broadcasts nothing.
			tableCombo.addActionListener(store);
			columnCombo.addActionListener(store);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void storeSelection()
	{
		try
		{
			// Both keys are written on any change, and a null selection is stored as the text
			// "null".
			parameters.string_put(tableKey, String.valueOf(tableCombo.getSelectedItem()));
			parameters.string_put(columnKey, String.valueOf(columnCombo.getSelectedItem()));
			listener.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
