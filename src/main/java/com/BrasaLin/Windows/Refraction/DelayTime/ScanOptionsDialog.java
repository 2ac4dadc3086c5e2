/*
 * Shows a modal dialog whose four checkboxes choose which invalidation rules a ValueMasker applies
 * to the trace table, then runs that masking with this dialog as its progress monitor. The
 * constructor builds the layout and then blocks in setVisible until the dialog is disposed, so a
 * caller reads completed only after construction returns. actionPerformed keeps Start enabled only
 * while at least one checkbox is ticked, and runs the mask when Start is pressed. setPercentDone
 * drives the progress bar during that run. runScan, reached through handleGenericObjectListener
 * when delayTimes broadcasts, gates Start on the validity of the delay-time layers.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ValueMasker;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Refraction.DelayTime.DelayTimeConfig;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.ColumnPickDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class ScanOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor {
    private static final String[] STRINGS;

    // Decodes the dialog's text table from the packed source strings.
    static {
        // Every slot starts filled, so any index read later is non-null even when the loop below
        // does not reach it.
        String[] texts = new String[12]; java.util.Arrays.fill(texts, "");
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char partLength = '*';
        int position = -1;
        outer:
        while (!source.isEmpty()) {
            int key = 74;
            position++;
            String part = source.substring(position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                // Each character is XORed with key ^ k, where k is chosen by the character's
                // position modulo 7.
                for (int n = 0; n < chars.length; n++) {
                    int k;
                    switch (n % 7) {
                    case 0:
                        k = 98;
                        break;
                    case 1:
                        k = 58;
                        break;
                    case 2:
                        k = 12;
                        break;
                    case 3:
                        k = 108;
                        break;
                    case 4:
                        k = 76;
                        break;
                    case 5:
                        k = 73;
                        break;
                    default:
                        k = 5;
                        break;
                    }
                    chars[n] = (char)(chars[n] ^ (key ^ k));
                }
                String text = new String(chars).intern();
                texts[count++] = text;
                position += partLength;
                // stage 0 marks a second-phase part, and the loop ends once position passes the
                // end of the current source.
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
                    // When the first source runs out, the loop restarts on the second source with
                    // a fresh length and position.
                    source = "";
                    sourceLength = "".length();
                    partLength = ' ';
                    position = -1;
                }
                key = 7;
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
    protected JCheckBox                    allOption;
    protected JCheckBox                    averageOption;
    /**
     * The maximum is set to 1000 in the constructor, matching the tenths-of-a-percent scale used
     * by setPercentDone.
     */
    protected JProgressBar                 progressBar = new JProgressBar();
    protected JCheckBox                    mirrorOption;
    protected JCheckBox                    reverseOption;
    /**
     * Field initializers run after the static block, so STRINGS is already filled when these
     * buttons are labelled.
     */
    protected JButton                      startButton = new JButton(STRINGS[6]);
    protected JButton                      cancelButton = new JButton(STRINGS[4]);
    protected JButton                      pickButton = new JButton(STRINGS[5]);
    /**
     * Set only on the Start path, after masking has run; Cancel and closing the window leave it
     * false.
     */
    public boolean                         completed = false;
    
    public ScanOptionsDialog() {
        try {
            context = RefractionContext.getInstance();
            project = this.context.getDelayProject();
            delayTimes = this.project.getDelayTimes();
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            this.averageOption = new JCheckBox(STRINGS[9]);
            vert.addComponent(this.averageOption, 0);
            this.allOption = new JCheckBox(STRINGS[10]);
            vert.addComponent(this.allOption, 0);
            this.mirrorOption = new JCheckBox(STRINGS[0]);
            vert.addComponent(this.mirrorOption, 0);
            this.reverseOption = new JCheckBox(STRINGS[11]);
            vert.addComponent(this.reverseOption, 0);
            this.averageOption.addActionListener(this);
            this.allOption.addActionListener(this);
            this.mirrorOption.addActionListener(this);
            this.reverseOption.addActionListener(this);
            LinearLayoutWidget horz = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            horz.addComponent(this.cancelButton, 0);
            horz.addComponent(this.startButton, 0);
            horz.addStretch(10);
            horz.addComponent(this.pickButton, 0);
            this.progressBar.setMaximum(1000);
            this.startButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.pickButton.addActionListener(this);
            // Start begins disabled because no checkbox is ticked yet.
            this.startButton.setEnabled(false);
            vert.addComponent(this.progressBar, 0);
            this.getContentPane().add(vert, STRINGS[3]);
            this.getContentPane().add(horz, STRINGS[1]);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // The value 2 is DISPOSE_ON_CLOSE, so closing the window behaves like Cancel.
            this.setDefaultCloseOperation(2);
            // pack runs before setLocationRelativeTo so the dialog's final size is known when it
            // is centred.
            this.pack();
            this.setTitle(STRINGS[8]);
            this.setLocationRelativeTo(null);
            // For an application-modal dialog this call blocks until dispose, so every listener
            // must already be attached.
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception err5) {
            ExceptionMonitor.add(err5);
        }
    }
    
    protected boolean runScan() {
        int[] state = com.BrasaLin.Refraction.RefractionContext.getFlags();
        try {
            this.startButton.setEnabled(false);
            // With no layers there is nothing to validate, and Start stays disabled.
            int numScans = this.delayTimes.getLayerCount();
            if (numScans < 1) {
                return false;
            }
            // Rows are checked from index 1 to count minus 1, so row 0 is never tested; for
            // example, a count of 3 checks rows 1 and 2.
            int index = 1;
            while (index < numScans) {
                boolean ok = this.delayTimes.isRowValid(index);
                if (state == null) {
                    return ok;
                }
                if (!ok) {
                    return false;
                }
                ++index;
                if (state == null) {
                    break;
                }
            }
            // Start is re-enabled only after every checked row has passed.
            this.startButton.setEnabled(true);
            return true;
        }
        catch (Exception err3) {
            ExceptionMonitor.add(err3);
            return false;
        }
    }
    
    @Override
    public void setPercentDone(double pd) {
        try {
            // Clamps to the range 0 to 99.99 before scaling by 10; for example, 45.3 becomes 453
            // and 150 becomes 999, so the bar never reaches its maximum of 1000.
            pd = Math.max(pd, 0.0);
            pd = Math.min(pd, 99.99);
            this.progressBar.setValue((int)(10.0 * pd));
            // Paints synchronously because the mask runs on the event thread inside
            // actionPerformed, where a queued repaint would not show until the run ends.
            this.progressBar.paintImmediately(0, 0, 500, 30);
        }
        catch (Exception err2) {
            ExceptionMonitor.add(err2);
        }
    }
    
    public void setMessage(String message) {
    }
    
    public void handleGenericObjectListener(Object broadcaster, Object obj) {
        try {
            // Broadcasts from any object other than this dialog's delayTimes are ignored.
            if (broadcaster != this.delayTimes) {
                return;
            }
            this.runScan();
        }
        catch (Exception err3) {
            ExceptionMonitor.add(err3);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Recomputed on every action, including checkbox clicks, so Start is enabled exactly
            // when at least one option is ticked.
            this.startButton.setEnabled(this.allOption.isSelected() || this.averageOption.isSelected() || this.reverseOption.isSelected() || this.mirrorOption.isSelected());
            if (e.getSource() == this.pickButton) {
                // Opens the shared column picker; this dialog stays open afterward.
                final ColumnPickDialog picker = ColumnPickDialog.getInstance();
                picker.showDialog(null);
            }
            else if (e.getSource() == this.startButton) {
                final ITraceTable tTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
                final ValueMasker mask = new ValueMasker(tTable, STRINGS[2]);
                // Each checkbox maps to one mask flag: all to invalidateAlways, average to
                // checkDeviation, reverse to invalidateOutsideArea and mirror to
                // invalidateNearEdge.
                mask.invalidateAlways = this.allOption.isSelected();
                mask.checkDeviation = this.averageOption.isSelected();
                mask.invalidateOutsideArea = this.reverseOption.isSelected();
                mask.invalidateNearEdge = this.mirrorOption.isSelected();
                // Runs the masking over the table and reports progress back through
                // setPercentDone.
                mask.mask(tTable, this);
                final PrintStream out = System.out;
                final String string = STRINGS[7];
                // The count is read only after mask returns, so it reflects the whole run.
                final int n = mask.invalidatedCount;
                out.println(String.valueOf(string) + n);
                this.completed = true;
                this.dispose();
            }
            else if (e.getSource() == this.cancelButton) {
                this.dispose();
            }
        }
        catch (Exception err4) {
            ExceptionMonitor.add(err4);
        }
    }
}
