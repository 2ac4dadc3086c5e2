package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

/**
 * An EnsembleWorker which merges the configured header of each incoming ensemble into the trace table of the active
 * refraction context and passes the ensemble on unchanged.
 */

public class TraceHeaderMerger extends EnsembleWorker_Base {
    protected boolean m_headerLabel, m_headerName;
    protected String m_keyPath;

    private static final String[] lookupStrings;

    // Decodes the lookup strings
    static {
        String[] strings = new String[8];
        java.util.Arrays.fill(strings, "");
        int initModuleStringInitCounterHigh = 0;
        String initModuleStringInitValue = "";
        int initModuleStringInitValueLen = initModuleStringInitValue.length();
        char initModuleStringInitKeyLen = '\u0003';
        int initModuleStringInitIndex = -'\u0001';
        if (initModuleStringInitValue.isEmpty()) { lookupStrings = strings; } else
        decode:
        while (true) {
            int initModuleStringInitIndexHigh = '$';
            initModuleStringInitIndex++;
            String initModuleStringInitChunk = initModuleStringInitValue.substring(initModuleStringInitIndex, initModuleStringInitIndex + initModuleStringInitKeyLen);
            int initModuleStringInitCounter = -1;
            while (true) {
                int initModuleStringInitKey = initModuleStringInitCounter;
                char[] initModuleStringInitChunkArray = initModuleStringInitChunk.toCharArray();
                int initModuleStringInitChunkArrayLen = initModuleStringInitChunkArray.length;
                int initModuleStringInitSeed = initModuleStringInitIndexHigh;
                int initModuleStringInitCounterLow = 0;
                while (true) {
                    if (initModuleStringInitChunkArrayLen <= initModuleStringInitCounterLow) {
                        String initModuleStringInitValue1 = new String(initModuleStringInitChunkArray).intern();
                        switch (initModuleStringInitKey) {
                            case 0:
                                strings[initModuleStringInitCounterHigh++] = initModuleStringInitValue1;
                                initModuleStringInitIndex += initModuleStringInitKeyLen;
                                if (initModuleStringInitIndex < initModuleStringInitValueLen) {
                                    initModuleStringInitKeyLen = initModuleStringInitValue.charAt(initModuleStringInitIndex);
                                    break;
                                }
                                lookupStrings = strings;
                                break decode;
                            default:
                                strings[initModuleStringInitCounterHigh++] = initModuleStringInitValue1;
                                initModuleStringInitIndex += initModuleStringInitKeyLen;
                                if (initModuleStringInitIndex < initModuleStringInitValueLen) {
                                    initModuleStringInitKeyLen = initModuleStringInitValue.charAt(initModuleStringInitIndex);
                                    continue decode;
                                }
                                initModuleStringInitValue = "";
                                initModuleStringInitValueLen = initModuleStringInitValue.length();
                                initModuleStringInitKeyLen = '\u0007';
                                initModuleStringInitIndex = -'\u0001';
                                break;
                        }
                        initModuleStringInitIndexHigh = 'h';
                        initModuleStringInitIndex++;
                        initModuleStringInitChunk = initModuleStringInitValue.substring(initModuleStringInitIndex, initModuleStringInitIndex + initModuleStringInitKeyLen);
                        initModuleStringInitCounter = 0;
                        break;
                    }
                    int initModuleStringInitChunkArrayLen1;
                    switch (initModuleStringInitCounterLow % 7) {
                        case 5:
                            initModuleStringInitChunkArrayLen1 = 'm';
                            break;
                        case 1:
                            initModuleStringInitChunkArrayLen1 = '%';
                            break;
                        case 2:
                            initModuleStringInitChunkArrayLen1 = 't';
                            break;
                        case 3:
                            initModuleStringInitChunkArrayLen1 = 't';
                            break;
                        case 4:
                            initModuleStringInitChunkArrayLen1 = 18;
                            break;
                        case 0:
                            initModuleStringInitChunkArrayLen1 = 'a';
                            break;
                        default:
                            initModuleStringInitChunkArrayLen1 = 30;
                            break;
                    }
                    initModuleStringInitChunkArray[initModuleStringInitCounterLow] = (char) (initModuleStringInitChunkArray[initModuleStringInitCounterLow] ^ (initModuleStringInitSeed ^ initModuleStringInitChunkArrayLen1));
                    initModuleStringInitCounterLow++;
                }
            }
        }
    }

    protected Ensemble currentEnsemble = null;

    public TraceHeaderMerger() {
        try {
            typeName = lookupStrings[0];
            name = lookupStrings[2];
            m_keyPath = lookupStrings[5];
            m_headerName = true;
            m_headerLabel = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return lookupStrings[7];
    }

    @Override
    public void getParametersFromWidget() {
    }

    public void storeValue(String value) {
        try {
            parameters.string_put(lookupStrings[1], value);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return false;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        return null;
    }

    public void reloadEditorWidgetFromParams() {
    }

    protected void work(Ensemble ens) throws Exception {
        try {
            if (ens == null) {
                return;
            }

            currentEnsemble = ens;
            String headerName = parameters.string_get(lookupStrings[4], "");
            RefractionContext ctx = RefractionContext.getInstance();

            if (!ctx.hasProject()) {
                return;
            }

            ITraceTable traceTable = ctx.getTraceTableWrapper().traceTable();
            traceTable.mergeHeaderValue(currentEnsemble, headerName);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            valid = false;
            errorMessage = e.getMessage();
        }
    }


    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int outputIndex) throws Exception {
        try {
            if (outputIndex != 0)
                return false;

            return (currentEnsemble != null);
        } catch (Exception e) {
            throw unwrapException(e);
        }
    }

    public String outputName(int outputIndex) throws Exception {
        try {
            if (outputIndex == 0)
                return lookupStrings[6];
        } catch (Exception e) {
            throw unwrapException(e);
        }

        return lookupStrings[3];
    }

    @Override
    public Ensemble output(int whichOutput) throws Exception {
        try {
            if (whichOutput == 0)
                return currentEnsemble;
        } catch (Exception e) {
            throw unwrapException(e);
        }

        return null;
    }

    private static Exception unwrapException(Exception e) {
        return e;
    }
}
