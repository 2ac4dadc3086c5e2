/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;

/**
 * A gather read from a trace file: named trace headers and samples. Without the native library no gather is
 * read, so a gather holds no headers and no traces.
 */
public class XtParadigmTfGather {
	protected ArrayList<String> headerNames = new ArrayList<String>();
	protected ArrayList<XtType> headerTypes = new ArrayList<XtType>();

	public int findHeaderIndex(String name) { return headerNames.indexOf(name); }

	/** The number of named trace headers and the name of each. */
	public int size() { return headerNames.size(); }
	public String getName(int index) { return headerNames.get(index); }

	public XtType getHeaderType(String name) {
		int i = findHeaderIndex(name);
		return i < 0 ? null : headerTypes.get(i);
	}

	public int getSampleCount() { return 0; }
	public int getTraceCount() { return 0; }
	public double getSampleInterval() { return 0.0; }

	public int getIntHeader(int trace, int index) throws Exception { throw noTrace(trace); }
	public float getFloatHeader(int trace, int index) throws Exception { throw noTrace(trace); }
	public double getDoubleHeader(int trace, int index) throws Exception { throw noTrace(trace); }
	public void readSamples(int trace, FillOptions samples, int count) throws Exception { throw noTrace(trace); }

	protected Exception noTrace(int trace) {
		return new IndexOutOfBoundsException("No trace " + trace + " in the gather");
	}
}
