/*
 * A tool bar fixed in place: setFloatable(false) stops the user from dragging it out of its
 * window.
 */
package com.BrasaLin.Windows.Shared;

import javax.swing.JToolBar;

/**
 * A fixed strip of tool buttons.
 */
public class ToolbarStrip extends JToolBar
{
	public ToolbarStrip()
	{
		setFloatable(false);
	}
}
