package com.SoldeBex.Windows.Parameter;

/**
 * Listener for parameter editing widgets: told when the user changes a value in the widget.
 **/
public interface IParameterWidgetListener
{
	/**
	 * Called when a parameter widget's value has been changed by the user.
	 * 
	 * @param sender
	 *            The widget that changed.
	 **/
	void handleParameterWidgetChanged(Object sender);
}
