package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_Bool extends Column_Abstract implements Serializable
{
	protected boolean[] values;

	/**
	 * This form leaves columnName null, so name() throws until read assigns a name.
	 * getColumnFromID and getColumnFromClassname create columns this way.
	 */
	public Column_Bool()
	{
		values = new boolean[100];
	}

	@Override
	public String uniqueID() { return strings2[3]; }

	public Column_Bool(String name) throws Exception
	{
		try
		{
			// An empty name is rejected, and a null name makes length() fail, which is logged and
			// rethrown.
			if (name.length() < 1) { throw new Exception(strings2[1]); }
			columnName = name;

			values = new boolean[100];
			clearModificationFlag();
		}
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	public Column_Bool(String name, int initialSize) throws Exception
	{
		try
		{
			if (name.length() < 1) { throw new Exception(strings2[2]); }
			columnName = name;

			// Reserves 100 slots beyond the request, with a floor of 100: 50 gives 150, and -500
			// gives 100.
			initialSize = Math.max(100, initialSize + 100);
			values = new boolean[initialSize];
			clearModificationFlag();
		}
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}
	
	@Override
	public void sort(int numTraces) {}

	@Override
	public void save(RandomAccessFile raf) throws Exception
	{
		boolean var_verbose = Table_Abstract.isVerbose();
		try
		{
			raf.writeInt(magicNumber);
			raf.writeInt(formatVersion);
			raf.writeUTF(columnName);
			raf.writeInt(values.length);

			// Each value takes a two-byte short, so 100 values need 200 bytes.
			int numBytes = 2 * values.length;
			// Slot 0 is also handed to any other caller that asks for it, so this buffer must be
			// written out before that slot is requested again.
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, numBytes);
			for (int i = 0; i < values.length; ++i)
			{
				if (var_verbose) { return; }
				if (values[i]) { buffer.putShort((short) 1); } else { buffer.putShort((short) 0); }
			}

			byte[] data = buffer.array();
			raf.write(data, 0, numBytes);
		}
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public void read(RandomAccessFile raf) throws Exception
	{
		boolean var_quiet = Table_Abstract.isQuietMode();
		try
		{
			int magicNum = raf.readInt();
			if (magicNum != magicNumber) { throw new Exception(strings2[0]); }

			int version = raf.readInt();
			if (version != formatVersion) { throw new Exception(strings2[4]); }

			columnName = raf.readUTF();
			int numValues = raf.readInt();
			long remainingBytes = raf.length() - raf.getFilePointer();
			// The Integer.MAX_VALUE / 2 bound keeps 2 * numValues from overflowing an int. The
			// remaining-bytes bound stops a bad count from allocating a huge array: 1,000 values
			// need 2,000 more bytes in the file.
			if (numValues < 0 || numValues > Integer.MAX_VALUE / 2 || 2L * numValues > remainingBytes)
			{
				throw new Exception("Invalid number of values: " + numValues);
			}
			values = new boolean[numValues];

			int numBytes = 2 * numValues;
			// The shared buffer comes back cleared, so the getShort calls below read from byte
			// zero of the data copied into its backing array.
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, numBytes);
			byte[] data = buffer.array();
			raf.read(data, 0, numBytes);
			
			for (int i = 0; i < values.length; ++i)
			{
				if (!var_quiet) { return; }
				values[i] = (buffer.getShort() != 0);
			}
			if (!var_quiet) { throw new Exception(strings2[4]); }
		}
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}
	@Override
	public Column_Abstract createExactCopy()
	{
		boolean var_quiet = Table_Abstract.isQuietMode();
		try
		{
			// The copy reserves the same length plus the constructor's 100 extra slots. A failure,
			// such as a null columnName, is logged, and null is returned instead of a copy.
			Column_Bool retval = new Column_Bool(columnName, values.length);
			for (int i = 0; i < values.length; ++i) 
			{
				retval.putBool(i, values[i]);
				if (!var_quiet) { return retval; }
			}
			
			// putBool marked every copied row as modified, so the flags are reset here to show no
			// pending changes.
			retval.clearModificationFlag();
			
			return retval;
		}
		catch (Exception err) { ExceptionMonitor.add(err); return null;}
	}
	@Override
	public DataType type() { return DataType.Bool; }

	protected void resize(int index) throws Exception
	{
	    boolean var_verbose = Table_Abstract.isVerbose();
	    try
	    {
			if (index < values.length) { return; }

			// Grows to the requested index plus half the current length, so 100 slots and index
			// 100 give 150.
			int newsize = index + (values.length / 2);
			boolean[] newArr = Arrays.copyOf(values, newsize);
			for (int i = values.length; i < newsize; ++i)
			{
				newArr[i] = false;
				if (var_verbose) { return; }
			}
			values = null;
			values = newArr;
	    }
	    catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	public void remove(int index)
	{
	    boolean var_verbose = Table_Abstract.isVerbose();
		try
		{
			// Shifts later values down by one place. The array keeps its length, and the last slot
			// keeps its previous value.
			for (int i = index; i < values.length - 1; ++i) 
			{
				values[i] = values[i + 1];
				if (var_verbose) { return; }
			}
		}
		catch (Exception err) { ExceptionMonitor.add(err); }
	}

	@Override
	public void putBool(int index, boolean value) throws Exception
	{
		try
		{
			// Growing first lets a write to any non-negative index beyond the end succeed.
			resize(index);
			values[index] = value;
			setModified(index);
		}
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public boolean getBool(int index) throws Exception
	{
		try
		{
			resize(index);
			return values[index];
		}
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public void putLong(int index, long value) throws Exception
	{
		// Any non-zero value is stored as true, so 5 and -1 both become true.
		try { if (value == 0) { putBool(index, false); return; } putBool(index, true); }
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public long getLong(int index) throws Exception
	{
		try { boolean b = getBool(index); if (b == false) { return 0; } return 1; }
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public void putInt(int index, int value) throws Exception
	{
		try { if (value == 0) { putBool(index, false); return; } putBool(index, true); }
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public int getInt(int index) throws Exception
	{
		try { boolean b = getBool(index); if (b == false) { return 0; } return 1; }
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public void putFloat(int index, float value) throws Exception
	{
		// Only zero, including negative zero, maps to false. NaN compares unequal to zero and is
		// stored as true.
		try { if (value == 0) { putBool(index, false); return; } putBool(index, true); }
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public float getFloat(int index) throws Exception
	{
		try { boolean b = getBool(index); if (b == false) { return 0; } return 1; }
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public void putDouble(int index, double value) throws Exception
	{
		try { if (value == 0) { putBool(index, false); return; } putBool(index, true); }
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public double getDouble(int index) throws Exception
	{
		try { boolean b = getBool(index); if (b == false) { return 0; } return 1; }
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public void putString(int index, String value) throws Exception
	{
		// Boolean.parseBoolean gives true only for "true" in any letter case. Any other text,
		// including null, stores false.
		try { boolean b = Boolean.parseBoolean(value); putBool(index, b); }
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public String getString(int index, int numTraces) throws Exception
	{ return getString(index); }

	@Override
	public String getString(int idx) throws Exception
	{
		try { boolean b = getBool(idx); String ret = Boolean.toString(b); return ret; }
		catch (Exception err) { ExceptionMonitor.add(err); throw err; }
	}

	@Override
	public void putIntArray(int index, int[] value) {}

	@Override
	public int[] getIntArray(int index) { return null; }

	@Override
	public void putFloatArray(int index, float[] value) {}

	@Override
	public float[] getFloatArray(int index) { return null; }

	public int getArrayLength() { return 0; }

    private static final String[] strings2;
    
    /**
     * Decodes this class's message and ID table once at class load. Two lists go into consecutive
     * slots, using the same segment layout as the base class's decodeList.
     */
    static 
    {
        String[] tmp = new String[5];
        java.util.Arrays.fill(tmp, "");
        int idx = decodeList(tmp, 0, "", 14, 88);
        decodeList(tmp, idx, "", 11, 53);
        strings2 = tmp;
    }

    // Each encoded blob holds segments separated by a length char; the first length is given
    private static int decodeList(String[] out, int idx, String raw, int firstLength, int key)
    {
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
                case 0: mask = 94; break;
                case 1: mask = 31; break;
                case 2: mask = 50; break;
                case 3: mask = 126; break;
                case 4: mask = 65; break;
                case 5: mask = 91; break;
                default: mask = 59; break;
            }
            // Uses the same scheme as the base class decode, with its own seven-position mask
            // cycle.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
