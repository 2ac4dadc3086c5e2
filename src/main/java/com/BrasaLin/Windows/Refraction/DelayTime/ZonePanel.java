/*
 * Shows each delay-time layer of the project as a table row of number, offset window and velocity.
 * The table is filled at construction. It is filled again on every refresh call, which rereads the
 * configuration from the project context.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeConfig;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** The offset zones of the project's delay-time layers: per layer its offset window and velocity. */
public class ZonePanel extends JPanel implements ApplicationFrame
{
    protected final DefaultTableModel zones = new DefaultTableModel(new Object[] { "Layer", "Min offset", "Max offset", "Velocity" }, 0);

    public ZonePanel()
    {
        super(new BorderLayout());
        add(new JScrollPane(new JTable(zones)), BorderLayout.CENTER);
        refresh();
    }

    /** Shows the layers as they stand. */
    public void refresh()
    {
        try
        {
            // Clearing first lets refresh run again without duplicating rows; layers are numbered
            // from 1 in the first column.
            zones.setRowCount(0);
            DelayTimeConfig layers = RefractionContext.getInstance().getDelayTimeConfig();
            for (int index = 0; index < layers.getLayerCount(); index++)
            {
                DelayTimeConfig.Layer layer = layers.getLayer(index);
                zones.addRow(new Object[] { index + 1, layer.minOffset, layer.maxOffset, layer.velocity });
            }
        }
        catch (Exception ex)
        {
            // A failure while reading keeps the rows added so far.
            ExceptionMonitor.add(ex);
        }
    }
}
