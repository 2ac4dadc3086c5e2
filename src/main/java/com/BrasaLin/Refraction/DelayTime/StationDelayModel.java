/*
 * Holds per-station, per-layer velocities, delay times and statics for one side of a spread, plus
 * two families of accumulators that outside code fills from picks. In calibration, weightedSums
 * and weightSums are filled, averageIteration turns them into velocities, copyToGrid and
 * copyFromGrid smooth the velocities through an InterpolationGrid, and updateDelays clears the
 * sums and saves. In inversion, the sum* arrays are filled, prepare fits per-station lines into a
 * grid and into delayCorrections, apply reads the smoothed velocities back, and update adds the
 * corrections and saves. getDelay is the read side, shaped by setMode and setCorrectionEnabled,
 * and refresh copies the state back to the station table when one is attached.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.AngleTools;

/**
 * The delay-time solution at the stations of one side of the spread (the sources or the receivers): per station and
 * refractor layer (1..layerCount) the refractor velocity and the station's delay time (ms), the statics added to the
 * picks, and the sums that the delay-time actions fill from the picks of the trace table. It is read from and written
 * back to the Vel and DT columns of the station table it was made from.
 */
public class StationDelayModel
{
    /**
     * Fixed at construction; every per-station array has stationCount rows.
     */
    public final int stationCount;
    public final int layerCount;

    /**
     * Map coordinates of each station, used as sample positions when velocities go to or come from
     * an InterpolationGrid; 0.0 where the table lacks the column.
     */
    public double[] xCoordinates;
    public double[] yCoordinates;

    /** [station][layer]: the refractor velocity and the station's delay time (ms). */
    public float[][] velocities;
    public float[][] delays;
    /** [station][layer]: statics (ms) added to the pick times of the station's traces. */
    public float[][] primaryStatics;
    public float[][] secondaryStatics;

    /** Calibration sums [station][layer]: weighted velocity estimates, weights, absolute residuals, picks. */
    public float[][] weightedSums;
    public float[][] weightSums;
    public float[][] residualSums;
    public float[][] hitCounts;

    /** Inversion sums [station][layer] of the weighted line fit of the time residual (s) against the offset. */
    public float[][] sumWeightedResidual;
    public float[][] sumWeightedOffsetResidual;
    public float[][] sumWeightedOffsetSq;
    public float[][] sumWeightedOffset;
    public float[][] sumWeight;
    public float[][] sumResidual;
    public float[][] count;
    /** [station][layer]: the delay-time change (ms) fitted by prepare, applied by update. */
    protected float[][] delayCorrections;

    /** Set once the delays, the datum and the base of the solution follow the picks. */
    public boolean delaysApplied;
    public boolean datumApplied;
    public boolean baseApplied;
    /**
     * Set by copyFromGrid and apply once velocities have been replaced from a grid; nothing in
     * this class resets it.
     */
    public boolean modified;

    /**
     * Together with correctionEnabled, decides in getDelay whether a trace's uphole time is taken
     * off; null means it never is.
     */
    protected DelayTimeOptions.Mode mode = null;
    protected boolean correctionEnabled = false;
    /**
     * The station table the model was read from; null for the size-only constructor, in which case
     * refresh writes nothing.
     */
    protected Table_Abstract table;

    /**
     * Allocates every array zero-filled; velocities start at 0, so callers of this constructor
     * must set them before prepare, which takes their reciprocals.
     */
    public StationDelayModel(int stationCount, int layerCount)
    {
        this.stationCount = stationCount;
        this.layerCount = layerCount;
        xCoordinates = new double[stationCount];
        yCoordinates = new double[stationCount];
        velocities = layers();
        delays = layers();
        primaryStatics = layers();
        secondaryStatics = layers();
        weightedSums = layers();
        weightSums = layers();
        residualSums = layers();
        hitCounts = layers();
        sumWeightedResidual = layers();
        sumWeightedOffsetResidual = layers();
        sumWeightedOffsetSq = layers();
        sumWeightedOffset = layers();
        sumWeight = layers();
        sumResidual = layers();
        count = layers();
        delayCorrections = layers();
    }

    /**
     * Column 0 of each row is never used because layers are numbered from 1: a layerCount of 3
     * gives rows of length 4, indexed 1..3.
     */
    protected float[][] layers()
    {
        return new float[stationCount][layerCount + 1];
    }

    /**
     * The model of the stations of a station table (row = station index): their coordinates, and per layer the Vel
     * and DT columns where the table holds them, else the starting velocity of the layer (startVelocities[layer]) and no
     * delay.
     */
    public StationDelayModel(Table_Abstract table, int layerCount, double[] startVelocities) throws Exception
    {
        this(table.row_count(), layerCount);
        this.table = table;
        // A missing coordinate column gives index -1, which the loop below turns into 0.0 for
        // every station.
        int xi = table.column_exists(AngleTools.xColumn) ? table.column_indexOfColumn(AngleTools.xColumn) : -1;
        int yi = table.column_exists(AngleTools.yColumn) ? table.column_indexOfColumn(AngleTools.yColumn) : -1;
        for (int station = 0; station < stationCount; station++)
        {
            xCoordinates[station] = xi < 0 ? 0.0 : table.getDouble(station, xi);
            yCoordinates[station] = yi < 0 ? 0.0 : table.getDouble(station, yi);
        }
        // startVelocities is indexed by layer number, so it needs at least layerCount + 1 entries.
        for (int layer = 1; layer <= layerCount; layer++)
        {
            int vi = table.column_exists(Pecos.getColNameVel(layer)) ? table.column_indexOfColumn(Pecos.getColNameVel(layer)) : -1;
            int di = table.column_exists(Pecos.getColNameDT(layer)) ? table.column_indexOfColumn(Pecos.getColNameDT(layer)) : -1;
            for (int station = 0; station < stationCount; station++)
            {
                float velocity = vi < 0 ? 0f : (float) table.getDouble(station, vi);
                // A missing Vel column, or a stored velocity of zero or below, falls back to the
                // starting velocity; a missing DT column leaves the delay at 0.
                velocities[station][layer] = velocity > 0f ? velocity : (float) startVelocities[layer];
                delays[station][layer] = di < 0 ? 0f : (float) table.getDouble(station, di);
            }
        }
    }

    public void setMode(DelayTimeOptions.Mode mode)
    {
        this.mode = mode;
    }

    public void setCorrectionEnabled(boolean enabled)
    {
        this.correctionEnabled = enabled;
    }

    public float getVelocity(int layer, int station)
    {
        return velocities[station][layer];
    }

    /**
     * The delay time (ms) of a station on a layer. With excludeUpper, only the part of the layer itself (less the
     * delay of the layer above). With the correction enabled and a mode set, the trace's uphole time (ms) comes off
     * the delay, unless excludeUphole: always with JustUseUpholeTime, with SoftwareDeterminesBest only when it is
     * less than the delay.
     */
    public float getDelay(int layer, int station, double upholeTime, boolean excludeUphole, boolean excludeUpper)
    {
        float delay = delays[station][layer];
        // Layer 1 is never reduced; for deeper layers the delay of the layer above is subtracted,
        // so delays of 10 and 25 ms on layers 1 and 2 give 15 ms for layer 2.
        if (excludeUpper && layer > 1)
            delay -= delays[station][layer - 1];
        if (correctionEnabled && !excludeUphole && upholeTime > 0.0 && mode != null)
        {
            // Other modes, or an uphole time of zero or less, leave the delay as it is. Example:
            // with a delay of 15 ms and an uphole time of 8 ms, SoftwareDeterminesBest gives 7 ms;
            // with an uphole time of 20 ms it keeps 15 ms, while JustUseUpholeTime gives -5 ms.
            if (mode == DelayTimeOptions.Mode.JustUseUpholeTime || (mode == DelayTimeOptions.Mode.SoftwareDeterminesBest && upholeTime < delay))
                delay -= (float) upholeTime;
        }
        return delay;
    }

    /**
     * Ends a calibration iteration's pick loop: each station's velocity on each layer becomes the weighted mean of
     * its estimates, and the sums of the weighted estimates start again.
     */
    public void averageIteration(int iteration)
    {
        // Weighted mean per station and layer: weightedSums of 6000 over weightSums of 3 gives
        // 2000 m/s.
        for (int station = 0; station < stationCount; station++)
            for (int layer = 1; layer <= layerCount; layer++)
            {
                // Stations with no weight on a layer keep the velocity they had.
                if (weightSums[station][layer] > 0f)
                    velocities[station][layer] = weightedSums[station][layer] / weightSums[station][layer];
                // Only the two velocity sums are reset here; residualSums and hitCounts stay until
                // updateDelays.
                weightedSums[station][layer] = 0f;
                weightSums[station][layer] = 0f;
            }
    }

    /** Adds the velocities of a layer at the stations that have picks on it to a grid. */
    public void copyToGrid(InterpolationGrid grid, int layer)
    {
        // A station counts as picked when either the calibration pick count or the inversion count
        // is positive; every sample gets weight 1, unlike prepare, which weights by sumWeight.
        for (int station = 0; station < stationCount; station++)
            if (hitCounts[station][layer] > 0f || count[station][layer] > 0f)
                grid.addSample(xCoordinates[station], yCoordinates[station], velocities[station][layer], 1f);
    }

    /** Takes the velocities of a layer at all stations from a grid. */
    public void copyFromGrid(InterpolationGrid grid, int layer)
    {
        // Unlike apply, this overwrites every station, including those with no picks.
        for (int station = 0; station < stationCount; station++)
            velocities[station][layer] = grid.interpolate(xCoordinates[station], yCoordinates[station]);
        modified = true;
    }

    /** Ends a calibration iteration: clears the iteration's sums and writes the solution into the station table. */
    public void updateDelays()
    {
        // averageIteration has already cleared the velocity sums, so this clears the remaining
        // calibration sums before saving to the table.
        for (int station = 0; station < stationCount; station++)
            for (int layer = 1; layer <= layerCount; layer++)
            {
                residualSums[station][layer] = 0f;
                hitCounts[station][layer] = 0f;
            }
        refresh();
    }

    /** Forgets the delay-time changes fitted by the last prepare calls. */
    public void clear()
    {
        // Replaces the array with a fresh zero-filled one rather than zeroing it in place.
        delayCorrections = layers();
    }

    /**
     * Fits, at each station with picks on the layer, the line residual = a + b * offset through its weighted time
     * residuals (s, model less observed): the slope corrects the slowness, and the station takes half of the
     * intercept as its delay-time change (the other half belongs to the other end of its traces). The corrected
     * velocities go into the grid.
     */
    public void prepare(InterpolationGrid grid, int layer)
    {
        // The weighted normal equations of the line fit are solved in closed form from the five
        // sums of each station.
        for (int station = 0; station < stationCount; station++)
        {
            double w = sumWeight[station][layer];
            // Stations without weighted picks on this layer get no correction and add no sample to
            // the grid.
            if (w <= 0.0)
                continue;
            double wx = sumWeightedOffset[station][layer];
            double wxx = sumWeightedOffsetSq[station][layer];
            double wr = sumWeightedResidual[station][layer];
            double wxr = sumWeightedOffsetResidual[station][layer];
            // The determinant of the 2x2 normal equations is near zero when all offsets are about
            // the same, and then the slope cannot be resolved.
            double determinant = w * wxx - wx * wx;
            double intercept, slope;
            // The threshold is relative, so the test scales with the size of the sums; below it
            // the fit falls back to a constant.
            if (Math.abs(determinant) > 1e-9 * Math.max(1.0, w * wxx))
            {
                slope = (w * wxr - wx * wr) / determinant;
                intercept = (wr - slope * wx) / w;
            }
            else
            {
                // With no usable slope, the intercept is the weighted mean residual.
                slope = 0.0;
                intercept = wr / w;
            }
            // A residual that rises with offset means the model's slowness is too large by that
            // slope (s/m), so the slope is subtracted: 1/2000 - 0.0001 = 0.0004 s/m gives 2500
            // m/s.
            double slowness = 1.0 / velocities[station][layer] - slope;
            // A corrected slowness of zero or less gives no valid velocity, so the current
            // velocity is kept.
            float velocity = slowness > 0.0 ? (float) (1.0 / slowness) : velocities[station][layer];
            // Converts seconds to ms (x1000), takes half the intercept (x0.5) and negates it
            // because residuals are model less observed: an intercept of 0.004 s gives -2 ms.
            delayCorrections[station][layer] = (float) (-500.0 * intercept);
            // The station's total weight becomes its grid weight, so stations with more weight
            // pull the gridded velocity harder.
            grid.addSample(xCoordinates[station], yCoordinates[station], velocity, (float) w);
        }
    }

    /** Takes the velocities of a layer at the stations with picks on it from the grid. */
    public void apply(InterpolationGrid grid, int layer)
    {
        // Only stations that took part in prepare are overwritten; the rest keep their velocities.
        for (int station = 0; station < stationCount; station++)
            if (sumWeight[station][layer] > 0f)
                velocities[station][layer] = grid.interpolate(xCoordinates[station], yCoordinates[station]);
        modified = true;
    }

    /**
     * Ends an inversion iteration: adds the fitted delay-time changes to the delays, clears the sums and writes the
     * solution into the station table.
     */
    public void update()
    {
        // Must follow prepare for the same layers; otherwise delayCorrections is all zero and the
        // delays stay the same.
        for (int station = 0; station < stationCount; station++)
            for (int layer = 1; layer <= layerCount; layer++)
                delays[station][layer] += delayCorrections[station][layer];
        // Zeroes the inversion sums in place, keeping the same array objects, so the next
        // iteration accumulates from zero.
        for (float[][] sums : new float[][][] { sumWeightedResidual, sumWeightedOffsetResidual, sumWeightedOffsetSq, sumWeightedOffset, sumWeight, sumResidual, count })
            for (float[] row : sums)
                java.util.Arrays.fill(row, 0f);
        clear();
        refresh();
    }

    /** Writes the velocities and delay times of every layer into the Vel and DT columns of the station table. */
    public void refresh()
    {
        // A model built from sizes alone has no table and is not written.
        if (table == null)
            return;
        // Any failure is reported to ExceptionMonitor and ends the write, so the layers after the
        // failing one keep their old table values.
        try
        {
            for (int layer = 1; layer <= layerCount; layer++)
            {
                int vi = column(Pecos.getColNameVel(layer));
                int di = column(Pecos.getColNameDT(layer));
                for (int station = 0; station < stationCount; station++)
                {
                    table.putDouble(station, vi, velocities[station][layer]);
                    table.putDouble(station, di, delays[station][layer]);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected int column(String name) throws Exception
    {
        // A missing column is appended as Double, so refresh creates the Vel and DT columns on its
        // first write.
        if (!table.column_exists(name))
            return table.column_append(name, DataType.Double);
        return table.column_indexOfColumn(name);
    }
}
