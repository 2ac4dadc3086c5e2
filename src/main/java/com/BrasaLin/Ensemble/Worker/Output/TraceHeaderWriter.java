package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JComponent;

/**
 * An EnsembleWorker which writes the values of a trace header to a text file, one value per line.
 *
 */

public class TraceHeaderWriter extends EnsembleWorker_Base {
    protected boolean m_headerLabel, m_headerName;
    protected String m_keyPath;
    private static int[] counts;
    private static final String[] lookupStrings;

    // Decodes the lookup strings
    static {
        String[] strings = new String [12];
        java.util.Arrays.fill(strings, "");
        int initModuleStringInitCounterHigh = 0;
        int[] holder = new int[1];
        String initModuleStringInitValue = "";
        int initModuleStringInitValueLen = initModuleStringInitValue.length();
        char initModuleStringInitKeyLen = '\u001d';
        int initModuleStringInitIndex = -'\u0001';
        setCounts(holder);
        if (initModuleStringInitValue.isEmpty()) { lookupStrings = strings; } else
        decode:
        while (true) {
            int initModuleStringInitIndexHigh = 'c';
            initModuleStringInitIndex++;
            String initModuleStringInitChunk =
                    initModuleStringInitValue.substring(initModuleStringInitIndex,
                            initModuleStringInitIndex + initModuleStringInitKeyLen);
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
                                strings[initModuleStringInitCounterHigh++] =
                                        initModuleStringInitValue1;
                                initModuleStringInitIndex += initModuleStringInitKeyLen;
                                if (initModuleStringInitIndex < initModuleStringInitValueLen) {
                                    initModuleStringInitKeyLen =
                                            initModuleStringInitValue.charAt(initModuleStringInitIndex);
                                    break;
                                }
                                lookupStrings = strings;
                                break decode;
                            default:
                                strings[initModuleStringInitCounterHigh++] =
                                        initModuleStringInitValue1;
                                initModuleStringInitIndex += initModuleStringInitKeyLen;
                                if (initModuleStringInitIndex < initModuleStringInitValueLen) {
                                    initModuleStringInitKeyLen =
                                            initModuleStringInitValue.charAt(initModuleStringInitIndex);
                                    continue decode;
                                }
                                initModuleStringInitValue = "";
                                initModuleStringInitValueLen =
                                        initModuleStringInitValue.length();
                                initModuleStringInitKeyLen = '\u0005';
                                initModuleStringInitIndex = -'\u0001';
                                break;
                        }
                        initModuleStringInitIndexHigh = '3';
                        initModuleStringInitIndex++;
                        initModuleStringInitChunk =
                                initModuleStringInitValue.substring(initModuleStringInitIndex,
                                        initModuleStringInitIndex + initModuleStringInitKeyLen);
                        initModuleStringInitCounter = 0;
                        break;
                    }
                    int initModuleStringInitChunkArrayLen1;
                    switch (initModuleStringInitCounterLow % 7) {
                        case 5:
                            initModuleStringInitChunkArrayLen1 = 'g';
                            break;
                        case 1:
                            initModuleStringInitChunkArrayLen1 = 'l';
                            break;
                        case 2:
                            initModuleStringInitChunkArrayLen1 = ']';
                            break;
                        case 3:
                            initModuleStringInitChunkArrayLen1 = 'y';
                            break;
                        case 4:
                            initModuleStringInitChunkArrayLen1 = '\b';
                            break;
                        case 0:
                            initModuleStringInitChunkArrayLen1 = 'g';
                            break;
                        default:
                            initModuleStringInitChunkArrayLen1 = 117;
                            break;
                    }
                    initModuleStringInitChunkArray[initModuleStringInitCounterLow] =
                            (char) (initModuleStringInitChunkArray[initModuleStringInitCounterLow]
                                    ^ (initModuleStringInitSeed ^ initModuleStringInitChunkArrayLen1));
                    initModuleStringInitCounterLow++;
                }
            }
        }
    }

    protected Ensemble currentEnsemble = null;
    protected String traceName = "";
    protected String outputPath = "";
    protected PrintWriter writer;

    public TraceHeaderWriter() {
        try {
            typeName = lookupStrings[2];
            name = lookupStrings[1];
            m_keyPath = lookupStrings[8];
            m_headerName = true;
            m_headerLabel = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return lookupStrings[0];
    }

    @Override
    public void getParametersFromWidget() {
    }

    public void storeValue(String value) {
        try {
            parameters.string_put(lookupStrings[11], value);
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

    protected void work(Ensemble inputEns) throws Exception {
        final int[] holder = TraceHeaderWriter.getCounts();
        try {
            currentEnsemble = inputEns;
            String headerName = parameters.string_get(lookupStrings[7], "");

            if (!currentEnsemble.dictionary().containsEntry(lookupStrings[9],
                    headerName))
                return;

            if (!sharedData.values.containsKey(lookupStrings[4]))
                return;

            String dir = (String) sharedData.values.get(lookupStrings[6]);

            try {
                // Start a new output file whenever the directory changes
                if (!dir.equalsIgnoreCase(traceName)) {
                    try {
                        if (writer != null)
                            writer.close();
                    } catch (Exception e) {
                        throw unwrapException(e);
                    }

                    traceName = dir;
                    outputPath = dir + "" + headerName;

                    if (Tools_FileSystem.exists_file(outputPath))
                        Tools_FileSystem.deleteFile(outputPath);

                    FileWriter fw = new FileWriter(outputPath);
                    writer = new PrintWriter(new BufferedWriter(fw));
                }
            } catch (Exception e) {
                throw unwrapException(e);
            }

            EnsembleHeaderDictionary dict = currentEnsemble.dictionary();
            int headerIndex = dict.getEntryIndex(lookupStrings[10], headerName);
            DataType dtype = currentEnsemble.dictionary().getPreferredType(
                    lookupStrings[10], headerName);

            for (int traceIndex = 0; traceIndex < currentEnsemble.traceCount(); traceIndex++) {
                EnsembleTrace trace = currentEnsemble.trace(traceIndex);

                try {
                    if (holder == null)
                        return;

                    if (dtype == DataType.Int || dtype == DataType.Short) {
                        int cdp = trace.header().getInt(headerIndex);

                        try {
                            writer.println(cdp);
                            if (holder != null)
                                continue;
                            RefractionContext.setFlags(new int[5]);
                        } catch (Exception e) {
                            throw unwrapException(e);
                        }
                    }
                } catch (Exception e) {
                    throw unwrapException(e);
                }

                double cdp = trace.header().getDouble(headerIndex);
                writer.println(cdp);

                if (holder != null)
                    continue;
            }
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
                return lookupStrings[5];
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

    public static void setCounts(int[] value) {
        counts = value;
    }

    public static int[] getCounts() {
        return counts;
    }
}
