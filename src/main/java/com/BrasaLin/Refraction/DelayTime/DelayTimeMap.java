/*
 * Keeps a list of placed delay points, each with a position, an x/y half-size box and a value, and
 * interpolates a delay at any x,y by inverse-distance weighting over them. Interpolated values are
 * written into a column of the shot and receiver tables, which is then pushed to the database.
 * Painting draws each point and stores its screen position, and the nearest-point select and
 * remove methods rely on those positions, so a paint must come first. Adding or removing a point
 * saves to the XML file at filePath, and setting the path loads from it. Each change of the
 * selected point rebuilds a 200-row table across its box.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DelayTimeMap extends GenericObjectListener implements Paintable
{
    /**
     * One placed point; screenX and screenY are filled only by drawPoints and are stale or zero
     * until it has run.
     */
    public class DelayPoint
    {
        public double x, y;
        public double radiusX, radiusY;
        public double value;
        public int screenX, screenY;
    }

    protected Color pointColor = new Color(0, 0, 255, 100);
    protected Color altColor   = new Color(0, 0, 255, 100);

    /**
     * Every point owned by this map, in insertion or file order; interpolation, painting and
     * saving all walk this list.
     */
    protected ArrayList<DelayPoint> points;
    /**
     * The point whose box defines the table; null means no table, and it is always either null or
     * an element of points.
     */
    protected DelayPoint selected;
    protected String filePath;
    /**
     * Rebuilt by rebuildTable from the selected point; null while nothing is selected.
     */
    protected Table_Abstract table;

    /**
     * Returned by interpolate while no points exist, so it becomes the value of the first point
     * added.
     */
    public double defaultDelay;
    public double radius;

    /**
     * Lookup table indexed by the code below for column names, XML tag and attribute names, and
     * format patterns.
     */
    private static final String[] Strings;

    // Decodes the string table.
    static
    {
        String[] decoded = new String[17]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int length = source.length();
        int chunkLength = 8;
        int position = -1;
        int key = 25;
        boolean secondPart = false;

        while(!source.isEmpty()){
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for(int index = 0; index < chars.length; index++){
                int mask;
                switch(index % 7){
                    case 0: mask = 90; break;
                    case 1: mask = 101; break;
                    case 2: mask = 81; break;
                    case 3: mask = 88; break;
                    case 4: mask = 26; break;
                    case 5: mask = 41; break;
                    default: mask = 111; break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if(position < length){
                chunkLength = source.charAt(position);
                continue;
            }

            if(secondPart)
                break;

            source = "";
            length = source.length();
            chunkLength = 6;
            position = -1;
            key = 41;
            secondPart = true;
        }

        Strings = decoded;
    }

    public DelayPoint getSelected(){ return selected; }

    /**
     * Loading replaces the current points and, if any are read, selects the first; failures are
     * only logged, and filePath stays set.
     */
    public void setFilePath(String filePath)
    {
        try 
        { 
            this.filePath = filePath; 
            loadFile();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }
    public String getFilePath(){ return filePath; }

    public Table_Abstract getTable(){ return table; }

    public static String formatPointLabel(int index){ return String.format(Strings[10], index); }
    public static String formatLabel(int size){ return String.format(Strings[9], size); }
    public static String getTitle(){ return Strings[7]; }

    /**
     * Starting values are first set for feet, then switched to 1000 delay and 30 radius when the
     * context reports non-feet units.
     */
    public DelayTimeMap()
    {
        points = new ArrayList<>();

        table = null;
        defaultDelay = 3000.0;
        radius = 100.0;

        try
        {
            if(!RefractionContext.getInstance().units_feet()){
                defaultDelay = 1000.0;
                radius = 30.0;
            }
            else{
                defaultDelay = 3000.0;
                radius = 100.0;
            }
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    public int getPointCount(){ return points.size(); }

    /**
     * Shows the wait cursor while rebuilding, and restores the default cursor in a separate try so
     * it is reset even if the rebuild fails.
     */
    public void rebuildTable()
    {
        try
        {
            if(SharedApplicationData.singleton().appFrame() != null) 
                SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        catch(Exception e){ ExceptionMonitor.add(e); }

        try
        {
            // Cleared first, so a failure or a null selection leaves no table.
            table = null;

            if(selected != null)
            {
                table = new Table_Memory();
                table.setName(Strings[14]);

                // Sample count; the step divides by nx - 1 so the first and last samples land
                // exactly on opposite box corners.
                int nx = 200;

                double xStart = selected.x - selected.radiusX;
                double yStart = selected.y - selected.radiusY;
                // With radiusX 100, the step is 200 / 199 ≈ 1.005 and x runs from x - 100 to x +
                // 100.
                double xStep = 2.0 * selected.radiusX / (nx - 1);
                double yStep = 2.0 * selected.radiusY / (nx - 1);

                int xIndex = table.column_append(Strings[1], DataType.Double);
                int yIndex = table.column_append(Strings[0], DataType.Double);

                // The same index drives both coordinates, so the samples run diagonally from the
                // lower-left corner to the upper-right corner of the box.
                for(int x = 0; x < nx; x++){
                    int row = table.row_increment();
                    table.putDouble(row, xIndex, xStart + xStep*x);
                    table.putDouble(row, yIndex, yStart + yStep*x);
                }

                // Derived columns are computed from these x/y samples using the map's
                // unit-dependent radius.
                AngleTools.computeColumns(table, radius, true);
            }
        }
        catch(Exception e){ ExceptionMonitor.add(e); }

        try
        {
            if(SharedApplicationData.singleton().appFrame() != null) 
                SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * The new point becomes the selected one, and its value is taken from the existing points
     * before it is added, so it never includes itself.
     */
    public void addPoint(double x, double y, double radiusX, double radiusY)
    {
        try
        {
            selected = new DelayPoint();
            selected.x = x;
            selected.y = y;
            selected.radiusX = radiusX;
            selected.radiusY = radiusY;
            // With no points yet, this yields defaultDelay.
            selected.value = interpolate(x, y);
            points.add(selected);

            // Each add rebuilds the table for the new selection and then rewrites the file.
            rebuildTable();
            saveFile();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Picks by screen distance, so drawPoints must have placed every point first.
     */
    public void removeNearestPoint(int screenX, int screenY)
    {
        try
        {
            if(points.size() < 1)
                return;

            DelayPoint nearest = null;
            // Sentinel larger than any practical pixel distance, so the first point always wins
            // the first comparison.
            int error = 100000000;

            for(DelayPoint point : points){
                // Manhattan distance in pixels; on ties the earlier point in the list is kept,
                // because the comparison is strict.
                int localError = Math.abs(screenX - point.screenX) + Math.abs(screenY - point.screenY);
                if(localError < error){
                    error = localError;
                    nearest = point;
                }
            }

            points.remove(nearest);
            saveFile();

            // The table is only rebuilt, here to null, when the removed point was the selected
            // one.
            if(nearest == selected){
                selected = null;
                rebuildTable();
            }
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Clears the selection and table first, so an empty list leaves nothing selected; otherwise
     * the nearest point on screen is chosen, as in removeNearestPoint.
     */
    public void selectNearestPoint(int screenX, int screenY)
    {
        try
        {
            selected = null;
            table = null;

            if(points.size() < 1)
                return;

            int error = 100000000;

            for(DelayPoint point: points){
                int localError = Math.abs(screenX - point.screenX) + Math.abs(screenY - point.screenY);
                if(localError < error){
                    error = localError;
                    selected = point;
                }
            }

            rebuildTable();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Runs the same steps for the shot table and then the receiver table: interpolate into the
     * first velocity column, then push that column to the database.
     */
    public void updateFromTables()
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            fillColumn(context.shotTable(), Pecos.getColNameVel(0));
            context.getJdbcDatabase().updateColumnValues(context.shotTable(), Pecos.getColNameVel(0));

            fillColumn(context.receiverTable(), Pecos.getColNameVel(0));
            context.getJdbcDatabase().updateColumnValues(context.receiverTable(), Pecos.getColNameVel(0));
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Appends a Double column named by items, then, for each row, reads x and y from two named
     * columns and writes the interpolated delay.
     */
    public void fillColumn(Table_Abstract table, String items)
    {
        try
        {
            int column = table.column_append(items, DataType.Double);
            int xIndex = table.column_indexOfColumn(Strings[12]);
            int yIndex = table.column_indexOfColumn(Strings[11]);

            for(int row = 0; row < table.row_count(); row++){
                double x = table.getDouble(row, xIndex);
                double y = table.getDouble(row, yIndex);
                double ds = interpolate(x, y);
                table.putDouble(row, column, ds);
            }
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    // Inverse-distance weighted average of the point values.
    public double interpolate(double x, double y)
    {
        // Weight is (10 / (10 + d²))², so a point at the query weighs 1 and one at d² = 10 weighs
        // 0.25; values 1000 and 2000 at those distances give (1000 + 500) / 1.25 = 1200.
        double sumValues = 0.0;
        // The tiny starting weight keeps the division finite even if every weight underflows to
        // zero.
        double sumWeights = 1e-40;

        try
        {
            // An empty list, or any failure in the loop, returns defaultDelay.
            if(points.size() < 1)
                return defaultDelay;

            for(DelayPoint point: points){
                double dx = x - point.x;
                double dy = y - point.y;
                double denominator = 10.0;
                double weight = denominator / (denominator + dx*dx + dy*dy);
                weight *= weight;
                sumValues += weight * point.value;
                sumWeights += weight;
            }
        }
        catch(Exception e){ ExceptionMonitor.add(e); return defaultDelay; }
        return sumValues / sumWeights;
    }

    @Override public void prepare(PaintContext context){}

    @Override public boolean isDirty(int layerCode){ return false; }

    @Override public void updateXYRange(Range_Double dataX, Range_Double dataY, int layerCode){}

    @Override public void updateDataRange(Range_Double zRange, int layerCode){}

    @Override public int getDepth(int layerCode){ return 1; }

    protected void drawPoints(PaintContext context, Object drawContext)
    {
        try
        {
            // Everything is drawn only during pass 1; every other pass draws nothing.
            if(context.pass != 1) return;

            ColorMap colors = context.colorMap;
            LayerRegistry layers = context.layerRegistry;
            Graphics2D g = context.graphics;
            g.setStroke(StrokeStyles.mediumStroke);
            g.setColor(Color.green);

            // Dots are 15 px wide and shifted by 7 px, so each oval is centred on its screen
            // position.
            int dot = 15;
            int offset = dot / 2;

            double worldToScreenX = layers.getXScale();
            double xOffset = layers.getXOffset();
            double worldToScreenY = layers.getYScale();
            double yOffset = layers.getYOffset();

            g.setColor(pointColor);
            for(DelayPoint point: points){
                layers.drawBounds(g, point.x - point.radiusX, point.y - point.radiusY, point.x + point.radiusX, point.y + point.radiusY);
                // Stores the world-to-screen mapping on the point itself, which the nearest-point
                // methods read later.
                point.screenX = (int)(worldToScreenX * point.x + xOffset);
                point.screenY = (int)(worldToScreenY * point.y + yOffset);
                g.fillOval(point.screenX - offset, point.screenY - offset, dot, dot);
            }

            // The selected point is drawn again in red after the loop, so it sits on top of its
            // blue copy using the screen position just computed.
            if(selected != null){
                g.setColor(Color.red);
                layers.drawBounds(g, selected.x - selected.radiusX, selected.y - selected.radiusY, selected.x + selected.radiusX, selected.y + selected.radiusY);
                g.fillOval(selected.screenX - offset, selected.screenY - offset, dot, dot);
            }
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * The layer code is passed through as drawContext, which drawPoints does not use.
     */
    @Override public void paint(PaintContext context, int layerCode)
    {
        try{ drawPoints(context, layerCode); }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Does nothing without a path; otherwise it builds a new document with one root element, fills
     * it through saveToXml and writes it. Errors are logged and rethrown, and callers in this
     * class catch them.
     */
    public void saveFile() throws Exception
    {
        try
        {
            if(filePath == null)
                return;

            Document document = Tools_XML.createDocument();
            Element root = document.createElement(Strings[16]);
            document.appendChild(root);
            saveToXml(root);
            Tools_XML.writeDocumentToFile(document, filePath);
        }
        catch(Exception e){ ExceptionMonitor.add(e); throw e; }
    }

    /**
     * Returns silently when there is no path or the file does not exist, which leaves the current
     * points unchanged.
     */
    public void loadFile()
    {
        try
        {
            if(filePath == null)
                return;

            if(! Tools_FileSystem.exists_file(filePath))
                return;

            Document document = Tools_XML.readDocument(filePath);
            // The document's first child is taken as the root, and the cast fails if that child is
            // not an element.
            Element root = (Element)(document.getFirstChild());
            loadFromXml(root);
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Replaces all points with one per matching child element, then selects the first and rebuilds
     * its table.
     */
    public void loadFromXml(Element element) throws Exception
    {
        try
        {
            // Cleared before parsing, so a failure partway through leaves only the points read so
            // far.
            points.clear();
            ArrayList<Element> survey = Tools_XML.getChildListWithTagName(element, Strings[6]);

            for(Element surveyChild: survey){
                DelayPoint point = new DelayPoint();
                points.add(point);
                // Missing attributes fall back to -9999 for position, 0 for each radius and 2000
                // for the value.
                point.x = Tools_XML.getDouble(surveyChild, "", -9999.0);
                point.y = Tools_XML.getDouble(surveyChild, "", -9999.0);
                point.radiusX = Tools_XML.getDouble(surveyChild, Strings[15], 0.0);
                point.radiusY = Tools_XML.getDouble(surveyChild, Strings[2], 0.0);
                point.value = Tools_XML.getDouble(surveyChild, Strings[13], 2000.0);
            }

            if(points.size() >= 1){
                selected = points.get(0);
                rebuildTable();
            }
        }
        catch(Exception e){ ExceptionMonitor.add(e); throw e; }
    }

    /**
     * Appends one child element per point, in list order, to the given element, writing position,
     * radii and value as attributes.
     */
    public void saveToXml(Element element) throws Exception
    {
        try
        {
            for(DelayPoint point: points)
            {
                Element child = element.getOwnerDocument().createElement(Strings[4]);
                child.setAttribute("", Tools_Strings.getString(point.x, 1));
                child.setAttribute("", Tools_Strings.getString(point.y, 1));
                child.setAttribute(Strings[3], Tools_Strings.getString(point.radiusX, 1));
                child.setAttribute(Strings[8], Tools_Strings.getString(point.radiusY, 1));
                child.setAttribute(Strings[5], Tools_Strings.getString(point.value, 1));                element.appendChild(child);
            } 
        }
        catch(Exception e){ ExceptionMonitor.add(e); throw e; }
    }
}
