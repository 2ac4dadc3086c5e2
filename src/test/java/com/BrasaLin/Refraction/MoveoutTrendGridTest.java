package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoveoutTrendGridTest {

	/** A cell read from a file keeps its offset columns, so samples added to it are interpolated. */
	@Test
	void aCellReadFromAFileKeepsItsColumns(@TempDir File dir) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(new File(dir, "cell"), "rw")) {
			file.writeInt(6647433);
			file.writeInt(1000);
			file.writeDouble(0);
			file.writeDouble(0);
			file.writeDouble(1000);
			file.writeInt(2);
			file.writeDouble(500);
			file.writeDouble(1500);
			file.seek(0);
			MoveoutTrendGrid.TrendCell cell = new MoveoutTrendGrid.TrendCell(file);
			cell.addSample(100, 10);
			cell.addSample(900, 90);
			assertEquals(50, cell.interpolate(500), 1e-9);
		}
	}
}
