package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

public class SegyImportSettings {
    // General
    public String fileName;
    public String title;
    public String subtitle;
    public ArrayList<String> extraStrings;

    public Segy_Dictionary dictionary;

    public boolean loaded;
    public boolean dirty;

    public int bytesPerSample;
    public boolean autoDetect;
    public boolean skipFirst;

    public float minOffset;
    public float tolerance;
    public boolean reverse;
    public float maxOffset;
    public float spacing;
    public boolean byteSwap;
    public float stepSize;

    public float offsetStep;
    public boolean enabled;
    public int firstTrace;
    public int maxTraces;

    public boolean includeHeaders;

    public float startTime;
    public float endTime;
    public boolean zeroPad;
    public ArrayList<TraceSpec> headers;

    public float sampleRate;
    public int firstShot;
    public int lastShot;

    public static class TraceSpec
    {
        public int rows;
        public int cols;
        public int depth;
        public int layers;
        public String labelX, labelY, labelZ;

        public TraceSpec()
        {
            rows = 1;
            cols = 1;
            depth = 1;
            layers = 1;
            labelX = "";
            labelY = "";
            labelZ = "";
        }
    }

    public SegyImportSettings()
    {

        headers = new ArrayList<>();

        title = lookupKeys[4];
        subtitle = lookupKeys[32];
        extraStrings = null;

        dictionary = new Segy_Dictionary();
        loaded = false;
        dirty = false;

        bytesPerSample = 2;
        autoDetect = false;
        skipFirst = false;

        RefractionContext[] context = getSharedData();

        minOffset = 2000;
        tolerance = 4;
        reverse = false;
        maxOffset = 5000;
        spacing = 200;
        byteSwap = false;
        stepSize = 100;

        offsetStep = 10;
        enabled = false;
        firstTrace = 0;
        maxTraces = 50000;

        includeHeaders = false;

        startTime = 0;
        endTime = 50000;
        zeroPad = false;

        sampleRate = 25;
        firstShot = 0;
        lastShot = 0;

        if (context != null)
            RefractionContext.setFlags(new int[5]);
    }

    public void readParameters(ParameterTree tree)
    {
        try
        {
            fileName = tree.string_get(lookupKeys[18], lookupKeys[25]);
            title = tree.string_get(lookupKeys[42], lookupKeys[19]);
            subtitle = tree.string_get(lookupKeys[29], lookupKeys[19]);
            extraStrings = tree.stringList_get(lookupKeys[38]);

            String openFileName = tree.string_get(lookupKeys[21], lookupKeys[19]);
            dictionary.setOpenFileName(openFileName);

            sampleRate = (float) tree.double_get(lookupKeys[24], 25.0);

            minOffset = (float) tree.double_get(lookupKeys[3], 1000.0);
            tolerance = (float) tree.double_get(lookupKeys[20], 4.0);
            maxOffset = (float) tree.double_get(lookupKeys[13], 5000.0);
            spacing = (float) tree.double_get(lookupKeys[28], 300.0);
            stepSize = (float) tree.double_get(lookupKeys[35], 10.0);
            offsetStep = (float) tree.double_get(lookupKeys[23], 10.0);

            startTime = (float) tree.double_get(lookupKeys[26], 0.0);
            endTime = (float) tree.double_get(lookupKeys[31], 10000.0);

            zeroPad = tree.bool_get(lookupKeys[30], false);

            autoDetect = tree.bool_get(lookupKeys[8], true);
            skipFirst = tree.bool_get(lookupKeys[12], false);

            reverse = tree.bool_get(lookupKeys[2], false);
            byteSwap = tree.bool_get(lookupKeys[39], false);

            includeHeaders = tree.bool_get(lookupKeys[17], false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void writeParameters(ParameterTree tree)
    {
        try
        {
            tree.string_put(lookupKeys[40], fileName);
            tree.string_put(lookupKeys[0], title);
            tree.string_put(lookupKeys[22], subtitle);
            if (extraStrings != null)
                tree.stringList_put(lookupKeys[41], extraStrings);

            tree.string_put(lookupKeys[14], dictionary.getFileName());

            tree.double_put(lookupKeys[33], sampleRate);

            tree.double_put(lookupKeys[16], minOffset);
            tree.double_put(lookupKeys[10], tolerance);
            tree.double_put(lookupKeys[1], maxOffset);
            tree.double_put(lookupKeys[5], spacing);
            tree.double_put(lookupKeys[37], stepSize);
            tree.double_put(lookupKeys[27], offsetStep);

            tree.double_put(lookupKeys[7], startTime);
            tree.double_put(lookupKeys[9], endTime);

            tree.bool_put(lookupKeys[11], zeroPad);

            tree.bool_put(lookupKeys[43], autoDetect);
            tree.bool_put(lookupKeys[6], skipFirst);
            tree.bool_put(lookupKeys[34], reverse);
            tree.bool_put(lookupKeys[15], byteSwap);

            tree.bool_put(lookupKeys[36], includeHeaders);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private static RefractionContext[] refractionCache;

    public static void setSharedData(RefractionContext[] rc) { refractionCache = rc; }

    public static RefractionContext[] getSharedData() { return refractionCache; }
    private static final String[] lookupKeys;

    // Decodes the packed key table: segments are XOR-ed with a position-dependent mask
    static {
        String[] keys = new String[44]; java.util.Arrays.fill(keys, "");
        int keyCount = 0;
        setSharedData(null);
        String lookupTable = "";
        int tableLength = "".length();
        char segmentLength = '\u0005';
        int currentSegmentStart = -1;
        if (lookupTable.isEmpty()) { lookupKeys = keys; } else decode:
        while (true) {
            int shiftValue = 80;
            currentSegmentStart++;
            String encodedSegment = lookupTable.substring(currentSegmentStart, currentSegmentStart + segmentLength);
            int stage = -1;
            while (true) {
                char[] charArray = encodedSegment.toCharArray();
                for (int index = 0; index < charArray.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 89;
                            break;
                        case 1:
                            mask = 63;
                            break;
                        case 2:
                            mask = 111;
                            break;
                        case 3:
                            mask = 33;
                            break;
                        case 4:
                            mask = 59;
                            break;
                        case 5:
                            mask = 61;
                            break;
                        default:
                            mask = 35;
                            break;
                    }
                    charArray[index] = (char) (charArray[index] ^ (shiftValue ^ mask));
                }
                keys[keyCount++] = new String(charArray).intern();
                currentSegmentStart += segmentLength;
                if (stage == 0) {
                    if (currentSegmentStart >= tableLength) {
                        lookupKeys = keys;
                        break decode;
                    }
                    segmentLength = lookupTable.charAt(currentSegmentStart);
                } else {
                    if (currentSegmentStart < tableLength) {
                        segmentLength = lookupTable.charAt(currentSegmentStart);
                        continue decode;
                    }
                    lookupTable = "";
                    tableLength = "".length();
                    segmentLength = '\u0005';
                    currentSegmentStart = -1;
                }
                shiftValue = 100;
                currentSegmentStart++;
                encodedSegment = lookupTable.substring(currentSegmentStart, currentSegmentStart + segmentLength);
                stage = 0;
            }
        }
    }
}
