/*
 * A wizard page where the user names the output of a delay-time model, and the name is checked
 * each time it changes. validateName first clears settings.outputName. It then rejects names
 * shorter than three characters or ones that fail the alphanumeric check, adds a prefix and passes
 * the result to AngleTools.isColumnAvailable. The save checkbox is shown only when that call
 * returns true, and ticking it lets such a name through. Text edits, activate, the checkbox and
 * validatePage all go through validateName, while commit only sets kind to Normal.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelNamePage extends LinearLayoutWidget implements
		ItemListener, ActionListener,
		com.BrasaLin.Windows.Wizard.WizardPage, DocumentListener {

	protected DelayTimeParams settings;
	/**
	 * The constructor replaces this instance with the field that createSubTextField returns, so
	 * listeners must be attached only after that call.
	 */
	protected JTextField nameField = new JTextField(strings[4]);
	protected JLabel statusLabel=new JLabel("");
	protected JCheckBox saveCheckBox = new JCheckBox(
			strings[7]);
	/**
	 * Dark yellow, used when a name is accepted only because the checkbox is ticked.
	 */
	protected Color successColor=new Color(150,150,0);
	
	public ModelNamePage(DelayTimeParams params) {
		super(LinearLayoutWidget.Direction.Vertical, 3,null);

		try {
			settings = params;
			nameField = createSubTextField(
					strings[9],
					strings[3],null);
			nameField.getDocument().addDocumentListener(this);
			addComponent(statusLabel,0);
			addComponent(saveCheckBox,0);
			// Starts unticked, so a name that triggers the checkbox fails until the user ticks it.
			saveCheckBox.setSelected(false);
			saveCheckBox.addActionListener(this);
			addStretch(10);
			
			// Sets the label and outputName from the initial text before any edit happens.
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void activate() {
		try {
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource()==saveCheckBox) {
				validateName();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {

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
		try {
			// The name is not written here, because validateName has already stored it in
			// outputName.
			settings.kind = DelayTimeParams.DelayKind.Normal;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public boolean validateName() {
		try {
			// Cleared first so every rejected or failing path leaves outputName empty; for
			// example, "ab" fails the length check and stays "".
			settings.outputName="";
			String name=nameField.getText();
			statusLabel.setText("");
			if (name.length()<3) {
				statusLabel.setForeground(Color.RED);
				statusLabel.setText(strings[8]);
				return false;
			}
			if (!Tools_Strings.isAlphaNumeric(name,true,false)) {
				statusLabel.setForeground(Color.RED);
				statusLabel.setText(strings[1]);
				return false;
			}
			
			// Status messages are formatted with this full prefixed name, not with the raw text.
			String modelName=strings[2]+name;
			boolean bExists=com.BrasaLin.Refraction.AngleTools.isColumnAvailable(modelName,true,true);
			{
				// Hiding the checkbox does not clear its selection, so an earlier tick still
				// counts when it shows again.
				saveCheckBox.setVisible(bExists);
				if (!bExists) {
					settings.outputName=modelName;
					statusLabel.setForeground(Color.BLUE);
					statusLabel.setText(String.format(strings[5], modelName));
					return true;
				} else if (saveCheckBox.isSelected()) {
					settings.outputName=modelName;
					statusLabel.setForeground(successColor);
					statusLabel.setText(String.format(strings[6], modelName));
					return true;
				} else {
					statusLabel.setForeground(Color.RED);
					statusLabel.setText(String.format(strings[0], modelName));
					return false;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// Reached only after an exception has been logged, so the page then counts as invalid.
		return false;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		try {
			// Every insert, removal or attribute change revalidates the name, so the label follows
			// each keystroke.
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		try {
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		try {
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void prepare() {
	}
	private static final String[] strings;
	// Decodes the packed string table.
	static
	{
		String[] tmp = new String[10]; java.util.Arrays.fill(tmp, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = ' ';
		int pos = -1;
		int key = 123;
		boolean secondPart = false;
		while (!packed.isEmpty()) {
			pos++;
			// The chunk length is a char used as a count, and the chunk starts just after it.
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 33;
					break;
				case 2:
					mask = 53;
					break;
				case 3:
					mask = 84;
					break;
				case 4:
					mask = 81;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 100;
					break;
				}
				// Each char is XORed with key XOR mask, and because the mask is picked by k % 7,
				// the pattern repeats every seven characters.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			tmp[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				// The char that follows a chunk gives the length of the next chunk.
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Switches to the second packed part with its own key; once that part ends, the loop
			// breaks.
			packed = "";
			packedLength = packed.length();
			chunkLength = '$';
			pos = -1;
			key = 31;
			secondPart = true;
		}
		strings = tmp;
	}
}
