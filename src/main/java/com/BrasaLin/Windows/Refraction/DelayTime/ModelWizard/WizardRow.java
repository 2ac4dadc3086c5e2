/*
 * Holds the per-station values of one model source for the wizard: one double per shot row and one
 * per receiver row. Each side has two storage modes, chosen in the constructor. If the model's
 * shot or receiver table has a column matching this row's column name, reads and writes go to that
 * table column; otherwise they use in-memory arrays sized from the table row counts. Setters write
 * through to the bound table, also update the array, and mark the row dirty. getRange scans both
 * sides, and a DescriptionFormatter created last in each constructor turns the row into display
 * text.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * This holds the shot and receiver values of one model source,
 * either copied into arrays or read from the model's shot and receiver tables.
 */
public class WizardRow {
    double[] shotValues; // read when shotColumnIndex < 0
    double[] receiverValues; // read when receiverColumnIndex < 0
    /**
     * Starts false in both constructors; only setEnabled changes it.
     */
    Boolean enabled;
    /**
     * Stays -1 when the row is built by the three-argument constructor; otherwise it is the model
     * column used to look up columnName.
     */
    int column;
    ModelKind source;
    String columnName;
    Table_Abstract receiverTable; // read when receiverColumnIndex >= 0
    Table_Abstract shotTable; // read when shotColumnIndex >= 0
    int shotColumnIndex; // if nonnegative, values are read from this column of shotTable, not from shotValues[]
    int receiverColumnIndex; // if nonnegative, values are read from this column of receiverTable, not from receiverValues[]
    int shotNameColumn; // column of shotTable read by getShotInt
    int receiverNameColumn; // column of receiverTable read by getReceiverInt
    ModelRow settings;
    DelayTimeSettings refractionData;
    Boolean dirty; // this is set true when a value is changed
    Model model;
    DescriptionFormatter formatter;
    private static final String[] strings;

    static {
        // Every slot is filled before unpacking, so an index that unpack never writes still holds
        // a non-null string.
        String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
        // The second call continues at the slot index the first one returns.
        int next = unpack("", 6, 68, decoded, 0);
        unpack("", 6, 19, decoded, next);
        strings = decoded;
    }

    // Cuts the length-prefixed pieces out of data and unmasks each one into out, starting at next
    private static int unpack(String data, int firstLength, int key, String[] out, int next) {
        if (data.isEmpty()) return next;
        int pos = 0;
        int length = firstLength;
        // After the first piece, each piece is preceded by one char holding its length; the loop
        // ends when pos reaches the end of data.
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                // The position-based mask repeats every 7 chars and is combined with the per-call
                // key.
                switch (n % 7) {
                    case 0:
                        mask = 61;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 100;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            out[next++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return next;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Binds no table columns, so both index fields stay -1 and every read and write goes through
     * the arrays. The arrays start as zeros and are sized from the shared context's tables rather
     * than the model's.
     */
    public WizardRow (ModelKind source, Model model, ModelRow settings) {
        enabled = false;
        column = -1;
        shotColumnIndex = -1;
        receiverColumnIndex = -1;
        shotNameColumn = -1;
        receiverNameColumn = -1;
        // Each row gets its own default settings object until setRefractionData replaces it.
        refractionData = new DelayTimeSettings();
        dirty = false;
        try {
            this.source = source;
            this.settings = settings;
            this.model = model;
            RefractionContext context = RefractionContext.getInstance();
            Table_Abstract receiverTbl = context.receiverTable();
            Table_Abstract shotTbl = context.shotTable();
            // The arrays are allocated only when both context tables exist; otherwise they stay
            // null.
            if (shotTbl != null && receiverTbl != null) {
                int numRows = shotTbl.row_count();
                shotValues = new double [numRows];
                numRows = receiverTbl.row_count();
                receiverValues = new double [numRows];
            }
            // Created last because the DescriptionFormatter constructor calls getSource, which
            // needs source to be set already.
            formatter = new DescriptionFormatter (this, model);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Binds to table columns named after the model column. The defaults are set before the try
     * block, so if anything throws the row is left in array mode with its indices at -1.
     */
    public WizardRow (ModelKind source, Model model, ModelRow settings, int column) {
        enabled = false;
        this.column = -1;
        shotColumnIndex = -1;
        receiverColumnIndex = -1;
        shotNameColumn = -1;
        receiverNameColumn = -1;
        refractionData = new DelayTimeSettings();
        dirty = false;
        try {
            this.column = column;
            this.source = source;
            this.settings = settings;
            this.model = model;
            receiverTable = model.getReceiverTable();
            shotTable = model.getShotTable();
            columnName = model.getColumnName(this.column, this.source);
            // The shot and receiver sides are bound independently, so one side can read from its
            // table while the other uses its array.
            if (shotTable.column_exists(columnName)) {
                shotColumnIndex = shotTable.column_indexOfColumn(columnName);
            }
            if (receiverTable.column_exists(columnName)) {
                receiverColumnIndex = receiverTable.column_indexOfColumn(columnName);
            }
            if (shotTable.column_exists(strings[0])) {
                shotNameColumn = shotTable.column_indexOfColumn(strings[2]);
            }
            if (receiverTable.column_exists(strings[1])) {
                receiverNameColumn = receiverTable.column_indexOfColumn(strings[3]);
            }
            // The arrays are always allocated here, but values are copied into them only when the
            // column exists in both tables; otherwise they keep their zeros.
            if (shotTable != null && receiverTable != null) {
                int numRows = shotTable.row_count();
                shotValues = new double [numRows];
                numRows = receiverTable.row_count();
                receiverValues = new double [numRows];
                // Copy the column's current values into the arrays
                String columnName = model.getColumnName(this.column, this.source);
                if (shotTable.column_exists(columnName) && receiverTable.column_exists(columnName)) {
                    int shotIndex = shotTable.column_indexOfColumn(columnName);
                    int recIndex = receiverTable.column_indexOfColumn(columnName);
                    // A snapshot of the table column; afterwards the setters keep it in step by
                    // writing to both the table and the array.
                    for (int k = 0; k < shotValues.length; k++) {
                        double value = shotTable.getDouble(k, shotIndex);
                        shotValues[k] = value;
                    }
                    for (int k = 0; k < receiverValues.length; k++) {
                        double value = receiverTable.getDouble(k, recIndex);
                        receiverValues[k] = value;
                    }
                }
            }
            formatter = new DescriptionFormatter (this, model);
        } catch (Exception ex) {
            ExceptionMonitor.add (ex);
        }
    }

    public DescriptionFormatter getFormatter() {
        return formatter;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Loops up to the model's shot and receiver counts, not the array lengths, so those counts
     * must be valid indices for getShotValue and getReceiverValue; a failing read propagates to
     * the caller.
     */
    public Range_Double getRange() throws Exception {
        Range_Double range = new Range_Double();
        int numShots = model.getShotCount();
        int numReceivers = model.getReceiverCount();
        for (int k = 0; k < numShots; k++) {
            double value = getShotValue(k);
            range.expandRange(value);
        }
        for (int k = 0; k < numReceivers; k++) {
            double value = getReceiverValue(k);
            range.expandRange(value);
        }
        return range;
    }

    /**
     * Returns the station's integer label. When unbound, the row index itself serves as the label,
     * for example k 7 gives 7; when bound, the integer at row k of shotNameColumn is returned.
     */
    public int getShotInt(int k) throws Exception {
        if (shotColumnIndex < 0) {
            return k;
        }
        return shotTable.getInt(k, shotNameColumn);
    }

    /**
     * Chooses its storage with the same test as the setter, so a value written through
     * setShotValue is read back from the same place.
     */
    public double getShotValue(int k) throws Exception {
        if (shotColumnIndex < 0) {
            return shotValues[k];
        }
        return shotTable.getDouble(k, shotColumnIndex);
    }

    public int getReceiverInt(int k) throws Exception {
        if (receiverColumnIndex < 0) {
            return k;
        }
        return receiverTable.getInt(k, receiverNameColumn);
    }

    public double getReceiverValue(int k) throws Exception {
        if (receiverColumnIndex < 0) {
            return receiverValues[k];
        }
        return receiverTable.getDouble(k, receiverColumnIndex);
    }

    /**
     * A bound row updates both the table and the array, so switching storage modes never sees
     * stale data. dirty is set even if neither store was written.
     */
    public void setShotValue(int k, double newValue) throws Exception {
        if (shotColumnIndex >= 0) {
            shotTable.putDouble(k, shotColumnIndex, newValue);
        }
        if (shotValues != null) {
            shotValues[k] = newValue;
        }
        dirty = true;
    }

    /**
     * Mirrors setShotValue on the receiver side: it writes the table column when bound, the array
     * when allocated, and always marks the row dirty.
     */
    public void setReceiverValue(int k, double newValue) throws Exception {
        if (receiverColumnIndex >= 0) {
            receiverTable.putDouble(k, receiverColumnIndex, newValue);
        }
        if (receiverValues != null) {
            receiverValues[k] = newValue;
        }
        dirty = true;
    }

    public Boolean isDirty() {
        return dirty;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }

    public ModelRow getSettings() {
        return settings;
    }
    
    /**
     * Returns only the source name; the detailed text with the station's value comes from
     * getFormatter.
     */
    @Override
    public String toString() {
        return source.toString();
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the internal array itself, so writes made through it bypass the table and leave
     * dirty unchanged.
     */
    public double[] getShotValues() {
        return shotValues;
    }

    public double[] getReceiverValues() {
        return receiverValues;
    }

    public DelayTimeSettings getRefractionData() {
        return refractionData;
    }

    public void setRefractionData(DelayTimeSettings refractionData) {
        this.refractionData = refractionData;
    }

    public ModelKind getSource() {
        return source;
    }
}
