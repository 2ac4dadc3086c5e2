// Stand-in for the JavaSeis library (org.javaseis, served by no registry): a small working replacement
// holding only the members that JavaSeisInfoPane calls. The trace header properties of a JavaSeis data set.
package org.javaseis.properties;

public class TraceProperties
{
	protected PropertyDescription[] properties;

	public TraceProperties(PropertyDescription[] properties)
	{
		this.properties = properties;
	}

	/**
	 * Returns the array it was given, not a copy.
	 */
	public PropertyDescription[] getTraceProperties()
	{
		return properties;
	}
}
