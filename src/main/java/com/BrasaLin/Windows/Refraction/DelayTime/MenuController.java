/*
 * Builds a Swing menu on the supplied menu bar and turns each item click into an action: opening a
 * dialog, showing a panel through the shared component manager, running the delay time processor,
 * or flipping a shared toggle flag. The constructor creates every item through two helper methods
 * that register this object as the listener, so actionPerformed is the single dispatch point and
 * picks the action by comparing the event source with the stored item fields. Item and panel texts
 * come from the STRINGS table by fixed index, which the static initializer fills before any
 * instance exists.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MenuController implements ActionListener 
{
	protected  JMenu mainMenu;

	protected  JMenuItem startItem;

	protected  JMenuItem settingsItem;

	protected  JMenuItem picksItem;

	protected  JMenuItem tracesItem;

	protected  JMenu subMenu;

	protected  JMenuItem actionItem;

	protected  JMenuItem panelItem;

	protected  JMenuItem toolItem;

	protected  JMenuItem viewItem;

	protected  JMenuItem logItem;

	protected  JMenuItem reportItem;

	protected  JMenuItem zoneItem;

	protected  JMenuItem helpItem;

	protected  JCheckBoxMenuItem toggleItem;

	protected  ModelType menuHelper;

	/**
	 * Stays null until the first click on toolItem, then the same dialog is reused for every later
	 * click.
	 */
	protected DelayTimeDialog3 helperWindow;

	/**
	 * Holds 29 texts read by fixed index in the constructor and in actionPerformed.
	 */
	private static final String[] STRINGS;

	// Decodes the menu texts from the two packed string tables.
	static
	{
		// Pre-filling means a slot the loop never writes still holds a non-null string.
		String[] texts = new String[29]; java.util.Arrays.fill(texts, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// Length of the first chunk; each later length is read from the character that follows the
		// previous chunk.
		char chunkLength = '\u001d';
		// Starts at -1 because the loop increments before slicing: chunk one spans 0 to 28,
		// position then lands on the length character at 29, and the next increment moves it to
		// 30.
		int position = -1;
		int key = 37;
		// Runs only while the current table is non-empty; after the first table ends it switches
		// once to the second table with key 107 and first length 42, and after that one ends it
		// breaks.
		while (!encoded.isEmpty())
		{
			position++;
			texts[count++] = decode(encoded.substring(position, position + chunkLength), key);
			position += chunkLength;
			if(position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
			}
			else if(key == 37)
			{
				encoded = "";
				encodedLength = "".length();
				chunkLength = '*';
				position = -1;
				key = 107;
			}
			else
			{
				break;
			}
		}
		STRINGS = texts;
	}

	/**
	 * XORs each character with key XOR a mask that cycles through seven values by index % 7; for
	 * example, index 8 selects case 1, so key 37 gives 37 ^ 19 = 54. Applying it again with the
	 * same key restores the input.
	 */
	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for(int index = 0; index < chars.length; index++)
		{
			int mask;
			switch(index % 7)
			{
				case 0:
					mask = 93;
					break;
				case 1:
					mask = 19;
					break;
				case 2:
					mask = 32;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 15;
					break;
				case 5:
					mask = 58;
					break;
				default:
					mask = 48;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	/**
	 * On any exception the error is reported and null is returned, so the field stays null and no
	 * event ever matches it.
	 */
	protected JMenuItem createMenuItem(JMenu menu, String text)
	{
		try
		{
			JMenuItem menuItem  = new JMenuItem(text);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	protected JCheckBoxMenuItem createCheckBoxItem(JMenu menu, String text)
	{
		try
		{
			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(text);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/**
	 * The order of calls fixes the visual order of the items; if a step throws, the later items
	 * are never created and their fields stay null.
	 */
	public MenuController(JMenuBar menuBar)
	{
		mainMenu = new JMenu(STRINGS[3]);
		subMenu = new JMenu(STRINGS[13]);
		helperWindow = null;
		try
		{
			menuBar.add(mainMenu);
			picksItem = createMenuItem(mainMenu, STRINGS[0]);
			tracesItem = createMenuItem(mainMenu, STRINGS[4]);
			mainMenu.addSeparator();	
			toolItem = createMenuItem(mainMenu, STRINGS[14]);
			mainMenu.addSeparator();	
			startItem = createMenuItem(mainMenu, STRINGS[23]);
			settingsItem = createMenuItem(mainMenu, STRINGS[10]);
			mainMenu.addSeparator();	
			// actionItem is created inside this nested menu rather than directly in mainMenu.
			mainMenu.add(subMenu);
			actionItem = createMenuItem(subMenu, STRINGS[27]);
			mainMenu.addSeparator();
			viewItem = createMenuItem(mainMenu, STRINGS[11]);
			panelItem = createMenuItem(mainMenu, STRINGS[15]);
			mainMenu.addSeparator();
			toggleItem = createCheckBoxItem(mainMenu, STRINGS[9]);
			menuHelper = new ModelType(mainMenu);
			mainMenu.addSeparator();
			logItem = createMenuItem(mainMenu, STRINGS[7]);
			helpItem = createMenuItem(mainMenu, STRINGS[24]);
			reportItem = createMenuItem(mainMenu, STRINGS[26]);          
			zoneItem = createMenuItem(mainMenu, STRINGS[25]);
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Fetched before the try block, so an exception here escapes the catch below.
		int[] flags = com.BrasaLin.Refraction.RefractionContext.getFlags();
		try
		{
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
			
			if(e.getSource() == this.toolItem)
			{
				if(this.helperWindow == null)
				{
					this.helperWindow = new DelayTimeDialog3(false);
				}
				this.helperWindow.showDialog();
			}
			else if(e.getSource() == this.helpItem)
			{
				componentManager.showComponent(DelayTimePanel4.class.getName(), STRINGS[28], STRINGS[12], true);
			}
			else if(e.getSource() == this.settingsItem)
			{
				// A new dialog is built on every click, unlike helperWindow.
				DelayValueDialog tuningWindow = new DelayValueDialog();
				tuningWindow.reload();
			}
			else if(e.getSource() == this.startItem)
			{
				DelayModeDialog startWindow = new DelayModeDialog();
				startWindow.reload();
			}
			else if(e.getSource() == this.toggleItem)
			{
				// The check box changes its own state on click; setState then forces it to match
				// the shared static flag, which is the value that decides.
				SharedApplicationData.delayMenuToggle = !SharedApplicationData.delayMenuToggle;
				this.toggleItem.setState(SharedApplicationData.delayMenuToggle);
				if(SharedApplicationData.delayMenuToggle)
				{
					this.toggleItem.setText(STRINGS[17]);
					// A null flags array shows the same text as the off state, even when the
					// toggle is on.
					if(flags == null)
					{
						this.toggleItem.setText(STRINGS[1]);
					}
				}
				else
				{
					this.toggleItem.setText(STRINGS[1]);
				}
			}
			else if(e.getSource() == this.panelItem)
			{
				componentManager.showComponent(RefractionDelayPanel.class.getName(), STRINGS[8], STRINGS[2], true);
			}
			else if(e.getSource() == this.actionItem)
			{
				DelayTimeProcessor.getInstance().run(2, 1);
			}
			else if(e.getSource() == this.viewItem)
			{
				componentManager.showComponent(DelayTimeStaticCorrection.class.getName(), STRINGS[22], STRINGS[20], true);
			}
			else if(e.getSource()==this.tracesItem)
			{
				// The dialog is not kept; the Traces and Picks branches differ only in the owner
				// value they pass.
				new DelayTimeDialog2(DelayTimeMode.DelayTimeViewOwner.Traces, false);
			}
			else if(e.getSource() == this.picksItem)
			{
				new DelayTimeDialog2(DelayTimeMode.DelayTimeViewOwner.Picks, false);
			}
			else if(e.getSource() == this.reportItem)
			{
				componentManager.showComponent(DelayTimePanel3.class.getName(), STRINGS[5], STRINGS[18], true);
			}
			else if(e.getSource() == this.logItem)
			{
				componentManager.showComponent(DelayTimeLogPanel.class.getName(), STRINGS[19], STRINGS[6], true);
			}
			else if(e.getSource() == this.zoneItem)
			{
				componentManager.showComponent(ZonePanel.class.getName(), STRINGS[21], STRINGS[16], true);
			}
			else
			{
				// Events from sources that match no item are ignored.
				return;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
		
	


}
