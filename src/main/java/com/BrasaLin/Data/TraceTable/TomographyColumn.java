/*
 * Fills one trace-table column with the travelTime between each row's source and receiver, taken
 * from the tomography grid held by the shared RefractionContext. The constructor fetches that grid
 * and builds a model-grid solver from it; processRow resolves the column once, then picks the
 * direct grid calculation or the solver by comparing the row's distance with the grid cell size.
 * onComplete does nothing.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

public class TomographyColumn extends TraceTableScanner {

    private static final String columnName;

    // Decodes the name of the output column.
    static
    {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 7)
            {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 95;
                    break;
                case 4:
                    key = 111;
                    break;
                case 5:
                    key = 111;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (63 ^ key));
        }
        columnName = new String(chars).intern();
    }

    public TomographyColumn()
    {
        // If fetching the grid or building the solver throws, the error is only recorded; model or
        // solver can then stay null, and every processRow call fails, records the error and
        // rethrows it.
        try
        {
            this.model = RefractionContext.getInstance().getTomographyGrid();
            this.solver = this.model.createModelGrid();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void onComplete() throws Exception {
    }

    @Override
    public void processRow() throws Exception
    {
        boolean bQuiet = TraceTableScanner.isQuiet();
        try
        {
            try
            {
                if (this.columnIndex < 0)
                {
                    this.columnIndex = this.traceTable.column_indexOfColumn(columnName);
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }
            double value = 0;
            // Near offsets use the direct grid computation, far ones the model solver.
            if (this.distance < 3.0 * this.model.getCellSize())
            {
                this.model.computeTravelTime(this.sourceX, this.sourceY, this.sourceZ, this.recX, this.recY, this.recZ);
                value = this.model.travelTime;
                // In quiet mode the direct result is not stored and the row falls through to the
                // solver, whose value overwrites it. With cell size 10 the cutoff is 30: distance
                // 25 uses the direct result unless quiet, and distance 30 always uses the solver.
                if (!bQuiet)
                {
                    this.traceTable.putFloat(this.row, this.columnIndex, (float)value);
                    return;
                }
            }
            this.model.prepareGrid(this.solver, this.sourceX, this.sourceY, this.recX, this.recY);
            this.solver.setSourceDepth((float)this.sourceZ);
            // The receiver depth is narrowed to float before widening to double, so it has the
            // same float precision as the source depth set above.
            this.solver.setReceiverZ((double)(float)this.recZ, 0.0F);
            value = this.solver.travelTime;
            this.traceTable.putFloat(this.row, this.columnIndex, (float)value);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected com.BrasaLin.Refraction.Tomography.TomographyGrid model;
    com.BrasaLin.Refraction.Tomography.ModelGrid solver;
    /**
     * Negative, so the first row triggers the column lookup.
     */
    protected int columnIndex = -999;
}
