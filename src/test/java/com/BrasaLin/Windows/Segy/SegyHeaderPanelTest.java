/*
 * Holds both a SEG-Y fixture shared by other test classes and a test of the header panel.
 * writeShot builds an ensemble of two four-sample traces in memory, gives each a field record and
 * a trace number, and writes it through Segy_Exporter into dir. The test loads the panel's default
 * dictionary, opens the shot as its sample file and checks the values shown. It also checks that
 * an edited byte position is stored and that removing a row takes its entry out.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SegyHeaderPanelTest
{
	/**
	 * Public so that other tests can assign their own folder before calling writeShot; JUnit fills
	 * it only when this class runs as a test.
	 */
	@TempDir
	public Path dir;

	// a shot of two traces, field record 7, written with the exporter
	public String writeShot() throws Exception
	{
		Ensemble e = new Ensemble();
		// addEntry returns the index that putInt later uses to address each header word.
		int record = e.dictionary().addEntry("SEGY", "FieldRecord", DataType.Int);
		int channel = e.dictionary().addEntry("SEGY", "TraceNumber", DataType.Int);
		for (int t = 0; t < 2; t++)
		{
			EnsembleTrace trace = e.addTrace();
			trace.header().putInt(record, 7);
			trace.header().putInt(channel, t + 1);
			trace.data().insertArray(new float[] { t, 1, 2, 3 }, 4);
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
	void sampleFileShowsTheDictionaryWordsAndTheBinaryHeader() throws Exception
	{
		Segy segy = new Segy();
		Segy_Dictionary dictionary = new Segy_Dictionary();
		SegyHeaderPanel panel = new SegyHeaderPanel(segy, dictionary, true);
		BinaryHeaderPanel binary = new BinaryHeaderPanel(segy);
		panel.defaultsButton.doClick();
		assertEquals(dictionary.size(), panel.table.getRowCount());
		int row = dictionary.columns(Segy_Dictionary.SEGY_TABLE).indexOf("FieldRecord");
		// Column 8 holds the value read from the sample file, which is empty while no file is
		// loaded.
		assertEquals("", panel.table.getValueAt(row, 8));

		panel.handleGenericObjectListener(panel.sampleField, writeShot());
		assertEquals(7.0, panel.table.getValueAt(row, 8));
		assertEquals(9, panel.table.getValueAt(row, 4)); // bytes 9-12
		for (int r = 0; r < binary.table.getRowCount(); r++)
			if ("SampleIntervalMicro".equals(binary.table.getValueAt(r, 0)))
				assertEquals("2000", binary.table.getValueAt(r, 2));

		// edits go into the entry; removal takes the selected entry out
		panel.table.setValueAt("17", row, 4);
		// Column 4 shows a 1-based byte, while position keeps it 0-based, so typing 17 stores 16.
		assertEquals(16, dictionary.getEntry(row).position);
		panel.table.setRowSelectionInterval(row, row);
		panel.removeButton.doClick();
		assertNull(dictionary.getEntry(Segy_Dictionary.SEGY_TABLE, "FieldRecord"));
	}
}
