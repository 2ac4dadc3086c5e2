package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FilePickerPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class PathPromptDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	protected JButton okButton;
	protected JButton cancelButton;
	protected FilePickerPanel pathField;
	public String selectedPath;
	public boolean confirmed;

	private static final String[] strings;

	// Decodes the dialog's text resources from two packed blocks
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u0019';
		int position = -1;
		int key = 24;
		boolean lastBlock = false;
		java.util.Arrays.fill(decoded, "");
		while (!packed.isEmpty()) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0006';
			position = -1;
			key = 55;
			lastBlock = true;
		}
		strings = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 16;
					break;
				case 2:
					mask = 16;
					break;
				case 3:
					mask = 116;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 82;
					break;
				default:
					mask = 74;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	public PathPromptDialog() {
		super();

		this.okButton = new JButton(strings[2]);
		this.cancelButton = new JButton(strings[1]);

		this.confirmed = false;
		try {
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget hc = LinearLayoutWidget.vert(3, null);
			this.pathField = new FilePickerPanel(false, 3, strings[3], this);
			this.pathField.chooseFile = true;

			hc.addComponent(this.pathField, 0);

			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addComponent(this.okButton, 0);
			buttons.addComponent(this.cancelButton, 0);
			buttons.addStretch(10);

			getContentPane().add(hc, strings[4]);
			getContentPane().add(buttons, strings[5]);

			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(1);
			pack();
			setSize(new Dimension(300, 200));
			setTitle(strings[0]);
			setLocationRelativeTo(null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void showDialog() {
		try {
			this.confirmed = false;
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.okButton) {
				if (this.pathField.getPath() == null) {
					this.confirmed = false; return;
				}
				this.selectedPath = this.pathField.getPath();
				this.confirmed = true;
				dispose(); return;
			}if (e.getSource() == this.cancelButton) {
				dispose(); return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object listenerKey, Object object) {
	}
}
