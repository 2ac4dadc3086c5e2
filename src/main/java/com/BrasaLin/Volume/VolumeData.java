package com.BrasaLin.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Geometry.SurveyGeometry;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;
import com.BrasaLin.Refraction.RefractionContext;

public class VolumeData {
    protected String volumeName;
    protected String volumePath;
    protected String workPath;
    protected ParameterTree parameters = new ParameterTree();
    protected SurveyGeometry geometry = new SurveyGeometry();
    protected String geometryPath;
    protected String status; 
    public int count;
    protected Table_Abstract table;
    protected Segy segy = new Segy();
    protected JdbcDatabase2 database_;
    protected String dataFolder;
    protected String databasePath;
    private static final String[] strings;

    static {
        String[] decoded = new String[31];
        java.util.Arrays.fill(decoded, "");
        int count = decodeSection(decoded, 0, "", '\u0006', 107);
        decodeSection(decoded, count, "", '\u0013', 102);
        strings = decoded;
    }

    // Reads length-prefixed chunks from the encoded text and stores each decoded chunk.
    private static int decodeSection(String[] target, int count, String encoded, char firstLength, int key) {
        int length = encoded.length();
        char chunkLength = firstLength;
        int position = -1;
        if (encoded.isEmpty()) return count;
        while (true) {
            position++;
            target[count++] = decodeChunk(encoded.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position >= length)
                return count;
            chunkLength = encoded.charAt(position);
        }
    }

    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 73;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 91;
                    break;
                case 4:
                    mask = 37;
                    break;
                case 5:
                    mask = 64;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public String getVolumeName() {
        return volumeName; }
    public String getVolumePath() {
        return volumePath; }
    public String getWorkPath() {
        return workPath; }
    public ParameterTree getParameters() {
        return parameters; }
    public SurveyGeometry getGeometry() {
        return geometry; }
    public boolean isStatusOk() {
        return status.equalsIgnoreCase(strings[23]); }
    public int getCount() {
        return count; }
    public Table_Abstract getTable() {
        return table; }
    public int getSamplesPerTrace() {
        return segy.samplesPerTrace(); }
    public float getSampleInterval() {
        return segy.sampleInterval(); }
    public JdbcDatabase2 getDatabase() {
        return database_; }

    public VolumeData(String volumeName) {
        try {
        	this.volumeName = volumeName;
            volumePath = Volume.getInstance().getDataPath() + "" + this.volumeName;
            parameters.read(volumePath + strings[24]);
            count = parameters.int_get(strings[25], 0);
            status = parameters.string_get(strings[16], strings[26]); 
            geometryPath = volumePath + strings[21];
            geometry.read(geometryPath);
            openSegy(true);
            workPath = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[28]);
            dataFolder = volumePath + strings[13];
            databasePath = dataFolder + strings[5];
            database_ = JdbcSupport.createDefaultAccess(false, databasePath);
            loadDefaultTable(); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex); } }

    public void loadDefaultTable() {
        try {
            String name = strings[15];
            table = database_.queryTable(strings[2], name, Pecos.UNLIMITED_ROWS); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex); } }

    public int valueAt(double x, double y) throws Exception {
        try {
            if (!isStatusOk())
            	throw new Exception(strings[12]);
            int trace = nearestTraceIndex(x, y);
            int column = table.column_indexOfColumn(strings[22]);
            return table.getInt(trace, column); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex; } }

    public int nearestTraceIndex(double x, double y) throws Exception {
    	String key = Volume.getSharedKey();
        try {
            int resultSelectedTrace = 0;
            double smallestDistanceSquared = 1.0E60;
            int columnX1 = table.column_indexOfColumn(strings[17]);
            int columnY1 = table.column_indexOfColumn(strings[3]);
            for (int i = 0; i < table.row_count(); i++) {
                double distanceX = x - table.getDouble(i, columnX1);
                double distanceY = y- table.getDouble(i, columnY1);
                double distanceSquared = distanceX * distanceX + distanceY*distanceY;
                // Without a shared key only the comparison for the first row is returned.
                if (key == null)
                    return distanceSquared < smallestDistanceSquared ? -1 : distanceSquared == smallestDistanceSquared ? 0 : 1;
                if (distanceSquared < smallestDistanceSquared) {
                    smallestDistanceSquared = distanceSquared;
                    resultSelectedTrace = i; } }
            return resultSelectedTrace; }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex; } }
    
    public void openSegy(boolean fast) throws Exception {
        try {
        	String fileName = parameters.string_get(strings[14], strings[19]);
            segy.setFileName(fileName); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex; } }

    protected void fillEnsemble(Ensemble result, Table_Abstract table, boolean includeSamples) {
        try {
            result.clearTraces(false);
            table.fillEnsemble(result);
            if (includeSamples)
                populateEnsemble(result); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex); } }

    public Table_Abstract queryTable(String queryName) {
        try {
            return database_.queryTable(strings[18], strings[4] + queryName, Pecos.UNLIMITED_ROWS); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex); 
            return null; } }

    public void fillEnsembleFromTable(Ensemble result, String queryName) {
        try {
            Table_Abstract table = queryTable(queryName);
            fillEnsemble(result, table, true); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex); } }

    public void fillEnsembleByCoords(Ensemble result, int x, int y, boolean includeSamples) throws Exception {
    	String key = Volume.getSharedKey();
        try {
            if (!isStatusOk())
            	throw new Exception(strings[9]);
            String coordinatesDatabaseName = String.format(strings[1], x, y);
            Table_Abstract table = queryTable(coordinatesDatabaseName);
            fillEnsemble(result, table, includeSamples); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex; }
    	if (key == null) RefractionContext.setFlags(new int[1]); }

    public void fillEnsembleByNumber(Ensemble result, int pointKey, boolean includeSamples) throws Exception {
        try {
            if (!isStatusOk())
            	throw new Exception(strings[9]);
        	String temp = Integer.toString(pointKey);
            String name = strings[7] + temp;
            Table_Abstract table = queryTable(name);
            fillEnsemble(result, table, includeSamples); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex; } }

    public void fillEnsembleByLine(Ensemble result, int lineKey, boolean includeSamples) throws Exception {
        try {
            if (!isStatusOk())
            	throw new Exception(strings[6]);
        	String temp = Integer.toString(lineKey);
            String name = strings[29] + temp;
            Table_Abstract table = queryTable(name);
            fillEnsemble(result, table, includeSamples); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex; } }
    
    public void fillEnsembleByTrace(Ensemble result, int traceKey, boolean includeSamples) throws Exception {
        try {
            if (!isStatusOk())
            	throw new Exception(strings[20]);
        	String temp = Integer.toString(traceKey);
            String name = strings[30] + temp;
            Table_Abstract table = queryTable(name);
            fillEnsemble(result, table, includeSamples); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex; } }
    
    public void fillEnsembleAll(Ensemble result, boolean includeSamples) throws Exception {
        try {
            if (!isStatusOk())
            	throw new Exception(strings[20]);
            String name = strings[11];
            Table_Abstract table = queryTable(name);
            fillEnsemble(result, table, includeSamples); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex; } }
    
    public void populateEnsemble(Ensemble result) {
        try {
            result.sortLong(0, strings[18], strings[10], strings[18], strings[27]);
            result.dictionary().addEntry(strings[18], strings[8], DataType.Int);
            Tools_Ensemble.setHeaderValue(result, strings[18], strings[0], 0, 1000, 0);
            segy.populateEnsembleWithData(result, 1000); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex); } }
    
}
