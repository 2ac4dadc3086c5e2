/*
 * Holds the settings gathered by the new uphole model wizard as public fields. They start empty or
 * at their defaults, so none of them is null before the wizard fills them.
 */
package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

/**
 * The choices of the new uphole model wizard: the project table the uphole times are read
 * from, the name of the new data set, whether the default mode is used, the file the
 * times come from and the names of its columns.
 */
public class UpholeConfig
{
	public String sourceTable = "";
	public String datasetName = "";
	public boolean defaultMode = true;
	public String fileName = "";
	public ArrayList<String> columnNames = new ArrayList<String>();
}
