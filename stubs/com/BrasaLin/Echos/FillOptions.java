/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

/** A float buffer handed to the host's trace reads (made by ModelManager.newFloatBuffer). */
public class FillOptions {
	protected float[] values;

	public FillOptions(int size) {
		values = new float[size];
	}
}
