/*
 * Runs four filter workers on a two-trace sine with a spike at sample 100, first alone and then
 * while WindowedFilterWorker holds a shared-sources array of one empty slot, and requires the same
 * output both times.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

/** The filter workers filter every trace whatever refraction sources are shared. */
class FilterWorkerTest
{
	/**
	 * Each call builds a fresh ensemble, requires a valid output and requires trace 1, the second
	 * trace, to differ from its input.
	 */
	static float[] filtered(EnsembleWorker_Base worker) throws Exception
	{
		float[] s = new float[200];
		for (int i = 0; i < s.length; i++)
			s[i] = (float) Math.sin(i * 0.3) + (i == 100 ? 5f : 0f);
		Ensemble e = new Ensemble();
		for (int t = 0; t < 2; t++)
		{
			EnsembleTrace trace = e.addTrace();
			trace.data().insertArray(s.clone(), s.length);
			trace.data().setSampleInterval(1.0f);
		}
		worker.performWork(e);
		assertTrue(worker.outputValid(0));
		float[] out = worker.output(0).trace(1).data().cloneData();
		assertFalse(java.util.Arrays.equals(s, out), worker.getClass().getSimpleName() + " left the trace as it was");
		return out;
	}

	@Test
	void sharedSourcesDoNotStopTheFiltering() throws Exception
	{
		for (Supplier<EnsembleWorker_Base> worker : java.util.List.<Supplier<EnsembleWorker_Base>>of(FilterWorker::new,
				WindowedFilterWorker::new, PeakInterpolationWorker::new, BandpassFilterWorker::new))
		{
			float[] alone = filtered(worker.get());
			// The shared sources are a one-element array left null, and they are set back to null
			// in finally so the next worker starts with none.
			WindowedFilterWorker.setSharedSources(new RefractionContext[1]);
			try
			{
				// A fresh worker from the same supplier must match the lone result to 1e-6.
				assertArrayEquals(alone, filtered(worker.get()), 1e-6f);
			}
			finally
			{
				WindowedFilterWorker.setSharedSources(null);
			}
		}
	}
}
