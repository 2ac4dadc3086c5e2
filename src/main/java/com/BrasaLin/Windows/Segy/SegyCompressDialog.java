package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FilePickerPanel;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyCompressDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	protected FilePickerPanel inputPath;
	protected FilePickerPanel outputPath;

	protected JTextField windowField;

	protected JLabel statusLabel;

	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton checkButton;

	protected JCheckBox compressCheckBox;

	protected boolean ready;

	private static final String[] strings;

	// Decodes the dialog's text resources from two packed blocks
	static {
		String[] decoded = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u0004';
		int position = -1;
		int key = 68;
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
			chunkLength = '\f';
			position = -1;
			key = 54;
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
					mask = 49;
					break;
				case 1:
					mask = 123;
					break;
				case 2:
					mask = 47;
					break;
				case 3:
					mask = 10;
					break;
				case 4:
					mask = 6;
					break;
				case 5:
					mask = 14;
					break;
				default:
					mask = 36;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	public SegyCompressDialog() {
		super();

		windowField = new JTextField(strings[10]);
		statusLabel = new JLabel("");
		compressCheckBox = new JCheckBox(strings[11]);

		try {
			inputPath = new FilePickerPanel(true, 3, strings[6], this);
			outputPath = new FilePickerPanel(true, 3, strings[22], this);

			LinearLayoutWidget mainDialog = LinearLayoutWidget.vert(0, null);

			mainDialog.addComponent(inputPath, 0);
			mainDialog.addComponent(outputPath, 0);

			GridLayoutWidget options = mainDialog.createGridLayoutWidget(3, strings[9], 0);

			options.addSimple(0, new JLabel(strings[17]), windowField);

			ready = RefractionContext.getInstance().isReady();

			LinearLayoutWidget hc = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			okButton = hc.createButton(strings[15], this, 0);
			cancelButton = hc.createButton(strings[8], this, 0);
			checkButton = hc.createButton(strings[21], this, 0);

			hc.addComponent(statusLabel, 10);
			hc.addComponent(compressCheckBox, 0);

			getContentPane().add(mainDialog, strings[20]);
			getContentPane().add(hc, strings[2]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(2);
			pack();

			setSize(850, getSize().height);
			setTitle(strings[5]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object listenerKey, Object object) {
	}

	protected void convertFile(String name) {

		RefractionContext[] campaigns = SegyDialog.getRefractionData();

		try {
			boolean valid = name.endsWith(strings[12]) || name.endsWith(strings[18]) || name.endsWith(strings[14]) || name.endsWith(strings[0]);

			if (!valid) {
				return;
			}

			int windowSize = Tools_Widget.extractInteger(windowField, 100, 10, 100000);

			String in = inputPath.getPath();
			String out = outputPath.getPath();

			in = in + "" + name;
			out = out + "" + name;

			Segy segy = new Segy();

			segy.setFileName(in);

			if (!segy.isFileOK()) {
				return;
			}

			if (compressCheckBox.isSelected()) {
				String tmpFileName = "";

				String[] localStrings = strings;

				if (out.endsWith(localStrings[3])) {
					int offset = localStrings[7].length();
					int len = out.length() - offset;

					tmpFileName = out.substring(0, len);

					if (campaigns == null) {
						tmpFileName = out;
					}
				} else {
					tmpFileName = out;
				}

				out += strings[13];

				segy.outputWindowedCompression(out, windowSize);

				if (campaigns != null) { return; }
			}

			segy.outputCompressedVersion(out, windowSize);

			return;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public boolean convertAll() {
		RefractionContext[] campaigns = SegyDialog.getRefractionData();
		try {
			String in = inputPath.getPath();
			String out = outputPath.getPath();

			statusLabel.setForeground(Color.RED);

			if (!Tools_FileSystem.exists_path(in)) {
				statusLabel.setText(strings[1]);
				return false;
			}
			if (!Tools_FileSystem.exists_path(out)) {
				statusLabel.setText(strings[19]);
				return false;
			}

			if (out.equalsIgnoreCase(in)) {
				statusLabel.setText(strings[16]);
				return false;
			}

			statusLabel.setForeground(Color.BLUE);

			statusLabel.setText("");

			statusLabel.paintImmediately(0, 0, 1000, 30);

			ArrayList<String> list = Tools_FileSystem.files(in, false, false);

			for (String name : list) {
				statusLabel.setText(name);

				statusLabel.paintImmediately(0, 0, 1000, 30);

				convertFile(name);

				if (campaigns == null) { break; }
			}

			return true;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return false;
	}

	public boolean checkFiles() {
		RefractionContext[] campaigns = SegyDialog.getRefractionData();
		try {
			String in = inputPath.getPath();

			statusLabel.setForeground(Color.RED);

			if (!Tools_FileSystem.exists_path(in)) {
				statusLabel.setText(strings[4]);
				return false;
			}

			statusLabel.setForeground(Color.BLUE);

			statusLabel.setText("");

			statusLabel.paintImmediately(0, 0, 1000, 30);

			ArrayList<String> list = Tools_FileSystem.files(in, false, false);

			for (String name : list) {
				name = in + "" + name;

				statusLabel.setText(name);

				statusLabel.paintImmediately(0, 0, 1000, 30);

				Segy segy = new Segy();

				segy.setFileName(name);

				boolean result = segy.isFileOK();

				if (campaigns == null) { return result; }

				if (result) {
					segy.changeSampleInterval(4000);
				}
			}

			return true;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == checkButton) {
				checkFiles();
				return;
			}

			if (e.getSource() == okButton) {
				boolean result = convertAll();

				if (result) {
					dispose();
				}
			}

			if (e.getSource() == cancelButton) {
				dispose();
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
