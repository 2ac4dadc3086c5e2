/*
 * Checks that a three-color ColorMap blends its middle color, clamps values outside its range to
 * the end colors, and treats NaN as out of range. With the range enabled, setRange and resetRange
 * leave the 0 to 3 range in force.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColorMapTest {

    /** A locked range keeps out the data range and values outside it; colors clamp at the ends. */
    @Test
    void lockedRangeAndClamping() {
        ColorMap map = new ColorMap(3);
        map.setColor(0, Color.black);
        map.setColor(2, Color.white);
        // Fills index 1 between black and white, giving the gray (128, 128, 128).
        map.interpolate(0, 2);
        map.setRange(0, 3);
        // On range 0 to 3, 1.5 lies halfway and gets the middle gray.
        assertEquals(new Color(128, 128, 128), map.getColor(1.5));
        assertEquals(Color.black, map.getColor(-5));
        assertEquals(Color.white, map.getColor(99));
        // 99 counts as in range here, before the range is enabled.
        assertTrue(map.isInRange(99));
        assertFalse(map.isInRange(Double.NaN));

        map.setRangeEnabled(true);
        map.setRange(100, 200);
        // The 0 to 3 range stays in force, so 99 now falls outside it.
        map.resetRange();
        assertEquals(0.0, map.getLower());
        assertEquals(3.0, map.getUpper());
        assertFalse(map.isInRange(99));
        assertTrue(map.isInRange(1));
    }
}
