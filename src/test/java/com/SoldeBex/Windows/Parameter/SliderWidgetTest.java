/*
 * Tests SliderWidget's two inputs: the typed value field and the slider. Both notify the
 * IParameterWidgetListener with the widget as sender. The slider's 0 to 1000 positions map
 * linearly onto the current min and max. While the range is locked, a typed value is clamped to
 * the range. Once unlocked, a typed value outside the range moves the range out to meet it.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SliderWidgetTest {

    /**
     * Each listener call adds its sender here, so the list's length counts the notifications.
     */
    private final List<Object> senders = new ArrayList<>();
    private final IParameterWidgetListener listener = senders::add;

    @Test
    void typedValueIsClampedWhileLockedAndWidensTheRangeWhenUnlocked() {
        SliderWidget slider = new SliderWidget(listener, null, "Window", 0, 200.0, 12.0, 2000.0);
        slider.valueField.setText("5000");
        slider.valueField.postActionEvent();
        // 5000 is above the locked maximum of 2000, so the value stops at 2000.
        assertEquals(2000.0, slider.getDoubleValue());
        assertEquals(1, senders.size());
        assertSame(slider, senders.get(0));

        slider.setRangeLocked(false);
        slider.valueField.setText("5000");
        slider.valueField.postActionEvent();
        assertEquals(5000.0, slider.getDoubleValue());
        // Unlocked, 5000 becomes the new maximum and shows in maxField. The slider sits at the top
        // position, 1000.
        assertEquals("5000", slider.maxField.getText());
        assertEquals(1000, slider.slider.getValue());

        slider.valueField.setText("not a number");
        slider.valueField.postActionEvent();
        assertEquals(5000.0, slider.getDoubleValue());
        // Text that cannot be parsed is replaced by the last good value, and the value does not
        // change.
        assertEquals("5000", slider.valueField.getText());
    }

    @Test
    void movingTheSliderMapsLinearlyOntoTheRange() {
        SliderWidget slider = new SliderWidget(listener, "Use", "Velocity", 0, 3000.0, 1000.0, 21000.0);
        // (3000 - 1000) / (21000 - 1000) = 0.1 of the way along, which is position 100 of 1000.
        assertEquals(100, slider.slider.getValue());
        slider.slider.setValue(500);
        // Position 500 is half way: 1000 + 0.5 * 20000 = 11000.
        assertEquals(11000.0, slider.getDoubleValue(), 1e-9);
        // The constructor sent no notification; only the setValue call did.
        assertEquals(List.of(slider), senders);
        assertEquals(false, slider.isCheckSelected());
    }
}
