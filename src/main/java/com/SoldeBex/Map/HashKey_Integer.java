/*
 * Wraps one int as a hash key whose hash is the value itself; changing value on a key already
 * stored in a map strands it under its old hash, so only keys used for look-ups should be reused.
 */
package com.SoldeBex.Map;

/** A hash map key holding one int; the value may be changed to reuse the key for look-ups. */
public class HashKey_Integer
{
	public int value;

	public HashKey_Integer(int value)
	{
		this.value = value;
	}

	@Override
	public int hashCode()
	{
		return value;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof HashKey_Integer && ((HashKey_Integer) other).value == value;
	}
}
