/*
 * Shows the JVM system properties as a sorted two-column table of key and value, built once in the
 * model's constructor from System.getProperties. Keys are collected and sorted first, then each
 * value is read by key so the two lists stay aligned row by row. While filling in values, the
 * constructor also picks out the properties whose keys match slots 0 and 5 of the decoded array,
 * ignoring case. If the slot-5 value is longer than five characters, it is split using the slot-0
 * value, and the heading from slot 4 and each piece are printed to standard output.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public class SystemPropertiesTablePane extends TableScrollPane {

	protected class SystemPropertiesTableModel extends AbstractTableModel {

		/**
		 * These are parallel lists indexed by table row.
		 */
		protected ArrayList<String> keys;
		protected ArrayList<String> values;
		private static final String[] columnNames;

		// Decodes two packed, length-prefixed string blocks, each with its own key.
		static {
			// Six slots are filled in two passes. After the first block runs out, the loop resets
			// string, length, position and the key and decodes a second block. The secondBlock
			// flag stops the loop once that second block ends.
			final String[] strings = new String[6];
			java.util.Arrays.fill(strings, "");
			int index = 0;
			String string = "";
			int length = string.length();
			int stringLength = 14;
			int position = -1;
			int decoderKey = 89;
			boolean secondBlock = false;
			while (!string.isEmpty()) {
				position++;
				char[] characterArray = string.substring(position, position + stringLength).toCharArray();
				for (int i = 0; i < characterArray.length; i++) {
					int mask;
					switch (i % 7) {
						case 0: mask = 108; break;
						case 1: mask = 27; break;
						case 2: mask = 81; break;
						case 3: mask = 25; break;
						case 4: mask = 105; break;
						case 5: mask = 47; break;
						default: mask = 121; break;
					}
					characterArray[i] = (char) (characterArray[i] ^ (decoderKey ^ mask));
				}
				strings[index++] = new String(characterArray).intern();
				if ((position += stringLength) < length) {
					stringLength = string.charAt(position);
					continue;
				}
				if (secondBlock) {
					break;
				}
				string = "";
				length = string.length();
				stringLength = 47;
				position = -1;
				decoderKey = 108;
				secondBlock = true;
			}
			columnNames = strings;
		}
		
		public SystemPropertiesTableModel() {
			
			super();
			
			// This is the static array shared through TableScrollPane; the checks below only take
			// effect if it is null.
			String[] strings = getStrings();
			
			this.keys = new ArrayList<String>();
			this.values = new ArrayList<String>();
			
			try {
				String dir = "";
				String source = "";
				
				Properties properties = System.getProperties();
				Iterator<Object> iter1 = properties.keySet().iterator();
				
				while(iter1.hasNext()){
					
					try {
						// Properties keys are Objects, so each one is stored as its toString.
						this.keys.add(iter1.next().toString());
					
						if(strings == null){
							break;
						}
						
					} catch (Exception e) {

						throw e;
					}
				}
				
				if(strings != null){
					Collections.sort(this.keys);
				}
				
				Iterator<String> iter2 = this.keys.iterator();
				
				while(iter2.hasNext()){
					
					boolean b = false;
					
					String key = iter2.next();
					// getProperty returns null when the stored value is not a String, and that
					// null is kept as the cell value.
					String value = properties.getProperty(key);
					
					this.values.add(value);
					
					try {
					
						b = key.equalsIgnoreCase(columnNames[0]);
						
						if(strings == null){
							return;
						}
							
						if(b == true){
							dir = value;
						}
						
						// The match ignores case. If several keys match, the last one in sorted
						// order wins.
						if(key.equalsIgnoreCase(columnNames[5])){
							source = value;
						}
									
					} catch (Exception e) {
	
						e.printStackTrace();
					}
				}
				
				// A value of five characters or fewer is not printed. This includes the empty
				// default left when no key matched.
				if(source.length() > 5){
				
					ArrayList<String> strings2 = Tools_Strings.tokenizer(source, dir, false);
					
					System.out.println(columnNames[4]);
						
					Iterator<String> iter3 = strings2.iterator();
					
					while(iter3.hasNext()){
				
						try {
							System.out.println(iter3.next());
							
							if(strings == null){
								return;
							}
							
						} catch (Exception e) {

							throw e;
						}
					}
							
					// A blank line ends the printed list.
					System.out.println(" ");				
				}
				
			} catch (Exception e) {
			
				// After a failure the table keeps the rows gathered so far, and values may be
				// shorter than keys.
				e.printStackTrace();
			}
			
			return;
			
		}

		@Override
		public int getRowCount() {
			
			return this.keys.size();
			
		}

		@Override
		public int getColumnCount() {
			
			return 2;
			
		}
		
		@Override
		public Object getValueAt(int row, int column) {
		
			try {
				
				try {
					
					if((row < 0) || (row >= this.keys.size())){
						return "";
					}
					
				} catch (Exception e) {

					throw e;
				}		
				
				if(column == 0){
					return this.keys.get(row);
					
				}else if(column == 1){		
					// If values is shorter than keys, this get throws. The exception is reported
					// and a single space is shown in the cell.
					return this.values.get(row);
				}

			} catch (Exception e) {

				ExceptionMonitor.add(e);
			}

			return " ";
			
		}
		
		@Override
		public String getColumnName(int column) {
			
			try {
				
				if(column == 0){
					// The headers use slots 2 and 3. Any other column index falls through to slot
					// 1.
					return columnNames[2];
					
				}else if(column == 1){
					return columnNames[3];
				}
				
			} catch (Exception e) {

				ExceptionMonitor.add(e);
			}
			
			return columnNames[1];
			
		}

		}
	
	public SystemPropertiesTablePane(){
		
		try {
			
			// The model must be set before the widths, because setColumnWidth ignores any column
			// the column model lacks.
			this.table.setModel(new SystemPropertiesTableModel());
			this.setColumnWidth(0, 400);
			this.setColumnWidth(1, 800);
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}
		
		return;
		
	}
	
}
