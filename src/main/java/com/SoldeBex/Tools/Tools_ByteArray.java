/*
 * Packs and unpacks four-byte big-endian words, while Segy does the IBM float bit conversion.
 * Value i lives at bytes 4i to 4i+3.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Seismic.Segy.Segy;

/** Conversions between byte arrays (big-endian, as in SEG-Y files) and IBM System/360 single precision floats. */
public class Tools_ByteArray
{
	protected static int getIntBigEndian(byte[] bytes, int offset)
	{
		// Each byte is masked with 0xff before shifting; without the mask, sign extension of a
		// negative byte would set the higher bits.
		return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16) | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
	}

	/** The IBM float held by the four bytes at the offset. */
	public static float extractFloatUsingIBM(byte[] bytes, int offset)
	{
		return Segy.ibmToFloat(getIntBigEndian(bytes, offset));
	}

	/** Fills values with the IBM floats held by the bytes (four bytes a value). */
	public static void populateFloatUsingIBM(byte[] bytes, float[] values)
	{
		// Only whole four-byte groups are read, never more than values holds: 10 bytes fill two
		// values and leave the rest of values untouched.
		int count = Math.min(values.length, bytes.length / 4);
		for (int index = 0; index < count; index++) values[index] = extractFloatUsingIBM(bytes, 4 * index);
	}

	/** Writes the first count values as IBM floats into target (four bytes a value). */
	public static void convertFloatToIBM(byte[] target, float[] values, int count)
	{
		// target must hold at least 4*count bytes, and values at least count entries.
		for (int index = 0; index < count; index++)
		{
			int bits = Segy.floatToIbm(values[index]);
			target[4 * index] = (byte) (bits >>> 24);
			target[4 * index + 1] = (byte) (bits >>> 16);
			target[4 * index + 2] = (byte) (bits >>> 8);
			target[4 * index + 3] = (byte) bits;
		}
	}
}
