/*
 * Holds a velocity grid in GridPaintable storage, indexed [position i][depth j], with x = xOrigin
 * + i*xSpacing and depth = yOrigin + j*ySpacing. The constructor builds a 5000 by 3000 model
 * graded from 1500 to 5000. applyDesign, fillRegion and the smoothing methods overwrite cells, and
 * each change ends with updateRange. save and load share one text layout. simulate passes a copy
 * of the grid to EikonalModel and writes out arrival times.
 */
package com.BrasaLin.Windows.Synthetic;

import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The synthetic velocity model (m/s) of the synthetic panel: a grid along the line (x, m) and down in depth
 * (m), drawn as a grid. It is generated, designed by rectangles and polygons, smoothed, kept in a text file
 * (a first line "rows columns x0 dx z0 dz", then one line of depth values per position) and simulated:
 * the first arrival times of shots along its surface.
 */
public class SyntheticDataModel extends GridPaintable
{
	public static final int POSITIONS = 201;
	public static final int DEPTHS = 101;

	public SyntheticDataModel()
	{
		super(POSITIONS, DEPTHS);
		generate(5000, 3000, 1500, 5000);
	}

	public double getX(int i) { return xOrigin + xSpacing * i; }

	public double getZ(int j) { return yOrigin + ySpacing * j; }

	public float getVelocity(int i, int j) { return values[i][j]; }

	/** A model of the given length and depth whose velocity grows linearly from top to bottom. */
	public void generate(double length, double depth, double topVelocity, double bottomVelocity)
	{
		// Dividing by rows-1 puts the last position exactly at length; for example, 5000 m over
		// 201 rows gives 25 m.
		setXAxis(0, length / (rows - 1));
		setYAxis(0, depth / (columns - 1));
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				setValue(i, j, (float) (topVelocity + (bottomVelocity - topVelocity) * j / (columns - 1)));
		updateRange();
	}

	/** Sets the velocity of the cells from x0 to x1 along the line and from depth z0 to z1. */
	public void applyDesign(double x0, double x1, double z0, double z1, double velocity)
	{
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				if (getX(i) >= x0 && getX(i) <= x1 && getZ(j) >= z0 && getZ(j) <= z1)
					setValue(i, j, (float) velocity);
		updateRange();
	}

	/** Sets the velocity of the cells inside the polygon (x, depth). */
	public void fillRegion(PolygonPaintable region, double velocity)
	{
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				if (region.contains(getX(i), getZ(j)))
					setValue(i, j, (float) velocity);
		updateRange();
	}

	/** Averages each cell over the cells within the given number of cells around it. */
	public void smooth(double radius)
	{
		smoothRegion(null, radius);
	}

	/** Smooths the cells inside the polygon only (all cells without one). */
	public void smoothRegion(PolygonPaintable region, double radius)
	{
		// The radius is in cells: 0 leaves values unchanged, and 1 averages a 3 by 3 block.
		int r = (int) Math.round(radius);
		// Averages read this copy, so cells already smoothed in this pass do not feed later ones.
		float[][] source = new float[rows][];
		for (int i = 0; i < rows; i++)
			source[i] = values[i].clone();
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < columns; j++)
			{
				// Cells outside the region keep their value, but they still feed neighbours inside
				// it.
				if (region != null && !region.contains(getX(i), getZ(j)))
					continue;
				double sum = 0;
				int count = 0;
				// The window is clipped at the grid edges and count holds the real number of
				// cells; a corner cell with radius 1 averages 4.
				for (int a = Math.max(0, i - r); a <= Math.min(rows - 1, i + r); a++)
					for (int b = Math.max(0, j - r); b <= Math.min(columns - 1, j + r); b++)
					{
						sum += source[a][b];
						count++;
					}
				setValue(i, j, (float) (sum / count));
			}
		}
		updateRange();
	}

	/**
	 * Simulates a refraction survey on the surface of the model: shots every shotSpacing metres, numbered
	 * from firstShot, recorded by receivers every receiverSpacing metres up to maxOffset; the first arrival
	 * times within the record length (s) are written to the file, one line "shot shotX receiverX time(ms)".
	 * Returns the number of times written.
	 */
	public int simulate(String fileName, double maxOffset, double recordLength, double receiverSpacing,
			double shotSpacing, int firstShot) throws IOException
	{
		double[][] velocities = new double[rows][columns];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				velocities[i][j] = values[i][j];
		// The model origin and every shot and receiver depth are given the same negated yOrigin.
		EikonalModel model = new EikonalModel(velocities, xSpacing, ySpacing, xOrigin, -yOrigin);
		double end = getX(rows - 1);
		int count = 0;
		try (PrintWriter writer = new PrintWriter(fileName))
		{
			int shot = firstShot;
			for (double sx = xOrigin; sx <= end; sx += shotSpacing, shot++)
			{
				model.prepareShot(shot, sx, 0, -yOrigin, 0, maxOffset);
				for (double rx = xOrigin; rx <= end; rx += receiverSpacing)
				{
					// Receivers beyond maxOffset are skipped before any travel time is computed.
					if (Math.abs(rx - sx) > maxOffset)
						continue;
					float time = model.travelTime(shot, rx, 0, -yOrigin);
					// recordLength is in seconds and times are in ms; for example, 2 s keeps times
					// up to 2000 ms.
					if (time > 1000.0 * recordLength)
						continue;
					writer.println(shot + " " + sx + " " + rx + " " + time);
					count++;
				}
			}
		}
		return count;
	}

	public void save(String fileName) throws IOException
	{
		try (PrintWriter writer = new PrintWriter(fileName))
		{
			writer.println(rows + " " + columns + " " + xOrigin + " " + xSpacing + " " + yOrigin + " " + ySpacing);
			for (int i = 0; i < rows; i++)
			{
				StringBuilder line = new StringBuilder();
				for (int j = 0; j < columns; j++)
					line.append(j == 0 ? "" : " ").append(values[i][j]);
				writer.println(line);
			}
		}
	}

	public void load(String fileName) throws IOException
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			String[] head = reader.readLine().trim().split("\\s+");
			// A file with a different grid size is rejected before any value is read. The axes
			// come from the file itself.
			if (Integer.parseInt(head[0]) != rows || Integer.parseInt(head[1]) != columns)
				throw new IOException(fileName + ": not a " + rows + "x" + columns + " synthetic model");
			setXAxis(Double.parseDouble(head[2]), Double.parseDouble(head[3]));
			setYAxis(Double.parseDouble(head[4]), Double.parseDouble(head[5]));
			for (int i = 0; i < rows; i++)
			{
				String[] line = reader.readLine().trim().split("\\s+");
				for (int j = 0; j < columns; j++)
					setValue(i, j, Float.parseFloat(line[j]));
			}
		}
		// A parse failure part-way leaves the earlier rows already overwritten, and updateRange is
		// not reached.
		updateRange();
	}
}
