/*
 * Runs the folder compression dialog on a folder that holds one two-trace shot written by
 * SegyHeaderPanelTest.writeShot. With the output set to the input folder, convertAll is expected
 * to refuse. With a separate folder it succeeds, and the converted shot is read back with Segy to
 * check its sample format and trace count.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Seismic.Segy.Segy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyCompressDialogTest
{
	@TempDir
	Path dir;

	@Test
	void convertsEveryFileOfTheFolderTo16BitSamplesAndRefusesTheSameFolder() throws Exception
	{
		Path input = Files.createDirectory(dir.resolve("in"));
		Path output = Files.createDirectory(dir.resolve("out"));
		SegyHeaderPanelTest shots = new SegyHeaderPanelTest();
		shots.dir = input;
		shots.writeShot();

		SegyCompressDialog dialog = new SegyCompressDialog();
		dialog.inputPath.setPath(input + File.separator);
		dialog.outputPath.setPath(input + File.separator);
		assertFalse(dialog.convertAll());

		dialog.outputPath.setPath(output + File.separator);
		assertTrue(dialog.convertAll());
		Segy compressed = new Segy();
		compressed.setFileName(output.resolve("shot.sgy").toString());
		assertTrue(compressed.isFileOK());
		// Format code 3 is the SEG-Y code for two-byte integer samples, and the two traces are
		// those writeShot wrote.
		assertEquals(3, compressed.binaryHeader().dataFormat);
		assertEquals(2, compressed.traceCount());
		dialog.dispose();
	}
}
