/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

/** A line of a survey: its name, number and value. */
public class XtLineInfo {
	protected String name;
	protected long number;
	protected String value;

	public XtLineInfo(String name, long number, String value) {
		this.name = name;
		this.number = number;
		this.value = value;
	}

	protected long id;
	protected String description = "";

	public String getName() { return name; }
	public long getId() { return id; }
	public String getDescription() { return description; }
	public long getNumber() { return number; }
	public String getValue() { return value; }
}
