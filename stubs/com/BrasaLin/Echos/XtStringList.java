/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;

public class XtStringList {
	protected ArrayList<String> items = new ArrayList<String>();

	public void add(String value) {
		items.add(value);
	}

	public int size() {
		return items.size();
	}

	public String get(int index) {
		return items.get(index);
	}
}
