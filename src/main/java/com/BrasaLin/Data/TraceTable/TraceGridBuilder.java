/*
 * Adds each trace the scanner visits to a TraceGrid, one addSample call per row, with nothing to
 * finish in onComplete.
 */
package com.BrasaLin.Data.TraceTable;

import com.BrasaLin.Windows.Java2D.Paintables.TraceGrid;

/**
 * Fills a trace grid from the trace table: each trace is offered to the grid cells around its
 * source-receiver midpoint, with its shot key, its row and its source location.
 */
public class TraceGridBuilder extends TraceTableScanner
{
	protected TraceGrid grid;

	public TraceGridBuilder(TraceGrid grid)
	{
		this.grid = grid;
	}

	@Override
	public void processRow() throws Exception
	{
		// The row is narrowed to int and the source coordinates to float, the types addSample
		// takes.
		grid.addSample(midX, midY, shotKey, (int) row, (float) sourceX, (float) sourceY);
	}

	@Override
	public void onComplete() throws Exception
	{
	}
}
