package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase;
import com.BrasaLin.Windows.Shared.FilePickerPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ListSelectionListener, ItemListener, DocumentListener
{
    protected LinearLayoutWidget buttonRow   = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected LinearLayoutWidget mainPanel   = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
    protected LinearLayoutWidget namePanel   = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, messages[30]);
    protected JTextField         nameField   = new JTextField("");
    protected JCheckBox          headerCheck = new JCheckBox(messages[15]);
    protected JCheckBox          textCheck   = new JCheckBox(messages[5]);
    protected JComboBox<String>  typeCombo   = new JComboBox<>();
    protected JLabel             statusLabel = new JLabel(messages[26], JLabel.CENTER);
    protected JButton            okButton     = new JButton(messages[8]);
    protected JButton            cancelButton = new JButton(messages[27]);

    protected JdbcDatabase database     = null;
    protected FilePickerPanel   fileChooser  = null;

    protected ArrayList<String> existingNames = new ArrayList<>();
    protected Table_Abstract    resultTable   = null;

    //--------------------------------------------------------------------------------------------------------------------
    public ImportDialog(Frame parent, String title, JdbcDatabase db, boolean requireDouble)
    {
        super(parent, title, true);
        try
        {
            this.getContentPane().setLayout(new BorderLayout());
            database = db;

            if ( database != null )
            {
                existingNames = database.getTableNames();
            }

            //--------------------------------------------------------------------------------------------------------------------------------
            // mainPanel:
            this.getContentPane().add(mainPanel, messages[28]);

                if (database != null )
                {
                    mainPanel.addComponent(namePanel, 0);
                        namePanel.addComponent(nameField, 0);
                            nameField.getDocument().addDocumentListener(this);
                }

                fileChooser = new FilePickerPanel(false, 3, messages[24], this);

                mainPanel.addComponent(fileChooser, 0);

                headerCheck.setSelected(true);
                headerCheck.setEnabled(false);
                mainPanel.addComponent(headerCheck, 0);

                mainPanel.addComponent(textCheck, 0);

                if ( requireDouble == true )
                {
                    textCheck.setSelected(true);
                    textCheck.setEnabled(false);
                }

                typeCombo.addItem(messages[18]);
                typeCombo.addItem(messages[25]);
                typeCombo.setSelectedIndex(0);
                LinearLayoutWidget typePanel = mainPanel.createHorizontal(0, null, 0);
                    typePanel.addComponent(new JLabel(messages[0]), 0);
                        typePanel.addComponent(typeCombo, 10);

                mainPanel.addComponent(statusLabel, 0);
                    statusLabel.setForeground(Color.red);

            //--------------------------------------------------------------------------------------------------------------------------------
            // Buttons:
            buttonRow.addStretch(12);
                buttonRow.addComponent(okButton, 0);
                buttonRow.addComponent(cancelButton, 0);
            buttonRow.addStretch(12);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            okButton.setEnabled(false);

            this.getContentPane().add(buttonRow, messages[2]);

            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            //------------------------------------------------------------------------------
            // Final layout...
            this.pack();

            Dimension size = this.getSize();
            this.setSize(size.width +300, size.height);

            this.setLocationRelativeTo(null);

            //------------------------------------------------------------------------------
            validateInput();

            this.setVisible(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //-------------------------------------------------------------------------------------------
    protected void validateInput()
    {
        try
        {
            okButton.setEnabled(false);

             if ( database != null )
             {
                 String tableName = nameField.getText();

                 if (tableName.length() < 1)
                 {
                     statusLabel.setText(messages[10]);
                     statusLabel.setForeground(Color.red);
                     return;
                 }

                 if (Tools_Strings.isAlphaNumeric(tableName, true, false) == false)
                 {
                     statusLabel.setText(messages[13]);
                     statusLabel.setForeground(Color.red);
                     return;
                 }

                 if (Tools_Strings.startsWithNumber(tableName) == true)
                 {
                     statusLabel.setText(messages[3]);
                     statusLabel.setForeground(Color.red);
                     return;
                 }

                 // Can't overwrite existing tables...
                 boolean exists = false;

                 for(String name : existingNames)
                 {
                     exists = exists || name.equalsIgnoreCase(tableName);
                 }

                 if (exists == true)
                 {
                     statusLabel.setText(messages[19]);
                     statusLabel.setForeground(Color.red);
                     return;
                 }
             }

             String path = fileChooser.getPath();

             if (path.length() < 1 )
             {
                 statusLabel.setText(messages[1]);
                 statusLabel.setForeground(Color.red);
                 return;
             }

            if ( !Tools_FileSystem.exists_file(path) )
            {
                statusLabel.setText(messages[22]);
                statusLabel.setForeground(Color.red);
                return;
            }

            //------------------------------------------------------------------------------
            // Success Point!
            //  All tests passed
            statusLabel.setText(messages[9]);
            statusLabel.setForeground(Color.blue);
            okButton.setEnabled(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    public void handleGenericObjectListener(Object src, Object msg)
    {
        try
        {
            validateInput();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // DO Nothing!
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // DO Nothing!
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    public Table_Abstract getResultTable()
    {
        return resultTable;
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    protected boolean importFile()
    {
        try
        {
            boolean commaFlag = (typeCombo.getSelectedIndex() == 0) ? (true) : (false);
            boolean spaceFlag = (typeCombo.getSelectedIndex() == 1) ? (true) : (false);

            String tableName = messages[7];

             if (database != null)
             {
                 tableName = nameField.getText();
             }

            String path = fileChooser.getPath();

            String line;

            BufferedReader reader = new BufferedReader(new FileReader(path));

            line = reader.readLine();

            if (line == null)
            {
                JOptionPane.showMessageDialog(null, messages[21], messages[12], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if ((commaFlag == true) && (Tools_Strings.containsDoubleChar(line, ',') == true))
            {
                JOptionPane.showMessageDialog(null, messages[11], messages[20], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            ArrayList<String> tokens = null;

            if (commaFlag == true)
            {
                tokens = Tools_Strings.tokenizer_comma(line, true);
            }

            if (spaceFlag == true)
            {
                tokens = Tools_Strings.tokenizer_space(line, false);
            }
            System.out.println(messages[14] + Integer.toString(tokens.size()));

            //-----------------------------------------------------------------------------------------------------
            //-- Check for Duplicate columns or illegal names.
            ArrayList<String>           columns   = new ArrayList<>();
            HashMap<String, String>     nameList  = new HashMap<>();

            for (String token : tokens)
            {
                String name = Tools_Strings.removeCrap(token);

                if (Tools_Strings.startsWithNumber(name))
                {
                    // SQL Columns cannot begin with a number.
                    name = messages[23] + name;
                }

                System.out.println(  String.format( messages[4], token, name)  );

                columns.add(name);

                if ( nameList.containsKey(name) )
                {
                    JOptionPane.showMessageDialog(null, messages[6]+name, messages[20], JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                nameList.put(name, name);
            }

            //-----------------------------------------------------------------------------------------------------
            resultTable = new Table_Memory();
            resultTable.setName(tableName);

            boolean textFlag = textCheck.isSelected();

            DataType defaultType = DataType.Double;

            if ( textFlag == true )
            {
                defaultType = DataType.Text;
            }

            for(String name : columns)
            {
                resultTable.column_append(name, defaultType);
            }

            //-----------------------------------------------------------------------------------------------------
            //-- Append a key column; it is numbered only if it did not exist before:
            {
                final String keyName = tableName + messages[17];

                boolean appendKey = false;

                if ( resultTable.column_exists(keyName) == false)
                {
                    appendKey = true;
                }

                int keyIndex = resultTable.column_append(keyName, DataType.Int);

                //---------------------------------------------------------------------------------------------------------------
                line = reader.readLine();

                int startingID = 1000;

                while( line != null )
                {
                    ArrayList<String> vals = null;

                    if (commaFlag == true)
                    {
                        vals = Tools_Strings.tokenizer_improved(line, ',');
                    }

                    if (spaceFlag == true)
                    {
                        vals = Tools_Strings.tokenizer_space(line, false);
                    }

                    if (vals.size() >= columns.size())
                    {
                        int rowID = resultTable.row_increment();

                        for(int col = 0; col < columns.size(); col++)
                        {
                            String val = vals.get(col);

                            double rval = -999999.0;
                            String sval = "";

                            if (val.length() > 0 && val.equalsIgnoreCase(messages[29]) == false)
                            {
                                try
                                {
                                    if ( textFlag == false)
                                    {
                                        double dval = Double.parseDouble(val);
                                        rval = dval;
                                    }
                                    else
                                    {
                                        sval = Tools_Strings.removeMostSpecialChars(val);
                                    }
                                }
                                catch (Exception e)
                                {
                                    rval = -999999.0;
                                    System.out.println(String.format(messages[16], rowID, col, val));
                                }
                            }

                            if ( textFlag == true )
                            {
                                resultTable.putString(rowID, col, sval); // Empty string is intentional
                            }
                            else
                            {
                                resultTable.putDouble(rowID, col, rval);
                            }
                        }

                        if ( appendKey == true )
                        {
                            resultTable.putInt(rowID, keyIndex, startingID);
                            startingID++;
                        }
                    }

                    line = reader.readLine();

                }  // End While
            }

            reader.close();

            if ( database != null )
            {
                database.writeTable(resultTable);
                database.writeTableRows(resultTable, 0);
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    protected boolean runImport()
    {
        try
        {
            if ( headerCheck.isSelected() == false )
            {
                return true;
            }

            return importFile();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == cancelButton)
            {
                this.dispose();
                return;
            }

            if (e.getSource() != okButton)
            {
                return;
            }

            if (runImport() != true)
            {
                return;
            }

            this.dispose();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        try
        {
            validateInput();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        try
        {
            validateInput();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        try
        {
            validateInput();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    private final static String[] messages;

    static
    {
        // Decodes the message table from two encoded blocks of length-prefixed segments, each block with its own key.
        String[] decoded    = new String[31];
        java.util.Arrays.fill(decoded, "");
        int      count      = 0;
        String   data       = "";
        int      dataLength = "".length();
        char     segLength  = '\u001a';
        int      pos        = -1;
        int      key        = 18;
        boolean  lastBlock  = false;

        while (!data.isEmpty())
        {
            pos++;
            char[] chars = data.substring(pos, pos + segLength).toCharArray();

            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 80;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            if ((pos += segLength) < dataLength)
            {
                segLength = data.charAt(pos);
                continue;
            }

            if (lastBlock)
            {
                break;
            }

            data       = "";
            dataLength = "".length();
            segLength  = '\u0004';
            pos        = -1;
            key        = 104;
            lastBlock  = true;
        }

        messages = decoded;
    }
}
