/*
 * Builds a one-line summary for the station currently selected in a Model, using the shot table
 * (secondaryTable) for shots and the receiver table (primaryTable) for receivers. The constructor
 * resolves four column indices once by name. An index stays -1 when its column is missing, and the
 * matching getter then returns 0 without reading. toString reads model.getSelection on every call,
 * so the text follows the selection without rebuilding the node, and errors in either step go to
 * ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class ModelDetailNode {
	Model  model;
	Table_Abstract primaryTable;
	Table_Abstract secondaryTable;

	String columnName;
	/**
	 * A value of -1 marks an unresolved column; every getter tests for an index of at least 0
	 * before reading.
	 */
	int    valueColumn        = -1;
	int    baseValueColumn    = -1;
	int    countColumn        = -1;
	int    baseCountColumn    = -1;

	private static final String[] texts;
	static {
		String[] decoded = new String[13]; java.util.Arrays.fill(decoded, "");
		int count = decodeBlock("", (char) 17, 120, decoded, 0);
		decodeBlock("", (char) 4, 124, decoded, count);
		texts = decoded;
	}

	// A block holds length-prefixed segments; every character is masked by the key and its position
	private static int decodeBlock(String data, char firstLength, int key, String[] target, int count) {
		// The returned count is the next free slot, which lets the second block in the static
		// initializer append after the first.
		if (data.isEmpty()) return count;
		int[] masks = {14, 73, 28, 88, 5, 79, 108};
		int length = data.length();
		int segmentLength = firstLength;
		int offset = 0;
		while (true) {
			char[] chars = data.substring(offset, offset+segmentLength).toCharArray();
			for (int ix=0; ix<chars.length; ix++)
				chars[ix] = (char) (chars[ix] ^ (key ^ masks[ix % 7]));
			target[count++] = new String(chars).intern();
			offset += segmentLength;
			if (offset >= length)
				return count;
			// After each segment, one character gives the next segment's length; the block ends
			// once offset reaches the data length.
			segmentLength = data.charAt(offset);
			offset++;
		}
	}

	public ModelDetailNode(Model model) {
		try {
			this.model = model;
			this.primaryTable = model.getReceiverTable();
			this.secondaryTable = model.getShotTable();

			columnName = texts[8];	
			// Both tables are needed: if either is null, all four indices stay -1 and every getter
			// returns 0.
			if (secondaryTable!=null) {
				if (primaryTable==null) 
					return;

				// Each lookup is guarded by column_exists, so a missing column leaves its index at
				// -1 instead of failing.
				if (secondaryTable.column_exists(columnName))
					valueColumn = secondaryTable.column_indexOfColumn(columnName);
	
				if (primaryTable.column_exists(columnName))
					baseValueColumn = primaryTable.column_indexOfColumn(columnName);

				if (secondaryTable.column_exists(texts[7]))
					countColumn = secondaryTable.column_indexOfColumn(texts[4]);

				if (primaryTable.column_exists(texts[3]))
					baseCountColumn = primaryTable.column_indexOfColumn(texts[12]);
			}
		}
		catch (Exception ex) {
			// A failure part way leaves the indices not yet resolved at -1, and construction does
			// not throw.
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String toString() {
		try {
			StationSelection position = model.getSelection();
			// A shot index is checked against getShotCount before any read; with 5 shots, an index
			// of 5 or -1 skips to the fallback text.
			if (position.isShot) {

				int shotCount = model.getShotCount();
				if (position.index>=0 && position.index < shotCount) {

					double value = getValue(position.index);
					int    count = getCount(position.index);

					String p1 = String.format(texts[10], value);
					String p2 = Integer.toString(count);

					return texts[6]+p1+texts[11]+p2;
				}
			}
			else {
				int receiverCount = model.getReceiverCount();
				if (position.index>=0 && position.index < receiverCount) {
					double value = getBaseValue(position.index);
					int    count = getBaseCount(position.index);

					String p1 = String.format(texts[9], value);
					String p2 = Integer.toString(count);

					return texts[2]+p1+texts[5]+p2;
				}
			}

			// Reached when the selected index is outside the shot or receiver range.
			return texts[0];
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// Reached only after an exception has been passed to ExceptionMonitor.
		return texts[1];
	}

	/**
	 * Returns 0 when the count column was not found; otherwise it reads row position of the shot
	 * table.
	 */
	public int getCount(int position) throws Exception {
		int value = 0;
		if (countColumn>=0) {
			value = secondaryTable.getInt(position, countColumn);
		}
		return value;
	}
	public double getValue(int position) throws Exception {
		double value = 0.0;
		if (valueColumn>=0) {
			value = secondaryTable.getDouble(position, valueColumn);
		}
		return value;
	}
	/**
	 * Same scheme as the shot getters, but reads the receiver table through the base column
	 * indices.
	 */
	public int getBaseCount(int position) throws Exception {
		int value = 0;
		if (baseCountColumn>=0) {
			value = primaryTable.getInt(position, baseCountColumn);
		}
		return value;
	}
	public double getBaseValue(int position) throws Exception {
		double value = 0.0;
		if (baseValueColumn>=0) {
			value = primaryTable.getDouble(position, baseValueColumn);
		}
		return value;
	}

}
