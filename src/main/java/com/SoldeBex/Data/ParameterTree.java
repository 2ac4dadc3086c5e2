/*
 * Keeps one insertion-ordered map per value type plus a map of child trees, so values print and
 * save in the order they were first stored. Values enter through the put methods, through getters
 * with defaults (which store the default on a miss), or through readFromNode, which parses the
 * element layout that writeToNode produces. save wraps writeToNode in a new document and writes it
 * with a Transformer. read checks the file, parses it, clears the tree and reloads it. Every
 * public method is synchronized on its own tree, and each sub-tree locks only itself.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextField;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A tree of named parameters: typed values (text, numbers, flags, colours, text lists) and named
 * sub-trees. A getter with a default stores the default when the key is missing, so the tree always
 * holds what was used. The tree is saved to and read from an XML file (or an XML element).
 */
public class ParameterTree
{
	/**
	 * Tag names of the XML form; writeToNode and readFromNode must agree on them, since
	 * readFromNode passes over elements whose tag matches none of these.
	 */
	protected static final String TAG_TREE = "ParameterTree";
	protected static final String TAG_STRING = "String";
	protected static final String TAG_DOUBLE = "Double";
	protected static final String TAG_INT = "Int";
	protected static final String TAG_LONG = "Long";
	protected static final String TAG_BOOL = "Bool";
	protected static final String TAG_COLOR = "Color";
	protected static final String TAG_LIST = "StringList";
	protected static final String TAG_ITEM = "Item";
	/**
	 * Each value element carries its key and its textual value as attributes; list items carry
	 * only a value.
	 */
	protected static final String ATTR_KEY = "key";
	protected static final String ATTR_VALUE = "value";

	/**
	 * One map per type, so the same key may live in several maps at once (for example "x" as text
	 * and as int) without conflict.
	 */
	protected final LinkedHashMap<String, String> strings = new LinkedHashMap<String, String>();
	protected final LinkedHashMap<String, Double> doubles = new LinkedHashMap<String, Double>();
	protected final LinkedHashMap<String, Integer> ints = new LinkedHashMap<String, Integer>();
	protected final LinkedHashMap<String, Long> longs = new LinkedHashMap<String, Long>();
	protected final LinkedHashMap<String, Boolean> bools = new LinkedHashMap<String, Boolean>();
	protected final LinkedHashMap<String, Color> colors = new LinkedHashMap<String, Color>();
	protected final LinkedHashMap<String, ArrayList<String>> stringLists = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Sub-trees belong to this tree, are created on demand by ParameterTree_get and are saved
	 * nested under their key.
	 */
	protected final LinkedHashMap<String, ParameterTree> trees = new LinkedHashMap<String, ParameterTree>();

	public ParameterTree()
	{
	}

	public synchronized void clear()
	{
		// Sub-trees are dropped from the map, not cleared; references callers still hold stay
		// usable but no longer belong to this tree.
		strings.clear();
		doubles.clear();
		ints.clear();
		longs.clear();
		bools.clear();
		colors.clear();
		stringLists.clear();
		trees.clear();
	}

	/**
	 * Builds the exception (without throwing it); the strict getters throw it for absent keys.
	 */
	protected static Exception missing(String key)
	{
		return new Exception("Parameter not found: " + key);
	}

	// ---- text

	public synchronized boolean string_exists(String key)  {  return strings.containsKey(key);  }

	public synchronized void string_put(String key, String value)  {  strings.put(key, value);  }

	public synchronized String string_get(String key) throws Exception
	{
		String value = strings.get(key);
		// A key stored with a null value is reported as missing here, even though string_exists
		// returns true for it.
		if (value == null) throw missing(key);
		return value;
	}

	public synchronized String string_get(String key, String defaultValue)
	{
		// Uses containsKey rather than a null check, so a key already stored with null keeps null
		// and the default is not written.
		if (!strings.containsKey(key)) strings.put(key, defaultValue);
		return strings.get(key);
	}

	/**
	 * Returns a copy of the keys, so the caller can iterate while the tree is changed.
	 */
	public synchronized ArrayList<String> string_keyList()  {  return new ArrayList<String>(strings.keySet());  }

	// ---- double

	public synchronized boolean double_exists(String key)  {  return doubles.containsKey(key);  }

	public synchronized void double_put(String key, double value)  {  doubles.put(key, value);  }

	public synchronized double double_get(String key) throws Exception
	{
		Double value = doubles.get(key);
		if (value == null) throw missing(key);
		return value;
	}

	public synchronized double double_get(String key, double defaultValue)
	{
		// The default stays stored after the call, so a later save writes it even though nobody
		// put it explicitly.
		if (!doubles.containsKey(key)) doubles.put(key, defaultValue);
		return doubles.get(key);
	}

	/** The value, or the default when missing; a value outside [min, max] is replaced by the default. */
	public synchronized double double_get_range(String key, double defaultValue, double min, double max)
	{
		// Example: stored 12, range [0, 10], default 5 returns 5 and overwrites 12 with 5. A
		// missing key stores 5 first. A default outside the range is returned as it is.
		double value = double_get(key, defaultValue);
		if (value < min || value > max)
		{
			value = defaultValue;
			doubles.put(key, value);
		}
		return value;
	}

	/** Shows the value (the default when missing) in the text field. */
	public synchronized double double_get(JTextField field, String key, double defaultValue)
	{
		double value = double_get(key, defaultValue);
		// Double.toString may give forms such as "1.0" or "1.0E-4" in the field.
		field.setText(Double.toString(value));
		return value;
	}

	// ---- int

	public synchronized boolean int_exists(String key)  {  return ints.containsKey(key);  }

	public synchronized void int_put(String key, int value)  {  ints.put(key, value);  }

	public synchronized int int_get(String key) throws Exception
	{
		Integer value = ints.get(key);
		if (value == null) throw missing(key);
		return value;
	}

	public synchronized int int_get(String key, int defaultValue)
	{
		if (!ints.containsKey(key)) ints.put(key, defaultValue);
		return ints.get(key);
	}

	/** Shows the value (the default when missing) in the text field. */
	public synchronized int int_get(JTextField field, String key, int defaultValue)
	{
		// The value is stored (default on a miss) before the field is filled, so the field and the
		// tree agree.
		int value = int_get(key, defaultValue);
		field.setText(Integer.toString(value));
		return value;
	}

	// ---- long

	public synchronized boolean long_exists(String key)  {  return longs.containsKey(key);  }

	public synchronized void long_put(String key, long value)  {  longs.put(key, value);  }

	public synchronized long long_get(String key) throws Exception
	{
		Long value = longs.get(key);
		if (value == null) throw missing(key);
		return value;
	}

	public synchronized long long_get(String key, long defaultValue)
	{
		if (!longs.containsKey(key)) longs.put(key, defaultValue);
		return longs.get(key);
	}

	// ---- bool

	public synchronized boolean bool_exists(String key)  {  return bools.containsKey(key);  }

	public synchronized void bool_put(String key, boolean value)  {  bools.put(key, value);  }

	public synchronized boolean bool_get(String key) throws Exception
	{
		Boolean value = bools.get(key);
		if (value == null) throw missing(key);
		return value;
	}

	public synchronized boolean bool_get(String key, boolean defaultValue)
	{
		if (!bools.containsKey(key)) bools.put(key, defaultValue);
		return bools.get(key);
	}

	// ---- colour

	public synchronized void color_put(String key, Color value)  {  colors.put(key, value);  }

	public synchronized Color color_get(String key, Color defaultValue)
	{
		// A null default is stored as null; writeToNode calls getRGB on every stored colour.
		if (!colors.containsKey(key)) colors.put(key, defaultValue);
		return colors.get(key);
	}

	// ---- text lists

	public synchronized boolean stringList_exists(String key)  {  return stringLists.containsKey(key);  }

	public synchronized void stringList_put(String key, ArrayList<String> list)
	{
		// Stores a copy, so later changes to the caller's list don't reach the tree; null becomes
		// an empty list.
		stringLists.put(key, list == null ? new ArrayList<String>() : new ArrayList<String>(list));
	}

	/** A copy of the list; an empty list when missing. */
	public synchronized ArrayList<String> stringList_get(String key)
	{
		ArrayList<String> list = stringLists.get(key);
		// Copies again on the way out; unlike the default getters, a missing key is not stored.
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	// ---- sub-trees

	/** The named sub-tree, created empty when missing. */
	public synchronized ParameterTree ParameterTree_get(String key)
	{
		// A new sub-tree is registered before it is returned, so values the caller puts into it
		// are saved with this tree.
		ParameterTree tree = trees.get(key);
		if (tree == null)
		{
			tree = new ParameterTree();
			trees.put(key, tree);
		}
		return tree;
	}

	/** Prints the tree to the console, indented by level. */
	public synchronized void print(int level)
	{
		// Two spaces per level; a negative level is clamped to no indent.
		String indent = "  ".repeat(Math.max(0, level));
		for (Map.Entry<String, String> entry : strings.entrySet()) System.out.println(indent + entry.getKey() + " = " + entry.getValue());
		for (Map.Entry<String, Double> entry : doubles.entrySet()) System.out.println(indent + entry.getKey() + " = " + entry.getValue());
		for (Map.Entry<String, Integer> entry : ints.entrySet()) System.out.println(indent + entry.getKey() + " = " + entry.getValue());
		for (Map.Entry<String, Long> entry : longs.entrySet()) System.out.println(indent + entry.getKey() + " = " + entry.getValue());
		for (Map.Entry<String, Boolean> entry : bools.entrySet()) System.out.println(indent + entry.getKey() + " = " + entry.getValue());
		for (Map.Entry<String, Color> entry : colors.entrySet()) System.out.println(indent + entry.getKey() + " = " + entry.getValue());
		for (Map.Entry<String, ArrayList<String>> entry : stringLists.entrySet()) System.out.println(indent + entry.getKey() + " = " + entry.getValue());
		// Sub-trees come last: a key line, then their content one level deeper.
		for (Map.Entry<String, ParameterTree> entry : trees.entrySet())
		{
			System.out.println(indent + entry.getKey() + ":");
			entry.getValue().print(level + 1);
		}
	}

	// ---- XML

	/**
	 * Writes the tree into the element. withDefaults / recursiveOnly are kept for the callers' forms:
	 * every value and sub-tree is written.
	 */
	public synchronized void writeToNode(Element element, boolean withDefaults, boolean recursiveOnly)
	{
		// New elements must come from the element's owner document, or DOM's appendChild rejects
		// them.
		Document document = element.getOwnerDocument();
		for (Map.Entry<String, String> entry : strings.entrySet())
			addValue(document, element, TAG_STRING, entry.getKey(), entry.getValue());
		for (Map.Entry<String, Double> entry : doubles.entrySet())
			addValue(document, element, TAG_DOUBLE, entry.getKey(), Double.toString(entry.getValue()));
		for (Map.Entry<String, Integer> entry : ints.entrySet())
			addValue(document, element, TAG_INT, entry.getKey(), Integer.toString(entry.getValue()));
		for (Map.Entry<String, Long> entry : longs.entrySet())
			addValue(document, element, TAG_LONG, entry.getKey(), Long.toString(entry.getValue()));
		for (Map.Entry<String, Boolean> entry : bools.entrySet())
			addValue(document, element, TAG_BOOL, entry.getKey(), Boolean.toString(entry.getValue()));
		for (Map.Entry<String, Color> entry : colors.entrySet())
			addValue(document, element, TAG_COLOR, entry.getKey(), Integer.toString(entry.getValue().getRGB()));
		for (Map.Entry<String, ArrayList<String>> entry : stringLists.entrySet())
		{
			// A list element carries only the key attribute; each item becomes a child element
			// with only a value attribute.
			Element list = addValue(document, element, TAG_LIST, entry.getKey(), null);
			for (String item : entry.getValue()) addValue(document, list, TAG_ITEM, null, item);
		}
		for (Map.Entry<String, ParameterTree> entry : trees.entrySet())
		{
			// The nested tree element carries the key, and the sub-tree writes itself into it with
			// the same flags.
			Element child = addValue(document, element, TAG_TREE, entry.getKey(), null);
			entry.getValue().writeToNode(child, withDefaults, recursiveOnly);
		}
	}

	protected static Element addValue(Document document, Element parent, String tag, String key, String value)
	{
		Element child = document.createElement(tag);
		// A null key or value leaves the attribute out rather than writing an empty one.
		if (key != null) child.setAttribute(ATTR_KEY, key);
		if (value != null) child.setAttribute(ATTR_VALUE, value);
		parent.appendChild(child);
		return child;
	}

	/** Adds (or replaces) the values and sub-trees held by the element. */
	public synchronized void readFromNode(Element element)
	{
		org.w3c.dom.NodeList children = element.getChildNodes();
		for (int index = 0; index < children.getLength(); index++)
		{
			// Skips text and whitespace nodes, such as those between the indented elements that
			// save writes.
			if (!(children.item(index) instanceof Element)) continue;
			Element child = (Element) children.item(index);
			String tag = child.getTagName();
			String key = child.getAttribute(ATTR_KEY);
			String value = child.getAttribute(ATTR_VALUE);
			try
			{
				// Entries with the same key are overwritten; entries the element does not mention
				// are kept, so read clears the tree first.
				if (tag.equals(TAG_STRING)) strings.put(key, value);
				else if (tag.equals(TAG_DOUBLE)) doubles.put(key, Double.parseDouble(value));
				else if (tag.equals(TAG_INT)) ints.put(key, Integer.parseInt(value));
				else if (tag.equals(TAG_LONG)) longs.put(key, Long.parseLong(value));
				else if (tag.equals(TAG_BOOL)) bools.put(key, Boolean.parseBoolean(value));
				else if (tag.equals(TAG_COLOR)) colors.put(key, new Color(Integer.parseInt(value), true));
				else if (tag.equals(TAG_LIST))
				{
					ArrayList<String> list = new ArrayList<String>();
					// Only direct Item children are taken, in document order; the new list
					// replaces any earlier one of that key.
					for (Element item : Tools_XML.getChildListWithTagName(child, TAG_ITEM)) list.add(item.getAttribute(ATTR_VALUE));
					stringLists.put(key, list);
				}
				else if (tag.equals(TAG_TREE)) ParameterTree_get(key).readFromNode(child);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	/** Writes the whole tree to an XML file. */
	public synchronized void save(String path) throws Exception
	{
		try
		{
			Document document = Tools_XML.createDocument();
			// The root uses the same tag as a nested sub-tree, so read can treat the document
			// element like any tree element.
			Element root = document.createElement(TAG_TREE);
			document.appendChild(root);
			writeToNode(root, false, false);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Indented output adds whitespace text nodes, which readFromNode skips.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(new File(path)));
		}
		catch (Exception e)
		{
			// Reported to the monitor and rethrown, so the caller still learns of the failure.
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** Replaces the tree's content by what the XML file holds; false when the file is missing or unreadable. */
	public synchronized boolean read(String path)
	{
		if (!Tools_FileSystem.exists_file(path)) return false;
		Document document = Tools_XML.readDocument(path);
		if (document == null) return false;
		// Clears only after the document has parsed, so a missing or unreadable file leaves the
		// current values in place.
		clear();
		readFromNode(document.getDocumentElement());
		return true;
	}
}
