/*
 * A modal Swing dialog that edits a list of export column definitions, keeps that list in a small
 * text file, and then exports the application's trace table through a SegyTraceBuffer built from
 * the list. The rows list holds the definitions, and the rowControls list holds a fixed grid of
 * MAX_COLUMNS editor rows. Entry i of rows is shown and edited by control row i, and only the
 * first rows.size() control rows are visible. The constructor builds the grid and loads the file.
 * openDialog then fetches column names from two database tables and from the trace table, fills
 * the combos and shows the dialog. Each edit from a control row is copied into rows and written
 * straight back to the file. Export hands rows to SegyTraceBuffer.scan, with this dialog as the
 * progress monitor.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.SegyTraceBuffer;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FilePickerPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Serves as the listener for its own combos (GenericObjectListener), for its buttons and length
 * fields (ActionListener), and as the progress monitor for the trace table scan.
 */
public class DatabaseExportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor {
    /**
     * One export column definition. saveToFile and loadFromFile carry only table, column, length
     * and dataType, so after a load every other field keeps the value set in the constructor (rank
     * stays at the int default of 0).
     */
    public static class ExportColumn {
        public String table;
        public String column;
        public int length;
        public DataType dataType;
        public boolean enabled;
        public boolean checked;
        public boolean marked;
        public boolean pending;
        public int rank;
        public DataType secondaryType;
        public boolean hasDefault;
        public boolean hasIndex;
        /**
         * Text table for this class, filled once by the static block below when the class loads
         * and read by index in the constructor.
         */
        private static final String[] strings;

        // Decodes the string table of this class.
        static {
            String[] decrypted = new String[2]; java.util.Arrays.fill(decrypted, "");
            int decryptedIdx = 0;

            String obfuscated = "";
            int obfuscatedLen = "".length();
            char prev = 7;
            int idx = -1;
            while (!obfuscated.isEmpty()) {
                char[] charArray = obfuscated.substring(++idx, idx + prev).toCharArray();
                for (int i = 0, n = charArray.length; i < n; ++i) {
                    char mask;
                    switch (i % 7) {
                        case 0: mask = 110; break;
                        case 1: mask = 13; break;
                        case 2: mask = 26; break;
                        case 3: mask = 23; break;
                        case 4: mask = 86; break;
                        case 5: mask = 75; break;
                        default: mask = 53; break;
                    }
                    charArray[i] = (char) (charArray[i] ^ (85 ^ mask));
                }
                decrypted[decryptedIdx++] = new String(charArray).intern();

                if ((idx += prev) < obfuscatedLen) {
                    prev = obfuscated.charAt(idx);
                } else {
                    break;
                }
            }
            strings = decrypted;
        }

        /**
         * A new row starts disabled and unflagged, with length DEFAULT_LENGTH (73) and Int as both
         * types; this is what the add-row button appends.
         */
        public ExportColumn() {
            table = strings[1];
            column = strings[0];
            length = DEFAULT_LENGTH;
            dataType = DataType.Int;
            enabled = false;
            checked = false;
            marked = false;
            pending = false;
            secondaryType = DataType.Int;
            hasDefault = false;
            hasIndex = false;
        }
    }

    /**
     * The five widgets of one grid row. The remove button, table combo, column combo, length field
     * and type combo sit in columns 0 to 4 of the same grid row.
     */
    protected class ColumnRowControls {
        public JButton removeButton;
        public ComboStringListWrapper tableCombo;
        public ComboStringListWrapper columnCombo;
        public JTextField lengthField;
        public ComboStringListWrapper typeCombo;
        /**
         * Text table for this class, filled once by the static block below and used for the
         * initial button and combo captions.
         */
        private static final String[] strings;

        // Decodes the string table of this class.
        static {
            String[] decrypted = new String[2]; java.util.Arrays.fill(decrypted, "");
            int decryptedIdx = 0;

            String obfuscated = "";
            int obfuscatedLen = "".length();
            char prev = 4;
            int idx = -1;
            while (!obfuscated.isEmpty()) {
                char[] charArray = obfuscated.substring(++idx, idx + prev).toCharArray();
                for (int i = 0, n = charArray.length; i < n; ++i) {
                    char mask;
                    switch (i % 7) {
                        case 0: mask = 32; break;
                        case 1: mask = 78; break;
                        case 2: mask = 18; break;
                        case 3: mask = 62; break;
                        case 4: mask = 16; break;
                        case 5: mask = 10; break;
                        default: mask = 31; break;
                    }
                    charArray[i] = (char) (charArray[i] ^ (49 ^ mask));
                }
                decrypted[decryptedIdx++] = new String(charArray).intern();

                if ((idx += prev) < obfuscatedLen) {
                    prev = obfuscated.charAt(idx);
                } else {
                    break;
                }
            }
            strings = decrypted;
        }

        protected ColumnRowControls() {
            removeButton = new JButton(strings[1]);
            tableCombo = new ComboStringListWrapper(strings[0]);
            columnCombo = new ComboStringListWrapper();
            lengthField = new JTextField("");
            typeCombo = new ComboStringListWrapper();
        }

        /**
         * Shows or hides all five widgets together, so a row is never left half visible.
         */
        public void setRowVisible(boolean value) {
            removeButton.setVisible(value);
            tableCombo.setVisible(value);
            columnCombo.setVisible(value);
            lengthField.setVisible(value);
            typeCombo.setVisible(value);
        }
    }

    /**
     * Number of editor rows built in the grid. populateRows and collectRows look up rowControls by
     * row index, so rows must stay at or below this count for them to reach a control.
     */
    public static final int MAX_COLUMNS = 25;
    /**
     * Written as the second field of the file header. loadFromFile parses it but does not act on
     * it.
     */
    private static final int IO_VERSION = 4;
    /**
     * Length given to newly added rows. As a compile-time constant it is usable from the nested
     * static class.
     */
    private static final int DEFAULT_LENGTH = 73;

    protected RefractionContext refraction;
    /**
     * Picker for the export target path. Its value is checked and remembered by exportTraceTable.
     */
    protected FilePickerPanel pathField;
    /**
     * Read-only display of the definition file path. saveToFile and loadFromFile read and write
     * the file named here.
     */
    protected JTextField pathText = new JTextField("");
    protected JButton saveButton;
    protected JButton browseSaveButton;
    protected JButton browseOpenButton;

    /**
     * Definitions being edited, kept index-aligned with rowControls.
     */
    public ArrayList<ExportColumn> rows = new ArrayList<>();
    protected ArrayList<ColumnRowControls> rowControls = new ArrayList<>();

    /**
     * These initial buttons are replaced in the constructor by the instances createButton returns,
     * and those are the ones actionPerformed compares event sources against.
     */
    protected JButton addRowButton = new JButton(strings[25]);
    protected JButton cancelButton = new JButton(strings[8]);
    protected JButton exportButton = new JButton(strings[13]);

    /**
     * Choices for the column combo, filled in openDialog: column names of two database tables and
     * the trace table's columns. fillDependentCombo picks one list from the row's table selection.
     */
    protected ArrayList<String> primaryNameList;
    protected ArrayList<String> secondaryNameList;
    protected ArrayList<String> columnList;

    /**
     * Builds the layout top to bottom: target path picker, definition file row, button row, then
     * the grid. It then sizes and centres the dialog and loads the definition file. Any exception
     * is reported to ExceptionMonitor, and the constructor does not throw.
     */
    public DatabaseExportDialog() {
        try {
            refraction = RefractionContext.getInstance();

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            {
                pathField = new FilePickerPanel(true, false, 0, strings[1], this);
                mainLayout.addComponent(pathField, 0);

                LinearLayoutWidget horizontal = mainLayout.createHorizontal(0, strings[23], 0);
                {
                    horizontal.addComponent(pathText, 10);
                    pathText.setEditable(false);
                    saveButton = horizontal.createButton(strings[12], this, 0);
                    browseSaveButton = horizontal.createButton(strings[7], this, 0);
                    browseOpenButton = horizontal.createButton(strings[4], this, 0);

                    // The file path defaults to a name under the home directory, but a value
                    // stored in the parameter tree takes precedence.
                    String defaultPath = SharedApplicationData.singleton().homeDirectory() + strings[26];
                    defaultPath = SharedApplicationData.singleton().getParameterTree().string_get(strings[32],
                            defaultPath);
                    pathText.setText(defaultPath);

                    // Restores the target path remembered in the parameter tree, if one is stored;
                    // otherwise the picker gets an empty path.
                    String lastPath = "";
                    lastPath = SharedApplicationData.singleton().getParameterTree().string_get(strings[19],
                            lastPath);
                    pathField.setPath(lastPath);
                }

                horizontal = mainLayout.createHorizontal(3, null, 0);
                {
                    addRowButton = horizontal.createButton(strings[31], this, 0);
                    horizontal.addStretch(10);
                    cancelButton = horizontal.createButton(strings[29], this, 0);
                    exportButton = horizontal.createButton(strings[20], this, 0);
                }

                GridLayoutWidget grid = mainLayout.createGridLayoutWidget(0, "", 0);
                {
                    // The type combo offers exactly these three descriptions.
                    // DataType.typeFromDescription turns the selected one back into a DataType.
                    ArrayList<String> dataTypeNames = new ArrayList<>();
                    dataTypeNames.add(DataType.Int.Description);
                    dataTypeNames.add(DataType.Short.Description);
                    dataTypeNames.add(DataType.Float.Description);

                    // Three table choices for every row. fillDependentCombo matches the selection
                    // case-insensitively to pick the column list.
                    ArrayList<String> lookupNames = new ArrayList<>();
                    lookupNames.add(strings[11]);
                    lookupNames.add(strings[24]);
                    lookupNames.add(strings[22]);

                    grid.addComponent(new JLabel(" "), 0, 0, 0.0, 0.0);
                    grid.addComponent(new JLabel(strings[9]), 0, 1, 0.0, 1.0);
                    grid.addComponent(new JLabel(strings[30]), 0, 2, 0.0, 3.0);
                    grid.addComponent(new JLabel(strings[14]), 0, 3, 0.0, 1.0);
                    grid.addComponent(new JLabel(strings[10]), 0, 4, 0.0, 1.0);

                    // Grid row 0 holds the header labels, so control i goes in grid row i + 1. For
                    // example, the first control lands in row 1 and the last of the 25 in row 25.
                    int row = 1;
                    for (int i = 0; i < MAX_COLUMNS; ++i, ++row) {
                        ColumnRowControls control = new ColumnRowControls();
                        rowControls.add(control);

                        grid.addComponent(control.removeButton, row, 0, 0.0, 0.0);
                        grid.addComponent(control.tableCombo, row, 1, 0.0, 1.0);
                        grid.addComponent(control.columnCombo, row, 2, 0.0, 3.0);
                        grid.addComponent(control.lengthField, row, 3, 0.0, 1.0);
                        grid.addComponent(control.typeCombo, row, 4, 0.0, 1.0);

                        // Every widget reports to this dialog. Handlers find the row by comparing
                        // the event source against each control.
                        control.lengthField.addActionListener(this);
                        control.removeButton.addActionListener(this);
                        control.tableCombo.listener().addListener(this);
                        control.columnCombo.listener().addListener(this);
                        control.typeCombo.listener().addListener(this);

                        control.tableCombo.setStringArray(lookupNames);
                        control.typeCombo.setStringArray(dataTypeNames);
                    }
                }

                horizontal = mainLayout.createVertical(3, null, 10);
            }
            getContentPane().add(mainLayout, strings[16]);
            // Shrinks the font of the whole layout after all of it exists, so every child widget
            // is included.
            Tools_FontChanger.changeSizeOfFont(mainLayout, -2, null, true);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // The window close button only hides the dialog, while the cancel and export buttons
            // dispose it.
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            setSize(getWidth() + 300, 600);
            setTitle(strings[33]);
            setLocationRelativeTo(null);

            // Loads the rows before the first openDialog, so the grid already matches the file
            // when it is shown.
            loadFromFile();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Refreshes the lists of column choices each time the dialog is opened, so they reflect the
     * current database and trace table.
     */
    public void openDialog() {
        try {
            refraction = RefractionContext.getInstance();
            // If a required parameter is missing, shows an error and returns without showing the
            // dialog or querying the database.
            if (!refraction.getParameters().string_exists(strings[0])) {
                JOptionPane.showMessageDialog(null, strings[15], "", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The two database queries and the trace table lookup must finish before the combos
            // are filled. A failure in any of them jumps to the catch, and the dialog stays
            // hidden.
            JdbcDatabase2 database = getDatabaseConnection();
            secondaryNameList = database.getColumnNames(strings[17]);
            primaryNameList = getDatabaseConnection().getColumnNames(strings[2]);
            columnList = refraction.getTraceTableWrapper().traceTable().columns();

            // Fills every column combo first. populateRows then sets each visible row's selections
            // against those lists.
            populateCombos();
            populateRows();

            setVisible(true);
            requestFocus();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void setPercentDone(double progress) {
        try {
            System.out.println(strings[21] + progress);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Messages from the scan are ignored.
     */
    public void setMessage(String message) {
    }

    /**
     * Shows control rows below rows.size() and hides the rest. For example, with 3 rows, controls
     * 0 to 2 are visible and 3 to 24 are hidden.
     */
    public void updateRowVisibility() {
        try {
            int rows = this.rows.size();
            for (int i = 0; i < rowControls.size(); ++i) {
                ColumnRowControls control = rowControls.get(i);
                control.setRowVisible(i < rows);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Refills the column combo of every control row, hidden ones included, from its current table
     * selection.
     */
    protected void populateCombos() {
        try {
            for (ColumnRowControls controls : rowControls) {
                fillDependentCombo(controls.tableCombo, controls.columnCombo);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Chooses the column list that matches the table selection. If the tableComboBox value matches
     * neither database table name, the dependent combo falls back to the trace table's columns.
     */
    protected void fillDependentCombo(ComboStringListWrapper tableComboBox, ComboStringListWrapper dependentCombo) {
        try {
            String value = tableComboBox.getSelectedString();
            if (value.equalsIgnoreCase(strings[2])) {
                dependentCombo.setStringArray(primaryNameList);
                return;
            }
            if (value.equalsIgnoreCase(strings[17])) {
                dependentCombo.setStringArray(secondaryNameList);
                return;
            }
            dependentCombo.setStringArray(columnList);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Returns null after reporting if the context lookup throws. Callers then fail in their own
     * try blocks.
     */
    protected JdbcDatabase2 getDatabaseConnection() {
        try {
            return RefractionContext.getInstance().getJdbcDatabase();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        return null;
    }

    /**
     * Copies the state of each visible control row back into rows, the reverse of populateRows.
     */
    protected void collectRows() {
        try {
            for (int i = 0; i < rows.size(); ++i) {
                ColumnRowControls controls = rowControls.get(i);
                ExportColumn row = rows.get(i);
                row.table = controls.tableCombo.getSelectedString();
                row.column = controls.columnCombo.getSelectedString();
                try {
                    row.length = Integer.parseInt(controls.lengthField.getText());
                } catch (Exception exception) {
                    // A length that does not parse, such as "12a", is stored as -9999 instead of
                    // aborting the copy.
                    row.length = -9999;
                }
                row.dataType = DataType.typeFromDescription(controls.typeCombo.getSelectedString());
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Pushes each row's values into its control row, then hides the unused control rows.
     */
    protected void populateRows() {
        try {
            for (int i = 0; i < rows.size(); ++i) {
                ColumnRowControls controls = rowControls.get(i);
                controls.tableCombo.setPreferredSelected(rows.get(i).table);
                // The table is set first, and the column list is refilled from it before the
                // column is selected. Otherwise the saved column might not be among the combo's
                // choices.
                fillDependentCombo(controls.tableCombo, controls.columnCombo);
                controls.columnCombo.setPreferredSelected(rows.get(i).column);
                controls.typeCombo.setPreferredSelected(rows.get(i).dataType.Description);
                controls.lengthField.setText(Integer.toString(rows.get(i).length));
            }
            updateRowVisibility();

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Overwrites the file at pathText. The file has a header line with the row count and
     * IO_VERSION, then one line per row with table, column, length and type description, which is
     * the order loadFromFile reads back.
     */
    protected void saveToFile() {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(pathText.getText()));
            // For example, three rows give a header carrying 3 and 4, followed by three row lines.
            String line = String.format(strings[5], rows.size(), IO_VERSION);
            writer.write(line);
            writer.newLine();
            for (int i = 0; i < rows.size(); ++i) {
                ExportColumn row = rows.get(i);
                line = String.format(strings[6], row.table, row.column, row.length,
                        row.dataType.Description);
                writer.write(line);
                writer.newLine();
            }
            writer.close();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Replaces rows with the file's content. It always finishes by refreshing the grid and
     * rewriting the file, so the file ends up in the current format.
     */
    protected void loadFromFile() {
        try {
            // Cleared first, so a missing or unreadable file leaves only what was parsed before
            // the failure.
            rows.clear();
            // With no file present, shows an empty grid and creates the file with a zero-row
            // header.
            if (!Tools_FileSystem.exists_file(pathText.getText())) {
                populateRows();
                saveToFile();
                return;
            }

            BufferedReader reader = new BufferedReader(new FileReader(pathText.getText()));
            String line = reader.readLine();
            ArrayList<String> fields = Tools_Strings.tokenizer_improved(line, ',');
            // This local count shadows the field, which is why the added rows go through
            // this.rows.
            int rows = Integer.parseInt(fields.get(0));
            @SuppressWarnings("unused")
            int version = Integer.parseInt(fields.get(1));
            for (int i = 0; i < rows; ++i) {
                line = reader.readLine();
                fields = Tools_Strings.tokenizer_improved(line, ',');
                ExportColumn row = new ExportColumn();
                row.table = fields.get(0);
                row.column = fields.get(1);
                row.length = Integer.parseInt(fields.get(2));
                row.dataType = DataType.typeFromDescription(fields.get(3));
                this.rows.add(row);
            }
            // If parsing throws partway, for example on a short line, the rows read so far are
            // kept. The block below then rewrites the file with only those rows.
            reader.close();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        try {
            populateRows();
            saveToFile();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Starts the export of the trace table to the path in the picker, using the current rows as
     * the column layout.
     */
    protected void exportTraceTable() {
        try {
            String path = pathField.getPath();

            // A target path that does not exist gets an error message, and nothing is stored or
            // exported.
            if (!Tools_FileSystem.exists_path(path)) {
                JOptionPane.showMessageDialog(null, strings[27], "", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Remembers the accepted path in the parameter tree and saves the tree before the
            // export begins.
            SharedApplicationData.singleton().getParameterTree().string_put(strings[3], path);
            SharedApplicationData.singleton().saveParameterTree();

            // The buffer receives the live rows list. scan then reports progress back through
            // setPercentDone and setMessage on this dialog.
            SegyTraceBuffer segyTraceBuffer = new SegyTraceBuffer(path, rows);
            segyTraceBuffer.scan(refraction.getTraceTableWrapper().traceTable(), this);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Handles selection changes from the three combos of any row, updates the matching entry of
     * rows, and then saves the file whatever the sender was.
     */
    public void handleGenericObjectListener(Object sender, Object e) {
        try {
            for (int i = 0; i < rowControls.size(); ++i) {
                ColumnRowControls controls = rowControls.get(i);
                if (sender == controls.tableCombo) {
                    fillDependentCombo(controls.tableCombo, controls.columnCombo);
                    // A table change refills the column combo, which can change its selection, so
                    // both the table and the new column are read back.
                    rows.get(i).table = controls.tableCombo.getSelectedString();
                    rows.get(i).column = controls.columnCombo.getSelectedString();
                }
                if (sender == controls.columnCombo) {
                    rows.get(i).column = controls.columnCombo.getSelectedString();
                }
                if (sender == controls.typeCombo) {
                    rows.get(i).dataType = DataType.typeFromDescription(controls.typeCombo.getSelectedString());
                }
            }
            // Saves after every combo event, even one that matched no row.
            saveToFile();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Dispatches by event source. Buttons with a return exit at once; the browse buttons fall
     * through, and the loops below then match nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == saveButton) {
                saveToFile();
                return;
            }

            if (e.getSource() == browseSaveButton) {
                // The chosen path becomes the new definition file, the current rows are written to
                // it at once, and the path is remembered.
                String path = Tools_Chooser.getSaveFileName(strings[18]);
                if (path == null) {
                    return;
                }
                pathText.setText(path);
                saveToFile();

                SharedApplicationData.singleton().getParameterTree().string_put(strings[28], path);
                SharedApplicationData.singleton().saveParameterTree();
            }

            // Unlike the save-as case, this reads rows from the chosen file, replacing the current
            // ones.
            if (e.getSource() == browseOpenButton) {
                String path = Tools_Chooser.getFileName();
                if (path == null) {
                    return;
                }
                pathText.setText(path);
                loadFromFile();
                SharedApplicationData.singleton().getParameterTree().string_put(strings[28], path);
                SharedApplicationData.singleton().saveParameterTree();
            }

            for (int i = 0; i < rowControls.size(); ++i) {
                ColumnRowControls controls = rowControls.get(i);
                if (e.getSource() == controls.removeButton) {
                    // Later rows move up one index. populateRows then redraws them into the
                    // controls above and hides the last control. For example, removing row 1 of 4
                    // moves rows 2 and 3 into controls 1 and 2.
                    rows.remove(i);
                    saveToFile();
                    populateRows();
                }
            }

            for (int i = 0; i < rowControls.size(); ++i) {
                ColumnRowControls controls = rowControls.get(i);
                if (e.getSource() == controls.lengthField) {
                    // Fires when Enter is pressed in the field. Non-numeric text throws to the
                    // outer catch, so the stored length and the file stay unchanged.
                    rows.get(i).length = Integer.parseInt(controls.lengthField.getText());
                    saveToFile();
                    return;
                }
            }

            if (e.getSource() == addRowButton) {
                // Appends a default row, saves, and redraws so the new row's controls appear with
                // length 73.
                rows.add(new ExportColumn());
                saveToFile();
                populateRows();
                return;
            }

            if (e.getSource() == exportButton) {
                // The dialog is disposed once exportTraceTable returns, including when it returned
                // early after its error message.
                exportTraceTable();
                dispose();
                return;
            }

            if (e.getSource() == cancelButton) {
                dispose();
                return;
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Text table for the dialog, read by index in field initializers, the constructor and the
     * handlers. The static block below fills it once, when the class loads.
     */
    private static final String[] strings;

    // Decodes the string table; the encoded data comes in two parts with different keys.
    static {
        String[] decrypted = new String[34]; java.util.Arrays.fill(decrypted, "");
        int decryptedIdx = 0;

        String obfuscated = "";
        int obfuscatedLen = "".length();
        char prev = 4;
        int key = 72;
        boolean secondPart = false;
        int idx = -1;
        while (!obfuscated.isEmpty()) {
            char[] charArray = obfuscated.substring(++idx, idx + prev).toCharArray();
            for (int i = 0, n = charArray.length; i < n; ++i) {
                char mask;
                switch (i % 7) {
                    case 0: mask = 39; break;
                    case 1: mask = 91; break;
                    case 2: mask = 5; break;
                    case 3: mask = 72; break;
                    case 4: mask = 21; break;
                    case 5: mask = 117; break;
                    default: mask = 96; break;
                }
                charArray[i] = (char) (charArray[i] ^ (key ^ mask));
            }
            decrypted[decryptedIdx++] = new String(charArray).intern();

            if ((idx += prev) < obfuscatedLen) {
                prev = obfuscated.charAt(idx);
                continue;
            }
            if (secondPart) {
                break;
            }
            obfuscated = "";
            obfuscatedLen = "".length();
            prev = 13;
            idx = -1;
            key = 75;
            secondPart = true;
        }
        strings = decrypted;
    }
}
