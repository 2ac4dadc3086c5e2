package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.ImportTraceAction;
import com.BrasaLin.Windows.Refraction.GeometrySelector;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Shared.NumericWidget;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ImportDialog2 extends JDialog implements ActionListener, GenericObjectListener.Listener {


	protected JButton okButton = new JButton(strings[3]);
	protected JButton cancelButton = new JButton(strings[7]);

	protected GeometrySelector pathPicker = new GeometrySelector(3, GeometrySelector.ProjectType.Statics);
	protected FileListWidget fileList = new FileListWidget(strings[5]);
	protected RadioChoiceWidget nameField = new RadioChoiceWidget(3, strings[0]);
	protected NumericWidget optionWidget = new NumericWidget(3);


	public ImportTraceAction importAction = null;


	public ImportDialog2() {
		try {
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget vlayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			vlayout.addComponent(pathPicker, 0);

			LinearLayoutWidget hlayout = vlayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			hlayout.addComponent(nameField, 10);
			hlayout.addComponent(optionWidget, 10);

			vlayout.addComponent(fileList, 10);

			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			buttonLayout.addStretch(10);

			getContentPane().add(vlayout, strings[8]);
			getContentPane().add(buttonLayout, strings[2]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			setDefaultCloseOperation(2);

			setSize(650, 700);
			setTitle(strings[6]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();

			validateInput();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	public void display() {
		try {
			setVisible(true);
			requestFocus();
			validateInput();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected boolean validateInput() {
		try {
			if (!pathPicker.hasValidSelection()) {
				return false;
			}

			if (fileList.getFileNames().size() < 1) {
				return false;
			}

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return false;
	}

	public void handleGenericObjectListener(Object source, Object data) {
	}

	public String getSelectedPath() {
		return pathPicker.getSelectedPath();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == okButton) {
				if (!validateInput()) {
					return;
				}

				importAction = new ImportTraceAction();
				String projectPath = SharedApplicationData.staticsProjectPath();
				importAction.parameters.string_put(strings[4], projectPath);
				importAction.parameters.string_put(strings[9], pathPicker.getSelectedPath());
				importAction.parameters.string_put(strings[1], this.nameField.getSelectedText());
				importAction.parameters.string_put(strings[10], this.optionWidget.getValue());
				importAction.parameters.stringList_put(strings[11], this.fileList.getFileNames());

				dispose();
			}

			if (e.getSource() == cancelButton) {
				importAction = null;
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	private static int state = 0;

	public static void setState(int s) {
		state = s;
	}

	public static int getState() {
		return state;
	}

	public static int getStatusCode() {
		{
			if (getState() != 0) {
				return 0;
			}
		}

		return 31;
	}


	private static final String[] strings;

	// Decodes the string table in two passes, each with its own XOR key.
	static {
		String[] table = new String[12]; java.util.Arrays.fill(table, "");
		int index = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0011';
		setState(0);
		int pos = -1;
		if (source.isEmpty()) { strings = table; } else outer:
		while (true) {
			int key = 112;
			pos++;
			String chunk = source.substring(pos, pos + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int count = chars.length;
				int counter = 0;
				while (true) {
					if (count <= counter) {
						String decoded = new String(chars).intern();
						switch (phase) {
							case 0:
								table[index++] = decoded;
								if ((pos += chunkLength) < sourceLength) {
									chunkLength = source.charAt(pos);
									break;
								}
								strings = table;
								break outer;
							default:
								table[index++] = decoded;
								if ((pos += chunkLength) < sourceLength) {
									chunkLength = source.charAt(pos);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0005';
								pos = -1;
								break;
						}
						key = 97;
						pos++;
						chunk = source.substring(pos, pos + chunkLength);
						phase = 0;
						break;
					}
					int mask;
					switch (counter % 7) {
						case 0:
							mask = 39;
							break;
						case 1:
							mask = 41;
							break;
						case 2:
							mask = 113;
							break;
						case 3:
							mask = 113;
							break;
						case 4:
							mask = 93;
							break;
						case 5:
							mask = 98;
							break;
						default:
							mask = 13;
							break;
					}
					chars[counter] = (char) (chars[counter] ^ (key ^ mask));
					counter++;
				}
			}
		}
	}

}
