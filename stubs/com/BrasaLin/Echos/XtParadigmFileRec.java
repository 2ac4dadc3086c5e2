/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

/** A trace file record of a survey: file id, name and trace count. */
public class XtParadigmFileRec {
	protected long fileId;
	protected String fileName;
	protected int traceCount;

	public XtParadigmFileRec(long fileId, String fileName, int traceCount) {
		this.fileId = fileId;
		this.fileName = fileName;
		this.traceCount = traceCount;
	}

	protected int lineId;
	protected long size, sortSize;
	protected double startTime, stopTime;
	protected XtParadigmFileDescr descriptor = new XtParadigmFileDescr();

	public long getFileId() { return fileId; }
	public int getLineId() { return lineId; }
	public long getSize() { return size; }
	public long getSortSize() { return sortSize; }
	public double getStartTime() { return startTime; }
	public double getStopTime() { return stopTime; }
	public XtParadigmFileDescr getDescriptor() { return descriptor; }
	public String getFileName() { return fileName; }
	public int getTraceCount() { return traceCount; }
}
