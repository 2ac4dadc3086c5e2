/*
 * Loads each listed class from the com.BrasaLin.Action package by reflection, constructs it with
 * its no-argument constructor, and checks that it starts Pending with a non-null title. The test
 * fails on any class that does not load, has no such constructor, or is not a BaseAction. It also
 * checks that a fresh ActionProgress already has an ETA message.
 */
package com.BrasaLin.Action;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ActionClassesLoadTest
{
	// each action's string table is empty in this checkout: its class must still load and construct
	@Test
	void everyActionLoadsAndStartsPending() throws Exception
	{
		String[] names = {
			"QC.ZeroColumnAction", "Sequence.SequenceAction", "Import.SegyImport", "Import.SegyImport2",
			"Import.TraceImportAction", "Import.SegyImportAction2", "Import.ImportTraceAction", "Import.ImportParameters",
			"Export.TraceTableTextExport", "Export.SyntheticBinaryExport", "Export.EnsembleExportAction",
			"Export.MuteExportAction", "JDBC.TraceTableExporter", "JDBC.TraceTableColumnUpdater",
			"TraceTable.TraceDistanceAction", "Tomography.VNS.SegyExportAction" };
		for (String name : names)
		{
			// The cast fails with ClassCastException for a class that is not a BaseAction.
			BaseAction action = (BaseAction) Class.forName("com.BrasaLin.Action." + name).getDeclaredConstructor().newInstance();
			assertEquals(ActionState.Pending, action.state, name);
			assertNotNull(action.title, name);
		}
		assertNotNull(new ActionProgress().getEtaMessage());
	}
}
