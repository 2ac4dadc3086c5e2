/*
 * Writes one shot file with the SegyHeaderPanelTest helper into a temporary folder and gives it to
 * three import worker versions. Each worker is prepared twice and must then yield exactly one
 * ensemble and report 100 percent done.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Segy.SegyHeaderPanelTest;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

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
		SegyHeaderPanelTest shots = new SegyHeaderPanelTest();
		shots.dir = dir;

		// the file list's key is a hidden string (empty here)
		ArrayList<String> files = new ArrayList<>(List.of(shots.writeShot()));
		for (EnsembleWorker_Base worker : List.of(new SegyImportWorker3(), new SegyImportWorker2(), new SegyImportWorker()))
		{
			worker.parameters.stringList_put("", files);
			assertTrue(worker.prepareSource());
			assertTrue(worker.prepareSource());
			int ensembles = 0;
			// Each true from hasMoreEnsembles counts one ensemble; a file taken in by both
			// prepareSource calls would count two.
			while (worker.hasMoreEnsembles())
				ensembles++;
			assertEquals(1, ensembles, worker.getClass().getSimpleName());
			assertEquals(100.0, worker.percentDone(), 1e-9, worker.getClass().getSimpleName());
		}
	}
}
