package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PickerWorker4 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    // ensemble
    protected Ensemble ensemble = null;
    protected float[] samples = null;

    // layout widget
    protected LinearLayoutWidget layoutWidget;
    protected JCheckBox optionCheckBox1;
    protected JCheckBox optionCheckBox2;
    protected JCheckBox optionCheckBox3;
    protected JCheckBox optionCheckBox4;
    protected JCheckBox optionCheckBox5;

    public PickerWorker4() {
        try {
            String[] strings = stringTable;
            name = strings[4];
            category = strings[7];
            description = strings[5];
            enabled = true;
            visible = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return stringTable[8];
    }

    public void reloadEditorWidgetFromParams() {
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            getParametersFromWidget();
            broadcast(this, stringTable[17]);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    @Override
    public void handleParameterWidgetChanged(Object source) {
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (layoutWidget == null)
                return;

            parameters.bool_put(stringTable[3], optionCheckBox1.isSelected());
            parameters.bool_put(stringTable[0], optionCheckBox3.isSelected());
            parameters.bool_put(stringTable[2], optionCheckBox2.isSelected());
            parameters.bool_put(stringTable[9], optionCheckBox4.isSelected());
            parameters.bool_put(stringTable[10], optionCheckBox5.isSelected());

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            // create base widget
            if (layoutWidget == null) {
                layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                JLabel label1 = new JLabel(stringTable[13]);
                layoutWidget.addComponent(label1, 0);
                layoutWidget.createGapLabel(15);
                JLabel label2 = new JLabel(stringTable[6]);
                layoutWidget.addComponent(label2, 0);
                layoutWidget.createGapLabel(15);

                // get parameters
                boolean doFB = parameters.bool_get(stringTable[2], true);
                boolean doFL = parameters.bool_get(stringTable[0], true);
                boolean doAT = parameters.bool_get(stringTable[3], true);
                boolean hasFLWarnings = parameters.bool_get(stringTable[9], true);
                boolean hasFBWarnings = parameters.bool_get(stringTable[10], true);

                // create widgets
                optionCheckBox1 = new JCheckBox(stringTable[26]);
                optionCheckBox2 = new JCheckBox(stringTable[19]);
                optionCheckBox3 = new JCheckBox(stringTable[11]);
                optionCheckBox4 = new JCheckBox(stringTable[24]);
                optionCheckBox5 = new JCheckBox(stringTable[1]);
                optionCheckBox1.setSelected(doAT);
                optionCheckBox2.setSelected(doFB);
                optionCheckBox4.setSelected(hasFLWarnings);
                optionCheckBox3.setSelected(doFL);
                optionCheckBox5.setSelected(hasFBWarnings);

                // add widgets
                layoutWidget.addComponent(optionCheckBox1, 0);
                layoutWidget.addComponent(optionCheckBox2, 0);
                layoutWidget.addComponent(optionCheckBox3, 0);
                layoutWidget.addComponent(optionCheckBox4, 0);
                layoutWidget.addComponent(optionCheckBox5, 0);

                optionCheckBox1.addActionListener(this);
                optionCheckBox2.addActionListener(this);
                optionCheckBox4.addActionListener(this);
                optionCheckBox3.addActionListener(this);
                optionCheckBox5.addActionListener(this);

                // add stretch
                layoutWidget.addStretch(10);
            }

            // return the finished widget
            return layoutWidget;


        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void work(Ensemble e) throws Exception {
        try {
            ensemble = e;
            if (RefractionContext.getInstance().isEnabled()) {

                // get parent project
                DelayProject project = RefractionContext.getInstance().getDelayProject();
                if (project.getDelayTimes().getLayerCount() < 1) {
                    valid = false;
                    errorMessage = stringTable[18];
                    return;
                }

                // get parameters
                boolean doAT = parameters.bool_get(stringTable[14], true);
                boolean doFB = parameters.bool_get(stringTable[23], true);
                boolean doFL = parameters.bool_get(stringTable[16], true);
                boolean FL_hasWarnings = parameters.bool_get(stringTable[20], true);
                boolean FB_hasWarnings = parameters.bool_get(stringTable[15], true);
                // do the work with the Project class
                project.computePicks(ensemble, doAT, doFB, doFL, FL_hasWarnings, FB_hasWarnings);

                // finish up by adding data to pick plot data
                ensemble.pickPlotData().addRequiredPick(stringTable[22]);
                ensemble.pickPlotData().add(stringTable[12], Color.blue, 9, Java2D_PointSymbol.X);
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);

            // return this with the exception message
            valid = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int portIndex) throws Exception {
        try {
            switch (portIndex) {
                case 0:
                    return (ensemble != null);
            }
        } catch (Exception E) {
            throw identityException(E);
        }
        return false;
    }

    public String outputName(int portIndex) throws Exception {
        try {
            switch (portIndex) {
                case 0:
                    return stringTable[25];
            }
        } catch (Exception E) {
            throw identityException(E);
        }
        return stringTable[21];
    }

    @Override
    public Ensemble output(int portIndex) throws Exception {
        try {
            switch (portIndex) {
                case 0:
                    return ensemble;
            }
        } catch (Exception E) {
            throw identityException(E);
        }
        return null;
    }
    private static Exception identityException(Exception E) { return E; }
    private static final String[] stringTable;

    // decodes the packed string table
    static {
        String[] table = new String[27];
        java.util.Arrays.fill(table, "");
        int index = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0018';
        int position = -1;
        if (packed.isEmpty()) { stringTable = table; } else
        outer: while (true) {
            int key = 81;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                int currentKey = key;
                int charIndex = 0;
                while (true) {
                    if (count <= charIndex) {
                        String decoded = new String(chars).intern();
                        switch (currentMode) {
                            case 0:
                                table[index++] = decoded;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                stringTable = table;
                                break outer;
                            default:
                                table[index++] = decoded;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u0007';
                                position = -1;
                                break;
                        }
                        key = 96;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[charIndex];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 58;
                            break;
                        case 1:
                            mask = 78;
                            break;
                        case 2:
                            mask = 33;
                            break;
                        case 3:
                            mask = 68;
                            break;
                        case 4:
                            mask = 10;
                            break;
                        case 5:
                            mask = 19;
                            break;
                        default:
                            mask = 13;
                            break;
                    }
                    chars[charIndex] = (char) (current ^ (currentKey ^ mask));
                    charIndex++;
                }
            }
        }
    }
}
