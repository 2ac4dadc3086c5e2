/*
 * Checks Grid3D_Conversion between world coordinates and inline/crossline indices, its save and
 * read through a RandomAccessFile, and a smoothing pass over a small grid.
 */
package com.SoldeBex.Math;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Grid3D_ConversionTest
{
	@Test
	void worldAndGridCoordinatesConvertBothWaysAndSaveToFile(@TempDir Path dir) throws Exception
	{
		Grid3D_Conversion grid = new Grid3D_Conversion(1000.0, 2000.0, 100, 500, 1, 2, 25.0, 50.0, Math.PI / 6);
		grid.setInlineCrossline(104, 506);
		double x = grid.lastWorldX, y = grid.lastWorldY;
		// A nudge of 3 and -2 from the node's world point still maps back to inline 104 and
		// crossline 506.
		grid.setWorldLocation(x + 3.0, y - 2.0);
		assertEquals(104, grid.inlineIndex);
		assertEquals(506, grid.crosslineIndex);

		File file = new File(dir.toFile(), "grid.bin");
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) { grid.save(out); }
		Grid3D_Conversion read = new Grid3D_Conversion();
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) { read.read(in); }
		// The reread grid gives the same world point for the node, so the settings survive the
		// file.
		assertEquals(x, read.getWorldX(104, 506), 1e-9);
		assertEquals(y, read.getWorldY(104, 506), 1e-9);
	}

	@Test
	void smoothingAveragesNeighboursAfterTheRangeIsFound()
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		grid.addToRangeFinder(0.0, 0.0, 100.0);
		assertEquals(9, grid.numInline());
		float[][] values = { { 0f, 0f, 0f }, { 0f, 9f, 0f }, { 0f, 0f, 0f } };
		new GridSmoother().smooth(values, 1);
		// The centre averages all nine cells of its 3 by 3 neighbourhood, 9/9 = 1, while corner
		// [0][0] has only four cells in reach, 9/4.
		assertEquals(1f, values[1][1], 1e-6);
		assertEquals(9f / 4f, values[0][0], 1e-6);
	}
}
