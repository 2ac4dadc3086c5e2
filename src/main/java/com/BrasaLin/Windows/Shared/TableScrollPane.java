/*
 * Wraps a JTable in a scroll pane that always shows both scroll bars, draws a light grey grid and
 * turns auto-resize off, so columns keep the widths they are given and scroll sideways. Subclasses
 * install their own model on the protected table and then size its columns with setColumnWidth.
 * The class also holds a static string array shared by every user, which is set to three null
 * slots at class load when nothing has set it yet.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableScrollPane extends JScrollPane {


	protected JTable table = new JTable();
	
	public JTable getTable(){
		return this.table;
	}
	
	/**
	 * This field is static and shared by all instances and subclasses. The models in this package
	 * check it for null while they are being built.
	 */
	private static String[] strings;
	static { if(getStrings() == null) { setStrings(new String[3]); } }
	
	public TableScrollPane(){
		
		try {
			
			this.table.setGridColor(Color.LIGHT_GRAY);
			this.table.setShowGrid(true);
			// With auto-resize off, the widths set by setColumnWidth stay as they are instead of
			// being stretched to fill the viewport.
			this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			
			this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			
			this.setViewportView(this.table);
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}
		
		return;
		
	}
	
	public void setColumnWidth(int column, int width){
		
		try {
			
			TableColumnModel model = this.table.getColumnModel();
			
			// Columns outside the current model are skipped without any error, so this has to be
			// called after the model is set.
			if((column >= 0) && (column < model.getColumnCount())){
				TableColumn tc = model.getColumn(column);
				tc.setPreferredWidth(width);
				// Setting the minimum to the same value means the user cannot drag the column
				// narrower than the given width.
				tc.setMinWidth(width);
			}
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}
		
		return;
		
	}

	public static void setStrings(String[] strings) {
		TableScrollPane.strings = strings;
	}

	public static String[] getStrings() {
		return strings;
	}


	}
