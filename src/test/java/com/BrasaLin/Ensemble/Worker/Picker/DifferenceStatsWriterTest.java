/*
 * Checks that DifferenceStatsWriter passes on the same input ensemble object as its output.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class DifferenceStatsWriterTest
{
	@Test
	void theInputEnsembleIsPassedOn() throws Exception
	{
		Ensemble input = new Ensemble();
		input.addTrace();
		DifferenceStatsWriter writer = new DifferenceStatsWriter();
		writer.performWork(input);
		assertTrue(writer.outputValid(0));
		assertSame(input, writer.output(0));
	}
}
