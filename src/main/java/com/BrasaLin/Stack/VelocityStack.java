/*
 * Holds velocity functions (velocity against time) at map locations and answers the velocity
 * anywhere by blending them. Functions come in through addFunction() or load() and sit in one list
 * that valueAt() walks on every call. valueAt() gets each function's value at the time through
 * functionValue(), then weights it by inverse squared map distance. velocityTrace() repeats
 * valueAt() over the times set by setSampling(), so setSampling() must run first, or traces come
 * back empty. save() and load() keep the list in a binary file that starts with MAGIC.
 */
package com.BrasaLin.Stack;

import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * A velocity field given by velocity functions (velocity against time) picked at map locations. Between the
 * locations the functions are weighted by inverse squared distance.
 */
public class VelocityStack {

	/** The refraction contexts the stacks work in; never null. */
	protected static RefractionContext[] contexts = new RefractionContext[3];

	public static RefractionContext[] getContexts() {
		return contexts;
	}

	public static void setContexts(RefractionContext[] value) {
		contexts = value;
	}

	/** A velocity function at a location: velocities at increasing times. */
	public static class Function {
		public double x, y;
		public float[] times, velocities;
	}

	/**
	 * First int of every file save() writes; load() rejects a file that starts with another value.
	 */
	protected static final int MAGIC = 7311001;

	protected String name = "";
	protected ArrayList<Function> functions = new ArrayList<Function>();
	/**
	 * Sampling of velocityTrace(): first time, step between samples, and sample count; with the
	 * default count of 0 a trace is empty.
	 */
	protected float firstTime = 0f, sampleInterval = 4f;
	protected int sampleCount = 0;

	public VelocityStack() {
	}

	public VelocityStack(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Number of velocity functions. */
	public int getCount() {
		return functions.size();
	}

	public Function getFunction(int index) {
		// Returns the held Function itself, so changing its fields or arrays changes what
		// valueAt() returns.
		return functions.get(index);
	}

	/**
	 * Adds a velocity function at a location.
	 */
	public void addFunction(double x, double y, float[] times, float[] velocities) {
		Function f = new Function();
		f.x = x;
		f.y = y;
		// Copies are kept, so the caller may reuse or change its arrays afterwards without
		// altering the stack.
		f.times = times.clone();
		f.velocities = velocities.clone();
		functions.add(f);
	}

	public void clear() {
		functions.clear();
	}

	/**
	 * Sets the times of the traces returned by velocityTrace().
	 */
	public void setSampling(float firstTime, float sampleInterval, int sampleCount) {
		this.firstTime = firstTime;
		this.sampleInterval = sampleInterval;
		this.sampleCount = sampleCount;
	}

	/**
	 * The velocity at a location and time.
	 */
	public double valueAt(double x, double y, double time) {
		// With no functions both sums stay 0 and the method returns 0.
		double sum = 0.0, sumWeights = 0.0;
		for (Function f : functions) {
			double dx = f.x - x, dy = f.y - y;
			double d2 = dx * dx + dy * dy;
			double v = functionValue(f, time);
			// A function within 1e-6 of the location gives its own value directly, which keeps the
			// division by d2 from blowing up at a picked location.
			if (d2 < 1.0e-12) return v;
			sum += v / d2;
			sumWeights += 1.0 / d2;
		}
		// Example: values 2000 at distance 1 and 3000 at distance 2 give weights 1 and 0.25, so
		// (2000 + 750) / 1.25 = 2200.
		return sumWeights > 0 ? sum / sumWeights : 0.0;
	}

	/**
	 * The velocity trace at a location, sampled as setSampling() gives.
	 */
	public float[] velocityTrace(double x, double y) {
		float[] trace = new float[sampleCount];
		for (int i = 0; i < sampleCount; i++)
			trace[i] = (float) valueAt(x, y, firstTime + i * sampleInterval);
		return trace;
	}

	/** Linear in time between the samples of a function, constant beyond its ends. */
	protected static double functionValue(Function f, double time) {
		int n = f.times.length;
		// An empty function adds 0 to the blend in valueAt() with its full weight.
		if (n == 0) return 0.0;
		if (time <= f.times[0]) return f.velocities[0];
		if (time >= f.times[n - 1]) return f.velocities[n - 1];
		// Scans for the first sample time at or after the requested time, so the times must be
		// increasing. Example: times {0, 1000}, velocities {1500, 2500}, time 400 gives 1500 + 0.4
		// * 1000 = 1900.
		for (int i = 1; i < n; i++) {
			if (time <= f.times[i]) {
				double span = f.times[i] - f.times[i - 1];
				// Two equal times make a zero span; the later sample's velocity is taken then.
				double w = span > 0 ? (time - f.times[i - 1]) / span : 1.0;
				return f.velocities[i - 1] + w * (f.velocities[i] - f.velocities[i - 1]);
			}
		}
		return f.velocities[n - 1];
	}

	public void save(String path) throws Exception {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
		try {
			// Layout, in DataOutputStream's big-endian order: magic, function count, then for each
			// function x, y, sample count and the time and velocity pairs.
			out.writeInt(MAGIC);
			out.writeInt(functions.size());
			for (Function f : functions) {
				out.writeDouble(f.x);
				out.writeDouble(f.y);
				out.writeInt(f.times.length);
				for (int i = 0; i < f.times.length; i++) {
					out.writeFloat(f.times[i]);
					out.writeFloat(f.velocities[i]);
				}
			}
		} finally {
			out.close();
		}
	}

	public void load(String path) throws Exception {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
		try {
			// The magic is checked before the list is cleared, so a file of another kind leaves
			// the current functions untouched.
			if (in.readInt() != MAGIC) throw new Exception(path);
			functions.clear();
			int count = in.readInt();
			for (int k = 0; k < count; k++) {
				Function f = new Function();
				f.x = in.readDouble();
				f.y = in.readDouble();
				int n = in.readInt();
				f.times = new float[n];
				f.velocities = new float[n];
				for (int i = 0; i < n; i++) {
					f.times[i] = in.readFloat();
					f.velocities[i] = in.readFloat();
				}
				functions.add(f);
			}
		} finally {
			in.close();
		}
	}
}
