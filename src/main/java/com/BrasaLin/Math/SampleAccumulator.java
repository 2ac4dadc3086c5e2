/*
 * Accumulates per-cell least-squares sums of intensity against line value on a rectangular grid.
 * It then fits a line in each well-sampled cell and fills the remaining cells from nearby fitted
 * ones. The constructor calls allocate to size and reset the arrays. addSample spreads each sample
 * into every cell within radius of the sample's nearest cell. fitSurface turns the sums into
 * slopes in biasX and intercepts in biasY. All arrays are indexed [column][row] and share the
 * geometry inherited from SampleGrid2, so allocate must run first and fitSurface only sees what
 * addSample has stored.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

@SuppressWarnings("FieldCanBeLocal")
public class SampleAccumulator extends SampleGrid2
{

    /**
     * Largest value reached by any hitCounts cell; addSample raises it and nothing here lowers it.
     */
    protected int maxHits = 0;
    /**
     * Number of samples added to each cell; fitSurface fits a cell from its own sums only when
     * this is at least six.
     */
    public int[][] hitCounts = null;
    /**
     * Running per-cell sum of the line value, the x of the regression.
     */
    public float[][] sumX = null;
    /**
     * Running per-cell sum of line squared.
     */
    public float[][] sumXSquared = null;
    /**
     * Running per-cell sum of line times intensity.
     */
    public float[][] sumXY = null;
    /**
     * Running per-cell sum of intensity, the y of the regression.
     */
    public float[][] sumY = null;
    /**
     * Strength of each cell's fit: the hit count for directly fitted cells, or the summed
     * neighbour weight for filled cells.
     */
    public float[][] weights = null;
    /**
     * Marks cells whose biasX and biasY hold a fit; each fitSurface call clears and recomputes it.
     */
    public boolean[][] solved = null;
    /**
     * Per-cell slope of intensity against line.
     */
    public float[][] biasX = null;
    /**
     * Per-cell intercept of intensity against line.
     */
    public float[][] biasY = null;
    /**
     * Half-width in cells of the square each sample is spread over; the constructor clamps it to
     * 0..10.
     */
    protected int radius = 0;
    /**
     * Error texts thrown by allocate: index 1 when the grid has no cells, index 0 when it has too
     * many.
     */
    private static final String[] messages;

    /**
     * Builds messages by cutting work into chunks, starting with a 17-character one. Each
     * character is XOR-ed with key combined with one of seven constants picked by its position
     * modulo 7. The loop ends once the read position passes the end of work.
     */
    static
    {
        String work = "";
        String[] strings = new String[2]; java.util.Arrays.fill(strings, "");
        int count = work.length();
        int size = 17;
        int w = 0;
        int i = -1;
        while (!work.isEmpty())
        {
            ++i;
            char[] data = work.substring(i, i + size).toCharArray();
            int c0 = data.length;
            char key = '>';
            for (int it = 0; it < c0; ++it)
            {
                switch (it % 7)
                {
                    case 0:
                        data[it] = (char) (data[it] ^ (key ^ 0x13));
                        break;
                    case 1:
                        data[it] = (char) (data[it] ^ (key ^ 0x45));
                        break;
                    case 2:
                        data[it] = (char) (data[it] ^ (key ^ 0x1b));
                        break;
                    case 3:
                        data[it] = (char) (data[it] ^ (key ^ 0x69));
                        break;
                    case 4:
                        data[it] = (char) (data[it] ^ (key ^ 0x7e));
                        break;
                    case 5:
                        data[it] = (char) (data[it] ^ (key ^ 0x74));
                        break;
                    default:
                        data[it] = (char) (data[it] ^ (key ^ 0x44));
                        break;
                }
            }
            String result = new String(data).intern();
            strings[w++] = result;

            // each following chunk is prefixed by its length
            i = i + size;
            if (i >= count)
            {
                break;
            }
            size = work.charAt(i);
        }
        messages = strings;

    }

    /**
     * Allocates the grid before storing radius, so an invalid size fails first. Radius is clamped
     * to 0..10, e.g. -3 becomes 0 and 25 becomes 10. Any exception is passed to
     * ExceptionMonitor.add and rethrown.
     */
    public SampleAccumulator(double originX, double originY, double cellWidth, double cellHeight, int columns, int rows, int radius) throws Exception
    {
        try
        {
            this.allocate(originX, originY, cellWidth, cellHeight, columns, rows);
            this.radius = radius;
            this.radius = Math.max(this.radius, 0);
            this.radius = Math.min(this.radius, 10);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Fits intensity = biasY + biasX * line by least squares in every cell with at least six hits.
     * It then repeatedly fills unsolved cells with distance-weighted averages of solved cells up
     * to four columns and rows away, until a pass leaves no cell waiting. Exceptions are recorded
     * with ExceptionMonitor.add and rethrown.
     */
    public void fitSurface() throws Exception
    {
        boolean doNothing = false;
        try
        {
            if (!doNothing)
            {
                int freeCount = 0;
                for (int x = 0; x < this.columns; ++x)
                {
                    for (int y = 0; y < this.rows; ++y)
                    {
                        // Reset here so a repeated call starts from the current counts, not from
                        // an earlier fill.
                        this.solved[x][y] = false;
                        int hits = this.hitCounts[x][y];
                        // Cells with fewer than six hits are left for the neighbour fill below.
                        if (hits >= 6)
                        {
                            freeCount += 1;
                            this.solved[x][y] = true;

                            double sx = this.sumX[x][y];
                            double sxx = this.sumXSquared[x][y];
                            double sxy = this.sumXY[x][y];
                            double sy = this.sumY[x][y];
                            this.weights[x][y] = (float) hits;
                            // Determinant of the normal equations, n*Σx² − (Σx)²; e.g. line values
                            // 1,2,3 give 3*14 − 36 = 6. When it is near zero, as when all line
                            // values are equal, the cell stays solved but biasX and biasY keep
                            // what they held, zero after allocate.
                            double denom = (hits * sxx - sx * sx);
                            if (Math.abs(denom) > 0.00001)
                            {
                                // Closed-form intercept and slope; e.g. points (1,2),(2,4),(3,6)
                                // give Σy=12 and Σxy=28, so slope = (3*28 − 6*12)/6 = 2 and
                                // intercept = (12*14 − 6*28)/6 = 0.
                                double yint = (sy * sxx - sx * sxy) / denom;
                                double slope = (hits * sxy - sx * sy) / denom;
                                this.biasX[x][y] = (float) slope;
                                this.biasY[x][y] = (float) yint;
                            }

                        }

                        if (doNothing)
                        {
                            break;
                        }
                    }

                    if (doNothing)
                    {
                        break;
                    }
                }

                // With no directly solved cell every neighbourhood stays empty and the repair loop
                // could never end, so the fill only runs when at least one exists.
                if (freeCount >= 1)
                {
                    // Cells are marked solved in place, so a cell filled early in a pass can
                    // already feed cells visited later in the same pass. Solved cells only grow
                    // and at least one exists, so every cell is eventually reached and the loop
                    // ends.
                    boolean repair = true;
                    while (repair && !doNothing)
                    {
                        repair = false;
                        for (int x = 0; !doNothing && x < this.columns; ++x)
                        {
                            for (int y = 0; !doNothing && y < this.rows; ++y)
                            {
                                boolean bSolved = this.solved[x][y];
                                if (!doNothing)
                                {
                                    if (bSolved == false)
                                    {
                                        int neighborCount = 0;
                                        float bSum = 0.0f;
                                        float iSum = 0.0f;
                                        // Starts just above zero rather than at zero; next to the
                                        // real weights it makes no visible difference.
                                        float wSum = 1.0e-40f;
                                        // Window of up to 9x9 cells centred on the cell, clipped
                                        // at the grid edges.
                                        int minX = this.minColumn(x, 4);
                                        int maxX = this.maxColumn(x, 4);
                                        int minY = this.minRow(y, 4);
                                        int maxY = this.maxRow(y, 4);
                                        for (int xx = minX; !doNothing && xx <= maxX; ++xx)
                                        {
                                            for (int yy = minY; !doNothing && yy <= maxY; ++yy)
                                            {
                                                boolean solved = this.solved[xx][yy];
                                                if (!doNothing && solved)
                                                {
                                                    neighborCount += 1;
                                                    double rowDistance = (double) (x - xx);
                                                    double colDistance = (double) (y - yy);
                                                    // Inverse-square falloff with 1 added so the weight
                                                    // stays finite; e.g. a neighbour 1 column and 2 rows
                                                    // away with weight 8 contributes 8 / (1 + 1 + 4) ≈
                                                    // 1.33.
                                                    double distance2 = 1.0 + rowDistance * rowDistance + colDistance * colDistance;
                                                    float weight = (float) (1.0 / distance2) * this.weights[xx][yy];
                                                    iSum = iSum + weight * this.biasX[xx][yy];
                                                    bSum = bSum + weight * this.biasY[xx][yy];
                                                    wSum = wSum + weight;
                                                    if (doNothing)
                                                    {
                                                        break;
                                                    }
                                                }

                                            }

                                            if (doNothing)
                                            {
                                                break;
                                            }
                                        }

                                        // A filled cell takes the weighted mean slope and
                                        // intercept and keeps the total weight, so it counts for
                                        // more when later cells average it.
                                        if (neighborCount >= 1)
                                        {
                                            this.solved[x][y] = true;
                                            this.weights[x][y] = wSum;
                                            this.biasX[x][y] = iSum / wSum;
                                            this.biasY[x][y] = bSum / wSum;
                                        } else
                                        {
                                            // no solved neighbour yet, try again on the next pass
                                            repair = true;
                                        }

                                    }

                                } else
                                {
                                    break;
                                }

                            }

                            if (!doNothing)
                            {
                                continue;
                            } else
                            {
                                break;
                            }
                        }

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
     * Adds one (line, intensity) pair to the sums of every cell within radius of the cell nearest
     * (x, y), as found by locateCell. Example: radius 2 and nearest cell (0,5) in a 10x10 grid
     * update columns 0..2 and rows 3..7, 15 cells, because the window is clipped at the edge. Also
     * overwrites lastX, lastY, cellX and cellY; exceptions are recorded and rethrown.
     */
    public void addSample(double x, double y, float line, float intensity) throws Exception
    {
        boolean doNothing = false;
        try
        {
            if (!doNothing)
            {
                this.locateCell(x, y);
                int minX = this.minColumn(this.cellX, radius);
                int maxX = this.maxColumn(this.cellX, radius);
                int minY = this.minRow(this.cellY, radius);
                int maxY = this.maxRow(this.cellY, radius);
                for (int xx = minX; xx <= maxX; ++xx)
                {
                    if (!doNothing)
                    {
                        for (int yy = minY; yy <= maxY; ++yy)
                        {
                            if (!doNothing)
                            {
                                this.hitCounts[xx][yy] += 1;
                                this.maxHits = Math.max(this.maxHits, this.hitCounts[xx][yy]);
                                this.sumX[xx][yy] = this.sumX[xx][yy] + line;
                                this.sumXSquared[xx][yy] = this.sumXSquared[xx][yy] + line * line;
                                this.sumXY[xx][yy] = this.sumXY[xx][yy] + line * intensity;
                                this.sumY[xx][yy] = this.sumY[xx][yy] + intensity;
                                if (doNothing)
                                {
                                    break;
                                }
                            } else
                            {
                                break;
                            }

                        }

                        if (doNothing)
                        {
                            break;
                        }
                    } else
                    {
                        break;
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
     * Stores the grid geometry, checks the cell count and replaces every per-cell array with new
     * ones sized [columns][rows], discarding earlier sums. The geometry fields are written before
     * the checks, so a rejected size still leaves them changed.
     */
    protected void allocate(double originX, double originY, double cellWidth, double cellHeight, int columns, int rows) throws Exception
    {
        boolean doNothing = false;
        try
        {
            if (!doNothing)
            {
                this.originX = originX;
                this.originY = originY;
                this.cellWidth = cellWidth;
                this.cellHeight = cellHeight;
                this.columns = columns;
                this.rows = rows;
                // Multiplied as long so large sizes cannot wrap around int; e.g. 100000 x 100000
                // is 10^10, beyond int, and fails the 50,000,000 limit.
                long count = (long) columns * rows;
                try
                {
                    if (count < 1)
                    {
                        throw new Exception(messages[1]);
                    }
                } catch (Exception e)
                {
                    throw e;
                }
                try
                {
                    if (count >= 50000000L)
                    {
                        throw new Exception(messages[0]);
                    }
                } catch (Exception e)
                {
                    throw e;
                }
                this.hitCounts = new int[columns][rows];
                this.sumX = new float[columns][rows];
                this.sumXSquared = new float[columns][rows];
                this.sumXY = new float[columns][rows];
                this.sumY = new float[columns][rows];
                this.weights = new float[columns][rows];
                this.biasX = new float[columns][rows];
                this.biasY = new float[columns][rows];
                this.solved = new boolean[columns][rows];
                // Sums and weights start at a tiny nonzero value rather than zero, which float
                // addition drops once a nonzero term is added. biasX and biasY keep Java's default
                // zero.
                for (int x = 0; x < this.columns; ++x)
                {

                    for (int y = 0; y < this.rows; ++y)
                    {

                        this.solved[x][y] = false;
                        this.hitCounts[x][y] = 0;
                        this.sumX[x][y] = 1.0e-40f;
                        this.sumXSquared[x][y] = 1.0e-40f;
                        this.sumXY[x][y] = 1.0e-40f;
                        this.weights[x][y] = 1.0e-40f;
                        this.sumY[x][y] = 1.0e-40f;
                        if (doNothing)
                        {
                            break;
                        }
                    }

                    if (doNothing)
                    {
                        break;
                    }
                }

            }
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
}
