/*
 * A JPanel with a GridBagLayout that places child components by row and column with the same inset
 * on every side. Every placement goes through the seven-argument addComponent, which builds the
 * GridBagConstraints. There, x and y are row and column, wx and wy are the vertical and horizontal
 * weights, and width and height are row and column spans. The create methods build a label, text
 * field or button, place it and return it. The addSimple overloads lay out one row of components
 * from column 0 rightwards. Errors are logged through ExceptionMonitor: the add and create methods
 * rethrow them, while addSimple and the constructors swallow them.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GridLayoutWidget extends JPanel {

    /**
     * Inset in pixels on all four sides of each component. The constructors clamp it to at least
     * 0.
     */
    protected int margin = 2;
    protected GridBagLayout gridLayout = new GridBagLayout();

    /**
     * No border is set here; the titled constructor adds one.
     */
    public GridLayoutWidget (int border) {
        super();

        try {
            margin = Math.max(0, border);
            this.setLayout(gridLayout);

        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    /**
     * A null title gives a raised bevel border instead of a titled one.
     */
    public GridLayoutWidget(int border, String title) {
        super();

        try {
            margin = Math.max(0, border);

            if (title == null) {
                this.setBorder(BorderFactory.createRaisedBevelBorder());

            }else {
                this.setBorder(BorderFactory.createTitledBorder(title));
            }

            this.setLayout(gridLayout);

        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    /**
     * Places the label at row x, column y with zero weights and a one-cell span.
     */
    public JLabel createLabel(String label, int x, int y) throws Exception {
        try {
            return this.createLabel(label, x, y, 0, 0, 1, 1);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }

    public JLabel createLabel(String label, int x, int y, double wx, double wy, int width, int height) throws Exception {
        try {
            JLabel lp = new JLabel(label);
            this.addComponent(lp, x, y, wx, wy, width, height);
            return lp;
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * fillMode is passed to JLabel as its horizontal alignment, for example SwingConstants.RIGHT.
     * The label gets zero weights and one cell.
     */
    public JLabel createLabel(String label, int x, int y, int align, int fillMode) throws Exception {

        try {
            JLabel lp = new JLabel(label, fillMode);
            this.addComponent(lp, x, y, 0, 0, 1, 1);
            return lp;
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }

    public JTextField createTextField(String text, int x, int y, double wx, double wy, int width, int height) throws Exception {
        try {
            JTextField tt = new JTextField(text);
            this.addComponent(tt, x, y, wx, wy, width, height);
            return tt;
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * A null listener gives a button with no action attached. It is placed with zero weights in
     * one cell.
     */
    public JButton createButton(String label, java.awt.event.ActionListener listener, int x, int y) throws Exception {
        try {
            JButton b = new JButton(label);
            if (listener != null) {
                b.addActionListener(listener);
            }
            this.addComponent(b, x, y);
            return b;
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void addComponent(java.awt.Component c, int x, int y) throws Exception {
        try {
            this.addComponent(c, x, y, 0, 0, 1, 1);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * f1 in column 0 takes no extra width. f2 in column 1 has horizontal weight 9, so it takes all
     * the spare width of the row.
     */
    public void addSimple(int r, java.awt.Component f1, java.awt.Component f2) {
        try {
            this.addComponent(f1, r, 0, 0, 0);
            this.addComponent(f2, r, 1, 0, 9);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    public void addSimple(int r, java.awt.Component f1, java.awt.Component f2, java.awt.Component f3) {
        try {
            this.addComponent(f1, r, 0, 0, 0);
            this.addComponent(f2, r, 1, 0, 9);
            this.addComponent(f3, r, 2, 0, 9);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    /**
     * Each m is the horizontal weight of its column. GridBagLayout shares spare width in
     * proportion, so 1, 2, 1 gives column 1 half of it.
     */
    public void addSimple(int r, java.awt.Component f1, java.awt.Component f2, java.awt.Component f3, int m1, int m2, int m3  ) {
        try {
            this.addComponent(f1, r, 0, 0, m1);
            this.addComponent(f2, r, 1, 0, m2);
            this.addComponent(f3, r, 2, 0, m3);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    /**
     * All four columns get weight 9, so spare width is split evenly among them.
     */
    public void addSimple(int r, java.awt.Component f1, java.awt.Component f2, java.awt.Component f3, java.awt.Component f4){
        try {
            this.addComponent(f1, r, 0, 0, 9);
            this.addComponent(f2, r, 1, 0, 9);
            this.addComponent(f3, r, 2, 0, 9);
            this.addComponent(f4, r, 3, 0, 9);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    public void addSimple(int r, java.awt.Component f1, java.awt.Component f2, java.awt.Component f3, java.awt.Component f4, java.awt.Component f5) {
        try {
            this.addComponent(f1, r, 0, 0, 9);
            this.addComponent(f2, r, 1, 0, 9);
            this.addComponent(f3, r, 2, 0, 9);
            this.addComponent(f4, r, 3, 0, 9);
            this.addComponent(f5, r, 4, 0, 9);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    /**
     * Same row layout as the four-component form, but with a caller-chosen horizontal weight per
     * column instead of 9.
     */
    public void addSimple(int r, java.awt.Component f1, java.awt.Component f2, java.awt.Component f3, java.awt.Component f4, int m1, int m2, int m3, int m4) {
        try {
            this.addComponent(f1, r, 0, 0, m1);
            this.addComponent(f2, r, 1, 0, m2);
            this.addComponent(f3, r, 2, 0, m3);
            this.addComponent(f4, r, 3, 0, m4);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    public void addSimple(int r, java.awt.Component f1, java.awt.Component f2, java.awt.Component f3, java.awt.Component f4, java.awt.Component f5, int m1, int m2, int m3, int m4, int m5) {
        try {
            this.addComponent(f1, r, 0, 0, m1);
            this.addComponent(f2, r, 1, 0, m2);
            this.addComponent(f3, r, 2, 0, m3);
            this.addComponent(f4, r, 3, 0, m4);
            this.addComponent(f5, r, 4, 0, m5);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    public void addSimple(int r, java.awt.Component f1, java.awt.Component f2, java.awt.Component f3, java.awt.Component f4, java.awt.Component f5, java.awt.Component f6) {
        try {
            this.addComponent(f1, r, 0, 0, 9);
            this.addComponent(f2, r, 1, 0, 9);
            this.addComponent(f3, r, 2, 0, 9);
            this.addComponent(f4, r, 3, 0, 9);
            this.addComponent(f5, r, 4, 0, 9);
            this.addComponent(f6, r, 5, 0, 9);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }



    /**
     * Six-column form with per-column horizontal weights. A weight of 0 keeps that column at its
     * preferred width.
     */
    public void addSimple(int r, java.awt.Component f1, java.awt.Component f2, java.awt.Component f3, java.awt.Component f4, java.awt.Component f5, java.awt.Component f6, int m1, int m2, int m3, int m4, int m5, int m6) {
        try {
            this.addComponent(f1, r, 0, 0, m1);
            this.addComponent(f2, r, 1, 0, m2);
            this.addComponent(f3, r, 2, 0, m3);
            this.addComponent(f4, r, 3, 0, m4);
            this.addComponent(f5, r, 4, 0, m5);
            this.addComponent(f6, r, 5, 0, m6);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    /**
     * Keeps a one-cell span. addSimple calls this with wx 0, so only the horizontal weight varies
     * along a row.
     */
    public void addComponent(java.awt.Component c, int x, int y, double wx, double wy) throws Exception {

        try {
            this.addComponent(c, x, y, wx, wy, 1, 1);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * x and y are row and column: x goes to gridy and y to gridx, so addComponent(c, 2, 0) puts c
     * in the third row, first column. Likewise wx is the vertical weight and wy the horizontal
     * one, and width spans rows while height spans columns.
     */
    public void addComponent(java.awt.Component c, int x, int y, double wx, double wy, int width, int height) throws Exception {

        try {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = y;
            gbc.gridy = x;

            // Negative weights are raised to 0 and spans below 1 to 1, so callers may pass 0 for a
            // single cell.
            gbc.weightx = Math.max(wy,0);
            gbc.weighty = Math.max(wx, 0);
            gbc.anchor = GridBagConstraints.CENTER;
            // BOTH stretches each component over its whole cell, minus the insets.
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridheight = Math.max(width, 1);
            gbc.gridwidth = Math.max(height, 1);
            gbc.insets = new Insets(Math.max(margin, 0),Math.max(margin, 0),Math.max(margin, 0),Math.max(margin, 0));
            // Constraints are registered before add, so the layout already has them when the
            // component joins the panel.
            gridLayout.setConstraints(c, gbc);
            this.add(c);
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }


}
