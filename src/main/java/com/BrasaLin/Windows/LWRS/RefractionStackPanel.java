/*
 * Builds a stacked section from a seismic line's stations and shows a chosen saved export as an
 * editable ensemble. setDataSet enables the stack button and fills the combo with export names;
 * each combo change reloads the selected export into the shared pickHolder.ensemble and slot 0 of
 * the view. The stack button runs runStack on the calling thread: each station is loaded, shifted,
 * passed through the worker, stacked against its interpolated semblance, and saved as one new
 * export, after which the combo is refreshed. Messenger and PickingModel broadcasts refresh the
 * button or rebuild the view's handlers, while handler events become PickingModel edits of
 * pickHolder.ensemble.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PickingModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.ProcessingContext;
import com.BrasaLin.Stack.SeismicTraceStack;
import com.BrasaLin.Stack.StackHeader;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CurvePointEditor;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself with the combo, the global Messenger, the PickingModel broadcaster and the five
 * view handlers, so all of their events meet in this one object.
 */
public class RefractionStackPanel extends LinearLayoutWidget implements ComponentListener, ActionListener, ItemListener, ChangeListener, GenericObjectListener.Listener, Messenger.Listener
{
    public GenericObjectListener getListeners(){ return listeners; }
    /**
     * runStack builds its own local ProcessingContext, so stacking never touches the instance
     * returned here.
     */
    public ProcessingContext getStacker(){ return stacker; }

    /**
     * Shared holder whose ensemble each redraw replaces; the edit handlers read it, and it is null
     * when there is no data set or the load fails.
     */
    protected SemblanceWorkspace.EnsembleHolder pickHolder;
    protected JButton  stackButton;
    protected ComboStringListWrapper pickCombo = new ComboStringListWrapper();
    protected JProgressBar progressBar = new JProgressBar();
    protected EnsemblePanel ensembleView;
    protected EnsembleOptionsWidget title;
    protected SeismicLine dataSet;
    protected EnsembleWorker_Sequence worker;
    protected CurvePointEditor pickHandler = new CurvePointEditor();
    protected DragEventHandler pointHandler = new DragEventHandler();
    protected BinPickHandler primaryHandler = new BinPickHandler(1);
    protected DragEventHandler rangeHandler = new DragEventHandler();
    protected BinPickHandler secondaryHandler = new BinPickHandler(2);
    protected GenericObjectListener listeners = new GenericObjectListener();
    protected ProcessingContext stacker = new ProcessingContext();

    protected int counter = 0;

    /**
     * Exceptions are reported to ExceptionMonitor instead of thrown, so a failure partway leaves a
     * partly built panel.
     */
    public RefractionStackPanel(SemblanceWorkspace.EnsembleHolder _pickHolder,
                                GenericObjectListener.Listener _listener,
                                EnsembleWorker_Sequence _worker)
    {
        super(Direction.Vertical, 3, null);
        try
        {
            pickHolder = _pickHolder;
            worker = _worker;
            listeners.addListener(_listener);
            // Subscribes to the global Messenger so handleMessenger hears
            // ProfileSemblanceRecomputed.
            Messenger.singleton().addListener(this);

            LinearLayoutWidget h1 = createHorizontal(3, null, 0);
            {
                stackButton = h1.createButton(strings[11], this, 0);
                // Stays disabled until setDataSet supplies a non-null line.
                stackButton.setEnabled(false);
                h1.addComponent(progressBar, 10);
                h1.addComponent(new JLabel(strings[5]), 0);
                h1.addComponent(pickCombo, 2);
                pickCombo.listener().addListener(this);
                // Pick-mode changes arrive in handleGenericObjectListener with the model as
                // sender, which rebuilds the view's handlers.
                PickingModel.getInstance().getBroadcaster().addListener(this);
            }

            title = new EnsembleOptionsWidget(strings[13]);
            ensembleView = new EnsemblePanel(4);
            {
                ensembleView.setVisibleCount(1);
                ensembleView.setDisplayMode(EnsembleDisplayMode.TraceHeader);
                ensembleView.setSlotType(0, EnsembleDisplayMode.TraceHeader);
                ensembleView.setScaleModes(0, 1);
                ensembleView.setLabelVisible(false);
                ensembleView.setPaintStyle(true, Color.BLACK, 2);
                ensembleView.setSource(title);
                ensembleView.setSlotType(0, EnsembleDisplayMode.TraceHeader);
                ensembleView.setSlotType(1, EnsembleDisplayMode.TraceHeader);
                addComponent(ensembleView, 10);
                pickHandler.addListener(this);
                primaryHandler.addListener(this);
                rangeHandler.addListener(this);
                secondaryHandler.addListener(this);
                pointHandler.addListener(this);
            }

            // Runs last, because handlers can only be installed once ensembleView exists.
            updateEnsembleHandlers();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Clears the view's slots, installs handlers on slot 0 according to the current pick mode and
     * the owner name, then calls refreshSlots so the view picks them up.
     */
    protected void updateEnsembleHandlers()
    {
        String user = SemblanceWorkspace.getOwnerName();

        try
        {
            ensembleView.resetSlots();

            PickingModel picking = PickingModel.getInstance();
            // True only for the three control-point modes (add, kill, select).
            boolean mode = (picking.pickMode == PickingModel.PickMode.ControlPointAdd) ||
                    (picking.pickMode == PickingModel.PickMode.ControlPointKill) ||
                    (picking.pickMode == PickingModel.PickMode.ControlPointSelect);

            if(mode)
            {
                ensembleView.setSlotHandler(0, pickHandler);
                if(user != null)
                    ensembleView.setSlotHandler(0, primaryHandler);
            }
            else
                ensembleView.setSlotHandler(0, primaryHandler);

            ensembleView.setSlotHandler(0, secondaryHandler);
            ensembleView.setSlotHandler(0, rangeHandler);
            ensembleView.setSlotHandler(0, pointHandler);
            ensembleView.refreshSlots();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    protected void redrawEnsemble()
    {
        try
        {
            // Cleared first, so that when there is no data set or the load fails, the edit
            // handlers find null and not a stale ensemble.
            pickHolder.ensemble = null;
            if(dataSet == null) return;

            // Loads whichever export the combo currently selects.
            pickHolder.ensemble = dataSet.loadExport(pickCombo.getSelectedString());
            if(pickHolder.ensemble != null)
            {
                EnsembleFirstBreakPickPlotData plotData = pickHolder.ensemble.pickPlotData();
                // Adds a green filled-oval series of size 7 for header key strings[7], the same
                // key that applyPointSelection adds to the dictionary, so point picks are drawn.
                plotData.add(strings[7], Color.green, 7, Java2D_PointSymbol.FilledOval);
            }

            // Slot 0 is set even when the ensemble is null, so the view is emptied along with the
            // holder.
            ensembleView.setSlotEnsemble(0, pickHolder.ensemble);
            ensembleView.setDisplayMode(EnsembleDisplayMode.UniformSpacing);
            ensembleView.setRangeStyle(Color.DARK_GRAY, 50.0);
            ensembleView.refreshAll();
            ensembleView.refreshAll();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Disables first so a null data set leaves the button off; otherwise it enables the button and
     * reloads the export list, which also redraws the view.
     */
    protected void updateButtonState()
    {
        try
        {
            stackButton.setEnabled(false);
            if(dataSet == null) return;

            stackButton.setEnabled(true);
            refreshComboItems();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * With a null line the button turns off but the combo and the view keep their old contents,
     * because updateButtonState returns before refreshing.
     */
    public void setDataSet(SeismicLine set)
    {
        try
        {
            dataSet = set;
            stackButton.setEnabled(dataSet != null);
            updateButtonState();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    @Override
    public void handleMessenger(Messenger.Message type, Object sender, Object data)
    {
        try
        {
            // Only this message matters here: the button state and the export list are refreshed
            // after a semblance recompute.
            if(type == Messenger.Message.ProfileSemblanceRecomputed)
                updateButtonState();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Replaces the combo contents with the line's export file names, then redraws for whatever
     * entry the combo now selects.
     */
    protected void refreshComboItems()
    {
        try
        {
            if(dataSet == null) return;

            ArrayList<String> list = dataSet.listExportFiles();
            pickCombo.setStringArray(list);
            redrawEnsemble();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        try {
            redrawEnsemble();
        } catch(Exception e){ ExceptionMonitor.add(e); }
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent)
    {
    }


    /**
     * Creates a new export from the current line. It aborts, with or without a message, if there
     * is no line, the stack section has no non-empty trace, the name is blank or taken, the header
     * is invalid, or a station lacks the required dictionary entry. It blocks the calling thread
     * until all stations are done.
     */
    public void runStack()
    {
        try
        {
            if (dataSet == null) return;

            RefractionContext corrector = RefractionContext.getInstance();

            SeismicTraceStack traces = dataSet.getStackSection();
            int nonEmpty = traces.countNonEmpty();
            if (nonEmpty < 1)
            {
                JOptionPane.showMessageDialog(null, strings[3], "", JOptionPane.ERROR_MESSAGE);
                return;
            }

            String filename = JOptionPane.showInputDialog(null, strings[0], strings[4], JOptionPane.PLAIN_MESSAGE);
            // A cancelled dialog returns null and an empty entry returns ""; both stop here
            // without a message.
            if (filename == null) return;
            if (filename.length() < 1) return;
            // The name is cleaned before the availability check, so the check and the save both
            // use the cleaned name.
            filename = Tools_Strings.removeCrap(filename, true);

            if (!dataSet.isNameAvailable(filename)) {
                JOptionPane.showMessageDialog(null, strings[8], strings[10], JOptionPane.ERROR_MESSAGE);
                return;
            }


            StackHeader header = dataSet.getStackHeader();
            // An invalid header ends the run silently, after the name was already accepted.
            if (!header.isValid()) return;

            double vMin = header.getMinVelocity();
            double vMax = header.getMaxVelocity();
            double vStep = header.getVelocityStep();
            int sampleCount = header.getSampleCount();
            float firstTime = (float) header.getSpacing();
            float sampleInterval = (float) header.getOffset();
            // Resamples the stack section to the header's sampling, so that interpolate(i) below
            // yields traces of sampleCount samples.
            traces.rebuild(firstTime, sampleInterval, sampleCount);

            ProcessingContext stacker = new ProcessingContext();
            Ensemble stackGathers = new Ensemble();

            // The bar counts stations: with 100 stations it runs from 0 to 99, and it is reset to
            // 0 after the save.
            progressBar.setMaximum(dataSet.getStationCount());
            for (int i = 0; i < dataSet.getStationCount(); i++) {
                progressBar.setValue(i);
                // Painted immediately because this loop holds the event thread, so normal repaints
                // would not happen until it ends.
                progressBar.paintImmediately(0, 0, 600, 30);

                Ensemble cmpCorr = new Ensemble();
                dataSet.loadTrace(i, cmpCorr);

                float[] amplitudes;
                // An empty station still gets a zero trace of sampleCount samples, so output trace
                // i always belongs to station i; for example, an empty station 5 becomes an
                // all-zero trace 5.
                if (cmpCorr.traceCount() < 1) amplitudes = new float[sampleCount];
                else {
                    corrector.shiftTraces(cmpCorr, false, false);
                    corrector.ensembleLoaded(cmpCorr);
                    // A station without this header entry aborts the whole run: nothing is saved
                    // and the progress bar keeps its current value.
                    if (!cmpCorr.dictionary().containsEntry(strings[2], strings[14])) {
                        JOptionPane.showMessageDialog(null, strings[9], strings[6], JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // The worker gets a clone, so cmpCorr itself is left as loaded and shifted.
                    Ensemble corrected = worker.work(cmpCorr.clone());
                    // The semblance trace for station i drives the velocity scan between vMin and
                    // vMax in steps of vStep.
                    float[] semblance = traces.interpolate(i);
                    amplitudes = stacker.process(corrected, semblance, firstTime, sampleInterval, vMin, vMax, vStep);
                }

                EnsembleTrace gather = stackGathers.addTrace();
                gather.data().insertArray(amplitudes, sampleCount);
            }

            // Saves the export before resetting the bar and refreshing the combo, so the new
            // export appears in the list.
            dataSet.saveToExport(filename, stackGathers, firstTime, sampleInterval, sampleCount);
            progressBar.setValue(0);
            refreshComboItems();

        } catch (Exception e){
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            // Only the stack button is handled; other action sources are ignored.
            if(stackButton != actionEvent.getSource()) return;
            runStack();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Dispatches on sender identity: combo, then picking model, then point handler, then curve
     * handler. Events from the primary, secondary and range handlers match no branch and are
     * ignored.
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object data) {
        try {

            if(sender == pickCombo)
            {
                redrawEnsemble();
                return;
            }

            if(sender == PickingModel.getInstance())
            {
                updateEnsembleHandlers();
                return;
            }


            PickingModel picking = PickingModel.getInstance();

            if(sender == pointHandler)
            {
                applyPointSelection();
                return;
            }

            if(sender == pickHandler)
            {
                // Only enabled curve edits that actually changed something are applied.
                if(!pickHandler.enabled) return;
                if(!pickHandler.modified) return;
                EnsembleHeaderDictionary dictionary = pickHolder.ensemble.dictionary();
                // Makes sure the curve's header column exists before PickingModel writes the edit
                // into it.
                dictionary.addEntry(strings[12], strings[1], DataType.Float);
                if(picking.applyCurveEdit(pickHandler, pickHolder.ensemble, pickHolder.ensemble))
                    ensembleView.refreshAll();
                return;
            }

        } catch(Exception e){ ExceptionMonitor.add(e); }
    }


    /**
     * Adds the strings[7] column that the green pick series draws, skips digit keys, consumed
     * events and events PickingModel ignores, and repaints only when applyDragEvent reports a
     * change.
     */
    protected void applyPointSelection()
    {
        try
        {
            if(pickHolder.ensemble == null) return;

            EnsembleHeaderDictionary dictionary = pickHolder.ensemble.dictionary();
            dictionary.addEntry(strings[12], strings[7], DataType.Float);

            PickingModel picking = PickingModel.getInstance();
            // VK_0 to VK_9 are the digit keys, codes 48 to 57; a drag made with any of them held
            // returns without editing.
            boolean toggle = (pointHandler.keyCode >= KeyEvent.VK_0) && (pointHandler.keyCode <= KeyEvent.VK_9);
            if(toggle) return;

            if (pointHandler.consumed) return;
            if (picking.isIgnored(pointHandler)) return;

            boolean refit = false;
            // Passes the worker and the view's layer 0 so PickingModel can recompute and draw from
            // the edited ensemble.
            if (picking.applyDragEvent(pointHandler, pickHolder.ensemble, pickHolder.ensemble, worker, true, ensembleView.getLayer(0), true))
                ensembleView.refreshAll();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    @Override
    public void componentShown(ComponentEvent componentEvent)
    {
    }

    @Override
    public void componentHidden(ComponentEvent componentEvent)
    {
    }

    @Override
    public void componentMoved(ComponentEvent componentEvent)
    {
    }

    @Override
    public void componentResized(ComponentEvent componentEvent)
    {
    }

    /**
     * Every label, dialog text and header key in this panel is read from this table by index, so
     * the indexes used above must match the table's order.
     */
    private static final String[] strings;

    // Decodes the packed string table: two packed parts, each entry prefixed by its length
    static
    {
        // Fifteen slots cover indexes 0 to 14, the range used above; filling them first means no
        // entry is ever null.
        String[] decoded = new String[15];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0017';
        int pos = -1;
        int key = 96;
        boolean secondPart = false;
        while(!packed.isEmpty())
        {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            for(int index = 0; index < chars.length; index++)
            {
                int mask;
                switch(index % 7)
                {
                    case 0: mask = 85; break;
                    case 1: mask = 14; break;
                    case 2: mask = 91; break;
                    case 3: mask = 34; break;
                    case 4: mask = 110; break;
                    case 5: mask = 76; break;
                    default: mask = 32; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            if((pos += partLength) < packedLength)
            {
                partLength = packed.charAt(pos);
                continue;
            }
            if(secondPart) break;

            packed = "";
            packedLength = "".length();
            partLength = '\u0015';
            pos = -1;
            key = 66;
            secondPart = true;
        }
        strings = decoded;
    }
}
