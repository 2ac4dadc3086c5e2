package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class SeismicTableModel extends AbstractTableModel {

    protected boolean loaded = false;
    protected String filePath;
    protected String indexFilePath;
    protected int numSamples;
    protected int headerSize;
    protected int recordLength;
    protected float sampleInterval;

    // index used for faster searching/loading
    protected ArrayList<IndexBlock> blocks = new ArrayList<IndexBlock>();
    protected double binWidth;

    // temp array for loading traces
    protected float[] sampleBuffer;

    // validation
    protected boolean initialized = false;
    protected HashMap_Integers<Integer> seenKeys;

    // index file version
    protected int version = -9999;

    public boolean isLoaded() {
        return this.loaded;
    }

    public double getBinWidth() {
        return binWidth;
    }

    public int getBlockCount() {
        return blocks.size();
    }

    public IndexBlock getBlock(int i) {
        return blocks.get(i);
    }

    public SeismicTableModel(String filePath) {

        try {
            // read the index file

            loaded = false;

            this.filePath = filePath;
            this.indexFilePath = this.filePath + encodedStrings[23];
            if (!Tools_FileSystem.exists_path(this.filePath)) {
                // index dir doesn't exist (probably it hasn't been saved yet)
                return;
            }

            if (!Tools_FileSystem.exists_file(this.indexFilePath)) {
                // index file does not exist
                return;
            }

            // read in the index file
            RandomAccessFile rafIndex = new RandomAccessFile(this.indexFilePath, encodedStrings[5]);

            version = 1001;

            int magicNumber = rafIndex.readInt();
            if (magicNumber != 5645645) {
                // not a valid index file
                rafIndex.close();
                return;
            }

            // read the version of the file
            version = rafIndex.readInt();

            // check the version
            if ((version != 1000) && (version != 1001)) {
                // this is not the correct version
                rafIndex.close();
                return;
            }

            // version-specific reading code here
            if (version == 1000 || version == 1001) {
                // read sample intervals and size header
                sampleInterval = rafIndex.readFloat();
                headerSize = rafIndex.readInt();
                numSamples = rafIndex.readInt();

                // read the number of blocks
                int numBlocks = rafIndex.readInt();

                // read the bin width
                binWidth = rafIndex.readDouble();

                // calculate the record length
                recordLength = headerSize + (2 * numSamples);

                // read each block
                for (int i = 0; i < numBlocks; i++) {

                    IndexBlock block = new IndexBlock();
                    block.index = rafIndex.readInt();
                    block.traceCount = rafIndex.readInt();
                    block.startTime = rafIndex.readDouble();
                    block.endTime = rafIndex.readDouble();
                    block.filePath = this.filePath + encodedStrings[2] + Integer.toString(block.index);

                    // add to the list
                    blocks.add(block);
                }

                loaded = true;
            }

            // close the file
            rafIndex.close();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void loadTraces(int blockNumber, Ensemble ensemble, boolean flagDead) throws Exception {

        // call the overloaded method
        loadTraces(blockNumber, ensemble, flagDead, true);
    }

    public void loadTraces(int blockNumber, Ensemble ensemble, boolean flagDead, boolean clearTraces) throws Exception {

        try {

            // clear traces
            if (clearTraces) {
                ensemble.clearTraces(false);
            }

            // check the bounds
            if (blockNumber < 0 || blockNumber >= blocks.size()) {
                return;
            }

            IndexBlock block = blocks.get(blockNumber);

            // check for no traces
            if (block.traceCount < 1) {
                return;
            }

            // open the file
            int totalByteSize = block.traceCount * this.recordLength;
            RandomAccessFile raf = new RandomAccessFile(block.filePath, encodedStrings[13]);

            // check the size of the file
            long fileSize = raf.length();
            if (fileSize != totalByteSize) {
                raf.close();
                throw new Exception(encodedStrings[8]);
            }

            // read into a byte buffer
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, totalByteSize);
            buffer.order(ByteOrder.BIG_ENDIAN);
            int numBytesRead = raf.read(buffer.array(), 0, totalByteSize);
            raf.close();

            // check the size read
            if (numBytesRead != totalByteSize) {
                throw new Exception(encodedStrings[24]);
            }

            // always add headers
            int blockDepthIndex = ensemble.dictionary().addEntry(encodedStrings[12], encodedStrings[0], DataType.Int);
            int traceNumberIndex = ensemble.dictionary().addEntry(encodedStrings[20], encodedStrings[7], DataType.Int);
            int fileOffsetIndex = ensemble.dictionary().addEntry(encodedStrings[20], encodedStrings[11], DataType.Long);

            // allocate the sample buffer if we haven't already
            if (sampleBuffer == null) {
                sampleBuffer = new float[numSamples];
            }

            // reallocate the sample buffer if the sample count changed
            if (sampleBuffer.length != numSamples) {
                sampleBuffer = new float[numSamples];
            }

            // read in traces
            for (int indexTrace = 0; indexTrace < block.traceCount; indexTrace++) {

                // calculate the raf index of this trace
                int recordIndex = indexTrace * this.recordLength;

                // read the big endian int
                int magicNumber = buffer.getInt(recordIndex + 0);
                if (magicNumber != 8254829) {

                    // it is invalid, so let's try reversing the byte order
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    magicNumber = buffer.getInt(recordIndex + 0);

                    if (magicNumber != 8254829) {
                        throw new Exception(encodedStrings[22]);
                    }
                }

                int depthBlockIndex = buffer.getInt(recordIndex + 8);
                int traceNumber = buffer.getInt(recordIndex + 4);
                float scalar = buffer.getFloat(recordIndex + 12);
                int fileOffset = buffer.getInt(recordIndex + 16);

                // read in all the samples
                EnsembleTrace ensembleTrace = ensemble.addTrace();
                ensembleTrace.header().putInt(blockDepthIndex, depthBlockIndex);
                ensembleTrace.header().putInt(traceNumberIndex, traceNumber);
                ensembleTrace.header().putLong(fileOffsetIndex, fileOffset);

                int sampleStartAddress = recordIndex + headerSize;
                for (int indexSample = 0; indexSample < this.numSamples; indexSample++) {
                    short sampleValue = buffer.getShort(sampleStartAddress + (indexSample * 2));
                    sampleBuffer[indexSample] = ((float) sampleValue) / scalar;

                }

                // copy traces into ensemble
                ensembleTrace.data().insertArray(sampleBuffer, sampleBuffer.length);
                ensembleTrace.data().setSampleInterval(this.sampleInterval);

            }

            // kill traces if necessary
            if (flagDead) {
                Tools_Ensemble.killTraces(ensemble);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void configure(double binSize, int headerSize, int recordLength, float sampleIntervalMS, int numSamples) {

        try {
            // prepare object for use
            initialized = false;
            blocks.clear();
            loaded = false;

            // configure the index with the relevant information
            this.binWidth = Math.max(binSize, 10.0);
            this.headerSize = headerSize;
            this.recordLength = recordLength;
            this.sampleInterval = sampleIntervalMS;
            this.numSamples = numSamples;

            // check that the directory exists
            if (!Tools_FileSystem.exists_path(this.filePath)) {
                // cannot write to path
                return;
            }

            // create the hashmap
            this.seenKeys = new HashMap_Integers<Integer>();

            // the index is properly initialized
            initialized = true;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void indexTraces(Ensemble ensemble) throws Exception {

        try {

            if (!initialized) {
                throw new Exception(encodedStrings[9]);
            }

            // we need the start time and ensemble + trace number to do this
            if (ensemble.dictionary().containsEntry(encodedStrings[20], encodedStrings[4])
                    && ensemble.dictionary().containsEntry(encodedStrings[20], encodedStrings[14])
                    && ensemble.dictionary().containsEntry(encodedStrings[20], encodedStrings[16])) {
                // all required keys are present
            } else {
                // missing a key
                return;
            }

            // get the start index
            int startTimeIndex = ensemble.dictionary().getEntryIndex(encodedStrings[20], encodedStrings[21]);
            int ensembleNumberIndex = ensemble.dictionary().getEntryIndex(encodedStrings[20], encodedStrings[14]);
            int traceNumberIndex = ensemble.dictionary().getEntryIndex(encodedStrings[20], encodedStrings[16]);

            // for each trace in the dataset
            for (int m = 0; m < ensemble.traceCount(); m++) {

                // check if the ensemble number / trace number have been
                // processed
                EnsembleTrace trace = ensemble.trace(m);
                int traceNumber = trace.header().getInt(traceNumberIndex);
                int depthBlock = trace.header().getInt(ensembleNumberIndex);

                // check if this has been seen
                if (!this.seenKeys.containsKey(depthBlock, traceNumber)) {
                    seenKeys.put(0, depthBlock, traceNumber);
                } else {
                    // this trace has already been viewed
                    continue;
                }

                // get the start time of the data
                double startTime = trace.header().getDouble(startTimeIndex);

                // identify the block that this falls within
                int blockNumber = (int) (startTime / this.binWidth);

                // make sure we have allocated enough blocks
                while (blockNumber >= blocks.size()) {

                    // add another block
                    IndexBlock newBlock = new IndexBlock();
                    newBlock.startTime = this.binWidth * blocks.size();
                    newBlock.endTime = newBlock.startTime + this.binWidth;
                    newBlock.index = blocks.size();
                    newBlock.filePath = this.filePath + encodedStrings[3] + Integer.toString(newBlock.index);

                    // add to the list
                    blocks.add(newBlock);

                }

                // get this block
                IndexBlock block = blocks.get(blockNumber);

                // add the traces to this block
                block.appendSamples(trace.rawBuffer);

            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void writeIndex() throws Exception {

        try {

            if (!initialized) {
                throw new Exception(encodedStrings[10]);
            }

            // flush every item in the block
            for (IndexBlock block : blocks) {
                block.flush();
            }

            // open the index file
            RandomAccessFile rafIndex = new RandomAccessFile(this.indexFilePath, encodedStrings[5]);

            // write the magic number and the version of the data format
            version = 1001;
            int magicNumber = 5645645;
            rafIndex.writeInt(magicNumber);
            rafIndex.writeInt(version);

            // version specific code
            if (version == 1000 || version == 1001) {
                // write the sample interval, header size, sample count, block count and bin width
                rafIndex.writeFloat(sampleInterval);
                rafIndex.writeInt(headerSize);
                rafIndex.writeInt(numSamples);
                rafIndex.writeInt(blocks.size());
                rafIndex.writeDouble(binWidth);

                for (IndexBlock block : blocks) {

                    // write the block
                    rafIndex.writeInt(block.index);
                    rafIndex.writeInt(block.traceCount);
                    rafIndex.writeDouble(block.startTime);
                    rafIndex.writeDouble(block.endTime);

                }
            }

            // close the index
            rafIndex.close();

            // we're loaded!
            loaded = true;

            fireTableDataChanged();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public class IndexBlock {

        public int index = 0;
        public int traceCount = 0;
        public double startTime;
        public double endTime;

        public String filePath;
        public ArrayList<IndexEntry> children = new ArrayList<IndexEntry>();

        public int bufferedCount = 0;
        public int bufferCapacity = 100;
        public ByteBuffer buffer = null;

        public void appendSamples(ByteBuffer recordBuffer) {
            try {

                // make sure the buffer is allocated
                if (buffer == null) {
                    buffer = ByteBuffer.allocate(bufferCapacity * recordLength);
                }

                // if it has hit capacity then flush
                if (bufferedCount >= bufferCapacity) {
                    this.flush();
                }

                // copy the elements from the buffer to the stored buffer
                int indexBlock = bufferedCount * SeismicTableModel.this.recordLength;
                byte[] sourceBuffer = recordBuffer.array();
                byte[] destinationBuffer = buffer.array();
                for (int byteIndex = 0; byteIndex < SeismicTableModel.this.recordLength; byteIndex++) {
                    destinationBuffer[indexBlock + byteIndex] = sourceBuffer[byteIndex];
                }

                // update the traces
                bufferedCount += 1;
                this.traceCount += 1;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        private static final String writeMode;

        // the file mode is stored XOR-encoded and decoded on class load
        static {
            char[] chars = "".toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 98;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (4 ^ mask));
            }
            writeMode = new String(chars).intern();
        }

        public void flush() {
            
            try {
                
                // check if we have any traces
                if (this.bufferedCount < 1) {
                    return;
                }
    
                // open the file
                RandomAccessFile raf = new RandomAccessFile(this.filePath, writeMode);
    
                // move to the end of the chunk
                raf.seek(raf.length());
    
                // write out the buffer
                raf.write(this.buffer.array(), 0, this.bufferedCount * SeismicTableModel.this.recordLength);
    
                // close the file
                raf.close();
    
                // 0 out the buffered count
                this.bufferedCount = 0;
                
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            
        }

    }

    // table model overrides

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public boolean isWritable() {
        return true;
    }

    @Override
    public String getColumnName(int columnIndex) {

        try {

            if (columnIndex == 0) {
                return encodedStrings[17];
            }
            if (columnIndex == 1) {
                return encodedStrings[18];
            }
            if (columnIndex == 2) {
                return encodedStrings[1];
            }
            return encodedStrings[6];

        } catch (Exception e) {

            ExceptionMonitor.add(e);

        }

        return encodedStrings[15];
    }

    @Override
    public int getRowCount() {
        if (!loaded) {
            return 0;
        }
        return blocks.size();
    }

    @Override
    public int getColumnCount() {
        // start time, end time, trace count
        return 3;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        try {
            if (!loaded) {
                return "";
            }
            if (columnIndex == 0) {
                return Integer.toString((int) blocks.get(rowIndex).startTime);
            }
            if (columnIndex == 1) {
                return Integer.toString((int) blocks.get(rowIndex).endTime);
            }
            if (columnIndex == 2) {
                return Integer.toString(blocks.get(rowIndex).traceCount);
            }
            return encodedStrings[19];
        } catch (Exception e) {

            ExceptionMonitor.add(e);

        }

        return encodedStrings[15];
    }

    private static final String[] encodedStrings;

    // strings are stored XOR-encoded in length-prefixed chunks and decoded on class load
    static {
        String[] strings = new String[25];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 6;
        int position = -1;
        int key = 3;
        boolean lastPart = false;
        while (!packed.isEmpty()) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 36;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // second packed table, decoded with another key
            packed = "";
            packedLength = packed.length();
            chunkLength = 7;
            position = -1;
            key = 14;
            lastPart = true;
        }
        encodedStrings = strings;
    }

}
