/*
 * Fills one float column of the trace table, row by row, with a value computed only from the row's
 * distance and two tunable constants, referenceTime and exponent. processRow finds the output
 * column once, takes the natural log of a ratio of two square-root sums, scales it by 1000 and
 * stores it; onComplete does nothing.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

public class LogRatioColumn extends TraceTableScanner {

    @Override
    public void onComplete() throws Exception
    {
    }

    @Override
    public void processRow() throws Exception
    {
        try
        {
            try
            {
                // columnIndex starts at -9999, so the first row looks the column up and later rows
                // reuse the cached index.
                if (this.columnIndex < 0)
                {
                    this.columnIndex = this.traceTable.column_indexOfColumn(columnName);
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }
            float output = 0;
            double x = 0;
            double z = 0;
            x = 0;
            z = 0;
            double delta = this.distance;
            double midpoint = (x + delta) / 2;
            double denominator = 0 - this.referenceTime / this.exponent;
            double distSquared = this.distance * this.distance;
            double ratio = 0.25 * distSquared;
            double sqrtTerm = ratio + denominator * denominator;
            double sqrtVal = Math.sqrt(sqrtTerm);
            double topArg = sqrtVal + midpoint - z;
            // sqrtVal is at least half the distance, so botArg stays positive unless referenceTime
            // is 0, where a positive distance makes it 0 and the log infinite.
            double botArg = sqrtVal + midpoint - delta;
            // With the defaults (3000, 2) and distance 4000: midpoint 2000, denominator -1500,
            // sqrtVal = sqrt(4,000,000 + 2,250,000) = 2500, so the ratio is 4500/500 = 9, ln 9 / 2
            // ≈ 1.0986, and the stored value is about 1098.6. Distance 0 gives ratio 1 and output
            // 0.
            double logValue = Math.log(topArg / botArg);
            double logRatio = logValue / this.exponent;
            output = 1000 * (float)logRatio;

            this.traceTable.putFloat(this.row, this.columnIndex, output);
        }
        catch (Exception ex)
        {
            // Failures are recorded in ExceptionMonitor and rethrown, so the caller still sees
            // them.
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public double referenceTime;
    public double exponent;
    protected int columnIndex = -9999;
    public boolean enabled;
    {
        this.referenceTime = 3000;
        this.exponent = 2;
        this.columnIndex = -9999;
        this.enabled = false;
    }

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
                    key = 68;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 19;
                    break;
                case 4:
                    key = 23;
                    break;
                case 5:
                    key = 45;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (114 ^ key));
        }
        columnName = new String(chars).intern();
    }
}
