/*
 * Describes a rectangular grid by origin, cell size and counts, and maps plane coordinates to cell
 * indices. Because locateCell rounds to the nearest cell, cell (0,0) is centred on the origin.
 * sampleLine uses locateCell to place evenly spaced SamplePoint entries along a segment, and the
 * min/max helpers clip index windows for subclasses such as SampleAccumulator. Both methods report
 * through public fields rather than return values, so each call overwrites what the previous one
 * left. coarsen, snapshot and the spec comparison derive or compare grids from the same geometry.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class SampleGrid2
{

    protected double originX = 0.0;
    protected double originY = 0.0;
    protected double cellWidth = 100.0;
    protected double cellHeight = 100.0;
    protected int columns = 1;
    protected int rows = 1;
    /**
     * Last point passed to locateCell.
     */
    public double lastX = 0.0;
    public double lastY = 0.0;
    /**
     * Indices from the latest locateCell call, clamped into 0..columns-1 and 0..rows-1.
     */
    @SuppressWarnings("CanBeFinal")
    public int cellX = 0;
    @SuppressWarnings("CanBeFinal")
    public int cellY = 0;
    /**
     * Reusable pool filled by sampleLine; only the first sampleCount entries belong to the latest
     * line.
     */
    @SuppressWarnings("CanBeFinal")
    public ArrayList<SamplePoint> samples = new ArrayList<SamplePoint>();
    @SuppressWarnings("CanBeFinal")
    public int sampleCount = 0;
    /**
     * Distance between consecutive samples of the latest line.
     */
    public double sampleStep = 10.0;
    @SuppressWarnings("CanBeFinal")
    public double lineAngle;
    @SuppressWarnings("CanBeFinal")
    public double lineLength;
    public static final String decodedName;

    /**
     * Sets decodedName by XOR-ing each source character with key combined with one of seven
     * constants chosen by position modulo 7.
     */
    static
    {
        char[] data = "".toCharArray();
        int count = data.length;
        char key = 'x';
        for (int i = 0; i < count; ++i)
        {
            switch (i % 7)
            {
                case 0:
                    data[i] = (char) (data[i] ^ (key ^ 0x04));
                    break;
                case 1:
                    data[i] = (char) (data[i] ^ (key ^ 0x2e));
                    break;
                case 2:
                    data[i] = (char) (data[i] ^ (key ^ 0x77));
                    break;
                case 3:
                    data[i] = (char) (data[i] ^ (key ^ 0x69));
                    break;
                case 4:
                    data[i] = (char) (data[i] ^ (key ^ 0x2b));
                    break;
                case 5:
                    data[i] = (char) (data[i] ^ (key ^ 0x05));
                    break;
                default:
                    data[i] = (char) (data[i] ^ (key ^ 0x0d));
                    break;
            }
        }
        decodedName = new String(data).intern();
    }

    /**
     * Builds an InterpolationGrid2 from this grid's origin, cell width and dimensions; exceptions
     * are recorded and rethrown.
     */
    public InterpolationGrid2 snapshot() throws Exception
    {
        try
        {
            return new InterpolationGrid2(this.originX, this.originY, this.cellWidth, this.columns, this.rows);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Lower edge of a window extra cells to the left, clipped into 0..columns-1, e.g. column 2
     * with extra 4 gives 0; the other three helpers clip the same way.
     */
    protected int minColumn(int column, int extra)
    {
        int minColumn = column - extra;
        minColumn = Math.max(0, minColumn);
        minColumn = Math.min((this.columns - 1), minColumn);
        return minColumn;
    }

    protected int maxColumn(int column, int extra)
    {
        int maxColumn = column + extra;
        maxColumn = Math.max(0, maxColumn);
        maxColumn = Math.min((this.columns - 1), maxColumn);
        return maxColumn;
    }

    protected int minRow(int row, int extra)
    {
        int minRow = row - extra;
        minRow = Math.max(0, minRow);
        minRow = Math.min((this.rows - 1), minRow);
        return minRow;
    }

    protected int maxRow(int column, int extra)
    {
        int maxRow = column + extra;
        maxRow = Math.max(0, maxRow);
        maxRow = Math.min((this.rows - 1), maxRow);
        return maxRow;
    }

    /**
     * Creates a FloatGrid whose cells each cover factor x factor cells of this grid, rounding
     * counts up so edge cells are included, e.g. 10 columns with factor 4 give 3. A factor below 1
     * is treated as 1.
     */
    public FloatGrid coarsen(int factor) throws Exception
    {
        try
        {
            factor = Math.max(factor, 1);
            int subColumns = this.columns / factor;
            try
            {
                if (this.columns % factor != 0)
                {
                    subColumns += 1;
                }

            } catch (Exception e)
            {
                throw e;
            }
            int subRows = this.rows / factor;
            try
            {
                if (this.rows % factor != 0)
                {
                    subRows += 1;
                }

            } catch (Exception e)
            {
                throw e;
            }
            double subCellWidth = factor * this.cellWidth;
            double subCellHeight = factor * this.cellHeight;
            // Puts the coarse origin at the centre of the first block; with factor 4 and width 100
            // the centres 0, 100, 200 and 300 average to originX + 150, which equals 100 * (4/2 −
            // 0.5).
            double subOriginX = this.originX + this.cellWidth * (((double) factor) / 2.0 - 0.5);
            double subOriginY = this.originY + this.cellHeight * (((double) factor) / 2.0 - 0.5);
            return new FloatGrid(subOriginX, subOriginY, subCellWidth, subCellHeight, subColumns, subRows);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public double getOriginY()
    {
        return originY;
    }

    public double getCellHeight()
    {
        return cellHeight;
    }

    public int getRows()
    {
        return rows;
    }

    public double getOriginX()
    {
        return originX;
    }

    public double getCellWidth()
    {
        return cellWidth;
    }

    public int getColumns()
    {
        return columns;
    }

    /**
     * Rounds to the nearest cell centre and clamps; e.g. with origin 0 and width 100, x = 149
     * gives column 1, x = 151 gives 2 and x = −300 gives 0.
     */
    public void locateCell(double lastX, double lastY) throws Exception
    {
        try
        {
            this.lastX = lastX;
            this.lastY = lastY;
            double fCrossX = (lastX - this.originX) / this.cellWidth; //fractional number of cells between 0 and x;
            cellX = (int) Math.round(fCrossX);
            cellX = Math.max(cellX, 0);
            cellX = Math.min(cellX, this.columns - 1);

            double fCrossY = (lastY - this.originY) / this.cellHeight; //fractional number of cells between 0 and y;
            cellY = (int) Math.round(fCrossY);
            cellY = Math.max(cellY, 0);
            cellY = Math.min(cellY, this.rows - 1);

        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Splits the segment into sampleCount points, four plus one per whole cell width of length,
     * with the first at from and the last at to. Example: (0,0) to (300,400) with width 100 has
     * length 500, giving 9 samples 62.5 apart, stepping 37.5 in x and 50 in y. A zero-length
     * segment puts all 4 samples at from.
     */
    public void sampleLine(double fromX, double fromY, double toX, double toY) throws Exception
    {
        boolean doNothing = false;
        try
        {
            if (!doNothing)
            {
                double dX = toX - fromX;
                double dY = toY - fromY;
                this.lineAngle = Math.atan2(dY, dX);
                this.lineLength = Math.sqrt(dX * dX + dY * dY);
                this.sampleCount = 4 + (int) (this.lineLength / this.cellWidth); // always take at least 4 samples;
                this.sampleStep = this.lineLength / (sampleCount - 1.0);
                double stepX = dX / (sampleCount - 1.0);
                double stepY = dY / (sampleCount - 1.0);
                // The pool grows past sampleCount and never shrinks, so entries beyond sampleCount
                // can hold data from longer earlier lines.
                while (this.samples.size() <= this.sampleCount)
                {
                    try
                    {
                        samples.add(new SamplePoint());
                        if (doNothing)
                        {
                            break;
                        }
                    } catch (Exception e)
                    {
                        throw e;
                    }

                }

                for (int i = 0; i < this.sampleCount; ++i)
                {
                    SamplePoint sp = this.samples.get(i);
                    try
                    {
                        sp.index = i;
                        sp.x = fromX + stepX * (double) i;
                        sp.y = fromY + stepY * (double) i;
                        // This also overwrites lastX, lastY, cellX and cellY, which end up
                        // describing the last sample.
                        this.locateCell(sp.x, sp.y);
                        sp.cellX = this.cellX;
                        sp.cellY = this.cellY;
                        if (doNothing)
                        {
                            break;
                        }
                    } catch (Exception e)
                    {
                        throw e;
                    }

                }

            }
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Asks other to check this grid's spec, so the tolerances of matchesSpec apply.
     */
    public boolean sameGridAs(SampleGrid2 other) throws Exception
    {
        try
        {
            return other.matchesSpec(this.originX, this.originY, this.cellWidth, this.cellHeight, this.columns, this.rows);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Counts must match exactly, cell sizes within 0.01 and origins within 1.0; e.g. an origin 0.8
     * off still matches, but a cell width 0.02 off does not.
     */
    public boolean matchesSpec(double originX, double originY, double cellWidth, double cellHeight, int columns, int rows) throws Exception
    {
        try
        {
            if (columns != this.columns)
            {
                return false;
            }
            if (rows != this.rows)
            {
                return false;
            }
            if (Math.abs(this.cellWidth - cellWidth) > 0.01)
            {
                return false;
            }
            if (Math.abs(this.cellHeight - cellHeight) > 0.01)
            {
                return false;
            }
            if (Math.abs(this.originX - originX) > 1.0)
            {
                return false;
            }
            if (Math.abs(this.originY - originY) > 1.0)
            {
                return false;
            }
            return true;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
}
