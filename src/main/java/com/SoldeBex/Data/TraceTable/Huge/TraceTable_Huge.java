/*
 * Keeps a whole trace table in memory as one Table_Memory, read from and written to a single
 * binary file in the table's directory. Rows are filled by appending: createAppender or seekToEnd
 * sets the position, appendEnsemble and appendTable write rows, and finishedAppending saves. Rows
 * are read into ensembles by row list or by column-value filters. Each trace filled from a row is
 * recorded in a weak map from trace to row, which mergeHeaderValue uses to write headers back.
 * Every public method is synchronized on the table, so only one thread at a time touches the rows,
 * the spare-slot count and the append position.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The project's trace table: one row per trace, stored in the file name.trace of its directory. A
 * new table takes its columns from a template table or from an ensemble's header entries of the
 * table's name, and keeps a number of spare column slots; adding columns beyond them means
 * expanding the table. Ensembles are filled from rows (one trace per row, the columns as headers
 * under the table's name), and header values of such traces can be merged back into their rows.
 */
public class TraceTable_Huge implements ITraceTable
{
	/**
	 * Appended to the name to form the file name; filePath joins the result with the directory.
	 */
	protected static final String FILE_SUFFIX = ".trace";

	protected final String directory;
	protected final String name;
	/**
	 * Holds all rows and columns with int indexes, so the interface's long row indexes pass
	 * through row() before they reach it.
	 */
	protected final Table_Memory rows = new Table_Memory();
	/**
	 * Counts the free column slots: column_append uses one, expandTableMemory adds some, and
	 * needToExpandTableMemory reports when none is left. The opening constructor leaves it at
	 * zero, so a table read from disk reports a need to expand before its first new column.
	 */
	protected int spareColumns;
	/**
	 * The row the next appended row goes to; nextAppendRow advances it and grows the table when it
	 * passes the end.
	 */
	protected long appendPosition;
	/**
	 * Maps each trace filled by a populate method to its source row, for mergeHeaderValue; the
	 * weak keys let traces of discarded ensembles be collected without explicit removal.
	 */
	protected final Map<EnsembleTrace, Long> rowOfTrace = new WeakHashMap<EnsembleTrace, Long>();

	/** Opens the table of the name in the directory (an empty table when there is no file yet). */
	public TraceTable_Huge(String directory, String name) throws Exception
	{
		this.directory = directory;
		this.name = name;
		rows.setName(name);
		// Without a file the table starts with no columns and no rows.
		if (Tools_FileSystem.exists_file(filePath())) rows.readBinary(filePath());
		// Appending continues after the rows read, so new rows don't overwrite existing ones
		// unless createAppender is called.
		appendPosition = rows.row_count();
	}

	/** A new, empty table with the template table's columns and spare column slots. */
	public TraceTable_Huge(String directory, String name, Table_Abstract template, int spareColumns) throws Exception
	{
		this.directory = directory;
		this.name = name;
		this.spareColumns = spareColumns;
		rows.setName(name);
		// Nothing is read from disk here, and appendPosition stays at its default of 0, so
		// appending starts at the first row.
		for (int column = 0; column < template.column_count(); column++)
			rows.column_append(template.column_name(column), template.column_type(column));
	}

	/** A new, empty table with the columns the ensemble's dictionary holds under the table's name, and spare column slots. */
	public TraceTable_Huge(String directory, String name, Ensemble template, int spareColumns) throws Exception
	{
		this.directory = directory;
		this.name = name;
		this.spareColumns = spareColumns;
		rows.setName(name);
		// Only the dictionary entries stored under this table's name become columns, in the order
		// getListOfColumns returns them.
		for (EnsembleHeaderDictionary.Entry entry : template.dictionary().getListOfColumns(name))
			rows.column_append(entry.columnName, entry.dataType);
	}

	protected String filePath()
	{
		// For example, directory proj and name shots give proj/shots.trace.
		return new File(directory, name + FILE_SUFFIX).getPath();
	}

	public String path()  {  return directory;  }

	@Override
	public synchronized long rowCount()  {  return rows.row_count();  }

	protected static int row(long row) throws Exception
	{
		// Narrows a long row index to the int that Table_Memory takes. A negative index, or one
		// above Integer.MAX_VALUE such as 2147483648, throws instead of wrapping to a negative
		// int.
		if (row < 0 || row > Integer.MAX_VALUE) throw new Exception("Row index out of range: " + row);
		return (int) row;
	}

	// ---- columns

	@Override
	public synchronized int column_count()  {  return rows.column_count();  }

	@Override
	public synchronized boolean column_exists(String columnName)
	{
		return column_indexOfColumn(columnName) >= 0;
	}

	@Override
	public synchronized int column_indexOfColumn(String columnName)
	{
		try
		{
			// A failing lookup is reported to ExceptionMonitor and turned into -1, so
			// column_exists just reads false.
			return rows.column_indexOfColumn(columnName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	@Override
	public synchronized String column_name(int column)
	{
		try
		{
			return rows.column_name(column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public synchronized DataType column_type(int column)
	{
		try
		{
			return rows.column_type(column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Adds the column (an existing one of the name is kept), using a spare slot when there is one. */
	@Override
	public synchronized int column_append(String columnName, DataType dataType) throws Exception
	{
		// An existing name returns its index unchanged and uses no spare slot, so appending the
		// same column twice adds nothing.
		int existing = column_indexOfColumn(columnName);
		if (existing >= 0) return existing;
		// The slot count never drops below zero; when no slot is left the column is still added
		// and the count stays at zero.
		if (spareColumns > 0) spareColumns--;
		return rows.column_append(columnName, dataType);
	}

	@Override
	public synchronized ArrayList<String> columns()
	{
		return columns("");
	}

	@Override
	public synchronized ArrayList<String> columns(String prefix)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (int column = 0; column < rows.column_count(); column++)
		{
			String columnName = column_name(column);
			// regionMatches with ignoreCase compares the first prefix.length() characters. The
			// empty prefix from columns() therefore matches every name, and a name shorter than
			// the prefix never matches.
			if (columnName != null && columnName.regionMatches(true, 0, prefix, 0, prefix.length())) names.add(columnName);
		}
		return names;
	}

	@Override
	public synchronized boolean needToExpandTableMemory(DataType dataType)
	{
		return spareColumns <= 0;
	}

	/** Adds as many spare column slots as a new table gets on import. */
	@Override
	public synchronized void expandTableMemory() throws Exception
	{
		spareColumns += 8;
	}

	// ---- values

	@Override
	public synchronized int getInt(long row, int column) throws Exception  {  return rows.getInt(row(row), column);  }

	@Override
	public synchronized long getLong(long row, int column) throws Exception  {  return rows.getLong(row(row), column);  }

	@Override
	public synchronized float getFloat(long row, int column) throws Exception  {  return rows.getFloat(row(row), column);  }

	@Override
	public synchronized String getString(long row, int column) throws Exception  {  return rows.getString(row(row), column);  }

	@Override
	public synchronized void putInt(long row, int column, int value) throws Exception  {  rows.putInt(row(row), column, value);  }

	@Override
	public synchronized void putLong(long row, int column, long value) throws Exception  {  rows.putLong(row(row), column, value);  }

	@Override
	public synchronized void putFloat(long row, int column, float value) throws Exception  {  rows.putFloat(row(row), column, value);  }

	@Override
	public synchronized void setColumnValue(int column, float value) throws Exception
	{
		// Every row is written with putFloat; a table without rows is left as it is.
		for (int row = 0; row < rows.row_count(); row++) rows.putFloat(row, column, value);
	}

	// ---- appending

	/** Starts appending at the first row (rows written then replace the existing ones). */
	public synchronized void createAppender()  {  appendPosition = 0;  }

	/** Moves the append position behind the last row. */
	public synchronized void seekToEnd()  {  appendPosition = rows.row_count();  }

	protected int nextAppendRow() throws Exception
	{
		// The current position is used and then incremented, so the next call gets the following
		// row. Rows are added one at a time until the table reaches the position. Appending at the
		// end therefore grows the table by one row, while appending after createAppender
		// overwrites existing rows. The callers shown are synchronized.
		int row = row(appendPosition++);
		while (rows.row_count() <= row) rows.row_increment();
		return row;
	}

	/** Appends a row per trace, with the trace's headers of the table's name; returns the rows added. */
	public synchronized int appendEnsemble(Ensemble ensemble) throws Exception
	{
		try
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			// Maps each table column to the dictionary entry of the same name under the table's
			// name, or to -1 when the ensemble lacks it, so the lookup runs once per column rather
			// than once per trace.
			int[] entries = new int[rows.column_count()];
			for (int column = 0; column < entries.length; column++)
			{
				String columnName = rows.column_name(column);
				entries[column] = dictionary.containsEntry(name, columnName) ? dictionary.getEntryIndex(name, columnName) : -1;
			}
			for (int index = 0; index < ensemble.traceCount(); index++)
			{
				Column_Abstract header = ensemble.trace(index).header();
				int row = nextAppendRow();
				for (int column = 0; column < entries.length; column++)
				{
					// A column without a matching header is not written in this row.
					if (entries[column] < 0) continue;
					DataType type = rows.column_type(column);
					// The column type picks the accessor: long and text values are carried as they
					// are, and every other type passes through double.
					if (type == DataType.Long) rows.putLong(row, column, header.getLong(entries[column]));
					else if (type == DataType.Text) rows.putString(row, column, header.getString(entries[column]));
					else rows.putDouble(row, column, header.getDouble(entries[column]));
				}
			}
			// Every trace gets a row, so the trace count is the number of rows appended.
			return ensemble.traceCount();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** Appends the table's rows (columns matched by name); returns the rows added. */
	public synchronized int appendTable(Table_Abstract table) throws Exception
	{
		try
		{
			int[] columns = new int[table.column_count()];
			// Source columns are matched to this table's columns by name; a negative index means
			// no match, and that column is skipped for every row.
			for (int column = 0; column < columns.length; column++) columns[column] = rows.column_indexOfColumn(table.column_name(column));
			for (int source = 0; source < table.row_count(); source++)
			{
				int row = nextAppendRow();
				for (int column = 0; column < columns.length; column++)
				{
					if (columns[column] < 0) continue;
					DataType type = rows.column_type(columns[column]);
					if (type == DataType.Long) rows.putLong(row, columns[column], table.getLong(source, column));
					else if (type == DataType.Text) rows.putString(row, columns[column], table.getString(source, column));
					else rows.putDouble(row, columns[column], table.getDouble(source, column));
				}
			}
			return table.row_count();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** Ends the appending: the table is written to disk. */
	public synchronized void finishedAppending(Logger logger) throws Exception
	{
		if (logger != null) logger.log(Level.INFO, filePath() + " " + rows.row_count());
		saveCurrentSection();
	}

	@Override
	public synchronized void saveCurrentSection() throws Exception
	{
		// Makes sure the table's directory exists under its parent before the file is written.
		Tools_FileSystem.confirmSubDirectoryExists(new File(directory).getAbsoluteFile().getParent(), new File(directory).getName());
		rows.saveBinary(filePath());
	}

	// ---- ensembles

	@Override
	public synchronized void populateEnsemble(Ensemble ensemble, Column_Long rowList, int count) throws Exception
	{
		try
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int[] entries = new int[rows.column_count()];
			for (int column = 0; column < entries.length; column++)
			{
				DataType type = rows.column_type(column);
				// Every column gets an entry under the table's name, and addEntry's index is kept
				// per column. Text columns are registered as Double, since trace headers are
				// Column_Double.
				entries[column] = dictionary.addEntry(name, rows.column_name(column), type == DataType.Text ? DataType.Double : type);
			}
			for (int index = 0; index < count; index++)
			{
				long rowIndex = rowList.getLong(index);
				// The row list holds long indexes; row() rejects any index outside
				// 0..Integer.MAX_VALUE before a trace is added for it.
				int row = row(rowIndex);
				EnsembleTrace trace = ensemble.addTrace();
				for (int column = 0; column < entries.length; column++)
				{
					DataType type = rows.column_type(column);
					// Text values are not copied, so those headers keep what the new trace's
					// header holds.
					if (type == DataType.Text) continue;
					if (type == DataType.Long) trace.header().putLong(entries[column], rows.getLong(row, column));
					else trace.header().putDouble(entries[column], rows.getDouble(row, column));
				}
				// Recorded so that mergeHeaderValue can later find this row from the trace.
				rowOfTrace.put(trace, rowIndex);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected interface RowFilter
	{
		boolean accept(int row) throws Exception;
	}

	protected void populateWhere(Ensemble ensemble, RowFilter filter) throws Exception
	{
		Column_Long selected = new Column_Long("rows", 100);
		int count = 0;
		for (int row = 0; row < rows.row_count(); row++)
		{
			// Accepted rows are collected in ascending order; count, not the column's size, tells
			// populateEnsemble how many entries are valid.
			if (filter.accept(row)) selected.putLong(count++, row);
		}
		populateEnsemble(ensemble, selected, count);
	}

	protected int requireColumn(String columnName) throws Exception
	{
		int column = rows.column_indexOfColumn(columnName);
		if (column < 0) throw new Exception("Column not found: " + columnName);
		return column;
	}

	/** The traces whose column value lies in [min, max]. */
	public synchronized void populateEnsemble(Ensemble ensemble, String columnName, int min, int max) throws Exception
	{
		// The column is looked up once, before the scan, so a missing name throws before any trace
		// is added.
		int column = requireColumn(columnName);
		populateWhere(ensemble, row -> {
			int value = rows.getInt(row, column);
			// Both bounds are inclusive: min 10 and max 12 accept 10, 11 and 12, and a min above
			// max accepts nothing.
			return value >= min && value <= max;
		});
	}

	/** The traces whose column value lies in [min, max] and whose second column value lies in [min2, max2]. */
	public synchronized void populateEnsemble(Ensemble ensemble, String columnName, int min, int max, String secondColumnName, int min2, int max2) throws Exception
	{
		int column = requireColumn(columnName);
		int second = requireColumn(secondColumnName);
		populateWhere(ensemble, row -> {
			int value = rows.getInt(row, column);
			int value2 = rows.getInt(row, second);
			return value >= min && value <= max && value2 >= min2 && value2 <= max2;
		});
	}

	/** The traces whose column value is one of the values. */
	public synchronized void populateEnsemble(Ensemble ensemble, String columnName, List<Integer> values) throws Exception
	{
		int column = requireColumn(columnName);
		// values.contains compares boxed Integers by equals, so each row costs a linear search of
		// the list.
		populateWhere(ensemble, row -> values.contains(rows.getInt(row, column)));
	}

	/** The trace index (row) of a trace is held in the table's long column, under the table's name in the ensemble's headers. */
	@Override
	public synchronized void populateEnsembleUsingTraceIndex(Ensemble ensemble) throws Exception
	{
		// The first column of type Long is taken as the trace index column, and the loop stops as
		// soon as one is found.
		int indexColumn = -1;
		for (int column = 0; column < rows.column_count() && indexColumn < 0; column++)
			if (rows.column_type(column) == DataType.Long) indexColumn = column;
		if (indexColumn < 0) throw new Exception("No trace index column in " + name);
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// The trace index is read from the ensemble header of that column under the table's name,
		// so the ensemble must already hold such an entry.
		int indexEntry = dictionary.getEntryIndex(name, rows.column_name(indexColumn));
		int[] entries = new int[rows.column_count()];
		for (int column = 0; column < entries.length; column++)
		{
			DataType type = rows.column_type(column);
			entries[column] = dictionary.addEntry(name, rows.column_name(column), type == DataType.Text ? DataType.Double : type);
		}
		for (int index = 0; index < ensemble.traceCount(); index++)
		{
			EnsembleTrace trace = ensemble.trace(index);
			long rowIndex = trace.header().getLong(indexEntry);
			// A trace whose index points outside the table is left untouched and is not recorded
			// for merging.
			if (rowIndex < 0 || rowIndex >= rows.row_count()) continue;
			int row = row(rowIndex);
			for (int column = 0; column < entries.length; column++)
			{
				DataType type = rows.column_type(column);
				if (type == DataType.Text) continue;
				if (type == DataType.Long) trace.header().putLong(entries[column], rows.getLong(row, column));
				else trace.header().putDouble(entries[column], rows.getDouble(row, column));
			}
			rowOfTrace.put(trace, rowIndex);
		}
	}

	@Override
	public synchronized void populateTable(Table_Abstract table, long firstRow, int count) throws Exception
	{
		int[] columns = new int[rows.column_count()];
		// Each column goes into the target through column_append, and the returned index is kept
		// for the writes.
		for (int column = 0; column < columns.length; column++)
			columns[column] = table.column_append(rows.column_name(column), rows.column_type(column));
		// The end is clamped to the row count, so a range running past the end copies fewer rows
		// and a firstRow at or past the end copies none. For example, firstRow 8 and count 5 over
		// 10 rows copy rows 8 and 9.
		long end = Math.min(firstRow + count, rows.row_count());
		for (long source = firstRow; source < end; source++)
		{
			int target = table.row_increment();
			// Every value moves as text through getString and putString, whatever the column type.
			for (int column = 0; column < columns.length; column++)
				table.putString(target, columns[column], rows.getString(row(source), column));
		}
	}

	@Override
	public synchronized void mergeHeaderValue(Ensemble ensemble, String headerName) throws Exception
	{
		int column = requireColumn(headerName);
		// The header entry of the same name under the table's name supplies the value written
		// back.
		int entry = ensemble.dictionary().getEntryIndex(name, headerName);
		DataType type = rows.column_type(column);
		for (int index = 0; index < ensemble.traceCount(); index++)
		{
			EnsembleTrace trace = ensemble.trace(index);
			Long row = rowOfTrace.get(trace);
			// Traces with no recorded row are skipped.
			if (row == null) continue;
			// Long columns take the header as a long; every other type, text included, receives it
			// as a double.
			if (type == DataType.Long) rows.putLong(row(row), column, trace.header().getLong(entry));
			else rows.putDouble(row(row), column, trace.header().getDouble(entry));
		}
	}
}
