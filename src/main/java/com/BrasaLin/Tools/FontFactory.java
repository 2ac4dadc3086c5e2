/*
 * Supplies shared AWT fonts: fixed fonts built at class load from an unpacked table of family
 * names, and size-adjusted variants of the application frame's font. getFont goes through
 * getInstance, which lazily builds a singleton that captures the frame font, then through
 * deriveFont, which caches one Font per size offset. Static blocks run in textual order, so the
 * block filling fontNames must stay above the blocks that index it.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JFrame;

public class FontFactory
{
	private static final String[] fontNames;

	static
	{
		// Pre-filling means a slot the unpacker never reaches holds an empty string rather than
		// null.
		String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
		unpackStrings("", '\t', 65, decoded, 0);
		fontNames = decoded;
	}

	// Unpacks length-prefixed, XOR-masked strings into target starting at count; returns the new count.
	private static int unpackStrings(String packed, char firstLength, int key, String[] target, int count)
	{
		int length = firstLength;
		// Starting at -1 lets the increment land on 0 for the first string; after that each
		// increment steps past the length character read at position.
		int position = -1;

		if (packed.isEmpty()) return count;
		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + length).toCharArray();
			for (int index = 0; index < chars.length; index++)
				chars[index] = (char) (chars[index] ^ (key ^ positionMask(index)));
			target[count++] = new String(chars).intern();

			position += length;
			// A length character that runs past the end of packed makes substring throw.
			if (position >= packed.length())
				return count;
			length = packed.charAt(position);
		}
	}

	private static int positionMask(int index)
	{
		switch (index % 7)
		{
			case 0:
				return 111;
			case 1:
				return 56;
			case 2:
				return 44;
			case 3:
				return 88;
			case 4:
				return 126;
			case 5:
				return 42;
			default:
				return 43;
		}
	}

	public final static Font smallFont;
	
	static
	{
		// Style 0 is Font.PLAIN; smallFont uses entry 2, altFont10 entry 1, and the other fixed
		// fonts entry 0.
		smallFont = new Font(fontNames[ 2], 0, 10);
	}
	
	public final static Font tinyFont;
	
	static
	{
		tinyFont = new Font(fontNames[ 0], 0, 10);
	}
	
	public final static Font font12;
	
	static
	{
		font12 = new Font(fontNames[ 0], 0, 12);
	}
	
	public final static Font font14;
	
	static
	{
		font14 = new Font(fontNames[ 0], 0, 14);
	}
	
	public final static Font font16;
	
	static
	{
		font16 = new Font(fontNames[ 0], 0, 16);
	}
	
	public final static Font font20;
	
	static
	{
		font20 = new Font(fontNames[ 0], 0, 20);
	}
	
	public final static Font altFont10;
	
	static
	{
		altFont10 = new Font(fontNames[ 1], 0, 10);
	}
	
	/**
	 * The field initializers below run before this body despite their position. If the frame
	 * lookup throws, defaultFont stays null and deriveFont's catch returns null.
	 */
	protected  FontFactory()
	{
		try
		{
			JFrame frame = SharedApplicationData.singleton().appFrame();
			defaultFont = frame.getFont();
			fontCache.put(new HashKey_Integer(0), defaultFont);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected HashMap<HashKey_Integer, Font> fontCache = new HashMap<HashKey_Integer, Font>();
	/**
	 * A reusable probe for lookups; a fresh key is stored on insert, so changing the probe later
	 * cannot alter stored keys.
	 */
	protected HashKey_Integer cacheKey = new HashKey_Integer(0);
	protected Font defaultFont;
	protected static FontFactory instance;

	/**
	 * bump is added to the frame font's point size, e.g. base 12 with bump 2 gives 14, and bump -2
	 * gives 10; bump 0 returns the cached frame font.
	 */
	public  static Font getFont(int bump)
	{
		Font returnTo = null;
		
		try
		{
			FontFactory instance = getInstance();
			returnTo = instance.deriveFont(bump);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		return returnTo;
	}

	protected Font deriveFont(int bump)
	{
		Font returnTo = null;

		try
		{
			cacheKey.value = bump;

			// The first request for an offset builds and caches the Font; later requests return
			// that same object.
			if (! fontCache.containsKey(cacheKey))
			{
				Font calculatedFont = new Font(defaultFont.getName(), defaultFont.getStyle(), defaultFont.getSize() + bump);
				fontCache.put(new HashKey_Integer(bump), calculatedFont);
				returnTo = calculatedFont;
			}
			else
			{
				returnTo = fontCache.get(cacheKey);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			// On any failure the unmodified frame font is returned.
			returnTo = defaultFont;
		}
		
		return returnTo;
	}

	public static FontFactory getInstance()
	{
		try
		{
			if (instance == null)
				instance = new FontFactory();
			return instance;
		}
		catch(Exception ex)
		{
			// A null result here makes getFont's call throw, so getFont returns null.
			ex.printStackTrace();
			return null;
		}
	}

}
