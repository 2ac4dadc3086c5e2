/*
 * Builds and runs a Swing split-pane workspace for refraction analysis, with a map of the survey
 * on one side and trace and model plots on the other. Clicks on the map fill the shared `ensemble`
 * with the traces of a shot, a 3D or 2D bin, or a computed grid cell, and `refreshTraces` then
 * plots them together with the shared `refractionModel`. Freehand picks on the trace plot are fed
 * into that model, or into a `TravelTimeModel` while dragging. Export and grid computation scan
 * the trace table on the calling thread and report progress through `setPercentDone` into
 * whichever bar `activeProgress` points at. The constructor must load the model and build the
 * widgets before it draws anything.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceExporter;
import com.BrasaLin.Data.TraceTable.TraceGridBuilder;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TravelTimeModel;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.ParameterSlider;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public
class RefractionPanel extends JSplitPane
implements GenericObjectListener.Listener, IParameterWidgetListener, ActionListener, ITraceTableScannerMonitor {

    /**
     * Map of shot, receiver and model positions; `redrawView` rebuilds its layers and attaches the
     * click and key handlers to it.
     */
    protected PlotPanel sectionView = new PlotPanel(false);
    /**
     * Trace plot for the current ensemble; `refreshTraces` rebuilds it and attaches the freehand
     * tool only when traces exist.
     */
    protected PlotPanel tracePanel = new PlotPanel(false);
    /**
     * Sets the horizontal range of the trace plot in `refreshTraces`, and triggers a trace refresh
     * when changed.
     */
    protected ParameterSlider sourcePicker;
    /**
     * Sets the vertical range of the trace plot in `refreshTraces`.
     */
    protected ParameterSlider receiverPicker;
    protected JButton resetButton;
    protected JTabbedPane tabs = new JTabbedPane();
    /**
     * Filled from freehand samples in `redrawSamples` and drawn in `plotView`; it is separate from
     * the tomography grid returned by `getTomographyModel`.
     */
    protected TravelTimeModel model = new TravelTimeModel();
    /**
     * Created only in 3D mode, so it stays null in 2D, along with `computeButton` and
     * `modelButton`.
     */
    protected LinearLayoutWidget advancedLayout;
    protected JTextField velocityField = new JTextField(STRINGS[10]);
    protected JTextField depthField = new JTextField(STRINGS[27]);
    protected JButton computeButton;
    protected JButton modelButton;
    protected JProgressBar computeProgress = new JProgressBar();
    protected JRadioButton interactiveRadio = new JRadioButton(STRINGS[15]);
    protected JRadioButton sweepRadio = new JRadioButton(STRINGS[2]);
    protected JRadioButton singleRadio = new JRadioButton(STRINGS[17]);
    protected ButtonGroup modeGroup = new ButtonGroup();
    protected JCheckBox reverseCheck = new JCheckBox(STRINGS[40]);
    protected JTextField widthField = new JTextField(STRINGS[44]);
    protected JButton exportButton;
    protected ComboStringListWrapper exportColumnCombo;
    protected JProgressBar exportProgress = new JProgressBar();
    /**
     * Points at `exportProgress` or `computeProgress` only while a scan runs; null means progress
     * callbacks are ignored.
     */
    protected JProgressBar activeProgress;
    /**
     * Index 0 holds a fixed entry, and indexes 1 to 10 hold the odd kernel sizes 3 to 21; the
     * selected index, not the size, is what gets passed on.
     */
    protected JComboBox<String> binCombo = new JComboBox<>();
    protected ComboStringListWrapper displayColumnCombo;
    /**
     * Both point layers stay null if `loadLayers` fails, and `redrawView` skips null layers.
     */
    protected com.BrasaLin.Windows.Java2D.Paintables.PointPaintable basemapLayer = null;
    protected com.BrasaLin.Windows.Java2D.Paintables.PointPaintable overlayLayer = null;
    protected com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler clickHandler;
    protected com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler keyHandler;

    /**
     * Column whose values supply the trace plot's Y axis; set in the constructor and replaced
     * whenever the display combo changes.
     */
    protected String selectedColumn = "";
    /**
     * Shared trace collection: `handleClick` and `runComputation` fill or clear it, and
     * `refreshTraces` draws it.
     */
    protected Ensemble ensemble = new Ensemble();
    protected com.BrasaLin.Windows.Java2D.Paintables.TracePaintable traceLayer;
    protected com.BrasaLin.Windows.Java2D.Paintables.GuideLinePaintable guideLayer;
    /**
     * Freehand tool on the trace plot; its sampled points feed both `model` (while dragging) and
     * `refractionModel` (on release).
     */
    protected com.BrasaLin.Windows.Java2D.UserEventHandler.FreehandTool sampleHandler;
    protected com.BrasaLin.Refraction.RefractionModel refractionModel;
    /**
     * World position of the last map click, snapped to the picked model point in single-shot mode.
     */
    protected double clickX;
    protected double clickY;
    /**
     * Controls the vertical range of `plotView` through `handleGenericObjectListener`.
     */
    protected ParameterSlider minBoundPicker;
    /**
     * Controls the horizontal range of `plotView` through `handleGenericObjectListener`.
     */
    protected ParameterSlider maxBoundPicker;
    protected com.BrasaLin.Windows.Java2D.PlotPanel plotView = new com.BrasaLin.Windows.Java2D.PlotPanel(false);
    private static final String[] STRINGS;

    // Decodes the string table used by the user interface.
    static {
        // All 53 slots are filled before decoding, so no index into the table is ever null.
        String[] decoded = new String[53]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = 'H';
        int position = -1;
        // Each pass cuts one chunk whose length is the character just before it, and decodes it in
        // place.
        if (data.isEmpty()) { STRINGS = decoded; } else outer: while (true) {
            int key = 91;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        // Mode -1 stores the chunk and moves on through the first run of chunks;
                        // at the end of that run the loop switches to a second run with key 21 and
                        // mode 0, which assigns the table and stops when it is used up.
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0010';
                                position = -1;
                                break;
                        }
                        key = 21;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    // The mask repeats every seven positions and is combined with the current key,
                    // so the same character decodes differently at different offsets.
                    switch (index % 7) {
                        case 0:
                            mask = 20;
                            break;
                        case 1:
                            mask = 73;
                            break;
                        case 2:
                            mask = 41;
                            break;
                        case 3:
                            mask = 27;
                            break;
                        case 4:
                            mask = 75;
                            break;
                        case 5:
                            mask = 51;
                            break;
                        default:
                            mask = 110;
                            break;
                    }
                    chars[index] = (char) (current ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Loads the model before building the widgets, because the model tabs are handed
     * `refractionModel`. The right side is built first, creating the pickers and the trace panel,
     * and then the left side, creating the mode radios, `gridLayout` and the map handlers. The
     * point layers are loaded before `redrawView`, so they appear in the first drawing, and
     * `redrawView` needs `clickHandler` and `keyHandler` to exist already. A failure at any step
     * is reported and the remaining steps are skipped.
     */
    public
    RefractionPanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);
        traceLayer = new com.BrasaLin.Windows.Java2D.Paintables.TracePaintable();
        guideLayer = new com.BrasaLin.Windows.Java2D.Paintables.GuideLinePaintable();
        sampleHandler = new com.BrasaLin.Windows.Java2D.UserEventHandler.FreehandTool();
        refractionModel = new com.BrasaLin.Refraction.RefractionModel();
        try {
            com.BrasaLin.Refraction.RefractionContext inst = com.BrasaLin.Refraction.RefractionContext.getInstance();
            refractionModel.load(inst.modelPath());
            selectedColumn = STRINGS[38];
            JComponent view = createSplitTop();
            setRightComponent(view);
            JComponent bot = createSplitPanel();
            setLeftComponent(bot);
            loadLayers();
            redrawView();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Puts the tabbed trace and model views on the left of an inner split and the sampled-model
     * plot with its range pickers on the right; returns null after reporting any failure.
     */
    protected
    JComponent createSplitTop() {
        try {
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            JComponent top = createTabs();
            split.setLeftComponent(top);
            JComponent bot = createPlotControls();
            split.setRightComponent(bot);
            split.setOneTouchExpandable(true);
            return split;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Adds two range pickers above `plotView`, registering this panel so that their changes reach
     * `handleGenericObjectListener`.
     */
    protected
    JComponent createPlotControls() {
        try {
            LinearLayoutWidget top = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget cntls = top.createHorizontal(0, null, 0);
            minBoundPicker = new ParameterSlider(STRINGS[7], STRINGS[42]);
            minBoundPicker.getListeners().addListener(this);
            cntls.addComponent(minBoundPicker, 2);
            maxBoundPicker = new ParameterSlider(STRINGS[33], STRINGS[13]);
            maxBoundPicker.getListeners().addListener(this);
            cntls.addComponent(maxBoundPicker, 2);
            plotView.setToolbarVisible(false);
            top.addComponent(plotView, 10);
            return top;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Builds the first tab: the range pickers, the reverse and width inputs, and the export
     * controls above `tracePanel`. Two more tabs show the same `refractionModel` in velocity and
     * time views.
     */
    protected
    JComponent createTabs() {
        try {
            LinearLayoutWidget top = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget cntlsLayout = top.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            sourcePicker = new ParameterSlider(STRINGS[51], STRINGS[48]);
            sourcePicker.getListeners().addListener(this);
            receiverPicker = new ParameterSlider(STRINGS[37], STRINGS[16]);
            receiverPicker.getListeners().addListener(this);
            cntlsLayout.addComponent(sourcePicker, 0);
            cntlsLayout.addComponent(receiverPicker, 0);
            LinearLayoutWidget vert2 = cntlsLayout.createVertical(0, STRINGS[20], 0);
            vert2.addComponent(reverseCheck, 0);
            JLabel widthLabel = new JLabel(STRINGS[3]);
            vert2.addHorzPair(widthLabel, 0, widthField, 10);
            vert2.addStretch(10);
            // Both reverse and width actions go to `actionPerformed`, which copies them into
            // `refractionModel` and repaints only the trace plot.
            reverseCheck.addActionListener(this);
            widthField.addActionListener(this);
            vert2 = cntlsLayout.createVertical(0, STRINGS[31], 0);
            exportButton = vert2.createButton(STRINGS[43], this, 0);
            JLabel columnLabel = new JLabel(STRINGS[41]);
            exportColumnCombo = createColumnCombo();
            vert2.addHorzPair(columnLabel, 0, exportColumnCombo, 10);
            vert2.addComponent(exportProgress, 0);
            // The bar runs from 0 to 1000 because `setPercentDone` multiplies a 0 to 100 progress
            // value by 10.
            exportProgress.setMaximum(1000);
            exportProgress.setMinimum(0);
            vert2.addStretch(10);
            cntlsLayout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(cntlsLayout, -2, null, true);
            tracePanel.setAxesVisible(true, true);
            tracePanel.setToolbarVisible(false);
            sampleHandler.addListener(this);
            // Broadcasting on move makes the listener fire while dragging, which is what lets
            // `redrawSamples` follow the cursor.
            sampleHandler.broadcastOnMove = true;
            top.addComponent(tracePanel, 10);
            tabs.addTab(STRINGS[22], top);
            tabs.addTab(STRINGS[28], new RefractionModelPanel(refractionModel, RefractionModelPanel.ViewMode.Velocity));
            tabs.addTab(STRINGS[11], new RefractionModelPanel(refractionModel, RefractionModelPanel.ViewMode.Time));
            return tabs;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Places the options panel above the map panel, with a 300 by 300 minimum size so that the
     * left side cannot collapse.
     */
    protected
    JComponent createSplitPanel() {
        try {
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            split.setMinimumSize(new Dimension(300, 300));
            split.setPreferredSize(new Dimension(300, 300));
            JComponent top = createOptionsPanel();
            split.setTopComponent(top);
            JComponent bot = createBottomPanel();
            split.setBottomComponent(bot);
            return split;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Creates the map and reset button; the click and key handlers created here are attached to
     * the map canvas later by `redrawView`, not here.
     */
    protected
    JComponent createBottomPanel() {
        try {
            LinearLayoutWidget top = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            top.createLabel(STRINGS[49], 2, 0);
            top.createLabel(STRINGS[50], 2, 0);
            sectionView.setAxesVisible(false, false);
            sectionView.setToolbarVisible(false);
            top.addComponent(sectionView, 10);
            LinearLayoutWidget cntls = top.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            resetButton = cntls.createButton(STRINGS[52], this, 0);
            cntls.addStretch(10);
            clickHandler = new com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler(1);
            clickHandler.addListener(this);
            keyHandler = new com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler();
            keyHandler.addListener(this);
            return top;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected
    JComponent createEmptyPanel() {
        try {
            LinearLayoutWidget top = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            return top;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Builds the mode radios, the 3D-only grid computation controls and the binning controls. The
     * interactive mode is enabled and preselected only in 3D with a grid that reports ready after
     * `load`; otherwise the single-shot mode is preselected. The binning widgets are disabled
     * while interactive mode is selected, since that mode takes its traces from the grid instead.
     */
    protected
    JComponent createOptionsPanel() {
        try {
            LinearLayoutWidget top = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget vert = top.createVertical(3, STRINGS[36], 0);
            vert.addComponent(interactiveRadio, 0);
            vert.addComponent(sweepRadio, 0);
            vert.addComponent(singleRadio, 0);
            // The grid must be loaded before its `ready` flag is read on the next lines.
            getTomographyModel().load();
            boolean is3D = com.BrasaLin.Refraction.RefractionContext.getInstance().is3D();
            boolean isEnabled = is3D && getTomographyModel().ready;
            interactiveRadio.setEnabled(isEnabled);
            interactiveRadio.setSelected(isEnabled);
            singleRadio.setSelected(!isEnabled);
            if (com.BrasaLin.Refraction.RefractionContext.getInstance().is3D()) {
                advancedLayout = top.createVertical(0, STRINGS[32], 0);
                GridLayoutWidget vGrid = advancedLayout.createGridLayoutWidget(3, 0);
                vGrid.addSimple(0, new JLabel(STRINGS[9]), velocityField);
                vGrid.addSimple(1, new JLabel(STRINGS[6]), depthField);
                computeButton = advancedLayout.createButton(STRINGS[19], this, 0);
                modelButton = advancedLayout.createButton(STRINGS[26], this, 0);
                advancedLayout.addComponent(computeProgress, 0);
                computeProgress.setMaximum(1000);
                computeProgress.setMinimum(0);
            }
            interactiveRadio.addActionListener(this);
            sweepRadio.addActionListener(this);
            singleRadio.addActionListener(this);
            // The group keeps exactly one mode selected, which the branches in `handleClick` rely
            // on.
            modeGroup.add(interactiveRadio);
            modeGroup.add(sweepRadio);
            modeGroup.add(singleRadio);
            if (com.BrasaLin.Refraction.RefractionContext.getInstance().is3D())
                gridLayout = top.createGridLayoutWidget(0, STRINGS[46], 0);
            else gridLayout = top.createGridLayoutWidget(0, 0);
            binCombo.addItem(STRINGS[1]);
            if (com.BrasaLin.Refraction.RefractionContext.getInstance().is3D()) {
                for (int i = 1; i < 11; i++) {
                    // For example, i = 1 gives 3 and i = 10 gives 21; the 3D format uses the size
                    // twice, for both bin directions.
                    int kSize = 2 * i + 1;
                    String itemStr = String.format(STRINGS[39], kSize, kSize);
                    binCombo.addItem(itemStr);
                }
            } else {
                for (int i = 1; i < 11; i++) {
                    int kSize = 2 * i + 1;
                    String itemStr = String.format(STRINGS[47], kSize);
                    binCombo.addItem(itemStr);
                }
            }
            // Index 2 is the second size entry, the one built with size 5.
            binCombo.setSelectedIndex(2);
            displayColumnCombo = createColumnCombo();
            gridLayout.addSimple(0, new JLabel(STRINGS[18]), binCombo);
            gridLayout.addSimple(1, new JLabel(STRINGS[8]), displayColumnCombo);
            Tools_Widget.setEnabled(gridLayout, !interactiveRadio.isSelected(), true);
            top.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(top, -2, null, true);
            return top;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected GridLayoutWidget gridLayout;

    /**
     * Lists the trace table's columns in a combo and registers this panel as its listener; it
     * returns null after reporting any failure.
     */
    protected
    ComboStringListWrapper createColumnCombo() {
        try {
            ComboStringListWrapper colCombo = new ComboStringListWrapper(STRINGS[34]);
            com.BrasaLin.Refraction.RefractionContext inst = com.BrasaLin.Refraction.RefractionContext.getInstance();
            ITraceTable tt = inst.getTraceTableWrapper().traceTable();
            ArrayList<String> columns = tt.columns(STRINGS[23]);
            colCombo.setStringArray(columns);
            colCombo.listener().addListener(this);
            return colCombo;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Returns the context's shared grid on each call, or null after reporting a failure; several
     * methods call it repeatedly rather than holding the result.
     */
    protected
    com.BrasaLin.Windows.Java2D.Paintables.TraceGrid getTomographyModel() {
        try {
            return com.BrasaLin.Refraction.RefractionContext.getInstance().getTraceGrid();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Passes the name to the model's source-file reader; failures are only reported.
     */
    public void
    setPrimaryLayer(String layerName) {
        try {
            refractionModel.readSourceFile(layerName);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Passes the name to the model's receiver-file reader; failures are only reported.
     */
    public void
    setSecondaryLayer(String layerName) {
        try {
            refractionModel.readReceiverFile(layerName);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Saves before loading so that the context's travel-time model reads this panel's latest edits
     * from the same path.
     */
    public void
    reloadModel() {
        try {
            com.BrasaLin.Refraction.RefractionContext inst = com.BrasaLin.Refraction.RefractionContext.getInstance();
            refractionModel.save(inst.modelPath());
            inst.getTravelTimeModel().load(inst.modelPath());
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected
    JdbcDatabase2 getDatabase() {
        try {
            return com.BrasaLin.Refraction.RefractionContext.getInstance().getJdbcDatabase();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Empties the grid and drops back to single-shot mode, re-enabling the binning widgets,
     * because an empty grid cannot serve interactive mode.
     */
    protected
    void resetSimulation() {
        try {
            getTomographyModel().clearEntries();
            interactiveRadio.setEnabled(false);
            interactiveRadio.setSelected(false);
            // Runs after the radio is deselected, so this always enables the widgets.
            Tools_Widget.setEnabled(gridLayout, !interactiveRadio.isSelected(), true);
            singleRadio.setSelected(true);
            redrawView();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * A progress of 42.5 sets the bar to 425 out of 1000. The bar is painted immediately because
     * scans run synchronously on the event thread, where a normal repaint would wait until the
     * scan ends.
     */
    @Override
    public
    void setPercentDone(double progress) {
        try {
            if (activeProgress != null) {
                System.out.println(STRINGS[4] + progress);
                activeProgress.setValue((int) (10. * progress));
                activeProgress.paintImmediately(0, 0, 777, 33);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public
    void setMessage(String message) {
    }

    /**
     * Requires at least one counted result, then asks for confirmation naming the chosen column
     * before scanning the whole trace table into a `TraceExporter` with the current width.
     * Progress goes to `exportProgress` during the scan, and the bar is cleared afterwards.
     */
    protected
    void exportTraces() {
        try {
            if (refractionModel.countResults(true) < 1) {
                JOptionPane.showMessageDialog(null, STRINGS[21], "", JOptionPane.ERROR_MESSAGE);
                return;
            }
            String byCol = exportColumnCombo.getSelectedString();
            String contMsg = STRINGS[14] + byCol + STRINGS[5];
            int result = JOptionPane.showConfirmDialog(null, contMsg, "", JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) return;
            activeProgress = exportProgress;
            // Uses the same arguments (40, 5 and 2000) as `actionPerformed` and `refreshTraces`,
            // so all three read the width field alike.
            float width = (float) Tools_Widget.extractDouble(widthField, 40., 5., 2000.);
            TraceExporter extract = new TraceExporter(byCol, width, refractionModel);
            ITraceTable tt = com.BrasaLin.Refraction.RefractionContext.getInstance().getTraceTableWrapper().traceTable();
            extract.scan(tt, this);

            activeProgress = null;
            exportProgress.setValue(0);
            JOptionPane.showMessageDialog(null, STRINGS[0], "", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Rebuilds the tomography grid from the velocity and depth fields by scanning every trace,
     * then converts and saves the entries. Interactive mode is re-enabled only if the grid reports
     * ready. The map is redrawn and the ensemble is cleared, so old traces from before the rebuild
     * are not shown.
     */
    protected
    void runComputation() {
        try {
            resetSimulation();
            // Erase any existing parameters.
            getTomographyModel().clearEntries();
            interactiveRadio.setEnabled(false);
            interactiveRadio.setSelected(false);
            // Set search parameters and extract samples.
            com.BrasaLin.Windows.Java2D.Paintables.TraceGrid model = getTomographyModel();
            // Velocity uses the arguments 5000, 1 and 20000, and depth uses 300, 1 and 10000.
            double velocity = Tools_Widget.extractDouble(velocityField, 5000., 1., 20000.);
            double maxDepth = Tools_Widget.extractDouble(depthField, 300., 1., 10000.);
            model.buildGrid(velocity, maxDepth);
            activeProgress = computeProgress;
            TraceGridBuilder tracer = new TraceGridBuilder(model);
            ITraceTable tt = com.BrasaLin.Refraction.RefractionContext.getInstance().getTraceTableWrapper().traceTable();
            tracer.scan(tt, this);
            model.convertEntries();
            model.save();
            activeProgress = null;
            // Selecting interactive mode here also disables the binning widgets on the next line.
            interactiveRadio.setEnabled(model.ready);
            interactiveRadio.setSelected(model.ready);
            Tools_Widget.setEnabled(gridLayout, !interactiveRadio.isSelected(), true);
            redrawView();
            computeProgress.setValue(0);
            ensemble.clearTraces(false);
            refreshTraces();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Dispatches by comparing the event source to each widget. In 2D the compute button is null
     * and cannot match.
     */
    @Override
    public void
    actionPerformed(ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource() == reverseCheck || actionEvent.getSource() == widthField) {
                refractionModel.width = Tools_Widget.extractDouble(widthField, 40., 5., 2000.);
                refractionModel.reversed = reverseCheck.isSelected();
                tracePanel.getPlotCanvas().refresh();
            } else if (actionEvent.getSource() == exportButton) {
                exportTraces();
            } else if (actionEvent.getSource() == computeButton) {
                runComputation();
            } else if (actionEvent.getSource() == interactiveRadio) {
                Tools_Widget.setEnabled(gridLayout, !interactiveRadio.isSelected(), true);
                redrawView();
                if (interactiveRadio.isSelected()) {
                    refractionModel.reset();
                    ensemble.clearTraces(false);
                    refreshTraces();
                }
            } else if (actionEvent.getSource() == singleRadio || actionEvent.getSource() == sweepRadio) {
                // Both non-interactive modes use the binning widgets, so they are enabled
                // unconditionally.
                Tools_Widget.setEnabled(gridLayout, true, true);
                redrawView();
            } else if (actionEvent.getSource() == resetButton) {
                refractionModel.reset();
                refreshTraces();
                redrawView();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public
    void handleParameterWidgetChanged(Object source) {
    }

    /**
     * Rebuilds `model` from the freehand samples, plus the live cursor as the final point, so the
     * curve follows the pointer while dragging. It then replaces all layers in `plotView` with the
     * model and a crosshair cursor.
     */
    protected
    void redrawSamples() {
        try {
            model.reset();
            model.debug = false;
            for (int i = 0; i < sampleHandler.pointCount; i++) {
                model.addPoint(sampleHandler.xPoints[i], sampleHandler.yPoints[i]);
            }
            model.addPoint(sampleHandler.cursorX, sampleHandler.cursorY);
            model.computeModel();
            PlotCanvas canvas = plotView.getPlotCanvas();
            plotView.setXAxisLabel(STRINGS[24]);
            plotView.setYAxisLabel(STRINGS[25]);
            com.BrasaLin.Windows.Java2D.Paintables.CursorView cursor = new com.BrasaLin.Windows.Java2D.Paintables.CursorView();
            cursor.showHorizontal = true;
            cursor.showVertical = true;
            canvas.removeAllPaintables();
            canvas.addPaintable(model, 2000);
            canvas.addPaintable(cursor, 2000);
            canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Inverted);
            canvas.refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Routes listener events by source. A freehand drag redraws only the sampled plot, while a
     * release pushes the samples into `refractionModel`, computes and redraws the traces. The
     * bound pickers change `plotView` ranges and return early. Column, key, click and picker
     * events update the map or traces.
     */
    public void
    handleGenericObjectListener(Object source, Object data) {
        try {
            if (source == sampleHandler) {
                if (sampleHandler.dragging) {
                    redrawSamples();
                    return;
                }
                if (sampleHandler.dragging == false) {
                    refractionModel.setPoints(sampleHandler.sampleCount, sampleHandler.xSamples, sampleHandler.ySamples);
                    refractionModel.compute();
                    refreshTraces();
                }
            }
            if (source == minBoundPicker) {
                PlotCanvas canvas = plotView.getPlotCanvas();
                // The first picker drives the vertical range and the second the horizontal one.
                canvas.getLayerRegistry().setVerticalRange(minBoundPicker.getMin(), minBoundPicker.getMax(), minBoundPicker.isChecked());
                plotView.getPlotCanvas().refresh();
                return;
            } else if (source == maxBoundPicker) {
                PlotCanvas canvas = plotView.getPlotCanvas();
                canvas.getLayerRegistry().setHorizontalRange(maxBoundPicker.getMin(), maxBoundPicker.getMax(), maxBoundPicker.isChecked());
                plotView.getPlotCanvas().refresh();
                return;
            }
            if (source == displayColumnCombo) {
                selectedColumn = displayColumnCombo.getSelectedString();
                refreshTraces();
            } else if (source == keyHandler) {
                // Only the R key drags the selected model point to the cursor's world position; if
                // no point is picked afterwards, the traces are cleared.
                if (keyHandler.keyCode == 'R') {
                    refractionModel.dragSelectedPoint(keyHandler.worldX, keyHandler.worldY);
                    redrawView();
                    sectionView.getPlotCanvas().repaint();
                    if (refractionModel.pick == null) {
                        ensemble.clearTraces(false);
                        refreshTraces();
                    }
                }
            } else if (source == clickHandler) {
                handleClick();
            } else if (source == sourcePicker || source == receiverPicker) {
                refreshTraces();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Fills the ensemble for the clicked location according to the mode. Single-shot mode snaps to
     * the nearest model pick and loads the nearest shot. 3D interactive mode asks the grid for
     * traces and then picks at the grid cell. 3D bin mode converts the world point to inline and
     * crossline bins, and 2D mode uses the nearest index along the coordinate frame. Every path
     * ends by redrawing the traces and the map.
     */
    public void
    handleClick() {
        try {
            // Erase old traces.
            ensemble.clearTraces(false);
            clickX = clickHandler.worldX;
            clickY = clickHandler.worldY;
            if (singleRadio.isSelected()) {
                refractionModel.selectNearest(clickHandler.screenX, clickHandler.screenY, clickX, clickY);
                refractionModel.compute();
                // The shot lookup uses the picked point rather than the raw click, so the selected
                // shot matches the highlighted model point.
                clickX = refractionModel.pick.x;
                clickY = refractionModel.pick.y;
                // Select the nearest shot point.
                ensemble.clearTraces(true);
                com.BrasaLin.Refraction.RefractionContext.getInstance().shotTable().selectNearestSpatialPoint(clickX, clickY);
                int pointIndex = com.BrasaLin.Refraction.RefractionContext.getInstance().shotTable().nearestRow;
                com.BrasaLin.Refraction.RefractionContext.getInstance().ensemble_Shot(ensemble, pointIndex, false);
            } else if (com.BrasaLin.Refraction.RefractionContext.getInstance().is3D()) {
                if (interactiveRadio.isSelected()) {
                    getTomographyModel().fillEnsemble(ensemble, clickHandler.screenX, clickHandler.screenY);
                    refractionModel.selectNearest(getTomographyModel().gridX, getTomographyModel().gridY, getTomographyModel().originX, getTomographyModel().originY);
                    refractionModel.compute();
                } else {
                    refractionModel.selectNearest(clickHandler.screenX, clickHandler.screenY, clickX, clickY);
                    refractionModel.compute();
                    Grid3D_Conversion grid3d = com.BrasaLin.Refraction.RefractionContext.getInstance().getGrid3DConversion();
                    grid3d.setWorldLocation(clickHandler.worldX, clickHandler.worldY);
                    int xBin = grid3d.inlineIndex;
                    int yBin = grid3d.crosslineIndex;
                    // Passes the combo index, so the default selection passes 2.
                    int kSize = binCombo.getSelectedIndex();
                    com.BrasaLin.Refraction.RefractionContext.getInstance().ensemble_Bin3D(ensemble, xBin, yBin, kSize, false);
                }
            } else {
                refractionModel.selectNearest(clickHandler.screenX, clickHandler.screenY, clickX, clickY);
                refractionModel.compute();
                com.BrasaLin.Math.CoordinateFrame frame = com.BrasaLin.Refraction.RefractionContext.getInstance().getCoordinateFrame();
                int line = frame.nearestIndex(clickHandler.worldX, clickHandler.worldY);
                int kSize = binCombo.getSelectedIndex();
                com.BrasaLin.Refraction.RefractionContext.getInstance().ensemble_Bin2D(ensemble, line, kSize, false);
            }
            refreshTraces();
            // Update map.
            PlotCanvas canvas = sectionView.getPlotCanvas();
            canvas.refresh();
            canvas.repaint();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Creates the two point layers from fixed names; a failure leaves them null, and `redrawView`
     * then omits them.
     */
    protected
    void loadLayers() {
        try {
            basemapLayer = com.BrasaLin.Refraction.AngleTools.createPointPaintable(STRINGS[12]);
            overlayLayer = com.BrasaLin.Refraction.AngleTools.createPointPaintable(STRINGS[30]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Redraws the trace plot from the current ensemble. With no traces it clears the canvas and
     * returns without attaching the freehand tool, so sampling is possible only while traces are
     * shown. Otherwise it stacks the traces, the two guide lines and the model branch, applies the
     * picker ranges, then zooms and attaches `sampleHandler`.
     */
    protected
    void refreshTraces() {
        try {
            PlotCanvas canvas = tracePanel.getPlotCanvas();
            canvas.removeAllPaintables();
            canvas.removeUserEventHandlers();
            if (ensemble.traceCount() < 1) {
                canvas.refresh();
                return;
            }
            traceLayer.setEnsemble(ensemble);
            traceLayer.setXAxis(STRINGS[45], STRINGS[35]);
            traceLayer.setYAxis(STRINGS[29], selectedColumn);
            traceLayer.symbolSize = 5;
            traceLayer.color = Color.BLACK;
            traceLayer.symbol = Java2D_PointSymbol.Plus;
            traceLayer.connectPoints = false;
            traceLayer.offset = 0.;
            canvas.addPaintable(traceLayer, -9999);
            guideLayer.firstVisible = true;
            guideLayer.firstStart = -200.;
            guideLayer.firstEnd = 0.;
            guideLayer.secondVisible = true;
            guideLayer.secondStart = -100.;
            guideLayer.secondEnd = 0.;
            canvas.addPaintable(guideLayer, -9999);
            // Copies the width and reverse widgets on every refresh, so the drawn model matches
            // the fields even if their actions never fired.
            refractionModel.width = Tools_Widget.extractDouble(widthField, 40., 5., 2000.);
            refractionModel.reversed = reverseCheck.isSelected();
            canvas.addPaintable(refractionModel, com.BrasaLin.Refraction.RefractionModel.DrawMode.Branch.ordinal());
            canvas.getLayerRegistry().setHorizontalRange(sourcePicker.getMin(), sourcePicker.getMax(), sourcePicker.isChecked());
            canvas.getLayerRegistry().setVerticalRange(receiverPicker.getMin(), receiverPicker.getMax(), receiverPicker.isChecked());
            canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Inverted);
            canvas.refresh();
            // Handlers are removed again after `refresh` and before the tool is added, leaving
            // exactly one attached.
            canvas.removeUserEventHandlers();
            canvas.zoomToExtents();
            canvas.addUserEventHandler(sampleHandler);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Rebuilds the map: the point layers if loaded, the grid only in interactive mode with a ready
     * grid, then the model in map mode. It zooms to extents and reattaches the click and key
     * handlers once each. The null check on `interactiveRadio` and `getTomographyModel` lets this
     * run during construction and when the grid lookup fails.
     */
    protected
    void redrawView() {
        try {
            PlotCanvas canvas = sectionView.getPlotCanvas();
            canvas.removeAllPaintables();
            canvas.removeUserEventHandlers();
            if (basemapLayer != null)
                canvas.addPaintable(basemapLayer, -9999);
            if (overlayLayer != null)
                canvas.addPaintable(overlayLayer, -9999);
            if (interactiveRadio != null) {
                if (getTomographyModel() != null) {
                    if (interactiveRadio.isSelected()) {
                        if (getTomographyModel().ready) {
                            canvas.addPaintable(getTomographyModel(), -9999);
                        }
                    }
                }
            }
            canvas.addPaintable(refractionModel, com.BrasaLin.Refraction.RefractionModel.DrawMode.Map.ordinal());
            canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
            canvas.refresh();
            canvas.removeUserEventHandlers();
            canvas.zoomToExtents();
            canvas.addUserEventHandler(clickHandler);
            canvas.addUserEventHandler(keyHandler);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Does nothing unless the model is active; it reapplies the stored points and computes only
     * when the current pick has no travel times.
     */
    protected
    void recomputeIfNeeded() {
        try {
            if (!refractionModel.active) return;
            if (refractionModel.pick.travelTimes == null) {
                refractionModel.setPoints(refractionModel.pointsX.length, refractionModel.pointsX, refractionModel.pointsY);
                refractionModel.compute();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
