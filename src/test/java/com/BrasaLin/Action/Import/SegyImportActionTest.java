/*
 * Tests the SEG-Y import action in two ways. First, a run stops before reading any file unless its
 * dictionary holds the full set of entries. Second, the read of a file's traces asks for no more
 * traces than the file holds. The first test builds actions whose single parameter carries a
 * dictionary path inside a temporary folder. The second sets the action's append mode and
 * file-list table directly and feeds it a stub file that records each request and then throws.
 */
package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyImportActionTest
{
	// the action's parameter keys are hidden strings (empty here)
	SegyImportAction actionWithDictionary(Segy_Dictionary dictionary, Path path)
	{
		// The dictionary and the action's parameter get the same path.
		dictionary.setFileName(path.toString());
		SegyImportAction action = new SegyImportAction();
		action.parameters.string_put("", path.toString());
		return action;
	}

	@Test
	void importNeedsAPreStackDictionaryBeforeItReadsFiles(@TempDir Path dir)
	{
		Segy_Dictionary partial = new Segy_Dictionary();
		partial.addEntry("SEGY", "FieldRecord", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		SegyImportAction action = actionWithDictionary(partial, dir.resolve("partial" + Segy_Dictionary.FILE_EXTENSION));
		// With only a FieldRecord entry, the run fails, leaves an error message on the action's
		// dictionary and collects no SEG-Y files.
		assertFalse(action.run2(null));
		assertTrue(action.failed);
		assertFalse(action.segyDictionary.errorMessage.isEmpty());
		assertEquals(0, action.segyFiles.size());

		Segy_Dictionary full = new Segy_Dictionary();
		full.addDefaultEntries();
		action = actionWithDictionary(full, dir.resolve("full" + Segy_Dictionary.FILE_EXTENSION));
		// With the default entries the error message is empty, yet the run still reports failure.
		assertFalse(action.run2(null));
		assertTrue(action.failed);
		assertTrue(action.segyDictionary.errorMessage.isEmpty());
	}

	@Test
	void lastChunkAsksOnlyForTheFilesTraces(@TempDir Path dir) throws Exception
	{
		ArrayList<Integer> counts = new ArrayList<>();
		Segy segy = new Segy()
		{
			@Override
			public String fileName()
			{
				return dir.resolve("line.sgy").toString();
			}

			@Override
			public long traceCount()
			{
				return 1500;
			}

			@Override
			public void populateEnsemble(Ensemble ensemble, long[] traceNumbers, int count, boolean loadHeaders,
					boolean loadSamples) throws Exception
			{
				// Records the requested count, then throws so the import stops after its first
				// request.
				counts.add(count);
				throw new Exception("read stops here");
			}
		};
		SegyImportAction action = new SegyImportAction();
		action.appendMode = true;
		action.fileListTable = new Table_Memory();
		// The file list gets a name and a path text column for the import to fill.
		action.fileTableNameColumn = action.fileListTable.column_append("Name", DataType.Text);
		action.fileTablePathColumn = action.fileListTable.column_append("Path", DataType.Text);
		action.importSegy(segy, null);
		// A single request for 1500, the file's whole trace count, shows that the chunk requested
		// is cut to the traces the file holds.
		assertEquals(List.of(1500), counts);
	}
}
