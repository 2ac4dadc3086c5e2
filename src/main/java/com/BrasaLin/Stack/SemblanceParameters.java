/*
 * Computes a semblance panel of velocity against zero-offset time for the gather held by a
 * ProcessingContext, and hands it to a StackHeader. initialize sizes the panel and sets the
 * header's axes, compute fills the panel, writeTrace copies it to one station's layer, and
 * copyColumn reads one time slice back. The velocity axis is minVelocity + v * velocityStep for
 * velocityCount values, and the three velocity setters keep those values consistent. Failures in
 * compute are recorded with ExceptionMonitor and rethrown.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The velocity spectrum (semblance against stacking velocity and zero-offset time) of the gathers set in a
 * processing context, for a range of velocities, offsets and times.
 */
public class SemblanceParameters {

	protected ProcessingContext context;

	/** False while the parameters are being changed. */
	public boolean enabled = true;
	/** True when the secondary sign of the stack is shown. */
	public boolean secondarySign = false;

	/**
	 * The defaults agree with each other: 1 + (6000 - 1000) / 50 = 101 velocities.
	 */
	protected double minVelocity = 1000.0, maxVelocity = 6000.0, velocityStep = 50.0;
	protected int velocityCount = 101;
	protected double minOffset = 0.0, maxOffset = 1.0e10;
	protected double minTime = 0.0, maxTime = 2000.0;
	protected double windowStart = 0.0, windowEnd = 1.0e10;
	/** Time between the samples of the spectrum, ms. */
	protected double spacing = 8.0;
	/**
	 * Zero means no limit on the number of traces, as selectTraces reads it.
	 */
	protected int fold = 0;

	/**
	 * Zero until initialize or compute sizes the panel.
	 */
	protected int sampleCount;
	/** The last spectrum computed, [velocity][time]. */
	protected float[][] panel = new float[0][0];

	public SemblanceParameters(ProcessingContext context) {
		this.context = context;
	}

	public void setVelocityRange(double min, double max) {
		minVelocity = min;
		maxVelocity = Math.max(min, max);
		// Example: 1000 to 3000 at step 50 gives 1 + 40 = 41 velocities. A maximum below the
		// minimum is raised to it, which gives one velocity.
		velocityCount = 1 + (int) Math.round((maxVelocity - minVelocity) / velocityStep);
	}

	public void setVelocitySpacing(double step) {
		// The floor keeps the step positive for the division below. The count is then derived
		// again from the range.
		velocityStep = Math.max(1.0e-6, step);
		velocityCount = 1 + (int) Math.round((maxVelocity - minVelocity) / velocityStep);
	}

	public void setVelocityCount(int count) {
		velocityCount = Math.max(1, count);
		// Here the count wins and the maximum moves: 21 velocities from 1000 at step 50 end at
		// 2000.
		maxVelocity = minVelocity + velocityStep * (velocityCount - 1);
	}

	public void setOffsetRange(double min, double max) {
		minOffset = min;
		maxOffset = max;
	}

	public void setTimeRange(double min, double max) {
		minTime = min;
		maxTime = max;
	}

	/** Only trace samples within this time window take part. */
	public void setTimeWindow(double start, double end) {
		windowStart = start;
		windowEnd = end;
	}

	public void setTimeInterval(double spacing) {
		// The floor keeps the spacing positive for the divisions in initialize and compute.
		this.spacing = Math.max(1.0e-6, spacing);
	}

	/** Traces beyond this number, nearest offsets first, are left out; 0 keeps all. */
	public void setTraceCount(int fold) {
		this.fold = fold;
	}

	public double getMinVelocity() { return minVelocity; }
	/** The time (ms) of the first sample of the spectrum, and the time between its samples. */
	public double getMinTime() { return minTime; }
	public double getTimeInterval() { return spacing; }
	/**
	 * Derived from the count and step, so it matches the axis actually computed.
	 */
	public double getMaxVelocity() { return minVelocity + velocityStep * (velocityCount - 1); }
	public int getVelocityCount() { return velocityCount; }
	/**
	 * A column runs over the velocities, so its length is the velocity count.
	 */
	public int getColumnLength() { return velocityCount; }
	public int getSampleCount() { return sampleCount; }
	/** Origin of the station axis of the spectra of a line. */
	public double getOriginX() { return 0.0; }
	/** Origin of the velocity axis. */
	public double getOriginY() { return minVelocity; }
	public float[][] getPanel() { return panel; }

	/**
	 * Sizes the spectra and sets the axes of a line's stack header.
	 */
	public void initialize(int stationCount, StackHeader header) {
		// Example: 0 to 2000 ms at 8 ms gives 1 + 250 = 251 samples. A range that is not a
		// multiple of the spacing drops the partial last step.
		sampleCount = 1 + (int) Math.floor((maxTime - minTime) / spacing);
		panel = new float[velocityCount][sampleCount];
		// The header gets the same axes, so setLayer can copy panels of this shape.
		header.setup(stationCount, minVelocity, velocityStep, velocityCount, minTime, spacing, sampleCount);
	}

	/**
	 * Computes the spectrum of the context's gather.
	 *
	 * @param stretchPercent samples stretched more than this by the moveout are left out
	 * @param windowSamples length of the time window the semblance is summed over, in spectrum samples
	 */
	public void compute(int stretchPercent, int windowSamples) throws Exception {
		try {
			// Lets compute run without initialize, sizing the time axis the same way.
			if (sampleCount < 1) sampleCount = 1 + (int) Math.floor((maxTime - minTime) / spacing);
			// The length test comes first, so an empty panel is replaced before panel[0] is read.
			if (panel.length != velocityCount || panel[0].length != sampleCount) panel = new float[velocityCount][sampleCount];
			Ensemble gather = context.getEnsemble();
			// Cleared first, so a missing or empty gather leaves an all-zero panel rather than the
			// previous one.
			for (float[] column : panel) java.util.Arrays.fill(column, 0f);
			if (gather == null || gather.traceCount() < 1) return;

			double[] offsets = ProcessingContext.offsets(gather);
			boolean[] used = selectTraces(offsets);
			// Half-window in spectrum samples: windowSamples 5 sums samples i-2..i+2, clipped at
			// both ends of the axis.
			int half = Math.max(0, windowSamples / 2);
			// Per-time accumulators, zeroed again for each velocity.
			double[] sum = new double[sampleCount], sumSquares = new double[sampleCount];
			int[] count = new int[sampleCount];
			for (int v = 0; v < velocityCount; v++) {
				double velocity = minVelocity + v * velocityStep;
				// Non-positive velocities leave their row zero.
				if (velocity <= 0) continue;
				java.util.Arrays.fill(sum, 0.0);
				java.util.Arrays.fill(sumSquares, 0.0);
				java.util.Arrays.fill(count, 0);
				for (int t = 0; t < gather.traceCount(); t++) {
					if (!used[t]) continue;
					EnsembleTrace trace = gather.trace(t);
					float[] data = trace.data().cloneData();
					float first = trace.data().getFirstSampleCoord_WithShifts();
					float dt = trace.data().getSampleInterval();
					for (int i = 0; i < sampleCount; i++) {
						double t0 = minTime + i * spacing;
						double time = ProcessingContext.moveoutTime(t0, offsets[t], velocity);
						// Stretch limit: t0 100 ms and a moveout time of 130 ms give a 30%
						// stretch, which a limit of 20 drops. A t0 of zero is not tested, which
						// avoids dividing by zero.
						if (t0 > 0 && 100.0 * (time - t0) / t0 > stretchPercent) continue;
						// The window applies to the moveout time on the trace, not to t0.
						if (time < windowStart || time > windowEnd) continue;
						double a = ProcessingContext.sampleAt(data, first, dt, time);
						if (Double.isNaN(a)) continue;
						sum[i] += a;
						sumSquares[i] += a * a;
						count[i]++;
					}
				}
				for (int i = 0; i < sampleCount; i++) {
					double numerator = 0.0, denominator = 0.0;
					for (int k = Math.max(0, i - half); k <= Math.min(sampleCount - 1, i + half); k++) {
						// Semblance is the windowed sum of squared amplitude sums over the
						// windowed sum of count times sum of squares. Equal amplitudes a on N
						// traces give (N a)^2 / (N * N a^2) = 1, and the value always lies between
						// 0 and 1.
						numerator += sum[k] * sum[k];
						denominator += count[k] * sumSquares[k];
					}
					// A window with no samples, or with only zeros, gives zero.
					panel[v][i] = denominator > 0 ? (float) (numerator / denominator) : 0f;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** The traces within the offset range, at most fold of them, nearest offsets first. */
	protected boolean[] selectTraces(double[] offsets) {
		boolean[] used = new boolean[offsets.length];
		Integer[] order = new Integer[offsets.length];
		for (int t = 0; t < order.length; t++) order[t] = t;
		// Trace indices are sorted by offset, so the fold limit keeps the nearest traces.
		java.util.Arrays.sort(order, (a, b) -> Double.compare(offsets[a], offsets[b]));
		int taken = 0;
		for (int t : order) {
			if (offsets[t] < minOffset || offsets[t] > maxOffset) continue;
			// The limit counts only traces inside the offset range. Fold 3 with offsets 50, 100,
			// 150, 200 and minOffset 80 keeps 100, 150 and 200.
			if (fold > 0 && taken >= fold) break;
			used[t] = true;
			taken++;
		}
		return used;
	}

	/**
	 * Stores the last spectrum as the panel of a station of a stack header.
	 */
	public void writeTrace(int station, StackHeader header) {
		// setLayer copies the values, so this panel can be refilled for the next station.
		header.setLayer(station, panel);
	}

	/**
	 * Copies the spectrum at a time (the sample nearest it) into a column over the velocities.
	 */
	public void copyColumn(double time, float[] column) {
		// Nearest sample: time 20 with minTime 0 and spacing 8 rounds 2.5 to 3. Times off the axis
		// clamp to its ends.
		int i = (int) Math.round((time - minTime) / spacing);
		i = Math.max(0, Math.min(sampleCount - 1, i));
		// Copies only as many velocities as both the column and the panel hold.
		for (int v = 0; v < Math.min(column.length, velocityCount); v++)
			column[v] = panel[v][i];
	}
}
