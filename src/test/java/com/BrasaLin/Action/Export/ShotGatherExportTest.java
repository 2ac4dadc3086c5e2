/*
 * Tests that ShotGatherExport writes one line per shot row when the shot table and trace table
 * wrapper of the shared RefractionContext are replaced, and restores both afterwards. MONITOR is
 * also used by the other export tests.
 */
package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionProgress;
import com.BrasaLin.Refraction.RefractionContext;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShotGatherExportTest
{
	static final IProgressMonitor MONITOR = new ActionProgress();

	@Test
	void everyShotIsWrittenWhileProjectContextsAreSet(@TempDir Path dir) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		// The current tables are kept for the finally block, since the context is a shared
		// singleton.
		Table_Abstract previousShots = context.shotTable();
		ITraceTable_Wrapper previousTraces = context.getTraceTableWrapper();
		// the column names are hidden strings (empty here): one column serves them all
		Table_Memory shots = new Table_Memory()
		{
			@Override
			public synchronized int column_indexOfColumn(String columnName) throws Exception
			{
				// An empty column name resolves to column 0, and any other name falls through to
				// the normal lookup.
				return columnName.isEmpty() ? 0 : super.column_indexOfColumn(columnName);
			}
		};
		shots.column_append("Shot", DataType.Int);
		// Three rows are added without any values being put.
		for (int row = 0; row < 3; row++)
			shots.row_increment();
		try
		{
			context.setShotTable(shots, "");
			context.setTraceTableWrapper((ITraceTable_Wrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ITraceTable_Wrapper.class }, (proxy, method, args) -> {
						// a shot without traces, whose dictionary knows the hidden header names
						if (method.getName().equals("populateEnsemble"))
						{
							// Ensemble's private dictionary field is set by reflection on the
							// ensemble passed as the first argument. Header lookups during the
							// export then resolve to index 0, even though the shot has no traces.
							Field dictionary = Ensemble.class.getDeclaredField("dictionary");
							dictionary.setAccessible(true);
							dictionary.set(args[0], new EnsembleHeaderDictionary()
							{
								@Override
								public int getEntryIndex(String tableName, String columnName)
								{
									return 0;
								}
							});
						}
						// Every proxied call, including populateEnsemble, returns null.
						return null;
					}));
			TraceTableTextExport.setProjects(new RefractionContext[] { context });
			ShotGatherExport export = new ShotGatherExport();
			export.outputPath = dir.resolve("shots.txt").toString();
			assertTrue(export.run2(MONITOR));
			// One line for each of the three shot rows.
			assertEquals(3, Files.readAllLines(dir.resolve("shots.txt")).size());
		}
		finally
		{
			TraceTableTextExport.setProjects(null);
			context.setShotTable(previousShots, "");
			context.setTraceTableWrapper(previousTraces);
		}
	}
}
