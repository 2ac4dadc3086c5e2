/*
 * Holds a copy of a 3D slowness volume taken from Settings, with per-cell sums and bounds and a 2D
 * mask marking which inline/crossline cells lie inside a polygon. initialize must run first: it
 * sizes the grid from the settings, builds the mask, copies the volumes and sets the sums and
 * bounds by mask. interpolateSlices and interpolateSlicesInverted fill a caller's volume one z
 * slice at a time, spreading values from one side of the mask into the other through
 * interpolateUnknown. exportData writes the held values back into the settings' slowness array.
 */
package com.BrasaLin.Refraction.Tomography.VNS;

import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

public class TomographyGrid
{
	/**
	 * Grid dimensions, set from Settings in initialize and again in exportData; arrays here are
	 * indexed [x][y] or [x][y][z] within them.
	 */
	protected int xSize = 0;
	protected int ySize = 0;
	protected int zSize = 0;
	protected float[][][] values;
	protected float[][][] sums;
	protected float[][][] minBounds;
	protected float[][][] maxBounds;
	protected float maxDistance = 10.0f;
	protected float weightFactor = 9.0f;
	/**
	 * True where the cell's position lies inside the polygon given to initialize; one mask serves
	 * every z level.
	 */
	protected boolean[][] mask;
	protected int noDataValue = -9999;
	
	// Fills unknown cells that border known ones with an inverse-distance weighted
	// average of the known cells, widening the window on each pass until none are left.
	protected void interpolateUnknown(boolean[][] unknownGrid, float[][] valueGrid)
	{
		try
		{
			int i,j,iLocal,jLocal,iMin,iMax,jMin,jMax;
			int windowSize, count, neighbors;
			boolean[][] originallyFilledGrid;
			float weight, totalWeightedValue, totalWeight;
			float weightI, weightJ;
						
			windowSize = 2;
			originallyFilledGrid = new boolean[xSize][ySize];
			while(true)
			{	
				count = 0;
				// The snapshot is taken before each pass, so cells filled during a pass neither
				// count as neighbours nor feed averages until the next pass, and the fill grows
				// one ring per pass whatever the scan order.
				for(i = 0; i < xSize; i++)
					for(j = 0; j < ySize; j++)
						originallyFilledGrid[i][j] = unknownGrid[i][j];
				for(i = 0; i < xSize; i++)
					for(j = 0; j < ySize; j++)
					{
						if(unknownGrid[i][j] == false)
						{
							count++;
							iMin = Math.max(i-1,0);
							iMax = Math.min(i+1,xSize-1);
							jMin = Math.max(j-1,0);
							jMax = Math.min(j+1,ySize-1);
							
							neighbors = 0;
							// A cell is filled only if some cell in its 3x3 neighbourhood already
							// had a value at the start of the pass.
							for(iLocal = iMin; iLocal <= iMax; iLocal++)
								for(jLocal = jMin; jLocal <= jMax; jLocal++)
									if(originallyFilledGrid[iLocal][jLocal])
										neighbors++;
							
							if(neighbors > 0)
							{
								unknownGrid[i][j] = true;
								totalWeightedValue = 0.0f;
								// Starting just above zero keeps the division finite.
								totalWeight = 1e-20f;
								
								iMin = Math.max(i-windowSize,0);
								iMax = Math.min(i+windowSize,xSize-1);
								jMin = Math.max(j-windowSize,0);
								jMax = Math.min(j+windowSize,ySize-1);
																
								for(iLocal = iMin; iLocal <= iMax; iLocal++)
								{
									// Weight falls with the square of each axis offset: for cell
									// (5,5) with window 2, known 10 at (5,6) weighs 1*0.25 and
									// known 4 at (7,5) weighs 1/9, giving (2.5+0.444)/0.361 ≈
									// 8.15.
									weightI = (1.0f / (1.0f + Math.abs(i - iLocal)));
									for(jLocal = jMin; jLocal <= jMax; jLocal++)
									{
										weightJ = (1.0f / (1.0f + Math.abs(j - jLocal)));
										if(originallyFilledGrid[iLocal][jLocal])
										{
											weight = weightI * weightI * weightJ * weightJ;
											totalWeightedValue += weight * valueGrid[iLocal][jLocal];
											totalWeight += weight;
										}
									}
								}
								
								valueGrid[i][j] = totalWeightedValue / totalWeight;
							}
						}												
					}
								
				// count is how many cells were empty at the start of the pass; zero means all are
				// filled and xSize*ySize means nothing was known to spread, and either ends the
				// loop, otherwise the window widens by one.
				if(count >= 1 && count < xSize * ySize)
					windowSize++;
				else
					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void interpolateSlices(float[][][] completeTomographyGrid)
	{
		try
		{
			int z,i,j;
			boolean[][] slice;
			float[][] valueGrid;
			
			// slice and valueGrid are reused for every z level and fully reloaded before each
			// call.
			slice = new boolean[xSize][ySize];
			valueGrid = new float[xSize][ySize];
			
			for(z = 0; z < zSize; z++)
			{
				for(i = 0; i < xSize; i++)
					for(j = 0; j < ySize; j++)
					{
						// Cells inside the polygon are the known ones here, so values spread
						// outward and replace what the volume held outside it.
						slice[i][j] = mask[i][j];
						valueGrid[i][j] = completeTomographyGrid[i][j][z];
					}
							
				interpolateUnknown(slice, valueGrid);
				
				for(i = 0; i < xSize; i++)
					for(j = 0; j < ySize; j++)
					{
						completeTomographyGrid[i][j][z] = valueGrid[i][j];
					}
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void interpolateSlicesInverted(float[][][] completeTomographyGrid)
	{
		try
		{
			int z,i,j;
			boolean[][] slice;
			float[][] valueGrid;
			
			slice = new boolean[xSize][ySize];
			valueGrid = new float[xSize][ySize];
			
			for(z = 0; z < zSize; z++)
			{
				for(i = 0; i < xSize; i++)
					for(j = 0; j < ySize; j++)
					{
						// The mask is negated, so values outside the polygon spread inward and
						// replace what was inside.
						slice[i][j] = !mask[i][j];
						valueGrid[i][j] = completeTomographyGrid[i][j][z];
					}
							
				interpolateUnknown(slice, valueGrid);
				
				for(i = 0; i < xSize; i++)
					for(j = 0; j < ySize; j++)
					{
						completeTomographyGrid[i][j][z] = valueGrid[i][j];
					}
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void initialize(PolygonPaintable poly, Settings settings)
	{
		try
		{
			int i,j,k;
			
			xSize = settings.getNumInlines();
			ySize = settings.getNumCrosslines();
			zSize = settings.getSizeZ();
			
			mask = new boolean[xSize][ySize];
			for(i = 0; i < xSize; i++)
				for(j = 0; j < ySize; j++)
				{
					// This call sets settings.currentX and settings.currentY, which the next line reads.
					settings.setCell(i, j);
					mask[i][j] = poly.contains(settings.currentX,settings.currentY);
				}
						
			// Each volume is copied, so edits here do not reach the settings' arrays until
			// exportData; each must be at least xSize by ySize by zSize.
			values = copy3D(settings.getSlownessVolume());
			sums = copy3D(settings.getSums());
			minBounds = copy3D(settings.getMinBounds());
			maxBounds = copy3D(settings.getMaxBounds());
			
			// Inside the polygon, sums and both bounds become 0 at every depth; outside they
			// become 20.
			for(i = 0; i < xSize; i++)
				for(j = 0; j < ySize; j++)
					if(mask[i][j])
						for(k = 0; k < zSize; k++)
						{
							minBounds[i][j][k] = 0.0f;
							maxBounds[i][j][k] = 0.0f;
							sums[i][j][k] = 0.0f;
						}
					else
						for(k = 0; k < zSize; k++)
						{
							minBounds[i][j][k] = 20.0f;
							maxBounds[i][j][k] = 20.0f;
							sums[i][j][k] = 20.0f;
						}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void exportData(Settings settings)
	{
		try
		{
			int i,j,k;
			
			xSize = settings.getNumInlines();
			ySize = settings.getNumCrosslines();
			zSize = settings.getSizeZ();
			// The settings' own array is overwritten in place; values must already be set by
			// initialize, or the null access is caught and printed.
			float[][][] temp = settings.getSlownessVolume();
										
			for(i = 0; i < xSize; i++)
				for(j = 0; j < ySize; j++)
						for(k = 0; k < zSize; k++)
							temp[i][j][k] = values[i][j][k];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected float[][] copy2D(float[][] source)
	{
		try
		{
			int xDrawSize,yDrawSize,x,y;
			float[][] dest;
			
			xDrawSize = source.length;
			// Every row is assumed as long as row 0; an empty outer array throws, is caught, and
			// null is returned.
			yDrawSize = source[0].length;
			dest = new float[xDrawSize][yDrawSize];
			
			for(x = 0; x < xDrawSize; x++)
				for(y = 0; y < yDrawSize; y++)
					dest[x][y] = source[x][y];
			
			return(dest);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return(null);
	}
	
	protected float[][][] copy3D(float[][][] source)
	{
		try
		{
			int xDrawSize,yDrawSize,zDrawSize,x,y,z;
			float[][][] dest;
			
			xDrawSize = source.length;
			// Sizes come from the first row and first column, so the source must be rectangular;
			// an empty level throws, is caught, and null is returned.
			yDrawSize = source[0].length;
			zDrawSize = source[0][0].length;
			
			dest = new float[xDrawSize][yDrawSize][zDrawSize];
			
			for(x = 0; x < xDrawSize; x++)
				for(y = 0; y < yDrawSize; y++)
					for(z = 0; z < zDrawSize; z++)
						dest[x][y][z] = source[x][y][z];
			
			return(dest);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return(null);
	}
	
	protected double[][][] copyDouble3D(double[][][] source)
	{
		try
		{
			int xDrawSize,yDrawSize,zDrawSize,x,y,z;
			double[][][] dest;
			
			// Works as copy3D does, for double volumes.
			xDrawSize = source.length;
			yDrawSize = source[0].length;
			zDrawSize = source[0][0].length;
			
			dest = new double[xDrawSize][yDrawSize][zDrawSize];
			
			for(x = 0; x < xDrawSize; x++)
				for(y = 0; y < yDrawSize; y++)
					for(z = 0; z < zDrawSize; z++)
						dest[x][y][z] = source[x][y][z];
			
			return(dest);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return(null);
	}
}
