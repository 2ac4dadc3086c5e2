package com.SoldeBex.Data;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Table_Abstract {
    private static final String[] stringTable;
    public int selectedRow = -9999;
    public int selectedRowValue = -9999;
    public boolean selectionChanged = false;
    public int nearestRow = -9999;
    public int nearestRowValue = -9999;
    public static String defaultName;
    protected boolean modified = false;
    private static boolean quietMode;

    static {
        // Decodes the string table from its packed, xor-masked form
        String[] strings = new String[34];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        Table_Abstract.setQuietMode(true);
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0006';
        int position = -1;
        int key = 5;
        boolean secondBlock = false;
        while (!packed.isEmpty()) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0: {
                        mask = 96;
                        break;
                    }
                    case 1: {
                        mask = 32;
                        break;
                    }
                    case 2: {
                        mask = 94;
                        break;
                    }
                    case 3: {
                        mask = 57;
                        break;
                    }
                    case 4: {
                        mask = 14;
                        break;
                    }
                    case 5: {
                        mask = 28;
                        break;
                    }
                    default: {
                        mask = 97;
                    }
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0002';
            position = -1;
            key = 79;
            secondBlock = true;
        }
        stringTable = strings;
        defaultName = Table_Abstract.stringTable[12];
    }

    public synchronized void fillEnsemble(Ensemble ensemble) {
        boolean verbose = Table_Abstract.isVerbose();
        try {
            int index = 0;
            while (true) {
                if (index < this.row_count()) {
                    ensemble.addTrace();
                    ++index;
                    if (verbose) {
                        break;
                    }
                    continue;
                }
                index = 0;
                break;
            }
            // the same counter now walks the columns
            while (index < this.column_count()) {
                String columnName = this.column_name(index);
                DataType dataType = this.column_type(index);
                int entry = ensemble.dictionary().addEntry(this.name(), columnName, dataType);
                if (verbose) {
                    return;
                }
                for (int row = 0; row < this.row_count(); ++row) {
                    Column_Abstract header = ensemble.trace(row).header();
                    if (dataType == DataType.Double) {
                        header.putDouble(entry, this.getDouble(row, index));
                    }
                    if (dataType == DataType.Float) {
                        header.putFloat(entry, this.getFloat(row, index));
                    }
                    if (dataType == DataType.Int) {
                        header.putInt(entry, this.getInt(row, index));
                    }
                    if (dataType == DataType.Short) {
                        header.putInt(entry, this.getInt(row, index));
                    }
                    if (dataType == DataType.Bool) {
                        header.putBool(entry, this.getBool(row, index));
                    }
                    if (dataType == DataType.Long) {
                        header.putLong(entry, this.getLong(row, index));
                    }
                }
                ++index;
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public synchronized void populateFromEnsemble(Ensemble ensemble) {
        boolean quiet = Table_Abstract.isQuietMode();
        try {
            this.row_clear(false);
            int trace = 0;
            while (trace < ensemble.traceCount()) {
                if (!quiet) {
                    break;
                }
                this.row_increment();
                ++trace;
            }
            String tableName = this.name();
            for (int column = 0; column < this.column_count(); ++column) {
                String columnName = this.column_name(column);
                if (!quiet) {
                    return;
                }
                ensemble.dictionary().containsEntry(tableName, columnName);
                DataType dataType = ensemble.dictionary().getPreferredType(tableName, columnName);
                int entry = ensemble.dictionary().getEntryIndex(tableName, columnName);
                for (int row = 0; row < ensemble.traceCount(); ++row) {
                    if (dataType == DataType.Int || dataType == DataType.Short) {
                        int value = ensemble.trace(row).header().getInt(entry);
                        this.putInt(row, column, value);
                    } else if (dataType == DataType.Bool) {
                        boolean value = ensemble.trace(row).header().getBool(entry);
                        this.putBool(row, column, value);
                    } else {
                        double value = ensemble.trace(row).header().getDouble(entry);
                        this.putDouble(row, column, value);
                    }
                }
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public synchronized boolean selectNearestSpatialPoint_MouseMove(double x, double y) throws Exception {
        boolean verbose = Table_Abstract.isVerbose();
        try {
            String idColumnName = this.name() + Table_Abstract.stringTable[4];
            if (!this.column_exists(Table_Abstract.stringTable[24])) {
                throw new Exception(Table_Abstract.stringTable[10]);
            }
            if (!this.column_exists(Table_Abstract.stringTable[23])) {
                throw new Exception(Table_Abstract.stringTable[9]);
            }
            if (!this.column_exists(idColumnName)) {
                throw new Exception(Table_Abstract.stringTable[28]);
            }
            if (this.row_count() < 1) {
                return false;
            }
            double bestDistance = 1.0E40;
            double nearestX = 0.0;
            double nearestY = 0.0;
            int xColumn = this.column_indexOfColumn(Table_Abstract.stringTable[24]);
            int yColumn = this.column_indexOfColumn(Table_Abstract.stringTable[23]);
            int idColumn = this.column_indexOfColumn(idColumnName);
            int nearest = -9999;
            for (int row = 0; row < this.row_count(); ++row) {
                double dx = x - this.getDouble(row, xColumn);
                double dy = y - this.getDouble(row, yColumn);
                // Manhattan distance
                double distance = Math.abs(dx) + Math.abs(dy);
                if (verbose) {
                    return true;
                }
                if (distance < bestDistance) {
                    bestDistance = distance;
                    nearest = row;
                    nearestX = this.getDouble(row, xColumn);
                    nearestY = this.getDouble(row, yColumn);
                }
            }
            this.selectionChanged = nearest != this.selectedRow;
            this.selectedRow = nearest;
            this.selectedRowValue = this.getInt(this.selectedRow, idColumn);
            return true;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    public synchronized boolean selectNearestSpatialPoint(double x, double y) throws Exception {
        boolean verbose = Table_Abstract.isVerbose();
        try {
            this.nearestRow = -9999;
            this.nearestRowValue = -9999;
            String idColumnName = this.name() + Table_Abstract.stringTable[5];
            if (!this.column_exists(Table_Abstract.stringTable[33])) {
                throw new Exception(Table_Abstract.stringTable[18]);
            }
            if (!this.column_exists(Table_Abstract.stringTable[14])) {
                throw new Exception(Table_Abstract.stringTable[19]);
            }
            if (!this.column_exists(idColumnName)) {
                throw new Exception(Table_Abstract.stringTable[30]);
            }
            if (this.row_count() < 1) {
                return false;
            }
            double bestDistance = 1.0E40;
            int xColumn = this.column_indexOfColumn(Table_Abstract.stringTable[24]);
            int yColumn = this.column_indexOfColumn(Table_Abstract.stringTable[23]);
            int idColumn = this.column_indexOfColumn(idColumnName);
            for (int row = 0; row < this.row_count(); ++row) {
                double dx = x - this.getDouble(row, xColumn);
                double dy = y - this.getDouble(row, yColumn);
                // squared Euclidean distance
                double distance = dx * dx + dy * dy;
                if (verbose) {
                    return distance != bestDistance;
                }
                if (distance < bestDistance) {
                    bestDistance = distance;
                    this.nearestRow = row;
                }
            }
            this.nearestRowValue = this.getInt(this.nearestRow, idColumn);
            return true;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    public synchronized void exportCSV(String path, String columnName, double min, double max) {
        boolean quiet = Table_Abstract.isQuietMode();
        BufferedWriter bufferedWriter = null;
        try {
            int valueColumn = this.column_indexOfColumn(columnName);
            bufferedWriter = new BufferedWriter(new FileWriter(path));
            boolean headerComplete = true;
            int column = 0;
            while (column < this.column_count()) {
                if (!quiet) {
                    headerComplete = false;
                    break;
                }
                if (column >= 1) {
                    bufferedWriter.write(Table_Abstract.stringTable[32]);
                }
                bufferedWriter.write(this.column_name(column));
                ++column;
            }
            if (headerComplete) {
                bufferedWriter.newLine();
            }
            // only rows whose value lies within [min, max] are written
            for (int row = 0; !headerComplete || row < this.row_count(); ++row) {
                double value = this.getDouble(row, valueColumn);
                if (!quiet) {
                    break;
                }
                if (value >= min && value <= max) {
                    for (int cell = 0; cell < this.column_count(); ++cell) {
                        if (cell >= 1) {
                            bufferedWriter.write(Table_Abstract.stringTable[32]);
                        }
                        bufferedWriter.write(this.getString(row, cell));
                    }
                    bufferedWriter.newLine();
                }
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        try {
            if (bufferedWriter != null) {
                bufferedWriter.flush();
                bufferedWriter.close();
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public synchronized void importXML(String path) {
        boolean quiet = Table_Abstract.isQuietMode();
        try {
            this.column_removeAll();
            this.row_clear(true);
            if (!Tools_FileSystem.exists_file(path)) {
                return;
            }
            Document document = Tools_XML.readDocument(path);
            Element root = (Element) document.getFirstChild();
            String tableName = root.getAttribute(Table_Abstract.stringTable[16]);
            this.setName(tableName);
            int rowCount = Integer.parseInt(root.getAttribute(Table_Abstract.stringTable[26]));
            this.row_countset(rowCount);
            ArrayList<Element> columnElements = Tools_XML.getChildListWithTagName(root, Table_Abstract.stringTable[3]);
            for (Element columnElement : columnElements) {
                String columnName = columnElement.getAttribute(Table_Abstract.stringTable[29]);
                String typeDescription = columnElement.getAttribute(Table_Abstract.stringTable[22]);
                DataType dataType = DataType.typeFromDescription(typeDescription);
                int column = this.column_append(columnName, dataType);
                ArrayList<Element> cellElements = Tools_XML.getChildListWithTagName(columnElement, Table_Abstract.stringTable[1]);
                if (!quiet) {
                    return;
                }
                for (Element cellElement : cellElements) {
                    int row = Integer.parseInt(cellElement.getAttribute(Table_Abstract.stringTable[11]));
                    String value = cellElement.getAttribute(Table_Abstract.stringTable[25]);
                    this.putString(row, column, value);
                }
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public synchronized void exportXML(String path) {
        boolean quiet = Table_Abstract.isQuietMode();
        try {
            System.out.println(Table_Abstract.stringTable[17] + path);
            Document document = Tools_XML.createDocument();
            Element root = document.createElement(Table_Abstract.stringTable[15]);
            document.appendChild(root);
            root.setAttribute(Table_Abstract.stringTable[29], this.name());
            root.setAttribute(Table_Abstract.stringTable[27], Integer.toString(this.row_count()));
            for (int column = 0; column < this.column_count(); ++column) {
                Element columnElement = root.getOwnerDocument().createElement(Table_Abstract.stringTable[0]);
                root.appendChild(columnElement);
                columnElement.setAttribute(Table_Abstract.stringTable[29], this.column_name(column));
                columnElement.setAttribute(Table_Abstract.stringTable[21], this.column_type(column).Description);
                if (!quiet) {
                    return;
                }
                for (int row = 0; row < this.row_count(); ++row) {
                    Element cellElement = root.getOwnerDocument().createElement(Table_Abstract.stringTable[7]);
                    columnElement.appendChild(cellElement);
                    cellElement.setAttribute(Table_Abstract.stringTable[2], Integer.toString(row));
                    cellElement.setAttribute(Table_Abstract.stringTable[31], this.getString(row, column));
                }
            }
            System.out.println(Table_Abstract.stringTable[13] + path);
            Tools_XML.writeDocumentToFile(document, path);
            System.out.println(Table_Abstract.stringTable[20] + path);
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public synchronized void exportCSV(String path) {
        boolean verbose = Table_Abstract.isVerbose();
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(path));
            boolean headerComplete = true;
            int column = 0;
            while (column < this.column_count()) {
                if (verbose) {
                    headerComplete = false;
                    break;
                }
                if (column >= 1) {
                    bufferedWriter.write(Table_Abstract.stringTable[8]);
                }
                bufferedWriter.write(this.column_name(column));
                ++column;
            }
            if (headerComplete) {
                bufferedWriter.newLine();
                for (int row = 0; row < this.row_count(); ++row) {
                    if (verbose) {
                        break;
                    }
                    for (int cell = 0; cell < this.column_count(); ++cell) {
                        if (cell >= 1) {
                            bufferedWriter.write(Table_Abstract.stringTable[32]);
                        }
                        bufferedWriter.write(this.getString(row, cell));
                    }
                    bufferedWriter.newLine();
                }
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        try {
            if (bufferedWriter != null) {
                bufferedWriter.flush();
                bufferedWriter.close();
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public synchronized void exportColumn(String path) {
        boolean quiet = Table_Abstract.isQuietMode();
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(path));
            int width = 11;
            for (int column = 0; column < this.column_count(); ++column) {
                width = Math.max(width, this.column_name(column).length());
                if (!quiet) {
                    break;
                }
            }
            width += 2;
            StringBuilder header = new StringBuilder();
            boolean headerComplete = true;
            for (int column = 0; column < this.column_count(); ++column) {
                int end = (column + 1) * width;
                header.append(this.column_name(column));
                if (!quiet) {
                    headerComplete = false;
                    break;
                }
                // pad every column out to a fixed width
                while (header.length() < end) {
                    header.append(" ");
                }
            }
            if (headerComplete) {
                bufferedWriter.write(header.toString());
                bufferedWriter.newLine();
                for (int row = 0; row < this.row_count(); ++row) {
                    if (!quiet) {
                        break;
                    }
                    StringBuilder line = new StringBuilder();
                    for (int column = 0; column < this.column_count(); ++column) {
                        int end = (column + 1) * width;
                        line.append(this.getString(row, column));
                        while (line.length() < end) {
                            line.append(" ");
                        }
                    }
                    bufferedWriter.write(line.toString());
                    bufferedWriter.newLine();
                }
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        try {
            if (bufferedWriter != null) {
                bufferedWriter.flush();
                bufferedWriter.close();
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public synchronized int append(Table_Abstract source) {
        boolean quiet = Table_Abstract.isQuietMode();
        try {
            int firstRow = this.row_count();
            int[] columnMap = new int[source.column_count()];
            int column = 0;
            while (column < source.column_count()) {
                String columnName = source.column_name(column);
                DataType dataType = source.column_type(column);
                columnMap[column] = this.column_append(columnName, dataType);
                ++column;
                if (!quiet) {
                    break;
                }
            }
            int row = quiet ? 0 : column;
            while (row < source.row_count()) {
                int targetRow = this.row_increment();
                if (!quiet) {
                    return 0;
                }
                for (int sourceColumn = 0; sourceColumn < source.column_count(); ++sourceColumn) {
                    DataType dataType = source.column_type(sourceColumn);
                    if (dataType == DataType.Bool) {
                        this.putBool(targetRow, columnMap[sourceColumn], source.getBool(row, sourceColumn));
                    }
                    if (dataType == DataType.Double) {
                        this.putDouble(targetRow, columnMap[sourceColumn], source.getDouble(row, sourceColumn));
                    }
                    if (dataType == DataType.Float) {
                        this.putFloat(targetRow, columnMap[sourceColumn], source.getFloat(row, sourceColumn));
                    }
                    if (dataType == DataType.Int) {
                        this.putInt(targetRow, columnMap[sourceColumn], source.getInt(row, sourceColumn));
                    }
                    if (dataType == DataType.Short) {
                        this.putInt(targetRow, columnMap[sourceColumn], source.getInt(row, sourceColumn));
                    }
                    if (dataType == DataType.Long) {
                        this.putLong(targetRow, columnMap[sourceColumn], source.getLong(row, sourceColumn));
                    }
                    if (dataType == DataType.Text) {
                        this.putString(targetRow, columnMap[sourceColumn], source.getString(row, sourceColumn));
                    }
                }
                ++row;
            }
            return firstRow;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return this.row_count();
        }
    }

    public boolean modifiedSinceLastSave() {
        return this.modified;
    }

    public abstract void saveBinary(String path) throws Exception;

    public abstract void readBinary(String path) throws Exception;

    public synchronized void saveToPath(String directory) throws Exception {
        try {
            String path = directory + "" + this.name() + Table_Abstract.stringTable[6];
            this.exportXML(path);
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    /** The path of the file that saveToPath(directory) writes for a table of the name. */
    protected static String tablePath(String directory, String name) {
        return directory + "" + name + Table_Abstract.stringTable[6];
    }

    public abstract HashMap_Integer createMapID() throws Exception;

    public abstract HashMap_Integer createMapTwoColumn(String keyColumn, String valueColumn) throws Exception;

    public abstract String name() throws Exception;

    public abstract void setName(String name);

    public abstract void moveColumnsToUnusedStorage();

    public abstract void deleteColumnsInUnusedStorage();

    public abstract int traceHeader_getIndex(int row) throws Exception;

    public abstract void traceHeader_setIndex(int row, int index) throws Exception;

    public synchronized boolean canConvertToDouble(int row, int column) {
        try {
            if (column < 0) {
                return false;
            }
            String value = this.getString(row, column);
            if (value.length() < 1) {
                return false;
            }
            try {
                Double.parseDouble(value);
                return true;
            }
            catch (Exception exception) {
                return false;
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    public synchronized boolean columnHasSingleValue(String columnName) throws Exception {
        boolean verbose = Table_Abstract.isVerbose();
        try {
            if (this.row_count() < 1) {
                return true;
            }
            int column = this.column_indexOfColumn(columnName);
            int first = this.getInt(0, column);
            for (int row = 1; row < this.row_count(); ++row) {
                if (verbose) {
                    return (first & 1) != 0;
                }
                if (first != this.getInt(row, column)) {
                    return false;
                }
            }
            return true;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    public abstract void putBool(int row, int column, boolean value) throws Exception;

    public abstract boolean getBool(int row, int column) throws Exception;

    public abstract void putInt(int row, int column, int value) throws Exception;

    public abstract int getInt(int row, int column) throws Exception;

    public abstract void putLong(int row, int column, long value) throws Exception;

    public abstract long getLong(int row, int column) throws Exception;

    public abstract void putFloat(int row, int column, float value) throws Exception;

    public abstract float getFloat(int row, int column) throws Exception;

    public abstract void putDouble(int row, int column, double value) throws Exception;

    public abstract double getDouble(int row, int column) throws Exception;

    public abstract void putString(int row, int column, String value) throws Exception;

    public abstract String getString(int row, int column) throws Exception;

    public abstract String getString(int row, int column, int precision) throws Exception;

    public abstract void column_copy_double(String sourceColumn, String targetColumn) throws Exception;

    public abstract int column_count();

    public abstract boolean column_exists(String columnName) throws Exception;

    public abstract int column_append(String columnName, DataType dataType) throws Exception;

    public abstract ArrayList<String> column_listOfNames() throws Exception;

    public abstract String column_name(int column) throws Exception;

    public abstract DataType column_type(int column) throws Exception;

    public abstract int column_indexOfColumn(String columnName) throws Exception;

    public abstract void column_setToValue(int column, double value) throws Exception;

    public abstract void column_removeAll() throws Exception;

    public abstract void column_range(String columnName, Range_Double range) throws Exception;

    public abstract void row_countset(int count) throws Exception;

    public abstract int row_count();

    public abstract void row_delete(int row) throws Exception;

    public abstract void row_clearRowValues(int row) throws Exception;

    public abstract int row_increment() throws Exception;

    public abstract void row_clear(boolean full) throws Exception;

    public static void setQuietMode(boolean quiet) {
        Table_Abstract.quietMode = quiet;
    }

    public static boolean isQuietMode() {
        return quietMode;
    }

    public static boolean isVerbose() {
        if (!Table_Abstract.isQuietMode()) {
            return true;
        }
        return false;
    }

    protected class EnsembleConnector {
        public int index;
    }
}
