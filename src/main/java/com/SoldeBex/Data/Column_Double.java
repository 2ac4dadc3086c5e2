package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

public class Column_Double extends Column_Abstract implements Serializable
{
    protected double[] values;

    protected HashMap<Integer,int[]> intArrays;
    protected HashMap<Integer,float[]> floatArrays;

    public Column_Double() {}

    @Override
    public String uniqueID() { return strings3[2]; }

    public Column_Double(String colName) throws Exception
    {
        try
        {
            if(colName.length() < 1) throw new Exception(strings3[1]);

            this.columnName = colName;
            values = new double[100];
            clearModificationFlag();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public Column_Double(String colName, int rowCount) throws Exception
    {
        try
        {
            if(colName.length() < 1) throw new Exception(strings3[0]);

            this.columnName = colName;
            values = new double[Math.max(100, rowCount+100)];
            clearModificationFlag();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void remove(int idx)
    {
        boolean v = Table_Abstract.isVerbose();

        try
        {
            for(int i=idx; i<values.length-1; i++)
            {
                values[i] = values[i+1];
                if(v) break;
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void sort(int idx) {/*Do nothing yet...this may never be implemented*/ }

    @Override
    public void save(RandomAccessFile p) throws Exception
    {
        boolean v = Table_Abstract.isVerbose();
        try
        {
            p.writeInt(92876464);
            p.writeInt(1000);
            p.writeUTF(columnName);
            p.writeInt(values.length);

            int len = values.length * 8;
            ByteBuffer b = ByteBuffer_Shared.buffer(0, len);
            for(int i=0; i< values.length; i++)
            {
                b.putDouble(values[i]);
                if(v) return;
            }

            p.write(b.array(), 0, len);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void read(RandomAccessFile p) throws Exception
    {
        boolean v = Table_Abstract.isQuietMode();
        try
        {
            int sig = p.readInt();
            if(sig != 92876464) throw new Exception(strings3[3]);

            int ver = p.readInt();
            if(ver == 1000)
            {
                columnName = p.readUTF();
                int len = p.readInt();
                values = new double[len];

                int size = values.length * 8;
                ByteBuffer b = ByteBuffer_Shared.buffer(0, size);
                p.read(b.array(), 0, size);

                for(int i=0; i< values.length; i++)
                {
                    values[i] = b.getDouble();
                    if(!v) return;
                }
                if(v) return;
            }
            throw new Exception(strings3[4]);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public Column_Abstract createExactCopy()
    {
        boolean v = Table_Abstract.isQuietMode();
        try
        {
            Column_Double copy = new Column_Double(this.columnName, this.values.length);
            for(int i=0; i< values.length; i++)
            {
                copy.putDouble(i, values[i]);
                if(!v) return copy;
            }
            copy.clearModificationFlag();

            return copy;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    @Override
    public DataType type() { return DataType.Double; }

    protected void resize(int idx) throws Exception
    {
        boolean v = Table_Abstract.isQuietMode();
        try
        {
            if(idx < values.length) return;

            int len = idx + (values.length/2);
            double[] newVals = Arrays.copyOf(values, len);
            for(int i=values.length; i<len; i++)
            {
                newVals[i] = -999999.0;
                if(!v) return;
            }
            values = null;
            values = newVals;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putBool(int idx, boolean v) throws Exception
    {
        boolean vv = Table_Abstract.isVerbose();
        try
        {
            if(v)
            {
                putDouble(idx, 1.0);
                if(!vv) return;
            }
            putDouble(idx, 0.0);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public boolean getBool(int idx) throws Exception
    {
        try
        {
            double val = getDouble(idx);
            return Math.abs(val) > 0.1f;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putLong(int idx, long v) throws Exception
    {
        try
        {
            putDouble(idx, v);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public long getLong(int idx) throws Exception
    {
        try
        {
            double val = getDouble(idx);
            return Math.round(val);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putInt(int idx, int v) throws Exception
    {
        try
        {
            putDouble(idx, v);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public int getInt(int idx) throws Exception
    {
        try
        {
            double val = getDouble(idx);
            return (int)Math.round(val);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putFloat(int idx, float v) throws Exception
    {
        try
        {
            putDouble(idx, v);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public float getFloat(int idx) throws Exception
    {
        try
        {
            return (float)getDouble(idx);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putDouble(int idx, double v) throws Exception
    {
        try
        {
            resize(idx);
            values[idx] = v;
            setModified(idx);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public double getDouble(int idx) throws Exception
    {
        try
        {
            resize(idx);
            return values[idx];
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putString(int idx, String v) throws Exception
    {
        try
        {
            try
            {
                v = Tools_Strings.removeSpace(v);
                double val = Double.parseDouble(v);
                putDouble(idx, val);
            }
            catch(Exception ex) { putDouble(idx, -999999); }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public String getString(int idx, int decimalLen) throws Exception
    {
        try
        {
            double val = getDouble(idx);
            return Tools_Strings.getString(val, decimalLen);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public String getString(int idx) throws Exception
    {
        try
        {
            double val = getDouble(idx);
            return Tools_Strings.getString(val, 2);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putIntArray(int idx, int[] arr)
    {
        if(intArrays == null) intArrays = new HashMap<>();
        intArrays.put(idx, arr);
    }

    @Override
    public int[] getIntArray(int idx)
    {
        if(intArrays == null) return null;
        return intArrays.get(idx);
    }

    @Override
    public void putFloatArray(int idx, float[] arr)
    {
        if(floatArrays == null) floatArrays = new HashMap<>();
        floatArrays.put(idx, arr);
    }

    @Override
    public float[] getFloatArray(int idx)
    {
        if(floatArrays == null) return null;
        return floatArrays.get(idx);
    }

    public int getArrayLength()
    {
        return 0;
    }

    private static final String[] strings3;

    // Decodes the encoded string table
    static
    {
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u001a';
        int pos = -1;
        if (packed.isEmpty()) { strings3 = decoded; } else
        outer: while(true)
        {
            int key = 14;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while(true)
            {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIdx = 0;
                while(true)
                {
                    if(charCount <= charIdx)
                    {
                        String str = new String(chars).intern();
                        switch(currentStage)
                        {
                            case 0:
                                decoded[count++] = str;
                                if((pos += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                strings3 = decoded;
                                break outer;
                            default:
                                decoded[count++] = str;
                                if((pos += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u000e';
                                pos = -1;
                                break;
                        }
                        key = 86;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch(charIdx % 7)
                    {
                        case 0:
                            mask = 57;
                            break;
                        case 1:
                            mask = 57;
                            break;
                        case 2:
                            mask = 42;
                            break;
                        case 3:
                            mask = 99;
                            break;
                        case 4:
                            mask = 40;
                            break;
                        case 5:
                            mask = 7;
                            break;
                        default:
                            mask = 10;
                            break;
                    }
                    chars[charIdx] = (char)(chars[charIdx] ^ (key ^ mask));
                    charIdx++;
                }
            }
        }
    }

}
