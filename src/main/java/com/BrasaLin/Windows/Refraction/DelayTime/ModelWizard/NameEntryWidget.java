/*
 * Shows a wizard page with one text field whose content is re-checked as the user types. Every
 * document change, prepare, the constructor and validatePage run validateName. It requires at
 * least three characters that pass Tools_Strings.isAlphaNumeric and shows the outcome in
 * statusLabel, red on failure and blue on success. validatePage returns that same result. commit,
 * activate and the item and action handlers do nothing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameEntryWidget extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener {

	/**
	 * Replaced in the constructor by the field that createSubTextField returns, so the document
	 * listener and validateName work on that replacement.
	 */
	protected JTextField textField = new JTextField(messages[3]);
	protected JLabel statusLabel = new JLabel("");
	protected Color color = new Color(150, 150, 0);

	private static final String[] messages;

	// decodes the texts used by this page
	static {
		String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 36;
		int pos = -1;
		int key = 66;
		boolean lastPart = false;
		// Chunks are read and XORed the same way as in ModelColumnWidget's decoder, only with
		// different lengths, keys and masks.
		while (!data.isEmpty()) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 12;
						break;
					case 1:
						mask = 100;
						break;
					case 2:
						mask = 42;
						break;
					case 3:
						mask = 73;
						break;
					case 4:
						mask = 68;
						break;
					case 5:
						mask = 91;
						break;
					default:
						mask = 109;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second part of the data uses another key
			lastPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 6;
			pos = -1;
			key = 122;
		}
		messages = decoded;
	}

	public NameEntryWidget() {
		super(Direction.Vertical, 3, null);
		try {
			textField = createSubTextField(messages[2], messages[4], null);
			// Listening to the document rather than to actions makes every insertion or removal of
			// text re-run validateName, including changes made by code.
			textField.getDocument().addDocumentListener(this);
			addStretch(10);
			// Sets the first status text for whatever text the field starts with.
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public GenericObjectListener getBroadcaster() {
		return null;
	}

	@Override
	public boolean validatePage() {
		return validateName();
	}

	@Override
	public void commit() {

	}

	@Override
	public void activate() {

	}

	@Override
	public void itemStateChanged(ItemEvent e) {

	}

	public boolean validateName() {
		try {
			String sName = textField.getText();
			statusLabel.setText("");
			// The checks run in order and stop at the first failure: a length below 3 first, then
			// the character check with its two flags passed as given.
			if (sName.length() < 3) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[0]);
				return false;
			}
			if (!Tools_Strings.isAlphaNumeric(sName, true, false)) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[5]);
				return false;
			}
			// Reaching this point means both checks passed, so the label switches to blue with the
			// success text.
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(String.format(messages[1]));
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// Any exception is reported and the name is treated as invalid.
		return false;
	}

	@Override
	public void prepare() {
		try {
			// Re-runs the check so that the status matches the field's current text.
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		try {
			// Typing or pasting text arrives here, so the label is updated after each keystroke.
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		try {
			// Deleting text can drop the length below 3, which turns the label red again.
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		try {
			// Swing reports attribute changes here rather than text edits, so this re-check
			// normally gives the same result as before.
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
