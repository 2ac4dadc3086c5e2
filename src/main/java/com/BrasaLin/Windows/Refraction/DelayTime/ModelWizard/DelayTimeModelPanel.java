/*
 * Lets the user pick one column that exists in both the shot table and the receiver table, copies
 * that column's per-row values into one WizardRow, and records the choice as DelayTimeSettings.
 * The checkbox switches the combo between every shared column and only the layer-numbered columns
 * for this panel's ModelKind, and toggling it rebuilds the list through itemStateChanged. Pressing
 * the apply button copies the values, sets the status label from the row's enabled flag, and
 * stores buildModel's result on the row. For a DelayTime row it may also insert a Velocity row
 * just below. Exceptions are handed to ExceptionMonitor instead of being thrown to the caller.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DelayTimeModelPanel extends JPanel implements ItemListener, ActionListener {

    /**
     * The ModelRow whose parameter for kind this panel reads and writes; apply may also insert new
     * rows into its model.
     */
    ModelRow wizard;
    ModelKind kind;
    LinearLayoutWidget layout;
    JComboBox columnCombo;
    JCheckBox fillCheckBox;

    /**
     * Mirrors the status label: updateStatus sets it, and buildModel copies it into model.ready.
     */
    Boolean ready = false;
    JButton applyButton;
    JLabel statusLabel;

    public DelayTimeModelPanel(ModelRow wizard, ModelKind kind, Boolean dataMatchChecked) {
        try {
            this.wizard = wizard;
            this.kind = kind;
            setLayout(new BorderLayout());

            layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);


            columnCombo = layout.createSubComboBox(labels[0],  this);
            fillCheckBox = layout.createCheckBox(labels[6], 0,  this); 
            // statusLabel must be created before updateStatus(false) below, because updateStatus
            // writes to it.
            this.statusLabel  
                          = layout.createLabel(labels[7], 0, 1);
            Font label_textFont 
                          = new Font(labels[1], Font.BOLD, 14);
            statusLabel.setFont(label_textFont);
            // Starts as not applied; applyModel at the end of the constructor replaces this with
            // the stored row's real enabled state.
            updateStatus(false);
            applyButton       
                          = layout.createButton(labels[11], this, 2);

            // Set before refreshColumnChoices so the first list already follows the stored
            // checkbox state.
            fillCheckBox.setSelected(dataMatchChecked);
           
            
            // Fixing both the minimum and maximum size keeps the horizontal layout from stretching
            // or collapsing the combo.
            Dimension size = new Dimension(300, 30);
            columnCombo.setMinimumSize(size);
            columnCombo.setMaximumSize(size);

            add(layout, labels[2]);


            refreshColumnChoices();

            WizardRow source = wizard.getParameter(kind);
            DelayTimeSettings settings = source.getRefractionData();

            applyModel(settings);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Exact, case-sensitive linear search using equals; an empty list gives false.
     */
    Boolean containsName(ArrayList<String> names, String search) {
        for (String name : names) 
        { 
            if (name.equals(search)) return true;
        }
        return false;
    }

    /**
     * Keeps the order of dataNames, and a name repeated there is repeated in the result; for
     * example data [A, B, C] with panel [C, A] gives [A, C].
     */
    ArrayList<String> intersectColumnNames(ArrayList<String> dataNames, ArrayList<String> panelNames) {
        ArrayList<String> matches = new ArrayList<String>();

        for (String name : dataNames) {
            if (containsName(panelNames, name))  matches.add(name);
        }

        return matches;
    }

    /**
     * The loop does not stop at the first hit, so the last matching item wins; with no match the
     * combo keeps whatever selection it already had.
     */
    void selectItem(JComboBox list, String match) {
        try {
            int foundIndex = -1;

            for (int idx = 0; idx < list.getItemCount(); idx++) {
                String name = list.getItemAt(idx).toString();

                if (name.equals(match)) { foundIndex = idx; }
            }

            if (foundIndex >= 0) list.setSelectedIndex(foundIndex);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    void refreshColumnChoices() {
        try {
            // Read before removeAllItems clears the combo, so the user's column is reselected if
            // it is still offered.
            Object oldSelection = columnCombo.getSelectedItem();

            Table_Abstract receiverTable = RefractionContext.getInstance().receiverTable();
            Table_Abstract table       = RefractionContext.getInstance().shotTable();
            
            ArrayList<String> dataColumns   = table.column_listOfNames();
            ArrayList<String> receiverColumns   = receiverTable.column_listOfNames();
            ArrayList<String> matchedColumns 
                                      = intersectColumnNames(dataColumns, receiverColumns);

            columnCombo.removeAllItems();

            // When checked, every column shared by both tables is offered; otherwise only the
            // layer-numbered names built below are offered.
            if (fillCheckBox.isSelected()) {
                for (String name : matchedColumns) 
                    columnCombo.addItem(name);
            }
            else {
                int layerCount      = RefractionContext.getInstance().getDelayTimeConfig().getLayerCount();

                // Elevation and DelayTime try layers 1 to layerCount, while Velocity starts at 0;
                // with layerCount 3, Velocity tries four names and the other kinds try three. Any
                // other kind leaves the combo empty.
                if (kind == ModelKind.Elevation) {  
                    for (int idx = 1; idx <= layerCount; idx++) {
                        String idxName = Integer.toString(idx);
                        String colName = labels[8] + idxName;
                        if (containsName(matchedColumns, colName)) columnCombo.addItem(colName);
                    }
                }
                else if (kind == ModelKind.Velocity) {
                   for (int idx = 0; idx <= layerCount; idx++) {
                        String idxName = Integer.toString(idx);
                        String colName = labels[5] + idxName;
                        if (containsName(matchedColumns, colName)) columnCombo.addItem(colName);
                    } 
                }
                else if (kind == ModelKind.DelayTime) {
                   for (int idx = 1; idx <= layerCount; idx++) {
                        String idxName = Integer.toString(idx);
                        String colName = labels[4] + idxName;
                        if (containsName(matchedColumns, colName)) columnCombo.addItem(colName);
                    } 
                }
            }

            if (oldSelection != null) {
                selectItem(columnCombo, oldSelection.toString());
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        try {
            if (evt.getSource() == fillCheckBox) {
                refreshColumnChoices();
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * A true sourceTable means the shot table and the destination's shot array, false means the
     * receiver table and array. Values are written into the existing array in place, one per table
     * row, so the array needs at least row_count entries. Any exception, including one from a
     * short array, gives false.
     */
    Boolean copyColumnValues(Boolean sourceTable, WizardRow destination, String columnName) {
        try {
            Table_Abstract table;
            double[] destinationValues;
            
            if (sourceTable) { 
                table            = RefractionContext.getInstance().shotTable();
                destinationValues    = destination.getShotValues();
            }
            else {
                table            = RefractionContext.getInstance().receiverTable();
                destinationValues    = destination.getReceiverValues();
            }

            int rowCount = table.row_count();
            int columnIndex = table.column_indexOfColumn(columnName);

            for (int idx = 0; idx < rowCount; idx++) {
                destinationValues[idx] = table.getDouble(idx, columnIndex);
            }

            return true;
        }
        catch (Exception e) { ExceptionMonitor.add(e); return false; }
    }

    /**
     * Both copies are always attempted, and the parameter ends up enabled only if both succeed;
     * one failure disables it.
     */
    void applyColumnSelection(ModelRow wizard, ModelKind kind, String columnName) {
        try {
            WizardRow parameter = wizard.getParameter(kind);
            Boolean shotOK     = copyColumnValues(true, parameter, columnName);
            Boolean receiverOK     = copyColumnValues(false, parameter, columnName);

            if (shotOK && receiverOK) { parameter.setEnabled(true); }
            else                               { parameter.setEnabled(false); }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Keeps the ready flag and the label in step: blue text when applied, red text when not.
     */
    void updateStatus(Boolean isApplied) {
        try {
            ready  = isApplied;
            if (isApplied) { statusLabel.setText(labels[9]); statusLabel.setForeground(Color.BLUE); }
            else                { statusLabel.setText(labels[10]); statusLabel.setForeground(Color.RED);  }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void applyModel(DelayTimeSettings model) {
        try {
            // The status comes only from the stored parameter's enabled flag.
            WizardRow parameter = wizard.getParameter(kind);
            this.updateStatus(parameter.isEnabled());
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * panelType is Database when the checkbox is on and DelayTimeModel otherwise; modelName is
     * empty when nothing is selected. It returns null only if constructing DelayTimeSettings
     * throws.
     */
    public DelayTimeSettings buildModel() {
        DelayTimeSettings model = null;

        try {
            model = new DelayTimeSettings();
            model.ready = ready;

            if (fillCheckBox.isSelected()) { model.panelType = PanelType.Database; }
            else                   { model.panelType = PanelType.DelayTimeModel; }

            String name = "";
            if (columnCombo.getSelectedItem() != null) { name = columnCombo.getSelectedItem().toString(); }
            model.modelName = name;

        }
        catch (Exception e) { ExceptionMonitor.add(e); }

        return model;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            if (evt.getSource() == applyButton) {
                // With an empty combo, pressing apply does nothing.
                if (columnCombo.getSelectedItem() != null) {
                    String columnName = columnCombo.getSelectedItem().toString();

                    applyColumnSelection(this.wizard, this.kind, columnName);
                    WizardRow wizardRow = wizard.getParameter(this.kind);
                    // Must run before buildModel, which copies the ready flag set here into the
                    // stored settings.
                    this.updateStatus(wizardRow.isEnabled());

                    DelayTimeSettings model = buildModel();
                    wizard.getParameter(this.kind).setRefractionData(model);

                    if (kind == ModelKind.DelayTime) {
                        wizard.getModel().refresh();
                        // Position of this row; the derived velocity row is inserted at the next
                        // index, directly below it.
                        int velocityKind = wizard.getIndex();

                        // if the matching velocity column exists in both tables,
                        //    add a new row below
                        Table_Abstract receiverTable = RefractionContext.getInstance().receiverTable();
                        Table_Abstract   table     = RefractionContext.getInstance().shotTable();

                        ArrayList<String> dataColumns         = table.column_listOfNames();
                        ArrayList<String> receiverColumns         = receiverTable.column_listOfNames();

                        // Every occurrence of labels[3] in the chosen column name is replaced by
                        // labels[12] to form the matching velocity column name.
                        String velocityColumnName = columnName.replace(labels[3],labels[12]);

                        // The row is added only when the derived name exists in both tables; every
                        // successful apply inserts another row.
                        if (    containsName(dataColumns,     velocityColumnName)
                            &&  containsName(receiverColumns, velocityColumnName)
                        ) {
                            ModelRow velocityRow = wizard.getModel().insertRow(velocityKind + 1);

                            applyColumnSelection(velocityRow, ModelKind.Velocity, velocityColumnName);
                            // Built by hand rather than through buildModel, because this panel's
                            // combo and checkbox belong to the delay-time row, not the new
                            // velocity row.
                            DelayTimeSettings velocityModel = new DelayTimeSettings();
                            velocityModel.modelName = velocityColumnName;
                            velocityModel.ready = true;
                            velocityModel.panelType = PanelType.DelayTimeModel;

                            WizardRow velocityParamRow = velocityRow.getParameter(ModelKind.Velocity);
                            velocityParamRow.setRefractionData(velocityModel);
                        }
                    }
                    
                }
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * Thirteen strings used as label text, font name, layout constraint and column-name prefixes,
     * filled once by the static block below.
     */
    private static final String[] labels;

    // decodes the packed label strings; each chunk after the first is prefixed by its length
    static {
        // Every slot starts as "", so any index the loop never reaches still holds a non-null
        // string.
        String[] decoded = new String[13]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 6;
        int pos = -1;
        int key = 126;
        boolean secondPart = false;
        int[] mask = { 13, 93, 34, 14, 35, 51, 54 };

        // The loop runs over a first packed string, then a second one with a different key, and
        // stops after the second.
        while (!packed.isEmpty()) {
            pos++;
            // pos starts at -1 and is incremented first, so the first chunk begins at 0 and each
            // later chunk begins just after its one-character length.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int idx = 0; idx < chars.length; idx++) {
                // Each character is XORed with key XOR mask[idx % 7], so the mask repeats every
                // seven characters within a chunk.
                chars[idx] = (char) (chars[idx] ^ (key ^ mask[idx % 7]));
            }
            decoded[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < packedLength) {
                // The character after a chunk gives the length of the next chunk.
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) break;

            // Switches to the second string with a new key, and resets the chunk length and
            // position as for the first string.
            packed = "";
            packedLength = packed.length();
            chunkLength = 6;
            pos = -1;
            key = 56;
            secondPart = true;
        }
        labels = decoded;
    }

}
