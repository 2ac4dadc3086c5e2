/*
 * Builds a modal dialog for importing a trace project into a selected statics project, and records
 * the user's choices as a TraceImportAction in the public action field. Callers read action after
 * the dialog closes; it stays null unless OK was pressed with valid input. The OK handler puts
 * each choice into the action's parameter map under keys from labels, the table built by the
 * static initializer. isInputValid gates the OK path; reveal shows the same instance again.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Windows.Refraction.GeometrySelector;
import com.BrasaLin.Windows.Shared.FilePickerPanel;
import com.BrasaLin.Windows.Shared.NumericWidget;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportProjectDialog
        extends JDialog
        implements ActionListener, GenericObjectListener.Listener
{
    protected JButton             okButton,cancelButton;
    protected GeometrySelector    staticsWidget;
    protected FilePickerPanel     pathWidget;
    protected JTextField          nameField;
    protected RadioChoiceWidget   labelWidget;
    protected NumericWidget       numericWidget;
    /**
     * Result handed back to the caller: null after construction or Cancel, and set only when OK
     * passes isInputValid.
     */
    public TraceImportAction      action;

    public ImportProjectDialog()
    {
        okButton = new JButton(labels[3]);
        cancelButton = new JButton(labels[11]);
        staticsWidget = new GeometrySelector(3,GeometrySelector.ProjectType.Statics);
        pathWidget = new FilePickerPanel(true, false, 2, labels[0], this);
        nameField = new JTextField("");
        labelWidget = new RadioChoiceWidget(3,labels[6]);
        numericWidget = new NumericWidget(3);
        action = null;

        try
        {
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
            layoutWidget.addComponent(staticsWidget, 0);

            LinearLayoutWidget horzLayout = layoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
            horzLayout.addComponent(labelWidget,10);
            horzLayout.addComponent(numericWidget,10);

            layoutWidget.addComponent(pathWidget,0);

            layoutWidget.addHorzPair(new JLabel(labels[12]),0,
                    nameField,10);

            LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            buttonBar.addComponent(okButton,0);
            buttonBar.addComponent(cancelButton,0);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            buttonBar.addStretch(10);

            this.getContentPane().add(layoutWidget,labels[2]);
            this.getContentPane().add(buttonBar,labels[13]);

            // The modality is set before setVisible, so the later setVisible(true) blocks until
            // dispose() runs.
            setModalityType(JDialog.ModalityType.APPLICATION_MODAL);

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setSize(650,400);
            setTitle(labels[1]);

            setLocationRelativeTo(null);
            // Being application-modal, this call returns only after the dialog is disposed, so the
            // constructor returns with action already settled.
            setVisible(true);
            requestFocus();
            isInputValid();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Re-shows this same dialog, keeping its widget state; like the constructor, setVisible blocks
     * until the dialog closes again.
     */
    public void reveal()
    {
        try
        {
            setVisible(true);
            requestFocus();
            isInputValid();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Input is valid only when the statics selector has a valid selection and the picked path
     * exists; any exception is reported to ExceptionMonitor and counts as invalid.
     */
    protected boolean isInputValid()
    {
        try
        {
            if ( !staticsWidget.hasValidSelection()) return false;
            String filename = pathWidget.getPath();
            if (!Tools_FileSystem.exists_path(filename)) return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    public void handleGenericObjectListener(Object sender, Object data) {}

    /**
     * Returns the selector's current path, which can differ from
     * SharedApplicationData.staticsProjectPath() used in actionPerformed.
     */
    public String getStaticsPath() {
        return staticsWidget.getSelectedPath();
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            if (actionEvent.getSource()==okButton)
            {
                // Invalid input leaves the dialog open with no message, and action keeps its
                // previous value.
                if ( !isInputValid()) return;

                action = new TraceImportAction();
                // The project path comes from shared application state, while the key at labels[4]
                // gets the selector's own path, so both values reach the action.
                String staticsPath = SharedApplicationData.staticsProjectPath();

                action.parameters.string_put(labels[7],nameField.getText());
                action.parameters.string_put(labels[9],staticsPath);
                action.parameters.string_put(labels[4],staticsWidget.getSelectedPath());
                action.parameters.string_put(labels[5],labelWidget.getSelectedText());
                action.parameters.string_put(labels[8],numericWidget.getValue());
                action.parameters.string_put(labels[10],pathWidget.getPath());

                dispose();
            }
            if (actionEvent.getSource()==cancelButton)
            {
                // Clearing action here means a Cancel after an earlier OK shown through reveal
                // still reports cancellation.
                action = null;
                dispose();
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
        private static final String labels[];

    // Decodes the label table: two segments, each a run of length-prefixed entries.
    static {
        // Every slot starts as an empty string, so any index the decoder does not reach reads as
        // "" rather than null.
        String s[] = new String[14]; java.util.Arrays.fill(s, "");
        // count carries on across segments, so the second segment's entries land right after the
        // first's.
        int count = 0;
        final String segments[] = { "", "" };
        final char firstLength[] = { '\u0015', '\u0016' };
        final int segmentKey[] = { 9, 22 };
        final int mask[] = { 75, 78, 89, 118, 45, 69, 27 };

        for (int segment = 0; segment < segments.length; segment++) {
            String data = segments[segment];
            int len = firstLength[segment];
            int pos = -1;
            while (!data.isEmpty()) {
                // pos starts at -1 so the first entry begins at 0; later the increment steps past
                // the length character. With len 21, the entry spans 0 to 20, pos becomes 21, the
                // character there gives the next length, and the next entry starts at 22.
                pos++;
                char chars[] = data.substring(pos, pos + len).toCharArray();
                for (int j = 0; j < chars.length; j++)
                    chars[j] ^= (segmentKey[segment] ^ mask[j % 7]);
                s[count++] = new String(chars).intern();
                // The loop ends when the entry reaches the end of the data; otherwise the
                // character after the entry is read as the next entry's length.
                if ((pos += len) >= data.length()) break;
                len = data.charAt(pos);
            }
        }
        labels = s;
    }
}
