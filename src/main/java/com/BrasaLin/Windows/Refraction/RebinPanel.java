/*
 * Lets the user reshape the trace binning grid over a map of shot and receiver positions, then
 * reassigns every trace to a bin. The constructor clones the context's grid and coordinate frame,
 * installs the grid clone back into the shared RefractionContext, and builds the toolbar and plot.
 * A finished drag on the plot opens a settings dialog seeded with the drag angle and start point,
 * after which the map is redrawn. Rebinning copies the edited grid into the context, walks all
 * traces to store bin indices, layer indices and fold counts, saves offset and coverage
 * parameters, writes a fold file and notifies the callback.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Math.ValueGrid;
import com.BrasaLin.Math.CoordinateFrame;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragLineHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.sqrt;

//-----------------------------------------------------------------------------
/**
 * Similar to a dialog, this panel lets the user adjust the binning grid and rebin the traces.
 */
public class RebinPanel extends JPanel implements ActionListener, GenericObjectListener.Listener
{
    //-------------------------------------------------------------------------

    public interface RebinCallback
    {
        /**
         * Called when the cancel button is pressed; that button exists only when the panel was
         * built with broadcast set.
         */
        public void onCancel(RebinPanel dialog);

        /**
         * Called at the end of a rebin run, before the panel drops its reference to the callback.
         */
        public void onDone(RebinPanel dialog);
    }

    protected PlotPanel plotPanel = new PlotPanel(false);
    /**
     * Mouse handler installed on the plot canvas; its drag length, angle, start point and
     * pressed/clicked flags drive handleGenericObjectListener.
     */
    protected DragLineHandler pointerTracker = new DragLineHandler();
    /**
     * Draws shot positions as red X marks; receiverPainter draws receivers as blue plus marks from
     * the same x/y column names.
     */
    protected PointPaintable shotPainter = new PointPaintable();
    protected PointPaintable receiverPainter = new PointPaintable();
    protected JButton rebinButton;
    protected JButton cancelButton;
    protected JButton resetButton;
    protected JButton statsButton;
    protected JProgressBar progressBar = new JProgressBar();

    /**
     * When true the panel shows a cancel button and broadcasts a Rebinned message after a
     * button-driven rebin.
     */
    protected boolean broadcastRebin;
    /**
     * Taken from the context's 3D flag at construction; decides whether redraw adds the grid
     * outline layer.
     */
    protected boolean basemapEnabled;

    /**
     * Working copy of the grid that the dialogs and reset act on; rebin copies its bin size,
     * origin, angle and origin indices into the context's grid.
     */
    protected Grid3D_Conversion binGrid;
    /**
     * Private clone of the context's coordinate frame, installed into the context by rebin only
     * when correction is enabled.
     */
    protected CoordinateFrame velocityModel;
    /**
     * Held weakly so the panel does not keep the callback object reachable on its own.
     */
    protected WeakReference<RebinCallback> listener;

    /**
     * Fires actionPerformed every 300 ms once started; clickCount counts these ticks so the
     * automatic rebin runs on the second one.
     */
    protected Timer timer = new Timer(300, this);
    protected int clickCount = 0;

    //-------------------------------------------------------------------------

    public RebinPanel(boolean broadcast, RebinCallback callback, boolean startTimer)
    {
        try
        {
            // A null callback leaves listener null, so rebin and cancel then skip notification.
            if (callback != null)
                listener = new WeakReference<>(callback);

            basemapEnabled = RefractionContext.getInstance().is3D();
            broadcastRebin = broadcast;
            plotPanel.setToolbarVisible(false);

            Grid3D_Conversion grid = RefractionContext.getInstance().getGrid3DConversion();
            // The clone is registered as the context's current grid, so edits made through this
            // panel are visible to the rest of the program immediately, not only after rebin.
            binGrid = grid.clone();
            RefractionContext.getInstance().setGrid3DConversion(binGrid);

            // Cloned so that a 2D settings dialog can change this frame without touching the one
            // the context is using until rebin installs it.
            velocityModel = RefractionContext.getInstance().getCoordinateFrame().clone();

            LinearLayoutWidget toolbar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            {
                // The cancel button is created only in broadcast mode, so with broadcast off
                // cancelButton stays null and no cancel action can arrive.
                if (broadcastRebin)
                    cancelButton = toolbar.createButton(strings[8], this, 0);

                // Reset and statistics buttons are only offered for 3D projects; in 2D those
                // fields stay null.
                if (RefractionContext.getInstance().is3D())
                {
                    resetButton = toolbar.createButton(strings[31], this, 0);
                    statsButton = toolbar.createButton(strings[1], this, 0);
                }

                rebinButton = toolbar.createButton(strings[0], this, 0);
                toolbar.addComponent(progressBar, 10);
            }

            JLabel label = new JLabel(strings[28], SwingConstants.CENTER);
            label.setBorder(BorderFactory.createRaisedBevelBorder());

            setLayout(new BorderLayout());
            // The strings entries passed to add here serve as BorderLayout position names for the
            // label, plot and toolbar.
            add(label, strings[13]);
            add(plotPanel, strings[41]);
            add(toolbar, strings[25]);

            RefractionContext context = RefractionContext.getInstance();
            {
                shotPainter.setTable(context.shotTable());
                shotPainter.showLabels = false;
                shotPainter.symbolSize = 3;
                shotPainter.color = Color.RED;
                shotPainter.symbol = Java2D_PointSymbol.X;
                shotPainter.setXColumn(strings[39]);
                shotPainter.setYColumn(strings[16]);

                receiverPainter.setTable(context.receiverTable());
                receiverPainter.showLabels = false;
                receiverPainter.symbolSize = 3;
                receiverPainter.color = Color.BLUE;
                receiverPainter.symbol = Java2D_PointSymbol.Plus;
                receiverPainter.setXColumn(strings[39]);
                receiverPainter.setYColumn(strings[16]);

                // Zooming to extents before the first redraw fits the view to whatever the canvas
                // holds at this point.
                plotPanel.getPlotCanvas().zoomToExtents();
                plotPanel.getPlotCanvas().setEventHandler(pointerTracker);
                // Registering here routes every tracker event to handleGenericObjectListener.
                pointerTracker.addListener(this);

                redraw();
                // With startTimer set, the panel rebins by itself about 600 ms later, on the
                // timer's second tick, without the confirmation dialog.
                if (startTimer)
                    timer.start();
            }
        }
        catch (Exception e)
        {
            // Any failure during setup is recorded and the panel is left partly built rather than
            // thrown to the caller.
            ExceptionMonitor.add(e);
        }
    }

    //-------------------------------------------------------------------------

    protected void redraw()
    {
        try
        {
            PlotCanvas canvas = plotPanel.getPlotCanvas();
            // The canvas is rebuilt from scratch on each call, so repeated redraws do not stack
            // duplicate layers.
            canvas.removeAllPaintables();
            if (basemapEnabled)
            {
                // Wraps the current binGrid, so the outline reflects any edits made by the dialogs
                // or reset since the last redraw.
                ValueGrid layer = new ValueGrid(binGrid);
                layer.paintCells = false;
                layer.paintOutline = true;
                canvas.addPaintable(layer, -9999);
            }

            canvas.addPaintable(receiverPainter, -9999);
            canvas.addPaintable(shotPainter, -9999);
            // Basemap render mode is set after the layers are added and before the refresh that
            // paints them.
            canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
            canvas.refresh();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //-------------------------------------------------------------------------
/**
         * Monitor events from the mouse tracker.  When a mouse-down occurs, we prompt for
         * a new cross-line origin and a new bin rotation angle to be used for grid computation.
         */
    public void handleGenericObjectListener(Object sender, Object data)
    {
        try
        {
            // The panel listens only to its own pointer tracker; events from any other sender are
            // ignored.
            if (sender != pointerTracker)
                return;

            int dist = (int) pointerTracker.length;
            // Converts the drag angle from radians to degrees for the dialogs, for example pi/4
            // becomes 45.
            double azm_deg = pointerTracker.angle * 180 / Math.PI;

            // Nothing is done while the button is still held, so a dialog opens only after the
            // drag is released.
            if (pointerTracker.pressed)
                return;

            plotPanel.getPlotCanvas().repaint();

            // A plain click leaves the grid alone; only a real drag opens a settings dialog and
            // triggers a redraw.
            if (!pointerTracker.clicked)
            {
                if (RefractionContext.getInstance().is3D())
                {
                    // In 3D the grid is handed to the grid dialog with the drag azimuth and start
                    // point, then registered with the context again.
                    new GridSettingsDialog(binGrid, azm_deg, pointerTracker.startWorldX, pointerTracker.startWorldY);
                    RefractionContext.getInstance().setGrid3DConversion(binGrid);
                }
                else if (velocityModel instanceof RotatedGrid)
                    new RefractionSettingsDialog(binGrid, (RotatedGrid) velocityModel, azm_deg, pointerTracker.startWorldX, pointerTracker.startWorldY);

                redraw();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //-------------------------------------------------------------------------
    /**
     * Resets the grid and redraws the view.
     */
    public void recomputeGrid()
    {
        try
        {
            // The grid is reset in place, so the context sees the new values through the same
            // binGrid object once it is registered again.
            new GridReset(binGrid, true);
            RefractionContext.getInstance().setGrid3DConversion(binGrid);

            redraw();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);

            try
            {
                // Besides recording the exception, the user gets an error box; a failure while
                // showing it is recorded too.
                JOptionPane.showMessageDialog(null, strings[6], strings[29], JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception e2)
            {
                ExceptionMonitor.add(e2);
            }
        }
    }

    //-------------------------------------------------------------------------

    public void rebin(boolean dialog)
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            // The context is refreshed before any grid or table is read, so the pass below works
            // on current project data.
            context.refresh();

            boolean useVelModel = context.isCorrectionEnabled();
            CoordinateFrame V = context.getCoordinateFrame();
            Grid3D_Conversion grid = context.getGrid3DConversion();

            if (useVelModel)
            {
                // With correction enabled, the panel's private frame replaces the context's one
                // and V is re-read so layer lookups use it.
                context.setCoordinateFrame(velocityModel);
                V = context.getCoordinateFrame();
            }

            // The context's grid object is updated field by field from binGrid rather than
            // replaced, then registered and prepared before the statistics grid is read.
            grid.setBinSize(binGrid.inlineBinSize(), binGrid.crosslineBinSize());
            grid.setOrigin(binGrid.originX(), binGrid.originY());
            grid.setInlineAngle(binGrid.inlineAngle());
            grid.setCrosslineAtOrigin(binGrid.crosslineAtOrigin());
            grid.setInlineAtOrigin(binGrid.inlineAtOrigin());

            RefractionContext.getInstance().setGrid3DConversion(grid);
            context.prepare();

            ValueGrid stats = context.getStatsGrid();

            // Fold counts start from zero on every run, so repeated rebins do not accumulate.
            stats.fill(0);
            float[][] counts = stats.getValues();
            int statError = 0;

            ITraceTable tt = context.getTraceTableWrapper().traceTable();
            // The bar counts in thousands of traces; with 2,500,000 traces the maximum is 2500 and
            // it advances at t = 0, 100000, 200000 and so on.
            progressBar.setMaximum((int) (tt.rowCount() / 1000L));
            int iCol = tt.column_indexOfColumn(strings[18]);
            int xCol = tt.column_indexOfColumn(strings[37]);
            int sidCol = tt.column_indexOfColumn(strings[7]);
            int ridCol = tt.column_indexOfColumn(strings[10]);
            int vCol = -9999;

            // The layer column is appended only when the frame is used; otherwise vCol keeps a
            // placeholder and is never written.
            if (useVelModel)
                vCol = tt.column_append(strings[30], DataType.Int);

            Table_Abstract shots = context.shotTable();
            // These maps turn the shot and receiver IDs stored on a trace into row numbers of the
            // shot and receiver tables.
            HashMap_Integer sidLookup = context.getShotIndexMap();
            int sxCol = shots.column_indexOfColumn(strings[12]);
            int syCol = shots.column_indexOfColumn(strings[3]);
            int excCol = shots.column_indexOfColumn(strings[17]);

            Table_Abstract receivers = context.receiverTable();
            HashMap_Integer ridLookup = context.getReceiverIndexMap();
            int gxCol = receivers.column_indexOfColumn(strings[39]);
            int gyCol = receivers.column_indexOfColumn(strings[16]);
            int rexCol = receivers.column_indexOfColumn(strings[42]);

            long nTraces = tt.rowCount();

            // If no trace has both a known shot and a known receiver, the saved minimum offset
            // stays Integer.MAX_VALUE and the maximum stays 0.
            int maxOffset = 0;
            int minOffset = Integer.MAX_VALUE;

            for (long t = 0; t < nTraces; t++)
            {
                int sid = tt.getInt(t, sidCol);
                int rid = tt.getInt(t, ridCol);

                // Traces whose shot or receiver ID is missing from the tables keep their old bin
                // values and are left out of offsets and fold counts.
                if (!sidLookup.containsKey(sid) || !ridLookup.containsKey(rid))
                    continue;

                int si = sidLookup.get(sid);
                int ri = ridLookup.get(rid);
                double sx = shots.getDouble(si, sxCol);
                double sy = shots.getDouble(si, syCol);
                boolean sexc = shots.getBool(si, excCol);
                double gx = receivers.getDouble(ri, gxCol);
                double gy = receivers.getDouble(ri, gyCol);
                boolean rexc = receivers.getBool(ri, rexCol);

                // Compute the new bin from the shot/receiver midpoint.

                double mx = 0.5 * (sx + gx);
                // The bin is chosen at the shot/receiver midpoint; a shot at (0,0) and receiver at
                // (100,40) put the trace at (50,20).
                double my = 0.5 * (sy + gy);

                // The small constant keeps the root argument above zero; a shot and receiver at
                // the same spot give about 0.03, truncated to offset 0.
                double offset = sqrt(1e-3 + (gx - sx) * (gx - sx) + (gy - sy) * (gy - sy));
                maxOffset = Math.max(maxOffset, (int) offset);
                minOffset = Math.min(minOffset, (int) offset);

                // setWorldLocation updates the grid's inlineIndex and crosslineIndex, which are
                // then written into the trace's bin columns.
                grid.setWorldLocation(mx, my);
                tt.putInt(t, iCol, grid.inlineIndex);
                tt.putInt(t, xCol, grid.crosslineIndex);

                // A trace counts toward fold only when neither its shot nor its receiver is
                // flagged excluded, yet it still gets new bin indices.
                boolean exclude = sexc || rexc;

                // If the origin of the rebinning grid is different than the
                // original, the new bins can easily exceed the bounds of the statistics
                // grid.  This can cause an array bounds exception.

                if (!exclude)
                {
                    try
                    {
                        stats.setWorldLocation(mx, my);
                        counts[stats.inlineBin][stats.crosslineBin]++;
                    }
                    catch (Exception e)
                    {
                        // Out-of-range bins are counted and skipped; only the first nine stack
                        // traces are printed to keep the log short.
                        if (++statError < 10)
                            e.printStackTrace();
                    }
                }

                if (useVelModel)
                {
                    // Each trace stores the index of the frame element nearest its midpoint.
                    int layer = V.nearestIndex(mx, my);
                    tt.putInt(t, vCol, layer);
                }

                if (t % 100000 == 0)
                {
                    progressBar.setValue((int) (t / 1000));
                    // paintImmediately repaints the bar during the loop rather than waiting for
                    // this long method to return.
                    progressBar.paintImmediately(0, 0, 1200, 25);
                }
            }

            progressBar.setValue(0);
            // Trace table edits are saved once after the whole pass, not per trace.
            tt.saveCurrentSection();

            context.getParameters().string_put(strings[35], Integer.toString(maxOffset));
            context.getParameters().string_put(strings[34], Integer.toString(minOffset));
            context.saveParameters();

            // Write out a fold statistics file

            double area = (grid.inlineBinSize() / 1000.0) * (grid.crosslineBinSize() / 1000.0);
            if (context.units_feet())
                area = (grid.inlineBinSize() / 5280.0) * (grid.crosslineBinSize() / 5280.0);

            String filename = context.projectPath() + strings[36];
            BufferedWriter stream = null;
            try
            {
                stream = new BufferedWriter(new FileWriter(filename));
                stream.write(strings[14]);
                stream.write(Integer.toString(shots.row_count()));
                stream.newLine();
                stream.write(strings[40]);
                stream.write(Integer.toString(receivers.row_count()));
                stream.newLine();

                stream.write(strings[26]);
                stream.newLine();

                boolean nonEmpty = true;
                float threshold = -0.5f;
                int fold;

                // Each pass raises the threshold by one, so pass k counts bins with at least k
                // hits; the loop ends after the first pass that finds no bin, whose zero line is
                // still written.
                for (fold = 1; nonEmpty; fold++)
                {
                    nonEmpty = false;
                    int binCount = 0;
                    threshold += 1;

                    for (int r = 0; r < counts.length; r++)
                    {
                        for (int c = 0; c < counts[r].length; c++)
                        {
                            if (counts[r][c] > threshold)
                            {
                                binCount++;
                                nonEmpty = true;
                            }
                        }
                    }

                    double covered = binCount * area;
                    stream.write(String.format(strings[23], fold, binCount, (float) covered));
                    stream.newLine();

                    if (fold == 1)
                    {
                        // Fold-1 coverage is truncated to three decimals before saving, for
                        // example 12.34567 becomes 12.345.
                        double kmSquared = (int) (1000 * covered) / 1000.0;
                        context.getParameters().string_put(strings[20], Double.toString(kmSquared));
                        context.saveParameters();
                    }
                }
            }
            catch (Exception e)
            {
                // Write errors stop the fold file part way but do not stop the rest of rebin.
                e.printStackTrace();
            }

            try
            {
                // The stream is flushed and closed outside the write block so a partly written
                // file is still closed.
                if (stream != null)
                {
                    stream.flush();
                    stream.close();
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }

            if (dialog)
                JOptionPane.showMessageDialog(null, strings[19], " ", JOptionPane.INFORMATION_MESSAGE);

            // The callback fires after the pass and file are done; clearing listener afterwards
            // makes later rebins and cancel skip it.
            if (listener != null)
                listener.get().onDone(this);

            listener = null;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //-------------------------------------------------------------------------
    /**
     * Queries the database and prints the average position step between
     * nearby rows of the same shot, then repeats the average keeping only
     * steps close to the first estimate.
     */
    protected void printStatistics()
    {
        try
        {
            JdbcDatabase2 db = RefractionContext.getInstance().getJdbcDatabase();
            // Loads the queried rows with no row limit, then reads the ID, step and x/y columns by
            // name.
            Table_Abstract table = db.queryTable(strings[11], strings[15], Pecos.UNLIMITED_ROWS);
            System.out.println(strings[2] + table.row_count());

            int sidCol = table.column_indexOfColumn(strings[38]);
            int stepCol = table.column_indexOfColumn(strings[22]);
            int xCol = table.column_indexOfColumn(strings[39]);
            int yCol = table.column_indexOfColumn(strings[16]);

            double dxSum = 0;
            double dySum = 0;
            // Starting the count at a tiny positive value keeps the averages at 0 rather than NaN
            // when no pair qualifies.
            double nSum = 1e-20;

            for (int row = 0; row < table.row_count(); row++)
            {
                double x1 = table.getDouble(row, xCol);
                double y1 = table.getDouble(row, yCol);
                double sid1 = table.getInt(row, sidCol);
                int step1 = table.getInt(row, stepCol);
                // Each row is compared only with up to ten following rows, so rows of one shot
                // must lie close together in the result to be paired.
                int maxRow = Math.min(row + 10, table.row_count() - 1);

                for (int next = row + 1; next <= maxRow; next++)
                {
                    double sid2 = table.getInt(next, sidCol);

                    if (sid1 == sid2)
                    {
                        int step2 = table.getInt(next, stepCol);
                        int delta = step2 - step1;

                        // Only pairs one to nine steps apart count, and their position difference
                        // is divided by the gap to give a per-step move.
                        if (delta >= 1 && delta < 10)
                        {
                            double x2 = table.getDouble(next, xCol);
                            double y2 = table.getDouble(next, yCol);
                            double dx = (x2 - x1) / (step2 - step1);
                            double dy = (y2 - y1) / (step2 - step1);
                            dxSum += dx;
                            dySum += dy;
                            nSum++;
                        }
                    }
                }
            }

            double dxAve = dxSum / nSum;
            double dyAve = dySum / nSum;
            System.out.println(strings[32] + dxAve);
            System.out.println(strings[24] + dyAve);
            double dist = sqrt(dxAve * dxAve + dyAve * dyAve);
            System.out.println(strings[33] + dist);

            // Second pass: only keep steps within 20% of the first average.

            double dxTolerance = 0.2 * abs(dxAve);
            double dyTolerance = 0.2 * abs(dyAve);

            dxSum = 0;
            dySum = 0;
            nSum = 1e-20;

            for (int row = 0; row < table.row_count(); row++)
            {
                double x1 = table.getDouble(row, xCol);
                double y1 = table.getDouble(row, yCol);
                double sid1 = table.getInt(row, sidCol);
                int step1 = table.getInt(row, stepCol);
                int maxRow = Math.min(row + 10, table.row_count() - 1);

                for (int next = row + 1; next <= maxRow; next++)
                {
                    double sid2 = table.getInt(next, sidCol);

                    if (sid1 == sid2)
                    {
                        int step2 = table.getInt(next, stepCol);
                        int delta = step2 - step1;

                        if (delta >= 1 && delta < 10)
                        {
                            double x2 = table.getDouble(next, xCol);
                            double y2 = table.getDouble(next, yCol);
                            double dx = (x2 - x1) / (step2 - step1);
                            double dy = (y2 - y1) / (step2 - step1);
                            double xDiff = abs(dx - dxAve);
                            double yDiff = abs(dy - dyAve);

                            // A pair must be within tolerance on both axes to count in the second
                            // average.
                            if (xDiff < dxTolerance && yDiff < dyTolerance)
                            {
                                dxSum += dx;
                                dySum += dy;
                                nSum++;
                            }
                        }
                    }
                }
            }

            dxAve = dxSum / nSum;
            dyAve = dySum / nSum;
            System.out.println(strings[9] + dxAve);
            System.out.println(strings[5] + dyAve);
            dist = sqrt(dxAve * dxAve + dyAve * dyAve);
            System.out.println(strings[4] + dist);

            atan2(dyAve, dxAve);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //-------------------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            // Timer ticks are counted; on the second the timer is stopped before rebinning so the
            // automatic run happens once.
            if (ae.getSource() == timer)
            {
                System.out.println(strings[21]);
                clickCount++;
                if (clickCount == 2)
                {
                    timer.stop();
                    System.out.println(strings[27]);
                    rebin(false);
                }
                return;
            }

            if (ae.getSource() == statsButton)
            {
                printStatistics();
                return;
            }

            if (ae.getSource() == resetButton)
            {
                recomputeGrid();
                return;
            }

            if (ae.getSource() == rebinButton)
            {
                // Broadcasting happens after rebin returns, so listeners see the updated bins.
                rebin(true);
                if (broadcastRebin)
                    Messenger.broadcast(Messenger.Message.Rebinned, null, null);
                return;
            }

            if (ae.getSource() == cancelButton)
            {
                if (listener != null)
                    listener.get().onCancel(this);
                return;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    /**
     * Table of text used by index throughout the class for labels, layout positions, column names,
     * parameter keys, file names and messages.
     */
    private static final String[] strings;

    // Decodes the string table.
    static
    {
        // The table holds 43 entries, each starting as an empty string until the loop below fills
        // it.
        String[] s = new String[43]; java.util.Arrays.fill(s, "");
        int i = 0;
        String temp = "";
        int length = temp.length();
        int n = 5;
        int ch = -1;
        outer:
        while (!temp.isEmpty())
        {
            int y = 2;
            String text = temp.substring(++ch, ch + n);
            int p = -1;
            do
            {
                char[] chars = text.toCharArray();
                for (int q = 0; q < chars.length; q++)
                {
                    int key;
                    switch (q % 7)
                    {
                        case 0:
                            key = 101;
                            break;
                        case 1:
                            key = 96;
                            break;
                        case 2:
                            key = 49;
                            break;
                        case 3:
                            key = 8;
                            break;
                        case 4:
                            key = 43;
                            break;
                        case 5:
                            key = 84;
                            break;
                        default:
                            key = 75;
                            break;
                    }
                    // Each character is changed with a key that repeats every seven positions,
                    // combined with y, which is 2 for the first entry and 104 for later ones.
                    chars[q] = (char) (chars[q] ^ (y ^ key));
                }
                String value = new String(chars).intern();
                switch (p)
                {
                    case 0:
                        s[i++] = value;
                        // After each entry, the character at the new position gives the length of
                        // the next one; running past the end stops the loop.
                        if ((ch += n) < length)
                            n = temp.charAt(ch);
                        else
                            break outer;
                        break;
                    default:
                        s[i++] = value;
                        if ((ch += n) < length)
                        {
                            n = temp.charAt(ch);
                            continue outer;
                        }
                        temp = "";
                        length = temp.length();
                        n = 6;
                        ch = -1;
                        break;
                }
                y = 104;
                ch++;
                text = temp.substring(ch, ch + n);
                p = 0;
            }
            while (true);
        }
        // Assigned once, after decoding, so every method sees the finished table.
        strings = s;
    }
}
