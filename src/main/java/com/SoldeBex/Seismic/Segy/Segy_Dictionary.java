/*
 * Holds a list of entries, each saying where a word sits in a 240-byte SEG-Y trace header, how it
 * is typed and scaled, and which ensemble header column it feeds. Entries come from
 * addDefaultEntries(), addEntry() or a tab-separated file read by setOpenFileName() and written by
 * setFileName(). prepareSeismicHeaderDictionary() must run before fillTraceHeader(), since it
 * gives each entry its ensemble index; writeTraceHeader() looks the columns up by name instead.
 * Both directions apply the same scalar, read from the header buffer itself: they multiply on read
 * and divide on write. Listeners are told of loads, saves and new test data.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the words of the 240-byte SEG-Y trace header to ensemble header values (table and column names).
 *
 * A dictionary is kept in a text file, one entry a line, its fields separated by tabs:
 * table, column, SEG-Y type, ensemble type, byte position (0-based), length, modification, use default, default.
 */
public class Segy_Dictionary
{
	// what is done to a value read from the trace header
	public enum Modification
	{
		None("None"),
		CoordinateScalar("Coordinate scalar"),   // scaled by the coordinate scalar (bytes 71-72)
		ElevationScalar("Elevation scalar");     // scaled by the elevation scalar (bytes 69-70)

		public final String Description;

		Modification(String description)
		{
			Description = description;
		}
	}

	/**
	 * One header word mapping, identified by its table and column name compared without regard to
	 * case. Built through getEntry_Create(), the list holds at most one entry per such pair.
	 */
	public static class Entry
	{
		public String tableName = "";
		public String name = "";
		public DataType dataType = DataType.Int;        // type of the word in the SEG-Y trace header
		public DataType ensembleType = DataType.Int;    // type of the value in the ensemble header
		public int position = 0;                        // 0-based byte position in the trace header
		public int length = 1;
		public Modification modification = Modification.None;
		public boolean useDefault = false;              // the default value instead of the header word
		public double value = 0.0;                      // the default value
		/**
		 * -9999 marks an entry not yet added to an ensemble header dictionary; fillTraceHeader()
		 * skips any negative index.
		 */
		public int index = -9999;                       // index in the ensemble header dictionary
	}

	public static final String FILE_EXTENSION = ".sgd";
	public static final String[] fileExtensions = { "sgd" };

	// the table of the entries of addDefaultEntries(): SEG-Y rev 1 trace header words by their byte position
	public static final String SEGY_TABLE = "SEGY";

	/**
	 * Set by a failed validity check and by a failed file read or write; only the validity checks
	 * clear it first.
	 */
	public String errorMessage = "";
	public boolean interactive = true;

	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected String fileName = "";
	/**
	 * Notified with this dictionary after setTestData(), a successful save or a successful read.
	 */
	protected GenericObjectListener listenerController = new GenericObjectListener();

	public Segy_Dictionary()
	{
	}

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	// entries ----------------------------------------------------------------------------------------------------

	public int size()
	{
		return entries.size();
	}

	public Entry getEntry(int i)
	{
		return entries.get(i);
	}

	/**
	 * Creates the entry, or when the table and column already exist, overwrites its types,
	 * position, modification and length in place. The entry keeps its place in the list, its
	 * useDefault flag, its default value and its index.
	 */
	public Entry addEntry(String tableName, String columnName, DataType segyType, DataType ensembleType,
			int position, Modification modification, int length)
	{
		Entry e = getEntry_Create(tableName, columnName);
		e.dataType = segyType;
		e.ensembleType = ensembleType;
		e.position = position;
		e.modification = modification;
		e.length = length;
		return e;
	}

	public boolean hasEntry(String tableName, String columnName)
	{
		return getEntry(tableName, columnName) != null;
	}

	/**
	 * Linear search where the first match wins; returns null when no entry has this table and
	 * column.
	 */
	public Entry getEntry(String tableName, String columnName)
	{
		for (Entry e : entries)
		{
			if (e.tableName.equalsIgnoreCase(tableName) && e.name.equalsIgnoreCase(columnName))
				return e;
		}
		return null;
	}

	public Entry getEntry_Create(String tableName, String columnName)
	{
		Entry e = getEntry(tableName, columnName);
		if (e == null)
		{
			e = new Entry();
			e.tableName = tableName;
			e.name = columnName;
			entries.add(e);
		}
		return e;
	}

	public void removeEntry(String tableName, String columnName)
	{
		// Removing a pair that is not present does nothing.
		Entry e = getEntry(tableName, columnName);
		if (e != null)
			entries.remove(e);
	}

	public void removeAll()
	{
		entries.clear();
	}

	// the column names of a table, in the order of the entries
	public ArrayList<String> columns(String tableName)
	{
		ArrayList<String> result = new ArrayList<String>();
		for (Entry e : entries)
		{
			if (e.tableName.equalsIgnoreCase(tableName))
				result.add(e.name);
		}
		return result;
	}

	// the standard SEG-Y rev 1 trace header words
	public void addDefaultEntries()
	{
		// Positions are 0-based, so SourceX at 72 covers the standard's bytes 73-76. Calling this
		// on a dictionary that already has these names resets their layout but keeps their
		// defaults and indexes, and adds no duplicates.
		Modification none = Modification.None;
		Modification xy = Modification.CoordinateScalar;
		Modification z = Modification.ElevationScalar;
		addEntry(SEGY_TABLE, "TraceSequenceLine", DataType.Int, DataType.Int, 0, none, 1);
		addEntry(SEGY_TABLE, "TraceSequenceFile", DataType.Int, DataType.Int, 4, none, 1);
		addEntry(SEGY_TABLE, "FieldRecord", DataType.Int, DataType.Int, 8, none, 1);
		addEntry(SEGY_TABLE, "TraceNumber", DataType.Int, DataType.Int, 12, none, 1);
		addEntry(SEGY_TABLE, "EnergySourcePoint", DataType.Int, DataType.Int, 16, none, 1);
		addEntry(SEGY_TABLE, "CDP", DataType.Int, DataType.Int, 20, none, 1);
		addEntry(SEGY_TABLE, "CDPTrace", DataType.Int, DataType.Int, 24, none, 1);
		addEntry(SEGY_TABLE, "TraceIdentificationCode", DataType.Short, DataType.Int, 28, none, 1);
		addEntry(SEGY_TABLE, "Offset", DataType.Int, DataType.Double, 36, none, 1);
		addEntry(SEGY_TABLE, "ReceiverElevation", DataType.Int, DataType.Double, 40, z, 1);
		addEntry(SEGY_TABLE, "SourceSurfaceElevation", DataType.Int, DataType.Double, 44, z, 1);
		addEntry(SEGY_TABLE, "SourceDepth", DataType.Int, DataType.Double, 48, z, 1);
		addEntry(SEGY_TABLE, "ElevationScalar", DataType.Short, DataType.Int, 68, none, 1);
		addEntry(SEGY_TABLE, "CoordinateScalar", DataType.Short, DataType.Int, 70, none, 1);
		addEntry(SEGY_TABLE, "SourceX", DataType.Int, DataType.Double, 72, xy, 1);
		addEntry(SEGY_TABLE, "SourceY", DataType.Int, DataType.Double, 76, xy, 1);
		addEntry(SEGY_TABLE, "GroupX", DataType.Int, DataType.Double, 80, xy, 1);
		addEntry(SEGY_TABLE, "GroupY", DataType.Int, DataType.Double, 84, xy, 1);
		addEntry(SEGY_TABLE, "UpholeTimeSource", DataType.Short, DataType.Int, 94, none, 1);
		addEntry(SEGY_TABLE, "DelayRecordingTime", DataType.Short, DataType.Int, 108, none, 1);
		addEntry(SEGY_TABLE, "MuteStart", DataType.Short, DataType.Int, 110, none, 1);
		addEntry(SEGY_TABLE, "MuteEnd", DataType.Short, DataType.Int, 112, none, 1);
		addEntry(SEGY_TABLE, "SampleCount", DataType.Short, DataType.Int, 114, none, 1);
		addEntry(SEGY_TABLE, "SampleInterval", DataType.Short, DataType.Int, 116, none, 1);
		addEntry(SEGY_TABLE, "CDPX", DataType.Int, DataType.Double, 180, xy, 1);
		addEntry(SEGY_TABLE, "CDPY", DataType.Int, DataType.Double, 184, xy, 1);
		addEntry(SEGY_TABLE, "Inline", DataType.Int, DataType.Int, 188, none, 1);
		addEntry(SEGY_TABLE, "Crossline", DataType.Int, DataType.Int, 192, none, 1);
		addEntry(SEGY_TABLE, "ShotPoint", DataType.Int, DataType.Int, 196, none, 1);
	}

	/**
	 * True when some entry reads a real header word at this 0-based position. Entries that use
	 * their default value don't count, and the entry's name plays no part.
	 */
	protected boolean hasPosition(int position)
	{
		for (Entry e : entries)
		{
			if (e.position == position && !e.useDefault)
				return true;
		}
		return false;
	}

	// the entries that pre-stack data needs: field record, source and receiver positions
	public boolean isValidPreStack()
	{
		errorMessage = "";
		// These are the positions addDefaultEntries() gives FieldRecord, SourceX, SourceY, GroupX
		// and GroupY; any entry at those positions satisfies the check, whatever its name.
		if (!hasPosition(8) || !hasPosition(72) || !hasPosition(76) || !hasPosition(80) || !hasPosition(84))
		{
			errorMessage = "the dictionary lacks the field record, source or receiver position";
			return false;
		}
		return true;
	}

	// the entries that stacked data needs: the bin by inline/crossline, or for a stack file its CDP position
	public boolean isValidPostStack(boolean stackFile)
	{
		errorMessage = "";
		// In addDefaultEntries(), 188/192 are Inline/Crossline and 180/184 are CDPX/CDPY. For
		// example, a dictionary with CDPX and CDPY but no Inline passes only when stackFile is
		// true.
		boolean binned = hasPosition(188) && hasPosition(192);
		boolean positioned = hasPosition(180) && hasPosition(184);
		if (!(binned || (stackFile && positioned)))
		{
			errorMessage = "the dictionary lacks the bin position";
			return false;
		}
		return true;
	}

	// ensemble headers -------------------------------------------------------------------------------------------

	// adds the entries to the ensemble's header dictionary and remembers their indexes
	public void prepareSeismicHeaderDictionary(EnsembleHeaderDictionary dictionary) throws Exception
	{
		try
		{
			// Every entry is added, including those using defaults, and the returned index is kept
			// for fillTraceHeader(). An exception is recorded and rethrown, and the entries before
			// it keep their new index.
			for (Entry e : entries)
				e.index = dictionary.addEntry(e.tableName, e.name, e.ensembleType);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	protected static double scalar(ByteBuffer buffer, int offset, Modification modification)
	{
		// Reads the scalar word from the same trace header: 0-based bytes 70-71 for coordinates,
		// 68-69 otherwise. A positive scalar multiplies, a negative one divides and zero means 1,
		// so -100 gives 0.01 and 10 gives 10.
		int position = modification == Modification.CoordinateScalar ? 70 : 68;
		short s = buffer.getShort(offset + position);
		if (s == 0)
			return 1.0;
		return s > 0 ? s : -1.0 / s;
	}

	// reads one word of the trace header starting at offset
	public static double readWord(ByteBuffer buffer, int offset, Entry e)
	{
		// The buffer's own byte order applies, and adding offset lets one buffer hold several
		// traces. Int and any type not listed read four bytes as an int.
		int at = offset + e.position;
		switch (e.dataType)
		{
			case Short: return buffer.getShort(at);
			case Float: return buffer.getFloat(at);
			case FloatIBM: return Segy.ibmToFloat(buffer.getInt(at));
			case Double: return buffer.getDouble(at);
			case Long: return buffer.getLong(at);
			default: return buffer.getInt(at);
		}
	}

	// writes one word of the trace header starting at offset
	public static void writeWord(ByteBuffer buffer, int offset, Entry e, double value)
	{
		int at = offset + e.position;
		switch (e.dataType)
		{
			// Integer types are rounded by Math.round, so 2.5 becomes 3 and -2.5 becomes -2.
			case Short: buffer.putShort(at, (short) Math.round(value)); break;
			case Float: buffer.putFloat(at, (float) value); break;
			case FloatIBM: buffer.putInt(at, Segy.floatToIbm((float) value)); break;
			case Double: buffer.putDouble(at, value); break;
			case Long: buffer.putLong(at, Math.round(value)); break;
			default: buffer.putInt(at, (int) Math.round(value)); break;
		}
	}

	/**
	 * Fills the header values of a trace from its SEG-Y trace header, which starts at offset in the buffer.
	 * The indexes are those of prepareSeismicHeaderDictionary().
	 */
	public void fillTraceHeader(ByteBuffer buffer, int offset, Column_Abstract header) throws Exception
	{
		try
		{
			for (Entry e : entries)
			{
				// Entries that prepareSeismicHeaderDictionary() has not reached keep index -9999
				// and are skipped, so their columns stay unfilled.
				if (e.index < 0)
					continue;
				// A default value is stored as it is and is never scaled. A read word is scaled:
				// SourceX 123456 with coordinate scalar -100 becomes 1234.56.
				double v = e.useDefault ? e.value : readWord(buffer, offset, e);
				if (!e.useDefault && e.modification != Modification.None)
					v *= scalar(buffer, offset, e.modification);
				header.putDouble(e.index, v);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Writes the entries found in the ensemble's header dictionary into a SEG-Y trace header at offset.
	 * The unscaled words are written first, each group in the order of their positions, so that a scalar
	 * is there before the values that it scales.
	 */
	public void writeTraceHeader(ByteBuffer buffer, int offset, Column_Abstract header,
			EnsembleHeaderDictionary dictionary) throws Exception
	{
		try
		{
			// Sorting a copy leaves untouched the dictionary's own order, which columns() and the
			// saved file follow. In the comparator false sorts before true, so unscaled words come
			// first and ties go by position.
			ArrayList<Entry> sorted = new ArrayList<Entry>(entries);
			sorted.sort((a, b) ->
			{
				int c = Boolean.compare(a.modification != Modification.None, b.modification != Modification.None);
				return c != 0 ? c : Integer.compare(a.position, b.position);
			});
			for (Entry e : sorted)
			{
				// A default value is written unscaled, as it is on read. Otherwise the column is
				// looked up by name in the given dictionary, not through e.index. Entries with no
				// such column are skipped and leave the buffer's bytes as they were.
				double v = e.value;
				if (!e.useDefault)
				{
					int index = dictionary.getEntryIndex_ReturnInvalid(e.tableName, e.name);
					if (index < 0)
						continue;
					v = header.getDouble(index);
					// Dividing undoes the read: 1234.56 / 0.01 gives 123456. The scalar comes from
					// the buffer, so it is the one just written by an earlier entry, a word
					// already in the buffer, or 1 when that word is zero.
					if (e.modification != Modification.None)
						v /= scalar(buffer, offset, e.modification);
				}
				writeWord(buffer, offset, e, v);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// a trace header to show the entries' values on, while the dictionary is edited
	protected byte[] testData = null;
	protected int testTraceIndex = -1;
	protected int testDataFormat = 1;

	/**
	 * Keeps the given array itself and tells listeners, so a view can redraw.
	 */
	public void setTestData(byte[] traceHeader, int traceIndex, int dataFormat)
	{
		testData = traceHeader;
		testTraceIndex = traceIndex;
		testDataFormat = dataFormat;
		listenerController.broadcast(this, null);
	}

	// the trace header of setTestData(), null before
	public byte[] getTestData()
	{
		return testData;
	}

	// the dictionary file ----------------------------------------------------------------------------------------

	public String getFileName()
	{
		return fileName;
	}

	// true when the dictionary came from, or was saved to, a file that exists
	public boolean isFileNameValid()
	{
		// Only checks that a regular file exists under the name; its content is not read.
		return fileName != null && !fileName.isEmpty() && new File(fileName).isFile();
	}

	// saves the dictionary under this name
	public void setFileName(String path)
	{
		try
		{
			// The name is set before writing, so it stays set even when the write fails; the error
			// then goes to errorMessage and listeners are not told. Each entry becomes nine
			// tab-separated fields in the order setOpenFileName() parses them, with enum names
			// rather than descriptions.
			fileName = path;
			ArrayList<String> lines = new ArrayList<String>();
			for (Entry e : entries)
			{
				lines.add(String.join("\t", e.tableName, e.name, e.dataType.name(), e.ensembleType.name(),
						Integer.toString(e.position), Integer.toString(e.length), e.modification.name(),
						Boolean.toString(e.useDefault), Double.toString(e.value)));
			}
			Files.write(new File(path).toPath(), lines, StandardCharsets.UTF_8);
			listenerController.broadcast(this, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
		}
	}

	// reads the dictionary from a file
	public void setOpenFileName(String path)
	{
		try
		{
			// Entries are cleared before reading. A failed read therefore leaves only the lines
			// parsed before the error, and fileName is reset to empty.
			fileName = path;
			entries.clear();
			List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
			for (String line : lines)
			{
				if (line.trim().isEmpty())
					continue;
				// The -1 limit keeps trailing empty fields, so such a line still counts its tabs'
				// fields. Fields beyond the ninth are ignored.
				String[] f = line.split("\t", -1);
				if (f.length < 9)
					throw new Exception("bad SEG-Y dictionary line: " + line);
				// A repeated table and column updates the same entry, so the last line wins.
				// valueOf and the parse calls throw on unknown names or bad numbers, which ends
				// the read.
				Entry e = getEntry_Create(f[0], f[1]);
				e.dataType = DataType.valueOf(f[2]);
				e.ensembleType = DataType.valueOf(f[3]);
				e.position = Integer.parseInt(f[4]);
				e.length = Integer.parseInt(f[5]);
				e.modification = Modification.valueOf(f[6]);
				e.useDefault = Boolean.parseBoolean(f[7]);
				e.value = Double.parseDouble(f[8]);
			}
			listenerController.broadcast(this, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			fileName = "";
		}
	}
}
