/*
 * Tests that ProjectSubdirectoryExport creates a folder in the export path for each selected
 * project found under the statics project path of a temporary home.
 */
package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectSubdirectoryExportTest
{
	@Test
	void everySelectedProjectIsExportedWhileProjectContextsAreSet(@TempDir Path home, @TempDir Path exportDir) throws Exception
	{
		// The home path is pointed at a temporary folder so the two project folders are created
		// fresh. mkdirs returns true only when it makes them.
		SharedApplicationData.singleton().setHomePath(home.toString());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "east_line").mkdirs());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "west_line").mkdirs());
		try
		{
			TraceTableTextExport.setProjects(new RefractionContext[] { RefractionContext.getInstance() });
			ProjectSubdirectoryExport export = new ProjectSubdirectoryExport();
			export.selectedNames = new ArrayList<String>(List.of("east_line", "west_line"));
			export.exportPath = exportDir.toString();
			assertTrue(export.run2(ShotGatherExportTest.MONITOR));
			// each project gets its folder below the export path
			assertTrue(Files.isDirectory(exportDir.resolve("east_line")));
			assertTrue(Files.isDirectory(exportDir.resolve("west_line")));
		}
		finally
		{
			// Clearing the projects keeps the static setting from reaching other tests.
			TraceTableTextExport.setProjects(null);
		}
	}
}
