/*
 * Shows Swing open and save dialogs with no parent window. Each dialog starts in the directory
 * remembered from the last accepted choice. Each public method returns null, or an empty list,
 * when the environment is headless or the dialog is not approved. It does the same when an
 * exception occurs, which goes to the exception monitor. accept records the directory and turns
 * the chosen file into its path, and directory results pass through Tools_FileSystem.asDirectory
 * so they end with a separator.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File and directory choosers. Each returns the chosen path, or null when the user cancels (or when
 * there is no display). The last directory visited is remembered for the next chooser.
 */
public class Tools_Chooser
{
	/**
	 * Shared by every chooser and never reset. It stays null until the first choice, which makes
	 * JFileChooser open in its default directory.
	 */
	protected static File lastDirectory;

	protected static JFileChooser createChooser(String title, int selectionMode)
	{
		JFileChooser chooser = new JFileChooser(lastDirectory);
		chooser.setFileSelectionMode(selectionMode);
		if (title != null && !title.isEmpty()) chooser.setDialogTitle(title);
		return chooser;
	}

	protected static String accept(JFileChooser chooser, File file)
	{
		if (file == null) return null;
		// A chosen directory is remembered itself and a chosen file by its parent, so the next
		// dialog opens where the user last looked.
		lastDirectory = file.isDirectory() ? file : file.getParentFile();
		return file.getPath();
	}

	public static String getFileName()
	{
		return getFileName(null, null);
	}

	public static String getFileName(String title, FileFilter filter)
	{
		try
		{
			// Checked before any dialog is built, because showing a dialog without a display
			// throws HeadlessException.
			if (GraphicsEnvironment.isHeadless()) return null;
			JFileChooser chooser = createChooser(title, JFileChooser.FILES_ONLY);
			if (filter != null) chooser.setFileFilter(filter);
			if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null;
			return accept(chooser, chooser.getSelectedFile());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Several files at once; an empty list when cancelled. */
	public static ArrayList<String> getFileNames(FileFilter filter)
	{
		ArrayList<String> paths = new ArrayList<String>();
		try
		{
			if (GraphicsEnvironment.isHeadless()) return paths;
			JFileChooser chooser = createChooser(null, JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(true);
			if (filter != null) chooser.setFileFilter(filter);
			if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return paths;
			for (File file : chooser.getSelectedFiles()) paths.add(accept(chooser, file));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return paths;
	}

	/** A file to write; the first suffix given is appended when the name has none of them. */
	public static String getSaveFileName(String... suffixes)
	{
		try
		{
			if (GraphicsEnvironment.isHeadless()) return null;
			JFileChooser chooser = createChooser(null, JFileChooser.FILES_ONLY);
			ArrayList<String> extensions = new ArrayList<String>();
			if (suffixes != null) for (String suffix : suffixes)
			{
				if (suffix == null) continue;
				// A leading dot is dropped, so ".segy" and "segy" give the same filter extension;
				// null and empty suffixes are skipped.
				String extension = suffix.startsWith(".") ? suffix.substring(1) : suffix;
				if (!extension.isEmpty()) extensions.add(extension);
			}
			if (!extensions.isEmpty())
				chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", extensions), extensions.toArray(new String[0])));
			if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return null;
			String path = accept(chooser, chooser.getSelectedFile());
			if (path == null || extensions.isEmpty()) return path;
			// The check ignores case: with suffixes "txt" and "csv", the name "a.CSV" is kept as
			// it is while "a" becomes "a.txt".
			for (String extension : extensions) if (path.toLowerCase().endsWith("." + extension.toLowerCase())) return path;
			return path + "." + extensions.get(0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** A directory; its path ends with the separator. */
	public static String getDirectory(String title)
	{
		try
		{
			if (GraphicsEnvironment.isHeadless()) return null;
			JFileChooser chooser = createChooser(title, JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null;
			String path = accept(chooser, chooser.getSelectedFile());
			return path == null ? null : Tools_FileSystem.asDirectory(path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
