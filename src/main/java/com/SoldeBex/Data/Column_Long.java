/*
 * Keeps one column of long values in a growable array and converts every other scalar type to and
 * from long. Writes go through putLong, which calls resize and then marks the row modified; reads
 * go through getLong, which also calls resize, so reading past the end grows the array rather than
 * failing. save and read use one layout: a marker int, a version int, the column name as UTF, the
 * value count, then 8 bytes per value. Failures are logged with ExceptionMonitor and most are
 * rethrown.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_Long extends Column_Abstract implements Serializable {
	/**
	 * Starts with room for 100 values; the name-taking constructors and read replace this array.
	 */
	protected long[] values = new long[100];
	/**
	 * Filled once by the static block below; its entries serve as exception messages and as the
	 * uniqueID result.
	 */
	private static final String[] STRINGS;
	
	// Strings are stored XOR-encoded in length-prefixed chunks
	static {
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = unpack("", 26, 41, decoded, 0);
		unpack("", 20, 31, decoded, count);
		STRINGS = decoded;
	}
	
	/**
	 * The first chunk is firstLength characters long, and the length of each later chunk is the
	 * character value just after the previous chunk; pos++ steps over that length character.
	 * Returns the next free index in target, so a second call can continue where the first
	 * stopped.
	 */
	private static int unpack (String packed, int firstLength, int key, String[] target, int start) {
		int count = start;
		int length = packed.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (!packed.isEmpty()) {
			pos++;
			target[count++] = decode(packed.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos >= length) return count;
			chunkLength = packed.charAt(pos);
		}
		return count;
	}
	
	/**
	 * Each character is XORed with key ^ mask, where mask cycles through seven constants by
	 * position; XOR applied twice gives back the input, so one routine both encodes and decodes.
	 */
	private static String decode (String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:  mask = 37;  break;
				case 1:  mask = 79;  break;
				case 2:  mask = 117; break;
				case 3:  mask = 53;  break;
				case 4:  mask = 7;   break;
				case 5:  mask = 107; break;
				default: mask = 89;  break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	public Column_Long () {
	}
	
	@Override public String uniqueID () {
		return STRINGS[4];
	}
	
	/**
	 * Rejects an empty name with an exception; a null name fails on name.length(), and that error
	 * is also logged and rethrown.
	 */
	public Column_Long (String name) throws Exception {
		try {
			if (name.length() < 1) {
				throw new Exception(STRINGS[0]);
			}
			else {
				columnName = name;
				values = new long[100];
				clearModificationFlag();
			}		
		}
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	
	public Column_Long (String name, int startSize) throws Exception {
		try {
			if (name.length() < 1) {
				throw new Exception(STRINGS[1]);
			}
			else {
				columnName = name;
				// Here values.length is still the initial 100, so the size is max(100, startSize +
				// 100): startSize 50 gives 150, and a negative startSize keeps 100.
				int arraySize = Math.max(values.length, startSize + values.length);
				values = new long[arraySize];
				clearModificationFlag();
			}		
		}
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	/**
	 * Moves the values after row up by one slot; the array keeps its length, so the last slot
	 * keeps its old value. Errors such as a negative row are logged but not rethrown.
	 */
	@Override public void remove (int row) {
		try {
			boolean verbose = Table_Abstract.isVerbose();
			for (int i = row; i < this.values.length - 1; i++) {
				this.values[i] = this.values[i + 1];
				if (verbose) break;
			}
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	/**
	 * Bubble sort, ascending, over the first maxRows slots only, with maxRows clamped to the array
	 * length; passes repeat until one makes no swap.
	 */
	@Override public void sort (int maxRows) {
		try {
			boolean verbose = Table_Abstract.isVerbose();
			maxRows = Math.min(values.length, maxRows);
			for (boolean swapped = true; swapped;) {
				swapped = false;
				if (verbose) break;
				for (int i = 0; i < maxRows - 1; i++) {
					long current = values[i];
					long next = values[i + 1];
					if (current > next) {
						swapped = true;
						values[i] = next;
						values[i + 1] = current;
					}
				}
			}
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/**
	 * The whole array is written, padding slots included, so 100 slots produce 800 value bytes
	 * after the header.
	 */
	@Override public void save (RandomAccessFile raFile) throws Exception {
		try {
			boolean verbose = Table_Abstract.isVerbose();
			raFile.writeInt(92876464);			// Magic number
			raFile.writeInt(1000);				// Version number
			raFile.writeUTF(columnName);
			raFile.writeInt(values.length);
			int bufferSize = 8 * values.length;
			ByteBuffer bb = ByteBuffer_Shared.buffer(0, bufferSize);
			for (int i = 0; i < values.length; i++) {
				bb.putLong(values[i]);
				if (verbose) return;
			}
			raFile.write(bb.array(), 0, bufferSize);
		}
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	/**
	 * A wrong marker or any version other than 1000 ends in an exception; the array is rebuilt at
	 * the size stored in the file.
	 */
	@Override public void read (RandomAccessFile raFile) throws Exception {
		try {
			boolean quiet = Table_Abstract.isQuietMode();
			int id = raFile.readInt();
			if (id != 92876464) throw new Exception(STRINGS[2]);
			int version = raFile.readInt();
			if (version == 1000) {
				columnName = raFile.readUTF();
				int arraySize = raFile.readInt();
				values = new long[arraySize];
				int bufferSize = 8 * arraySize;
				ByteBuffer bb = ByteBuffer_Shared.buffer(0, bufferSize);
				raFile.read(bb.array(), 0, bufferSize);
				for (int i = 0; i < values.length; i++) {
					values[i] = bb.getLong();
					if (!quiet) return;
				}
				if (quiet) return;
			}
			throw new Exception(STRINGS[3]);
		}
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	
	/**
	 * Passing values.length as startSize gives the copy length + 100 slots, for example 200 for
	 * 100. The flag is cleared at the end because each putLong marks its row modified. Returns
	 * null if anything fails.
	 */
	@Override public Column_Abstract createExactCopy () {
		try {
			boolean quiet = Table_Abstract.isQuietMode();
			Column_Long newCopy = new Column_Long(columnName, values.length);
			for (int i = 0; i < values.length; i++) {
				newCopy.putLong(i, values[i]);
				if (!quiet) return newCopy;
			}
			newCopy.clearModificationFlag();
			return newCopy;
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
		return null;
	}

	@Override public DataType type () {
		return DataType.Long;
	}
	
	/**
	 * Grows only when index is past the end, to index + length / 2 slots; with 100 slots and index
	 * 120 the new size is 170, and slots 100 to 169 get -999999.
	 */
	protected void resize (int index) throws Exception {
		try {
			boolean verbose = Table_Abstract.isVerbose();
			
			if (index < values.length) return;
			int maximumIndex = index + values.length / 2;
			long[] newLongs = Arrays.copyOf(values, maximumIndex);
			for (int i = values.length; i < maximumIndex; i++) {
				newLongs[i] = -999999L;
				if (verbose) return;
			}
			values = null;
			values = newLongs;
		}
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	
	/**
	 * true is stored as 1 and false as 0.
	 */
	@Override public void putBool (int row, boolean value) throws Exception {
		try {
			boolean verbose = Table_Abstract.isVerbose();
			if (value) {
				putLong(row, 1);
				if (!verbose) return;
			}
			putLong(row, 0);
		}
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	/**
	 * Any nonzero value reads as true.
	 */
	@Override public boolean getBool (int row) throws Exception {
		try {
			if (getLong(row) == 0) return false; else return true;
		}
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	@Override public void putLong (int row, long value) throws Exception {
		try {
			resize(row);
			values[row] = value;
			setModified(row);
		}
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	@Override public long getLong (int row) throws Exception {
		// Because of resize, a row past the end comes back as -999999 instead of throwing; a
		// negative row still throws.
		try { resize(row); return values[row]; }
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	@Override public void putInt (int row, int value) throws Exception {
		try { putLong(row, value); }
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	/**
	 * The cast keeps only the low 32 bits of the stored long.
	 */
	@Override public int getInt (int row) throws Exception {
		try { return (int) getLong(row); }
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	/**
	 * Math.round(float) rounds half up: 2.5f stores 3 and -2.5f stores -2.
	 */
	@Override public void putFloat (int row, float value) throws Exception {
		try { putLong(row, Math.round(value)); }
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	@Override public float getFloat (int row) throws Exception {
		try { return getLong(row); }
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	@Override public void putDouble (int row, double value) throws Exception {
		try { putLong(row, Math.round(value)); }
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	@Override public double getDouble (int row) throws Exception {
		try { return getLong(row); }
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	/**
	 * The text goes through Tools_Strings.removeSpace before Long.parseLong; any failure, "abc"
	 * for example, stores -999999 instead. The outer catch logs without rethrowing.
	 */
	@Override public void putString (int row, String value) throws Exception {
		try {
			try {
				value = Tools_Strings.removeSpace(value);
				long newValue = Long.parseLong(value);
				putLong(row, newValue);
			} catch (Exception e) {
				putInt(row, -999999);
			}
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	/**
	 * The second argument is ignored.
	 */
	@Override public String getString (int row, int unused) throws Exception {
		return getString(row);
	}
	@Override public String getString (int row) throws Exception {
		try { return Long.toString(getLong(row)); }
		catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	/**
	 * Array values have no storage in this column; these accessors do nothing, and the getters
	 * return null.
	 */
	@Override public void putIntArray (int row, int[] values) {
		// Do nothing
	}
	@Override public int[] getIntArray (int row) {
		// Do nothing
		return null;
	}
	@Override public void putFloatArray (int row, float[] values) {
		// Do nothing
	}
	@Override public float[] getFloatArray (int row) {
		// Do nothing
		return null;
	}
	/**
	 * Always reports 0, since no row holds an array.
	 */
	public int getArrayLength () {
		// Do nothing
		return 0;
	}
}
