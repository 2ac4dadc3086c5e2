package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.ASCII.AsciiFormat.AsciiField;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This is the ASCII Field Editor control panel of the 3D Geometry viewers.
 */
public class AsciiFieldEditor extends LinearLayoutWidget implements ItemListener, ActionListener
{
    /** The 3D Viewer's generic geometry class. */
    protected GeometryIndex model;
    /** The color for an enabled ASCII data field on the screen. */
    protected Color selectedColor = new Color(200,255,200);
    /** The color for a disabled ASCII data field on the screen. */
    protected Color defaultColor  = new Color(255,255,200);

    /** The left ASCII table. */
    protected ArrayList<FieldRow> leftRows  = new ArrayList<FieldRow>();
    /** The right ASCII table. */
    protected ArrayList<FieldRow> rightRows = new ArrayList<FieldRow>();

    /** The select box for the primary ASCII table. */
    protected JComboBox primaryCombo = new JComboBox();
    /** The select box for the second ASCII table. */
    protected JComboBox secondaryCombo = new JComboBox();
    /** A button to reload this control panel. */
    protected JButton reloadButton;
    /** A button that only commits the current edits to the model. */
    protected JButton cancelButton;
    /** A button that updates a format of the model and reloads the tables. */
    protected JButton addButton;
    /** A button that saves a format of the model and reloads the tables. */
    protected JButton removeButton;
    /** True when events are suppressed from this control panel. */
    protected boolean suppressEvents = false;
    /** True while this panel is being updated. */
    protected boolean updating = false;

    /**
     * Create a new ASCII field editor for the selected Geometry 3D viewer.
     * @param model The 3D Viewers generic model class that this
     * controller is attached to.
     */
    public AsciiFieldEditor(GeometryIndex model)
    {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);
        try
        {
            this.model = model;

            LinearLayoutWidget horz = createHorizontal(2, null, 0);

            LinearLayoutWidget vert = horz.createVertical(5, null, 0);
            reloadButton = vert.createButton(strings[14], this, 0);
            cancelButton = vert.createButton(strings[22], this, 0);

            horz.createGapLabel(20);
            vert = horz.createVertical(5, null, 0);
            addButton = vert.createButton(strings[0], this, 0);
            removeButton = vert.createButton(strings[10], this, 0);
            horz.createGapLabel(20);

            secondaryCombo.addItem(strings[9]);
            secondaryCombo.addItem(strings[4]);
            secondaryCombo.addItem(strings[7]);
            secondaryCombo.addItem(strings[19]);

            primaryCombo.addItem(strings[24]);
            primaryCombo.addItem(strings[25]);
            primaryCombo.addItem(strings[6]);
            primaryCombo.addItem(strings[8]);

            GridLayoutWidget gridUpper = horz.createGridLayoutWidget(2, 2);
            gridUpper.addSimple(0, new JLabel(strings[28]), primaryCombo);
            gridUpper.addSimple(1, new JLabel(strings[18]),
                    secondaryCombo);

            primaryCombo.addItemListener(this);
            secondaryCombo.addItemListener(this);

            //  Select the indexes stored in the model's parameters while events are suppressed.
            suppressEvents = true;
            int index = model.getParameters().int_get(strings[3], 1);
            index = Math.max(index, 0);
            index = Math.min(index, 3);
            secondaryCombo.setSelectedIndex(index);

            //  Same as above.
            index = model.getParameters().int_get(strings[20], 1);
            index = Math.max(index, 0);
            index = Math.min(index, 3);
            primaryCombo.setSelectedIndex(index);

            //  Create the two side to side spread sheets of ASCII format descriptor.
            horz.addStretch(10);
            LinearLayoutWidget row = createHorizontal(0, null, 10);
            LinearLayoutWidget left = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget right = LinearLayoutWidget.vert(0, null);

            GridLayoutWidget gridLeft = left.createGridLayoutWidget(0, strings[17], 0);
            GridLayoutWidget gridRight = right.createGridLayoutWidget(0, strings[26], 0);
            left.addStretch(10);
            right.addStretch(10);

            row.addComponent(left, 10);
            row.addComponent(right, 10);

            createRows(gridLeft, leftRows);
            createRows(gridRight, rightRows);
            reload();

            saveSettings(); // Push the loaded values back to the model
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        suppressEvents = false; 
    }

    /**
     * Notification that something in the editor has changed.
     * @param e The event data associated with the change.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if (suppressEvents)
                return;
            saveSettings();
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * Save all panel changes to the model.
     */
    protected void saveSettings()
    {
        try
        {
            if (updating)
                return;
            
            //  Store the selected indexes of the two ASCII file formats in the model's parameters.
            model.getParameters().int_put(strings[2], primaryCombo.getSelectedIndex());
            model.getParameters().int_put(strings[5], secondaryCombo.getSelectedIndex());

            //  Move the data from the left ASCII table into the main model.
            Iterator<FieldRow> iterator = leftRows.iterator();
            while (true)
            {
                if (iterator.hasNext())
                {
                    FieldRow row = iterator.next();
                    row.commit();
                    continue;
                }
                iterator = rightRows.iterator();
                break;
            }

            //  Move the data from the right ASCII table into the main model.
            while (iterator.hasNext())
            {
                FieldRow row = iterator.next();
                row.commit();
            }
            
            //  Cause the 3D model to refresh.
            model.load();
            model.clampSelection();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //	Button Handling
    ////////////////////////////////////////////////////////////////////////

    /**
     * Handle a button press on the controls.
     * @param e The event data associated with the button press.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            saveSettings();
            if (e.getSource() == removeButton)
            {
                model.getAsciiFile(strings[13]).save();
                reload();
                saveSettings();
                return;
            }
            if (e.getSource() == addButton)
            {
                model.getAsciiFile(strings[12]).isValid();
                reload();
                saveSettings();
                return;
            }
            if (e.getSource() == cancelButton)
                return;

            if (e.getSource() != reloadButton)
                return;
            reload();
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //	ASCII Table Management
    ////////////////////////////////////////////////////////////////////////

    /**
     * Place the data from the 3D viewer into this GUI controller.
     */
    protected void reload()
    {
        try
        {
            updating = true;
            loadRows(leftRows, model.getAsciiFile(strings[21]), strings[12]);
            loadRows(rightRows, model.getAsciiFile(strings[15]), strings[13]);
            updating = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        updating = false;
    }

    /**
     * Load a single ASCII file format into the GUI.
     * @param rows The table of controller entries for this GUI.
     * @param format The data for the currently selected ASCII file format.
     * @param formatName The name of this format.
     */
    protected void loadRows(ArrayList<FieldRow> rows, AsciiFormat format, String formatName)
    {
        try
        {
            //  Move the data from the file format into the GUI controls.
            ArrayList<AsciiField> fields = format.getFields();
            int i = 0;
            while (true)
            {
                if (i < fields.size())
                {
                    try
                    {
                        AsciiField field = fields.get(i);
                        FieldRow row = rows.get(i);
                        row.bind(formatName, field);
                    }
                    catch (Exception e1)
                    {
                        throw wrapException(e1);
                    }
                    i++;
                    continue;
                }
                i = fields.size();
                break;
            }
            
            //  Clear and hide all of the rows that will not be used.
            while (i < rows.size())
            {
                rows.get(i).bind(formatName, null);
                rows.get(i).setRowVisible(false);
                i++;
            }
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * Create the GUI controls for the ASCII data.
     * @param grid The GUI panel holding the GUI controls.
     * @param rows A table of GUI data that are bound to the 3D viewer's ASCII data.
     */
    protected void createRows(GridLayoutWidget grid, ArrayList<FieldRow> rows)
    {
        try
        {
            int y = 0;
            grid.addComponent(new JLabel(" "), y, 0, 0.0, 1.0);
            grid.addComponent(new JLabel(strings[27]), y, 1, 0.0, 1.0);
            grid.addComponent(new JLabel(strings[1]), y, 2, 0.0, 1.0);
            grid.addComponent(new JLabel(strings[11]), y, 3, 0.0, 2.0);
            grid.addComponent(new JLabel(strings[16]), y, 4, 0.0, 1.0);
            grid.addComponent(new JLabel(strings[23]), y, 5, 0.0, 1.0);
            y++;

            for (int i = 0; i < 40; i++, y++)
            {
                FieldRow row = new FieldRow();
                try
                {
                    rows.add(row);
                    grid.addComponent(row.nameLabel, y, 0, 0.0, 1.0);
                    grid.addComponent(row.enabledBox, y, 1, 0.0, 1.0);
                    grid.addComponent(row.typeCombo, y, 2, 0.0, 1.0);
                    grid.addComponent(row.numberField, y, 3, 0.0, 2.0);
                    grid.addComponent(row.flagBox, y, 4, 0.0, 1.0);
                    grid.addComponent(row.hiddenBox, y, 5, 0.0, 1.0);

                    row.numberField.addActionListener(this);
                    row.enabledBox.addActionListener(this);
                    row.flagBox.addActionListener(this);
                    row.hiddenBox.addActionListener(this);

                    row.typeCombo.addItemListener(this);
                }
                catch (Exception e1)
                {
                    throw wrapException(e1);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * A single ASCII entry.
     */
    protected class FieldRow
    {
        /** The name of this ASCII field. */
        public JLabel nameLabel = new JLabel("", SwingConstants.LEFT);
        /** The edit control for this field's number. */
        public JTextField numberField = new JTextField();
        /** A combo control for this field's type. */
        public JComboBox typeCombo = new JComboBox();
        /** A check box for if this entry is enabled. */
        public JCheckBox enabledBox = new JCheckBox(" ");
        /** A check box for this entry's flag. */
        public JCheckBox flagBox = new JCheckBox(" ");
        /** A check box for if this entry is a hidden field. */
        public JCheckBox hiddenBox = new JCheckBox(" ");

        /** The ASCII field data for this field. */
        public AsciiField data = null;

        /** The entries of the type combo box. */
        private static final String typeNames[];
        static
        {
            String tempString[] = new String[3];
            java.util.Arrays.fill(tempString, "");
            int counter = 0;
            String temp = "";
            int length = "".length();
            int position = 9;
            int offset = -1;
            while (!temp.isEmpty())
            {
                offset += 1;
                char[] sub = temp.substring(offset, offset + position).toCharArray();
                for (int i = 0; i < sub.length; i++)
                {
                    int off;
                    if (i % 7 == 0)
                        off = 106;
                    else if (i % 7 == 1)
                        off = 122;
                    else if (i % 7 == 2)
                        off = 89;
                    else if (i % 7 == 3)
                        off = 54;
                    else if (i % 7 == 4)
                        off = 72;
                    else if (i % 7 == 5)
                        off = 14;
                    else
                        off = 8;
                    sub[i] = (char) (sub[i] ^ (68 ^ off));
                }
                tempString[counter++] = (new String(sub)).intern();
                offset += position;
                if (offset >= length)
                    break;
                position = (int) temp.charAt(offset);
            }
            typeNames = tempString;
        }

        /**
         * Create an ASCII file field controller.
         */
        public FieldRow()
        {
            try
            {
                nameLabel.setOpaque(true);
                enabledBox.setOpaque(true);
                typeCombo.addItem(typeNames[2]);
                typeCombo.addItem(typeNames[1]);
                typeCombo.addItem(typeNames[0]);
                setRowVisible(false);
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Save the changes in this table entry to the overall geometry model.
         */
        public void commit()
        {
            boolean tester = GeometryPanel.isTestMode();
            try
            {
                if (data == null)
                    return;
                try
                {
                    data.bytePosition = Tools_Widget.extractInteger(numberField, 1, 1, 239);
                    data.enabled = enabledBox.isSelected();
                    data.flagged = flagBox.isSelected();
                    data.hidden = hiddenBox.isSelected();
                    data.dataType = DataType.Int;
                    if (typeCombo.getSelectedIndex() == 0)
                        data.dataType = DataType.Int;
                }
                catch (Exception e1)
                {
                    throw wrapException(e1);
                }
                try
                {
                    if (typeCombo.getSelectedIndex() == 1)
                        data.dataType = DataType.Short;
                }
                catch (Exception e1)
                {
                    throw wrapException(e1);
                }
                try
                {
                    if (typeCombo.getSelectedIndex() == 2)
                        data.dataType = DataType.FloatIBM;
                }
                catch (Exception e1)
                {
                    throw wrapException(e1);
                }
                try
                {
                    if (enabledBox.isSelected())
                    {
                        enabledBox.setBackground(selectedColor);
                        if (tester)
                            return;
                    }
                }
                catch (Exception e1)
                {
                    throw wrapException(e1);
                }
                enabledBox.setBackground(defaultColor);
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Load an ASCII field's data into this control panel.
         * @param formatName The name of the ASCII format holding this entry.
         * @param data The ASCII field data to be updated when this entry is changed.
         */
        public void bind(String formatName, AsciiField data)
        {
            try
            {
                this.data = data;
                if (this.data == null)
                {
                    nameLabel.setText("");
                    return;
                }

                try
                {
                    setRowVisible(true);
                    nameLabel.setText(this.data.name);
                    numberField.setText(Integer.toString(this.data.bytePosition));
                    enabledBox.setSelected(this.data.enabled);
                    flagBox.setSelected(this.data.flagged);
                    hiddenBox.setSelected(this.data.hidden);
                    typeCombo.setSelectedIndex(0);
                    if (this.data.dataType == DataType.Int)
                        typeCombo.setSelectedIndex(0);
                }
                catch (Exception e1)
                {
                    throw wrapException(e1);
                }
                try
                {
                    if (this.data.dataType == DataType.Short)
                        typeCombo.setSelectedIndex(1);
                }
                catch (Exception e1)
                {
                    throw wrapException(e1);
                }
                try
                {
                    if (this.data.dataType == DataType.FloatIBM)
                        typeCombo.setSelectedIndex(2);
                }
                catch (Exception e1)
                {
                    throw wrapException(e1);
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Show/hide this panel.
         * @param isVisible True for show, false for hide.
         */
        public void setRowVisible(boolean isVisible)
        {
            try
            {
                nameLabel.setVisible(isVisible);
                numberField.setVisible(isVisible);
                typeCombo.setVisible(isVisible);
                flagBox.setVisible(isVisible);
                hiddenBox.setVisible(isVisible);
                enabledBox.setVisible(isVisible);
                if (!isVisible)
                    data = null;
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }
    private static Exception wrapException(Exception e1)
    {
        return e1;
    }
    private static final String strings[];
    static
    {
        String tempString[] = new String[29];
        java.util.Arrays.fill(tempString, "");
        int counter = 0;
        String temp = "";
        int length = "".length();
        int position = 25;
        int offset = -1;
        int key = 91;
        boolean second = false;
        while (!temp.isEmpty())
        {
            offset += 1;
            char[] sub = temp.substring(offset, offset + position).toCharArray();
            for (int i = 0; i < sub.length; i++)
            {
                int off;
                if (i % 7 == 0)
                    off = 101;
                else if (i % 7 == 1)
                    off = 44;
                else if (i % 7 == 2)
                    off = 80;
                else if (i % 7 == 3)
                    off = 38;
                else if (i % 7 == 4)
                    off = 20;
                else if (i % 7 == 5)
                    off = 102;
                else
                    off = 81;
                sub[i] = (char) (sub[i] ^ (key ^ off));
            }
            tempString[counter++] = (new String(sub)).intern();
            offset += position;
            if (offset < length)
            {
                position = (int) temp.charAt(offset);
                continue;
            }
            if (second)
                break;
            //  Continue with the second block of strings.
            temp = "";
            length = "".length();
            position = 7;
            offset = -1;
            key = 47;
            second = true;
        }
        strings = tempString;
    }
}
