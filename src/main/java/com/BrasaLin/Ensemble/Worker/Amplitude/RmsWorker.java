package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;

import javax.swing.JComponent;

public class RmsWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    protected ArrayRenormalization renormalization = new ArrayRenormalization();
    protected Ensemble outputEnsemble = null;
    protected float[] traceBuffer = null;
    private static String currentLabel;

    public RmsWorker() {
        try {
            name = STRINGS[1];
            category = STRINGS[2];
            description = STRINGS[3];
            this.initialized = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[5];
    }

    public void handleParameterWidgetChanged(Object source) {}

    @Override
    public void getParametersFromWidget() {}

    @Override
    public boolean hasEditorWidget() {
        return false;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        return null;
    }

    public void reloadEditorWidgetFromParams() {}

    protected void work(Ensemble inputEnsemble) throws Exception {
        String label = getLabel();
        try {
            this.outputEnsemble = inputEnsemble;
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
                    this.renormalization.rms(this.traceBuffer);
                    traceData.insertArray(this.traceBuffer, this.traceBuffer.length);
                }
                traceIdx++;
            } while (label == null);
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
            return STRINGS[4];
        return STRINGS[0];
    }

    @Override
    public Ensemble output(int i) throws Exception {
        if (i == 0)
            return this.outputEnsemble;
        return null;
    }

    public static void setLabel(String label) {
        currentLabel = label;
    }

    public static String getLabel() {
        return currentLabel;
    }

    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[6];
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        setLabel(null);
        char chunkLength = '\u0005';
        int position = -1;
        if (packed.isEmpty()) { STRINGS = decoded; } else
        outer:
        while (true) {
            int key = 7;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 38;
                            break;
                        case 1:
                            mask = 93;
                            break;
                        case 2:
                            mask = 100;
                            break;
                        case 3:
                            mask = 37;
                            break;
                        case 4:
                            mask = 114;
                            break;
                        case 5:
                            mask = 30;
                            break;
                        default:
                            mask = 83;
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
                    chunkLength = '\u0007';
                    position = -1;
                }
                key = 12;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                phase = 0;
            }
        }
    }
}
