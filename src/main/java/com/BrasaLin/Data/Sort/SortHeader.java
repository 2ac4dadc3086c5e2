package com.BrasaLin.Data.Sort;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

/**
 * <code>SortHeader</code> class. One entry of a sort index file.
 */
public class SortHeader {
	
	//----------------------- Members ----------------------
	
	/**
	 * <code>magic</code> Magic number for blocks.
	 */
	protected int		magic;
	
	/**
	 * <code>startTrace</code> First lookup key of the entry.
	 */
	public int		startTrace;
	
	/**
	 * <code>endTrace</code> Second lookup key of the entry.
	 */
	public int		endTrace;
	
	/**
	 * <code>flags</code> Number of traces in block.
	 */
	public int		flags;
	
	/**
	 * <code>sortKey</code> Index of the first trace of the block.
	 */
	public int		sortKey;
	
	/**
	 * <code>offset</code> Offset stored with the entry.
	 */
	public long		offset;
	
	/**
	 * <code>TEXTS</code> Error messages.
	 */
	private static final String[]	TEXTS;
	
	static {
		String[] texts = new String[2]; java.util.Arrays.fill(texts, "");
		unpackTexts("", 11, 120, texts, 0);
		TEXTS = texts;
	} // End of static block
	
	
	/**
	 * Decodes length-prefixed encoded chunks into the given array.
	 * @param packed		The encoded chunks.
	 * @param firstLength	Length of the first chunk.
	 * @param seed			Seed mixed into the mask.
	 * @param texts			Array receiving the texts.
	 * @param index			First index to fill.
	 * @return		The index after the last decoded text.
	 */
	private static int unpackTexts(String packed,
								   int firstLength,
								   int seed,
								   String[] texts,
								   int index) {
		int packedLength = packed.length();
		int chunkLength = firstLength;
		int position = 0;
		if (packed.isEmpty()) return index;
		while (true) {
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 84;
						break;
					case 1:
						mask = 15;
						break;
					case 2:
						mask = 40;
						break;
					case 3:
						mask = 8;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 44;
						break;
					default:
						mask = 63;
						break;
				} // End of mask switch
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
			} // End of decode loop.
			
			texts[index++] = new String(chars).intern();
			position += chunkLength;
			if (position >= packedLength) {
				return index;
			} // End of end check
			
			// The next chunk length is stored before the chunk.
			chunkLength = packed.charAt(position);
			position++;
		} // End of chunk loop.
	} // End of unpackTexts method
	
	
	/**
	 * Initializes a <code>SortHeader</code>
	 * @param startValue	The first lookup key.
	 * @param endValue		The second lookup key.
	 */
	public SortHeader(int startValue,
									  int endValue) {
		magic = 54564565;
		flags = 0;
		sortKey = -9999;
		offset = -9999;
		startTrace = startValue;
		endTrace = endValue;
	} // End of constructor.

	
	/**
	 * Initializes a <code>SortHeader</code>
	 * @param file	The data to read.
	 * @throws Exception 
	 */
	public SortHeader(RandomAccessFile file) 
		throws Exception {

		magic = 54564565;
		flags = 0;
		sortKey = -9999;
		offset = -9999;
		
		try {
			
			int magicNumber = file.readInt();
			if (magicNumber != magic) {
				throw new Exception(TEXTS[1]);
			} // End of magic number check
			
			int version = file.readInt();
			if (version == 1000) {
				
				startTrace = file.readInt();
				endTrace = file.readInt();
				flags = file.readInt();
				sortKey = file.readInt();
				offset = file.readLong();

			} // End version 1000 if statement
			else {
				throw new Exception(TEXTS[0]);
			} // End version else statement

		} // End of try block
		catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		} // End catch block

	} // End of constructor.


	/**
	 * Writes the header to the file.
	 * @param file	The file to write to.
	 * @throws Exception
	 */
	public void write(RandomAccessFile file) 
		throws Exception {
		
		try {
			
			int version = 1000;
			
			file.writeInt(magic);
			file.writeInt(version);
			
			if (version == 1000) {

				file.writeInt(startTrace);
				file.writeInt(endTrace);
				file.writeInt(flags);
				file.writeInt(sortKey);
				file.writeLong(offset);

			}	// End of version 1000 if statement
			
		} // End of try block
		catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		} // End of catch block
		
	} // End of write method
	
	
} // End of SortHeader class
