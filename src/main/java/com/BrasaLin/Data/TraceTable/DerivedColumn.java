/*
 * Builds a derived value per trace midpoint from one trace-table column and writes it as a new
 * Double column into both the shot and receiver tables. processRow adds a sample of 1000 ×
 * distance / value at the row's midpoint to the InterpolationGrid, but only for rows whose value
 * is at least 7 and whose distance is within the threshold. onComplete then smooths the grid and
 * samples it at every shot and receiver position. The grid given to the constructor is cleared
 * there, so any samples it held beforehand are lost.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.InterpolationGrid;

public class DerivedColumn extends TraceTableScanner {

    protected InterpolationGrid calculator;
    protected String columnName;
    protected int columnIndex;
    protected double threshold;

    /**
     * If the input column is absent, columnIndex becomes the negative sentinel -999, which makes
     * processRow skip every row instead of failing.
     */
    public DerivedColumn(ITraceTable traceTable, String inputColumnName, String outputColumnName, double distanceThreshold, double coverageZone, InterpolationGrid newCalculator) throws Exception {
        super();
        try {
            if (traceTable.column_exists(inputColumnName)) {
                try {
                    columnIndex = traceTable.column_indexOfColumn(inputColumnName);
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
            } else {
                columnIndex = -999;
            }
            columnName = outputColumnName;
            calculator = newCalculator;
            calculator.clear();
            threshold = distanceThreshold;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void onComplete() throws Exception {
        try {
            calculator.smooth(3);
            // This local columnIndex hides the field that holds the input column; it is the index
            // of the newly appended output column, reused for the receiver table below.
            int columnIndex = shotTable.column_append(columnName, DataType.Double);
            for (int row = 0; row < shotTable.row_count(); row++) {
                double x = shotTable.getDouble(row, sourceXColumn);
                double y = shotTable.getDouble(row, sourceYColumn);
                // interpolate returns a float, so the stored Double carries only float precision.
                float v = calculator.interpolate(x, y);
                try {
                    shotTable.putDouble(row, columnIndex, v);
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
            }
            // Each table is reported to the column tracker only after all of its rows are filled;
            // session.refresh runs once, after both tables.
            session.getColumnTracker().columnAdded(shotTable, columnName);
            columnIndex = receiverTable.column_append(columnName, DataType.Double);
            for (int row = 0; row < receiverTable.row_count(); row++) {
                double x = receiverTable.getDouble(row, recXColumn);
                double y = receiverTable.getDouble(row, recYColumn);
                float v = calculator.interpolate(x, y);
                try {
                    receiverTable.putDouble(row, columnIndex, v);
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
            }
            session.getColumnTracker().columnAdded(receiverTable, columnName);
            session.refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void processRow() throws Exception {
        try {
            if (columnIndex < 0) {
                return;
            }
            float v = traceTable.getFloat(row, columnIndex);
            // Values below 7 are skipped before the division, which also keeps zero and negative
            // values out of the divisor.
            if (v < 7 || distance > threshold) {
                return;
            }
            // Example: distance 3500 and value 1750 give 1000 × 3500 / 1750 = 2000, added with
            // weight 1.
            float value = 1000f * (float) (distance / v);
            calculator.addSample(midX, midY, value, 1.0F);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Returns its argument unchanged, so rethrown exceptions keep their original type.
     */
    private static Exception wrapException(Exception objException) {
        return objException;
    }
}
