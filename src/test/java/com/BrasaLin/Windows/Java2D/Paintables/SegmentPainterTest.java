package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;

class SegmentPainterTest {

    /** Every segment is drawn and taken into the range, also while the painters' string table is set. */
    @Test
    void everySegmentIsDrawnWhileTheStringTableIsSet() throws Exception {
        SegmentPainter segments = new SegmentPainter();
        segments.color = Color.red;
        segments.addSegment(10, 10, 20, 10);
        segments.addSegment(10, 80, 90, 80);
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        PaintContext context = new PaintContext();
        context.graphics = image.createGraphics();
        context.layerRegistry = new LayerRegistry();
        context.layerRegistry.setSize(100, 100);
        context.layerRegistry.setXRange(0, 100);
        context.layerRegistry.setYRange(0, 100);
        Range_Double xRange = new Range_Double(), yRange = new Range_Double();
        LookupStrings.setStrings(new String[0]);
        try {
            segments.paint(context, 0);
            segments.updateXYRange(xRange, yRange, 0);
        } finally {
            LookupStrings.setStrings(null);
        }
        assertEquals(Color.red.getRGB(), image.getRGB(context.layerRegistry.toPixelX(50), context.layerRegistry.toPixelY(80)));
        assertEquals(90.0, xRange.rangeMax(), 1e-9);
        assertEquals(80.0, yRange.rangeMax(), 1e-9);
    }
}
