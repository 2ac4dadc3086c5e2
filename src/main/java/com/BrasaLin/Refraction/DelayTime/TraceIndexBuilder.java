/*
 * Applies the project's trace option to an ensemble by zeroing the observed time of every trace
 * the option excludes, and maps between the option and its list index for the dialog.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Picks the traces of an ensemble that the delay-time analysis counts, as the project's option says (set in the
 * delay value dialog): the traces left out get no observed time, so the analysis passes them by.
 */
public class TraceIndexBuilder
{
    /** Which traces the delay-time analysis counts; in the dialog's order. */
    public enum Option
    {
        AllTraces("All traces"),
        LiveTraces("Live traces"),
        LayerTraces("Traces on a layer");

        public final String Description;

        Option(String description)
        {
            this.Description = description;
        }
    }

    /**
     * getInstance creates it lazily under the class lock; the object holds no state, so one copy
     * serves all callers.
     */
    protected static TraceIndexBuilder instance;

    public static synchronized TraceIndexBuilder getInstance()
    {
        if (instance == null)
            instance = new TraceIndexBuilder();
        return instance;
    }

    /**
     * Ordinal order is the dialog order, so reordering the constants changes the stored indices;
     * null maps to 0.
     */
    public static int optionIndex(Option option)
    {
        return option == null ? 0 : option.ordinal();
    }

    public static Option optionAt(int index)
    {
        // Indices out of range, such as -1 or 3, fall back to AllTraces.
        Option[] options = Option.values();
        return index < 0 || index >= options.length ? Option.AllTraces : options[index];
    }

    /** Clears the observed time of the traces that the project's option leaves out. */
    public void build(Ensemble ensemble) throws Exception
    {
        Option option = RefractionContext.getInstance().getOption();
        for (int i = 0; i < ensemble.traceCount(); i++)
        {
            EnsembleTrace trace = ensemble.trace(i);
            EnsembleTrace.GeometryError error = trace.geometryErrorData();
            // LiveTraces keeps the traces that traceOkay accepts and LayerTraces keeps those on
            // layer 1 or above; AllTraces or a null option keeps everything.
            boolean counted = option == Option.LiveTraces ? trace.traceOkay() : option == Option.LayerTraces ? error.layer >= 1 : true;
            if (!counted)
                error.observedTime = 0.0f;
        }
    }
}
