/*
 * Holds a fixed list of plot panels, each paired by index with a width weight, and lays them out
 * as its own layout manager: visible plots fill the height and split the width by weight. Callers
 * address plots by index, and the setters change visibility or weights and then revalidate, which
 * runs layoutContainer again. The other methods pass settings, clearing, refreshing and click
 * handling on to every plot's canvas.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A row of plots side by side. Each plot takes a share of the width in proportion to its
 * scale; the number shown may be less than the number held.
 */
public class GraphWidget extends JPanel implements LayoutManager
{
	/**
	 * plots and scales stay the same length and in step by index; only the constructor adds to
	 * them.
	 */
	protected ArrayList<PlotPanel> plots = new ArrayList<PlotPanel>();
	protected ArrayList<Double> scales = new ArrayList<Double>();

	/**
	 * @param count Number of plots held, all shown
	 */
	public GraphWidget(int count)
	{
		try
		{
			setLayout(this);
			// At least one plot is made, even when count is zero or negative.
			for(int i = 0; i < Math.max(count, 1); i++)
			{
				PlotPanel plot = new PlotPanel(false);
				plots.add(plot);
				scales.add(1.0);
				add(plot);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return The canvas of plot i */
	public PlotCanvas getPlot(int i)
	{
		return plots.get(i).getPlotCanvas();
	}

	/** Shows the first count plots */
	public void setGraphCount(int count)
	{
		// A count above the number held shows all plots; zero or below hides them all.
		for(int i = 0; i < plots.size(); i++)
			plots.get(i).setVisible(i < count);
		revalidate();
	}

	public void setLayerVisible(int i, boolean visible)
	{
		plots.get(i).setVisible(visible);
		revalidate();
	}

	/** Sets the share of the width that plot i takes, relative to the others */
	public void setLayerScale(int i, double scale)
	{
		// Negative weights become 0, which gives the plot zero width while it stays visible.
		scales.set(i, Math.max(scale, 0.0));
		revalidate();
	}

	public void setPlotTitle(int i, String title)
	{
		plots.get(i).setPlotTitle(title);
	}

	public void setRenderMode(LayerRegistry.RenderMode mode)
	{
		for(PlotPanel plot : plots)
			plot.getLayerRegistry().setRenderMode(mode);
	}

	/** Lets the plots take the keyboard focus when clicked, or not */
	public void setRequestFocus(boolean focus)
	{
		for(PlotPanel plot : plots)
			plot.getPlotCanvas().setFocusable(focus);
	}

	/** Removes the layers of all plots */
	public void clearPlots()
	{
		for(PlotPanel plot : plots)
			plot.getPlotCanvas().removeAllPaintables();
	}

	/** Takes the layers' data anew in all plots */
	public void refresh()
	{
		for(PlotPanel plot : plots)
			plot.getPlotCanvas().refresh();
		repaint();
	}

	/**
	 * Makes the layer the source of the clicks on all plots, in place of an earlier source of the same owner.
	 * @return The handler, whose listeners are told of the clicks
	 */
	public com.BrasaLin.Windows.Java2D.UserEventHandler.PlotEventSource addEventSource(Paintable source,
		com.BrasaLin.Windows.Java2D.UserEventHandler.PlotEventSource.Owner owner)
	{
		com.BrasaLin.Windows.Java2D.UserEventHandler.PlotEventSource handler =
			new com.BrasaLin.Windows.Java2D.UserEventHandler.PlotEventSource(source, owner);
		for(PlotPanel plot : plots)
		{
			// Handlers are dropped by owner identity, so each owner keeps at most one source, and
			// the one new handler object is shared by all plots.
			plot.getPlotCanvas().handlers.removeIf(h -> h instanceof com.BrasaLin.Windows.Java2D.UserEventHandler.PlotEventSource
				&& ((com.BrasaLin.Windows.Java2D.UserEventHandler.PlotEventSource)h).owner == owner);
			plot.getPlotCanvas().addUserEventHandler(handler);
		}
		return handler;
	}

	//	===== LayoutManager =====

	@Override
	public void layoutContainer(Container parent)
	{
		Insets in = getInsets();
		int width = getWidth() - in.left - in.right;
		int height = getHeight() - in.top - in.bottom;
		// Only visible plots count toward the total, so hidden ones free their share for the rest.
		double total = 0.0;
		for(int i = 0; i < plots.size(); i++)
			if(plots.get(i).isVisible())
				total += scales.get(i);
		int x = in.left;
		for(int i = 0; i < plots.size(); i++)
		{
			PlotPanel plot = plots.get(i);
			if(!plot.isVisible())
				continue;
			// Example: width 300 with weights 1 and 2 gives 100 and 200. Truncation can leave a
			// few pixels unused at the right, and a zero total gives every plot zero width.
			int w = (total > 0.0) ? (int)(width * scales.get(i) / total) : 0;
			plot.setBounds(x, in.top, w, height);
			x += w;
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		// The preferred width counts every plot held, hidden or not.
		return new Dimension(300 * plots.size(), 300);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent)
	{
		return new Dimension(50, 50);
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {}

	@Override
	public void removeLayoutComponent(Component comp) {}
}
