/*
 * A modal dialog that asks for a name and two numbers, pre-fills them from a parameter file in the
 * configuration directory, and rechecks the name on every edit so OK is enabled only for a valid
 * name. The constructor builds the layout, loads the saved values, validates once and then shows
 * the dialog. Because the dialog is application-modal, setVisible blocks until OK, Cancel or the
 * window close disposes it. After that the caller reads accepted, getEnteredName, getFirstValue
 * and getSecondValue. Exceptions are handed to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameEntryDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener {

	/**
	 * Table of texts for labels, parameter keys, layout positions and status messages; the static
	 * block below fills it in block order.
	 */
	private static final String[] strings = new String[22];
	static {
		int stringIndex = 0;
		// Filled first so that no slot is left null, even where a block writes nothing.
		java.util.Arrays.fill(strings, "");
		{
			String obfuscatedString = "";
			int len = obfuscatedString.length();
			int blockSize = 4;
			int offset = -1;
			if (!obfuscatedString.isEmpty()) do {
				// Offset starts at -1, so this lands on 0 for the first block; for later blocks it
				// steps past the length character read at the end of the previous pass.
				offset++;
				String block = obfuscatedString.substring(offset, offset + blockSize);
				char[] chars = block.toCharArray();
				for (int pos = 0; pos < chars.length; ++pos) {
					// Each character is XORed with a fixed value and then with one of seven values
					// chosen by its position, cycling every seven characters.
					int value = chars[pos] ^ 71;
					switch (pos % 7) {
						case 0 : value ^= 62; break;
						case 1 : value ^=  2; break;
						case 2 : value ^= 37; break;
						case 3 : value ^= 95; break;
						case 4 : value ^= 55; break;
						case 5 : value ^= 21; break;
						case 6 : value ^= 77; break;
					}
					chars[pos] = (char) value;
				}
				// Interned and stored in the next free slot, so slot order follows block order.
				strings[stringIndex++] = new String(chars).intern();
				offset += blockSize;
				// Each following block is prefixed by its length.
				if (offset < len) {
					blockSize = obfuscatedString.charAt(offset);
				}
			} while (offset < len);
		}
		{
			// Shares stringIndex with the first block, so its entries continue in the slots after
			// those.
			String obfuscatedString = "";
			int len = obfuscatedString.length();
			int blockSize = 4;
			int offset = -1;
			if (!obfuscatedString.isEmpty()) do {
				offset++;
				String block = obfuscatedString.substring(offset, offset + blockSize);
				char[] chars = block.toCharArray();
				for (int pos = 0; pos < chars.length; ++pos) {
					int value = chars[pos] ^ 97;
					switch (pos % 7) {
						case 0 : value ^= 62; break;
						case 1 : value ^=  2; break;
						case 2 : value ^= 37; break;
						case 3 : value ^= 95; break;
						case 4 : value ^= 55; break;
						case 5 : value ^= 21; break;
						case 6 : value ^= 77; break;
					}
					chars[pos] = (char) value;
				}
				strings[stringIndex++] = new String(chars).intern();
				offset += blockSize;
				// Each following block is prefixed by its length.
				if (offset < len) {
					blockSize = obfuscatedString.charAt(offset);
				}
			} while (offset < len);
		}
	}
	protected RefractionContext session;
	protected JButton cancelButton = new JButton(strings[14]);
	protected JButton okButton = new JButton(strings[4]);
	protected JTextField nameField = new JTextField(strings[13]);
	protected JLabel statusLabel = new JLabel(" ");
    protected JTextField firstField = new JTextField(strings[20]);
    protected JTextField secondField = new JTextField(strings[0]);
    /** The name of the configuration file for the window. */
    protected String configPath;
	/** Global configuration options for the window. */
	protected ParameterTree parameters = new ParameterTree();
    /** Indicates if the name was accepted. */
    public boolean accepted = false;				
	
	/**
	 * Reads the field's text at call time, so it reflects the last edit even after the dialog is
	 * disposed.
	 */
	public double getFirstValue() {
		return(Tools_Widget.extractDouble(firstField, -20000, -20000, 100000));
	}
	
	public double getSecondValue() {
		return(Tools_Widget.extractDouble(secondField, 1000, 100, 20000));
	}
	
	public String getEnteredName() {
		try {
			String returnValue = nameField.getText();
			// Prepends table entry 9 to the typed text; the empty string is returned only when
			// reading the field throws.
			return(strings[9] + returnValue);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
		return("");
	}
	
	public NameEntryDialog() {
		try {
			session = RefractionContext.getInstance();
			// The parameters are read before the fields are set, so the values they hold can
			// pre-fill the form.
			configPath = session.getConfigDirectory() + strings[15];
			parameters.read(configPath);
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
			// Advanced once per row, so each label and its field go into the next row of the grid.
			int col = 0;
			grid.addSimple(col++, new JLabel(strings[10]), nameField);
			grid.addSimple(col++, new JLabel(strings[6]), statusLabel);
			grid.addSimple(col++, new JLabel(strings[11]), firstField);
			grid.addSimple(col++, new JLabel(strings[5]), secondField);
			nameField.setText(parameters.string_get(strings[8], strings[7]));
			// Double.toString gives text such as "1000.0", which extractDouble later parses back.
			firstField.setText(Double.toString(parameters.double_get(strings[2], 1000)));
			secondField.setText(Double.toString(parameters.double_get(strings[12], 1000)));
			// Added after the setText calls, so pre-filling does not fire validation; the explicit
			// validateName call below covers the initial state.
			nameField.getDocument().addDocumentListener(this);
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch(10);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			buttons.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(layout, strings[21]);
			getContentPane().add(buttons, strings[1]);
			// Modal: setVisible below does not return until the dialog is disposed.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			// Widens the packed size by 200 pixels and keeps the packed height.
			setSize(getSize().width + 200, getSize().height);
			setTitle(strings[17]);
			setLocationRelativeTo(null);
			// Run before showing, so the OK button and status already match the pre-filled name.
			validateName();
			setVisible(true);
			requestFocus();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * OK is disabled first and re-enabled only when all three checks pass. Each failed check sets
	 * a red message and returns early. For example, "ab" fails the length check because 2 < 3.
	 */
	protected void validateName() {
		try {
			okButton.setEnabled(false);
			String name = nameField.getText();
			statusLabel.setText("");
			if (name.length() < 3) {
    			statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[18]);
				return;
			}
			if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
        		statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[19]);
				return;
			}
			if (Tools_Strings.startsWithNumber(name)) {
        		statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[3]);
				return;
			}
			// All checks passed, so the status turns blue and OK is enabled.
			String statusText = strings[16] + name;
			okButton.setEnabled(true);
    		statusLabel.setForeground(Color.blue);
			statusLabel.setText(statusText);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Insertions, removals and attribute changes all revalidate, so OK follows every keystroke.
	 */
	@Override
	public void insertUpdate(DocumentEvent event) {
		try {
			validateName();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		try {
			validateName();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		try {
			validateName();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Gets the database from the shared context.
	 * 
	 */
	protected JdbcDatabase2 getConnection() {
		// Returns null when looking up the context or its database throws.
		try {
			RefractionContext session = RefractionContext.getInstance();
			return(session.getJdbcDatabase());
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
		return(null);
	}

	@Override
	public void handleGenericObjectListener(Object source, Object object) {
	}

	/**
	 * Handles the pressing of a button.
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// Only OK sets accepted. Cancel and closing the window dispose the dialog with
			// accepted left false.
			if (event.getSource() == okButton) {
				accepted = true;
				this.dispose();
			} else if (event.getSource() == cancelButton) {
				this.dispose();
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
}
