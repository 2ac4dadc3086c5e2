/*
 * Works in two stages. The scan's processRow collects every valid value of the column with its
 * mid-point and layer. onComplete then sizes a grid over the mid-point extent and folds those
 * values into sums per cell and layer and per layer. collect and tolerance are called per trace
 * and read only those sums, so they give meaningful results only after onComplete. collect leaves
 * its results in public fields for the caller.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

/**
 * The values of one trace-table column binned by mid-point cell and delay-time layer, so that a trace's value
 * can be compared with those of its neighbourhood: the eight cells around its mid-point cell, in the same layer.
 * A scan fills the bins; collect() then gives the neighbourhood's count, mean and spread for a trace.
 */
public class ValueNeighborhood extends TraceTableScanner {

    /** Cells along the longer side of the mid-point extent. */
    public static final int CELLS = 50;

    protected final int columnIndex;

    /**
     * The extents start inverted so that the first value sets both ends.
     */
    protected double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
    protected double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    protected double cellSize = 1.0;
    protected int cellsX, cellsY;

    // first pass: the valid values with their mid-points and layers
    protected double[] xs = new double[1024], ys = new double[1024], vs = new double[1024];
    /**
     * Parallel arrays indexed by value number; all four grow together and are released once
     * onComplete has binned them.
     */
    protected int[] layersOf = new int[1024];
    protected int valueCount = 0;

    /** sum, sum of squares and count by cell and layer */
    protected final HashMap<Long, double[]> bins = new HashMap<Long, double[]>();
    /** sum, sum of squares and count by layer */
    protected final HashMap<Integer, double[]> layerTotals = new HashMap<Integer, double[]>();

    // results of collect()
    public int count;
    public double mean;
    public double deviation;
    public boolean outsideArea;
    public boolean nearEdge;
    /**
     * The layer chosen by collect, kept for tolerance, so tolerance must follow collect for the
     * same trace.
     */
    protected int layer;

    public ValueNeighborhood(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public void processRow() throws Exception {
        // A negative column index means nothing is collected, and collect then always reports an
        // empty neighbourhood.
        if (columnIndex < 0) {
            return;
        }
        float v = traceTable.getFloat(row, columnIndex);
        // Values below -200 count as no value and are left out of every bin.
        if (v < -200) {
            return;
        }
        // Full arrays double in size, e.g. from 1024 to 2048 entries, so appends stay cheap.
        if (valueCount == vs.length) {
            int size = 2 * valueCount;
            xs = java.util.Arrays.copyOf(xs, size);
            ys = java.util.Arrays.copyOf(ys, size);
            vs = java.util.Arrays.copyOf(vs, size);
            layersOf = java.util.Arrays.copyOf(layersOf, size);
        }
        xs[valueCount] = midX;
        ys[valueCount] = midY;
        vs[valueCount] = v;
        // Without delay-time layers, every value falls in layer 0.
        layersOf[valueCount] = delayCount >= 1 ? delayIndex : 0;
        valueCount++;
        minX = Math.min(minX, midX);
        maxX = Math.max(maxX, midX);
        minY = Math.min(minY, midY);
        maxY = Math.max(maxY, midY);
    }

    @Override
    public void onComplete() throws Exception {
        try {
            // With no values the grid stays at zero cells, which collect treats as an empty
            // neighbourhood.
            if (valueCount == 0) {
                return;
            }
            // The longer side is split into CELLS cells, but a cell is never smaller than 1.
            // Example: x from 0 to 10000 and y from 0 to 4000 give a cell size of 200, so cellsX =
            // 1 + 50 = 51 and cellsY = 1 + 20 = 21. The extra cell holds values lying exactly at
            // the maximum.
            cellSize = Math.max(Math.max(maxX - minX, maxY - minY) / CELLS, 1.0);
            cellsX = 1 + (int) ((maxX - minX) / cellSize);
            cellsY = 1 + (int) ((maxY - minY) / cellSize);
            for (int n = 0; n < valueCount; n++) {
                add(bins, key(cellX(xs[n]), cellY(ys[n]), layersOf[n]), vs[n]);
                add(layerTotals, layersOf[n], vs[n]);
            }
            // Only the sums are kept from here on; the raw values are dropped to free memory.
            xs = ys = vs = null;
            layersOf = null;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /** Gathers the values of the cells around (x, y) in the layer of the given offset, the trace's own cell left out. */
    public void collect(double x, double y, double offset) {
        count = 0;
        mean = 0.0;
        deviation = 0.0;
        // outsideArea and nearEdge only flag the position for the caller; they do not change which
        // values are gathered.
        outsideArea = hasArea && !area.contains(x, y);
        nearEdge = false;
        // Here the layer comes from the position and offset through the delay times, whereas
        // processRow used the scanner's delayIndex for the row.
        layer = delayCount >= 1 ? delayTimes.findIndex(x, y, offset) : 0;
        if (cellsX == 0) {
            return;
        }
        // A point well outside the extent gives indices whose nine cells all lie off the grid, so
        // nothing is gathered and nearEdge is set.
        int cx = cellX(x), cy = cellY(y);
        double sum = 0.0, sumSq = 0.0;
        for (int ix = cx - 1; ix <= cx + 1; ix++) {
            for (int iy = cy - 1; iy <= cy + 1; iy++) {
                if (ix < 0 || iy < 0 || ix >= cellsX || iy >= cellsY) {
                    nearEdge = true;
                    continue;
                }
                // The centre cell is skipped whole, so every value sharing the trace's cell is
                // left out, not only the trace's own value.
                if (ix == cx && iy == cy) {
                    continue;
                }
                double[] bin = bins.get(key(ix, iy, layer));
                if (bin == null) {
                    continue;
                }
                sum += bin[0];
                sumSq += bin[1];
                count += (int) bin[2];
            }
        }
        // Pooled population statistics: for example, values 2 and 4 give sum 6, sum of squares 20,
        // mean 3 and deviation sqrt(10 - 9) = 1. The max with 0 keeps rounding from producing a
        // negative root.
        if (count >= 1) {
            mean = sum / count;
            deviation = Math.sqrt(Math.max(sumSq / count - mean * mean, 0.0));
        }
    }

    /** The largest accepted distance from the mean: three deviations of the neighbourhood, or of the whole layer when the neighbourhood has fewer than two values. */
    public double tolerance() {
        if (count >= 2) {
            return 3.0 * deviation;
        }
        double[] total = layerTotals.get(layer);
        if (total == null) {
            return 0.0;
        }
        // A layer total exists only once a value has been added, so its count is at least 1 and
        // the division cannot be by zero.
        double m = total[0] / total[2];
        return 3.0 * Math.sqrt(Math.max(total[1] / total[2] - m * m, 0.0));
    }

    protected int cellX(double x) {
        // floor is used rather than a cast, so a point just below minX lands in cell -1 rather
        // than 0; -0.5 cells floors to -1 but casts to 0.
        return (int) Math.floor((x - minX) / cellSize);
    }

    protected int cellY(double y) {
        return (int) Math.floor((y - minY) / cellSize);
    }

    protected static long key(int ix, int iy, int layer) {
        // Packs layer + 1 from bit 40 upward, with the 20-bit cell indices below. Binned indices
        // stay between 0 and 50, well inside 20 bits, so keys of different cells and layers never
        // clash.
        return ((long) (layer + 1) << 40) | ((long) (ix & 0xFFFFF) << 20) | (iy & 0xFFFFF);
    }

    protected static <K> void add(HashMap<K, double[]> map, K key, double v) {
        double[] bin = map.get(key);
        if (bin == null) {
            // Each bin holds the sum, the sum of squares and the count, so mean and spread can be
            // formed later without keeping the values.
            bin = new double[3];
            map.put(key, bin);
        }
        bin[0] += v;
        bin[1] += v * v;
        bin[2] += 1.0;
    }
}
