/*
 * Tests ParameterManager through its Swing editor. A grid is created on a ParameterTree and a row
 * is edited by typing into the editor's text field. The test then checks the listeners, the
 * clamped read-back and the value stored in the tree. A second test covers the names and rows the
 * manager must refuse. Rows are always added before editor() is called, because the second test
 * shows that adding a row afterwards throws.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.ParameterTree;

class ParameterManagerTest {

    /**
     * Collects the grid names the listener reports. JUnit's default lifecycle makes a new instance
     * for each test, so the list starts empty in each test.
     */
    private final List<String> edited = new ArrayList<>();
    private final ParameterManager.Listener listener = (name, value) -> edited.add(name);

    /**
     * Searches the component tree depth first and returns the first JTextField it finds, or null
     * when there is none.
     */
    private static JTextField firstTextField(Component c) {
        if (c instanceof JTextField) return (JTextField) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                JTextField f = firstTextField(child);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    void gridEditsItsValueInTheParameterTreeAndTellsTheListeners() throws Exception {
        ParameterTree tree = new ParameterTree();
        ParameterManager manager = new ParameterManager(tree);
        manager.addListener(listener);
        Parameter_Grid grid = manager.create_Parameter_Grid("simulation", "Simulation");
        grid.addRow("rate", "Rate", "2000");

        // The grid's single row is expected to be the first text field in the editor.
        JTextField field = firstTextField(manager.editor());
        field.setText("7000");
        // Fires the field's action listeners as if Enter were pressed. The listener should then
        // see the grid name "simulation" exactly once, not the row name "rate".
        field.postActionEvent();
        assertEquals(List.of("simulation"), edited);

        // (fallback, lower, upper) as the callers pass them: clamped, shown and stored
        assertEquals(5000.0, manager.getGridDouble("simulation", "rate", 2000, 500, 5000));
        assertEquals("5000.0", field.getText());
        assertEquals(5000.0, tree.ParameterTree_get("simulation").double_get("rate"));
        field.setText("fast");
        // "fast" cannot be parsed, so the read gives the fallback 2000 rather than the 5000 stored
        // earlier.
        assertEquals(2000.0, manager.getGridDouble("simulation", "rate", 2000, 500, 5000));

        // a later grid on the same tree starts from the stored value, not the default
        tree.ParameterTree_get("simulation").string_put("rate", "4500");
        ParameterManager again = new ParameterManager(tree);
        again.create_Parameter_Grid("simulation", "Simulation").addRow("rate", "Rate", "2000");
        assertEquals("4500", again.getGridString("simulation", "rate"));
    }

    @Test
    void rejectsBadRowsAndNames() throws Exception {
        // A manager with no tree still accepts grids and rows.
        ParameterManager manager = new ParameterManager(null);
        Parameter_Grid grid = manager.create_Parameter_Grid("design", null);
        grid.addRow("start", "Start", "0");
        // "START" clashes with "start", so row names are compared without regard to case. Grid
        // names behave the same way, as "Design" against "design" shows.
        assertThrows(Exception.class, () -> grid.addRow("START", "Again", "1"));
        assertThrows(Exception.class, () -> grid.addRow("", "Empty", "1"));
        assertThrows(Exception.class, () -> manager.create_Parameter_Grid("Design", "x"));
        assertThrows(Exception.class, () -> manager.getGridDouble("design", "missing", 0, 0, 1));
        assertThrows(Exception.class, () -> manager.getGridDouble("nothing", "start", 0, 0, 1));
        manager.editor();
        assertThrows(Exception.class, () -> grid.addRow("end", "End", "1"));
    }
}
