/*
 * Lets the user pick a directory and a list of SEG-Y files in an application-modal dialog, then on
 * OK builds a SegyImportAction from them and hands it to the shared RefractionContext to run. The
 * constructor only lays the dialog out. showDialog resets accepted and shows the dialog, and
 * because the dialog is modal that call blocks until actionPerformed disposes it. importFiles
 * drops any file already listed in the project's records table, and any file Segy does not report
 * as OK. If no file is left, it runs nothing.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Shared.FilePickerPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    /**
     * Taken from RefractionContext.getInstance() in the constructor and used by importFiles to run
     * the action; it stays null if that call throws, since the exception is only logged.
     */
    protected RefractionContext refractionController;

    protected FilePickerPanel      directoryChooser;  // Read/Write
    protected FileListWidget       fileList;          // Read/Write
    protected JButton              okButton;
    protected JButton              cancelButton;
    /**
     * Reset to false by the constructor and by each showDialog call, and set to true by the OK
     * button before the import is attempted, so it records which button closed the dialog; Cancel
     * and the window's close button leave it false.
     */
    public boolean accepted;

    public SegyImportDialog() {

        // Members
        this.okButton = new JButton(strings[2]);
        this.cancelButton = new JButton(strings[9]);
        this.accepted = false;

        try {
            this.refractionController = RefractionContext.getInstance();

            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            // open directory button --------------------------------------------------------

            this.directoryChooser = new FilePickerPanel(false, false, 3, strings[10], this);
            layout.addComponent(this.directoryChooser, 0);

            // file list --------------------------------------------------------------------

            this.fileList = new FileListWidget(strings[0]);
            layout.addComponent(this.fileList, 10);

            // button rows ------------------------------------------------------------------

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(this.okButton, 0);
            buttonLayout.addComponent(this.cancelButton, 0);
            buttonLayout.addStretch(10);

            // event listeners --------------------------------------------------------------

            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);

            this.getContentPane().add(layout, strings[4]);
            this.getContentPane().add(buttonLayout, strings[1]);

            // configure window -------------------------------------------------------------

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

            // pack sizes the window from its components' preferred sizes; it comes before
            // setLocationRelativeTo, which centres the window using its current size.
            this.pack();
            this.setTitle(strings[6]);
            this.setLocationRelativeTo(null);

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }


    ////// Accessors

    public ArrayList<String> getFileNames() {
        return this.fileList.getFileNames();
    }

    public String getDirectory() {
        return this.directoryChooser.getPath();
    }

    /**
     * A modal setVisible(true) returns only after the dialog is hidden or disposed, so when
     * showDialog returns the caller can read accepted, getFileNames and getDirectory; resetting
     * accepted first keeps an earlier OK from carrying over when the dialog is shown again.
     */
    public void showDialog() {

        try {
            this.accepted = false;
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void handleGenericObjectListener(Object source, Object argument) {

    }

    /**
     * Returns true only when at least one file passed the checks and the action went to runAction,
     * false when none passed or any step threw; the directory is stored before filtering and is
     * discarded with the action when nothing is imported.
     */
    protected boolean importFiles() {

        try {
            SegyImportAction importAction = new SegyImportAction();
            String directory = this.directoryChooser.getPath();
            ArrayList<String> files = this.getFileNames();

            // Add the parameters to the action
            importAction.parameters.string_put(strings[3], directory);

            Segy segy;
            ArrayList<String> validFiles = new ArrayList<String>();

            for (String file : files) {

                // See if we already have an entry in the table
                boolean exists = false;
                String path = RefractionContext.getInstance().projectPath() + "";
                Table_Abstract records = Table_Memory.readTable(path, strings[7]);

                int fileNameColumn = records.column_indexOfColumn(strings[11]);
                int filePathColumn = records.column_indexOfColumn(strings[13]);

                for (int i = 0; i < records.row_count(); i++) {

                    // A record's full path is its path column and name column joined with nothing
                    // between them, and the match ignores case: path "/data/" plus name "a.sgy"
                    // gives "/data/a.sgy", which equals a candidate "/DATA/A.SGY".
                    path = records.getString(i, filePathColumn) + "" + records.getString(i, fileNameColumn);

                    if (path.equalsIgnoreCase(file)) {
                        exists = true;
                    }
                }

                segy = new Segy();

                segy.setFileName(file, true);

                if (segy.isFileOK() && !exists) {
                    validFiles.add(file);
                }
            }

            // With an empty selection, or with every file filtered out, an error message box with
            // no parent window is shown and no action runs.
            if (validFiles.size() < 1) {
                JOptionPane.showMessageDialog(null, strings[8], strings[5], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            importAction.parameters.stringList_put(strings[12], validFiles);

            this.refractionController.runAction(importAction);

            return true;

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return false;
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        try {

            // OK runs importFiles synchronously on the event thread while the dialog is still
            // showing, then disposes it whatever importFiles returned, which releases the blocked
            // showDialog call.
            if (event.getSource() == this.okButton) {

                this.accepted = true;
                importFiles();

                // Hide and Dispose window
                dispose();

            }

            // Process Cancel
            if (event.getSource() == this.cancelButton) {
                dispose();
            }

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }


private static final String[] strings;

// Decodes the string table: length-prefixed chunks, each XOR-masked with a per-blob key
static {

    String[] decoded = new String[14]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    // The first blob starts with a 17-character chunk and key 46, and the second with 8 and key
    // 71; each later chunk length is the character right after the previous chunk, which the
    // increment at the loop top steps over.
    char chunkLength = 17;
    int position = -1;
    int key = 46;
    boolean secondBlob = false;

    while (!blob.isEmpty()) {

        position++;
        char[] chunk = blob.substring(position, position + chunkLength).toCharArray();

        for (int i = 0; i < chunk.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 66;
                    break;
                case 5:
                    mask = 24;
                    break;
                default:
                    mask = 43;
                    break;
            }
            // Each character is XORed with the blob's key combined with a mask cycling through
            // seven values by index within the chunk; index 8 uses the same mask as index 1
            // because 8 % 7 is 1.
            chunk[i] = (char) (chunk[i] ^ (key ^ mask));
        }

        decoded[count++] = new String(chunk).intern();

        if ((position += chunkLength) < blobLength) {
            chunkLength = blob.charAt(position);
            continue;
        }

        if (secondBlob) {
            break;
        }

        secondBlob = true;
        blob = "";
        blobLength = blob.length();
        chunkLength = 8;
        position = -1;
        key = 71;
    }

    strings = decoded;
}

}
