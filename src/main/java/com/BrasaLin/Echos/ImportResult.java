package com.BrasaLin.Echos;

/** The counts of an import of host events into a station table (CancelToken.importTable). */
public class ImportResult
{
	/** The station records of the line read from the host. */
	public int recordsRead;
	/** The records of a station already read, left out. */
	public int duplicates;
	/** The event values written. */
	public int valuesRead;
	/** The event values the host holds none for, written as missing (-9999). */
	public int invalidValues;
}
