/*
 * Shows a RebinPanel inside an application-modal dialog and closes itself when the panel reports
 * back through its RebinCallback methods. The constructor builds and displays the window. Because
 * the dialog is modal, setVisible does not return until onDone, onCancel or the window's close box
 * disposes it. The title, the layout constraint and the done message are read from the static
 * strings table, which the static initializer fills when the class loads, before any constructor
 * runs.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class EmbeddedPanelDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, RebinPanel.RebinCallback {

    protected RebinPanel panel;
    protected int mode;

    public EmbeddedPanelDialog(boolean Statics, boolean linearGeometry) {

       // Members
       this.mode = 0;

       try {
           // The dialog passes itself as the callback, so onDone and onCancel below are what end
           // the modal wait.
           this.panel = new RebinPanel(Statics, this, linearGeometry);

           this.getContentPane().setLayout(new BorderLayout());

           this.getContentPane().add(this.panel, strings[2]);

           // configure window -------------------------------------------------------------------

           this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
           this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

           this.setSize(650, 750);
           this.setTitle(strings[0]);
           this.setLocationRelativeTo(null);

           // Blocks here while the modal dialog is open, so the requestFocus that follows runs
           // only after the dialog has been disposed.
           this.setVisible(true);

           this.requestFocus();

       } catch (Exception exception) {
           // Failures are reported rather than thrown, so a caller can get back a dialog that was
           // only partly set up.
           ExceptionMonitor.add(exception);
       }
    }

    public void handleGenericObjectListener(Object source, Object argument) {

    }

    @Override
    public void onCancel(RebinPanel panel) {

        try {
            this.dispose();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void onDone(RebinPanel panel) {

        try {
            System.out.println(strings[1]);
            this.dispose();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {

    }


private static final String[] strings;

// Decodes the string table: length-prefixed chunks, each XOR-masked with a fixed key
static {

    String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    // Length of the first chunk; every later length is read from the blob character that follows
    // the previous chunk.
    char chunkLength = 16;
    // Starts at -1 because the increment at the top of the loop also steps over each length
    // character: with 16, the first chunk spans indexes 0 to 15, index 16 holds the next length,
    // and the next chunk begins at 17.
    int position = -1;
    int key = 11;

    while (!blob.isEmpty()) {

        position++;
        char[] chunk = blob.substring(position, position + chunkLength).toCharArray();

        for (int i = 0; i < chunk.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 39;
                    break;
                case 1:
                    mask = 108;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 43;
                    break;
                case 4:
                    mask = 89;
                    break;
                case 5:
                    mask = 120;
                    break;
                default:
                    mask = 19;
                    break;
            }
            // XOR with the same combined value restores the character, and the mask pattern
            // repeats every seven characters within a chunk.
            chunk[i] = (char) (chunk[i] ^ (key ^ mask));
        }

        // Slots are filled in chunk order; a blob with more than three chunks would overflow the
        // array and fail class initialization.
        decoded[count++] = new String(chunk).intern();

        if ((position += chunkLength) < blobLength) {
            chunkLength = blob.charAt(position);
            continue;
        }

        break;
    }

    strings = decoded;
}

}
