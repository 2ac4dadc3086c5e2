/*
 * Holds one trace's three keys, its scale factor and its samples stored as shorts.
 */
package com.BrasaLin.Seismic;

/**
 * A trace waiting to be written to a station file of a seismic line: its keys, its scale and its samples
 * scaled to shorts.
 */
public class TraceRecord {
	public int key1, key2, key3;
	public float scale = 1.0f;
	public short[] samples;
}
