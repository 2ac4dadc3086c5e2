/*
 * A plain holder for one sample's position index, world coordinates and grid cell, with public
 * fields and no behaviour.
 */
package com.BrasaLin.Math;

/**
 * One sample taken along a line through a sample grid: its place on the line, its
 * coordinates and the grid cell it falls in.
 */
public class SamplePoint
{
    public int index = 0;
    public double x = 0.0;
    public double y = 0.0;
    public int cellX = 0;
    public int cellY = 0;
}
