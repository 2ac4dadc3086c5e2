/*
 * Lays out one radio button per label in a ButtonGroup, so selecting one deselects the others, and
 * keeps them in a list whose order gives each button's index. A click sends a broadcast with a
 * null object, so listeners read the choice back through getSelectedIndex.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class RadioGroupWidget extends LinearLayoutWidget implements ActionListener
{
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	public GenericObjectListener getBroadcaster() { return broadcaster; }

	protected ArrayList<JRadioButton> radioButtons = new ArrayList<JRadioButton>();
	protected ButtonGroup buttonGroup = new ButtonGroup();

	public RadioGroupWidget(LinearLayoutWidget.Direction direction, String title, String... labels)
	{
		super(direction, 0, title);

		try
		{
			for (String label : labels)
			{
				JRadioButton radioButton = new JRadioButton(label);
				addComponent(radioButton, 0);
				radioButton.addActionListener(this);
				buttonGroup.add(radioButton);
				radioButtons.add(radioButton);
			}

			// The first button starts selected; with no labels get(0) throws, and the exception
			// goes to ExceptionMonitor instead of escaping the constructor.
			radioButtons.get(0).setSelected(true);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	/** A group without buttons yet. */
	protected RadioGroupWidget(LinearLayoutWidget.Direction direction, int spacing, String title)
	{
		super(direction, spacing, title);
	}

	public void selectButton(int index)
	{
		try
		{
			// setSelected fires no action event, so selecting from code broadcasts nothing; an
			// out-of-range index is reported, not thrown.
			radioButtons.get(index).setSelected(true);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	public int getSelectedIndex()
	{
		try
		{
			for (int index = 0; index < radioButtons.size(); index++)
				if (radioButtons.get(index).isSelected()) return index;
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}

		// Returns 0 both when the first button is selected and when none is, e.g. with an empty
		// list.
		return 0;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Clicking the button that is already selected also broadcasts.
			broadcaster.broadcast(this, null);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
}
