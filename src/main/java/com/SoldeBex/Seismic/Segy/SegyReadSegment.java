/*
 * Steps through a Segy file ensemble by ensemble, using a header word and type chosen with
 * setHeader. A caller sets the file with setSegy and the word with setHeader, and each call
 * rewinds the position. The caller then checks hasMoreEnsembles before calling nextEnsemble. The
 * position is kept in atStart, ensembleIndex and traceIndex, where -9999 marks an unset value.
 * Exceptions are recorded with ExceptionMonitor.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

public class SegyReadSegment {

    public SegyReadSegment() {
    }

    /**
     * Asking past the end is an error: the exception is recorded and then rethrown, so callers
     * should check hasMoreEnsembles first.
     */
    public Ensemble nextEnsemble() throws Exception {
        try {
            if (!hasMoreEnsembles()) {
                throw new Exception(message);
            }
            return null;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Any failed check means no data: no file, a file that is not OK, fewer than one trace, or a
     * negative header word. A negative word includes the -9999 default that stays until setHeader
     * is called.
     */
    public boolean hasMoreEnsembles() {
        try {
            if (segyFile == null) {
                return false;
            }
            if (!segyFile.isFileOK()) {
                return false;
            }
            if (segyFile.traceCount() < 1) {
                return false;
            }
            if (headerWord < 0) {
                return false;
            }
            // Right after a reset the first ensemble is still available. After that, more remain
            // only while traceIndex is below the last trace index; with 10 traces, traceIndex 8
            // gives true and 9 gives false.
            if (atStart) {
                return true;
            }
            if (traceIndex < segyFile.traceCount() - 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // An exception from the Segy calls is recorded and treated as no more ensembles rather
            // than rethrown.
            ExceptionMonitor.add(e);
        }
        return false;
    }

    /**
     * Moves back to before the first ensemble. atStart makes hasMoreEnsembles return true whatever
     * the -9999 indexes hold.
     */
    public void reset() {
        atStart = true;
        ensembleIndex = -9999;
        traceIndex = -9999;
    }

    public void setHeader(int word, DataType type) {
        try {
            headerWord = word;
            headerType = type;
            // The old header value is cleared because it belonged to the previous header word.
            headerValue = -9999;
            reset();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setSegy(Segy s) {
        try {
            // reset makes iteration on the new file start again from its beginning.
            segyFile = s;
            reset();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public Segy segy() {
        return segyFile;
    }

    protected boolean atStart = true;
    protected Segy segyFile = null;
    protected int ensembleIndex = -9999;
    protected int traceIndex = -9999;
    protected int headerWord = -9999;
    protected int headerValue = -9999;
    protected DataType headerType = DataType.Int;
    protected DataType sampleType = DataType.Int;
    private static final String message;

    // decode the packed string
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (127 ^ (i % 7 == 0 ? 35 : i % 7 == 1 ? 38 : i % 7 == 2 ? 127 : i % 7 == 3 ? 60 : i % 7 == 4 ? 61 : i % 7 == 5 ? 84 : 47)));
        }
        message = new String(chars).intern();
    }
}
