/*
 * Wraps a DelayTimeConfig's layers in a JTable through LayerTableModel, which reads and writes the
 * config directly instead of holding a copy. A cell edit changes a layer, broadcasts the config to
 * its listeners and refreshes the table. commitEdits and release end or drop a pending cell edit,
 * and reloadTable redraws after outside changes.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeConfig;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The editable table of the delay-time layers of a configuration: one row per layer (minimum offset, maximum offset,
 * velocity) and, while there is room for another layer, an empty last row that adds one when edited.
 * Edits go straight into the configuration, which tells its listeners.
 */
public class DelayTimeMode extends JPanel
{
    /** Whose layers the view edits: those the picks are scanned with, or those of the traces. */
    public enum DelayTimeViewOwner { Picks, Traces }

    protected static final String[] COLUMNS = { "Min offset", "Max offset", "Velocity" };

    protected final DelayTimeConfig config;
    protected final DelayTimeViewOwner owner;
    protected final LayerTableModel tableModel = new LayerTableModel();
    protected final JTable table = new JTable(tableModel);

    public DelayTimeMode(DelayTimeConfig config, DelayTimeViewOwner owner)
    {
        super(new BorderLayout());
        this.config = config;
        this.owner = owner;
        table.setRowHeight(22);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** Shows the configuration's layers again, after it was loaded or changed outside the table. */
    public void reloadTable()
    {
        tableModel.fireTableDataChanged();
    }

    /** Ends a cell edit in progress, so that its value reaches the configuration. */
    public void commitEdits()
    {
        // stopCellEditing passes the typed value to setValueAt; call this before reading the
        // config, or a value still in the editor is missing from it.
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
    }

    /** Drops a cell edit in progress when the view is closed. */
    public void release()
    {
        if (table.isEditing()) table.getCellEditor().cancelCellEditing();
    }

    protected class LayerTableModel extends AbstractTableModel
    {
        public int getRowCount()
        {
            int count = config.getLayerCount();
            // One spare row while below MAX_LAYERS: with 2 layers and room left, 3 rows show; at
            // the limit no spare row is added.
            return count < DelayTimeConfig.MAX_LAYERS ? count + 1 : count;
        }

        public int getColumnCount() { return COLUMNS.length; }

        @Override
        public String getColumnName(int column) { return COLUMNS[column]; }

        /**
         * Double makes JTable use its number editor, so edited values arrive as Number.
         */
        @Override
        public Class<?> getColumnClass(int column) { return Double.class; }

        @Override
        public boolean isCellEditable(int row, int column) { return true; }

        public Object getValueAt(int row, int column)
        {
            // The spare row shows empty cells.
            if (row >= config.getLayerCount()) return null;
            DelayTimeConfig.Layer layer = config.getLayer(row);
            return column == 0 ? layer.minOffset : column == 1 ? layer.maxOffset : layer.velocity;
        }

        @Override
        public void setValueAt(Object value, int row, int column)
        {
            try
            {
                // Anything but a number, null included, is ignored and the layer keeps its value.
                if (!(value instanceof Number)) return;
                double v = ((Number) value).doubleValue();
                if (row >= config.getLayerCount())
                {
                    // A layer added from the spare row starts where the previous one ends, with
                    // both offsets at that maximum and velocity 0, before the edited column
                    // overwrites one of them: a previous max of 300 with velocity 2000 typed gives
                    // (300, 300, 2000).
                    double start = row > 0 ? config.getLayer(row - 1).maxOffset : 0.0;
                    config.addLayer(start, start, 0.0);
                    // Points the edit at the added layer, the last one in the config.
                    row = config.getLayerCount() - 1;
                }
                DelayTimeConfig.Layer layer = config.getLayer(row);
                if (column == 0) layer.minOffset = v;
                else if (column == 1) layer.maxOffset = v;
                else layer.velocity = v;
                config.broadcast(config, null);
                // Refreshes all rows, so the spare row moves down after a layer is added.
                fireTableDataChanged();
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }
}
