/*
 * Bundles the inputs of an import from a trace file and wraps the file's open, header access and
 * close. openPecosRAF must be called before getRaf, and closePecosRAF once the headers have been
 * read. getStudyInfo returns the same trace file the other methods use.
 */
package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.EchoDataSet;

/**
 * The settings of an import from an Echos trace file: the data set to fill, the trace file and the
 * record it was found by.
 */
public class EchosSettings {
	public EchoDataSet dataSet;
	public XtParadigmTraceFile traceFile;
	public String sourceName, surveyName, fileName;
	public long fileId;
	public int channelCount, traceCount;

	public EchosSettings(EchoDataSet dataSet, XtParadigmTraceFile traceFile, String sourceName, String surveyName,
			String fileName, long fileId, int channelCount, int traceCount) {
		this.dataSet = dataSet;
		this.traceFile = traceFile;
		this.sourceName = sourceName;
		this.surveyName = surveyName;
		this.fileName = fileName;
		this.fileId = fileId;
		this.channelCount = channelCount;
		this.traceCount = traceCount;
	}

	/** Opens the trace file, so that getRaf() gives its trace headers, until closePecosRAF(). */
	public void openPecosRAF() {
		traceFile.open();
	}

	/** The trace headers of the open trace file, by name. */
	public XtParadigmTfGather getRaf() {
		return traceFile.getGather();
	}

	public void closePecosRAF() {
		traceFile.close();
	}

	/** The trace file the import reads. */
	public XtParadigmTraceFile getStudyInfo() {
		return traceFile;
	}
}
