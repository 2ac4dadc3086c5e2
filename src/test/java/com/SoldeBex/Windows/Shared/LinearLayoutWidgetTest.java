/*
 * Tests LinearLayoutWidget as a one-way box layout. Components are placed one after another in the
 * widget's direction, with a fixed gap between them, and fill the cross direction. Space left over
 * is shared among the components in proportion to their stretch factors, each limited by its
 * maximum size. The last test checks the labelled sub text field helper and how it notifies its
 * listener.
 */
package com.SoldeBex.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;

class LinearLayoutWidgetTest {

    /**
     * Gives a label a fixed preferred size, no minimum, and a very large maximum. The layout then
     * sizes it from its preferred size and stretch alone.
     */
    private static JLabel box(int w, int h) {
        JLabel l = new JLabel();
        l.setPreferredSize(new Dimension(w, h));
        l.setMinimumSize(new Dimension(0, 0));
        l.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        return l;
    }

    @Test
    void linesComponentsUpInItsDirectionWithSpacing() {
        LinearLayoutWidget v = LinearLayoutWidget.vert(3, null);
        JLabel a = box(40, 10), b = box(40, 20);
        v.addComponent(a, 0);
        v.addComponent(b, 0);
        // The trailing stretch takes up all the spare height, so a and b keep their preferred
        // heights.
        v.addStretch(10);
        v.setSize(100, 200);
        v.doLayout();
        assertEquals(0, a.getY());
        assertEquals(10, a.getHeight());
        // b starts below a's 10 pixels plus the 3-pixel gap: 10 + 3 = 13.
        assertEquals(13, b.getY());
        assertEquals(100, b.getWidth()); // fills across

        LinearLayoutWidget h = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 5, null);
        JLabel c = box(30, 10), d = box(20, 10);
        h.addComponent(c, 0);
        h.addComponent(d, 0);
        // Preferred width 30 + 5 + 20 = 55. Preferred height is the tallest child, 10.
        assertEquals(new Dimension(55, 10), h.getPreferredSize());
        h.setSize(200, 10);
        h.doLayout();
        assertEquals(0, c.getX());
        assertEquals(35, d.getX());
        // d has stretch 0, so it keeps its preferred width of 20 although the widget is 200 wide.
        assertEquals(20, d.getWidth());
    }

    @Test
    void sharesLeftOverRoomByStretchUpToMaximumSizes() {
        LinearLayoutWidget v = LinearLayoutWidget.vert(0, null);
        JLabel a = box(10, 10), b = box(10, 10), fixed = box(10, 10);
        v.addComponent(a, 1);
        v.addComponent(fixed, 0);
        v.addComponent(b, 3);
        v.setSize(50, 110);
        v.doLayout();
        assertEquals(10, fixed.getHeight());
        // The preferred heights total 30, leaving 80 of the 110. Shared 1:3, a gets 10 + 20 = 30
        // and b gets 10 + 60 = 70.
        assertEquals(30, a.getHeight());
        assertEquals(70, b.getHeight());

        b.setMaximumSize(new Dimension(50, 20));
        v.doLayout();
        assertEquals(20, b.getHeight());
        // b stops at its maximum of 20, and the height it cannot take goes to a: 110 - 10 - 20 =
        // 80.
        assertEquals(80, a.getHeight());
    }

    @Test
    void subTextFieldTellsItsListenerWhenEntered() {
        LinearLayoutWidget v = LinearLayoutWidget.vert(0, null);
        List<Object> senders = new ArrayList<>();
        IParameterWidgetListener listener = senders::add;
        JTextField field = v.createSubTextField("Threshold", "2.5", listener);
        assertEquals("2.5", field.getText());
        assertTrue(field.getParent() instanceof LinearLayoutWidget);
        // The field sits in its own nested LinearLayoutWidget, which is added to v.
        assertSame(v, field.getParent().getParent());
        field.postActionEvent();
        // The sender passed to the listener is the text field itself, not v.
        assertEquals(List.of(field), senders);
    }
}
