/*
 * Builds a two-tab Swing pane over one Segy object and one Segy_Dictionary, handing the same pair
 * to a SegyFileEditor and a SegyEnsembleViewer so both views work on the same data. Tab captions
 * come from a static array filled once at class load. Construction failures go to ExceptionMonitor
 * rather than being thrown, so the pane can still be created without its tabs.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JTabbedPane;

public class SegyTabbedPane extends JTabbedPane {

	protected Segy segy = new Segy();
	protected Segy_Dictionary dictionary = new Segy_Dictionary();
	
	protected SegyFileEditor headerPanel;
	protected SegyEnsembleViewer binaryHeaderPanel;
	private static final String[] tabTitles;

	// Decodes the packed, length-prefixed tab titles.
	static {
		// Each segment is XORed character by character with decoderKey XOR a mask chosen by the
		// index modulo 7. After a segment, the character at the next position gives the next
		// segment's length, and the loop stops when the packed text runs out. Slots that are never
		// reached keep the value set by Arrays.fill.
		final String[] strings = new String[2];
		int index = 0;
		String string = "";
		int length = string.length();
		int stringLength = 17;
		int position = -1;
		int decoderKey = 85;
		java.util.Arrays.fill(strings, "");
		while (!string.isEmpty()) {
			position++;
			char[] characterArray = string.substring(position, position + stringLength).toCharArray();
			for (int i = 0; i < characterArray.length; i++) {
				int mask;
				switch (i % 7) {
					case 0: mask = 20; break;
					case 1: mask = 61; break;
					case 2: mask = 62; break;
					case 3: mask = 4; break;
					case 4: mask = 105; break;
					case 5: mask = 77; break;
					default: mask = 103; break;
				}
				characterArray[i] = (char) (characterArray[i] ^ (decoderKey ^ mask));
			}
			strings[index++] = new String(characterArray).intern();
			if ((position += stringLength) < length) {
				stringLength = string.charAt(position);
			} else {
				break;
			}
		}
		tabTitles = strings;
	} 
	
	public SegyTabbedPane(){
		
		try {
			this.headerPanel = new SegyFileEditor(this.segy, this.dictionary);
			this.binaryHeaderPanel = new SegyEnsembleViewer(this.segy, this.dictionary);
			
			// add in defined order
			this.addTab(tabTitles[1], this.headerPanel);
			this.addTab(tabTitles[0], this.binaryHeaderPanel);
			
		} catch (Exception e) {

			// Both panels are built before either addTab call, so a failure in either constructor
			// leaves the pane with no tabs at all.
			ExceptionMonitor.add(e);
		}
		
		return;
		
	}
	
}
