package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * <code>EditableTableModel</code> Table model over a table whose cells can
 * be marked editable one by one.
 */
public class EditableTableModel 
	extends AbstractTableModel {
	
	
	/**
	 * <code>TextCellRenderer</code> class. Handles the rendering of text cells 
	 * in the table.
	 */
	public class TextCellRenderer 
		extends DefaultTableCellRenderer {


		@Override
		public Component getTableCellRendererComponent(JTable table,
													   Object value, 
													   boolean isSelected,
													   boolean hasFocus, 
													   int row,
													   int column) {
			if (value instanceof String) {
				String data = (String)value;
				setText(data);
			} // End of if statement

			return this;
		} // End of getTableCellRendererComponent method

	} // End of TextCellRenderer class.
	
	
	/**
	 * <code>BoldCellRenderer</code> class. Handles rendering cells in bold text.
	 */
	public class BoldCellRenderer 
		extends DefaultTableCellRenderer {
		
		
		@Override
		public Component getTableCellRendererComponent(JTable table,
													   Object value,
													   boolean isSelected, 
													   boolean hasFocus,
													   int row, 
													   int column) {
			Component result = super.getTableCellRendererComponent(table,
					 															  													value, 
					 															  													isSelected,
					 															  													hasFocus, 
					 															  													row, 
					 															  													column);
			result.setFont(result.getFont().deriveFont(Font.BOLD));
			return this;
		} // End of getTableCellRendererComponent method
		
	} // End of BoldCellRenderer class
	
	/**
	 * <code>ComboBoxCellEditor</code> class. Handles editing cells as combo 
	 * boxes.
	 */
	public class ComboBoxCellEditor 
		extends AbstractCellEditor 
		implements TableCellEditor,
							 ActionListener {
		
	    protected List<String>    options;
	    protected String         selected;
		
		
		/**
		 * @param choices	Options in the combo box.
		 */
		public ComboBoxCellEditor(List<String> choices) {
			this.options = choices;
		} // End of constructor.
		
		
		/**
		 * {@inheritDoc}
		 * 
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		@Override
		public Object getCellEditorValue() {
			return selected;
		} // End of getCellEditorValue method


		@Override
		public Component getTableCellEditorComponent(JTable table,
																								 Object value,
																								 boolean isSelected, 
																								 int row,
																								 int column) {
			if (value instanceof String) {
				selected = (String)value;
			} // End of instanceof check
			
			JComboBox<String> box = new JComboBox<>();
			for (String name : options) {
				box.addItem(name);
			} // End of box population loop.
			
			box.setSelectedItem(value);
			box.addActionListener(this);
			return box;
		} // End of getTableCellEditorComponent method
			

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void actionPerformed(ActionEvent event) {
			JComboBox<String> cb = (JComboBox<String>)event.getSource();
			selected = (String)cb.getSelectedItem();
		} // End of actionPerformed method
		
	} // End of ComboBoxCellEditor class

	
	//-------------------------- Members --------------------------
	
	/**
	 * <code>table</code> The table holding the data.
	 */
	protected Table_Abstract    table;
	
	/**
	 * <code>editable</code> Editable flag for each cell.
	 */
	protected boolean[][]    editable;
	
	/**
	 * <code>TEXTS</code> Fallback texts returned on errors.
	 */
	private static final String[]    TEXTS;
	
	static {
		String[] texts = new String[2]; java.util.Arrays.fill(texts, "");
		unpackTexts("", 5, 104, texts, 0);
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
						mask = 125;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 58;
						break;
					case 4:
						mask = 59;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 37;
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
	 * Initializes a <code>EditableTableModel</code>
	 * @param dataTable	The table.
	 */
	public EditableTableModel(Table_Abstract dataTable) {
		super();
		
		try {

			table = dataTable;
			editable = new boolean[table.row_count()][table.column_count()];
			for (int i = 0; i < table.row_count(); i++) {
				Arrays.fill(editable[i], false);
			
			} // End of rows fill loop.
			
		} // End of try block
		catch (Exception error) {
			ExceptionMonitor.add(error);
		} // End catch block
		
	} // End of constructor.
	
	
	/**
	 * Sets the row to be all editable.
	 * @param row			The row to make editable.
	 * @param isEditable		Whether to make editable.
	 */
	public void setRowEditable(int row,
														 boolean isEditable) {
		for (int i = 0; i < table.column_count(); i++) {
			editable[row][i] = isEditable;
		} // End of editable loop.
		
	} // End of setRowEditable method
	
	
	/**
	 * Sets the column as editable.
	 * @param column		Column to change.
	 * @param isEditable		Whether or not to set editable.
	 */
	public void setColumnEditable(int column,
																boolean isEditable) {
		for (int i = 0; i < table.row_count(); i++) {
			editable[i][column] = isEditable;
		} // End of editable loop.
		
	} // End of setColumnEditable method
	
	
	/**
	 * Sets the cell as editable or not.
	 * @param row			Row.
	 * @param column		Column.
	 * @param isEditable		Whether or not to set editable.
	 */
	public void setCellEditable(int row,
														  int column,
														  boolean isEditable) {
		
		editable[row][column] = isEditable;
		
	} // End of setCellEditable method
	
	
	/**
	 * Creates a combo box cell editor.
	 * @param choices		Options in combo box.
	 * @return		The combo box cell editor.
	 */
	public ComboBoxCellEditor createComboBoxEditor(List choices) {
		
		return new ComboBoxCellEditor(choices);
		
	} // End of createComboBoxEditor method
	
	
	/**
	 * Creates a text cell renderer.
	 * @return		The renderer.
	 */
	public TextCellRenderer createTextRenderer() {
		return new TextCellRenderer();
	} // End of createTextRenderer method
	
	
	/**
	 * Creates a bold cell renderer.
	 * @return		The renderer.
	 */
	public BoldCellRenderer createBoldRenderer() {
		return new BoldCellRenderer();
	} // End of createBoldRenderer method
	
	
	@Override
	public void setValueAt(Object value,
												int row,
												int column) {

		try {
			
			if (value == null) {
				return;
			} // End of null check
			
			if (value instanceof String == false) {
				return;
			} // End of instanceof check
			
			String data = (String)value;
			table.putString(row, column, data);
			
		} // End of try block
		catch (Exception error) {
			ExceptionMonitor.add(error);
		} // End catch block
		
	} // End of setValueAt method


	@Override
	public boolean isCellEditable(int row,
																int column) {
		return editable[row][column];
	} // End of isCellEditable method


	@Override
	public String getColumnName(int column) {

		try {
			return table.column_name(column);
		} // End of try block
		catch (Exception error) {
			ExceptionMonitor.add(error);
			return TEXTS[0];
		} // End of catch block
		
	} // End of getColumnName method
	
	
	@Override
	public int getRowCount() {

		if (table == null) {
			return 0;
		} // End of null check
		
		return table.row_count();
		
	} // End of getRowCount method


	@Override
	public int getColumnCount() {

		if (table == null) {
			return 0;
		} // End of null check

		return table.column_count();
		
	} // End of getColumnCount method


	@Override
	public Object getValueAt(int row,
												   int column) {

		try {
			return table.getString(row, column, 5);
		} // End of try block
		catch (Exception error) {
			ExceptionMonitor.add(error);
			return TEXTS[1];
		} // End of catch block
		
	} // End of getValueAt method


	/**
	 * @return the table
	 */
	public Table_Abstract getTable() {
		return table;
	}

	
} // End of EditableTableModel class
