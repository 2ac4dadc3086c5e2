/*
 * Copies host event values into two station tables, matching rows by station number. importTable
 * walks the survey's stations, skipping other lines and repeated station numbers. It adds a row to
 * the import table for each new station and writes each event's value into a column named after
 * the event, created on demand by column. The project table gets the same values only in rows it
 * already has; it never gains rows.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;

import java.util.HashSet;

/**
 * The import of host events into the station tables (the Echos import wizard): for each station of a survey line
 * the values of the chosen events are read from the host and written into a column of the event's name, in the
 * import's data table (a row per station, added as needed) and in the project's station table (its rows of the
 * same station). Both tables hold the station number in their first column.
 */
public class CancelToken
{
	/** The value a station without a value of an event gets. */
	public static final double MISSING = -9999.0;

	/**
	 * @param table the project's station table
	 * @param rawTable the import's data table
	 * @param choice the chosen events and the survey they are read from
	 * @param path the survey's study path, and name its name (named in the errors)
	 * @param line the value of the line whose stations are read; empty for all lines
	 */
	public static ImportResult importTable(Table_Abstract table, Table_Abstract rawTable, ItemCollection choice,
			String path, String line, String name) throws Exception
	{
		XtParadigmSurvey survey = choice.getSurvey();
		if (survey == null) throw new Exception("No Echos survey is open for " + path + " " + name);
		// An empty import table first gets its Int station column, so station numbers go into
		// column 0.
		if (rawTable.column_count() == 0) rawTable.column_append("Station", DataType.Int);
		int count = choice.getEntries().size();
		int[] rawColumns = new int[count], columns = new int[count];
		for (int e = 0; e < count; e++)
		{
			String event = choice.getEntries().get(e).getName();
			rawColumns[e] = column(rawTable, event);
			columns[e] = column(table, event);
		}
		// Maps of station number to row, built once; import rows created below are added to
		// rawRows as they are made.
		HashMap_Integer rawRows = rawTable.createMapID(), rows = table.createMapID();
		HashSet<Integer> read = new HashSet<Integer>();
		ImportResult result = new ImportResult();
		for (int s = 0; s < survey.getStationCount(); s++)
		{
			XtStationInfo station = survey.getStation(s);
			// line must not be null; an empty line takes every station.
			if (!line.isEmpty() && !line.equals(station.getLine())) continue;
			result.recordsRead++;
			int number = station.getNumber();
			// Only the first record of a station number is used; for example stations 101, 102 and
			// 101 give recordsRead 3 and duplicates 1.
			if (!read.add(number))
			{
				result.duplicates++;
				continue;
			}
			if (!rawRows.containsKey(number))
			{
				int row = rawTable.row_increment();
				rawTable.putInt(row, 0, number);
				rawRows.put(number, row);
			}
			int rawRow = rawRows.get(number);
			int row = rows.containsKey(number) ? rows.get(number) : -1;
			for (int e = 0; e < count; e++)
			{
				double value = station.getEventValue(choice.getEntries().get(e).getName());
				// A NaN from the host is stored as MISSING, so the columns never hold NaN.
				if (Double.isNaN(value))
				{
					result.invalidValues++;
					value = MISSING;
				}
				else result.valuesRead++;
				rawTable.putDouble(rawRow, rawColumns[e], value);
				if (row >= 0) table.putDouble(row, columns[e], value);
			}
		}
		// Thrown after any new columns were appended, so the tables may have changed even when no
		// station matched.
		if (result.recordsRead == 0) throw new Exception("No station of line " + line + " in " + path + " " + name);
		return result;
	}

	// the index of the table's column of the name, appended (Double) when the table has none
	static int column(Table_Abstract table, String name) throws Exception
	{
		return table.column_exists(name) ? table.column_indexOfColumn(name) : table.column_append(name, DataType.Double);
	}
}
