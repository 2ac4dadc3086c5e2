package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Refraction.Uphole.Guard;
import com.BrasaLin.Refraction.Uphole.UpholeConfig;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ColumnMappingPanel extends LinearLayoutWidget implements WizardPage , ActionListener , GenericObjectListener.Listener {

    protected UpholeConfig config;

    protected ComboStringListWrapper firstColumnCombo = new ComboStringListWrapper();

    protected ComboStringListWrapper secondColumnCombo = new ComboStringListWrapper();

    protected ComboStringListWrapper thirdColumnCombo = new ComboStringListWrapper();

    protected JTable table  = new JTable();

    protected EditableTableModel tableModel;



    private static final String[] labels;

    // Decodes the packed label strings in two passes, chunk by chunk.
    static {
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        int key = 109;
        boolean secondPass = false;
        while (!packed.isEmpty()) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 61;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 59;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPass) {
                break;
            }
            secondPass = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000e';
            pos = -1;
            key = 90;
        }
        labels = decoded;
    }


    public ColumnMappingPanel(UpholeConfig config) {

        super(LinearLayoutWidget.Direction.Vertical, 3 , null);
        try {
            this.config = config;
            GridLayoutWidget gridWidget = this.createGridLayoutWidget(3 , labels[7], 0);
            int col = 0;
            gridWidget.addSimple(col++ , new JLabel(labels[12]) , firstColumnCombo);
            gridWidget.addSimple(col++ , new JLabel(labels[3]) , secondColumnCombo);
            gridWidget.addSimple(col++ , new JLabel(labels[13]) , thirdColumnCombo);
            refreshChoices();
            firstColumnCombo.addActionListener(this);
            secondColumnCombo.addActionListener(this);
            thirdColumnCombo.addActionListener(this);

            LinearLayoutWidget linearLayout = this.createVertical(3 , labels[2], 0);
            
            table.setGridColor( Color.black );
            table.setShowGrid( true );
            JScrollPane scrollPane = new JScrollPane( table );
            linearLayout.addComponent(scrollPane, 0);
            rebuildTable();

        } catch ( Exception ex ) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshChoices() {
        try {
            firstColumnCombo.setStringArray( config.columnNames );
            secondColumnCombo.setStringArray( config.columnNames );
            thirdColumnCombo.setStringArray( config.columnNames );
        } catch ( Exception ex ) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void rebuildTable() {
        int[] safe = UpholeModelPane.getScratchArray();
        try {
            Table_Memory table = new Table_Memory();
            table.setName(labels[1]);
            int firstTargetCol = table.column_append(labels[11], DataType.Double);
            int secondTargetCol = table.column_append(labels[9], DataType.Double);
            int thirdTargetCol = table.column_append(labels[5], DataType.Double);
            if (config.fileName.length() < 1)
                return;
            if(firstColumnCombo.getSelectedString().length() < 1)
                return;
            if(secondColumnCombo.getSelectedString().length() < 1)
                return;
            if(thirdColumnCombo.getSelectedString().length() < 1)
                return;
            Table_Abstract sourceTable = Guard.readTable( config );
            int sourceFirstColumn = sourceTable.column_indexOfColumn(firstColumnCombo.getSelectedString() );
            int sourceSecondColumn = sourceTable.column_indexOfColumn(secondColumnCombo.getSelectedString() );
            int sourceThirdColumn = sourceTable.column_indexOfColumn(thirdColumnCombo.getSelectedString() );
            fill:
            {
                // Preview at most the first five rows.
                for (int r = 0; r < 5; ++r) {
                    if (safe == null)
                        break fill;
                    if (r < sourceTable.row_count()) {
                        table.row_increment();

                        if (sourceTable.canConvertToDouble(r, sourceFirstColumn)) {
                            double val =sourceTable.getDouble(r, sourceFirstColumn);
                            table.putDouble(r, firstTargetCol, val);
                        }
                        if (sourceTable.canConvertToDouble(r, sourceSecondColumn)) {
                            double val =sourceTable.getDouble(r, sourceSecondColumn);
                            table.putDouble(r, secondTargetCol, val);
                        }
                        if (sourceTable.canConvertToDouble(r, sourceThirdColumn)) {
                            double val = sourceTable.getDouble(r, sourceThirdColumn);
                            table.putDouble(r, thirdTargetCol, val);
                        }
                    }
                }
                tableModel = new EditableTableModel(table);
                this.table.setModel(tableModel);
            }
            EditableTableModel.BoldCellRenderer br = tableModel.createBoldRenderer();
            for (int c = 0; c < this.table.getColumnCount(); ++c) {
                this.table.getColumnModel().getColumn(c).setHeaderRenderer(br);
                if (safe == null)
                    return;
            }
            this.table.repaint();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void replaceSelectedNames() {
        int[] safe = UpholeModelPane.getScratchArray();
        try {
            Iterator<?> iterator = config.columnNames.iterator();
            while (iterator.hasNext()) {
                String s = (String) iterator.next();
                if(safe == null)
                    return;

                if (s.equalsIgnoreCase(firstColumnCombo.getSelectedString())) {
                    config.columnNames.set(config.columnNames.indexOf(s), labels[8]);
                }
                if (s.equalsIgnoreCase(secondColumnCombo.getSelectedString())) {
                    config.columnNames.set(config.columnNames.indexOf(s), labels[0]);
                }
                if (s.equalsIgnoreCase(thirdColumnCombo.getSelectedString())) {
                    config.columnNames.set(config.columnNames.indexOf(s), labels[4]);
                }
            }
        } catch ( Exception ex ) {
            ExceptionMonitor.add(ex);
        }
    }


    @Override
    public void commit() {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() != firstColumnCombo
                    && e.getSource() != secondColumnCombo
                    && e.getSource() != thirdColumnCombo) {
                return;
            }
            rebuildTable();
        } catch ( Exception ex ) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void activate() {
        refreshChoices();
        rebuildTable();
    }

    @Override
    public void prepare() {

    }

    @Override
    public GenericObjectListener getBroadcaster() {
        return null;
    }

    @Override
    public boolean validatePage() {
        try {
            if (!firstColumnCombo.getSelectedString().equalsIgnoreCase(secondColumnCombo.getSelectedString())
                    && !firstColumnCombo.getSelectedString().equalsIgnoreCase(thirdColumnCombo.getSelectedString())
                    && !thirdColumnCombo.getSelectedString().equalsIgnoreCase(secondColumnCombo.getSelectedString())) {
                return true;
            }
            JOptionPane.showMessageDialog(null, labels[10], labels[6], 0);
            return false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public void handleGenericObjectListener(Object source, Object data) {

    }
}
