/*
 * Keeps two separate case-insensitive collections for plotting first-break picks: a list of
 * required pick names, and a list of Entry styles (color, size and symbol) keyed by name. Looking
 * up a style by name creates a default entry on first request, so add() and getEntry(String) keep
 * one entry per name regardless of case. Required picks are accepted or removed only when the name
 * starts with a prefix from the static lookupStrings table, which is filled once at class load.
 * Failures are passed to ExceptionMonitor instead of being thrown.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

public class EnsembleFirstBreakPickPlotData 
{
	/**
	 * Removes every case-insensitive match, walking backwards so each removal does not shift
	 * indexes not yet visited. Names not starting with lookupStrings[1] are ignored, and a null s
	 * ends in the catch.
	 */
	public void removeRequiredPick(String s) {
		try {
			if (s.startsWith(lookupStrings[1]) == true) {	
				for (int i = requiredPicks.size()-1; i >= 0; --i) {
					if (requiredPicks.get(i).equalsIgnoreCase(s) == true) {
						requiredPicks.remove(i);
					}
				}
			}
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}
	
	public void addRequiredPick(String s) {
		try {
			// Names without the lookupStrings[0] prefix are dropped silently. A name that differs
			// from a stored one only in case is not added again, so the first spelling is kept.
			if (s.startsWith(lookupStrings[0]) == false) return;
			
			for (String s2 : requiredPicks) {
				if (s2.equalsIgnoreCase(s)) return;
			}
			requiredPicks.add(s);
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}
	
	public void clearRequiredList() {
		requiredPicks.clear();
	}

	public boolean isPickRequired(String s) {
		try {
			for (String s2 : requiredPicks) {
				if (s2.equalsIgnoreCase(s)) return true;
			}
			return false;
		} catch (Exception x) {
			ExceptionMonitor.add(x);
			return false;
		}
	}
	
	/**
	 * Default style for a name that has not been set: red, size 9, X symbol.
	 */
	public static class Entry {
		public String name = "";
		public Color color = Color.RED;
		public int size = 9;
		public Java2D_PointSymbol symbol = Java2D_PointSymbol.X;
	}
	protected ArrayList<String> requiredPicks = new ArrayList<String>();
	private static final String[] lookupStrings;
	/**
	 * Finds the style by case-insensitive name, otherwise appends a new default Entry with that
	 * name, so calls with "Pick" and "PICK" return the same object.
	 */
	public Entry getEntry(String s) {
		try {
			for (Entry e : entries) {
				if (e.name.equalsIgnoreCase(s)) {
					
					return e;
				}
			}
			Entry entry = new Entry();
			entries.add(entry);
			entry.name = s;
			return entry;
		} catch (Exception x) {
			ExceptionMonitor.add(x);
			return null;
		}
	}
	protected ArrayList<Entry> entries = new ArrayList<EnsembleFirstBreakPickPlotData.Entry>();
	/**
	 * Updates the entry in place, creating it first if needed. If getEntry returns null, the
	 * failed dereference is caught here.
	 */
	public void add(String name, Color c, int size, Java2D_PointSymbol symbol) {
		try {
			Entry e = getEntry(name);
			e.symbol = symbol;
			e.color = c;
			e.size = size;
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}
	public void clear() {
		entries.clear();
		
	}
	public int size() {
		return entries.size();
	}
	/**
	 * Index access for iterating up to size(). An out-of-range index throws instead of being
	 * reported.
	 */
	public Entry getEntry(int i) {
		return entries.get(i);
	}
	// Decodes the lookup strings.
	static {
		String[] s2 = new String[2];
		java.util.Arrays.fill(s2, "");
		int nFollow2 = 0;
		
String varIntStr = "";
		int nVarIntStrLen = varIntStr.length();
		char nFollowInt = 4;
		int i = -1;
		
		while (!varIntStr.isEmpty()) {
			int nResId = 36;
			// Each chunk's length is the char read after the previous chunk. Each char is XORed
			// with 36 xor a constant that cycles every 7 positions.
			char[] chArrStrE = (varIntStr.substring(i += 1, i + nFollowInt)).toCharArray();
			char[] chArrStr = chArrStrE;
			int nCurr = chArrStrE.length;
		
			for (int nIndex = 0; nIndex < nCurr; ++nIndex) {
				char assig10 = chArrStr[nIndex];
				nResId = 36;
				int fuzzyResult = (nResId ^ (nIndex % 7 == 0 ? 118 : (nIndex % 7 == 1 ? 14 : (nIndex % 7 == 2 ? 70 : (nIndex % 7 == 3 ? 30 : (nIndex % 7 == 4 ? 39 : (nIndex % 7 == 5 ? 12 : 12)))))));
				nResId = fuzzyResult;
				assig10 = (char) (assig10 ^ fuzzyResult);
				chArrStr[nIndex] = assig10;
			
			}
			String aTargetRow = new String(chArrStr);
			aTargetRow = aTargetRow.intern();
			String decryptedOtherStrRes = aTargetRow;
			s2[nFollow2++] = decryptedOtherStrRes;
			if ((i += nFollowInt) >= nVarIntStrLen) break;
			nFollowInt = varIntStr.charAt(i);
		}	
		lookupStrings = s2;
	}
}
