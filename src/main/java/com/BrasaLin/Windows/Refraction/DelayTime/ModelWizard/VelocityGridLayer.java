/*
 * Builds and draws a vertical section of a layered velocity model along a straight line between
 * two map points. compute takes pointCount evenly spaced positions on the line. At each one it
 * blends the per-layer velocity and elevation of every unkilled shot and receiver row by
 * inverse-distance weights, then fills the grids, the per-layer extremes and the vertical plot
 * range. It sets ready only when it finishes. paint, updateXYRange and updateDataRange do nothing
 * until ready is true, so compute must run first, and they read the grids and the model stored by
 * compute. When the first model row is an uphole survey, its Guard supplies a depth-resampled
 * velocity column that replaces that layer's flat fill.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.Guard;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel3;

import java.awt.Color;
import java.awt.Graphics2D;

public class VelocityGridLayer implements Paintable
{
    /**
     * Colour of the profile line drawn for the highlight layer index; the section fills take their
     * colours from the paint context's colour map.
     */
    public Color lineColor = Color.BLACK;
    /**
     * Set true only at the very end of a successful compute; every query and paint method returns
     * early while it is false.
     */
    public boolean ready = false;
    public int    invalidIndex = -999;

    /**
     * Profile endpoints in map coordinates, kept for the highlight line; after compute, deltaX and
     * deltaY hold the per-sample step, while lineLength is the full straight-line length and
     * serves as the section's horizontal extent.
     */
    public double sourceX;
    public double startY;
    public double endX;
    public double endY;
    public double deltaX;
    public double deltaY;
    public double lineLength;

    /**
     * Samples along the profile: 500 points give 499 intervals, so sample 0 sits on the start
     * point and sample 499 on the end point; several expressions divide by pointCount - 1.
     */
    public int    pointCount = 500;
    /**
     * Number of depth rows in each uphole column.
     */
    public int    depthSampleCount = 500;

    /**
     * Indexed [layer][point]; elevationValues has one more row than velocityValues, and compute
     * fills that extra row with the bottom boundary of the deepest layer.
     */
    public float velocityValues [][];
    public float elevationValues[][];
    /**
     * Allocated only when compute sees an uphole model: depthSteps holds the shared depths, and
     * upholeValues is indexed [point][depth sample].
     */
    public float depthSteps[];
    public float upholeValues[][];

    /**
     * Per-layer extremes gathered during compute; like the grid rows, they hold at most 10 layers.
     */
    public float maxVelocities [] = new float[10];
    public float maxElevations [] = new float[10];
    public float minVelocities [] = new float[10];
    public float minElevations [] = new float[10];
    /**
     * Vertical limits of the section, an elevation span padded by 10 percent on each side.
     */
    public float maxRange;
    public float minRange;

    /**
     * Set by compute and read again by paint and updateDataRange.
     */
    Model model;

    public VelocityGridLayer(Model model)
    {
        try
        {
            // Grid widths use pointCount at construction time; compute writes pointCount columns
            // into these same arrays.
            this.velocityValues  = new float[10][pointCount];
            this.elevationValues = new float[11][pointCount];
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //----------------------------------------------------------------------------------------------
    protected int findVelocityColumn(Table_Abstract table_model)
    {
        // Returns the index of the column named by strings[8] only when the table has a strings[3]
        // column and the largest strings[8] value among rows not flagged dead in strings[5]
        // exceeds 1.0; otherwise it returns -9999.
        int x = Model.getStateFlag();

        int idx = -9999;

        try
        {
            if( ! table_model.column_exists(strings[3]))
                return -9999;

            idx = table_model.column_indexOfColumn(strings[8]);
            int isDeadIndex = table_model.column_indexOfColumn(strings[5]);

            // The running maximum starts at 0, so an empty table, or one whose live rows are all
            // dead or non-positive, ends at 0 and yields -9999.
            double maxVelocity = 0.0;
            for(int i = 0; i < table_model.row_count(); i++)
            {
                boolean dead = table_model.getBool(i, isDeadIndex);
                // With a nonzero state flag, the first row decides: a dead first row returns the
                // index and a live one returns -9999.
                if(x != 0) return dead ? idx : -9999;
                if(dead) continue;
                double test = table_model.getDouble(i, idx);
                maxVelocity = Math.max(test, maxVelocity);
            }

            return maxVelocity > 1.0 ? idx : -9999;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return -9999;
    }

    /**
     * radius sets how fast station influence falls off, and squaredWeight squares each weight to
     * favour close stations further; ready is cleared first, so any early return or caught
     * exception leaves the layer hidden.
     */
    public void compute(Model model,
                        double sourceX_param, double startY_param,
                        double endX_param,    double endY_param,
                        boolean squaredWeight,
                        double radius)
    {
        // Loops below leave early when this flag is nonzero; a return leaves ready false, while a
        // break out of the sampling loop still reaches the range and bottom-row steps.
        int x = Model.getStateFlag();

        try
        {
            this.ready = false;
            this.model = model;
            if(model == null) return;

            int layerCount = model.getRowCount();
            // A null model or one with no rows returns here with ready still false.
            if(layerCount <= 0) return;

            Table_Abstract shotTable = model.getShotTable();
            Table_Abstract receiverTable = model.getReceiverTable();

                // If this is an uphole model, retrieve the Guard instance and build the resampled depths
                Guard guard = null;
                // For an uphole model, depthSteps gets depthSampleCount depths starting at 0 in
                // steps of maxDepth / depthSampleCount, e.g. maxDepth 50 and 500 samples give 0,
                // 0.1, …, 49.9.
                double maxDepthSample = 0;
                double depthStep = 0;
                try {
                    ModelRow m0 = model.getRow(0);
                    boolean isUphole = false;
                    try { isUphole = (m0.getMode() == SurveyType.UpholeSurvey); } catch(Exception e){ throw wrapException(e); } 
                    if(isUphole)
                    {
                        guard = m0.getUphole();
                        // A missing Guard throws; the exception reaches the outer handler, which
                        // logs it and keeps ready false.
                        if(guard == null) throw new Exception(strings[2]);
                        if(guard.getSampleInterval() <= 0.0) 
                        {
                            // With no sample interval set, the profile is resampled at 0.5 over
                            // its full depth before its maximum depth is read.
                            guard.resample(0.5, guard.getMaxDepth());
                        }

                        maxDepthSample = guard.getMaxDepth();
                        depthStep = maxDepthSample / depthSampleCount;
                        // prepare arrays
                        depthSteps = new float[depthSampleCount];
                        upholeValues = new float[pointCount][depthSampleCount];
                        float depth = 0.0f;
                        for(int s = 0; s < this.depthSampleCount; s++) 
                        {
                            depthSteps[s] = depth;
                            // Depths accumulate in float, so later entries carry rounding from
                            // repeated addition rather than exactly s * depthStep.
                            depth += depthStep;
                            if(x != 0) return;
                        }
                    }
                } catch(Exception e){ throw wrapException(e); }

        // Per-layer column indices; the arrays have 20 slots, but the float grids cap the layer
        // count lower.
        int[] rxVelCols = new int[20];
        int[] rxElevCols = new int[20];
        int rxXcol = receiverTable.column_indexOfColumn(strings[9]);
        int rxYcol = receiverTable.column_indexOfColumn(strings[7]);
        int rxKillcol = receiverTable.column_indexOfColumn(strings[4]);

        // Layer 0 reads its elevation from a fixed column, while layer j from 1 up reads the
        // elevation column the model names for row j - 1, so each layer's top comes from the row
        // above it.
        rxElevCols[0] = receiverTable.column_indexOfColumn(strings[0]);
        rxVelCols[0] = receiverTable.column_indexOfColumn(model.getColumnName(0, ModelKind.Velocity));
        for(int j = 1; j < layerCount; j++)
        {
            try
            {
                rxVelCols[j] = receiverTable.column_indexOfColumn(model.getColumnName(j, ModelKind.Velocity));
                rxElevCols[j] = receiverTable.column_indexOfColumn(model.getColumnName(j - 1, ModelKind.Elevation));
                if(x != 0) return;
            }
            catch(Exception e){ throw wrapException(e); }
        }

        int[] sourceVelCols = new int[20];
        int[] sourceElevCols = new int[20];
        // The shot table uses the same layout as the receivers, with its own fixed names for
        // position, kill flag and first elevation.
        int sourceXcol = shotTable.column_indexOfColumn(strings[10]);
        int sourceYcol = shotTable.column_indexOfColumn(strings[6]);
        int sourceKillcol = shotTable.column_indexOfColumn(strings[5]);

        sourceElevCols[0] = shotTable.column_indexOfColumn(strings[1]);
        sourceVelCols[0] = shotTable.column_indexOfColumn(model.getColumnName(0, ModelKind.Velocity));
            for(int j = 1; j < layerCount; j++)
            {
                try
                {
                    sourceVelCols[j] = shotTable.column_indexOfColumn(model.getColumnName(j, ModelKind.Velocity));
                    sourceElevCols[j] = shotTable.column_indexOfColumn(model.getColumnName(j - 1, ModelKind.Elevation));
                    if(x != 0) break;
                }
                catch(Exception e){ throw wrapException(e); }
            }

        try {
            // Extremes start at the opposite float limits, so the first sample always replaces
            // them; -Float.MAX_VALUE is used because Float.MIN_VALUE is a tiny positive number.
            for(int i = 0; i < layerCount; i++)
            {
                maxVelocities[i] = -Float.MAX_VALUE;
                minVelocities[i] = Float.MAX_VALUE;
                maxElevations[i] = -Float.MAX_VALUE;
                minElevations[i] = Float.MAX_VALUE;
                if(x != 0) return;
            }
        } catch(Exception e){ throw wrapException(e); }

        double radiusSquared = radius * radius;
        double numerElevation[] = new double[20];
        double denomElevation[] = new double[20];
        double numerVelocity[]  = new double[20];
        double denomVelocity[]  = new double[20];

        this.sourceX = sourceX_param;
        this.endX    = endX_param;
        this.startY  = startY_param;
        this.endY    = endY_param;

        // The length comes from the full deltas before they are split into steps, e.g. start (0,0)
        // and end (300,400) give lineLength 500 and a step of (300/499, 400/499).
        this.deltaX     = this.endX - this.sourceX;
        this.deltaY     = this.endY - this.startY;
        this.lineLength = Math.sqrt(this.deltaX * this.deltaX + this.deltaY * this.deltaY);
        this.deltaX /= (this.pointCount - 1);
        this.deltaY /= (this.pointCount - 1);

        for(int currentPoint = 0; currentPoint < this.pointCount; currentPoint++)
        {
            double currentX = this.sourceX + this.deltaX * currentPoint;
            double currentY = this.startY  + this.deltaY * currentPoint;

            if(x != 0) return;

            for(int i = 0; i < layerCount; i++)
            {
                try
                {
                    // Denominators start at 1e-24, so a sample with no live station divides 0 by a
                    // tiny number and gives 0 rather than NaN.
                    numerElevation[i] = 0.0;
                    denomElevation[i] = 1e-24;
                    numerVelocity[i]  = 0.0;
                    denomVelocity[i]  = 1e-24;
                    if(x != 0) break;
                }
                catch(Exception e){ throw wrapException(e); }
            }

            // Sources
            for(int sourceID = 0; sourceID < shotTable.row_count(); sourceID++)
            {
                try
                {
                    boolean kill = shotTable.getBool(sourceID, sourceKillcol);
                    if(x != 0) break;
                    // Rows flagged killed contribute nothing to any layer.
                    if(kill) continue;
                }
                catch(Exception e){ throw wrapException(e); }

                double deltaX = currentX - shotTable.getDouble(sourceID, sourceXcol);
                double deltaY = currentY - shotTable.getDouble(sourceID, sourceYcol);

                double distanceSquared, weight;
                distanceSquared = deltaX * deltaX + deltaY * deltaY;
                // Weight is 10 r² / (r² + d²): with radius 100, a station on the sample gets 10,
                // one at distance 100 gets 5, and one at 300 gets 1; squaring makes these 100, 25
                // and 1.
                weight = 10.0 * radiusSquared / (radiusSquared + distanceSquared);
                if(squaredWeight) weight *= weight;

                // Elevation and velocity share one weight, so within a layer both averages come
                // from the same stations in the same proportions.
                for(int i = 0; i < layerCount; i++)
                {
                    double elevation = shotTable.getDouble(sourceID, sourceElevCols[i]);
                    double velocity = shotTable.getDouble(sourceID, sourceVelCols[i]);
                    try
                    {
                        numerVelocity[i]  += weight * velocity;
                        denomVelocity[i]  += weight;

                        numerElevation[i] += weight * elevation;
                        denomElevation[i] += weight;
                        if(x != 0) break;
                    }
                    catch(Exception e){ throw wrapException(e); }
                }
                if(x != 0) break;
            }

            // Receivers
            for(int receiverID = 0; receiverID < receiverTable.row_count(); receiverID++)
            {
                try
                {
                    // Receivers are weighted exactly like shots and pooled into the same sums, so
                    // both tables feed one average per layer.
                    boolean kill = receiverTable.getBool(receiverID, rxKillcol);
                    if(x != 0) break;
                    if(kill) continue;
                }
                catch(Exception e){ throw wrapException(e); }

                double deltaX = currentX - receiverTable.getDouble(receiverID, rxXcol);
                double deltaY = currentY - receiverTable.getDouble(receiverID, rxYcol);

                double distanceSquared, weight;
                distanceSquared = deltaX * deltaX + deltaY * deltaY;
                weight = 10.0 * radiusSquared / (radiusSquared + distanceSquared);
                if(squaredWeight) weight *= weight;

                for(int i = 0; i < layerCount; i++)
                {
                    double elevation = receiverTable.getDouble(receiverID, rxElevCols[i]);
                    double velocity = receiverTable.getDouble(receiverID, rxVelCols[i]);
                    try
                    {
                        numerVelocity[i]  += weight * velocity;
                        denomVelocity[i]  += weight;

                        numerElevation[i] += weight * elevation;
                        denomElevation[i] += weight;
                        if(x != 0) break;
                    }
                    catch(Exception e){ throw wrapException(e); }
                }
                if(x != 0) break;
            }

            for(int i = 0; i < layerCount; i++)
            {
                try
                {
                    // Each layer value is its weighted mean at this sample, and the extremes are
                    // widened at the same time.
                    velocityValues [i][currentPoint] = (float)(numerVelocity[i]  / denomVelocity[i]);
                    elevationValues[i][currentPoint] = (float)(numerElevation[i] / denomElevation[i]);
                    minElevations[i] = Math.min(minElevations[i], elevationValues[i][currentPoint]);
                    maxElevations[i] = Math.max(maxElevations[i], elevationValues[i][currentPoint]);
                    minVelocities[i] = Math.min(minVelocities[i], velocityValues[i][currentPoint]);
                    maxVelocities[i] = Math.max(maxVelocities[i], velocityValues[i][currentPoint]);
                    if(x != 0) break;
                }
                catch(Exception e){ throw wrapException(e); }
            }

            // sample the uphole profile below the first layer's top
            if(guard != null)
            {
                // The uphole column hangs from the interpolated top of layer 0 at this sample and
                // fills this point's row of upholeValues.
                double currentElevation = elevationValues[0][currentPoint];
                guard.sampleVelocities(currentX, currentY, currentElevation, depthSteps, upholeValues[currentPoint]);
                // Only the shallowest uphole sample widens layer 0's velocity extremes; deeper
                // samples never affect them.
                minVelocities[0] = Math.min(minVelocities[0], upholeValues[currentPoint][0]);
                maxVelocities[0] = Math.max(maxVelocities[0], upholeValues[currentPoint][0]);
            }

            if(x != 0) break;
        }

                // Despite its name, maxVel is an elevation span from the highest top of layer 0 to
                // the lowest top of the last layer; e.g. 120 and 20 give a span of 100, so
                // maxRange is 130 and minRange is 10.
                float maxVel = (float)(this.maxElevations[0] - this.minElevations[layerCount - 1]);
                this.maxRange = (float)(this.maxElevations[0] + 0.1f * maxVel);
                this.minRange = (float)(this.minElevations[layerCount - 1] - 0.1f * maxVel);

        // the row below the last layer marks the bottom of the plot
        for(int currentPoint = 0; currentPoint < this.pointCount; currentPoint++)
        {
            // The extra grid row is a flat floor at minRange, which gives the deepest layer a
            // bottom edge for filling.
            elevationValues[layerCount][currentPoint] = this.minRange;
            if(x != 0) return;
        }

        ready = true;
    }
    catch(Exception e)
    {
        // Any failure is logged and leaves the layer hidden.
        ExceptionMonitor.add(e);
        ready = false;
    }
}

    @Override
    public boolean isDirty(int layerIndex)
    {
        // Always reports clean, whatever the layer index; getDepth likewise always returns 0.
        return false;
    }

    @Override
    public int getDepth(int layerIndex)
    {
        return 0;
    }

    @Override
    public void paint(PaintContext ctx, int layerIndex)
    {
        int x = Model.getStateFlag();

        try
        {
            // Draws only when compute has finished and only in pass 0.
            if( ! ready) return;
            if (ctx.pass != 0) return;

            // The layer count and the uphole test are read from the stored model again, while the
            // depth and uphole arrays come from the last compute.
            int layerCount = this.model.getRowCount();
            // check if model 0 is an uphole survey to overlay Guard info
            Guard guard = null;
            try {
                if(layerCount > 0) {
                    ModelRow m0 = this.model.getRow(0);
                    boolean isUphole = false;
                    try { isUphole = (m0.getMode() == SurveyType.UpholeSurvey); } catch(Exception e){ throw wrapException(e); }
                    if(isUphole) guard = m0.getUphole();
                }
            } catch(Exception e){ throw wrapException(e); }

            ColorMap colorMap = ctx.colorMap;
            LayerRegistry transform = ctx.layerRegistry;
            Graphics2D g2 = ctx.graphics;

            // The transform maps data coordinates to pixels as value * scale + offset on each
            // axis.
            double scale_x = transform.getXScale();
            double shift_x = transform.getXOffset();
            double scale_y = transform.getYScale();
            double shift_y = transform.getYOffset();

            double column_width = transform.getWidth();
            double shading_height = transform.getHeight();

            // The highlight index draws only the profile itself, in map coordinates and with a
            // thick stroke; every other index draws the section.
            if(layerIndex == DelayTimePanel3.TomogramPainter.ID_HIGHLIGHT)
            {
                int x1, y1, x2, y2;
                g2.setColor(this.lineColor);
                g2.setStroke(StrokeStyles.thickStroke);
                x1 = (int)(sourceX * scale_x + shift_x);
                y1 = (int)( startY * scale_y + shift_y);
                x2 = (int)(  endX * scale_x + shift_x);
                y2 = (int)(  endY * scale_y + shift_y);
                g2.drawLine(x1, y1, x2, y2);
                return;
            }

            double layerThickness;
            int column_width_pixels, layer_below_modelID;

            // layerThickness is the horizontal spacing between samples; e.g. lineLength 998 with
            // 500 points gives 2, and at scale 3 the columns are 1 + 6 = 7 pixels wide.
            layerThickness = this.lineLength / (this.pointCount - 1);
            column_width_pixels = 1 + (int)(scale_x * layerThickness);
            for(int currentModelID = 0; currentModelID < layerCount; currentModelID++)
            {
                if(x != 0) break;
                layer_below_modelID = currentModelID + 1;
                for(int currentPointID = 0; currentPointID < this.pointCount; currentPointID++)
                {
                    // Section x is the distance along the profile, from 0 to lineLength, not a map
                    // x.
                    double currentDistance = this.lineLength * currentPointID / (this.pointCount - 1);
                    int currentX = (int)(currentDistance      * scale_x + shift_x);

                    // Each band runs from this layer's top to the next row's elevation, so the
                    // last layer ends at the minRange floor.
                    int currentTopHeight = (int)(this.elevationValues[currentModelID  ][currentPointID] * scale_y + shift_y);
                    int currentBottomHeight = (int)(this.elevationValues[layer_below_modelID][currentPointID] * scale_y + shift_y);

                    if(x != 0) break;

                    // If this is the top row (velocity/seismic layer) and we have an uphole Guard,
                    // draw resampled uphole depth samples instead of the model-defined VP box.
                    if(currentModelID == 0 && guard != null)
                    {
                            // iterate across resampled depth samples between top and bottom elevations
                            float currentTopEl = this.elevationValues[currentModelID][currentPointID];
                            // Each uphole interval from depth s-1 to s becomes a band at top
                            // elevation minus depth; e.g. with a top of 100 and steps of 0.1, the
                            // first band spans 100 to 99.9 and is coloured from
                            // upholeValues[p][0].
                            float currentBotEl = this.elevationValues[layer_below_modelID][currentPointID];
                            for(int s = 1; s < this.depthSteps.length; s++)
                            {
                                float depthPrev = this.depthSteps[s - 1];
                                float depth = this.depthSteps[s];
                                float elPrev = currentTopEl - depthPrev;
                                float elCur  = currentTopEl - depth;

                                // only samples that are not below the layer are drawn
                                if(elCur >= currentBotEl)
                                {
                                    // Intervals whose lower end falls below the layer bottom are
                                    // skipped, and this colour is taken without the isInRange test
                                    // used for flat fills.
                                    float vint = this.upholeValues[currentPointID][s - 1];
                                    int py0 = (int)(elPrev * scale_y + shift_y);
                                    int py1 = (int)(elCur  * scale_y + shift_y);
                                        Color c0 = colorMap.getColor(vint);
                                    g2.setColor(c0);
                                    // The extra pixel of width makes neighbouring columns overlap,
                                    // so no gaps show between them.
                                    g2.fillRect(currentX - column_width_pixels / 2, py0, column_width_pixels + 1, py1 - py0);
                                }
                                if(x != 0) break;
                            }
                    }
                    else if(colorMap.isInRange(this.velocityValues[currentModelID][currentPointID]))
                    {
                        // The flat fill is drawn only when the velocity lies inside the colour
                        // map's range; out-of-range samples stay unpainted.
                        Color color = colorMap.getColor(this.velocityValues[currentModelID][currentPointID]);
                            g2.setColor(color);
                            g2.fillRect(currentX - column_width_pixels / 2, currentTopHeight, column_width_pixels + 1, currentBottomHeight - currentTopHeight);
                    }

                    if(x != 0) break;
                }
                if(x != 0) break;
            }

            if(x != 0) return;

            // Boundaries are drawn after all the fills so they sit on top; only the tops of layers
            // 0 to layerCount-1 are traced, not the minRange floor.
            g2.setStroke(StrokeStyles.mediumStroke);
            g2.setColor(Color.BLACK);

            double x1, x2;
            int px1, py1, px2, py2;
            for(int currentModelID = 0; currentModelID < layerCount; currentModelID++)
            {
                if (x != 0) break;
                for(int currentPointID = 1; currentPointID < this.pointCount; currentPointID++)
                {
                    // Segment ends are recomputed from the point index in the same way as the fill
                    // columns, so the lines align with the column centres.
                    x1 = (currentPointID - 1) * this.lineLength / (this.pointCount - 1);
                    px1 = (int)(x1 * scale_x + shift_x);

                    x2 = currentPointID * this.lineLength / (this.pointCount - 1);
                    px2 = (int)(x2 * scale_x + shift_x);

                    py1 = (int)(this.elevationValues[currentModelID][currentPointID - 1] * scale_y + shift_y);
                    py2 = (int)(this.elevationValues[currentModelID][currentPointID    ] * scale_y + shift_y);

                    try {
                        g2.drawLine(px1, py1, px2, py2);
                        if(x != 0) break;
                    } catch(Exception e){ throw wrapException(e); }
                }

                if(x != 0) break;
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void updateXYRange(Range_Double xRange, Range_Double yRange, int layerIndex)
    {
        try
        {
            if( ! ready) return;
            if(layerIndex == DelayTimePanel3.TomogramPainter.ID_HIGHLIGHT) return;

            // The horizontal range is padded by 5 percent at each end, e.g. lineLength 1000 gives
            // -50 to 1050.
            xRange.expandRange(0.0 - this.lineLength * 0.05);
            xRange.expandRange(this.lineLength * 1.05);

            // The vertical range is the padded elevation span computed at the end of compute.
            yRange.expandRange(this.maxRange);
            yRange.expandRange(this.minRange);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void updateDataRange(Range_Double d, int layerIndex)
    {
        int x = Model.getStateFlag();

        try
        {
            if(!ready) return;

            // The colour data range covers each layer's velocity extremes, which for layer 0
            // include the shallowest uphole sample.
            int layerCount = model.getRowCount();
            if(layerIndex == DelayTimePanel3.TomogramPainter.ID_HIGHLIGHT) return;

            for(int i = 0; i < layerCount; i++)
            {
                try
                {
                    d.expandRange(minVelocities[i]);
                    d.expandRange(maxVelocities[i]);
                    if(x == 0 || x == 0) continue;
                    break;
                }
                catch(Exception e){ throw wrapException(e); }
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void prepare(PaintContext context) {}

    private static Exception wrapException(Exception e)
    {
        // Returns the same exception, so rethrowing keeps its original type and stack trace.
        return e;
    }

    /**
     * Text entries indexed by position, used above as column names and as the error message for a
     * missing Guard.
     */
    private static final String[] strings;
    static
    {
        String tmpstr = "";

        // Every entry is preset, so none is null even when the loop assigns fewer than 11.
        strings = new String[11]; java.util.Arrays.fill(strings, "");
        int index = 0, tmpint = tmpstr.length();
        char delimiter = 9;
        int i = -1;
        int mask = 114;
        boolean secondPass = false;

        while (!tmpstr.isEmpty())
        {
            // Each chunk of delimiter characters becomes one entry, and the character after the
            // chunk gives the length of the next one.
            i += 1; String string = tmpstr.substring(i, i + delimiter);
            char[] array = string.toCharArray();
            for(int x = 0, y = array.length, key; x < y; x++)
            {
                // The key is mask XORed with one of seven constants chosen by position mod 7, and
                // each character is XORed with it.
                key = mask ^ (x % 7 == 0 ? 117 : x % 7 == 1 ? 45 :
                      x % 7 == 2 ? 96 : x % 7 == 3 ? 1 : x % 7 == 4 ?
                      33 : x % 7 == 5 ? 120 : 93);
                array[x] ^= key;
            }

            string = new String(array);
            strings[index++] = string.intern();
            if((i += delimiter) < tmpint)
            {
                delimiter = tmpstr.charAt(i);
                continue;
            }

            if(secondPass) break;

            tmpstr = ""; tmpint = tmpstr.length();
            // A second segment is then processed with mask 51 and a first chunk length of 7, after
            // which the loop stops.
            delimiter = 7; mask = 51; secondPass = true; i = -1;
        }

        FIRST_CODE = 1000; SECOND_CODE = 1001;
    }

    public static int FIRST_CODE, SECOND_CODE;
}
