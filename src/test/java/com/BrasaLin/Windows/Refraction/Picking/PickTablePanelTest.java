/*
 * Checks that PickTablePanel.loadEnsemble reads the selected record's traces through the gather's
 * processor when that processor reports itself loaded. The gather and its table model are both
 * anonymous stubs, so nothing is read from disk.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Seismic.SeismicTableModel;
import com.SoldeBex.Ensemble.Ensemble;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PickTablePanelTest
{
	/** With a loaded gather, the selected record's traces are read into the ensemble. */
	@Test
	void aLoadedGatherLoadsTheSelectedRecordIntoTheEnsemble(@TempDir Path dir) throws Exception
	{
		// The stub reports one loaded row and adds one trace per loadTraces call, so the trace
		// count shows how many blocks the panel loaded.
		SeismicTableModel records = new SeismicTableModel("no such gather") {
			@Override public boolean isLoaded() { return true; }
			@Override public int getRowCount() { return 1; }
			@Override public void loadTraces(int blockNumber, Ensemble ensemble, boolean flagDead) throws Exception { ensemble.addTrace(); }
		};
		PickTablePanel panel = new PickTablePanel();
		// The gather field is set directly, and getProcessor is overridden to hand back the stub
		// records.
		panel.gather = new SeismicLine(dir.toString(), 0.0, 0.0, 0.0, 0.0, 1.0, 0.0) {
			@Override public SeismicTableModel getProcessor() { return records; }
		};
		Ensemble ensemble = new Ensemble();
		panel.loadEnsemble(ensemble, false);
		assertEquals(1, ensemble.traceCount());
	}
}
