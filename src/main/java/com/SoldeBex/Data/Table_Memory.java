/*
 * Stores a table as a list of column objects plus one shared row count. Every get and put checks
 * the row against that count and the column index against the list, then delegates to the column.
 * Columns set aside by moveColumnsToUnusedStorage keep their data. column_append reuses one of
 * them when name (case ignored) and column type match, and otherwise creates a new column at the
 * current row count. The binary form is a magic number, name, row count and column count, then
 * each column's type name and its own data. Changes set the inherited modified flag, and a
 * completed binary save or read resets it.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * A table held in memory: named, typed columns of equal row count. Columns moved to the unused
 * storage are taken back by column_append when a column of the same name and type is asked for again.
 * The binary file holds the name, the row count and each column with its type.
 */
public class Table_Memory extends Table_Abstract
{
	/**
	 * Written first by saveBinary; readBinary rejects files that do not start with it.
	 */
	protected static final int binaryMagic = 71523901;

	protected String tableName = Table_Abstract.defaultName;
	/**
	 * Shared by all columns; checkRow tests against this value, not against any column's own size.
	 */
	protected int rowCount = 0;
	protected ArrayList<Column_Abstract> columns = new ArrayList<Column_Abstract>();
	/**
	 * Columns removed from the table but kept for reuse by column_append until
	 * deleteColumnsInUnusedStorage or column_removeAll.
	 */
	protected ArrayList<Column_Abstract> unusedStorage = new ArrayList<Column_Abstract>();

	public Table_Memory()
	{
	}

	/** Reads the table that saveToPath(directory) wrote for the name; an empty table of that name when there is none. */
	public static Table_Memory readTable(String directory, String name)
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		String path = Table_Abstract.tablePath(directory, name);
		// readTable loads through importXML, not readBinary; when the file is missing the table
		// stays empty under the given name.
		if (com.SoldeBex.Tools.Tools_FileSystem.exists_file(path)) table.importXML(path);
		return table;
	}

	/** A new empty column of the type. */
	protected static Column_Abstract createColumn(String name, DataType type, int rows) throws Exception
	{
		// Short shares the int column and FloatIBM the float column; every other type, Text
		// included, gets a text column.
		switch (type)
		{
			case Short:
			case Int: return new Column_Int(name, rows);
			case Float:
			case FloatIBM: return new Column_Float(name, rows);
			case Double: return new Column_Double(name, rows);
			case Long: return new Column_Long(name, rows);
			case Bool: return new Column_Bool(name, rows);
			default: return new Column_Text(name, rows);
		}
	}

	protected Column_Abstract column(int column) throws Exception
	{
		if (column < 0 || column >= columns.size()) throw new Exception("Column index out of range: " + column);
		return columns.get(column);
	}

	protected void checkRow(int row) throws Exception
	{
		if (row < 0 || row >= rowCount) throw new Exception("Row index out of range: " + row);
	}

	@Override
	public synchronized String name()  {  return tableName;  }

	@Override
	public synchronized void setName(String name)  {  tableName = name;  }

	// ---- binary files

	@Override
	public synchronized void saveBinary(String path) throws Exception
	{
		try (RandomAccessFile file = new RandomAccessFile(path, "rw"))
		{
			// The file is opened read-write, so truncating first removes leftovers of a longer
			// earlier file.
			file.setLength(0);
			file.writeInt(binaryMagic);
			file.writeUTF(tableName == null ? "" : tableName);
			file.writeInt(rowCount);
			file.writeInt(columns.size());
			for (Column_Abstract column : columns)
			{
				// The type is written by enum name and read back with DataType.valueOf, so
				// renaming a constant makes older files unreadable.
				file.writeUTF(column.type().name());
				column.save(file);
			}
			modified = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized void readBinary(String path) throws Exception
	{
		try (RandomAccessFile file = new RandomAccessFile(path, "r"))
		{
			if (file.readInt() != binaryMagic) throw new Exception("Not a table file: " + path);
			tableName = file.readUTF();
			int rows = file.readInt();
			int count = file.readInt();
			columns.clear();
			for (int index = 0; index < count; index++)
			{
				DataType type = DataType.valueOf(file.readUTF());
				// Each column is created from the stored type and row count, then filled by its
				// own read. That read must consume exactly what its save wrote, since the next
				// column's type follows directly.
				Column_Abstract column = createColumn("column", type, rows);
				column.read(file);
				columns.add(column);
			}
			// rowCount is set only after every column has been read.
			rowCount = rows;
			modified = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// ---- maps

	/** Map of the ID (first) column's values to their rows. */
	@Override
	public synchronized HashMap_Integer createMapID() throws Exception
	{
		HashMap_Integer map = new HashMap_Integer();
		// A table without columns gives an empty map; otherwise the first column is taken as the
		// ID column.
		if (columns.isEmpty()) return map;
		for (int row = 0; row < rowCount; row++) map.put(columns.get(0).getInt(row), row);
		return map;
	}

	/** Map of the key column's values to the value column's values. */
	@Override
	public synchronized HashMap_Integer createMapTwoColumn(String keyColumn, String valueColumn) throws Exception
	{
		int key = column_indexOfColumn(keyColumn);
		int value = column_indexOfColumn(valueColumn);
		if (key < 0) throw new Exception("Column not found: " + keyColumn);
		if (value < 0) throw new Exception("Column not found: " + valueColumn);
		HashMap_Integer map = new HashMap_Integer();
		// Both columns are read through getInt, so non-int columns go through their own int
		// conversion.
		for (int row = 0; row < rowCount; row++) map.put(getInt(row, key), getInt(row, value));
		return map;
	}

	// ---- column storage

	@Override
	public synchronized void moveColumnsToUnusedStorage()
	{
		// The columns keep their values. The table has no columns afterwards, but rowCount is
		// unchanged.
		unusedStorage.addAll(columns);
		columns.clear();
	}

	@Override
	public synchronized void deleteColumnsInUnusedStorage()
	{
		unusedStorage.clear();
	}

	/** The trace header entry index bound to the column. */
	@Override
	public synchronized int traceHeader_getIndex(int column) throws Exception
	{
		return column(column).traceHeader_getIndex();
	}

	@Override
	public synchronized void traceHeader_setIndex(int column, int index) throws Exception
	{
		column(column).traceHeader_setIndex(index);
	}

	// ---- values

	@Override
	public synchronized void putBool(int row, int column, boolean value) throws Exception
	{
		// The row is checked here and the column index in column(); every put also marks the table
		// modified.
		checkRow(row);
		column(column).putBool(row, value);
		modified = true;
	}

	@Override
	public synchronized boolean getBool(int row, int column) throws Exception
	{
		checkRow(row);
		return column(column).getBool(row);
	}

	@Override
	public synchronized void putInt(int row, int column, int value) throws Exception
	{
		checkRow(row);
		column(column).putInt(row, value);
		modified = true;
	}

	@Override
	public synchronized int getInt(int row, int column) throws Exception
	{
		checkRow(row);
		return column(column).getInt(row);
	}

	@Override
	public synchronized void putLong(int row, int column, long value) throws Exception
	{
		checkRow(row);
		column(column).putLong(row, value);
		modified = true;
	}

	@Override
	public synchronized long getLong(int row, int column) throws Exception
	{
		checkRow(row);
		return column(column).getLong(row);
	}

	@Override
	public synchronized void putFloat(int row, int column, float value) throws Exception
	{
		checkRow(row);
		column(column).putFloat(row, value);
		modified = true;
	}

	@Override
	public synchronized float getFloat(int row, int column) throws Exception
	{
		checkRow(row);
		return column(column).getFloat(row);
	}

	@Override
	public synchronized void putDouble(int row, int column, double value) throws Exception
	{
		checkRow(row);
		column(column).putDouble(row, value);
		modified = true;
	}

	@Override
	public synchronized double getDouble(int row, int column) throws Exception
	{
		checkRow(row);
		return column(column).getDouble(row);
	}

	@Override
	public synchronized void putString(int row, int column, String value) throws Exception
	{
		checkRow(row);
		column(column).putString(row, value);
		modified = true;
	}

	@Override
	public synchronized String getString(int row, int column) throws Exception
	{
		checkRow(row);
		return column(column).getString(row);
	}

	@Override
	public synchronized String getString(int row, int column, int precision) throws Exception
	{
		checkRow(row);
		return column(column).getString(row, precision);
	}

	// ---- columns

	@Override
	public synchronized void column_copy_double(String sourceColumn, String targetColumn) throws Exception
	{
		int source = column_indexOfColumn(sourceColumn);
		if (source < 0) throw new Exception("Column not found: " + sourceColumn);
		int target = column_indexOfColumn(targetColumn);
		// A missing target is appended as a Double column, or taken back from unused storage.
		if (target < 0) target = column_append(targetColumn, DataType.Double);
		for (int row = 0; row < rowCount; row++) putDouble(row, target, getDouble(row, source));
	}

	@Override
	public synchronized int column_count()  {  return columns.size();  }

	@Override
	public synchronized boolean column_exists(String columnName) throws Exception
	{
		return column_indexOfColumn(columnName) >= 0;
	}

	/** Appends a column; an existing column of the name is kept (its index returned). */
	@Override
	public synchronized int column_append(String columnName, DataType dataType) throws Exception
	{
		int existing = column_indexOfColumn(columnName);
		// An existing column is returned whatever its type, even if dataType differs.
		if (existing >= 0) return existing;
		Column_Abstract column = null;
		for (Column_Abstract stored : unusedStorage)
		{
			// Compares against a zero-row column of the requested type, so requests for types that
			// share one column class (Short and Int, Float and FloatIBM) match the same stored
			// column.
			if (stored.name().equalsIgnoreCase(columnName) && stored.type() == createColumn(columnName, dataType, 0).type())
			{
				column = stored;
				break;
			}
		}
		if (column != null) unusedStorage.remove(column);
		else column = createColumn(columnName, dataType, rowCount);
		columns.add(column);
		modified = true;
		return columns.size() - 1;
	}

	@Override
	public synchronized ArrayList<String> column_listOfNames() throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Column_Abstract column : columns) names.add(column.name());
		return names;
	}

	@Override
	public synchronized String column_name(int column) throws Exception  {  return column(column).name();  }

	@Override
	public synchronized DataType column_type(int column) throws Exception  {  return column(column).type();  }

	/** The index of the column (name case ignored), -1 when there is none. */
	@Override
	public synchronized int column_indexOfColumn(String columnName) throws Exception
	{
		for (int index = 0; index < columns.size(); index++)
		{
			// The first case-insensitive match wins, so "Depth" and "DEPTH" name the same column.
			if (columns.get(index).name().equalsIgnoreCase(columnName)) return index;
		}
		return -1;
	}

	@Override
	public synchronized void column_setToValue(int column, double value) throws Exception
	{
		Column_Abstract target = column(column);
		// Writes through putDouble whatever the column type; how a text or bool column takes a
		// double is up to the column.
		for (int row = 0; row < rowCount; row++) target.putDouble(row, value);
		modified = true;
	}

	@Override
	public synchronized void column_removeAll() throws Exception
	{
		columns.clear();
		// Also empties unused storage, so nothing can be reused afterwards.
		unusedStorage.clear();
		modified = true;
	}

	/** Widens the range by every value of the column. */
	@Override
	public synchronized void column_range(String columnName, Range_Double range) throws Exception
	{
		int column = column_indexOfColumn(columnName);
		if (column < 0) throw new Exception("Column not found: " + columnName);
		// Every row is fed to the range; with zero rows the range is left as it was.
		for (int row = 0; row < rowCount; row++) range.expandRange(getDouble(row, column));
	}

	// ---- rows

	@Override
	public synchronized void row_countset(int count) throws Exception
	{
		if (count < 0) throw new Exception("Negative row count: " + count);
		// Grows one row at a time, raising rowCount first so that checkRow in row_clearRowValues
		// accepts the new row. Going from 3 to 5 clears rows 3 and 4. Going from 5 to 3 only
		// lowers the count, and the columns keep the values beyond it.
		for (int row = rowCount; row < count; row++)
		{
			rowCount = row + 1;
			row_clearRowValues(row);
		}
		rowCount = count;
		modified = true;
	}

	@Override
	public synchronized int row_count()  {  return rowCount;  }

	@Override
	public synchronized void row_delete(int row) throws Exception
	{
		checkRow(row);
		// Each column removes its entry, so later rows move up by one in every column together.
		for (Column_Abstract column : columns) column.remove(row);
		rowCount--;
		modified = true;
	}

	/** Sets the row's values to zero (text: empty). */
	@Override
	public synchronized void row_clearRowValues(int row) throws Exception
	{
		checkRow(row);
		for (Column_Abstract column : columns)
		{
			// Text gets an empty string and Bool false; every other type gets 0 through putDouble.
			if (column.type() == DataType.Text) column.putString(row, "");
			else if (column.type() == DataType.Bool) column.putBool(row, false);
			else column.putDouble(row, 0.0);
		}
	}

	/** Adds a row (values cleared); returns its index. */
	@Override
	public synchronized int row_increment() throws Exception
	{
		// The count is raised first so that checkRow accepts the new last row.
		rowCount++;
		row_clearRowValues(rowCount - 1);
		modified = true;
		return rowCount - 1;
	}

	/** Drops every row, the columns stay; full also drops the values the columns hold. */
	@Override
	public synchronized void row_clear(boolean full) throws Exception
	{
		// Removes from the last row down. With full false the columns keep their values, but
		// row_increment and row_countset clear any row they add back.
		if (full) for (Column_Abstract column : columns) for (int row = rowCount - 1; row >= 0; row--) column.remove(row);
		rowCount = 0;
		modified = true;
	}
}
