package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.GeometryKind;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TableMappingDialog extends JDialog
    implements GenericObjectListener.Listener, ActionListener
{
    protected GeometryKind sourceType;

    protected String tableName;

    protected RefractionContext projectContext;

    protected Table_Abstract table;

    protected JButton cancelButton = new JButton(texts[19]);

    protected JButton okButton = new JButton(texts[21]);

    protected ComboStringListWrapper sourceTableCombo = new ComboStringListWrapper();

    protected ComboStringListWrapper sourceValueCombo = new ComboStringListWrapper();

    protected ComboStringListWrapper sourceKeyCombo = new ComboStringListWrapper();

    protected ComboStringListWrapper targetColumnCombo = new ComboStringListWrapper();

    protected ComboStringListWrapper keyColumnCombo = new ComboStringListWrapper();

    protected JCheckBox fillCheckBox = new JCheckBox(texts[22]);

    protected JTextField defaultValueField = new JTextField(texts[5]);

    public TableMappingDialog(GeometryKind sourceType_, String tableName_)
    {
        try
        {
            sourceType = sourceType_;
            tableName = tableName_;
            projectContext = RefractionContext.getInstance();

            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainPanel = new LinearLayoutWidget
                (LinearLayoutWidget.Direction.Vertical, 3, null);

            //---------------------------
            //--  source fields panel  --
            //---------------------------
            GridLayoutWidget fieldPanel = mainPanel.createGridLayoutWidget(
                3, texts[20], 0);
            int fieldRow = 0;
            fieldPanel.addSimple(fieldRow++, new JLabel(texts[7]), sourceTableCombo);
            fieldPanel.addSimple(fieldRow++, new JLabel(texts[6]), sourceKeyCombo);
            fieldPanel.addSimple(fieldRow++, new JLabel(texts[11]), sourceValueCombo);
            sourceTableCombo.listener().addListener(this);

            if(sourceType == GeometryKind.Geometry)
            {
                if(tableName.equalsIgnoreCase(texts[2]))
                {
                    table = projectContext.shotTable();
                }
                if(tableName.equalsIgnoreCase(texts[0]))
                {
                    table = projectContext.receiverTable();
                }
            }
            if(sourceType == GeometryKind.Import)
            {
                table = projectContext.getSourceDatabase().queryTable(tableName,
                    texts[14] + tableName, Pecos.UNLIMITED_ROWS);
            }

            //--  target fields panel  --
            fieldPanel = mainPanel.createGridLayoutWidget(
                3, texts[18], 0);
            fieldRow = 0;
            fieldPanel.addSimple(fieldRow++, new JLabel(texts[17]), keyColumnCombo);
            fieldPanel.addSimple(fieldRow++, new JLabel(texts[13]), targetColumnCombo);
            fieldPanel.addSimple(fieldRow++, new JLabel(" "), fillCheckBox);
            fieldPanel.addSimple(fieldRow++, new JLabel(texts[3]), defaultValueField);
            fillCheckBox.setSelected(false);
            fillCheckBox.addActionListener(this);

            keyColumnCombo.setStringArray(table.column_listOfNames());
            targetColumnCombo.setStringArray(table.column_listOfNames());
            sourceTableCombo.setStringArray(projectContext.getSourceDatabase().getTableNames());
            String tableName = sourceTableCombo.getSelectedString();
            projectContext.getSourceDatabase().getColumnNames(tableName);

            //------------------------
            //--  ok cancel panel  --
            //------------------------
            LinearLayoutWidget buttonPanel = new LinearLayoutWidget
                (LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonPanel.addStretch(10);
            buttonPanel.addComponent(okButton, 0);
            buttonPanel.addComponent(cancelButton, 0);
            buttonPanel.addStretch(10);

            //  adding action listeners for the buttons
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            //-----------------------
            //--  showing dialog   --
            //-----------------------
            getContentPane().add(mainPanel, texts[8]);
            getContentPane().add(buttonPanel, texts[4]);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            refreshColumnCombos();
            this.setSize(this.getSize().width + 200, this.getSize().height);
            this.setTitle(texts[16]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private final static String[] texts;

    //--  decodes the packed dialog texts in two parts with different keys  --
    static
    {
        String[] decoded = new String[23];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\b';
        int pos = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); texts = decoded; } else
        outer:
        while(true)
        {
            int key = 7;
            pos++;
            String part = packed.substring(pos, pos + partLength);
            int stage = -1;
            while(true)
            {
                char[] chars = part.toCharArray();
                for(int ci = 0; ci < chars.length; ci++)
                {
                    int mask;
                    switch(ci % 7)
                    {
                        case 0:
                            mask = 19;
                            break;
                        case 1:
                            mask = 124;
                            break;
                        case 2:
                            mask = 61;
                            break;
                        case 3:
                            mask = 100;
                            break;
                        case 4:
                            mask = 93;
                            break;
                        case 5:
                            mask = 58;
                            break;
                        default:
                            mask = 107;
                            break;
                    }
                    chars[ci] = (char) (chars[ci] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if(stage == 0)
                {
                    if((pos += partLength) < packedLength)
                    {
                        partLength = packed.charAt(pos);
                    }
                    else
                    {
                        texts = decoded;
                        break outer;
                    }
                }
                else
                {
                    if((pos += partLength) < packedLength)
                    {
                        partLength = packed.charAt(pos);
                        continue outer;
                    }
                    packed = "";
                    packedLength = packed.length();
                    partLength = '\u0006';
                    pos = -1;
                }
                key = 10;
                pos++;
                part = packed.substring(pos, pos + partLength);
                stage = 0;
            }
        }
    }


    //--------------------------
    //--  populating combobox --
    //--------------------------

    protected void refreshColumnCombos()
    {
        try
        {
            String tableName = sourceTableCombo.getSelectedString();
            ArrayList<String> columnsNames = projectContext.getSourceDatabase().getColumnNames(tableName);
            sourceValueCombo.setStringArray(columnsNames);
            sourceKeyCombo.setStringArray(columnsNames);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    //---------------------------------
    //--  getting geometry database  --
    //---------------------------------

    protected JdbcDatabase2 getDatabase()
    {
        try
        {
            return RefractionContext.getInstance().getJdbcDatabase();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object detail)
    {
        try
        {
            if(source == sourceTableCombo)
            {
                refreshColumnCombos();
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //-----------------------
    //--  apply transform  --
    //-----------------------

    protected boolean applyMapping()
    {
        try
        {
            //------------------------------------
            //--  checking the selected columns --
            //------------------------------------

            boolean bAttribsCombosHaveErrors;
            String targetFieldName = targetColumnCombo.getSelectedString();
            String keyFieldName = keyColumnCombo.getSelectedString();

            bAttribsCombosHaveErrors = false;

            if(targetFieldName.equalsIgnoreCase(texts[12])
                || targetFieldName.equalsIgnoreCase(texts[9]))
            {
                bAttribsCombosHaveErrors = true;
            }

            if(bAttribsCombosHaveErrors)
            {
                JOptionPane.showMessageDialog(null, texts[15], " ", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            int keyIndex = table.column_indexOfColumn(keyFieldName);
            int targetIndex = table.column_indexOfColumn(targetFieldName);

            //--  mapping key values to rows and ensuring uniqueness  --
            HashMap_Integer keyValues = new HashMap_Integer();
            int r = 0;
            while(r < table.row_count())
            {
                int key = table.getInt(r, keyIndex);
                if(keyValues.containsKey(key))
                {
                    JOptionPane.showMessageDialog(null, texts[10], " ", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                else
                {
                    keyValues.put(key, r);
                }
                r++;
            }

            if(fillCheckBox.isSelected())
            {
                double defaultValue = Tools_Widget.extractDouble(defaultValueField, -9999.0, -1e20d, 1e20d);
                for(r = 0; r < table.row_count(); r++)
                {
                    table.putDouble(r, targetIndex, defaultValue);
                }
            }

            String importTableName = sourceTableCombo.getSelectedString();
            String value1 = sourceKeyCombo.getSelectedString(); //--  key field
            String value2 = sourceValueCombo.getSelectedString();

            String sel = String.format(texts[1], value1, value2, importTableName);
            Table_Abstract t1 = projectContext.getSourceDatabase().queryTable(importTableName, sel, Pecos.UNLIMITED_ROWS);
            int index1 = t1.column_indexOfColumn(value1);
            int index2 = t1.column_indexOfColumn(value2);
            for(int i = 0; i < t1.row_count(); i++)
            {
                int key = t1.getInt(i, index1);
                double value = t1.getDouble(i, index2);
                if(keyValues.containsKey(key))
                {
                    int r1 = keyValues.get(key);
                    table.putDouble(r1, targetIndex, value);
                }
            }


            if(sourceType == GeometryKind.Geometry)
            {
                projectContext.getJdbcDatabase().updateColumnValues(table, targetFieldName);
            }
            if(sourceType == GeometryKind.Import)
            {
                projectContext.getSourceDatabase().updateColumnValues(table, targetFieldName);
            }

        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(e.getSource() == okButton)
            {
                if(applyMapping() == false)
                {
                    return;
                }
                dispose();
            }
            else if(e.getSource() == cancelButton)
            {
                this.dispose();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

}
