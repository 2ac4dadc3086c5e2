/*
 * Reuses TomographyMenuTest.clickShows to check that the second item of this package's
 * TomographyMenu shows an ElevationTableWriter.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Refraction.Tomography.TomographyMenuTest;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VnsTomographyMenuTest
{
	@TempDir
	Path project;

	@Test
	void menuInTheMainMenuBarShowsTheElevationWriter() throws Exception
	{
		assertTrue(TomographyMenuTest.clickShows(project, TomographyMenu.class, m -> m.secondItem, ElevationTableWriter.class));
	}
}
