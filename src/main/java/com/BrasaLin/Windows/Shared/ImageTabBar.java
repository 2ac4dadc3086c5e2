/*
 * Tabbed pane whose tabs show only a tool's icon from ToolIcons, with the tip as hover text; tabs
 * scroll when they do not fit.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Tabs shown by the icon of a tool, with the title as tool tip.
 */
public class ImageTabBar extends JTabbedPane
{
	public ImageTabBar()
	{
		super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	}

	public void addTab(ToolButtonType type, Component component, String tip)
	{
		try
		{
			// A null title leaves the icon as the tab's only label.
			addTab(null, ToolIcons.iconOf(type), component, tip);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
