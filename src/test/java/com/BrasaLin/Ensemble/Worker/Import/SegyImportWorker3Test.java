package com.BrasaLin.Ensemble.Worker.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyImportWorker3Test
{
	@Test
	void preparingAgainReadsEachFileOnce(@TempDir Path dir) throws Exception
	{
		Ensemble shot = new Ensemble();
		int record = shot.dictionary().addEntry("SEGY", "FieldRecord", DataType.Int);
		for (int t = 0; t < 3; t++)
		{
			EnsembleTrace trace = shot.addTrace();
			trace.header().putInt(record, 7);
			trace.data().insertArray(new float[] { t, 1, 2, 3 }, 4);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.filePath = dir.resolve("shot.sgy").toString();
		exporter.sampleInterval = 2.0f;
		exporter.numSamples = 4;
		exporter.dictionary.addDefaultEntries();
		exporter.prepareFile();
		exporter.appendEnsemble(shot, false);

		// the file list's key is a hidden string (empty here)
		ArrayList<String> files = new ArrayList<>(List.of(exporter.filePath));
		for (EnsembleWorker_Base worker : List.of(new SegyImportWorker3(), new SegyImportWorker2(), new SegyImportWorker()))
		{
			worker.parameters.stringList_put("", files);
			assertTrue(worker.prepareSource());
			assertTrue(worker.prepareSource());
			int ensembles = 0;
			while (worker.hasMoreEnsembles())
				ensembles++;
			assertEquals(1, ensembles, worker.getClass().getSimpleName());
			assertEquals(100.0, worker.percentDone(), 1e-9, worker.getClass().getSimpleName());
		}
	}
}
