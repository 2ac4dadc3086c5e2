// Stand-in for the JavaSeis library (org.javaseis, served by no registry): a small working replacement
// holding only the members that JavaSeisInfoPane calls. It reads the description of a JavaSeis data set
// (a directory) from its FileProperties.xml: the grid, the sample storage and the trace properties.
package org.javaseis.io;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.javaseis.grid.GridDefinition;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Getters return null until open has parsed FileProperties.xml; open builds one AxisDefinition per
 * DataDimensions entry from the whitespace-separated axis lists, a DataDefinition from three pars,
 * and one PropertyDescription per parset under the TraceProperties parset.
 */
public class Seisio
{
	public static final String PROPERTIES_FILE = "FileProperties.xml";

	protected String path;
	protected GridDefinition gridDefinition;
	protected DataDefinition dataDefinition;
	protected TraceProperties traceProperties;

	public Seisio(String path)
	{
		this.path = path;
	}

	// a JavaSeis data set is a directory holding its FileProperties.xml
	public static boolean isJavaSeis(String path)
	{
		return path != null && new File(path, PROPERTIES_FILE).isFile();
	}

	// reads the description; the data set is only read, whatever the mode
	public void open(String mode) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path, PROPERTIES_FILE));
		Element fileProperties = parset(doc.getDocumentElement(), "FileProperties");
		if (fileProperties == null)
			throw new Exception("no FileProperties in " + path);
		HashMap<String, String> p = pars(fileProperties);
		int dims = Integer.parseInt(value(p, "DataDimensions", "0"));
		String[] labels = words(p, "AxisLabels", dims);
		String[] units = words(p, "AxisUnits", dims);
		String[] domains = words(p, "AxisDomains", dims);
		String[] lengths = words(p, "AxisLengths", dims);
		String[] logicalOrigins = words(p, "LogicalOrigins", dims);
		String[] logicalDeltas = words(p, "LogicalDeltas", dims);
		String[] physicalOrigins = words(p, "PhysicalOrigins", dims);
		String[] physicalDeltas = words(p, "PhysicalDeltas", dims);
		AxisDefinition[] axes = new AxisDefinition[dims];
		for (int i = 0; i < dims; i++)
		{
			axes[i] = new AxisDefinition(labels[i], units[i], domains[i], Long.parseLong(lengths[i]),
					Long.parseLong(logicalOrigins[i]), Long.parseLong(logicalDeltas[i]),
					Double.parseDouble(physicalOrigins[i]), Double.parseDouble(physicalDeltas[i]));
		}
		gridDefinition = new GridDefinition(axes);
		dataDefinition = new DataDefinition(value(p, "DataType", ""), value(p, "TraceFormat", ""),
				value(p, "ByteOrder", ""));

		ArrayList<PropertyDescription> properties = new ArrayList<PropertyDescription>();
		Element traceProps = parset(doc.getDocumentElement(), "TraceProperties");
		if (traceProps != null)
		{
			NodeList children = traceProps.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				Node n = children.item(i);
				if (!(n instanceof Element) || !((Element) n).getTagName().equals("parset"))
					continue;
				HashMap<String, String> e = pars((Element) n);
				properties.add(new PropertyDescription(value(e, "label", ""), value(e, "description", ""),
						value(e, "format", ""), Integer.parseInt(value(e, "count", "1")),
						Integer.parseInt(value(e, "offset", "0"))));
			}
		}
		traceProperties = new TraceProperties(properties.toArray(new PropertyDescription[0]));
	}

	public void close()
	{
	}

	public GridDefinition getGridDefinition() { return gridDefinition; }
	public DataDefinition getDataDefinition() { return dataDefinition; }
	public TraceProperties getTraceProperties() { return traceProperties; }

	// the first parset with this name below the element
	protected static Element parset(Element root, String name)
	{
		NodeList list = root.getElementsByTagName("parset");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element e = (Element) list.item(i);
			if (name.equals(e.getAttribute("name")))
				return e;
		}
		return null;
	}

	// the pars directly under a parset, by name
	protected static HashMap<String, String> pars(Element parset)
	{
		HashMap<String, String> result = new HashMap<String, String>();
		NodeList children = parset.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node n = children.item(i);
			if (n instanceof Element && ((Element) n).getTagName().equals("par"))
				result.put(((Element) n).getAttribute("name"), n.getTextContent().trim());
		}
		return result;
	}

	protected static String value(HashMap<String, String> pars, String name, String defaultValue)
	{
		String v = pars.get(name);
		return v == null || v.isEmpty() ? defaultValue : v;
	}

	protected static String[] words(HashMap<String, String> pars, String name, int count) throws Exception
	{
		// Splitting an absent list gives one empty word, so a missing list passes this check only
		// when count is 0 or 1; extra words are kept and ignored.
		String[] w = value(pars, name, "").split("\\s+");
		if (w.length < count)
			throw new Exception(name + " lists fewer than " + count + " values");
		return w;
	}
}
