/*
 * Builds and reads a file-backed index that maps each pair of int keys to a list of int values.
 * Building takes two passes: prepare_FirstPass clears old state and records the declared row
 * total, add_FirstPass counts the values for each key pair, prepare_SecondPass lays out one block
 * per pair in a buffer, add_SecondPass fills in the values, and finished_SecondPass checks the
 * counts and writes a buffer file and an entry file. The constructor reloads the entries from an
 * existing entry file, and get copies one pair's values out of the buffer file into a column. All
 * methods share one mutable lookupKey and the entries map, so calls must not overlap.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Map.HashKey_TwoInt;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class TraceTable_TwoColumnIndexer {
  protected String bufferFilePath = "";
  protected String entryFilePath = "";
  protected String baseName;
  protected String tableName;
  protected String indexName;
  /**
   * Reused for every lookup to avoid allocating a key per call; only ever used to query the map,
   * since stored keys are created fresh in add_FirstPass and readEntries.
   */
  protected HashKey_TwoInt lookupKey = new HashKey_TwoInt(0, 0);
  protected HashMap<HashKey_TwoInt, Entry> entries = new HashMap<HashKey_TwoInt, Entry>();
  protected ByteBuffer indexBuffer;
  /**
   * Row total promised by prepare_FirstPass; it sizes the buffer and must equal the sum of all
   * expectedCount values when finished_SecondPass runs.
   */
  protected int declaredTotal = 0;
  protected int counter = 0;
  protected int indexBufferSize = 0;
  protected boolean valid = false;

  static { // Decodes the string table
    String[] strings = new String[13];
    int stringCount = 0;
    setSuppressed(false);
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = 28;
    int position = -1;
    int keyBase = 107;
    boolean secondPart = false;
    if (encoded.isEmpty()) { java.util.Arrays.fill(strings, ""); stringTable = strings; } else
    while (true) {
      String chunk = encoded.substring(++position, position + chunkLength);
      char[] chars = chunk.toCharArray();
      for (int index = 0; index < chars.length; ++index) {
        int key;
        switch (index % 7) {
          case 0: key = 52; break;
          case 1: key = 49; break;
          case 2: key = 47; break;
          case 3: key = 108; break;
          case 4: key = 112; break;
          case 5: key = 108; break;
          default: key = 73; break;
        }
        chars[index] = (char) (chars[index] ^ (keyBase ^ key));
      }
      strings[stringCount++] = new String(chars).intern();
      if ((position += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (secondPart) {
        stringTable = strings;
        break;
      }
      encoded = "";
      encodedLength = "".length();
      chunkLength = 7;
      position = -1;
      keyBase = 16;
      secondPart = true;
    }
  }

  public static void setSuppressed(boolean flag) { noSuppression = flag; }

  private static final String[] stringTable;

  static private boolean noSuppression = false;
  private static Exception passException(Exception e) { return noSuppression ? e : e; }
  static public boolean isSuppressed() { return noSuppression; }
  static public boolean isVerifying() { return ! isSuppressed(); }

  /**
   * Metadata for one key pair: offset is the byte position of its block (an 8-byte key header,
   * then 4 bytes per value) in the buffer file, and writtenCount tracks second-pass progress.
   */
  protected class Entry {
    public Entry(int key1, int key2) { firstKey = key1; secondKey = key2; }
    public int firstKey;
    public int secondKey;
    public int expectedCount = 0;
    public int writtenCount = 0;
    public int offset = 0;
  }

  public boolean valid() {
    return valid;
  }

  public TraceTable_TwoColumnIndexer(String baseName, String tableName, String indexName) throws Exception {
    try {
      this.tableName = tableName;
      this.indexName = indexName;
      this.baseName = baseName;

      bufferFilePath = fileNameBuffer(baseName, tableName, indexName);
      entryFilePath = fileNameEntry(baseName, tableName, indexName);

      // If either file is missing, both are deleted so that a half-written index is never loaded,
      // and the object stays invalid until a rebuild finishes.
      if (!Tools_FileSystem.exists_file(bufferFilePath) || !Tools_FileSystem.exists_file(entryFilePath)) {
        clear();
        return;
      }

      readEntries();
      valid = true;
    } catch (Exception x) {
      ExceptionMonitor.add(x);
      throw x;
    }
  }

  public void clear() throws Exception {
    try {
      entries.clear();
      Tools_FileSystem.deleteFile(bufferFilePath);
      Tools_FileSystem.deleteFile(entryFilePath);
      valid = false;
    } catch (Exception x) {
      ExceptionMonitor.add(x);
      throw x;
    }
  }

  protected void readEntries() throws Exception {
    try {
      entries.clear();

      RandomAccessFile rffi = new RandomAccessFile(entryFilePath, stringTable[8]);

      final int MAGIC_NUMBER = 434324;
      final int VERSION = 1000;

      int magicNumber = rffi.readInt();
      int version = rffi.readInt();

      // The entry file begins with a magic int and a version int, then the entry count, then four
      // ints per entry, matching what finished_SecondPass writes.
      if (magicNumber != MAGIC_NUMBER) {
        rffi.close();
        throw new Exception(stringTable[4]);
      }

      if (version == VERSION) {
        int count = rffi.readInt();
        for (int i = 0; i < count; ++i) {
          Entry entry = new Entry(0, 0);
          entry.firstKey = rffi.readInt();
          entry.secondKey = rffi.readInt();
          entry.expectedCount = rffi.readInt();
          entry.offset = rffi.readInt();
          entries.put(new HashKey_TwoInt(entry.firstKey, entry.secondKey), entry);
        }
      } else {
        rffi.close();
        throw new Exception(stringTable[6]);
      }

      rffi.close();
    } catch (Exception x) {
      ExceptionMonitor.add(x);
      throw x;
    }
  }

  public static String fileNameBuffer(String baseName, String tableName, String indexName) {
    return baseName + stringTable[11] + tableName + "" + indexName + stringTable[1];
  }

  public static String fileNameEntry(String baseName, String tableName, String indexName) {
    return baseName + stringTable[7] + tableName + "" + indexName + stringTable[10];
  }

  /**
   * Returns ofs unchanged for an unknown pair; otherwise it reads the pair's block, checks that
   * the stored header keys match, and writes the values into col at consecutive indexes. For
   * example, with 3 values and ofs 10 it reads 8 + 12 = 20 bytes, fills indexes 10 to 12, and
   * returns 13.
   */
  public int get(int key1, int key2, int ofs, Column_Abstract col) throws Exception {
    try {
      lookupKey.setKey(key1, key2);

      if (!entries.containsKey(lookupKey))
        return ofs;

      Entry entry = entries.get(lookupKey);

      int position = entry.offset;
      int expectedSize = 8 + 4 * entry.expectedCount;
      ByteBuffer buffer = ByteBuffer_Shared.buffer(0, expectedSize);

      RandomAccessFile rffi = new RandomAccessFile(bufferFilePath, stringTable[2]);

      rffi.seek(entry.offset);
      rffi.read(buffer.array(), 0, expectedSize);
      rffi.close();

      int check1 = buffer.getInt();
      int check2 = buffer.getInt();

      if (check1 != key1)
        throw new Exception(stringTable[12]);

      if (check2 != key2)
        throw new Exception(stringTable[5]);

      int indexOfs = ofs;

      for (int i = 0; i < entry.expectedCount; ++i) {
        int value = buffer.getInt();
        col.putInt(indexOfs, value);
        indexOfs += 1;
      }

      ofs += entry.expectedCount;

    } catch (Exception x) {
      ExceptionMonitor.add(x);
      throw x;
    }

    return ofs;
  }

  /**
   * clear() deletes both files, so the index reads as invalid until finished_SecondPass succeeds.
   */
  public void prepare_FirstPass(int rows) throws Exception {
    try {
      clear();
      declaredTotal = rows;
    } catch (Exception x) {
      ExceptionMonitor.add(x);
      throw x;
    }
  }

  public void add_FirstPass(int key1, int key2) throws Exception {
    try {
      lookupKey.setKey(key1, key2);

      // A copy of the key is stored because lookupKey is changed on every call and would break the
      // map if inserted.
      if (!entries.containsKey(lookupKey)) {
        HashKey_TwoInt entryKey = new HashKey_TwoInt(key1, key2);
        Entry entry = new Entry(key1, key2);
        entries.put(entryKey, entry);
      }

      Entry entry = entries.get(lookupKey);

      entry.expectedCount += 1;
    } catch (Exception x) {
      ExceptionMonitor.add(x);
      throw x;
    }
  }

  public void prepare_SecondPass() throws Exception {
    try {
      // Each pair needs 8 header bytes plus 4 bytes per value, so 2 pairs and 5 rows need 16 + 20
      // = 36 bytes.
      indexBufferSize = 8 * entries.size() + 4 * declaredTotal;
      indexBuffer = ByteBuffer.allocate(indexBufferSize);

      int position = 0;

      // Offsets follow the HashMap iteration order; readers do not depend on that order because
      // each offset is saved in the entry file.
      for (Entry entry : entries.values()) {
        entry.writtenCount = 0;
        entry.offset = position;

        indexBuffer.putInt(position, entry.firstKey);
        indexBuffer.putInt(position + 4, entry.secondKey);

        // For example, a first entry with 3 values starts at 0, and the next one starts at 0 + 8 +
        // 12 = 20.
        position = position + 8 + 4 * entry.expectedCount;
      }
    } catch (Exception x) {
      ExceptionMonitor.add(x);
      throw x;
    }
  }

  /**
   * The key pair must have been counted in the first pass and prepare_SecondPass must already have
   * run. Each value goes to the next free 4-byte slot after the pair's header.
   */
  public void add_SecondPass(int key1, int key2, int value) throws Exception {
    try {
      lookupKey.setKey(key1, key2);

      Entry entry = entries.get(lookupKey);

      int position = entry.offset + 8 + 4 * entry.writtenCount;

      try {
        indexBuffer.putInt(position, value);
        entry.writtenCount += 1;

        // The overflow check runs after the value has been stored and the counter incremented.
        if (entry.writtenCount > entry.expectedCount) {
          throw new Exception(stringTable[0]);
        }
      } catch (Exception x) {
        throw passException(x);
      }
    } catch (Exception x) {
      ExceptionMonitor.add(x);
      throw x;
    }
  }

  public void finished_SecondPass() throws Exception {
    try {
      int actualTotal = 0;

      for (Entry entry : entries.values()) {
        int expected = entry.expectedCount;
        int written = entry.writtenCount;

        try {
          // The per-entry count check runs only while verifying is on; the total check below
          // always runs.
          if (isVerifying())
            if (expected != written) {
              throw new Exception(stringTable[3]);
            }

          actualTotal += entry.expectedCount;
        } catch (Exception x) {
          throw passException(x);
        }
      }

      if (actualTotal != declaredTotal) {
        throw new Exception(stringTable[9]);
      }

      // The whole buffer, headers and values together, becomes the buffer file that get later
      // reads by offset.
      RandomAccessFile rffi = new RandomAccessFile(bufferFilePath, stringTable[2]);
      rffi.write(indexBuffer.array(), 0, indexBufferSize);
      rffi.close();

      // The buffer is released because get reads from the file and no longer needs it.
      indexBuffer = null;
      rffi = new RandomAccessFile(entryFilePath, stringTable[2]);

      final int MAGIC_NUMBER = 434324;
      final int VERSION = 1000;

      rffi.writeInt(MAGIC_NUMBER);
      rffi.writeInt(VERSION);

      if (VERSION == 1000) {
        rffi.writeInt(entries.size());
        for (Entry entry : entries.values()) {
          try {
            rffi.writeInt(entry.firstKey);
            rffi.writeInt(entry.secondKey);
            rffi.writeInt(entry.expectedCount);
            rffi.writeInt(entry.offset);
          } catch (Exception x) {
            throw passException(x);
          }
        }
      }

      rffi.close();
      System.gc();

      // Only a complete write of both files marks the index usable.
      valid = true;
    } catch (Exception x) {
      ExceptionMonitor.add(x);
      throw x;
    }
  }
}
