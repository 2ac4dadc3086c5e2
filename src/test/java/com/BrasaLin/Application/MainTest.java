package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MainTest {
    private JFrame frame;

    @AfterEach
    void close() throws Exception {
        if (frame != null) SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** The menu of the bar whose items WindowMenu handles, or null. */
    static WindowMenu windowMenu(JMenuBar bar) {
        for (int m = 0; m < bar.getMenuCount(); m++) {
            for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) {
                JMenuItem item = bar.getMenu(m).getItem(i);
                if (item == null) continue;
                for (ActionListener listener : item.getActionListeners()) {
                    if (listener instanceof WindowMenu) return (WindowMenu) listener;
                }
            }
        }
        return null;
    }

    @Test
    void startShowsMainWindowWithWindowMenuAndComponentManager() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame = Main.start());
        assertTrue(frame.isShowing());
        SharedApplicationData data = SharedApplicationData.singleton();
        assertTrue(data instanceof ApplicationData);
        assertSame(frame, data.appFrame());
        assertNotNull(windowMenu(frame.getJMenuBar()));
        ComponentManager manager = (ComponentManager) data.getComponentManager();
        assertTrue(SwingUtilities.isDescendingFrom(manager.getView(), frame));
    }
}
