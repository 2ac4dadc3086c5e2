/*
 * Stores moveout trends (ascending offsets with times at a map location) and answers arrival times
 * from the nearest trend, or from a single linear velocity. setTrend reads the location that
 * setTrendLocation last stored, so the two must be called in that order. The interactive side
 * keeps a selected point (pick): the user selects it by screen or world distance, sketched picks
 * replace its trend through setPoints, and compute fills its travelTimes, which branch painting
 * needs. Dragging or new picks clear travelTimes. Map painting records the view that selectNearest
 * uses, and save and load round-trip the trends as text.
 */
package com.BrasaLin.Refraction;

import java.util.ArrayList;

/**
 * The refraction moveout model: moveout trends (time against offset) at map locations, or a
 * linear moveout at one velocity, giving the time of a refracted arrival by location and offset.
 */
public class RefractionModel implements com.BrasaLin.Windows.Java2D.Paintable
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
	/**
	 * Set only by setTrendLocation and read by setTrend, so repeated setTrend calls without a new
	 * location add more trends at the same point.
	 */
	protected double trendX;
	protected double trendY;

	/** The offsets (m) that the trends were computed on, kept with the model for its users. */
	public float[] offsetAxis = new float[0];

	public void setOffsetAxis(float[] offsets)
	{
		offsetAxis = offsets;
	}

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
		// Arrays.copyOf truncates to count, or pads with zeros when count exceeds the array
		// length.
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
		Trend nearest = nearestTrend(x, y);
		if (nearest == null) return 0.0F;
		float[] offsets = nearest.offsets;
		int n = offsets.length;
		// These two clamps also cover a one-point trend, where n - 1 is 0 and the loop below is
		// never reached.
		if (offset <= offsets[0]) return nearest.times[0];
		if (offset >= offsets[n - 1]) return nearest.times[n - 1];
		// With ascending offsets and offset strictly inside the ends, this stops at the first
		// offsets[i] >= offset, no later than n - 1.
		int i = 1;
		while (offsets[i] < offset) i++;
		// For offsets 100 and 200 with times 50 and 80, offset 130 gives f = 0.3: 59 interpolated,
		// or 50 as the nearer sample.
		double f = (offset - offsets[i - 1]) / (offsets[i] - offsets[i - 1]);
		if (!interpolate) return f < 0.5 ? nearest.times[i - 1] : nearest.times[i];
		return (float)(nearest.times[i - 1] + f * (nearest.times[i] - nearest.times[i - 1]));
	}

	/** The trend holding times nearest to (x, y), or null. */
	protected Trend nearestTrend(double x, double y)
	{
		Trend nearest = null;
		double best = Double.MAX_VALUE;
		for (Trend trend : trends)
		{
			double d = (trend.x - x) * (trend.x - x) + (trend.y - y) * (trend.y - y);
			// Trends without points are skipped, which lets getTime index offsets[0]. Squared
			// distances keep the order without a square root, and ties keep the earlier trend.
			if (d < best && trend.offsets.length > 0)
			{
				best = d;
				nearest = trend;
			}
		}
		return nearest;
	}

	// ===== The interactive model: the selected point, the sketched picks, drawing =====

	/** The selected model point: its location, and the moveout branch there (times at the offsets). */
	public static class Pick
	{
		public double x;
		public double y;
		public float[] offsets;
		public float[] travelTimes;
	}

	/** The selected point, null when none is selected. */
	public Pick pick;

	/** True once picks were sketched (setPoints). */
	public boolean active = false;

	/** The last sketched picks: offsets and times. */
	public float[] pointsX = new float[0];
	public float[] pointsY = new float[0];

	/** The view of the last map painting, to select by screen position. */
	protected com.BrasaLin.Windows.Java2D.LayerRegistry mapView;

	/** The trend at the location (exactly), or null. */
	protected Trend trendAt(double x, double y)
	{
		for (Trend trend : trends)
			if (trend.x == x && trend.y == y) return trend;
		return null;
	}

	protected void select(Trend trend, double x, double y)
	{
		pick = new Pick();
		// With no trend, the pick sits at the clicked world point.
		pick.x = trend == null ? x : trend.x;
		pick.y = trend == null ? y : trend.y;
	}

	/**
	 * Selects the trend nearest to the clicked point: nearest on the screen (sx, sy) once the map was
	 * painted, else nearest to the world point (x, y); without trends the clicked point itself.
	 */
	public void selectNearest(int sx, int sy, double x, double y)
	{
		Trend nearest = null;
		double best = Double.MAX_VALUE;
		for (Trend trend : trends)
		{
			// After a Map paint, distances are in pixels, so the selection matches what is on
			// screen.
			double dx = mapView == null ? trend.x - x : mapView.toPixelX(trend.x) - sx;
			double dy = mapView == null ? trend.y - y : mapView.toPixelY(trend.y) - sy;
			if (dx * dx + dy * dy < best)
			{
				best = dx * dx + dy * dy;
				nearest = trend;
			}
		}
		select(nearest, x, y);
	}

	/** Selects the trend nearest to (x, y) if it lies within radius, else clears the selection. */
	public void selectNear(double x, double y, double radius)
	{
		// best shrinks with each hit, so the last pick made is the nearest trend within radius.
		// The selection stays null when none lies that close.
		pick = null;
		double best = radius * radius;
		for (Trend trend : trends)
		{
			double d = (trend.x - x) * (trend.x - x) + (trend.y - y) * (trend.y - y);
			if (d <= best)
			{
				best = d;
				select(trend, x, y);
			}
		}
	}

	/** Moves the selected point, and its trend, to (x, y). */
	public void dragSelectedPoint(double x, double y)
	{
		if (pick == null) return;
		// The lookup must come before pick moves, since it matches pick's old coordinates.
		Trend trend = trendAt(pick.x, pick.y);
		if (trend != null)
		{
			trend.x = x;
			trend.y = y;
		}
		pick.x = x;
		pick.y = y;
		// The branch is not painted until compute runs again.
		pick.travelTimes = null;
	}

	/**
	 * Takes the first count sketched picks (offset, time) as the trend at the selected point, replacing the
	 * one there; the picks are sorted by offset.
	 */
	public void setPoints(int count, float[] x, float[] y)
	{
		// The picks are kept even with no selection, but they only become a trend when a point is
		// selected.
		pointsX = java.util.Arrays.copyOf(x, count);
		pointsY = java.util.Arrays.copyOf(y, count);
		active = true;
		if (pick == null) return;
		// Sorting an index array keeps each offset paired with its time, and getTime needs the
		// offsets ascending.
		Integer[] order = new Integer[count];
		for (int i = 0; i < count; i++) order[i] = i;
		java.util.Arrays.sort(order, (a, b) -> Float.compare(pointsX[a], pointsX[b]));
		float[] offsets = new float[count], times = new float[count];
		for (int i = 0; i < count; i++)
		{
			offsets[i] = pointsX[order[i]];
			times[i] = pointsY[order[i]];
		}
		// When no trend sits at the pick, remove receives null and nothing is removed.
		trends.remove(trendAt(pick.x, pick.y));
		setTrendLocation(pick.x, pick.y);
		setTrend(count, offsets, times);
		pick.travelTimes = null;
	}

	/** Computes the branch of the selected point: the model's times at the offsets of its trend. */
	public void compute()
	{
		if (pick == null) return;
		// The nearest trend with times is used, so a pick at an empty location shows a neighbour's
		// branch.
		Trend trend = nearestTrend(pick.x, pick.y);
		pick.offsets = trend == null ? new float[0] : trend.offsets.clone();
		pick.travelTimes = new float[pick.offsets.length];
		for (int i = 0; i < pick.offsets.length; i++)
			pick.travelTimes[i] = getTime(pick.x, pick.y, pick.offsets[i], true);
	}

	/** The half width (ms) of the band about the branch, and whether the branch is drawn at negative offsets too. */
	public double width = 40.0;
	public boolean reversed = false;

	/** The trends, in the order they were set. */
	public ArrayList<Trend> getTrends()
	{
		// This is the live list, so changing it changes the model.
		return trends;
	}

	/** The number of trends, only those holding times when withTimes is set. */
	public int countResults(boolean withTimes)
	{
		int count = 0;
		for (Trend trend : trends)
			if (!withTimes || trend.offsets.length > 0) count++;
		return count;
	}

	/** Clears the selection and the sketched picks; the trends stay. */
	public void reset()
	{
		pick = null;
		active = false;
		pointsX = new float[0];
		pointsY = new float[0];
	}

	/** Writes the trends to a text file: one line a trend, "x y count offset time ...". */
	public void save(String path)
	{
		try (java.io.PrintWriter out = new java.io.PrintWriter(path))
		{
			for (Trend trend : trends)
			{
				// A trend at (10, 20) with points (100, 50) and (200, 80) writes "10.0 20.0 2
				// 100.0 50.0 200.0 80.0".
				StringBuilder line = new StringBuilder(trend.x + " " + trend.y + " " + trend.offsets.length);
				for (int i = 0; i < trend.offsets.length; i++)
					line.append(' ').append(trend.offsets[i]).append(' ').append(trend.times[i]);
				out.println(line);
			}
		}
		catch (Exception e)
		{
			// Errors are reported to ExceptionMonitor, not thrown.
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	/** Reads the trends written by save, replacing the model's; a missing file leaves the model empty. */
	public void load(String path)
	{
		try
		{
			// Clearing comes before the file check, so a missing file leaves the model empty.
			clearTrends();
			reset();
			if (!new java.io.File(path).isFile()) return;
			for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(path)))
			{
				String[] v = line.trim().split("\\s+");
				// Blank or short lines are skipped. A count larger than the fields present throws,
				// keeping the trends read so far.
				if (v.length < 3) continue;
				int count = Integer.parseInt(v[2]);
				float[] offsets = new float[count], times = new float[count];
				for (int i = 0; i < count; i++)
				{
					offsets[i] = Float.parseFloat(v[3 + 2 * i]);
					times[i] = Float.parseFloat(v[4 + 2 * i]);
				}
				// The location is set first, as setTrend requires.
				setTrendLocation(Double.parseDouble(v[0]), Double.parseDouble(v[1]));
				setTrend(count, offsets, times);
			}
		}
		catch (Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	/** Exports the trend (the windows' export trend button): a text file, one line a trend point, "x y offset time". */
	public void readSourceFile(String path) throws Exception
	{
		// Unlike save, errors reach the caller.
		try (java.io.PrintWriter out = new java.io.PrintWriter(path))
		{
			for (Trend trend : trends)
				for (int i = 0; i < trend.offsets.length; i++)
					out.println(trend.x + " " + trend.y + " " + trend.offsets[i] + " " + trend.times[i]);
		}
	}

	/** Exports the data (the windows' export data button): the sketched picks at the selected point, one line a pick, "x y offset time". */
	public void readReceiverFile(String path) throws Exception
	{
		try (java.io.PrintWriter out = new java.io.PrintWriter(path))
		{
			// Without a selection the file is created empty.
			for (int i = 0; pick != null && i < pointsX.length; i++)
				out.println(pick.x + " " + pick.y + " " + pointsX[i] + " " + pointsY[i]);
		}
	}

	// ===== Paintable: DrawMode.Map draws the trend locations, DrawMode.Branch the selected branch (offset, time) =====

	@Override
	public boolean isDirty(int settings)
	{
		// Always dirty, so every paint redraws the model.
		return true;
	}

	@Override
	public void paint(com.BrasaLin.Windows.Java2D.PaintContext context, int settings)
	{
		java.awt.Graphics2D g = context.graphics;
		com.BrasaLin.Windows.Java2D.LayerRegistry view = context.layerRegistry;
		if (settings == DrawMode.Map.ordinal())
		{
			// Kept so selectNearest can compare screen positions.
			mapView = view;
			g.setColor(java.awt.Color.BLUE);
			// 7-pixel dots, centred by the offset of 3.
			for (Trend trend : trends) g.fillOval(view.toPixelX(trend.x) - 3, view.toPixelY(trend.y) - 3, 7, 7);
			if (pick == null) return;
			g.setColor(java.awt.Color.RED);
			g.drawOval(view.toPixelX(pick.x) - 6, view.toPixelY(pick.y) - 6, 13, 13);
		}
		else if (settings == DrawMode.Branch.ordinal())
		{
			if (pick == null || pick.travelTimes == null) return;
			// When reversed, side runs -1 then 1, mirroring the branch to negative offsets.
			// Otherwise only side 1 is drawn.
			for (int side = reversed ? -1 : 1; side <= 1; side += 2)
				for (int i = 1; i < pick.offsets.length; i++)
				{
					double x0 = side * pick.offsets[i - 1], x1 = side * pick.offsets[i];
					g.setColor(java.awt.Color.RED);
					context.drawLine(x0, pick.travelTimes[i - 1], x1, pick.travelTimes[i]);
					g.setColor(java.awt.Color.GRAY);
					// Grey lines at plus and minus width ms bound the band around the red branch.
					context.drawLine(x0, pick.travelTimes[i - 1] - width, x1, pick.travelTimes[i] - width);
					context.drawLine(x0, pick.travelTimes[i - 1] + width, x1, pick.travelTimes[i] + width);
				}
		}
	}

	@Override
	public void updateXYRange(com.SoldeBex.Shared.Range_Double xRange, com.SoldeBex.Shared.Range_Double yRange, int settings)
	{
		// The ranges cover exactly what paint draws: trend locations for Map, and for Branch the
		// offsets (mirrored when reversed) and times widened by the band.
		if (settings == DrawMode.Map.ordinal())
		{
			for (Trend trend : trends)
			{
				xRange.expandRange(trend.x);
				yRange.expandRange(trend.y);
			}
		}
		else if (settings == DrawMode.Branch.ordinal() && pick != null && pick.travelTimes != null)
		{
			for (int i = 0; i < pick.offsets.length; i++)
			{
				xRange.expandRange(pick.offsets[i]);
				if (reversed) xRange.expandRange(-pick.offsets[i]);
				yRange.expandRange(pick.travelTimes[i] - width);
				yRange.expandRange(pick.travelTimes[i] + width);
			}
		}
	}
}
