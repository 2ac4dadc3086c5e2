/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

/** The descriptor of a trace file record: its selection flag and file class. */
public class XtParadigmFileDescr {
	protected int selectedFlag;
	protected String fileClass = "";

	public int getSelectedFlag() { return selectedFlag; }
	public String getFileClass() { return fileClass; }
}
