package com.BrasaLin.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class IterativeReconstructorTest
{
	/** A block whose neighbourhood never sums past the variance threshold ends the reconstruction all the same. */
	@Test
	void reconstructReturnsWhenABlocksNeighbourhoodNeverReachesTheThreshold()
	{
		ProjectionData data = new ProjectionData(6, 3, 1);
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 3; y++)
				data.getProjectionSums()[x][y][0] = 2; // the first block weighs 18, its neighbour nothing
		IterativeReconstructor reconstructor = new IterativeReconstructor();
		reconstructor.initialize(data, 3, 1);
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> reconstructor.reconstruct(1, 0, 0.5f, 1));
	}
}
