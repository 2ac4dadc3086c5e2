package com.SoldeBex.Tools;

/** Conversions between byte arrays (big-endian, as in SEG-Y files) and IBM System/360 single precision floats. */
public class Tools_ByteArray
{
	protected static int getIntBigEndian(byte[] bytes, int offset)
	{
		return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16) | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
	}

	protected static float ibmToFloat(int bits)
	{
		int fraction = bits & 0x00ffffff;
		if (fraction == 0) return 0.0f;
		int exponent = ((bits >>> 24) & 0x7f) - 64;
		double value = fraction / (double) 0x01000000 * Math.pow(16.0, exponent);
		return (float) ((bits & 0x80000000) != 0 ? -value : value);
	}

	protected static int floatToIbm(float value)
	{
		if (value == 0.0f || Float.isNaN(value)) return 0;
		int sign = value < 0 ? 0x80000000 : 0;
		if (Float.isInfinite(value)) return sign | 0x7fffffff;
		double magnitude = Math.abs((double) value);
		int exponent = 64;
		while (magnitude >= 1.0)
		{
			magnitude /= 16.0;
			exponent++;
		}
		while (magnitude < 0.0625)
		{
			magnitude *= 16.0;
			exponent--;
		}
		long fraction = Math.round(magnitude * 0x01000000);
		if (fraction >= 0x01000000)
		{
			fraction >>= 4;
			exponent++;
		}
		if (exponent > 127) return sign | 0x7fffffff;
		if (exponent < 0) return 0;
		return sign | (exponent << 24) | (int) fraction;
	}

	/** The IBM float held by the four bytes at the offset. */
	public static float extractFloatUsingIBM(byte[] bytes, int offset)
	{
		return ibmToFloat(getIntBigEndian(bytes, offset));
	}

	/** Fills values with the IBM floats held by the bytes (four bytes a value). */
	public static void populateFloatUsingIBM(byte[] bytes, float[] values)
	{
		int count = Math.min(values.length, bytes.length / 4);
		for (int index = 0; index < count; index++) values[index] = extractFloatUsingIBM(bytes, 4 * index);
	}

	/** Writes the first count values as IBM floats into target (four bytes a value). */
	public static void convertFloatToIBM(byte[] target, float[] values, int count)
	{
		for (int index = 0; index < count; index++)
		{
			int bits = floatToIbm(values[index]);
			target[4 * index] = (byte) (bits >>> 24);
			target[4 * index + 1] = (byte) (bits >>> 16);
			target[4 * index + 2] = (byte) (bits >>> 8);
			target[4 * index + 3] = (byte) bits;
		}
	}
}
