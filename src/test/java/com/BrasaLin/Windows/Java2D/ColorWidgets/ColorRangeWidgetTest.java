/*
 * Drives ColorRangeWidget through its action events. Typing limits locks the map to them, and a
 * later setRange does not move them. The upper limit keeps the lower one just below it, and
 * unchecking the box frees the range. A counter records each notification the widget sends.
 */
package com.BrasaLin.Windows.Java2D.ColorWidgets;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Java2D.ColorMap;

class ColorRangeWidgetTest {

    /**
     * Incremented by the widget's listener on each notification.
     */
    int notified = 0;

    /** Typed limits lock the color range; the upper limit keeps the lower one below it; unchecking frees the range. */
    @Test
    void typedLimitsLockTheColorRange() {
        ColorRangeWidget widget = new ColorRangeWidget(sender -> notified++);
        ColorMap map = widget.getRange();
        map.setRange(0, 100);

        widget.enableBox.setSelected(true);
        // Events are fired by hand, with each field as the source, to run the widget's handler.
        widget.actionPerformed(new ActionEvent(widget.enableBox, 0, ""));
        widget.minField.setText("20");
        widget.maxField.setText("80");
        widget.actionPerformed(new ActionEvent(widget.minField, 0, ""));
        assertEquals(20.0, map.getLower());
        assertEquals(80.0, map.getUpper());
        assertFalse(map.isInRange(90));
        // Setting the map's range to 0 to 100 leaves the locked limits as they were.
        map.setRange(0, 100);
        assertEquals(80.0, map.getUpper());
        // Checking the box and typing limits gave one notification.
        assertEquals(1, notified);

        widget.minField.setText("95");
        // The lower limit of 95 is above the upper 80, so it is set to 79.99, just below it.
        widget.actionPerformed(new ActionEvent(widget.maxField, 0, ""));
        assertEquals(79.99, map.getLower(), 1e-9);
        assertEquals(80.0, map.getUpper());

        widget.enableBox.setSelected(false);
        widget.actionPerformed(new ActionEvent(widget.enableBox, 0, ""));
        assertTrue(map.isInRange(90));
        // The clamp and the uncheck added one notification each, making three.
        assertEquals(3, notified);
    }
}
