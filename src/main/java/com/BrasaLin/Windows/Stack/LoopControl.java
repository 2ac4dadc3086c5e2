/*
 * Shows a list of the names in the project's StackCatalog, plus a refresh button, in a row or a
 * column. Picking a name resolves it to a SeismicLine through the catalog. Refresh reloads the
 * catalog and resolves the chosen name again. Either way the owner then gets a broadcast with this
 * control as the caller and null arguments, so the owner reads the line back through
 * getSeismicLine.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Chooses one of the seismic lines (stack profiles) of the project's stack catalog; the owner hears of each
 * selection with this control as the sender.
 */
public class LoopControl extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	private static int[] flags;

	protected StackCatalog catalog;
	protected ComboStringListWrapper lineList = new ComboStringListWrapper();
	protected JButton refreshButton;
	protected SeismicLine line;
	protected GenericObjectListener selectionBroadcaster = new GenericObjectListener();

	public static int[] flags()
	{
		return flags;
	}

	public LoopControl(boolean horizontal, GenericObjectListener.Listener owner, int spacing)
	{
		super(horizontal ? Direction.Horizontal : Direction.Vertical, spacing, null);

		try
		{
			// The owner is registered here, but the first reloadLines below broadcasts nothing;
			// only user actions notify the owner.
			selectionBroadcaster.addListener(owner);
			addComponent(lineList, 0);
			lineList.listener().addListener(this);
			refreshButton = ToolIcons.addButtonToLayoutDefaultTip(this, ToolButtonType.Refresh, this);
			if (!horizontal) addStretch(10);
			reloadLines();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** The selected seismic line, or null. */
	public SeismicLine getSeismicLine()
	{
		return line;
	}

	/** Reads the stack catalog again and selects the line chosen in the list. */
	public void reloadLines()
	{
		try
		{
			// The catalog is fetched anew on every reload, and the selection is resolved against
			// that new catalog.
			catalog = RefractionContext.getInstance().getStackCatalog();
			lineList.setStringArray(catalog.getNames());
			selectLine();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void selectLine() throws Exception
	{
		String name = lineList.getSelectedString();
		// No selected name gives a null line; otherwise the line is whatever findItem returns for
		// the name.
		line = name == null ? null : catalog.findItem(name);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == refreshButton)
			{
				reloadLines();
				// Refresh notifies the owner even when the selected line stayed the same.
				selectionBroadcaster.broadcast(this, null);
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void handleGenericObjectListener(Object caller, Object args)
	{
		try
		{
			// Only events from the list count; other callers are ignored.
			if (caller == lineList)
			{
				selectLine();
				selectionBroadcaster.broadcast(this, null);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
