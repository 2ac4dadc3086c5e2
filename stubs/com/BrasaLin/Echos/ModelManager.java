/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

/** Helpers for the host's float buffers. */
public class ModelManager {
	public static FillOptions newFloatBuffer(int size) {
		return new FillOptions(size);
	}

	public static float getFloat(FillOptions buffer, int index) {
		return buffer.values[index];
	}
}
