/*
 * Checks that loading a file that is not XML into a processing sequence leaves its loading flag
 * false.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SequenceXmlTest
{
	/** A sequence file that cannot be parsed leaves the sequence no longer loading. */
	@Test
	void anUnreadableSequenceFileLeavesTheSequenceNotLoading(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("broken.xml"), "not xml");
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		// The call does not throw on the bad file; only the flag is checked afterwards.
		SequenceXml.loadSequenceFile(sequence, file.toString(), true);
		assertFalse(sequence.loading);
	}
}
