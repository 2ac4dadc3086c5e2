/*
 * Passes its name and tag straight to TraceTable_Huge_SingleColumnIndexer and adds nothing, so the
 * wrapper's indexers behave as that class does.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_SingleColumnIndexer;

/** The index of the rows of a trace table by the values of one column (e.g. shot or receiver), as TraceTable_Wrapper keeps it. */
public class TraceTable_SingleColumnIndexer extends TraceTable_Huge_SingleColumnIndexer
{
	public TraceTable_SingleColumnIndexer(String name, String tag) throws Exception
	{
		super(name, tag);
	}
}
