/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

/**
 * A trace file of a survey, for a file record. Without the native library it cannot be opened.
 */
public class XtParadigmTraceFile {
	protected XtParadigmFileRec record;
	protected String headerFormat = "", dataFormat = "";
	/** The gather of the file's trace headers; without the native library it names no headers. */
	protected XtParadigmTfGather gather = new XtParadigmTfGather();

	public XtParadigmTraceFile(XtParadigmFileRec record) {
		this.record = record;
	}

	/** Samples per trace; unknown (0) until the file is opened. */
	public int getSampleCount() { return 0; }
	/** 0 while the file is closed. */
	public int getStatus() { return 0; }
	public boolean open() { return false; }
	/** True when the file cannot be opened. */
	public boolean getLoadError() { return !open(); }
	public void close() { }
	public XtParadigmTfGather getGather() { return gather; }
	public String getFilePath() { return record.getFileName(); }
	public long getFileSize() { return 0L; }
	public void setHeaderFormat(String format) { headerFormat = format; }
	public void setDataFormat(String format) { dataFormat = format; }

	public void readTrace(FillOptions samples, int count, int start, XtTraceHeader header, long location) throws Exception {
		throw new Exception("The native Echos library is not available to read " + getFilePath());
	}
}
