/*
 * Walks ensembles through a chain of workers as a resettable iterator. Worker zero must be an
 * ensemble source, and each ensemble it yields passes in order through the remaining workers, with
 * each worker's first output feeding the next. The first call to hasNext, next or reset runs the
 * source check once through ensureStarted, and a failed check throws with the stored error
 * message. Progress and the second-level message are copied from the source after each ensemble,
 * and setHalt makes hasNext report false until reset clears it.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportMode;

public class EnsembleSequenceIterator implements ResetableIterator<Ensemble> {
	public EnsembleSequenceIterator(RefractionContext context, boolean cacheable, EnsembleWorker_Sequence workers, String label) {
		this.context = context;
		this.cacheable = cacheable;
		this.workerSequence = workers;
		this.label = label;
	}

	protected EnsembleWorker_Sequence workerSequence;
	protected EnsembleWorker_Base inputWorker;
	
	RefractionContext context;
	Ensemble ensemble;
	boolean cacheable;
	boolean hasError, started = false, ready = false, halt = false;
	String messageLevel2 = "", errorMessage;
	String label;
	double percentDone;

	/**
	 * Checks that the sequence has at least one worker and that its first worker is an ensemble
	 * source, keeping that worker as inputWorker; on any failure it records errorMessage and
	 * hasError and returns false rather than throwing.
	 */
	protected boolean prepareSource() {
		try {
			if (workerSequence.size()  < 1) {
				errorMessage = strings[0];
				hasError = true;
				return false;
			}
			inputWorker = workerSequence.worker(0);
			ParameterTree workerParameters = inputWorker.parameterTree();
			String kind = workerParameters.string_get(strings[2], ImportMode.ImportKind.Shot.name());
			if (inputWorker.isEnsembleSource() == false) {
				errorMessage = strings[1];
				hasError = true;
				return false;
			}
			
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
		}
		
		return false;
	}
	
	public boolean getHalt() {
		return halt;
	}
	public void setHalt(boolean halt) {
		this.halt = halt;
	}
	
	public String getMessageLevel2() {
		return messageLevel2;
	}
	public double getPercentDone() {
		return percentDone;
	}
	
	@Override
	public boolean hasNext() throws Exception {
		ensureStarted();
		return inputWorker.hasMoreEnsembles() && !halt;
	}
	@Override
	public Ensemble next() throws Exception {
		ensureStarted();
		
		// Once a failed start has set started, ensureStarted no longer throws, so ready still
		// being false makes later calls throw here instead of retrying prepareSource.
		if (ready == false)
			throw new Exception(errorMessage);
		
		Ensemble e = inputWorker.nextEnsemble();
		// For a three-worker sequence, the source's ensemble goes through worker 1, then worker
		// 1's output goes through worker 2.
		for (int i = 1; i < workerSequence.size(); i ++) {
			EnsembleWorker_Base source = workerSequence.worker(i);
			source.performWork(e);
			e = source.output(0);
		}
		
		percentDone = inputWorker.percentDone();
		messageLevel2 = inputWorker.messageLevel2;
		return e; 
	}

	void ensureStarted() throws Exception {
		if (started == false) {
			// started is set before the check, so a failing source is prepared only once.
			started = true;

			boolean source_ready = prepareSource();
			if (source_ready == false) 
				throw new Exception(errorMessage);
			ready = source_ready;
		}
	}

	@Override 
	public void reset() throws Exception {
		ensureStarted();
		halt = false;
		messageLevel2 = "";
		percentDone = 0;
		// Only the source worker is rewound; the workers after it are not reset here.
		inputWorker.resetInputWorker();
	}
	private static final String[] strings;
	// decodes the string table
	static {
		String[] strings_temp = new String[3]; java.util.Arrays.fill(strings_temp, "");
		int strings_index = 0;
		String strings_built = "";
		int xor_len = strings_built.length();
		char part_len = '\u0012';
		int xor_key = 14;
		int pos = -1;
		while (!strings_built.isEmpty()) {
			pos++;
			char[] xor_temp = strings_built.substring(pos, pos + part_len).toCharArray();
			for (int xor_i = 0; xor_i < xor_temp.length; xor_i++) {
				xor_temp[xor_i] = (char) (xor_temp[xor_i] ^ (xor_key ^ (xor_i % 7 != 0 ? (xor_i % 7 != 1 ? (xor_i % 7 != 2 ? (xor_i % 7 != 3 ? (xor_i % 7 != 4 ? (xor_i % 7 != 5 ? 71 : 20) : 32) : 111) : 24) : 126) : 40)));
			}
			
			String xor_expr = new String(xor_temp).intern();
			strings_temp[strings_index++] = xor_expr;
			if ((pos += part_len) < xor_len) {
				part_len = strings_built.charAt(pos);
				continue;
			}
			break;
		}
		strings = strings_temp;
	}
}
