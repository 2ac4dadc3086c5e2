/*
 * Exercises ComponentManager in its three layouts with two small panel classes that it creates by
 * class name. One panel keeps the interface's default closeability; the other's isCloseable
 * returns false. The tests show panels by name, then check which component is reused, which is
 * selected, which side of a split each lands on and what the close commands leave behind.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class ComponentManagerTest {
    public static class Panel extends JPanel implements ApplicationFrame {
    }

    /** Says under one of the other names that it may not be closed. */
    public static class FixedPanel extends JPanel implements ApplicationFrame {
        @Override
        public boolean isCloseable() {
            return false;
        }
    }

    /**
     * showComponent takes these class names and creates the panel from them; a name that names no
     * class yields null.
     */
    static final String PANEL = Panel.class.getName(), FIXED = FixedPanel.class.getName();

    @Test
    void singleShowSelectsThePanelShownElseAddsAnother() {
        ComponentManager manager = new ComponentManager(SharedApplicationData.layoutOne);
        // With the last argument true, the panel already shown under this class and title is
        // selected and returned; with false a new one is added, giving the three components
        // counted below.
        Component first = manager.showComponent(PANEL, "a", "", true);
        manager.showComponent(FIXED, "b", "", false);
        assertSame(first, manager.showComponent(PANEL, "a", "", true));
        assertSame(first, ((JTabbedPane) manager.getView()).getSelectedComponent());
        Component other = manager.showComponent(PANEL, "a", "", false);
        assertTrue(other != first);
        assertEquals(3, manager.getComponents().size());
        assertNull(manager.showComponent("no.such.Panel", "", "", false));
    }

    @Test
    void closeCommandsLeavePanelsThatMayNotCloseAndLockedOnes() {
        ComponentManager manager = new ComponentManager(SharedApplicationData.layoutOne);
        // The locked panel survives every close command, as does the fixed panel that may not
        // close.
        Component locked = manager.showAndLockComponent(PANEL, "a", "");
        Component fixed = manager.showComponent(FIXED, "b", "", false);
        manager.showComponent(PANEL, "c", "", false);
        manager.showComponent(PANEL, "d", "", false);
        // Closing the selected panel removes one closeable panel, leaving three.
        manager.closeSelectedComponent();
        assertEquals(3, manager.getComponents().size());
        manager.closeAllComponents();
        assertEquals(List.of(locked, fixed), manager.getComponents());
        // With only the locked and the fixed panel left, closing the selected one removes nothing.
        manager.closeSelectedComponent();
        assertEquals(2, manager.getComponents().size());
    }

    @Test
    void splitLayoutFillsTheSideWithFewerPanelsAndClosesEachSide() {
        ComponentManager manager = new ComponentManager(SharedApplicationData.layoutTwo);
        JSplitPane split = (JSplitPane) manager.getView();
        JTabbedPane left = (JTabbedPane) split.getLeftComponent(), right = (JTabbedPane) split.getRightComponent();
        // Each new panel goes to the side holding fewer, with a tie going left: a to the left, b
        // to the right, c to the left and d to the right.
        Component a = manager.showComponent(PANEL, "a", "", false);
        Component b = manager.showComponent(PANEL, "b", "", false);
        Component c = manager.showComponent(PANEL, "c", "", false);
        Component d = manager.showComponent(PANEL, "d", "", false);
        assertSame(left, a.getParent());
        assertSame(right, b.getParent());
        assertSame(left, c.getParent());
        // Only the right side's selection, d, is closed; b stays.
        manager.closeRightSelectedComponent();
        assertFalse(manager.getComponents().contains(d));
        assertTrue(manager.getComponents().contains(b));
        // closeAllLeftComponents removes a and c, leaving only b.
        manager.closeAllLeftComponents();
        assertEquals(List.of(b), manager.getComponents());
    }

    @Test
    void defaultLayoutShowsInternalFramesClosableAsThePanelSays() {
        ComponentManager manager = new ComponentManager(SharedApplicationData.defaultWindowLayout);
        // The internal frames are checked inside a visible window, and the window is disposed even
        // when an assertion fails.
        JFrame frame = new JFrame();
        try {
            frame.add(manager.getView());
            frame.setVisible(true);
            Component fixed = manager.showComponent(FIXED, "a", "", false);
            Component panel = manager.showComponent(PANEL, "b", "", false);
            // internalFrameOf gives the frame that wraps a panel; its closable flag follows the
            // panel's isCloseable.
            assertFalse(manager.internalFrameOf(fixed).isClosable());
            assertTrue(manager.internalFrameOf(panel).isClosable());
            // Closing the selected frame removes the closeable panel and leaves the fixed one.
            manager.closeSelectedComponent();
            assertEquals(List.of(fixed), manager.getComponents());
        } finally {
            frame.dispose();
        }
    }
}
