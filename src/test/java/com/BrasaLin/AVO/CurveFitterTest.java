/*
 * Tests CurveFitter against a small SpectrumTable. Traces are built from the table's weights at
 * several offsets so the expected fit is known exactly. The fitted intercept, slope, gain and
 * largest offset are then compared, and a trace of the wrong length must be refused.
 */
package com.BrasaLin.AVO;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.BrasaLin.Velocity.SpectrumTable;

import org.junit.jupiter.api.Test;

/** The AVO regression of amplitudes against the squared offset weights of a spectrum table. */
class CurveFitterTest {

	static SpectrumTable table() {
		double[] pairs = { 1000, 2000, 2000, 3000, 3000, 3500 };
		// Each frequency and power pair becomes one Sample, added to entries in the anonymous
		// subclass's initializer, before fillGrid builds the 20-sample grid that matches
		// fitter.allocate(20).
		SpectrumTable t = new SpectrumTable() {
			{
				for (int i = 0; i < pairs.length; i += 2) {
					Sample s = new Sample();
					s.frequency = pairs[i];
					s.power = pairs[i + 1];
					entries.add(s);
				}
			}
		};
		t.fillGrid(1000f, 100f, 20);
		return t;
	}

	@Test
	void interceptAndSlopeOfALinearTrendAreRecovered() throws Exception {
		SpectrumTable t = table();
		CurveFitter fitter = new CurveFitter();
		fitter.allocate(20);
		fitter.reset();
		for (double offset : new double[] { 100, 200, 400, 800 }) {
			t.computeWeights(offset);
			float[] trace = new float[20];
			// Each amplitude is 2 plus 3 times the squared weight, so a regression on the squared
			// weights should give intercept 2 and slope 3 at every checked sample.
			for (int i = 0; i < 20; i++) trace[i] = (float) (2.0 + 3.0 * t.weights[i] * t.weights[i]);
			fitter.addSample(new FloatArrayWrapper(trace, 4f, 0f), 0, t, offset);
		}
		fitter.fit();
		for (int i = 1; i < 20; i++) {
			assertEquals(2.0, fitter.intercept[i], 1e-2);
			assertEquals(3.0, fitter.slope[i], 1e-2);
		}
		// 800 is the largest of the four offsets added.
		assertEquals(800.0, fitter.maxOffset);
	}

	@Test
	void theGainOfAnExactFitIsRecoveredForItsCorrection() throws Exception {
		SpectrumTable t = table();
		CurveFitter fitter = new CurveFitter();
		fitter.allocate(20);
		fitter.reset();
		for (double offset : new double[] { 100, 200, 400, 800 }) {
			t.computeWeights(offset);
			float[] trace = new float[20];
			// Amplitudes are 2·(1 + 0.5·w²), so passing the same 0.5 to computeGain should give
			// back the factor 2.
			for (int i = 0; i < 20; i++) trace[i] = (float) (2.0 * (1.0 + 0.5 * t.weights[i] * t.weights[i]));
			fitter.addSample(new FloatArrayWrapper(trace, 4f, 0f), 0, t, offset);
		}
		for (int i = 1; i < 20; i++) {
			fitter.computeGain(i, 0.5f);
			assertEquals(2.0, fitter.gain[i], 1e-3);
		}
	}

	@Test
	void aTraceOfAnotherLengthIsRefused() {
		SpectrumTable t = table();
		CurveFitter fitter = new CurveFitter();
		fitter.allocate(20);
		fitter.reset();
		assertThrows(Exception.class, () -> fitter.addSample(new FloatArrayWrapper(new float[10], 4f, 0f), 0, t, 100));
	}
}
