/*
 * Shows the semblance of one gather as a velocity panel. The gather goes into a ProcessingContext.
 * SemblanceParameters, built on that context, computes values indexed [velocity][time sample], and
 * SpectrumLayer paints them on a PlotPanel. A typical sequence is setEnsemble, computeStack,
 * autoscale and then updateDisplay. computeStack marks the layer dirty and tells the owner,
 * autoscale sets the shading scale, and updateDisplay zooms to the layer's extent and repaints.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Stack.ProcessingContext;
import com.BrasaLin.Stack.SemblanceParameters;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The velocity stack of the stack window: the semblance of the gather that the window's sequence made, against
 * stacking velocity (x) and zero-offset time (y, down), drawn as shaded samples and/or as one wiggle per velocity.
 */
public class StackViewer extends JPanel
{
	protected ProcessingContext context = new ProcessingContext();
	/**
	 * The parameters are bound to this context, so setEnsemble changes what computeStack works on.
	 */
	protected SemblanceParameters parameters = new SemblanceParameters(context);
	protected GenericObjectListener listeners = new GenericObjectListener();
	protected PlotPanel plot = new PlotPanel(true);
	protected JLabel keyLabel = new JLabel(" ");
	protected SpectrumLayer layer = new SpectrumLayer();
	protected EnsembleOptionsWidget displayOptions;
	protected String stackKey;

	/** Stretch limit (percent) and summing window (samples) of the semblance, as the QC action's spectra use. */
	public static final int STRETCH_PERCENT = 80, WINDOW_SAMPLES = 8;

	public StackViewer(GenericObjectListener.Listener owner)
	{
		super(new BorderLayout());
		try
		{
			listeners.addListener(owner);
			add(keyLabel, BorderLayout.NORTH);
			add(plot, BorderLayout.CENTER);
			plot.getPlotCanvas().addPaintable(layer, 0);
			plot.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Inverted);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setStackKey(String key)
	{
		stackKey = key;
		// A single space keeps the label's height when there is no key.
		keyLabel.setText(key == null ? " " : key);
	}

	/** The trace display options of the window. */
	public void setDisplayOptions(EnsembleOptionsWidget options)
	{
		displayOptions = options;
	}

	public SemblanceParameters getStackParameters()
	{
		return parameters;
	}

	/** Shows the zero-offset times from t1 to t2 (ms). */
	public void setTimeRange(double t1, double t2)
	{
		plot.getLayerRegistry().setVerticalRange(t1, t2, true);
	}

	/** The gather to stack; null clears the stack. */
	public void setEnsemble(Ensemble ensemble)
	{
		context.setEnsemble(ensemble, false);
	}

	/** Computes the semblance of the gather over the parameters' velocities, offsets and times. */
	public void computeStack() throws Exception
	{
		parameters.compute(STRETCH_PERCENT, WINDOW_SAMPLES);
		layer.dirty = true;
		// The owner is told after the layer is marked dirty, so a repaint it triggers draws the
		// new panel.
		listeners.broadcast(this, null);
	}

	/** Scales the shading and the wiggles to the largest semblance of the stack. */
	public void autoscale()
	{
		float max = 0f;
		for (float[] column : parameters.getPanel())
			for (float value : column)
				max = Math.max(max, value);
		// An empty or all-zero panel gives scale 1, so paint never divides by zero. For example, a
		// maximum of 0.6 paints 0.6 black and 0.3 mid gray.
		layer.scale = max > 0f ? max : 1f;
		layer.dirty = true;
	}

	/** Fits the view to the stack and redraws it. */
	public void updateDisplay()
	{
		PlotCanvas canvas = plot.getPlotCanvas();
		canvas.refresh();
		canvas.zoomToExtents();
		canvas.repaint();
	}

	public void setSamplesVisible(boolean visible)
	{
		layer.samplesVisible = visible;
		updateDisplay();
	}

	public void setWiggleVisible(boolean visible)
	{
		layer.wiggleVisible = visible;
		updateDisplay();
	}

	/** Paints the semblance panel: a gray cell per velocity and time sample, and/or a wiggle per velocity. */
	protected class SpectrumLayer implements Paintable
	{
		public boolean samplesVisible = true, wiggleVisible = false, dirty = true;
		public float scale = 1f;

		/**
		 * Time of sample i is minTime + i*interval; with no samples it is 0.
		 */
		protected double time(int i) { return parameters.getSampleCount() < 1 ? 0.0 : minTime() + i * interval(); }
		protected double minTime() { return parameters.getMinTime(); }
		protected double interval() { return parameters.getTimeInterval(); }
		protected double velocityStep()
		{
			int n = parameters.getVelocityCount();
			// Spacing of the velocity columns. For example, 1500 to 3500 over 21 velocities gives
			// 100. A single velocity uses 1, so its cell still has a width.
			return n > 1 ? (parameters.getMaxVelocity() - parameters.getMinVelocity()) / (n - 1) : 1.0;
		}

		@Override public boolean isDirty(int settings) { return dirty; }

		@Override
		public void paint(PaintContext c, int settings)
		{
			try
			{
				// The flag is cleared first, so the layer is not asked to repaint again even if
				// painting fails below.
				dirty = false;
				float[][] panel = parameters.getPanel();
				// Only pass 0 paints; an empty panel paints nothing.
				if (c.pass != 0 || panel.length < 1 || panel[0].length < 1) return;
				LayerRegistry r = c.layerRegistry;
				Graphics2D g = c.graphics;
				double dv = velocityStep(), dt = interval();
				for (int v = 0; v < panel.length; v++)
				{
					double velocity = parameters.getMinVelocity() + v * dv;
					Path2D.Double wiggle = new Path2D.Double();
					for (int i = 0; i < panel[v].length; i++)
					{
						// The value is divided by the autoscale and clipped to 0..1; 0 paints
						// white and 1 black.
						float value = Math.min(1f, Math.max(0f, panel[v][i] / scale));
						if (samplesVisible)
						{
							// Each cell reaches half a step either side of its velocity and time,
							// so neighbouring cells meet. Min and abs allow for pixel order that
							// runs opposite to the values, and the +1 closes rounding gaps.
							int x0 = r.toPixelX(velocity - 0.5 * dv), x1 = r.toPixelX(velocity + 0.5 * dv);
							int y0 = r.toPixelY(time(i) - 0.5 * dt), y1 = r.toPixelY(time(i) + 0.5 * dt);
							g.setColor(new Color(1f - value, 1f - value, 1f - value));
							g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
						}
						// The wiggle point sits right of its velocity by value*dv, so a semblance
						// of 1 reaches the next velocity. The path is built even when it is
						// hidden.
						double px = r.toPixelX(velocity + value * dv), py = r.toPixelY(time(i));
						if (i == 0) wiggle.moveTo(px, py); else wiggle.lineTo(px, py);
					}
					if (wiggleVisible)
					{
						g.setColor(Color.blue);
						g.draw(wiggle);
					}
				}
			}
			catch (Exception e) { ExceptionMonitor.add(e); }
		}

		@Override
		public void updateXYRange(Range_Double xRange, Range_Double yRange, int settings)
		{
			// X is padded by one step beyond both end velocities so the edge cells fit; Y spans
			// the first to the last sample time.
			if (parameters.getPanel().length < 1) return;
			double dv = velocityStep();
			xRange.expandRange(parameters.getMinVelocity() - dv);
			xRange.expandRange(parameters.getMaxVelocity() + dv);
			yRange.expandRange(minTime());
			yRange.expandRange(time(parameters.getSampleCount() - 1));
		}
	}
}
