/*
 * Tests a synthetic velocity model through generation, first-arrival simulation, region filling
 * and smoothing. It also checks a save and load round trip, and that load throws IOException on a
 * malformed file.
 */
package com.BrasaLin.Windows.Synthetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyntheticDataModelTest
{
	@TempDir
	Path dir;

	@Test
	void simulatedFirstArrivalsOfAUniformModelAreOffsetOverVelocity() throws Exception
	{
		SyntheticDataModel model = new SyntheticDataModel();
		model.generate(2000, 500, 2000, 2000);
		Path times = dir.resolve("times.txt");
		// shots every 1000 m, receivers every 500 m up to 1000 m offset, 0.4 s records
		int count = model.simulate(times.toString(), 1000, 0.4, 500, 1000, 11);
		List<String> lines = Files.readAllLines(times);
		// On each line, fields 1 and 2 are positions whose difference is the offset, and field 3
		// is the time; at 2000 m/s, 500 m takes 250 ms and 1000 m takes 500 ms, past the 0.4 s
		// record.
		assertEquals(count, lines.size());
		assertEquals(7, count); // offsets 0, 500 from each of the three shots; 1000 m arrives after 0.4 s
		for (String line : lines)
		{
			String[] f = line.split(" ");
			double offset = Math.abs(Double.parseDouble(f[2]) - Double.parseDouble(f[1]));
			assertEquals(offset / 2.0, Double.parseDouble(f[3]), 5.0);
		}
		assertEquals("12", lines.get(lines.size() - 3).split(" ")[0]);
	}

	@Test
	void designSmoothingAndFileKeepTheVelocities() throws Exception
	{
		SyntheticDataModel model = new SyntheticDataModel();
		model.generate(2000, 1000, 2000, 2000);
		// The 10 m square around (1000, 500) covers only cell (100, 50), matching getX(100) =
		// 1000, so cell (99, 50) keeps 2000.
		model.fillRegion(new PolygonPaintable(new double[] { 995, 1005, 1005, 995 }, new double[] { 495, 495, 505, 505 }), 2900);
		assertEquals(2900, model.getVelocity(100, 50));
		assertEquals(2000, model.getVelocity(99, 50));
		// The results match a 3 by 3 mean: a cell next to the 2900 cell averages one 2900 and
		// eight 2000, (2900 + 16000) / 9 = 2100, while (98, 50) is two cells away.
		model.smooth(1);
		assertEquals(2100, model.getVelocity(100, 50), 1e-3);
		assertEquals(2100, model.getVelocity(99, 49), 1e-3);
		assertEquals(2000, model.getVelocity(98, 50), 1e-3);

		Path file = dir.resolve("model.txt");
		model.save(file.toString());
		SyntheticDataModel loaded = new SyntheticDataModel();
		loaded.load(file.toString());
		assertEquals(2100, loaded.getVelocity(100, 50), 1e-3);
		assertEquals(1000, loaded.getX(100), 1e-9);

		Files.writeString(file, "3 3 0 1 0 1\n1 1 1\n1 1 1\n1 1 1\n");
		assertThrows(IOException.class, () -> loaded.load(file.toString()));
	}
}
