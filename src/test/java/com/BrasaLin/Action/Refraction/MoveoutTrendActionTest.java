/*
 * Checks two parts of MoveoutTrendAction: how a TrendBin turns per-offset weighted sums into a
 * trend, and how getCell maps a position onto a grid cell of binSize.
 */
package com.BrasaLin.Action.Refraction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class MoveoutTrendActionTest {

    @Test
    void theTrendIsTheWeightedMeanHeldNonDecreasingWhereEnoughTracesFell() {
        MoveoutTrendAction action = new MoveoutTrendAction();
        // TrendBin is an inner class, so it is created through an action instance.
        MoveoutTrendAction.TrendBin bin = action.new TrendBin();
        bin.allocate(4);
        bin.resetBin();
        double[] means = { 50.0, 40.0, 90.0, 99.0 };
        int[] counts = { 30, 30, 30, 5 };
        for (int i = 0; i < 4; i++) {
            bin.counts[i] = counts[i];
            // The weight sum is added to while the weighted sum is set, so each offset's weighted
            // mean, 2 × m / 2, is the mean m itself.
            bin.weightSums[i] += 2.0;
            bin.weightedSums[i] = 2.0 * means[i];
        }
        bin.finalizeTrend();
        // the dip at the second offset is lifted to the trend before it; too few traces leave the last offset unset
        assertArrayEquals(new double[] { 50.0, 50.0, 90.0, 0.0 }, bin.trend, 1e-9);
    }

    @Test
    void tracesFallInTheBinNearestTheirPosition() {
        MoveoutTrendAction action = new MoveoutTrendAction();
        action.binSize = 1000.0;
        // At a 1000 m bin size, 1400 is nearest 1000 and -2600 nearest -3000. The positions 600
        // and -2501 round to the same cell, while 1600 rounds to 2000 and gets another.
        MoveoutTrendAction.TrendBin bin = action.getCell(1400.0, -2600.0);
        assertArrayEquals(new double[] { 1000.0, -3000.0 }, new double[] { bin.x, bin.y });
        assertSame(bin, action.getCell(600.0, -2501.0));
        assertNotSame(bin, action.getCell(1600.0, -2600.0));
    }
}
