package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeConfig;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.util.ArrayList;

public abstract class TraceTableScanner
{

    protected RefractionContext session;
    
    // Shot Table and Index
    protected HashMap_Integer shotIndex;
    protected Table_Abstract shotTable;
    
    // Receiver Table and Index
    protected HashMap_Integer receiverIndex;
    protected Table_Abstract receiverTable;
    
    // Other Data and Information
    protected DelayTimeConfig delayTimes;
    protected int delayCount;
    protected ITraceTableScannerMonitor monitor;
    
    protected ITraceTable traceTable;
    
    protected long row;
    
    protected int amplitudeColumn;
    
    protected int timeColumn;
    protected int qualityColumn;
    protected int flagColumn;
    
    protected int shotKeyColumn;
    protected int receiverKeyColumn;
    
    protected int gainColumn;
    protected int offsetColumn;
    protected int sourceXColumn;
    protected int sourceYColumn;
    protected int sourceZColumn;
    protected int auxColumn;
    protected int selectedColumn;
    
    protected int lineColumn;
    protected int pointColumn;
    protected int recXColumn;
    protected int recYColumn;
    protected int recZColumn;
    protected int liveColumn;
    
    protected ArrayList<RangeBinding> requests;
    protected ArrayList<RangeBinding> bindings;
    
    protected PolygonPaintable area;
    protected boolean hasArea;
    
    public boolean filterX;
    public boolean filterY;
    public boolean filterZ;
    public boolean filterAux;
    public boolean filterMid;
    public boolean filterLive;
    
    protected boolean insideSource;
    protected boolean insideReceiver;
    protected boolean insideMidpoint;
    
    protected int quality;
    protected long time;
    
    protected int shotKey;
    protected int shotRow;
    protected double sourceX;
    protected double sourceY;
    protected double sourceZ;
    protected double aux;
    protected boolean selected;
    
    protected int gain;
    protected int offset;
    protected int receiverKey;
    protected int receiverRow;
    protected double recX;
    protected double recY;
    protected double recZ;
    protected boolean live;
    
    protected int line;
    protected int point;
    protected double midX;
    protected double midY;
    protected double distance;
    protected double angle;
    
    protected float amplitude;
    protected int delayIndex;
    protected int flag;
    
    protected int sequenceColumn;
    protected int eventColumn;
    
    protected int sequence;
    protected int event;
    
    private static boolean verbose;
    private static final String[] lookupStrings;
    
    public static class RangeBinding
    {
        public String kind;
        public String column;
        
        public double min;
        public double max;
        
        public int columnIndex;
        public Table_Abstract table;
        
        public boolean bound = false;
        public boolean byRow = false;
        
        public double value;
        public boolean inRange;
    }
    
    static
    {
        setVerbose(true);
        lookupStrings = decodeStrings();
    }
    
    public TraceTableScanner()
    {
        boolean verboseTemp = isVerbose();
        timeColumn = -9999;
        qualityColumn = -9999;
        
        flagColumn = -9999;
        
        requests = new ArrayList<RangeBinding>();
        bindings = new ArrayList<RangeBinding>();
        
        hasArea = false;
        
        filterX = false;
        filterY = false;
        filterZ = false;
        
        filterAux = false;
        filterMid = false;
        filterLive = false;
        
        insideSource = false;
        insideReceiver = false;
        insideMidpoint = false;
        
        quality = -99999;
        time = -99999L;
        delayIndex = 0;
        flag = 0;
        
        sequenceColumn = -9999;
        eventColumn = -9999;
        
        sequence = -9999999;
        event = -9999999;
        
        if(RefractionContext.getFlags() != null) setVerbose(!verboseTemp);
    }
    
    public abstract void processRow() throws Exception;
    public abstract void onComplete() throws Exception;
    
    public void scan(final ITraceTable traceTable, final ITraceTableScannerMonitor progressMonitor) throws Exception
    {
        // Scan without the time column check
        try
        {
            scanTraceTable(traceTable, progressMonitor, false);
        }
        catch (final Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    public void scanTraceTable(final ITraceTable traceTable, final ITraceTableScannerMonitor progressMonitor,
        final boolean makeDelayIndex) throws Exception
    {
        try
        {
            // Cache one-time Refraction data
            this.traceTable = traceTable;
            
            session = RefractionContext.getInstance();
            area = session.getPolygon();
            
            hasArea = area.isValid();
            
            if (!hasArea)
            {
                filterX = false;
                filterY = false;
                filterZ = false;
                
                filterAux = false;
                filterMid = false;
                filterLive = false;
            }
            
            // Cache shot table index data
            delayTimes = session.getDelayTimeConfig();
            delayCount = delayTimes.getLayerCount();
            
            shotIndex = session.getShotIndexMap();
            shotTable = session.shotTable();
            
            this.sourceXColumn = shotTable.column_indexOfColumn(lookupStrings[2]);
            this.sourceYColumn = shotTable.column_indexOfColumn(lookupStrings[13]);
            this.sourceZColumn = shotTable.column_indexOfColumn(lookupStrings[14]);
            
            this.selectedColumn = shotTable.column_indexOfColumn(lookupStrings[4]);
            
            this.gainColumn = shotTable.column_indexOfColumn(lookupStrings[8]);
            this.offsetColumn = shotTable.column_indexOfColumn(lookupStrings[11]);
            
            this.auxColumn = -9999;
            
            if(shotTable.column_exists(lookupStrings[18])) 
                this.auxColumn = shotTable.column_indexOfColumn(lookupStrings[3]);
            
            // Cache receiver table index data
            receiverIndex = session.getReceiverIndexMap();
            receiverTable = session.receiverTable();
            
            recXColumn = receiverTable.column_indexOfColumn(lookupStrings[9]);
            recYColumn = receiverTable.column_indexOfColumn(lookupStrings[16]);
            recZColumn = receiverTable.column_indexOfColumn(lookupStrings[29]);
            
            liveColumn = receiverTable.column_indexOfColumn(lookupStrings[24]);
            
            lineColumn = receiverTable.column_indexOfColumn(lookupStrings[7]);
            pointColumn = receiverTable.column_indexOfColumn(lookupStrings[21]);
            
            if(traceTable.column_exists(lookupStrings[1]))
                this.sequenceColumn = traceTable.column_indexOfColumn(lookupStrings[12]);
            
            // Cache trace table and index data
            if(traceTable.column_exists(lookupStrings[26]))
                this.eventColumn = traceTable.column_indexOfColumn(lookupStrings[10]);
            
            shotKeyColumn = traceTable.column_indexOfColumn(lookupStrings[0]);
            receiverKeyColumn = traceTable.column_indexOfColumn(lookupStrings[23]);
            amplitudeColumn = traceTable.column_indexOfColumn(lookupStrings[19]);

            if (traceTable.column_exists(lookupStrings[22]))
                flagColumn = traceTable.column_indexOfColumn(lookupStrings[5]);
            
            if (traceTable.column_exists(lookupStrings[17]))
                qualityColumn = traceTable.column_indexOfColumn(lookupStrings[30]);
            
            if (traceTable.column_exists(lookupStrings[27]))
                timeColumn = traceTable.column_indexOfColumn(lookupStrings[28]);
            
            // Add requests to a list of bindings to improve performance
            
            boolean hasMasterType = false;
            
            for (final RangeBinding request : requests)
            {
                request.table = null;
                request.bound = false;
                request.byRow = false;
                
                hasMasterType = request.kind.equalsIgnoreCase(lookupStrings[20]);
                
                if (hasMasterType)
                {
                    final boolean exists = traceTable.column_exists(request.column);
                    
                    if (exists)
                    {
                        request.columnIndex = traceTable.column_indexOfColumn(request.column);
                        request.bound = true;
                        
                        bindings.add(request);
                    }

                    if (request.column.equalsIgnoreCase(lookupStrings[6]))
                    {
                        request.byRow = true;
                        bindings.add(request);
                    }
                }

                if (request.kind.equalsIgnoreCase(lookupStrings[25]))
                {
                    final boolean exists = shotTable.column_exists(request.column);
                    
                    if (exists)
                    {
                        request.table = shotTable;
                        request.columnIndex = shotTable.column_indexOfColumn(request.column);
                        
                        bindings.add(request);
                    }
                }
                
                if (request.kind.equalsIgnoreCase(lookupStrings[15]))
                {
                    final boolean exists = receiverTable.column_exists(request.column);
                    
                    if (exists)
                    {
                        request.table = receiverTable;
                        request.columnIndex = receiverTable.column_indexOfColumn(request.column);
                        
                        bindings.add(request);
                    }
                }
            }

            // Count rows whose time value differs from the row number
            int timeErrorCount = 0;
            
            try
            {
                if (makeDelayIndex && timeColumn >= 0)
                {
                    for (row = 0; row < traceTable.rowCount(); row++)
                    {
                        long time = traceTable.getLong(row, timeColumn);
                        
                        if (time != row) timeErrorCount++;
                    }
                
                    if(timeErrorCount >= 1)
                        System.out.println(lookupStrings[31] + timeErrorCount);
                }
            }
            catch (final Exception ex)
            {
                ex.printStackTrace();
            }

            for (row = 0; row < traceTable.rowCount(); row++)
            {
                flag = -9999;

                if (flagColumn >= 0) flag = traceTable.getInt(row, flagColumn);

                quality = -99999;

                if (qualityColumn >= 0) quality = traceTable.getInt(row, qualityColumn);

                time = -9999L;

                if (timeColumn >= 0) time = traceTable.getLong(row, timeColumn);
                
                if (eventColumn >= 0) event = traceTable.getInt(row, eventColumn);

                if (sequenceColumn >= 0) sequence = traceTable.getInt(row, sequenceColumn);
                
                amplitude = traceTable.getInt(row, amplitudeColumn);
                
                shotKey = traceTable.getInt(row, shotKeyColumn);
                receiverKey = traceTable.getInt(row, receiverKeyColumn);

                if (!receiverIndex.containsKey(receiverKey) || !shotIndex.containsKey(shotKey)) continue;
                
                receiverRow = receiverIndex.get(receiverKey);
                shotRow = shotIndex.get(shotKey);
                
                line = receiverTable.getInt(receiverRow, lineColumn);
                point = receiverTable.getInt(receiverRow, pointColumn);
                
                recX = receiverTable.getDouble(receiverRow, recXColumn);
                recY = receiverTable.getDouble(receiverRow, recYColumn);
                recZ = receiverTable.getDouble(receiverRow, recZColumn);
                
                live = receiverTable.getBool(receiverRow, liveColumn);
                
                gain = shotTable.getInt(shotRow, gainColumn);
                offset = shotTable.getInt(shotRow, offsetColumn);
                
                sourceX = shotTable.getDouble(shotRow, sourceXColumn);
                sourceY = shotTable.getDouble(shotRow, sourceYColumn);
                sourceZ = shotTable.getDouble(shotRow, sourceZColumn);
                
                selected = shotTable.getBool(shotRow, selectedColumn);
                
                if(auxColumn >= 0)
                    aux = shotTable.getDouble(shotRow, auxColumn);
                else
                    aux = 0.0;
                
                midX = 0.5 * (recX + sourceX);
                midY = 0.5 * (recY + sourceY);
                
                final double deltaX = recX - sourceX;
                final double deltaY = recY - sourceY;
                
                distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                angle = 0.0;
                
                if (distance > 0.1) angle = Math.atan2(deltaY, deltaX);
                
                if (delayCount >= 1) delayIndex = delayTimes.findIndex(midX, midY, distance);
                
                for (final RangeBinding binding : bindings)
                {
                    if (binding.table == shotTable) binding.value = shotTable.getDouble(shotRow, binding.columnIndex);
    
                    if (binding.table == receiverTable) binding.value = receiverTable.getDouble(receiverRow, binding.columnIndex);
                    
                    if (binding.bound) binding.value = traceTable.getFloat(row, binding.columnIndex);
                    
                    if (binding.byRow) binding.value = distance;
                    
                    final double min = binding.min - 1e-10;
                    final double max = binding.max + 1e-10;
                    
                    binding.inRange = (binding.value >= min && binding.value <= max);
                }
                
                // Test for point inclusion inside polygon, as desired. 
                if (hasArea)
                {
                    if (filterX) insideSource = area.contains(sourceX, sourceY);
                    if (filterZ) insideReceiver = area.contains(recX, recY);
                    if (filterMid) insideMidpoint = area.contains(midX, midY);
                }
                
                processRow();
                
                if (row % 50000 == 0)
                {
                    final long rowCount = traceTable.rowCount();
                    final double percentDone = 100.0 * row / rowCount;
                    
                    if (progressMonitor != null) progressMonitor.setPercentDone(percentDone);
                }
            }
            
            traceTable.saveCurrentSection();
            onComplete();
        }
        catch (final Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    public void addRequest(final String kind, final String column, final double min, final double max)
    {
        try
        {
            if (kind == null || column == null) return;
            
            final RangeBinding binding = new RangeBinding();
            
            binding.kind = kind;
            binding.column = column;
            
            binding.min = min;
            binding.max = max;
            
            requests.add(binding);
        }
        catch (final Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public int bindingCount()
    {
        return bindings.size();
    }
    
    public RangeBinding getBinding(final int rowBinding)
    {
        try
        {
            return bindings.get(rowBinding);
        }
        catch (final Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        
        return null;
    }
    
    public RangeBinding findBinding(final String kind, final String column)
    {
        try
        {
            if (kind == null || column == null) return null;
            
            for (final RangeBinding b : bindings)
            {
                if (kind.equalsIgnoreCase(b.kind) && column.equalsIgnoreCase(b.column)) return b;
            }
        }
        catch (final Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        
        return null;
    }
    
    public static void setVerbose(final boolean verbose)
    {
        TraceTableScanner.verbose = verbose;
    }
    
    public static boolean isVerbose()
    {
        return verbose;
    }
    
    public static boolean isQuiet()
    {
        return !isVerbose();
    }
    
    // Decodes the two length-prefixed blocks of lookup strings, the first with key 71, the second with key 119
    private static String[] decodeStrings()
    {
        String[] strings = new String[32]; java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int length = "".length();
        char size = '\u0006';
        int pos = -1;
        int key = 71;
        boolean lastBlock = false;
        
        while (!data.isEmpty())
        {
            pos++;
            String part = data.substring(pos, pos + size);
            strings[count++] = decodeString(part, key);
            
            pos += size;
            if (pos < length)
            {
                size = data.charAt(pos);
                continue;
            }
            
            if (lastBlock) return strings;
            
            data = "";
            length = "".length();
            size = '\u0006';
            pos = -1;
            key = 119;
            lastBlock = true;
        }
        return strings;
    }
    
    private static String decodeString(final String part, final int key)
    {
        char[] chars = part.toCharArray();
        
        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            switch (index % 7)
            {
            case 0: 
                mask = 12;
                break;
            case 1: 
                mask = 23;
                break;
            case 2: 
                mask = 42;
                break;
            case 3: 
                mask = 11;
                break;
            case 4: 
                mask = 61;
                break;
            case 5: 
                mask = 83;
                break;
            default: 
                mask = 82;
                break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        
        return new String(chars).intern();
    }
}
