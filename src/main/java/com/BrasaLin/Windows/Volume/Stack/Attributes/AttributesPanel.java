/*
 * Shows a list of names for one VolumeData. On construction and on Reload these are the column
 * names of the volume's table. On Compute they are the header column names of the ensemble that
 * the sequence worker returns for all of the volume's traces, and the status line shows that
 * ensemble's trace count. Each action replaces the whole list.
 */
package com.BrasaLin.Windows.Volume.Stack.Attributes;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Volume.VolumeData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The attributes of a volume: lists the columns of the volume's trace table and computes attributes by running
 * the sequence of the split pane over all the volume's traces, then lists the header values that the run holds.
 */
public class AttributesPanel extends LinearLayoutWidget implements ActionListener
{
	protected VolumeData volume;
	protected EnsembleWorker_Sequence worker;
	protected DefaultListModel<String> names = new DefaultListModel<String>();
	protected JLabel statusLabel = new JLabel(" ");
	protected JButton reloadButton, computeButton;

	public AttributesPanel(VolumeData volume, EnsembleWorker_Sequence worker)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.volume = volume;
			this.worker = worker;
			addComponent(new JScrollPane(new JList<String>(names)), 10);
			LinearLayoutWidget buttons = createHorizontal(3, null, 0);
			reloadButton = buttons.createButton("Reload", this, 10);
			computeButton = buttons.createButton("Compute", this, 10);
			addComponent(statusLabel, 0);
			reloadAttributes();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Lists the columns of the volume's trace table. */
	public void reloadAttributes()
	{
		try
		{
			names.clear();
			// A volume without a table leaves the list empty.
			if (volume.getTable() == null) return;
			for (String name : volume.getTable().column_listOfNames())
				names.addElement(name);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Runs the sequence over all the traces of the volume and lists the header values of the result. */
	public void computeAttributes()
	{
		try
		{
			Ensemble ensemble = new Ensemble();
			// Every trace of the volume is loaded into one ensemble before the sequence runs.
			volume.fillEnsembleAll(ensemble, true);
			Ensemble result = worker.work(ensemble);
			// A null result keeps the previous list and status.
			if (result == null) return;
			// Names are gathered before the list is cleared, so a failure while reading the
			// dictionary leaves the old list in place.
			ArrayList<String> computed = new ArrayList<String>();
			EnsembleHeaderDictionary dictionary = result.dictionary();
			for (int i = 0; i < dictionary.size(); i++)
				computed.add(dictionary.getEntry(i).columnName);
			names.clear();
			for (String name : computed)
				names.addElement(name);
			statusLabel.setText(result.traceCount() + " traces");
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Events from any other source are ignored.
		if (e.getSource() == reloadButton) reloadAttributes();
		else if (e.getSource() == computeButton) computeAttributes();
	}
}
