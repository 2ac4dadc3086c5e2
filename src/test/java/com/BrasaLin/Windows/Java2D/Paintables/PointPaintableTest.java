/*
 * Plots a two-row memory table as filled squares through a PlotCanvas and reads the rendered
 * pixels back, so table columns, the color map and the canvas's layer registry are checked
 * together. It renders twice: once over the color map's full range, then with a locked range that
 * leaves one row out.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

class PointPaintableTest {

    /** Table rows are plotted at their x/y columns in the color of their value; a locked color range leaves out the rest. */
    @Test
    void tableRowsArePlottedInTheirValueColors() throws Exception {
        Table_Memory table = new Table_Memory();
        table.column_append("x", DataType.Double);
        table.column_append("y", DataType.Double);
        table.column_append("v", DataType.Double);
        table.row_countset(2);
        // Rows are x, y, v: the first point is at 0,0 with value 1 and the second at 10,10 with
        // value 2, the two ends of the data extent.
        double[][] rows = { { 0, 0, 1 }, { 10, 10, 2 } };
        for (int r = 0; r < 2; r++)
            for (int c = 0; c < 3; c++)
                table.putDouble(r, c, rows[r][c]);

        PointPaintable points = new PointPaintable();
        points.setTable(table);
        points.setXColumn("x");
        points.setYColumn("y");
        points.setValueColumn("v");
        points.symbol = Java2D_PointSymbol.FilledSquare;
        points.symbolSize = 6;
        ColorMap map = new ColorMap(2);
        PlotCanvas canvas = new PlotCanvas(map);
        canvas.addPaintable(points, 0);

        BufferedImage image = canvas.render(101, 101);
        LayerRegistry view = canvas.getLayerRegistry();
        // Each sample sits one pixel from the point's centre towards the middle of the canvas,
        // inside the six-pixel square.
        assertEquals(map.getColor(1).getRGB(), image.getRGB(view.toPixelX(0) + 1, view.toPixelY(0) - 1));
        assertEquals(map.getColor(2).getRGB(), image.getRGB(view.toPixelX(10) - 1, view.toPixelY(10) + 1));
        assertNotEquals(map.getColor(1), map.getColor(2));
        assertEquals(1, points.findNearestPoint(9, 8));

        map.setRangeEnabled(false);
        // The range is changed while disabled and then locked. That leaves value 1 outside
        // 1.5..2.5, so its square is not drawn and the white background shows there.
        map.setRange(1.5, 2.5);
        map.setRangeEnabled(true);
        points.setValueColumn("v");
        image = canvas.render(101, 101);
        assertEquals(Color.white.getRGB(), image.getRGB(view.toPixelX(0) + 1, view.toPixelY(0) - 1));
        assertEquals(map.getColor(2).getRGB(), image.getRGB(view.toPixelX(10) - 1, view.toPixelY(10) + 1));
    }
}
