/*
 * Points the shared application home at a new temp directory, makes one statics project folder,
 * and checks that GeometrySelector accepts it only while that folder exists on disk. Validity is
 * judged when hasValidSelection is called, so deleting the folder flips the answer without any
 * refresh of the selector.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class GeometrySelectorTest
{
	/** The statics project choice that the import dialogs check before they import. */
	@Test
	void selectsAStaticsProjectOnlyWhileItsDirectoryExists() throws Exception
	{
		File home = Files.createTempDirectory("rui-home").toFile();
		SharedApplicationData.singleton().setHomePath(home.getPath());
		// The folder is created under staticsProjectPath after setHomePath, so it lands in the
		// home the selector reads.
		File south = new File(SharedApplicationData.staticsProjectPath(), "south");
		assertTrue(south.mkdirs());

		GeometrySelector selector = new GeometrySelector(3, GeometrySelector.ProjectType.Statics);
		selector.projectCombo.setSelectedItem("south");
		assertTrue(selector.hasValidSelection());
		// Canonical paths are compared so that a relative or linked temp path still matches.
		assertEquals(south.getCanonicalPath(), new File(selector.getSelectedPath()).getCanonicalPath());
		// the project lists go on only while the open projects are known
		assertNotNull(GeometrySelector.ProjectType.getAll());

		assertTrue(south.delete());
		assertFalse(selector.hasValidSelection());
	}
}
