/*
 * A Swing panel that lets the user choose how traces are picked: all traces, a shot number, an
 * ensemble number, or a value range on a chosen header entry. countMatchingTraces and markTraces
 * read the current choice and apply it to an Ensemble, either counting matches or setting each
 * trace's paint selected and highlighted flags. Every user change is re-broadcast through the
 * broadcaster so listeners can re-query the widget. The setter methods raise the updating flag so
 * that combo item events caused by the code are not re-broadcast. ParameterBinder ties the
 * controls to a ParameterTree for loading and saving.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Refraction.DelayTime.DelayTimeConfig;
import com.BrasaLin.Refraction.HybridGLI.HybridGliHeader;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.EnsembleSelectionWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Provides UI controls for selecting pick targets and scopes.
 */
public class PickSelectionWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, MouseListener {
    /**
     * Label, key and header-name table filled by the static block; the static block runs before
     * any instance exists, so the field initializers below can already index it.
     */
    private static final String[] STRINGS;

    protected JRadioButton allTracesRadio = new JRadioButton(STRINGS[28]);
    protected JRadioButton rangeRadio = new JRadioButton(STRINGS[8]);
    protected JRadioButton shotRadio = new JRadioButton(STRINGS[21]);
    protected JRadioButton ensembleRadio = new JRadioButton(STRINGS[11]);
    /**
     * The group keeps exactly one of the four mode radios selected; the constructor makes
     * all-traces the default.
     */
    protected ButtonGroup radioGroup = new ButtonGroup();

    /**
     * Defaults to Shot and is forwarded to the header widget by setPickPlane.
     */
    protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
    protected LinearLayoutWidget shotRow;
    protected JComboBox<String> shotCombo = new JComboBox<String>();
    protected LinearLayoutWidget ensembleRow;
    protected JComboBox<String> ensembleCombo = new JComboBox<String>();

    protected LinearLayoutWidget rangePanel;
    protected EnsembleSelectionWidget headerWidget;
    protected JTextField minField = new JTextField("");
    protected JTextField maxField = new JTextField(STRINGS[3]);

    protected ParameterBinder widgetHelper = new ParameterBinder();
    protected GenericObjectListener broadcaster = new GenericObjectListener();
    /**
     * Set while setter methods change controls; only itemStateChanged checks it, so radio and text
     * actions are not affected.
     */
    protected boolean updating = false;

    public PickSelectionWidget(String label) {
        super(Direction.Vertical, 3, label);

        try {
            headerWidget = new EnsembleSelectionWidget(3, STRINGS[13]);
            // Changes in the header selector come back through handleGenericObjectListener and are
            // re-broadcast.
            headerWidget.getListener().addListener(this);

            radioGroup.add(allTracesRadio);
            radioGroup.add(rangeRadio);
            radioGroup.add(shotRadio);
            radioGroup.add(ensembleRadio);

            // Pressing Enter in either bound field fires actionPerformed, which re-broadcasts.
            minField.addActionListener(this);
            maxField.addActionListener(this);

            allTracesRadio.addActionListener(this);
            rangeRadio.addActionListener(this);
            shotRadio.addActionListener(this);
            ensembleRadio.addActionListener(this);

            addComponent(allTracesRadio, 0);
            allTracesRadio.setSelected(true);
            createGapLabel(20);
            addComponent(shotRadio, 0);
            shotRow = createHorizontal(0, null, 0);
            shotRow.addComponent(new JLabel(STRINGS[25]), 0);
            shotRow.addComponent(shotCombo, 10);

            // Index 0 is a catch-all entry and indices 1 to 9 are numbered entries; the matching
            // code compares the combo index directly with header values, so index 3 matches traces
            // whose value is 3, and index 0 matches every value of 1 or more.
            shotCombo.addItem(STRINGS[26]);
            for (int i = 1; i < 10; i++) {
                shotCombo.addItem(String.format(STRINGS[24], i));
            }
            shotCombo.setSelectedIndex(0);
            // The listener is added after the initial setSelectedIndex(0), so building the combo
            // sends no broadcast.
            shotCombo.addItemListener(this);

            createGapLabel(20);
            addComponent(ensembleRadio, 0);
            ensembleRow = createHorizontal(0, null, 0);
            ensembleRow.addComponent(new JLabel(STRINGS[10]), 0);
            ensembleRow.addComponent(ensembleCombo, 10);

            ensembleCombo.addItem(STRINGS[14]);
            for (int i = 1; i < 10; i++) {
                ensembleCombo.addItem(String.format(STRINGS[4], i));
            }
            ensembleCombo.setSelectedIndex(0);
            ensembleCombo.addItemListener(this);

            createGapLabel(20);
            addComponent(rangeRadio, 0);
            rangePanel = createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
            rangePanel.addComponent(headerWidget, 0);

            LinearLayoutWidget rangeRow = rangePanel.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
            rangeRow.addComponent(new JLabel(STRINGS[20]), 0);
            rangeRow.addComponent(minField, 10);
            rangeRow.addComponent(new JLabel(STRINGS[5]), 0);
            rangeRow.addComponent(maxField, 10);

            // The range controls are enabled only in range mode; here they start disabled because
            // all-traces is selected, and actionPerformed keeps this in step afterwards.
            rangePanel.setEnabled(rangeRadio.isSelected());
            addStretch(10);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            // Each control is registered with the binder under a key and a default; the four
            // radios share one group key so the binder treats them as a single choice.
            widgetHelper.addCombo(STRINGS[17], shotCombo, 0);
            widgetHelper.addCombo(STRINGS[6], ensembleCombo, 0);
            widgetHelper.addRadioGroup(STRINGS[15], 0);
            widgetHelper.addRadioButton(STRINGS[2], allTracesRadio);
            widgetHelper.addRadioButton(STRINGS[2], shotRadio);
            widgetHelper.addRadioButton(STRINGS[2], ensembleRadio);
            widgetHelper.addRadioButton(STRINGS[2], rangeRadio);
            widgetHelper.addString(STRINGS[9], headerWidget, STRINGS[12], STRINGS[27]);
            widgetHelper.addText(STRINGS[0], minField, "");
            widgetHelper.addText(STRINGS[19], maxField, STRINGS[16]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public boolean isShotSelected() {
        return shotRadio.isSelected();
    }

    /**
     * Reads this widget's subtree from the given tree; any failure, such as a missing subtree, is
     * logged to ExceptionMonitor instead of being thrown.
     */
    public void loadParameters(ParameterTree parms) {
        try {
            widgetHelper.setParameters(parms.ParameterTree_get(STRINGS[7]));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Delegates to the binder's save; exceptions are logged, not thrown.
     */
    public void reset() {
        try {
            widgetHelper.save();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns how many traces of the ensemble the current mode matches, testing all-traces,
     * ensemble, shot and range in that order. Null input, zero delay layers, a missing header
     * entry, no selected mode or an exception all give 0. The ensemble and shot branches also
     * reset paint flags as a side effect.
     */
    public int countMatchingTraces(Ensemble ens) {
        try {
            if (ens == null)
                return 0;

            if (allTracesRadio.isSelected())
                return ens.traceCount();

            if (ensembleRadio.isSelected()) {
                RefractionContext refContext = RefractionContext.getInstance();
                HybridGliHeader gliSettings = refContext.getHybridGliHeader();

                // Ensemble numbers only exist once the delay configuration has at least one layer;
                // with none, nothing can match.
                if (gliSettings.getDelayConfig().getLayerCount() < 1)
                    return 0;

                DelayTimeConfig config = gliSettings.getDelayConfig();
                // Applies the delay configuration to the ensemble before its dictionary is checked
                // for the entry.
                config.apply(ens, STRINGS[1]);
                if (!ens.dictionary().containsEntry(STRINGS[22], STRINGS[23]))
                    return 0;

                int selectedEnsembleValue = ensembleCombo.getSelectedIndex();
                int entryIndex = ens.dictionary().getEntryIndex(STRINGS[12], STRINGS[23]);
                int count = 0;

                for (int ixx = 0; ixx < ens.traceCount(); ixx++) {
                    EnsembleTrace trc = ens.trace(ixx);
                    int ensembleValue = trc.header().getInt(entryIndex);

                    // Every trace's selected flag is cleared here, matched or not, so counting
                    // changes what is drawn.
                    trc.paintInfo.selected = false;
                    // Values of 0 or below never match, even with the catch-all index 0.
                    if (ensembleValue < 1)
                        continue;

                    // With index 2 selected, a trace valued 2 counts and one valued 4 does not;
                    // with index 0, both count.
                    if ((ensembleValue == selectedEnsembleValue) || (selectedEnsembleValue == 0))
                        count++;
                }

                return count;
            }

            if (shotRadio.isSelected()) {
                DelayProject project = RefractionContext.getInstance().getDelayProject();

                // Shot mode needs at least one layer in the project's delay times, otherwise
                // nothing matches.
                if (project.getDelayTimes().getLayerCount() < 1)
                    return 0;

                if (!ens.dictionary().containsEntry(STRINGS[12], STRINGS[18]))
                    return 0;

                int selectedShotValue = shotCombo.getSelectedIndex();
                int entryIndex = ens.dictionary().getEntryIndex(STRINGS[12], STRINGS[29]);
                int count = 0;

                for (int ixx = 0; ixx < ens.traceCount(); ixx++) {
                    EnsembleTrace trc = ens.trace(ixx);
                    int shotValue = trc.header().getInt(entryIndex);

                    // Clears both flags and then highlights only matching traces; the selected
                    // flag stays cleared for every trace.
                    trc.paintInfo.selected = false;
                    trc.paintInfo.highlighted = false;
                    if (shotValue < 1)
                        continue;

                    if ((shotValue == selectedShotValue) || (selectedShotValue == 0)) {
                        count++;
                        trc.paintInfo.highlighted = true;
                    }
                }

                return count;
            }

            if (rangeRadio.isSelected()) {
                String tableName = headerWidget.getSelectedTable();
                String entryName = headerWidget.getSelectedColumn();

                if (!ens.dictionary().containsEntry(tableName, entryName))
                    return 0;

                int entryIndex = ens.dictionary().getEntryIndex(tableName, entryName);
                // Both bounds are read through Tools_Widget.extractDouble with 0.0 and the ±1.0E30
                // bounds, so an unreadable field still yields a number.
                double minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, 1.0E30);
                double maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, 1.0E30);
                int count = 0;

                for (int ixx = 0; ixx < ens.traceCount(); ixx++) {
                    EnsembleTrace trc = ens.trace(ixx);
                    double traceValue = trc.header().getDouble(entryIndex);

                    // Bounds are inclusive: with min 10 and max 20, values 10 and 20 count but
                    // 20.5 does not. If min is greater than max, nothing counts, and a NaN header
                    // value fails both tests.
                    if (!((traceValue >= minValue) && (traceValue <= maxValue)))
                        continue;

                    count++;
                }

                return count;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return 0;
    }

    /**
     * Marks traces for drawing under the current mode. Every trace is first selected and
     * highlighted, so all-traces mode and any early return leave the whole ensemble marked; each
     * mode branch then narrows the flags.
     */
    public void markTraces(Ensemble ens) {
        try {
            if (ens == null)
                return;

            for (int ixx = 0; ixx < ens.traceCount(); ixx++) {
                EnsembleTrace trc = ens.trace(ixx);

                trc.paintInfo.selected = true;
                trc.paintInfo.highlighted = true;
            }

            if (ensembleRadio.isSelected()) {
                RefractionContext refContext = RefractionContext.getInstance();
                HybridGliHeader gliSettings = refContext.getHybridGliHeader();

                // With no delay layers the widget falls back to all-traces mode;
                // JRadioButton.setSelected fires no action event, so nothing is broadcast.
                if (gliSettings.getDelayConfig().getLayerCount() < 1) {
                    allTracesRadio.setSelected(true);
                    return;
                }

                DelayTimeConfig config = gliSettings.getDelayConfig();
                config.apply(ens, STRINGS[23]);
                if (!ens.dictionary().containsEntry(STRINGS[12], STRINGS[23]))
                    return;

                int selectedEnsembleValue = ensembleCombo.getSelectedIndex();
                int entryIndex = ens.dictionary().getEntryIndex(STRINGS[12], STRINGS[23]);

                for (int ixx = 0; ixx < ens.traceCount(); ixx++) {
                    EnsembleTrace trc = ens.trace(ixx);
                    int ensembleValue = trc.header().getInt(entryIndex);

                    // Ensemble mode narrows only the selected flag; highlighted stays true for
                    // every trace from the first loop.
                    trc.paintInfo.selected = false;
                    if (ensembleValue < 1)
                        continue;

                    if ((ensembleValue == selectedEnsembleValue) || (selectedEnsembleValue == 0))
                        trc.paintInfo.selected = true;
                }

                return;
            }

            if (shotRadio.isSelected()) {
                DelayProject project = RefractionContext.getInstance().getDelayProject();

                if (project.getDelayTimes().getLayerCount() < 1) {
                    allTracesRadio.setSelected(true);
                    return;
                }

                if (!ens.dictionary().containsEntry(STRINGS[12], STRINGS[29]))
                    return;

                int selectedShotValue = shotCombo.getSelectedIndex();
                int entryIndex = ens.dictionary().getEntryIndex(STRINGS[12], STRINGS[29]);

                for (int ixx = 0; ixx < ens.traceCount(); ixx++) {
                    EnsembleTrace trc = ens.trace(ixx);
                    int shotValue = trc.header().getInt(entryIndex);

                    // Shot mode narrows both flags, so only matching traces stay selected and
                    // highlighted.
                    trc.paintInfo.selected = false;
                    trc.paintInfo.highlighted = false;
                    if (shotValue < 1)
                        continue;

                    if ((shotValue == selectedShotValue) || (selectedShotValue == 0)) {
                        trc.paintInfo.selected = true;
                        trc.paintInfo.highlighted = true;
                    }
                }

                return;
            }

            if (rangeRadio.isSelected()) {
                String tableName = headerWidget.getSelectedTable();
                String entryName = headerWidget.getSelectedColumn();

                if (!ens.dictionary().containsEntry(tableName, entryName))
                    return;

                int entryIndex = ens.dictionary().getEntryIndex(tableName, entryName);
                double minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, 1.0E30);
                double maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, 1.0E30);

                for (int ixx = 0; ixx < ens.traceCount(); ixx++) {
                    EnsembleTrace trc = ens.trace(ixx);
                    double traceValue = trc.header().getDouble(entryIndex);

                    // Range mode uses the same inclusive test as countMatchingTraces and narrows
                    // only the selected flag.
                    trc.paintInfo.selected = ((traceValue >= minValue) && (traceValue <= maxValue)) ? true : false;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    public void setDictionary(EnsembleHeaderDictionary dictionary) {
        try {
            headerWidget.setHeaderDictionary(dictionary);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public GenericObjectListener getBroadcaster() {
        return broadcaster;
    }

    /**
     * Sets the same index on both combos; the bounds check uses the shot combo, and both combos
     * hold ten entries. Because updating is not raised here, a change of index reaches
     * itemStateChanged and is broadcast.
     */
    public void selectIndex(int index) {
        try {
            if ((index < 0) || (index >= shotCombo.getItemCount()))
                return;

            shotCombo.setSelectedIndex(index);
            ensembleCombo.setSelectedIndex(index);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Stores the plane and passes it to the header selector.
     */
    public void setPickPlane(PickPlaneEnum plane) {
        try {
            pickPlane = plane;
            headerWidget.setPickPlane(plane);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Switches to range mode with the given header entry and bounds. The updating flag blocks
     * combo broadcasts, and setSelected fires no action event, so listeners hear of the change
     * only when sendToListener is true. updating is cleared after the try block, so an exception
     * does not leave it raised.
     */
    public void setHeaderRange(String tableName, String entryName, double minValue, double maxValue, boolean sendToListener) {
        try {
            updating = true;
            headerWidget.setPreferredSelections(tableName, entryName);
            // Bounds are written with Double.toString, so 5 appears as "5.0".
            minField.setText(Double.toString(minValue));
            maxField.setText(Double.toString(maxValue));
            rangeRadio.setSelected(true);

            if (sendToListener)
                broadcaster.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        updating = false;
    }

    /**
     * Switches to all-traces mode and broadcasts only on request.
     */
    public void selectAllTraces(boolean sendToListener) {
        try {
            updating = true;
            allTracesRadio.setSelected(true);
            if (sendToListener)
                broadcaster.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        updating = false;
    }

    /**
     * Switches to shot mode with the catch-all index 0; the combo change is kept from broadcasting
     * by updating.
     */
    public void selectShot(boolean sendToListener) {
        try {
            updating = true;
            shotRadio.setSelected(true);
            shotCombo.setSelectedIndex(0);
            if (sendToListener)
                broadcaster.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        updating = false;
    }

    /**
     * Fires for the four radios and for Enter in the bound fields; it re-syncs the range panel's
     * enabled state, then always broadcasts.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            rangePanel.setEnabled(rangeRadio.isSelected());
            broadcaster.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Combo selection changes are broadcast unless a setter method is running.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (updating)
                return;

            broadcaster.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Re-broadcasts header selector changes with this widget as sender.
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object data) {
        try {
            broadcaster.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    // Builds the string table from two packed, length-prefixed sources.
    static {
        // All 30 slots start non-null so any slot not filled by decoding still holds a string.
        String[] table = new String[30]; java.util.Arrays.fill(table, "");
        // The second source continues at the slot returned after the first.
        int count = decodeChunks("", '\t', 101, table, 0);
        decodeChunks("", '\u0012', 84, table, count);
        STRINGS = table;
    }

    /**
     * Decodes the chunks of a packed string into the table, starting at the given slot,
     * and returns the next free slot.
     */
    private static int decodeChunks(String packed, int firstLength, int key, String[] table, int count) {
        // The first chunk's length comes from the caller; every later chunk is preceded by one
        // char giving its length.
        int chunkLength = firstLength;
        int position = 0;
        // An empty source adds no entries and returns the starting slot unchanged.
        if (packed.isEmpty()) return count; while (true) {
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The mask repeats every 7 characters and is XORed with the key; applying the same
                // XOR again gives back the input.
                switch (index % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 2;
                    break;
                case 3:
                    mask = 76;
                    break;
                case 4:
                    mask = 1;
                    break;
                case 5:
                    mask = 64;
                    break;
                default:
                    mask = 51;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Each decoded chunk fills the next slot and is interned.
            table[count++] = new String(chars).intern();
            position += chunkLength;
            // Decoding ends when the read position reaches the end of the source, and the next
            // free slot is returned.
            if (position >= packed.length())
                return count;
            chunkLength = packed.charAt(position);
            position++;
        }
    }
}
