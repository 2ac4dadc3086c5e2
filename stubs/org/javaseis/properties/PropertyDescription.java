// Stand-in for the JavaSeis library (org.javaseis, served by no registry): a small working replacement
// holding only the members that JavaSeisInfoPane calls. One trace header property of a JavaSeis data set.
package org.javaseis.properties;

/**
 * Filled by Seisio.open from one trace parset, count defaulting to 1 and offset to 0.
 */
public class PropertyDescription
{
	protected String label;
	protected String description;
	protected String format;
	protected int count;
	protected int offset;

	public PropertyDescription(String label, String description, String format, int count, int offset)
	{
		this.label = label;
		this.description = description;
		this.format = format;
		this.count = count;
		this.offset = offset;
	}

	public String getLabel() { return label; }
	public String getDescription() { return description; }
	public String getFormatString() { return format; }
	public int getCount() { return count; }
	public int getOffset() { return offset; }
}
