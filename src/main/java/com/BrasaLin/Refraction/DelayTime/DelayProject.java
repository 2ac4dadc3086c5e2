/*
 * Owns the delay-time layers of the open database, read from delay_layers.txt in the given folder
 * into two DelayTimeConfig objects: delayTimes, the live layers, and saved, the last accepted
 * copy. applyConfig replaces and saves the live layers, applyChanges copies them to saved, and
 * discardChanges copies them back and broadcasts. From the live layers it builds per-layer
 * delay-time grids, cached until recalculate or reload, to give each ensemble trace its model
 * times; computeDelayTimes and computePicks both start from these. A separate stage part gathers
 * apparent-velocity picks into StageTable grids and weights new picks against the committed
 * stages.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

/**
 * The delay-time project of the open database: its layer configuration, kept in the file of the database's
 * settings folder. Dialogs edit a copy of the layers and apply it here, which saves it.
 */
public class DelayProject
{
    protected final String configPath;
    protected final DelayTimeConfig delayTimes = new DelayTimeConfig();

    public DelayProject(String configDirectory)
    {
        // Field initializers run before this body, so saved already exists when it is loaded
        // below.
        this.configPath = new File(configDirectory, "delay_layers.txt").getPath();
        delayTimes.load(configPath);
        // Both copies start from the same file, so discardChanges right after construction changes
        // nothing.
        saved.load(configPath);
    }

    /** The layers as last accepted (applyChanges), to which discardChanges and restoreSaved go back. */
    protected final DelayTimeConfig saved = new DelayTimeConfig();

    /** Accepts the applied layers: they become the ones discardChanges goes back to. */
    public void applyChanges()
    {
        copyLayers(delayTimes, saved);
    }

    /** Drops the applied layers: the project's layers are the last accepted ones again. */
    public void discardChanges()
    {
        copyLayers(saved, delayTimes);
        // The broadcast comes after the copy, so listeners see the restored layers.
        delayTimes.broadcast(delayTimes, null);
    }

    /** Writes the last accepted layers back into the project's file. */
    public void restoreSaved()
    {
        // Writes saved, not the live layers, so layers applied since the last applyChanges are
        // overwritten in the file.
        saved.save(configPath);
    }

    /** Rebuilds what follows from the layers: the delay-time grids are made again on next use. */
    public void recalculate()
    {
        // Clearing the cache makes delayGrid rebuild each layer's grid from the station tables on
        // next use.
        delayGrids.clear();
        delayTimes.broadcast(delayTimes, null);
    }

    /** Reads the project's layers again from its file. */
    public void reload()
    {
        delayTimes.load(configPath);
        // Unlike recalculate, no broadcast follows, and saved is not read again.
        delayGrids.clear();
    }

    protected static void copyLayers(DelayTimeConfig from, DelayTimeConfig to)
    {
        // Layers are copied into new Layer objects, so the two configurations never share a Layer.
        to.layers.clear();
        for (int index = 0; index < from.getLayerCount(); index++)
        {
            DelayTimeConfig.Layer layer = from.getLayer(index);
            to.layers.add(new DelayTimeConfig.Layer(layer.minOffset, layer.maxOffset, layer.velocity));
        }
    }

    public String getConfigPath() { return configPath; }

    /** The project's layers (the ones the trace scans and the station columns follow). */
    public DelayTimeConfig getDelayTimes() { return delayTimes; }

    /** Takes the layers of the given configuration as the project's and saves them. */
    public void applyConfig(DelayTimeConfig config)
    {
        try
        {
            // This is the same copy as copyLayers, followed by a save and a broadcast. saved is
            // not updated, so applyChanges is still needed to accept the layers. Failures are
            // recorded, not thrown.
            delayTimes.layers.clear();
            for (int index = 0; index < config.getLayerCount(); index++)
            {
                DelayTimeConfig.Layer layer = config.getLayer(index);
                delayTimes.layers.add(new DelayTimeConfig.Layer(layer.minOffset, layer.maxOffset, layer.velocity));
            }
            delayTimes.save(configPath);
            delayTimes.broadcast(delayTimes, null);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Per layer, the grid of the stations' delay times (the DT column of the layer), built on first use. */
    protected final java.util.HashMap<Integer, com.BrasaLin.Math.InterpolationGrid> delayGrids = new java.util.HashMap<Integer, com.BrasaLin.Math.InterpolationGrid>();

    protected com.BrasaLin.Math.InterpolationGrid delayGrid(int layer) throws Exception
    {
        // A layer's grid is built on first use, with 50 by 50 bins over the layer's DT column and
        // empty bins filled; it is kept until recalculate or reload clears the cache.
        com.BrasaLin.Math.InterpolationGrid grid = delayGrids.get(layer);
        if (grid == null)
        {
            grid = com.BrasaLin.Refraction.AngleTools.createGrid(50.0, 50.0, com.SoldeBex.Shared.Pecos.getColNameDT(layer), true);
            delayGrids.put(layer, grid);
        }
        return grid;
    }

    /**
     * The model travel time of each trace (s) and its parts, in the geometry headers: the trace's layer is the one whose
     * offset window holds its offset; the time is the source and receiver delay times of that layer at the source and
     * receiver locations plus the offset over the layer's velocity. Traces outside every window get no time.
     * Returns per trace {layer, source delay, receiver delay, offset time}, layer -1 for none.
     */
    protected double[][] modelTimes(com.SoldeBex.Ensemble.Ensemble ensemble) throws Exception
    {
        com.SoldeBex.Ensemble.EnsembleHeaderDictionary d = ensemble.dictionary();
        String table = com.SoldeBex.Ensemble.Tools_Ensemble.GEOMETRY_TABLE;
        // The header entries are looked up once per ensemble, in the geometry table.
        int sx = d.getEntryIndex(table, "SourceX"), sy = d.getEntryIndex(table, "SourceY");
        int rx = d.getEntryIndex(table, "GroupX"), ry = d.getEntryIndex(table, "GroupY");
        double[][] times = new double[ensemble.traceCount()][];
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.trace(t);
            double x0 = trace.header().getDouble(sx), y0 = trace.header().getDouble(sy);
            double x1 = trace.header().getDouble(rx), y1 = trace.header().getDouble(ry);
            // The offset is the straight source-receiver distance: source (0, 0) and receiver
            // (300, 400) give 500.
            double offset = Math.hypot(x1 - x0, y1 - y0);
            // The layer is looked up at the midpoint with the offset; a negative index means no
            // layer's window holds it.
            int layer = delayTimes.findIndex(0.5 * (x0 + x1), 0.5 * (y0 + y1), offset);
            if (layer < 0)
            {
                // Rows with no layer keep zero times, so callers check element 0 to skip them.
                times[t] = new double[] { -1, 0, 0, 0 };
                continue;
            }
            com.BrasaLin.Math.InterpolationGrid grid = delayGrid(layer);
            // The offset term is offset over velocity: 500 m at 2000 m/s gives 0.25. The delay
            // times are the layer grid's values at the source and the receiver.
            times[t] = new double[] { layer, grid.interpolate(x0, y0), grid.interpolate(x1, y1), offset / delayTimes.getLayer(layer).velocity };
        }
        return times;
    }

    /**
     * Computes the delay-time statics of the ensemble's traces and shifts the traces by them: the source part, the receiver
     * part and the offset term (the linear moveout of the trace's layer) each when its flag is set; with storeHeaders the
     * total is kept in the DelayTime header, with storeLayer the trace's layer in the DelayLayer header.
     */
    public void computeDelayTimes(com.SoldeBex.Ensemble.Ensemble ensemble, boolean source, boolean receiver, boolean offsetTerm, boolean storeHeaders, boolean storeLayer) throws Exception
    {
        double[][] times = modelTimes(ensemble);
        String table = com.SoldeBex.Ensemble.Tools_Ensemble.ATTRIBUTE_TABLE;
        // A header entry is added only when its flag is set; -1 marks an entry that is not
        // written.
        int timeIndex = storeHeaders ? ensemble.dictionary().addEntry(table, "DelayTime", com.SoldeBex.Data.DataType.Double) : -1;
        int layerIndex = storeLayer ? ensemble.dictionary().addEntry(table, "DelayLayer", com.SoldeBex.Data.DataType.Int) : -1;
        for (int t = 0; t < times.length; t++)
        {
            com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.trace(t);
            // The layer is stored even for a trace with no layer, as -1.
            if (layerIndex >= 0) trace.header().putInt(layerIndex, (int) times[t][0]);
            // Traces outside every window are neither timed nor shifted.
            if (times[t][0] < 0) continue;
            double shift = (source ? times[t][1] : 0) + (receiver ? times[t][2] : 0) + (offsetTerm ? times[t][3] : 0);
            if (timeIndex >= 0) trace.header().putDouble(timeIndex, shift);
            // The total is turned from seconds to ms and added negated to the first sample
            // coordinate: a 0.02 s static adds -20.
            trace.data().addShiftToFirstSampleCoord(-1000.0f * (float) shift);
        }
    }

    /**
     * Computes the picks of the ensemble's traces into the attribute headers: with arrivalTime the model arrival time (ms,
     * the delay times plus the offset term) as ArrivalTime, with firstBreak the first sample (ms) whose amplitude reaches a
     * tenth of the trace's peak as FirstBreak, with firstLag the first break less the arrival time as FirstBreakLag.
     * The warning flags mark the traces whose lag exceeds a tenth of the arrival time in FirstBreakWarning (first breaks
     * later than the model) and FirstLagWarning (earlier than the model).
     */
    public void computePicks(com.SoldeBex.Ensemble.Ensemble ensemble, boolean arrivalTime, boolean firstBreak, boolean firstLag, boolean lagWarnings, boolean breakWarnings) throws Exception
    {
        double[][] times = modelTimes(ensemble);
        com.SoldeBex.Ensemble.EnsembleHeaderDictionary d = ensemble.dictionary();
        String table = com.SoldeBex.Ensemble.Tools_Ensemble.ATTRIBUTE_TABLE;
        com.SoldeBex.Data.DataType type = com.SoldeBex.Data.DataType.Double;
        int atIndex = arrivalTime ? d.addEntry(table, "ArrivalTime", type) : -1;
        int fbIndex = firstBreak ? d.addEntry(table, "FirstBreak", type) : -1;
        int lagIndex = firstLag ? d.addEntry(table, "FirstBreakLag", type) : -1;
        int fbWarnIndex = breakWarnings ? d.addEntry(table, "FirstBreakWarning", com.SoldeBex.Data.DataType.Int) : -1;
        int lagWarnIndex = lagWarnings ? d.addEntry(table, "FirstLagWarning", com.SoldeBex.Data.DataType.Int) : -1;
        for (int t = 0; t < times.length; t++)
        {
            com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.trace(t);
            // The arrival time is in ms; for a trace with no layer it is 0 and is not stored.
            double at = 1000.0 * (times[t][1] + times[t][2] + times[t][3]);
            double fb = -1;
            if (trace.hasData())
            {
                // The peak is the largest absolute sample. The break is the first sample reaching
                // a tenth of it, timed as the shifted first sample coordinate plus i sample
                // intervals: first coordinate 0, interval 2 and i = 15 give 30. An all-zero trace
                // keeps fb at -1.
                float peak = 0;
                for (int i = 0; i < trace.data().length(); i++) peak = Math.max(peak, Math.abs(trace.data().getSample(i)));
                for (int i = 0; i < trace.data().length() && fb < 0; i++)
                    if (peak > 0 && Math.abs(trace.data().getSample(i)) >= 0.1f * peak) fb = trace.data().getFirstSampleCoord_WithShifts() + i * trace.data().getSampleInterval();
            }
            if (atIndex >= 0 && times[t][0] >= 0) trace.header().putDouble(atIndex, at);
            if (fbIndex >= 0 && fb >= 0) trace.header().putDouble(fbIndex, fb);
            // The lag and the warnings need both a layer and a first break.
            if (times[t][0] < 0 || fb < 0) continue;
            double lag = fb - at;
            if (lagIndex >= 0) trace.header().putDouble(lagIndex, lag);
            // With an arrival time of 200 ms, a lag of 25 ms sets FirstBreakWarning and a lag of
            // -25 ms sets FirstLagWarning; lags within ±20 ms set neither.
            if (fbWarnIndex >= 0) trace.header().putInt(fbWarnIndex, lag > 0.1 * at ? 1 : 0);
            if (lagWarnIndex >= 0) trace.header().putInt(lagWarnIndex, -lag > 0.1 * at ? 1 : 0);
        }
    }

    /** Set while the refractor velocities of the stages (evaluated from the picks) take part in the solution. */
    protected boolean active = false;

    public void setActive(boolean active) { this.active = active; }

    /**
     * The refractor velocity of one stage (layer) over the survey: the apparent velocities of its picks (the source to
     * receiver distance over the pick time left after the delay times) at the picks' midpoints, gridded.
     */
    public static class StageTable
    {
        public String name = "";
        /**
         * Each sample is {x, y, velocity, weight}; samples only accumulate, until resetStage
         * replaces the whole table.
         */
        protected final java.util.ArrayList<double[]> samples = new java.util.ArrayList<double[]>();
        protected double binSize = 40.0;
        protected double radius = 20.0;
        protected com.BrasaLin.Math.InterpolationGrid grid;

        public void addSample(double x, double y, double velocity, double weight)
        {
            samples.add(new double[] { x, y, velocity, weight });
        }

        /** Grids the samples in bins of the size, filling the empty bins within the radius (in bins) of samples. */
        public void smooth(double binSize, double radius)
        {
            this.binSize = binSize;
            this.radius = radius;
            // The frame is unrotated, with unit increments and square bins of binSize, and is
            // extended by one bin around every sample.
            com.SoldeBex.Math.Grid3D_Conversion frame = new com.SoldeBex.Math.Grid3D_Conversion(0.0, 0.0, 0, 0, 1, 1, binSize, binSize, 0.0);
            frame.prepareRangeFinder();
            for (double[] sample : samples)
                frame.addToRangeFinder(sample[0], sample[1], binSize);
            if (samples.isEmpty())
                frame.setBinCounts(1, 1);
            grid = new com.BrasaLin.Math.InterpolationGrid(frame);
            // The radius is given in bins and is turned into a distance here: radius 20 with 40 m
            // bins gives 800.
            grid.setRadius(radius * binSize);
            for (double[] sample : samples)
                grid.addSample(sample[0], sample[1], (float) sample[2], (float) sample[3]);
            // One pass is run, as with the passes argument of AngleTools.load.
            grid.finish(1);
        }

        /** Grids the samples again in bins the factor smaller. */
        public void resample(double factor)
        {
            // The bins shrink by the factor while the radius in bins grows by it, so the radius
            // distance stays fixed: 40 m bins and radius 20 with factor 2 give 20 m bins and
            // radius 40, still 800 m.
            smooth(binSize / factor, radius * factor);
        }

        /** The velocity at a point; 0 before the samples were gridded. */
        public double velocityAt(double x, double y)
        {
            return grid == null || samples.isEmpty() ? 0.0 : grid.interpolate(x, y);
        }
    }

    /** The stages being evaluated, and the ones last committed, by stage number. */
    protected final java.util.HashMap<Integer, StageTable> stages = new java.util.HashMap<Integer, StageTable>();
    /**
     * After commit, both maps hold the same StageTable objects. resetStage puts a new object into
     * stages, so the committed tables stay as they were.
     */
    protected final java.util.HashMap<Integer, StageTable> committedStages = new java.util.HashMap<Integer, StageTable>();

    /** Starts the evaluation of a stage again, with no picks. */
    public void resetStage(int stage)
    {
        stages.put(stage, new StageTable());
    }

    /**
     * Adds a pick of a stage: its time (ms) left after the delay times, between a receiver and a source. Its apparent
     * velocity goes to the stage at the midpoint, weighted down by its mismatch with the committed velocity there
     * (weight (limit / (limit + mismatch))^2). Returns the mismatch (ms): the time less the time the committed velocity
     * gives, in absolute value, 0 where none is committed yet.
     */
    public float addPick(int stage, double receiverX, double receiverY, double sourceX, double sourceY, float time, float limit)
    {
        StageTable table = stages.get(stage);
        if (table == null)
        {
            resetStage(stage);
            table = stages.get(stage);
        }
        double distance = Math.hypot(receiverX - sourceX, receiverY - sourceY);
        // A pick with no distance or no positive time adds nothing and reports a mismatch of 0.
        if (distance <= 0.0 || time <= 0.0f)
            return 0.0f;
        double midX = 0.5 * (receiverX + sourceX), midY = 0.5 * (receiverY + sourceY);
        StageTable committed = committedStages.get(stage);
        double velocity = committed == null ? 0.0 : committed.velocityAt(midX, midY);
        // The mismatch is |time - 1000 * distance / velocity|: a 1000 m pick at a committed 2000
        // m/s expects 500 ms, so a time of 520 ms gives 20.
        float mismatch = velocity > 0.0 ? (float) Math.abs(time - 1000.0 * distance / velocity) : 0.0f;
        // With limit 20 and mismatch 20 the factor is 0.5, squared to a weight of 0.25; a mismatch
        // of 0 gives full weight 1.
        double weight = limit / (limit + mismatch);
        // The apparent velocity is in m/s from a time in ms: 1000 m over 500 ms gives 2000.
        table.addSample(midX, midY, 1000.0 * distance / time, weight * weight);
        return mismatch;
    }

    /** Grids the picks of a stage in bins of the size, filling the bins within the radius (in bins) of picks. */
    public void smoothStage(int stage, float binSize, float radius)
    {
        StageTable table = stages.get(stage);
        // A stage that never got a pick or reset is left ungridded.
        if (table != null)
            table.smooth(binSize, radius);
    }

    /** The evaluated stage, under the name given. */
    public StageTable getStageTable(int stage, String name)
    {
        StageTable table = stages.get(stage);
        if (table == null)
        {
            resetStage(stage);
            table = stages.get(stage);
        }
        // Asking for a stage creates an empty one when needed, and renames it on every call.
        table.name = name;
        return table;
    }

    /** The evaluated stages become the committed ones, which the mismatch of the next picks is measured against. */
    public void commit()
    {
        // putAll shares the StageTable objects, and stages absent from the current set keep their
        // earlier committed tables.
        committedStages.putAll(stages);
    }

    /** The processing history of the project's database. */
    public com.SoldeBex.Data.History getHistory()
    {
        return com.BrasaLin.Refraction.RefractionContext.getInstance().getHistory();
    }
}
