/*
 * Fills a geometry table from trace headers, one ensemble at a time through handleEnsemble, and
 * keeps the conflicts it finds. prepare maps dictionary header entries to table columns in the
 * parallel arrays entries and columns, with index 0 being the ID. rowOfId then sends a repeated ID
 * to its row for comparison, and each mismatch goes into the per-ID TableParserConflict and the
 * totals. createSimpleTable and saveConflicts read the results afterwards.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Builds a geometry table (shots or receivers) from the trace headers of the ensembles read: the
 * headers the ensembles hold under the table's name become its columns, the first of them being the
 * ID. Each new ID adds a row; a trace that gives an ID other values than its row holds is a conflict,
 * recorded per ID. In marine mode positions are compared on the marine bin grid.
 */
public class TableParser
{
	/** Values closer than this are the same. */
	protected static final double TOLERANCE = 0.5;

	public boolean marineMode = false;
	public double marineBinSize = 1.0;
	/** When set, the header entries are looked up again for the next ensemble. */
	public boolean refreshHeaders = true;

	protected final Table_Abstract store;
	/**
	 * Maps each ID to the table row it was first written to.
	 */
	protected final HashMap_Integer rowOfId = new HashMap_Integer();
	protected final HashMap_Integers<TableParserConflict> conflicts = new HashMap_Integers<TableParserConflict>();
	protected final ArrayList<String> columnNames = new ArrayList<String>();
	protected int[] entries = new int[0];
	protected int[] columns = new int[0];
	/**
	 * Sum over all conflicts of the values that addConflict accepted.
	 */
	protected long total = 0;

	public TableParser(Table_Abstract store)
	{
		this.store = store;
	}

	public TableParser(Table_Abstract store, boolean marineMode)
	{
		this(store);
		this.marineMode = marineMode;
	}

	public Table_Abstract table()  {  return store;  }

	/** The conflicts found, by ID. */
	public HashMap_Integers<TableParserConflict> conflicts()  {  return conflicts;  }

	public long totalConflicts()  {  return total;  }

	protected void prepare(Ensemble ensemble) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		ArrayList<EnsembleHeaderDictionary.Entry> list = dictionary.getListOfColumns(store.name());
		entries = new int[list.size()];
		columns = new int[list.size()];
		columnNames.clear();
		for (int index = 0; index < list.size(); index++)
		{
			EnsembleHeaderDictionary.Entry entry = list.get(index);
			entries[index] = entry.index;
			// Text headers are stored as Double columns.
			columns[index] = store.column_append(entry.columnName, entry.dataType == DataType.Text ? DataType.Double : entry.dataType);
			columnNames.add(entry.columnName);
		}
		// Later ensembles reuse these indexes until refreshHeaders is set again.
		refreshHeaders = false;
	}

	protected double compared(double value)
	{
		if (!marineMode || marineBinSize <= 0) return value;
		// Snaps to the bin grid; e.g. with bin 12.5, 100 and 105 both become 100 and agree, while
		// without marine mode they differ by 5, which is over TOLERANCE.
		return Math.round(value / marineBinSize) * marineBinSize;
	}

	/** Adds the ensemble's IDs to the table and records the conflicting values. */
	public void handleEnsemble(Ensemble ensemble) throws Exception
	{
		try
		{
			if (refreshHeaders) prepare(ensemble);
			// With no headers under the table's name, nothing is added.
			if (entries.length == 0) return;
			for (int index = 0; index < ensemble.traceCount(); index++)
			{
				com.SoldeBex.Data.Column_Abstract header = ensemble.trace(index).header();
				int id = header.getInt(entries[0]);
				if (!rowOfId.containsKey(id))
				{
					// A new ID gets a row with every column, the ID included.
					int row = store.row_increment();
					for (int column = 0; column < entries.length; column++)
						store.putDouble(row, columns[column], header.getDouble(entries[column]));
					rowOfId.put(id, row);
					continue;
				}
				int row = rowOfId.get(id);
				// Column 0 is the ID itself and is not compared.
				for (int column = 1; column < entries.length; column++)
				{
					double stored = store.getDouble(row, columns[column]);
					double value = header.getDouble(entries[column]);
					if (Math.abs(compared(stored) - compared(value)) < TOLERANCE) continue;
					TableParserConflict conflict = conflicts.get(id);
					// The first mismatch for an ID creates its record, keyed by the ID, with the
					// row's column-1 value as line.
					if (conflict == null)
					{
						conflict = new TableParserConflict();
						conflict.id = id;
						if (entries.length > 1) conflict.line = (int) store.getDouble(row, columns[1]);
						conflict.startRow = row;
						conflict.endRow = row;
						conflict.startColumn = column;
						conflict.endColumn = column;
						conflicts.put(conflict, id);
					}
					conflict.startColumn = Math.min(conflict.startColumn, column);
					conflict.endColumn = Math.max(conflict.endColumn, column);
					// Counts rise only when addConflict returns true.
					if (conflict.addConflict(columnNames.get(column), stored, value, index, System.currentTimeMillis()))
					{
						conflict.total++;
						total++;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Logged, then passed on to the caller.
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** A summary of the table: per column its name, range and number of conflicts. */
	public Table_Abstract createSimpleTable()
	{
		Table_Memory summary = new Table_Memory();
		try
		{
			summary.setName(store.name());
			int nameColumn = summary.column_append("Column", DataType.Text);
			int minColumn = summary.column_append("Minimum", DataType.Double);
			int maxColumn = summary.column_append("Maximum", DataType.Double);
			int conflictColumn = summary.column_append("Conflicts", DataType.Int);
			for (int column = 0; column < store.column_count(); column++)
			{
				String name = store.column_name(column);
				int row = summary.row_increment();
				summary.putString(row, nameColumn, name);
				// Text columns and an empty table get only their name; range and count stay unset.
				if (store.column_type(column) == DataType.Text || store.row_count() == 0) continue;
				Range_Double range = new Range_Double();
				store.column_range(name, range);
				summary.putDouble(row, minColumn, range.rangeMin());
				summary.putDouble(row, maxColumn, range.rangeMax());
				int count = 0;
				for (TableParserConflict conflict : conflicts.getValues())
					for (TableParserConflict.ConflictColumn conflictColumnEntry : conflict.columns)
						if (conflictColumnEntry.name.equalsIgnoreCase(name)) count += conflictColumnEntry.entries.size();
				summary.putInt(row, conflictColumn, count);
			}
		}
		catch (Exception e)
		{
			// Errors are logged and the summary built so far is returned.
			ExceptionMonitor.add(e);
		}
		return summary;
	}

	/** Writes one line per conflicting value: ID, column, value held, conflicting value, trace. */
	public void saveConflicts(String path) throws Exception
	{
		// PrintWriter on a path creates the file or truncates it.
		try (PrintWriter writer = new PrintWriter(path))
		{
			for (TableParserConflict conflict : conflicts.getValues())
			{
				// The ID is read back from the table's first column at the conflict's row.
				int id = (int) store.getDouble(conflict.startRow, columns[0]);
				for (TableParserConflict.ConflictColumn column : conflict.columns)
					for (TableParserConflict.ConflictEntry entry : column.entries)
						writer.println(id + "," + column.name + "," + column.value + "," + entry.position + "," + entry.index);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
