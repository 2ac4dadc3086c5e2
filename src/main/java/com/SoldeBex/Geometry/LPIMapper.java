package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class LPIMapper
{
	public int count() {return this.entryCount;}
	
	public boolean key1Enabled;
	public boolean key3Enabled;
	
	protected int entryCount;
	protected Column_Int key1Column;
	protected Column_Int key2Column;
	protected Column_Int key3Column;
	protected Column_Int key4Column;
	
	protected HashMap_Integers<Integer> map;
	
	public LPIMapper()
	{
		this.key1Enabled = true;
		this.key3Enabled = true;
		this.entryCount = 0;
		this.map = new HashMap_Integers<Integer>();		
		
		try
		{
			this.key1Column = new Column_Int(strings[8]);
			this.key2Column = new Column_Int(strings[1]);
			this.key3Column = new Column_Int(strings[11]);
			this.key4Column = new Column_Int(strings[2]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void prepEnsembleID(Ensemble ensemble, String key)
	{
		try
		{
			int headerI = ensemble.dictionary().addEntry(strings[5], key + strings[0], DataType.Int);
			int traceI = ensemble.dictionary().addEntry(key, key + strings[0], DataType.Int);
			
			int key1I = -9999;
			if (ensemble.dictionary().containsEntry(key, strings[10]))
			{
				key1I = ensemble.dictionary().getEntryIndex(key, strings[3]);
			}
			
			int key2I = -9999;
			if (ensemble.dictionary().containsEntry(key, strings[14]))
			{
				key2I = ensemble.dictionary().getEntryIndex(key, strings[4]);
			}
			
			int key3I = -9999;
			if (ensemble.dictionary().containsEntry(key, strings[12]))
			{
				key3I = ensemble.dictionary().getEntryIndex(key, strings[13]);
			}
			
			for (int ti = 0; ti < ensemble.traceCount(); ti++)
			{
				Column_Abstract tc = ensemble.trace(ti).header();
				
				int key1V = -9999;
				if (key1I >= 0) key1V = tc.getInt(key1I);
				
				int key2V = -9999;
				if (key2I >= 0) key2V = tc.getInt(key2I);
				
				int key3V = -9999;
				if (key3I >= 0) key3V = tc.getInt(key3I);
				
				int id = this.getID(key2V, key1V, key3V);	
				tc.putInt(headerI, id);
				tc.putInt(traceI, id);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void read(String filePath)
	{
		try
		{
			RandomAccessFile file = new RandomAccessFile(filePath,strings[9]);
			int version = file.readInt();
			
			try {
			if (version == 1000)
			{
				this.entryCount = file.readInt();
				this.key1Enabled = file.readBoolean();
				this.key3Enabled = file.readBoolean();				
				
				this.key1Column.read(file);
				this.key2Column.read(file);
				this.key3Column.read(file);
				this.key4Column.read(file);
			}
			} catch (Exception e) {
				throw e;
			}
			file.close();
			
			for (int i = 0; i < this.entryCount; i++)
			{
				int k1 = this.key1Column.getInt(i);
				int k2 = this.key2Column.getInt(i);
				int k3 = this.key3Column.getInt(i);
				int k4 = this.key4Column.getInt(i);
				
				try
				{
					this.map.put(new Integer(k1), k2, k3, k4);
				}
				catch (Exception e) {
					throw e;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void save(String filePath)
	{
		try
		{
			RandomAccessFile file = new RandomAccessFile(filePath,strings[7]);
			int version = 1000;
			
			try {
			file.writeInt(version);
				
			if (version == 1000)
			{
				file.writeInt(this.entryCount);
				file.writeBoolean(this.key1Enabled);
				file.writeBoolean(this.key3Enabled);
				
				this.key1Column.save(file);
				this.key2Column.save(file);
				this.key3Column.save(file);
				this.key4Column.save(file);
			}
			} catch (Exception e) {
				throw e;
			}
			
			file.close();
			
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	private static final String[] strings;
	
	// Decodes the string table used by this class.
	static
	{
		String[] decoded = new String[15];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0002';
		int pos = -1;
		int key = 12;
		boolean secondBlock = false;
		while (!packed.isEmpty())
		{
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			for (int ci = 0; ci < chars.length; ci++)
			{
				int mask;
				switch (ci % 7)
				{
					case 0: mask = 125; break;
					case 1: mask = 13; break;
					case 2: mask = 85; break;
					case 3: mask = 46; break;
					case 4: mask = 54; break;
					case 5: mask = 75; break;
					default: mask = 115; break;
				}
				chars[ci] = (char) (chars[ci] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength)
			{
				partLength = packed.charAt(pos);
				continue;
			}
			if (secondBlock) break;
			packed = "";
			packedLength = packed.length();
			partLength = '\n';
			pos = -1;
			key = 111;
			secondBlock = true;
		}
		strings = decoded;
	}
	
	public int getID(int k1, int k2, int k3) throws Exception
	{
		try
		{
			if (!this.key1Enabled) k1 = -9999;
			if (!this.key3Enabled) k3 = -9999;	
			
			return this.map.get(k1, k2, k3);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}	
	}
	
	public void add(int id, int k1, int k2, int k3) throws Exception
	{		
		try
		{
			if (!this.key1Enabled) k1 = -9999;
			if (!this.key3Enabled) k3 = -9999;
			
			try {
			if (this.map.containsKey(k1, k2, k3))
			{
				throw new Exception(strings[6]);
			}
			} catch (Exception e) {
				throw e;
			}
			
			this.key1Column.putInt(this.entryCount, id);
			this.key2Column.putInt(this.entryCount, k1);
			this.key3Column.putInt(this.entryCount, k2);
			this.key4Column.putInt(this.entryCount, k3);
			
			this.entryCount++;
					
			this.map.put(new Integer(id), k1, k2, k3);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
