/*
 * Writes the refraction model's time into a named trace-table column, one row at a time as the
 * scanner visits each trace; since every write happens per row, onComplete has nothing left to do.
 */
package com.BrasaLin.Data.TraceTable;

import com.BrasaLin.Refraction.RefractionModel;

/**
 * Writes the refraction model's times into a column of the trace table: each trace gets the model's time
 * at its source-receiver midpoint and offset, unless its value already lies within the band half width
 * of that time.
 */
public class TraceExporter extends TraceTableScanner
{
	protected String columnName;
	protected float width;
	protected RefractionModel model;
	protected int column = -1;

	public TraceExporter(String columnName, float width, RefractionModel model)
	{
		this.columnName = columnName;
		this.width = width;
		this.model = model;
	}

	@Override
	public void processRow() throws Exception
	{
		// The column index is looked up once, on the first row, and cached; -1 marks it as not yet
		// looked up.
		if (column < 0) column = traceTable.column_indexOfColumn(columnName);
		float time = model.getTime(midX, midY, distance, true);
		// Example: with width 0.005, a stored 0.100 against a model time of 0.103 differs by 0.003
		// and is kept, while a model time of 0.110 differs by 0.010 and overwrites it.
		if (Math.abs(traceTable.getFloat(row, column) - time) > width) traceTable.putFloat(row, column, time);
	}

	@Override
	public void onComplete() throws Exception
	{
	}
}
