/*
 * Holds an ensemble's traces in list order together with the header dictionary they share. Each
 * trace's header is a Column_Double sized for the dictionary, and a header value is addressed by
 * the index the dictionary gives a table and column name. Filtering and sorting replace or reorder
 * the trace list by a header value read as double. Copying duplicates the dictionary and the
 * traces, so the copy's dictionary can change independently. Display, displacement and delay-time
 * fields are plain state that the ensemble's own methods mostly only copy or reset.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A gather of seismic traces: the traces with their samples and header values, and the header dictionary
 * that names the header values (a header value of a trace sits at the index of its dictionary entry).
 */
public class Ensemble
{
	// where the ensemble's position was predicted from its picks (delay-time analysis)
	public static class PredictedCoordinates
	{
		public boolean valid = false;
		public int ensembleNumber = -9999;
		public double originalX = 0.0;
		public double originalY = 0.0;
		public double offsetX = 0.0;
		public double offsetY = 0.0;
	}

	// the name of the column that holds a trace's header values (they are found by index, not by this name)
	public static final String HEADER_COLUMN = "TraceHeader";

	/**
	 * Kept by reference when passed to the constructor, so ensembles built on the same dictionary
	 * see each other's new entries.
	 */
	protected EnsembleHeaderDictionary dictionary;
	/**
	 * A trace's place in the ensemble is its list position. traceIndex is set from it when
	 * addTrace appends, and removal or sorting does not update it.
	 */
	protected ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
	protected EnsembleFirstBreakPickPlotData pickPlotData = new EnsembleFirstBreakPickPlotData();
	protected PredictedCoordinates predictedCoordinates = new PredictedCoordinates();

	// display
	public Color displayColor = Color.BLACK;
	public boolean merged = false;
	public String typeLabel = "";

	// displacement of the ensemble's centre found by the centre search
	public boolean hasDisplacement = false;
	public double displacementAzimuth = 0.0;
	public double displacementLength = 0.0;
	public double displacedX = 0.0;
	public double displacedY = 0.0;

	// header indexes of the layer velocities at the receivers and shots, by layer (delay-time analysis)
	public int[] receiverVelocityIndices = new int[0];
	public int[] shotVelocityIndices = new int[0];

	public Ensemble()
	{
		dictionary = new EnsembleHeaderDictionary();
	}

	public Ensemble(EnsembleHeaderDictionary dictionary)
	{
		this.dictionary = dictionary;
	}

	// dictionary -------------------------------------------------------------------------------------------------

	public EnsembleHeaderDictionary dictionary()
	{
		return dictionary;
	}

	public void clearDictionary()
	{
		dictionary.clear();
	}

	// traces -----------------------------------------------------------------------------------------------------

	public int traceCount()
	{
		return traces.size();
	}

	public EnsembleTrace trace(int index)
	{
		return traces.get(index);
	}

	// appends a new empty trace and returns it
	public EnsembleTrace addTrace() throws Exception
	{
		try
		{
			// The header gets as many slots as the dictionary has entries, but at least 20: a
			// dictionary of 35 entries gives 35 slots and one of 8 gives 20.
			EnsembleTrace trace = new EnsembleTrace(new Column_Double(HEADER_COLUMN, Math.max(dictionary.size(), 20)),
					new FloatArrayWrapper());
			// Records the position at creation: 0 for the first trace, then 1, and so on.
			trace.traceIndex = traces.size();
			traces.add(trace);
			return trace;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void removeTrace(int index)
	{
		traces.remove(index);
	}

	// removes all traces, and the dictionary's entries as well when asked
	public void clearTraces(boolean alsoDictionary)
	{
		// Without alsoDictionary the entries remain, so traces added later keep the same header
		// layout.
		traces.clear();
		if (alsoDictionary)
			dictionary.clear();
	}

	// makes the other ensemble an exact copy of this one
	public void copyToOtherEnsemble(Ensemble other) throws Exception
	{
		try
		{
			// The copy gets its own dictionary and trace copies. Pick plot data, predicted
			// coordinates and the velocity index arrays are not among the fields carried over.
			other.dictionary = dictionary.createExactCopy();
			other.traces = new ArrayList<EnsembleTrace>(traces.size());
			for (EnsembleTrace t : traces)
				other.traces.add(t.createExactCopy());
			other.displayColor = displayColor;
			other.merged = merged;
			other.typeLabel = typeLabel;
			other.hasDisplacement = hasDisplacement;
			other.displacementAzimuth = displacementAzimuth;
			other.displacementLength = displacementLength;
			other.displacedX = displacedX;
			other.displacedY = displacedY;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public Ensemble clone()
	{
		try
		{
			// When copying fails, the failure is reported and null is returned, so callers need to
			// check the result.
			Ensemble copy = new Ensemble();
			copyToOtherEnsemble(copy);
			return copy;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public void resetAllKillFlags()
	{
		for (EnsembleTrace t : traces)
			t.killed = false;
	}

	public void removeKilledTraces()
	{
		// Killed traces leave the list, and the remaining traces keep their order.
		traces.removeIf(t -> t.killed);
	}

	// keeps the traces whose header value lies in [minValue, maxValue]
	public void filter(String tableName, String columnName, double minValue, double maxValue) throws Exception
	{
		try
		{
			// Bounds are inclusive. The list is replaced only after every trace has been tested,
			// so an exception leaves it unchanged.
			int index = dictionary.getEntryIndex(tableName, columnName);
			ArrayList<EnsembleTrace> kept = new ArrayList<EnsembleTrace>();
			for (EnsembleTrace t : traces)
			{
				double v = t.header().getDouble(index);
				if (v >= minValue && v <= maxValue)
					kept.add(t);
			}
			traces = kept;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// keeps the traces whose source-receiver azimuth (from the SEG-Y geometry headers) the selector selects
	public void filterAzimuth(AzimuthSelector selector) throws Exception
	{
		try
		{
			// Positions come from the geometry table's SourceX, SourceY, GroupX and GroupY
			// entries. They are copied into each trace's geometry error data so that prepOffAz can
			// derive the azimuth the selector tests.
			String table = Tools_Ensemble.GEOMETRY_TABLE;
			int sx = dictionary.getEntryIndex(table, "SourceX");
			int sy = dictionary.getEntryIndex(table, "SourceY");
			int gx = dictionary.getEntryIndex(table, "GroupX");
			int gy = dictionary.getEntryIndex(table, "GroupY");
			ArrayList<EnsembleTrace> kept = new ArrayList<EnsembleTrace>();
			for (EnsembleTrace t : traces)
			{
				EnsembleTrace.GeometryError g = t.geometryErrorData();
				g.sourceX = t.header().getDouble(sx);
				g.sourceY = t.header().getDouble(sy);
				g.receiverX = t.header().getDouble(gx);
				g.receiverY = t.header().getDouble(gy);
				g.prepOffAz();
				if (selector.isSelected(g.azimuth))
					kept.add(t);
			}
			traces = kept;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// sorting on one or two header values; order 0 sorts ascending, any other value descending ---------------------

	public void sortInt(int order, String table1, String column1, String table2, String column2) throws Exception
	{
		// The int, long and double sorts all go through sortOn, which compares header values as
		// doubles.
		sortOn(order, table1, column1, table2, column2);
	}

	public void sortLong(int order, String table1, String column1, String table2, String column2) throws Exception
	{
		sortOn(order, table1, column1, table2, column2);
	}

	public void sortDouble(int order, String table, String column) throws Exception
	{
		sortOn(order, table, column, null, null);
	}

	protected void sortOn(int order, String table1, String column1, String table2, String column2) throws Exception
	{
		try
		{
			final int first = dictionary.getEntryIndex(table1, column1);
			final int second = table2 == null ? -1 : dictionary.getEntryIndex(table2, column2);
			// The first key orders the traces; the second, when given, breaks ties between equal
			// first keys.
			Comparator<EnsembleTrace> byKeys = Comparator.comparingDouble(t -> headerValue(t, first));
			if (second >= 0)
				byKeys = byKeys.thenComparingDouble(t -> headerValue(t, second));
			// reversed() flips both keys, so a descending sort is descending on the tie-breaker
			// too. List.sort is stable, so traces equal on every key keep their relative order.
			if (order != 0)
				byKeys = byKeys.reversed();
			traces.sort(byKeys);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected static double headerValue(EnsembleTrace trace, int index)
	{
		try
		{
			Column_Abstract h = trace.header();
			// A header that can't be read is reported and counts as 0.0, so the sort goes on with
			// that trace among the zeros.
			return h.getDouble(index);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0.0;
		}
	}

	// widens the range to the times of the traces' first and last samples
	public void expandTimeRange(Range_Double timeRange)
	{
		try
		{
			for (EnsembleTrace t : traces)
			{
				if (!t.hasData())
					continue;
				FloatArrayWrapper d = t.data();
				// The first sample's time includes any shifts, and the last lies (length - 1)
				// intervals later: a start of 100 with 500 samples at 2 gives 100 and 1098.
				double start = d.getFirstSampleCoord_WithShifts();
				timeRange.expandRange(start);
				timeRange.expandRange(start + (d.length() - 1) * d.getSampleInterval());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// picks and delay-time analysis ------------------------------------------------------------------------------

	public EnsembleFirstBreakPickPlotData pickPlotData()
	{
		return pickPlotData;
	}

	public PredictedCoordinates predictedCoordinates()
	{
		return predictedCoordinates;
	}

	/**
	 * Prepares receiverVelocityIndices and shotVelocityIndices, the header indexes of the layer velocities at
	 * each trace's receiver and shot, by layer. The names of those headers are not known here (they belong to
	 * the refraction project's hidden string tables), so every layer is left without a header (-9999).
	 */
	public void prepDelayTimeAnalysisIndices()
	{
		// Both arrays are replaced with ten slots each, discarding any earlier indices.
		receiverVelocityIndices = new int[10];
		shotVelocityIndices = new int[10];
		java.util.Arrays.fill(receiverVelocityIndices, -9999);
		java.util.Arrays.fill(shotVelocityIndices, -9999);
	}
}
