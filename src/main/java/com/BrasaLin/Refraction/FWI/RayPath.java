/*
 * Holds per-sample arrays along a straight map line for ray tracing. setLine sets the geometry and
 * resizes every array to segmentCount + 1 points, and other code then fills them in. The slowness
 * and weight arrays hold depthCount entries per point.
 */
package com.BrasaLin.Refraction.FWI;

/**
 * A straight ray between two map points, sampled in steps of the model's depth bin size,
 * with the model column (slowness and weight by depth) and cell location that
 * TravelTimeModel.traceRay stores at each sample point (0..segmentCount).
 */
public class RayPath
{
    /**
     * Spacing along the line; a value of zero or less makes setLine produce a single point.
     */
    public double stepSize;
    public int depthCount;
    public boolean useDelay;

    public int segmentCount = 0;
    public double[] pointX = new double[0];
    public double[] pointY = new double[0];
    public float[] travelTime = new float[0];
    public float[] arrivalDepth = new float[0];
    public float[] arrival = new float[0];
    public float[][] slowness = new float[0][];
    public float[][] weights = new float[0][];
    public boolean[] validX = new boolean[0];
    public boolean[] validY = new boolean[0];
    public boolean[] hasNextX = new boolean[0];
    public boolean[] hasNextY = new boolean[0];
    public float[] weightX = new float[0];
    public float[] weightY = new float[0];
    public float[] fractionX = new float[0];
    public float[] fractionY = new float[0];
    public int[] cellX = new int[0];
    public int[] cellY = new int[0];
    public int[] cellX1 = new int[0];
    public int[] cellY1 = new int[0];

    public RayPath(double stepSize, double originZ, int depthCount)
    {
        this.stepSize = stepSize;
        this.depthCount = depthCount;
    }

    /** Samples the line from (x0, y0) to (x1, y1); a line shorter than no step gets no segment. */
    public void setLine(double x0, double y0, double x1, double y1)
    {
        double length = Math.hypot(x1 - x0, y1 - y0);
        // Rounded up so that no step is longer than stepSize: a 25 m line with 10 m steps gives 3
        // segments and points at 0, 8.33, 16.67 and 25 m.
        segmentCount = length > 0.0 && stepSize > 0.0 ? (int)Math.ceil(length / stepSize) : 0;
        int n = segmentCount + 1;
        pointX = new double[n];
        pointY = new double[n];
        for (int i = 0; i < n; i++)
        {
            // With zero segments the only point is the start.
            double f = segmentCount == 0 ? 0.0 : (double)i / segmentCount;
            pointX[i] = x0 + f * (x1 - x0);
            pointY[i] = y0 + f * (y1 - y0);
        }
        // Every array is reallocated and zeroed on each call, so values from an earlier line are
        // discarded.
        travelTime = new float[n];
        arrivalDepth = new float[n];
        arrival = new float[n];
        slowness = new float[n][depthCount];
        weights = new float[n][depthCount];
        validX = new boolean[n];
        validY = new boolean[n];
        hasNextX = new boolean[n];
        hasNextY = new boolean[n];
        weightX = new float[n];
        weightY = new float[n];
        fractionX = new float[n];
        fractionY = new float[n];
        cellX = new int[n];
        cellY = new int[n];
        cellX1 = new int[n];
        cellY1 = new int[n];
    }
}
