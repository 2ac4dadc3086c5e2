// Stand-in for the JavaSeis library (org.javaseis, served by no registry): a small working replacement
// holding only the members that JavaSeisInfoPane calls. The axes of a JavaSeis data set, fastest first:
// samples, traces, frames, volumes, hypercubes.
package org.javaseis.grid;

import org.javaseis.properties.AxisDefinition;

public class GridDefinition
{
	protected AxisDefinition[] axes;

	public GridDefinition(AxisDefinition[] axes)
	{
		this.axes = axes;
	}

	public int getNumDimensions() { return axes.length; }
	public AxisDefinition getAxis(int dimension) { return axes[dimension]; }

	protected long lengthOf(int dimension) { return dimension < axes.length ? axes[dimension].getLength() : 1; }

	public long getNumSamplesPerTrace() { return lengthOf(0); }
	public long getNumTracesPerFrame() { return lengthOf(1); }
	public long getNumFramesPerVolume() { return lengthOf(2); }
	public long getNumVolumesPerHypercube() { return lengthOf(3); }

	public String getAxisLabelString(int dimension) { return axes[dimension].getLabel(); }
	public String getAxisUnitsString(int dimension) { return axes[dimension].getUnits(); }
	public String getAxisDomainString(int dimension) { return axes[dimension].getDomain(); }
	public long getAxisLength(int dimension) { return axes[dimension].getLength(); }
	public long getAxisLogicalOrigin(int dimension) { return axes[dimension].getLogicalOrigin(); }
	public long getAxisLogicalDelta(int dimension) { return axes[dimension].getLogicalDelta(); }
	public double getAxisPhysicalOrigin(int dimension) { return axes[dimension].getPhysicalOrigin(); }
	public double getAxisPhysicalDelta(int dimension) { return axes[dimension].getPhysicalDelta(); }
}
