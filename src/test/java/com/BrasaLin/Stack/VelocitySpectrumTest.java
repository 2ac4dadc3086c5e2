/*
 * Tests velocity analysis on a synthetic CMP gather whose Ricker wavelet lies on a hyperbola with
 * t0 of 400 ms and 2000 m/s. The semblance panel must peak at that velocity and time, and a pick
 * tracked on the stored panel must follow it through save and load. NMO stacking must be coherent
 * only at the true velocity, and moveout with a velocity stack must flatten the event. A gather
 * without an offset header is refused.
 */
package com.BrasaLin.Stack;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The velocity spectrum and the NMO stack of a CMP gather holding one hyperbolic event. */
class VelocitySpectrumTest {

	static final double T0 = 400.0, V = 2000.0;
	static final float DT = 4f;

	/** A gather of 12 traces at offsets 100..1200 with a Ricker wavelet on t = sqrt(t0^2 + (1000 x / v)^2). */
	static Ensemble gather(boolean withOffsets) throws Exception {
		Ensemble e = new Ensemble();
		// Offsets go into a geometry header entry only when asked, so the refusal test can build a
		// gather without them.
		int off = withOffsets ? e.dictionary().addEntry(Tools_Ensemble.GEOMETRY_TABLE, "Offset", DataType.Double) : -1;
		for (int k = 1; k <= 12; k++) {
			double x = 100.0 * k;
			double t = ProcessingContext.moveoutTime(T0, x, V);
			float[] data = new float[300];
			for (int i = 0; i < data.length; i++) {
				// A Ricker wavelet of 25 Hz: a = pi f (t - t0) with time in ms, hence 0.025 per
				// ms.
				double a = Math.PI * 0.025 * (i * DT - t);
				// Its amplitude is 1 at the event time, which is why stacked and moved-out peaks
				// are compared with 1.0.
				data[i] = (float) ((1 - 2 * a * a) * Math.exp(-a * a));
			}
			EnsembleTrace tr = e.addTrace();
			if (withOffsets) tr.header().putDouble(off, x);
			tr.data().insertArray(data, data.length);
			tr.data().setSampleInterval(DT);
			tr.data().setFirstSampleCoord(0f);
		}
		return e;
	}

	static SemblanceParameters spectrum(ProcessingContext context) {
		SemblanceParameters p = new SemblanceParameters(context);
		// Velocities run from 1000 to 4000 every 50 m/s and times from 0 to 1000 every 8 ms, so
		// panel[v][t] stands for 1000 + 50 v m/s at 8 t ms.
		p.setVelocityRange(1000, 4000);
		p.setVelocitySpacing(50);
		p.setTimeRange(0, 1000);
		p.setTimeInterval(8);
		return p;
	}

	@Test
	void spectrumPeaksAtTheTrueVelocityAndTime() throws Exception {
		ProcessingContext context = new ProcessingContext();
		context.setEnsemble(gather(true), false);
		SemblanceParameters p = spectrum(context);
		StackHeader header = new StackHeader(Files.createTempDirectory("sc").resolve("h").toString());
		p.initialize(3, header);
		p.compute(80, 8);
		float[][] panel = p.getPanel();
		int bv = 0, bt = 0;
		for (int v = 0; v < panel.length; v++)
			for (int t = 0; t < panel[v].length; t++)
				if (panel[v][t] > panel[bv][bt]) { bv = v; bt = t; }
		// The peak row's velocity must lie within one 50 m/s step of 2000.
		assertEquals(V, p.getMinVelocity() + bv * 50, 50);
		// Row (2000 - 1000) / 50 = 20 and column 400 / 8 = 50 mark the true event.
		assertTrue(panel[(int) ((V - 1000) / 50)][(int) (T0 / 8)] > 0.9f);

		// the panel stored for a station is followed by a pick near the peak, and survives save and load
		p.writeTrace(1, header);
		assertTrue(header.trackPick(1900, 420, 1));
		assertEquals(V, header.trackedX, 50);
		assertFalse(header.trackPick(1900, 420, 7));
		header.save();
		StackHeader loaded = new StackHeader(header.path);
		assertTrue(loaded.isComputed());
		assertArrayEquals(header.getLayer(1)[bv], loaded.getLayer(1)[bv]);
	}

	@Test
	void offsetRangeAndTraceCountSelectTheNearestTraces() {
		SemblanceParameters p = new SemblanceParameters(new ProcessingContext());
		p.setOffsetRange(150, 1000);
		p.setTraceCount(3);
		// Offsets 900, 300, 200 and 400 lie within 150 to 1000, and with a trace count of 3 only
		// 200, 300 and 400 are kept; 900, 100 and 1100 are dropped.
		boolean[] used = p.selectTraces(new double[] { 900, 100, 300, 200, 1100, 400 });
		assertArrayEquals(new boolean[] { false, false, true, true, false, true }, used);
	}

	@Test
	void nmoStackIsCoherentOnlyAtTheTrueVelocity() throws Exception {
		ProcessingContext context = new ProcessingContext();
		float[] right = new float[250], wrong = new float[250];
		java.util.Arrays.fill(right, (float) V);
		java.util.Arrays.fill(wrong, 1500f);
		float[] stackRight = context.process(gather(true), right, 0f, DT, 500, 6000, 50);
		float[] stackWrong = context.process(gather(true), wrong, 0f, DT, 500, 6000, 50);
		int peak = (int) (T0 / DT);
		assertEquals(1.0, stackRight[peak], 0.05);
		// At 1500 m/s the wavelets on the far traces no longer line up, so the stack peak must
		// fall below 0.6 of the correct one; in the next call a lower limit of 2000 lifts the 1500
		// function to 2000 and must reproduce the right stack.
		assertTrue(stackWrong[peak] < 0.6f * stackRight[peak]);
		// velocities are clipped to the range given
		assertArrayEquals(stackRight, context.process(gather(true), wrong, 0f, DT, V, 6000, 50), 1e-6f);
	}

	@Test
	void moveoutWithAVelocityStackFlattensTheEvent() throws Exception {
		Ensemble e = gather(true);
		VelocityStack stack = new VelocityStack("v");
		// One function at the origin with 2000 m/s from 0 to 1000 ms, the gather's own velocity.
		stack.addFunction(0, 0, new float[] { 0f, 1000f }, new float[] { (float) V, (float) V });
		new ProcessingContext().apply(e, stack, 0f, 35.0);
		// Sample 100 holds t0 = 400 ms; after moveout every trace must peak there near 1.
		int peak = (int) (T0 / DT);
		for (int t = 0; t < e.traceCount(); t++)
			assertEquals(1.0, e.trace(t).data().getSample(peak), 0.1);
	}

	@Test
	void aGatherWithoutOffsetsIsRefused() {
		ProcessingContext context = new ProcessingContext();
		// gather(false) has no offset entry, so process must throw.
		assertThrows(Exception.class, () -> context.process(gather(false), new float[10], 0f, DT, 0, 1, 1));
	}
}
