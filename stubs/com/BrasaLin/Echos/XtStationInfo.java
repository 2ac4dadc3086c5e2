/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

import java.util.LinkedHashMap;

/** A station of a survey line as the host holds it: its line, its number and the value of each of its events. */
public class XtStationInfo {
	protected String line;
	protected int number;
	protected LinkedHashMap<String, Double> events = new LinkedHashMap<String, Double>();

	public XtStationInfo(String line, int number) {
		this.line = line;
		this.number = number;
	}

	public String getLine() { return line; }
	public int getNumber() { return number; }

	/** The names of the events the station holds a value for. */
	public XtStringList getEventNames() {
		XtStringList names = new XtStringList();
		for (String name : events.keySet()) names.add(name);
		return names;
	}

	/** The value of an event at the station; NaN when the station holds none. */
	public double getEventValue(String event) {
		Double value = events.get(event);
		return value == null ? Double.NaN : value;
	}
}
