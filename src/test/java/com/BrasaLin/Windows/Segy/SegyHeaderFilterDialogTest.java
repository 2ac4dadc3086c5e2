/*
 * Filters a two-trace shot by one trace header word and checks the output. The three fields give
 * byte 13 and the range 2 to 5, so only the trace whose trace number is 2 is kept. A second run to
 * the same, now existing output is expected to return false and leave that file's single trace as
 * it was.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Seismic.Segy.Segy;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyHeaderFilterDialogTest
{
	@TempDir
	Path dir;

	@Test
	void keepsTheTracesWhoseHeaderWordIsInRangeAndRefusesAnExistingOutput() throws Exception
	{
		SegyHeaderPanelTest shots = new SegyHeaderPanelTest();
		shots.dir = dir;
		String input = shots.writeShot(); // two traces, trace numbers 1 and 2 at bytes 13-16
		String output = dir.resolve("second.sgy").toString();

		SegyHeaderFilterDialog dialog = new SegyHeaderFilterDialog();
		dialog.inputFile.setPath(input);
		dialog.outputFile.setPath(output);
		dialog.firstField.setText("13");
		dialog.secondField.setText("2");
		dialog.thirdField.setText("5");
		assertTrue(dialog.writeFilteredOutput());
		Segy filtered = new Segy();
		filtered.setFileName(output);
		assertEquals(1, filtered.traceCount());

		assertFalse(dialog.writeFilteredOutput());
		assertEquals(1, filtered.traceCount());
		dialog.dispose();
	}
}
