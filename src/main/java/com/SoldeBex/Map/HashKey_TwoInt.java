/*
 * Wraps two ints as a hash key, hashed as 31 * value1 + value2. Different pairs can share a hash,
 * e.g. (0, 31) and (1, 0), and equals then tells them apart. A key stored in a map must not be
 * changed with setKey.
 */
package com.SoldeBex.Map;

/** A hash map key holding two ints (e.g. a cell's x and y index); setKey reuses the key for look-ups. */
public class HashKey_TwoInt
{
	protected int value1;
	protected int value2;

	public HashKey_TwoInt(int k1, int k2)
	{
		setKey(k1, k2);
	}

	public void setKey(int k1, int k2)
	{
		value1 = k1;
		value2 = k2;
	}

	@Override
	public int hashCode()
	{
		return 31 * value1 + value2;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof HashKey_TwoInt)) return false;
		HashKey_TwoInt key = (HashKey_TwoInt) other;
		return key.value1 == value1 && key.value2 == value2;
	}
}
