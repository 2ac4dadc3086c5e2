/*
 * Lets ensembles be filled from any trace file format. A caller checks isFileOK, then reads
 * headers and samples with populateEnsemble, or reads only samples into existing traces with
 * populateEnsembleWithData.
 */
package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * A file of seismic traces that ensembles are read from (a SEG-Y file, or a plug-in's own format).
 */
public interface ISeismicFile
{
	public GenericObjectListener getListenerController();

	public boolean isFileOK();

	public long traceCount();

	public int samplesPerTrace();

	// reads count traces, given by their 0-based trace numbers, into the ensemble
	public void populateEnsemble(Ensemble ensemble, long[] traceNumbers, int count, boolean loadHeaders,
			boolean loadSamples) throws Exception;

	// reads the samples of the ensemble's traces, trace i from the file's trace firstTrace + i
	public void populateEnsembleWithData(Ensemble ensemble, int firstTrace) throws Exception;
}
