/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

/** The header converter of a trace file. */
public class XtTraceHeader {
	protected XtParadigmTraceFile traceFile;

	public XtTraceHeader(XtParadigmTraceFile traceFile) {
		this.traceFile = traceFile;
	}
}
