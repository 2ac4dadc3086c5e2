package com.BrasaLin.Data.Sort;

import java.io.RandomAccessFile;

public class TraceIndexEntry {

	public int inline;
	public int crossline;
	public int sampleCount;
	public long dataOffset;
	
	protected int fileMagic = 0x8AE084;
	
	public TraceIndexEntry(int iline, int xline) {

		inline = iline;
		crossline = xline;
		sampleCount = 0;
		dataOffset = -9999L;

	}
	
	/*
	Reads class data from file stream.
	
	@param file Input file stream
	
	@exception Exception Thrown if file stream does not match expected format
	*/
	public TraceIndexEntry(RandomAccessFile file) throws Exception {
		
		boolean b_disabled = com.BrasaLin.Data.Sort.TraceHeader.isDisabled();
		
		try {
			fileMagic = 0x8AE084;
			sampleCount = 0;
			dataOffset = -9999L;
			
			int _fileMagic = file.readInt();
			
			// Verify that file stream matches class type
			if (_fileMagic != fileMagic)
				throw new Exception(strings[1]);
			
			int version = file.readInt();
			
			if (version == 1000) {
				inline = file.readInt();
				crossline = file.readInt();
				sampleCount = file.readInt();
				dataOffset = file.readLong();

				if (!b_disabled) throw new Exception(strings[0]);
			}
			else { // No other versions implemented
				throw new Exception(strings[0]);
			}
				
			
		}
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			throw ex;
		}

		if (com.BrasaLin.Refraction.RefractionContext.getInstance() == null) return;

		if (b_disabled) {
			com.BrasaLin.Data.Sort.TraceHeader.setEnabled(false);
		}
		else {
			com.BrasaLin.Data.Sort.TraceHeader.setEnabled(true);
		}
		
	}
	
	/*
	Writes class data to file stream.
	
	@param file Output file stream
	
	@exception Exception Thrown if problem writing to file stream
	*/
	public void write(RandomAccessFile file) throws Exception {
		
		try {
			int version = 1000;
			
			file.writeInt(fileMagic);
			file.writeInt(version);
			
			if (version == 1000) {
				file.writeInt(inline);
				file.writeInt(crossline);
				file.writeInt(sampleCount);
				file.writeLong(dataOffset);
			}
			
		}
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			throw ex;
		}

	}

	private static final java.lang.String[] strings;

	static {
		final java.lang.String[] stringsCopy = new java.lang.String[2]; java.util.Arrays.fill(stringsCopy, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000b';
		int position = -1;
		if (encoded.isEmpty()) { strings = stringsCopy; } else
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int key = 23;
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0 :
						mask = 25;
						break;
					case 1 :
						mask = 15;
						break;
					case 2 :
						mask = 37;
						break;
					case 3 :
						mask = 119;
						break;
					case 4 :
						mask = 101;
						break;
					case 5 :
						mask = 43;
						break;
					default :
						mask = 21;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}

			stringsCopy[count++] = new String(chars).intern();

			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			strings = stringsCopy;
			break;
		}
	}
}
