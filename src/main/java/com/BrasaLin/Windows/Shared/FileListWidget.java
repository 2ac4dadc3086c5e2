/*
 * Keeps a list of unique file names in a DefaultListModel and reports every change through its own
 * GenericObjectListener, with itself as sender and null data. In editable mode the Add button runs
 * a file chooser and Remove drops the selected names. In read-only mode the button row is hidden
 * and selection changes are broadcast instead. The multiple and editable flags take effect in
 * addNotify, so set them before the widget is added to a showing container.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A titled list of file names. Where editable, Add and Remove buttons let the user pick files
 * and take them off the list; otherwise the list only offers its names for selection
 * (several where multiple is set). The broadcaster tells of every change.
 */
public class FileListWidget extends LinearLayoutWidget implements ActionListener, ListSelectionListener
{
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	public GenericObjectListener getBroadcaster() { return broadcaster; }

	public boolean multiple = true;
	public boolean editable = true;

	protected DefaultListModel<String> model = new DefaultListModel<String>();
	protected JList<String> list = new JList<String>(model);
	protected LinearLayoutWidget buttonRow;
	protected JButton addButton;
	protected JButton removeButton;
	/**
	 * True while setFileNames rebuilds the model, so the selection events caused by clearing it
	 * are not broadcast.
	 */
	protected boolean updating = false;

	public FileListWidget(String title)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, title);

		try
		{
			list.addListSelectionListener(this);
			addComponent(new JScrollPane(list), 10);
			buttonRow = createHorizontal(3, null, 0);
			addButton = buttonRow.createButton("Add...", this, 0);
			removeButton = buttonRow.createButton("Remove", this, 0);
			buttonRow.addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** All the names in the list. */
	public ArrayList<String> getFileNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (int index = 0; index < model.getSize(); index++)
			names.add(model.get(index));
		return names;
	}

	/** Replaces the names of the list; notify tells the listeners. */
	public void setFileNames(ArrayList<String> names, boolean notify)
	{
		try
		{
			updating = true;
			model.clear();
			if (names != null)
				for (String name : names)
					if (name != null && !model.contains(name)) model.addElement(name);
		}
		finally
		{
			// Reset in finally so a failure while filling does not leave selection events muted;
			// the failure then propagates with no broadcast.
			updating = false;
		}
		// With notify false a caller can load names without its own listener firing.
		if (notify) broadcaster.broadcast(this, null);
	}

	/** The names the user has selected. */
	public ArrayList<String> getSelection()
	{
		return new ArrayList<String>(list.getSelectedValuesList());
	}

	protected void addFiles(File[] files)
	{
		if (files == null) return;
		for (File file : files)
		{
			// Names are stored as absolute paths, so the same file picked twice is listed once.
			String name = file.getAbsolutePath();
			if (!model.contains(name)) model.addElement(name);
		}
		// Broadcasts even when every picked file was already listed.
		broadcaster.broadcast(this, null);
	}

	protected void removeSelected()
	{
		// Removal is by value, and since names are unique each removal takes exactly one row.
		for (String name : list.getSelectedValuesList())
			model.removeElement(name);
		broadcaster.broadcast(this, null);
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// Read each time the widget is attached, not when the flags are changed.
		buttonRow.setVisible(editable);
		list.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == addButton)
			{
				JFileChooser chooser = new JFileChooser();
				// In single mode getSelectedFile is wrapped in an array so addFiles handles both
				// cases alike.
				chooser.setMultiSelectionEnabled(multiple);
				// Closing or cancelling the chooser adds nothing and broadcasts nothing.
				if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
				addFiles(multiple ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() });
			}
			else if (event.getSource() == removeButton)
			{
				removeSelected();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		// Editable lists never broadcast selection; read-only ones broadcast once the selection
		// stops adjusting, for example at the end of a drag.
		if (updating || event.getValueIsAdjusting() || editable) return;
		broadcaster.broadcast(this, null);
	}
}
