// Stand-in for the JavaSeis library (org.javaseis, served by no registry): a small working replacement
// holding only the members that JavaSeisInfoPane calls. How the samples of a JavaSeis data set are stored.
package org.javaseis.properties;

/**
 * Holds the three strings Seisio.open passes, empty where FileProperties lacks the par.
 */
public class DataDefinition
{
	protected String dataType;
	protected String traceFormat;
	protected String byteOrder;

	public DataDefinition(String dataType, String traceFormat, String byteOrder)
	{
		this.dataType = dataType;
		this.traceFormat = traceFormat;
		this.byteOrder = byteOrder;
	}

	public String getDataTypeString() { return dataType; }
	public String getTraceFormatString() { return traceFormat; }
	public String getByteOrderString() { return byteOrder; }
}
