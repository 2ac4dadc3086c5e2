/*
 * Checks the worker registry singleton. It must offer more than fifty workers, among them the AGC,
 * normal-moveout and import workers, and answer class-name lookups. Its processing menu must list
 * each name once. A lookup by unique ID must hand out a separate instance of the same class that
 * carries the listed worker's parameter values.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Import.ImportMode;
import com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The registry offers the workers of the sequence editor's worker menu. Their names are hidden strings, empty
 * here, so nearly every worker stands under the one name "".
 */
class EnsembleWorkerRegistryTest
{
	@Test
	void offersTheRegisteredWorkersAndClonesThemWithTheirParameters() throws Exception
	{
		EnsembleWorkerRegistry registry = EnsembleWorkerRegistry.getInstance();
		ArrayList<EnsembleWorker_Base> all = registry.getWorkersByName("");
		assertTrue(all.size() > 50);
		assertTrue(all.stream().anyMatch(w -> w instanceof AgcWorker));
		assertTrue(all.stream().anyMatch(w -> w instanceof NormalMoveoutWorker));
		assertTrue(all.stream().anyMatch(w -> w instanceof ImportMode));
		assertTrue(registry.containsClassName(AgcWorker.class.getName()));
		assertFalse(registry.containsClassName("no.such.Worker"));

		// the menu lists each name once
		assertEquals(1, registry.getWorkerNames(false, EnsembleWorker_Sequence.SequenceType.Processing).stream().filter(String::isEmpty).count());

		// The value is set on the listed worker, so getWorkerById must return another object of
		// the same class whose parameters read 12.5 rather than the 0.0 fallback.
		EnsembleWorker_Base first = all.get(0);
		first.parameters.double_put("", 12.5);
		EnsembleWorker_Base copy = registry.getWorkerById(first.uniqueID());
		assertNotSame(first, copy);
		assertEquals(first.getClass(), copy.getClass());
		assertEquals(12.5, copy.parameters.double_get("", 0.0));
	}
}
