/*
 * Keeps an in-memory list of seismic lines, one per subdirectory of a base folder, and draws each
 * one as a straight segment on a 2D map. The constructor calls reload(), which rebuilds the list
 * from disk; the lookup, naming and painting methods all read that list. Every file path is built
 * by plain concatenation of basePath and a name, so basePath must already end with any separator
 * it needs. The dirty flag is raised by reload() and findByName() and cleared only after paint()
 * has drawn every line.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class StackCatalog implements Paintable
{
protected String basePath;
/**
 * Lines in the order the file system listed their directories; only replaced wholesale by
 * reload().
 */
protected ArrayList<SeismicLine> items = new ArrayList<SeismicLine>();
/**
 * Reported unchanged to the painter through isDirty(), whatever level is asked.
 */
protected boolean dirty = true;
private static final String[] strings;

// Decodes the string table in two passes, each with its own key.
static
{
	// Two passes share one table: the first fills entries until its source runs out, then the
	// second restarts with its own source, chunk length and key.
	String[] table = new String[7];
	int count = 0;
	String source = "";
	int sourceLength = "".length();
	char chunkLength = '\u0016';
	int position = -1;
	if (source.isEmpty()) { java.util.Arrays.fill(table, ""); strings = table; } else
	decode: while(true)
		{
		int key = 34;
		position++;
		String chunk = source.substring(position, position+chunkLength);
		int stage = -1;
		while(true)
			{
			int currentStage = stage;
			char[] chars = chunk.toCharArray();
			int charCount = chars.length;
			int charIndex = 0;
			while(true)
				{
				if (charCount <= charIndex)
					{
					String decoded = new String(chars).intern();
					switch(currentStage)
						{
						case 0:
							table[count++] = decoded;
							if ((position += chunkLength) < sourceLength)
								{
								// The character right after each chunk gives the length of the
								// next chunk.
								chunkLength = source.charAt(position);
								break;
								}
							strings = table;
							break decode;
						default:
							table[count++] = decoded;
							if ((position += chunkLength) < sourceLength)
								{
								chunkLength = source.charAt(position);
								continue decode;
								}
							source = "";
							sourceLength = "".length();
							chunkLength = ')';
							position = -1;
							break;
						}
					key = 29;
					position++;
					chunk = source.substring(position, position+chunkLength);
					stage = 0;
					break;
					}
				char ch = chars[charIndex];
				int mask;
				switch(charIndex % 7)
					{
					case 0:
						mask = 59;
						break;
					case 1:
						mask = 67;
						break;
					case 2:
						mask = 95;
						break;
					case 3:
						mask = 91;
						break;
					case 4:
						mask = 7;
						break;
					case 5:
						mask = 104;
						break;
					default:
						mask = 48;
						break;
					}
				// Each character is XORed with the stage key and a mask that repeats every seven
				// positions.
				chars[charIndex] = (char)(ch ^ (key ^ mask));
				charIndex++;
				}
			}
		}
}

public StackCatalog(String basePath)
{
	try
	{
	this.basePath = basePath;
	reload();
	}
	catch(Exception e) {ExceptionMonitor.add(e);}
}
public int getCount()
{
	return items.size();
}
/**
 * An out-of-range index is recorded and yields null rather than throwing.
 */
public SeismicLine getItem(int index)
{
	try
	{
	return items.get(index);
	}
	catch(Exception e) {ExceptionMonitor.add(e);}
	return null;
}
public ArrayList<String> getNames()
{
	RefractionContext[] cx = VelocityStack.getContexts();
	try
	{
	ArrayList<String> names = new ArrayList<String>();
	Iterator<SeismicLine> it = items.iterator();
	while(it.hasNext())
		{
		SeismicLine line = it.next();
		if (cx == null) break;
		names.add(line.getName());
		}
	return names;
	}
	catch(Exception e) {ExceptionMonitor.add(e);}
	return null;
}
public ArrayList<String> getLabels()
{
	RefractionContext[] cx = VelocityStack.getContexts();
	try
	{
	ArrayList<String> labels = new ArrayList<String>();
	Iterator<SeismicLine> it = items.iterator();
	while(it.hasNext())
		{
		SeismicLine line = it.next();
		if (cx == null) break;
		// Labels are the full base paths, matching what findByName() compares against.
		labels.add(line.getBasePath());
		}
	return labels;
	}
	catch(Exception e) {ExceptionMonitor.add(e);}
	return null;
}
/**
 * Probes numbered directories in steps of 10000 until one is absent; for example, if 10000 and
 * 20000 exist, the result is 30000. Falls back to 10000 on an exception.
 */
public int nextFreeNumber()
{
	RefractionContext[] cx = VelocityStack.getContexts();
	try
	{
	int number = 10000;
	String name = strings[1]+Integer.toString(number);
	String path = basePath+name;
	while(Tools_FileSystem.exists_path(path))
		{
		number+=10000;
		name = strings[3]+Integer.toString(number);
		path = basePath+name;
		if (cx == null) break;
		}
	return number;
	}
	catch(Exception e) {ExceptionMonitor.add(e);}
	return 10000;
}
/**
 * Counts up by one from 1000 and returns only the name, not the full path; if name 1000 already
 * exists, the name built with 1001 is tried next.
 */
public String nextFreeName()
{
	RefractionContext[] cx = VelocityStack.getContexts();
	try
	{
	int number = 1000;
	String name = strings[3]+Integer.toString(number);
	String path = basePath+name;
	while(Tools_FileSystem.exists_path(path))
		{
		number++;
		name = strings[3]+Integer.toString(number);
		path = basePath+name;
		if (cx == null) return path;
		}
	return name;
	}
	catch(Exception e) {ExceptionMonitor.add(e);}
	return null;
}
/**
 * Checks run in a fixed order and the first failure shows its own error dialog and returns false:
 * null, under 3 characters, not alphanumeric, leading digit, then an existing directory of that
 * name.
 */
public boolean isValidName(String name)
{
	try
	{
	if (name == null)
		{
		JOptionPane.showMessageDialog(null, strings[2], "", JOptionPane.ERROR_MESSAGE);
		return false;
		}
	else if (name.length() < 3)
		{
		JOptionPane.showMessageDialog(null, strings[4], "", JOptionPane.ERROR_MESSAGE);
		return false;
		}
	else if (!Tools_Strings.isAlphaNumeric(name, true, false))
		{
		JOptionPane.showMessageDialog(null, strings[5], "", JOptionPane.ERROR_MESSAGE);
		return false;
		}
	else if (Tools_Strings.startsWithNumber(name))
		{
		JOptionPane.showMessageDialog(null, strings[6], "", JOptionPane.ERROR_MESSAGE);
		return false;
		}
	else
		{
		String path = basePath+name;
		if (Tools_FileSystem.exists_path(path))
			{
			JOptionPane.showMessageDialog(null, strings[0], "", JOptionPane.ERROR_MESSAGE);
			return false;
			}
		}
	return true;
	}
	catch(Exception e) {ExceptionMonitor.add(e);}
	return false;
}
public String getPath()
{
	return basePath;
}
public SeismicLine findNearest(double xc, double yc)
{
	RefractionContext[] cx = VelocityStack.getContexts();
	try
	{
	SeismicLine nearest = null;
	// Any finite distance beats this start value; on ties the earlier line is kept, and an empty
	// catalog returns null.
	double nearest_dz = 1.0e+50;
	Iterator<SeismicLine> it = items.iterator();
	while(it.hasNext())
		{
		SeismicLine line = it.next();
		if (cx == null) return line;
		double dz = line.distanceToNearest(xc, yc);
		if (dz < nearest_dz)
			{
			nearest = line;
			nearest_dz = dz;
			}
		}
	return nearest;
	}
	catch(Exception e) {ExceptionMonitor.add(e);}
	return null;
}
/**
 * Takes a bare name and prefixes basePath so it can be compared with each line's full base path.
 */
public SeismicLine findItem(String name)
{
	try
	{
	String path = basePath+name;
	return findByName(path);
	}
	catch(Exception e) {ExceptionMonitor.add(e);}
	return null;
}
public SeismicLine findByName(String name)
{
	RefractionContext[] cx = VelocityStack.getContexts();
	try
	{
	dirty = true;
	Iterator<SeismicLine> it = items.iterator();
	while(it.hasNext())
		{
		SeismicLine line = it.next();
		// The match ignores case, so names differing only in letter case resolve to the same line.
		if (line.getBasePath().equalsIgnoreCase(name)) return line;
		if (cx == null) break;
		}
	return null;
	}
	catch(Exception e) {ExceptionMonitor.add(e);}
	return null;
}
/**
 * Rebuilds the catalog from the subdirectories of basePath and marks it for repainting.
 */
public void reload()
{
	RefractionContext[] cx = VelocityStack.getContexts();
	try
	{
	dirty = true;
	items.clear();
	ArrayList<String> paths = Tools_FileSystem.subdirectories(basePath, true);
	Iterator<String> it = paths.iterator();
	while(it.hasNext())
		{
		try
			{
			String path = it.next();
			items.add(new SeismicLine(path));
			}
		catch(Exception e) {/*NOP*/}
		if (cx == null) break;
		}
	}
	catch(Exception e) {ExceptionMonitor.add(e);}
}



@Override
public boolean isDirty(int level)
{
	return dirty;
}
@Override
public int getDepth(int level)
{
	return 0;
}
@Override
public void updateXYRange(Range_Double x, Range_Double y, int level)
{
}
@Override
public void updateDataRange(Range_Double axis, int level)
{
}
@Override
public void prepare(PaintContext context)
{
}
@Override
public void paint(PaintContext context, int level)
{
	RefractionContext[] cx = VelocityStack.getContexts();
	try
	{
	// All lines are drawn in the first pass only; later passes draw nothing.
	if (context.pass != 0) return;


	LayerRegistry layers = context.layerRegistry;
	Graphics2D gx = context.graphics;

	double ax = layers.getXScale();
	double bx = layers.getXOffset();
	double ay = layers.getYScale();
	double by = layers.getYOffset();

	Iterator<SeismicLine> it = items.iterator();
	while(it.hasNext())
		{
		SeismicLine line = it.next();
		gx.setColor(Color.BLACK);
		gx.setStroke(StrokeStyles.mediumStroke);
		// World coordinates map to pixels as value*scale+offset, truncated to int; with scale 2,
		// offset 10 and startX 5, sx is 20.
		int sx = (int)(ax*line.getStartX() + bx);
		int sy = (int)(ay*line.getStartY() + by);
		int ex = (int)(ax*line.getEndX() + bx);
		int ey = (int)(ay*line.getEndY() + by);
		gx.drawLine(sx, sy, ex, ey);
		if (cx == null) return;
		}
	// Cleared only after the loop ends, so an exception while drawing leaves the catalog dirty for
	// the next paint.
	dirty = false;
	return;
	}
	catch(Exception e) {ExceptionMonitor.add(e);}
}
}
