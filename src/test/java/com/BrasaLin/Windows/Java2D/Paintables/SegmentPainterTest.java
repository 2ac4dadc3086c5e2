package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;

class SegmentPainterTest {

    /** Every segment is drawn and taken into the range, also while the painters' string table is set. */
    @Test
    void everySegmentIsDrawnWhileTheStringTableIsSet() throws Throwable {
        SegmentPainter segments = new SegmentPainter();
        segments.color = Color.red;
        segments.addSegment(10, 10, 20, 10);
        segments.addSegment(10, 80, 90, 80);
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        PaintContext context = contextOver(image);
        Range_Double xRange = new Range_Double(), yRange = new Range_Double();
        whileTheStringTableIsSet(() -> {
            segments.paint(context, 0);
            segments.updateXYRange(xRange, yRange, 0);
        });
        assertEquals(Color.red.getRGB(), image.getRGB(context.layerRegistry.toPixelX(50), context.layerRegistry.toPixelY(80)));
        assertEquals(90.0, xRange.rangeMax(), 1e-9);
        assertEquals(80.0, yRange.rangeMax(), 1e-9);
    }

    /** Paints onto the square image, one unit a pixel from zero in x and y. */
    static PaintContext contextOver(BufferedImage image) {
        PaintContext context = new PaintContext();
        context.graphics = image.createGraphics();
        context.layerRegistry = new LayerRegistry();
        context.layerRegistry.setSize(image.getWidth(), image.getHeight());
        context.layerRegistry.setXRange(0, image.getWidth());
        context.layerRegistry.setYRange(0, image.getHeight());
        return context;
    }

    /** Runs the check while the painters' string table is set; it is unset again after it. */
    static void whileTheStringTableIsSet(Executable check) throws Throwable {
        LookupStrings.setStrings(new String[0]);
        try {
            check.execute();
        } finally {
            LookupStrings.setStrings(null);
        }
    }
}
