/*
 * Checks that an iterator over a sequence whose one source always reports more ensembles answers
 * true from hasNext straight away, before any next or reset.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import org.junit.jupiter.api.Test;

class EnsembleSequenceIteratorTest {

	/** A fresh iterator answers hasNext from its source before any next or reset. */
	@Test
	void aFreshIteratorAsksItsSourceForMoreEnsembles() throws Exception {
		EnsembleWorker_Base source = new EnsembleWorker_Base() {
			@Override
			public boolean hasMoreEnsembles() {
				return true;
			}
		};
		// isSource is set so the sequence holds one source, whose hasMoreEnsembles is always true.
		source.isSource = true;
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(source);
		assertTrue(new EnsembleSequenceIterator(null, false, sequence, "").hasNext());
	}
}
