/*
 * A modal Swing dialog where the user builds rows of three column choices from the active table's
 * column names. Some names are left out of these lists. The constructor builds the layout and one
 * starting row. The add and remove buttons call addRow and removeLastRow, which take the spacer,
 * OK and Cancel off the grid and put them back below the new last row. OK checks every row, then
 * sets the public confirmed and allowDuplicates fields and disposes the window, so a caller reads
 * those fields and rows once showDialog returns. UI texts come from the STRINGS table, which the
 * static initializer fills, and exceptions go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The dialog handles its own buttons and check box through actionPerformed, and registers itself
 * on every combo's listener, though that callback does nothing.
 */
public class ColumnPickerDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    
    // Grid layout widget for the column picker rows
    protected GridLayoutWidget grid;
    
    // Combo placed beside the header label; not assigned in this class
    protected ComboStringListWrapper columnCombo;
    
    // Check box that enables the third combo of every row
    protected JCheckBox allowDuplicatesCheck;
    
    // Button to add a new row
    protected JButton addButton;
    
    // Button to remove the last row
    protected JButton removeButton;
    
    // Label used as a spacer
    protected JLabel spacerLabel;
    
    // OK button
    protected JButton okButton;
    
    // Cancel button
    protected JButton cancelButton;
    
    // Label placed in front of the add button
    protected JLabel counterLabel;
    
    // Flag set to true when the user confirms the selection
    public boolean confirmed;
    
    // State of the check box at the moment the selection was confirmed
    public boolean allowDuplicates;
    
    // List of column row UI components
    public ArrayList<ColumnRow> rows;

    // Encoded UI texts, decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
        // Twenty-four slots are pre-filled so that any index not reached by the loop still holds a
        // non-null value when the constructor reads indices up to 23.
        String[] decoded = new String[24];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int key = 80;
        // Only the first chunk length of each part is given here; every later length is read from
        // the packed text itself.
        int chunkLength = '\u0019';
        int position = -1;
        boolean lastPart = false;
        // The text is split into chunks; each chunk is unmasked, stored in the next slot, and
        // followed by a char that gives the next chunk's length.
        while (!packed.isEmpty()) {
            // Position starts one before the chunk, so this increment steps over the length char
            // that ended the previous chunk; e.g. a first chunk of 25 covers 0 to 24, the length
            // char sits at 25, and the next chunk starts at 26.
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The mask repeats every seven chars of a chunk, so index 8 uses the same mask as
                // index 1.
                switch (index % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                // Each char is XORed with key ^ mask, so the same XOR applied again gives back the
                // masked char.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Strings are interned, and count picks the next of the 24 slots in decoding order.
            decoded[count++] = new String(chars).intern();
            // Each following chunk length is stored as a char right after the chunk
            position += chunkLength;
            // While text remains, the char at the new position is taken as the next chunk length
            // and the loop goes on to the next chunk.
            if (position < packed.length()) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // At the end of the second part, decoding stops.
            if (lastPart) {
                break;
            }
            // Switches to the second part, which has its own key, first chunk length and start
            // position; lastPart makes the next end of text break out.
            packed = "";
            key = 63;
            chunkLength = '\t';
            position = -1;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * Builds in order: the vertical layout, the header area, the check box and add-button grid,
     * then the column grid with header row 0, one column row at grid row 1, a blank label at row
     * 2, and OK/Cancel at row 3. An exception in the try block is only reported, so the dialog can
     * be left part-built.
     */
    public ColumnPickerDialog() {
        super();
        
        // These fields are set before the try block, so they are non-null even if the layout
        // fails.
        this.allowDuplicatesCheck = new JCheckBox(STRINGS[0]);
        this.addButton = new JButton(STRINGS[17]);
        this.removeButton = new JButton("");
        this.spacerLabel = new JLabel(" ");
        this.okButton = new JButton(STRINGS[4]);
        this.cancelButton = new JButton(STRINGS[12]);
        this.counterLabel = new JLabel(" ");
        this.confirmed = false;
        this.allowDuplicates = false;
        this.rows = new ArrayList<>();
        
        try {
            this.setTitle(STRINGS[5]);
            this.getContentPane().setLayout(new BorderLayout());
            
            LinearLayoutWidget linearLayout = LinearLayoutWidget.vert(3, null);
            this.getContentPane().add(linearLayout, STRINGS[21]);
            
            linearLayout.createHorizontal(3, STRINGS[6], 0);
            GridLayoutWidget layoutWidget = linearLayout.createGridLayoutWidget(3, 0);
            layoutWidget.addSimple(0, new JLabel(STRINGS[19]), this.columnCombo);
            
            GridLayoutWidget layoutWidget2 = linearLayout.createGridLayoutWidget(3, 0);
            // Starting unselected means the first row's third combo starts disabled as well.
            this.allowDuplicatesCheck.setSelected(false);
            this.allowDuplicatesCheck.addActionListener(this);
            this.addButton.addActionListener(this);
            
            // Blank labels pad the row so the add button takes the last cell after the counter
            // label.
            layoutWidget2.addSimple(0, this.counterLabel, new JLabel(" "), new JLabel(" "), new JLabel(" "), this.addButton);
            
            ArrayList<String> arrayList = new ArrayList<>();
            // A column is dropped if its name, ignoring case, equals the table name plus a suffix
            // or one of three fixed names.
            String str = RefractionContext.getInstance().getGuard().getActiveTable().name() + STRINGS[7];
            Iterator iterator = RefractionContext.getInstance().getGuard().getActiveTable().column_listOfNames().iterator();
            while (iterator.hasNext()) {
                String str2 = (String) iterator.next();
                
                if (!str2.equalsIgnoreCase(str)
                        && !str2.equalsIgnoreCase(STRINGS[23])
                        && !str2.equalsIgnoreCase(STRINGS[2])
                        && !str2.equalsIgnoreCase(STRINGS[8])) {
                    arrayList.add(str2);
                }
            }
            Collections.sort(arrayList);
            // The blank entry is inserted after sorting so it always sits at index 0, and the OK
            // check reads index 0 as "nothing chosen".
            arrayList.add(0, " ");
            this.grid = linearLayout.createGridLayoutWidget(0, 10);
            JLabel jLabel = new JLabel(STRINGS[13]);
            JLabel jLabel2 = new JLabel(STRINGS[15]);
            JLabel jLabel3 = new JLabel(STRINGS[11]);
            JLabel jLabel4 = new JLabel(STRINGS[3]);
            this.grid.addComponent(jLabel, 0, 0, 1.0d, 10.0d);
            this.grid.addComponent(jLabel2, 0, 1, 1.0d, 6.0d);
            this.grid.addComponent(jLabel3, 0, 2, 1.0d, 6.0d);
            this.grid.addComponent(jLabel4, 0, 3, 1.0d, 6.0d);
            
            ColumnRow columnRow = new ColumnRow();
            // The first row gets a blank label, while rows from addRow show their number.
            columnRow.rowLabel.setText("");
            columnRow.nameCombo.setStringArray(arrayList);
            columnRow.sortCombo.setStringArray(arrayList);
            columnRow.filterCombo.setStringArray(arrayList);
            
            this.grid.addComponent(columnRow.rowLabel, 1, 0, 0.0d, 10.0d);
            this.grid.addComponent(columnRow.nameCombo, 1, 1, 0.0d, 6.0d);
            this.grid.addComponent(columnRow.sortCombo, 1, 2, 0.0d, 6.0d);
            this.grid.addComponent(columnRow.filterCombo, 1, 3, 0.0d, 6.0d);
            
            this.rows.add(columnRow);
            columnRow.nameCombo.listener().addListener(this);
            columnRow.sortCombo.listener().addListener(this);
            columnRow.filterCombo.listener().addListener(this);
            // A new row follows the check box's current state instead of always starting enabled.
            columnRow.filterCombo.setEnabled(this.allowDuplicatesCheck.isSelected());
            this.spacerLabel = new JLabel(" ");
            // actionPerformed matches event sources by identity against okButton and cancelButton,
            // so these fields must hold the buttons actually placed in the grid.
            this.okButton = new JButton(STRINGS[10]);
            this.cancelButton = new JButton(STRINGS[20]);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.grid.addComponent(new JLabel(" "), 2, 1, 0.0d, 6.0d);
            this.grid.addComponent(this.okButton, 3, 1, 0.0d, 6.0d);
            this.grid.addComponent(this.cancelButton, 3, 3, 0.0d, 6.0d);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    // Display the dialog as a modal window and block until closed
    public void showDialog() {
        try {
            // APPLICATION_MODAL makes setVisible(true) block until the dialog is disposed or
            // hidden. Closing through the frame only hides it and leaves confirmed unchanged.
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(HIDE_ON_CLOSE);
            // The dialog is packed before being positioned, so centring (a null parent centres on
            // screen) uses its final size.
            this.pack();
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    // Collects the selectable column names of the current table; the list is not used further
    protected void populateColumns() {
        try {
            ArrayList<String> columnNames = new ArrayList<>();
            // Here the blank entry comes first and the names are not sorted.
            columnNames.add(" ");
            String name = RefractionContext.getInstance().getGuard().getActiveTable().name() + STRINGS[1];
            Iterator iterator = RefractionContext.getInstance().getGuard().getActiveTable().column_listOfNames().iterator();
            while (iterator.hasNext()) {
                String str = (String) iterator.next();
                if (!str.equalsIgnoreCase(name)
                        && !str.equalsIgnoreCase(STRINGS[9])
                        && !str.equalsIgnoreCase(STRINGS[16])
                        && !str.equalsIgnoreCase(STRINGS[22])) {
                    columnNames.add(str);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    // Add a new row to the grid at the given row index and refresh the layout
    public void addRow(int i) {
        // i is both the row's label number and its grid row. The add button passes rows.size() +
        // 1, so with one row, addRow(2) places the row at grid row 2, the spacer at 3 and
        // OK/Cancel at 4.
        try {
            ArrayList<String> arrayList = new ArrayList<>();
            String str = RefractionContext.getInstance().getGuard().getActiveTable().name() + STRINGS[1];
            Iterator iterator = RefractionContext.getInstance().getGuard().getActiveTable().column_listOfNames().iterator();
            while (iterator.hasNext()) {
                String str2 = (String) iterator.next();
                if (!str2.equalsIgnoreCase(str)
                        && !str2.equalsIgnoreCase(STRINGS[9])
                        && !str2.equalsIgnoreCase(STRINGS[16])
                        && !str2.equalsIgnoreCase(STRINGS[22])) {
                    arrayList.add(str2);
                }
            }
            Collections.sort(arrayList);
            arrayList.add(0, " ");
            ColumnRow columnRow = new ColumnRow();
            columnRow.rowLabel.setText(Integer.toString(i));
            columnRow.nameCombo.setStringArray(arrayList);
            columnRow.sortCombo.setStringArray(arrayList);
            columnRow.filterCombo.setStringArray(arrayList);
            // The trailing components come off first so that they can be added again below the new
            // row.
            this.grid.remove(this.okButton);
            this.grid.remove(this.cancelButton);
            this.grid.remove(this.spacerLabel);
            this.grid.remove(this.removeButton);
            // A fresh remove button is made on each call, and only the newest sits in the grid and
            // matches the identity test in actionPerformed.
            this.removeButton = new JButton("");
            this.removeButton.addActionListener(this);
            this.grid.addComponent(columnRow.rowLabel, i, 0, 0.0d, 10.0d);
            this.grid.addComponent(columnRow.nameCombo, i, 1, 0.0d, 6.0d);
            this.grid.addComponent(columnRow.sortCombo, i, 2, 0.0d, 6.0d);
            this.grid.addComponent(columnRow.filterCombo, i, 3, 0.0d, 6.0d);
            // The remove button sits in column 4 of the last row only, so only the last row can be
            // removed.
            this.grid.addComponent(this.removeButton, i, 4, 0.0d, 6.0d);
            this.rows.add(columnRow);
            columnRow.nameCombo.listener().addListener(this);
            columnRow.sortCombo.listener().addListener(this);
            columnRow.filterCombo.listener().addListener(this);
            columnRow.filterCombo.setEnabled(this.allowDuplicatesCheck.isSelected());
            this.spacerLabel = new JLabel(" ");
            this.okButton = new JButton(STRINGS[10]);
            this.cancelButton = new JButton(STRINGS[20]);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.grid.addComponent(this.spacerLabel, i + 1, 1, 0.0d, 6.0d);
            this.grid.addComponent(this.okButton, i + 2, 1, 0.0d, 6.0d);
            this.grid.addComponent(this.cancelButton, i + 2, 3, 0.0d, 6.0d);
            // pack resizes the dialog to fit the grown grid.
            this.pack();
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    // Remove the last column row from the grid and reposition the action buttons
    protected void removeLastRow() {
        // Needs at least one row, since the last one is read at rowSize - 1; any exception here is
        // only reported.
        try {
            this.grid.remove(this.okButton);
            this.grid.remove(this.cancelButton);
            this.grid.remove(this.spacerLabel);
            this.grid.remove(this.removeButton);
            this.removeButton = new JButton("");
            this.removeButton.addActionListener(this);
            
            int rowSize = this.rows.size();
            ColumnRow columnRow = this.rows.get(rowSize - 1);
            this.grid.remove(columnRow.rowLabel);
            this.grid.remove(columnRow.nameCombo);
            this.grid.remove(columnRow.sortCombo);
            this.grid.remove(columnRow.filterCombo);
            this.rows.remove(rowSize - 1);
            // With three rows, rowSize is 3: row 3 is removed, the remove button moves to grid row
            // 2 because two rows remain, the spacer goes to row 3 and OK/Cancel to row 4. When
            // only one row remains, no remove button is placed, so the first row can't be removed.
            if (this.rows.size() > 1) {
                this.grid.addComponent(this.removeButton, rowSize - 1, 4, 0.0d, 6.0d);
            }
            this.spacerLabel = new JLabel(" ");
            this.okButton = new JButton(STRINGS[10]);
            this.cancelButton = new JButton(STRINGS[20]);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            // rowSize is now one past the last row's grid row, so the trailing components follow
            // straight after it.
            this.grid.addComponent(this.spacerLabel, rowSize, 1, 0.0d, 6.0d);
            this.grid.addComponent(this.okButton, rowSize + 1, 1, 0.0d, 6.0d);
            this.grid.addComponent(this.cancelButton, rowSize + 1, 3, 0.0d, 6.0d);
            this.pack();
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    // Handle button clicks and check box changes
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Toggling the check box enables or disables the third combo of every existing row
            // together.
            if (e.getSource() == this.allowDuplicatesCheck) {
                for (ColumnRow row : this.rows) {
                    row.filterCombo.setEnabled(this.allowDuplicatesCheck.isSelected());
                }
                return;
            }
            if (e.getSource() == this.addButton) {
                // The add button adds nothing once 20 rows exist.
                if (this.rows.size() >= 20) {
                    return;
                }
                addRow(this.rows.size() + 1);
                return;
            }
            if (e.getSource() == this.removeButton) {
                removeLastRow();
                return;
            }
            if (e.getSource() == this.okButton) {
                // Rows are checked in order. The first blank first or second combo, or a blank
                // third combo while the check box is selected, shows the error and keeps the
                // dialog open.
                for (ColumnRow columnRow : this.rows) {
                    if (columnRow.nameCombo.getSelectedIndex() == 0) {
                        showValidationError();
                        return;
                    }
                    if (columnRow.sortCombo.getSelectedIndex() == 0) {
                        showValidationError();
                        return;
                    }
                    if (this.allowDuplicatesCheck.isSelected() && columnRow.filterCombo.getSelectedIndex() == 0) {
                        showValidationError();
                        return;
                    }
                }
                // The check box state is copied at confirmation, so callers read this field rather
                // than the check box after the dialog closes.
                this.allowDuplicates = this.allowDuplicatesCheck.isSelected();
                this.confirmed = true;
                this.dispose();
            }
            // This test also runs after the OK branch, but the identity comparison keeps the
            // cancel steps from running for an OK click.
            Object source = e.getSource();
            if (source == this.cancelButton) {
                this.confirmed = false;
                this.dispose();
            }
        } catch (Exception e3) {
            ExceptionMonitor.add(e3);
        }
    }
    
    // Show an error dialog when a required combo of a row has no selection
    protected void showValidationError() {
        // A null parent centres the message on screen, and message type 0 is JOptionPane's error
        // type.
        JOptionPane.showMessageDialog(null, STRINGS[14], STRINGS[18], 0);
    }
    
    // Required by the GenericObjectListener.Listener interface
    @Override
    public void handleGenericObjectListener(Object obj, Object obj2) {
    }
    
    // Inner class holding the UI components for a single column picker row
    public class ColumnRow {
        
        // Label showing the row number
        public JLabel rowLabel;
        
        // First column combo of the row
        public ComboStringListWrapper nameCombo;
        
        // Second column combo of the row
        public ComboStringListWrapper sortCombo;
        
        // Third column combo of the row, enabled by the check box
        public ComboStringListWrapper filterCombo;
        
        // Row flag, initialised to false
        public boolean ready;
        
        /**
         * Each row owns its own label and combos, so removeLastRow can take exactly these four off
         * the grid.
         */
        public ColumnRow() {
            rowLabel = new JLabel();
            nameCombo = new ComboStringListWrapper();
            sortCombo = new ComboStringListWrapper();
            filterCombo = new ComboStringListWrapper();
            ready = false;
        }
    }
}
