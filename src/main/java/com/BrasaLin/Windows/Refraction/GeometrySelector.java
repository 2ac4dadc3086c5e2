/*
 * Lists the project folders of one project type in a combo box and reports each change of
 * selection, as the selected folder's full path, through its GenericObjectListener. The
 * constructor fills the combo before it registers itself as action listener, so the first fill
 * broadcasts nothing. Later reload calls can broadcast, because emptying and refilling the combo
 * changes its selection. Paths are always built from the selector's own type, while the static
 * projectType only records the type of the selector created last.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComboBox;

/**
 * Chooses a project of the statics or geometry project directory: the projects are the
 * sub-directories of that directory; listeners hear of each change of the selection.
 */
public class GeometrySelector extends LinearLayoutWidget implements ActionListener
{
	/** The kinds of project a selector lists, each with its own directory. */
	public enum ProjectType
	{
		Statics, Geometry;

		/** The open projects: the application's refraction context. */
		public static RefractionContext[] getAll() { return new RefractionContext[] { RefractionContext.getInstance() }; }

		/** The open projects of this kind. */
		public RefractionContext[] load() { return getAll(); }

		/** The directory that holds the projects of this kind. */
		public String directory()
		{
			// Geometry uses the geometry project path; every other type, here Statics, uses the
			// statics path.
			return this == Geometry ? SharedApplicationData.geometryProjectPath() : SharedApplicationData.staticsProjectPath();
		}
	}

	/**
	 * Shared by all selectors and overwritten by each constructor, so it holds the type of the
	 * selector built last; path building uses ownType instead.
	 */
	public static ProjectType projectType = ProjectType.Statics;

	/** The project type of this selector. */
	private ProjectType ownType = ProjectType.Statics;

	protected JComboBox<String> projectCombo = new JComboBox<String>();
	protected GenericObjectListener broadcaster = new GenericObjectListener();

	public GeometrySelector(int spacing, ProjectType type)
	{
		super(Direction.Horizontal, spacing, null);
		try
		{
			projectType = type;
			ownType = type;
			addComponent(projectCombo, 10);
			reload();
			projectCombo.addActionListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public GenericObjectListener getBroadcaster() { return broadcaster; }

	/** Lists again the projects of the directory of the project type. */
	public void reload()
	{
		try
		{
			// The old selection is kept so that a project still listed after the refresh stays
			// selected; if its name is gone, the non-editable combo keeps the first project, which
			// the first addItem selected.
			Object selected = projectCombo.getSelectedItem();
			projectCombo.removeAllItems();
			for (String name : Tools_FileSystem.subdirectories(ownType.directory(), false))
				projectCombo.addItem(name);
			if (selected != null)
				projectCombo.setSelectedItem(selected);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** The name of the selected project, or null. */
	public String getSelectedName()
	{
		return (String) projectCombo.getSelectedItem();
	}

	/** The directory of the selected project, or null. */
	public String getSelectedPath()
	{
		String name = getSelectedName();
		// An empty combo gives null rather than the bare type directory, so hasValidSelection and
		// the listeners see no project.
		if (name == null || name.isEmpty())
			return null;
		// For example, type directory D and selected name p give D, the platform separator, then
		// p.
		return ownType.directory() + File.separator + name;
	}

	/** True when a project is selected and its directory exists. */
	public boolean hasValidSelection()
	{
		String path = getSelectedPath();
		// The folder may have been removed since the last reload, so its existence is checked
		// again on every call.
		return path != null && new File(path).isDirectory();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Broadcasts on every action event, including those that reload causes, and the path may
		// be null.
		try { broadcaster.broadcast(this, getSelectedPath()); }
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}
