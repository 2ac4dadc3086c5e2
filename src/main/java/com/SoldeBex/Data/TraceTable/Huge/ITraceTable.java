/*
 * Defines a trace table whose rows are addressed by long index. It covers column lookup and
 * metadata, typed reads and writes of single cells, growth of column storage, saving, and the
 * exchange of rows with ensembles and other tables. A typical cycle fills an ensemble from chosen
 * rows, changes its headers, writes one back with mergeHeaderValue and then saves. Before
 * column_append a caller can ask needToExpandTableMemory and call expandTableMemory first.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;

import java.util.ArrayList;

/**
 * A table with one row per trace of a project (rows addressed by long index), its columns being trace
 * header values such as shot, receiver, offset and picks.
 */
public interface ITraceTable
{
	/**
	 * The row count is a long, matching the long row indexes that the get and put methods take.
	 */
	public long rowCount();

	public int column_count();
	public boolean column_exists(String columnName);
	/**
	 * The index returned here is the column argument that the typed get and put methods expect.
	 */
	public int column_indexOfColumn(String columnName);
	public String column_name(int column);
	public DataType column_type(int column);
	/**
	 * Returns the index of the new column, for use with the get and put methods.
	 */
	public int column_append(String columnName, DataType dataType) throws Exception;

	/** The names of all columns. */
	public ArrayList<String> columns();
	/** The names of the columns starting with the prefix (case ignored). */
	public ArrayList<String> columns(String prefix);

	/**
	 * Typed cell reads take a row index below rowCount and a column index from
	 * column_indexOfColumn or column_append.
	 */
	public int getInt(long row, int column) throws Exception;
	public long getLong(long row, int column) throws Exception;
	public float getFloat(long row, int column) throws Exception;
	public String getString(long row, int column) throws Exception;
	public void putInt(long row, int column, int value) throws Exception;
	public void putLong(long row, int column, long value) throws Exception;
	public void putFloat(long row, int column, float value) throws Exception;

	/** Sets every row of the column to the value. */
	public void setColumnValue(int column, float value) throws Exception;

	/** True when a column of the type can't be added without growing the table's storage. */
	public boolean needToExpandTableMemory(DataType dataType);

	/** Grows the table's storage by spare column slots, so that columns can be added. */
	public void expandTableMemory() throws Exception;

	/** Writes what changed to disk. */
	public void saveCurrentSection() throws Exception;

	/** Adds a trace to the ensemble for each of the first count rows listed, with the rows' values as headers. */
	public void populateEnsemble(Ensemble ensemble, Column_Long rows, int count) throws Exception;

	/** Fills the headers of the ensemble's traces from the rows their trace index header names. */
	public void populateEnsembleUsingTraceIndex(Ensemble ensemble) throws Exception;

	/** Copies count rows from the first row on into the table (columns added by name as needed). */
	public void populateTable(Table_Abstract table, long firstRow, int count) throws Exception;

	/** Writes the ensemble traces' header of the name back into the rows they were filled from. */
	public void mergeHeaderValue(Ensemble ensemble, String headerName) throws Exception;
}
