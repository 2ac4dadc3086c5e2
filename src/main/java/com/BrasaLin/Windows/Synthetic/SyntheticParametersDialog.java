package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticParametersDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	/* class variables */

	// components
	protected JButton okButton, cancelButton, browseButton;
	protected JLabel rowLabel1, rowLabel2, rowLabel3, rowLabel4, rowLabel5, rowLabel6, rowLabel7, rowLabel8, rowLabel9, rowLabel10, rowLabel11, rowLabel12, rowLabel13, rowLabel14, rowLabel15, rowLabel16, spacerLabel;
	protected JTextField intValue1, intValue2, intValue3, doubleValue1, doubleValue2, doubleValue3, doubleValue4, doubleValue5, doubleValue6, doubleValue7, doubleValue8, doubleValue9, doubleValue10, doubleValue11, doubleValue12, doubleValue13, doubleValue14;
	protected JLabel pathLabel;
	
	// selected path
	protected String selectedPath;
	
	// parameter tree
	protected ParameterTree parameters;
	
	// confirmed
	public boolean confirmed;
	private static final String[] strings;
	static {
		// decode string table
		String[] decoded = new String[58];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char partLength = '\u000e';
		int position = -1;
		int key = 25;
		boolean lastSource = false;
		java.util.Arrays.fill(decoded, "");
		while (!source.isEmpty()) {
			position++;
			char[] chars = source.substring(position, position + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 9;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 117;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 70;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < sourceLength) {
				partLength = source.charAt(position);
				continue;
			}
			if (lastSource) {
				break;
			}
			source = "";
			sourceLength = "".length();
			partLength = '\u0004';
			position = -1;
			key = 111;
			lastSource = true;
		}
		strings = decoded;
	}
	
	
	/* object interface */
	
	public SyntheticParametersDialog() {
		
		// generic initialization
		String[] s = strings;
		okButton = new JButton(s[56]);
		cancelButton = new JButton(s[54]);
		browseButton = new JButton(s[7]);
		
		// create labels
		rowLabel1 = new JLabel(s[24]);
		rowLabel2 = new JLabel(s[0]);
		rowLabel3 = new JLabel(s[35]);
		rowLabel4 = new JLabel(s[22]);
		rowLabel5 = new JLabel(s[21]);
		rowLabel6 = new JLabel(s[48]);
		rowLabel7 = new JLabel(s[10]);
		rowLabel8 = new JLabel(s[23]);
		rowLabel9 = new JLabel(s[47]);
		rowLabel10 = new JLabel(s[5]);
		rowLabel11 = new JLabel(s[26]);
		rowLabel12 = new JLabel(s[41]);
		rowLabel13 = new JLabel(s[38]);
		rowLabel14 = new JLabel(s[57]);
		rowLabel15 = new JLabel(s[1]);
		rowLabel16 = new JLabel(s[16]);
		spacerLabel = new JLabel(" ");
		
		// create text fields
		intValue1 = new JTextField(Integer.toString(1000));
		intValue2 = new JTextField(Integer.toString(2000));
		intValue3 = new JTextField(Integer.toString(500));
		doubleValue1 = new JTextField(Double.toString(100.0));
		doubleValue2 = new JTextField(Double.toString(800.0));
		doubleValue3 = new JTextField(Double.toString(100.0));
		doubleValue4 = new JTextField(Double.toString(800.0));
		doubleValue5 = new JTextField(Double.toString(100000.0));
		doubleValue6 = new JTextField(Double.toString(100000.0));
		doubleValue7 = new JTextField(Double.toString(300.0));
		doubleValue8 = new JTextField(Double.toString(300.0));
		doubleValue9 = new JTextField(Double.toString(300.0));
		doubleValue10 = new JTextField(Double.toString(3000.0));
		doubleValue11 = new JTextField(Double.toString(5000.0));
		doubleValue12 = new JTextField(Double.toString(7000.0));
		doubleValue13 = new JTextField(Double.toString(9000.0));
		doubleValue14 = new JTextField(Double.toString(2000.0));

		// create path label
		pathLabel = new JLabel("");
		selectedPath = "";

		// create parameter tree
		parameters = new ParameterTree();
		
		// generic construction
		confirmed = false;
		try {

			// set layout
			getContentPane().setLayout(new BorderLayout());
			
			// add folder/file part
			LinearLayoutWidget tempHorizontal = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			tempHorizontal.addComponent(pathLabel, 30);
			pathLabel.setBorder(BorderFactory.createRaisedBevelBorder()); 
			pathLabel.setText(selectedPath);
			browseButton = tempHorizontal.createButton(s[3], this, 0);
			
			// record parameters
			parameters.int_get(intValue1, s[18], 1000);
			parameters.int_get(intValue2, s[43], 2000);
			parameters.int_get(intValue3, s[31], 500);
			parameters.double_get(doubleValue1, s[39], 100.0);
			parameters.double_get(doubleValue2, s[4], 800.0);
			parameters.double_get(doubleValue3, s[9], 100.0);
			parameters.double_get(doubleValue4, s[52], 800.0);
			parameters.double_get(doubleValue5, s[6], 100000.0);
			parameters.double_get(doubleValue6, s[51], 100000.0);
			parameters.double_get(doubleValue7, s[45], 300.0);
			parameters.double_get(doubleValue8, s[49], 300.0);
			parameters.double_get(doubleValue9, s[50], 300.0);
			parameters.double_get(doubleValue10, s[40], 3000.0);
			parameters.double_get(doubleValue11, s[42], 5000.0);
			parameters.double_get(doubleValue12, s[36], 7000.0);
			parameters.double_get(doubleValue13, s[8], 9000.0);

			// add parameters
			GridLayoutWidget tempGrid = new GridLayoutWidget(3, null);
			int col = 0;
			tempGrid.addSimple(col++, rowLabel1, intValue1);
			tempGrid.addSimple(col++, rowLabel2, intValue2);
			tempGrid.addSimple(col++, rowLabel3, intValue3);
			tempGrid.addSimple(col++, rowLabel4, doubleValue1);
			tempGrid.addSimple(col++, rowLabel5, doubleValue2);
			tempGrid.addSimple(col++, rowLabel6, doubleValue3);
			tempGrid.addSimple(col++, rowLabel7, doubleValue4);
			tempGrid.addSimple(col++, spacerLabel, spacerLabel);
			tempGrid.addSimple(col++, rowLabel8, doubleValue5);
			tempGrid.addSimple(col++, rowLabel9, doubleValue6);
			tempGrid.addSimple(col++, spacerLabel, spacerLabel);
			tempGrid.addSimple(col++, rowLabel10, doubleValue7);
			tempGrid.addSimple(col++, rowLabel11, doubleValue8);
			tempGrid.addSimple(col++, rowLabel12, doubleValue9);
			tempGrid.addSimple(col++, spacerLabel, spacerLabel);
			tempGrid.addSimple(col++, rowLabel13, doubleValue10);
			tempGrid.addSimple(col++, rowLabel14, doubleValue11);
			tempGrid.addSimple(col++, rowLabel15, doubleValue12);
			tempGrid.addSimple(col++, rowLabel16, doubleValue13);
			
			// generate button area
			LinearLayoutWidget tempButtons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			tempButtons.addComponent(okButton, 0);
			tempButtons.addComponent(cancelButton, 0);
			tempButtons.addStretch(10);
			
			// add listeners
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			// add components
			getContentPane().add(tempHorizontal, s[11]);
			getContentPane().add(tempGrid, s[46]);
			getContentPane().add(tempButtons, s[14]);
	
			// configure interface
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(new Dimension(350, 600));
			setTitle(s[13]);
			setLocationRelativeTo(null);

		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}
	
	/* show dialog */

	public void showDialog() {
		try {
			confirmed = false;
			setVisible(true);
			requestFocus();
		} 
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	/* save parameters */
	
	public void saveParameters() {

		try {
			
			// integer values
			int intValueP1 = Tools_Widget.extractInteger(intValue1, 1000, 1, 1000000);
			int intValueP2 = Tools_Widget.extractInteger(intValue2, 2000, 1, 3000000);
			int intValueP3 = Tools_Widget.extractInteger(intValue3, 500, 1, 10000000);

			// double values
			double doubleValueP1 = Tools_Widget.extractDouble(doubleValue1, 100.0, 1.0, 1000.0);
			double doubleValueP2 = Tools_Widget.extractDouble(doubleValue2, 800.0, 1.0, 10000.0);
			double doubleValueP3 = Tools_Widget.extractDouble(doubleValue3, 100.0, 1.0, 1000.0);
			double doubleValueP4 = Tools_Widget.extractDouble(doubleValue4, 800.0, 1.0, 10000.0);
			double doubleValueP5 = Tools_Widget.extractDouble(doubleValue5, 100000.0, 0.0, Double.MAX_VALUE);
			double doubleValueP6 = Tools_Widget.extractDouble(doubleValue6, 100000.0, 0.0, Double.MAX_VALUE);
			double doubleValueP7 = Tools_Widget.extractDouble(doubleValue7, 300.0, 1.0, 100000000.0);
			double doubleValueP8 = Tools_Widget.extractDouble(doubleValue8, 300.0, 1.0, 100000000.0);
			double doubleValueP9 = Tools_Widget.extractDouble(doubleValue9, 300.0, 1.0, 100000000.0);
			double doubleValueP10 = Tools_Widget.extractDouble(doubleValue10, 3000.0, 50.0, 1000000.0);
			double doubleValueP11 = Tools_Widget.extractDouble(doubleValue11, 5000.0, doubleValueP10 + 1.0, 1000000.0);
			double doubleValueP12 = Tools_Widget.extractDouble(doubleValue12, 7000.0, doubleValueP11 + 1.0, 1000000.0);
			double doubleValueP13 = Tools_Widget.extractDouble(doubleValue13, 9000.0, doubleValueP12 + 1.0, 1000000.0);
			
			// integers
			parameters.int_put(strings[27], intValueP1);
			parameters.int_put(strings[29], intValueP2);
			parameters.int_put(strings[25], intValueP3);
			
			// doubles
			parameters.double_put(strings[19], doubleValueP1);
			parameters.double_put(strings[34], doubleValueP2);
			parameters.double_put(strings[33], doubleValueP3);
			parameters.double_put(strings[55], doubleValueP4);
			parameters.double_put(strings[2], doubleValueP5);
			parameters.double_put(strings[28], doubleValueP6);
			parameters.double_put(strings[15], doubleValueP7);
			parameters.double_put(strings[37], doubleValueP8);
			parameters.double_put(strings[12], doubleValueP9);
			parameters.double_put(strings[44], doubleValueP10);
			parameters.double_put(strings[53], doubleValueP11);
			parameters.double_put(strings[32], doubleValueP12);
			parameters.double_put(strings[30], doubleValueP13);

			// double 14
			double doubleValueP14 = Tools_Widget.extractDouble(doubleValue14, 2000.0, 0.0, 20000.0);
			parameters.double_put(strings[17], doubleValueP14);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	
	}
	
	
	/* action listener */

	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			// ok button
			if (e.getSource() == okButton) {
				saveParameters();
				if (selectedPath != null) {
					confirmed = true;
					dispose();
				}
				else {
					confirmed = false;
				}
			}
			
			// cancel button
			else if (e.getSource() == cancelButton) {
				dispose();
			}
			
			// browse button
			else if (e.getSource() == browseButton) {
				selectedPath = Tools_Chooser.getDirectory(strings[20]);
				if (Tools_FileSystem.exists_path(selectedPath)) {
					pathLabel.setText(selectedPath);
				}
			}
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
	/* generic object listener */

	public void handleGenericObjectListener(Object caller, Object argument) {
		try {
			saveParameters();
		} 
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/* queries */
	
	/* get path */
	
	public String getSelectedPath() {
		return(selectedPath);
	}
	
	/* get parameters */
	
	public ParameterTree getParameters() {
		return(parameters);
	}
}
