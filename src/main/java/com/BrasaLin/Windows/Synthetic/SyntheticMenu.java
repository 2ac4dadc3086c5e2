package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SyntheticMenu implements ActionListener {
	
	// interface elements
	protected JMenu mainMenu, subMenu;
	protected JMenuItem launchItem;
	private static final String[] strings;
	static {
		// decode string table
		String[] decoded = new String[4];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char partLength = '\u0004';
		int position = -1;
		int key = 98;
		boolean lastSource = false;
		java.util.Arrays.fill(decoded, "");
		while (!source.isEmpty()) {
			position++;
			char[] chars = source.substring(position, position + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 94;
					break;
				case 1:
					mask = 101;
					break;
				case 2:
					mask = 43;
					break;
				case 3:
					mask = 74;
					break;
				case 4:
					mask = 3;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 121;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < sourceLength) {
				partLength = source.charAt(position);
				continue;
			}
			if (lastSource) {
				break;
			}
			source = "";
			sourceLength = "".length();
			partLength = '\u0010';
			position = -1;
			key = 108;
			lastSource = true;
		}
		strings = decoded;
	}
	
	/* object interface */
	
	public SyntheticMenu(JMenuBar menu) {
		
		// create menus
		String[] s = strings;
		mainMenu = new JMenu(s[1]);
		subMenu = new JMenu(s[0]);
		
		// create interface elements
		try {
			
			// add menus
			menu.add(mainMenu);
			
			// add menu items
			launchItem = addMenuItem(mainMenu, s[3]);
			
		}
		catch (Exception e) {
			
			ExceptionMonitor.add(e);
			
		}
		
	}

	
	/* implementation */
	
	/* add item */
	
	protected JMenuItem addMenuItem(JMenu menu, String s) {
		
		try {
			JMenuItem item = new JMenuItem(s);
			menu.add(item);
			item.addActionListener(this);
			
			return item;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	
	/* report error */
	
	protected void reportError() throws Exception {
		try {
			throw new Exception(strings[2]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	

	/* action listener */

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			
			// launch item selected
			if (e.getSource() == launchItem) {
				
				// launch export dialog
				new SyntheticExportDialog();
				
			}
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
