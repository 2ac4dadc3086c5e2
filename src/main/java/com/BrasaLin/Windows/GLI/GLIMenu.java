package com.BrasaLin.Windows.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.GLI.GliPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GLIMenu implements ActionListener
{
	protected JMenu menu = new JMenu(labels[0]);
	protected JMenuItem menuItem;
	protected boolean enabled = true;

	public GLIMenu(JMenuBar menuBar)
	{
		try
		{
			menuBar.add(menu);
			if(!enabled)
				menu.setEnabled(false);

			menuItem = addItem(menu, labels[1]);
		}
		catch(Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JMenuItem addItem(final JMenu menu, final String label)
	{
		try
		{
			JMenuItem menuItem = new JMenuItem(label);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public void actionPerformed(final ActionEvent event)
	{
		try
		{
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
			Object source = event.getSource();

			if(source != menuItem)
			{
				return;
			}

			componentManager.showComponent(GliPanel.class.getName(), labels[2], labels[0], true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public static void setCachedNames(String[] cachedNames)
	{
		GLIMenu.cachedNames = cachedNames;
	}

	public static String[] getCachedNames()
	{
		return cachedNames;
	}
	private static String[] cachedNames = null;


	private static final String[] labels;

	static 
	{
		String[] decodedLabels = new String[3];
		java.util.Arrays.fill(decodedLabels, "");
		int decodedIndex = 0;
		String payload = "";
		int len = payload.length();
		char size = '\u0003';
		String[] names = new String[2];
		setCachedNames(names);
		int index = -1;

		if (payload.isEmpty()) { labels = decodedLabels; } else
		while (true) {
			index++;
			String slice = payload.substring(index, index + size);
			char[] working = slice.toCharArray();
			int key = 58;

			for (int i = 0; i < working.length; i++) {
				int current = working[i];
				int xorPart;
				switch (i % 7) {
				case 0:
					xorPart = (key ^ 61);
					current ^= xorPart;
					break;
				case 1:
					xorPart = (key ^ 92);
					current ^= xorPart;
					break;
				case 2:
					xorPart = (key ^ 65);
					current ^= xorPart;
					break;
				case 3:
					xorPart = (key ^ 32);
					current ^= xorPart;
					break;
				case 4:
					xorPart = (key ^ 68);
					current ^= xorPart;
					break;
				case 5:
					xorPart = (key ^ 94);
					current ^= xorPart;
					break;
				default:
					xorPart = (key ^ 112);
					current ^= xorPart;
					break;
				}

				working[i] = (char) current;
			}

			String finalStr = new String(working);
			finalStr = finalStr.intern();
			decodedLabels[decodedIndex++] = finalStr;
			index += size;
			if (index >= len) {
				labels = decodedLabels;
				break;
			}
			size = payload.charAt(index);
		}
	}

}
