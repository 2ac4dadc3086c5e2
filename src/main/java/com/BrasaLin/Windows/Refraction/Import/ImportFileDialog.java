package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionManager;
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

public class ImportFileDialog
        extends JDialog
        implements ActionListener, GenericObjectListener.Listener
{
    protected JButton             okButton,cancelButton;
    protected FilePickerPanel     pathWidget;
    protected GeometrySelector    staticsWidget;
    protected RadioChoiceWidget   labelWidget;
    protected NumericWidget       numericWidget;

    public ImportFileDialog()
    {  
        okButton = new JButton(labels[11]);
        cancelButton = new JButton(labels[10]);
        staticsWidget = new GeometrySelector(3,GeometrySelector.ProjectType.Statics);
        labelWidget = new RadioChoiceWidget(3,labels[9]);
        numericWidget = new NumericWidget(3);

        try
        {
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
            layoutWidget.addComponent(staticsWidget, 0);
            pathWidget = new FilePickerPanel(false, ExtendedSpacing, labels[1], this);
            layoutWidget.addComponent(pathWidget,0);

            LinearLayoutWidget horzLayout = layoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
            horzLayout.addComponent(labelWidget,10);
            horzLayout.addComponent(numericWidget,10);

            LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,ExtendedSpacing,null);
            buttonBar.addComponent(okButton,0);
            buttonBar.addComponent(cancelButton,0);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            buttonBar.addStretch(10);

            this.getContentPane().add(layoutWidget,labels[6]);
            this.getContentPane().add(buttonBar,labels[0]);

            setModalityType(JDialog.ModalityType.APPLICATION_MODAL);

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setSize(650,getSize().height);
            setTitle(labels[8]);

            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean isInputValid()
    {
        try
        {
            if ( !staticsWidget.hasValidSelection()) return false;
            String filename = pathWidget.getPath();
            if (!Tools_FileSystem.exists_file(filename)) return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    public void handleGenericObjectListener(Object sender, Object data) {}

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            if (actionEvent.getSource()==okButton)
            {
                if ( !isInputValid()) return;

                ActionManager actionManager = new ActionManager();
                TraceImportAction action = new TraceImportAction();
                String staticsPath = SharedApplicationData.staticsProjectPath();

                action.parameters.string_put(labels[5],staticsPath);
                action.parameters.string_put(labels[3],staticsWidget.getSelectedPath());
                action.parameters.string_put(labels[7],labelWidget.getSelectedText());
                action.parameters.string_put(labels[2],numericWidget.getValue());
                action.parameters.string_put(labels[4],pathWidget.getPath());
                actionManager.addAction(action);
                dispose();
            }
            if (actionEvent.getSource()==cancelButton)
            {
                dispose();
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
        private static final String labels[];

        private static final int     ExtendedSpacing = 3;

    // Decodes the label table: two segments, each a run of length-prefixed entries.
    static {
        String s[] = new String[12]; java.util.Arrays.fill(s, "");
        int count = 0;
        final String segments[] = { "", "" };
        final char firstLength[] = { '\u0005', '\u0006' };
        final int segmentKey[] = { 120, 16 };
        final int mask[] = { 103, 66, 126, 74, 62, 40, 117 };

        for (int segment = 0; segment < segments.length; segment++) {
            String data = segments[segment];
            int len = firstLength[segment];
            int pos = -1;
            while (!data.isEmpty()) {
                pos++;
                char chars[] = data.substring(pos, pos + len).toCharArray();
                for (int j = 0; j < chars.length; j++)
                    chars[j] ^= (segmentKey[segment] ^ mask[j % 7]);
                s[count++] = new String(chars).intern();
                if ((pos += len) >= data.length()) break;
                len = data.charAt(pos);
            }
        }
        labels = s;
    }
}
