package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class PickStack
{
    private static final String[] strings;

    protected boolean loaded = false;

    protected String filePath;

    protected InterpolationGrid geometryIndex; 

    protected InterpolationGrid geometry;

    protected String basePath;

    protected ParameterTree parameters = new ParameterTree();

    ////////////////////////////////////////////////////////////

    protected int traceCount; // traces per inline

    protected int sampleCount; // samples per trace

    protected int valuesPerTrace; // values per trace

    protected float sampleInterval;

    protected float firstSampleCoord;

    //////////////////////////////////////////////////////////////

    // string table, decoded at class load
    static
    {
        String[] decoded = new String[24];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0002';
        int position = -1;

        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer:
        while (true)
        {
            int key = 46;
            position++;
            String part = encoded.substring(position, position + partLength);
            int pass = -1;

            while (true)
            {
                char[] chars = part.toCharArray();

                for (int index = 0; index < chars.length; index++)
                {
                    int mask;

                    switch (index % 7)
                    {
                        case 0:
                            mask = 86;
                            break;
                        case 1:
                            mask = 15;
                            break;
                        case 2:
                            mask = 39;
                            break;
                        case 3:
                            mask = 62;
                            break;
                        case 4:
                            mask = 36;
                            break;
                        case 5:
                            mask = 114;
                            break;
                        default:
                            mask = 71;
                            break;
                    }

                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }

                String value = new String(chars).intern();

                switch (pass)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((position += partLength) < encodedLength)
                        {
                            partLength = encoded.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break outer;

                    default:
                        decoded[count++] = value;
                        if ((position += partLength) < encodedLength)
                        {
                            partLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        partLength = '\t';
                        position = -1;
                        break;
                }

                key = 80;
                position++;
                part = encoded.substring(position, position + partLength);
                pass = 0;
            }
        }
    }

    //////////////////////////////////////////////////////////////

    public boolean isLoaded()
    {
        return this.loaded;
    }

    //////////////////////////////////////////////////////////////

    public void load(String filePath) 
    {
        try 
        {
            this.loaded = false;

            this.filePath = filePath;

            this.basePath = this.filePath + PickStack.strings[13];

            String indexPath = filePath + PickStack.strings[3];
            this.geometryIndex = new InterpolationGrid(indexPath);

            String geometryPath = filePath + PickStack.strings[10];
            this.geometry = new InterpolationGrid(geometryPath);

            String parametersPath = filePath + PickStack.strings[1];
            this.parameters.read(parametersPath);

            // read metadata
            this.firstSampleCoord = (float)this.parameters.double_get(PickStack.strings[23]);
            this.sampleInterval   = (float)this.parameters.double_get(PickStack.strings[17]);

            this.traceCount       = this.parameters.int_get(PickStack.strings[4]);
            this.sampleCount      = this.parameters.int_get(PickStack.strings[20]);
            this.valuesPerTrace   = this.parameters.int_get(PickStack.strings[9]);

            this.loaded = true;
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    //////////////////////////////////////////////////////////////

    public int addTracePoints(int column, InterpolationGrid grid, int inlineNumber)
    {
        try 
        {
            if(!this.loaded)
                return 0;
            
            String filePath = this.basePath + "" + Integer.toString(inlineNumber) + PickStack.strings[14];
            if(!Tools_FileSystem.exists_file(filePath))
                return 0;
            
            int pickCount = 0;
            
            float pickValue;
            
            double x;
            double y;
            
            int inline_trace_count = this.traceCount;
            int picks_per_trace = this.valuesPerTrace;
            int bytes_per_trace = inline_trace_count * 4 * picks_per_trace;
            
            ByteBuffer buf = ByteBuffer_Shared.buffer(1, bytes_per_trace);
            
            RandomAccessFile file = new RandomAccessFile(filePath, PickStack.strings[0]);
            file.read(buf.array(), 0, bytes_per_trace);
            file.close();
            
            for(int index = 0; index < inline_trace_count; index++)
            {
                int buf_offset = index * 4 * picks_per_trace;
                
                buf_offset += 4 * (2 + column);
                
                x = this.geometry.getWorldX(inlineNumber, index + this.getCrosslineMin());
                y = this.geometry.getWorldY(inlineNumber, index + this.getCrosslineMin());
                
                pickValue = buf.getFloat(buf_offset);

                if(pickValue > 1)
                {
                    grid.addSample(x, y, pickValue, 1.0f);
                    pickCount++;
                }
            }
            
            return pickCount;
            
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
        
        return 0;
    }
    
    //////////////////////////////////////////////////////////////
    
    public InterpolationGrid buildPickGrid(int column)
    {
        try 
        {
            RefractionContext context = RefractionContext.getInstance();
            
            InterpolationGrid grid = context.createGrid();
            grid.clear();
            
            int pickCount = 0;
            
            for(int inlineIndex = this.getInlineMin(); inlineIndex <= this.getInlineMax(); inlineIndex++)
            {
                pickCount += this.addTracePoints(column, grid, inlineIndex);
            }
            
            if(pickCount < 1)
                return null;
            
            grid.setMargin(4);
            grid.finish();
            
            return grid;
            
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
        
        return null;
    }
    
    //////////////////////////////////////////////////////////////

    public void syncEnsemble(Ensemble ensemble, int inlineNumber)
    {
        try 
        {
            if(!this.loaded)
                return;
            
            String filePath = this.basePath + "" + Integer.toString(inlineNumber) + PickStack.strings[14];
            if(!Tools_FileSystem.exists_file(filePath))
                return;
            
            RandomAccessFile file;
            
            int inline_trace_count = this.traceCount;
            int picks_per_trace = this.valuesPerTrace;
            int bytes_per_trace = inline_trace_count * 4 * picks_per_trace;
            
            ByteBuffer buf = ByteBuffer_Shared.buffer(0, bytes_per_trace);
            
            file = new RandomAccessFile(filePath, PickStack.strings[0]);
            file.read(buf.array(), 0, bytes_per_trace);
            file.close();
            
            int pickCount = 4;
            int maxCount = 2 + pickCount;

            int[] dictionaryIndex = new int[maxCount];

            dictionaryIndex[0] = ensemble.dictionary().addEntry(PickStack.strings[16], PickStack.strings[15], DataType.Double);
            dictionaryIndex[1] = ensemble.dictionary().addEntry(PickStack.strings[7], PickStack.strings[19], DataType.Double);
            
            String res;

            for (int index = 0; index < pickCount; index++)
            {
                res = Pecos.getColNameHorizon(index + 1);
                dictionaryIndex[index + 2] = ensemble.dictionary().addEntry(PickStack.strings[7], res, DataType.Double);
            }
            
            int _offset;
            float value;
            Column_Abstract header;
            EnsembleTrace trace; 
            
            for(int index = 0; index < inline_trace_count; index++)
            {
                trace = ensemble.trace(index);
                header = trace.header();
                
                _offset = index * 4 * picks_per_trace;
                
                for(int index_p = 2; index_p < maxCount; index_p++)
                {
                    value = header.getFloat(dictionaryIndex[index_p]);
                    buf.putFloat(index_p * 4 + _offset, value);
                }
            }
            
            file = new RandomAccessFile(filePath, PickStack.strings[0]);
            file.write(buf.array(), 0, bytes_per_trace);
            file.close();
            
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }
    
    //////////////////////////////////////////////////////////////

    public float meanAbsolute(float values[])
    {
        try
        {
            float value = 0;
            
            for(int index = 0; index < values.length; index++)
            {
                value = value + Math.abs(values[index]);
            }
            return value / values.length;
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
        return 0;
    }

    //////////////////////////////////////////////////////////////

    public void syncInlines(int column)
    {
        try 
        {
            for(int inlineIndex = this.getInlineMin(); inlineIndex <= this.getInlineMax(); inlineIndex++)
            {
                this.clearTraceValues(column, inlineIndex);
            }
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    //////////////////////////////////////////////////////////////
    
    public void clearTraceValues(int column, int inlineNumber)
    {
        try
        {
            if(!this.loaded)
                return;
            
            String filePath = this.basePath + "" + Integer.toString(inlineNumber) + PickStack.strings[11];
            if(!Tools_FileSystem.exists_file(filePath))
                return;

            RandomAccessFile file;
            
            int inline_trace_count = this.traceCount;
            int picks_per_trace = this.valuesPerTrace;
            int bytes_per_trace = inline_trace_count * 4 * picks_per_trace;
            
            ByteBuffer buf = ByteBuffer_Shared.buffer(1, bytes_per_trace);
            
            file = new RandomAccessFile(filePath, PickStack.strings[6]);
            file.read(buf.array(), 0, bytes_per_trace);
            file.close();
            
            int position;
            
            for(int index = 0; index < inline_trace_count; index++)
            {
                position = index * 4 * picks_per_trace;
                position += 4 * (2 + column);
                buf.putFloat(position, -9999);
            }
            
            file = new RandomAccessFile(filePath, PickStack.strings[0]);
            file.write(buf.array(), 0, bytes_per_trace);
            file.close();
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    //////////////////////////////////////////////////////////////
    
    public Ensemble createEnsemble(int inlineNumber)
    {
        try
        {
            Ensemble newEnsemble = new Ensemble();
            
            if(!this.loaded)
                return newEnsemble;
            
            String headerFile = this.basePath + "" + Integer.toString(inlineNumber) + PickStack.strings[21];
            String dataFile   = this.basePath + "" + Integer.toString(inlineNumber) + PickStack.strings[14];
            
            if(!Tools_FileSystem.exists_file(headerFile))
                return newEnsemble;
            
            if(!Tools_FileSystem.exists_file(dataFile))
                return newEnsemble;
            
            int inline_trace_count  = this.traceCount;
            int trace_sample_count  = this.sampleCount;
            int header_bytes        = inline_trace_count * 4 * trace_sample_count;
            
            int picks_per_trace     = this.valuesPerTrace;
            int data_bytes          = inline_trace_count * 4 * picks_per_trace;
            
            ByteBuffer header_buffer = ByteBuffer_Shared.buffer(0, header_bytes);
            ByteBuffer data_buffer   = ByteBuffer_Shared.buffer(1, data_bytes);
            
            RandomAccessFile file = new RandomAccessFile(headerFile, PickStack.strings[0]);
            file.read(header_buffer.array(), 0, header_bytes);
            file.close();
            
            file = new RandomAccessFile(dataFile, PickStack.strings[0]);
            file.read(data_buffer.array(), 0, data_bytes);
            file.close();
            
            float[] buf = new float[this.sampleCount];

            int inlineIndex         = newEnsemble.dictionary().addEntry(PickStack.strings[7], PickStack.strings[2]       , DataType.Int);
            int crosslineIndex      = newEnsemble.dictionary().addEntry(PickStack.strings[7], PickStack.strings[8]       , DataType.Int);
            
            int stkxIndex           = newEnsemble.dictionary().addEntry(PickStack.strings[7], PickStack.strings[12]        , DataType.Double);
            int stkyIndex           = newEnsemble.dictionary().addEntry(PickStack.strings[7], PickStack.strings[18]        , DataType.Double);
            
            
            int[] dictionaryIndex;
            
            dictionaryIndex = new int[2 + 4];
            
            dictionaryIndex[0] = newEnsemble.dictionary().addEntry(PickStack.strings[7], PickStack.strings[5], DataType.Double);
            dictionaryIndex[1] = newEnsemble.dictionary().addEntry(PickStack.strings[7], PickStack.strings[22], DataType.Double);
            
            String res;
            
            for (int index = 0; index < 4; index++)
            {
                res = Pecos.getColNameHorizon(index + 1);
                dictionaryIndex[index + 2] = newEnsemble.dictionary().addEntry(PickStack.strings[7], res, DataType.Double);
            }
            
            double stkx;
            double stky;
            
            int headerInlineNumber = inlineNumber;
            int headerCrosslineNumber;
            
            EnsembleTrace trace;
            float value;
            
            float minimum = Float.MAX_VALUE;
            float maximum = Float.MIN_VALUE;
            float mean;
            
            for(int index = 0; index < inline_trace_count; index++)
            {
                trace = newEnsemble.addTrace();
                
                Column_Abstract header = trace.header();
                header.putInt(inlineIndex   , headerInlineNumber);
                
                headerCrosslineNumber = index + this.getCrosslineMin();
                header.putInt(crosslineIndex, headerCrosslineNumber);
                
                stkx = this.geometry.getWorldX(inlineNumber, index + this.getCrosslineMin());
                stky = this.geometry.getWorldY(inlineNumber, index + this.getCrosslineMin());
                header.putDouble(stkxIndex, stkx);
                header.putDouble(stkyIndex, stky);
               
                int data_offset = index * 4 * trace_sample_count;
                
                for(int index_p = 0; index_p < this.sampleCount; index_p++)
                {
                    buf[index_p] = header_buffer.getFloat(data_offset + index_p * 4);
                }

                data_offset = index * 4 * picks_per_trace;
                
                for(int index_p = 0; index_p < 2 + 4; index_p++)
                {
                    value = data_buffer.getFloat(index_p * 4 + data_offset);
                    header.putDouble(dictionaryIndex[index_p], value);
                }
                
                mean = this.meanAbsolute(buf);
                
                minimum = Math.min(minimum, mean);
                maximum = Math.max(maximum, mean);
                
                trace.data().insertArray(buf, this.sampleCount);
                trace.data().setFirstSampleCoord(this.firstSampleCoord);
                trace.data().setSampleInterval(  this.sampleInterval);
            }
            
            newEnsemble.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black                  , 5, Java2D_PointSymbol.FilledSquare);
            newEnsemble.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta                , 5, Java2D_PointSymbol.FilledSquare);
            newEnsemble.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan                   , 5, Java2D_PointSymbol.FilledSquare);
            newEnsemble.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black                  , 5, Java2D_PointSymbol.FilledSquare);
            
            return newEnsemble;
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
        
        return null;
    }
    
    //////////////////////////////////////////////////////////////

    public int getCrosslineMin()
    {
        return this.geometry.crosslineMin();
    }
    
    //////////////////////////////////////////////////////////////
    
    public int getInlineMin()
    {
        return this.geometry.inlineMin();
    }

    //////////////////////////////////////////////////////////////
    
    public int getInlineMax()
    {
        return this.geometry.inlineMax();
    }

    //////////////////////////////////////////////////////////////
    
    public InterpolationGrid getGeometry()
    {
        return this.geometry;
    }
}
