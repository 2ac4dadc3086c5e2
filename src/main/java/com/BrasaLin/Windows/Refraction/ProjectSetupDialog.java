/*
 * Collects project setup choices in an application-modal dialog. It holds a geometry selector, a
 * directory picker preset to a path from SharedApplicationData, a row with a radio choice and a
 * numeric field, a file list, and OK and Cancel buttons. The constructor builds everything and
 * shows the window, blocking inside setVisible until a button or the close box disposes it. Both
 * buttons route through actionPerformed, while canAccept separately reports whether a valid
 * selection and at least one file are present. Labels, the title and the layout constraints come
 * from a static strings table built when the class loads.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Shared.FilePickerPanel;
import com.BrasaLin.Windows.Shared.NumericWidget;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class ProjectSetupDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    protected GeometrySelector     optionsPanel;
    protected FilePickerPanel      directoryChooser;  // Read/Write
    protected FileListWidget       fileList;          // Read/Write
    protected JButton              okButton;
    protected JButton              cancelButton;
    protected RadioChoiceWidget    leftOption;
    protected NumericWidget        rightOption;

    public ProjectSetupDialog() {

        // Members
        this.okButton = new JButton(strings[2]);
        this.cancelButton = new JButton(strings[1]);

        // Created before the try block, so these widgets exist even when a later layout step fails
        // and is caught.
        this.optionsPanel = new GeometrySelector(3, GeometrySelector.ProjectType.Statics);

        this.fileList = new FileListWidget(strings[8]);

        this.leftOption       = new RadioChoiceWidget(3, strings[5]);
        this.rightOption      = new NumericWidget(3);

        try {
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            String directory;

            // Add the options panel -------------------------------------------------------------

            layout.addComponent(this.optionsPanel, 0);

            // Resolved once at construction, so the picker starts at this path until the user
            // chooses another.
            directory = SharedApplicationData.singleton().homeSubDirectory(strings[6]);

            // open directory button --------------------------------------------------------------

            this.directoryChooser = new FilePickerPanel(true, 3, strings[0], this);
            this.directoryChooser.setPath(directory);
            layout.addComponent(this.directoryChooser, 0);

            // row options ------------------------------------------------------------------------

            LinearLayoutWidget rowOneLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            rowOneLayout.addComponent(this.leftOption, 10);
            rowOneLayout.addComponent(this.rightOption, 10);

            // file list --------------------------------------------------------------------------

            layout.addComponent(this.fileList, 10);

            // button rows ------------------------------------------------------------------------

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(this.okButton, 0);
            buttonLayout.addComponent(this.cancelButton, 0);

            // event listeners --------------------------------------------------------------------

            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);

            buttonLayout.addStretch(10);

            // The main column and the button row go into two BorderLayout regions named by table
            // entries, so those entries must hold valid BorderLayout constraint names or add
            // throws.
            this.getContentPane().add(layout, strings[3]);
            this.getContentPane().add(buttonLayout, strings[4]);

            // configure window -------------------------------------------------------------------

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            this.setSize(650, 700);
            this.setTitle(strings[7]);
            this.setLocationRelativeTo(null);

            // Blocks here until the modal dialog is disposed.
            this.setVisible(true);

            this.requestFocus();

        } catch (Exception exception) {
            // Errors are logged instead of thrown, so construction always returns even if the
            // window never became visible.
            ExceptionMonitor.add(exception);
        }
    }

    ////// Implementation

    protected boolean canAccept() {

        // Returns true only when the geometry selector has a valid selection and the file list
        // holds at least one name; an empty list or any exception gives false.
        try {
            if (!this.optionsPanel.hasValidSelection()) {
                return false;
            }

            if (this.fileList.getFileNames().size() < 1) {
                return false;
            }

            return true;

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return false;
    }

    public void handleGenericObjectListener(Object source, Object argument) {

    }

    @Override
    public void actionPerformed(ActionEvent event) {

        try {

            // Either button disposes the window the same way, which ends the modal wait in the
            // constructor.
            if (event.getSource() == this.okButton) {

                // Hide and Dispose window ----------------------------------------------------------------
                dispose();

            }

            // Process Cancel button pressed
            if (event.getSource() == this.cancelButton) {

                // Hide and Dispose window ----------------------------------------------------------------
                dispose();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }


private static final String[] strings;

// Decodes the string table: length-prefixed chunks, each XOR-masked with a per-blob key
static {

    // Filled with empty strings so unused slots never read as null; at most nine chunks fit across
    // both blobs before the array overflows.
    String[] decoded = new String[9]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    char chunkLength = 27;
    int position = -1;
    // Key for the first blob; the second blob gets its own key and initial chunk length when the
    // first runs out.
    int key = 66;
    boolean secondBlob = false;

    while (!blob.isEmpty()) {

        // Skips the length character in front of each chunk after the first; because position
        // starts at -1, the first chunk begins at index 0.
        position++;
        char[] chunk = blob.substring(position, position + chunkLength).toCharArray();

        for (int i = 0; i < chunk.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 50;
                    break;
                case 4:
                    mask = 105;
                    break;
                case 5:
                    mask = 14;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chunk[i] = (char) (chunk[i] ^ (key ^ mask));
        }

        decoded[count++] = new String(chunk).intern();

        // Moving past the chunk lands on the next length character; reaching the end of the blob
        // falls through to the switch to the second blob.
        if ((position += chunkLength) < blobLength) {
            chunkLength = blob.charAt(position);
            continue;
        }

        // The flag lets the loop run through exactly two blobs before it stops.
        if (secondBlob) {
            break;
        }

        // Resets position to -1 and loads the second blob's own first length and key, so its
        // chunks decode independently of the first.
        secondBlob = true;
        blob = "";
        blobLength = blob.length();
        chunkLength = 53;
        position = -1;
        key = 26;
    }

    strings = decoded;
}

}
