package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/**
 * <code>TableInfoModel</code> class. Lists the column names of a table with
 * their values in the selected row.
 */
public class TableInfoModel 
	extends AbstractTableModel {

	
	//----------------------------------- Members ----------------------------------
	
	/** 
	 * The table containing the data
	 */
	protected Table_Abstract    table;
	
	/** 
	 * The currently selected row
	 */
	protected int    selectedRow = 0;
	
	/**
	 * Column titles and status texts.
	 */
	private static final String[]    TEXTS;
	
	static {
		String[] texts = new String[6]; java.util.Arrays.fill(texts, "");
		int index = unpackTexts("", 5, 91, texts, 0);
		unpackTexts("", 5, 94, texts, index);
		TEXTS = texts;
	} // End of static block
	
	
	/**
	 * Decodes length-prefixed encoded chunks into the given array.
	 * @param packed		The encoded chunks.
	 * @param firstLength	Length of the first chunk.
	 * @param seed			Seed mixed into the mask.
	 * @param texts			Array receiving the texts.
	 * @param index			First index to fill.
	 * @return		The index after the last decoded text.
	 */
	private static int unpackTexts(String packed,
								   int firstLength,
								   int seed,
								   String[] texts,
								   int index) {
		int packedLength = packed.length();
		int chunkLength = firstLength;
		int position = 0;
		if (packed.isEmpty()) return index;
		while (true) {
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 51;
						break;
					case 1:
						mask = 12;
						break;
					case 2:
						mask = 52;
						break;
					case 3:
						mask = 53;
						break;
					case 4:
						mask = 92;
						break;
					case 5:
						mask = 22;
						break;
					default:
						mask = 27;
						break;
				} // End of mask switch
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
			} // End of decode loop.
			
			texts[index++] = new String(chars).intern();
			position += chunkLength;
			if (position >= packedLength) {
				return index;
			} // End of end check
			
			// The next chunk length is stored before the chunk.
			chunkLength = packed.charAt(position);
			position++;
		} // End of chunk loop.
	} // End of unpackTexts method
	
	
	/**
	 * Initializes a <code>TableInfoModel</code>
	 * @param dataTable	The table.
	 */
	public TableInfoModel(Table_Abstract dataTable) {
		
		try {
			table = dataTable;
		} // End of try block
		catch(Exception error) {
			ExceptionMonitor.add(error);
		} // End of catch block
		
	} // End of constructor.
	
	
	/**
	 * @return the selectedRow
	 */
	public int getSelectedRow() {
		return selectedRow;
	}


	/**
	 * @param row the selectedRow to set
	 */
	public void setSelectedRow(int row) {

		try {
			selectedRow = row;
	    fireTableStructureChanged();
		} // End of try block
		catch(Exception error) {
			ExceptionMonitor.add(error);
		} // End of catch block
		
	} // End of setSelectedRow method


	@Override
	public void setValueAt(Object value,
											   int row,
										     int column) {
		/* Does nothing since it isn't editable. */
	} // End of setValueAt method


	@Override
	public boolean isCellEditable(int row,
																int column) {
		return false;
	} // End of isCellEditable method


	@Override
	public String getColumnName(int column) {

		try {

			if ( column == 0 ) {
				return TEXTS[1];
			} // End if statement
			
			if ( column == 1 ) {
				return TEXTS[4];
			} // End if statement
	
			return TEXTS[0];
			
		} // End of try block
		catch(Exception error) {
			ExceptionMonitor.add(error);
			return TEXTS[5];
		} // End of catch block

	} // End of getColumnName method
	
	
	@Override
	public int getRowCount() {

		if (table == null) {
			return 0;
		} // End of null check
		
		return table.column_count();
		
	} // End of getRowCount method


	@Override
	public int getColumnCount() {

		if (table == null) {
			return 0;
		} // End of null check

		return 2;
		
	} // End of getColumnCount method


	@Override
	public Object getValueAt(int row,
												   int column) {

		try {
			
			if (table == null) {
				return TEXTS[5];
			} // End of null check
			
			if ((selectedRow < 0) || (selectedRow >= table.row_count())) {
				return TEXTS[3];
			} // End of row check
			
			if ((row < 0) || (row >= table.column_count())) {
				return TEXTS[2];
			} // End of column check
			
			if ( column == 0 ) {
				return table.column_name(row);
			} // End if statement
			
			return table.getString(selectedRow, row, 5);
			
		} // End of try block
		catch(Exception error) {
			ExceptionMonitor.add(error);
			return TEXTS[5];
		} // End of catch block

	} // End of getValueAt method
	
	
} // End of TableInfoModel class
