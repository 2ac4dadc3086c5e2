package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

/** The parameter keys are hidden strings, empty here: the mode and the window share one key. */
class SmoothingWorkerTest
{
	/** Smoothing a steady trace gives the mean of its squares over the window. */
	@Test
	void smoothingASteadyTraceGivesTheMeanOfItsSquares() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		ensemble.addTrace().data().insertArray(new float[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 }, 10);
		SmoothingWorker worker = new SmoothingWorker();
		worker.parameters.int_put("", 2);
		worker.performWork(ensemble);
		float[] smoothed = new float[10];
		worker.output(0).trace(0).data().copyToArray(smoothed);
		assertEquals(4.0f, smoothed[4], 1e-6f);
	}
}
