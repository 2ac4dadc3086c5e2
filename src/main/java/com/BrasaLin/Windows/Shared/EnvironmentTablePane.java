/*
 * Shows the process environment variables as a read-only two-column table of name and value inside
 * the scrolling table from TableScrollPane. The model takes one snapshot of System.getenv in its
 * constructor, sorts the names, and then reads each value by name so that row i of both lists
 * stays paired. The pane installs the model first and only then sizes the columns, because
 * setColumnWidth only touches columns the current model already has.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class EnvironmentTablePane extends TableScrollPane {

	protected class EnvironmentTableModel extends AbstractTableModel {

		/**
		 * These are parallel lists: after a full construction, the same index in names and values
		 * refers to one variable.
		 */
		protected ArrayList<String> names = new ArrayList<String>();
		protected ArrayList<String> values = new ArrayList<String>();
		private static final String[] columnNames;

		// Decodes the packed, length-prefixed column names.
		static {
			final String[] strings = new String[3];
			java.util.Arrays.fill(strings, "");
			int index = 0;
			String string = "";
			int length = string.length();
			int stringLength = 13;
			int position = -1;
			int decoderKey = 115;
			while (!string.isEmpty()) {
				position++;
				char[] characterArray = string.substring(position, position + stringLength).toCharArray();
				for (int i = 0; i < characterArray.length; i++) {
					int mask;
					switch (i % 7) {
						case 0: mask = 8; break;
						case 1: mask = 95; break;
						case 2: mask = 86; break;
						case 3: mask = 49; break;
						case 4: mask = 23; break;
						case 5: mask = 126; break;
						default: mask = 59; break;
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
			columnNames = strings;
		} 
		
		public EnvironmentTableModel() {

			super();
			
			// This is the static array shared through TableScrollPane, whose static block sets it
			// to a three-element array. If it were null, only one name would be kept and sorting
			// would be skipped.
			String[] strings = getStrings();
			
			try {
				Map<String, String> environment = System.getenv();
				
				Iterator<String> iter1 = environment.keySet().iterator();
				
				while(iter1.hasNext()){
					
					try {
						this.names.add(iter1.next());
						
						if(strings == null){
							break;
						}
						
					} catch (Exception e) {

						throw e;
					}
				}
				
				if(strings != null){
					// Sorting has to finish before any values are read, because the values are
					// looked up in the order of the sorted names.
					Collections.sort(this.names);
				}
				
				Iterator<String> iter2 = this.names.iterator();
				
				while(iter2.hasNext()){
					
					try {
						// Values are looked up in the map by name rather than taken from entrySet,
						// because the names list has been reordered.
						this.values.add(environment.get(iter2.next()));
						
						if(strings == null){
							break;
						}
						
					} catch (Exception e) {

						throw e;
					}
				}
				
			} catch (Exception e) {
			
				// After a failure the model keeps whatever rows it had collected so far, and
				// values may end up shorter than names.
				e.printStackTrace();
			}
			
			return;
			
		}

		@Override
		public int getRowCount() {
			
			return this.names.size();
			
		}

		@Override
		public int getColumnCount() {
			
			return 2;
			
		}
		
		@Override
		public Object getValueAt(int row, int column) {
		
			try {
				
				try {
					
					// A row outside the list returns an empty string, while an unknown column
					// falls through to a single space.
					if((row < 0) || (row >= this.names.size())){
						return "";
					}
					
				} catch (Exception e) {

					throw e;
				}		
				
				if(column == 0){
					return this.names.get(row);
					
				}else if(column == 1){		
					// If values is shorter than names, this get throws. The exception is reported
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
					// Column 0 takes slot 0 and column 1 takes slot 2. Any other index falls
					// through to slot 1.
					return columnNames[0];
					
				}else if(column == 1){
					return columnNames[2];
				}
				
			} catch (Exception e) {

				ExceptionMonitor.add(e);
			}
			
			return columnNames[1];
			
		}

		}
	
	public EnvironmentTablePane(){
		
		try {
			
			// The model must be set before the widths, because setColumnWidth skips any column the
			// column model lacks. Each width is in pixels and also becomes that column's minimum.
			this.table.setModel(new EnvironmentTableModel());
			this.setColumnWidth(0, 400);
			this.setColumnWidth(1, 800);
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}
		
		return;
		
	}
	
}
