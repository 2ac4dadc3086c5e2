/*
 * Builds small gathers and checks Ensemble sorting, filtering, copying and clearing, plus the
 * geometry tools, grouping by header value, dictionary entry reuse, header setters and table
 * export. Each gather puts the source at the origin and the receiver at 30 and 40 times the
 * channel. Offsets therefore come out as 50 times the channel.
 */
package com.SoldeBex.Ensemble;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;

import org.junit.jupiter.api.Test;

class EnsembleTest
{
	// traces with field record, channel and source/receiver positions
	static Ensemble gather(int[] records, int[] channels) throws Exception
	{
		Ensemble e = new Ensemble();
		EnsembleHeaderDictionary d = e.dictionary();
		// addEntry returns the entry's index, which then addresses the value in every trace
		// header.
		int rec = d.addEntry("SEGY", "FieldRecord", DataType.Int);
		int ch = d.addEntry("SEGY", "TraceNumber", DataType.Int);
		int sx = d.addEntry("SEGY", "SourceX", DataType.Double);
		int sy = d.addEntry("SEGY", "SourceY", DataType.Double);
		int gx = d.addEntry("SEGY", "GroupX", DataType.Double);
		int gy = d.addEntry("SEGY", "GroupY", DataType.Double);
		for (int t = 0; t < records.length; t++)
		{
			EnsembleTrace trace = e.addTrace();
			trace.header().putInt(rec, records[t]);
			trace.header().putInt(ch, channels[t]);
			trace.header().putDouble(sx, 0.0);
			trace.header().putDouble(sy, 0.0);
			trace.header().putDouble(gx, 30.0 * channels[t]);
			trace.header().putDouble(gy, 40.0 * channels[t]);
			// Each trace's two samples are its record and channel, so a sample shows which trace
			// it came from.
			trace.data().insertArray(new float[] { records[t], channels[t] }, 2);
			trace.data().setSampleInterval(1.0f);
		}
		return e;
	}

	static int header(Ensemble e, int t, String column) throws Exception
	{
		return e.trace(t).header().getInt(e.dictionary().getEntryIndex("SEGY", column));
	}

	@Test
	void sortFilterAndCopy() throws Exception
	{
		Ensemble e = gather(new int[] { 2, 1, 2, 1 }, new int[] { 1, 2, 0, 1 });
		// Sorts ascending by FieldRecord, then TraceNumber, so the pairs (2,1), (1,2), (2,0),
		// (1,1) become (1,1), (1,2), (2,0), (2,1).
		e.sortInt(0, "SEGY", "FieldRecord", "SEGY", "TraceNumber");
		assertArrayEquals(new int[] { 1, 1, 2, 2 }, new int[] { header(e, 0, "FieldRecord"), header(e, 1, "FieldRecord"), header(e, 2, "FieldRecord"), header(e, 3, "FieldRecord") });
		assertArrayEquals(new int[] { 1, 2, 0, 1 }, new int[] { header(e, 0, "TraceNumber"), header(e, 1, "TraceNumber"), header(e, 2, "TraceNumber"), header(e, 3, "TraceNumber") });
		e.sortInt(1, "SEGY", "TraceNumber", "SEGY", "FieldRecord");
		assertEquals(2, header(e, 0, "TraceNumber"), "a non-zero order sorts descending");

		Ensemble copy = new Ensemble();
		e.copyToOtherEnsemble(copy);
		// TraceNumber 1 occurs twice, so the range 1 to 1 keeps two traces.
		copy.filter("SEGY", "TraceNumber", 1, 1);
		assertEquals(2, copy.traceCount());
		assertEquals(4, e.traceCount(), "the copy is independent");
		copy.trace(0).data().setSample(0, 99f);
		assertNotEquals(99f, e.trace(0).data().getSample(0));

		e.clearTraces(true);
		// Passing true also empties the header dictionary.
		assertEquals(0, e.dictionary().size());
	}

	@Test
	void geometryOfShotAndReceiverGathers() throws Exception
	{
		Ensemble shot = gather(new int[] { 5, 5, 5 }, new int[] { 1, 2, 3 });
		assertEquals(5, Tools_Ensemble.isShotEnsemble(shot));
		assertEquals(-1, Tools_Ensemble.isReceiverEnsemble(shot));
		assertTrue(Tools_Ensemble.computeAzimuthAndOffset(shot));
		int offset = shot.dictionary().getEntryIndex("SEGY", "Offset");
		int azimuth = shot.dictionary().getEntryIndex("SEGY", "Azimuth");
		// Channel 2 puts the receiver at (60, 80), 100 from the source. The azimuth is atan2 of
		// the X over the Y distance, in degrees.
		assertEquals(100.0, shot.trace(1).header().getDouble(offset), 1e-9);
		assertEquals(Math.toDegrees(Math.atan2(3, 4)), shot.trace(1).header().getDouble(azimuth), 1e-9);
		// Channel 3 is the farthest, at 150.
		assertEquals(150.0, Tools_Ensemble.maximumOffset(shot), 1e-9);

		assertTrue(Tools_Ensemble.applyLinearMoveout(shot, 50.0, true));
		// At 50 per unit the offset of 100 gives a shift of 2, moving the first sample coordinate
		// to -2.
		assertEquals(-2.0f, shot.trace(1).data().getFirstSampleCoord_WithShifts(), 1e-6f);
		assertFalse(Tools_Ensemble.applyLinearMoveout(new Ensemble(), 50.0, true), "no offsets, no moveout");

		com.SoldeBex.Math.AzimuthSelector selector = new com.SoldeBex.Math.AzimuthSelector();
		selector.setLimits(Math.toRadians(50), Math.toRadians(60), false);
		Ensemble kept = shot.clone();
		kept.filterAzimuth(selector);
		// All three traces share an azimuth of about 36.87 degrees, so each filter acts on all of
		// them. The 50 to 60 window with false keeps them, and the 0 to 45 window with true
		// removes them.
		assertEquals(3, kept.traceCount());
		selector.setLimits(0.0, Math.toRadians(45), true);
		shot.filterAzimuth(selector);
		assertEquals(0, shot.traceCount());
	}

	@Test
	void groupsByHeaderValue() throws Exception
	{
		Ensemble e = gather(new int[] { 3, 1, 3, 2, 1 }, new int[] { 1, 1, 2, 1, 2 });
		// Unique values come back sorted ascending, whatever the trace order.
		assertEquals(java.util.List.of(1, 2, 3), Tools_Ensemble.getUniqueHeaderArray(e, "SEGY", "FieldRecord"));
		EnsembleGroupManager groups = new EnsembleGroupManager();
		groups.setParentEnsemble(e);
		groups.prepareGroupsBasedOnInteger("SEGY", "FieldRecord");
		assertEquals(3, groups.groups.size());
		// Groups are ordered by key, so the last is record 3 with its two traces.
		assertEquals(3, groups.groups.get(2).key);
		assertEquals(2, groups.groups.get(2).ensemble.traceCount());
		groups.prepareGroupsBasedOnCount(2);
		assertEquals(1, groups.groups.size(), "groups hold at least 10 traces");
	}

	@Test
	void dictionaryReusesRemovedEntriesOfTheSameType() throws Exception
	{
		EnsembleHeaderDictionary d = new EnsembleHeaderDictionary();
		assertEquals(0, d.addEntry("SEGY", "CDP", DataType.Int));
		assertEquals(1, d.addEntry("SEGY", "Offset", DataType.Double));
		assertEquals(1, d.addEntry("segy", "offset", DataType.Double), "names are matched ignoring case");
		d.clear();
		assertEquals(0, d.addEntry("SEGY", "Offset", DataType.Double), "a removed entry comes back");
		assertEquals(1, d.addEntry("SEGY", "CDP", DataType.Long), "another type makes a new entry");
		assertEquals(-9999, d.getEntryIndex_ReturnInvalid("SEGY", "Azimuth"));
		assertThrows(Exception.class, () -> d.getEntryIndex("SEGY", "Azimuth"));
		EnsembleHeaderDictionary copy = d.createExactCopy();
		// compare holds for an exact copy until either side gains an entry.
		assertTrue(copy.compare(d));
		copy.addEntry("SEGY", "Azimuth", DataType.Double);
		assertFalse(copy.compare(d));
	}

	@Test
	void headerSettersNumberTheTracesAndTablesCarryTheHeaders() throws Exception
	{
		Ensemble e = gather(new int[] { 4, 4, 4 }, new int[] { 1, 2, 3 });
		// Starts at trace 1 with 100 and adds 5 per trace, so trace 2 gets 105. CDP did not exist
		// before and is added to the dictionary.
		Tools_Ensemble.setHeaderValue(e, "SEGY", "CDP", 1, 100, 5);
		// The long setter starts at 2 to the power 40, beyond int range, so trace 2 holds 2^40 +
		// 2.
		Tools_Ensemble.setHeaderLong(e, "SEGY", "TraceSequenceFile", 0, 1L << 40, 1L);
		assertEquals(100, header(e, 1, "CDP"));
		assertEquals(105, header(e, 2, "CDP"));
		assertEquals((1L << 40) + 2, e.trace(2).header().getLong(e.dictionary().getEntryIndex("SEGY", "TraceSequenceFile")));
		// The table gets one row per trace and one column per SEGY entry.
		com.SoldeBex.Data.Table_Abstract table = Tools_Ensemble.createPopulatedTable(e, "SEGY");
		assertEquals(3, table.row_count());
		assertEquals(e.dictionary().getListOfColumns("SEGY").size(), table.column_count());
		assertEquals(3, table.getInt(2, table.column_indexOfColumn("TraceNumber")));
		assertEquals(0, Tools_Ensemble.createEmptyTable(e, "SEGY").row_count());
	}
}
