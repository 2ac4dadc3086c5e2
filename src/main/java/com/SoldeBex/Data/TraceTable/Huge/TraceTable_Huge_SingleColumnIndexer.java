/*
 * Builds an on-disk index that groups long values by integer key, then answers lookups by copying
 * one key's values into a column. Building takes two passes. The first pass counts values per key,
 * and the second fills per-key arrays sized from those counts. Finishing writes each key's block
 * (key, then its values) to a buffer file, and a directory of key, count and block offset to an
 * entry file. On construction both files are loaded if present, otherwise they are deleted. All
 * map lookups share one mutable probe key.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class TraceTable_Huge_SingleColumnIndexer
{
	protected String name;
	protected String tag;
	protected String bufferFileName = "";
	protected String entryFileName = "";
	/**
	 * Probe reused for every map lookup by setting its value. Entries are stored under their own
	 * key objects, so changing the probe never disturbs the map.
	 */
	protected HashKey_Integer lookupKey = new HashKey_Integer(0);
	protected HashMap<HashKey_Integer, Entry> entries = new HashMap<HashKey_Integer, Entry>();
	/**
	 * Total value count announced in prepare_FirstPass. finished_SecondPass refuses to write if
	 * the per-key counts do not sum to it.
	 */
	protected long expectedTotal = 0;
	/**
	 * Element width that get uses when reading a block: Long reads 8 bytes per value, Int reads 4.
	 */
	protected DataType dataType = DataType.Int;
	protected boolean valid = false;
	private static final String[] STRINGS;
	static {
		// Texts are stored encoded in two parts; each part is a run of chunks where every chunk
		// after the first is preceded by one char holding its length.
		String[] decoded = new String[12];
		java.util.Arrays.fill(decoded, "");
		int count = decode("", 7, 98, decoded, 0);
		decode("", 16, 80, decoded, count);
		STRINGS = decoded;
	}
	/**
	 * Walks the text in chunks and XORs each char with key combined with a mask for its position
	 * within the chunk, cycling over 7 positions. Each result is interned into out starting at
	 * count, and the next free slot is returned. Empty input returns count unchanged.
	 */
	private static int decode(String encoded, int firstLength, int key, String[] out, int count){
		int length = firstLength;
		int pos = 0;
		if (encoded.isEmpty()) return count;
		while(true) {
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			for(int ii1 = 0;ii1<chars.length;ii1++) {
				chars[ii1] = (char) (chars[ii1] ^ (key ^ mask(ii1 % 7)));
			}
			out[count++] = new String(chars).intern();
			pos += length;
			if(pos >= encoded.length())return count;
			length = encoded.charAt(pos);
			pos++;
		}
	}
	private static int mask(int position){
		switch(position) {
			case 0: return 50;
			case 1: return 110;
			case 2: return 94;
			case 3: return 40;
			case 4: return 124;
			case 5: return 30;
			default: return 42;
		}
	}
	public boolean valid(){
		return valid;
	}
	/**
	 * The directory is loaded only when both files exist. A single leftover file leads to clear(),
	 * which deletes both so the pair stays consistent.
	 */
	public TraceTable_Huge_SingleColumnIndexer(String name, String tag) throws Exception{
		try {
			this.tag = tag;
			this.name = name;
			bufferFileName = fileNameBuffer(name, tag);
			entryFileName = fileNameEntry(name, tag);
			if (Tools_FileSystem.exists_file(bufferFileName)) {
				if (Tools_FileSystem.exists_file(entryFileName)) {
					readEntries();
					valid = true;
					return;
				}
			}
			clear();
		} catch (Exception e) {
			// The failure is recorded with the monitor and then rethrown, so callers still see it.
			ExceptionMonitor.add(e);throw e;
		}
	}
	public void clear() throws Exception{
		try {
			entries.clear();
			Tools_FileSystem.deleteFile(bufferFileName);
			Tools_FileSystem.deleteFile(entryFileName);
			valid = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);throw e;
		}
	}
	/**
	 * count is the number of values for the key and filled is how many the second pass has stored.
	 * filePointer is the offset of the key's block in the buffer file. values is only populated
	 * between prepare_SecondPass and finished_SecondPass.
	 */
	protected class Entry{
		public Entry(int key){
			this.key = key;
		}
		public int key;
		public int count = 0;
		public int filled = 0;
		public long filePointer = 0;
		public long[] values;
	}
	/**
	 * Entry file layout is magic int, version int, key count, then key, count and offset for each
	 * key. The offset is a long for versions 1001 and 1002 and an int for 1000.
	 */
	protected void readEntries() throws Exception{
		try {
			entries.clear();
			RandomAccessFile reader = new RandomAccessFile(entryFileName, STRINGS[11]);
			// Int is the default; only version 1002 switches to Long.
			dataType = DataType.Int;
			int check = reader.readInt();
			int version = reader.readInt();
			if(check != FILE_MAGIC) {
				reader.close();
				throw new Exception(STRINGS[6]);
			}
			if(version == 1002) {
				dataType = DataType.Long;
				int keyQuantity = reader.readInt(); 
				for(int ii1 = 0;ii1<keyQuantity;ii1++) {
					Entry entry = new Entry(0);
					entry.key = reader.readInt();
					entry.count = reader.readInt();
					entry.filePointer = reader.readLong();
					entries.put(new HashKey_Integer(entry.key), entry);
				}
				reader.close();
				return;
			}
			if(version == 1001) {
				int keyQuantity = reader.readInt(); 
				for(int ii1 = 0;ii1<keyQuantity;ii1++) {
					Entry entry = new Entry(0);
					entry.key = reader.readInt();
					entry.count = reader.readInt();
					entry.filePointer = reader.readLong();
					entries.put(new HashKey_Integer(entry.key), entry);
				}
				reader.close();
				return;
			}
			if(version == 1000) {
				int keyQuantity = reader.readInt(); 
				for(int ii1 = 0;ii1<keyQuantity;ii1++) {
					Entry entry = new Entry(0);
					entry.key = reader.readInt();
					entry.count = reader.readInt();
					entry.filePointer = reader.readInt();
					entries.put(new HashKey_Integer(entry.key), entry);
				}
				reader.close();
				return;
			}
			// For an unknown version, entries stay empty, so every later get returns its index
			// unchanged.
			reader.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);throw e;
		}
	}
	public static String fileNameBuffer(String name, String tag){
		return name + STRINGS[7] + tag + STRINGS[2];
	}
	public static String fileNameEntry(String name, String tag){
		return name + STRINGS[0] + tag + STRINGS[8];
	}
	protected static final int FILE_MAGIC = 434324;
	/**
	 * Writes the key's values into column_Out from index_In onward and returns the next free
	 * index. A missing key returns index_In. For example, count 3 at index 10 fills 10, 11 and 12
	 * and returns 13.
	 */
	public int get(int key, int index_In, Column_Abstract column_Out) throws Exception{
		try {
			lookupKey.value = key;
			if(entries.containsKey(lookupKey) == false)return index_In;
			Entry entry = entries.get(lookupKey);
			if(dataType == DataType.Long) {
				// A block is a 4-byte key followed by the values, so 5 long values need 4 + 40 =
				// 44 bytes.
				int sizeOfRead = 4 + entry.count * 8;
				ByteBuffer buffer = ByteBuffer_Shared.buffer(0, sizeOfRead);
				RandomAccessFile reader = new RandomAccessFile(bufferFileName,STRINGS[11]);
				reader.seek(entry.filePointer);
				reader.read(buffer.array(),0,sizeOfRead);
				reader.close();
				int readKey = buffer.getInt();
				// The key stored at the block start must equal the requested one, which catches an
				// offset that does not match the buffer file.
				if(readKey != key) throw new Exception(STRINGS[1]);
				int index_Now = index_In;
				for(int ii1 = 0;ii1<entry.count;ii1++) {
					long value = buffer.getLong();
					column_Out.putLong(index_Now, value);
					index_Now++;
				}
				index_In += entry.count;
				return index_In;
			}
			if(dataType == DataType.Int) {
				int sizeOfRead = 4 + entry.count * 4;
				ByteBuffer buffer = ByteBuffer_Shared.buffer(0, sizeOfRead);
				RandomAccessFile reader = new RandomAccessFile(bufferFileName,STRINGS[11]);
				reader.seek(entry.filePointer);
				reader.read(buffer.array(),0,sizeOfRead);
				reader.close();
				int readKey = buffer.getInt();
				if(readKey != key) throw new Exception(STRINGS[10]);
				int index_Now = index_In;
				for(int ii1 = 0;ii1<entry.count;ii1++) {
					int value = buffer.getInt();
					column_Out.putInt(index_Now, value);
					index_Now++;
				}
				index_In += entry.count;
				return index_In;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);throw e;
		}
		// Reached only when dataType is neither Long nor Int.
		return index_In;
	}
	public void prepare_FirstPass(long size) throws Exception{
		try {
			// Starts a fresh build by dropping old entries and deleting both files before
			// recording the expected total.
			clear();
			expectedTotal = size;
		} catch (Exception e) {
			ExceptionMonitor.add(e);throw e;
		}
	}
	public void add_FirstPass(int key) throws Exception{
		try {
			lookupKey.value = key;
			// A fresh key object is stored so the map key stays independent of the probe.
			if(entries.containsKey(lookupKey) == false)entries.put(new HashKey_Integer(key), new Entry(key));
			Entry entry = entries.get(lookupKey);
			entry.count++;
		} catch (Exception e) {
			ExceptionMonitor.add(e);throw e;
		}
	}
	public void prepare_SecondPass() throws Exception{
		try {
			for(Entry entry:entries.values()) {
				entry.filled = 0;
				// Each array is sized by the first-pass count, and filled restarts at zero.
				entry.values = new long[entry.count];
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);throw e;
		}
	}
	public void add_SecondPass(int key, long value) throws Exception{
		try {
			lookupKey.value = key;
			// The key must have been counted in the first pass; otherwise entry is null.
			Entry entry = entries.get(lookupKey);
			entry.values[entry.filled] = value;
			entry.filled++;
			if(entry.filled > entry.count) throw new Exception(STRINGS[5]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);throw e;
		}
	}
	/**
	 * Checks that every key received exactly count values and that the sum matches expectedTotal
	 * before anything is written.
	 */
	public void finished_SecondPass() throws Exception{
		try {
			long total = 0;
			int maxSize = 0;
			for(Entry entry:entries.values()) {
				if(entry.count != entry.filled)throw new Exception(STRINGS[3]);
				total += entry.count;
				maxSize = Math.max(maxSize, entry.count);
			}
			if(total != expectedTotal)throw new Exception(STRINGS[4]);
			RandomAccessFile writer = new RandomAccessFile(bufferFileName,STRINGS[9]);
			// One buffer sized for the largest block is reused for every key; with maxSize 100 it
			// holds 4 + 800 = 804 bytes.
			ByteBuffer bufferWrite = ByteBuffer_Shared.buffer(0, 4 + maxSize * 8);
			for(Entry entry:entries.values()) {
				// The offset is taken before writing, so it points at this block's key int.
				entry.filePointer = writer.getFilePointer();
				bufferWrite.putInt(0, entry.key);
				for(int ii1 = 0;ii1<entry.count;ii1++) {
					bufferWrite.putLong(4+ii1*8, entry.values[ii1]);
				}
				int sizeToWrite = 4  + entry.count * 8;
				writer.write(bufferWrite.array(), 0, sizeToWrite);
				// Drops each array once its block is on disk.
				entry.values = null;
			}
			writer.close();
			writer = new RandomAccessFile(entryFileName,STRINGS[11]);
			writer.writeInt(FILE_MAGIC);
			// Version is fixed at 1002, so only that branch runs and dataType becomes Long,
			// matching the 8-byte values just written.
			int version = 1002;
			writer.writeInt(version);
			if(version == 1000) {
				writer.writeInt(entries.size());
				for(Entry entry:entries.values()) {
					writer.writeInt(entry.key);
					writer.writeInt(entry.count);
					writer.writeInt((int) entry.filePointer);
				}
				dataType = DataType.Int;
			}
			if(version == 1001) {
				writer.writeInt(entries.size());
				for(Entry entry:entries.values()) {
					writer.writeInt(entry.key);
					writer.writeInt(entry.count);
					writer.writeLong(entry.filePointer);
				}
				dataType = DataType.Long;
			}
			if(version == 1002) {
				writer.writeInt(entries.size());
				for(Entry entry:entries.values()) {
					writer.writeInt(entry.key);
					writer.writeInt(entry.count);
					writer.writeLong(entry.filePointer);
				}
				dataType = DataType.Long;
			}
			writer.close();
			System.gc();
			System.gc();
			System.gc();
			System.gc();
			// Marked valid only after both files are written and closed.
			valid = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);throw e;
		}
	}
}
