/*
 * prepareSource must run first: it takes the trace table from the open refraction context and, for
 * Shot or Receiver, scans that column for its smallest and largest value. hasMoreEnsembles and
 * nextEnsemble then advance either a row cursor (Sequential) or a value cursor from smallest to
 * largest value, and the most recent ensemble is the worker's only output. Failures land in
 * errorMessage and ExceptionMonitor.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The source of a refraction processing sequence: reads the ensembles of the refraction project's trace
 * table, either the gathers of one shot or receiver after the other (the traces whose Shot or Receiver
 * column holds one value), or Sequential: blocks of consecutive traces.
 */
public class ImportMode extends EnsembleWorker_Base
{
	/**
	 * Shot and Receiver are also the trace-table column names that prepareSource looks up.
	 */
	public enum ImportKind { Shot, Receiver, Sequential }

	// the parameter that holds the kind, as its name (the key sequence files and iterators read)
	public static final String KIND_KEY = "ImportKind";
	/**
	 * Traces per Sequential ensemble: 48 when unset, and at least 1.
	 */
	public static final String BLOCK_KEY = "BlockSize";

	protected ITraceTable traceTable = null;
	/**
	 * -1 selects Sequential mode in hasMoreEnsembles, nextEnsemble and percentDone.
	 */
	protected int column = -1;
	protected long nextRow = 0;
	/**
	 * firstValue and lastValue bound the scanned column values; nextValue is the next value to
	 * read.
	 */
	protected int firstValue = 0;
	protected int nextValue = 0;
	protected int lastValue = -1;
	protected Ensemble outputEnsemble = null;

	public ImportMode()
	{
		isSource = true;
	}

	public void setImportKind(ImportKind kind)
	{
		parameters.string_put(KIND_KEY, kind.name());
	}

	public ImportKind getImportKind()
	{
		// An unset or unknown name gives Shot.
		String kind = parameters.string_get(KIND_KEY, ImportKind.Shot.name());
		for (ImportKind k : ImportKind.values())
			if (k.name().equalsIgnoreCase(kind))
				return k;
		return ImportKind.Shot;
	}

	@Override
	public boolean prepareSource()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			if (!context.isReady() || context.getTraceTableWrapper() == null)
			{
				errorMessage = "No refraction project is open";
				return false;
			}
			traceTable = context.getTraceTableWrapper().traceTable();
			// The cursors are reset, so a repeated run starts from the beginning.
			nextRow = 0;
			column = -1;
			ImportKind kind = getImportKind();
			if (kind != ImportKind.Sequential)
			{
				column = traceTable.column_indexOfColumn(kind.name());
				if (column < 0)
				{
					errorMessage = "The trace table has no " + kind.name() + " column";
					return false;
				}
				// An empty table leaves nextValue above lastValue, so no ensemble is read.
				nextValue = Integer.MAX_VALUE;
				lastValue = Integer.MIN_VALUE;
				for (long row = 0; row < traceTable.rowCount(); row++)
				{
					int v = traceTable.getInt(row, column);
					nextValue = Math.min(nextValue, v);
					lastValue = Math.max(lastValue, v);
				}
				firstValue = nextValue;
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			return false;
		}
	}

	@Override
	public boolean hasMoreEnsembles()
	{
		if (traceTable == null)
			return false;
		if (column < 0)
			return nextRow < traceTable.rowCount();
		return nextValue <= lastValue;
	}

	@Override
	public Ensemble nextEnsemble() throws Exception
	{
		try
		{
			Ensemble ensemble = new Ensemble();
			if (column < 0)
			{
				// Example: 100 rows and block size 48 give ensembles of 48, 48 and 4 traces.
				int count = (int) Math.min(Math.max(1, parameters.int_get(BLOCK_KEY, 48)), traceTable.rowCount() - nextRow);
				Column_Long rows = new Column_Long("rows", count);
				for (int i = 0; i < count; i++)
					rows.putLong(i, nextRow + i);
				traceTable.populateEnsemble(ensemble, rows, count);
				nextRow += count;
			}
			else
			{
				// the next value that has traces
				while (ensemble.traceCount() == 0 && nextValue <= lastValue)
				{
					RefractionContext.getInstance().getTraceTableWrapper().populateEnsemble(ensemble,
							traceTable.column_name(column), nextValue, nextValue);
					nextValue++;
				}
			}
			messageLevel2 = getImportKind().name();
			outputEnsemble = ensemble;
			return ensemble;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public double percentDone()
	{
		if (traceTable == null || traceTable.rowCount() == 0)
			return 0.0;
		if (column < 0)
			return 100.0 * nextRow / traceTable.rowCount();
		// Example: values 10 to 19 with nextValue 15 give 50%; a single value always reports 100%.
		return lastValue > firstValue ? 100.0 * (nextValue - firstValue) / (lastValue - firstValue + 1) : 100.0;
	}

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int which)
	{
		// False until nextEnsemble has run once.
		return which == 0 && outputEnsemble != null;
	}

	@Override
	public Ensemble output(int which)
	{
		return which == 0 ? outputEnsemble : null;
	}
}
