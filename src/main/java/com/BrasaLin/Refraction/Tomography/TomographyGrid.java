package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The project's tomography model: a block of cubic cells holding slowness (1000 / velocity),
 * x and y from the origin, elevation down from top. Rays between sources and receivers are
 * traced through it and their residuals update it.
 */
public class TomographyGrid
{
	/** The residual statistics of one shot or receiver (by its row index). */
	public static class Cell
	{
		public int index;
		public int count = 0;
		public double sum = 0.0;
		public double sum2 = 0.0;
		public double average = 0.0;

		public Cell(int index)
		{
			this.index = index;
		}

		public void add(float value)
		{
			count++;
			sum += value;
			sum2 += value * value;
		}
	}

	private static String[] labels;

	public static String[] getLabels()
	{
		return labels;
	}

	public double originX;
	public double originY;
	public double top;
	public double cellSize;
	public int nx;
	public int ny;
	public int nz;
	/** Slowness by x, y, then elevation index. */
	public float[][][] slowness;

	/** Residual statistics of the shots and the receivers. */
	public HashMap_Integers<Cell> cells = new HashMap_Integers<Cell>();
	public HashMap_Integers<Cell> receiverCells = new HashMap_Integers<Cell>();

	/** The centre of the cell chosen by selectCell. */
	public double offsetX;
	public double offsetY;
	public double currentTime;

	/** The time found by the last computeTravelTime, in ms, and the cells its ray crossed. */
	public double travelTime;
	protected int rayCount = 0;
	protected int[] rayCells = new int[64];
	protected double[] rayLengths = new double[64];

	public TomographyGrid(double originX, double originY, double top, double cellSize, int nx, int ny, int nz)
	{
		this.originX = originX;
		this.originY = originY;
		this.top = top;
		this.cellSize = cellSize;
		this.nx = nx;
		this.ny = ny;
		this.nz = nz;
		this.slowness = new float[nx][ny][nz];
	}

	/** A copy with its own slowness values, for one tracing thread. */
	public TomographyGrid(TomographyGrid other)
	{
		this(other.originX, other.originY, other.top, other.cellSize, other.nx, other.ny, other.nz);
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				System.arraycopy(other.slowness[i][j], 0, slowness[i][j], 0, nz);
	}

	public double getCellSize() { return cellSize; }
	public double getWidth() { return nx * cellSize; }
	public double getHeight() { return ny * cellSize; }
	public int getShotCount() { return nx; }
	public int getTraceCount() { return ny; }
	public int getSampleCount() { return nz; }
	public float[][][] getTraces() { return slowness; }

	public void selectCell(int i, int j, int k)
	{
		offsetX = originX + (i + 0.5) * cellSize;
		offsetY = originY + (j + 0.5) * cellSize;
		currentTime = top - (k + 0.5) * cellSize;
	}

	/** The flat index of the cell holding a point, or -1 outside the grid. */
	public int cellIndex(double x, double y, double z)
	{
		int i = (int)Math.floor((x - originX) / cellSize);
		int j = (int)Math.floor((y - originY) / cellSize);
		int k = (int)Math.floor((top - z) / cellSize);
		if (i < 0 || i >= nx || j < 0 || j >= ny) return -1;
		k = Math.max(0, Math.min(k, nz - 1));
		return (i * ny + j) * nz + k;
	}

	protected float slownessAt(int index)
	{
		return slowness[index / (ny * nz)][(index / nz) % ny][index % nz];
	}

	protected void addSlowness(int index, float delta)
	{
		slowness[index / (ny * nz)][(index / nz) % ny][index % nz] += delta;
	}

	/**
	 * The time along the straight ray from source to receiver, summed in steps of a quarter
	 * cell; the cells crossed are kept for updateRay.
	 */
	public void computeTravelTime(double x1, double y1, double z1, double x2, double y2, double z2)
	{
		try
		{
			double dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
			double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
			int steps = Math.max(1, (int)Math.ceil(4.0 * length / cellSize));
			double step = length / steps;
			travelTime = 0.0;
			rayCount = 0;
			for (int s = 0; s < steps; s++)
			{
				double f = (s + 0.5) / steps;
				int index = cellIndex(x1 + f * dx, y1 + f * dy, z1 + f * dz);
				if (index < 0) continue;
				travelTime += step * slownessAt(index);
				if (rayCount > 0 && rayCells[rayCount - 1] == index)
				{
					rayLengths[rayCount - 1] += step;
					continue;
				}
				if (rayCount == rayCells.length)
				{
					rayCells = java.util.Arrays.copyOf(rayCells, 2 * rayCount);
					rayLengths = java.util.Arrays.copyOf(rayLengths, 2 * rayCount);
				}
				rayCells[rayCount] = index;
				rayLengths[rayCount++] = step;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Spreads the residual of the last ray over its cells in proportion to the length in each
	 * (a Kaczmarz step), damped by weight / (weight + 1).
	 */
	public void updateRay(float observedTime, float weight)
	{
		double norm = 0.0;
		for (int c = 0; c < rayCount; c++) norm += rayLengths[c] * rayLengths[c];
		if (norm <= 0.0) return;
		double factor = (weight / (weight + 1.0)) * (observedTime - travelTime) / norm;
		for (int c = 0; c < rayCount; c++)
			addSlowness(rayCells[c], (float)(factor * rayLengths[c]));
	}

	/**
	 * Samples the vertical section from source to receiver into the model grid, one column per
	 * cell size along the line, one row per cell down from the grid's top.
	 */
	public void prepareGrid(ModelGrid model, double x1, double y1, double x2, double y2)
	{
		try
		{
			double dx = x2 - x1, dy = y2 - y1;
			double length = Math.sqrt(dx * dx + dy * dy);
			int cols = 2 + (int)Math.ceil(length / cellSize);
			if (model.cells.length != nz || model.cols != cols)
			{
				model.cells = new float[nz][cols];
				model.sources = new int[nz][cols];
			}
			model.cols = cols;
			model.rows = nz;
			model.lastRow = nz - 1;
			model.left = 0.0;
			model.top = top - 0.5 * cellSize;
			model.spacing = length / (cols - 1);
			if (model.spacing <= 0.0) model.spacing = cellSize;
			for (int c = 0; c < cols; c++)
			{
				double f = c / (double)(cols - 1);
				for (int k = 0; k < nz; k++)
				{
					int index = cellIndex(x1 + f * dx, y1 + f * dy, top - (k + 0.5) * cellSize);
					model.sources[k][c] = index;
					model.cells[k][c] = index < 0 ? 0.0F : slownessAt(index);
				}
			}
			// The section's rows are cell-size apart while its columns are spacing apart; scale the
			// rows' elevations to the section's spacing so one step is one spacing both ways.
			if (model.spacing != cellSize)
			{
				int rows = Math.max(1, (int)Math.ceil(nz * cellSize / model.spacing));
				float[][] cells = new float[rows][cols];
				int[][] sources = new int[rows][cols];
				for (int r = 0; r < rows; r++)
				{
					int k = Math.min(nz - 1, (int)((r * model.spacing + 0.5 * cellSize) / cellSize));
					cells[r] = model.cells[k].clone();
					sources[r] = model.sources[k].clone();
				}
				model.cells = cells;
				model.sources = sources;
				model.rows = rows;
				model.lastRow = rows - 1;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Spreads the residual of the model grid's last ray over the grid cells it was sampled from,
	 * then smooths each updated cell towards the mean of the cells within smoothing cells of it
	 * at its elevation.
	 */
	public void updateCell(ModelGrid model, float observedTime, float weight, int smoothing, float smoothingWeight)
	{
		try
		{
			double norm = 0.0;
			for (int c = 0; c < model.cellCount; c++) norm += model.pathLengths[c] * model.pathLengths[c];
			if (norm <= 0.0) return;
			double factor = (weight / (weight + 1.0)) * (observedTime - model.travelTime) / norm;
			for (int c = 0; c < model.cellCount; c++)
			{
				int index = model.sources[model.pathRows[c]][model.pathCols[c]];
				if (index < 0) continue;
				addSlowness(index, (float)(factor * model.pathLengths[c]));
			}
			for (int c = 0; c < model.cellCount; c++)
			{
				int index = model.sources[model.pathRows[c]][model.pathCols[c]];
				if (index < 0) continue;
				int i = index / (ny * nz), j = (index / nz) % ny, k = index % nz;
				double sum = 0.0;
				int count = 0;
				for (int a = Math.max(0, i - smoothing); a <= Math.min(nx - 1, i + smoothing); a++)
					for (int b = Math.max(0, j - smoothing); b <= Math.min(ny - 1, j + smoothing); b++)
					{
						sum += slowness[a][b][k];
						count++;
					}
				slowness[i][j][k] = (float)((1.0 - smoothingWeight) * slowness[i][j][k] + smoothingWeight * sum / count);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** The elevation found by the last setDepth. */
	public double sampledDepth;

	/**
	 * Finds the elevation of the top of the model at (x, y): the top of the first cell down the
	 * column holding a slowness when skipEmpty is set, else the grid's top. Outside the grid the
	 * column is clamped to the nearest one when clamp is set, else the grid's top is taken.
	 */
	public void setDepth(double x, double y, boolean clamp, boolean skipEmpty)
	{
		sampledDepth = top;
		int i = (int)Math.floor((x - originX) / cellSize);
		int j = (int)Math.floor((y - originY) / cellSize);
		if (clamp)
		{
			i = Math.max(0, Math.min(i, nx - 1));
			j = Math.max(0, Math.min(j, ny - 1));
		}
		if (!skipEmpty || i < 0 || i >= nx || j < 0 || j >= ny) return;
		for (int k = 0; k < nz; k++)
			if (slowness[i][j][k] > 0.0f)
			{
				sampledDepth = top - k * cellSize;
				return;
			}
	}

	/** A section model sized for this grid. */
	public ModelGrid createModelGrid()
	{
		return new ModelGrid(cellSize, 0.0, 2, nz);
	}

	/** The shot statics have been written to the project: their residuals are spent. */
	public void commitShotStatics()
	{
		cells.clear();
	}

	/** The receiver statics have been written to the project: their residuals are spent. */
	public void commitReceiverStatics()
	{
		receiverCells.clear();
	}
}
