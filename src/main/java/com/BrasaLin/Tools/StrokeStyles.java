/*
 * Holds shared Stroke constants, from a hairline up to width 5 in solid and dashed forms, plus a
 * helper that lightens a colour and a static string-array holder. Each static block runs once at
 * class load in textual order.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public class StrokeStyles
{
	public static Stroke hairlineStroke;

	static
	{
		// BasicStroke width 0 draws the thinnest line the output device can render.
		hairlineStroke = new BasicStroke(0.0f);
	}

	public static Stroke thinStroke;

	static
	{
		thinStroke = new BasicStroke(1.0f);
	}

	static
	{
		// Installs an array of two null entries, kept until setStrings is called again.
		setStrings(new String[2]);
	}

	public static Stroke mediumStroke;

	static
	{
		mediumStroke = new BasicStroke(2.0f);
	}

	public static Stroke thickStroke;

	static
	{
		thickStroke = new BasicStroke(3.0f);
	}

	public static Stroke heavyStroke;

	static
	{
		heavyStroke = new BasicStroke(4.0f);
	}

	public static Stroke dashedThinStroke;

	static
	{
		// A one-element dash array repeats its value, so the line is 10 units drawn and 10
		// skipped, starting at phase 0.
		float[] dashPattern = { 10.0f };
		dashedThinStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f, dashPattern, 0.0f);
	}

	public static Stroke dashedMediumStroke;

	static
	{
		float[] dashPattern = { 10.0f };
		dashedMediumStroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f, dashPattern, 0.0f);
	}

	public static Stroke dashedThickStroke;

	static
	{
		float[] dashPattern = { 10.0f, 10.0f };
		// Phase 5 starts the 10-on, 10-off pattern halfway into the first dash.
		dashedThickStroke = new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 15.0f, dashPattern, 5.0f);
	}

	public static Stroke dashedHeavyStroke;

	static
	{
		float[] dashPattern = { 10.0f, 10.0f };
		dashedHeavyStroke = new BasicStroke(5.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 15.0f, dashPattern, 5.0f);
	}

	public static Color lighten(Color base)
	{
		Color returnTo = base;

		try
		{
			// Averaging each channel with 255 moves it halfway to white, e.g. 100 becomes 355 / 2
			// = 177. The new Color is opaque, and a null base is caught and returned unchanged.
			int red = (base.getRed() + 255) / 2;
			int green = (base.getGreen() + 255) / 2;
			int blue = (base.getBlue() + 255) / 2;
			returnTo = new Color(red, green, blue);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return returnTo;
	}

	private static String[] strings;

	public static void setStrings(String[] strings)
	{
		// Stores the given array reference itself; callers share it.
		StrokeStyles.strings = strings;
	}

	public static String[] getStrings()
	{
		return strings;
	}
}
