/*
 * Applies header and sample operations to whole ensembles: numbered or constant header values,
 * distinct values, child ensembles by position or header value, kill and flag marks, amplitude,
 * energy, DC bias and noise measurements, geometry-derived offset, azimuth, inline and crossline,
 * and linear and normal moveout. Each operation first looks up or adds its header entry, then
 * walks the traces in list order. Samples are read into a fresh array and written back with
 * insertArray only where a method changes them. Most methods report an exception to
 * ExceptionMonitor and then either rethrow it or return false.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Operations on the traces and headers of an ensemble.
 *
 * The geometry operations read the source and receiver positions from the standard SEG-Y trace header words
 * (the entries of Segy_Dictionary.addDefaultEntries()); computed values go to the ATTRIBUTE_TABLE.
 */
public class Tools_Ensemble
{
	public static final String GEOMETRY_TABLE = Segy_Dictionary.SEGY_TABLE;
	/**
	 * The table name under which computed measurements such as amplitudes, energy, DC bias and
	 * noise level are added as Float entries.
	 */
	public static final String ATTRIBUTE_TABLE = "ATTRIBUTE";

	public Tools_Ensemble()
	{
	}

	// header values ----------------------------------------------------------------------------------------------

	// sets the header of the traces firstTrace.. to value, value + increment, ... (adds the entry when missing)
	public static void setHeaderValue(Ensemble ensemble, String tableName, String columnName, int firstTrace,
			int value, int increment) throws Exception
	{
		try
		{
			// The index returned by addEntry is used whether or not the entry already existed, so
			// an existing header of the name is overwritten.
			int index = ensemble.dictionary().addEntry(tableName, columnName, DataType.Int);
			// Traces before firstTrace keep their values. For example, firstTrace 2, value 100 and
			// increment 5 give traces 2, 3 and 4 the values 100, 105 and 110.
			for (int t = firstTrace; t < ensemble.traceCount(); t++)
				ensemble.trace(t).header().putInt(index, value + (t - firstTrace) * increment);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public static void setHeaderLong(Ensemble ensemble, String tableName, String columnName, int firstTrace,
			long value, long increment) throws Exception
	{
		try
		{
			// In the long version, (t - firstTrace) is promoted to long before it is multiplied by
			// the increment.
			int index = ensemble.dictionary().addEntry(tableName, columnName, DataType.Long);
			for (int t = firstTrace; t < ensemble.traceCount(); t++)
				ensemble.trace(t).header().putLong(index, value + (t - firstTrace) * increment);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// sets the header of all traces to value
	public static void setHeaderFloat(Ensemble ensemble, String tableName, String columnName, float value)
			throws Exception
	{
		try
		{
			int index = ensemble.dictionary().addEntry(tableName, columnName, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
				ensemble.trace(t).header().putFloat(index, value);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// true when the bit (a mask) is set in the trace's integer header value
	public static boolean getFlag(EnsembleTrace trace, int headerIndex, int bit) throws Exception
	{
		// The mask can test several bits at once, and any one of them set gives true: a value of 6
		// with mask 4 gives true, with mask 1 false.
		return (trace.header().getInt(headerIndex) & bit) != 0;
	}

	// the distinct integer values of a header, in ascending order
	public static ArrayList<Integer> getUniqueHeaderArray(Ensemble ensemble, String tableName, String columnName)
			throws Exception
	{
		try
		{
			int index = ensemble.dictionary().getEntryIndex(tableName, columnName);
			// A TreeSet drops duplicates and keeps ascending order; values are read as ints.
			TreeSet<Integer> values = new TreeSet<Integer>();
			for (int t = 0; t < ensemble.traceCount(); t++)
				values.add(ensemble.trace(t).header().getInt(index));
			return new ArrayList<Integer>(values);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// child ensembles ---------------------------------------------------------------------------------------------

	// a copy of the traces first .. first + count - 1
	public static Ensemble createChildEnsemble(Ensemble parent, int first, int count) throws Exception
	{
		try
		{
			// The child's dictionary is a copy of the parent's, so header indexes mean the same in
			// both.
			Ensemble child = new Ensemble(parent.dictionary().createExactCopy());
			// Copying stops at the parent's last trace, so a range past the end yields fewer
			// traces: first 8 and count 5 over 10 traces copy traces 8 and 9.
			for (int t = first; t < first + count && t < parent.traceCount(); t++)
				child.traces.add(parent.trace(t).createExactCopy());
			return child;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// a copy of the traces whose integer header value equals value
	public static Ensemble createChildEnsemble(Ensemble parent, String tableName, String columnName, int value)
			throws Exception
	{
		try
		{
			int index = parent.dictionary().getEntryIndex(tableName, columnName);
			Ensemble child = new Ensemble(parent.dictionary().createExactCopy());
			for (int t = 0; t < parent.traceCount(); t++)
			{
				// An exact int match is required.
				if (parent.trace(t).header().getInt(index) == value)
					child.traces.add(parent.trace(t).createExactCopy());
			}
			return child;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// trace flags -------------------------------------------------------------------------------------------------

	// kills the traces without samples or with only zero samples
	public static void killTraces(Ensemble ensemble) throws Exception
	{
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			// A trace without data counts as dead as well.
			if (!trace.hasData())
			{
				trace.killed = true;
				continue;
			}
			float[] s = samples(trace);
			boolean allZero = true;
			// The scan stops at the first non-zero sample. An empty sample array leaves allZero
			// true, so such a trace is killed too.
			for (float v : s)
			{
				if (v != 0.0f)
				{
					allZero = false;
					break;
				}
			}
			if (allZero)
				trace.killed = true;
		}
	}

	// flags the traces whose header value lies in [min, max]
	public static void flagTracesForInputEnsemble(Ensemble ensemble, String tableName, String columnName,
			double min, double max) throws Exception
	{
		try
		{
			int index = ensemble.dictionary().getEntryIndex(tableName, columnName);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				double v = ensemble.trace(t).header().getDouble(index);
				// Every trace's flag is set or cleared, so no flag from an earlier call survives;
				// bounds are inclusive.
				ensemble.trace(t).flagged = v >= min && v <= max;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public static void clearFlagTracesForInputEnsemble(Ensemble ensemble)
	{
		for (int t = 0; t < ensemble.traceCount(); t++)
			ensemble.trace(t).flagged = false;
	}

	// amplitudes --------------------------------------------------------------------------------------------------

	protected static float[] samples(EnsembleTrace trace) throws Exception
	{
		// Returns a copy, so changes to it reach the trace only through insertArray.
		FloatArrayWrapper data = trace.data();
		float[] s = new float[data.length()];
		data.copyToArray(s);
		return s;
	}

	// the mean absolute amplitude of each trace, into an attribute header
	public static void computeAverageAmplitude(Ensemble ensemble, String columnName) throws Exception
	{
		try
		{
			int index = ensemble.dictionary().addEntry(ATTRIBUTE_TABLE, columnName, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double sum = 0.0;
				// A trace without data gets 0. Samples -2, 1 and 3 give (2 + 1 + 3) / 3 = 2.
				float[] s = trace.hasData() ? samples(trace) : new float[0];
				for (float v : s)
					sum += Math.abs(v);
				trace.header().putFloat(index, s.length > 0 ? (float) (sum / s.length) : 0.0f);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// the largest absolute amplitude of each trace, into an attribute header
	public static void computeMaximumAmplitude(Ensemble ensemble, String columnName) throws Exception
	{
		try
		{
			int index = ensemble.dictionary().addEntry(ATTRIBUTE_TABLE, columnName, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// Starting at 0 also makes 0 the result for a trace without data.
				float max = 0.0f;
				if (trace.hasData())
				{
					for (float v : samples(trace))
						max = Math.max(max, Math.abs(v));
				}
				trace.header().putFloat(index, max);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// the energy (sum of squared samples) of each trace per bin of binSize samples, into an attribute header
	public static void computeEnergy(Ensemble ensemble, String columnName, float binSize) throws Exception
	{
		try
		{
			int index = ensemble.dictionary().addEntry(ATTRIBUTE_TABLE, columnName, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double sum = 0.0;
				float[] s = trace.hasData() ? samples(trace) : new float[0];
				for (float v : s)
					sum += v * v;
				// The sum is divided by the number of bins, which is at least 1. For example, 1000
				// samples with binSize 250 divide by 4, 100 samples with binSize 250 divide by 1,
				// and a binSize of 0 or below leaves the sum as it is.
				double bins = binSize > 0 ? Math.max(1.0, s.length / binSize) : 1.0;
				trace.header().putFloat(index, (float) (sum / bins));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// the index of the first non-zero sample over all traces; -1 when there is none
	public static int findFirstValidSample(Ensemble ensemble) throws Exception
	{
		int first = -1;
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (!trace.hasData())
				continue;
			float[] s = samples(trace);
			for (int i = 0; i < s.length; i++)
			{
				if (s[i] != 0.0f)
				{
					// Keeps the smallest index over all traces: traces whose first non-zero
					// samples are at 12 and 7 give 7.
					if (first < 0 || i < first)
						first = i;
					break;
				}
			}
		}
		return first;
	}

	/**
	 * Measures the mean (DC bias) of each trace into an attribute header and, when remove is set, subtracts it
	 * from the traces whose bias exceeds the threshold in magnitude.
	 */
	public void computeDCBias(Ensemble ensemble, boolean remove, double threshold) throws Exception
	{
		try
		{
			// The bias goes under the fixed column name DCBias, replacing an earlier measurement.
			int index = ensemble.dictionary().addEntry(ATTRIBUTE_TABLE, "DCBias", DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// A trace without data gets no header value and keeps what it had.
				if (!trace.hasData())
					continue;
				float[] s = samples(trace);
				double mean = 0.0;
				for (float v : s)
					mean += v;
				// With no samples the mean is 0 / 0, which is NaN, and Math.abs(NaN) > threshold
				// is false, so nothing is subtracted.
				mean /= s.length;
				trace.header().putFloat(index, (float) mean);
				// The header holds the bias measured before removal. A mean of 0.4 with threshold
				// 0.1 is subtracted from every sample; with threshold 0.5 the trace is only
				// measured.
				if (remove && Math.abs(mean) > threshold)
				{
					for (int i = 0; i < s.length; i++)
						s[i] -= (float) mean;
					// The whole array is written back, because samples() returned a copy.
					trace.data().insertArray(s, s.length);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// geometry ----------------------------------------------------------------------------------------------------

	// the common value of an integer header over all traces; -1 when the traces differ or lack the header
	protected static int commonValue(Ensemble ensemble, String columnName) throws Exception
	{
		// This lookup returns a negative index instead of failing, so a missing header gives -1
		// just as differing values do.
		int index = ensemble.dictionary().getEntryIndex_ReturnInvalid(GEOMETRY_TABLE, columnName);
		// An empty ensemble also gives -1.
		if (index < 0 || ensemble.traceCount() < 1)
			return -1;
		int value = ensemble.trace(0).header().getInt(index);
		for (int t = 1; t < ensemble.traceCount(); t++)
		{
			if (ensemble.trace(t).header().getInt(index) != value)
				return -1;
		}
		return value;
	}

	// the field record number when all traces come from one shot; -1 otherwise
	public static int isShotEnsemble(Ensemble ensemble) throws Exception
	{
		return commonValue(ensemble, "FieldRecord");
	}

	// the trace (channel) number when all traces were recorded at one receiver; -1 otherwise
	public static int isReceiverEnsemble(Ensemble ensemble) throws Exception
	{
		return commonValue(ensemble, "TraceNumber");
	}

	// source-receiver offset and azimuth (degrees clockwise from north) of each trace into the geometry headers
	public static boolean computeAzimuthAndOffset(Ensemble ensemble)
	{
		try
		{
			EnsembleHeaderDictionary d = ensemble.dictionary();
			int sx = d.getEntryIndex_ReturnInvalid(GEOMETRY_TABLE, "SourceX");
			int sy = d.getEntryIndex_ReturnInvalid(GEOMETRY_TABLE, "SourceY");
			int rx = d.getEntryIndex_ReturnInvalid(GEOMETRY_TABLE, "GroupX");
			int ry = d.getEntryIndex_ReturnInvalid(GEOMETRY_TABLE, "GroupY");
			if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
				return false;
			// Offset and Azimuth are added as Double entries only after all four positions are
			// found, so a call without them adds nothing.
			int offset = d.addEntry(GEOMETRY_TABLE, "Offset", DataType.Double);
			int azimuth = d.addEntry(GEOMETRY_TABLE, "Azimuth", DataType.Double);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double dx = trace.header().getDouble(rx) - trace.header().getDouble(sx);
				double dy = trace.header().getDouble(ry) - trace.header().getDouble(sy);
				// atan2 gets the east difference as its first argument, which puts 0 at north, and
				// negative results are moved into 0..360. A receiver 100 east of the source gives
				// 90; one 100 south gives 180.
				double az = Math.toDegrees(Math.atan2(dx, dy));
				if (az < 0)
					az += 360.0;
				// The offset is the straight-line distance and never negative: dx 30 and dy 40
				// give 50.
				trace.header().putDouble(offset, Math.sqrt(dx * dx + dy * dy));
				trace.header().putDouble(azimuth, az);
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// the largest absolute offset of the traces; 0 when there is no offset header
	public static double maximumOffset(Ensemble ensemble) throws Exception
	{
		// Signs are dropped, so offsets of -300 and 200 give 300.
		int index = ensemble.dictionary().getEntryIndex_ReturnInvalid(GEOMETRY_TABLE, "Offset");
		double max = 0.0;
		if (index < 0)
			return max;
		for (int t = 0; t < ensemble.traceCount(); t++)
			max = Math.max(max, Math.abs(ensemble.trace(t).header().getDouble(index)));
		return max;
	}

	// moveout -----------------------------------------------------------------------------------------------------

	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity)
	{
		// By default the moveout is removed, so traces are shifted earlier.
		return applyLinearMoveout(ensemble, velocity, true);
	}

	/**
	 * Shifts each trace in time by |offset| / velocity (velocity in distance per millisecond): earlier when
	 * remove is set (flattening a linear event), later otherwise.
	 */
	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity, boolean remove)
	{
		return linearMoveout(ensemble, velocity, remove, false);
	}

	// as applyLinearMoveout(), with the shifts made to average zero
	public static boolean applyLinearMoveout_ZeroMean(Ensemble ensemble, double velocity, boolean remove)
	{
		return linearMoveout(ensemble, velocity, remove, true);
	}

	protected static boolean linearMoveout(Ensemble ensemble, double velocity, boolean remove, boolean zeroMean)
	{
		try
		{
			// A velocity of nearly zero is refused instead of being divided by.
			if (Math.abs(velocity) < 1e-10)
				return false;
			int index = ensemble.dictionary().getEntryIndex_ReturnInvalid(GEOMETRY_TABLE, "Offset");
			if (index < 0)
				return false;
			double[] shifts = new double[ensemble.traceCount()];
			double mean = 0.0;
			for (int t = 0; t < shifts.length; t++)
			{
				// For example, an offset of 1200 at velocity 2 gives a shift of 600, which becomes
				// -600 when removing.
				shifts[t] = Math.abs(ensemble.trace(t).header().getDouble(index)) / velocity;
				if (remove)
					shifts[t] = -shifts[t];
				mean += shifts[t];
			}
			// With zeroMean the average shift is subtracted from each shift, so the ensemble as a
			// whole doesn't move: shifts -100 and -300 become 100 and -100. Otherwise mean is
			// reset to 0 and the shifts apply unchanged.
			if (zeroMean && shifts.length > 0)
				mean /= shifts.length;
			else
				mean = 0.0;
			for (int t = 0; t < shifts.length; t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// Traces without data are skipped but still count in the mean. Only the first
				// sample's time is shifted; the samples are not resampled.
				if (trace.hasData())
					trace.data().addShiftToFirstSampleCoord((float) (shifts[t] - mean));
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// tables -----------------------------------------------------------------------------------------------------

	// a table named after a header table of the ensemble, with a column for each of its entries and no rows
	public static Table_Abstract createEmptyTable(Ensemble ensemble, String tableName) throws Exception
	{
		try
		{
			Table_Memory table = new Table_Memory();
			table.setName(tableName);
			for (EnsembleHeaderDictionary.Entry e : ensemble.dictionary().getListOfColumns(tableName))
				table.column_append(e.columnName, e.dataType);
			return table;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// as createEmptyTable(), with a row of header values for each trace
	public static Table_Abstract createPopulatedTable(Ensemble ensemble, String tableName) throws Exception
	{
		Table_Abstract table = createEmptyTable(ensemble, tableName);
		table.populateFromEnsemble(ensemble);
		return table;
	}

	// the inline and crossline numbers of each trace's midpoint into the geometry headers
	public static boolean computeInlineCrossline(Ensemble ensemble, Grid3D_Conversion grid)
	{
		try
		{
			EnsembleHeaderDictionary d = ensemble.dictionary();
			int sx = d.getEntryIndex_ReturnInvalid(GEOMETRY_TABLE, "SourceX");
			int sy = d.getEntryIndex_ReturnInvalid(GEOMETRY_TABLE, "SourceY");
			int rx = d.getEntryIndex_ReturnInvalid(GEOMETRY_TABLE, "GroupX");
			int ry = d.getEntryIndex_ReturnInvalid(GEOMETRY_TABLE, "GroupY");
			if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
				return false;
			// Inline and Crossline are added as Int entries only when all four positions exist.
			int inline = d.addEntry(GEOMETRY_TABLE, "Inline", DataType.Int);
			int crossline = d.addEntry(GEOMETRY_TABLE, "Crossline", DataType.Int);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// The midpoint lies halfway between source and receiver: a source x of 0 and a
				// receiver x of 200 give 100.
				double x = 0.5 * (trace.header().getDouble(sx) + trace.header().getDouble(rx));
				double y = 0.5 * (trace.header().getDouble(sy) + trace.header().getDouble(ry));
				// One grid object serves every trace, and its inlineIndex and crosslineIndex are
				// read right after setWorldLocation for each midpoint.
				grid.setWorldLocation(x, y);
				trace.header().putInt(inline, grid.inlineIndex);
				trace.header().putInt(crossline, grid.crosslineIndex);
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Normal moveout correction: the sample at zero-offset time t0 takes the amplitude at
	 * sqrt(t0^2 + (offset / velocity)^2) (velocity in distance per millisecond). Traces farther than maxOffset
	 * are muted instead.
	 */
	public static boolean applyNormalMoveout(Ensemble ensemble, double velocity, double maxOffset)
	{
		try
		{
			if (Math.abs(velocity) < 1e-10)
				return false;
			int index = ensemble.dictionary().getEntryIndex_ReturnInvalid(GEOMETRY_TABLE, "Offset");
			if (index < 0)
				return false;
			// One interpolator is reused and prepared anew for each trace.
			com.SoldeBex.Data.Seismic.CubicTraceInterpolator interpolator = new com.SoldeBex.Data.Seismic.CubicTraceInterpolator();
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (!trace.hasData())
					continue;
				double offset = Math.abs(trace.header().getDouble(index));
				// Muted traces keep their samples; only the flag is set.
				if (offset > maxOffset)
				{
					trace.muted = true;
					continue;
				}
				FloatArrayWrapper data = trace.data();
				float[] s = samples(trace);
				float first = data.getFirstSampleCoord_WithShifts();
				float dt = data.getSampleInterval();
				// The interpolator gets a copy because s is overwritten sample by sample below.
				interpolator.prepareInput(s.clone(), first, dt);
				double moveout = offset / velocity;
				for (int i = 0; i < s.length; i++)
				{
					double t0 = first + i * dt;
					// For example, t0 400, offset 900 and velocity 3 give a moveout of 300 and tx
					// = sqrt(400^2 + 300^2) = 500, so the sample at 400 takes the amplitude found
					// at 500.
					double tx = Math.sqrt(t0 * t0 + moveout * moveout);
					// Samples before time zero are set to zero.
					s[i] = t0 < 0 ? 0.0f : interpolator.interpolate((float) tx);
				}
				data.insertArray(s, s.length);
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Measures the noise level (RMS amplitude) of each trace into an attribute header; with relative the level
	 * is divided by the mean level of the ensemble. With kill, traces whose level lies outside
	 * [minLevel, maxLevel] are killed; with storeHeader false the header is not written.
	 */
	public void computeNoiseLevel(Ensemble ensemble, boolean relative, boolean kill, float maxLevel, float minLevel,
			boolean storeHeader) throws Exception
	{
		try
		{
			double[] levels = new double[ensemble.traceCount()];
			double mean = 0.0;
			for (int t = 0; t < levels.length; t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				float[] s = trace.hasData() ? samples(trace) : new float[0];
				double sum = 0.0;
				for (float v : s)
					sum += v * v;
				// A trace without data has level 0 and still counts in the mean.
				levels[t] = s.length > 0 ? Math.sqrt(sum / s.length) : 0.0;
				mean += levels[t];
			}
			if (levels.length > 0)
				mean /= levels.length;
			// With storeHeader false the index is -1, so no entry is added and no header is
			// written.
			int index = storeHeader ? ensemble.dictionary().addEntry(ATTRIBUTE_TABLE, "NoiseLevel", DataType.Float) : -1;
			for (int t = 0; t < levels.length; t++)
			{
				// The divisor is at least 1e-20, so all-silent traces give level 0 rather than a
				// division by zero. Levels 1, 2 and 3 have mean 2 and relative levels 0.5, 1 and
				// 1.5.
				double level = relative ? levels[t] / Math.max(mean, 1e-20) : levels[t];
				if (index >= 0)
					ensemble.trace(t).header().putFloat(index, (float) level);
				// Both limits apply to the level as computed, relative or absolute, and a level
				// exactly at a limit is kept. Traces inside the limits are never set back to not
				// killed.
				if (kill && (level > maxLevel || level < minLevel))
					ensemble.trace(t).killed = true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
