package com.BrasaLin.Action.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.VelocityStack;
import com.BrasaLin.Stack.StackResult;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SegyStack extends BaseAction
{
    protected class StackBin
    {
        public int fold = 0;
        public float[] sums;

        public StackBin(int sampleCount)
        {
            sums = new float[sampleCount];
        }
    }

    public int stackCount = 1;
    public float sampleIntervalMs = 4;
    public float startTime = 0;

    public float maxOffset = 1000;

    public double velocityMin = 33;
    public double velocityMax = 1200;
    public double velocityStep = 7000;

    public int fold = 5;

    public String subDirectory;
    public String outputDirectory;
    public String outputName;

    public ParameterTree parameters3 = new ParameterTree();

    public com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence worker;

    public String outputPath;

    public SegyStack()
    {
        try
        {
            this.complete = true;
            this.title = strings[23];
            this.stopRequested = false;
            this.chunkSize = 1024;

            this.worker = new EnsembleWorker_Sequence(com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType.Interactive);
            this.worker.add(new AgcWorker());
            this.worker.add(new RmsWorker());
            this.worker.add(new NormalMoveoutWorker());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void prepareOutputDirectory()
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            String directory = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), strings[19]);
            this.outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(directory, this.subDirectory);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean run2(IProgressMonitor monitor)
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();

            ITraceTable traces = context.getTraceTableWrapper().traceTable();
            traces.rowCount();

            StackResult results = RefractionContext.getInstance().getStackResult();
            String offsetKey = results.getStackNames().get(0);
            VelocityStack velocityStack = results.getStack(offsetKey);

            Grid3D_Conversion grid = context.getGrid3DConversion();

            InterpolationGrid binGrid = context.getInterpolationGrid();
            int minInline = Integer.MAX_VALUE;
            int minCrossline = Integer.MAX_VALUE;
            int maxInline = Integer.MIN_VALUE;
            int maxCrossline = Integer.MIN_VALUE;
            double inlineBinSize = binGrid.inlineBinSize();
            double crosslineBinSize = binGrid.crosslineBinSize();

            HashMap_Integers<StackBin> map = new HashMap_Integers<>();

            long batchBegin = 0;
            int batchRange = 10000;
            int sampleCount = 600;

            double sampleInterval = 4;

            velocityStack.setSampling(0, (float) sampleInterval, sampleCount);
            float[] stackTrace = new float[sampleCount];

            Ensemble ensemble = new Ensemble();

            CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
            while (!this.cancelled)
            {
                if (batchBegin >= traces.rowCount())
                {
                    break;
                }

                monitor.setPercentDone(100.0 * batchBegin / traces.rowCount());

                ensemble.clearTraces(false);

                int gridCleanAttempts = 2;
                while (gridCleanAttempts-- > 0)
                {
                    System.gc();
                }

                context.readEnsemble(ensemble, batchBegin, batchRange, true);

                // work
                Ensemble ensemble2 = this.worker.work(ensemble);

                EnsembleHeaderDictionary dictionary = ensemble2.dictionary();

                int keyIndexInline = dictionary.getEntryIndex(strings[22], strings[0]);
                int keyIndexCrossline = ensemble2.dictionary().getEntryIndex(strings[24], strings[3]);

                for (int iTrace = 0; iTrace < ensemble2.traceCount(); iTrace++)
                {
                    EnsembleTrace trace = ensemble2.trace(iTrace);
                    int inline = trace.header().getInt(keyIndexInline);
                    int crossline = trace.header().getInt(keyIndexCrossline);

                    maxInline = Math.max(maxInline, inline);
                    minInline = Math.min(minInline, inline);
                    maxCrossline = Math.max(maxCrossline, crossline);
                    minCrossline = Math.min(minCrossline, crossline);

                    boolean has = map.containsKey(inline, crossline);
                    if (!has)
                    {
                        map.put(new StackBin(sampleCount), inline, crossline);
                    }

                    StackBin stackBin = map.get(inline, crossline);

                    interpolator.prepareInput(trace);
                    interpolator.interpolate(stackTrace, 0, (float) sampleInterval);

                    for (int iSample = 0; iSample < sampleCount; iSample++)
                    {
                        stackBin.sums[iSample] += stackTrace[iSample];
                    }

                    stackBin.fold++;
                }

                batchBegin += batchRange;
            }

            if (this.cancelled)
            {
                return false;
            }

            String baseName = context.projectName();

            String stackPath = strings[1] + baseName + strings[2];

            RandomAccessFile stackFile = new RandomAccessFile(stackPath, strings[8]);

            String velocityPath = strings[17] + baseName + strings[7];
            RandomAccessFile velocityFile = new RandomAccessFile(velocityPath, strings[25]);

            ByteOrder fileByteOrder = ByteOrder.BIG_ENDIAN;

            byte[] textSegmentBytes = new byte[3200];

            for (int iByte = 0; iByte < textSegmentBytes.length; iByte++)
            {
                textSegmentBytes[iByte] = (byte) 32;
            }

            String textSegyLine = strings[12];
            for (int i = 0; i < textSegyLine.getBytes().length; i++)
            {
                textSegmentBytes[i + 0 * 80] = textSegyLine.getBytes()[i];
            }

            textSegyLine = strings[14];
            for (int i = 0; i < textSegyLine.getBytes().length; i++)
            {
                textSegmentBytes[i + 1 * 80] = textSegyLine.getBytes()[i];
            }

            textSegyLine = strings[13];
            for (int i = 0; i < textSegyLine.getBytes().length; i++)
            {
                textSegmentBytes[i + 2 * 80] = textSegyLine.getBytes()[i];
            }

            textSegyLine = strings[4];
            for (int i = 0; i < textSegyLine.getBytes().length; i++)
            {
                textSegmentBytes[i + 3 * 80] = textSegyLine.getBytes()[i];
            }

            textSegyLine = strings[21];
            for (int i = 0; i < textSegyLine.getBytes().length; i++)
            {
                textSegmentBytes[i + 4 * 80] = textSegyLine.getBytes()[i];
            }

            textSegyLine = strings[9];
            for (int i = 0; i < textSegyLine.getBytes().length; i++)
            {
                textSegmentBytes[i + 5 * 80] = textSegyLine.getBytes()[i];
            }

            textSegyLine = strings[18];
            for (int i = 0; i < textSegyLine.getBytes().length; i++)
            {
                textSegmentBytes[i + 6 * 80] = textSegyLine.getBytes()[i];
            }

            textSegyLine = strings[15];
            for (int i = 0; i < textSegyLine.getBytes().length; i++)
            {
                textSegmentBytes[i + 7 * 80] = textSegyLine.getBytes()[i];
            }

            textSegyLine = strings[10];
            for (int i = 0; i < textSegyLine.getBytes().length; i++)
            {
                textSegmentBytes[i + 8 * 80] = textSegyLine.getBytes()[i];
            }

            textSegyLine = strings[16];
            for (int i = 0; i < textSegyLine.getBytes().length; i++)
            {
                textSegmentBytes[i + 9 * 80] = textSegyLine.getBytes()[i];
            }

            textSegyLine = strings[5];
            for (int i = 0; i < textSegyLine.getBytes().length; i++)
            {
                textSegmentBytes[i + 10 * 80] = textSegyLine.getBytes()[i];
            }

            textSegyLine = strings[6];
            for (int i = 0; i < textSegyLine.getBytes().length; i++)
            {
                textSegmentBytes[i + 11 * 80] = textSegyLine.getBytes()[i];
            }

            String textSegmentString = new String(textSegmentBytes);
            String charsetName = strings[20];
            byte[] writeBytes = textSegmentString.getBytes(charsetName);

            stackFile.write(writeBytes, 0, writeBytes.length);
            velocityFile.write(writeBytes, 0, writeBytes.length);

            int sizeofBinaryFileHeader = 400;
            ByteBuffer fileHeaderBuffer = ByteBuffer.allocate(sizeofBinaryFileHeader);
            fileHeaderBuffer.order(fileByteOrder);


            int jobNumber = 1000;
            fileHeaderBuffer.putInt(Segy_FileHeader.Entry.JobID.ByteOffset, jobNumber);

            int lineNumber = 1000;
            fileHeaderBuffer.putInt(Segy_FileHeader.Entry.LineNumber.ByteOffset, lineNumber);

            int reelNumber = 1000;
            fileHeaderBuffer.putInt(Segy_FileHeader.Entry.ReelNumber.ByteOffset, reelNumber);

            short ensembleTraceCount = 0;
            fileHeaderBuffer.putShort(Segy_FileHeader.Entry.EnsembleTraceCount.ByteOffset, ensembleTraceCount);

            short tracesPerEnsembleExpected = 0;
            fileHeaderBuffer.putShort(Segy_FileHeader.Entry.TracesPerEnsembleExpected.ByteOffset, tracesPerEnsembleExpected);

            short ensembleTraceCountAuxiliary = 0;
            fileHeaderBuffer.putShort(Segy_FileHeader.Entry.EnsembleTraceCountAuxiliary.ByteOffset, ensembleTraceCountAuxiliary);

            short sampleIntervalMicros = (short)(int)(0.5 + 1000 * sampleInterval);
            fileHeaderBuffer.putShort(Segy_FileHeader.Entry.SampleIntervalMicro.ByteOffset, sampleIntervalMicros);

            short sampleIntervalMicrosOrig = (short)(int)(0.5 + 1000 * sampleInterval);
            fileHeaderBuffer.putShort(Segy_FileHeader.Entry.SampleIntervalMicroOriginal.ByteOffset, sampleIntervalMicrosOrig);

            short samplesPerTrace = (short)sampleCount;
            fileHeaderBuffer.putShort(Segy_FileHeader.Entry.SamplesPerTrace.ByteOffset, samplesPerTrace);

            short samplesPerTraceOriginal = (short)sampleCount;
            fileHeaderBuffer.putShort(Segy_FileHeader.Entry.SamplesPerTraceOriginal.ByteOffset, samplesPerTraceOriginal);

            short formatCode = 1; // IBM float32
            fileHeaderBuffer.putShort(Segy_FileHeader.Entry.FormatCode.ByteOffset, formatCode);

            short unitCode = 1;
            fileHeaderBuffer.putShort(Segy_FileHeader.Entry.Units.ByteOffset, unitCode);

            stackFile.write(fileHeaderBuffer.array(), 0, sizeofBinaryFileHeader);
            velocityFile.write(fileHeaderBuffer.array(), 0, sizeofBinaryFileHeader);

            int sizeofBinaryTraceHeader = 240;
            ByteBuffer traceHeaderBuffer = ByteBuffer.allocate(sizeofBinaryTraceHeader);
            traceHeaderBuffer.order(fileByteOrder);

            byte[] samplesBytes = new byte[4 * sampleCount];

            int sampleTraceInline = (minInline + maxInline) / 2;
            int sampleTraceCrossline = (minCrossline + maxCrossline) / 2;

            for (int inline = minInline; inline <= maxInline; inline++)
            {
                for (int crossline = minCrossline; crossline <= maxCrossline; crossline++)
                {
                    grid.setInlineCrossline(inline, crossline);
                    float[] velocityTrace = velocityStack.velocityTrace(grid.lastWorldX, grid.lastWorldY);

                    int inlineIndex = (int)(0.5 + (inline - minInline) * inlineBinSize);
                    int crosslineIndex = (int)(0.5 + (crossline - minCrossline) * crosslineBinSize);

                    int fold_ = 0;

                    for (int iSample = 0; iSample < sampleCount; iSample++)
                    {
                        stackTrace[iSample] = 0;
                    }

                    if (map.containsKey(inline, crossline))
                    {
                        StackBin stackBin = map.get(inline, crossline);

                        fold_ = stackBin.fold;

                        for (int iSample = 0; iSample < sampleCount; iSample++)
                        {
                            stackTrace[iSample] = stackBin.sums[iSample];
                        }
                    }

                    if (inline == sampleTraceInline)
                    {
                        if (crossline == sampleTraceCrossline)
                        {
                            for (int iSample = 0; iSample < sampleCount; iSample++)
                            {
                                System.out.println(strings[11] + velocityTrace[iSample]);
                            }
                        }
                    }

                    traceHeaderBuffer.putShort(28, (short)1);
                    traceHeaderBuffer.putInt(100, fold_);
                    traceHeaderBuffer.putInt(104, inlineIndex);
                    traceHeaderBuffer.putInt(108, crosslineIndex);
                    traceHeaderBuffer.putInt(112, inline);
                    traceHeaderBuffer.putInt(116, crossline);
                    traceHeaderBuffer.putInt(120, minInline);
                    traceHeaderBuffer.putInt(124, minCrossline);
                    traceHeaderBuffer.putInt(128, maxInline);
                    traceHeaderBuffer.putInt(132, maxCrossline);
                    traceHeaderBuffer.putInt(136, (int)(0.5 + 1e2 * grid.inlineBinSize()));
                    traceHeaderBuffer.putInt(140, (int)(0.5 + 1e2 * grid.crosslineBinSize()));

                    stackFile.write(traceHeaderBuffer.array(), 0, sizeofBinaryTraceHeader);
                    velocityFile.write(traceHeaderBuffer.array(), 0, sizeofBinaryTraceHeader);

                    Tools_ByteArray.convertFloatToIBM(samplesBytes, stackTrace, sampleCount);
                    stackFile.write(samplesBytes);

                    Tools_ByteArray.convertFloatToIBM(samplesBytes, velocityTrace, sampleCount);
                    velocityFile.write(samplesBytes);
                }
            }

            stackFile.close();
            velocityFile.close();

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return false;
    }

    private static final String[] strings;
    static
    {
        // decodes the string table
        String[] decoded = new String[26];
        java.util.Arrays.fill(decoded, "");
        int count = 0;

        String data = "";
        int dataLength = "".length();
        char partLength = '\u0006';
        int position = -1;
        int key = 87;
        boolean secondBlock = false;

        while (!data.isEmpty())
        {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();

            for (int iChar = 0; iChar < chars.length; iChar++)
            {
                int mask;
                switch (iChar % 7)
                {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 102;
                        break;
                }

                chars[iChar] = (char)(chars[iChar] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            position += partLength;
            if (position < dataLength)
            {
                partLength = data.charAt(position);
                continue;
            }

            if (secondBlock)
            {
                break;
            }

            data = "";
            dataLength = "".length();
            partLength = '\u0005';
            position = -1;
            key = 24;
            secondBlock = true;
        }

        strings = decoded;
    }
}
