/*
 * Adds one menu with one item to a Swing menu bar; clicking the item asks the shared application
 * data singleton to start SegyDialog by class name. The constructor builds the menu, and
 * createItem registers this object as the item's listener. actionPerformed then matches the event
 * source against the stored item by identity. Any exception goes to ExceptionMonitor instead of
 * propagating.
 */
package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Segy.SegyDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SegyMenu
	implements ActionListener
{
	protected JMenu mainMenu;
	protected JMenuItem segyItem;
	protected JMenu subMenu;
	
	public SegyMenu(JMenuBar menuBar)
	{
		mainMenu = new JMenu(MAIN_MENU_LABEL);
		subMenu = new JMenu(SUB_MENU_LABEL);
		try
		{
			menuBar.add(mainMenu);
			// If createItem fails it returns null, so segyItem stays null and actionPerformed
			// starts nothing.
			segyItem = createItem(mainMenu, SEGY_ITEM_LABEL);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected JMenuItem createItem(JMenu menu, String label)
	{
		try
		{
			JMenuItem item = new JMenuItem(label);
			menu.add(item);
			item.addActionListener(this);
			return item;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == segyItem)
			{
				SharedApplicationData.singleton().startAnotherApplication(SegyDialog.class.getName(), 256);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}		
	}
	
	private static final String[] labels;
	
	// The labels are packed into one string: each chunk is preceded by its length and xor-encoded.
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '(';
		int pos = -1;
		java.util.Arrays.fill(decoded, "");
		while (!packed.isEmpty())
		{
			pos++;
			// Each decoded chunk fills the next slot in order, so slot 0 holds the first chunk.
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 94);
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		labels = decoded;
	}
	
	/**
	 * These constants are declared after the static block so that labels is already assigned when
	 * they are initialised; declared above it, labels[0] would throw a NullPointerException.
	 */
	private static final String SEGY_ITEM_LABEL = labels[0];
	private static final String SUB_MENU_LABEL = labels[1];
	private static final String MAIN_MENU_LABEL = labels[2];
	
	private static String decode(String chunk, int base)
	{
		char[] data = chunk.toCharArray();
		for (int i = 0; i < data.length; i++)
		{
			int shift;
			
			switch (i%7)
			{
				case 0:
					shift = 8;
					break;
				case 1:
					shift = 53;
					break;
				case 2:
					shift = 44;
					break;
				case 3:
					shift = 111;
					break;
				case 4:
					shift = 74;
					break;
				case 5:
					shift = 68;
					break;
				default:
					shift = 9;
					break;
			}
			
			// Each character is XORed with base XOR a shift that repeats every 7 positions, so
			// running decode again on its output restores the input.
			data[i] = (char) (data[i] ^ (base ^ shift));
		}
		
		return new String(data).intern();
	}
}
