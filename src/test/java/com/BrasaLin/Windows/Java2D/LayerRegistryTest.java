/*
 * Drives one LayerRegistry through its render modes and fixed limits in order, each block keeping
 * the size and ranges set before it, and checks the pixel each world value lands on.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LayerRegistryTest {

    /** Each render mode maps the world extents onto the canvas its own way. */
    @Test
    void renderModesMapWorldToPixels() {
        LayerRegistry r = new LayerRegistry();
        r.setSize(200, 100);
        r.setXRange(0, 10);
        r.setYRange(0, 10);

        // graph: y grows upwards, each axis fills the canvas
        assertEquals(0, r.toPixelX(0));
        assertEquals(200, r.toPixelX(10));
        assertEquals(100, r.toPixelY(0));
        assertEquals(0, r.toPixelY(10));

        // section: y grows downwards
        r.setRenderMode(LayerRegistry.RenderMode.Inverted);
        assertEquals(0, r.toPixelY(0));
        assertEquals(100, r.toPixelY(10));

        // map: one scale for both axes, centred
        r.setRenderMode(LayerRegistry.RenderMode.Basemap);
        assertEquals(-r.getXScale(), r.getYScale(), 1e-9);
        // The shared scale is the smaller one, 10 pixels per unit, so the 200 pixels span 20 units
        // centred on 0..10, which is -5 to 15.
        assertEquals(50, r.toPixelX(0));
        assertEquals(150, r.toPixelX(10));
        assertEquals(-5.0, r.getXMin(), 1e-9);
        assertEquals(15.0, r.getXMax(), 1e-9);

        // fixed limits override the data extents until switched off
        r.setRenderMode(LayerRegistry.RenderMode.Normal);
        r.setVerticalRange(0, 20, true);
        r.setXRange(0, 20);
        // A fixed y range of 0..20 puts 10 at mid-height. A fixed x range of 0..40 puts 10 at
        // pixel 50 of 200, and once that is released the data range 0..20 puts it at 100.
        assertEquals(50, r.toPixelY(10));
        r.setHorizontalRange(0, 40, true);
        assertEquals(50, r.toPixelX(10));
        r.setHorizontalRange(0, 40, false);
        assertEquals(100, r.toPixelX(10));
        assertEquals(3.0, r.toWorldX(r.toPixelX(3)), 1e-9);
    }
}
