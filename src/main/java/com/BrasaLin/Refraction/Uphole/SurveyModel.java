/*
 * Keeps a list of refraction curves, each placed at an offset and intercept position, and loads
 * them from comma-separated text, writes them back out and draws them. Each loader clears the list
 * and builds curves through addPoint, which also makes the new curve the current one in nearest so
 * that later sample pairs go to it. The loader then calls initGrid to tabulate every curve on a
 * shared depth grid, and recalcAll to compute slopes. interpolateAt and averageAt blend the curves
 * with distance weights around a query point, and paint draws the averageAt results for commands
 * 4000 and 4001. The load, save, grid and paint methods read a Guard flag once on entry and stop
 * their loops early on it, and they print caught exceptions instead of throwing them.
 */
package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

// Holds all refraction curves and manages grid-based interpolation / averaging
public class SurveyModel implements Paintable
{
    /**
     * Eight strings built once at class load. The save methods use them as String.format patterns
     * and the loaders and savers print them before their counts, so indexes 0 to 7 must stay
     * valid.
     */
    private static final String[] messages;

    // decodes the message table
    static
    {
        // Every slot starts as an empty string, so a slot the loop never writes is still non-null
        // when it is formatted or printed.
        String[] decoded = new String[8]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Each block is partLength characters long, and the character right after a block gives
        // the next block's length. When the first data string runs out, a second one is read with
        // its own length and key, and lastBlock ends the loop after that.
        int partLength = 19;
        int key = 71;
        boolean lastBlock = false;
        int pos = -1;
        while (!data.isEmpty())
        {
            // pos sits one before the block, so this increment moves it onto the block's first
            // character; after the block it points at the length character.
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + partLength), key);
            pos += partLength;
            if (pos < dataLength)
            {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 4;
            key = 4;
            pos = -1;
            lastBlock = true;
        }
        messages = decoded;
    }

    /**
     * XORs each character with key ^ mask, where mask cycles through seven constants by position
     * (i % 7), so characters 0, 7, 14 and so on share a mask. The result is interned.
     */
    private static String decode(String part, int key)
    {
        char[] chars = part.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 3;
                    break;
                case 4:
                    mask = 121;
                    break;
                case 5:
                    mask = 24;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }


    /**
     * Set by addPoint, reset and moveSelected, cleared by paint, and reported by isDirty so the
     * view knows a repaint is due.
     */
    public boolean dirty = true;
    /**
     * Largest curve distance found, at least 10 after a full load or initGrid; the loaders derive
     * the grid scale from it.
     */
    public double maxValue = 1.0;

    /**
     * nearest is the current curve: addPoint and selectNearest set it, and the loaders and
     * moveSelected add sample pairs to it.
     */
    public ArrayList<RefractionCurve> points = new ArrayList<RefractionCurve>();
    public RefractionCurve nearest;

    // grid parameters
    public double plotLimit = 1.0, spacing;
    /**
     * Both arrays stay null until initGrid allocates them with one entry per grid step; averageAt
     * and the 4000 and 4001 paths of paint read them without a null check.
     */
    public double[] valuesG, valuesH;
    /**
     * After initGrid, rangeG spans every curve's timeColumn and rangeH spans every velColumn; they
     * give the x extent of the 4000 and 4001 plots.
     */
    public Range_Double rangeG = new Range_Double();
    public Range_Double rangeH = new Range_Double();

    // interpolation results at last interpolateAt call
    public double smoothedC = 0.0, smoothedA = 0.0;


    // --- load formats ---
    //   type 2: x, y pairs; a skipped line ends the current curve
    //   type 4: x, y and one sample pair
    //   type 5: x, y, z and one sample pair


    // type 5
    public void loadFile5(String filename) 
    {

        // The flag is read once, so a change during the load has no effect until the next call.
        boolean disabled = Guard.isDisabled();
        try 
        {
            if (!Tools_FileSystem.exists_file(filename))
            {
                return;
            }
            BufferedReader r = new BufferedReader(new FileReader(filename));
            reset();
            String row = r.readLine();
            // Far-off sentinel, so the first accepted row is always more than 5 units away and
            // starts a curve.
            double lastx = -99999999;
            double lasty = -999992929;
            while(row!=null)
            {
                if (disabled)
                {
                    break;
                }
                if (row.length()>0 && !row.startsWith(""))
                {
                    ArrayList<String> items = Tools_Strings.tokenizer_improved(row,',');
                    // Rows with any other number of fields are skipped without error.
                    if (items.size()==5)
                    {
                        double x = Double.parseDouble(items.get(0));
                        double y = Double.parseDouble(items.get(1));
                        double z = Double.parseDouble(items.get(2));
                        double g = Double.parseDouble(items.get(3));
                        double h = Double.parseDouble(items.get(4));
                        
                        double dx = x - lastx;
                        double dy = y - lasty;
                        double dist = Math.sqrt(dx*dx + dy*dy);
                        // Rows within 5 units in x and y of the last curve's position join that
                        // curve. Example: with the last curve at (100, 200), a row at (103, 204)
                        // is exactly 5 away and joins it, while (106, 200) is 6 away and starts a
                        // new curve.
                        if (nearest==null || dist>5)
                        {
                            addPoint(x,y,z);
                            lastx = x;
                            lasty = y;
                        }
                        // The fourth and fifth fields become a sample pair on whichever curve is
                        // current, the new one or the one reused.
                        nearest.addInitialPoint(g,h);
                    }
                }
                row = r.readLine();
            }

            // only reset when the whole file was read
            if (row==null)
            {
                // row is null only when reading reached the end of the file, not when the flag
                // broke the loop.
                maxValue = 10;
            }
            for(RefractionCurve rc:points)
            {
                maxValue = Math.max(maxValue,rc.getMaxDistance());
                if (disabled) return;
            }
            // Always 150 grid steps, with a scale of one twentieth of maxValue; for example, a
            // largest distance of 400 gives a scale of 20. initGrid then recomputes maxValue on
            // its own.
            initGrid(150,maxValue/20);
            recalcAll();
            System.out.println(messages[5]+Integer.toString(points.size()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    // type 4
    public void loadFile4(String filename) 
    {

        boolean disabled = Guard.isDisabled();
        try 
        {
            if (!Tools_FileSystem.exists_file(filename))
            {
                return;
            }
            BufferedReader r = new BufferedReader(new FileReader(filename));
            reset();
            String row = r.readLine();
            double lastx = -99999999;
            double lasty = -999992929;
            while(row!=null)
            {
                if (disabled)
                {
                    break;
                }
                if (row.length()>0 && !row.startsWith(""))
                {
                    ArrayList<String> items = Tools_Strings.tokenizer_improved(row,',');
                    if (items.size()==4)
                    {
                        double x = Double.parseDouble(items.get(0));
                        double y = Double.parseDouble(items.get(1));
                        double z = Double.parseDouble(items.get(2));
                        double g = Double.parseDouble(items.get(3));
                        double dx = x - lastx;
                        double dy = y - lasty;
                        double dist = Math.sqrt(dx*dx + dy*dy);
                        if (nearest==null || dist>5)
                        {
                            // The curve's third coordinate is set to 0; the third field is used as
                            // a sample value instead.
                            addPoint(x,y,0);
                            lastx = x;
                            lasty = y;
                        }
                        // The third and fourth fields become the sample pair.
                        nearest.addInitialPoint(z,g);
                    }
                }
                row = r.readLine();
            }

            // only reset when the whole file was read
            if (row==null)
            {
                maxValue = 10;
            }
            for(RefractionCurve rc:points)
            {
                maxValue = Math.max(maxValue,rc.getMaxDistance());
                if (disabled) return;
            }
            initGrid(150,maxValue/20);
            recalcAll();
            System.out.println(messages[5]+Integer.toString(points.size()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void loadFile2(String filename) 
    {

        boolean disabled = Guard.isDisabled();
        try 
        {
            if (!Tools_FileSystem.exists_file(filename))
            {
                return;
            }
            BufferedReader r = new BufferedReader(new FileReader(filename));

            reset();
            String row = r.readLine();
            while(row!=null)
            {
                if (disabled)
                {
                    break;
                }
                if (row.length()>0 && !row.startsWith(""))
                {
                    ArrayList<String> items = Tools_Strings.tokenizer_improved(row,',');
                    if (items.size()==2)
                    {
                        double x = Double.parseDouble(items.get(0));
                        double y = Double.parseDouble(items.get(1));
                        // With no current curve, the pair becomes the position of a new curve.
                        // Each pair after that is a sample on it, until a rejected row clears
                        // nearest.
                        if (nearest==null)
                        {
                            addPoint(x,y,0);
                        }
                        else
                        {
                            nearest.addInitialPoint(x,y);
                        }
                    }
                }
                else
                {
                    // The next two-field row therefore starts a new curve at its x and y.
                    nearest = null;
                }
                row = r.readLine();
            }

            // only reset when the whole file was read
            if (row==null)
            {
                maxValue = 10;
            }
            for(RefractionCurve rc:points)
            {
                maxValue = Math.max(maxValue,rc.getMaxDistance());
                if (disabled) return;
            }
            initGrid(150,maxValue/20);
            recalcAll();
            System.out.println(messages[1]+Integer.toString(points.size()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Writes one line for each sample with distance above 0.1, holding the curve's offset,
     * intercept and baseline and then the sample distance and time, with a blank line after each
     * curve.
     */
    public void saveDetailed(String filename) 
    { 

        boolean disabled = Guard.isDisabled();
        try 
        {
            PrintWriter w = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
            int count = 0;
            for(RefractionCurve rc:points)
            {
                if (disabled) return;
                for(CurvePoint sn:rc.points)
                {
                    if (sn.distance>0.1)
                    {
                        w.print(String.format(messages[2],rc.offset));
                        w.print("");
                        w.print(String.format(messages[6],rc.intercept));
                        w.print("");
                        w.print(String.format(messages[6],rc.baseline));
                        w.print("");
                        w.print(String.format(messages[4],sn.distance));
                        w.print("");
                        w.println(String.format(messages[7],sn.time));
                    }
                }
                // Counts every curve, including curves with no sample written.
                count++;
                w.println();
            }
            w.flush();
            w.close();
            System.out.println(messages[3]+Integer.toString(count));
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as saveDetailed without the baseline column. It uses messages[6] for the
     * position fields and messages[7] for the sample fields.
     */
    public void saveFormatted(String filename) 
    {

        boolean enabled = Guard.isEnabled();
        try 
        {
            PrintWriter w = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
            int count = 0;
            for(RefractionCurve rc:points)
            {
                if (!enabled) return;
                for(CurvePoint sn:rc.points)
                {
                    if (sn.distance>0.1)
                    {
                        w.print(String.format(messages[6],rc.offset));
                        w.print("");
                        w.print(String.format(messages[6],rc.intercept));
                        w.print("");
                        w.print(String.format(messages[7],sn.distance));
                        w.print("");
                        w.println(String.format(messages[7],sn.time));
                    }
                }
                count++;
                w.println();
            }
            w.flush();
            w.close();
            System.out.println(messages[0]+Integer.toString(count));
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }


    /**
     * Writes a header line with offset and intercept for each curve, then its samples, using
     * Java's default double text instead of format patterns.
     */
    public void saveRaw(String filename) 
    { 

        boolean enabled = Guard.isEnabled();
        try 
        {
            PrintWriter w = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
            int count = 0;
            for(RefractionCurve rc:points)
            {
                w.print(rc.offset);
                w.print("");
                w.println(rc.intercept);
                // The flag is tested only after the header, so even when the flag stops the save,
                // the first curve's header reaches the writer.
                if (!enabled) return;

                for(CurvePoint sn:rc.points)
                {
                    if (sn.distance>0.1)
                    {
                        w.print(sn.distance);
                        w.print("");
                        w.println(sn.time);
                    }
                }
                count++;
                w.println();
            }
            w.flush();
            w.close();
            System.out.println(messages[0]+Integer.toString(count));
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    // --- data manipulation ---

    public void reset()
    {
        // Only the list and dirty change. nearest, the grid arrays and the ranges keep their old
        // values until addPoint or initGrid replaces them.
        points.clear();
        dirty = true;
    }

    // interpolate at (x, y):
    //   depth: value looked up on each refraction curve
    //   dsq: if true, each weight is squared
    //   width: influence width of each refraction point
    // results stored into this.smoothedC and this.smoothedA
    public void interpolateAt(double x, double y, double depth, boolean dsq, double width) 
    {

        // Each curve's weight is width² / (width² + d²), where d is its distance from (x, y).
        // Example: with width 10, a curve 10 away weighs 100 / 200 = 0.5, and with dsq it weighs
        // 0.25. smoothedA and smoothedC are the weighted means of each curve's fitted time and
        // slope at depth.
        boolean disabled = Guard.isDisabled();

        try
        {

            // Zeroed first, so an empty list or an early return leaves both at 0.
            smoothedC = 0;
            smoothedA = 0;
            // starts above zero so the division below never divides by zero
            double totalw = 1e-30;
            double amp = 0;
            double vel = 0;
            double wsq = (width*width);
            for (RefractionCurve vp:points)
            {
                double dx = x-vp.offset;
                double dy = y-vp.intercept;
                double dist = ((dx*dx) + (dy*dy));
                double w = wsq/(wsq+dist);
                // Returning here leaves both results at 0 and skips the rest of the sum.
                if (disabled) return;
                if (dsq)
                {
                    w*=w;
                }
                totalw = totalw + w;
                amp = amp + (w*vp.getLFittedTime(depth));
                vel = vel + (w*vp.pointSlope(depth));
            }
            smoothedC = (vel/totalw);
            smoothedA = (amp/totalw);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    // --- weighted average of all curves around (x, y) ---
    public void averageAt(double x, double y) 
    {

        // Fills valuesH and valuesG with means of every curve's velColumn and timeColumn, weighted
        // by 100 / d⁴. Example: a curve 2 units away has d² = 4 and weight 100 / 16 = 6.25, so
        // closer curves dominate sharply. Each curve's columns must be at least valuesH.length
        // long, so initGrid must have run since the curves changed.
        boolean enabled = Guard.isEnabled();
        try
        {
            for (int i=(0);i<valuesH.length;i++)
            {
                valuesH[i] = 0;
                valuesG[i] = 0;
                // Returning here leaves the arrays only partly zeroed, and the old values stay in
                // the rest.
                if (!enabled) return;
            }

            double totalw = 0;
            for (RefractionCurve vp:points)
            {
                double w,dx,dy,dist;
                dx = x-vp.offset;
                dy = y-vp.intercept;
                dist = (dx*dx + dy*dy);
                w = 100/(dist*dist);
                if (!enabled) break;
                for (int i=(0);i<valuesH.length;i++)
                {
                    valuesH[i] = valuesH[i] + (w*vp.velColumn[i]);
                    valuesG[i] = valuesG[i] + (w*vp.timeColumn[i]);
                }
                totalw = totalw + w;
            }

            // With no curves, totalw stays 0 and every entry becomes NaN, which paint then skips.
            for (int i=(0);i<valuesH.length;i++)
            {
                valuesH[i] = valuesH[i] / (totalw);
                valuesG[i] = valuesG[i] / (totalw);
                if (!enabled) return;
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    // precompute grid storage arrays with the given number of steps
    // need to recompute this if the curves are changed
    public void initGrid(int steps, double scale) 
    {

        // plotLimit is 1.2 times maxValue, and spacing divides it into steps - 1 gaps so the last
        // index lands on plotLimit. Example: maxValue 400 and 150 steps give plotLimit 480 and
        // spacing 480 / 149 ≈ 3.22.
        boolean enabled = Guard.isEnabled();
        try
        {
            valuesG = new double[steps];
            valuesH = new double[steps];
            // Resetting to 10 makes 10 the smallest plot depth, even for short curves.
            maxValue = 10;
            for (RefractionCurve rc:points)
            {
                maxValue = Math.max(maxValue,rc.getMaxDistance());
                if (!enabled) break;
            }
            // skipped when the guard stopped the loop above early
            if (enabled || points.isEmpty())
            {
                plotLimit = maxValue*1.2;
                spacing = (plotLimit/(steps-1));
                rangeG.clearRange();
                rangeH.clearRange();
            }

            for (RefractionCurve rc:points)
            {
                // Each curve fills its own timeColumn and velColumn with steps samples up to
                // plotLimit, and the ranges then widen to cover them.
                rc.tabulate(steps,plotLimit, scale);
                rangeG.expandRange(rc.timeColumn);
                rangeH.expandRange(rc.velColumn);
                if (!enabled) return;
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Has each curve compute its slopes; the loaders call this after initGrid.
     */
    public void recalcAll()
    {
        boolean disabled = Guard.isDisabled();
        try
        {
            for (RefractionCurve rc:points)
            {
                rc.computeSlopes();
                if (disabled) return;
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Compares squared distances, which keeps the same order as true distances without a square
     * root. The 1e30 start lets any finite position win, the first curve wins a tie, and an empty
     * list leaves nearest null.
     */
    public void selectNearest(double x, double y)
    {

        boolean enabled = Guard.isEnabled();
        try
        {
            double nearestw = 1e30;
            nearest = null;
            for (RefractionCurve vp:points)
            {
                double dx = x-vp.offset;
                double dy = y-vp.intercept;
                double d2 = (dx*dx)+(dy*dy);
                if (!enabled) return;
                if (d2<nearestw)
                {
                    nearestw = d2;
                    nearest = vp;
                }
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds (x, y) as a sample pair on the current curve; with no curve selected, only dirty is
     * set. The grid and slopes are not recomputed here.
     */
    public void moveSelected(double x, double y) 
    {
        try
        {
            dirty = true;
            if (nearest!=null)
            {
                nearest.addInitialPoint(x,y);
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * The new curve becomes nearest, so the sample pairs that follow attach to it.
     */
    public void addPoint(double x, double y, double z) 
    {
        try
        {
            dirty = true;
            nearest = new RefractionCurve(x,y,z);
            points.add(nearest);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same flag for every command.
     */
    @Override
    public boolean isDirty(int cmd)
    {
        return dirty;
    }

    @Override
    public int getDepth(int cmd)
    {
        return 1;
    }

    /**
     * Needs no setup before paint.
     */
    @Override
    public void prepare(PaintContext pc)
    {

    }

    /**
     * Screen coordinates are scale times value plus offset on each axis.
     */
    @Override
    public void paint(PaintContext pc, int showCmd) 
    {

        boolean enabled = Guard.isEnabled();
        // Cleared before drawing, so a paint that throws still counts as done.
        dirty = false;
        try
        {

            ColorMap colorMap = pc.colorMap;
            LayerRegistry layerReg = pc.layerRegistry;
            Graphics2D g2d = pc.graphics;
            double sx = layerReg.getXScale();
            double tx = layerReg.getXOffset();
            double sy = layerReg.getYScale();
            double ty = layerReg.getYOffset();
            g2d.setStroke(StrokeStyles.mediumStroke);
            g2d.setColor(Color.BLUE);

            // Draws valuesH as a polyline, with the value on x and depth i * spacing on y.
            // Example: with spacing 3.22, index 2 sits at depth 6.44. Segments with an infinite or
            // NaN end are skipped.
            if (showCmd==4001)
            {
                g2d.setStroke(StrokeStyles.thickStroke);
                g2d.setColor(Color.GREEN);
                for(int i=1;i<valuesH.length;i++)
                {
                    double vc0 = valuesH[i-1];
                    double vc1 = valuesH[i];
                    if (!(Double.isInfinite(vc0) || Double.isNaN(vc0) || Double.isInfinite(vc1) || Double.isNaN(vc1)))
                    {
                        g2d.drawLine((int)(sx*vc0+tx),(int)(sy*spacing*(i-1)+ty),(int)(sx*vc1+tx),(int)(sy*spacing*i+ty));
                    }
                    if (!enabled) break;
                }
                return;
            }

            // Same polyline as above, drawn from valuesG.
            if (showCmd==4000)
            {
                g2d.setStroke(StrokeStyles.thickStroke);
                g2d.setColor(Color.GREEN);
                for(int i=1;i<valuesG.length;i++)
                {
                    double vc0 = valuesG[i-1];
                    double vc1 = valuesG[i];
                    if (!(Double.isInfinite(vc0) || Double.isNaN(vc0) || Double.isInfinite(vc1) || Double.isNaN(vc1)))
                    {
                        g2d.drawLine((int)(sx*vc0+tx),(int)(sy*spacing*(i-1)+ty),(int)(sx*vc1+tx),(int)(sy*spacing*i+ty));
                    }
                    if (!enabled) break;
                }
                return;
            }


            // Command 2000 draws curves as black 9-pixel open circles; other commands draw blue
            // filled squares.
            if (showCmd==2000)
            {
                g2d.setColor(Color.BLACK);
            }

            boolean interrupted = false;
            for (RefractionCurve vp:points)
            {
                int x = (int)(sx*vp.offset+tx);
                int y = (int)(sy*vp.intercept+ty);
                if (!enabled)
                {
                    interrupted = true;
                    break;
                }
                if (showCmd==2000)
                {
                    g2d.drawOval(x-4,y-4,9,9);
                    continue;
                }
                g2d.fillRect(x-4,y-4,9,9);
            }
            int x;
            if (interrupted)
            {
                // the guard leaves the marker's x at showCmd
                x = showCmd;
            }
            else
            {
                if (nearest==null)
                {
                    return;
                }
                x = (int)(sx*nearest.offset+tx);
            }
            int y = (int)(sy*nearest.intercept+ty);
            // The current curve is marked by a larger red square drawn over its marker.
            g2d.setColor(Color.RED);
            g2d.fillRect(x-5,y-5,11,11);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * For 4000 and 4001, the x extent comes from the tabulated ranges and the y extent runs from 0
     * to plotLimit. Other commands below 2500 add every curve position, and any other command adds
     * nothing.
     */
    @Override
    public void updateXYRange(Range_Double rx, Range_Double ry, int cmd) 
    {
        boolean disabled = Guard.isDisabled();
        try
        {
            if (cmd==4000)
            {
                rx.expandRange(rangeG);
                ry.expandRange(0.0);
                ry.expandRange(plotLimit);
                return;
            }
            if (cmd==4001)
            {
                rx.expandRange(rangeH);
                ry.expandRange(0.0);
                ry.expandRange(plotLimit);
                return;
            }
            if (cmd<2500)
            {
                for (RefractionCurve rc:points)
                {
                    rx.expandRange(rc.offset);
                    ry.expandRange(rc.intercept);
                    if (disabled) return;
                }
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the data range unchanged for every command.
     */
    @Override
    public void updateDataRange(Range_Double r, int cmd)
    {

    }
}
