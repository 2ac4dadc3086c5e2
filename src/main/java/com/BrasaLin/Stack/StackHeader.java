/*
 * Holds one semblance panel per station of a line and keeps them all in one binary file. The
 * constructor loads the file when it exists, and setup, called from SemblanceParameters.initialize
 * or from load, sizes and clears the layers. setLayer fills one station and marks the header
 * computed, and save writes everything back in load's order. trackPick snaps a user pick to the
 * nearby semblance maximum, on the axes minVelocity + v * velocityStep and offset + t * spacing.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The semblance panels of a seismic line, one per station, over a velocity axis (x) and a time axis (y),
 * kept in a file of the line's stack directory.
 */
public class StackHeader {

	/**
	 * Written first by save and checked first by load, so a file of another kind is rejected.
	 */
	protected static final int MAGIC = 7311002;

	protected String path;
	protected int stationCount;
	protected double minVelocity, velocityStep;
	protected int velocityCount;
	/**
	 * offset is the time of the first sample and spacing the time between samples.
	 */
	protected double offset, spacing = 1.0;
	protected int sampleCount;
	protected boolean computed;
	/** Semblance by station, velocity and time sample. */
	protected float[][][] layers = new float[0][][];

	/** Index of the first station's layer in the panels drawn. */
	public int layerOffset = 0;
	/** The pick found by the last trackPick(). */
	public double trackedX, trackedY;

	public StackHeader(String path) {
		this.path = path;
		try {
			if (Tools_FileSystem.exists_file(path)) load();
		} catch (Exception e) {
			// A load failure is recorded rather than thrown. A missing file leaves every count at
			// zero, so isValid reports false until setup runs.
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Sets the axes of the panels and clears them.
	 */
	public void setup(int stationCount, double minVelocity, double velocityStep, int velocityCount, double offset,
			double spacing, int sampleCount) {
		this.stationCount = stationCount;
		this.minVelocity = minVelocity;
		this.velocityStep = velocityStep;
		this.velocityCount = velocityCount;
		this.offset = offset;
		this.spacing = spacing;
		this.sampleCount = sampleCount;
		// Replaces all layers, so earlier panels are lost, and computed stays false until setLayer
		// stores a panel.
		this.layers = new float[stationCount][velocityCount][sampleCount];
		this.computed = false;
	}

	/**
	 * Stores the semblance panel [velocity][time] of a station.
	 */
	public void setLayer(int station, float[][] panel) {
		// Copies velocityCount columns of sampleCount values, so the panel must be at least that
		// large. The values are copied and the panel itself is not kept.
		for (int v = 0; v < velocityCount; v++)
			System.arraycopy(panel[v], 0, layers[station][v], 0, sampleCount);
		computed = true;
	}

	public float[][] getLayer(int station) {
		return layers[station];
	}

	public boolean isValid() { return velocityCount > 0 && sampleCount > 0 && stationCount > 0; }
	public boolean isComputed() { return computed; }
	public int getStationCount() { return stationCount; }
	public double getMinVelocity() { return minVelocity; }
	public double getMaxVelocity() { return minVelocity + velocityStep * (velocityCount - 1); }
	public double getVelocityStep() { return velocityStep; }
	public int getVelocityCount() { return velocityCount; }
	public int getSampleCount() { return sampleCount; }
	/** Time between samples (the step of the time axis, as the stack windows read it). */
	public double getOffset() { return spacing; }
	/** Time of the first sample (the start of the time axis, as the stack windows read it). */
	public double getSpacing() { return offset; }
	public double getYMin() { return offset; }
	public double getYMax() { return offset + spacing * (sampleCount - 1); }

	/**
	 * Follows a pick (velocity x, time y) into the panel of a station: the semblance maximum within five
	 * velocity and five time samples of it becomes trackedX, trackedY.
	 *
	 * @return false when the station has no panel or the panel is empty around the pick
	 */
	public boolean trackPick(double x, double y, int station) {
		if (station < 0 || station >= layers.length || velocityStep <= 0 || spacing <= 0) return false;
		// Finds the nearest grid cell: velocity 2030 with minVelocity 1000 and step 50 rounds 20.6
		// to 21.
		int vc = (int) Math.round((x - minVelocity) / velocityStep);
		int tc = (int) Math.round((y - offset) / spacing);
		// best starts at zero, so only a strictly positive value is found. An all-zero
		// neighbourhood, or one lying wholly off the panel, returns false.
		float best = 0f;
		int bv = -1, bt = -1;
		for (int v = Math.max(0, vc - 5); v <= Math.min(velocityCount - 1, vc + 5); v++) {
			for (int t = Math.max(0, tc - 5); t <= Math.min(sampleCount - 1, tc + 5); t++) {
				// Strict comparison keeps the first maximum on ties, scanning lower velocities
				// first, then lower times.
				if (layers[station][v][t] > best) {
					best = layers[station][v][t];
					bv = v;
					bt = t;
				}
			}
		}
		if (bv < 0) return false;
		trackedX = minVelocity + bv * velocityStep;
		trackedY = offset + bt * spacing;
		return true;
	}

	public void save() throws Exception {
		// Layout: magic, station count, velocity minimum, step and count, first time, time step,
		// sample count and computed flag, then every float by station, velocity and time,
		// big-endian as DataOutputStream writes them.
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
		try {
			out.writeInt(MAGIC);
			out.writeInt(stationCount);
			out.writeDouble(minVelocity);
			out.writeDouble(velocityStep);
			out.writeInt(velocityCount);
			out.writeDouble(offset);
			out.writeDouble(spacing);
			out.writeInt(sampleCount);
			out.writeBoolean(computed);
			for (float[][] layer : layers)
				for (float[] column : layer)
					for (float value : column)
						out.writeFloat(value);
		} finally {
			// Closing in finally flushes the buffer and releases the file even when a write fails.
			out.close();
		}
	}

	protected void load() throws Exception {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
		try {
			if (in.readInt() != MAGIC) throw new Exception(path);
			int stations = in.readInt();
			double vMin = in.readDouble(), vStep = in.readDouble();
			int vCount = in.readInt();
			double t0 = in.readDouble(), dt = in.readDouble();
			int nt = in.readInt();
			// setup allocates the layers from the values just read, and the loop below fills them
			// in save's order. setup also clears computed, so the flag is read after it.
			setup(stations, vMin, vStep, vCount, t0, dt, nt);
			computed = in.readBoolean();
			for (float[][] layer : layers)
				for (float[] column : layer)
					for (int t = 0; t < column.length; t++)
						column[t] = in.readFloat();
		} finally {
			in.close();
		}
	}
}
