/*
 * Gives the table and its path and fills ensembles by one or two column value ranges. It writes an
 * int value to the rows chosen by the last prepareIndexColumn call, so that call must come before
 * setIntValueUsingPreparedIndices. The recreate methods rebuild the indexers.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;

/**
 * A trace table with its shot and receiver indexers: fills ensembles with the traces of a range of
 * shots, receivers or other column values, and writes values back to the rows prepared.
 */
public interface ITraceTable_Wrapper
{
	public ITraceTable traceTable();

	public String path();

	public void exportColumn(String columnName, boolean asInt);

	public void populateEnsemble(Ensemble ensemble, String columnName, int startValue, int endValue) throws Exception;

	public void populateEnsemble(Ensemble ensemble, String columnName, int startValue, int endValue, String indexColumnName, int indexStart, int indexEnd) throws Exception;

	public void prepareIndexColumn(String columnName, int start, int end) throws Exception;

	public void setIntValueUsingPreparedIndices(String columnName, int value) throws Exception;

	public void recreateIndexers();

	public void recreateReceiverIndex();
}
