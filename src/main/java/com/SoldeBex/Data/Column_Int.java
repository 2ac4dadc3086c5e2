/*
 * Keeps one integer column of a table in a growable int array indexed by row, with a static
 * message table built once at class load for error text and the type ID. Every typed put and get
 * funnels into putInt or getInt, and both call resize first, so any non-negative row can be
 * addressed without a separate allocation step. save and read move the column through a
 * RandomAccessFile as a marker, a version, the name, a length and the raw ints. Failures are
 * logged to ExceptionMonitor; most methods rethrow, while remove, sort, putString and
 * createExactCopy only log.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_Int extends Column_Abstract implements Serializable {

    /**
     * Holds capacity, not a row count; slots past the last written row keep 0 from allocation or
     * -999999 from resize.
     */
    protected int[] values = new int[100];

    private final static String[] messages=buildMessages();

    @Override
    public String uniqueID() {
        // Returns slot 1 of the message table built by buildMessages.
        return messages[1];
    }


    public Column_Int() {super();}

    public Column_Int(String name) throws Exception {
        try {
            // An empty name is rejected; a null name fails here with NullPointerException, which
            // is also logged and rethrown.
            if (name.length()<1) throw new Exception(messages[4]);
            columnName = name;
            values = new int[100];
            clearModificationFlag();
        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;
        }
    }

    public Column_Int(String name, int numRows) throws Exception {
        try {
            if (name.length()<1) throw new Exception(messages[0]);
            columnName = name;
            // Capacity is numRows plus 100, never below 100: numRows 50 gives 150, and numRows -30
            // gives 100.
            values = new int[Math.max(100,100+numRows)];
            clearModificationFlag();
        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void remove(int row) {
         boolean QUIET = Table_Abstract.isQuietMode();
        try{

            // Shifts each later entry down one slot; the last slot keeps its old value, so it
            // appears twice afterwards. A negative row fails on the first access and is only
            // logged.
            for (int j=row;j<values.length-1;j++) {
                values[j] = values[j+1];
                if (!QUIET) return;
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void sort(int rows) {
         boolean VERBOSE = Table_Abstract.isVerbose();
        try {
            // Clamps rows to the array size so the j + 1 index stays in bounds; with rows 0 or 1
            // the inner loop does nothing and the sort ends after one pass.
            rows = Math.min(values.length, rows);
            boolean change = true;
            while (change) {
                change = false;
                if (VERBOSE) return;

                // Bubble sort into ascending order over the first rows entries only; passes repeat
                // until one makes no swap.
                for (int j = 0; j < rows - 1; j++) {
                    int v1 = values[j];
                    int v2 = values[j + 1];

                    if (v1 > v2) {
                        change = true;
                        values[j + 1] = v1;
                        values[j] = v2;
                    }
                }
            }
        } catch (Exception e) {ExceptionMonitor.add(e);
        }
    }

    @Override
    public void save(RandomAccessFile handle) throws Exception {
         boolean QUIET = Table_Abstract.isQuietMode();
        try{

            // A fixed marker followed by format version 1000; read rejects a file unless both
            // match.
            handle.writeInt(92876464);
            handle.writeInt(1000);
            handle.writeUTF(columnName);

            handle.writeInt(values.length);
            // Four bytes per int, so 150 slots become 600 bytes; the whole array is written,
            // including unused capacity.
            int size = 4 * values.length;
            ByteBuffer bb = ByteBuffer_Shared.buffer(0, size);
            for (int j = 0; j < values.length; j++) {
                bb.putInt(values[j]);
                if (!QUIET) return;
            }
            handle.write(bb.array(), 0, size);

        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void read(RandomAccessFile handle) throws Exception {
         boolean QUIET = Table_Abstract.isQuietMode();
        try{

            int key = handle.readInt();
            try {if (key != 92876464) throw new Exception(messages[2]);
            } catch (Exception e) {throw e;}

            int version = handle.readInt();
            if (version == 1000) {
                columnName = handle.readUTF();
                int len = handle.readInt();
                // Bounds the stored length by the bytes left in the file before allocating, so
                // with 600 bytes left a length of at most 150 is accepted, and a negative length
                // is refused.
                long remaining = handle.length() - handle.getFilePointer();
                if (len < 0 || len > remaining / 4) throw new Exception("Invalid column length: " + len);

                // The array is rebuilt at exactly the stored length, so capacity saved by save is
                // restored unchanged.
                values = new int[len];
                int size = 4 * values.length;
                ByteBuffer bb = ByteBuffer_Shared.buffer(0, size);
                handle.read(bb.array(), 0, size);
                for (int st = 0; st < values.length; st++) {
                    values[st] = bb.getInt();
                    if (!QUIET) return;
                }

            } else {throw new Exception(messages[3]);}
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;}
    }

    @Override
    public Column_Abstract createExactCopy() {
         boolean VERBOSE = Table_Abstract.isVerbose();
        try {
            // The constructor adds 100 slots, so the copy's array is 100 entries larger than this
            // one's.
            Column_Int src = new Column_Int(columnName, this.values.length);
            for (int j = 0; j < values.length; j++) {
                src.putInt(j, values[j]);
                if (VERBOSE) return src;
            }
            // Each putInt above marks its row modified, so the flag is cleared to leave the copy
            // looking unmodified.
            src.clearModificationFlag();
            return src;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Failure is logged and null is returned instead of an exception.
            return null;
        }
    }

    @Override
    public DataType type() {
        return DataType.Int;
    }

    protected void resize(int rows) throws Exception {
         boolean VERBOSE = Table_Abstract.isVerbose();
        try {
            // Nothing happens while the row already fits. A negative row also returns here and
            // then fails in the caller's array access, which logs and rethrows.
            if (rows < values.length) return;
            // Grows to the requested row plus half the old size: with 100 slots, row 100 gives 150
            // slots.
            int new_size = rows + (values.length / 2);
            int[] grown = Arrays.copyOf(values, new_size);
            for (int st = values.length; st < new_size; st++) {
                // New slots get -999999, the same value putString stores for unparseable text.
                grown[st] = -999999;
                if (VERBOSE) return;
            }
            values = null;
            values = grown;
        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void putBool(int row, boolean v) throws Exception {
         boolean QUIET = Table_Abstract.isQuietMode();
        try{

            if (v) {
                putInt(row, 1);
                if (QUIET) return;
            }
            putInt(row, 0);
        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public boolean getBool(int row) throws Exception {
        try{
            // Any non-zero value is true, including the -999999 filler.
            return ((getInt(row) != 0) ? true : false);
        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void putLong(int row, long v) throws Exception {
        try {
            resize(row);
            // The cast keeps the low 32 bits: 4294967297L is stored as 1.
            values[row] = (int)v;
            setModified(row);
        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public long getLong(int row) throws Exception {
        try{

            this.resize(row);
            return values[row];
        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;}
    }

    @Override
    public void putInt(int row, int v) throws Exception {
        try {
            resize(row);
            values[row] = v;
            setModified(row);
        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public int getInt(int row) throws Exception {
        try{

            // Reading past the end grows the array rather than throwing, so the row then reads
            // back as the resize filler.
            resize(row);
            return values[row];
        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;}
    }

    @Override
    public void putFloat(int row, float v) throws Exception {
        try {
            // Math.round rounds half up: 2.5f becomes 3 and -2.5f becomes -2. NaN becomes 0, and
            // values outside the int range clamp to Integer.MIN_VALUE or MAX_VALUE.
            int it = Math.round(v);
            putInt(row, it);
        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;}
    }

    @Override
    public float getFloat(int row) throws Exception {
        try{

            return getInt(row);
        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void putDouble(int row, double e) throws Exception {
        try {
            // Narrowing to float first can lose precision on large doubles before rounding.
            int it = Math.round((float)e);
            putInt(row, it);
        } catch (Exception f) {ExceptionMonitor.add(f);
            throw f;
        }
    }

    @Override
    public double getDouble(int row) throws Exception {
        try{

            return getInt(row);
        } catch (Exception e) {ExceptionMonitor.add(e);
        throw e;}
    }

    @Override
    public void putString(int row, String val) throws Exception {
        try {
            try {
                // Any exception from cleaning or parsing, such as for "12a", stores -999999
                // instead. Only a failure of that fallback store reaches the outer catch, which
                // logs without rethrowing.
                val = Tools_Strings.removeSpace(val);
                int index = Integer.parseInt(val);
                putInt(row, index);
            } catch (Exception e) {
                this.putInt(row, -999999);}
        } catch (Exception e) {ExceptionMonitor.add(e);
        }
    }

    @Override
    public String getString(int row, int index) throws Exception {
        // The index argument is ignored; the result is the same as getString(row).
        return getString(row);
    }

    @Override
    public String getString(int row) throws Exception {
        try{

            return Integer.toString(getInt(row));
        } catch (Exception e) {ExceptionMonitor.add(e);
            throw e;}
    }

    /**
     * Int columns hold no arrays; these calls store nothing and return null or 0.
     */
    @Override
    public void putIntArray(int row, int[] val){}
    
    @Override
    public int[] getIntArray(int row){return null;}

    @Override
    public void putFloatArray(int row, float[] val) {
        
    }

    @Override
    public float[] getFloatArray(int row) {
        return null;
    }
    
    public int getArrayLength(){return 0;}
    
   
    // Decodes the packed message table: each chunk is prefixed by its length and XOR-masked.
    private static String[] buildMessages() {
        // All five slots start non-null, because constructors, uniqueID and read index into them
        // directly.
        String[] msg = new String[5];
        java.util.Arrays.fill(msg, "");
        int msgdex = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001a';
        int pos = -1;
        int key = 5;
        boolean secondPart = false;
        while (!packed.isEmpty()) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0: mask = 35; break;
                    case 1: mask = 101; break;
                    case 2: mask = 50; break;
                    case 3: mask = 61; break;
                    case 4: mask = 29; break;
                    case 5: mask = 5; break;
                    default: mask = 48; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            msg[msgdex++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) break;
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0014';
            pos = -1;
            key = 6;
        }
        return msg;
    }}
