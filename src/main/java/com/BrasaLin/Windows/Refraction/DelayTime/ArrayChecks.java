/*
 * Offers a layer choice and two buttons. A press reads every trace of the project into a fresh
 * Ensemble, sets dtIndex from the choice, then calls three hooks for shots or three for receivers.
 * The hooks are empty here, so a subclass overrides only those it needs and reads ensemble,
 * dtIndex and percentWidget inside them. database and getChecks give subclasses
 * RefractionContext's database and flags.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Base of the panels that write a value of every trace of the selected ensemble back into the
 * project's shot or receiver table and its database: a percentage field, a layer choice and one
 * button for shots and one for receivers. The subclasses write the values in their apply hooks;
 * the panels name the hooks in three ways (statics, time shift, elevations), each is called.
 */
public abstract class ArrayChecks extends LinearLayoutWidget implements ActionListener
{
	/** The number the subclass gives for itself. */
	protected final int frameCode;

	/** The ensemble whose traces are written: the project's traces, read when a button is pressed. */
	protected Ensemble ensemble;

	/** The layer (1..5) of the delay-time column. */
	protected int dtIndex = 1;

	/** Percentage of the trace value that is used. */
	protected JTextField percentWidget = new JTextField("50");

	protected JComboBox<String> layerCombo = new JComboBox<String>();
	protected JButton shotButton = new JButton("Apply to shots");
	protected JButton receiverButton = new JButton("Apply to receivers");

	public ArrayChecks(int frameCode)
	{
		super(Direction.Vertical, 3, null);
		this.frameCode = frameCode;
		try
		{
			// Item i is layer i+1; apply relies on this when it turns the selected index into
			// dtIndex.
			for (int layer = 1; layer <= 5; layer++)
				layerCombo.addItem(Integer.toString(layer));
			addHorzPair(createLabel("Percent", 0, 0), 0, percentWidget, 10);
			addHorzPair(createLabel("Layer", 0, 0), 0, layerCombo, 10);
			addHorzPair(shotButton, 10, receiverButton, 10);
			addStretch(10);
			shotButton.addActionListener(this);
			receiverButton.addActionListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** The licence flags of the program; null until they are set. */
	public static int[] getChecks()
	{
		return RefractionContext.getFlags();
	}

	/** The project database that the written values go to. */
	protected JdbcDatabase2 database()
	{
		return RefractionContext.getInstance().getJdbcDatabase();
	}

	public void applyShotStatics() { }
	public void applyReceiverStatics() { }
	public void applyShotTimeShift() { }
	public void applyReceiverTimeShift() { }
	public void applyShotElevations() { }
	public void applyReceiverElevations() { }

	/** Writes the traces of the project into the shot (true) or receiver (false) table. */
	public void apply(boolean shots)
	{
		try
		{
			// A fresh ensemble on each press, so traces from an earlier press never remain.
			ensemble = new Ensemble();
			RefractionContext.getInstance().readEnsemble(ensemble, 0, Integer.MAX_VALUE, true);
			// With nothing selected the index is -1 and the layer is 1; index 2 gives layer 3.
			dtIndex = 1 + Math.max(0, layerCombo.getSelectedIndex());
			if (shots)
			{
				// All three hooks run, in this order, on every press.
				applyShotStatics();
				applyShotTimeShift();
				applyShotElevations();
			}
			else
			{
				applyReceiverStatics();
				applyReceiverTimeShift();
				applyReceiverElevations();
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Events from any other source are ignored.
			if (e.getSource() == shotButton)
				apply(true);
			else if (e.getSource() == receiverButton)
				apply(false);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}
