/*
 * Paints a ColorMap as horizontal lines, high values at the top, with black bars at the map's
 * upper and lower ends, and turns mouse presses, drags and releases into range changes. extent
 * fixes the value span shown, and rowOf and valueAt convert between values and pixel rows. The
 * handle field carries the drag state from press to release. Repaints while no handle is held
 * recompute the span, but during a drag it stays fixed, so the bar does not rescale under the
 * pointer.
 */
package com.BrasaLin.Windows.Java2D.ColorWidgets;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.ColorMap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A vertical color bar of a ColorMap with two handles, upper and lower, that the user
 * drags to set the map's range. The bar spans the range with a quarter of it to spare
 * either side, fixed when a drag starts. A drag locks the range.
 */
public class RangeSlider extends JComponent
{
	public interface RangeSliderListener
	{
		/** The range is being dragged */
		void refreshFields(Object sender);

		/** A drag has ended */
		void onSliderChanged(Object sender);
	}

	protected ColorMap colorMap = new ColorMap(64);
	protected RangeSliderListener listener;

	/** Values at the bottom and top of the bar during a drag */
	protected double bottom, top;

	/** Handle being dragged: 1 upper, -1 lower, 0 none */
	protected int handle = 0;

	public RangeSlider(RangeSliderListener listener)
	{
		this.listener = listener;
		setPreferredSize(new Dimension(40, 150));
		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				startDrag(e.getY());
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				drag(e.getY());
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				endDrag();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public ColorMap getColorMap()
	{
		return colorMap;
	}

	protected void extent()
	{
		// The 1e-12 floor keeps top above bottom when lower equals upper; e.g. range 0..1 gives
		// bottom -0.25 and top 1.25.
		double span = Math.max(colorMap.getUpper() - colorMap.getLower(), 1e-12);
		bottom = colorMap.getLower() - 0.25 * span;
		top = colorMap.getUpper() + 0.25 * span;
	}

	protected int rowOf(double value)
	{
		// With range 0..1 and a height of 151, upper 1 lands at row 25 and lower 0 at row 125.
		return (int)((top - value) / (top - bottom) * (getHeight() - 1));
	}

	protected double valueAt(int row)
	{
		return top - (double)row / Math.max(getHeight() - 1, 1) * (top - bottom);
	}

	/** Takes the handle nearer to the pointer */
	protected void startDrag(int y)
	{
		extent();
		int up = rowOf(colorMap.getUpper());
		int low = rowOf(colorMap.getLower());
		// Ties go to the upper handle, e.g. when both ends fall on the same row.
		handle = (Math.abs(y - up) <= Math.abs(y - low)) ? 1 : -1;
	}

	protected void drag(int y)
	{
		try
		{
			if(handle == 0)
				return;
			// The pointer is clamped to the bar, so dragging past an edge stops at the bottom or
			// top value.
			double value = valueAt(Math.max(0, Math.min(getHeight() - 1, y)));
			double lower = colorMap.getLower(), upper = colorMap.getUpper();
			// The upper end can't go below lower, nor the lower end above upper.
			if(handle > 0)
				upper = Math.max(value, lower);
			else
				lower = Math.min(value, upper);
			// Unlocks first because setRange ignores a locked map, then locks again so the dragged
			// range holds against later setRange calls.
			colorMap.setRangeEnabled(false);
			colorMap.setRange(lower, upper);
			colorMap.setRangeEnabled(true);
			repaint();
			if(listener != null)
				listener.refreshFields(this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void endDrag()
	{
		if(handle == 0)
			return;
		// Only a press that started a drag leads to onSliderChanged.
		handle = 0;
		if(listener != null)
			listener.onSliderChanged(this);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		try
		{
			if(handle == 0)
				extent();
			int w = getWidth(), h = getHeight();
			for(int row = 0; row < h; row++)
			{
				g.setColor(colorMap.getColor(valueAt(row)));
				g.drawLine(0, row, w - 1, row);
			}
			g.setColor(Color.black);
			int up = rowOf(colorMap.getUpper());
			int low = rowOf(colorMap.getLower());
			g.fillRect(0, up - 1, w, 3);
			g.fillRect(0, low - 1, w, 3);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
