/*
 * A modal dialog that gathers an import. The user picks a path in the geometry selector, adds
 * sub-directories of the statics project to an entry table, and sets per-entry increments with
 * five filter rows. The selector and every filter row broadcast to the dialog, which then
 * reassigns each entry's index, spacing, margin, length and offset and re-checks whether OK may be
 * enabled. OK packs the entry table, project path, selected path and check box state into
 * ImportParameters inside a new ActionManager, and getResult returns it after the dialog closes.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Import.ImportParameters;
import com.BrasaLin.Windows.Refraction.GeometrySelector;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener
{
    /**
     * Each filter row pairs a check box with an integer field. When it is checked, its value
     * becomes the step between consecutive entries for one field.
     */
    protected FilterRow offsetOption;
    protected FilterRow lengthOption;
    protected FilterRow marginOption;
    protected FilterRow spacingOption;
    protected FilterRow indexOption;

    protected JButton okButton;
    protected JButton cancelButton;
    protected JCheckBox optionCheckBox;

    protected GeometrySelector pathSelector;

    protected JList<String> directoryList;
    protected JTable previewTable;
    /**
     * listModel holds the displayed names and directoryNames holds the real directory names at the
     * same indices. addSelectedDirectories maps list selections through that shared index.
     */
    protected DefaultListModel<String> listModel;
    protected ArrayList<String> directoryNames;
    protected ArrayList<String> pendingNames;

    protected ImportParameters.EntryTableModel tableModel;

    protected JButton addButton;
    protected JButton removeButton;

    /**
     * This stays null unless OK is pressed while canImport holds, so after Cancel or closing the
     * window getResult yields null.
     */
    protected ActionManager importAction;

    // Position-dependent masks used when unpacking the string table
    private static final int[] STRING_MASK = { 81, 120, 66, 17, 107, 27, 7 };
    private static final String[] STRINGS;

    static
    {
        // Slots are pre-filled so that any entry the unpacking does not reach is non-null. The
        // second call appends at the count the first call returns.
        String[] decoded = new String[21]; java.util.Arrays.fill(decoded, "");
        int count = decodeStrings(decoded, 0, "", (char) 20, 64, STRING_MASK);
        decodeStrings(decoded, count, "", (char) 6, 119, STRING_MASK);
        STRINGS = decoded;
    }

    // Unpacks length-prefixed, XOR-masked entries from data into target starting at count; returns the new count.
    private static int decodeStrings(String[] target, int count, String data, char firstLength, int key, int[] mask)
    {
        // The first segment's length is given by the caller. Each later segment's length is the
        // character right after the previous segment, which is skipped before the next segment is
        // read.
        int length = data.length();
        int pos = 0;
        char segmentLength = firstLength;
        if (data.isEmpty()) return count; while(true)
        {
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            for(int k = 0; k < chars.length; k++)
            {
                // Every character is XORed with key XOR the mask at its position modulo seven, so
                // the seven masks repeat along each segment.
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
            }
            target[count++] = new String(chars).intern();
            pos += segmentLength;
            // The method returns as soon as a segment ends at or past the end of the data, so the
            // character after the last segment is never read as a length.
            if(pos >= length) return count;
            segmentLength = data.charAt(pos);
            pos++;
        }
    }

    /**
     * The constructor builds the layout, fills the directory list and shows the dialog. Because
     * the dialog is application-modal, setVisible blocks, and the constructor returns only after
     * the dialog is hidden or disposed.
     */
    public ImportDialog()
    {
        okButton = new JButton(STRINGS[2]);
        cancelButton = new JButton(STRINGS[19]);
        optionCheckBox = new JCheckBox(STRINGS[18]);

        pathSelector = new GeometrySelector(3, GeometrySelector.ProjectType.Statics);

        directoryList = new JList<String>();
        previewTable = new JTable();

        listModel = new DefaultListModel<String>();
        directoryNames = new ArrayList<>();
        pendingNames = new ArrayList<>();

        tableModel = new ImportParameters.EntryTableModel();

        importAction = null;

        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget l = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

                String text = STRINGS[15];
                JLabel label = new JLabel(text);
                label.setBorder(BorderFactory.createRaisedBevelBorder());
                l.addComponent(label, 0);

                LinearLayoutWidget horizontal = l.createHorizontal(3, null, 0);

                    LinearLayoutWidget v = horizontal.createVertical(0, null, 10);

                        v.addComponent(pathSelector, 3);
                        pathSelector.getBroadcaster().addListener(this);

                        v.addStretch(10);

                    GridLayoutWidget grid = horizontal.createGridLayoutWidget(0, STRINGS[3], 10);

                        int row = 0;

                        // The row counter places the five filter rows in consecutive grid rows.
                        // Every row reports to this dialog through handleGenericObjectListener.
                        offsetOption = new FilterRow(grid, row++, STRINGS[7], this);
                        lengthOption = new FilterRow(grid, row++, STRINGS[6], this);
                        marginOption = new FilterRow(grid, row++, STRINGS[4], this);
                        spacingOption = new FilterRow(grid, row++, STRINGS[14], this);
                        indexOption = new FilterRow(grid, row++, STRINGS[10], this);

                horizontal = l.createHorizontal(3, null, 10);

                    v = horizontal.createVertical(0, null, 2);

                        v.addComponent(new JScrollPane(directoryList), 10);
                        directoryList.addListSelectionListener(this);

                        LinearLayoutWidget v2 = horizontal.createVertical(0, null, 0);
                        addButton = v2.createButton(STRINGS[12], this, 0);
                        removeButton = v2.createButton(STRINGS[0], this, 0);

                        v2.addStretch(10);

                    horizontal.addComponent(new JScrollPane(previewTable), 10);
                    previewTable.setModel(tableModel);

                LinearLayoutWidget bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
                    bottom.addComponent(optionCheckBox, 0);
                    // The option starts selected. Its state is read only when OK builds the import
                    // parameters.
                    optionCheckBox.setSelected(true);
                    bottom.addComponent(okButton, 0);
                    bottom.addComponent(cancelButton, 0);
                    okButton.addActionListener(this);
                    cancelButton.addActionListener(this);
                    bottom.addStretch(10);

            getContentPane().add(l, STRINGS[13]);
            getContentPane().add(bottom, STRINGS[16]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing the window only hides it, leaving importAction unset. showDialog can show it
            // again later.
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(1024, 800);
            setTitle(STRINGS[5]);
            setLocationRelativeTo(null);

            refreshDirectoryList();

            setVisible(true);
            requestFocus();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Lists the project's sub-directories in sorted order. A name ending in the suffix string is
     * shown without that suffix, while the unstripped name is kept in directoryNames at the same
     * index.
     */
    protected void refreshDirectoryList()
    {
        try
        {
            listModel.clear();
            directoryNames.clear();

            String dataPath = SharedApplicationData.staticsProjectPath();

            ArrayList<String> test = Tools_FileSystem.subdirectories(dataPath, false);
            Collections.sort(test);
            for(String name : test)
            {
                String path = dataPath + "" + name;

                String name2 = "";
                if(name.endsWith(STRINGS[1]))
                {
                    int n = name.length() - STRINGS[1].length();
                    name2 = name.substring(0, n);
                }
                else
                {
                    name2 = name;
                }

                // A directory is added only when its path exists. Both lists grow together, so
                // their indices stay aligned.
                if(Tools_FileSystem.exists_path(path))
                {
                    listModel.addElement(name2);
                    directoryNames.add(name);
                }
            }
            directoryList.setModel(listModel);

            // Reloading the list leaves the entry table untouched, so OK is re-evaluated here.
            canImport();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void valueChanged(ListSelectionEvent e) { }

    /**
     * Re-lists the directories and shows the dialog again. Because the dialog is modal, the
     * canImport call after setVisible runs only once it is hidden.
     */
    public void showDialog()
    {
        try
        {
            refreshDirectoryList();

            setVisible(true);
            requestFocus();

            canImport();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * OK is disabled first, so every early return, and any failure after that first call, leaves
     * it disabled. It is enabled only with a valid selector path and at least one entry.
     */
    protected boolean canImport()
    {
        try
        {
            okButton.setEnabled(false);
            if(!pathSelector.hasValidSelection()) return false;
            if(tableModel.entries.size() < 1) return false;
            okButton.setEnabled(true);
            return true;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }

        return false;
    }

    /**
     * This is called by the path selector and by every filter row. Any change there reassigns all
     * increments and re-checks OK.
     */
    @Override
    public void handleGenericObjectListener(Object source, Object arg)
    {
        try
        {
            recomputeOffsets(true);
            canImport();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public ActionManager getResult() { return importAction; }

    /**
     * Each of the five fields is recomputed on its own: entry i gets i times the row's value when
     * the row is checked, and 0 otherwise. For example, spacing checked with 5 over three entries
     * gives 0, 5 and 10. An unchecked row resets that field to 0 for every entry.
     */
    protected void recomputeOffsets(boolean showData)
    {
        int inc;
        int val = 0;

        try
        {
            inc = 0;
            val = 0;
            if(indexOption.isChecked()) inc = indexOption.getValue();
            for(ImportParameters.ImportEntry entry : tableModel.entries)
            {
                entry.index = val;
                val += inc;
            }

            inc = 0;
            val = 0;
            if(spacingOption.isChecked()) inc = spacingOption.getValue();
            for(ImportParameters.ImportEntry entry : tableModel.entries)
            {
                entry.spacing = val;
                val += inc;
            }

            inc = 0;
            val = 0;
            if(marginOption.isChecked()) inc = marginOption.getValue();
            for(ImportParameters.ImportEntry entry : tableModel.entries)
            {
                entry.margin = val;
                val += inc;
            }

            inc = 0;
            val = 0;
            if(lengthOption.isChecked()) inc = lengthOption.getValue();
            for(ImportParameters.ImportEntry entry : tableModel.entries)
            {
                entry.length = val;
                val += inc;
            }

            inc = 0;
            val = 0;
            if(offsetOption.isChecked()) inc = offsetOption.getValue();
            for(ImportParameters.ImportEntry entry : tableModel.entries)
            {
                entry.offset = val;
                val += inc;
            }

            // The table is repainted only when showData is true. Both callers in this class pass
            // true.
            if(showData) tableModel.fireTableDataChanged();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Turns each selected list index into its real directory name through directoryNames. Names
     * that already equal an entry's name are skipped, so pressing Add twice creates no duplicates.
     */
    protected void addSelectedDirectories()
    {
        try
        {
            int[] selectedIndices = directoryList.getSelectedIndices();
            if(selectedIndices == null) return;
            if(selectedIndices.length < 1) return;
            for(int i = 0; i < selectedIndices.length; i++)
            {
                int index = selectedIndices[i];
                String dirName = directoryNames.get(index);
                boolean exists=false;
                for(ImportParameters.ImportEntry entry : tableModel.entries)
                {
                    exists = exists || entry.name.equals(dirName);
                }
                if(!exists)
                {
                    ImportParameters.ImportEntry entry = new ImportParameters.ImportEntry();
                    if(dirName.endsWith(STRINGS[20])) 	{
                        int n = dirName.length() - STRINGS[1].length();
                        entry.name = dirName.substring(0, n);
                    }
                    else
                    {
                        entry.name = dirName;
                    }
                    // New entries start with default offsets. The recompute below assigns
                    // increments to them and to all earlier entries, in table order.
                    tableModel.entries.add(entry);
                }
            }
            recomputeOffsets(true);
            // Clearing the selection after adding lets the user pick the next set without
            // re-adding the same directories.
            directoryList.clearSelection();
            canImport();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Removes every entry, not only selected ones. The table is refreshed, and OK becomes disabled
     * because no entries remain.
     */
    protected void clearEntries()
    {
        try
        {
            directoryList.clearSelection();
            tableModel.entries.clear();
            tableModel.fireTableDataChanged();
            canImport();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * If the selector throws, the failure is logged and a fallback string from the table is
     * returned instead.
     */
    public String getSelectedPath()
    {
        try
        {
            return pathSelector.getSelectedPath();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }

        return STRINGS[17];
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(e.getSource() == addButton)
            {
                addSelectedDirectories();
                return;
            }
            if(e.getSource() == removeButton)
            {
                clearEntries();
                return;
            }
            if(e.getSource() == okButton)
            {
                // canImport is checked again here, so a stale enabled button cannot start an
                // import with no entries or an invalid path.
                if(!canImport()) return;
                importAction = new ActionManager();
                ImportParameters parms = new ImportParameters();
                parms.tableModel = tableModel;
                String projectPath = SharedApplicationData.staticsProjectPath();
                parms.parameters.string_put(STRINGS[8], projectPath);
                parms.parameters.string_put(STRINGS[9], pathSelector.getSelectedPath());
                parms.parameters.bool_put(STRINGS[11], optionCheckBox.isSelected());
                importAction.addAction(parms);
                // There is no return after dispose, but the cancel test below cannot match because
                // the event source is the OK button.
                this.dispose();
            }
            if(e.getSource() == cancelButton)
            {
                this.dispose();
                return;
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * A labelled check box and integer field placed in one grid row. Toggling the box or pressing
     * Enter in the field broadcasts the row to the listener passed in.
     */
    protected class FilterRow implements ActionListener
    {
        public JLabel label;
        public JCheckBox checkBox;
        public JTextField valueField;
        public GenericObjectListener broadcaster;

        // Position-dependent masks used when unpacking this row's string table
        private static final int[] ROW_MASK = { 2, 35, 87, 86, 2, 64, 48 };
        private static final String[] ROW_STRINGS;

        static
        {
            String[] decoded = new String[2];
            // This uses the outer class's unpacker with this row's own mask and key. The two
            // entries are the check box label and the field's initial text.
            decodeStrings(decoded, 0, "", (char) 17, 11, ROW_MASK);
            ROW_STRINGS = decoded;
        }

        public FilterRow(GridLayoutWidget grid, int row, String title, GenericObjectListener.Listener listener)
        {
            checkBox = new JCheckBox(ROW_STRINGS[0]);
            valueField = new JTextField(ROW_STRINGS[1]);
            broadcaster = new GenericObjectListener();

            try
            {
                label = new JLabel(title);
                broadcaster.addListener(listener);
                // Both the check box and the field report to this row, which forwards a single
                // broadcast with itself as the source.
                checkBox.addActionListener(this);
                valueField.addActionListener(this);

                grid.addSimple(row, label, checkBox, valueField, 0, 3, 4);
            }
            catch(Exception ex) { ExceptionMonitor.add(ex); }
        }

        public boolean isChecked() {	return checkBox.isSelected(); }

        public int getValue()
        {
            return Tools_Widget.extractInteger(valueField, 0, -1000000000, 100000000);
        }

        /**
         * An exception from a listener during the broadcast is logged here, so the Swing event
         * does not fail.
         */
        @Override
        public void actionPerformed(ActionEvent arg0)
        {
            try
            { broadcaster.broadcast(this, null); }
            catch(Exception ex) { ExceptionMonitor.add(ex); }
        }
    }
}
