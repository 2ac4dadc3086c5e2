/*
 * Re-reads host event values for stations already imported and corrects both station tables.
 * applyFixes indexes the survey's stations on the line by number, keeping the first record as
 * importTable does. For each event held by the import table, it compares every imported station's
 * stored value with the host's. It writes the host value, or MISSING for a station the host no
 * longer holds, into both tables. Stats counts deleted, differing, fixed and unfixable values.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;

import java.util.HashMap;

/**
 * The check of imported host events (the Echos test wizard): each station of an import's data table is looked up
 * on the survey line again, and each chosen event's value in the project's station table is compared with the
 * host's. A value that differs is replaced by the host's, in both tables; a station the host no longer holds loses
 * its values (-9999). Both tables hold the station number in their first column.
 */
public class EchoFixer
{
	/**
	 * @param table the project's station table
	 * @param virginTable the import's data table
	 * @param fixes the events to check and the survey they are read from
	 * @param path the survey's study path, and name its name (named in the errors)
	 * @param line the value of the line whose stations are read; empty for all lines
	 */
	public static Stats applyFixes(Table_Abstract table, Table_Abstract virginTable, ItemCollection fixes,
			String path, String line, String name) throws Exception
	{
		XtParadigmSurvey survey = fixes.getSurvey();
		if (survey == null) throw new Exception("No Echos survey is open for " + path + " " + name);
		HashMap<Integer, XtStationInfo> stations = new HashMap<Integer, XtStationInfo>();
		for (int s = 0; s < survey.getStationCount(); s++)
		{
			XtStationInfo station = survey.getStation(s);
			if (line.isEmpty() || line.equals(station.getLine())) stations.putIfAbsent(station.getNumber(), station);
		}
		HashMap_Integer rows = table.createMapID();
		Stats stats = new Stats();
		for (ItemEntry entry : fixes.getEntries())
		{
			String event = entry.getName();
			// Events never imported are skipped; the project table gains the event's column if it
			// lacks one.
			if (!virginTable.column_exists(event)) continue;
			int virginColumn = virginTable.column_indexOfColumn(event);
			int column = CancelToken.column(table, event);
			for (int virginRow = 0; virginRow < virginTable.row_count(); virginRow++)
			{
				int number = virginTable.getInt(virginRow, 0);
				int row = rows.containsKey(number) ? rows.get(number) : -1;
				// The project table's value is the one checked when that table has the station;
				// otherwise the import table's value is checked.
				double value = row >= 0 ? table.getDouble(row, column) : virginTable.getDouble(virginRow, virginColumn);
				XtStationInfo station = stations.get(number);
				double hostValue = station == null ? Double.NaN : station.getEventValue(event);
				if (station == null)
				{
					// A vanished station whose value is already MISSING needs no change.
					if (value == CancelToken.MISSING) continue;
					stats.deleted++;
					hostValue = CancelToken.MISSING;
				}
				else if (value == hostValue || (Double.isNaN(hostValue) && value == CancelToken.MISSING)) continue;
				else
				{
					stats.badEchos++;
					// The host holds no value here, so the difference is counted as failed and
					// left unchanged; NaN is never written.
					if (Double.isNaN(hostValue))
					{
						stats.failed++;
						continue;
					}
					stats.fixed++;
				}
				// Example: a stored 12.5 against a host value of 12.7 counts one bad echo and one
				// fix, and both tables then hold 12.7. Values are compared exactly, so any
				// difference counts.
				virginTable.putDouble(virginRow, virginColumn, hostValue);
				if (row >= 0) table.putDouble(row, column, hostValue);
			}
		}
		return stats;
	}
}
