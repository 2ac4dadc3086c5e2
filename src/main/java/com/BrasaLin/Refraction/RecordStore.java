package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.util.ArrayList;

//======================================================================
// RecordStore  –  In-memory list of named value records
//----------------------------------------------------------------------
/// Holds RecordEntry objects, each containing a series of int values.
///
/// saveToFile()    writes version 1000 of this file; loadFromFile() reads it back.
/// findEntry()  looks up a named record matching a channel and enabled flag.
/// listNames()  returns distinct record names.
//======================================================================
public class RecordStore {

	//----------------------------------------------------------------
	/// One named series of int values together with its channel
	/// and enabled flag.
	//----------------------------------------------------------------
	public static class RecordEntry {

		public String name;
		public int    channel;       // -9999 until set
		public int    id;
		public boolean enabled;
		public int[]  values;
		public boolean dirty;
		public boolean valid;      // false when reading the entry failed
		{
			dirty = false;  channel = -9999;
			values = new int[100];  valid = true;
		}

		public RecordEntry( ) { }

		public RecordEntry(RandomAccessFile rafFile)
		{
			int nCount, i;
			valid = false;
			try {
				int nType = rafFile.readInt( );
				switch (nType) {
					case 1000:
						channel    = rafFile.readInt( );
						nCount     = rafFile.readInt( );
						if (nCount != values.length)
							values = new int[nCount];
						enabled     = rafFile.readBoolean( );
						name       = rafFile.readUTF( );
						for (i = 0; i < values.length; i++)
							values[i] = rafFile.readInt( );
						valid = true;
						break;
				}
			} catch (Exception e) {
				valid = false;
			}
		}

		public void save(RandomAccessFile rafFile)
		{
			int nFileVersion = 1000;
			int i;

			try {
				rafFile.writeInt( nFileVersion );

				switch (nFileVersion) {
					case 1000:
						rafFile.writeInt( channel );
						rafFile.writeInt( values.length );
						rafFile.writeBoolean( enabled );
						rafFile.writeUTF( name );
						for (i = 0; i < values.length; i++)
							rafFile.writeInt( values[i] );
						break;
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		public int maxValue()
		{
			int nMax = 1;   // result is never below 1
			for (int nIndex = 0; nIndex < values.length; nIndex++)
				nMax = Math.max(nMax, values[nIndex]);
			return nMax;
		}

	}
	// end of RecordEntry sub-class

	public ArrayList<RecordEntry> entries = new ArrayList<RecordEntry>( );

	//----------------------------------------------------------------
	/// Add a new entry with the given fields. Returns the new entry or null on failure.
	//----------------------------------------------------------------
	public RecordEntry addEntry(String RecordName, int nMeasurementID, int Channel, boolean bEnabled)
	{
		try {
			RecordEntry Entry = new RecordEntry();
			Entry.name = RecordName;
			Entry.channel = Channel;
			Entry.id = nMeasurementID;
			Entry.enabled = bEnabled;
			entries.add( Entry );
			return Entry;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	//----------------------------------------------------------------
	/// Find the first record with matching name (ignoring case),
	/// channel, and enabled flag.
	/// Returns null if no match is found or an exception occurs.
	//----------------------------------------------------------------
	public RecordEntry findEntry(String RecordName, int Channel,  boolean bEnabled)
	{
		try {
			if (RecordName == null)
				return null;

			for (RecordEntry Entry : entries) {
				//Check for a trivial reject
				if (!Entry.name.equalsIgnoreCase( RecordName))
					continue;

				//Channel and enabled flag must match
				if (Channel != Entry.channel
				|| bEnabled != Entry.enabled)
					continue;

				// Found a match
				return Entry;
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return null;
	}

	//----------------------------------------------------------------
	/// Return the distinct record names in the store.
	//----------------------------------------------------------------
	public ArrayList<String> listNames()
	{
		try {
			ArrayList<String> aNames = new ArrayList<>( );
			for (RecordEntry Entry : entries) {
				//Check for duplicates
				boolean bFound = false;
				for (String name : aNames) {
					bFound = bFound || name.equalsIgnoreCase( Entry.name );
				}

				if (!bFound)
					aNames.add( Entry.name );
			}

			return aNames;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return null;
	}

	//----------------------------------------------------------------
	/// Write all entries to disk at sFileName.
	//----------------------------------------------------------------
	public void saveToFile(String sFileName)
	{
		int nFileVersion = 1000;

		try {
			RandomAccessFile rafFile = new RandomAccessFile( sFileName, RecordStore.fileModes[0] );

			rafFile.writeInt( 466378 );   // magic number
			rafFile.writeInt( nFileVersion );

			switch (nFileVersion) {
				case 1000:
					//Write the number of records
					rafFile.writeInt( entries.size( ) );

					//Write each record in order
					for (RecordEntry Entry : entries)
						Entry.save( rafFile );
					break;
			}

			rafFile.close( );

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//----------------------------------------------------------------
	/// Read entries from the file at sFileName. Replaces any existing entries.
	//----------------------------------------------------------------
	public void loadFromFile(String sFileName)
	{
		try {
			RandomAccessFile	rafFile;

			//Always clear out any existing entries
			entries.clear();

			//Bail out now if there's no file
			if (!Tools_FileSystem.exists_file(sFileName))
				return;
			rafFile = new RandomAccessFile( sFileName, RecordStore.fileModes[1] );

			//Read and check the magic number
			int nMagic = rafFile.readInt( );
			if (nMagic != 466378) {
				rafFile.close( );
				return;
			}

			//Read the file version
			int nFileVersion = rafFile.readInt( );
			switch (nFileVersion) {
				case 1000:
					int nCount = rafFile.readInt( );
					for (int nIndex = 0; nIndex < nCount; nIndex++) {
						RecordEntry Entry = new RecordEntry( rafFile );
						if (Entry.valid) {
							entries.add( Entry );
						} else {
							break;
						}
					}
					break;
			}

			rafFile.close( );

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	private static final String[] fileModes;

	// Decodes the packed file mode strings at class load
	static {
		String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int pos = -1;
		if (packed.isEmpty()) { fileModes = decoded; } else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 7) {
					case 0:
						key = 101;
						break;
					case 1:
						key = 15;
						break;
					case 2:
						key = 1;
						break;
					case 3:
						key = 81;
						break;
					case 4:
						key = 15;
						break;
					case 5:
						key = 41;
						break;
					default:
						key = 64;
						break;
				}
				chars[index] = (char) (chars[index] ^ (125 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			fileModes = decoded;
			break;
		}
	}

}
// end of RecordStore
