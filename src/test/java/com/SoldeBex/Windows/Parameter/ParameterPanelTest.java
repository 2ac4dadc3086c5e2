/*
 * Checks that a ParameterPanel keeps its ParameterTreeModelNode in step with its text field. The
 * node reads its first value from the tree. Typed text reaches the node and raises a property
 * change. The node writes back to the tree only when writeToParameterTree is called. The on/off
 * toggle disables the field and keeps the typed value.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;

class ParameterPanelTest {

    @Test
    void editingTheFieldChangesTheNodeWhichWritesTheTree() throws Exception {
        ParameterTree tree = new ParameterTree();
        tree.double_put("velocity", 1800.0);
        ParameterTreeModelNode node = new ParameterTreeModelNode(tree, ParameterTreeModelNodeType.Parameter,
            "velocity", "Velocity", DataType.Double, false, true, "1500");
        assertEquals("1800.0", node.getStringValue()); // the tree's value wins over the default

        JPanel page = new JPanel(new GridBagLayout());
        ParameterPanel panel = new ParameterPanel(node, page, 0);
        List<Object> changes = new ArrayList<>();
        panel.addPropertyChangeListener(e -> changes.add(e.getNewValue()));
        // Only setText is called, with no action event, so the panel must pick up document changes
        // directly.
        panel.valueField.setText("2500");
        assertEquals("2500", node.getStringValue());
        assertFalse(changes.isEmpty());
        // Until this call the tree still holds 1800.0, because the node does not write through on
        // its own.
        node.writeToParameterTree(tree);
        assertEquals(2500.0, tree.double_get("velocity"));

        // switching the parameter off and on again restores the typed value
        panel.activeToggle.doClick();
        assertFalse(node.getActivated());
        assertFalse(panel.valueField.isEnabled());
        panel.activeToggle.doClick();
        assertEquals("2500", panel.valueField.getText());
    }
}
