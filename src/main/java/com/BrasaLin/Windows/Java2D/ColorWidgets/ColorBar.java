/*
 * Subclass of RangeSlider that installs its own slider listener: it forwards each drag end to a
 * Listener, with the ColorBar as sender, and ignores updates during a drag.
 */
package com.BrasaLin.Windows.Java2D.ColorWidgets;

/**
 * A color bar whose range the user drags, as a RangeSlider, telling one listener when a
 * drag ends.
 */
public class ColorBar extends RangeSlider
{
	public interface Listener
	{
		void onObjectChanged(Object sender);
	}

	public ColorBar(final Listener listener)
	{
		super(null);
		this.listener = new RangeSliderListener()
		{
			@Override
			public void refreshFields(Object sender) {}

			@Override
			public void onSliderChanged(Object sender)
			{
				if(listener != null)
					listener.onObjectChanged(ColorBar.this);
			}
		};
	}
}
