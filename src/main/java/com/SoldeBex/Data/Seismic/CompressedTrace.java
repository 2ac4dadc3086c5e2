package com.SoldeBex.Data.Seismic;

import java.io.RandomAccessFile;

public class CompressedTrace {
    public int channel;
    public int traceNumber;
    public long startTime;
    public float startOffset;
    public float sampleInterval;
    public int traceCount;
    public int samplesPerTrace;
    public float[] scaleFactors;
    public byte[] compressedData;
    private static final String[] MESSAGES;
    static {
        // Decodes the encoded message table.
        final String[] strings = new String[2];
		java.util.Arrays.fill(strings, "");
        int index = 0;
        final String s = "";
        final int length = s.length();
        int n = -1;
        char c = '\u000b';
        while (!s.isEmpty()) {
            ++n;
            final char[] chars = s.substring(n, n + c).toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                final char c2 = chars[i];
                final char c3;
                switch (i % 7) {
                    case 0: {
                        c3 = 'O';
                        break;
                    }
                    case 1: {
                        c3 = 'l';
                        break;
                    }
                    case 2: {
                        c3 = 'z';
                        break;
                    }
                    case 3: {
                        c3 = '%';
                        break;
                    }
                    case 4: {
                        c3 = '8';
                        break;
                    }
                    case 5: {
                        c3 = '2';
                        break;
                    }
                    default: {
                        c3 = 'o';
                        break;
                    }
                }
                chars[i] = (char)(c2 ^ (48 ^ c3));
            }
            strings[index++] = new String(chars).intern();
            if ((n += c) >= length) {
                break;
            }
            c = s.charAt(n);
        }
        MESSAGES = strings;
    }

    public CompressedTrace(final RandomAccessFile randomAccessFile) throws Exception {
        this.traceCount = 0;
        this.samplesPerTrace = 0;
        try {
            this.read(randomAccessFile);
        }
        catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public CompressedTrace(final int traceNumber, final int channel, final long startTime, final float startOffset, final float sampleInterval, final int traceCount, final int samplesPerTrace, final float[] array) {
        final boolean skipMode = CubicTraceInterpolator.isSkipMode();
        this.traceCount = 0;
        this.samplesPerTrace = 0;
        try {
            this.traceNumber = traceNumber;
            this.channel = channel;
            this.startTime = startTime;
            this.startOffset = startOffset;
            this.sampleInterval = sampleInterval;
            this.traceCount = traceCount;
            this.samplesPerTrace = samplesPerTrace;
            this.scaleFactors = new float[this.traceCount];
            this.compressedData = new byte[this.traceCount * this.samplesPerTrace];
            for (int i = 0; i < this.traceCount; ++i) {
                final int n = i * this.samplesPerTrace;
                float peak = 1.0E-25f;
                if (skipMode) {
                    return;
                }
                for (int j = 0; j < this.samplesPerTrace; ++j) {
                    final int n3 = j + n;
                    if (n3 < array.length) {
                        peak = Math.max(peak, Math.abs(array[n3]));
                    }
                }
                // Scale so the peak amplitude maps to 125.
                final float scale = 125.0f / peak;
                for (int k = 0; k < this.samplesPerTrace; ++k) {
                    try {
                        final int n4 = k + n;
                        this.compressedData[n4] = 0;
                        if (n4 < array.length) {
                            this.compressedData[k + n] = (byte)(scale * array[k + n]);
                        }
                    }
                    catch (Exception ex) {
                        throw wrapException(ex);
                    }
                }
                this.scaleFactors[i] = scale;
            }
        }
        catch (Exception ex2) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex2);
        }
    }

    public void getData(final float[] array) throws Exception {
        final boolean decodeEnabled = CubicTraceInterpolator.isDecodeEnabled();
        try {
            boolean decoded = true;
            for (int i = 0; i < this.traceCount; ++i) {
                final float n = 1.0f / this.scaleFactors[i];
                if (!decodeEnabled) {
                    decoded = false;
                    break;
                }
                int n2 = 0;
            sampleLoop:
                while (true) {
                    if (n2 < this.samplesPerTrace) {
                        try {
                            final int n3 = n2 + i * this.samplesPerTrace;
                            if (n3 < array.length) {
                                array[n3] = n * this.compressedData[n3];
                            }
                        }
                        catch (Exception ex) {
                            throw wrapException(ex);
                        }
                        ++n2;
                        continue sampleLoop;
                    }
                    break;
                }
            }
            for (int j = decoded ? this.compressedData.length : 0; j < array.length; ++j) {
                try {
                    array[j] = 0.0f;
                }
                catch (Exception ex2) {
                    throw wrapException(ex2);
                }
                if (!decodeEnabled) {
                    break;
                }
            }
        }
        catch (Exception ex3) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex3);
            throw ex3;
        }
    }

    public void read(final RandomAccessFile randomAccessFile) throws Exception {
        final boolean skipMode = CubicTraceInterpolator.isSkipMode();
        try {
            try {
                if (randomAccessFile.readInt() != 24671) {
                    throw new Exception(MESSAGES[1]);
                }
            }
            catch (Exception ex) {
                throw wrapException(ex);
            }
            final int version = randomAccessFile.readInt();
            if (version == 1001) {
                this.traceNumber = randomAccessFile.readInt();
                this.channel = randomAccessFile.readInt();
                this.startTime = randomAccessFile.readLong();
                final int storedTraceCount = randomAccessFile.readInt();
                final int storedSamplesPerTrace = randomAccessFile.readInt();
                try {
                    this.startOffset = randomAccessFile.readFloat();
                    this.sampleInterval = randomAccessFile.readFloat();
                    checkDimensions(randomAccessFile, storedTraceCount, storedSamplesPerTrace);
                    if (this.scaleFactors == null || this.traceCount != storedTraceCount) {
                        this.compressedData = null;
                        this.traceCount = storedTraceCount;
                        this.scaleFactors = new float[this.traceCount];
                    }
                    if (this.compressedData == null || storedSamplesPerTrace != this.samplesPerTrace) {
                        this.samplesPerTrace = storedSamplesPerTrace;
                        this.compressedData = new byte[this.traceCount * this.samplesPerTrace];
                    }
                }
                catch (Exception ex3) {
                    throw wrapException(ex3);
                }
                boolean allScalesRead = true;
                for (int i = 0; i < this.traceCount; ++i) {
                    try {
                        this.scaleFactors[i] = randomAccessFile.readFloat();
                    }
                    catch (Exception ex4) {
                        throw wrapException(ex4);
                    }
                    if (skipMode) {
                        allScalesRead = false;
                        break;
                    }
                }
                if (allScalesRead) {
                    randomAccessFile.read(this.compressedData, 0, this.compressedData.length);
                }
                if (!skipMode) {
                    return;
                }
            }
            else {
                try {
                    if (version != 1000) {
                        throw new Exception(MESSAGES[0]);
                    }
                }
                catch (Exception ex2) {
                    throw wrapException(ex2);
                }
                this.traceNumber = randomAccessFile.readInt();
                this.channel = randomAccessFile.readInt();
                this.startTime = randomAccessFile.readInt();
                final int storedTraceCount = randomAccessFile.readInt();
                final int storedSamplesPerTrace = randomAccessFile.readInt();
                try {
                    this.startOffset = randomAccessFile.readFloat();
                    this.sampleInterval = randomAccessFile.readFloat();
                    checkDimensions(randomAccessFile, storedTraceCount, storedSamplesPerTrace);
                    if (this.scaleFactors == null || this.traceCount != storedTraceCount) {
                        this.compressedData = null;
                        this.traceCount = storedTraceCount;
                        this.scaleFactors = new float[this.traceCount];
                    }
                    if (this.compressedData == null || storedSamplesPerTrace != this.samplesPerTrace) {
                        this.samplesPerTrace = storedSamplesPerTrace;
                        this.compressedData = new byte[this.traceCount * this.samplesPerTrace];
                    }
                }
                catch (Exception ex6) {
                    throw wrapException(ex6);
                }
                boolean allScalesRead = true;
                for (int j = 0; j < this.traceCount; ++j) {
                    try {
                        this.scaleFactors[j] = randomAccessFile.readFloat();
                    }
                    catch (Exception ex7) {
                        throw wrapException(ex7);
                    }
                    if (skipMode) {
                        allScalesRead = false;
                        break;
                    }
                }
                if (allScalesRead) {
                    randomAccessFile.read(this.compressedData, 0, this.compressedData.length);
                }
                if (!skipMode) {
                    return;
                }
            }
            throw new Exception(MESSAGES[0]);
        }
        catch (Exception ex8) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex8);
            throw ex8;
        }
    }

    public void write(final RandomAccessFile randomAccessFile) {
        final boolean skipMode = CubicTraceInterpolator.isSkipMode();
        try {
            final int n = 1001;
            randomAccessFile.writeInt(24671);
            randomAccessFile.writeInt(n);
            if (n != 1001) {
                return;
            }
            randomAccessFile.writeInt(this.traceNumber);
            randomAccessFile.writeInt(this.channel);
            randomAccessFile.writeLong(this.startTime);
            randomAccessFile.writeInt(this.traceCount);
            randomAccessFile.writeInt(this.samplesPerTrace);
            randomAccessFile.writeFloat(this.startOffset);
            randomAccessFile.writeFloat(this.sampleInterval);
            for (int i = 0; i < this.traceCount; ++i) {
                try {
                    randomAccessFile.writeFloat(this.scaleFactors[i]);
                }
                catch (Exception ex) {
                    throw wrapException(ex);
                }
                if (skipMode) {
                    return;
                }
            }
            randomAccessFile.write(this.compressedData, 0, this.compressedData.length);
        }
        catch (Exception ex2) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex2);
        }
    }

    private static Exception wrapException(final Exception ex) {
        return ex;
    }

    private static void checkDimensions(final RandomAccessFile randomAccessFile, final int traceCount, final int samplesPerTrace) throws Exception {
        if (traceCount < 0 || samplesPerTrace < 0) {
            throw new Exception("Invalid trace dimensions");
        }
        final long sampleBytes = (long)traceCount * (long)samplesPerTrace;
        final long remaining = randomAccessFile.length() - randomAccessFile.getFilePointer();
        if (sampleBytes > Integer.MAX_VALUE || (long)traceCount * 4L + sampleBytes > remaining) {
            throw new Exception("Invalid trace dimensions");
        }
    }
}
