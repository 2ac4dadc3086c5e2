/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;

/** The trace file records of a survey. */
public class XtParadigmFileRecList {
	protected ArrayList<XtParadigmFileRec> records = new ArrayList<XtParadigmFileRec>();

	public void add(XtParadigmFileRec record) {
		records.add(record);
	}

	public int getFileRecCount() {
		return records.size();
	}

	public XtParadigmFileRec getFileRec(int index) {
		return records.get(index);
	}
}
