/*
 * Marks values in one trace-table column as invalid by overwriting them with -9999, judged against
 * a ValueNeighborhood built from the same column. mask first runs the neighbourhood's own scan
 * over the table, then scans the table again with this class. Its processRow hands each row's
 * midpoint and distance to the neighbourhood and overwrites the value when the public option flags
 * call for it. invalidatedCount totals the overwritten values and is never reset by mask, so it
 * accumulates across repeated calls.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;

public class ValueMasker extends TraceTableScanner {

    /**
     * -999 when the column is missing, in which case processRow leaves every row untouched.
     */
    protected int columnIndex;
    /**
     * Callers set these flags before mask; all start false, and with all four false no value is
     * ever changed.
     */
    public boolean checkDeviation = false;
    public boolean invalidateAlways = false;
    public boolean invalidateOutsideArea = false;
    public boolean invalidateNearEdge = false;
    public int invalidatedCount = 0;
    protected ValueNeighborhood neighborhood;

    public ValueMasker(ITraceTable traceTable, String columnName) throws Exception {
        try {
            if (traceTable.column_exists(columnName)) {
                try {
                    columnIndex = traceTable.column_indexOfColumn(columnName);
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
            } else {
                columnIndex = -999;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /** Bins the column's values by neighbourhood, then invalidates the values that the options reject. */
    public void mask(ITraceTable traceTable, ITraceTableScannerMonitor progressMonitor) throws Exception {
        try {
            // A new neighbourhood is built on every call, so nothing carries over from an earlier
            // mask. It must exist before scan, because processRow uses it on every row.
            neighborhood = new ValueNeighborhood(columnIndex);
            neighborhood.scan(traceTable, null);
            scan(traceTable, progressMonitor);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void onComplete() throws Exception {
    }

    @Override
    public void processRow() throws Exception {
        try {
            if (columnIndex < 0) {
                return;
            }
            float v = traceTable.getFloat(row, columnIndex);
            // Values below -200, the -9999 marker among them, are skipped, so values already
            // invalidated are neither rechecked nor counted twice.
            if (v < -200) {
                return;
            }
            // The count, mean, outsideArea and nearEdge read below are taken after this collect
            // for the current midpoint and distance.
            neighborhood.collect(midX, midY, distance);
            if (neighborhood.count >= 1) {
                if (checkDeviation == false) {
                    return;
                }
                // Example: mean 12.0 and v 20.5 give dv 8.5, and the value is overwritten only if
                // tolerance() returns less than 8.5.
                double dv = Math.abs(neighborhood.mean - v);
                if (dv > neighborhood.tolerance()) {
                    try {
                        traceTable.putFloat(row, columnIndex, -9999);
                        invalidatedCount++;
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                }
            } else {
                // With no neighbours, the options are tried in the order invalidateAlways, outside
                // area, near edge; the first that applies writes the marker and returns, so each
                // value is counted at most once.
                if (invalidateAlways) {
                    try {
                        traceTable.putFloat(row, columnIndex, -9999);
                        invalidatedCount++;
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                    return;
                }
                if (invalidateOutsideArea && neighborhood.outsideArea) {
                    try {
                        traceTable.putFloat(row, columnIndex, -9999);
                        invalidatedCount++;
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                    return;
                }
                if (invalidateNearEdge && neighborhood.nearEdge) {
                    try {
                        traceTable.putFloat(row, columnIndex, -9999);
                        invalidatedCount++;
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                    return;
                }

            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    private static Exception wrapException(Exception objException) {
        return objException;
    }
}
