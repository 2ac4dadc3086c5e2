/*
 * Holds one station's picked velocity function and turns it into regularly sampled values. addPick
 * keeps the picks sorted by time, and setPick and removePick edit them. resample evaluates the
 * function at each output time through valueAt, which relies on that order. write and read store
 * the picks as a count followed by velocity-time pairs.
 */
package com.BrasaLin.Stack;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The picked velocity function of one station of a stack section: picks of velocity (x) against time (y),
 * kept in increasing time, and the function resampled at regular times.
 */
public class Trace {

	/** The kinds of data drawn for a trace. */
	public enum DataType { Semblance }

	/** A picked velocity (x) at a time (y). */
	public static class Pick {
		public double x, y;
		public Pick(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	public double stationX, stationY;
	/** Screen position of the trace in the last paint. */
	public int position;

	protected ArrayList<Pick> picks = new ArrayList<Pick>();
	protected float[] values = new float[0];

	public int getPickCount() {
		return picks.size();
	}

	public Pick getPick(int index) {
		return picks.get(index);
	}

	/**
	 * Adds a pick, keeping the picks in increasing time.
	 */
	public void addPick(double x, double y) {
		int i = 0;
		while (i < picks.size() && picks.get(i).y < y) i++;
		picks.add(i, new Pick(x, y));
	}

	/**
	 * Sets the pick at a time: a pick already at that time is replaced.
	 */
	public void setPick(double x, double y) {
		for (Pick p : picks) {
			// Times must be exactly equal, so a time that differs only by rounding adds a new
			// pick.
			if (p.y == y) {
				p.x = x;
				return;
			}
		}
		addPick(x, y);
	}

	/**
	 * Removes the pick nearest in time to y.
	 */
	public void removePick(double y) {
		int nearest = -1;
		for (int i = 0; i < picks.size(); i++) {
			// Strict less-than keeps the earlier pick when two are equally near.
			if (nearest < 0 || Math.abs(picks.get(i).y - y) < Math.abs(picks.get(nearest).y - y)) nearest = i;
		}
		if (nearest >= 0) picks.remove(nearest);
	}

	public void clearPicks() {
		picks.clear();
	}

	public float[] getValues() {
		return values;
	}

	/**
	 * Resamples the picked function at the times offset + i * spacing: linear between picks, constant
	 * beyond the first and last pick; zeros when there are no picks.
	 */
	public void resample(float offset, float spacing, int count) {
		// The array is reused when the count is unchanged, so an array already returned by
		// getValues sees the new values.
		if (values.length != count) values = new float[count];
		for (int i = 0; i < count; i++) {
			double t = offset + i * spacing;
			values[i] = picks.isEmpty() ? 0f : (float) valueAt(t);
		}
	}

	protected double valueAt(double t) {
		Pick first = picks.get(0), last = picks.get(picks.size() - 1);
		// Outside the picked times the end values hold. Picks (2000, 100) and (3000, 500) give
		// 2000 before 100 ms, 3000 after 500 ms and 2500 at 300 ms.
		if (t <= first.y) return first.x;
		if (t >= last.y) return last.x;
		for (int i = 1; i < picks.size(); i++) {
			Pick a = picks.get(i - 1), b = picks.get(i);
			if (t <= b.y) {
				double span = b.y - a.y;
				// Two picks at the same time give a zero span, and the later pick's velocity is
				// used instead of dividing by zero.
				return span > 0 ? a.x + (b.x - a.x) * (t - a.y) / span : b.x;
			}
		}
		return last.x;
	}

	public void write(RandomAccessFile out) throws Exception {
		out.writeInt(picks.size());
		for (Pick p : picks) {
			out.writeDouble(p.x);
			out.writeDouble(p.y);
		}
	}

	public void read(RandomAccessFile in) throws Exception {
		// Picks are read back in stored order without sorting, which matches the sorted order
		// write used.
		picks.clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			double x = in.readDouble();
			double y = in.readDouble();
			picks.add(new Pick(x, y));
		}
	}
}
