package com.SoldeBex.Data.TraceTable;

/**
 * Hears the progress of a scan over the rows of a trace table.
 */
public interface ITraceTableScannerMonitor
{
	/** @param percentDone how much of the table has been scanned, 0 to 100 */
	void setPercentDone(double percentDone);
}
