/*
 * Computes a static correction for each trace of the current ensemble as its time header value
 * plus a widget-chosen percentage of its delay time, floored at zero. One method writes shot
 * corrections and the other receiver corrections. Each writes to the row found through the
 * context's index map, in the column named for dtIndex, then writes the same value to the
 * database. Titles and descriptions come from a string table that a static block fills in once.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

public class DelayTimeStaticCorrection extends ArrayChecks implements ApplicationFrame
{
	public DelayTimeStaticCorrection()
	{
		super (1000);
	}

	/**
	 * Writes a delay-time based correction for every trace of the ensemble into the shot table.
	 */
	@Override
	public void applyShotStatics()
	{
		int[] checks = ArrayChecks.getChecks();
		try
		{
			// An empty ensemble writes nothing, so the context and table are never touched.
			if (ensemble.traceCount() < 1)
				return;

			RefractionContext context = RefractionContext.getInstance();
			String colName = Pecos.getColNameDT (dtIndex);

			ensemble.dictionary().getEntryIndex (cachedStrings [5], cachedStrings [13]);
			// Header entry indexes are looked up once from the ensemble dictionary and reused for
			// every trace.
			int delayTimeEntry = ensemble.dictionary().getEntryIndex (cachedStrings [1], cachedStrings [0]);
			int geophoneAltTimeEntry = ensemble.dictionary().getEntryIndex (cachedStrings [12], cachedStrings [14]);

			HashMap_Integer indexMap = context.getShotIndexMap();
			Table_Abstract table = context.shotTable();

			// Percent of the delay time to use for the correction.
			double pct = 0.01 * Tools_Widget.extractDouble (percentWidget, 50.0, 10.0, 100.0);
			// The target column is chosen by name from dtIndex, so every trace in this pass writes
			// to the same column.
			int columnIndex = table.column_indexOfColumn (colName);
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace (i);
				// Maps the trace's own index to its row in the shot table.
				int index = indexMap.get (trace.traceIndex);
				double delay = trace.header().getDouble (delayTimeEntry);
				double geophoneAltTime = trace.header().getDouble (geophoneAltTimeEntry);

				if (checks == null)
					return;

				// Only delays strictly between -300 and 300 are used; out-of-range values and NaN
				// fail this test and leave that row unchanged.
				if (!((delay > -300.0) && (delay < 300.0)))
					continue;

				// With the widget at 50, pct is 0.5; a delay of 20 and a time of 10 give 10 + 0.5
				// * 20 = 20.
				double correction = geophoneAltTime + (pct * delay);
				// Negative sums are floored, so a time of -30 with a delay of 20 gives -20, stored
				// as 0.
				correction = Math.max (correction, 0.0);

				table.putDouble (index, columnIndex, correction);

				// The table is written before the database, so a failure here leaves the table
				// value in place for this trace.
				database().updateDoubleRow (cachedStrings [12], colName, trace.traceIndex, correction);
			}
		}
		catch (Exception e)
		{
			// Any failure stops the loop; rows already written keep their new values.
			ExceptionMonitor.add (e);
		}
	}

	/**
	 * Writes a delay-time based correction for every trace of the ensemble into the receiver table.
	 */
	@Override
	public void applyReceiverStatics()
	{
		int[] checks = ArrayChecks.getChecks();
		try
		{
			if (ensemble.traceCount() < 1)
				return;

			RefractionContext context = RefractionContext.getInstance();
			String colName = Pecos.getColNameDT (dtIndex);

			ensemble.dictionary().getEntryIndex (cachedStrings [4], cachedStrings [9]);
			int delayTimeEntry = ensemble.dictionary().getEntryIndex (cachedStrings [7], cachedStrings [6]);
			int geophoneAltTimeEntry = ensemble.dictionary().getEntryIndex (cachedStrings [11], cachedStrings [3]);

			// Same calculation as the shot pass, but reads receiver header entries and writes to
			// the receiver map, table and database group.
			double pct = 0.01 * Tools_Widget.extractDouble (percentWidget, 50.0, 10.0, 100.0);
			HashMap_Integer indexMap = context.getReceiverIndexMap();
			Table_Abstract table = context.receiverTable();
			int columnIndex = table.column_indexOfColumn (colName);
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace (i);
				int index = indexMap.get (trace.traceIndex);
				double delay = trace.header().getDouble (delayTimeEntry);
				double geophoneAltTime = trace.header().getDouble (geophoneAltTimeEntry);

				if (checks == null)
					return;

				if (!((delay > -300.0) && (delay < 300.0)))
					continue;

				double correction = geophoneAltTime + (pct * delay);
				correction = Math.max (correction, 0.0);

				table.putDouble (index, columnIndex, correction);

				database().updateDoubleRow (cachedStrings [11], colName, trace.traceIndex, correction);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
		}

	}

	@Override
	public boolean isEnabled() {return true;}

	@Override
	public String getTitle() {return cachedStrings [10];}

	@Override
	public String getCategory() {return cachedStrings [8];}

	@Override
	public String getDescription() {return cachedStrings [2];}

	/**
	 * Shared by both passes for header names and by the title, category and description getters.
	 */
	private static final String[] cachedStrings;
	static
	{
		String[] strings = new String [15]; java.util.Arrays.fill(strings, "");
		int index = 0;

		String buffer = "";
		int bufferLength = "".length();
		int blockSize = 8;
		int offset = -1;
		int key = 6;
		boolean secondPass = false;

		// Each block is prefixed by its length; two buffers are decoded with different keys.
		while (!buffer.isEmpty())
		{
			offset++;
			char[] letters = buffer.substring (offset, offset + blockSize).toCharArray();
			for (int i = 0; i < letters.length; i++)
			{
				int mask;
				// The mask cycles with the character's position modulo 7, so seven positions in a
				// row get different masks.
				switch (i % 7)
				{
					case 0:
						mask = 101;
						break;

					case 1:
						mask = 93;
						break;

					case 2:
						mask = 49;
						break;

					case 3:
						mask = 34;
						break;

					case 4:
						mask = 42;
						break;

					case 5:
						mask = 59;
						break;

					default:
						mask = 7;
						break;
				}
				// Each character is XORed with the pass key combined with its positional mask.
				letters [i] = (char) (letters [i] ^ (key ^ mask));
			}

			strings [index++] = new String (letters).intern();
			offset += blockSize;
			// Within a buffer, each block's length is the character stored right after the
			// previous block.
			if (offset < bufferLength)
			{
				blockSize = buffer.charAt (offset);
				continue;
			}

			// Only two buffers are read; after the second, decoding stops.
			if (secondPass)
				break;

			buffer = "";
			bufferLength = "".length();
			blockSize = 2;
			offset = -1;
			key = 73;
			secondPass = true;
		}

		cachedStrings = strings;
	}

} // end class DelayTimeStaticCorrection
