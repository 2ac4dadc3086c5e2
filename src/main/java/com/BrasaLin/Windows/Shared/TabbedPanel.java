/*
 * A tabbed pane with tabs on top that scroll instead of wrapping into rows.
 */
package com.BrasaLin.Windows.Shared;

import javax.swing.JTabbedPane;

/**
 * Tabs along the top, scrolling where they don't fit.
 */
public class TabbedPanel extends JTabbedPane
{
	public TabbedPanel()
	{
		super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	}
}
