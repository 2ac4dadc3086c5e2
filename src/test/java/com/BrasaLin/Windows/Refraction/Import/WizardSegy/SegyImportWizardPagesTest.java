/*
 * Exercises two pages of the SEG-Y import wizard that share one SegyImportSettings instance, so
 * the assertions read that object rather than the pages. The file step refuses the page until a
 * SEG-Y file is listed, and on commit it copies the list and a byte total into the settings. The
 * dictionary page accepts any dictionary named in the settings, but it enables its run button only
 * for one built from the default entries.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Windows.Segy.SegyHeaderPanelTest;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyImportWizardPagesTest
{
	@TempDir
	Path dir;

	@Test
	void fileStepKeepsThePageUntilASegyFileIsListedAndHandsTheFilesOn() throws Exception
	{
		SegyImportSettings settings = new SegyImportSettings();
		SegyFileStep files = new SegyFileStep(settings);
		assertFalse(files.validatePage());

		// Borrows the header panel test's shot writer, pointed at this test's temporary folder, to
		// put a real SEG-Y file on disk.
		SegyHeaderPanelTest shots = new SegyHeaderPanelTest();
		shots.dir = dir;
		String segy = shots.writeShot();
		files.fileChooser.setFileNames(new ArrayList<String>(List.of(segy)), false);
		assertTrue(files.validatePage());
		files.commit();
		assertEquals(List.of(segy), settings.extraStrings);
		// SEG-Y file headers alone take 3600 bytes (3200 text plus 400 binary), so a larger total
		// means the listed file holds more than its headers.
		assertTrue(files.totalBytes > 3600);
	}

	@Test
	void dictionaryPageAcceptsOnlyAPreStackDictionary() throws Exception
	{
		SegyImportSettings settings = new SegyImportSettings();
		SegyFilePanel page = new SegyFilePanel(settings);
		assertFalse(page.validatePage());

		Segy_Dictionary partial = new Segy_Dictionary();
		// The partial dictionary holds a single entry, which is enough for validatePage but not
		// for the run button.
		partial.addEntry("SEGY", "FieldRecord", DataType.Int, DataType.Int, 9, Segy_Dictionary.Modification.None, 1);
		String partialPath = dir.resolve("partial" + Segy_Dictionary.FILE_EXTENSION).toString();
		partial.setFileName(partialPath);
		// The page sees each dictionary only through the file name set on the shared settings, so
		// validatePage is asked again after each change.
		settings.dictionary.setOpenFileName(partialPath);
		assertTrue(page.validatePage());
		assertFalse(page.runButton.isEnabled());

		Segy_Dictionary full = new Segy_Dictionary();
		full.addDefaultEntries();
		String fullPath = dir.resolve("full" + Segy_Dictionary.FILE_EXTENSION).toString();
		full.setFileName(fullPath);
		settings.dictionary.setOpenFileName(fullPath);
		assertTrue(page.validatePage());
		assertTrue(page.runButton.isEnabled());
	}
}
