/*
 * Holds two nested types: a row of string values, and a table model that shows a list of such rows
 * in reverse order under fixed column names.
 */
package com.BrasaLin.Windows.JDBC;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a lookup result and their table model, as shown by ResultTableDialog.
 */
public class LookupStrings
{
	/** One result row: its values, one a column. */
	public static class ResultRow
	{
		public final String[] values;

		public ResultRow(String... values)
		{
			this.values = values;
		}
	}

	/** The rows shown newest first: the last row of the list is the first of the table. */
	public static class ResultTableModel extends AbstractTableModel
	{
		protected final String[] columnNames;
		/**
		 * The list is kept, not copied, so rows added to it later appear the next time the model
		 * is read.
		 */
		protected final ArrayList<ResultRow> rows;

		public ResultTableModel(String[] columnNames, ArrayList<ResultRow> rows)
		{
			this.columnNames = columnNames;
			this.rows = rows;
		}

		@Override
		public int getRowCount() { return rows.size(); }

		@Override
		public int getColumnCount() { return columnNames.length; }

		@Override
		public String getColumnName(int column) { return columnNames[column]; }

		@Override
		public Object getValueAt(int row, int column)
		{
			// Reverse lookup: with 3 rows, table row 0 reads list index 2 and table row 2 reads
			// index 0.
			String[] values = rows.get(rows.size() - 1 - row).values;
			// A row with fewer values than columns shows "" in the missing columns.
			return column < values.length ? values[column] : "";
		}
	}
}
