/*
 * Maps combinations of up to four int keys to values in a LinkedHashMap. Each call wraps its keys
 * in a new HashKey_Integers, so every look-up allocates. Entries stay in insertion order, which
 * getValues returns.
 */
package com.SoldeBex.Map;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map from one to four int keys (e.g. shot point, line and component) to a value. put takes the
 * value first, then the keys; get returns null for keys that are not held.
 */
public class HashMap_Integers<T>
{
	protected LinkedHashMap<HashKey_Integers, T> entries = new LinkedHashMap<HashKey_Integers, T>();

	public int size()  {  return entries.size();  }

	public void clear()  {  entries.clear();  }

	/**
	 * A key equal to one already held replaces its value and keeps its first position in the
	 * order.
	 */
	public void put(T value, int k1)  {  entries.put(new HashKey_Integers(k1), value);  }
	public void put(T value, int k1, int k2)  {  entries.put(new HashKey_Integers(k1, k2), value);  }
	public void put(T value, int k1, int k2, int k3)  {  entries.put(new HashKey_Integers(k1, k2, k3), value);  }
	public void put(T value, int k1, int k2, int k3, int k4)  {  entries.put(new HashKey_Integers(k1, k2, k3, k4), value);  }

	public T get(int k1)  {  return entries.get(new HashKey_Integers(k1));  }
	public T get(int k1, int k2)  {  return entries.get(new HashKey_Integers(k1, k2));  }
	public T get(int k1, int k2, int k3)  {  return entries.get(new HashKey_Integers(k1, k2, k3));  }
	public T get(int k1, int k2, int k3, int k4)  {  return entries.get(new HashKey_Integers(k1, k2, k3, k4));  }

	public boolean containsKey(int k1)  {  return entries.containsKey(new HashKey_Integers(k1));  }
	public boolean containsKey(int k1, int k2)  {  return entries.containsKey(new HashKey_Integers(k1, k2));  }
	public boolean containsKey(int k1, int k2, int k3)  {  return entries.containsKey(new HashKey_Integers(k1, k2, k3));  }
	public boolean containsKey(int k1, int k2, int k3, int k4)  {  return entries.containsKey(new HashKey_Integers(k1, k2, k3, k4));  }

	/** The values in the order they were first put. */
	public ArrayList<T> getValues()  {  return new ArrayList<T>(entries.values());  }
}
