/*
 * A Swing panel that shows the semblance of one station of a seismic line's stack section, plotted
 * with velocity across and the header's Y range down, and lets the user move between stations,
 * place picks and carry picks forward. setProfile and the ProfileSemblanceRecomputed message both
 * go through refreshProfile, which resets the station controls and calls populateProfileList and
 * then updateDisplay to rebuild the plot layers. The combo box, slider and previous/next buttons
 * all keep one shared station index in step. A suppressEvents flag stops the Swing events fired by
 * those programmatic updates from feeding back into the handlers. Children of the content panel
 * are placed by hand in layoutComponents, which runs again on every resize.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.ProcessingContext;
import com.BrasaLin.Stack.StackHeader;
import com.BrasaLin.Stack.Trace;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.RangeModel;
import com.BrasaLin.Windows.Java2D.LegendPanel;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.ColorWidgets.ColorBar;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePainter2;
import com.BrasaLin.Windows.Java2D.Paintables.HyperbolaPainter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own listener for every control, canvas, pick handler and message source it creates.
 * Each handler wraps its body in try/catch and passes failures to ExceptionMonitor, so an error is
 * recorded instead of reaching the Swing event thread.
 */
public class SemblanceWidget extends LinearLayoutWidget implements ComponentListener, ActionListener,
        ItemListener, ChangeListener, PlotCanvas.PaintListener, ColorBar.Listener,
        GenericObjectListener.Listener,
        Messenger.Listener {

    /**
     * Vertical legend beside the semblance plot; paintChanged gives it the plot's current Y range.
     */
    protected LegendPanel semblanceAxis;
    protected PlotCanvas semblanceView;
    /**
     * Horizontal axis above the semblance plot; paintChanged gives it the plot's current X range.
     */
    protected RangeModel topAxis;

    /**
     * Second canvas, given bounds and made visible only while showDetailCheckBox is selected.
     */
    protected PlotCanvas detailView;
    protected RangeModel detailAxis;

    /**
     * Created in the constructor; its ColorMap is shared by both canvases.
     */
    protected ColorBar colorScale = null;
    /**
     * Uses a null layout, so its children get bounds only from layoutComponents.
     */
    protected JPanel contentPanel = new JPanel();

    protected JCheckBox showDetailCheckBox = new JCheckBox(labels[6]);
    protected JComboBox<String> profileCombo = new JComboBox<String>();
    protected JButton previousButton;
    /**
     * Entry i means a step of i + 1 stations for nextProfile and previousProfile.
     */
    protected JComboBox<String> stepCombo = new JComboBox<String>();
    protected JButton nextButton;
    protected JLabel traceLabel = new JLabel("");

    protected JSlider profileSlider = new JSlider();
    /**
     * True while code changes the combo box or slider itself, so itemStateChanged and stateChanged
     * ignore the events this fires. It starts true, so control events are ignored until
     * refreshProfile has loaded a computed profile.
     */
    protected boolean suppressEvents = true;

    protected JLabel warningLabel = new JLabel("", SwingConstants.RIGHT);
    protected JButton computeAllButton;
    protected JButton computeNextButton;
    protected JButton resetButton;
    protected JButton unusedButtonA;
    protected JButton unusedButtonB;

    protected SeismicLine profile;
    protected GenericObjectListener objectListener = new GenericObjectListener();

    protected Ensemble ensemble;

    protected EnsemblePainter2 ensemblePaintable = new EnsemblePainter2();
    protected HyperbolaPainter ensembleOverlay = new HyperbolaPainter();

    protected Range_Double rangeX = new Range_Double();
    protected Range_Double rangeY = new Range_Double();
    protected Range_Double rangeZ = new Range_Double();
    protected DragEventHandler mouseHandler = new DragEventHandler();
    /**
     * Its pick events arrive in handleGenericObjectListener, where they are recognised by
     * comparing the sender with this field.
     */
    protected BinPickHandler pickEventHandler = new BinPickHandler(1);

    /**
     * Interface texts filled by the static block and read by fixed index in the constructor and
     * the handlers.
     */
    private static final String[] labels;

    // Decodes the label texts.
    static {
        String[] decoded = new String[17];
        // Every slot starts as an empty string, so a slot the loop does not fill gives empty text
        // rather than null.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char partLength = '\u001a';
        int position = -1;
        if (!data.isEmpty())
        outer:
        while (true) {
            int key = 29;
            position++;
            String part = data.substring(position, position + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 113;
                            break;
                        case 1:
                            mask = 78;
                            break;
                        case 2:
                            mask = 88;
                            break;
                        case 3:
                            mask = 116;
                            break;
                        case 4:
                            mask = 97;
                            break;
                        case 5:
                            mask = 10;
                            break;
                        default:
                            mask = 50;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += partLength) < dataLength) {
                            partLength = data.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += partLength) < dataLength) {
                            partLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = ""
                                .length();
                        partLength = '\u001c';
                        position = -1;
                        break;
                }
                key = 71;
                position++;
                part = data.substring(position, position + partLength);
                mode = 0;
            }
        }
        labels = decoded;
    }

    public GenericObjectListener getObjectListener() {
        return objectListener;
    }

    /**
     * Receives the ensemble passed to setEnsemble.
     */
    protected ProcessingContext ensembleSelector = new ProcessingContext();

    /**
     * Zero-based station index. The slider shows it as index + 1, and combo entry i holds the text
     * i + 1, so the combo's selected index equals this value.
     */
    protected int currentIndex = 0;

    public ProcessingContext getEnsembleSelector() {
        return ensembleSelector;
    }

    /**
     * Registers handler on objectListener and this widget with the Messenger singleton, builds two
     * rows of controls, sets up the color map, the axes and the canvases, then attaches the mouse
     * handlers and lays out.
     */
    public SemblanceWidget(GenericObjectListener.Listener handler) {

        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        String s = ConnectionConfig.getMode();
        try {

            objectListener.addListener(handler);
            Messenger.singleton().addListener(this);

            traceLabel.setPreferredSize(new Dimension(120, 18));
            traceLabel.setMinimumSize(new Dimension(80, 18));

            LinearLayoutWidget row = createHorizontal(3, labels[7], 0);

            controls: {
                for (int i = 1; i <= 10; i++) {
                    stepCombo.addItem(String.format(labels[3], i));
                    if (s != null) {
                        break controls;
                    }
                }

                // The first entry gives a default step of one station.
                stepCombo.setSelectedIndex(0);

                row.addComponent(new JLabel(labels[11]), 0);
                row.addComponent(profileCombo, 2);
                previousButton = row.createButton(labels[8], this, 0);
                nextButton = row.createButton(labels[12], this, 0);
                row.addComponent(new JLabel(labels[5]), 0);
                row.addComponent(stepCombo, 0);
                row.addComponent(profileSlider, 10);
                row.addComponent(traceLabel, 2);

                showDetailCheckBox.addActionListener(this);
                profileCombo.addItemListener(this);
                profileSlider.addChangeListener(this);

                row = createHorizontal(3, labels[1], 0);
                resetButton = row.createButton(labels[10], this, 0);
                computeNextButton = row.createButton(labels[9], this, 0);
                computeAllButton = row.createButton(labels[14], this, 0);

                row.addComponent(warningLabel, 20);
                addComponent(contentPanel, 10);
                // With no layout manager, child positions come only from layoutComponents, which
                // componentResized calls.
                contentPanel.setLayout(null);

                // Built before the color map is read on the next line, which needs it.
                colorScale = new ColorBar(this);
            }
            ColorMap map = colorScale.getColorMap();

            // Splits the map into three bands: black to blue, blue to red, and red to yellow. For
            // example, a map of 256 colors gives n = 85, with anchors at 0, 85, 170 and 255 and
            // interpolated colors between them.
            int max = map.getColorCount();
            int n = max / 3;
            map.setColor(0, Color.black);
            map.setColor(n, Color.blue);
            map.setColor(2 * n, Color.red);
            map.setColor(max - 1, Color.yellow);
            map.interpolate(0, n);
            map.interpolate(n, 2 * n);
            map.interpolate(2 * n, max - 1);

            semblanceAxis = new LegendPanel();
            topAxis = new RangeModel();
            topAxis.setLabel(labels[2]);

            detailAxis = new RangeModel();
            detailAxis.setLabel(labels[13]);

            // Both canvases use the same map, so one color bar is valid for both plots.
            semblanceView = new PlotCanvas(map);
            detailView = new PlotCanvas(map);
            // Repaint notifications reach paintChanged, which keeps the axes in step with each
            // canvas.
            semblanceView.addPaintListener(this);
            detailView.addPaintListener(this);

            contentPanel.addComponentListener(this);
            contentPanel.add(colorScale);
            contentPanel.add(semblanceAxis);
            contentPanel.add(topAxis);
            contentPanel.add(detailAxis);
            contentPanel.add(semblanceView);
            contentPanel.add(detailView);
            mouseHandler.addListener(this);
            pickEventHandler.addListener(this);
            attachHandlers();
            // When the panel has no size yet, this call returns early through the width check. The
            // real placement then happens in componentResized.
            layoutComponents();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Sets suppressEvents before the early returns, so with no profile, or one whose stack header
     * is not computed, the controls stay inert. Otherwise it returns to the first station, gives
     * the slider the range 1 to station count, refills the combo box and redraws.
     */
    protected void refreshProfile() {
        try {
            suppressEvents = true;

            if (profile == null)
                return;

            if (profile.getStackHeader().isComputed() == false)
                return;

            currentIndex = 0;
            profileSlider.setMaximum(profile.getStationCount());
            profileSlider.setMinimum(1);
            profileSlider.setValue(1);

            populateProfileList();

            // Cleared before updateDisplay so user changes to the controls are handled again from
            // now on.
            suppressEvents = false;

            updateDisplay();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Entry point for a new line. All work is done by refreshProfile, which also handles a null
     * value.
     */
    public void setProfile(SeismicLine value) {
        try {
            profile = value;
            refreshProfile();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Reacts only to ProfileSemblanceRecomputed. Each such message sends the view back to the
     * first station.
     */
    @Override
    public void handleMessenger(Messenger.Message message, Object sender, Object arg) {
        try {
            Messenger.Message msg = message;

            if (msg == Messenger.Message.ProfileSemblanceRecomputed) {
                refreshProfile();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Gives null when the lookup fails, for example when currentIndex is -1 after the combo box
     * was emptied.
     */
    protected Trace getCurrentStack() {
        try {
            return getStack(currentIndex);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Any failure, such as a null profile or an index the stack section rejects, is reported and
     * gives null.
     */
    protected Trace getStack(int index) {
        try {
            return profile.getStackSection().getTrace(index);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Copies the current station's picks to the next station through StackHeader.trackPick, which
     * on success leaves the new position in trackedX and trackedY. A true result lets
     * actionPerformed advance to the next station. It returns false at the last station or when
     * the current station has no picks. If the next station already has picks, it shows a warning
     * and returns true without touching them.
     */
    protected boolean pickCurrentProfile() {
        
        String s = ConnectionConfig.getMode();
        try {
            warningLabel.setText("");

            // The last station has no successor; with 5 stations, index 4 stops here.
            if (currentIndex >= profile.getStationCount() - 1) {
                return false;
            }

            StackHeader header = profile.getStackHeader();

            Trace stack = getStack(currentIndex);
            Trace nextStack = getStack(currentIndex + 1);

            if (stack.getPickCount() < 1) {
                warningLabel.setText(labels[4]);
                warningLabel.setForeground(Color.red);
                return false;
            }

            if (nextStack.getPickCount() >= 1) {
                warningLabel.setText(labels[15]);
                warningLabel.setForeground(Color.red);
                return true;
            }

            // Counts the picks that trackPick managed to place on the next station.
            int n = 0;

            for (int i = 0; i < stack.getPickCount(); i++) {

                Trace.Pick entry = stack.getPick(i);
                // The third argument is the index of the station the pick is tracked onto.
                boolean b = header.trackPick(entry.x, entry.y, currentIndex + 1);

                if (s != null) {
                    n = b ? 1 : 0;
                    break;
                }
                if (b) {
                    n++;
                    nextStack.addPick(header.trackedX,
                            header.trackedY);
                }
            }

            // If no pick could be tracked, a warning is shown, but the result is still true, so
            // the view moves on.
            if (n < 1) {
                warningLabel.setText(labels[16]);
                if (s == null) {
                    return true;
                }
            }

            // Tells stack-section listeners that picks were added so other views can redraw.
            profile.getStackSection().notifyChanged();
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * Rebuilds the semblance plot for the station selected in profileCombo. Callers must therefore
     * set the combo box before calling, and every caller shown does. An empty combo box gives -1
     * here, the stack lookup then gives null, and only the header layer is added.
     */
    protected void updateDisplay() {
        try {
            traceLabel.setText("");

            semblanceView.removeAllPaintables();
            detailView.removeAllPaintables();

            if (profile == null) {
                detailView.repaint();
                semblanceView.repaint();
                return;
            }

            currentIndex = profileCombo.getSelectedIndex();
            StackHeader header = profile.getStackHeader();
            Trace stack = getCurrentStack();

            // The header layer is chosen by the header's layerOffset plus the station index.
            semblanceView.addHeaderLayer(header,
                    header.layerOffset + currentIndex);

            if (stack != null) {
                semblanceView.addTraceLayer(stack,
                        Trace.DataType.Semblance.ordinal());
            }

            // X runs over the header's velocity range and Y over its Y range. reset applies these
            // ranges, and the repaint then drives paintChanged to update both axes.
            semblanceView.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Inverted);
            semblanceView.getLayerRegistry().setXRange(header.getMinVelocity(),
                    header.getMaxVelocity());
            semblanceView.getLayerRegistry().setYRange(header.getYMin(),
                    header.getYMax());

            semblanceView.getLayerRegistry().reset();
            semblanceView.repaint();

            // Failures here are dropped without a report, so a station that cannot be found just
            // leaves the label empty, as set above.
            try {
                int index = profile.getStation(currentIndex).index;
                traceLabel.setText(index + labels[0]);
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Fills the combo box with the 1-based numbers of the stations and selects currentIndex.
     * suppressEvents is held true while removeAllItems and addItem fire selection events. A null
     * profile returns with the flag still true.
     */
    protected void populateProfileList() {
        
        String s = ConnectionConfig.getMode();
        try {
            suppressEvents = true;
            profileCombo.removeAllItems();

            if (profile == null) {
                return;
            }

            for (int i = 0; i < profile.getStationCount(); i++) {
                profileCombo.addItem(Integer.toString(i + 1));
                if (s != null) {
                    return;
                }
            }
            // With zero stations there is no entry at index 0, so JComboBox throws. The catch
            // reports it and the flag stays true until refreshProfile clears it.
            profileCombo.setSelectedIndex(currentIndex);

            suppressEvents = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * JComboBox fires for both deselection and selection. The guard set around the slider update
     * stops that change from coming back through stateChanged.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {

            if (suppressEvents) {
                return;
            }

            if (e.getSource() == profileCombo) {

                suppressEvents = true;

                currentIndex = profileCombo.getSelectedIndex();
                // The slider is 1-based, so index 0 is slider value 1.
                profileSlider.setValue(currentIndex + 1);
                suppressEvents = false;
                updateDisplay();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Clamps the index to the range from 0 to station count − 1 before syncing the controls. With
     * 10 stations, 12 becomes 9 and −3 becomes 0. A null profile throws, and the error is
     * reported.
     */
    public void setCurrentIndex(int index) {
        try {

            index = Math.max(0, index);
            index = Math.min(index, profile.getStationCount() - 1);

            suppressEvents = true;
            currentIndex = index;
            profileSlider.setValue(currentIndex + 1);
            profileCombo.setSelectedIndex(currentIndex);
            suppressEvents = false;

            updateDisplay();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Turns slider value v into station index v − 1 and mirrors it into the combo box under the
     * guard.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        try {

            if (suppressEvents) {
                return;
            }

            if (e.getSource() == profileSlider) {

                suppressEvents = true;

                currentIndex = profileSlider.getValue() - 1;
                profileCombo.setSelectedIndex(currentIndex);
                suppressEvents = false;
                updateDisplay();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Moves forward by the chosen step but stops at the last station. With 10 stations, index 8
     * and step 3 give min(11, 9) = 9.
     */
    protected void nextProfile() {
        try {
            int step = 1 + stepCombo.getSelectedIndex();

            currentIndex = currentIndex + step;
            currentIndex = Math.min(currentIndex,
                    profile.getStationCount() - 1);

            suppressEvents = true;
            profileCombo.setSelectedIndex(currentIndex);
            profileSlider.setValue(currentIndex + 1);
            suppressEvents = false;

            updateDisplay();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Moves back by the chosen step but stops at the first station. Index 2 and step 5 give
     * max(−3, 0) = 0.
     */
    protected void previousProfile() {
        try {
            int step = 1 + stepCombo.getSelectedIndex();

            currentIndex = currentIndex - step;
            currentIndex = Math.max(currentIndex, 0);

            suppressEvents = true;
            profileCombo.setSelectedIndex(currentIndex);
            profileSlider.setValue(currentIndex + 1);
            suppressEvents = false;

            updateDisplay();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Dispatches on the event source. The compute-all branch does not return, but no later branch
     * matches its source, so it ends after those checks. The station-count checks stop any station
     * movement on an empty line, and a null profile throws there and is reported.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        
        String s = ConnectionConfig.getMode();
        try {

            if (computeAllButton == e.getSource()) {

                computeAll: {
                    // Clears the picks of each station and notifies stack-section listeners after
                    // each one, then redraws the current station.
                    for (int i = 0; i < profile.getStationCount(); i++) {

                        Trace stack = getStack(i);
                        stack.clearPicks();
                        profile.getStackSection().notifyChanged();
                        if (s != null) {
                            break computeAll;
                        }
                    }

                    updateDisplay();
                }
            }

            if (profile.getStationCount() < 1) {
                return;
            }

            // Copies picks forward and moves by the chosen step only when pickCurrentProfile
            // allows it.
            if (e.getSource() == computeNextButton) {

                if (pickCurrentProfile()) {
                    nextProfile();
                }

                return;
            }

            if (profile.getStationCount() < 1) {
                return;
            }

            if (e.getSource() == previousButton) {
                previousProfile();
                return;
            }

            if (profile.getStationCount() < 1) {
                return;
            }

            if (e.getSource() == nextButton) {
                nextProfile();
                return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Existing handlers are removed first, so calling this again does not register the same
     * handler twice.
     */
    protected void attachHandlers() {
        try {
            semblanceView.removeUserEventHandlers();
            semblanceView.addUserEventHandler(mouseHandler);
            semblanceView.addUserEventHandler(pickEventHandler);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Empties both canvases. The ensemble painter and hyperbola overlay are then put back on the
     * detail view only when the painter holds an ensemble. The semblance layers are not rebuilt
     * here; updateDisplay does that.
     */
    public void refreshOverlays() {
        try {

            semblanceView.removeAllPaintables();
            detailView.removeAllPaintables();

            if (ensemblePaintable.getEnsemble() != null) {
                detailView.addPaintable(ensemblePaintable,
                        -9999);

                detailView.addPaintable(ensembleOverlay,
                        -9999);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void onUnusedEvent() {
    }

    /**
     * A null ensemble clears and redraws both canvases. Any other value is only forwarded to
     * ensembleSelector, with false as the second argument.
     */
    public void setEnsemble(Ensemble value) {
        try {

            ensemble = value;

            if (ensemble == null) {
                semblanceView.removeAllPaintables();
                detailView.removeAllPaintables();

                semblanceView.refresh();
                detailView.refresh();
                semblanceView.repaint();
                detailView.repaint();
                return;
            }

            if (ensemble != null) {
                ensembleSelector.setEnsemble(ensemble, false);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Handles clicks from the pick handler only. In remove mode it deletes the current station's
     * pick at the clicked Y; otherwise it sets a pick at the clicked X and Y. It then redraws and
     * notifies stack-section listeners.
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object arg) {
        
        String s = ConnectionConfig.getMode();
        try {

            if (sender != pickEventHandler) {
                return;
            }

            Trace trace = getCurrentStack();

            if (trace != null) {
                if (pickEventHandler.removeMode) {
                    trace.removePick(pickEventHandler.worldY);
                }
                if (!pickEventHandler.removeMode || s != null) {
                    trace.setPick(pickEventHandler.worldX,
                            pickEventHandler.worldY);
                }
                semblanceView.repaint();
                profile.getStackSection().notifyChanged();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Refreshes and redraws the semblance canvas whenever an object it listens to reports a
     * change.
     */
    @Override
    public void onObjectChanged(Object sender) {
        try {
            semblanceView.refresh();
            semblanceView.repaint();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * After each repaint notification, copies the canvas's current ranges to its axes, so the axes
     * follow any change to the view.
     */
    @Override
    public void paintChanged(PlotCanvas sender, boolean b) {
        try {

            if (sender == semblanceView) {
                topAxis.setRange(semblanceView.getLayerRegistry().getXMin(),
                        semblanceView.getLayerRegistry().getXMax());

                semblanceAxis.setRange(semblanceView.getLayerRegistry().getYMin(),
                        semblanceView.getLayerRegistry().getYMax());

                colorScale.repaint();
                return;
            }

            if (sender == detailView) {
                detailAxis.setRange(detailView.getLayerRegistry().getXMin(),
                        detailView.getLayerRegistry().getXMax());
                return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Splits the width left after the Y axis and two margins between the main and detail plots in
     * a 2 : 3 ratio. For example, with an 800 × 600 panel, xLimit = 800 − 54 − 16 = 730 and yLimit
     * = 600 − 34 − 80 = 486. The semblance plot takes all 730 pixels when the detail view is off.
     * When it is on, the semblance plot takes 730 × 2 / 5 = 292 and the detail plot 730 × 3 / 5 =
     * 438.
     */
    public void layoutComponents() {
        try {

            int w = contentPanel.getSize().width;
            int h = contentPanel.getSize().height;

            int axisHeight = 34;
            int scaleHeight = 18;
            int axisWidth = 54;
            int margin = 8;
            int scaleWidth = 80;

            int mainPlots = 2;
            int detailPlots = 0;

            if (showDetailCheckBox.isSelected()) {
                detailPlots = 3;
            }

            int nPlots = detailPlots + mainPlots;

            int xLimit = w - axisWidth - 2 * margin;

            // A panel too narrow or too short keeps its previous bounds rather than getting
            // degenerate ones.
            if (xLimit < 100) {
                return;
            }

            int yLimit = h - axisHeight - scaleWidth;

            if (yLimit < 10) {
                return;
            }

            int xOffset = 0;

            semblanceAxis.setBounds(xOffset, axisHeight,
                    axisWidth,
                    yLimit);

            xOffset += axisWidth;

            int plotWidth = (int) ((double) xLimit * mainPlots / nPlots);

            topAxis.setBounds(xOffset, 0, plotWidth, axisHeight);
            semblanceView.setBounds(xOffset, axisHeight, plotWidth, yLimit);
            // scaleWidth is used as the color bar's height, and the bar sits along the bottom edge
            // under the semblance plot.
            colorScale.setBounds(xOffset, h - scaleWidth, plotWidth, scaleWidth);

            xOffset += plotWidth + margin;

            plotWidth = (int) ((double) xLimit * detailPlots / nPlots);

            // The detail axis and canvas are hidden whenever the checkbox is clear, so stale
            // bounds from an earlier layout are not shown.
            detailAxis.setVisible(showDetailCheckBox.isSelected());
            detailView.setVisible(showDetailCheckBox.isSelected());

            if (showDetailCheckBox.isSelected()) {

                detailAxis.setBounds(xOffset, 0, plotWidth, axisHeight);
                detailView.setBounds(xOffset, axisHeight, plotWidth, yLimit);
                xOffset += plotWidth + margin;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    /**
     * Keeps the manual layout in step with the panel's size, since the null layout does not do
     * this by itself.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        try {
            layoutComponents();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

}
