/*
 * Collects the gather headers to import as an ordered list of channels, each with a default value.
 * setDictionary then registers one ensemble header per channel in the data set's table and stores
 * the returned index on the channel. getChannel indexes the list in the order the channels were
 * added.
 */
package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.BrasaLin.Echos.XtType;

import java.util.ArrayList;

/**
 * The trace headers (channels) imported from an Echos gather into the header table of an ensemble.
 */
public class EchoDataSet {

	/** A header of the gather and the ensemble header it fills. */
	public static class ChannelInfo {
		public String name = "";
		public HeaderField field;
		/** Index of the ensemble header, set by setDictionary(). */
		public int headerKey = -1;
		/** Value put where the gather lacks the header. */
		public double defaultValue = 0.0;
		/** Index and type of the header in the gather, set when the gather is bound. */
		public int gatherIndex = -1;
		public XtType gatherType;
		public boolean bound;
	}

	protected String tableName;
	protected boolean valid;
	protected ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();

	/**
	 * @param tableName the ensemble header table the channels go to
	 * @param valid whether the data set may be imported
	 */
	public EchoDataSet(String tableName, boolean valid) {
		this.tableName = tableName;
		this.valid = valid;
	}

	/**
	 * The name is taken from the field, so a null field throws here. The header index stays -1
	 * until setDictionary runs.
	 */
	public void addChannel(HeaderField field, double defaultValue) {
		ChannelInfo c = new ChannelInfo();
		c.field = field;
		c.name = field.name;
		c.defaultValue = defaultValue;
		channels.add(c);
	}

	public int getChannelCount() {
		return channels.size();
	}

	public ChannelInfo getChannel(int index) {
		return channels.get(index);
	}

	/**
	 * Adds an ensemble header for each channel and keeps its index.
	 */
	public void setDictionary(EnsembleHeaderDictionary dictionary) throws Exception {
		// A channel without a field is registered as Double.
		for (ChannelInfo c : channels) {
			DataType type = c.field == null ? DataType.Double : c.field.dataType;
			c.headerKey = dictionary.addEntry(tableName, c.name, type);
		}
	}

	public boolean isValid() {
		return valid;
	}

	/** True when the data set holds channels to import. */
	public boolean hasEchoPoints() {
		return !channels.isEmpty();
	}
}
