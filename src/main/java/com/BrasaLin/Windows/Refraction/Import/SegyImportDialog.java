package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.FilePickerPanel;
import com.BrasaLin.Windows.Shared.NumericWidget;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog for selecting and importing SEG-Y files.
 */
public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener {
	public boolean cancelled;

	public boolean isOptionChecked() {
		return optionCheckBox.isSelected();
	}

	public int getNumberValue() {
		return Tools_Widget.extractInteger(numberField, 1000, 100, 10000);
	}

	public RadioChoiceWidget getSpinnerWidget() {
		return spinnerWidget;
	}

	public NumericWidget getOptionsWidget() {
		return optionsWidget;
	}

	public String getBrowsePath() {
		return browseWidget.getPath();
	}

	public Table_Abstract getTable() {
		return table;
	}

	protected JLabel statusLabel;
	protected JButton okButton;
	protected JButton cancelButton;
	protected JCheckBox cleanNameCheckBox;
	protected FilePickerPanel browseWidget;
	protected JButton addButton;
	protected JButton clearButton;
	protected JButton removeButton;
	protected Table_Abstract table;
	protected TableModelAdapter tableModel;
	protected int pathColumn;
	protected int nameColumn;
	protected int statusColumn;
	protected int tracesColumn;
	protected JTable fileTable;
	protected JCheckBox optionCheckBox;
	protected JTextField numberField;
	protected RadioChoiceWidget spinnerWidget;
	protected NumericWidget optionsWidget;
	protected ActionManager action;
	protected ArrayList<String> pendingFiles;

	/**
	 * Constructor.
	 */
	public SegyImportDialog() {
		super();
		statusLabel = new JLabel("", JLabel.CENTER);
		okButton = new JButton(labels[5]);
		cancelButton = new JButton(labels[1]);
		cleanNameCheckBox = new JCheckBox(labels[22]);
		table = new Table_Memory();
		fileTable = new JTable();
		optionCheckBox = new JCheckBox(labels[21]);
		numberField = new JTextField(labels[7]);
		spinnerWidget = new RadioChoiceWidget(3, labels[3]);
		optionsWidget = new NumericWidget(3);
		action = null;
		pendingFiles = new ArrayList<>();

		try {
			cancelled = true;
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget frame = LinearLayoutWidget.vert(3, null);
			LinearLayoutWidget panel = frame.createHorizontal(3, null, 0);
			addButton = panel.createButton(labels[4], this, 0);
			clearButton = panel.createButton(labels[2], this, 0);
			removeButton = panel.createButton(labels[17], this, 0);
			panel.addStretch(10);
			panel.addComponent(cleanNameCheckBox, 0);
			cleanNameCheckBox.addActionListener(this);

			pathColumn = table.column_append(labels[24], DataType.Text);
			nameColumn = table.column_append(labels[14], DataType.Text);
			tracesColumn = table.column_append(labels[10], DataType.Int);
			statusColumn = table.column_append(labels[13], DataType.Text);
			tableModel = new TableModelAdapter(table);
			fileTable.setModel(tableModel);

			frame.addComponent(new JScrollPane(fileTable), 10);
			browseWidget = new FilePickerPanel(false, false, 3, labels[15], this);
			frame.addComponent(browseWidget, 0);
			panel = frame.createHorizontal(3, null, 0);
			panel.addComponent(spinnerWidget, 10);
			panel.addComponent(optionsWidget, 10);
			frame.addComponent(createOptionsPanel(), 0);

			panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			panel.addComponent(okButton, 0);
			panel.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			panel.addComponent(statusLabel, 100);

			getContentPane().add(frame, labels[20]);
			getContentPane().add(panel, labels[0]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			setSize(850, 600);
			setTitle(labels[9]);

			refreshState();
			setLocationRelativeTo(null);
			fillNamesFromPaths();
			setVisible(true);
			requestFocus();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Creates the optional parameter panel.
	 * @return The optional parameter panel.
	 */
	protected JComponent createOptionsPanel() {
		try {
			LinearLayoutWidget frame = LinearLayoutWidget.vert(3, labels[11]);
			frame.addComponent(new JLabel(labels[19]), 0);
			frame.addComponent(optionCheckBox, 0);
			frame.addHorzPair(new JLabel(labels[12]), 0, numberField, 10);
			numberField.setEnabled(true);
			optionCheckBox.addActionListener(this);
			return frame;
		} catch (Exception e) { ExceptionMonitor.add(e); }
		return null;
	}

	/**
	 * Fills the names table column from the file names of the input paths.
	 */
	protected void fillNamesFromPaths() {
		try {
			for (int row = 0; row < table.row_count(); ++row) {
				String path = table.getString(row, pathColumn);
				File file = new File(path);
				String name = file.getName();
				ArrayList<String> tokens = Tools_Strings.tokenizer(name, "", false);
				table.putString(row, nameColumn, tokens.get(0));
			}
			refreshState();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Processes a change in list selection.
	 * @param event Change event.
	 */
	@Override
	public void valueChanged(ListSelectionEvent event) {
		try {
			refreshState();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Refreshes dialog on input or list selection change.
	 */
	protected void refreshState() {
		try {
			okButton.setEnabled(false);
			statusLabel.setText(" ");
			statusLabel.setForeground(Color.red);
			if (table.row_count() < 1) {
				statusLabel.setText(labels[8]);
				return;
			}
			String project = SharedApplicationData.staticsProjectPath();
			boolean any = false;
			for (int row = 0; row < table.row_count(); ++row) {
				String name = table.getString(row, nameColumn);
				String path = project + name;
				if (Tools_FileSystem.exists_path(path)) {
					any = true;
					statusLabel.setText(labels[16]);
					table.putString(row, statusColumn, labels[18]);
				} else
					table.putString(row, statusColumn, " ");
			}
			tableModel.fireTableStructureChanged();
			if (any)
				return;
			String path = browseWidget.getPath();
			if (path.isEmpty()) {
				statusLabel.setText(labels[23]);
				return;
			}
			okButton.setEnabled(true);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Callback from the file picker panel; refreshes the dialog.
	 * @param source The source of the call.
	 * @param parameter The parameter of the call.
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object parameter) {
		try {
			refreshState();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public ActionManager getAction() {
		return action;
	}

	public String getHelpTopic() {
		return "";
	}

	/**
	 * Handle a file add button click.
	 */
	protected void addFiles() {
		try {
			ArrayList<String> paths = Tools_Chooser.getFileNames(null);
			for (String path : paths) {
				boolean any = false;
				for (int row = 0; row < table.row_count(); ++row) {
					String s = table.getString(row, pathColumn);
					any = any || s.equals(path);
				}
				if (!any)
					pendingFiles.add(path);
			}
			rebuildTable();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Rebuilds the table.
	 */
	protected void rebuildTable() {
		try {
			table.row_clear(true);
			for (String path : pendingFiles) {
				Segy segy = new Segy();
				segy.setFileName(path);
				if (segy.isFileOK()) {
					int row = table.row_increment();
					File file = new File(path);
					String name = file.getName();
					name = Tools_Strings.removeFileSuffix(name);
					if (cleanNameCheckBox.isSelected())
						name = Tools_Strings.removeCrap(name, false);
					table.putString(row, nameColumn, name);
					table.putString(row, pathColumn, path);
					table.putInt(row, tracesColumn, (int)segy.traceCount());
				}
			}
			tableModel.fireTableStructureChanged();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Handles button clicks.
	 * @param event Action event.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == cleanNameCheckBox) {
				rebuildTable();
				refreshState();
				return;
			}
			if (event.getSource() == addButton) {
				addFiles();
				refreshState();
				return;
			}
			if (event.getSource() == clearButton) {
				pendingFiles.clear();
				table.row_clear(true);
				rebuildTable();
				tableModel.fireTableStructureChanged();
				refreshState();
				return;
			}
			if (event.getSource() == removeButton) {
				int[] rows = fileTable.getSelectedRows();
				if (rows == null)
					return;
				// Table rows skip unreadable files, so remove by path rather than by index.
				for (int i = rows.length - 1; i >= 0; --i)
					pendingFiles.remove(table.getString(rows[i], pathColumn));
				rebuildTable();
				refreshState();
				return;
			}
			if (event.getSource() == okButton) {
				cancelled = false;
				dispose();
				return;
			}
			if (event.getSource() == cancelButton)
				dispose();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	private static final String[] labels;

	static {
		String[] decoded = new String[25]; java.util.Arrays.fill(decoded, "");
		int index = decodeBlock("", '\u0005', 88, decoded, 0);
		decodeBlock("", '!', 56, decoded, index);
		labels = decoded;
	}

	/**
	 * Decodes a block of length-prefixed encoded strings into the given array.
	 * @return The next free index in the array.
	 */
	private static int decodeBlock(String block, int firstLength, int seed, String[] out, int index) {
		int segmentLength = firstLength;
		int position = -1;
		if (block.isEmpty()) return index; while (true) {
			position++;
			char[] chars = block.substring(position, position + segmentLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
				chars[k] = (char) (chars[k] ^ (seed ^ maskAt(k)));
			out[index++] = new String(chars).intern();
			position += segmentLength;
			if (position >= block.length())
				return index;
			segmentLength = block.charAt(position);
		}
	}

	private static int maskAt(int position) {
		switch (position % 7) {
			case 0:
				return 30;
			case 1:
				return 44;
			case 2:
				return 95;
			case 3:
				return 118;
			case 4:
				return 27;
			case 5:
				return 20;
			default:
				return 74;
		}
	}
}
