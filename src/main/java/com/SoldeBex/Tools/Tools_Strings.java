/*
 * Stateless text helpers for display and for reading data files. Numbers are formatted with
 * Locale.US, so the decimal mark is always a dot. The tokenizers differ in their separators and in
 * how they treat empty fields and quotes. Null input gives null, false or an empty list instead of
 * an exception.
 */
package com.SoldeBex.Tools;

import java.util.ArrayList;
import java.util.Locale;

/** Text helpers: number formatting, tokenizing of data lines, clean-up of names. */
public class Tools_Strings
{
	/** The value with the given number of decimals. */
	public static String getString(double value, int decimals)
	{
		// Negative decimals count as zero, and the output is the same in every locale.
		return String.format(Locale.US, "%." + Math.max(0, decimals) + "f", value);
	}

	/** The value with as many decimals as the range it is shown in needs (about four significant digits of the range). */
	public static String doubleToString(double value, double range)
	{
		return doubleToString(value, range, false);
	}

	/** As doubleToString(value, range); trimZeros drops trailing zeros of the decimals. */
	public static String doubleToString(double value, double range, boolean trimZeros)
	{
		range = Math.abs(range);
		int decimals = 0;
		// The number of decimals comes from the range: 0.5 gives ceil(3.301) = 4, 250 gives
		// ceil(0.602) = 1 and 1 gives 3. A range of 0, or of 1000 and above, shows no decimals,
		// and tiny ranges are capped at 10 decimals.
		if (range > 0 && range < 1000) decimals = (int) Math.min(10, Math.ceil(3 - Math.log10(range)));
		String text = getString(value, decimals);
		if (trimZeros && text.indexOf('.') >= 0)
		{
			// Zeros are trimmed only when there is a decimal point, so "1200" keeps its zeros
			// while "2.500" becomes "2.5" and "3.000" becomes "3".
			text = text.replaceAll("0+$", "");
			if (text.endsWith(".")) text = text.substring(0, text.length() - 1);
		}
		return text;
	}

	/** Elapsed time as text: "h:mm:ss" (hours only when needed). */
	public static String runTimeMessage(int seconds)
	{
		if (seconds < 0) seconds = 0;
		// For example, 3725 seconds gives "1:02:05" and 65 seconds gives "1:05"; negative input
		// shows as "0:00".
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		int rest = seconds % 60;
		if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
		return String.format(Locale.US, "%d:%02d", minutes, rest);
	}

	/** Letters and digits only; allowUnderscore lets '_' pass, allowSpace lets ' ' and '-' pass. */
	public static boolean isAlphaNumeric(String text, boolean allowUnderscore, boolean allowSpace)
	{
		if (text == null || text.isEmpty()) return false;
		for (char c : text.toCharArray())
		{
			if (Character.isLetterOrDigit(c)) continue;
			if (allowUnderscore && c == '_') continue;
			if (allowSpace && (c == ' ' || c == '-')) continue;
			return false;
		}
		return true;
	}

	public static boolean startsWithNumber(String text)
	{
		return text != null && !text.isEmpty() && Character.isDigit(text.charAt(0));
	}

	public static boolean startsWithIgnoreCase(String text, String prefix)
	{
		return text != null && prefix != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean canConvertToDouble(String text)
	{
		if (text == null) return false;
		try
		{
			Double.parseDouble(text.trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/** True when the character stands twice in a row (an empty field between two separators). */
	public static boolean containsDoubleChar(String text, char c)
	{
		return text != null && text.indexOf(new String(new char[] { c, c })) >= 0;
	}

	/** The text without any white space. */
	public static String removeSpace(String text)
	{
		return text == null ? null : text.replaceAll("\\s+", "");
	}

	/** The text trimmed, without quotes and control characters. */
	public static String removeCrap(String text)
	{
		return removeCrap(text, false);
	}

	/** As removeCrap(text); forFileName also replaces the characters a file name can't hold by '_'. */
	public static String removeCrap(String text, boolean forFileName)
	{
		if (text == null) return null;
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray())
		{
			// Both kinds of quote and all control characters, such as tabs and line breaks, are
			// dropped; trimming comes afterwards, so inner spaces stay.
			if (c == '"' || c == '\'' || Character.isISOControl(c)) continue;
			if (forFileName && "\\/:*?<>|".indexOf(c) >= 0) c = '_';
			builder.append(c);
		}
		return builder.toString().trim();
	}

	/** Keeps letters, digits, '_', '-', '.' and spaces. */
	public static String removeMostSpecialChars(String text)
	{
		return text == null ? null : text.replaceAll("[^\\p{L}\\p{N}_\\-. ]", "");
	}

	public static String removeFileSuffix(String name)
	{
		if (name == null) return null;
		int dot = name.lastIndexOf('.');
		int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		// A dot counts as a suffix only when it comes after the last separator with at least one
		// character between them. So "dir.v2/file" and ".hidden" stay unchanged, while "a/b.txt"
		// gives "a/b".
		return dot > separator + 1 ? name.substring(0, dot) : name;
	}

	/** The path with the suffix appended unless it already ends with it (case ignored). */
	public static String confirmSuffix(String path, String suffix)
	{
		if (path == null || suffix == null) return path;
		if (path.toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT))) return path;
		return path + suffix;
	}

	/** The non-empty tokens of a data line separated by white space, commas or semicolons. */
	public static ArrayList<String> tokenizer(String line)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (line == null) return tokens;
		// A run of separators counts as one; the empty first token that split yields after a
		// leading separator is dropped.
		for (String token : line.split("[\\s,;]+")) if (!token.isEmpty()) tokens.add(token);
		return tokens;
	}

	/** The parts of the text between the delimiters; keepEmpty keeps empty parts. */
	public static ArrayList<String> tokenizer(String text, String delimiter, boolean keepEmpty)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (text == null) return tokens;
		if (delimiter == null || delimiter.isEmpty())
		{
			tokens.add(text);
			return tokens;
		}
		// Searches for the whole delimiter string, not for single characters: "a||b|" with "|" and
		// keepEmpty gives "a", "", "b", "".
		int start = 0;
		while (true)
		{
			int end = text.indexOf(delimiter, start);
			String token = end < 0 ? text.substring(start) : text.substring(start, end);
			if (keepEmpty || !token.isEmpty()) tokens.add(token);
			if (end < 0) break;
			start = end + delimiter.length();
		}
		return tokens;
	}

	/** The tokens separated by white space; keepEmpty keeps the empty ones between repeated blanks. */
	public static ArrayList<String> tokenizer_space(String line, boolean keepEmpty)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (line == null) return tokens;
		// With keepEmpty, the line is split at every single space or tab, and the limit -1 keeps
		// trailing empty tokens, so "a  b" gives "a", "", "b". Otherwise the line is trimmed and
		// split on runs of white space.
		for (String token : (keepEmpty ? line.split("[ \\t]", -1) : line.trim().split("\\s+")))
			if (keepEmpty || !token.isEmpty()) tokens.add(token);
		return tokens;
	}

	/** The fields between commas, trimmed when trim is set; empty fields are kept. */
	public static ArrayList<String> tokenizer_comma(String line, boolean trim)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (line == null) return tokens;
		for (String token : line.split(",", -1)) tokens.add(trim ? token.trim() : token);
		return tokens;
	}

	/** The trimmed fields between separators; a separator inside double quotes belongs to the field, quotes are dropped. */
	public static ArrayList<String> tokenizer_improved(String line, char separator)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (line == null) return tokens;
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (char c : line.toCharArray())
		{
			// A quote toggles the quoted state and is never copied. So "x","a,b" split at ','
			// gives x and a,b, and an unbalanced quote makes the rest of the line one field.
			if (c == '"') quoted = !quoted;
			else if (c == separator && !quoted)
			{
				tokens.add(field.toString().trim());
				field.setLength(0);
			}
			else field.append(c);
		}
		// The last field is added after the loop, so an empty line gives one empty token and a
		// trailing separator gives an empty last field.
		tokens.add(field.toString().trim());
		return tokens;
	}
}
