/*
 * Builds small ensembles of traces with offset headers, runs single workers on them and checks
 * samples, shift coordinates, header columns or trace counts against hand-worked numbers. The
 * three helpers are shared: ensemble makes the input, run wraps the workers in an interactive
 * sequence and asserts the work completed, and samples copies one trace's data out. Tests that
 * expect a worker to refuse its input call performWork directly and check valid, because run would
 * fail on an incomplete sequence. One test changes a static field through reflection and puts it
 * back in finally so later tests see it unset.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.ClipAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.GainControlWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.LogAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.PowerScaleWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.SqrtAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Filter.EnvelopeFilter;
import com.BrasaLin.Ensemble.Worker.Gravity.AvoProject;
import com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickPlotWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker2;
import com.BrasaLin.Ensemble.Worker.Selectors.DecimationWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.HeaderFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceRangeSelector;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftWorker2;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import org.junit.jupiter.api.Test;

/**
 * The ensemble workers run in a sequence on small ensembles. The workers' parameter keys are hidden strings,
 * empty here, so all parameters of one type share a single key: the tests set that one value.
 */
class EnsembleWorkersTest
{
	// traces of the given samples (1 ms sampling) with offsets 0, 100, 200, ... in the geometry headers
	static Ensemble ensemble(float[]... traces) throws Exception
	{
		Ensemble e = new Ensemble();
		// One Offset column is added to the geometry table and its index is reused for every
		// header, so three traces get offsets 0, 100 and 200.
		int offset = e.dictionary().addEntry(Tools_Ensemble.GEOMETRY_TABLE, "Offset", DataType.Double);
		for (int t = 0; t < traces.length; t++)
		{
			EnsembleTrace trace = e.addTrace();
			trace.data().insertArray(traces[t], traces[t].length);
			// An interval of 1 makes sample indices and milliseconds equal, which the window
			// lengths and pick times below depend on.
			trace.data().setSampleInterval(1.0f);
			trace.header().putDouble(offset, 100.0 * t);
		}
		return e;
	}

	static Ensemble run(Ensemble input, EnsembleWorker_Base... workers)
	{
		// The workers run in the order given, each on the previous one's output; a failed sequence
		// fails the test with its own error message.
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		for (EnsembleWorker_Base w : workers)
			sequence.add(w);
		Ensemble out = sequence.work(input);
		assertTrue(sequence.changeFlags.workCompleted, sequence.getErrorMessage());
		return out;
	}

	static float[] samples(Ensemble e, int trace)
	{
		return e.trace(trace).data().cloneData();
	}

	@Test
	void amplitudeWorkersRescaleEachSample() throws Exception
	{
		PowerScaleWorker power = new PowerScaleWorker();
		// Exponent 2 keeps the sign: -3 gives -9, 2 gives 4, and 0 stays 0.
		power.parameters.double_put("", 2.0);
		assertArrayEquals(new float[] { -9f, 4f, 0f }, samples(run(ensemble(new float[] { -3f, 2f, 0f }), power), 0), 1e-5f);

		// The square root keeps the sign as well, turning -9 back into -3.
		assertArrayEquals(new float[] { -3f, 2f, 0f },
				samples(run(ensemble(new float[] { -9f, 4f, 0f }), new SqrtAmplitudeWorker()), 0), 1e-5f);

		// A constant magnitude of 3 has an RMS of 3, so every sample divides to ±1.
		float[] balanced = samples(run(ensemble(new float[] { 3f, -3f, 3f, -3f }), new RmsWorker()), 0);
		assertArrayEquals(new float[] { 1f, -1f, 1f, -1f }, balanced, 1e-5f);

		// clipped at twice the mean magnitude (10 / 4.01) on both sides
		ClipAmplitudeWorker clip = new ClipAmplitudeWorker();
		clip.parameters.double_put("", 2.0);
		float[] clipped = samples(run(ensemble(new float[] { 10f, -10f, 0f, 0f }), clip), 0);
		// 20 / 4.01 is about 4.9875, doubled 9.975, so both peaks end just under 10 and the zeros
		// stay.
		assertArrayEquals(new float[] { 9.975f, -9.975f, 0f, 0f }, clipped, 1e-3f);
	}

	@Test
	void agcScalesToTheOutputLevelAndRefusesAShortWindow() throws Exception
	{
		float[] s = new float[400];
		for (int i = 0; i < s.length; i++)
			s[i] = (i % 2 == 0 ? 1f : -1f) * (i < 200 ? 0.5f : 8f);
		AgcWorker agc = new AgcWorker();
		agc.parameters.double_put("", 20.0); // window of 20 ms, output level 20
		float[] out = samples(run(ensemble(s), agc), 0);
		// Sample 50 and sample 351 are far from the step, so their windows see a single level;
		// both reach the output level 20, and 351 is odd and so negative.
		assertEquals(20f, out[50], 1e-3f);
		assertEquals(-20f, out[351], 1e-3f);

		// With a 2 ms window the sequence sets workFailed and the worker ends invalid, so this run
		// is made without the run helper.
		AgcWorker shortWindow = new AgcWorker();
		shortWindow.parameters.double_put("", 2.0);
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		sequence.add(shortWindow);
		sequence.work(ensemble(s));
		assertTrue(sequence.changeFlags.workFailed);
		assertFalse(shortWindow.valid);
	}

	@Test
	void windowedGainAndLogAmplitudeFollowTheLocalLevel() throws Exception
	{
		float[] s = new float[100];
		for (int i = 0; i < s.length; i++)
			s[i] = (i % 2 == 0 ? 1f : -1f) * (i < 50 ? 0.5f : 4f);
		// window 20 ms and gain 20 %, normalized over the window before each sample
		GainControlWorker gain = new GainControlWorker();
		gain.parameters.double_put("", 20.0);
		// Each run gets its own clone, so the second worker sees the untouched samples.
		float[] out = samples(run(ensemble(s.clone()), gain), 0);
		// The 20 samples before sample 30 are all ±0.5 and those before 91 are all ±4, so each
		// normalizes to 1 and 20 % of it gives ±0.2; odd 91 is negative.
		assertEquals(0.2f, out[30], 1e-4f);
		assertEquals(-0.2f, out[91], 1e-4f);

		// window 20 ms and scale 0.2: sign * 0.2 * ln(1 + |a| / rms)
		LogAmplitudeWorker log = new LogAmplitudeWorker();
		log.parameters.double_put("", 20.0);
		out = samples(run(ensemble(s.clone()), log), 0);
		// On a constant-magnitude stretch |a| / rms is 1, so the result is 0.2 · ln 2 with the
		// sample's sign.
		assertEquals(0.2 * Math.log(2.0), out[30], 1e-4);
		assertEquals(-0.2 * Math.log(2.0), out[91], 1e-4);
	}

	@Test
	void linearMoveoutRemovesOffsetOverVelocityAroundTheMean() throws Exception
	{
		// the options share one key: switched on, removal with zero mean shift
		LinearMoveoutWorker moveout = new LinearMoveoutWorker();
		moveout.parameters.double_put("", 4.0);
		moveout.parameters.bool_put("", true);
		Ensemble out = run(ensemble(new float[3], new float[3], new float[3]), moveout);
		// Offsets 0, 100 and 200 over velocity 4 give 0, 25 and 50 ms with mean 25; each taken
		// from the mean gives +25 for trace 0 and -25 for trace 2.
		assertEquals(25f, out.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-5f);
		assertEquals(-25f, out.trace(2).data().getFirstSampleCoord_WithShifts(), 1e-5f);

		// the same with the shared connection value set: the moveout is applied once
		java.lang.reflect.Field value = Class.forName("com.BrasaLin.Ensemble.Worker.Moveout.ConnectionConfig").getDeclaredField("value");
		value.setAccessible(true);
		value.set(null, "set");
		try
		{
			// The same worker object runs again on a fresh ensemble, and trace 2 must still be
			// -25, not twice that.
			out = run(ensemble(new float[3], new float[3], new float[3]), moveout);
			assertEquals(-25f, out.trace(2).data().getFirstSampleCoord_WithShifts(), 1e-5f);
		}
		finally
		{
			value.set(null, null);
		}
	}

	@Test
	void gravityMoveoutFailsWithoutOffsets() throws Exception
	{
		AvoProject moveout = new AvoProject();
		moveout.parameters.double_put("", 4.0);
		Ensemble in = new Ensemble();
		// The bare ensemble has no dictionary entries, so there is no Offset header for the worker
		// to read.
		in.addTrace().data().insertArray(new float[3], 3);
		moveout.performWork(in);
		assertFalse(moveout.valid);
	}

	@Test
	void envelopeOfACosineIsItsAmplitude() throws Exception
	{
		float[] s = new float[256];
		for (int i = 0; i < s.length; i++)
			s[i] = 3f * (float) Math.cos(2.0 * Math.PI * i / 16.0);
		float[] out = samples(run(ensemble(s), new EnvelopeFilter()), 0);
		// Only samples 64 to 191 are checked, leaving 64 samples at each end out, with a tolerance
		// of 0.05.
		for (int i = 64; i < 192; i++)
			assertEquals(3f, out[i], 0.05f);
	}

	@Test
	void headerTimeShiftsAddTheScaledHeaderValue() throws Exception
	{
		// slot 0 of the worker: the header named by key "0" (table and column alike), multiplier 2, switched on
		TimeShiftWorker2 shifts = new TimeShiftWorker2();
		shifts.parameters.string_put("0", "Static");
		shifts.parameters.double_put("0", 2.0);
		shifts.parameters.bool_put("0", true);
		Ensemble in = ensemble(new float[3], new float[3]);
		// The header sits in a table and column both named Static, to match the name given for
		// slot 0.
		int index = in.dictionary().addEntry("Static", "Static", DataType.Double);
		in.trace(0).header().putDouble(index, 5.0);
		in.trace(1).header().putDouble(index, -1.5);
		Ensemble out = run(in, shifts);
		// Header 5 times multiplier 2 gives 10, and -1.5 gives -3.
		assertEquals(10f, out.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-5f);
		assertEquals(-3f, out.trace(1).data().getFirstSampleCoord_WithShifts(), 1e-5f);
	}

	@Test
	void pickPlotWorkerPicksTheFirstSampleOverTheThresholdAndPlotsIt() throws Exception
	{
		// threshold 50 % of the largest magnitude; the pick name is also the event kind (none: no snapping)
		PickPlotWorker picker = new PickPlotWorker();
		picker.parameters.double_put("", 50.0);
		picker.parameters.string_put("", "FB");
		// The largest magnitude of trace 0 is 1, so the threshold is 0.5 and the first sample
		// reaching it is -0.6 at index 3, that is 3 ms.
		Ensemble out = run(ensemble(new float[] { 0f, 0.2f, -0.3f, -0.6f, 1f, -0.3f }, new float[] { 0f, 0f, 0f, 0f, 0f, 0f }), picker);
		int column = out.dictionary().getEntryIndex(Tools_Ensemble.ATTRIBUTE_TABLE, "FB");
		assertEquals(3.0, out.trace(0).header().getDouble(column));
		// The all-zero trace never reaches a threshold and gets -9999 in the pick column.
		assertEquals(-9999.0, out.trace(1).header().getDouble(column));
		// The pick name is also registered with the ensemble's pick plot data.
		assertTrue(out.pickPlotData().isPickRequired("FB"));
	}

	@Test
	void rangeColumnHoldsTheTimeOfTheLargestMagnitudeAndNeedsAName() throws Exception
	{
		// lower and upper time share one key: the range is [2, 2] ms
		PickerWorker2 range = new PickerWorker2();
		range.parameters.double_put("", 2.0);
		range.parameters.string_put("", "Peak");
		Ensemble out = run(ensemble(new float[] { 0f, 1f, -5f, 2f }, new float[] { 0f, 0f, 0f, 0f }), range);
		int column = out.dictionary().getEntryIndex(Tools_Ensemble.ATTRIBUTE_TABLE, "Peak");
		// Only sample 2 lies in [2, 2], so both traces, the all-zero one included, get 2 ms.
		assertEquals(2.0, out.trace(0).header().getDouble(column));
		assertEquals(2.0, out.trace(1).header().getDouble(column));

		// This worker has no times set and only the string "P"; on a one-sample trace it must end
		// invalid.
		PickerWorker2 unnamed = new PickerWorker2();
		unnamed.parameters.string_put("", "P");
		unnamed.performWork(ensemble(new float[] { 1f }));
		assertFalse(unnamed.valid);
	}

	@Test
	void selectorsKeepTheChosenTraces() throws Exception
	{
		DecimationWorker decimation = new DecimationWorker();
		decimation.parameters.int_put("", 2);
		// Factor 2 keeps traces 0, 2 and 4, so three remain and the third holds 4.
		Ensemble out = run(ensemble(new float[] { 0f }, new float[] { 1f }, new float[] { 2f }, new float[] { 3f }, new float[] { 4f }), decimation);
		assertEquals(3, out.traceCount());
		assertEquals(4f, samples(out, 2)[0]);

		// the header's table and column names share the one hidden key, so the range is a single value
		TraceRangeSelector range = new TraceRangeSelector();
		range.parameters.string_put("", "Offset");
		range.parameters.double_put("", 100.0);
		Ensemble in = ensemble(new float[] { 0f }, new float[] { 1f }, new float[] { 2f });
		// The range reads this separate Offset table and column, not the geometry Offset; only
		// trace 1 has the value 100.
		int index = in.dictionary().addEntry("Offset", "Offset", DataType.Double);
		for (int t = 0; t < in.traceCount(); t++)
			in.trace(t).header().putDouble(index, 100.0 * t);
		out = run(in, range);
		assertEquals(1, out.traceCount());
		assertEquals(1f, samples(out, 0)[0]);

		HeaderFilterWorker flags = new HeaderFilterWorker();
		flags.enabled = true; // off until switched on in the sequence
		flags.parameters.string_put("", "Flag");
		flags.parameters.bool_put("", true);
		in = ensemble(new float[] { 0f }, new float[] { 1f }, new float[] { 2f });
		index = in.dictionary().addEntry("Flag", "Flag", DataType.Bool);
		for (int t = 0; t < in.traceCount(); t++)
			in.trace(t).header().putBool(index, t != 1);
		out = run(in, flags);
		assertEquals(1, out.traceCount());
		assertEquals(1f, samples(out, 0)[0]);

		TraceRangeSelector missing = new TraceRangeSelector();
		missing.parameters.string_put("", "NoSuchHeader");
		// A header name that is not in the dictionary leaves the selector invalid.
		missing.performWork(ensemble(new float[] { 0f }));
		assertFalse(missing.valid);
	}
}
