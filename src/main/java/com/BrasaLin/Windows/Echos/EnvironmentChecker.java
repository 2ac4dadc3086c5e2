/*
 * Checks whether one environment variable is defined and, if it is not, shows a message dialog
 * built from stored text parts with the caller's finishLine inserted. The caller gets false when
 * the variable is missing and true otherwise. Message text comes from a table filled by the static
 * block in block order.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

/** A small class for verifying the environment as being proper.
 * 
 */
public class EnvironmentChecker {
	
	/**
	 * Six message slots, filled in order across both blocks; slot 1 holds the variable name and
	 * the rest hold parts of the dialog text.
	 */
	private static final String[] messages = new String[6];
	
	static {
		java.util.Arrays.fill(messages, "");
		int stringIndex = 0;
		{
			String obfuscatedString = "";
			int len = obfuscatedString.length();
			int blockSize = 40;
			int offset = -1;
			// The block loops below fill the table the same way as in NameEntryDialog, with each
			// block's length taken from the character before it.
			if (!obfuscatedString.isEmpty()) do {
				offset++;
				String block = obfuscatedString.substring(offset, offset + blockSize);
				char[] chars = block.toCharArray();
				for (int pos = 0; pos < chars.length; ++pos) {
					int value = chars[pos] ^ 17;
					switch (pos % 7) {
						case 0 : value ^= 101; break;
						case 1 : value ^=  87; break;
						case 2 : value ^= 104; break;
						case 3 : value ^=   1; break;
						case 4 : value ^=   8; break;
						case 5 : value ^=  32; break;
						case 6 : value ^=  25; break;
					}
					chars[pos] = (char) value;
				}
				messages[stringIndex++] = new String(chars).intern();
				offset += blockSize;
				// Each following block is prefixed by its length.
				if (offset < len) {
					blockSize = obfuscatedString.charAt(offset);
				}
			} while (offset < len);
		}
		{
			String obfuscatedString = "";
			int len = obfuscatedString.length();
			// This block has its own first-block length and XOR value; it continues filling from
			// the slot after the first block's last entry.
			int blockSize = 64;
			int offset = -1;
			if (!obfuscatedString.isEmpty()) do {
				offset++;
				String block = obfuscatedString.substring(offset, offset + blockSize);
				char[] chars = block.toCharArray();
				for (int pos = 0; pos < chars.length; ++pos) {
					int value = chars[pos] ^ 71;
					switch (pos % 7) {
						case 0 : value ^= 101; break;
						case 1 : value ^=  87; break;
						case 2 : value ^= 104; break;
						case 3 : value ^=   1; break;
						case 4 : value ^=   8; break;
						case 5 : value ^=  32; break;
						case 6 : value ^=  25; break;
					}
					chars[pos] = (char) value;
				}
				messages[stringIndex++] = new String(chars).intern();
				offset += blockSize;
				// Each following block is prefixed by its length.
				if (offset < len) {
					blockSize = obfuscatedString.charAt(offset);
				}
			} while (offset < len);
		}
	}
	
	/**
	 * Checks for the existence of the expected environment variable and
	 * shows a message if it is missing.
	 * 
	 * @return true if the environment is OK.
	 */
	public static boolean verifyEnvironment(String finishLine) {
		boolean returnValue = true;
		try {
			// System.getenv returns null only when the variable is not defined; a variable set to
			// an empty value counts as present.
			String environmentValue = System.getenv(messages[1]);
			if (environmentValue == null) {
				returnValue = false;
				StringBuilder builder = new StringBuilder();
				builder.append(messages[0]);
				// The caller's finishLine goes between parts 5 and 4.
				builder.append(messages[5] + finishLine + messages[4]);
				builder.append(messages[3]);
				builder.append(messages[2]);
				// With a null parent the dialog is centered on screen and blocks until dismissed,
				// so the method returns only after the user closes it.
				JOptionPane.showMessageDialog(null, builder.toString());
				
			}
		} catch (Exception exception) {
			// If the exception comes after returnValue was set to false, false is still returned.
			ExceptionMonitor.add(exception);
		}
		return (returnValue);
	}

}
