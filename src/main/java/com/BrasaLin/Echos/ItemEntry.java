/*
 * Holds one event name, used both as the host event to read and as the station-table column name.
 */
package com.BrasaLin.Echos;

/**
 * One answer of a questionnaire of the Echos import and test wizards: the name of a host event (a column of the
 * station tables) to import or to check.
 */
public class ItemEntry
{
	protected String name;

	public ItemEntry(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
