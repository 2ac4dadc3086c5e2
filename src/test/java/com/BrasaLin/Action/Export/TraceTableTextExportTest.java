/*
 * Checks that the text export writes a header line of column names and then one line per row of
 * the current project's trace table. The test puts a proxy table of two integer columns and three
 * rows behind the shared project context. It points the singleton context at a temporary folder
 * and a proxy wrapper, registers that context as the export's only project, runs the export and
 * reads the written file back. The export's static project list and the context's path and wrapper
 * are shared across tests, so the finally block restores all three whatever the outcome.
 */
package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.BrasaLin.Refraction.RefractionContext;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTableTextExportTest
{
	@Test
	void headerAndEveryRowAreWrittenWhileProjectContextsAreSet(@TempDir Path dir) throws Exception
	{
		// two columns and three rows
		ITraceTable traces = (ITraceTable) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITraceTable.class }, (proxy, method, args) -> switch (method.getName()) {
					case "rowCount" -> 3L;
					case "column_count" -> 2;
					case "column_name" -> "C" + args[0];
					case "column_type" -> DataType.Int;
					// Each cell reads back as its own coordinates, so row 1, column 0 gives
					// "r1c0", and a misplaced or missing cell shows up in the expected lines.
					case "getString" -> "r" + args[0] + "c" + args[1];
					// Any other method called on the proxy table returns null.
					default -> null;
				});
		RefractionContext context = RefractionContext.getInstance();
		String previousPath = context.projectPath();
		ITraceTable_Wrapper previousTraces = context.getTraceTableWrapper();
		try
		{
			context.setProjectPath(dir.toString());
			// The wrapper proxy returns the same table for every method called on it.
			context.setTraceTableWrapper((ITraceTable_Wrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ITraceTable_Wrapper.class }, (proxy, method, args) -> traces));
			TraceTableTextExport.setProjects(new RefractionContext[] { context });
			TraceTableTextExport export = new TraceTableTextExport();
			// the geometry folder, the parameter key and the file suffix are hidden strings (empty here)
			export.parameters.string_put("", "traces.txt");
			assertTrue(export.run2(ShotGatherExportTest.MONITOR));
			// the column separator is a hidden string (empty here)
			assertEquals(List.of("C0C1", "r0c0r0c1", "r1c0r1c1", "r2c0r2c1"), Files.readAllLines(dir.resolve("traces.txt")));
		}
		finally
		{
			TraceTableTextExport.setProjects(null);
			context.setProjectPath(previousPath);
			context.setTraceTableWrapper(previousTraces);
		}
	}
}
