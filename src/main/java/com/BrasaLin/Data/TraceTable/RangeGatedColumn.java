/*
 * Writes a fixed value, outputValue, into one trace-table column for the rows that pass a chain of
 * gates, and leaves every other row untouched. processRow starts from pass, then lets each
 * binding's inRange flag, the midpoint, receiver and source containment flags (each only when its
 * filter is on) and the delay limit veto the row; a final inclusive distance window applies only
 * when enabled is set. onComplete does nothing.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

public class RangeGatedColumn extends TraceTableScanner {

    public RangeGatedColumn() throws Exception
    {
    }

    @Override
    public void onComplete() throws Exception
    {
    }

    @Override
    public void processRow() throws Exception
    {
        try
        {
            boolean bIn = true;
            try
            {
                // Every binding is checked; a single one with inRange false is enough to reject
                // the row.
                for (int index = 0; index < this.bindings.size(); index++)
                {
                    try
                    {
                        boolean testAgainst = this.bindings.get(index).inRange;
                        if (testAgainst == false)
                        {
                            bIn = false;
                        }
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                }
                try
                {
                    try
                    {
                        if ((this.filterMid) && (this.insideMidpoint == false))
                        {
                            bIn = false;
                        }
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                    try
                    {
                        if ((this.filterZ) && (this.insideReceiver == false))
                        {
                            bIn = false;
                        }
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                    try
                    {
                        if ((this.filterX) && (this.insideSource == false))
                        {
                            bIn = false;
                        }
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                    try
                    {
                        // With hasLimit set, only rows whose delayIndex is 0 or below can pass.
                        if ((this.hasLimit == true) && (this.delayIndex >= 1))
                        {
                            bIn = false;
                        }
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                    try
                    {
                        if (this.enabled)
                        {
                            try
                            {
                                // The window is inclusive at both ends: with rangeMin 100 and
                                // rangeMax 500, distances 100 and 500 pass and 500.1 fails. With
                                // the default bounds of 0 and 0 only distance exactly 0 passes. A
                                // row already rejected stays rejected.
                                if ((bIn) && (this.distance >= this.rangeMin) && (this.distance <= this.rangeMax))
                                {
                                    bIn = true;
                                }
                                else
                                {
                                    bIn = false;
                                }
                            }
                            catch (Exception ex)
                            {
                                throw ex;
                            }
                        }
                        try
                        {
                            // Rejected rows are not written, so they keep whatever value the
                            // column already held.
                            if (bIn)
                            {
                                this.traceTable.putFloat(this.row, this.columnIndex, this.outputValue);
                            }
                        }
                        catch (Exception ex)
                        {
                            throw ex;
                        }
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                }
                catch (Exception ex)
                {
                    throw ex;
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Nothing in this class resolves this index; processRow writes to whatever has been assigned
     * to this public field.
     */
    public int columnIndex = -9999;
    /**
     * Constant written to every passing row; the initializer sets it to -9999.
     */
    public float outputValue;
    public boolean hasLimit;
    public boolean enabled;
    public double rangeMin;
    public double rangeMax;
    {
        this.outputValue = -9999;
        this.hasLimit = false;
        this.enabled = false;
        this.rangeMin = 0;
        this.rangeMax = 0;
    }
}
