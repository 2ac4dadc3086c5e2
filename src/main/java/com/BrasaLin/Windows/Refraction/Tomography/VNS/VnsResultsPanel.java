/*
 * Lays out three plot panels side by side, one for each Profile in enum order, each drawn by a
 * ProfilePainter. The painters fetch the context's current VNS settings on every paint and range
 * query, and nothing is cached, so refresh only has to repaint the canvases for the new values to
 * be read. When there are no settings the painters draw nothing and add nothing to the ranges.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.Settings;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * The VNS tomography results: the first-arrival, travel-time and slowness profiles of the
 * project's VNS settings (RefractionContext.getVnsSettings()) at the point evaluated last,
 * each plotted against the model's offsets.
 */
public class VnsResultsPanel extends JPanel implements ApplicationFrame
{
	/** Which profile of the settings a painter draws. */
	public enum Profile { FirstArrival, TravelTime, Slowness }

	/**
	 * Sized 3 to match Profile.values(); adding a profile needs a larger array.
	 */
	protected PlotPanel[] plots = new PlotPanel[3];

	/** The program's flow flags, null until they are set (see RefractionContext.getFlags()). */
	public static int[] getFlags()
	{
		return RefractionContext.getFlags();
	}

	public VnsResultsPanel()
	{
		super(new GridLayout(1, 3));
		try
		{
			Profile[] profiles = Profile.values();
			for (int i = 0; i < profiles.length; i++)
			{
				plots[i] = new PlotPanel(false);
				plots[i].getPlotCanvas().addPaintable(new ProfilePainter(profiles[i]), 0);
				add(plots[i]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Repaints the profiles after the settings were evaluated again. */
	public void refresh()
	{
		for (PlotPanel plot : plots)
			if (plot != null)
				plot.getPlotCanvas().refresh();
	}

	/** Draws one profile of the settings as a line over the offsets (x: offset, y: value). */
	public static class ProfilePainter implements Paintable
	{
		public final Profile profile;
		public Color lineColor = Color.BLUE;

		public ProfilePainter(Profile profile)
		{
			this.profile = profile;
		}

		/** The profile's values, one per offset, or null when there are no settings. */
		public float[] values()
		{
			Settings settings = RefractionContext.getInstance().getVnsSettings();
			if (settings == null)
				return null;
			switch (profile)
			{
				case FirstArrival: return settings.firstArrivalProfile;
				case TravelTime: return settings.travelTimeProfile;
				// Slowness falls to the default case; a profile array that is itself null is
				// treated like missing settings by paint and the range updates.
				default: return settings.slownessProfile;
			}
		}

		protected float[] offsets()
		{
			Settings settings = RefractionContext.getInstance().getVnsSettings();
			// An empty array rather than null, so n becomes 0 and nothing is drawn.
			return settings == null ? new float[0] : settings.getOffsets();
		}

		@Override
		public boolean isDirty(int settings) { return false; }

		@Override
		public void paint(PaintContext context, int settings)
		{
			try
			{
				float[] values = values();
				float[] offsets = offsets();
				if (context.pass != 0 || values == null)
					return;
				context.graphics.setColor(lineColor);
				// Only pairs present in both arrays are used: 10 values over 8 offsets give 8
				// points and 7 segments.
				int n = Math.min(values.length, offsets.length);
				for (int i = 1; i < n; i++)
					context.drawLine(offsets[i - 1], values[i - 1], offsets[i], values[i]);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public void updateXYRange(Range_Double xRange, Range_Double yRange, int settings)
		{
			float[] values = values();
			float[] offsets = offsets();
			if (values == null)
				return;
			// Uses the same n as paint, so the x and y ranges cover exactly the points drawn.
			int n = Math.min(values.length, offsets.length);
			for (int i = 0; i < n; i++)
			{
				xRange.expandRange(offsets[i]);
				yRange.expandRange(values[i]);
			}
		}

		@Override
		public void updateDataRange(Range_Double dataRange, int settings)
		{
			float[] values = values();
			if (values == null)
				return;
			// The data range takes every value, including values beyond the length of the offsets.
			for (float v : values)
				dataRange.expandRange(v);
		}
	}
}
