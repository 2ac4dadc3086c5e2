/*
 * Float grid with an origin and cell sizes. Negative column or row counts become 0, which gives
 * empty arrays.
 */
package com.BrasaLin.Math;

/**
 * A sample grid holding one float value per cell, data[column][row].
 */
public class FloatGrid extends SampleGrid2
{
    protected float[][] data;

    public FloatGrid(double originX, double originY, double cellWidth, double cellHeight, int columns, int rows)
    {
        this.originX = originX;
        this.originY = originY;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.columns = Math.max(columns, 0);
        this.rows = Math.max(rows, 0);
        this.data = new float[this.columns][this.rows];
    }

    public void fill(float value)
    {
        // Each column array is filled in place.
        for (float[] column : data)
            java.util.Arrays.fill(column, value);
    }

    public float[][] getData()
    {
        // Returns the live array, so writes through it change the grid.
        return data;
    }
}
