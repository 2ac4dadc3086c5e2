package com.BrasaLin.Refraction;

import java.util.ArrayList;

/**
 * The refraction moveout model: moveout trends (time against offset) at map locations, or a
 * linear moveout at one velocity, giving the time of a refracted arrival by location and offset.
 */
public class RefractionModel
{
	/** The layers the model draws in: the branches over the traces, the trend locations on the map. */
	public enum DrawMode { Branch, Map }

	/** A depth range. */
	public static class Range
	{
		public double start;
		public double end;
	}

	/** The moveout trend at one location. */
	public static class Trend
	{
		public double x;
		public double y;
		public float[] offsets;
		public float[] times;
	}

	/** Times follow the sample's position at the rate (units per second). */
	public boolean timed = false;
	public double rate = 1000.0;

	/** Times are added from the trend over the depth range. */
	public boolean hasRange = false;
	public Range range = new Range();

	/** Moveout is linear at moveoutVelocity, or taken from the trends. */
	public boolean linearMoveout = false;
	public boolean modelMoveout = true;
	public double moveoutVelocity = 2000.0;

	protected final ArrayList<Trend> trends = new ArrayList<Trend>();
	protected double trendX;
	protected double trendY;

	public void clearTrends()
	{
		trends.clear();
	}

	/** The location that the next setTrend belongs to. */
	public void setTrendLocation(double x, double y)
	{
		trendX = x;
		trendY = y;
	}

	/** Stores the first count offsets (ascending) and times as the trend at the set location. */
	public void setTrend(int count, float[] offsets, float[] times)
	{
		Trend trend = new Trend();
		trend.x = trendX;
		trend.y = trendY;
		trend.offsets = java.util.Arrays.copyOf(offsets, count);
		trend.times = java.util.Arrays.copyOf(times, count);
		trends.add(trend);
	}

	/**
	 * The arrival time in ms at an offset: offset / moveoutVelocity for a linear moveout, else the
	 * trend nearest to (x, y), between its offsets when interpolate is set (else at the nearest
	 * offset), held flat beyond its ends; 0 without a trend.
	 */
	public float getTime(double x, double y, double offset, boolean interpolate)
	{
		if (linearMoveout)
			return (float)(1000.0 * Math.abs(offset) / moveoutVelocity);
		Trend nearest = null;
		double best = Double.MAX_VALUE;
		for (Trend trend : trends)
		{
			double d = (trend.x - x) * (trend.x - x) + (trend.y - y) * (trend.y - y);
			if (d < best && trend.offsets.length > 0)
			{
				best = d;
				nearest = trend;
			}
		}
		if (nearest == null) return 0.0F;
		float[] offsets = nearest.offsets;
		int n = offsets.length;
		if (offset <= offsets[0]) return nearest.times[0];
		if (offset >= offsets[n - 1]) return nearest.times[n - 1];
		int i = 1;
		while (offsets[i] < offset) i++;
		double f = (offset - offsets[i - 1]) / (offsets[i] - offsets[i - 1]);
		if (!interpolate) return f < 0.5 ? nearest.times[i - 1] : nearest.times[i];
		return (float)(nearest.times[i - 1] + f * (nearest.times[i] - nearest.times[i - 1]));
	}
}
