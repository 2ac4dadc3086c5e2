package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

// A dictionary of the ensemble's data column names and types, and their associated index in the data row arrays.
//
// Each entry in the dictionary associates a table/column name with its preferred data type and with an index into
// the data row arrays.
//
// Note that the dictionary uses a concept of a "removed" entry.  Clearing the dictionary moves the current entries
// into a separate removed entries list.  Should an entry later be added that matches a removed entry (same names and
// same data type), the removed entry is moved back into the current entries list instead of creating a new entry.
// If the entry is not found in the removed entries list, a completely new entry is added.
//
public class EnsembleHeaderDictionary implements Serializable {

    // An entry in the dictionary.  This defines the table and column names of the data column.  It also defines the
    // data type and an index into the data row arrays.
    //
    public static class Entry implements Serializable {

        public String tableName;
        public String columnName;
        public DataType dataType;
        public int index = -999999;
        public DataType secondaryType;
        public int position;
        public int count;

        private static final String[] strings;

        // decodes the string table of this class
        static {
            String[] decoded = new String[4];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String data = "";
            int dataLength = "".length();
            int chunkLength = 13;
            int pos = -1;
            if (data.isEmpty()) { strings = decoded; } else
            outer:
            while (true) {
                int key = 127;
                pos++;
                String chunk = data.substring(pos, pos + chunkLength);
                int mode = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        int mask;
                        switch (j % 7) {
                            case 0:
                                mask = 75;
                                break;
                            case 1:
                                mask = 106;
                                break;
                            case 2:
                                mask = 25;
                                break;
                            case 3:
                                mask = 16;
                                break;
                            case 4:
                                mask = 81;
                                break;
                            case 5:
                                mask = 91;
                                break;
                            default:
                                mask = 71;
                                break;
                        }
                        chars[j] = (char) (chars[j] ^ (key ^ mask));
                    }
                    String value = new String(chars).intern();
                    switch (mode) {
                        case 0:
                            decoded[count++] = value;
                            if ((pos += chunkLength) < dataLength) {
                                chunkLength = data.charAt(pos);
                                break;
                            }
                            strings = decoded;
                            break outer;
                        default:
                            decoded[count++] = value;
                            if ((pos += chunkLength) < dataLength) {
                                chunkLength = data.charAt(pos);
                                continue outer;
                            }
                            data = "";
                            dataLength = "".length();
                            chunkLength = 13;
                            pos = -1;
                            break;
                    }
                    key = 76;
                    pos++;
                    chunk = data.substring(pos, pos + chunkLength);
                    mode = 0;
                }
            }
        }

        public Entry(String tableName, String columnName, DataType dataType, int index) {
            this.position = -999;
            this.count = 1;
            this.tableName = tableName;
            this.columnName = columnName;
            this.dataType = dataType;
            this.index = index;

            int index1 = 0;
            if (this.columnName.equals(strings[1]) || this.columnName.equals(strings[0])) index1++;
            if (index1 == 0) index1++;
        }

        public Entry(String tableName, String columnName, DataType dataType, int index, int count) {
            this.position = -999;
            this.tableName = tableName;
            this.columnName = columnName;
            this.dataType = dataType;
            this.index = index;
            this.count = count;

            int index1 = 0;
            if (this.columnName.equals(strings[3]) || this.columnName.equals(strings[2])) index1++;
            if (index1 == 0) index1++;
        }

        public Entry createExactCopy()
        {
            return new Entry(tableName, columnName, dataType, index, count);
        }

    }

    private static final String[] strings;

    // decodes the string table of this class
    static {
        String[] decoded = new String[9];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 4;
        int pos = -1;
        if (data.isEmpty()) { strings = decoded; } else
        outer:
        while (true) {
            int key = 40;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 45;
                            break;
                        case 1:
                            mask = 12;
                            break;
                        case 2:
                            mask = 8;
                            break;
                        case 3:
                            mask = 113;
                            break;
                        case 4:
                            mask = 8;
                            break;
                        case 5:
                            mask = 25;
                            break;
                        default:
                            mask = 115;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = 20;
                        pos = -1;
                        break;
                }
                key = 105;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
    }
    protected ArrayList<Entry> entries;
    protected ArrayList<Entry> removedEntries;

    public EnsembleHeaderDictionary() {
        entries = new ArrayList<>();
        removedEntries = new ArrayList<>();
    }

    protected EnsembleHeaderDictionary(EnsembleHeaderDictionary originalDictionary,
                                       ArrayList<Entry> entries) throws Exception {
        this.entries = new ArrayList<>();
        removedEntries = new ArrayList<>();

        try {
            // build new dictionary
            for (Entry e : entries) {
                addEntry(e.tableName, e.columnName, e.dataType, e.count);
            }

            // take over the indexes of the original dictionary
            for (Entry e : this.entries) {
                e.index = originalDictionary.getEntryIndex(e.tableName, e.columnName);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public int size() {
        return entries.size();
    }

    public void print() {
        try {
            for (int i = 0; i < entries.size(); i++) {
                Entry e = getEntry(i);
                System.out.println(strings[8] + i + strings[5] + e.tableName +
                        strings[4] + e.columnName +
                        strings[4] + e.dataType);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            e.printStackTrace();
        }
    }

    public Entry getEntry(int i) throws Exception {
        try {
            return entries.get(i);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void clear() {
        // note, the entries are not discarded, but are moved to the removed entries list
        try {
            removedEntries.clear();
            for (Entry e : entries) removedEntries.add(e);
            entries.clear();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public EnsembleHeaderDictionary createExactCopy() throws Exception {
        EnsembleHeaderDictionary edd = null;
        try {
            edd = new EnsembleHeaderDictionary(this, this.entries);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        return edd;
    }

    // Compare this file header dictionary with other file header dictionary. Returns TRUE if they contain exactly the
    // same set of table/column names and of all of the indexes of the same value.
    //
    public boolean compare(EnsembleHeaderDictionary other) {
        try {
            if (other == null) {
                return false;
            }

            // Loop across all of the entries in this object. Both dictionaries should have the same entry and
            // same index value.
            //
            for (Entry e : entries) {
                if (!other.containsEntry(e.tableName, e.columnName)) {
                    return false;
                }
                int otherIndex = other.getEntryIndex(e.tableName, e.columnName);
                int thisIndex = getEntryIndex(e.tableName, e.columnName);
                if (otherIndex != thisIndex) {
                    return false;
                }
            }

            // Loop across all of the entries in the other object. Both dictionaries should have the same entry
            // and same index value.
            //
            ArrayList<Entry> l = other.getList();
            for (Entry e : l) {
                if (!containsEntry(e.tableName, e.columnName)) {
                    return false;
                }
                int otherIndex = other.getEntryIndex(e.tableName, e.columnName);
                int thisIndex = getEntryIndex(e.tableName, e.columnName);
                if (otherIndex != thisIndex) {
                    return false;
                }
            }

            return true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    // functions for accessing the entries list
    protected ArrayList<Entry> getList() {
        return entries;
    }

    public ArrayList<Entry> getListOfColumns(String tableName) throws Exception {
        try {
            ArrayList<Entry> result = new ArrayList<Entry>();
            for (Entry e : entries)
                if (tableName.equals(e.tableName)) {
                    result.add(e);
                }
            return result;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public ArrayList<String> getListOfColumnNames(String tableName, String prefix) throws Exception {
        try {
            ArrayList<String> result = new ArrayList<String>();
            prefix = prefix.toUpperCase();
            for (Entry e : entries)
                if (tableName.equals(e.tableName)) {
                    if (e.columnName.toUpperCase().startsWith(prefix))
                        result.add(e.columnName);
                }
            Collections.sort(result);
            return result;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public ArrayList<String> getListOfColumnNames(String tableName) throws Exception {
        try {
            ArrayList<String> result = new ArrayList<String>();
            for (Entry e : entries)
                if (tableName.equals(e.tableName))
                    result.add(e.columnName);
            Collections.sort(result);
            return result;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public ArrayList<String> getListOfFirstBreakNames() throws Exception {
        try {
            ArrayList<String> result = new ArrayList<String>();
            for (Entry e : entries)
                if (e.tableName.equalsIgnoreCase(strings[6]))
                    if (e.columnName.startsWith(strings[1]))
                        result.add(e.columnName);
            Collections.sort(result);
            return result;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public ArrayList<String> getListOfTableNames() throws Exception {
        try {
            ArrayList<String> result = new ArrayList<String>();

            HashMap<String, String> tableNames = new HashMap<String, String>();
            for (Entry e : entries) {
                if (!e.tableName.equalsIgnoreCase(strings[0])) {
                    if (!tableNames.containsKey(e.tableName)) {
                        tableNames.put(e.tableName, e.tableName);
                        result.add(e.tableName);
                    }
                }
            }
            Collections.sort(result);
            return result;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    // does this dictionary contain the entry?  Note, only names added to entries are considered.
    public boolean containsEntry(String tableName, String columnName) throws Exception {
        try {
            // error check
            if (tableName == null || columnName == null) return false;

            // search
            for (Entry e : entries) {
                boolean b = tableName.equalsIgnoreCase(e.tableName);

                if (b && columnName.equalsIgnoreCase(e.columnName))
                    return true;
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        return false;
    }

    // Add the table.column name to the dictionary if it is not already there.  Note that a removed entry will be used
    // first if it matches the name and type.  In any case, the index of the entry into the data row arrays is
    // returned.
    public int addEntry(String tableName, String columnName, DataType type) throws Exception {
        return addEntry(tableName, columnName, type, 1);
    }

    // the second version of addEntry, version has an additional parameter that is the initial count of a new entry
    public int addEntry(String tableName, String columnName, DataType type, int count) throws Exception {
        int result = -1;
        try {
            if (type == DataType.Long) {
                int longCount = 0;
                longCount++;
            }
            if (tableName.length() < 1 || columnName.length() < 1)
                throw new Exception(strings[3]);

            // search current list
            boolean isFound = false;
            for (Entry e : entries) {
                isFound = tableName.equalsIgnoreCase(e.tableName);

                if (isFound && columnName.equalsIgnoreCase(e.columnName))
                    return e.index;
            }

            // search removed items
            for (Iterator<Entry> it = removedEntries.iterator(); it.hasNext(); ) {
                Entry e = it.next();
                if (tableName.equalsIgnoreCase(e.tableName) &&
                        columnName.equalsIgnoreCase(e.columnName) && type == e.dataType) {
                    e.index = entries.size();
                    entries.add(e);
                    removedEntries.remove(e);
                    return e.index;
                }
            }

            // not in the current list nor the saved items
            Entry e = new Entry(tableName, columnName, type, entries.size(), count);
            entries.add(e);
            result = e.index;

        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        return result;
    }

    // Get the preferred data type for a column, that is the data type stored with its dictionary entry.
    //
    public DataType getPreferredType(String tableName, String columnName) throws Exception {
        try {
            for (Entry e : entries) {
                if (tableName.equalsIgnoreCase(e.tableName) && columnName.equalsIgnoreCase(e.columnName))
                    return e.dataType;
            }
            throw new Exception(strings[7]);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    // return the index in the data row array for a particulat table.column entry
    public int getEntryIndex(String tableName, String columnName) throws Exception {
        try {
            for (Entry e : entries) {
                if (tableName.equalsIgnoreCase(e.tableName) && columnName.equalsIgnoreCase(e.columnName))
                    return e.index;
            }
            throw new Exception(strings[2]);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    // return an index into the dictionary table for the particular entry
    public int getIndexInListArray(String tableName, String columnName) throws Exception {
        try {
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (tableName.equalsIgnoreCase(e.tableName) && columnName.equalsIgnoreCase(e.columnName))
                    return i;
            }
            throw new Exception(strings[7]);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    // As getEntryIndex() above, but returns -9999 instead of throwing an exception when the entry is not found.
    public int getEntryIndex_ReturnInvalid(String tableName, String columnName) throws Exception {
        try {
            for (Entry e : entries) {
                if (tableName.equalsIgnoreCase(e.tableName) &&
                        columnName.equalsIgnoreCase(e.columnName))
                    return e.index;
            }
            return -9999;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

}
