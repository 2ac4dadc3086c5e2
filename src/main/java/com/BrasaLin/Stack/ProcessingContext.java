/*
 * Provides the moveout and interpolation steps that stacking and semblance share, and two gather
 * operations built on them. process and apply both read absolute offsets from the geometry header
 * and find each output time's moveout time with moveoutTime. They then read the trace at that time
 * with sampleAt and skip samples that fall outside the trace. The context holds one gather, shared
 * or cloned, which SemblanceParameters reads through getEnsemble. Exceptions in process and apply
 * are recorded with ExceptionMonitor and rethrown.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Normal moveout and stacking of gathers. Times are in ms, offsets in distance units and velocities in
 * distance units per second; a reflection at zero-offset time t0 lies at t = sqrt(t0^2 + (1000 x / v)^2).
 */
public class ProcessingContext {

	/** The gather being analysed. */
	protected Ensemble ensemble;

	/**
	 * Sets the gather to analyse.
	 *
	 * @param copy true to keep a copy of the gather
	 */
	public void setEnsemble(Ensemble ensemble, boolean copy) {
		this.ensemble = copy ? ensemble.clone() : ensemble;
	}

	public Ensemble getEnsemble() {
		return ensemble;
	}

	/**
	 * The time of an event of zero-offset time t0 at an offset, for a velocity.
	 */
	public static double moveoutTime(double t0, double offset, double velocity) {
		// Converts the offset to a time in ms. With offset 1000 and velocity 2000, x is 500 ms, so
		// t0 = 1200 gives sqrt(1200^2 + 500^2) = 1300 ms.
		double x = 1000.0 * offset / velocity;
		return Math.sqrt(t0 * t0 + x * x);
	}

	/**
	 * The absolute offsets of the traces, from the geometry header "Offset".
	 *
	 * @throws Exception when the gather holds no offsets
	 */
	public static double[] offsets(Ensemble ensemble) throws Exception {
		int index = ensemble.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.GEOMETRY_TABLE, "Offset");
		// A negative index means the header is absent.
		if (index < 0) throw new Exception("The gather holds no offsets");
		double[] offsets = new double[ensemble.traceCount()];
		for (int t = 0; t < offsets.length; t++)
			offsets[t] = Math.abs(ensemble.trace(t).header().getDouble(index));
		return offsets;
	}

	/**
	 * The sample of a trace at a time, linearly interpolated; NaN outside the trace.
	 */
	public static double sampleAt(float[] data, float firstTime, float interval, double time) {
		double s = (time - firstTime) / interval;
		// The negated test also rejects a NaN position. Example: firstTime 0, interval 4 and time
		// 10 give s = 2.5, which blends samples 2 and 3 half and half.
		if (!(s >= 0) || s > data.length - 1) return Double.NaN;
		// Clamping i to length - 2 keeps i + 1 in range when s lands on the last sample. With 5
		// samples and s = 4, i is 3 and f is 1, so the last sample is returned.
		int i = Math.min((int) s, Math.max(0, data.length - 2));
		double f = s - i;
		// A one-sample trace reaches this point only when s is 0, so its single sample is the
		// answer.
		if (data.length < 2) return data[0];
		return (1.0 - f) * data[i] + f * data[i + 1];
	}

	/**
	 * Stacks a gather after normal moveout with a velocity function.
	 *
	 * @param velocities velocity at each output time firstTime + i * interval; clipped to vMin..vMax
	 * @return the stacked trace, one sample per velocity
	 */
	public float[] process(Ensemble gather, float[] velocities, float firstTime, float interval, double vMin,
			double vMax, double vStep) throws Exception {
		// Each output sample averages the moveout-corrected amplitudes of every trace that reached
		// it; fold counts those traces per sample.
		float[] out = new float[velocities.length];
		try {
			double[] offsets = offsets(gather);
			int[] fold = new int[out.length];
			for (int t = 0; t < gather.traceCount(); t++) {
				EnsembleTrace trace = gather.trace(t);
				float[] data = trace.data().cloneData();
				float t0Data = trace.data().getFirstSampleCoord_WithShifts();
				float dt = trace.data().getSampleInterval();
				for (int i = 0; i < out.length; i++) {
					// The velocity is clipped into vMin..vMax, and a non-positive result is
					// skipped rather than divided by.
					double v = Math.min(vMax, Math.max(vMin, velocities[i]));
					if (v <= 0) continue;
					double a = sampleAt(data, t0Data, dt, moveoutTime(firstTime + i * interval, offsets[t], v));
					if (Double.isNaN(a)) continue;
					out[i] += a;
					fold[i]++;
				}
			}
			for (int i = 0; i < out.length; i++)
				if (fold[i] > 0) out[i] /= fold[i];
			return out;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Applies normal moveout to the traces of a gather in place, with the velocity of a stack at each
	 * trace's location. Samples whose velocity is not above velStart, or whose moveout time falls outside
	 * the trace, become zero.
	 */
	public void apply(Ensemble gather, VelocityStack stack, float velStart, double velEnd) throws Exception {
		try {
			double[] offsets = offsets(gather);
			for (int t = 0; t < gather.traceCount(); t++) {
				EnsembleTrace trace = gather.trace(t);
				// Output goes into the separate corrected array, so sampleAt keeps reading the
				// uncorrected samples while it is filled.
				float[] data = trace.data().cloneData();
				float first = trace.data().getFirstSampleCoord_WithShifts();
				float dt = trace.data().getSampleInterval();
				float[] corrected = new float[data.length];
				for (int i = 0; i < data.length; i++) {
					double t0 = first + i * dt;
					// The velocity comes from the stack at the trace's own coordinates and the
					// output time, so each trace is corrected with its local function.
					double v = stack.valueAt(trace.xCoordinate, trace.yCoordinate, t0);
					// The negated test also skips NaN velocities. Skipped samples keep the array's
					// initial zero.
					if (!(v > velStart)) continue;
					double a = sampleAt(data, first, dt, moveoutTime(t0, offsets[t], v));
					corrected[i] = Double.isNaN(a) ? 0f : (float) a;
				}
				// The corrected samples replace the trace data at the same length.
				trace.data().insertArray(corrected, corrected.length);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
