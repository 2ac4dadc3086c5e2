// Stand-in for the JavaSeis library (org.javaseis, served by no registry): a small working replacement
// holding only the members that JavaSeisInfoPane calls. One axis of a JavaSeis grid.
package org.javaseis.properties;

/**
 * Plain value holder: the constructor stores all eight values unchecked, and Seisio.open fills it
 * from the FileProperties.xml axis lists.
 */
public class AxisDefinition
{
	protected String label;
	protected String units;
	protected String domain;
	protected long length;
	protected long logicalOrigin;
	protected long logicalDelta;
	protected double physicalOrigin;
	protected double physicalDelta;

	public AxisDefinition(String label, String units, String domain, long length, long logicalOrigin,
			long logicalDelta, double physicalOrigin, double physicalDelta)
	{
		this.label = label;
		this.units = units;
		this.domain = domain;
		this.length = length;
		this.logicalOrigin = logicalOrigin;
		this.logicalDelta = logicalDelta;
		this.physicalOrigin = physicalOrigin;
		this.physicalDelta = physicalDelta;
	}

	public String getLabel() { return label; }
	public String getUnits() { return units; }
	public String getDomain() { return domain; }
	public long getLength() { return length; }
	public long getLogicalOrigin() { return logicalOrigin; }
	public long getLogicalDelta() { return logicalDelta; }
	public double getPhysicalOrigin() { return physicalOrigin; }
	public double getPhysicalDelta() { return physicalDelta; }
}
