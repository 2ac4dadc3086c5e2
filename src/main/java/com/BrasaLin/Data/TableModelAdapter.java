/*
 * Adapts a Table_Abstract to a Swing table model. Names, counts and cell strings are read from the
 * table on every call, so the view shows the table's current state. Cells are not editable, which
 * is AbstractTableModel's default, and read errors yield empty strings.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/**
 * <code>TableModelAdapter</code> Read-only Swing table model that shows a table's
 * rows and columns as they are when the view asks for them.
 */
public class TableModelAdapter
	extends AbstractTableModel {

	/**
	 * <code>table</code> The table shown.
	 */
	protected Table_Abstract    table;


	/**
	 * Initializes a <code>TableModelAdapter</code>
	 * @param dataTable	The table.
	 */
	public TableModelAdapter(Table_Abstract dataTable) {
		table = dataTable;
	}


	@Override
	public String getColumnName(int column) {
		try {
			return table.column_name(column);
		}
		catch (Exception error) {
			ExceptionMonitor.add(error);
			// A null table or a bad column index ends here, giving an empty header.
			return "";
		}
	}


	@Override
	public int getRowCount() {
		if (table == null) {
			return 0;
		}
		return table.row_count();
	}


	@Override
	public int getColumnCount() {
		if (table == null) {
			return 0;
		}
		return table.column_count();
	}


	@Override
	public Object getValueAt(int row,
							 int column) {
		try {
			return table.getString(row, column, 5);
		}
		catch (Exception error) {
			ExceptionMonitor.add(error);
			return "";
		}
	}


	/**
	 * @return the table
	 */
	public Table_Abstract getTable() {
		return table;
	}

}
