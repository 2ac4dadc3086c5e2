/*
 * Checks TextFieldInt.getInt(default). Text that is empty, cannot be parsed, or lies outside the
 * set range gives the default, and the default is written back into the field. A range set after
 * the text was entered instead clamps the value to the range.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextFieldIntTest {

    @Test
    void getIntFallsBackToTheDefaultForBadOrOutOfRangeText() {
        TextFieldInt field = new TextFieldInt();
        assertEquals(7, field.getInt(7)); // empty
        assertEquals("7", field.getText());

        field.setRange(10, 400);
        field.setText("150");
        assertEquals(150, field.getInt(100));
        field.setText("12x");
        assertEquals(100, field.getInt(100));
        assertEquals("100", field.getText());
        field.setText("900");
        // 900 is outside 10..400 here and gives the default 100, not the clamped 400 that the last
        // step expects.
        assertEquals(100, field.getInt(100));

        // a range set after a valid value clamps it
        field.clearRange();
        field.setText("900");
        field.setRange(10, 400);
        assertEquals(400, field.getInt(100));
    }
}
