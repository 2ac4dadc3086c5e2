/*
 * Compares each trace's first-break pick with the project's delay-time model and writes the
 * outcome into the trace's delay-time pick error data. calculate takes one row of model times per
 * trace and sums three of its terms into milliseconds. Only where the trace also has a positive
 * pick does it set a pick count of one and the absolute error.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Ensemble.ColumnAdder;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Compares the first-break picks of an ensemble's traces with the project's delay-time model: each picked trace on a
 * layer gets, in its delay-time pick error data, the model arrival time (ms) and the pick's absolute error against it.
 */
public class DelayTimeCalculator
{
    protected static DelayTimeCalculator instance;

    public static synchronized DelayTimeCalculator getInstance()
    {
        if (instance == null)
            instance = new DelayTimeCalculator();
        return instance;
    }

    public void calculate(Ensemble ensemble) throws Exception
    {
        double[][] times = RefractionContext.getInstance().getDelayProject().modelTimes(ensemble);
        int pick = ensemble.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.ATTRIBUTE_TABLE, ColumnAdder.FIRST_BREAK_COLUMN);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            EnsembleTrace.DelayTimePickError error = trace.delayTimePickErrorData();
            // Reset first, so traces skipped below end with no pick and zero error.
            error.pickCount = 0;
            error.error = 0.0f;
            if (times[t][0] < 0)
                continue;
            // Seconds to milliseconds: terms 0.1, 0.2 and 0.05 give 350 ms.
            error.delayTime = (float) (1000.0 * (times[t][1] + times[t][2] + times[t][3]));
            // Without the pick column the time is 0, so no trace is counted.
            float time = pick < 0 ? 0.0f : (float) trace.header().getDouble(pick);
            if (time <= 0.0f)
                continue;
            error.pickCount = 1;
            error.error = Math.abs(time - error.delayTime);
        }
    }
}
