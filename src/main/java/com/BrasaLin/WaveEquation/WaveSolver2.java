package com.BrasaLin.WaveEquation;

public class WaveSolver2
{
	// numerical parameters
	protected int sourceRadius;
	protected int sampleCount;
	protected int stepCount;
	/**
	 * Per-axis Gaussian boundary damping weights.
	 */
	protected float[] weightX = new float[2];
	protected float[] weightY = new float[2];
	protected float[] weightZ = new float[2];

	protected double cflFactor = 0.9;
	protected double pulseDelay = 0.020;
	/**
	 * Time step in seconds.
	 */
	protected double timeStep = 0.00025;
	/**
	 * Elapsed simulation time in seconds.
	 */
	public double time;

	// source location
	protected int sourceX;
	protected int sourceY;
	protected int sourceZ;
	/** pulse evaluation counter */
	protected static long evalCount = 0L;

	private static final String[] STRINGS;
	static
	{
		String[] table = new String[19];
		java.util.Arrays.fill(table, "");
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000f';
		int pos = -1;
		int key = 111;
		boolean secondBlock = false;
		// each chunk is prefixed by its length and xor-masked
		while (!packed.isEmpty())
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int c = 0; c < chars.length; c++)
			{
				int mask;
				switch (c % 7)
				{
				case 0:
					mask = 21;
					break;
				case 1:
					mask = 69;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 15;
					break;
				default:
					mask = 27;
					break;
				}
				chars[c] = (char) (chars[c] ^ (key ^ mask));
			}
			table[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondBlock) break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0005';
			pos = -1;
			key = 83;
			secondBlock = true;
		}
		STRINGS = table;
		evalCount = 0L;
	}

	/**
	 * Places a pulsed point source at the given location within the grid. Three grid fields are filled with zeros, and
	 * source indices are computed from the physical position relative to the grid origin.
	 * 
	 * @param grid
	 *            the simulation grid
	 * @param x
	 *            physical x-coordinate of source (m)
	 * @param y
	 *            physical y-coordinate of source (m)
	 * @param z
	 *            physical z-coordinate of source (m)
	 * @param timeFactor
	 *            time step in milliseconds
	 */
	public void placeSource(Grid grid, double x, double y, double z, double timeFactor)
	{
		try
		{
			final int sizeX = grid.getSizeX();
			final int sizeY = grid.getSizeY();
			final int sizeZ = grid.getSizeZ();
			// compute source grid indices relative to origin
			x -= grid.originX();
			y -= grid.originY();
			z -= grid.originZ();

			// initialize time and time step
			time = 0;
			timeStep = timeFactor * .001;
			sourceX = (int) (0.5 + x / grid.getSpacing());
			sourceX = Math.max(0, sourceX);
			sourceX = Math.min(sizeX - 1, sourceX);
			// note y <-> z swap
			sourceY = (int) (0.5 + z / grid.getSpacing());
			sourceY = Math.max(0, sourceY);
			sourceY = Math.min(sizeY - 1, sourceY);
			// note y <-> z swap
			sourceZ = (int) (0.5 + y / grid.getSpacing());
			sourceZ = Math.max(0, sourceZ);
			sourceZ = Math.min(sizeZ - 1, sourceZ);

			// initialize wave fields
			grid.fill(STRINGS[8], 0.0F);
			grid.fill(STRINGS[18], 0.0F);
			grid.fill(STRINGS[12], 0.0F);
			grid.getField(STRINGS[14]);
		} catch(final Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Propagates the wave through the grid for the specified duration. The method repeatedly calls stepDamped().
	 * 
	 * @param grid
	 *            the simulation grid
	 * @param time
	 *            the duration to propagate (in milliseconds)
	 */
	public void propagate(Grid grid, double time) throws Exception
	{
		final String[] probe = Grid.fieldNames();
		try
		{
			// extract grid dimensions and fields
			final int sizeX = grid.getSizeX();
			final int sizeY = grid.getSizeY();
			final int sizeZ = grid.getSizeZ();
			grid.getField(STRINGS[7]);
			grid.getField(STRINGS[16]);
			grid.getField(STRINGS[15]);

			// verify that the weighting arrays match the grid dimensions
			try
			{
				if (sizeX != weightX.length) throw new Exception(STRINGS[1]);
				if (sizeY != weightY.length || sizeZ != weightZ.length) throw new Exception(STRINGS[5]);
			} catch(final Exception e)
			{
				throw WaveSolver2.passThrough(e);
			}

			// propagate wave for the given duration
			final int j = (int) (.001 * time / timeStep);
			for (int i = 0; i < j; i++)
			{
				stepDamped(grid);
				this.time += timeStep;
				if (probe == null) return;
			}
		} catch(final Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Gaussian-modulated cosine pulse centred at 0.02 s.
	 * 
	 * @param time
	 *            time in seconds
	 * @return pulse amplitude
	 */
	public static float pulse(double time)
	{
		try
		{
			final double centreFreq = 157.07963267948966; // 50 * pi rad/s
			final double steepness = -Math.log(0.2) / 0.0016;
			final double delay = 0.02;

			time = Math.abs(delay - time);
			time = Math.cos(centreFreq * time) * Math.exp(-steepness * time * time);

			evalCount++;

			return (float) time;
		} catch(final Exception e)
		{
			e.printStackTrace();
			return 0.f;
		}
	}

	// physics
	/**
	 * Performs a single time step of the wave equation. The field is damped with the boundary weights and the source
	 * pulse is injected before the update.
	 * 
	 * @param grid
	 *            the simulation grid
	 */
	public void stepDamped(Grid grid)
	{
		final String[] probe = Grid.fieldNames();
		try
		{
			// extract grid dimensions and fields
			final int sizeX = grid.getSizeX();
			final int sizeY = grid.getSizeY();
			final int sizeZ = grid.getSizeZ();
			final double spacing = grid.getSpacing();
			final float[][][] fieldG = grid.getField(STRINGS[0]);
			final float[][][] fieldA = grid.getField(STRINGS[16]);
			final float[][][] fieldB = grid.getField(STRINGS[4]);
			grid.getField(STRINGS[15]);
			final float[][][] speed = grid.getField(STRINGS[13]);
			grid.getField(STRINGS[17]);
			grid.getField(STRINGS[2]);
			float max = 0.f;

			// update wave field; fields are indexed [x][z][y]
			for (int i = 0; i < sizeX; i++)
			{
				if (probe == null) return;
				for (int j = 0; j < sizeZ; j++)
				{
					float max2 = 0;
					for (int k = 0; k < sizeY; k++)
					{
						final float weight = weightX[i] * weightY[k] * weightZ[j];

						fieldB[i][j][k] = fieldA[i][j][k];
						fieldA[i][j][k] = weight * fieldG[i][j][k];
						max = Math.max(max, Math.abs(fieldA[i][j][k]));
						max2 = Math.max(max2, Math.abs(fieldA[i][j][k]));
					}
				}
			}
			// apply source pulse at the source cell
			fieldB[sourceX][sourceZ][sourceY] = 1000.f * pulse(time);
			fieldA[sourceX][sourceZ][sourceY] = 1000.f * pulse(time);
			final double step = timeStep / spacing;

			// apply wave second derivative update at interior grid points
			for (int i = 1; i < sizeX - 1 && probe != null; i++)
			{
				for (int j = 1; j < sizeZ - 1; j++)
				{
					for (int k = 1; k < sizeY - 1; k++)
					{
						final float lambda = speed[i][j][k];
						final float alpha = (float) (lambda * lambda * step * step);
						final float base = 2 * fieldA[i][j][k] - fieldB[i][j][k];
						final float dxx = fieldA[i + 1][j][k] - 2 * fieldA[i][j][k] + fieldA[i - 1][j][k];
						final float dzz = fieldA[i][j + 1][k] - 2 * fieldA[i][j][k] + fieldA[i][j - 1][k];
						final float dyy = fieldA[i][j][k + 1] - 2 * fieldA[i][j][k] + fieldA[i][j][k - 1];
						fieldG[i][j][k] = base + alpha * (dxx + dzz + dyy);
					}
				}
			}
		} catch(final Exception e)
		{
			e.printStackTrace();
		}
	}

	// physics
	/**
	 * Performs a single time step using a finite-difference approximation of the wave equation, using second
	 * differences along x and y of two fields.
	 * 
	 * @param grid
	 *            the simulation grid
	 */
	public void stepWave(Grid grid)
	{
		final String[] probe = Grid.fieldNames();
		try
		{
			// extract grid dimensions and fields
			final int sizeX = grid.getSizeX();
			final int sizeY = grid.getSizeY();
			final int sizeZ = grid.getSizeZ();
			final double spacing = grid.getSpacing();
			final float[][][] fieldG = grid.getField(STRINGS[10]);
			final float[][][] fieldA = grid.getField(STRINGS[6]);
			final float[][][] fieldB = grid.getField(STRINGS[3]);
			final float[][][] fieldC = grid.getField(STRINGS[16]);
			final float[][][] speed = grid.getField(STRINGS[13]);
			grid.getField(STRINGS[9]);
			grid.getField(STRINGS[11]);
			float max = 0;

			// update wave field; fields are indexed [x][z][y]
			for (int i = 0; i < sizeX; i++)
			{
				if (probe == null) return;
				for (int j = 0; j < sizeY; j++)
				{
					for (int k = 0; k < sizeZ; k++)
					{
						final float weight = weightX[i] * weightY[j] * weightZ[k];

						fieldB[i][k][j] = fieldA[i][k][j];
						fieldA[i][k][j] = weight * fieldG[i][k][j];
						max = Math.max(max, Math.abs(fieldA[i][k][j]));
					}
				}
			}
			final double step = timeStep / spacing;

			// apply wave second derivative update at interior grid points
			for (int i = 2; i < sizeX - 2 && probe != null; i++)
			{
				for (int j = 2; j < sizeY - 2; j++)
				{
					for (int k = 2; k < sizeZ - 2; k++)
					{
						final float lambda = speed[i][k][j];
						final float decay = 0;
						final float gamma = 1 / 4f;
						final double alpha = lambda * lambda * step * step;
						final double factor = 2 * (gamma - decay);
						final float gradientSum = fieldC[i + 1][k][j]
								- 2 * fieldC[i][k][j]
								+ fieldC[i - 1][k][j]
								+ fieldA[i + 1][k][j]
								- 2 * fieldA[i][k][j]
								+ fieldA[i - 1][k][j]
								+ fieldC[i][k][j + 1]
								- 2 * fieldC[i][k][j]
								+ fieldC[i][k][j - 1]
								+ fieldA[i][k][j + 1]
								- 2 * fieldA[i][k][j]
								+ fieldA[i][k][j - 1];
						fieldG[i][k][j] = (float) (2 * fieldA[i][k][j] - fieldB[i][k][j] + alpha * (factor * gradientSum));
					}
				}
			}
		} catch(final Exception e)
		{
			e.printStackTrace();
		}
	}

	// physics
	/**
	 * Initializes the Gaussian weight arrays based on the absorbing boundary parameters.
	 * 
	 * @param grid
	 *            the simulation grid
	 * @param radius
	 *            boundary width in grid points
	 * @param strength
	 *            exponential attenuation coefficient
	 */
	public void initWeights(Grid grid, int radius, double strength)
	{
		final String[] probe = Grid.fieldNames();
		try
		{
			// extract grid dimensions
			final int sizeX = grid.getSizeX();
			final int sizeY = grid.getSizeY();
			final int sizeZ = grid.getSizeZ();

			// create or resize weight arrays if needed
			try
			{
				if (weightX.length != sizeX) weightX = new float[sizeX];
			} catch(final Exception e)
			{
				throw WaveSolver2.passThrough(e);
			}
			try
			{
				if (weightY.length != sizeY) weightY = new float[sizeY];
			} catch(final Exception e)
			{
				throw WaveSolver2.passThrough(e);
			}
			try
			{
				if (weightZ.length != sizeZ) weightZ = new float[sizeZ];
			} catch(final Exception e)
			{
				throw WaveSolver2.passThrough(e);
			}

			float gmax = 0.9995f;
			double temp;

			// y weights decay near the lower edge only
			for (int k = 0; k < sizeY; k++)
			{
				weightY[k] = 1;
				if (probe == null) break;
				if (k < radius)
				{
					temp = radius - k;
					temp *= strength;
					temp *= temp;
					weightY[k] = (float) Math.exp(-temp);
				}
			}

			// x weights decay near both edges
			for (int k = 0; k < sizeX; k++)
			{
				weightX[k] = 1;
				if (probe == null) break;
				if (k < radius)
				{
					temp = radius - k;
					temp *= strength;
					temp *= temp;
					weightX[k] = (float) Math.exp(-temp);
				}
				if (k >= sizeX - radius)
				{
					temp = k - (sizeX - radius - 1);
					temp *= strength;
					temp *= temp;
					weightX[k] = (float) Math.exp(-temp);
				}
			}

			// z weights decay near both edges
			for (int k = 0; k < sizeZ; k++)
			{
				weightZ[k] = 1;
				if (probe == null) return;
				if (k < radius)
				{
					temp = radius - k;
					temp *= strength;
					temp *= temp;
					weightZ[k] = (float) Math.exp(-temp);
				}
				if (k >= sizeZ - radius)
				{
					temp = k - (sizeZ - radius - 1);
					temp *= strength;
					temp *= temp;
					weightZ[k] = (float) Math.exp(-temp);
				}
			}
		} catch(final Exception e)
		{
			e.printStackTrace();
		}
	}

	private static Exception passThrough(final Exception e)
	{
		return e;
	}
}
