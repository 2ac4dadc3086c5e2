/*
 * Wraps a scroll bar whose model runs 0..1000 and turns each adjustment into the start and end of
 * the visible part as fractions, passing them with the slot to the one listener.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * A scroll bar that reports the part of the whole it shows, as fractions from 0 to 1.
 */
public class SliderPanel extends JScrollBar implements AdjustmentListener
{
	public interface SliderListener
	{
		/**
		 * @param origin The slider
		 * @param slot The slider's index, as given to the constructor
		 * @param start Start of the part shown, 0..1
		 * @param end End of the part shown, 0..1
		 */
		void onSliderChanged(SliderPanel origin, int slot, double start, double end);
	}

	protected int slot;
	protected SliderListener listener;

	/**
	 * @param slot 0 for a horizontal slider, 1 for a vertical one; handed back to the listener
	 * @param listener Told of each change
	 */
	public SliderPanel(int slot, SliderListener listener)
	{
		// Value 0 and extent 1000 make the knob span the whole track at first, so it reports 0..1
		// until the extent is changed.
		super(slot == 0 ? HORIZONTAL : VERTICAL, 0, 1000, 0, 1000);
		this.slot = slot;
		this.listener = listener;
		addAdjustmentListener(this);
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		try
		{
			double span = getMaximum() - getMinimum();
			double start = (getValue() - getMinimum()) / span;
			// With value 250 and visible amount 500, start is 0.25 and end 0.75.
			double end = (getValue() + getVisibleAmount() - getMinimum()) / span;
			if(listener != null)
				listener.onSliderChanged(this, slot, start, end);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
