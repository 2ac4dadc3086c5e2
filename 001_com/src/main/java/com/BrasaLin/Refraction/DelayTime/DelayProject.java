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
        this.configPath = new File(configDirectory, "delay_layers.txt").getPath();
        delayTimes.load(configPath);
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
        delayTimes.broadcast(delayTimes, null);
    }

    /** Writes the last accepted layers back into the project's file. */
    public void restoreSaved()
    {
        saved.save(configPath);
    }

    /** Rebuilds what follows from the layers: the delay-time grids are made again on next use. */
    public void recalculate()
    {
        delayGrids.clear();
        delayTimes.broadcast(delayTimes, null);
    }

    /** Reads the project's layers again from its file. */
    public void reload()
    {
        delayTimes.load(configPath);
        delayGrids.clear();
    }

    protected static void copyLayers(DelayTimeConfig from, DelayTimeConfig to)
    {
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
        int sx = d.getEntryIndex(table, "SourceX"), sy = d.getEntryIndex(table, "SourceY");
        int rx = d.getEntryIndex(table, "GroupX"), ry = d.getEntryIndex(table, "GroupY");
        double[][] times = new double[ensemble.traceCount()][];
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.trace(t);
            double x0 = trace.header().getDouble(sx), y0 = trace.header().getDouble(sy);
            double x1 = trace.header().getDouble(rx), y1 = trace.header().getDouble(ry);
            double offset = Math.hypot(x1 - x0, y1 - y0);
            int layer = delayTimes.findIndex(0.5 * (x0 + x1), 0.5 * (y0 + y1), offset);
            if (layer < 0)
            {
                times[t] = new double[] { -1, 0, 0, 0 };
                continue;
            }
            com.BrasaLin.Math.InterpolationGrid grid = delayGrid(layer);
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
        int timeIndex = storeHeaders ? ensemble.dictionary().addEntry(table, "DelayTime", com.SoldeBex.Data.DataType.Double) : -1;
        int layerIndex = storeLayer ? ensemble.dictionary().addEntry(table, "DelayLayer", com.SoldeBex.Data.DataType.Int) : -1;
        for (int t = 0; t < times.length; t++)
        {
            com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.trace(t);
            if (layerIndex >= 0) trace.header().putInt(layerIndex, (int) times[t][0]);
            if (times[t][0] < 0) continue;
            double shift = (source ? times[t][1] : 0) + (receiver ? times[t][2] : 0) + (offsetTerm ? times[t][3] : 0);
            if (timeIndex >= 0) trace.header().putDouble(timeIndex, shift);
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
            double at = 1000.0 * (times[t][1] + times[t][2] + times[t][3]);
            double fb = -1;
            if (trace.hasData())
            {
                float peak = 0;
                for (int i = 0; i < trace.data().length(); i++) peak = Math.max(peak, Math.abs(trace.data().getSample(i)));
                for (int i = 0; i < trace.data().length() && fb < 0; i++)
                    if (peak > 0 && Math.abs(trace.data().getSample(i)) >= 0.1f * peak) fb = trace.data().getFirstSampleCoord_WithShifts() + i * trace.data().getSampleInterval();
            }
            if (atIndex >= 0 && times[t][0] >= 0) trace.header().putDouble(atIndex, at);
            if (fbIndex >= 0 && fb >= 0) trace.header().putDouble(fbIndex, fb);
            if (times[t][0] < 0 || fb < 0) continue;
            double lag = fb - at;
            if (lagIndex >= 0) trace.header().putDouble(lagIndex, lag);
            if (fbWarnIndex >= 0) trace.header().putInt(fbWarnIndex, lag > 0.1 * at ? 1 : 0);
            if (lagWarnIndex >= 0) trace.header().putInt(lagWarnIndex, -lag > 0.1 * at ? 1 : 0);
        }
    }
}
