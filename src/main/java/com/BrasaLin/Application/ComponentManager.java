/*
 * Places panels in the main window's view according to the layout given to the constructor: a
 * desktop of internal frames, one tab pane, or two tab panes side by side. Panels are created by
 * class name through reflection. showComponent can reuse an open panel of the same class, add
 * finds its place and select brings it forward. close and the close commands skip locked or
 * unclosable panels. On a desktop every panel is the first child of its frame's content pane,
 * which getComponents and internalFrameOf rely on.
 */
package com.BrasaLin.Application;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Shows the application's panels by class name in the main window, in the window layout read
 * from the user preferences: internal frames on a desktop (default layout), one row of tabs
 * (layout one) or a left and a right row of tabs (layout two).
 */
public class ComponentManager implements IComponentManager {
    protected final int layout;
    protected JDesktopPane desktop;
    protected JTabbedPane leftTabs;
    protected JTabbedPane rightTabs;
    protected JComponent view;
    /**
     * Panels opened through showAndLockComponent, which the close commands never close.
     */
    protected final ArrayList<Component> lockedComponents = new ArrayList<>();

    /**
     * Exactly one of desktop and leftTabs is set; rightTabs is set only in layout two.
     */
    public ComponentManager(int windowLayout) {
        layout = windowLayout;
        if (layout == SharedApplicationData.layoutOne) {
            leftTabs = new JTabbedPane();
            view = leftTabs;
        } else if (layout == SharedApplicationData.layoutTwo) {
            leftTabs = new JTabbedPane();
            rightTabs = new JTabbedPane();
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTabs, rightTabs);
            // The two tab panes share extra width equally.
            split.setResizeWeight(0.5);
            view = split;
        } else {
            desktop = new JDesktopPane();
            view = desktop;
        }
    }

    /** The component that the main window shows as its content. */
    public JComponent getView() {
        return view;
    }

    @Override
    public Component showComponent(String className, String title, String tooltip, boolean single) {
        try {
            // With single set, an open panel of the same class is brought forward instead of
            // opening another.
            if (single) {
                Component shown = findComponent(className);
                if (shown != null) {
                    select(shown);
                    return shown;
                }
            }
            // A class that is not a Component, or that has no usable no-argument constructor,
            // throws here; the error is recorded and null is returned.
            Component component = (Component) Class.forName(className).getDeclaredConstructor().newInstance();
            // An empty or null title falls back to the class's simple name.
            add(component, (title == null || title.isEmpty()) ? component.getClass().getSimpleName() : title, tooltip);
            return component;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public Component showAndLockComponent(String className, String title, String tooltip) {
        Component component = showComponent(className, title, tooltip, true);
        if (component != null && !lockedComponents.contains(component)) {
            lockedComponents.add(component);
            JInternalFrame frame = internalFrameOf(component);
            // On a desktop the frame also loses its close button.
            if (frame != null) frame.setClosable(false);
        }
        return component;
    }

    /** Whether the close commands may close the component: not locked, and closable if it is an ApplicationFrame. */
    public boolean isClosable(Component component) {
        if (lockedComponents.contains(component)) return false;
        // ApplicationFrame panels decide for themselves; other panels are closable unless locked.
        return !(component instanceof ApplicationFrame) || ((ApplicationFrame) component).isClosable();
    }

    @Override
    public void closeSelectedComponent() {
        if (desktop != null) {
            JInternalFrame frame = desktop.getSelectedFrame();
            if (frame != null) close(frame.getContentPane().getComponent(0));
        } else {
            // In layout two only the left pane's selection is closed; a pane with no selection
            // passes null, which close ignores.
            close(leftTabs.getSelectedComponent());
        }
    }

    @Override
    public void closeAllComponents() {
        // getComponents builds a fresh list, so closing panels while looping does not disturb it.
        for (Component component : getComponents()) close(component);
    }

    @Override
    public void closeLeftSelectedComponent() {
        if (leftTabs != null) close(leftTabs.getSelectedComponent());
    }

    @Override
    public void closeRightSelectedComponent() {
        if (rightTabs != null) close(rightTabs.getSelectedComponent());
    }

    @Override
    public void closeAllLeftComponents() {
        if (leftTabs != null) for (Component component : leftTabs.getComponents()) close(component);
    }

    @Override
    public void closeAllRightComponents() {
        if (rightTabs != null) for (Component component : rightTabs.getComponents()) close(component);
    }

    /** The panels shown, in the order of their places. */
    public ArrayList<Component> getComponents() {
        ArrayList<Component> components = new ArrayList<>();
        if (desktop != null) {
            for (JInternalFrame frame : desktop.getAllFrames()) components.add(frame.getContentPane().getComponent(0));
        } else {
            for (Component component : leftTabs.getComponents()) components.add(component);
            if (rightTabs != null) for (Component component : rightTabs.getComponents()) components.add(component);
        }
        return components;
    }

    /**
     * Returns the first panel whose class name matches exactly; subclasses do not match.
     */
    protected Component findComponent(String className) {
        for (Component component : getComponents()) {
            if (component.getClass().getName().equals(className)) return component;
        }
        return null;
    }

    protected void add(Component component, String title, String tooltip) {
        if (desktop != null) {
            boolean resizable = !(component instanceof ApplicationFrame) || ((ApplicationFrame) component).isResizable();
            // The frame is maximizable and iconifiable, and its closability is fixed from
            // isClosable at this point.
            JInternalFrame frame = new JInternalFrame(title, resizable, isClosable(component), true, true);
            frame.setToolTipText(tooltip);
            frame.getContentPane().add(component);
            frame.pack();
            // The cascade is counted before the new frame is added: 0 frames place it at (0, 0), 3
            // at (72, 72), and 10 start again at (0, 0).
            frame.setLocation(24 * (desktop.getAllFrames().length % 10), 24 * (desktop.getAllFrames().length % 10));
            desktop.add(frame);
            frame.setVisible(true);
        } else {
            // New panels go to the side that holds fewer of them, the left side on a tie.
            JTabbedPane tabs = (rightTabs != null && rightTabs.getTabCount() < leftTabs.getTabCount()) ? rightTabs : leftTabs;
            tabs.addTab(title, null, component, tooltip);
        }
        select(component);
    }

    protected void select(Component component) {
        try {
            JInternalFrame frame = internalFrameOf(component);
            if (frame != null) {
                // Restores an iconified frame before raising and selecting it; a vetoed selection
                // throws and is only recorded.
                frame.setIcon(false);
                frame.moveToFront();
                frame.setSelected(true);
            } else if (component.getParent() instanceof JTabbedPane) {
                ((JTabbedPane) component.getParent()).setSelectedComponent(component);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void close(Component component) {
        // Null, locked and unclosable panels are ignored.
        if (component == null || !isClosable(component)) return;
        JInternalFrame frame = internalFrameOf(component);
        if (frame != null) {
            // The frame is disposed and removed, and the desktop is repainted so the frame no
            // longer shows on screen.
            frame.dispose();
            desktop.remove(frame);
            desktop.repaint();
        } else if (component.getParent() instanceof JTabbedPane) {
            component.getParent().remove(component);
        }
    }

    protected JInternalFrame internalFrameOf(Component component) {
        // Only the desktop layout has frames.
        if (desktop == null) return null;
        for (JInternalFrame frame : desktop.getAllFrames()) {
            // Frames with an empty content pane are skipped before getComponent(0) is called.
            if (frame.getContentPane().getComponentCount() > 0 && frame.getContentPane().getComponent(0) == component) return frame;
        }
        return null;
    }
}
