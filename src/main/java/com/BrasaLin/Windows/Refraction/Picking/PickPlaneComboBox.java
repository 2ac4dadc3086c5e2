/*
 * Shows the first three or four pick-plane descriptions in a fixed, non-editable combo box and
 * passes selection changes to registered listeners through a GenericObjectListener. Items are
 * added in enum ordinal order, so the selected index maps straight to a PickPlaneEnum. Changes
 * made through setPlane are muted by the suppressEvents flag and broadcast only on request, while
 * user changes always broadcast.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class PickPlaneComboBox extends JComboBox<String> implements ItemListener
{
	protected GenericObjectListener listener = new GenericObjectListener();

	protected boolean suppressEvents = false;

	public PickPlaneComboBox(GenericObjectListener.Listener targetListener, boolean showPolyline)
	{
		try
		{
			// showPolyline adds the fourth enum constant; otherwise only the first three are
			// offered.
			if (showPolyline)
				populate(targetListener, 4);
			else
				populate(targetListener, 3);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public PickPlaneComboBox(GenericObjectListener.Listener targetListener)
	{
		try
		{
			populate(targetListener, 3);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	protected void populate(GenericObjectListener.Listener targetListener, int length)
	{
		try
		{
			// A null target is accepted and simply registers nothing.
			if (targetListener != null) listener.addListener(targetListener);
			for (int index = 0; index < length; index++)
				addItem(PickPlaneEnum.values()[index].Description);

			// The first item is selected before the item listener is attached, so construction
			// does not broadcast.
			setSelectedIndex(0);
			setEditable(false);
			addItemListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}

	public void setPlane(PickPlaneEnum plane, boolean notify)
	{
		try
		{
			// The flag keeps itemStateChanged from broadcasting during this change; the ordinal
			// must be below the item count, e.g. a fourth-constant plane on a three-item box
			// throws and the exception is logged.
			suppressEvents = true;
			setSelectedIndex(plane.ordinal());
			suppressEvents = false;
			if (notify) listener.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Reset again here so that a failure inside the try, such as a null plane, cannot leave
		// events muted.
		suppressEvents = false;
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			if (suppressEvents) return;
			// The event's state change is not checked, so one selection change can broadcast once
			// for the deselected item and once for the selected one.
			listener.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public PickPlaneEnum getPlane()
	{
		// Works only while an item is selected, because index -1 cannot index the enum array.
		return PickPlaneEnum.values()[getSelectedIndex()];
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}
}
