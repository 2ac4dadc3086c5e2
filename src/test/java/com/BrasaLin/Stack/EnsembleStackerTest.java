/*
 * Tests the neighbour-trace stack on gathers of identical sine traces sampled every 4 ms. Stacking
 * six traces must give back the sine on every trace, away from the ends of the record, while a
 * gather of two traces leaves no result and the stacker not ready.
 */
package com.BrasaLin.Stack;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.jupiter.api.Test;

/** The neighbour-trace phase stack that the tools menu runs. */
class EnsembleStackerTest {

	static Ensemble sines(int traces) throws Exception {
		Ensemble e = new Ensemble();
		float[] data = new float[200];
		// A sine of 0.2 radians per sample, so every trace is the same and any stack of neighbours
		// must equal the input.
		for (int j = 0; j < data.length; j++) data[j] = (float) Math.sin(0.2 * j);
		for (int i = 0; i < traces; i++) {
			EnsembleTrace tr = e.addTrace();
			tr.data().insertArray(data, data.length);
			tr.data().setSampleInterval(4f);
		}
		return e;
	}

	@Test
	void identicalTracesStackToThemselves() throws Exception {
		EnsembleStacker stacker = new EnsembleStacker();
		stacker.stackEnsemble(sines(6), 2, 40f, 12f);
		assertEquals(6, stacker.stackedAmplitudes.length);
		for (int i = 0; i < 6; i++)
			for (int j = 20; j < 180; j++)
				assertEquals(Math.sin(0.2 * j), stacker.stackedAmplitudes[i][j], 1e-4);
	}

	@Test
	void fewerThanThreeTracesAreNotStacked() throws Exception {
		EnsembleStacker stacker = new EnsembleStacker();
		stacker.stackEnsemble(sines(2), 2, 40f, 12f);
		assertNull(stacker.stackedAmplitudes);
		assertFalse(stacker.isReady());
	}
}
