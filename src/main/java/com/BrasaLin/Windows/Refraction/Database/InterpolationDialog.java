package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class InterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
    private static final String[] strings;

    // Decodes the string table from its two encoded blocks.
    static {
        String[] decoded = new String[58]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        char partLength = '\u0007';
        int position = -1;
        int key = 49;
        boolean secondBlock = false;
        while (!encoded.isEmpty()) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < length) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            length = "".length();
            partLength = '\u000b';
            position = -1;
            key = 53;
            secondBlock = true;
        }
        strings = decoded;
    }

    protected RefractionContext app;
    protected JButton closeButton = new JButton(strings[3]);
    protected JButton runButton = new JButton(strings[56]);
    protected JCheckBox shotOutputCheck = new JCheckBox(strings[23]);
    protected JCheckBox receiverOutputCheck = new JCheckBox(strings[34]);
    protected JCheckBox shotSourceCheck = new JCheckBox(strings[17]);
    protected JCheckBox receiverSourceCheck = new JCheckBox(strings[45]);
    protected JCheckBox confirmCheck = new JCheckBox(strings[13]);
    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    protected JRadioButton inverseModeButton = new JRadioButton(strings[49]);
    protected JRadioButton directModeButton = new JRadioButton(strings[47]);
    protected ButtonGroup modeGroup = new ButtonGroup();
    protected LinearLayoutWidget optionsPanel;
    protected JLabel statusLabel = new JLabel(" ");
    protected JTextField minField = new JTextField(strings[55]);
    protected JTextField maxField = new JTextField(strings[53]);
    protected JLabel messageLabel = new JLabel(strings[15]);
    protected double weightedSum = 0.0;
    protected double weightTotal = 0.0;

    public InterpolationDialog() {
        try {
            this.app = RefractionContext.getInstance();
            this.app.getPolygon();
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            LinearLayoutWidget panel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[5], 0);
            panel.addComponent(this.shotSourceCheck, 0);
            panel.addComponent(this.receiverSourceCheck, 0);
            this.shotSourceCheck.addActionListener(this);
            this.shotSourceCheck.setSelected(true);
            this.receiverSourceCheck.addActionListener(this);
            this.receiverSourceCheck.setSelected(true);
            panel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[50], 0);
            panel.addComponent(this.columnCombo, 0);
            panel.addComponent(this.messageLabel, 0);
            this.columnCombo.listener().addListener(this);
            this.columnCombo.setPreferredSelected(strings[28]);
            panel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[44], 0);
            panel.addComponent(this.inverseModeButton, 0);
            panel.addComponent(this.directModeButton, 0);
            this.directModeButton.addActionListener(this);
            this.inverseModeButton.addActionListener(this);
            this.modeGroup.add(this.inverseModeButton);
            this.modeGroup.add(this.directModeButton);
            this.inverseModeButton.setSelected(true);
            this.directModeButton.setEnabled(this.app.getPolygon().isValid());
            this.optionsPanel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[54], 0);
            String inverseInfo = strings[35];
            this.optionsPanel.addComponent(new JLabel(inverseInfo), 0);
            this.optionsPanel.addComponent(this.statusLabel, 0);
            GridLayoutWidget optionsGrid = this.optionsPanel.createGridLayoutWidget(3, 0);
            optionsGrid.addSimple(0, new JLabel(strings[0]), this.minField);
            optionsGrid.addSimple(1, new JLabel(strings[1]), this.maxField);
            panel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[7], 0);
            panel.addComponent(this.shotOutputCheck, 0);
            panel.addComponent(this.receiverOutputCheck, 0);
            this.shotOutputCheck.addActionListener(this);
            this.shotOutputCheck.setSelected(true);
            this.receiverOutputCheck.addActionListener(this);
            this.receiverOutputCheck.setSelected(true);
            mainPanel.addComponent(this.confirmCheck, 0);
            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonPanel.addStretch(10);
            buttonPanel.addComponent(this.runButton, 0);
            buttonPanel.addComponent(this.closeButton, 0);
            buttonPanel.addStretch(10);
            this.runButton.addActionListener(this);
            this.closeButton.addActionListener(this);
            this.getContentPane().add(mainPanel, strings[48]);
            this.getContentPane().add(buttonPanel, strings[2]);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(2);
            this.pack();
            this.updateColumnChoices();
            this.setTitle(strings[32]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    protected void updateColumnChoices() {
        try {
            boolean includeReceivers = this.receiverSourceCheck.isSelected() || this.receiverOutputCheck.isSelected();
            boolean includeShots = this.shotSourceCheck.isSelected() || this.shotOutputCheck.isSelected();
            ArrayList<String> columns = null;
            if (includeShots && !includeReceivers) {
                columns = this.getDatabase().getColumnNames(strings[36]);
            }

            if (!includeShots && includeReceivers) {
                columns = this.getDatabase().getColumnNames(strings[10]);
            }

            if (includeShots && includeReceivers) {
                columns = this.getDatabase().intersectColumnNames(strings[37], strings[21]);
            }

            this.columnCombo.setEnabled(columns != null);
            if (columns != null) {
                this.columnCombo.setStringArray(columns);
            }

            this.validateInputs();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    protected void interpolateTables() {
        try {
            if (!this.validateInputs()) {
                return;
            }

            String column = this.columnCombo.getSelectedString();
            double min = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            double max = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            if (min >= max) {
                this.messageLabel.setText(strings[27]);
                this.messageLabel.setForeground(Color.red);
                return;
            }

            this.setCursor(Cursor.getPredefinedCursor(3));
            InterpolationGrid grid = this.app.getInterpolationGrid();
            grid.clear();
            grid.clear();
            int count = 0;
            if (this.receiverSourceCheck.isSelected()) {
                count += this.addSamplesInRange(this.app.receiverTable(), grid);
            }

            if (this.shotSourceCheck.isSelected()) {
                count += this.addSamplesInRange(this.app.shotTable(), grid);
            }

            if (count < 1) {
                this.messageLabel.setText(strings[24]);
                this.messageLabel.setForeground(Color.red);
                this.setCursor(Cursor.getPredefinedCursor(0));
                return;
            }

            grid.finish(5);
            if (this.receiverOutputCheck.isSelected()) {
                this.interpolateColumn(this.app.receiverTable(), grid);
                this.getDatabase().updateColumnValues(this.app.receiverTable(), column);
            }

            if (this.shotOutputCheck.isSelected()) {
                this.interpolateColumn(this.app.shotTable(), grid);
                this.getDatabase().updateColumnValues(this.app.shotTable(), column);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        try {
            this.setCursor(Cursor.getPredefinedCursor(0));
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    protected void exportInterpolatedTables() {
        try {
            if (!this.validateInputs()) {
                return;
            }

            String column = this.columnCombo.getSelectedString();
            this.setCursor(Cursor.getPredefinedCursor(3));
            InterpolationGrid grid = this.app.getInterpolationGrid();
            grid.clear();
            grid.clear();
            int count = 0;
            if (this.receiverSourceCheck.isSelected()) {
                count += this.addSamples(this.app.receiverTable(), grid);
            }

            if (this.shotSourceCheck.isSelected()) {
                count += this.addSamples(this.app.shotTable(), grid);
            }

            if (count < 1) {
                this.messageLabel.setText(strings[57]);
                this.messageLabel.setForeground(Color.red);
                this.setCursor(Cursor.getPredefinedCursor(0));
                return;
            }

            grid.finish(1);
            if (this.receiverOutputCheck.isSelected()) {
                this.exportInterpolatedCopy(this.app.receiverTable(), grid);
                this.getDatabase().updateColumnValues(this.app.receiverTable(), column);
            }

            if (this.shotOutputCheck.isSelected()) {
                this.exportInterpolatedCopy(this.app.shotTable(), grid);
                this.getDatabase().updateColumnValues(this.app.shotTable(), column);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        try {
            this.setCursor(Cursor.getPredefinedCursor(0));
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    protected void runSelectedAction() {
        RefractionContext[] projects = FilePathDialog.getProjects();

        try {
            if (!this.validateInputs()) {
                return;
            }

            if (this.directModeButton.isSelected()) {
                if (!this.confirmCheck.isSelected()) {
                    this.exportInterpolatedTables();
                    if (projects != null) {
                        return;
                    }
                }

                this.applyFilterAndSave();
                return;
            }

            if (!this.inverseModeButton.isSelected()) {
                return;
            }

            if (!this.confirmCheck.isSelected()) {
                this.interpolateTables();
                if (projects != null) {
                    return;
                }
            }

            this.applyWeightsAndSave();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    protected void applyWeightedPass(Table_Abstract table) {
        RefractionContext[] projects = FilePathDialog.getProjects();

        try {
            this.app.getPolygon();
            String column = this.columnCombo.getSelectedString();
            double min = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            double max = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            int xi = table.column_indexOfColumn(strings[4]);
            int yi = table.column_indexOfColumn(strings[19]);
            int ci = table.column_indexOfColumn(column);

            for(int i = 0; i < table.row_count(); ++i) {
                double value = table.getDouble(i, ci);
                double x = table.getDouble(i, xi);
                double y = table.getDouble(i, yi);
                if (projects == null) {
                    break;
                }

                if (value < min || value > max) {
                    this.weightedSum = 0.0;
                    this.weightTotal = 1.0E-40;
                    if (this.receiverSourceCheck.isSelected()) {
                        this.accumulateFiltered(this.app.receiverTable(), x, y);
                    }

                    if (this.shotSourceCheck.isSelected()) {
                        this.accumulateFiltered(this.app.shotTable(), x, y);
                    }

                    value = this.weightedSum / this.weightTotal;
                    table.putDouble(i, ci, value);
                }

                if (projects == null) {
                    break;
                }
            }

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected void applyFilterPass(Table_Abstract table) {
        RefractionContext[] projects = FilePathDialog.getProjects();

        try {
            PolygonPaintable polygon = this.app.getPolygon();
            String column = this.columnCombo.getSelectedString();
            Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            int xi = table.column_indexOfColumn(strings[4]);
            int yi = table.column_indexOfColumn(strings[19]);
            int ci = table.column_indexOfColumn(column);

            for(int i = 0; i < table.row_count(); ++i) {
                table.getDouble(i, ci);
                double x = table.getDouble(i, xi);
                double y = table.getDouble(i, yi);
                if (projects == null) {
                    break;
                }

                if (polygon.contains(x, y)) {
                    this.weightedSum = 0.0;
                    this.weightTotal = 1.0E-40;
                    if (this.receiverSourceCheck.isSelected()) {
                        this.accumulateWeighted(this.app.receiverTable(), x, y);
                    }

                    if (this.shotSourceCheck.isSelected()) {
                        this.accumulateWeighted(this.app.shotTable(), x, y);
                    }

                    double value = this.weightedSum / this.weightTotal;
                    table.putDouble(i, ci, value);
                }

                if (projects == null) {
                    break;
                }
            }

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected void applyFilterAndSave() {
        try {
            if (!this.validateInputs()) {
                return;
            }

            String column = this.columnCombo.getSelectedString();
            this.setCursor(Cursor.getPredefinedCursor(3));
            if (this.receiverOutputCheck.isSelected()) {
                this.applyFilterPass(this.app.receiverTable());
                this.getDatabase().updateColumnValues(this.app.receiverTable(), column);
            }

            if (this.shotOutputCheck.isSelected()) {
                this.applyFilterPass(this.app.shotTable());
                this.getDatabase().updateColumnValues(this.app.shotTable(), column);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        try {
            this.setCursor(Cursor.getPredefinedCursor(0));
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    protected void applyWeightsAndSave() {
        try {
            if (!this.validateInputs()) {
                return;
            }

            String column = this.columnCombo.getSelectedString();
            double min = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            double max = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            if (min >= max) {
                this.messageLabel.setText(strings[31]);
                this.messageLabel.setForeground(Color.red);
                return;
            }

            this.setCursor(Cursor.getPredefinedCursor(3));
            if (this.receiverOutputCheck.isSelected()) {
                this.applyWeightedPass(this.app.receiverTable());
                this.getDatabase().updateColumnValues(this.app.receiverTable(), column);
            }

            if (this.shotOutputCheck.isSelected()) {
                this.applyWeightedPass(this.app.shotTable());
                this.getDatabase().updateColumnValues(this.app.shotTable(), column);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        try {
            this.setCursor(Cursor.getPredefinedCursor(0));
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    protected void accumulateWeighted(Table_Abstract table, double targetX, double targetY) {
        RefractionContext[] projects = FilePathDialog.getProjects();

        try {
            String column = this.columnCombo.getSelectedString();
            PolygonPaintable polygon = this.app.getPolygon();
            double range = 10.0;
            int xi = table.column_indexOfColumn(strings[4]);
            int yi = table.column_indexOfColumn(strings[19]);
            int ii = table.column_indexOfColumn(strings[16]);
            int ci = table.column_indexOfColumn(column);

            for(int i = 0; i < table.row_count(); ++i) {
                double value = table.getDouble(i, ci);
                double x = table.getDouble(i, xi);
                double y = table.getDouble(i, yi);
                if (projects == null) {
                    break;
                }

                // Only points outside the polygon that are not flagged contribute.
                if (!polygon.contains(x, y) && !table.getBool(i, ii)) {
                    double dx = targetX - x;
                    double dy = targetY - y;
                    double w = range / (range + dx * dx + dy * dy);
                    this.weightedSum += w * value;
                    this.weightTotal += w;
                }

                if (projects == null) {
                    break;
                }
            }

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected void accumulateFiltered(Table_Abstract table, double centerX, double centerY) {
        RefractionContext[] projects = FilePathDialog.getProjects();

        try {
            String column = this.columnCombo.getSelectedString();
            double min = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            double max = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            double range = 10.0;
            int xi = table.column_indexOfColumn(strings[4]);
            int yi = table.column_indexOfColumn(strings[19]);
            int ii = table.column_indexOfColumn(strings[16]);
            int ci = table.column_indexOfColumn(column);

            for(int i = 0; i < table.row_count(); ++i) {
                double value = table.getDouble(i, ci);
                if (projects == null) {
                    break;
                }

                // Only values inside [min, max] that are not flagged contribute.
                if (value >= min && value <= max && !table.getBool(i, ii)) {
                    double x = table.getDouble(i, xi);
                    double y = table.getDouble(i, yi);
                    double dx = centerX - x;
                    double dy = centerY - y;
                    double w = range / (range + dx * dx + dy * dy);
                    this.weightedSum += w * value;
                    this.weightTotal += w;
                }

                if (projects == null) {
                    break;
                }
            }

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected void interpolateColumn(Table_Abstract table, InterpolationGrid grid) {
        RefractionContext[] projects = FilePathDialog.getProjects();

        try {
            String column = this.columnCombo.getSelectedString();
            double min = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            double max = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            int xi = table.column_indexOfColumn(strings[4]);
            int yi = table.column_indexOfColumn(strings[19]);
            int ci = table.column_indexOfColumn(column);

            for(int i = 0; i < table.row_count(); ++i) {
                double value = table.getDouble(i, ci);
                if (projects == null) {
                    break;
                }

                if (value < min || value > max) {
                    double x = table.getDouble(i, xi);
                    double y = table.getDouble(i, yi);
                    float interpolated = grid.interpolate(x, y);
                    table.putDouble(i, ci, interpolated);
                }

                if (projects == null) {
                    break;
                }
            }

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected void exportInterpolatedCopy(Table_Abstract table, InterpolationGrid grid) {
        RefractionContext[] projects = FilePathDialog.getProjects();

        try {
            PolygonPaintable polygon = this.app.getPolygon();
            String column = this.columnCombo.getSelectedString();
            String tableName = table.name();
            Table_Abstract outputTable = new Table_Memory();
            outputTable.setName(tableName);
            int ji = -9999;
            int sci = outputTable.column_append(strings[11], DataType.Int);
            int sei = outputTable.column_append(strings[43], DataType.Int);
            int vi = outputTable.column_append(column, DataType.Double);
            int oi = outputTable.column_append(column + strings[51], DataType.Double);
            int ei = outputTable.column_append(strings[22], DataType.Double);
            int xi = outputTable.column_append(strings[4], DataType.Double);
            int yi = outputTable.column_append(strings[19], DataType.Double);
            int si = -9999;
            if (table.column_exists(strings[20])) {
                si = table.column_indexOfColumn(strings[39]);
                ji = outputTable.column_append(strings[39], DataType.Int);
            }

            int isci = table.column_indexOfColumn(strings[11]);
            int isei = table.column_indexOfColumn(strings[43]);
            int ixi = table.column_indexOfColumn(strings[4]);
            int iyi = table.column_indexOfColumn(strings[19]);
            int ivi = table.column_indexOfColumn(column);

            for(int i = 0; i < table.row_count(); ++i) {
                double value = table.getDouble(i, ivi);
                double x = table.getDouble(i, ixi);
                double y = table.getDouble(i, iyi);
                if (projects == null) {
                    return;
                }

                if (polygon.contains(x, y)) {
                    float ovalue = grid.interpolate(x, y);
                    table.putDouble(i, ivi, ovalue);
                    int sciValue = table.getInt(i, isci);
                    int seiValue = table.getInt(i, isei);
                    int ri = outputTable.row_increment();
                    outputTable.putInt(ri, sci, sciValue);
                    outputTable.putInt(ri, sei, seiValue);
                    outputTable.putDouble(ri, xi, x);
                    outputTable.putDouble(ri, yi, y);
                    outputTable.putDouble(ri, vi, ovalue);
                    outputTable.putDouble(ri, oi, value);
                    outputTable.putDouble(ri, ei, ovalue - value);
                    if (ji >= 0) {
                        outputTable.putInt(ri, ji, table.getInt(i, si));
                    }
                }

                if (projects == null) {
                    break;
                }
            }

            String outputPath = this.app.projectPath() + "" + tableName + strings[18];
            outputTable.exportColumn(outputPath);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    protected int addSamples(Table_Abstract table, InterpolationGrid grid) {
        RefractionContext[] projects = FilePathDialog.getProjects();

        try {
            int count = 0;
            PolygonPaintable polygon = this.app.getPolygon();
            String column = this.columnCombo.getSelectedString();
            int xi = table.column_indexOfColumn(strings[4]);
            int yi = table.column_indexOfColumn(strings[19]);
            int ci = table.column_indexOfColumn(column);

            for(int i = 0; i < table.row_count(); ++i) {
                double x = table.getDouble(i, xi);
                double y = table.getDouble(i, yi);
                double value = table.getDouble(i, ci);
                boolean inside = polygon.contains(x, y);
                if (projects == null) {
                    return inside ? 1 : 0;
                }

                if (!inside) {
                    grid.addSample(x, y, (float)value, 1.0F);
                    ++count;
                }

                if (projects == null) {
                    break;
                }
            }

            return count;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return 0;
        }
    }

    protected int addSamplesInRange(Table_Abstract table, InterpolationGrid grid) {
        RefractionContext[] projects = FilePathDialog.getProjects();

        try {
            int count = 0;
            PolygonPaintable polygon = this.app.getPolygon();
            boolean applyPolygonMask = this.directModeButton.isSelected() && polygon.isValid();
            String column = this.columnCombo.getSelectedString();
            double min = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            double max = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            int xi = table.column_indexOfColumn(strings[46]);
            int yi = table.column_indexOfColumn(strings[6]);
            int ii = table.column_indexOfColumn(strings[8]);
            int ci = table.column_indexOfColumn(column);

            for(int i = 0; i < table.row_count(); ++i) {
                double value = table.getDouble(i, ci);
                int inRange = value > min ? 1 : value == min ? 0 : -1;
                if (projects == null) {
                    return inRange;
                }

                if (inRange >= 0 && value <= max && !table.getBool(i, ii)) {
                    double x = table.getDouble(i, xi);
                    double y = table.getDouble(i, yi);
                    grid.addSample(x, y, (float)value, 1.0F);
                    ++count;
                }

                if (projects == null) {
                    return count;
                }
            }

            return count;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return 0;
        }
    }

    protected boolean validateInputs() {
        try {
            boolean hasSource = this.receiverSourceCheck.isSelected() || this.shotSourceCheck.isSelected();
            boolean hasOutput = this.receiverOutputCheck.isSelected() || this.shotOutputCheck.isSelected();
            this.runButton.setEnabled(false);
            if (!hasOutput) {
                this.messageLabel.setText(strings[12]);
                this.messageLabel.setForeground(Color.red);
                return false;
            }

            if (!hasSource) {
                this.messageLabel.setText(strings[30]);
                this.messageLabel.setForeground(Color.red);
                return false;
            }

            if (!this.columnCombo.isEnabled()) {
                this.messageLabel.setText(strings[40]);
                this.messageLabel.setForeground(Color.red);
                return false;
            }

            String column = this.columnCombo.getSelectedString();
            boolean isFixed = column.equalsIgnoreCase(strings[4]) || column.equalsIgnoreCase(strings[19]) || column.equalsIgnoreCase(strings[25]) || column.equalsIgnoreCase(strings[29]) || column.equalsIgnoreCase(strings[38]) || column.equalsIgnoreCase(strings[42]) || column.equalsIgnoreCase(strings[9]);
            if (isFixed) {
                this.messageLabel.setText(strings[26]);
                this.messageLabel.setForeground(Color.red);
                return false;
            }

            this.messageLabel.setText(strings[52]);
            this.messageLabel.setForeground(Color.blue);
            this.runButton.setEnabled(true);
            return true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    protected JdbcDatabase2 getDatabase() {
        try {
            return RefractionContext.getInstance().getJdbcDatabase();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return null;
        }
    }

    public void handleGenericObjectListener(Object source, Object info) {
        try {
            this.validateInputs();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        RefractionContext[] projects = FilePathDialog.getProjects();

        try {
            this.minField.setEnabled(this.inverseModeButton.isSelected());
            this.maxField.setEnabled(this.inverseModeButton.isSelected());
            if (this.inverseModeButton.isSelected()) {
                this.statusLabel.setText(strings[33]);
                if (projects == null) {
                    this.statusLabel.setText(strings[14]);
                    this.statusLabel.setForeground(Color.red);
                }
            } else {
                this.statusLabel.setText(strings[14]);
                this.statusLabel.setForeground(Color.red);
            }

            if (event.getSource() == this.inverseModeButton) {
                this.statusLabel.setText(strings[41]);
                return;
            }

            if (event.getSource() != this.receiverSourceCheck && event.getSource() != this.receiverOutputCheck && event.getSource() != this.shotSourceCheck && event.getSource() != this.shotOutputCheck) {
                if (event.getSource() == this.runButton) {
                    this.runSelectedAction();
                } else if (event.getSource() == this.closeButton) {
                    this.dispose();
                }
            } else {
                this.updateColumnChoices();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }
}
