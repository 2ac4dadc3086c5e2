/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;

/**
 * A survey of the host, opened by path. Without the native library no survey can be read: the survey is
 * invalid and holds no lines, file records or stations.
 */
public class XtParadigmSurvey {
	protected String path;
	protected int system;
	protected ArrayList<XtLineInfo> lines = new ArrayList<XtLineInfo>();
	protected XtParadigmFileRecList fileRecords = new XtParadigmFileRecList();

	public XtParadigmSurvey(String path, int system) {
		this.path = path;
		this.system = system;
	}

	/** Whether a survey file is in a folder. */
	public static boolean existsIn(String file, String folder) {
		return new java.io.File(folder, file).exists();
	}

	public boolean isValid() {
		return false;
	}

	public String getValidationMessage() {
		return "The native Echos library is not available to read " + path;
	}

	public int getLineCount() {
		return lines.size();
	}

	public XtLineInfo getLine(int index) {
		return lines.get(index);
	}

	public XtParadigmFileRecList getFileRecords() {
		return fileRecords;
	}

	/** The stations of the survey's lines with their event values; none without the native library. */
	protected ArrayList<XtStationInfo> stations = new ArrayList<XtStationInfo>();

	public int getStationCount() {
		return stations.size();
	}

	public XtStationInfo getStation(int index) {
		return stations.get(index);
	}
}
