/*
 * Plain holder filled field by field; the strings start empty rather than null, and traceCount
 * starts at -1.
 */
package com.BrasaLin.Echos;

/**
 * The description of an Echos trace file read from its record XML: where it is and its size.
 */
public class ModelData {
	public String sourceName = "";
	public String surveyName = "";
	public String fileName = "";
	public int channelCount;
	public long fileId;
	public int traceCount = -1;
}
