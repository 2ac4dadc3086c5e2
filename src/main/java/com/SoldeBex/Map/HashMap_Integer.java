/*
 * Maps int keys to int values through a java.util.HashMap keyed by HashKey_Integer. Lookups reuse
 * one lookupKey by overwriting its value, so no key object is made per query, while put stores a
 * fresh key for each entry. Calls from several threads at once would overwrite each other's lookup
 * value. Failures go to ExceptionMonitor, and only get rethrows them.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

public class HashMap_Integer
{
	protected HashKey_Integer lookupKey;
	protected HashMap<HashKey_Integer,Integer> entries;
	
	public int size() {return this.entries.size();}
	
	public HashMap_Integer()
	{
		this.lookupKey = new HashKey_Integer(0);
		this.entries = new HashMap<HashKey_Integer,Integer>();
	}
	
	public void clear()
	{
		this.entries.clear();
	}
	
	public boolean containsKey(int key)
	{
		try
		{ 
			this.lookupKey.value = key;
			return this.entries.containsKey(this.lookupKey);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	public void remove(int key) 
	{
		try
		{ 
			this.lookupKey.value = key;
			
			// The check only skips the remove for absent keys.
			if (this.entries.containsKey(this.lookupKey))
			{
				this.entries.remove(this.lookupKey);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);	
		}
	}
	
	private static final String missingKeyMessage;
	
	public int get(int key) throws Exception
	{
		try
		{			
			try {
			this.lookupKey.value = key;
			// Checked first so a missing key raises an Exception that names the key, instead of
			// unboxing the null that HashMap.get would return.
			if (!this.entries.containsKey(this.lookupKey))
			{
				throw new Exception(missingKeyMessage + key);
			}
			} catch (Exception e) {
				throw e;
			}
			
			return this.entries.get(this.lookupKey);
		}
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
			// Reported and also rethrown, so the failure is logged and the caller still sees it.
			throw ex;
		}
	}
	
	public void put(int key, int value) 
	{
		try
		{ 		
			// Removing first means the entry is then stored under a new HashKey_Integer, so the
			// map never holds lookupKey itself, which later lookups change.
			this.remove(key);
			
			this.entries.put(new HashKey_Integer(key), new Integer(value));
		}
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// Decodes the message used for missing keys.
	static {
		// Runs once at class load, so the message is ready before any get can need it.
		char[] chars = "".toCharArray();
        int length = chars.length;
        char[] decoded = chars;
        int key = 123;
        int index = 0;
        while (length > index)
        {
            char ch = decoded[index];
            switch (index % 7)
            {
                case 0: ch ^= key ^ 14; break;
                case 1: ch ^= key ^ 86; break;
                case 2: ch ^= key ^ 104; break;
                case 3: ch ^= key ^ 93; break;
                case 4: ch ^= key ^ 51; break;
                case 5: ch ^= key ^ 76; break;
                default: ch ^= key ^ 46;
            }         
            decoded[index] = ch;
            index++;
        }
        missingKeyMessage = new String(decoded).intern();}
}
