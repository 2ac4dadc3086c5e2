/*
 * Computes per-shot and per-receiver time shifts from the traces of the current ensemble and
 * stores them both in the refraction context's shot or receiver table and in the database. Each
 * apply method reads a time and an existing shift from every trace header and skips times outside
 * the open window (-3000, 3000). It then scales the time by the percentage widget and adds the
 * header shift. The target column is created and zeroed in the constructor and zeroed again at the
 * start of every non-empty run. Column and table names come from the static string table, which is
 * filled when the class loads, before any constructor runs.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.ArrayChecks;

/**
 * Display name, description and category for the application frame are read from fixed string
 * table slots.
 */
public class PickTimeShifter extends ArrayChecks implements ApplicationFrame
{
	@Override public String getDisplayName() { return stringTable[1]; }

	@Override public String getDescription() { return stringTable[4]; }

	@Override public String getCategory() { return stringTable[5]; }

	@Override public boolean isAvailable() { return true; }

	public PickTimeShifter()
	{
		// Passes 3000 to ArrayChecks, the same magnitude used for the time window below.
		super(3000);
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			// ensureColumn adds the column when it is absent; resetColumn then sets every value to
			// 0.0, whether or not the column already existed.
			context.ensureColumn(stringTable[2], 0.0);
			context.resetColumn(stringTable[2], 0.0);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	@Override
	public void applyShotTimeShift()
	{
		try
		{
			// An empty ensemble leaves the tables and the database untouched, and the reset below
			// does not run.
			if (ensemble.traceCount() < 1) return;

			RefractionContext context = RefractionContext.getInstance();
			context.ensureColumn(stringTable[0], 0.0);
			// Clears earlier results before the loop, so rows whose traces are skipped end at 0.0
			// rather than keeping an old value.
			context.resetColumn(stringTable[2], 0.0);

			// Header entries are looked up by name once, outside the loop, and reused for every
			// trace.
			final int timeColumn = ensemble.dictionary().getEntryIndex(stringTable[9],  stringTable[12]);
			final int timeShiftColumn  = ensemble.dictionary().getEntryIndex(stringTable[10],  stringTable[2]);

			final HashMap_Integer map    = context.getShotIndexMap();
			final Table_Abstract table   = context.shotTable();
			final int targetIndex        = table.column_indexOfColumn(stringTable[2]);
			// The widget value is treated as a percentage and turned into a factor; e.g. 50 gives
			// 0.5.
			final double shift           = 0.01 * Tools_Widget.extractDouble(percentWidget, 50.0, 5.0, 100.0);

			for (int index = 0; index < ensemble.traceCount(); index++)
			{
				EnsembleTrace trace  = ensemble.trace(index);
				// The shot index map turns the trace's traceIndex into a row of the shot table;
				// traces that share a traceIndex write the same row, and the last one wins.
				int row              = map.get(trace.traceIndex);
				double time          = trace.header().getDouble(timeColumn);
				double timeShift     = trace.header().getDouble(timeShiftColumn);
				// Only times strictly inside (-3000, 3000) are applied.
				if (!(time > -3000 && time < 3000)) continue;
				// Example: time 200, header shift 10 and factor 0.5 give 10 + 200 * 0.5 = 110.
				time = timeShift + time * shift;
				table.putDouble(row, targetIndex, time);
				// The same value goes to the in-memory table and to the database row keyed by
				// traceIndex, so both hold the same result.
				database().updateDoubleRow(stringTable[11],  stringTable[2], trace.traceIndex, time);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void applyReceiverTimeShift()
	{
		try
		{
			// Same flow as the shot method, but it uses the receiver header entries, the receiver
			// index map and the receiver table.
			if (ensemble.traceCount() < 1) return;

			RefractionContext context = RefractionContext.getInstance();
			context.ensureColumn(stringTable[2], 0.0);
			context.resetColumn(stringTable[2], 0.0);

			final int timeColumn = ensemble.dictionary().getEntryIndex(stringTable[3], stringTable[6]);
			final int timeShiftColumn  = ensemble.dictionary().getEntryIndex(stringTable[8], stringTable[2]);

			final HashMap_Integer map    = context.getReceiverIndexMap();
			final Table_Abstract table   = context.receiverTable();
			final int targetIndex        = table.column_indexOfColumn(stringTable[2]);
			final double shift           = 0.01 * Tools_Widget.extractDouble(percentWidget, 50.0, 5.0, 100.0);

			for (int index = 0; index < ensemble.traceCount(); index++)
			{
				EnsembleTrace trace  = ensemble.trace(index);
				int row              = map.get(trace.traceIndex);
				double time          = trace.header().getDouble(timeColumn);
				double timeShift     = trace.header().getDouble(timeShiftColumn);

				// A time of exactly 3000 or -3000, or NaN, fails this test, so the trace is
				// skipped and its row stays at 0.0.
				if (!(time > -3000 && time < 3000)) continue;
				time = timeShift + time * shift;

				table.putDouble(row, targetIndex, time);
				// The database update repeats the table write under the receiver-side table name.
				database().updateDoubleRow(stringTable[7],  stringTable[2], trace.traceIndex, time);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] stringTable = new String[13];
	// Decodes the string table when the class is loaded.
	static
	{
		int stringCounter = 0; java.util.Arrays.fill(stringTable, "");
		String encoded = "";
		int encodedLength = encoded.length();
		char stringLength = (char) 14;
		int positionCounter = -1;
		decoding:
		while (!encoded.isEmpty())
		{
			char seed = (char) 91;
			positionCounter++;
			String string = encoded.substring(positionCounter, positionCounter + stringLength);
			int stringLevel = -1;
			while(true)
			{
				int stringLevel_copy = stringLevel;
				char[] stringLevel_cv = string.toCharArray();
				int stringLevel_cvLength = stringLevel_cv.length;
				char[] stringLevel_cv_copy = stringLevel_cv;
				char seed_copy = seed;
				int stringLevel_copy2 = 0;
				while(true)
				{
					if(stringLevel_cvLength <= stringLevel_copy2)
					{
						final String encodedString = new String(stringLevel_cv_copy).intern();
						switch (stringLevel_copy)
						{
							case 0:
								stringTable[stringCounter++] = encodedString;

								if ((positionCounter += stringLength) < encodedLength)
								{
									stringLength = encoded.charAt(positionCounter);
									break;
								}
								break decoding;

							default:
								stringTable[stringCounter++] = encodedString;

								if ((positionCounter += stringLength) < encodedLength)
								{
									stringLength = encoded.charAt(positionCounter);
									continue decoding;
								}
								encoded = ""; encodedLength = encoded.length(); positionCounter = -1; stringLength = (char) 4;
								break;
						}
						seed = (char) 39;
						positionCounter++;
						string = encoded.substring(positionCounter, positionCounter + stringLength);
						stringLevel = 0;
						break;
					}
					final char[] finalArray = stringLevel_cv_copy;
					final char seed_final = seed_copy;
					final int stringLevel_copy_final = stringLevel_copy2;
					final char value = stringLevel_cv_copy[stringLevel_copy_final];
					final int remainder = stringLevel_copy2 % 7;
					final char seedAdjustment;
					switch (remainder)
					{
						case 0:
							seedAdjustment = (char) 32; break;
						case 1:
							seedAdjustment = (char) 120; break;
						case 2:
							seedAdjustment = (char) 23; break;
						case 3:
							seedAdjustment = (char) 61; break;
						case 4:
							seedAdjustment = (char) 127; break;
						case 5:
							seedAdjustment = (char) 82; break;
						default:
							seedAdjustment = (char) 81; break;
					}
					// Each character is XORed with the current seed and one of seven adjustment
					// values chosen by its position modulo 7.
					finalArray[stringLevel_copy_final] = (char) (value ^ (seed_final ^ seedAdjustment));
					stringLevel_copy2++;
				}
			}
		}
	}
}
