/*
 * Builds a menu on a given menu bar and routes clicks on its items. The constructor adds the menu
 * and one item through addMenuItem, which registers this object as the item's listener.
 * actionPerformed matches the event source against the stored item fields and then shows a setup
 * pane through the shared component manager, prompts for a new name, or shows an about message.
 * createNew checks the entered name, refuses one whose path under the refraction context's dataset
 * root already exists, and otherwise configures and runs a HybridGliDtAction.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class HybridGliMenu implements ActionListener
	{
	
	/**
	 * Filled once during class initialization, before any constructor runs; the indices used below
	 * go up to 14, within its size of 15.
	 */
	private static final String[] labels = decodeLabels();
	
	protected JMenu menu;
	
	protected JMenuItem aboutItem;
	
	protected JMenuItem newItem;
	
	protected JMenuItem openItem;
	
	public HybridGliMenu(JMenuBar menuBar)
		{
		super();
		menu = new JMenu(labels[13]);
		
		try
			{
			menuBar.add(menu);
			// The returned item is kept so that actionPerformed can recognise clicks on it by
			// reference.
			openItem = addMenuItem(menu,labels[0]);
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		
		return ;
		}
	
	protected JMenuItem addMenuItem(JMenu menu,String label)
		{
		JMenuItem item = null;
		try
			{
			item = new JMenuItem(label);
			menu.add(item);
			item.addActionListener(this);
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			// On failure the caller receives null, and a null field never equals an event source.
			item = null;
			}
		return item;
		}
	
	@Override
	public void actionPerformed(ActionEvent event)
		{
		try
			{
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
			// Sources are compared by reference; an event from any other source has no effect.
			if (event.getSource() == openItem)
				{
				componentManager.showComponent(HybridGliSetupPane.class.getName(),labels[8],labels[11],true);
				}
			else if (event.getSource() == newItem)
				{
				createNew();
				}
			else if (event.getSource() == aboutItem)
				{
				showAbout();
				}
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		return ;
		}
	
	protected void createNew()
		{
		try
			{
			/* Get name from user */
			String name = JOptionPane.showInputDialog(null,
					labels[1],
					labels[14],
					JOptionPane.PLAIN_MESSAGE);
			
			/* Check for name errors */
			if (name == null)
				{
				return ;
				}
			
			// An empty name, before or after spaces are removed, returns silently with no message,
			// unlike the path collision below.
			if (name.length() < 1)
				{
				return ;
				}
			
			// The cleaned name, not the raw input, is what gets checked and stored in the action.
			name = Tools_Strings.removeSpace(name);
			
			if (name.length() < 1)
				{
				return ;
				}
			
			/* Check for names that collide with existing paths */
			RefractionContext rc = RefractionContext.getInstance();
			// The name is appended directly to the dataset root with nothing inserted between
			// them.
			String hybridDTName = rc.getDatasetRoot() + "" + name;
			if (Tools_FileSystem.exists_path(hybridDTName))
				{
				JOptionPane.showMessageDialog(null,
						labels[12],
						labels[9],
						JOptionPane.ERROR_MESSAGE);
				return ;
				}
			
			/* Configure the action and hand it to the refraction context */
			HybridGliDtAction action = new HybridGliDtAction();
			
			// Both flags and the name are set before runAction, so the action is fully configured
			// when handed over.
			action.parameters.bool_put(labels[3],false);
			action.parameters.bool_put(labels[7],false);
			action.parameters.string_put(labels[4],name);
			rc.runAction(action);
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		return ;
		}
	
	protected void showAbout()
		{
		try
			{
			// The three labels are joined with no separator into one message.
			String message = labels[10];
			message += labels[2];
			message += labels[6];
			
			JOptionPane pane = new JOptionPane();
			pane.setMessage(message);
			pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
			JDialog dialog = pane.createDialog(null,labels[5]);
			dialog.setVisible(true);
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		return ;
		}
	
	private static String[] decodeLabels()
		{
		String[] decoded = new String[15];
		java.util.Arrays.fill(decoded, "");
		int count = decodeSegments("",'\u0013',95,decoded,0);
		decodeSegments("",'\t',71,decoded,count);
		return decoded;
		}
	
	/* Each segment is preceded by its length character, except the first whose length is given */
	private static int decodeSegments(String data,int firstLength,int startKey,String[] target,int count)
		{
		// The first segment's length comes from firstLength; after each segment, the next char
		// gives the following segment's length. Each char is XORed with startKey combined with a
		// value that cycles every 7 positions. The returned count is the next free index, which
		// lets decodeLabels chain its second call.
		int position = 0;
		int segmentLength = firstLength;
		// Empty input adds nothing and returns count unchanged.
		if (data.isEmpty()) return count;
		while (true)
			{
			char[] characterArray = data.substring(position,position + segmentLength).toCharArray();
			for (int index = 0;index < characterArray.length;index++)
				{
				int encryptValue = startKey ^ switch (index % 7) {case 0 -> 87;case 1 -> 61;case 2 -> 112;case 3 -> 78;case 4 -> 119;case 5 -> 34;default -> 84;};
				characterArray[index] = (char) (characterArray[index] ^ encryptValue);
				}
			
			/* Decrypted character array -> string */
			target[count++] = new String(characterArray).intern();
			
			position += segmentLength;
			if (position >= data.length())
				{
				return count;
				}
			segmentLength = data.charAt(position);
			// Skips the length char so the next substring starts at the segment's first char.
			position++;
			}
		}
	}
