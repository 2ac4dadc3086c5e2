package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.QCStats;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NoiseFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
    QCStats qcStats = new QCStats();
    protected FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
    protected ArrayRenormalization normalizer = new ArrayRenormalization();
    protected ArrayList<TraceState> traceStates = new ArrayList<>();
    protected Ensemble outputEnsemble = null;
    protected float[] outputBuffer = null;
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget levelSlider;
    protected SliderWidget rangeSlider;
    protected JTextField noiseWindowField;
    protected JTextField noiseThresholdField;
    protected JTextField startCoordField;
    protected JTextField windowLengthField;
    protected float[] traceBuffer = new float[20];
    protected int okTraceCount = 0;
    double filterAlpha = 0.2;
    double filterBeta = 0.2;
    double startCoord = 0.2;
    double windowLength = 0.2;
    int sampleCount = 100;
    double noiseWindow = 0.2;
    double noiseThreshold = 0.2;
public NoiseFilterWorker() {
    try {
        configurable = true;
        name = STRINGS[11];
        category = STRINGS[10];
        description = STRINGS[20];
        available = true;
    } catch(Exception ex) {
        ExceptionMonitor.add(ex);
        }
    }

    public String uniqueID() {
        return STRINGS[1];
    }

    public void handleParameterWidgetChanged(Object source) {
        try {
            updateParameters(true);
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void getParametersFromWidget() {
        try {
            if(editorLayout == null) {
                return;
            }

            updateParameters(false);
         }
         catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public boolean hasEditorWidget() {
        return true;
    }

    public JComponent editorWidget() throws Exception {
        try {
            if(editorLayout == null) {
                editorLayout = LinearLayoutWidget.vert(0, null);
                RefractionContext.getInstance().refresh();
                JLabel mainLabel = new JLabel(STRINGS[19]);
                mainLabel.setForeground(Color.blue);
                mainLabel.setBorder(BorderFactory.createRaisedBevelBorder());
                editorLayout.addComponent(mainLabel, 0);
                int levelInit = (int) C_get(STRINGS[15]);
                levelSlider = new SliderWidget(this, null, STRINGS[7], 0, levelInit, 1.0, 99.0);
                levelSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(levelSlider, 0, null, true);
                editorLayout.addComponent(levelSlider, 0);
                int rangeInit = (int) parameters.double_get(STRINGS[17], 35.0);
                rangeSlider = new SliderWidget(this, null, STRINGS[30], 0, rangeInit, 1.0, 99.0);
                rangeSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(rangeSlider, 0, null, true);
                editorLayout.addComponent(rangeSlider, 0);
                GridLayoutWidget fLayout = editorLayout.createGridLayoutWidget(3, 0);
                int row = 0;
                double start = parameters.double_get_range(STRINGS[25], -300.0, -2000.0, 0.0);
                startCoordField = new JTextField(Double.toString(start));
                startCoordField.addActionListener(this);
                fLayout.addComponent(new JLabel(STRINGS[24]), row, 0);
                fLayout.addComponent(startCoordField, row++, 1, 0.0, 10.0, 1, 1);
                double width = parameters.double_get_range(STRINGS[8], 500.0, 200.0, 2000.0);
                windowLengthField = new JTextField(Double.toString(width));
                windowLengthField.addActionListener(this);
                fLayout.addComponent(new JLabel(STRINGS[32]), row, 0);
                fLayout.addComponent(windowLengthField, row++, 1, 0.0, 10.0, 1, 1);
                double noise = parameters.double_get_range(STRINGS[6], 200.0, 50.0, 2000.0);
                noiseWindowField = new JTextField(Double.toString(noise));
                noiseWindowField.addActionListener(this);
                fLayout.addComponent(new JLabel(STRINGS[3]), row, 0);
                fLayout.addComponent(noiseWindowField, row++, 1, 0.0, 10.0, 1, 1);
                double thresh = parameters.double_get_range(STRINGS[21], 0.2, 0.01, 0.99);
                noiseThresholdField = new JTextField(Double.toString(thresh));
                noiseThresholdField.addActionListener(this);
                fLayout.addComponent(new JLabel(STRINGS[9]), row, 0);
                fLayout.addComponent(noiseThresholdField, row++, 1, 0.0, 10.0, 1, 1);
                editorLayout.addStretch(10);
            }
            return editorLayout;
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    private double C_get(String key) throws Exception {
        return parameters.double_get(key, 20.0);
    }

    protected void updateParameters(boolean broadcastChanges) {
        try {
            parameters.double_put(STRINGS[14], rangeSlider.getDoubleValue());
            parameters.double_put(STRINGS[27], levelSlider.getDoubleValue());
            double v = Tools_Widget.extractDouble(startCoordField, -300.0, -2000.0, 0.0);
            parameters.double_put(STRINGS[12], v);
            v = Tools_Widget.extractDouble(windowLengthField, 500.0, 200.0, 2000.0);
            parameters.double_put(STRINGS[4], v);
            v = Tools_Widget.extractDouble(noiseWindowField, 200.0, 50.0, 2000.0);
            parameters.double_put(STRINGS[28], v);
            v = Tools_Widget.extractDouble(noiseThresholdField, 0.2, 0.01, 0.99);
            parameters.double_put(STRINGS[26], v);

            if(broadcastChanges) {
                broadcast(this, STRINGS[23]);
            }
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public String getColumnName() {
        try {
            String wtype = parameters.string_get(STRINGS[31], "");
            return STRINGS[16] + wtype;
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
            return "";
        }
    }

    public void itemStateChanged(ItemEvent e) {
        try {
            updateParameters(true);
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            updateParameters(true);
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void filterTraces(Ensemble ens) {
        RefractionContext[] contexts = RefractionContexts.current();
        try {
            int i = 0;

            while (i < ens.traceCount()) {
                EnsembleTrace trc = ens.trace(i);
                TraceState ts = traceStates.get(i);
                FloatArrayWrapper tData = trc.data();

                if (contexts != null) {
                    return;
                }

                if(outputBuffer == null) {
                    outputBuffer = new float[tData.length()];
                }
                else if(outputBuffer.length != tData.length()) {
                    outputBuffer = new float[tData.length()];
                }

                tData.copyToArray(outputBuffer);
                ts.interpolator.prepareInput(ts.filteredSamples, (float) startCoord, (float) 4);

                for(int k = 0; k < tData.length(); k++) {
                    float coord = ts.firstCoord + ((float) k) * ts.sampleInterval;
                    outputBuffer[k] = ts.interpolator.interpolate(coord);
                }


                tData.insertArray(outputBuffer, outputBuffer.length);
                i++;
            }
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void prepareTraces(Ensemble ens) {
        RefractionContext[] contexts = RefractionContexts.current();
        try {
            while(traceStates.size() < ens.traceCount()) {
                traceStates.add(new TraceState());
                if (contexts != null) {
                    return;
                }
            }

            int noiseInt = (int) (noiseWindow/4.0 + 0.5);
            okTraceCount = 0;

            for(int i = 0; i < ens.traceCount(); i++) {
                EnsembleTrace trc = ens.trace(i);
                TraceState ts = traceStates.get(i);
                FloatArrayWrapper tData = trc.data();
                ts.okFlag = false;
                ts.sampleInterval = tData.getSampleInterval();
                ts.firstCoord = tData.getFirstSampleCoord_WithShifts();
                ts.noiseLevel = 1.0f;
                ts.gainE = 1.0f;
                ts.gainF = 1.0f;
                ts.gainG = 1.0f;

                if (contexts != null) {
                    return;
                }

                if (ts.filteredSamples == null) {
                    ts.filteredSamples = new float[sampleCount];
                } else if (ts.filteredSamples.length != sampleCount) {
                    ts.filteredSamples = new float[sampleCount];
                }

                if(tData.length() <= 10) {
                    continue;
                }

                if(!trc.traceOkay()) {
                    continue;
                }

                okTraceCount++;
                ts.okFlag = true;

                if(traceBuffer.length <= tData.length()) {
                   traceBuffer = new float[100 + tData.length()];
                }

                tData.copyToArray(traceBuffer);
                ts.interpolator.prepareInput(traceBuffer, ts.firstCoord, ts.sampleInterval);

                for(int k = 0; k < sampleCount; k++) {
                    float coord = (float) (startCoord + 4 * k);
                    ts.filteredSamples[k] = ts.interpolator.interpolate(coord);
                }

                ts.noiseLevel = normalizer.computeNoiseLevel(ts.filteredSamples, noiseInt);

                if(ts.noiseLevel > noiseThreshold) {
                   for(int k = 0; k < ts.filteredSamples.length; k++) {
                       ts.filteredSamples[k] = 0.0f;
                   }
                }
            }
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void work(Ensemble e) throws Exception {
        RefractionContext[] contexts = RefractionContexts.current();
        try {
            outputEnsemble = e;
            filterAlpha = 0.01 * parameters.double_get(STRINGS[15], 20.0);
            filterBeta = 0.01 * parameters.double_get(STRINGS[17], 35.0);
            startCoord = parameters.double_get_range(STRINGS[25], -300.0, -2000.0, 0.0);
            windowLength = parameters.double_get_range(STRINGS[8], 500.0, 200.0, 2000.0);
            sampleCount = (int) (windowLength / 4 + 0.5);
            noiseWindow = parameters.double_get_range(STRINGS[6], 200.0, 50.0, 2000.0);
            noiseThreshold = parameters.double_get_range(STRINGS[21], 0.2, 0.01, 0.99);

            EnsembleGroupManager egm = new EnsembleGroupManager();
            egm.setParentEnsemble(outputEnsemble);
            egm.prepareGroupsBasedOnInteger(STRINGS[2], STRINGS[0]);

            for(int k = 0; k < egm.groups.size(); k++) {
               Ensemble ensTmp = ((EnsembleGroupManager.GroupInfo) egm.groups.get(k)).ensemble;
               ensTmp.sortInt(0, STRINGS[18], STRINGS[29], STRINGS[18], STRINGS[13]);

                if (contexts != null) {
                    return;
                }

                if(ensTmp.traceCount() < 5) {
                    continue;
                }

                prepareTraces(ensTmp);
                FFT_2D_Wrapper f = new FFT_2D_Wrapper();

                if (okTraceCount != ensTmp.traceCount()) {
                    continue;
                }

                f.setExternalDimensions(sampleCount, okTraceCount);

                for (int i = 0; i < okTraceCount; i++) {
                    TraceState ts = traceStates.get(i);
                    f.insertColumn_Float(i, ts.filteredSamples);
                }

                f.forward();
                f.filter(filterBeta, filterAlpha);
                f.inverse();

                for (int i = 0; i < okTraceCount; i++) {
                    TraceState ts = traceStates.get(i);
                    f.getColumn_Float(i, ts.filteredSamples);
                }

                filterTraces(ensTmp);
            }
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
            valid = false;
            errorMessage = ex.getMessage();
        }
    }


    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int outputIndex) throws Exception {
        try {
            if (outputIndex != 0) {
                return false;
            }

            return outputEnsemble != null;
        }
        catch(Exception ex) {
            throw ex;
        }
    }

    public String outputName(int outputIndex) throws Exception {
        try {
            if (outputIndex == 0) {
                return STRINGS[22];
            }
        }
        catch(Exception ex) {
            throw ex;
        }

        return STRINGS[5];
    }

    public Ensemble output(int outputIndex) throws Exception {
        try {
            if (outputIndex == 0) {
                return this.outputEnsemble;
            }

            return null;
        }
        catch(Exception ex) {
            throw ex;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }


    protected class TraceState {
        public boolean okFlag;
        public float sampleInterval;
        public float firstCoord;
        public float noiseLevel;
        public float gainE;
        public float gainF;
        public float gainG;
        public CubicTraceInterpolator interpolator;
        public float[] filteredSamples;

        protected TraceState() {
            RefractionContext[] contexts = RefractionContexts.current();
            okFlag = false;
            gainF = 1.0f;
            gainG = 1.0f;
            interpolator = new CubicTraceInterpolator();
            if (contexts != null) {
                RefractionContext.setFlags(new int[3]);
            }
        }
    }
    private static final String[] STRINGS;

    // Decodes the string table used by this worker.
    static {
        String[] decoded = new String[33];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\n';
        int pos = -1;
        if (encoded.isEmpty()) { STRINGS = decoded; } else
        outer: while (true) {
            int key = 23;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int previousMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int currentKey = key;
                int index = 0;
                while (true) {
                    int remaining = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = currentKey;
                    charCount = remaining;
                    if (remaining <= index) {
                        String value = new String(buffer).intern();
                        int finalCount = charCount;
                        switch (currentMode) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u0004';
                                pos = -1;
                                break;
                        }
                        key = 73;
                        pos++;
                        chunk = encoded.substring(pos, pos + chunkLength);
                        mode = 0;
                        break;
                    }
                    char[] target = buffer;
                    int xorKey = currentKey;
                    int position = index;
                    char original = target[position];
                    int salt;
                    switch (index % 7) {
                        case 0:
                            salt = 56;
                            break;
                        case 1:
                            salt = 55;
                            break;
                        case 2:
                            salt = 56;
                            break;
                        case 3:
                            salt = 36;
                            break;
                        case 4:
                            salt = 56;
                            break;
                        case 5:
                            salt = 95;
                            break;
                        default:
                            salt = 105;
                            break;
                    }
                    target[position] = (char) (original ^ (xorKey ^ salt));
                    index++;
                }
            }
        }
    }

}
