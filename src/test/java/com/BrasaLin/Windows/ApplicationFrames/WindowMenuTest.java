/*
 * Starts the whole application through Main.start, then clicks the window menu's item for showing
 * a component. It checks that the shared component manager now holds exactly one InfoTabbedPane
 * and that this pane sits inside the main frame.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.ComponentManager;
import com.BrasaLin.Application.Main;
import com.BrasaLin.Application.MainTest;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.util.List;
import java.util.stream.Collectors;


import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WindowMenuTest {
    private JFrame frame;

    @AfterEach
    void close() throws Exception {
        if (frame != null) SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void infoItemShowsInfoPaneInMainWindow() throws Exception {
        // The main frame is built on the event thread, and the lambda stores it in the field.
        SwingUtilities.invokeAndWait(() -> frame = Main.start());
        WindowMenu menu = MainTest.menuOf(frame, WindowMenu.class);
        SwingUtilities.invokeAndWait(() -> menu.showComponentItem.doClick());
        ComponentManager manager = (ComponentManager) SharedApplicationData.singleton().getComponentManager();
        // Keeps only the info panes among everything the manager shows; a second click or a
        // duplicate pane would fail the size check.
        List<Component> panes = manager.getComponents().stream().filter(c -> c instanceof InfoTabbedPane).collect(Collectors.toList());
        assertEquals(1, panes.size());
        assertTrue(SwingUtilities.isDescendingFrom(panes.get(0), frame));
    }
}
