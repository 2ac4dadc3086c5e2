package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.DerivedColumn;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Refraction.DelayTime.DelayTimeConfig;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class DelayParamsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor {
    private static final String[] STRINGS;

    // Decodes the dialog's text table from the packed source strings.
    static {
        String[] texts = new String[13]; java.util.Arrays.fill(texts, "");
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char partLength = '\u0003';
        int position = -1;
        outer:
        while (!source.isEmpty()) {
            int key = 108;
            position++;
            String part = source.substring(position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    int k;
                    switch (n % 7) {
                        case 0: {
                            k = 90;
                            break;
                        }
                        case 1: {
                            k = 12;
                            break;
                        }
                        case 2: {
                            k = 34;
                            break;
                        }
                        case 3: {
                            k = 77;
                            break;
                        }
                        case 4: {
                            k = 99;
                            break;
                        }
                        case 5: {
                            k = 1;
                            break;
                        }
                        default: {
                            k = 20;
                            break;
                        }
                    }
                    chars[n] = (char)(chars[n] ^ (key ^ k));
                }
                final String text = new String(chars).intern();
                texts[count++] = text;
                position += partLength;
                if (stage == 0) {
                    if (position >= sourceLength) {
                        break outer;
                    }
                    partLength = source.charAt(position);
                } else {
                    if (position < sourceLength) {
                        partLength = source.charAt(position);
                        continue outer;
                    }
                    source = "";
                    sourceLength = "".length();
                    partLength = '\u001f';
                    position = -1;
                }
                key = 59;
                position++;
                part = source.substring(position, position + partLength);
                stage = 0;
            }
        }
        STRINGS = texts;
    }
    
    protected RefractionContext            context;
    protected DelayProject                 project;
    protected DelayTimeConfig              delayTimes;
    protected JTextField                   delayField;
    protected JTextField                   widthField;
    protected JTextField                   nameField;
    protected JProgressBar                 progressBar = new JProgressBar();
    protected ComboStringListWrapper       columnCombo;
    protected JButton                      startButton;
    protected JButton                      cancelButton;
    public boolean                         confirmed;
    
    public DelayParamsDialog() {
        this.delayField = new JTextField(STRINGS[0]);
        this.widthField = new JTextField(STRINGS[1]);
        this.nameField = new JTextField(STRINGS[12]);
        this.columnCombo = new ComboStringListWrapper();
        this.startButton = new JButton(STRINGS[5]);
        this.cancelButton = new JButton(STRINGS[10]);
        this.confirmed = false;
        try {
            this.context = RefractionContext.getInstance();
            this.project = this.context.getDelayProject();
            this.delayTimes = this.project.getDelayTimes();
            this.getContentPane().setLayout(new BorderLayout());
            final GridLayoutWidget grid = new GridLayoutWidget(3, null);
            int row = 0;
            grid.addSimple(row++, new JLabel(STRINGS[4]), this.columnCombo);
            grid.addSimple(row++, new JLabel(STRINGS[9]), this.delayField);
            grid.addSimple(row++, new JLabel(STRINGS[3]), this.widthField);
            grid.addSimple(row++, new JLabel(STRINGS[7]), this.nameField);
            final ArrayList<String> colnames = this.context.getTraceTableWrapper().traceTable().columns(STRINGS[6]);
            this.columnCombo.setStringArray(colnames);
            final LinearLayoutWidget horz = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            horz.addComponent(this.startButton, 0);
            horz.addComponent(this.cancelButton, 0);
            horz.addComponent(this.progressBar, 10);
            this.startButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.getContentPane().add(grid, STRINGS[8]);
            this.getContentPane().add(horz, STRINGS[2]);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(2);
            this.pack();
            this.setTitle(STRINGS[11]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception err3) {
            ExceptionMonitor.add(err3);
        }
    }
    
    @Override
    public void setPercentDone(double pd) {
        try {
            pd = Math.max(pd, 0.0);
            pd = Math.min(pd, 99.99);
            this.progressBar.setValue((int)(10.0 * pd));
            this.progressBar.paintImmediately(0, 0, 500, 30);
        }
        catch (Exception err2) {
            ExceptionMonitor.add(err2);
        }
    }
    
    public void setMessage(String message) {
    }
    
    public void handleGenericObjectListener(Object broadcaster, Object obj) {
    }
    
    protected void startJob() {
        try {
            final double width = Tools_Widget.extractDouble(this.widthField, 500.0, 100.0, 2000.0);
            final double delay = Tools_Widget.extractDouble(this.delayField, 140.0, 1.0, 2000.0);
            final String name = this.nameField.getText();
            final String colname = this.columnCombo.getSelectedString();
            final DerivedColumn pass1 = new DerivedColumn(this.context.getTraceTableWrapper().traceTable(), colname, name, delay, width, this.context.createGrid(width, width, width));
            pass1.scan(this.context.getTraceTableWrapper().traceTable(), this);
        }
        catch (Exception err2) {
            ExceptionMonitor.add(err2);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == this.startButton) {
                this.startJob();
                this.confirmed = true;
                this.dispose();
            }
            if (e.getSource() == this.cancelButton) {
                this.dispose();
            }
        }
        catch (Exception err2) {
            ExceptionMonitor.add(err2);
        }
    }
}
