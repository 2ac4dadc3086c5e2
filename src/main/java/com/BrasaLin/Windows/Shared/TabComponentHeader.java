/*
 * A custom tab component holding a title label and a flat "x" button. It finds its own tab in the
 * JTabbedPane by identity each time, so it keeps working as other tabs are added or closed.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The header of a tab: its title and a button that closes the tab.
 */
public class TabComponentHeader extends JPanel implements ActionListener
{
	protected JTabbedPane tabs;
	protected JButton closeButton = new JButton("x");

	public TabComponentHeader(final JTabbedPane tabs)
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		this.tabs = tabs;
		setOpaque(false);

		JLabel title = new JLabel()
		{
			@Override
			public String getText()
			{
				// The title is looked up on every call rather than stored, so setTitleAt on the
				// tab shows here; a header not yet placed shows "".
				int index = tabs.indexOfTabComponent(TabComponentHeader.this);
				return (index < 0) ? "" : tabs.getTitleAt(index);
			}
		};
		title.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
		add(title);

		closeButton.setMargin(new Insets(0, 2, 0, 2));
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.addActionListener(this);
		add(closeButton);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// The index is found at click time because closing other tabs shifts this one's
			// position; a header no longer in the pane does nothing.
			int index = tabs.indexOfTabComponent(this);
			if (index >= 0) tabs.remove(index);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
