/*
 * Stores one named column of float values in a growable array, and converts other scalar types to
 * and from float. Every typed put goes through putFloat and every typed get through getFloat. Both
 * call resize first, so touching a row at or past the end grows the array instead of failing. save
 * and read share a fixed layout: marker int, format int, UTF name, count, then four bytes per
 * value, so the two must change together. Failures are recorded with ExceptionMonitor and, in most
 * methods, rethrown.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_Float extends Column_Abstract implements Serializable {

	/**
	 * Five message strings used by index: 0 is returned by uniqueID, 1 and 4 are thrown for an
	 * empty name by the constructors, 2 for a wrong marker in read, and 3 for the format check.
	 */
	private static final String[] messages;
	// Decodes the packed message table at class load time.
	static{
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\f';
		int pos = -1;
		// The field is final, so it must be assigned on every way out of this block; this branch
		// and the break out of the loop each assign it.
		if (packed.isEmpty()) { messages = decoded; } else
		outer:
		while(true){
			int seed = 22;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while(true){
				char[] chars = chunk.toCharArray();
				for(int j=0;j<chars.length;j++){
					int mask;
					switch(j%7){
						case 0:
							mask = 99;
							break;
						case 1:
							mask = 7;
							break;
						case 2:
							mask = 106;
							break;
						case 3:
							mask = 80;
							break;
						case 4:
							mask = 28;
							break;
						case 5:
							mask = 40;
							break;
						default:
							mask = 5;
							break;
					}
					chars[j] = (char) (chars[j] ^ (seed ^ mask));
				}
				String value = new String(chars).intern();
				if(stage == 0){
					decoded[count++] = value;
					if((pos += chunkLength) < packedLength){
						chunkLength = packed.charAt(pos);
					}
					else{
						messages = decoded;
						break outer;
					}
				}
				else{
					decoded[count++] = value;
					if((pos += chunkLength) < packedLength){
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = ""
							.length();
					chunkLength = '\u0014';
					pos = -1;
				}
				seed = 85;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}

    @Override
    public String uniqueID(){return messages[0];}
	
    /**
     * Its length is the capacity, not a count of rows written, since growth adds room ahead of
     * use.
     */
    protected float values[];
	
	/**
	 * Leaves values null, so read must run before any get or put, which all dereference the array.
	 */
	public Column_Float(){};
    public Column_Float(String unique_name) throws Exception{
        try {
            // The one-argument form always starts with room for 100 rows.
            int base_size = 100;
            if (unique_name.length() < 1) {
                throw new Exception(messages[1]);
            }
            this.columnName = unique_name;
            this.values = new float[base_size];
            this.clearModificationFlag();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
	
    public Column_Float(String unique_name, int initial_size) throws Exception {
        try {
            if (unique_name.length() < 1) {
                throw new Exception(messages[4]);
            }
            this.columnName = unique_name;
            // Adds 100 rows of headroom with 100 as a floor: initial_size 50 gives 150, and -200
            // gives 100.
            int base_size = Math.max(100, initial_size + 100);
            this.values = new float[base_size];
            this.clearModificationFlag();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
        
    @Override
    public void remove(int row) {
        boolean verbose = Table_Abstract.isVerbose();
        try {
            for (int i = row; i < (values.length - 1); i++) {try{
                values[i] = values[i + 1];
                if (verbose) {
                    break;
                }
            }catch (Exception e){throw wrapError(e);}}
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void sort(int row) {
        // no-op
    }
    
    @Override
    public void save(RandomAccessFile raf) throws Exception {
        boolean verbose = Table_Abstract.isVerbose();
        try {
            raf.writeInt(92876464);
            int format = 1000;
            raf.writeInt(format);
            raf.writeUTF(columnName);
            raf.writeInt(values.length);
            int header_size = 0;
            // Four bytes per float and no header, so 200 slots give 800 bytes.
            int data_size = 1 * 4 * values.length;
            int array_size = header_size + data_size;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(header_size, array_size);
            for (int i = 0; i < values.length; i++) {try{
                buffer.putFloat(values[i]);
                if(verbose)return;
            }catch (Exception e){throw wrapError(e);}}
            raf.write(buffer.array(), 0, array_size);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void read(RandomAccessFile raf) throws Exception {
        boolean quiet = Table_Abstract.isQuietMode();
        try {
            int fileID = raf.readInt();
            try {
                if (fileID != 92876464) {
                    throw new Exception(messages[2]);
                }
            } catch (Exception e) {
                throw wrapError(e);
            }
            int format = raf.readInt();
            try {
                switch (format) {
                    case 1000: {
                        columnName = raf.readUTF();
                        int n = raf.readInt();
                        values = new float[n];
                        int header_size = 0;
                        int data_size = 1 * 4 * n;
                        int array_size = header_size + data_size;
                        ByteBuffer buffer = ByteBuffer_Shared.buffer(header_size, array_size);
                        raf.read(buffer.array(), 0, array_size);
                        for (int i = 0; i < values.length; i++) {try{
                            values[i] = buffer.getFloat();
                            if(!quiet)return;
                        }catch (Exception e){throw wrapError(e);}}
                        if (!quiet) {
                            throw new Exception(messages[3]);
                        }
                        break;
                    }
                    default: {
                        throw new Exception(messages[3]);
                    }
                }
            } catch (Exception e) {
                throw wrapError(e);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public Column_Abstract createExactCopy() {
        boolean verbose = Table_Abstract.isVerbose();
        try {
            Column_Float column = new Column_Float(columnName, values.length);
            for (int i = 0; i < values.length; i++) {
                try{
                    column.putFloat(i, values[i]);
                if(verbose){
                    return column;
                }
                }catch (Exception e){throw wrapError(e);}
            }
            column.clearModificationFlag();
            return column;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }
    
    @Override
    public DataType type() {
        return DataType.Float;
    }

    /**
     * Grows only when new_size is at or past the current length, so a row equal to the length
     * triggers growth. The new length adds half the old one: with 100 slots, row 100 gives 150 and
     * row 300 gives 350.
     */
    protected void resize(int new_size) throws Exception {
        boolean quiet = Table_Abstract.isQuietMode();
        try {
            if (new_size < values.length) {
                return;
            }
            int new_array_length = new_size + (values.length / 2);
            float old_values[] = values;
            float new_values[] = Arrays.copyOf(old_values, new_array_length);
            for (int i = values.length; i < new_array_length; i++) {
                try {
                    // The same value putString stores when its text fails to parse.
                    new_values[i] = -999999f;
                    if (!quiet) {
                        return;
                    }
                } catch (Exception e) {
                    throw wrapError(e);
                }
            }
            old_values = null;
            values = new_values;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Does not call resize, so a row past the end throws instead of growing the array.
     */
    public void swap(int row_a, int row_b) throws Exception {
        try {
            float value = values[row_a];
            values[row_a] = values[row_b];
            values[row_b] = value;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    @Override
    public void putBool(int row, boolean value) throws Exception {
        boolean verbose = Table_Abstract.isVerbose();
        try {
            try {
                if (value) {
                    float float_value = 1f;
                    putFloat(row, float_value);
                    if (!verbose) {
                        return;
                    }
                }
            } catch (Exception e) {
                throw wrapError(e);
            }
            float float_value = 0f;
            putFloat(row, float_value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public boolean getBool(int row) throws Exception {
        try {
            try {
                float float_value = getFloat(row);
                return (Math.abs(float_value) > 0.1f);
            } catch (Exception e) {
                throw wrapError(e);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    @Override
    public void putLong(int row, long value) throws Exception {
        try {
            float float_value = value;
            putFloat(row, float_value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public long getLong(int row) throws Exception{
        try {
            float float_value = getFloat(row);
            return Math.round(float_value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putInt(int row, int value) throws Exception {
        try {
            float float_value = value;
            putFloat(row, float_value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public int getInt(int row) throws Exception {
        try {
            float float_value = getFloat(row);
            return Math.round(float_value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putFloat(int row, float value) throws Exception {
        try {
            resize(row);
            values[row] = value;
            setModified(row);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public float getFloat(int row) throws Exception {
        try {
            resize(row);
            return values[row];
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * The array accessors do nothing on this scalar column, and the getters return null.
     */
    @Override
    public void putIntArray(int row, int[] value) {
        // no-op
    }
    
    @Override
    public int[] getIntArray(int row) {
        // no-op
        return null;
    }
    
    @Override
    public void putFloatArray(int row, float[] value) {
        // no-op
    }
    
    @Override
    public float[] getFloatArray(int row){
        // no-op
        return null;
    }
   
    @Override
    public void putDouble(int row, double value) throws Exception {
        try {
            float float_value = (float)value;
            putFloat(row, float_value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    @Override
    public double getDouble(int row) throws Exception {
        try {
            return getFloat(row);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    @Override
    public void putString(int row, String value) throws Exception {
        try{
            try {
                String clean = Tools_Strings.removeSpace(value);
                float float_value = Float.parseFloat(clean);
                putFloat(row, float_value);
            } catch (Exception e) {
                float float_value = -999999f;
                putFloat(row, float_value);
            }
        }catch(Exception e){
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    @Override
    public String getString(int row, int decimals) throws Exception {
        try{
            float value = getFloat(row);
            return Tools_Strings.getString(value, decimals);
        }catch(Exception e){
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public String getString(int row) throws Exception {
        try{
            float value = getFloat(row);
            return Tools_Strings.getString(value, 2);
        }catch(Exception e){
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Reports 0 whatever the row count, in line with the array accessors doing nothing.
     */
    public int getArrayLength(){return 0;}
    
	/**
	 * Returns the same exception, so the inner catch blocks rethrow the original type to the outer
	 * handlers.
	 */
	private static Exception wrapError(Exception e){
		return e;
	}
}
