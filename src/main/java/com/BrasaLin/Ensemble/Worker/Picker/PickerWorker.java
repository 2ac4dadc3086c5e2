package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.ColumnAdder;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
    protected boolean outputReady, selectable;
    protected String outputColumnName;

    //////////////////////////////////////////////////////////////////
    protected Ensemble ensemble = null;
    protected float[] samples = null;
    //////////////////////////////////////////////////////////////////
    protected JTabbedPane tabs;
    protected SliderWidget slider;
    protected JTextField columnField;
    protected JButton actionButton;

    protected JCheckBox autoCheck;

    protected JCheckBox useCheck;
    protected JTextField rangeField;

    protected JCheckBox enableCheck;
    protected JTextField valueField;
    protected JCheckBox flagCheck;
    protected JTextField minField, maxField;

    public boolean flagEnabled=false;
    public double minValue = 0;
    public double maxValue = 0;

    protected String displayName=STRINGS[52];

    private static final String[] STRINGS;

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[55];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000e';
        int position = -1;
        if (data.isEmpty()) { STRINGS = decoded; } else
        outer:
        while (true) {
            int keyBase = 62;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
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
                                dataLength = ""
                                        .length();
                                chunkLength = '(';
                                position = -1;
                                break;
                        }
                        keyBase = 53;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 82;
                            break;
                        case 1:
                            mask = 58;
                            break;
                        case 2:
                            mask = 60;
                            break;
                        case 3:
                            mask = 99;
                            break;
                        case 4:
                            mask = 50;
                            break;
                        case 5:
                            mask = 38;
                            break;
                        default:
                            mask = 8;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (keyBase ^ mask));
                    index++;
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////

    public PickerWorker() {
        try {
            configurable = true;
            name = STRINGS[21];
            description = STRINGS[25];
            category = STRINGS[10];
            selectable = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public String uniqueID() {
        return STRINGS[8];
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public void handleParameterWidgetChanged(Object obj) {
        try {
            applyWidgetValues(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public void getParametersFromWidget() {
        try {
            if (tabs == null) return;
            applyWidgetValues(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public JComponent editorWidget() throws Exception {
        String updateTile = PickerWorker5.getStatus();
        try {

            if (tabs == null) {

                RefractionContext rctx=RefractionContext.getInstance();
                boolean isRefraction= rctx.isRefractionPlot();

                tabs = new JTabbedPane();
                LinearLayoutWidget column = LinearLayoutWidget.vert(3, null);

                tabs.addTab(STRINGS[19],column);

                JLabel instructions = new JLabel(STRINGS[4]);
                instructions.setBorder(BorderFactory.createRaisedBevelBorder());
                column.addComponent(instructions,0);


                double pickValue= parameters.double_get(STRINGS[28],20.0);
                slider = new SliderWidget(this, null, STRINGS[49], 0, pickValue, 0.1, 100.0);
                slider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);

                column.addComponent(slider, 0);

                columnField = new JTextField(STRINGS[12]);
                columnField.addActionListener(this);
                columnField.setEnabled(false);

                LinearLayoutWidget row;

                row = column.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,STRINGS[13],0);
                row = row.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                row.addComponent(new JLabel(STRINGS[15]), 0);
                row.addComponent(columnField, 10);

                String text="";
                if(isRefraction) {
                    text = STRINGS[50];
                    if (updateTile != null) {
                        text = STRINGS[34];
                    }
                }
                else{
                    text = STRINGS[34];
                }
                actionButton = column.createButton(text, this, 0);

                if(isRefraction) {

                    column = LinearLayoutWidget.vert(3, null);
                    tabs.addTab(STRINGS[23], column);

                    useCheck = new JCheckBox(STRINGS[9]);
                    boolean mute= parameters.bool_get(STRINGS[31],false);
                    useCheck.setSelected(mute);

                    useCheck.addActionListener(this);

                    double range= parameters.double_get(STRINGS[40],200.0);
                    rangeField = new JTextField(Double.toString(range));
                    rangeField.addActionListener(this);

                    row = column.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,STRINGS[36],0);
                    row.addComponent(new JLabel(STRINGS[1]), 0);
                    row.addComponent(rangeField, 10);
                    row.addComponent(useCheck,0);

                    enableCheck = new JCheckBox(STRINGS[43]);
                    enableCheck.addActionListener(this);
                    boolean mute_use= parameters.bool_get(STRINGS[26],false);
                    enableCheck.setSelected(mute_use);

                    valueField = new JTextField();
                    valueField.addActionListener(this);
                    valueField.setText(STRINGS[16]);

                    if (parameters.double_exists(STRINGS[24])) {
                        double mutevalue = parameters.double_get(STRINGS[24], 100.0);
                        valueField.setText(Double.toString(mutevalue));
                    }
                    row = column.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,STRINGS[35],0);
                    row.addComponent(enableCheck, 0);
                    row.addComponent(valueField, 10);
                    valueField.setEditable(enableCheck.isSelected());
                    valueField.setEnabled(enableCheck.isSelected());

                    row = column.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,STRINGS[53],0);
                    autoCheck = new JCheckBox(STRINGS[44]);
                    boolean auto= parameters.bool_get(STRINGS[7],false);
                    autoCheck.setSelected(auto);

                    autoCheck.addActionListener(this);

                    row.addComponent(autoCheck,0);
                    JLabel label = new JLabel(STRINGS[47]);
                    row.addComponent(label,0);


                }


                column = LinearLayoutWidget.vert(3, null);
                tabs.addTab(STRINGS[32],column);

                GridLayoutWidget grid = column.createGridLayoutWidget(0, STRINGS[54], 0);

                int verticalPos=0;

                flagCheck = new JCheckBox(STRINGS[37]);

                boolean bounds= parameters.bool_get(STRINGS[42],false);
                flagCheck.setSelected(bounds);

                grid.addComponent(flagCheck,verticalPos,1,1.0,10.0);
                verticalPos++;

                String minimum= parameters.string_get(STRINGS[5],"");
                minField=new JTextField(minimum);

                String maximum= parameters.string_get(STRINGS[0],STRINGS[27]);
                maxField=new JTextField(maximum);

                grid.addSimple(verticalPos++,new JLabel(STRINGS[29]),minField);
                grid.addSimple(verticalPos++,new JLabel(STRINGS[30]),maxField);


                column.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
            }
            return tabs;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public void markParamsStale() {
        try {
            parameters.bool_put(STRINGS[38], true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    protected void applyWidgetValues(boolean msg) {
        try {

            if (tabs == null) return;

            try {
                parameters.double_put(STRINGS[28], slider.getDoubleValue());
                if (autoCheck != null) {
                    parameters.bool_put(STRINGS[7], autoCheck.isSelected());
                }
            } catch (Exception e) {
                throw passThrough(e);
            }

            try {
                if (useCheck != null) {
                    parameters.bool_put(STRINGS[31], useCheck.isSelected());

                }
            } catch (Exception e) {
                throw passThrough(e);
            }

            try {
                if (rangeField != null) {

                    double newRange = Tools_Widget.extractDouble(rangeField, 200.0, 1.0, 1000.0);
                    parameters.double_put(STRINGS[40], newRange);

                }
            } catch (Exception e) {
                throw passThrough(e);
            }

            try {
                if (enableCheck != null) {
                    parameters.bool_put(STRINGS[26], enableCheck.isSelected());

                    double mutevalue = Tools_Widget.extractDouble(valueField, 100.0, 0.0, 200000.0);
                    parameters.double_put(STRINGS[24], mutevalue);

                    valueField.setEditable(enableCheck.isSelected());
                    valueField.setEnabled(enableCheck.isSelected());
                }
            } catch (Exception e) {
                throw passThrough(e);
            }

            try {


                parameters.bool_put(STRINGS[33], flagCheck.isSelected());

                double min= Tools_Widget.extractDouble(minField, 0.0, 0.0, 1E06);
                parameters.double_put(STRINGS[45], min);

                double max=Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1E06);
                parameters.double_put(STRINGS[17], max);

                flagEnabled=parameters.bool_get(STRINGS[33], false);

                minValue=parameters.double_get(STRINGS[45],0.0);
                maxValue=parameters.double_get(STRINGS[17],1E06);




                if (msg) broadcast(this, STRINGS[51]);

            } catch (Exception e) {
                throw passThrough(e);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public String getColumnName() {
        String values = "";
        try {
            values = STRINGS[12];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return values;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            applyWidgetValues(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            if (actionButton == e.getSource()) {
                broadcast(this, STRINGS[3]);
                return;
            }
            applyWidgetValues(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    ///////////////////////////////////////////////////////////////////////////////////
    protected void work(Ensemble ens) throws Exception {

        try {

            RefractionContext rctx=RefractionContext.getInstance();
            boolean isRefraction= rctx.isRefractionPlot();

            ensemble = ens;

            parameters.bool_get(STRINGS[14],false);

            double thres= parameters.double_get(STRINGS[41],20.0);
            thres=Math.max(thres,0.1);
            thres=Math.min(thres,100.0);

            String pickName = STRINGS[18];

            parameters.bool_get(STRINGS[20],false);
            boolean boundCurrentWindow=parameters.bool_get(STRINGS[46],false);
            double maxOffset=  parameters.double_get(STRINGS[2],200.0);

            thres=0.01f*thres;



            try {

                ColumnAdder.addThresholdPicks(ens,pickName,(float) thres, boundCurrentWindow,0.0F,(float) maxOffset);

                if(boundCurrentWindow){
                    ColumnAdder.restrictToOffset(ens,pickName,(float) maxOffset);
                }


            } catch (Exception ex) {
                throw passThrough(ex);
            }

            boolean useMute=parameters.bool_get(STRINGS[39],false);
            if(useMute){
                double muteValue=parameters.double_get(STRINGS[22],100.0);
                ColumnAdder.applyMute(ens,pickName,0.0F,(float) muteValue);
            }


            try {
                ens.pickPlotData().addRequiredPick(pickName);

                if(!isRefraction) {
                    ens.pickPlotData().add(pickName, Color.red,9, Java2D_PointSymbol.FilledOval);
                }

            } catch (Exception ex) {
                throw passThrough(ex);
            }

            outputReady = true;

            outputColumnName = pickName;

        } catch (Exception e) {
            ExceptionMonitor.add(e);

            valid=false;

            errorMessage=e.getMessage();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public int outputCount() {
        return 1;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public boolean outputValid(int ind) throws Exception {
        try {
            if (ind == 0) return (ensemble != null);
            return false;
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public String outputName(int ind) throws Exception {
        try {
            if (ind == 0) return STRINGS[11];
        } catch (Exception e) {
            throw passThrough(e);
        }
        return STRINGS[48];

    }

    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public Ensemble output(int ind) throws Exception {
        try {
            if (ind == 0) return ensemble;
            return null;
        } catch (Exception e) {
            throw passThrough(e);
        }
    }




    ///////////////////////////////////////////////////////////////////////////////////
    public void reloadEditorWidgetFromParams() {
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private static Exception passThrough(Exception e) {
        return e;
    }
}
