/*
 * Runs the delay-time actions (inversion, calibration, grid builder, evaluation, layer action and
 * project run) on one synthetic spread and checks each result against the velocity and delay the
 * spread was built from. Before each test, spread() points the singleton project at a new
 * temporary folder and builds a fresh ActionContext. That context wraps a trace table of picks and
 * station models that start at 1500 m/s, so an action has to move them. Tests that change
 * project-wide state save it first and put it back in a finally block, because the singleton
 * outlives each test.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionProgress;
import com.BrasaLin.Action.ActionContext;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.StationDelayModel;

/**
 * The delay-time actions on a synthetic two-layer line: 11 stations 100 m apart, each a source and a receiver, every
 * station 10 ms of delay time above a 2000 m/s refractor; the picks are delay + delay + offset / 2000 m/s.
 */
class DelayTimeActionsTest
{
    /**
     * V is in m/s and DELAY in ms; pick times are in ms, hence the factor 1000 when offset over V
     * is added.
     */
    static final double V = 2000.0, DELAY = 10.0;
    /**
     * Rebuilt by spread() before each test, and again inside the uphole test, so no action's
     * changes carry over.
     */
    ActionContext context;

    @BeforeEach
    void spread() throws Exception
    {
        RefractionContext.getInstance().setProjectPath(Files.createTempDirectory("delaytime").toString());
        Table_Memory picks = new Table_Memory();
        // This column order fixes the indices given to the context below: 0 Offset, 1 UpholeTime,
        // 2 FirstBreak, and so on to 8 Crossline.
        String[] names = { "Offset", "UpholeTime", "FirstBreak", "Layer", "Kill", "ReceiverIndex", "SourceIndex", "Inline", "Crossline" };
        for (String name : names)
            picks.column_append(name, name.equals("Offset") || name.equals("FirstBreak") || name.equals("UpholeTime") ? DataType.Double : DataType.Int);
        for (int s = 0; s < 11; s++)
            for (int r = 0; r < 11; r++)
            {
                double offset = 100.0 * Math.abs(r - s);
                // Pairs closer than 300 m are left out, which leaves 72 of the 121 source-receiver
                // pairs: 11 at zero offset, 20 at 100 m and 18 at 200 m are skipped.
                if (offset < 300.0)
                    continue;
                int row = picks.row_increment();
                picks.putDouble(row, 0, offset);
                // Source 0 and receiver 5 give offset 500 m and a pick of 2 * 10 + 1000 * 500 /
                // 2000 = 270 ms.
                picks.putDouble(row, 2, 2 * DELAY + 1000.0 * offset / V);
                // Every pick is put in layer 1; the kill and crossline columns are not set.
                picks.putDouble(row, 3, 1);
                picks.putDouble(row, 5, r);
                picks.putDouble(row, 6, s);
                // Integer division puts the inline at the midpoint rounded down, so stations 0 and
                // 5 give inline 2.
                picks.putDouble(row, 7, (r + s) / 2);
            }
        context = new ActionContext();
        // The trace table takes its columns from picks, then gets the picks' rows appended.
        context.traceTable = new TraceTable_Huge(Files.createTempDirectory("traces").toString(), "traces", picks, 0);
        context.traceTable.appendTable(picks);
        context.distanceColumn = 0;
        context.upholeColumn = 1;
        context.pickColumn = 2;
        context.stageColumn = 3;
        context.killColumn = 4;
        context.receiverColumn = 5;
        context.sourceColumn = 6;
        context.inlineColumn = 7;
        context.crosslineColumn = 8;
        context.layerCount = 1;
        context.offsets = new double[] { 0.0, 300.0 };
        Grid3D_Conversion frame = new Grid3D_Conversion(0.0, 0.0, 0, 0, 1, 1, 100.0, 100.0, 0.0);
        frame.setBinCounts(11, 3);
        context.grid = new InterpolationGrid(frame);
        // Sources and receivers get separate models that start at 1500 m/s, below the 2000 m/s the
        // picks encode.
        context.receivers = station(1500f);
        context.sources = station(1500f);
    }

    /**
     * Builds 11 stations 100 m apart, each holding the given velocity and the 10 ms delay at layer
     * index 1; index 0 is left unset.
     */
    StationDelayModel station(float velocity)
    {
        StationDelayModel model = new StationDelayModel(11, 1);
        for (int s = 0; s < 11; s++)
        {
            model.xCoordinates[s] = 100.0 * s;
            model.velocities[s][1] = velocity;
            model.delays[s][1] = (float) DELAY;
        }
        return model;
    }

    /**
     * Shared by every action run in this class.
     */
    static final IProgressMonitor MONITOR = new ActionProgress();

    @Test
    void theInversionFindsTheRefractorVelocityAndKeepsTheDelays()
    {
        RefractionDelayTimeInversion inversion = new RefractionDelayTimeInversion();
        inversion.context = context;
        assertTrue(inversion.run2(MONITOR), inversion.failureReason);
        // Both models must reach 2000 m/s within 1 at every station, and the receivers' delays
        // must stay at 10 ms within 0.01.
        for (int s = 0; s < 11; s++)
        {
            assertEquals(V, context.receivers.getVelocity(1, s), 1.0);
            assertEquals(V, context.sources.getVelocity(1, s), 1.0);
            assertEquals(DELAY, context.receivers.getDelay(1, s, 0.0, false, false), 0.01);
        }
    }

    @Test
    void theCalibrationMovesTheVelocitiesTowardsTheRefractor()
    {
        DelayTimeCalibration calibration = new DelayTimeCalibration();
        calibration.context = context;
        assertTrue(calibration.run2(MONITOR), calibration.failureReason);
        // Station 5 sits mid-line; its velocity only has to rise above the 1500 m/s start without
        // passing the refractor's 2000.
        float velocity = context.receivers.getVelocity(1, 5);
        assertTrue(velocity > 1500f && velocity <= V + 1.0, "velocity " + velocity);
        assertTrue(context.receivers.delaysApplied && context.sources.baseApplied);
    }

    /** Runs the action on the spread and returns the receivers' velocities and delay times. */
    float[] solution(java.util.function.BooleanSupplier action)
    {
        assertTrue(action.getAsBoolean());
        // Slots 0 to 10 hold the velocities and slots 11 to 21 the delays, so a failing index
        // below 11 points at a velocity.
        float[] solution = new float[22];
        for (int s = 0; s < 11; s++)
        {
            solution[s] = context.receivers.getVelocity(1, s);
            solution[11 + s] = context.receivers.getDelay(1, s, 0.0, false, false);
        }
        return solution;
    }

    @Test
    void withTheCorrectionOnTheUpholeTimeComesOffTheDelaysOfTheCalibrationAndTheInversion() throws Exception
    {
        // Kind 0 runs the calibration and kind 1 the inversion; each starts from a fresh spread,
        // so the first run's results do not feed the second.
        for (int kind = 0; kind < 2; kind++)
        {
            spread();
            float[] plain = solution(runner(kind));
            // the same spread with 4 ms of uphole time, which the mode takes off the receiver delays: the picks 4 ms earlier
            spread();
            for (long row = 0; row < context.traceTable.rowCount(); row++)
            {
                // Each row gets 4 ms in its uphole column and loses 4 ms from its pick. Once the
                // mode takes the uphole time off, these picks should give the plain solution
                // again.
                context.traceTable.putFloat(row, context.upholeColumn, 4f);
                context.traceTable.putFloat(row, context.pickColumn, context.traceTable.getFloat(row, context.pickColumn) - 4f);
            }
            RefractionContext project = RefractionContext.getInstance();
            // The current mode is saved so that the finally block can restore it for later tests.
            com.BrasaLin.Refraction.DelayTime.DelayTimeOptions.Mode mode = project.getDelayMode();
            project.setDelayMode(com.BrasaLin.Refraction.DelayTime.DelayTimeOptions.Mode.JustUseUpholeTime);
            project.setCorrectionEnabled(true);
            try
            {
                float[] corrected = solution(runner(kind));
                for (int s = 0; s < 22; s++)
                    assertEquals(plain[s], corrected[s], 0.5, "action " + kind + ", value " + s);
            }
            finally
            {
                project.setCorrectionEnabled(false);
                project.setDelayMode(mode);
            }
        }
    }

    /**
     * The action is bound to the context as it stands when runner is called, which is why each
     * call comes after spread().
     */
    java.util.function.BooleanSupplier runner(int kind)
    {
        if (kind == 0)
        {
            DelayTimeCalibration calibration = new DelayTimeCalibration();
            calibration.context = context;
            return () -> calibration.run2(MONITOR);
        }
        RefractionDelayTimeInversion inversion = new RefractionDelayTimeInversion();
        inversion.context = context;
        return () -> inversion.run2(MONITOR);
    }

    @Test
    void theCalibrationKeepsALayersVelocitiesWithinItsLimitsWhereSet()
    {
        DelayTimeCalibration calibration = new DelayTimeCalibration();
        calibration.context = context;
        // Enables key 1 with a value of 1550 and a limit of 1600. Every source velocity must then
        // land between those two numbers, with 0.01 m/s allowed either side.
        calibration.binEnabledTable.put(1, true);
        calibration.binValues.put(1, 1550.0);
        calibration.binLimits.put(1, 1600.0);
        assertTrue(calibration.run2(MONITOR));
        for (int s = 0; s < 11; s++)
        {
            float velocity = context.sources.getVelocity(1, s);
            assertTrue(velocity >= 1550f - 0.01f && velocity <= 1600f + 0.01f, "velocity " + velocity);
        }
    }

    @Test
    void theGridBuilderGridsTheApparentVelocitiesLeavingOutTheImplausiblePicks() throws Exception
    {
        // a pick at 100 km/s: outside the plausible range, left out
        context.traceTable.putFloat(0, context.pickColumn, 0.01f);
        DelayTimeGridBuilder builder = new DelayTimeGridBuilder();
        builder.context = context;
        assertTrue(builder.run2(MONITOR), builder.failureReason);
        // the apparent velocity of the delay-laden picks: offset over (offset / V + 2 delays)
        for (int s = 0; s < 11; s++)
        {
            float velocity = context.receivers.getVelocity(1, s);
            // At 300 m this is 300 / (150 + 20) ms, about 1765 m/s, and at 1000 m it is 1000 / 520
            // ms, about 1923 m/s. So each gridded value lies between 1000 and 2000.
            assertTrue(velocity > 1000f && velocity < V, "velocity " + velocity);
        }
    }

    @Test
    void theEvaluationGridsTheRefractorVelocityOfEachStage()
    {
        DelayTimeEvaluation evaluation = new DelayTimeEvaluation();
        evaluation.context = context;
        assertTrue(evaluation.run2(MONITOR), evaluation.failureReason);
        com.BrasaLin.Refraction.DelayTime.DelayProject project = RefractionContext.getInstance().getDelayProject();
        // The stage-1 table must give the refractor's 2000 m/s, within 1, at the point (500, 0).
        assertEquals(V, project.getStageTable(1, "").velocityAt(500.0, 0.0), 1.0);
    }

    @Test
    void theLayerActionSetsTheSelectedStationsAndRecordsTheDistributions() throws Exception
    {
        Table_Memory shots = new Table_Memory();
        shots.column_append("X", DataType.Double);
        shots.column_append("Y", DataType.Double);
        shots.column_append("DT1", DataType.Double);
        // Four shots 100 m apart whose DT1 starts at 0, 5, 10 and 15, so 30 in every row shows
        // that each row was set.
        for (int s = 0; s < 4; s++)
        {
            int row = shots.row_increment();
            shots.putDouble(row, 0, 100.0 * s);
            shots.putDouble(row, 2, 5.0 * s);
        }
        RefractionContext project = RefractionContext.getInstance();
        com.SoldeBex.Data.Table_Abstract previousShots = project.shotTable(), previousReceivers = project.receiverTable();
        project.setShotTable(shots, "X");
        project.setReceiverTable(new Table_Memory(), "X");
        project.getDelayTimeConfig().clear();
        // The config holds one layer for the action to work on; it is cleared again in the finally
        // block.
        project.getDelayTimeConfig().addLayer(0.0, 1000.0, V);
        try
        {
            DelayTimeAction action = new DelayTimeAction();
            // The name "DT" and layer 1 match the DT1 column and the store entry checked below.
            action.layerName = "DT";
            action.layerNumber = 1;
            action.value = 30f;
            assertTrue(action.run2(MONITOR), action.failureReason);
            for (int s = 0; s < 4; s++)
                assertEquals(30.0, shots.getDouble(s, 2), 1e-9);
            // all four stations now hold one value: they fill the first of the 100 bins
            com.BrasaLin.Refraction.RecordStore.RecordEntry record = project.getStore().findEntry("DT", 1, true);
            assertEquals(4, record.values[0]);
            assertEquals(100, record.values.length);
        }
        finally
        {
            project.getDelayTimeConfig().clear();
            project.setShotTable(previousShots, "X");
            project.setReceiverTable(previousReceivers, "X");
        }
    }

    /**
     * Eleven rows at X = 0, 100, ..., 1000 m, matching the synthetic stations; Y is left unset.
     */
    Table_Memory stations() throws Exception
    {
        Table_Memory table = new Table_Memory();
        table.column_append("X", DataType.Double);
        table.column_append("Y", DataType.Double);
        for (int s = 0; s < 11; s++)
            table.putDouble(table.row_increment(), 0, 100.0 * s);
        return table;
    }

    @Test
    void aDelayTimeRunOnTheProjectWritesTheStationVelocitiesAndDelayTimes() throws Exception
    {
        RefractionContext project = RefractionContext.getInstance();
        com.SoldeBex.Data.Table_Abstract previousShots = project.shotTable(), previousReceivers = project.receiverTable();
        com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper previousTraces = project.getTraceTableWrapper();
        Grid3D_Conversion previousGrid = project.getGrid3DConversion();
        Table_Memory shots = stations(), receivers = stations();
        TraceTable_Huge traces = context.traceTable;
        try
        {
            project.setShotTable(shots, "X");
            project.setReceiverTable(receivers, "X");
            // The proxy wrapper hands back the spread's trace table for traceTable() and null for
            // every other method.
            project.setTraceTableWrapper((com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper) java.lang.reflect.Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] { com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper.class },
                    (proxy, method, args) -> method.getName().equals("traceTable") ? traces : null));
            project.setGrid3DConversion(context.grid);
            project.getDelayTimeConfig().clear();
            project.getDelayTimeConfig().addLayer(300.0, 1000.0, 1500.0);
            // as the converted-wave menu's run item queues it: no data yet, the run gathers the project's
            DelayTimeActionData run = new DelayTimeActionData();
            assertTrue(run.run2(MONITOR), run.failureReason);
            // The run's results are read from the receiver table's Vel1 and DT1 columns, found by
            // name.
            int vel = receivers.column_indexOfColumn("Vel1"), dt = receivers.column_indexOfColumn("DT1");
            for (int s = 0; s < 11; s++)
            {
                // Each station must come out within 5 m/s of the refractor velocity and within 0.3
                // ms of the built-in delay.
                assertEquals(V, receivers.getDouble(s, vel), 5.0);
                assertEquals(DELAY, receivers.getDouble(s, dt), 0.3);
            }
        }
        finally
        {
            project.getDelayTimeConfig().clear();
            project.setShotTable(previousShots, "X");
            project.setReceiverTable(previousReceivers, "X");
            project.setTraceTableWrapper(previousTraces);
            project.setGrid3DConversion(previousGrid);
        }
    }
}
