/*
 * Builds a single ActionContext for a delay-time run from the open refraction project and queues
 * actions that all hold it. createContext looks up the trace table columns by name and copies the
 * layers' minimum offsets and velocities into arrays indexed from 1. It also wraps the receiver
 * and shot station tables in StationDelayModel objects. run then clears the action manager and
 * queues the calibration runs, the evaluations and one grid builder, in that order. Finally it
 * starts the project's actions.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Action.ActionContext;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeActionData;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeEvaluation;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeGridBuilder;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Runs the delay-time statics of the refraction project: it gathers the project's picks, layers and stations into the
 * data the delay-time actions share, queues the actions in the project's action plan and runs it.
 */
public class DelayTimeProcessor
{
    /** The trace table columns the delay-time actions read. */
    public static final String OFFSET_COLUMN = "Offset";
    public static final String UPHOLE_COLUMN = "UpholeTime";
    /**
     * Shares the first-break column name with ColumnAdder, the same name DelayTimeCalculator looks
     * up.
     */
    public static final String PICK_COLUMN = com.BrasaLin.Ensemble.ColumnAdder.FIRST_BREAK_COLUMN;
    public static final String LAYER_COLUMN = "Layer";
    public static final String KILL_COLUMN = "Kill";
    public static final String RECEIVER_COLUMN = "ReceiverIndex";
    public static final String SOURCE_COLUMN = "SourceIndex";
    public static final String INLINE_COLUMN = "Inline";
    public static final String CROSSLINE_COLUMN = "Crossline";

    protected static DelayTimeProcessor instance;

    public static synchronized DelayTimeProcessor getInstance()
    {
        if (instance == null)
            instance = new DelayTimeProcessor();
        return instance;
    }

    /**
     * The data of a delay-time run on the open project: the trace table with its pick columns, the project's layers
     * (their least offsets), the survey grid, and the solutions at the receivers and sources read from the station
     * tables (each layer starting from its velocity).
     */
    public ActionContext createContext() throws Exception
    {
        RefractionContext refraction = RefractionContext.getInstance();
        ActionContext context = new ActionContext();
        ITraceTable table = refraction.getTraceTableWrapper().traceTable();
        // The instanceof test also fails for a null table, so both cases raise the same exception.
        if (!(table instanceof TraceTable_Huge))
            throw new Exception("The project has no trace table");
        context.traceTable = (TraceTable_Huge) table;
        // Each missing column leaves -1 in the context instead of failing here.
        context.distanceColumn = column(table, OFFSET_COLUMN);
        context.upholeColumn = column(table, UPHOLE_COLUMN);
        context.pickColumn = column(table, PICK_COLUMN);
        context.stageColumn = column(table, LAYER_COLUMN);
        context.killColumn = column(table, KILL_COLUMN);
        context.receiverColumn = column(table, RECEIVER_COLUMN);
        context.sourceColumn = column(table, SOURCE_COLUMN);
        context.inlineColumn = column(table, INLINE_COLUMN);
        context.crosslineColumn = column(table, CROSSLINE_COLUMN);

        DelayTimeConfig layers = refraction.getDelayTimeConfig();
        context.layerCount = layers.getLayerCount();
        // The arrays are sized layerCount + 1 and index 0 stays 0.0, so layer n sits at index n:
        // with windows 0–300 and 300–800, offsets is {0, 0, 300}.
        context.offsets = new double[context.layerCount + 1];
        double[] velocities = new double[context.layerCount + 1];
        for (int layer = 1; layer <= context.layerCount; layer++)
        {
            // Config rows are 0-based, hence layer - 1.
            context.offsets[layer] = layers.getLayer(layer - 1).minOffset;
            velocities[layer] = layers.getLayer(layer - 1).velocity;
        }
        context.grid = new InterpolationGrid(refraction.getGrid3DConversion());
        // Receivers and sources start from the same velocities array.
        context.receivers = new StationDelayModel(refraction.receiverTable(), context.layerCount, velocities);
        context.sources = new StationDelayModel(refraction.shotTable(), context.layerCount, velocities);
        return context;
    }

    protected static int column(ITraceTable table, String name)
    {
        return table.column_exists(name) ? table.column_indexOfColumn(name) : -1;
    }

    /**
     * Queues, on one set of delay-time data, the given number of delay-time runs (velocity calibration and delay-time
     * inversion), then the given number of evaluations of the refractor velocities and the building of the velocity
     * grid, and runs the action plan.
     */
    public void run(int runs, int evaluations)
    {
        try
        {
            RefractionContext refraction = RefractionContext.getInstance();
            // The context is built once, and every queued action refers to this same object.
            ActionContext context = createContext();
            ActionManager manager = refraction.getActionManager();
            // Drops actions queued by an earlier call, so the plan holds only the ones added here.
            manager.clearActions();
            for (int index = 0; index < runs; index++)
            {
                DelayTimeActionData run = new DelayTimeActionData();
                run.context = context;
                manager.addAction(run);
            }
            for (int index = 0; index < evaluations; index++)
            {
                DelayTimeEvaluation evaluation = new DelayTimeEvaluation();
                evaluation.context = context;
                manager.addAction(evaluation);
            }
            // The grid builder is always queued last, even when runs and evaluations are both
            // zero.
            DelayTimeGridBuilder builder = new DelayTimeGridBuilder();
            builder.context = context;
            manager.addAction(builder);
            // Starts the plan through the refraction context, the same context the manager was
            // taken from.
            refraction.runActions();
        }
        catch (Exception e)
        {
            // Any failure, including a missing trace table, is reported to ExceptionMonitor. If
            // createContext fails, nothing is queued or run.
            ExceptionMonitor.add(e);
        }
    }
}
