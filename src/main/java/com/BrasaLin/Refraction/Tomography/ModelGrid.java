/*
 * Holds a vertical section of slowness cells and times a path through it in two ways. setReceiverZ
 * runs a priority-queue shortest-path search over the cell centres, using a 16-move stencil, from
 * the source row of the first column to the receiver row of the last. It records the time together
 * with the nodes crossed and the ray length given to each. computeResult instead hands the section
 * to the eikonal solver, mirrored so that the last column becomes the surface, and reads the time
 * at receiverOffset. The solved model is cached in solver and reused until smooth clears it. Set
 * sourceDepth before setReceiverZ and receiverOffset before computeResult.
 */
package com.BrasaLin.Refraction.Tomography;

import java.util.Arrays;
import java.util.PriorityQueue;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;

/**
 * A vertical section of slowness cells (1000 / velocity) between a source and a receiver.
 * Columns run along the line, from x = left in steps of spacing; rows run down from the
 * elevation top in steps of spacing. The source stands in the first column, the receiver in
 * the last one; the first-arrival time between them is found as the shortest path through
 * the cell centres.
 */
public class ModelGrid
{
	/** Slowness of each cell, by row then column. */
	public float[][] cells;
	/** Index of the tomography grid cell each section cell was sampled from, or -1. */
	public int[][] sources;
	public double spacing;
	public double left;
	public double top = 0.0;
	public int cols;
	public int rows;
	public int lastRow;

	public float sourceDepth;
	public float receiverDepth;
	public float observedTime;

	/** The time from source to receiver found by the last setReceiverZ, in ms. */
	public double travelTime;

	/** The cells crossed by the last ray, with the length of ray in each. */
	public int cellCount = 0;
	public int[] pathRows = new int[0];
	public int[] pathCols = new int[0];
	public double[] pathLengths = new double[0];

	// The stencil of node-to-node moves: the 8 neighbours and the knight moves.
	private static final int[][] MOVES = {
		{0, 1}, {1, 0}, {0, -1}, {-1, 0}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1},
		{1, 2}, {2, 1}, {-1, 2}, {-2, 1}, {1, -2}, {2, -1}, {-1, -2}, {-2, -1}
	};

	/** The receiver's distance from the source along the rows, set by setSpacing. */
	public double receiverOffset;
	/** The time (ms) from the surface source to the receiver found by computeResult. */
	public double result;
	/** The section timed from the surface source by computeResult, kept until smooth changes the cells. */
	protected EikonalModel solver;

	public ModelGrid(double spacing, double left, int cols, int rows)
	{
		this.spacing = spacing;
		this.left = left;
		this.cols = cols;
		this.rows = rows;
		// lastRow bounds rowOf and the node grid of both timing methods.
		this.lastRow = rows - 1;
		this.cells = new float[rows][cols];
		this.sources = new int[rows][cols];
	}

	public void setSourceDepth(float sourceDepth)
	{
		this.sourceDepth = sourceDepth;
	}

	protected int rowOf(double z)
	{
		// Rows count downward from top. With top 0 and spacing 5, an elevation of -12 gives
		// round(2.4) = 2. Values above top or below the last row are clamped onto the grid.
		int row = (int)Math.round((top - z) / spacing);
		return Math.max(0, Math.min(row, lastRow));
	}

	/**
	 * Sets the receiver's elevation and the time observed there, and finds the travel time
	 * and the ray from the source (first column) to the receiver (last column).
	 */
	public void setReceiverZ(double receiverDepth, float observedTime)
	{
		try
		{
			this.receiverDepth = (float)receiverDepth;
			this.observedTime = observedTime;
			int nRows = lastRow + 1;
			int startRow = rowOf(sourceDepth);
			int endRow = rowOf(receiverDepth);
			int endCol = cols - 1;

			double[] times = new double[nRows * cols];
			int[] previous = new int[nRows * cols];
			// MAX_VALUE marks nodes not yet reached. A -1 in previous ends the walk back at the
			// start node.
			Arrays.fill(times, Double.MAX_VALUE);
			Arrays.fill(previous, -1);
			// Entries are {time, node}. Outdated entries stay in the queue and are skipped when
			// polled, because their time exceeds the node's current best.
			PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
			int start = startRow * cols;
			times[start] = 0.0;
			queue.add(new double[] {0.0, start});
			int end = endRow * cols + endCol;

			while (!queue.isEmpty())
			{
				double[] head = queue.poll();
				int node = (int)head[1];
				if (head[0] > times[node]) continue;
				// Once the receiver is polled its time cannot drop further while slowness is
				// non-negative, so the search ends there.
				if (node == end) break;
				int row = node / cols;
				int col = node % cols;
				for (int[] move : MOVES)
				{
					int r = row + move[0];
					int c = col + move[1];
					if (r < 0 || r >= nRows || c < 0 || c >= cols) continue;
					// The move length is 1, √2 or √5 times spacing for side, diagonal and knight
					// moves; with spacing 10 a knight move is 22.36.
					double length = spacing * Math.sqrt(move[0] * move[0] + move[1] * move[1]);
					// A segment's time is its length times the mean slowness of its two end cells.
					// Example: slownesses 0.5 and 0.25 over a length of 10 give 3.75.
					double time = times[node] + length * 0.5 * (cells[row][col] + cells[r][c]);
					int next = r * cols + c;
					if (time < times[next])
					{
						times[next] = time;
						previous[next] = node;
						queue.add(new double[] {time, next});
					}
				}
			}
			travelTime = times[end];

			// Walk the ray back, giving each node half of each segment that touches it.
			int count = 0;
			// Counts the nodes by following previous links from the receiver back to the start,
			// which holds -1.
			for (int node = end; node >= 0; node = previous[node]) count++;
			pathRows = new int[count];
			pathCols = new int[count];
			pathLengths = new double[count];
			// The arrays are filled back to front so that they run from source to receiver.
			int i = count - 1;
			for (int node = end; node >= 0; node = previous[node], i--)
			{
				pathRows[i] = node / cols;
				pathCols[i] = node % cols;
			}
			// Half of each segment goes to each of its end nodes, so inner nodes collect from two
			// segments and the two ends from one. Example: two horizontal steps at spacing 10 give
			// lengths 5, 10 and 5.
			for (i = 0; i + 1 < count; i++)
			{
				double dr = pathRows[i + 1] - pathRows[i];
				double dc = pathCols[i + 1] - pathCols[i];
				double half = 0.5 * spacing * Math.sqrt(dr * dr + dc * dc);
				pathLengths[i] += half;
				pathLengths[i + 1] += half;
			}
			cellCount = count;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Blends each cell with the mean of its neighbours by the magnitude of weight (one pass).
	 */
	public void smooth(float weight)
	{
		try
		{
			// Dropping the solver makes the next computeResult rebuild it from the smoothed cells.
			solver = null;
			float w = Math.abs(weight);
			int nRows = lastRow + 1;
			float[][] source = new float[nRows][];
			// Neighbours are read from a copy, so each cell blends with the old values and the
			// result does not depend on the loop order.
			for (int r = 0; r < nRows; r++) source[r] = cells[r].clone();
			for (int r = 0; r < nRows; r++)
				for (int c = 0; c < cols; c++)
				{
					double sum = 0.0;
					int n = 0;
					for (int dr = -1; dr <= 1; dr++)
						for (int dc = -1; dc <= 1; dc++)
						{
							int rr = r + dr, cc = c + dc;
							if ((dr != 0 || dc != 0) && rr >= 0 && rr < nRows && cc >= 0 && cc < cols)
							{
								sum += source[rr][cc];
								n++;
							}
						}
					// A weight of 0 leaves a cell unchanged and 1 replaces it with its neighbours'
					// mean. Example: w 0.5, cell 2 and neighbour mean 4 give 3. Edge and corner
					// cells average only the 5 or 3 neighbours they have.
					if (n > 0) cells[r][c] = (float)((1.0f - w) * source[r][c] + w * sum / n);
				}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Sets the distance of the receiver from the source, along the rows of the surface column. */
	public void setSpacing(float receiverOffset)
	{
		this.receiverOffset = receiverOffset;
	}

	/**
	 * Times the section from a source at the surface (row 0 of the last column) with the eikonal
	 * solver, timing the whole section until no time changes, and stores in result the time (ms)
	 * at the receiver (receiverOffset along the surface column). The solved times serve the
	 * following receivers until smooth changes the cells.
	 */
	public void computeResult(float tolerance, int maxSweeps)
	{
		try
		{
			int nRows = lastRow + 1;
			if (solver == null)
			{
				// the solver's x runs along the rows, its depth down from the surface column
				double[][] velocities = new double[nRows][cols];
				for (int r = 0; r < nRows; r++)
					for (int c = 0; c < cols; c++)
						velocities[r][cols - 1 - c] = 1000.0 / cells[r][c];
				solver = new EikonalModel(velocities, spacing, spacing, 0.0, 0.0);
				// Shot 0 is placed at the solver origin, which is row 0 of the section's last
				// column.
				solver.prepareShot(0, 0.0, 0.0, 0.0, 0.0, 0.0);
			}
			// The offset is clamped to the section's length along the rows. Example: 5 rows at
			// spacing 10 clamp an offset of 55 to 40.
			double x = Math.max(0.0, Math.min(receiverOffset, lastRow * spacing));
			result = solver.travelTime(0, x, 0.0, 0.0);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
