package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

public class PolygonPaintable implements Paintable {

    public PolygonPaintable(double[] polygonX, double[] polygonY) {
        try {

            // must have at least 3 points to make a valid
            // polygon for purposes of containing points
            if (polygonX.length < 3) return;

            // copy the points
            xs = new double[polygonX.length];
            ys = new double[polygonX.length];
            for (int i = 0; i < polygonX.length; i++) {
                xs[i] = polygonX[i];
                ys[i] = polygonY[i];
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public PolygonPaintable(int vertexCount) {
        try {

            // must have at least 3 points to make a valid
            // polygon for purposes of containing points
            if (vertexCount < 3) return;

            // allocate the points
            xs = new double[vertexCount];
            ys = new double[vertexCount];

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public PolygonPaintable() {
    }


    // ---------------------------------------------------------
    // FILTERING TRACES
    // ---------------------------------------------------------

    /**
     * filter a set of traces based on whether they fall outside of the polygon or not
     */
    public void filterTraces(Ensemble ensemble, boolean keepTraceStarts, boolean keepTraceEnds, boolean keepTraceMidpoint) {
        try {

            // get the header indexes
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();

            int index_sx = dictionary.getEntryIndex(strings[1], strings[5]);
            int index_sy = ensemble.dictionary().getEntryIndex(strings[0], strings[7]);
            int index_gx = ensemble.dictionary().getEntryIndex(strings[10], strings[9]);
            int index_gy = ensemble.dictionary().getEntryIndex(strings[6], strings[3]);

            // iterate through each trace, and mark for deletion
            // if not within desired range
            for (int t = ensemble.traceCount() - 1; t >= 0; t--) {
                boolean throwaway = false;

                // get the trace
                EnsembleTrace trace = ensemble.trace(t);

                // get locations of endpoint
                double sx = trace.header().getDouble(index_sx);
                double sy = trace.header().getDouble(index_sy);
                double gx = trace.header().getDouble(index_gx);
                double gy = trace.header().getDouble(index_gy);

                // get location of midpoint
                double mx = (0.5 * (sx + gx));
                double my = (0.5 * (sy + gy));

                // if not inside of polygon (starting point), discard
                if (keepTraceStarts) {
                    if (!contains(sx, sy)) throwaway = true;
                }

                // if not inside of polygon (ending point), discard
                if (keepTraceEnds) {
                    if (!contains(gx, gy)) throwaway = true;
                }

                // if not inside of polygon (midpoint), discard
                if (keepTraceMidpoint) {
                    if (!contains(mx, my)) throwaway = true;
                }

                // discard, if needed
                if (throwaway) ensemble.removeTrace(t);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * test case for containing a point
     */
    public static void testContainment() {
        try {

            // create square poly from 0 to 100 in x and y
            PolygonPaintable polygon = new PolygonPaintable(4);
            polygon.xs[0] = 0;
            polygon.ys[0] = 0;
            polygon.xs[1] = 100;
            polygon.ys[1] = 0;
            polygon.xs[2] = 100;
            polygon.ys[2] = 100;
            polygon.xs[3] = 0;
            polygon.ys[3] = 100;

            // check that the point should be inside it
            if (polygon.contains(50, 50)) System.out.println(strings[8]);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    // ------------------------------------------------------------------------
    // UTILITIES
    // ------------------------------------------------------------------------

    /**
     * reset the polygon
     */
    public void clear() {
        xs = null;
        ys = null;
    }

    /**
     * is this polygon valid?
     */
    public boolean isValid() {
        if (xs == null || ys == null) return false;
        if (xs.length < 3 || ys.length < 3) return false;
        return true;
    }

    /**
     * load the polygon
     */
    public void load(String filename) throws Exception {
        try {

            // reset the points
            xs = null;
            ys = null;

            // check that the file exists
            if (!Tools_FileSystem.exists_file(filename)) return;

            // open the file
            RandomAccessFile file = new RandomAccessFile(filename, strings[2]);

            // read the header
            int id = file.readInt();
            if (id != 941854)
                throw (new Exception(strings[12]));

            // read the version
            int version = file.readInt();

            // read the points
            if (version == 1000) {
                int count = file.readInt();
                if (count < 3) {
                    file.close();
                    return;
                }

                // read each point
                xs = new double[count];
                ys = new double[count];
                for (int i = 0; i < count; i++) {
                    xs[i] = file.readDouble();
                    ys[i] = file.readDouble();
                }
            }

            // close the file
            file.close();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw (e);
        }
    }

    /**
     * save the polygon
     */
    public void save(String filename) {
        try {

            // open the file
            RandomAccessFile file = new RandomAccessFile(filename, strings[4]);

            // write the header
            int id = 941854;
            file.writeInt(id);

            // write the version
            int version = 1000;
            file.writeInt(version);

            // write the points
            if (version == 1000) {

                // if no points, indicate
                if (xs == null) {
                    file.writeInt(0);
                    file.close();
                    return;
                }

                // write each point
                file.writeInt(xs.length);
                for (int i = 0; i < xs.length; i++) {
                    file.writeDouble(xs[i]);
                    file.writeDouble(ys[i]);
                }
            }

            // close the file
            file.close();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * copy the polygon
     */
    public PolygonPaintable copy() {
        try {
            if (xs != null)
                return (new PolygonPaintable(xs, ys));
            else
                return (new PolygonPaintable());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return (new PolygonPaintable());
        }
    }

    /**
     * test if the polygon contains a point
     */
    public boolean contains(double x, double y) {
        try {

            // if no points to define the polygon
            // automatically contains nothing
            if (xs == null) return (false);

            // keep track of test point
            testX = x;
            testY = y;

            // a point must be fully inside (not on the border)
            // so we shoot a ray from the test point and count
            // whether it crosses an even or odd number of borders
            // but, we must make sure the ray doesn't hit a vertex,
            // or else the crossing will be counted twice

            // to avoid this problem, the ray direction is rotated
            // in small steps until no vertex lies on it; the ray
            // is [cos, sin] from the given test point

            // FIRST pass
            // get the range of the data
            double vxmin = Double.MAX_VALUE;
            double vxmax = -Double.MAX_VALUE;
            double vymin = Double.MAX_VALUE;
            double vymax = -Double.MAX_VALUE;

            // find the spacing between the test points
            double mindp = Double.MAX_VALUE;
            int closest = -9999;

            // iterate over the points
            for (int i = 0; i < xs.length; i++) {

                // get the range
                vxmin = Math.min(xs[i], vxmin);
                vxmax = Math.max(xs[i], vxmax);
                vymin = Math.min(ys[i], vymin);
                vymax = Math.max(ys[i], vymax);

                // compute the distance between the vertex
                // and the point
                double dp = (Math.abs(testX - xs[i]) + Math.abs(testY - ys[i]));

                // check if closest
                if (dp < mindp) {

                    // keep the smallest
                    mindp = dp;

                    // keep the index of the closest point
                    closest = i;
                }
            }

            // get the range
            double dx = (vxmax - vxmin);
            double dy = (vymax - vymin);

            // the larger extent of the data scales the tolerances
            double mag = Math.max(dx, dy);

            // check vertex proximity
            // if test point happens to be nearly identical
            // to a vertex, we call it good
            double v = 0.00001 * mag;
            if (mindp < v) return (true);

            // check y range first, then x range
            if (y >= vymax) return false;
            if (y <= vymin) return false;
            if (x >= vxmax) return false;
            if (x <= vxmin) return false;

            // SECOND pass
            // Since the test point is inside the range
            // of the vertices, then see if it may be aligned
            // with any vertices along the ray.

            // to check for this alignment, we keep rotating
            // by a certain amount until we have a pass with
            // no vertices aligned with the ray
            boolean alignedWithVertex = true;

            // keep rotating by a very small
            // angles to make sure we have a pass
            // with no aligned vertices
            double angle = 0 - 0.00031415558973857936;
            cosAngle = 1.0;
            sinAngle = 0.0;
            while (alignedWithVertex) {
                alignedWithVertex = false;
                angle += 0.00031415558973857936;
                cosAngle = Math.cos(angle);
                sinAngle = Math.sin(angle);

                // check for alignments with each vertex
                for (int i = 0; i < xs.length; i++) {
                    // if already found an aligned vertex, then bail
                    // and re-start the search with new angle
                    if (alignedWithVertex) break;

                    // project the vertex onto the ray direction
                    double dpx = ((xs[i] - testX) * cosAngle + (ys[i] - testY) * sinAngle);
                    if (dpx <= 0.0) continue;

                    // now get the point on the ray at that distance
                    double rtx = (x) + dpx * cosAngle;
                    double rty = (y) + dpx * sinAngle;

                    // see if this point is nearly identical to the
                    // current point
                    double xdist = Math.abs(rtx - xs[i]) + Math.abs(rty - ys[i]);
                    if (xdist < 0.0000001 * mag) {
                        alignedWithVertex = true;
                    }
                }
            }


            // THIRD pass
            // now count how many edges the ray crosses
            int horizontals = 0;

            // edge closing
            boolean closesLoop = true;

            // iterate through each segment
            // and look for intersections with
            // the ray
            for (int i = 0; i < xs.length - 1; i++) {

                // does the ray cross this segment?
                boolean aligned = crossesSegment(xs[i], ys[i], xs[i + 1], ys[i + 1]);

                // keep track of the status
                if (aligned) horizontals++;
            }

            // if closing the loop is required
            if (closesLoop) {

                // does the ray cross the closing segment?
                boolean aligned = crossesSegment(xs[0], ys[0], xs[xs.length - 1], ys[xs.length - 1]);

                // keep track
                if (aligned) horizontals++;
            }


            // final test
            // an odd number of crossings means the point is inside
            if (horizontals % 2 == 1) return (true);

            // otherwise outside
            return (false);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return (false);
        }
    }

    /**
     * return whether this polygon segment crosses the test ray
     * this returns false for segments parallel to the ray
     */
    protected boolean crossesSegment(double x0, double y0, double x1, double y1) {
        try {

            // get the alignment of the line
            // by rotating this segment by our rotation matrix
            double x = sinAngle * (x1 - x0) - cosAngle * (y1 - y0);

            // if the X extent is too small, return false
            if (Math.abs(x) < 0.0000001) return (false);

            // now get the location of the intersection point
            double u = (sinAngle * (testX - x0) - cosAngle * (testY - y0)) / x;

            // only if the intersection is inside the range [0 1]
            // along our u parameter, then it is an actual
            // intersection with a segment
            if (u <= 0) return (false);
            if (u >= 1) return (false);

            // see if the intersection lies ahead of the test
            // point along the ray (positive distance)

            // choose a good equation to solve
            double xt = 0.0;
            if (Math.abs(cosAngle) > 0.01)
                xt = (x0 - (testX) + (u) * (x1 - (x0))) / cosAngle;
            else
                xt = ((y0 - (testY)) + (u) * (y1 - (y0))) / sinAngle;

            // see if the intersection is ahead of the test point
            if (xt > 0) return (true);

            // the intersection is behind the test point
            return (false);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return (false);
        }
    }


    // -----------------------------------------------------------------------
    // PAINTABLE INTERFACE
    // -----------------------------------------------------------------------
    @Override
    public boolean isDirty(int selectionFilter) {
        return (false);
    }

    @Override
    public int getDepth(int layer) {
        return (0);
    }

    @Override
    public void prepare(PaintContext paintInfo) {
    }

    @Override
    public void paint(PaintContext paintInfo, int layer) {
        try {

            // check the points
            if (xs == null) return;
            if (xs.length < 2) return;

            // renew the point buffer
            if (screenY.length != xs.length) {
                screenY = new int[xs.length];
                screenX = new int[xs.length];
            }

            // paint only when the context status is clear
            if (paintInfo.pass != 0) return;

            // layers registry
            LayerRegistry layers = paintInfo.layerRegistry;
            Graphics2D g = paintInfo.graphics;

            // fill the polygon with the fill color
            g.setColor(fillColor);

            // get the scaling constants from the layer
            double xScale = layers.getXScale();
            double xZero = layers.getXOffset();
            double yScale = layers.getYScale();
            double yZero = layers.getYOffset();

            // update the point buffer
            for (int i = 0; i < xs.length; i++) {

                // compute windows coordinates of this point
                screenX[i] = (int) (xScale * (xs[i]) + (double) (xZero));
                screenY[i] = (int) (yScale * (ys[i]) + (double) (yZero));
            }

            // draw polygon
            g.fillPolygon(screenX, screenY, screenX.length);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void updateXYRange(Range_Double xRange, Range_Double yRange, int layer) {
        try {

            // no shape
            if (xs == null) return;

            // expand the range
            xRange.expandRange(xs);
            yRange.expandRange(ys);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void updateDataRange(Range_Double range, int layer) {
    }


    // ------------------------------------------------------------------------
    // EXPORT POLYGON VERTICES AS A TABLE
    // ------------------------------------------------------------------------

    /**
     * export the polygon as a table to a file in the project path
     */
    public void exportTable() {
        try {

            // allocate a table in memory
            Table_Memory table = new Table_Memory();
            int columnX = table.column_append("", DataType.Double);
            int columnY = table.column_append("", DataType.Double);

            // write each polygon vertex
            for (int i = 0; i < xs.length; i++) {

                // write the row
                table.row_increment();
                table.putDouble(i, columnX, (xs[i]));
                table.putDouble(i, columnY, (ys[i]));
            }

            // create the file
            String filename = RefractionContext.getInstance().projectPath() + strings[11];

            // export the table
            table.exportColumn(filename);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public static void setStrings(String[] table) {
        stringTable = table;
    }

    public static String[] getStrings() {
        return stringTable;
    }


    // polygon xy screen points (for filling)
    protected int[] screenX = new int[3];
    protected int[] screenY = new int[3];

    // the points of the border
    public double[] xs, ys;

    // fill color
    public Color fillColor = new Color(192, 255, 192);

    // rotation matrix
    public double cosAngle, sinAngle;

    // test point location
    public double testX, testY;

    private static String[] stringTable;
    private static final String[] strings;

    // decode the string table: two encoded blocks of length-prefixed chunks
    static {
        String[] decoded = new String[13]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        setStrings(null);
        String data = "";
        int key = 44;
        int chunkLength = 4;
        int position = -1;
        while (!data.isEmpty()) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 78;
                        break;
                }

                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < data.length()) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (key != 44) break;
            data = "";
            key = 5;
            chunkLength = 12;
            position = -1;
        }
        strings = decoded;
    }
}
