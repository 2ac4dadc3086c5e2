/*
 * Stacks up to maxPanels plot panels vertically inside a null-layout JPanel and shows only the
 * first visibleCount of them. Each panel carries its own velocity-grid layer and cursor marker.
 * The constructor builds every panel up front, so later calls only change visibility and bounds.
 * Whenever the component is resized or setVisibleCount is called, layoutPanels splits the current
 * height evenly among the shown panels. The lists series, panels and markers are filled together,
 * so index n in each one refers to the same plot.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.CursorView;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel3.TomogramPainter;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * This just keeps a set of plot panels all right next to each other,
 * with proportional vertical locations and so forth.
 */
public class MultiPlotPanel extends JPanel implements ComponentListener {
    /**
     * Any value may be stored here, because layoutPanels clamps it to 1..panels.size() each time
     * it runs.
     */
    public int visibleCount; // the top N panels are displayed, default is 1
    public ArrayList<VelocityGridLayer> series;
    public ArrayList<PlotPanel> panels;
    public ArrayList<CursorView> markers;

    public MultiPlotPanel(int maxPanels) {
        visibleCount = 1;
        series = new ArrayList<VelocityGridLayer>();
        panels = new ArrayList<PlotPanel>();
        markers = new ArrayList<CursorView>();
        try {
            // Without a layout manager, the setBounds calls in layoutPanels are the only thing
            // that positions the child panels.
            setLayout(null);
            for (int n = 0; n < maxPanels; n++) {
                VelocityGridLayer V = new VelocityGridLayer(null);
                // Each layer is tagged with its position n in the stack.
                V.invalidIndex = n;
                PlotPanel panel = new PlotPanel(false);
                CursorView cursor = new CursorView();
                markers.add(cursor);
                panel.getPlotCanvas().addPaintable(V, TomogramPainter.ID_BASE);
                panel.getPlotCanvas().addPaintable(markers.get(n), -9999);
                // Panels 0 to 4 get red, blue, magenta, yellow and cyan; any panel from index 5 on
                // stays black. The panel background is a lightened shade of the same color.
                Color c = Color.BLACK;
                if (n == 0) {
                    c = Color.RED;
                }
                if (n == 1) {
                    c = Color.BLUE;
                }
                if (n == 2) {
                    c = Color.MAGENTA;
                }
                if (n == 3) {
                    c = Color.YELLOW;
                }
                if (n == 4) {
                    c = Color.CYAN;
                }
                V.lineColor = c;
                Color lightBack = StrokeStyles.lighten(c);
                panel.setBackgroundColor(lightBack);
                panels.add(panel);
                series.add(V);
                add(panel);
            }
            // Listening to its own resize events keeps the stacked panels matched to the
            // container's current size.
            addComponentListener(this);
            // Runs while the panel may still have zero size; the first componentResized event lays
            // the panels out again at the real size.
            layoutPanels();
        } catch (Exception ex) {
            ExceptionMonitor.add (ex);
        }
    }

    public void setAllHighlighted(boolean isSel) {
        try {
            // Loops over markers, which was filled alongside panels, so index k refers to the same
            // plot in both lists. Each canvas is refreshed so the change shows at once.
            for (int k = 0; k < markers.size(); k++) {
                markers.get(k).selected = isSel;
                panels.get(k).getPlotCanvas().refresh();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        try {
            layoutPanels();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Splits the height by integer division. For example, height 600 with 4 visible panels gives
     * dV 150 and tops 0, 150, 300 and 450; with height 603 the remaining 3 pixels at the bottom
     * stay uncovered.
     */
    public void layoutPanels() {
        try {
            // Distribute the vertical space between the plots
            int cx = getSize().width;
            int cy = getSize().height;

            visibleCount = Math.max(1, visibleCount);
            // With no panels the count becomes 0, and the division below throws
            // ArithmeticException, which the catch block logs.
            visibleCount = Math.min(visibleCount, panels.size());
            int numV = visibleCount;
            int dV = cy / numV;

            int top = 0; // increasing moves down the panel
            for (int n = 0; n < panels.size(); n++) {
                PlotPanel panel = panels.get(n);
                // Hidden panels keep whatever bounds they last had; only the visible ones are
                // repositioned below.
                panel.setVisible(n < visibleCount);
            }
            for (int n = 0; n < numV; n++) {
                PlotPanel panel = panels.get(n);
                panel.setBounds(0, top, cx, dV);
                top += dV;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void setVisibleCount(int newCount) {
        try {
            // Stored unclamped; layoutPanels clamps it before using it.
            visibleCount = newCount;
            layoutPanels();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
