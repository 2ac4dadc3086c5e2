/*
 * Opens a project trace table by directory and name and adds no behaviour of its own to
 * TraceTable_Huge.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

/** The trace table of a project directory, as TraceTable_Wrapper opens it (rows addressed by int index). */
public class TraceTable extends TraceTable_Huge
{
	public TraceTable(String directory, String name) throws Exception
	{
		super(directory, name);
	}
}
