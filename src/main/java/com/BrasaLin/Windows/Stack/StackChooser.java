/*
 * Shows the stack names held by the shared StackResult store in a horizontal combo box, with a
 * refresh button and a new-stack button. The constructor registers the owner, subscribes to store
 * events, builds the combo and both buttons, then loads the names. A change reported by the combo
 * and a successful new-stack creation both notify the owner through selectionBroadcaster, which
 * passes this chooser and a null argument. The list is reloaded when the refresh button is pressed
 * and when the store reports VersionAdded. Exceptions are handed to ExceptionMonitor instead of
 * being thrown.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackResult;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class StackChooser extends LinearLayoutWidget implements ActionListener, ItemListener, GenericObjectListener.Listener, StackResult.StackListener
{
	/**
	 * Comes from the RefractionContext instance; supplies the names for the combo and creates new
	 * stacks.
	 */
	protected StackResult		stackStore;
	protected ComboStringListWrapper 	stackList = new ComboStringListWrapper();
	protected JButton		refreshButton;
	protected JButton		newButton;
	/**
	 * Holds the owner given to the constructor; each broadcast passes this chooser as caller and
	 * null as args.
	 */
	protected GenericObjectListener	selectionBroadcaster = new GenericObjectListener();
	
	/**
	 * Seven texts, set once by the static initializer, used as the layout title and as dialog
	 * messages and titles.
	 */
	private static final String[] strings;
	// Decodes the XOR-encrypted string table; each chunk after the first is prefixed by its length
	static
	{
		String[] tmp = new String[7];
		java.util.Arrays.fill(tmp, "");
		int i = 0;
		String[] blobs = { "", "" };
		int[] firstLengths = { 14, 32 };
		int[] keys = { 38, 81 };
		int[] mask = { 30, 1, 89, 59, 16, 4, 48 };
		for (int blob = 0; blob < blobs.length; blob++)
		{
			String source = blobs[blob];
			int length = source.length();
			int chunkLength = firstLengths[blob];
			int pos = -1;
			while (!source.isEmpty())
			{
				pos++;
				char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
				for (int n = 0; n < chars.length; n++)
					chars[n] = (char) (chars[n] ^ (keys[blob] ^ mask[n % 7]));
				tmp[i++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= length) break;
				chunkLength = source.charAt(pos);
			}
		}
		strings = tmp;
	}




	
	public StackChooser(GenericObjectListener.Listener owner)
	{
		super(Direction.Horizontal, 3, strings[1]);
		
		try
		{
			selectionBroadcaster.addListener(owner);
			stackStore = RefractionContext.getInstance().getStackResult();
			stackStore.addStackListener(this);
			
			addComponent(stackList, 100);
			// Combo events arrive in handleGenericObjectListener with stackList as the caller.
			stackList.listener().addListener(this);
			
			refreshButton = ToolIcons.addButtonToLayoutDefaultTip(this, ToolButtonType.Refresh, this);
			newButton = ToolIcons.addButtonToLayoutDefaultTip(this, ToolButtonType.FileNew, this);
			
			// If an earlier step throws, this is skipped and the combo stays empty until a reload.
			reloadStacks();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	@Override
	public void onVersionEvent(String stack, StackResult.StackEvent e)
	{
		try
		{
			// Other store events are ignored.
			if (e == StackResult.StackEvent.VersionAdded)
			{
				reloadStacks();
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	

	public String getSelectedStack()
	{ try { return stackList.getSelectedString(); } catch (Exception e) { ExceptionMonitor.add(e); return null; } }
	
	public void reloadStacks()
	{
		try
		{
			ArrayList<String> list = stackStore.getStackNames();
			// Replaces the combo contents with the store's current names.
			stackList.setStringArray(list);
			
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void itemStateChanged(ItemEvent e) { }

	

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == refreshButton)
			{
				reloadStacks();
			}
			else if (e.getSource() == newButton)
			{
				String newName = JOptionPane.showInputDialog(null, strings[5], strings[4], JOptionPane.PLAIN_MESSAGE);
				// Null means the dialog was cancelled.
				if (newName == null) return;
				
				// Empty names and names failing the alphanumeric check get an error dialog, and no
				// stack is created.
				if (newName.length() < 1) { JOptionPane.showMessageDialog(null, strings[6], strings[2], JOptionPane.ERROR_MESSAGE); return; }
				else if (!Tools_Strings.isAlphaNumeric(newName, true, true)) { JOptionPane.showMessageDialog(null, strings[3], strings[0], JOptionPane.ERROR_MESSAGE); return; }
				else 
				{ 
					// The name returned by the store, not the typed text, is what gets selected.
					newName = stackStore.createStack(newName);
					stackList.setPreferredSelected(newName);
					
					selectionBroadcaster.broadcast(this, null);
				}
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}


	@Override
	public void handleGenericObjectListener(Object caller, Object args)
	{
		try
		{
			// Only events from the combo are forwarded to the owner.
			if (caller == stackList)
			{
				selectionBroadcaster.broadcast(this, null);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
