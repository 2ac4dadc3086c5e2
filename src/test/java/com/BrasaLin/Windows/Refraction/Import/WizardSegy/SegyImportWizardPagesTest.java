package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyImportWizardPagesTest
{
	@TempDir
	Path dir;

	String writeSegy() throws Exception
	{
		Ensemble e = new Ensemble();
		int record = e.dictionary().addEntry("SEGY", "FieldRecord", DataType.Int);
		for (int t = 0; t < 2; t++)
		{
			EnsembleTrace trace = e.addTrace();
			trace.header().putInt(record, 5);
			trace.data().insertArray(new float[] { t, 1f, -1f, 0f }, 4);
			trace.data().setSampleInterval(2.0f);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.filePath = dir.resolve("shot.sgy").toString();
		exporter.sampleInterval = 2.0f;
		exporter.numSamples = 4;
		exporter.dictionary.addDefaultEntries();
		exporter.prepareFile();
		exporter.appendEnsemble(e, false);
		return exporter.filePath;
	}

	@Test
	void fileStepKeepsThePageUntilASegyFileIsListedAndHandsTheFilesOn() throws Exception
	{
		SegyImportSettings settings = new SegyImportSettings();
		SegyFileStep files = new SegyFileStep(settings);
		assertFalse(files.validatePage());

		String segy = writeSegy();
		files.fileChooser.setFileNames(new ArrayList<String>(List.of(segy)), false);
		assertTrue(files.validatePage());
		files.commit();
		assertEquals(List.of(segy), settings.extraStrings);
		assertTrue(files.totalBytes > 3600);
	}

	@Test
	void dictionaryPageAcceptsOnlyAPreStackDictionary() throws Exception
	{
		SegyImportSettings settings = new SegyImportSettings();
		SegyFilePanel page = new SegyFilePanel(settings);
		assertFalse(page.validatePage());

		Segy_Dictionary partial = new Segy_Dictionary();
		partial.addEntry("SEGY", "FieldRecord", DataType.Int, DataType.Int, 9, Segy_Dictionary.Modification.None, 1);
		String partialPath = dir.resolve("partial" + Segy_Dictionary.FILE_EXTENSION).toString();
		partial.setFileName(partialPath);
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
