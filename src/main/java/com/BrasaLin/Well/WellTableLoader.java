/*
 * Fetches every row and column of a named well table from the current volume's database. It
 * returns null rather than failing when there is no name, no database or no such table, so callers
 * must check for null.
 */
package com.BrasaLin.Well;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Volume.Volume;

/**
 * Loads a well table of the volume's database: its rows with all their columns, among them the line,
 * survey and value columns that the caller chose from the table's column names.
 */
public class WellTableLoader
{
	/**
	 * The rows of the named table, or null when the volume has no database or no such table.
	 */
	public static Table_Abstract load(String wellName, String lineColumn, String surveyColumn, String valueColumn) throws Exception
	{
		if (wellName == null || wellName.isEmpty()) return null;
		JdbcDatabase2 database = Volume.getInstance().getDatabase();
		if (database == null || !database.tableExists(wellName)) return null;
		// The name goes into the query only after tableExists() has found it; the row limit is
		// Pecos.UNLIMITED_ROWS.
		return database.queryTable(wellName, "SELECT * FROM " + wellName, Pecos.UNLIMITED_ROWS);
	}
}
