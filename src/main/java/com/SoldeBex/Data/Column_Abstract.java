package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Arrays;

public abstract class Column_Abstract implements Serializable
{
	protected static final int magicNumber = 92876464;
	protected static final int formatVersion = 1000;
	protected String columnName = null;
	/**
	 * Holds one flag per row index, starting with room for 100 rows; resizeModification widens it.
	 */
	protected boolean[] modifiedFlags = new boolean[100];
	public boolean enabled = true;
    /**
     * A negative value means no trace header index was assigned, so traceHeader_getIndex throws
     * until traceHeader_setIndex stores zero or more.
     */
    protected int traceIndex = -999999;

	public String name() throws Exception
	{
		try { if (columnName == null) { throw new Exception(strings[10]); } return columnName; }
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}
	public abstract String uniqueID();

	public abstract void save(RandomAccessFile raf) throws Exception;
	public abstract void read(RandomAccessFile raf) throws Exception;
	public abstract DataType type();
	public abstract Column_Abstract createExactCopy();
	public abstract void remove(int index);
	public abstract void sort(int numTraces);
	
	public void clearModificationFlag()
	{
		boolean var_verbose = Table_Abstract.isVerbose();
		for (int i = 0; i < modifiedFlags.length; ++i) { modifiedFlags[i] = false; if (var_verbose) { break; } }
	}
	
	protected void resizeModification(int index) throws Exception
	{
		boolean var_verbose = Table_Abstract.isVerbose();
		try
		{
			if (index < modifiedFlags.length) { return; }
			
			// Grows to the requested index plus half the current length, so index 150 is in range
			// afterwards: 100 flags and index 150 give 200 slots.
			int newsize = index + (modifiedFlags.length / 2);

			boolean[] newArr = Arrays.copyOf(modifiedFlags, newsize);
			for (int i = modifiedFlags.length; i < newsize; ++i)
			{
				newArr[i] = false;
				if (var_verbose) { return; }
			}
			
			modifiedFlags = null;
			modifiedFlags = newArr;
		}
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}
	
	protected void setModified(int index) throws Exception
	{
		try
		{
			resizeModification(index);
			modifiedFlags[index] = true;
		}
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}
	public boolean modified(int index) throws Exception
	{
		try
		{
			// Querying an index past the end widens the array too, so a flag for a row beyond the
			// end reads as false instead of throwing.
			resizeModification(index);
			return modifiedFlags[index];
		}
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	public abstract void putLong(int index, long value) throws Exception;
	public abstract long getLong(int index) throws Exception;
	
	public abstract void putInt(int index, int value) throws Exception;
	public abstract int getInt(int index) throws Exception;
	
	public abstract void putBool(int index, boolean value) throws Exception;
	public abstract boolean getBool(int index) throws Exception;
	
	public abstract void putFloat(int index, float value) throws Exception;
	public abstract float getFloat(int index) throws Exception;
	
	public abstract void putDouble(int index, double value) throws Exception;
	public abstract double getDouble(int index) throws Exception;
	
	public abstract void putString(int index, String value) throws Exception;
	public abstract String getString(int index) throws Exception;
	public abstract String getString(int index, int numTraces) throws Exception;
	
	public abstract void putIntArray(int index, int[] value);
	public abstract int[] getIntArray(int index);
	
	public abstract void putFloatArray(int index, float[] value);
	public abstract float[] getFloatArray(int index);

    public int traceHeader_getIndex() throws Exception
    {
        try { if (traceIndex < 0) { throw new Exception(strings[3]); } return traceIndex; }
        catch (Exception err) { ExceptionMonitor.add(err); throw err; }
    }
    public void traceHeader_setIndex(int idx) { traceIndex = idx; }
    
    public static Column_Abstract getColumnFromID(String id)
    {
        try
        {
            // Compares the ID ignoring case, and the first match wins. An unknown ID gives null,
            // and a null ID makes the call fail, which is logged and also returns null.
            if (id.equalsIgnoreCase(strings[7])) { return new Column_Int(); }
            if (id.equalsIgnoreCase(strings[9])) { return new Column_Text(); }
            if (id.equalsIgnoreCase(strings[4]))  { return new Column_Bool(); }
            if (id.equalsIgnoreCase(strings[6])) { return new Column_Double(); }
            if (id.equalsIgnoreCase(strings[1])) { return new Column_Float(); }
            return null;
        }
        catch(Exception err) { ExceptionMonitor.add(err); return null; }
    }
    
    public static Column_Abstract getColumnFromClassname(String cl)
    {
        try
        {
            // Tests only the ending of the given name, in this order. No match gives null, and a
            // failure such as a null name is logged and also returns null.
            if (cl.endsWith(strings[0])) { return new Column_Int(); }
            if (cl.endsWith(strings[5])) { return new Column_Text(); }
            if (cl.endsWith(strings[2]))  { return new Column_Bool(); }
            if (cl.endsWith(strings[8])) { return new Column_Double(); }
            if (cl.endsWith(strings[11])) { return new Column_Float(); }
            return null;
        }
        catch(Exception err) { ExceptionMonitor.add(err); return null; }
    }

    private static final String[] strings;
    
    static 
    {
        String[] tmp = new String[12];
        // Pre-filling with empty strings keeps any slot that the decoded lists do not reach from
        // being null.
        java.util.Arrays.fill(tmp, "");
        // The first call returns the next free slot, so the second list is stored right after it.
        int idx = decodeList(tmp, 0, "", 10, 32);
        decodeList(tmp, idx, "", 16, 127);
        strings = tmp;
    }

    // Each encoded blob holds segments separated by a length char; the first length is given
    private static int decodeList(String[] out, int idx, String raw, int firstLength, int key)
    {
        // The first segment is firstLength chars long, and each later segment is preceded by one
        // char whose code is its length. For example, with firstLength 3, a char of code 4 after
        // the first three chars marks a four-char second segment. Returns the slot after the last
        // one written.
        int length = firstLength;
        int i = 0;
        while (!raw.isEmpty())
        {
            out[idx++] = decode(raw.substring(i, i + length), key);
            i += length;
            if (i >= raw.length()) { return idx; }
            length = raw.charAt(i);
            ++i;
        }
        return idx;
    }

    // Strings are stored XOR-encoded
    private static String decode(String raw, int key)
    {
        char[] chars = raw.toCharArray();
        for (int i = 0; i < chars.length; ++i)
        {
            int mask;
            switch (i % 7)
            {
                case 0: mask = 5; break;
                case 1: mask = 56; break;
                case 2: mask = 62; break;
                case 3: mask = 89; break;
                case 4: mask = 30; break;
                case 5: mask = 58; break;
                default: mask = 37; break;
            }
            // Each char is XORed with the key combined with a mask that repeats every seven
            // positions, so applying the same decode twice restores the text.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
