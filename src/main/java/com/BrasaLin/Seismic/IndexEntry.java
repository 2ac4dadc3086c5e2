/*
 * Pairs a trace number with the position where its record starts in the block file.
 */
package com.BrasaLin.Seismic;

/**
 * A trace of an index block of a seismic table: its trace number and the offset of its record in the block file.
 */
public class IndexEntry {
	public int traceNumber;
	public long fileOffset;
}
