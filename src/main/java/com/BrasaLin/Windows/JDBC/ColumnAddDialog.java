/*
 * Shows a modal form that collects a column name and a numeric type, then adds that column through
 * a JdbcDatabase2 and, where given, to in-memory Table_Abstract objects. The constructor builds
 * the grid and buttons and then blocks in setVisible until the dialog closes. The OK handler calls
 * append_column, which sanitizes the name and writes the column either to one table or, in dual
 * mode, to the tables picked by the two check boxes, then broadcasts ColumnsModified. Every
 * caption comes from the static strings array.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionItem;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ColumnAddDialog extends JDialog implements ActionListener, ItemListener 
{
    protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected GridLayoutWidget fieldGrid = new GridLayoutWidget(3, null);
    
    /**
     * Captions come from the static strings array, which class initialization fills before these
     * instance initializers run.
     */
    protected JButton okButton = new JButton(strings[11]);
    protected JButton cancelButton = new JButton(strings[6]);
    protected JCheckBox firstTableCheck = new JCheckBox(strings[7]);
    protected JCheckBox secondTableCheck = new JCheckBox(strings[0]);
    protected JTextField nameField = new JTextField("");
    protected JComboBox<String> typeBox = new JComboBox<String>();
    
    protected JdbcDatabase2 tableWriter;
    
    protected String tableName;
    /**
     * True only when tableName matches, ignoring case, one of two string-table entries; it turns
     * on the check boxes and the multi-table write in append_column.
     */
    protected boolean dualMode = false;
    
    /**
     * Optional in-memory tables mirrored in dual mode; when one is null its in-memory append is
     * skipped but its database column is still added.
     */
    protected Table_Abstract firstTable = null;
    protected Table_Abstract secondTable = null;

    public ColumnAddDialog(
        String tableName, 
        Frame parent, 
        String title, 
        JdbcDatabase2 tableWriter,
        Table_Abstract firstTable,
        Table_Abstract secondTable
    )
    {
        // Modal, so the setVisible call at the end blocks until the dialog is disposed.
        super(parent, title, true);

        try {
	String[] localStrings = strings;

            this.firstTable = firstTable;
            this.secondTable = secondTable;

            this.tableWriter = tableWriter;
            this.tableName = tableName;

            if (tableName.equalsIgnoreCase(localStrings[13])) this.dualMode = true;
            else if (tableName.equalsIgnoreCase(localStrings[10])) this.dualMode = true;

            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(fieldGrid, strings[8]);

            int row = 0;
            
            // Both boxes start selected, so by default the column goes to both tables; their two
            // rows push the name and type rows down.
            if (dualMode)
            {
                fieldGrid.addComponent(firstTableCheck, row, 1, 1.0, 5.0);
                firstTableCheck.setSelected(true);
                row++;
                
                fieldGrid.addComponent(secondTableCheck, row, 1, 1.0, 5.0);
                secondTableCheck.setSelected(true);
                row++;
            }
            
            fieldGrid.addComponent(new JLabel(strings[3]), row, 0, 1.0, 1.0);
            fieldGrid.addComponent(nameField, row, 1, 1.0, 5.0);
            row++;

            fieldGrid.addComponent(new JLabel(strings[4]), row,0, 1.0, 1.0);
            fieldGrid.addComponent(typeBox, row, 1, 1.0, 5.0);
                typeBox.setEditable(false);
                typeBox.addItem(strings[9]);
                typeBox.addItem(strings[1]);
                // append_column maps index 0 to DataType.Int and any other index to Double, so
                // selecting index 1 makes Double the default.
                typeBox.setSelectedIndex(1);

            buttonPanel.addComponent(okButton, 0);
            buttonPanel.addComponent(cancelButton, 0);
            buttonPanel.addStretch(12);

            // Listeners are wired before setVisible because that call does not return until the
            // dialog closes.
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(buttonPanel, strings[2]);

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setLocationRelativeTo(null);
            setVisible(true);
        } catch (Exception e) {
            // Any failure while building is recorded, and the constructor returns without
            // rethrowing.
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void itemStateChanged(ItemEvent event)
    {
    }

    /**
     * Returns true once the column is written and the change broadcast; returns false for an empty
     * sanitized name or for any exception, which is recorded rather than thrown.
     */
    protected boolean append_column()
    {
	RefractionItem[] items = WindowState.items();
	String[] localStrings = strings;

        try {
            DataType dataType = DataType.Double;

            if (typeBox.getSelectedIndex() == 0) dataType = DataType.Int;

            String name = nameField.getText();
            name = AngleTools.sanitize(name, true, false);
            // Clearing the field and returning false keeps the dialog open so the user can retype
            // the name.
            if (name.length() < 1) { nameField.setText(""); return false; }

            if (dualMode)
            {
                // The second table is written before the first, and each in-memory append precedes
                // its database addColumn, so an exception midway leaves the earlier steps done and
                // skips the broadcast.
                if (secondTableCheck.isSelected())
                {
                    if (secondTable != null)
                        secondTable.column_append(name, dataType);
        
                    tableWriter.addColumn(localStrings[12], name, dataType);
                }

                if (firstTableCheck.isSelected())
                {
                    if (firstTable != null)
                        firstTable.column_append(name, dataType);
                    
                    tableWriter.addColumn(localStrings[5], name, dataType);

                    // When WindowState.items() returns non-null, tableName itself also gets the
                    // column, in addition to the fixed first-table name.
                    if (items != null)
                        tableWriter.addColumn(tableName, name, dataType);
                }
            }

            else tableWriter.addColumn(tableName, name, dataType);

            // Listeners hear of the new column only after every write has succeeded.
            Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) { 
        try {
            if (event.getSource() == okButton)
            {
                // A false result leaves the dialog open; only success closes it.
                if (append_column()) this.dispose();
		return;
            }

            if (event.getSource() == cancelButton)
            {
                this.dispose();
		return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return;
        }

    }
    private static final String[] strings;
    // Decodes the dialog's string table from two length-prefixed, XOR-masked chunks.
    static
    {
        // Fourteen slots are preset to empty, so any slot that decoding does not reach stays empty
        // rather than null.
        String[] decoded = new String[14]; java.util.Arrays.fill(decoded, ""); int decodedIndex = 0;
        String data = ""; int dataLen = data.length(); char chunkLen = '\u001c'; int dataIndex = -1;
        boolean secondPart = false;
        while (!data.isEmpty())
        {
            // The XOR base is 114 for the first chunk and 74 for the second; each character is
            // XORed with the base combined with one of seven constants, chosen by its position
            // modulo 7.
            int index = secondPart ? 74 : 114;
            dataIndex++;
            String stringValue = data.substring(dataIndex, dataIndex + chunkLen);
            char[] chars = stringValue.toCharArray();
            for (int count = 0; count < chars.length; count++)
            {
                switch (count % 7)
                {
		case 0: chars[count] = (char)(chars[count] ^ (index ^ (int)78)); break;
		case 5: chars[count] = (char)(chars[count] ^ (index ^ (int)80)); break;
		case 1: chars[count] = (char)(chars[count] ^ (index ^ (int)124)); break;
		case 6: chars[count] = (char)(chars[count] ^ (index ^ (int)121)); break;
		case 3: chars[count] = (char)(chars[count] ^ (index ^ (int)3)); break;
		case 4: chars[count] = (char)(chars[count] ^ (index ^ (int)37)); break;
		case 2: chars[count] = (char)(chars[count] ^ (index ^ (int)97)); break;
                }
            }
            decoded[decodedIndex++] = (new String(chars)).intern();
            // After each string, the next character gives the length of the following string, and
            // the preincrement at the top of the loop steps past it; when a chunk runs out, the
            // second chunk starts with its own initial length, and the loop ends after that chunk.
            if ((dataIndex += chunkLen) < dataLen)
            {
                chunkLen = data.charAt(dataIndex);
                continue;
            }
            if (secondPart) break;
            secondPart = true;
            data = ""; dataLen = data.length(); chunkLen = '\b'; dataIndex = -1;
        }
        strings = decoded;
    }
}
