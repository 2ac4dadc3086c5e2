/*
 * Keeps one static flag for the whole application. Every panel starts its check box from the flag
 * and writes the box's state back on each item change, so the last change made in any panel wins,
 * and isStaticsEnabled can read the flag without any panel existing.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * The tomography settings panel: whether the tomography statics are written back into the
 * station tables (read by TomographyStaticsUpdater through isStaticsEnabled(); a component
 * cannot have a static isEnabled()).
 */
public class TomographySettings extends LinearLayoutWidget implements ApplicationFrame, ItemListener
{
	/**
	 * Starts true, so statics are written until a panel clears the box.
	 */
	private static boolean enabled = true;

	protected JCheckBox enabledCheck = new JCheckBox("Write tomography statics");

	public static boolean isStaticsEnabled()
	{
		return enabled;
	}

	public TomographySettings()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			enabledCheck.setSelected(enabled);
			enabledCheck.addItemListener(this);
			addComponent(enabledCheck, 0);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Read from the box rather than from the event, so selected and deselected events both
		// leave the flag equal to the box.
		enabled = enabledCheck.isSelected();
	}
}
