/*
 * Collects the inputs for importing a SEG-Y file (a project name, a stack-type choice, the SEG-Y
 * file and a folder) and hands them to an import action. The name widget's and stack choice's
 * broadcasts and the browse button all lead to updateOkState. That method runs every check again
 * and enables OK only when they all pass, while checkFileInput reports its result on the status
 * label. Pressing OK validates once more, copies the field values into a SegyImport2 parameter
 * set, runs it through the Volume singleton and disposes the dialog. Every visible text and
 * parameter key comes from the static string table through s().
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImport2;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Volume.Volume;
import com.BrasaLin.Windows.Shared.FilePickerPanel;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SegyImportDialog extends JDialog
                           implements ActionListener, GenericObjectListener.Listener {
	/**
	 * These field initializers call s(), which reads the static strings array; Java runs static
	 * initialization before any instance initializer, so the table is filled before these buttons
	 * are built.
	 */
	protected JButton                                                       okButton           = new JButton(s(_OkText));
	protected JButton                                                   cancelButton       = new JButton(s(_CancelText));
	protected ProjectNameWidget                                             nameWidget         = new ProjectNameWidget(3);
	protected FilePickerPanel                                               fileWidget;

	protected RadioChoiceWidget                                             stackWidget        = new RadioChoiceWidget(3,s(_StackChoiceTitle));

	protected JTextField                                                    filePathField;
	protected JButton                                                       browseButton;

	protected JLabel                                                        statusLabel        = new JLabel(" ");

	public SegyImportDialog () {
		try {
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);

			layout.addComponent(nameWidget,0);
			layout.addComponent(stackWidget,0);
			stackWidget.getBroadcaster().addListener(this);

			JComponent fileBox = createFilePanel();
			layout.addComponent(fileBox,0);

			// fileWidget must exist before the first updateOkState call below, because that method
			// reads fileWidget.getPath().
			fileWidget = new FilePickerPanel(false,3,s(_FolderPanelTitle),this);
			layout.addComponent(fileWidget,10);
			nameWidget.getListener().addListener(this);

			LinearLayoutWidget buttonBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			buttonBox.addComponent(okButton,0);
			buttonBox.addComponent(cancelButton,0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonBox.addStretch(10);

			getContentPane().add(layout,s(_MainPanelPosition));
			getContentPane().add(buttonBox,s(_ButtonPanelPosition));

			// The first check runs before the dialog is packed, so OK starts in the state the
			// current inputs allow. The check is repeated after sizing and titling.
			updateOkState();

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();

			// Keeps the height pack computed and fixes the width at 650 pixels.
			setSize(650,this.getSize().height);
			setTitle(s(_DialogTitle));
			setLocationRelativeTo(null);

			updateOkState();
		}
		catch (Exception ex) {
                    ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createFilePanel() {
		try {
			LinearLayoutWidget box = new LinearLayoutWidget(
				LinearLayoutWidget.Direction.Vertical,
				3,
				s(_FilePanelTitle)
			);
			LinearLayoutWidget lay = box.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);

			filePathField = lay.createTextField("",null,10);
			filePathField.setEditable(false);

			browseButton = ToolIcons.addButtonToLayout(lay,ToolButtonType.FileOpen,"",this);

			lay = box.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
			lay.addComponent(statusLabel,10);

			return box;
		}
		catch (Exception ex) {
                    ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which writes a red message and
	 * returns false. For example, a path that no longer exists fails the exists_file test and
	 * returns before any Segy_Dictionary is built. Only a full pass sets the blue ready message
	 * and returns true. An exception is reported and also yields false.
	 */
	protected boolean checkFileInput() {
		try {
			String fileName = filePathField.getText();
			statusLabel.setText(" ");

			if (fileName.isEmpty()) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(s(_NoFileSelected));
				return false;
			}

			if (Tools_FileSystem.exists_file(fileName)==false) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(s(_OpenFileError));
				return false;
			}
			Segy_Dictionary segy=new Segy_Dictionary();
			segy.setOpenFileName(fileName);
			if (segy.isFileNameValid()==false){
				statusLabel.setForeground(Color.red);
				statusLabel.setText(s(_InvalidFileName));
				return false;
			}

			// The selected stack choice is compared case-insensitively with the post-stack choice
			// text. The resulting flag tells isValidPostStack which kind of file to expect, and
			// the dictionary's own errorMessage is shown if that test fails.
			boolean stackFile=stackWidget.getSelectedText().equalsIgnoreCase(s(_PostStackChoice));
			boolean validFile=segy.isValidPostStack(stackFile);
			if (validFile==false){
				statusLabel.setForeground(Color.red);
				statusLabel.setText(segy.errorMessage);
				return false;
			}


			statusLabel.setForeground(Color.blue);
			statusLabel.setText(s(_ReadyToBeImported));
			return true;
		}
		catch (Exception ex) {
                        ExceptionMonitor.add(ex);
			return false;
		}
	}

	/**
	 * The dialog is application-modal, so setVisible blocks until it is hidden or disposed. The
	 * state refresh after it runs only then.
	 */
	public void showDialog() {
		try {
			setVisible(true);
			requestFocus();
			updateOkState();
		}
		catch (Exception ex) {
                    ExceptionMonitor.add(ex);
		}
	}

	/**
	 * OK is disabled first so that an exception partway through leaves it disabled, since the
	 * catch returns false without enabling it again. All three tests (name, file, folder path) run
	 * even after one fails, and OK is enabled only if none set enabled to false.
	 */
	protected boolean updateOkState() {
		try {
			statusLabel.setText(" ");
			okButton.setEnabled(false);

			boolean enabled = true;

			if (nameWidget.validateName() == false) enabled = false;
			if (checkFileInput()==false) enabled=false;
			Segy segy = new Segy();
			String fileName = fileWidget.getPath();
			segy.setFileName(fileName);
			if (segy.isFileOK()==false) enabled=false;


			okButton.setEnabled(enabled);
			return enabled;
		}
		catch (Exception ex) {
                    ExceptionMonitor.add(ex);
			return false;
		}
	}

	/**
	 * Both the source and the data are ignored. Any broadcast from a registered source simply
	 * triggers the full validation again.
	 */
	public void handleGenericObjectListener(Object ob,Object data) {
		try {
			updateOkState();
		}
		catch (Exception ex) {
                    ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent ev) {
		try {
			// Each source is tested with a separate if rather than else-if; because an event has
			// one source, at most one branch acts.
			if (ev.getSource() == browseButton) {
				String s = s(_SegyFilterDescription);
				FileNameExtensionFilter filter=new FileNameExtensionFilter(s,
			                 Segy_Dictionary.fileExtensions);

				String fileName=Tools_Chooser.getFileName(s(_ImportSegyOpenDialog),filter);
				// A null file name ends the handler without touching the path field or the OK
				// state.
				if (fileName == null) return;
				filePathField.setText(fileName);
				updateOkState();
			}
			if (ev.getSource() == okButton) {
				// Validation is repeated at click time, so the import starts only if the current
				// name, file and folder still pass. Otherwise the click does nothing beyond
				// refreshing the status.
				if (updateOkState()==false) return;
				SegyImport2 importAction = new SegyImport2();
				// The project path key is filled from the Volume singleton's data path, while the
				// folder key takes the folder picker's path.
				String relativePath = Volume.getInstance().getDataPath();
				importAction.parameters.string_put(s(_StackTypeKey),stackWidget.getSelectedText());
				importAction.parameters.string_put(s(_ProjectPathKey),relativePath);
				importAction.parameters.string_put(s(_ProjectNameKey),nameWidget.getEnteredName());
				importAction.parameters.string_put(s(_SegyFileKey),filePathField.getText());
				importAction.parameters.string_put(s(_FolderKey),fileWidget.getPath());

				// The dialog is disposed only after executeAction returns. If the call throws, the
				// dialog stays open and the exception goes to ExceptionMonitor.
				Volume.getInstance().executeAction(importAction);
				this.dispose();
			}
			if (ev.getSource() == cancelButton)
				dispose();
		}
		catch (Exception ex) {
                    ExceptionMonitor.add(ex);
		}
	}

/**
 * A table of 20 texts read through s(). The index constants below name each slot, and every label,
 * message and parameter key in the dialog is looked up there.
 */
private static final String[] strings;

	// Decodes the string table used for labels, messages and parameter keys.
	static{
	String[] decoded=new String[20];
	java.util.Arrays.fill(decoded,"");
	int count=0;
	String packed="";
	int packedLength="".length();
	char segmentLength='\u0017';
	int pos=-1;
	int key=48;
	boolean secondPart=false;
	while(!packed.isEmpty()){
		pos++;
		char[] chars=packed.substring(pos,pos+segmentLength).toCharArray();
		for(int n=0;n<chars.length;n++){
			int mask;
			switch(n%7){
				case 0: mask=43; break;
				case 1: mask=23; break;
				case 2: mask=23; break;
				case 3: mask=115; break;
				case 4: mask=90; break;
				case 5: mask=17; break;
				default: mask=33; break;
			}
			chars[n]=(char)(chars[n]^(key^mask));
		}
		decoded[count++]=new String(chars).intern();
		if((pos+=segmentLength)<packedLength){
			segmentLength=packed.charAt(pos);
			continue;
		}
		if(secondPart)break;
		packed="";
		packedLength="".length();
		segmentLength='\u0011';
		pos=-1;
		key=98;
		secondPart=true;
	}
	strings=decoded;
	}

/**
 * Returns the table entry for one of the index constants. An index outside 0 to 19 would throw
 * ArrayIndexOutOfBoundsException.
 */
private static  String s(int i){return strings[i];}
private static final int _FolderPanelTitle=0;
private static final int _FilePanelTitle=1;
private static final int _CancelText=2;
private static final int _FolderKey=3;
private static final int _OkText=4;
private static final int _MainPanelPosition=5;
private static final int _ButtonPanelPosition=6;
private static final int _SegyFilterDescription=7;
private static final int _OpenFileError=8;
private static final int _SegyFileKey=9;
private static final int _NoFileSelected=10;
private static final int _DialogTitle=11;
private static final int _InvalidFileName=12;
private static final int _ImportSegyOpenDialog=13;
private static final int _ReadyToBeImported=14;
private static final int _StackTypeKey=15;
private static final int _PostStackChoice=16;
private static final int _ProjectNameKey=17;
private static final int _StackChoiceTitle=18;
private static final int _ProjectPathKey=19;
}
