package com.BrasaLin.Echos;

/** The counts of a check of a station table's event values against the host (EchoFixer.applyFixes). */
public class Stats
{
	/** The values that differ from the host's. */
	public int badEchos;
	/** The values of stations the host no longer holds, set missing (-9999). */
	public int deleted;
	/** The values replaced by the host's. */
	public int fixed;
	/** The values that differ and that the host holds no valid value for. */
	public int failed;
}
