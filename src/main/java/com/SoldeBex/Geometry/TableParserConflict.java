/*
 * Records parse conflicts grouped by column name. Each conflict lands in a ConflictColumn that
 * getConflictColumn finds or creates, and addConflict appends an entry only if no entry already in
 * that column lies within 0.5 of its position. The id, line, row/column range and total fields are
 * held for callers and are not read here.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class TableParserConflict
{	
	public static class ConflictEntry
	{
		public double position;
		public int index;
		public long time;		
	}
	
	public static class ConflictColumn
	{
		public String name;
		public double value;
		public ArrayList<ConflictEntry> entries = new ArrayList<ConflictEntry>();
	}
	
	public int id;
	public int line;
	public int startRow;
	public int startColumn;
	public int endRow;
	public int endColumn;
	public int total;
	public ArrayList<ConflictColumn> columns = new ArrayList<ConflictColumn>();
	
	/**
	 * Names match ignoring case, so "Depth" and "DEPTH" share one column. The position is kept as
	 * value only when the column is first created; later calls leave the first value in place.
	 */
	public ConflictColumn getConflictColumn(String name, double position)
	{
		try
		{
			ConflictColumn cc = new ConflictColumn();
			for (ConflictColumn c : this.columns)
			{
				if (name.equalsIgnoreCase(c.name))
				{
					return c;
				}
			}
			
			cc.name = name;
			cc.value = position;
			this.columns.add(cc);
			
			return cc;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}	
	
	public boolean addConflict(String colName, double position1, double position2, int index, long time)
	{
		try
		{
			// If getConflictColumn returns null, the loop below throws and the catch turns that
			// into false.
			ConflictColumn cc = this.getConflictColumn(colName,position1);
			
			ConflictEntry ce = new ConflictEntry();
			// Rejects near duplicates. With an entry at 10.0, a position2 of 10.4 (delta 0.4)
			// returns false, while 10.5 (delta 0.5) is added.
			for (ConflictEntry in : cc.entries)
			{
				double delta = Math.abs(position2 - in.position);
				if (delta < 0.5)
				{
					return false;
				}
			}
			
			ce.position = position2;
			ce.index = index;
			ce.time = time;
			
			cc.entries.add(ce);
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}
}
