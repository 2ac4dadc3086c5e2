/*
 * Runs two steps on one delay-time context: a DelayTimeCalibration, then, only if that succeeds, a
 * RefractionDelayTimeInversion, both given the same parameter tree. The action's options map onto
 * each step, and a failing step's reason becomes this action's reason.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessor;

/**
 * A delay-time run as one action: on the project's delay-time data it calibrates the refractor velocities and then
 * inverts the picks for the station delay times and velocities, with its settings.
 */
public class DelayTimeActionData extends BaseAction
{
    /** Set to stop the loops of the running delay-time actions. */
    protected static volatile boolean flagged = false;

    public boolean enabled = true;
    public boolean interactive = true;
    /** Distance (survey units) over which the solutions are smoothed. */
    public double maxOffset = 1000.0;
    /** The parameters handed to the calibration and the inversion. */
    public ParameterTree properties = new ParameterTree();
    public boolean useFilter = true;
    public boolean useLimit = false;
    /** The exponent of the inverse distance filling, as a percentage of 2 (100: 2). */
    public double limitPercent = 100.0;
    public boolean smooth = true;
    public boolean showResults = true;

    /**
     * stopRequested is true, so the Worker stops the rest of the plan when this action does not
     * finish.
     */
    public DelayTimeActionData()
    {
        complete = true;
        stopRequested = true;
        chunkSize = 512;
        valid = false;
        showTimer = true;
    }

    public static boolean isFlagged()
    {
        return flagged;
    }

    @Override
    public boolean run2(IProgressMonitor monitor)
    {
        try
        {
            // A disabled action counts as succeeded without doing anything.
            if (!enabled)
                return true;
            // With no context set, the processor creates one, and it stays for later runs.
            if (context == null)
                context = DelayTimeProcessor.getInstance().createContext();

            DelayTimeCalibration calibration = new DelayTimeCalibration();
            calibration.context = context;
            calibration.parameters = properties;
            calibration.applyFilter = useFilter;
            calibration.useLimit = useLimit;
            // E.g. limitPercent 100 gives exponent 2.0, and 50 gives 1.0.
            calibration.exponent = 2.0 * limitPercent / 100.0;
            // maxOffset serves as both the calibration's bin distance and the inversion's
            // smoothing distance.
            calibration.binDistance = maxOffset;
            if (!calibration.run2(monitor))
                return fail(calibration);

            RefractionDelayTimeInversion inversion = new RefractionDelayTimeInversion();
            inversion.context = context;
            inversion.parameters = properties;
            inversion.useAdaptiveSmoothing = smooth;
            inversion.smoothingDistance = maxOffset;
            if (!inversion.run2(monitor))
                return fail(inversion);
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Copies the step's failure reason and marks this action failed; it always returns false, so
     * callers can return its result directly.
     */
    protected boolean fail(BaseAction step)
    {
        failureReason = step.failureReason;
        failed = true;
        return false;
    }
}
