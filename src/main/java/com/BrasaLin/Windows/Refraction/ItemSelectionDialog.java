package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ItemSelectionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	
	protected JButton okButton = new JButton(strings[2]);
	protected JButton cancelButton = new JButton(strings[4]);
	protected Checkbox rememberCheckbox = new Checkbox(strings[12], false);
	
	protected ProjectListPanel selectionPanel;
	protected boolean warningMode = false;
	
	public RadioGroupWidget extraWidget;
	public boolean accepted = false;
	public boolean rememberChoice = false;
	public String result = "";
	public ArrayList<String> selectedValues = new ArrayList<String>();
	
	public ItemSelectionDialog(boolean showExtraWidget, boolean isWarningDialog) {
		RefractionContext[] theItems = GeometrySelector.projectType.load();
		
		try {
			getContentPane().setLayout(new BorderLayout());
			selectionPanel = new ProjectListPanel();
			
			warningMode = isWarningDialog;
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			if (!warningMode) buttonLayout.addComponent(rememberCheckbox, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonLayout.addStretch(10);
			
			extraWidget = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, null, strings[14], strings[8]);
			if (showExtraWidget) buttonLayout.addComponent(extraWidget, 0);
			
			extraWidget.selectButton(0);
						
			if (warningMode) {
				JLabel label = new JLabel(strings[1]);
				label.setForeground(Color.red);
				Font f = label.getFont();
				label.setFont(new Font(strings[13], Font.BOLD, f.getSize() + 3));
				getContentPane().add(label, strings[7]);
				okButton.setText(strings[6]);
			}
			getContentPane().add(selectionPanel, strings[10]);			
			getContentPane().add(buttonLayout, strings[3]);
	
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setSize(1200,500);
			if (warningMode && theItems != null) setTitle(strings[9]);
			else setTitle(strings[5]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		RefractionContext[] theItems = GeometrySelector.projectType.load();
		
		try {
			if (e.getSource() == okButton) {
				if (!selectionPanel.hasSelection()) {
					JOptionPane.showMessageDialog(null, strings[0], "", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				if (warningMode) {
					selectedValues = selectionPanel.getSelectedNames();
				}
				if (!warningMode || theItems == null) {
					HashMap<String, String> variableTable = SharedApplicationData.singleton().selectionVariables;
					String selectedName = selectionPanel.getSelectedName();
					variableTable.put(strings[11], selectedName);
					result = selectedName;
				}
				accepted = true;
				rememberChoice = rememberCheckbox.getState();
				dispose();
			}
			else if (e.getSource() == cancelButton) {
				dispose();
			}
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object messageObject) {}
	
	
	private static final String[] strings;
	
	// decodes the string table
	static {
		String[] stringArray = new String[15]; java.util.Arrays.fill(stringArray, "");
		int stringCount = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkSize = '\u0017';
		int position = -1;
		decode: while (!encoded.isEmpty()) {
			int cipherKey = 73;
			position++;
			String chunk = encoded.substring(position, position + chunkSize);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 33;
						break;
					case 1:
						mask = 51;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 63;
						break;
					case 5:
						mask = 117;
						break;
					default:
						mask = 94;
						break;
					}
					chars[index] = (char) (chars[index] ^ (cipherKey ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (mode) {
				case 0:
					stringArray[stringCount++] = decoded;
					if ((position += chunkSize) < encodedLength) {
						chunkSize = encoded.charAt(position);
						break;
					}
					break decode;
				default:
					stringArray[stringCount++] = decoded;
					if ((position += chunkSize) < encodedLength) {
						chunkSize = encoded.charAt(position);
						continue decode;
					}
					encoded = "";
					encodedLength = ""
							.length();
					chunkSize = '\u0005';
					position = -1;
					break;
				}
				cipherKey = 69;
				position++;
				chunk = encoded.substring(position, position + chunkSize);
				mode = 0;
			}
		}
		strings = stringArray;
	}
}
