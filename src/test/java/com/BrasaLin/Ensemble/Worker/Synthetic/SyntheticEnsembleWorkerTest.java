package com.BrasaLin.Ensemble.Worker.Synthetic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SyntheticEnsembleWorkerTest
{
	/** The editor of a fresh worker, with no noise setting stored yet, opens. */
	@Test
	void theEditorOfAFreshWorkerOpens() throws Exception
	{
		assertNotNull(new SyntheticEnsembleWorker().editorWidget());
	}

	/** The editor's count fields are no wider than its other number fields. */
	@Test
	void theCountFieldsAreNoWiderThanTheOtherFields() throws Exception
	{
		SyntheticEnsembleWorker worker = new SyntheticEnsembleWorker();
		worker.editorWidget();
		assertTrue(worker.sampleCountField.getPreferredSize().width <= worker.stepMinField.getPreferredSize().width);
	}
}
