/*
 * Builds a tab with a Load button and a status label in one row above a stretch. Pressing Load
 * calls load on the ShapeLayer given at construction. The label then reports the outcome: node and
 * shape counts in blue on success, or a fixed message in red on failure.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.ShapeLayer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The details tab of a shape geometry project: builds the layer's nodes and shapes from the
 * node and element tables loaded in the other tabs and tells how many it holds.
 */
public class GeometryDetailsTab extends LinearLayoutWidget implements ActionListener
{
    protected ShapeLayer geometry;
    protected JButton loadButton;
    protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);

    public GeometryDetailsTab(ShapeLayer geometry)
    {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);
        try
        {
            this.geometry = geometry;
            LinearLayoutWidget row = createHorizontal(0, null, 0);
            loadButton = row.createButton("Load", this, 0);
            row.addComponent(statusLabel, 10);
            addStretch(10);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Events from any other source are ignored, so only the Load button starts a load.
            if (e.getSource() != loadButton)
                return;
            if (geometry.load())
            {
                // Counts are read after load returns true; e.g. 120 nodes and 40 shapes read "120
                // nodes, 40 shapes".
                statusLabel.setText(geometry.nodes.size() + " nodes, " + geometry.shapes.size() + " shapes");
                statusLabel.setForeground(Color.blue);
            }
            else
            {
                statusLabel.setText("The node and element tables do not load");
                statusLabel.setForeground(Color.red);
            }
        }
        catch (Exception ex)
        {
            // An exception from load leaves the label with its earlier text and color.
            ExceptionMonitor.add(ex);
        }
    }
}
