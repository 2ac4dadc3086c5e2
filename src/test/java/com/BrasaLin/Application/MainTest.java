/*
 * Starts the application's main window through Main.start and checks what it builds: the window,
 * the shared application data singleton, the window menu, and the component manager placed inside
 * the frame. Every Swing call runs on the event dispatch thread through invokeAndWait, and each
 * window is disposed after its test. menuOf is public so it can find a menu listener by type.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class MainTest {
    private JFrame frame;

    @AfterEach
    void close() throws Exception {
        // Disposal runs on the event thread, and only when a test got as far as creating the
        // frame.
        if (frame != null) SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** The listener of the given type behind an item of the main window's menu bar, or null. */
    public static <T> T menuOf(JFrame frame, Class<T> type) {
        // Searches only the items directly under each top-level menu, not nested submenus, and
        // returns the first listener of the given type.
        JMenuBar bar = frame.getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) {
                JMenuItem item = bar.getMenu(m).getItem(i);
                // getItem gives null for an entry that is not a menu item, such as a separator, so
                // those entries are skipped.
                if (item == null) continue;
                for (ActionListener listener : item.getActionListeners()) {
                    if (type.isInstance(listener)) return type.cast(listener);
                }
            }
        }
        return null;
    }

    @Test
    void startShowsMainWindowWithWindowMenuAndComponentManager() throws Exception {
        // Main.start builds and shows the frame; the test waits on the event thread until it
        // returns.
        SwingUtilities.invokeAndWait(() -> frame = Main.start());
        assertTrue(frame.isShowing());
        SharedApplicationData data = SharedApplicationData.singleton();
        // The shared data must be the application's own ApplicationData subclass and must point
        // back to this frame.
        assertTrue(data instanceof ApplicationData);
        assertSame(frame, data.appFrame());
        assertNotNull(menuOf(frame, WindowMenu.class));
        ComponentManager manager = (ComponentManager) data.getComponentManager();
        assertTrue(SwingUtilities.isDescendingFrom(manager.getView(), frame));
    }

    @Test
    void openMenuShowsEachPanelThatNothingElseOpensThroughTheComponentManager() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame = Main.start());
        JMenuBar bar = frame.getJMenuBar();
        JMenu open = null;
        // The Open menu is found by its label; its items must follow Main.PANELS in order, item i
        // opening PANELS[i].
        for (int m = 0; m < bar.getMenuCount(); m++) if ("Open".equals(bar.getMenu(m).getText())) open = bar.getMenu(m);
        ComponentManager manager = (ComponentManager) SharedApplicationData.singleton().getComponentManager();
        for (int i = 0; i < Main.PANELS.length; i++) {
            SwingUtilities.invokeAndWait(open.getItem(i)::doClick);
            boolean shown = false;
            // A click counts as shown when any managed component is an instance of the panel
            // class; the class name labels a failure.
            for (Component component : manager.getComponents()) shown |= Main.PANELS[i].isInstance(component);
            assertTrue(shown, Main.PANELS[i].getName());
        }
    }
}
