/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

/** The description of a seismic data attribute of the host. */
public class XtParadigmSeisDataAttributeInfo {
	protected String name = "", category = "", title = "", subtitle = "";
	protected int minValue, maxValue, columnIndex, rowIndex, flags;

	public String getName() { return name; }
	public String getCategory() { return category; }
	public String getTitle() { return title; }
	public String getSubtitle() { return subtitle; }
	public int getMinValue() { return minValue; }
	public int getMaxValue() { return maxValue; }
	public int getColumnIndex() { return columnIndex; }
	public int getRowIndex() { return rowIndex; }
	public int getFlags() { return flags; }
}
