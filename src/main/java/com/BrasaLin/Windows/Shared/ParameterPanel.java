package com.BrasaLin.Windows.Shared;

import javax.swing.JTabbedPane;

/**
 * The panel holding a view's option pages, one tab a page (add(title, page)).
 */
public class ParameterPanel extends JTabbedPane
{
	public ParameterPanel()
	{
		super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	}
}
