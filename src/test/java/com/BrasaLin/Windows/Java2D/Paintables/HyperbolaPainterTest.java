package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Java2D.PaintContext;

class HyperbolaPainterTest {

    /** The whole curve out to its far end is drawn, also while the painters' string table is set. */
    @Test
    void theWholeCurveIsDrawnWhileTheStringTableIsSet() throws Throwable {
        HyperbolaPainter hyperbola = new HyperbolaPainter();
        hyperbola.depth = 100;
        hyperbola.velocity = 2000;
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        PaintContext context = SegmentPainterTest.contextOver(image);
        context.pass = 1;
        SegmentPainterTest.whileTheStringTableIsSet(() -> hyperbola.paint(context, 0));
        // the curve ends at x = 150, time sqrt(100^2 + 75^2) = 125
        int column = context.layerRegistry.toPixelX(140), row = context.layerRegistry.toPixelY(Math.hypot(100, 70));
        assertEquals(Color.green.getRGB(), image.getRGB(column, row));
    }
}
