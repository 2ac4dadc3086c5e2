package com.BrasaLin.Data.Sort;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * <code>SortDataset</code> class. Reads sorted trace blocks through a sort
 * index file.
 */
public class SortDataset {
	
	//----------------------- Members ----------------------
	
	/**
	 * <code>baseName</code> The base file name.
	 */
	protected String					baseName = "";
	
	/**
	 * <code>headerFile</code> The SEGY file.
	 */
	protected String					headerFile = "";
	
	/**
	 * <code>indexFile</code> The sorting index file.
	 */
	protected String					indexFile = "";
	
	/**
	 * <code>dataFile</code> The data file.
	 */
	protected String					dataFile = "";
	
	/**
	 * <code>valid</code> Whether or not the sorting data is valid.
	 */
	protected boolean					valid = false;

	/**
	 * <code>segy</code> The segy file object reference.
	 */
	protected Segy						segy = new Segy();
	
	/**
	 * <code>traceOffsets</code> The indices of the traces to read from the segy file.
	 */
	protected long[]						traceOffsets = new long[200];

	/**
	 * <code>entries</code> Map of the entries.
	 */
	protected HashMap_Integers<SortHeader>	entries = new HashMap_Integers<SortHeader>();

	/**
	 * <code>entryList</code> The entries read from the index file.
	 */
	protected ArrayList<SortHeader>		entryList = new ArrayList<SortHeader>();
	
	/**
	 * <code>TEXTS</code> File suffixes, open modes and header entry texts.
	 */
	private static final String[]			TEXTS;
	
	static {
		String[] texts = new String[7]; java.util.Arrays.fill(texts, "");
		int index = unpackTexts("", 14, 20, texts, 0);
		unpackTexts("", 9, 28, texts, index);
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
						mask = 126;
						break;
					case 1:
						mask = 41;
						break;
					case 2:
						mask = 5;
						break;
					case 3:
						mask = 30;
						break;
					case 4:
						mask = 124;
						break;
					case 5:
						mask = 113;
						break;
					default:
						mask = 76;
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
	 * Initializes a <code>SortDataset</code>
	 * @param fileBase	The base name of the files.
	 */
	public SortDataset( String fileBase) {

		try {
			
			baseName = fileBase;
			headerFile = baseName + TEXTS[5];
			indexFile = baseName + TEXTS[6];
			dataFile = baseName + TEXTS[0];
			if (Tools_FileSystem.exists_file(headerFile) == false) {
				return;
			} // End of existence check

			if(Tools_FileSystem.exists_file(indexFile) == false) {
				return;
			} // End of existence check
			
			if(Tools_FileSystem.exists_file(dataFile) == false) {
				return;
			} // End of existence check
			
			segy.setFileName(headerFile);
			if (segy.isFileOK() == false) {
				return;
			} // End of existence check

			RandomAccessFile indexFile_rf = new RandomAccessFile(indexFile, TEXTS[4]);
			int version = indexFile_rf.readInt();
			if (version != 1000) {
				indexFile_rf.close();
				return;
			} // End of version check
			
			int entryCount = indexFile_rf.readInt();
			for (int i = 0; i < entryCount; i++) {

				SortHeader rh = new SortHeader(indexFile_rf);
				entryList.add(rh);

			} // End of header read loop.
			
			indexFile_rf.close();
			
			for (SortHeader rh : entryList) {
				entries.put(rh, rh.startTrace, rh.endTrace);
			} // End of entry populate loop.
			
			valid = true;
			
		} // End of try block
		catch (Exception error) {
			ExceptionMonitor.add(error);
		} // End catch block
		
	} // End of constructor.

	
	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return valid;
	}


	/**
	 * Fills an ensemble with data from the sort file.
	 * @param ensemble	The ensemble.
	 * @param firstKey	The first lookup key.
	 * @param secondKey	The second lookup key.
	 */
	public void fillEnsemble(Ensemble ensemble,
													 int firstKey,
													 int secondKey) {

		try {

			if (hasEntry(firstKey, secondKey) == false) {
				return;
			} // End of has entry check
			
			// Get the entry.
			SortHeader rh = entries.get(firstKey, secondKey);

			// Set the trace offsets.
			if (traceOffsets.length < rh.flags) {
				traceOffsets = new long[rh.flags + 100];
			} // End of size check
			
			for (int i = 0; i < rh.flags; i++) {
				traceOffsets[i] = rh.sortKey + i;
			} // End of offsets set loop.
			segy.populateEnsemble(ensemble, traceOffsets, rh.flags, false, true);
			
			// Fill the ensemble with the other values.
			ByteBuffer bb = ByteBuffer_Shared.buffer(0, 4 * rh.flags + 1000);
			RandomAccessFile indexFile_rf = new RandomAccessFile(dataFile, TEXTS[3]);
			indexFile_rf.seek(rh.sortKey * 4);
			indexFile_rf.read(bb.array(), 0, 4 * rh.flags);
			indexFile_rf.close();

			int fId = ensemble.dictionary().addEntry(TEXTS[1], TEXTS[2], DataType.Int);
			for (int i = 0; i < ensemble.traceCount(); i++) {
				
				int id = bb.getInt(i * 4);
				ensemble.trace(i).header().putLong(fId, id);
				
			} // End of data read loop.
			
		} // End of try block
		catch (Exception error) {
			ExceptionMonitor.add(error);
		} // End catch block
		
	} // End of fillEnsemble method

	
	/**
	 * Gets whether there is an entry for the key pair.
	 * @param firstKey	The first lookup key.
	 * @param secondKey	The second lookup key.
	 * @return If there is an entry.
	 */
	public boolean hasEntry(int firstKey, 
					   							  int secondKey) {

		try {
			return entries.containsKey(firstKey, secondKey);
		} // End of try block
		catch (Exception error) {
			ExceptionMonitor.add(error);
			return false;
		} // End catch block
		
	} // End of hasEntry method


} // End of SortDataset class
