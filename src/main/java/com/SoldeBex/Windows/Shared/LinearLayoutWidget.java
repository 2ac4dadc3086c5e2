/*
 * Builds Swing forms out of nested line panels. Each factory method creates a widget, attaches the
 * optional listener, and adds it through addComponent, which passes the stretch as the add
 * constraint. The inner Layout receives that constraint in addLayoutComponent and keeps it in a
 * per-component map, which layoutContainer reads back when it shares out room. Rows such as
 * label-and-field pairs are themselves horizontal LinearLayoutWidgets added with stretch 0, so a
 * form grows as a tree of these panels.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;

/**
 * A panel that lines its components up in one direction, one after the other, with a fixed
 * spacing between them. Each component has a stretch: the room left over in the layout's
 * direction is shared between the components in proportion to their stretch (a component of
 * stretch 0 keeps its preferred size). Across the direction a component fills the panel, up to
 * its maximum size. addStretch adds an empty, stretchable gap.
 **/
public class LinearLayoutWidget extends JPanel {

    public enum Direction { Vertical, Horizontal }

    /**
     * Layout reads this on every measure and layout call, so it decides both the main axis and
     * which side of a Dimension counts as along or across.
     */
    protected Direction direction;
    /**
     * Pixels between neighbouring visible components, never negative; the createSub methods and
     * addHorzPair also give it to the rows they build.
     */
    protected int spacing;

    public static LinearLayoutWidget vert(int spacing, String title) {
        return new LinearLayoutWidget(Direction.Vertical, spacing, title);
    }

    public static LinearLayoutWidget horz(int spacing, String title) {
        return new LinearLayoutWidget(Direction.Horizontal, spacing, title);
    }

    public LinearLayoutWidget(Direction direction, int spacing, String title) {
        super();
        // A null direction falls back to vertical and a negative spacing to 0, so the layout never
        // sees either.
        this.direction = (direction == null) ? Direction.Vertical : direction;
        this.spacing = Math.max(0, spacing);
        if (title != null) {
            this.setBorder(BorderFactory.createTitledBorder(title));
        }
        // Layout is an inner class that reads direction and spacing from this panel each time it
        // runs, so one instance serves only this panel.
        this.setLayout(new Layout());
    }

    public Direction getDirection() {
        return direction;
    }

    /** Adds the component at the end of the line, with the given stretch. */
    public void addComponent(Component c, int stretch) {
        // The boxed stretch travels as the add constraint and is stored by
        // Layout.addLayoutComponent; a negative stretch is stored as 0.
        this.add(c, Integer.valueOf(Math.max(0, stretch)));
    }

    /** Adds an empty gap that takes a share of the left-over room. */
    public void addStretch(int stretch) {
        // Minimum and preferred size 0 with an unbounded maximum: the gap takes nothing until
        // there is room to share, and then it is never capped. For example, addStretch(1) after
        // fixed-size buttons pushes them to the start of the line; with stretch 0 it takes no room
        // at all.
        JLabel gap = new JLabel();
        gap.setMinimumSize(new Dimension(0, 0));
        gap.setPreferredSize(new Dimension(0, 0));
        gap.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        this.addComponent(gap, stretch);
    }

    /** Adds a fixed gap of the given size in the layout's direction. */
    public JLabel createGapLabel(int size) {
        JLabel gap = new JLabel();
        // The same size for minimum, preferred and maximum keeps the gap from growing or
        // shrinking; its across size of 0 also gives it zero width across the line.
        Dimension d = (direction == Direction.Vertical) ? new Dimension(0, size) : new Dimension(size, 0);
        gap.setMinimumSize(d);
        gap.setPreferredSize(d);
        gap.setMaximumSize(d);
        this.addComponent(gap, 0);
        return gap;
    }

    public JLabel createLabel(String text, int alignment, int stretch) {
        JLabel label = new JLabel(text, alignment);
        this.addComponent(label, stretch);
        return label;
    }

    public JButton createButton(String text, ActionListener listener, int stretch) {
        JButton button = new JButton(text);
        if (listener != null) {
            button.addActionListener(listener);
        }
        this.addComponent(button, stretch);
        return button;
    }

    public JTextField createTextField(String text, ActionListener listener, int stretch) {
        JTextField field = new JTextField(text);
        if (listener != null) {
            field.addActionListener(listener);
        }
        this.addComponent(field, stretch);
        return field;
    }

    public JCheckBox createCheckBox(String text, int stretch, ItemListener listener) {
        JCheckBox box = new JCheckBox(text);
        if (listener != null) {
            box.addItemListener(listener);
        }
        this.addComponent(box, stretch);
        return box;
    }

    /**
     * Adds a row holding a label and a text field. The listener, if any, is told when the text
     * is entered or the field loses the focus.
     **/
    public JTextField createSubTextField(String label, String text, final IParameterWidgetListener listener) {
        // The row goes in with stretch 0, so it keeps its preferred size along this panel. Inside
        // the row, the field's stretch of 10 against the label's 0 gives the field all of the
        // row's left-over width.
        LinearLayoutWidget row = this.createHorizontal(spacing, null, 0);
        row.addComponent(new JLabel(label), 0);
        final JTextField field = new JTextField(text);
        row.addComponent(field, 10);
        if (listener != null) {
            // Both Enter and focus loss call the listener, so an edit confirmed with Enter and
            // then left reports the same field twice.
            field.addActionListener(e -> listener.handleParameterWidgetChanged(field));
            field.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    listener.handleParameterWidgetChanged(field);
                }
            });
        }
        return field;
    }

    /** Adds a row holding a label and an (empty) combo box. */
    public JComboBox<String> createSubComboBox(String label, ItemListener listener) {
        LinearLayoutWidget row = this.createHorizontal(spacing, null, 0);
        row.addComponent(new JLabel(label), 0);
        JComboBox<String> combo = new JComboBox<String>();
        if (listener != null) {
            // The listener is attached while the combo is still empty, so item events raised as
            // the caller fills it also reach the listener.
            combo.addItemListener(listener);
        }
        row.addComponent(combo, 10);
        return combo;
    }

    /** Adds a row holding the two components with their stretches. */
    public LinearLayoutWidget addHorzPair(Component first, int firstStretch, Component second, int secondStretch) {
        LinearLayoutWidget row = this.createHorizontal(spacing, null, 0);
        row.addComponent(first, firstStretch);
        row.addComponent(second, secondStretch);
        return row;
    }

    public LinearLayoutWidget createLinearLayoutWidget(Direction direction, int spacing, String title, int stretch) {
        // The child gets its own spacing and optional title border; the stretch given here only
        // decides how the child shares room inside this panel.
        LinearLayoutWidget child = new LinearLayoutWidget(direction, spacing, title);
        this.addComponent(child, stretch);
        return child;
    }

    public LinearLayoutWidget createVertical(int spacing, String title, int stretch) {
        return this.createLinearLayoutWidget(Direction.Vertical, spacing, title, stretch);
    }

    public LinearLayoutWidget createHorizontal(int spacing, String title, int stretch) {
        return this.createLinearLayoutWidget(Direction.Horizontal, spacing, title, stretch);
    }

    public GridLayoutWidget createGridLayoutWidget(int border, String title, int stretch) {
        GridLayoutWidget grid = new GridLayoutWidget(border, title);
        this.addComponent(grid, stretch);
        return grid;
    }

    public GridLayoutWidget createGridLayoutWidget(int border, int stretch) {
        GridLayoutWidget grid = new GridLayoutWidget(border);
        this.addComponent(grid, stretch);
        return grid;
    }

    /** The layout: components in line, left-over room shared by stretch. */
    protected class Layout implements LayoutManager2 {

        /**
         * Stretch per component, filled on add and cleared on remove; a component missing from the
         * map counts as stretch 0 through stretchOf.
         */
        protected final HashMap<Component, Integer> stretches = new HashMap<Component, Integer>();

        protected boolean vertical() {
            return direction == Direction.Vertical;
        }

        protected int along(Dimension d) {
            return vertical() ? d.height : d.width;
        }

        protected int across(Dimension d) {
            return vertical() ? d.width : d.height;
        }

        protected int stretchOf(Component c) {
            Integer s = stretches.get(c);
            return (s == null) ? 0 : s.intValue();
        }

        @Override
        public void addLayoutComponent(Component comp, Object constraints) {
            // Any constraint that is not an Integer, including the null that a plain add(c)
            // passes, stores stretch 0.
            stretches.put(comp, (constraints instanceof Integer) ? (Integer) constraints : Integer.valueOf(0));
        }

        @Override
        public void addLayoutComponent(String name, Component comp) {
            stretches.put(comp, Integer.valueOf(0));
        }

        @Override
        public void removeLayoutComponent(Component comp) {
            stretches.remove(comp);
        }

        /**
         * kind 0 sums minimum sizes and any other kind sums preferred sizes; hidden components are
         * skipped. Along the line the sizes and gaps add up, across it the largest size wins, and
         * insets are added on both axes. Example: vertical, heights 20 and 30, widths 100 and 80,
         * spacing 5, no insets gives width 100 and height 20+30+5 = 55.
         */
        protected Dimension size(Container parent, int kind) {
            int a = 0, b = 0, n = 0;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = (kind == 0) ? c.getMinimumSize() : c.getPreferredSize();
                a += along(d);
                b = Math.max(b, across(d));
                n++;
            }
            // There are n-1 gaps for n visible components and none when n is 0, so an empty panel
            // measures only its insets.
            a += Math.max(0, n - 1) * spacing;
            Insets in = parent.getInsets();
            return vertical() ? new Dimension(b + in.left + in.right, a + in.top + in.bottom)
                : new Dimension(a + in.left + in.right, b + in.top + in.bottom);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return size(parent, 0);
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return size(parent, 1);
        }

        @Override
        public Dimension maximumLayoutSize(Container target) {
            // The panel may grow without bound; each child is still limited by its own maximum
            // size.
            return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
        }

        @Override
        public float getLayoutAlignmentX(Container target) {
            return 0.5f;
        }

        @Override
        public float getLayoutAlignmentY(Container target) {
            return 0.5f;
        }

        @Override
        public void invalidateLayout(Container target) {
        }

        @Override
        public void layoutContainer(Container parent) {
            Insets in = parent.getInsets();
            int lengthAlong = vertical() ? parent.getHeight() - in.top - in.bottom : parent.getWidth() - in.left - in.right;
            int lengthAcross = vertical() ? parent.getWidth() - in.left - in.right : parent.getHeight() - in.top - in.bottom;

            // The first pass counts the visible components; the second records each one's
            // preferred size along the line and adds up the used length and total stretch. Hidden
            // components get no bounds and no spacing.
            Component[] all = parent.getComponents();
            int count = 0;
            for (Component c : all) {
                if (c.isVisible()) {
                    count++;
                }
            }
            Component[] comps = new Component[count];
            int[] sizes = new int[count];
            int k = 0;
            int used = 0;
            int totalStretch = 0;
            for (Component c : all) {
                if (!c.isVisible()) {
                    continue;
                }
                comps[k] = c;
                sizes[k] = along(c.getPreferredSize());
                used += sizes[k];
                totalStretch += stretchOf(c);
                k++;
            }
            // free is the room beyond the preferred sizes and gaps: positive means grow, negative
            // means shrink.
            int free = lengthAlong - used - Math.max(0, count - 1) * spacing;

            // With a total stretch of 0, the extra room stays empty after the last component.
            if (free > 0 && totalStretch > 0) {
                // share the room by stretch, no component past its maximum size
                boolean[] capped = new boolean[count];
                // Each pass shares free among the uncapped stretchable components in proportion to
                // their stretch, and any component that reaches its maximum is capped. Example:
                // free 100, stretches 1 and 3, the second with only 30 px of room left: the first
                // pass gives 25 and 30 and caps the second; the second pass gives the remaining 45
                // to the first, which ends 70 px larger.
                while (free > 0) {
                    int stretchLeft = 0;
                    int last = -1;
                    for (int i = 0; i < count; i++) {
                        if (!capped[i] && stretchOf(comps[i]) > 0) {
                            stretchLeft += stretchOf(comps[i]);
                            last = i;
                        }
                    }
                    // All stretchable components are capped, so the room that is left stays empty.
                    if (last < 0) {
                        break;
                    }
                    int given = 0;
                    boolean cappedNow = false;
                    for (int i = 0; i < count; i++) {
                        int s = stretchOf(comps[i]);
                        if (capped[i] || s == 0) {
                            continue;
                        }
                        // The long product avoids int overflow, and the division rounds down, so
                        // one pass never hands out more than free.
                        int extra = (int) ((long) free * s / stretchLeft);
                        int room = Math.max(0, along(comps[i].getMaximumSize()) - sizes[i]);
                        // A component with no room left (room 0) is capped at once. Every pass
                        // that caps something removes at least one component, so the loop ends
                        // after at most count passes.
                        if (extra >= room) {
                            extra = room;
                            capped[i] = true;
                            cappedNow = true;
                        }
                        sizes[i] += extra;
                        given += extra;
                    }
                    free -= given;
                    // When nobody was capped in this pass, the rounding remainder goes to the last
                    // stretchable component and the loop ends. Example: free 10 with three
                    // stretches of 1 gives 3, 3 and 4.
                    if (!cappedNow) {
                        sizes[last] += free;
                        free = 0;
                    }
                }
            } else if (free < 0) {
                // shrink toward the minimum sizes
                int shrinkable = 0;
                // shrinkable is how far all components together can go below their preferred size
                // before reaching their minimum.
                for (int i = 0; i < count; i++) {
                    shrinkable += Math.max(0, sizes[i] - along(comps[i].getMinimumSize()));
                }
                if (shrinkable > 0) {
                    // cut never exceeds shrinkable, so no component goes under its minimum; if
                    // that is not enough, the line runs past the panel's end. Example: free -30
                    // with slacks 20 and 40 gives cuts of 10 and 20.
                    int cut = Math.min(-free, shrinkable);
                    for (int i = 0; i < count; i++) {
                        int s = Math.max(0, sizes[i] - along(comps[i].getMinimumSize()));
                        sizes[i] -= (int) ((long) cut * s / shrinkable);
                    }
                }
            }

            int pos = vertical() ? in.top : in.left;
            for (int i = 0; i < count; i++) {
                Component c = comps[i];
                // Across the line a component fills the panel up to its maximum size; a narrower
                // one is centred in a horizontal line and placed at the left inset in a vertical
                // one.
                int wide = Math.max(0, Math.min(lengthAcross, across(c.getMaximumSize())));
                int offset = vertical() ? 0 : (lengthAcross - wide) / 2;
                if (vertical()) {
                    c.setBounds(in.left + offset, pos, wide, sizes[i]);
                } else {
                    c.setBounds(pos, in.top + offset, sizes[i], wide);
                }
                // Each component starts one spacing after the end of the previous one.
                pos += sizes[i] + spacing;
            }
        }
    }
}
