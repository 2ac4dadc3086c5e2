/*
 * Builds an in-memory survey of station records and imports chosen events of one line into a shot
 * table and a raw data table with CancelToken.importTable. It then changes both sides and runs
 * EchoFixer.applyFixes to check the project against a new survey. Stations are matched by line and
 * number. The shot table's Station column decides which project rows receive values, while the raw
 * table keeps every imported station of the line. A missing value reads back as -9999.
 */
package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import org.junit.jupiter.api.Test;

/** The Echos wizards' import of host events into the station tables and their check against the host. */
class EchoImportTest {

	/**
	 * Adds one station record with one event to the survey and returns it, so further events can
	 * be put on it.
	 */
	static XtStationInfo station(XtParadigmSurvey survey, String line, int number, String event, double value) {
		XtStationInfo station = new XtStationInfo(line, number);
		station.events.put(event, value);
		survey.stations.add(station);
		return station;
	}

	/**
	 * Names the events to import for the given survey; a null survey is accepted here and makes
	 * the calls under test throw.
	 */
	static ItemCollection choice(XtParadigmSurvey survey, String... events) {
		ItemCollection choice = new ItemCollection();
		choice.setSurvey(survey);
		for (String event : events) choice.add(new ItemEntry(event));
		return choice;
	}

	@Test
	void importedEventsOfTheLineAreWrittenAndCheckedAgainstTheHost() throws Exception {
		Table_Memory shots = new Table_Memory(), raw = new Table_Memory();
		shots.column_append("Station", DataType.Int);
		// The project knows only stations 10 and 11, in rows 0 and 1.
		for (int number : new int[] { 10, 11 }) shots.putInt(shots.row_increment(), 0, number);
		XtParadigmSurvey survey = new XtParadigmSurvey("study/survey", 0);
		station(survey, "L1", 10, "FB", 12.0).events.put("UH", 3.0);
		station(survey, "L1", 11, "FB", 13.0);
		// A second record of station 10 on the same line, counted as a duplicate.
		station(survey, "L1", 10, "FB", 40.0);
		station(survey, "L1", 12, "FB", 14.0);
		// Station 10 of line L2 lies outside the imported line and is not read.
		station(survey, "L2", 10, "FB", 99.0);

		ImportResult imported = CancelToken.importTable(shots, raw, choice(survey, "FB", "UH"), "study", "L1", "survey");
		assertEquals(4, imported.recordsRead);
		assertEquals(1, imported.duplicates, "the second record of station 10 is left out");
		// Three kept records times two events give six slots: four hold values, and the two UH
		// slots of stations 11 and 12 count as invalid.
		assertEquals(4, imported.valuesRead);
		assertEquals(2, imported.invalidValues);
		assertEquals(3, raw.row_count(), "station 12, not in the project, is kept in the data table only");
		int fb = shots.column_indexOfColumn("FB"), uh = shots.column_indexOfColumn("UH");
		assertEquals(12.0, shots.getDouble(0, fb));
		assertEquals(3.0, shots.getDouble(0, uh));
		// Station 11 had no UH, so its cell holds -9999.
		assertEquals(-9999.0, shots.getDouble(1, uh));

		// The project now disagrees with the host on the FB of station 10.
		shots.putDouble(0, fb, 50.0);
		// The host's new survey has station 10 without UH, station 12 with FB 15, and no station
		// 11.
		XtParadigmSurvey now = new XtParadigmSurvey("study/survey", 0);
		station(now, "L1", 10, "FB", 12.0);
		station(now, "L1", 12, "FB", 15.0);
		Stats checked = EchoFixer.applyFixes(shots, raw, choice(now, "FB", "UH"), "study", "L1", "survey");
		assertEquals(3, checked.badEchos);
		assertEquals(2, checked.fixed, "FB of station 10 (changed in the project) and of station 12 (changed on the host)");
		assertEquals(1, checked.failed, "UH of station 10 is no longer on the host");
		assertEquals(1, checked.deleted, "station 11 is no longer on the line");
		// The host wins: station 10's FB returns to 12, the removed station 11's FB becomes -9999,
		// and raw row 2, station 12, takes the new 15.
		assertEquals(12.0, shots.getDouble(0, fb));
		assertEquals(-9999.0, shots.getDouble(1, fb));
		assertEquals(15.0, raw.getDouble(2, raw.column_indexOfColumn("FB")));
	}

	@Test
	void importFailsWithoutSurveyOrStationsOfTheLine() throws Exception {
		Table_Memory shots = new Table_Memory(), raw = new Table_Memory();
		XtParadigmSurvey survey = new XtParadigmSurvey("study/survey", 0);
		station(survey, "L1", 10, "FB", 12.0);
		// An import with a null survey, an import of a line with no stations and a check without a
		// survey must all throw.
		assertThrows(Exception.class, () -> CancelToken.importTable(shots, raw, choice(null, "FB"), "study", "L1", "survey"));
		assertThrows(Exception.class, () -> CancelToken.importTable(shots, raw, choice(survey, "FB"), "study", "L9", "survey"));
		assertThrows(Exception.class, () -> EchoFixer.applyFixes(shots, raw, choice(null, "FB"), "study", "L1", "survey"));
	}
}
