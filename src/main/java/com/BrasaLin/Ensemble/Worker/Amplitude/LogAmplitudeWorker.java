package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class LogAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    protected ArrayRenormalization renormalization = new ArrayRenormalization();
    protected Ensemble outputEnsemble = null;
    protected float[] traceBuffer = null;
    protected LinearLayoutWidget editorPanel;
    protected SliderWidget lengthSlider;
    protected SliderWidget percentSlider;

    public LogAmplitudeWorker() {
        try {
            name = STRINGS[11];
            category = STRINGS[10];
            description = STRINGS[4];
            this.initialized = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[5];
    }

    public void handleParameterWidgetChanged(Object source) {
        try {
            this.getParametersFromWidget();
            broadcast(this, STRINGS[12]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (this.editorPanel == null)
                return;
            this.parameters.double_put(STRINGS[8], this.percentSlider.getDoubleValue());
            this.parameters.double_put(STRINGS[7], this.lengthSlider.getDoubleValue());
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (this.editorPanel == null) {
                this.editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                double intervalRes = this.parameters.double_get(STRINGS[7], 200.0D);
                this.lengthSlider = new SliderWidget(this, null, STRINGS[1], 0, intervalRes, 12.0D, 2000.0D);
                this.lengthSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(this.lengthSlider, -1, null, true);
                intervalRes = this.parameters.double_get(STRINGS[8], 10.0D);
                this.percentSlider = new SliderWidget(this, null, STRINGS[13], 0, intervalRes, 0.0D, 100.0D);
                this.percentSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(this.percentSlider, -1, null, true);
                this.editorPanel.addComponent(this.lengthSlider, 0);
                this.editorPanel.addComponent(this.percentSlider, 0);
                this.editorPanel.addStretch(10);
            }
            return this.editorPanel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void reloadEditorWidgetFromParams() {}

    protected void work(Ensemble inputEnsemble) throws Exception {
        String label = RmsWorker.getLabel();
        try {
            this.outputEnsemble = inputEnsemble;
            double targetRMSPowerIndB = this.parameters.double_get(STRINGS[2], 200.0D);
            float scalar = (float)this.parameters.double_get(STRINGS[6], 1.0D);
            double scale = 0.01D * scalar;
            if (Math.abs(targetRMSPowerIndB) < 4.0D) {
                this.valid = false;
                this.errorMessage = STRINGS[9];
                return;
            }
            int traceIdx = 0;
            do {
                if (traceIdx >= inputEnsemble.traceCount())
                    return;
                EnsembleTrace currTrace = inputEnsemble.trace(traceIdx);
                if (label != null)
                    return;
                if (currTrace.hasData()) {
                    FloatArrayWrapper traceData = currTrace.data();
                    if (this.traceBuffer == null)
                        this.traceBuffer = new float[traceData.length()];
                    if (this.traceBuffer.length != traceData.length())
                        this.traceBuffer = new float[traceData.length()];
                    traceData.copyToArray(this.traceBuffer);
                    int totalTimeWindowSamples = (int)(targetRMSPowerIndB / traceData.getSampleInterval());
                    this.renormalization.applyLogAmp(this.traceBuffer, scale, totalTimeWindowSamples);
                    traceData.insertArray(this.traceBuffer, this.traceBuffer.length);
                }
                traceIdx++;
            } while (label == null);
            int[] dummy = new int[2];
            RefractionContext.setFlags(dummy);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.valid = false;
            this.errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int i) throws Exception {
        if (i != 0)
            return false;
        return (this.outputEnsemble != null);
    }

    public String outputName(int i) throws Exception {
        if (i == 0)
            return STRINGS[0];
        return STRINGS[3];
    }

    @Override
    public Ensemble output(int i) throws Exception {
        if (i == 0)
            return this.outputEnsemble;
        return null;
    }

    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        if (packed.isEmpty()) { STRINGS = decoded; } else
        outer:
        while (true) {
            int key = 41;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 124;
                            break;
                        case 1:
                            mask = 117;
                            break;
                        case 2:
                            mask = 126;
                            break;
                        case 3:
                            mask = 42;
                            break;
                        case 4:
                            mask = 50;
                            break;
                        case 5:
                            mask = 40;
                            break;
                        default:
                            mask = 80;
                            break;
                    }
                    chars[j] = (char)(chars[j] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                if (phase == 0) {
                    decoded[index++] = value;
                    if ((position += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(position);
                    } else {
                        STRINGS = decoded;
                        break outer;
                    }
                } else {
                    decoded[index++] = value;
                    if ((position += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\b';
                    position = -1;
                }
                key = 107;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                phase = 0;
            }
        }
    }
}
