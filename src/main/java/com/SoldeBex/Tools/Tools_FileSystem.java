/*
 * Thin wrappers over java.io.File and java.nio.file.Files for testing, listing, creating, copying
 * and deleting paths. Directory paths handed out go through asDirectory, and listings are sorted
 * in File's natural order. Most helpers catch failures, report them to the exception monitor and
 * return null, false or an empty list. copyFile and copySubdirectory instead let the exception
 * reach the caller.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File system helpers. Directory paths handed out end with the file separator, so that callers append
 * file names directly (directory + name).
 */
public class Tools_FileSystem
{
	/** The directory path with a trailing separator. */
	static String asDirectory(String path)
	{
		// Either separator counts as already present, so "C:/data/" is kept as it is, while "data"
		// gets the platform separator appended.
		if (path.endsWith("/") || path.endsWith(File.separator)) return path;
		return path + File.separator;
	}

	public static boolean exists_file(String path)
	{
		if (path == null) return false;
		return new File(path).isFile();
	}

	public static boolean exists_path(String path)
	{
		if (path == null) return false;
		return new File(path).isDirectory();
	}

	/** Creates base/sub when missing; returns its path (with trailing separator), null when it can't be made. */
	public static String confirmSubDirectoryExists(String base, String sub)
	{
		try
		{
			File directory = new File(asDirectory(base) + sub);
			// mkdirs also creates any missing parents. Null is returned only when the directory is
			// absent and could not be made.
			if (!directory.isDirectory() && !directory.mkdirs()) return null;
			return asDirectory(directory.getPath());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** The names (or full paths) of the sub-directories of the directory, sorted. */
	public static ArrayList<String> subdirectories(String path, boolean fullPath)
	{
		ArrayList<String> list = new ArrayList<String>();
		// listFiles gives null for a path that is not a readable directory, and that null yields
		// an empty list.
		File[] children = path == null ? null : new File(path).listFiles(File::isDirectory);
		if (children == null) return list;
		Arrays.sort(children);
		for (File child : children) list.add(fullPath ? asDirectory(child.getPath()) : child.getName());
		return list;
	}

	/** The names (or full paths) of the files of the directory, sorted. */
	public static ArrayList<String> files(String path, boolean fullPath)
	{
		return files(path, fullPath, false);
	}

	/** As files(path, fullPath); when recursive, the files of the sub-directories too (named relative to path). */
	public static ArrayList<String> files(String path, boolean fullPath, boolean recursive)
	{
		ArrayList<String> list = new ArrayList<String>();
		if (path == null) return list;
		collectFiles(new File(path), "", fullPath, recursive, list);
		return list;
	}

	protected static void collectFiles(File directory, String prefix, boolean fullPath, boolean recursive, ArrayList<String> list)
	{
		File[] children = directory.listFiles();
		if (children == null) return;
		Arrays.sort(children);
		for (File child : children)
		{
			// The prefix carries sub-directory names down the recursion. With fullPath false,
			// b.txt inside sub-directory a is listed as "a" + separator + "b.txt". With fullPath
			// true the prefix goes unused and each entry is the child's own path.
			if (child.isFile()) list.add(fullPath ? child.getPath() : prefix + child.getName());
			else if (recursive && child.isDirectory()) collectFiles(child, prefix + child.getName() + File.separator, fullPath, true, list);
		}
	}

	/** Deletes the file or the directory with all it holds. */
	public static void deletePathIfExists(String path)
	{
		try
		{
			if (path == null) return;
			deleteRecursive(new File(path));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static void deleteRecursive(File file)
	{
		File[] children = file.listFiles();
		// Children go first, because File.delete only removes an empty directory.
		if (children != null) for (File child : children) deleteRecursive(child);
		file.delete();
	}

	public static boolean deleteFile(String path)
	{
		if (path == null) return false;
		File file = new File(path);
		// Only a regular file is deleted; a directory path gives false.
		return file.isFile() && file.delete();
	}

	/** The path with forward slashes as separators. */
	public static String convertToUnixFileName(String path)
	{
		if (path == null) return null;
		return path.replace('\\', '/');
	}

	/** The last element of the path (file or directory name), without trailing separators. */
	public static String getObjectName(String path)
	{
		String unix = convertToUnixFileName(path);
		while (unix.length() > 1 && unix.endsWith("/")) unix = unix.substring(0, unix.length() - 1);
		return unix.substring(unix.lastIndexOf('/') + 1);
	}

	/** Copies a class path resource to a temporary file (same suffix); null when there is no such resource. */
	public static File createTempFileFromResource(String resource)
	{
		try (InputStream stream = Tools_FileSystem.class.getResourceAsStream(resource))
		{
			if (stream == null) return null;
			String name = getObjectName(resource);
			int dot = name.lastIndexOf('.');
			// The suffix is kept with its dot, so "/maps/x.txt" gives a temporary file ending in
			// ".txt"; a name without a dot gets the default temporary suffix. The copy is removed
			// when the JVM exits.
			File file = File.createTempFile("resource", dot >= 0 ? name.substring(dot) : null);
			file.deleteOnExit();
			Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return file;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public static void copyFile(String source, String target) throws Exception
	{
		try
		{
			Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** Copies the directory sourceBase/name with all it holds to targetBase/name. */
	public static void copySubdirectory(String sourceBase, String targetBase, String name) throws Exception
	{
		copyDirectory(new File(asDirectory(sourceBase) + name), new File(asDirectory(targetBase) + name));
	}

	protected static void copyDirectory(File source, File target) throws Exception
	{
		if (source.isFile())
		{
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return;
		}
		// mkdirs also creates targetBase when it is missing; files already at the target are
		// replaced.
		target.mkdirs();
		File[] children = source.listFiles();
		if (children == null) return;
		for (File child : children) copyDirectory(child, new File(target, child.getName()));
	}
}
