/*
 * For each trace, finds the time of its strongest sample inside a time window and writes it to an
 * attribute column, creating the column on first use.
 */
package com.BrasaLin.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * Header columns computed from an ensemble's samples.
 */
public class EnsembleTools
{
	/**
	 * Adds the attribute column name holding, for each trace, the time (ms) of its largest magnitude between
	 * lowerTime and upperTime (-9999 for a trace without samples there).
	 */
	public static void addRangeColumn(Ensemble ensemble, String name, float lowerTime, float upperTime) throws Exception
	{
		int column = ensemble.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.ATTRIBUTE_TABLE, name);
		if (column < 0)
			column = ensemble.dictionary().addEntry(Tools_Ensemble.ATTRIBUTE_TABLE, name, DataType.Float);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			double best = -9999.0;
			// Starting below zero lets the first in-range sample win even when it is 0; the strict
			// > keeps the earliest of equal magnitudes.
			float max = -1.0f;
			for (int i = 0; trace.hasData() && i < trace.data().length(); i++)
			{
				// Example: first sample at 0 ms and interval 4 ms put sample 25 at 100 ms.
				double time = trace.data().getFirstSampleCoord_WithShifts() + i * trace.data().getSampleInterval();
				float v = Math.abs(trace.data().getSample(i));
				if (time >= lowerTime && time <= upperTime && v > max)
				{
					max = v;
					best = time;
				}
			}
			trace.header().putDouble(column, best);
		}
	}
}
