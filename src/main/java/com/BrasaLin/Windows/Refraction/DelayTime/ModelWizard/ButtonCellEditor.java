/*
 * Shows a table cell as a button and, when the edit ends, acts on the cell's value. A ModelRow
 * opens a ModelTypeDialog and then notifies the row's listeners. A WizardRow refreshes the Model
 * of its settings row, and any other value shows a message dialog. getTableCellEditorComponent
 * stores the value and sets hasValue, while getCellEditorValue acts only while hasValue is set and
 * then clears it, so each edit triggers at most one action.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ButtonCellEditor extends DefaultCellEditor {
	protected JButton button;
	private String text;
	private boolean hasValue;
	private Object  value;

	public ButtonCellEditor(JCheckBox checkBox) {
		super(checkBox);
		button = new JButton();
		button.setOpaque(true);
		// Clicking the button ends the edit, so the table calls getCellEditorValue while hasValue
		// is still true and the action runs.
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireEditingStopped();
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The button takes the table's selection or normal colours so it matches the row it sits
		// in.
		if (isSelected) {
			button.setForeground(table.getSelectionForeground());
			button.setBackground(table.getSelectionBackground());
		} else {
			button.setForeground(table.getForeground());
			button.setBackground(table.getBackground());
		}


		// A null cell gets an empty label instead of the text "null".
		if (value==null) {
			text = "";
		}
		else {
			text = value.toString();
		}
		button.setText(text);
		hasValue = true;
		this.value = value;
		// The button, not the check box given to the constructor, is the component the table
		// shows.
		return button;
	}

	private static final String[] messages;
	static {
		// Length-prefixed segments; every character is masked by the key and its position
		String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
		int[] masks = {1, 63, 57, 69, 73, 125, 19};
		int count = 0;
		String data = "";
		int length = data.length();
		int segmentLength = 9;
		int offset = 0;
		// Slots the loop does not reach keep the empty string from Arrays.fill, so a lookup in
		// messages never yields null.
		while (!data.isEmpty()) {
			char[] chars = data.substring(offset, offset+segmentLength).toCharArray();
			for (int ix=0; ix<chars.length; ix++)
				chars[ix] = (char) (chars[ix] ^ (44 ^ masks[ix % 7]));
			decoded[count++] = new String(chars).intern();
			offset += segmentLength;
			if (offset >= length)
				break;
			segmentLength = data.charAt(offset);
			offset++;
		}
		messages = decoded;
	}

	public Object getCellEditorValue() {
		// The dialog or refresh runs only for an edit armed by getTableCellEditorComponent.
		if (hasValue) {
			if (value instanceof ModelRow) {
				ModelRow row = (ModelRow) value;

				ModelTypeDialog dlg = new ModelTypeDialog(row);
				dlg.display();

				row.notifyListeners(messages[0]);
			}
			else if (value instanceof WizardRow) {
				WizardRow cfg = (WizardRow) value;

				ModelRow row = cfg.getSettings();
				Model model = row.getModel();
				
				model.refresh();
			}
			else {
				JOptionPane.showMessageDialog(button, text + messages[1]);
			}
		}
		// The flag is cleared on every path, and a new copy of the label text is returned, so the
		// table receives a String and not the row object.
		hasValue = false;
		return new String(text);
	}

	public boolean stopCellEditing() {
		// Clearing the flag before the superclass fires editing-stopped means a stop through
		// stopCellEditing reaches getCellEditorValue with hasValue false and skips the action;
		// only the button click keeps it.
		hasValue = false;
		return super.stopCellEditing();
	}

	protected void fireEditingStopped() {
		super.fireEditingStopped();
	}
}
