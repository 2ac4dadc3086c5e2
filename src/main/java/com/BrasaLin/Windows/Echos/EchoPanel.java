/*
 * Shows two side-by-side lists: the header names found in chosen trace file records of a survey,
 * and the channel names already in an EchoDataSet. setData refills the header list. The Add button
 * turns the selected headers into new Double channels of the data set and appends them to the
 * channel list. The channel list is seeded from the data set only once, at construction, and
 * afterwards grows only through this panel.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Echos.XtParadigmTfGather;
import com.BrasaLin.Echos.XtParadigmTraceFile;
import com.BrasaLin.Seismic.Echos.EchoDataSet;
import com.BrasaLin.Seismic.Echos.HeaderField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The channels of an Echos data set: the trace headers of the survey's selected trace file records, of which
 * the chosen ones are added to the data set as channels. Adding fires the property change "channels".
 */
public class EchoPanel extends LinearLayoutWidget implements ActionListener
{
	protected EchoDataSet dataSet;
	protected DefaultListModel<String> headerNames = new DefaultListModel<String>();
	protected JList<String> headerList = new JList<String>(headerNames);
	protected DefaultListModel<String> channelNames = new DefaultListModel<String>();
	protected JButton addButton = new JButton("Add");

	/**
	 * @param dataSet the data set the channels are added to
	 * @param editable whether channels may be added
	 * @param title the panel's title
	 */
	public EchoPanel(EchoDataSet dataSet, boolean editable, String title)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, title);
		try
		{
			this.dataSet = dataSet;
			// Inner horizontal widget with the header list on the left and the channel list on the
			// right, each added with weight 10.
			LinearLayoutWidget lists = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 10);
			lists.addComponent(new JScrollPane(headerList), 10);
			lists.addComponent(new JScrollPane(new JList<String>(channelNames)), 10);
			addComponent(addButton, 0);
			// With editable false the button stays disabled, so it never reaches actionPerformed.
			addButton.setEnabled(editable);
			addButton.addActionListener(this);
			for (int i = 0; i < dataSet.getChannelCount(); i++)
				channelNames.addElement(dataSet.getChannel(i).name);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Lists the trace headers of the survey's file records at the given rows. */
	public void setData(XtParadigmSurvey survey, int[] records)
	{
		try
		{
			// Cleared first, so a null survey or null records leaves an empty list rather than
			// stale names.
			headerNames.clear();
			if (survey == null || records == null) return;
			XtParadigmFileRecList list = survey.getFileRecords();
			for (int row : records)
			{
				// Each row indexes the survey's file record list; a header name shared by several
				// records is listed once, in first-seen order.
				XtParadigmTfGather gather = new XtParadigmTraceFile(list.getFileRec(row)).getGather();
				for (int i = 0; i < gather.size(); i++)
					if (!headerNames.contains(gather.getName(i))) headerNames.addElement(gather.getName(i));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Adds the selected headers that are not channels yet. */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			ArrayList<String> added = new ArrayList<String>();
			for (String name : headerList.getSelectedValuesList())
			{
				// Names that are already channels are skipped, so pressing Add a second time with
				// the same selection adds nothing.
				if (channelNames.contains(name)) continue;
				// Each new channel uses the header name for both of its names, the Double type and
				// 0.0 as the second argument.
				dataSet.addChannel(new HeaderField(name, name, DataType.Double), 0.0);
				channelNames.addElement(name);
				added.add(name);
			}
			// Fires with old value null and new value the added names, e.g. ["X", "Y"]; nothing
			// fires when every selected name was already a channel.
			if (!added.isEmpty()) firePropertyChange("channels", null, added);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
