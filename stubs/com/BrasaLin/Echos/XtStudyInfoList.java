/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

/** The studies known to the host; none without the native library. */
public class XtStudyInfoList {
	public int getCount() {
		return 0;
	}
}
