/*
 * Checks that the threshold field in a fresh NoiseFilterWorker's editor holds the same
 * noiseThreshold that a worker run on an empty ensemble uses.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class NoiseFilterWorkerTest
{
	@Test
	void editorOfAFreshWorkerShowsTheThresholdTheWorkUses() throws Exception
	{
		NoiseFilterWorker worked = new NoiseFilterWorker();
		worked.performWork(new Ensemble());
		NoiseFilterWorker shown = new NoiseFilterWorker();
		shown.editorWidget();
		assertEquals(worked.noiseThreshold, Double.parseDouble(shown.noiseThresholdField.getText()), 1e-9);
	}
}
