/*
 * Picking writes into one attribute-table column per name: pickColumn finds or creates it, and
 * pick runs thresholdSample then snap on each trace from a per-trace start time, storing the
 * result in ms. The public entry points differ mainly in how they build those start times and
 * which steps run afterwards (restrictToOffset, applyRange, medianSmooth), all of which rewrite
 * the same column in place. applyMute reads a column back and changes the trace samples, so picks
 * must be written first. Every step treats NO_PICK as an absent pick and leaves it alone.
 */
package com.BrasaLin.Ensemble;

import com.BrasaLin.Refraction.PeakType;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * First-break picking of an ensemble's traces into pick columns: header entries of the attribute table that
 * hold each trace's pick time in ms (NO_PICK where a trace has none). A pick is snapped to the event that
 * follows it (the next peak or trough) unless the event type is NoEvent.
 */
public class ColumnAdder
{
	/**
	 * Sentinel compared with == against header doubles; -9999.0f converts to double exactly, so
	 * those comparisons hold.
	 */
	public static final float NO_PICK = -9999.0f;
	public static final String PICK_TABLE = Tools_Ensemble.ATTRIBUTE_TABLE;
	// the column that addColumn(ensemble, type, threshold) picks into
	public static final String FIRST_BREAK_COLUMN = "FirstBreak";

	// index of the pick column (added when missing, every trace without a pick)
	public static int pickColumn(Ensemble ensemble, String name) throws Exception
	{
		// A column that already exists is reused as it is, keeping earlier picks until a step
		// overwrites them.
		int index = ensemble.dictionary().getEntryIndex_ReturnInvalid(PICK_TABLE, name);
		if (index >= 0)
			return index;
		// A new column is filled with NO_PICK for every trace, so steps that read it before any
		// picking see no picks.
		index = ensemble.dictionary().addEntry(PICK_TABLE, name, DataType.Float);
		for (int t = 0; t < ensemble.traceCount(); t++)
			ensemble.trace(t).header().putDouble(index, NO_PICK);
		return index;
	}

	protected static float[] samples(EnsembleTrace trace)
	{
		// A trace without data gives an empty array, which pick turns into NO_PICK.
		return trace.hasData() ? trace.data().cloneData() : new float[0];
	}

	protected static float time(FloatArrayWrapper data, int sample)
	{
		// Example: first sample at 10 ms, interval 2 ms, sample 5 lies at 20 ms.
		return data.getFirstSampleCoord_WithShifts() + sample * data.getSampleInterval();
	}

	protected static int sampleAt(FloatArrayWrapper data, float time)
	{
		// Inverse of time, rounded to the nearest sample: on the same trace 21 ms gives round(5.5)
		// = 6. Math.round on a float saturates, so a start of -Float.MAX_VALUE becomes
		// Integer.MIN_VALUE.
		return Math.round((time - data.getFirstSampleCoord_WithShifts()) / data.getSampleInterval());
	}

	// the first sample from start on whose magnitude reaches fraction of the trace's largest magnitude, or -1
	protected static int thresholdSample(float[] s, float fraction, int start)
	{
		// The largest magnitude is taken over the whole trace, not only from start on, so the
		// threshold does not depend on the start. Example: max 8 and fraction 0.25 pick the first
		// sample from start with |v| >= 2.
		float max = 0.0f;
		for (float v : s)
			max = Math.max(max, Math.abs(v));
		// An all-zero trace gets no pick; with fraction 0 any other trace picks its first sample
		// from start.
		if (max <= 0.0f)
			return -1;
		// Math.max clamps negative starts, including the saturated one, to the first sample.
		for (int i = Math.max(0, start); i < s.length; i++)
			if (Math.abs(s[i]) >= fraction * max)
				return i;
		return -1;
	}

	// the first peak (local maximum above zero) or trough (local minimum below zero) from sample i on
	protected static int snap(float[] s, int i, PeakType type)
	{
		if (i < 0 || type == PeakType.NoEvent)
			return i;
		// k runs from 1 to length - 2 so both neighbours exist; equal neighbours count, so a flat
		// top is picked at its first sample.
		for (int k = Math.max(i, 1); k < s.length - 1; k++)
		{
			if (type == PeakType.Peak && s[k] > 0 && s[k] >= s[k - 1] && s[k] >= s[k + 1])
				return k;
			if (type == PeakType.Trough && s[k] < 0 && s[k] <= s[k - 1] && s[k] <= s[k + 1])
				return k;
		}
		// When no matching event follows i, the unsnapped sample is kept.
		return i;
	}

	protected static PeakType peakType(String name)
	{
		for (PeakType p : PeakType.values())
			if (p.name().equalsIgnoreCase(name))
				return p;
		// Names match case-insensitively; an unknown name gives NoEvent, which turns snapping off.
		return PeakType.NoEvent;
	}

	protected static double offset(Ensemble ensemble, int trace) throws Exception
	{
		int index = ensemble.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.GEOMETRY_TABLE, "Offset");
		// Without an Offset header every trace's offset is 0.
		return index < 0 ? 0.0 : Math.abs(ensemble.trace(trace).header().getDouble(index));
	}

	// threshold picks snapped to the event, searching each trace from its start time on
	protected static void pick(Ensemble ensemble, String name, PeakType type, float fraction, float[] startTimes) throws Exception
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float[] s = samples(trace);
			// The ternary keeps sampleAt away from traces without samples; a -1 from
			// thresholdSample passes through snap unchanged and becomes NO_PICK.
			int i = s.length == 0 ? -1 : snap(s, thresholdSample(s, fraction, sampleAt(trace.data(), startTimes[t])), type);
			trace.header().putDouble(column, i < 0 ? NO_PICK : time(trace.data(), i));
		}
	}

	protected static float[] startTimes(Ensemble ensemble, float start)
	{
		float[] times = new float[ensemble.traceCount()];
		java.util.Arrays.fill(times, start);
		return times;
	}

	public static void addColumn(Ensemble ensemble, PeakType type, float fraction) throws Exception
	{
		// -Float.MAX_VALUE makes every trace search from its first sample.
		pick(ensemble, FIRST_BREAK_COLUMN, type, fraction, startTimes(ensemble, -Float.MAX_VALUE));
	}

	public static void addColumn(Ensemble ensemble, String type, String name, float fraction) throws Exception
	{
		pick(ensemble, name, peakType(type), fraction, startTimes(ensemble, -Float.MAX_VALUE));
	}

	/**
	 * Picks the event that follows the time value (ms), or, with useStep, the time value plus step ms per trace
	 * of the ensemble. A hidden column keeps its picks out of the pick plot.
	 */
	public static void addPickColumn(Ensemble ensemble, String name, PeakType type, float value, boolean useStep,
			int step, boolean visible) throws Exception
	{
		// Example: value 100 ms and step 4 ms start trace 3 at 112 ms.
		float[] starts = startTimes(ensemble, value);
		if (useStep)
			for (int t = 0; t < starts.length; t++)
				starts[t] += t * step;
		// Fraction 0 makes the threshold pick the first sample at or after the start (unless the
		// trace is all zero), and snap then moves it to the next event.
		pick(ensemble, name, type, 0.0f, starts);
		if (!visible)
			ensemble.pickPlotData().removeRequiredPick(name);
	}

	/**
	 * The column name + "Offset": the time value (ms) plus each trace's offset over the velocity (distance
	 * per ms), the linear moveout line that the picks are compared with.
	 */
	public static void addOffsetColumn(Ensemble ensemble, String name, float value, float velocity) throws Exception
	{
		int column = pickColumn(ensemble, name + "Offset");
		for (int t = 0; t < ensemble.traceCount(); t++)
			ensemble.trace(t).header().putDouble(column, velocity == 0.0f ? NO_PICK : value + offset(ensemble, t) / velocity);
	}

	// threshold picks from minTime on; with bound, traces farther than maxOffset are left without a pick
	public static void addThresholdPicks(Ensemble ensemble, String name, float fraction, boolean bound, float minTime,
			float maxOffset) throws Exception
	{
		// NoEvent leaves the threshold sample unsnapped.
		pick(ensemble, name, PeakType.NoEvent, fraction, startTimes(ensemble, minTime));
		if (bound)
			restrictToOffset(ensemble, name, maxOffset);
	}

	public static void restrictToOffset(Ensemble ensemble, String name, float maxOffset) throws Exception
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
			if (offset(ensemble, t) > maxOffset)
				ensemble.trace(t).header().putDouble(column, NO_PICK);
	}

	// picks outside [minTime, maxTime] are removed
	public static void applyRange(Ensemble ensemble, String name, float minTime, float maxTime) throws Exception
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			double p = ensemble.trace(t).header().getDouble(column);
			// Bounds are inclusive; traces already at NO_PICK are skipped.
			if (p != NO_PICK && (p < minTime || p > maxTime))
				ensemble.trace(t).header().putDouble(column, NO_PICK);
		}
	}

	/**
	 * Mutes each picked trace above its pick: samples earlier than the pick + shift - length are zeroed, and
	 * the length ms before pick + shift rise linearly to full amplitude.
	 */
	public static void applyMute(Ensemble ensemble, String name, float shift, float length) throws Exception
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			double p = trace.header().getDouble(column);
			// Traces without a pick or without data keep their samples.
			if (p == NO_PICK || !trace.hasData())
				continue;
			float[] s = samples(trace);
			double end = p + shift;
			for (int i = 0; i < s.length; i++)
			{
				double tm = time(trace.data(), i);
				// Sample times rise with i, so the loop stops at the first sample at or after pick
				// + shift and leaves the rest unchanged.
				if (tm >= end)
					break;
				// Example: end 100 ms and length 20 ms scale 90 ms by 0.5 and 80 ms and earlier by
				// 0; with length 0 every sample before end is zeroed.
				s[i] *= length > 0 && tm > end - length ? (float) (1.0 - (end - tm) / length) : 0.0f;
			}
			// The changed array is written back into the trace's data.
			trace.data().insertArray(s, s.length);
		}
	}

	/**
	 * Energy-ratio picks: the first sample between minTime and maxTime where the energy of the window after it
	 * makes up at least contrast of the energy of the windows before and after it, snapped to the event. The
	 * window is a tenth of the search range. Consolidated picks of a trace that lie more than two windows off the
	 * median of its neighbours' picks are replaced by that median. With usePE, traces whose pick lies outside
	 * [peMin, peMax] are left without a pick.
	 */
	public static void addPicks(Ensemble ensemble, String name, PeakType type, float contrast, boolean consolidated,
			float minTime, float maxTime, boolean usePE, double peMin, double peMax) throws Exception
	{
		int column = pickColumn(ensemble, name);
		// Example: a 0–200 ms search gives a 20 ms window; at 2 ms sampling w is 10 samples.
		float window = Math.max(1.0f, 0.1f * (maxTime - minTime));
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float[] s = samples(trace);
			if (s.length == 0)
				continue;
			FloatArrayWrapper d = trace.data();
			int w = Math.max(1, Math.round(window / d.getSampleInterval()));
			// first >= w and last <= length - w keep s[i - k] and s[i + k - 1] inside the array;
			// if last < first no sample is tested and the trace gets NO_PICK.
			int first = Math.max(w, sampleAt(d, minTime));
			int last = Math.min(s.length - w, sampleAt(d, maxTime));
			int picked = -1;
			for (int i = first; i <= last && picked < 0; i++)
			{
				double before = 0.0, after = 0.0;
				for (int k = 1; k <= w; k++)
				{
					// before sums the w samples ending at i - 1, after the w samples starting at
					// i.
					before += (double) s[i - k] * s[i - k];
					after += (double) s[i + k - 1] * s[i + k - 1];
				}
				// after > 0 avoids 0/0 on silent stretches; contrast 0.8 needs the after-window
				// energy to be at least four times the before-window energy.
				if (after > 0.0 && after / (before + after) >= contrast)
					picked = i;
			}
			picked = snap(s, picked, type);
			trace.header().putDouble(column, picked < 0 ? NO_PICK : time(d, picked));
		}
		if (consolidated)
			medianSmooth(ensemble, column, 2.0f * window);
		if (usePE)
			applyRange(ensemble, name, (float) peMin, (float) peMax);
	}

	// each pick replaced by the median of it and its neighbours' picks, then snapped to the event again
	public static void smoothPicks(Ensemble ensemble, String name, PeakType type) throws Exception
	{
		int column = pickColumn(ensemble, name);
		// Tolerance 0 replaces every pick that differs from its median.
		medianSmooth(ensemble, column, 0.0f);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			double p = trace.header().getDouble(column);
			if (p == NO_PICK || !trace.hasData())
				continue;
			// snap searches forward from the sample nearest the smoothed time, so the pick can
			// only stay or move later.
			int i = snap(samples(trace), sampleAt(trace.data(), (float) p), type);
			// snap returns an out-of-range index unchanged, so this check keeps such picks at
			// their smoothed time.
			if (i >= 0 && i < trace.data().length())
				trace.header().putDouble(column, time(trace.data(), i));
		}
	}

	// replaces picks that lie more than tolerance ms off the median of three neighbouring picks by that median
	protected static void medianSmooth(Ensemble ensemble, int column, float tolerance) throws Exception
	{
		int n = ensemble.traceCount();
		// All picks are read first, so each median uses the original neighbours rather than ones
		// already replaced in this pass.
		double[] p = new double[n];
		for (int t = 0; t < n; t++)
			p[t] = ensemble.trace(t).header().getDouble(column);
		// The first and last traces have only one neighbour and keep their picks.
		for (int t = 1; t < n - 1; t++)
		{
			// A triple with any missing pick is skipped.
			if (p[t - 1] == NO_PICK || p[t] == NO_PICK || p[t + 1] == NO_PICK)
				continue;
			double[] three = { p[t - 1], p[t], p[t + 1] };
			java.util.Arrays.sort(three);
			// Example: picks 100, 180 and 104 ms have median 104; with tolerance 40 the middle
			// pick becomes 104.
			if (Math.abs(p[t] - three[1]) > tolerance)
				ensemble.trace(t).header().putDouble(column, three[1]);
		}
	}
}
