/*
 * Runs a refraction QC analysis for the current ensemble and plots its header values and the
 * resulting velocity semblance grid. Pressing the run button clears the plots and reads one header
 * value per trace into headerValues, which are checked against a range. If they pass, the code
 * asks for time, offset and velocity-step parameters, configures the shared ComputeHvaAction and
 * submits it through RefractionContext. The widget listens on the Messenger singleton and draws
 * the semblance grid on plot layer 2 when an HvaComputed message arrives whose sender is its own
 * action. The valid flag carries the check result from plotHeaderValues to runAnalysis, so the two
 * must run in that order.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.ComputeHvaAction;
import com.BrasaLin.Math.GridLayer;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Tools.RangeValidator;
import com.BrasaLin.Windows.Java2D.GraphWidget;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Shared.InputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class RefractionWidget extends LinearLayoutWidget implements ActionListener, Messenger.Listener{

    /**
     * Supplies the ensemble whose trace headers are read; it may hold a null ensemble, in which
     * case nothing is plotted.
     */
    protected SemblanceWorkspace.EnsembleHolder context;

    protected JButton runButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected JLabel statusLabel = new JLabel("");
    protected SeismicLine seismicData;
    protected EnsembleWorker_Sequence worker;
    protected GraphWidget plot;
    /**
     * One action instance is reused across runs; handleMessenger compares the message sender
     * against it by identity to ignore results from other actions.
     */
    protected ComputeHvaAction qcAction = new ComputeHvaAction();
    /**
     * True only after the header values have been read and have passed the range check;
     * runAnalysis stops when it is false.
     */
    protected boolean valid = false;
    /**
     * Holds one value per trace of the current ensemble and is passed to the action as its
     * reference values.
     */
    protected double[] headerValues;
    protected boolean ready = false;
    protected double[] scratchValues;
    /**
     * Built on the first run and kept, so later runs reopen the same dialog.
     */
    protected InputDialog paramPanel;


    public RefractionWidget(
        SemblanceWorkspace.EnsembleHolder context,
        GenericObjectListener.Listener handler,
        EnsembleWorker_Sequence worker) {

        super(Direction.Vertical, 3, null);

        try {
            this.context = context;
            this.worker = worker;

            LinearLayoutWidget top = createHorizontal(3, null, 0);
            // The button routes through actionPerformed to runAnalysis.
            runButton = top.createButton(strings[4], this, 0);
            top.addComponent(progressBar, 10);
            top.addComponent(statusLabel, 10);

            plot = new GraphWidget(3);
            // Layers 0 and 1 start hidden; the semblance grid goes on layer 2, drawn at scale 2.0.
            plot.setLayerVisible(0, false);
            plot.setLayerVisible(1, false);
            plot.setLayerScale(2, 2.0);
            addComponent(plot, 10);

            // Registration lets handleMessenger receive the HvaComputed broadcast when the
            // submitted action finishes.
            Messenger.singleton().addListener(this);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void handleMessenger(Messenger.Message message, Object sender, Object data) {
        try {
            if (message != Messenger.Message.HvaComputed || sender != qcAction) {
                return;
            }

            float[][] grid = qcAction.getSemblanceGrid();

            // Plot velocity grid.
            double minStep = qcAction.stackProcessor.getMinVelocity();
            double maxStep = qcAction.stackProcessor.getMaxVelocity();
            int stepCount = qcAction.stackProcessor.getVelocityCount();
            // The spacing between velocity samples spans the range over count minus one gaps, e.g.
            // min 1000, max 5000 and 101 velocities give (5000-1000)/100 = 40.
            double velocityStep = (maxStep - minStep) / (stepCount - 1);

            int velocityCount = grid.length;
            GridLayer gridLayer = new GridLayer(grid);
            // Origin and cell size come from the processor's velocity range, so grid cells line up
            // with velocity values instead of sample indices.
            gridLayer.setOrigin(0, minStep);
            gridLayer.setCellSize(1, velocityStep);
            plot.getPlot(2).addPaintable(gridLayer, 1000);
            plot.refresh();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void setSeismicData(SeismicLine seismicData) {
        try {
            this.seismicData = seismicData;
            // Clears the gather and grid drawn for the previous data so they are not shown over
            // the new line.
            plot.clearPlots();
       } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void plotHeaderValues() {
        String wtf = SemblanceWorkspace.getOwnerName();
        try {
            // Both flags are reset before any early return, so a missing line, missing ensemble or
            // failed read leaves valid false.
            valid = false;
            ready = false;

            if (seismicData == null) return;

            Ensemble ensemble = context.ensemble;
            if (ensemble == null) return;

            int minStep = Integer.MAX_VALUE;
            int maxStep = Integer.MIN_VALUE;

            headerValues = new double[ensemble.traceCount()];

            EnsembleHeaderDictionary table = ensemble.dictionary();
            // Header column looked up by the names held in strings[0] and strings[2]; its index is
            // used for every trace.
            int offsetHeader = table.getEntryIndex(strings[0], strings[2]);

            int i=0;
            headerLoop:
            {
                while (i < ensemble.traceCount()) {
                    try {
                        // Any read failure is recorded and ends the method with valid still false,
                        // so no analysis runs on partial data.
                        headerValues[i] = ensemble.trace(i).header().getFloat(offsetHeader);
                    } catch (Exception e) {
                        ExceptionMonitor.add(e);
                        return;
                    }
                    i++;
                    // A set owner name ends the loop and skips validation.
                    if (wtf != null) break headerLoop;
                }

                // Validate values before plotting.
                if (!RangeValidator.getInstance().isValid(headerValues, 0, 200000)) {
                    // Out-of-range values leave valid false, and runAnalysis stops before the
                    // dialog opens.
                    return;
                }

                valid = true;
            }

            // Plot the gather.
            GatherPaintable plottable = new GatherPaintable();
            plottable.setPointCount(headerValues.length);
            
            i=0;
            while (i < ensemble.traceCount()) {
                try {
                	 // X is the trace index and Y the header value, so the gather shows the header
                	 // across the ensemble.
                	 plottable.setX(i, (double) i);
                     plottable.setY(i, headerValues[i]);
                } catch (Exception e) {
                    ExceptionMonitor.add(e);
                    return;
                }
                i++;
                // A set owner name stops after the first point.
                if (wtf != null) return;
            }

            // Added hidden on layer 0, which is itself hidden.
            plottable.visible = false;
            plot.getPlot(0).addPaintable(plottable, 1000);
            plot.refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void runAnalysis() {
        try {
            // Clearing first and then recomputing the header values means a failed check leaves an
            // empty plot rather than stale results.
            plot.clearPlots();
            plotHeaderValues();
            if (!valid) return;

            if (paramPanel == null) {
            	
                paramPanel = new InputDialog(
                        null, strings[11], strings[5], strings[6], strings[7], strings[12], strings[10]);
                // Default field texts come from the string table; the offset start field starts
                // blank.
                paramPanel.setFieldText(0, strings[9]);
                paramPanel.setFieldText(1, strings[1]);
                paramPanel.setFieldText(2, "");
                paramPanel.setFieldText(3, strings[8]);
                paramPanel.setFieldText(4, strings[3]);
            }
        paramPanel.reopen();
            
            // A cancelled dialog submits nothing.
            if (!paramPanel.confirmed) {
                return;
            }
            double startTime = paramPanel.getFieldDouble(0, 3000, 500, 15000);
            double minTime = startTime;
            // The end-time numbers are relative to the start, e.g. a start of 3000 makes them
            // 4000, 3010 and 23000; offsets use the same pattern.
            double endTime = paramPanel.getFieldDouble(1, startTime+1000, startTime+10, startTime+20000);
            double maxTime = endTime;
            double startOffset = paramPanel.getFieldDouble(2, 0, 0, 15000);
            double minOffset = startOffset;
            double endOffset = paramPanel.getFieldDouble(3, startOffset+1000, startOffset+10, startOffset+20000);
            double maxOffset = endOffset;
            double velocityStep = paramPanel.getFieldDouble(4, 25, 5, 50);

            // Send parameters to the action.
            qcAction.stackProcessor.enabled = false;
            qcAction.storeResults = true;
            qcAction.broadcastEnabled = false;
            qcAction.seismicData = seismicData;
            qcAction.referenceValues = headerValues;

            qcAction.stackProcessor.setOffsetRange(minOffset, maxOffset);
            qcAction.stackProcessor.setTimeRange(minTime, maxTime);
            // The velocity count is fixed at 100 here; handleMessenger reads it back to derive the
            // grid cell size.
            qcAction.stackProcessor.setVelocityCount(100);
            qcAction.stackProcessor.setTimeWindow(0, 3000);
            qcAction.stackProcessor.setTimeInterval(8);
            qcAction.stackProcessor.setVelocitySpacing(velocityStep);

            // The worker reads its settings from its widgets before it is handed to the action, so
            // those settings take effect in this run.
            worker.getParametersFromWidgets();
            qcAction.worker = worker;

            // The grid is drawn later by handleMessenger when this action's HvaComputed message
            // arrives.
            RefractionContext.getInstance().runAction(qcAction);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handle button presses.
     * @param event the ActionEvent object.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Only the run button triggers work; other sources are ignored.
            if (event.getSource() == runButton) {
                runAnalysis();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] strings;
    static {
        // Fills the 13-slot string table used for the button label, header lookup and dialog text,
        // starting every slot empty and XOR-decoding packed chunks into successive slots across
        // two blocks with different chunk lengths and keys.
        String[] v = new String[13];
        java.util.Arrays.fill(v, "");
        int count = 0;
        String s = "";
        int z = s.length();
        int n = 5;
        int i = -1;
        int b = 34;
        boolean secondBlock = false;
        while (!s.isEmpty()) {
            i++;
            char[] c = s.substring(i, i + n).toCharArray();
            for (int j = 0; c.length > j; ++j) {
                char t = c[j];
                c[j] = ((char) (t ^ ((b ^ (((j % 7) == 0) ? 37 : (((j % 7) == 1) ? 19
                        : (((j % 7) == 2) ? 53
                                : (((j % 7) == 3) ? 31 : (((j % 7) == 4) ? 21
                                        : (((j % 7) == 5) ? 41 : 107))))))))));
            }
            v[count++] = new String(c).intern();

            if ((i += n) < z) {
                n = s.charAt(i);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Switch to the second packed block.
            secondBlock = true;
            s = "";
            z = s.length();
            n = 14;
            i = -1;
            b = 85;
        }
        strings = v;
    }

}
