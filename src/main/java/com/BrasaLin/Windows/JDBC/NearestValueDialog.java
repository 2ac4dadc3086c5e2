package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class NearestValueDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {

    protected String tableName;
    protected RefractionContext dataSource;

    protected JButton cancelButton = new JButton(strings[0]);
    protected JButton okButton = new JButton(strings[6]);
    protected ComboStringListWrapper
        columnCombo = new ComboStringListWrapper(),
        targetColumnCombo = new ComboStringListWrapper(),
        xColumnCombo = new ComboStringListWrapper(),
        yColumnCombo = new ComboStringListWrapper();

    public NearestValueDialog(String tableName) {
        try {
            this.tableName = tableName;
            dataSource = RefractionContext.getInstance();
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget columnGrid = mainLayout.createGridLayoutWidget(3, strings[11], 0);
            int row = 0;
            columnGrid.addSimple(row++, new JLabel(strings[17]), xColumnCombo);
            columnGrid.addSimple(row++, new JLabel(strings[10]), yColumnCombo);
            columnGrid.addSimple(row++, new JLabel(strings[4]), targetColumnCombo);
            LinearLayoutWidget valueLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[13], 0);
            valueLayout.addComponent(columnCombo, 0);
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addStretch(10);
            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addStretch(10);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            getContentPane().add(mainLayout,strings[12]);
            getContentPane().add(buttonLayout, strings[8]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            loadComboValues();
            setSize(getSize().width + 200, getSize().height);
            setTitle(strings[7]);
            setLocationRelativeTo(null);

        } catch ( Exception exception ) {
            ExceptionMonitor.add(exception);
        }
    }

    public void showDialog() {
        try {
            try { loadComboValues(); } catch ( Exception exception ) { }
            setVisible(true);
            requestFocus();
        } catch ( Exception exception ) {
            ExceptionMonitor.add(exception);
        }
    }

    protected void loadComboValues() {
        try {
            String sourceName = dataSource.getSourceName();
            ArrayList<String> valueColumns = dataSource.getColumnNames(sourceName, true);
            columnCombo.setStringArray(valueColumns);
            ArrayList<String> tableColumns = dataSource.getJdbcDatabase().getColumnNames(tableName);
            targetColumnCombo.setStringArray(tableColumns);
            xColumnCombo.setStringArray(tableColumns);
            yColumnCombo.setStringArray(tableColumns);
        } catch ( Exception exception ) {
            ExceptionMonitor.add(exception);
        }
    }

    protected JdbcDatabase2 getRefraction() {
        try {
            return RefractionContext.getInstance().getJdbcDatabase();
        } catch ( Exception exception ) {
            ExceptionMonitor.add(exception);
            return null;
        }
    }

    public void handleGenericObjectListener(Object arg1,Object arg2) {

    }

    /**
     * For every row of the table, writes the value of the nearest shot or
     * receiver point (by x/y distance) into the target column.
     */
    protected boolean assignNearestValues() {
        try {
            String
                valueColumn = columnCombo.getSelectedString(),
                targetColumn = targetColumnCombo.getSelectedString(),
                xColumn = xColumnCombo.getSelectedString(),
                yColumn = yColumnCombo.getSelectedString();
            String sqlQuery = String.format(
                strings[1], xColumn, yColumn, targetColumn,
                tableName + strings[2],
                tableName);
            Table_Abstract localTable = dataSource.getJdbcDatabase().queryTable(tableName, sqlQuery, Pecos.UNLIMITED_ROWS);
            int xIndex = localTable.column_indexOfColumn(xColumn);
            int yIndex = localTable.column_indexOfColumn(yColumn);
            int targetIndex = localTable.column_indexOfColumn(targetColumn);
            Table_Abstract shotTable = dataSource.shotTable();
            int shotXIndex = shotTable.column_indexOfColumn(strings[15]);
            int shotYIndex = shotTable.column_indexOfColumn(strings[14]);
            int shotValueIndex = shotTable.column_indexOfColumn(valueColumn);
            shotTable.column_indexOfColumn(strings[16]);
            Table_Abstract receiverTable = dataSource.receiverTable();
            int receiverXIndex = receiverTable.column_indexOfColumn(strings[9]);
            int receiverYIndex = receiverTable.column_indexOfColumn(strings[3]);
            int receiverValueIndex = receiverTable.column_indexOfColumn(valueColumn);
            receiverTable.column_indexOfColumn(strings[5]);
            for ( int row = 0; row < localTable.row_count(); ++row ) {
                double nearestValue = 0.0;
                double nearestDistance = 1.0E50;
                double x = localTable.getDouble(row, xIndex);
                double y = localTable.getDouble(row, yIndex);
                for ( int shotRow = 0; shotRow < shotTable.row_count(); ++shotRow ) {
                    double dx = x - shotTable.getDouble(shotRow, shotXIndex);
                    double dy = y - shotTable.getDouble(shotRow, shotYIndex);
                    double distance = dx * dx + dy * dy;
                    if ( distance < nearestDistance ) {
                        nearestDistance = distance;
                        nearestValue = shotTable.getDouble(shotRow, shotValueIndex);
                    }
                }
                for ( int receiverRow = 0; receiverRow < receiverTable.row_count(); ++receiverRow ) {
                    double dx = x - receiverTable.getDouble(receiverRow, receiverXIndex);
                    double dy = y - receiverTable.getDouble(receiverRow, receiverYIndex);
                    double distance = dx * dx + dy * dy;
                    if ( distance < nearestDistance ) {
                        nearestDistance = distance;
                        nearestValue = receiverTable.getDouble(receiverRow, receiverValueIndex);
                    }
                }
                localTable.putDouble(row, targetIndex, nearestValue);
            }
            dataSource.getJdbcDatabase().updateColumnValues(localTable, targetColumn);
            return true;
        } catch ( Exception e ) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if ( actionEvent.getSource() == okButton ) {
                if ( !assignNearestValues() ) return;
                dispose();
            } else if ( actionEvent.getSource() == cancelButton ) {
                dispose();
            }
        } catch ( Exception exception ) {
            ExceptionMonitor.add(exception);
        }
    }

    private static final String[] strings;

    // Decodes the dialog's string table.
    static {
        String[] decoded = new String[18];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        outer:
        while ( !encoded.isEmpty() ) {
            int key = 89;
            String chunk = encoded.substring(++pos,pos + chunkLength);
            int mode = -1;
            while ( true ) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while ( index < chars.length ) {
                    int salt;
                    switch ( index % 7 ) {
                        case 0: { salt = 62; break; }
                        case 1: { salt = 113; break;}
                        case 2: { salt = 75; break; }
                        case 3: { salt = 19; break; }
                        case 4: { salt = 127; break;}
                        case 5: { salt = 27; break; }
                        default: {  salt = 39; break; }
                    }
                    chars[index] = (char)(chars[index] ^ (key ^ salt));
                    ++index;
                }
                String value = new String(chars).intern();
                switch ( mode ) {
                    case 0: {
                        decoded[count++] = value;
                        pos += chunkLength;
                        if ( pos >= length ) break outer;
                        chunkLength = encoded.charAt(pos);
                        break;
                    }
                    default: {
                        decoded[count++] = value;
                        pos += chunkLength;
                        if ( pos < length ) {
                            chunkLength = encoded.charAt(pos);
                            continue outer;
                        }
                        encoded = "";
                        length = "".length();
                        chunkLength = '\u0006';
                        pos = -1;
                        break;
                    }
                }
                key = 104;
                chunk = encoded.substring(++pos,pos + chunkLength);
                mode = 0;
            }
        }
        strings = decoded;
    }

}
