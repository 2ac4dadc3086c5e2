/*
 * Holds one seismic trace: its sample array, a column of header values, optional raw SEG-Y header
 * bytes and named supplemental float arrays, plus many status flags and display settings. The
 * automatic-pick record, the delay-time pick error record and the geometry error record are each
 * created on first request. The supplemental map is created by whichever supplemental accessor
 * runs first. traceOkay folds the status flags into one usability test, and normalize requires it
 * to pass before rescaling samples to zero mean and unit standard deviation. Caught exceptions are
 * logged to ExceptionMonitor; constructors, createExactCopy and normalize rethrow them, while the
 * other methods return null or false, or do nothing.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class EnsembleTrace implements Serializable {

    protected FloatArrayWrapper samples = null;
    protected Column_Abstract headers = null;
    /**
     * Named float arrays attached to the trace; null until one of the supplemental methods first
     * creates the map.
     */
    protected HashMap<String, FloatArrayWrapper> supplementalData;
    protected AutoPickData autoPickData;
    public byte[] segyHeaderBytes;
    protected DelayTimePickError delayTimePickError;
    protected GeometryError geometryError;
    /**
     * Created with the object, unlike the pick and error records, which stay null until their
     * accessors run.
     */
    public PaintInfo paintInfo = new PaintInfo();
    public boolean ignored = false;
    public boolean skipped = false;
    public boolean rejected = false;
    public boolean valid = true;
    public double xCoordinate = 0.0;
    public double yCoordinate = 0.0;
    public int traceIndex;
    public int sequenceNumber;
    public float scale = 0;
    public boolean killed = false;
    public boolean dead = false;
    public boolean muted = false;
    public boolean flagged = false;
    public boolean dirty = false;
    public boolean modified = false;
    public boolean enabled = true;
    public boolean selected = false;
    public ByteBuffer rawBuffer = null;
    public int missingValue = -9999;
    public boolean hidden = false;
    public float gainLimit = 10000;
    public float timeShift = 0.0f;
    public float amplitudeBias = 0.0f;
    public float amplitudeScale = 0.0f;

    private static final String[] DECODED_STRINGS;

    static {
        // Slots that no decoded segment reaches keep the "" fill, so later lookups by index never
        // see null.
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // The count returned by the first call is passed to the second, so its segments go into
        // the following slots.
        count = decodeSegments("", '"', 87, decoded, count);
        decodeSegments("", '\'', 88, decoded, count);
        DECODED_STRINGS = decoded;
    }

    // Each packed string holds length-prefixed segments; the first segment's length is passed in.
    private static int decodeSegments(String packed, int firstLength, int key, String[] out, int count) {
        int[] mask = {81, 24, 32, 67, 66, 61, 86};
        int segmentLength = firstLength;
        int pos = 0;
        while(!packed.isEmpty()) {
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for(int i=0; i<chars.length; i++) {
                chars[i] = (char)(chars[i] ^ (key ^ mask[i % 7]));
            }
            out[count++] = new String(chars).intern();
            pos += segmentLength;
            if(pos >= packed.length()) {
                return count;
            }
            segmentLength = packed.charAt(pos);
            pos++;
        }
        return count;
    }

    /**
     * Has a side effect: it creates the empty map if none exists yet.
     */
    public boolean hasSupplementalData(String key) {
        try {
            if(supplementalData == null) {
                supplementalData = new HashMap<>();
            }
            return supplementalData.containsKey(key);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Returns null both for an absent key and after a logged exception, so callers cannot tell the
     * two apart.
     */
    public FloatArrayWrapper getSupplementalData(String key) {
        try {
            if(supplementalData == null) {
                supplementalData = new HashMap<>();
            }
            if(!supplementalData.containsKey(key)) {
                return null;
            }
            return supplementalData.get(key);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Passing null obj removes any existing entry for key without adding a new one.
     */
    public void putSupplementalData(String key, FloatArrayWrapper obj) {
        try {
            if(supplementalData == null) {
                supplementalData = new HashMap<>();
            }
            if(supplementalData.containsKey(key)) {
                supplementalData.remove(key);
            }
            if(obj != null) {
                supplementalData.put(key, obj);
            }
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Wraps the array with its sample interval and first-sample coordinate, then replaces any
     * entry under key. A null array or one shorter than 2 samples returns early and leaves the
     * existing entry untouched.
     */
    public void putSupplementalData(String key, float[] samples, float sampleInterval, float firstSampleCoord) {
        try {
            if(samples == null) {
                return;
            }
            if(samples.length < 2) {
                return;
            }
            FloatArrayWrapper wrapper = new FloatArrayWrapper();
            wrapper.insertArray(samples, samples.length);
            wrapper.setSampleInterval(sampleInterval);
            wrapper.setFirstSampleCoord(firstSampleCoord);
            if(supplementalData == null) {
                supplementalData = new HashMap<>();
            }
            if(supplementalData.containsKey(key)) {
                supplementalData.remove(key);
            }
            if(samples != null) {
                supplementalData.put(key, wrapper);
            }
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public AutoPickData pickData() {
        if(autoPickData == null) {
            autoPickData = new AutoPickData();
        }
        return autoPickData;
    }

    /**
     * A header array that already exists is reused and filled index by index from srcBytes. Only
     * the first call, while segyHeaderBytes is null, sizes the array to srcBytes.length.
     */
    public void insertRawSegyHeaderBytes(byte[] srcBytes) {
        try {
            if(srcBytes == null) {
                return;
            }
            if(srcBytes.length < 1) {
                return;
            }
            if(segyHeaderBytes == null) {
                segyHeaderBytes = new byte[srcBytes.length];
            }
            for(int i=0; i<segyHeaderBytes.length; i++) {
                segyHeaderBytes[i] = srcBytes[i];
            }
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public DelayTimePickError delayTimePickErrorData() {
        if(delayTimePickError == null) {
            delayTimePickError = new DelayTimePickError();
        }
        return delayTimePickError;
    }

    public GeometryError geometryErrorData() {
        if(geometryError == null) {
            geometryError = new GeometryError();
        }
        return geometryError;
    }

    /**
     * Hands this trace to the interpolator's prepareInput. If that step throws, the exception is
     * logged and null is returned.
     */
    public CubicTraceInterpolator getCubicTraceInterpolator() {
        try {
            CubicTraceInterpolator interp = new CubicTraceInterpolator();
            interp.prepareInput(this);
            return interp;
        } catch(Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Returns true only if valid is set and none of ignored, skipped, rejected, killed, dead,
     * muted or flagged is set. hidden, enabled and selected have no effect here.
     */
    public boolean traceOkay() {
        if(!valid) {
            return false;
        }
        if(ignored || skipped || rejected) {
            return false;
        }
        if(killed) {
            return false;
        }
        if(dead) {
            return false;
        }
        if(muted) {
            return false;
        }
        if(flagged) {
            return false;
        }
        return true;
    }

    public EnsembleTrace() throws Exception {
        try {
            // Headers get capacity argument 30, and the sample wrapper starts empty.
            headers = new Column_Double(DECODED_STRINGS[1], 30);
            samples = new FloatArrayWrapper();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public EnsembleTrace(int numSamples) throws Exception {
        try {
            // Raises small requests to 20, so new EnsembleTrace(5) passes 20 to Column_Double.
            // Samples start empty regardless of numSamples.
            numSamples = Math.max(numSamples, 20);
            headers = new Column_Double(DECODED_STRINGS[3], numSamples);
            samples = new FloatArrayWrapper();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Stores exact copies of the given headers and samples rather than the passed objects, so the
     * new trace does not share them with its source.
     */
    protected EnsembleTrace(Column_Abstract headers, FloatArrayWrapper samples) throws Exception {
        try {
            this.headers = headers.createExactCopy();
            this.samples = samples.createExactCopy();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Copies headers, samples, the header bytes and the flags read by traceOkay, plus selected.
     * Coordinates, paintInfo, supplemental data, the pick and error records and the other fields
     * start at their defaults in the copy.
     */
    public EnsembleTrace createExactCopy() throws Exception {
        try {
            EnsembleTrace copy = new EnsembleTrace(headers, samples);
            copy.valid = valid;
            copy.killed = killed;
            copy.flagged = flagged;
            copy.muted = muted;
            copy.dead = dead;
            copy.ignored = ignored;
            copy.skipped = skipped;
            copy.rejected = rejected;
            copy.selected = selected;
            if(segyHeaderBytes != null) {
                copy.segyHeaderBytes = new byte[segyHeaderBytes.length];
                for(int i=0; i<segyHeaderBytes.length; i++) {
                    copy.segyHeaderBytes[i] = segyHeaderBytes[i];
                }
            }
            return copy;
        } catch(Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public boolean hasData() {
        if(samples == null) {
            return false;
        } else {
            return samples.length() >= 1 ? true : false;
        }
    }

    public FloatArrayWrapper data() {
        return samples;
    }

    public Column_Abstract header() {
        return headers;
    }

    /**
     * Throws if the trace has no samples or fails traceOkay. Otherwise it returns a new array of
     * (sample - mean) / stdDev using the n - 1 sample variance. For example, [1, 3] gives mean 2,
     * variance 2 and stdDev ≈ 1.414, so the result is ≈ [-0.707, 0.707].
     */
    public float[] normalize() throws Exception {
        try {
            if(!hasData()) {
                throw new Exception(DECODED_STRINGS[0]);
            }
            if(!traceOkay()) {
                throw new Exception(DECODED_STRINGS[2]);
            }
            double mean = 0.0;
            for(int i=0; i<samples.length(); i++) {
                mean += samples.getSample(i);
            }
            mean = mean/ samples.length();
            double sampleError;
            double stdDev = 0.0;
            double[] errorValues = new double[samples.length()];
            // The tiny seed keeps stdDev above zero for a constant trace. For [5, 5, 5], every
            // deviation becomes 0 / ~7e-11 = 0 instead of 0 / 0 = NaN.
            stdDev += 1E-20;
            for(int i=0; i<samples.length(); i++) {
                sampleError = samples.getSample(i) - mean;
                errorValues[i] = sampleError;
                stdDev += sampleError * sampleError;
            }
            stdDev /= (samples.length() - 1);
            stdDev = Math.sqrt(stdDev);
            // With one sample, the division above is by zero, so stdDev is forced to 1 and that
            // sample normalizes to 0.
            if(samples.length() == 1) {
                stdDev = 1;
            }
            float[] normalizedSamples = new float[samples.length()];
            for(int i=0; i< samples.length(); i++) {
                normalizedSamples[i] = (float)(errorValues[i]/stdDev);
            }
            return normalizedSamples;
        } catch(Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    //nested classes
    public static class AutoPickData implements Serializable {
        public boolean picked = false;
        public boolean reviewed = false;
        public boolean locked = false;
    }

    public static class DelayTimePickError implements Serializable {
        /**
         * Starts at -9999 until a value is set.
         */
        public float delayTime = -9999;
        public int pickIndex = 0;
        /** The picks of the trace compared with the delay-time model, and their error (ms, absolute). */
        public int pickCount = 0;
        public float error = 0.0f;
    }

    public static class GeometryError implements Serializable {
        public boolean computed = false;
        public boolean offsetComputed = false;
        public double sourceX = 0.0;
        public double sourceY = 0.0;
        public double receiverX = 0.0;
        public double receiverY = 0.0;
        public double offsetDistance = 0.0;
        public double azimuth = 0.0;
        public int fold = 0;
        public float offsetHint = -9999;
        public float[] xHistory = new float[10];
        public float[] yHistory = new float[10];
        public double sumX = 0.0;
        public double sumY = 0.0;
        public double sumXY = 0.0;
        public double sumYY = 0.0;
        public double covXX = 0.0;
        public double covXY = 0.0;
        public double covYY = 0.0;
        public double residual = 0.0;
        public int minFold = -9999;
        public int maxFold = -9999;
        public int layer = 0;
        public float observedTime = 0.0f;
        public int pickCount = 0;
        public double shotShiftX = 0.0;
        public double shotShiftY = 0.0;
        public double receiverShiftX = 0.0;
        public double receiverShiftY = 0.0;
        public double initialShotShiftX = 0.0;
        public double initialShotShiftY = 0.0;
        public double initialReceiverShiftX = 0.0;
        public double initialReceiverShiftY = 0.0;
        public double shotOffsetX = 0.0;
        public double shotOffsetY = 0.0;
        public double receiverOffsetX = 0.0;
        public double receiverOffsetY = 0.0;
        public float[] shotStatics = new float[10];
        public float[] receiverStatics = new float[10];
        public int screenX = -9999;
        public int screenY = -9999;

        /**
         * Resets only the computed flag and the four running sums; positions, shifts, statics and
         * covariances are kept.
         */
        public void clear() {
            computed = false;
            sumX = 0.0;
            sumY = 0.0;
            sumXY = 0.0;
            sumYY = 0.0;
        }

        /**
         * Computes source-to-receiver distance and direction in radians from the x axis via
         * atan2(dy, dx). For source (0,0) and receiver (3,4), offsetDistance is 5 and azimuth ≈
         * 0.927. The 1E-40 term keeps the square root argument positive. Offsets of 0.01 or less
         * leave azimuth at 0, since direction is meaningless for coincident points.
         */
        public void prepOffAz() {
            offsetComputed = true;
            double dx = receiverX - sourceX;
            double dy = receiverY - sourceY;
            offsetDistance = Math.sqrt((dx * dx) + (dy * dy) + 1E-40);
            azimuth = 0.0;
            if(offsetDistance > 0.01) {
                azimuth = Math.atan2(dy, dx);
            }
        }

    }

    public static class PaintInfo implements Serializable {
        /**
         * Starts at 1.0, unlike amplitudeScale on the trace, which starts at 0.
         */
        public float gain = 1.0f;
        public double timeOffset;
        /**
         * colorIndex, position and pixelX start at -999999 until a value is set.
         */
        public int colorIndex = -999999;
        public boolean wiggle = false;
        public boolean fill = false;
        public boolean clip = false;
        public boolean reverse = false;
        public boolean showAxis = true;
        public boolean showGrid = true;
        public double minValue;
        public double maxValue;
        public double lowCut;
        public double highCut;
        public boolean transparent = false;
        public Color color = null;
        public boolean enabled = true;
        public boolean visible = false;
        public boolean selected = false;
        public boolean highlighted = false;
        public boolean hasSignal = false;
        public int position = -999999;
        public int pixelX = -999999;
        public float amplitudeMax = 1.0f;
        /**
         * firstSampleY, sampleHeight, inverseSampleHeight and sampleOffset have no initializer and
         * start at 0.0.
         */
        public double firstSampleY;
        public double sampleHeight;
        public double inverseSampleHeight;
        public double sampleOffset;
    }

}
