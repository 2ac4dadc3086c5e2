/*
 * Tests MuteExportAction while TraceTableTextExport has its project contexts set. One test writes
 * the mute file from shot, receiver and trace tables built from a numbered table and proxies. The
 * other checks that setMuteValues gives every trace of an ensemble the same mute time, below the
 * header's starting value. Both reset the projects to null afterwards, and the first also restores
 * the shared RefractionContext tables it replaces.
 */
package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.BrasaLin.Refraction.RefractionContext;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MuteExportActionTest
{
	@Test
	void everyStationAndTraceIsWrittenWhileProjectContextsAreSet(@TempDir Path dir) throws Exception
	{
		Table_Memory stations = SyntheticBinaryExportTest.numberedTable("Station");
		// three traces, from shot n to receiver n, of amplitude 1
		ITraceTable traces = (ITraceTable) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITraceTable.class }, (proxy, method, args) -> switch (method.getName()) {
					// The proxy answers only these four methods, and every other call returns
					// null. getInt returns the row argument plus one, so rows 0 to 2 link shot n
					// to receiver n for stations 1 to 3.
					case "rowCount" -> 3L;
					case "column_indexOfColumn" -> 0;
					case "getInt" -> (int) (long) (Long) args[0] + 1;
					case "getFloat" -> 1f;
					default -> null;
				});
		RefractionContext context = RefractionContext.getInstance();
		// The singleton's current tables are kept so the finally block can put them back for other
		// tests.
		Table_Abstract previousShots = context.shotTable();
		Table_Abstract previousReceivers = context.receiverTable();
		ITraceTable_Wrapper previousTraces = context.getTraceTableWrapper();
		try
		{
			context.setShotTable(stations, "");
			context.setReceiverTable(stations, "");
			context.setTraceTableWrapper((ITraceTable_Wrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ITraceTable_Wrapper.class }, (proxy, method, args) -> traces));
			MuteExportAction export = new MuteExportAction();
			export.outputPath = dir.resolve("mute.txt").toString();
			TraceTableTextExport.setProjects(new RefractionContext[] { context });
			assertTrue(export.run2(ShotGatherExportTest.MONITOR));
			// three shots, three receivers, three traces (the line prefixes are hidden strings, empty here)
			List<String> lines = Files.readAllLines(dir.resolve("mute.txt"));
			// Three station lines for shots, three for receivers and three trace lines.
			assertEquals(9, lines.size());
			// The last trace line holds shot 3, receiver 3 and amplitude 1.0.
			assertEquals("3 3 1.0", lines.get(8));
		}
		finally
		{
			TraceTableTextExport.setProjects(null);
			context.setShotTable(previousShots, "");
			context.setReceiverTable(previousReceivers, "");
			context.setTraceTableWrapper(previousTraces);
		}
	}

	@Test
	void everyTraceGetsItsMuteTimeWhileProjectContextsAreSet() throws Exception
	{
		// the header names are hidden strings (empty here): one header serves them all
		Ensemble ensemble = new Ensemble(new EnsembleHeaderDictionary()
		{
			// Every header name resolves to index 0, so the mute time written by setMuteValues
			// lands in the same slot that holds 3000.
			@Override
			public int getEntryIndex(String tableName, String columnName)
			{
				return 0;
			}
		});
		for (int t = 0; t < 3; t++)
			ensemble.addTrace().header().putDouble(0, 3000);
		MuteExportAction export = new MuteExportAction();
		try
		{
			TraceTableTextExport.setProjects(new RefractionContext[] { RefractionContext.getInstance() });
			export.setMuteValues(ensemble);
			double muteTime = ensemble.trace(0).header().getDouble(0);
			assertTrue(muteTime < 3000);
			for (int t = 1; t < 3; t++)
				assertEquals(muteTime, ensemble.trace(t).header().getDouble(0));
		}
		finally
		{
			TraceTableTextExport.setProjects(null);
		}
	}
}
