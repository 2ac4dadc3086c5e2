package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Import.ImportParameters;
import com.BrasaLin.Windows.Refraction.GeometrySelector;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportSelectionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener{

	// buttons
	protected	JButton okButton = new JButton(labels[10]);
	protected	JButton cancelButton = new JButton(labels[2]);
	protected	JCheckBox optionCheckBox = new JCheckBox(labels[4]);

	// path chooser
	protected	GeometrySelector	pathChooser = new GeometrySelector(3, GeometrySelector.ProjectType.Statics);

	// project list
	protected 	JList<String>				directoryList = new JList<String>();
	protected	DefaultListModel<String>	directoryListModel = new DefaultListModel<String>();
	protected 	ArrayList<String>			directoryNames = new ArrayList<String>();

	// import action
	protected	ActionManager importAction = null;

	// constructor
	public ImportSelectionDialog() {

		try {
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget linearLayout, linearLayout2;
			JLabel label;

			// path chooser
			linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			label = new JLabel(labels[7]);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			linearLayout.addComponent(label, 0);
			linearLayout.createGapLabel(12);
			linearLayout.addComponent(pathChooser, 0);
			pathChooser.getBroadcaster().addListener(this);

			// project list
			linearLayout.addComponent(new JLabel(labels[12]), 0);
			linearLayout.addComponent(new JScrollPane(directoryList), 10);
			directoryList.addListSelectionListener(this);

			// buttons
			linearLayout2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			linearLayout2.addComponent(okButton, 0);
			linearLayout2.addComponent(cancelButton, 0);
			linearLayout2.addStretch(10);
			linearLayout2.addComponent(optionCheckBox, 0);
			optionCheckBox.setSelected(true);

			// add to content area
			this.getContentPane().add(linearLayout, labels[3]);
			this.getContentPane().add(linearLayout2, labels[1]);

			// form settings
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			this.setSize(350, 600);
			this.setTitle(labels[0]);
			this.setLocationRelativeTo(null);

			// run start-up sequence
			refreshDirectoryList();
			this.setVisible(true);
			this.requestFocus();

		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// refresh directory list
	protected void refreshDirectoryList() {
		try {
			this.directoryListModel.clear();
			this.directoryNames.clear();

			// find all directories under the geometry path
			String geometryPath= SharedApplicationData.staticsProjectPath();
			ArrayList<String> dirs = Tools_FileSystem.subdirectories(geometryPath, false);

			// sort the directories alphabetically
			Collections.sort(dirs);

			// add the lines to the list
			for(int i=0; i<dirs.size(); i++) {

				// check to see if the project path exists
				String projectPath = geometryPath +""+ dirs.get(i);
				boolean tree_exists = Tools_FileSystem.exists_path(projectPath);

				// add the directory name to the list
				if (tree_exists) {
					this.directoryListModel.addElement(dirs.get(i));
					this.directoryNames.add(dirs.get(i));
				}
			}

			// set the list model for the list
			this.directoryList.setModel(directoryListModel);

			// validate the selection
			validateSelection();

		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// handle value change event
	@Override
	public void valueChanged(ListSelectionEvent event) {
		try {

			// validate the selection
			validateSelection();

		}catch(Exception e) { ExceptionMonitor.add(e); }
	}

	// open
	public void open() {
		try {

			// open with the directory list reset
			refreshDirectoryList();
			this.setVisible(true);
			this.requestFocus();

			// enable the ok button if something is highlighted
			validateSelection();

		}catch(Exception e) { ExceptionMonitor.add(e); }
	}

	// enable ok button logic
	protected boolean validateSelection() {
		try {
			this.okButton.setEnabled(false);

			// ensure the path is valid
			if(!this.pathChooser.hasValidSelection()) { return false; }

			// get the list selection
			int[] ix = directoryList.getSelectedIndices();
			if(ix == null) { return false; }
			if(ix.length < 1) { return false; }

			// enable the ok button
			this.okButton.setEnabled(true);
			return true;

		}catch(Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// handle generic object listener
	@Override
	public void handleGenericObjectListener(Object destination, Object source) {
		try {

			// validate the selection
			validateSelection();

		}catch(Exception e) { ExceptionMonitor.add(e); }
	}

	// getters
	public ActionManager getImportAction() { return importAction; }
	public String getPath() {
		try {
			return this.pathChooser.getSelectedPath();
		}catch(Exception e) { ExceptionMonitor.add(e); }
		return labels[9];
	}

	// handle action events
	@Override
	public void actionPerformed(ActionEvent event) {
		try {

			// handle ok button pressed
			if(event.getSource() == okButton) {
				if(!validateSelection()) { return; }

				// create a new import action
				this.importAction = new ActionManager();

				// build the list of paths
				ArrayList<String> paths = new ArrayList<String>();
				int[] ix = directoryList.getSelectedIndices();
				for(int i=0; i<ix.length; i++) {

					String name = directoryNames.get(ix[i]);
					paths.add(name);
				}

				// set the parameters for the import action
				ImportParameters importParameters = new ImportParameters();
				String geometryPath= SharedApplicationData.staticsProjectPath();
				ParameterTree tree = importParameters.parameters;
				tree.string_put(labels[11], geometryPath);
				importParameters.parameters.string_put(labels[5], this.pathChooser.getSelectedPath());
				importParameters.parameters.stringList_put(labels[6], paths);
				importParameters.parameters.bool_put(labels[8], this.optionCheckBox.isSelected());

				// add these parameters to the import action
				this.importAction.addAction(importParameters);

				// dispose the dialog
				dispose();

			// handle cancel button pressed
			}else if(event.getSource() == cancelButton) {

				// just dispose the dialog
				dispose();

			}

		}catch(Exception e) { ExceptionMonitor.add(e); }
	}

	// decoded user interface texts and parameter keys
	private static final String[] labels;
	static {
		String[] decoded = new String[13]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = '3';
		int position = -1;
		int key = 39;
		boolean secondPart = false;
		while (!data.isEmpty()) {
			position++;
			String chunk = data.substring(position, position + chunkLength);
			char[] cs = chunk.toCharArray();
			for(int j=0; j<cs.length; j++) {
				int mask;
				switch(j % 7) {
				case 0: mask = 67; break;
				case 1: mask = 126; break;
				case 2: mask = 39; break;
				case 3: mask = 16; break;
				case 4: mask = 70; break;
				case 5: mask = 37; break;
				default: mask = 108; break;
				}
				cs[j] = (char)(cs[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(cs).intern();
			if((position += chunkLength) < length) {
				chunkLength = data.charAt(position);
				continue;
			}
			if(secondPart) { break; }

			// continue with the second encoded block
			data = "";
			length = data.length();
			chunkLength = '\n';
			position = -1;
			key = 41;
			secondPart = true;
		}
		labels = decoded;
	}

} // top class
