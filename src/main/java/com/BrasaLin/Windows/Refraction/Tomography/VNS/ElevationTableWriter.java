package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.VNS.Settings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.DelayTime.ArrayChecks;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

public class ElevationTableWriter extends ArrayChecks implements ApplicationFrame {
    private static final String[] strings;

    @Override
    public String getTitle() {
        return strings[3];
    }

    @Override
    public String getToolTip() {
        return strings[6];
    }

    @Override
    public String getHelpText() {
        return strings[4];
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public ElevationTableWriter() {
        super(4000);
    }

    @Override
    public void applyShotElevations() {
        int[] flags = VnsResultsPanel.getFlags();
        try {
            if (ensemble.traceCount() < 1) {
                return;
            }
            RefractionContext refractionContext = RefractionContext.getInstance();
            Settings settings = refractionContext.getVnsSettings();
            if (settings == null) {
                return;
            }
            HashMap_Integers<Settings.Entry> entries = settings.shotEntries;
            EnsembleHeaderDictionary ensembleHeaderDictionary = ensemble.dictionary();
            int headerIndex = ensembleHeaderDictionary.getEntryIndex(strings[0], strings[10]);
            HashMap_Integer rowIndexByTrace = refractionContext.getShotIndexMap();
            Table_Abstract table = refractionContext.shotTable();
            int column = table.column_indexOfColumn(strings[5]);
            int traceIndex = 0;
            while (traceIndex < ensemble.traceCount()) {
                EnsembleTrace ensembleTrace = ensemble.trace(traceIndex);
                int row = rowIndexByTrace.get(ensembleTrace.traceIndex);
                double value = ensembleTrace.header().getDouble(headerIndex);
                try {
                    if (flags == null) return;
                    try {
                        // Only values within +/-3000 are written to the table.
                        if (value > -3000.0 && value < 3000.0) {
                            table.putDouble(row, column, value);
                            database().updateDoubleRow(strings[8], strings[9], ensembleTrace.traceIndex, value);
                        }
                    } catch (Exception exception) {
                        throw ElevationTableWriter.unchanged(exception);
                    }
                } catch (Exception exception) {
                    throw ElevationTableWriter.unchanged(exception);
                }
                ++traceIndex;
                if (flags == null) {
                    break;
                }
            }
            settings.shotsChanged();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void applyReceiverElevations() {
        int[] flags = VnsResultsPanel.getFlags();
        try {
            if (ensemble.traceCount() < 1) {
                return;
            }
            RefractionContext refractionContext = RefractionContext.getInstance();
            Settings settings = refractionContext.getVnsSettings();
            if (settings == null) {
                return;
            }
            HashMap_Integers<Settings.Entry> entries = settings.receiverEntries;
            EnsembleHeaderDictionary ensembleHeaderDictionary = ensemble.dictionary();
            int headerIndex = ensembleHeaderDictionary.getEntryIndex(strings[7], strings[2]);
            HashMap_Integer rowIndexByTrace = refractionContext.getReceiverIndexMap();
            Table_Abstract table = refractionContext.receiverTable();
            int column = table.column_indexOfColumn(strings[9]);
            int traceIndex = 0;
            while (traceIndex < ensemble.traceCount()) {
                EnsembleTrace ensembleTrace = ensemble.trace(traceIndex);
                int row = rowIndexByTrace.get(ensembleTrace.traceIndex);
                double value = ensembleTrace.header().getDouble(headerIndex);
                try {
                    if (flags == null) return;
                    try {
                        // Only values within +/-3000 are written to the table.
                        if (value > -3000.0 && value < 3000.0) {
                            table.putDouble(row, column, value);
                            database().updateDoubleRow(strings[1], strings[9], ensembleTrace.traceIndex, value);
                        }
                    } catch (Exception exception) {
                        throw ElevationTableWriter.unchanged(exception);
                    }
                } catch (Exception exception) {
                    throw ElevationTableWriter.unchanged(exception);
                }
                ++traceIndex;
                if (flags == null) {
                    break;
                }
            }
            settings.receiversChanged();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    static {
        // Decodes the string table from two encoded segments of length-prefixed parts.
        String[] stringArray = new String[11];
        java.util.Arrays.fill(stringArray, "");
        int count = 0;
        String[] segments = {"", ""};
        char[] firstLengths = {'\u0005', '\u0015'};
        int[] keys = {65, 83};
        for (int segment = 0; segment < segments.length; segment++) {
            String encoded = segments[segment];
            int length = encoded.length();
            char partLength = firstLengths[segment];
            int position = -1;
            while (!encoded.isEmpty()) {
                ++position;
                char[] chars = encoded.substring(position, position + partLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 97;
                            break;
                        case 1:
                            mask = 77;
                            break;
                        case 2:
                            mask = 81;
                            break;
                        case 3:
                            mask = 58;
                            break;
                        case 4:
                            mask = 29;
                            break;
                        case 5:
                            mask = 53;
                            break;
                        default:
                            mask = 118;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (keys[segment] ^ mask));
                }
                stringArray[count++] = new String(chars).intern();
                position += partLength;
                if (position >= length) {
                    break;
                }
                partLength = encoded.charAt(position);
            }
        }
        strings = stringArray;
    }

    private static Exception unchanged(Exception exception) {
        return exception;
    }
}
