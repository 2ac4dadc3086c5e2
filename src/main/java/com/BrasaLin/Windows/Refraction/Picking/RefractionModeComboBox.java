/*
 * Keeps a combo box of peak type names and the PickingModel's peak type in step in both
 * directions. User choices are written to the model. Model broadcasts push the model's value back
 * into the box when syncSelection is set. The updating flag marks changes made by code, so the
 * item listener does not write them back to the model.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.PeakType;
import com.BrasaLin.Refraction.PickingModel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class RefractionModeComboBox extends JComboBox<String> implements ItemListener, GenericObjectListener.Listener
{
	public GenericObjectListener getListener() { return listener; }

	protected GenericObjectListener listener = new GenericObjectListener();

	public RefractionModeComboBox()
	{
		// Set before the selection is made, so the initial setSelectedItem is never treated as a
		// user choice.
		updating = true;

		try
		{
			setEditable(false);
			for (PeakType value: PeakType.values()) addItem(value.name());

			// Items are the enum names, so selecting by name picks the entry that matches the
			// model's type.
			setSelectedItem(PickingModel.getInstance().getPeakType().name());
			addItemListener(this);

			PickingModel.getInstance().getBroadcaster().addListener(this);
			updating = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object sender, Object value)
	{
		try
		{
			// While syncSelection is false, model changes leave the box as it is and nothing is
			// rebroadcast.
			if (!PickingModel.getInstance().syncSelection) return;

			updating = true;

			setSelectedItem(PickingModel.getInstance().getPeakType().name());

			// The broadcast happens while updating is still true, so listeners that read the box
			// see the new value without it being written back.
			listener.broadcast(this, null);

			updating = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			if (updating) return;

			PeakType[] values = PeakType.values();
			int index         = getSelectedIndex();
			// Item order matches PeakType order, so the selected index maps straight to the enum
			// constant.
			PickingModel.getInstance().setPeakType(values[index]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Public, so other code can read or set the guard; while it is true, item changes are ignored.
	 */
	public boolean updating;
}
