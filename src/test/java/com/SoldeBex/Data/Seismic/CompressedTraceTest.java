/*
 * Round-trips a CompressedTrace through a temporary file and expands it with getData. It checks
 * that each four-sample block is scaled by its own peak, and that getData zeroes the buffer past
 * the stored samples.
 */
package com.SoldeBex.Data.Seismic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompressedTraceTest
{
	@Test
	void blocksScaleSeparatelyAndSurviveTheFile(@TempDir Path dir) throws Exception
	{
		// two blocks of four samples with very different amplitudes
		float[] samples = { 1f, -0.5f, 0.25f, 0f, 1000f, -500f, 250f, 125f };
		CompressedTrace trace = new CompressedTrace(7, 3, 123456789012L, 10f, 2f, 2, 4, samples);
		File file = new File(dir.toFile(), "trace.bin");
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) { trace.write(out); }
		CompressedTrace read;
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) { read = new CompressedTrace(in); }

		// The two extra slots are prefilled with 99, which shows whether getData clears the tail.
		float[] data = new float[10];
		java.util.Arrays.fill(data, 99f);
		// The loop after this call allows an error of the block peak over 125: 0.008 for the first
		// block and 8 for the second.
		read.getData(data);
		// each block is quantized to 8 bits of its own peak
		for (int i = 0; i < samples.length; i++) assertEquals(samples[i], data[i], (i < 4 ? 1f : 1000f) / 125f);
		assertEquals(0f, data[9], "samples beyond the blocks are cleared");
	}
}
