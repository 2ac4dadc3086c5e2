/*
 * Runs as soon as it is constructed: it asks for an ensemble file, stacks each trace with its
 * neighbours through EnsembleStacker, and writes the result to the same path with _stack appended.
 * stackFile does the work and can also be called directly with explicit paths. The constructor
 * records any failure instead of throwing it.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;

/**
 * The stack tool of the tools menu: stacks the traces of an ensemble file with their neighbours
 * (EnsembleStacker) and saves the stacked ensemble beside it.
 */
public class StackTool {

	protected EnsembleFileIO files = new EnsembleFileIO();
	protected String inputPath, outputPath;

	/**
	 * Asks for an ensemble file and stacks it.
	 */
	public StackTool() {
		try {
			inputPath = Tools_Chooser.getFileName();
			// A cancelled or empty choice ends the tool without writing anything.
			if (inputPath == null || inputPath.isEmpty()) return;
			outputPath = inputPath + "_stack";
			stackFile(inputPath, outputPath);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Stacks each trace of an ensemble file with two neighbours on each side and writes the stacked traces.
	 */
	public void stackFile(String input, String output) throws Exception {
		Ensemble ensemble = files.read(input);
		if (ensemble.traceCount() < 1) return;
		float interval = ensemble.trace(0).data().getSampleInterval();
		EnsembleStacker stacker = new EnsembleStacker();
		// The time arguments scale with the sample interval: at 4 ms they are 40 and 12 ms.
		stacker.stackEnsemble(ensemble, 2, 10.0f * interval, 3.0f * interval);
		// Without stacked output nothing is written.
		if (stacker.stackedAmplitudes == null) return;
		Ensemble stacked = new Ensemble();
		for (float[] values : stacker.stackedAmplitudes) {
			EnsembleTrace trace = stacked.addTrace();
			trace.data().insertArray(values, values.length);
		}
		float first = ensemble.trace(0).data().getFirstSampleCoord_WithShifts();
		// The output takes its sample timing and length from the first input trace.
		files.write(output, stacked, first, interval, ensemble.trace(0).data().length());
	}
}
