package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a seismic refraction time-distance curve and provides utilities
 * for computing slopes, interpolating travel times, and rendering both the
 * data points and the fitted curve.
 *
 * <p>RefractionCurve collects (distance, time) sample points, computes slopes
 * between adjacent points, estimates a smoothed slope via a Gaussian
 * weighting scheme, and provides lookup tables for fast rendering. It
 * implements {@link com.BrasaLin.Windows.Java2D.Paintable Paintable}
 * so that it can be drawn in a plot.</p>
 */
public class RefractionCurve implements Paintable {

    // ====================================================================
    // Instance variables
    // ====================================================================

    public double     offset;              // First constructor value.
    public double     intercept;           // Second constructor value.
    public double     baseline;            // Third constructor value.
    /**
     * h stays 0 and the tables stay null until tabulate runs. A lookup before that throws inside
     * getLFittedTime and returns 1.0.
     */
    public double     h, range;            // h = tabulation step; range = max tabulated distance.
    /**
     * This field starts at 1 and only grows, so it is never below 1.
     */
    public double     maxDist;             // Largest distance added to this curve (at least 1).
    public double[]   timeColumn;          // Smoothed slope lookup table.
    public double[]   velColumn;           // Interpolated travel time lookup table.
    public boolean    enabled = true;      // Whether this curve is active.
    public ArrayList<CurvePoint> points;   // List of CurvePoint instances.


    // ====================================================================
    // Constructor
    // ====================================================================

    /**
     * Constructs a new RefractionCurve with the given values.
     *
     * @param argOffset    Value stored in {@link #offset}.
     * @param argIntercept Value stored in {@link #intercept}.
     * @param argBaseline  Value stored in {@link #baseline}.
     */
    public RefractionCurve(double argOffset, double argIntercept, double argBaseline) {
        // Initialize an empty points list and default ranges.
        points  = new ArrayList<CurvePoint>();
        range   = 1;
        maxDist = 1;

        // Assign the given parameters to the class fields.
        offset    = argOffset;
        intercept = argIntercept;
        baseline  = argBaseline;
    }

    /**
     * Returns the maximum distance covered by this curve. Catches and logs
     * any exceptions, returning 0.0 on failure.
     *
     * @return The maximum distance, or 0.0 if an exception occurs.
     */
    public double getMaxDistance() {
        // This only returns a field, so the catch path is not reached in practice.
        try {
            // Return the pre-calculated maximum distance.
            return maxDist;
        } catch (Exception ex) {
            // Log the exception and return a default value.
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Computes the time-distance slope at every point in the curve by
     * delegating to {@link #pointSlope} for each point. Logs any exceptions
     * encountered during iteration.
     */
    public void computeSlopes() {
        // The slopes are recomputed from the current point list. Points added later keep their old
        // slope until this runs again.
        try {
            // Use an iterator over the points list to compute slopes for every point.
            Iterator i = points.iterator();

            // Loop through each curve point and compute its local slope.
            while (i.hasNext()) {
                // Get the next curve point from the list.
                CurvePoint cp = (CurvePoint) i.next();

                // Compute and store the slope for this point.
                cp.slope = pointSlope(cp.distance);
            }
        } catch (Exception ex) {
            // Log any exceptions that occur during slope computation.
            ex.printStackTrace();
        }
    }

    /**
     * Builds the lookup tables (timeColumn and velColumn) used for fast
     * rendering of the fitted curve. timeColumn holds the Gaussian-weighted
     * slope estimate and velColumn the interpolated travel time at each
     * tabulation position.
     *
     * @param numPoints   The number of tabulation points to generate.
     * @param maxDistance The maximum distance value for the tabulation range.
     * @param smoothness  Width of the Gaussian weighting kernel.
     */
    public void tabulate(int numPoints, double maxDistance, double smoothness) {
        // numPoints should be at least 2. With 1, h divides by zero and the single tabulated
        // distance becomes NaN.
        try {
            // Store the maximum distance as the tabulation range.
            range = maxDistance;

            // Initialize the lookup tables with the requested size.
            timeColumn = new double[numPoints];
            // Both tables are reallocated on every call, so earlier tables are replaced rather
            // than reused.
            velColumn  = new double[numPoints];

            // Calculate the step size between successive tabulation points.
            h = range / (numPoints - 1);

            // Compute the weighted slope and interpolated time for every tab point.
            for (int i = 0; i < numPoints; i++) {
                // Calculate the distance corresponding to this tabulation index.
                double distance = i * h;

                // Compute the Gaussian-weighted slope estimate and store it.
                timeColumn[i] = weightedTime(distance, smoothness);

                // Interpolate and store the travel time at this distance.
                velColumn[i] = interpolatePointTime(distance);
            }
        } catch (Exception ex) {
            // Log any exceptions that occur during tabulation.
            ex.printStackTrace();
        }
    }

    /**
     * Returns a Gaussian-weighted least-squares slope (distance per time) at
     * the given distance x, using the points around x relative to the
     * interpolated time there. Falls back to {@link #pointSlope} if fewer
     * than three points exist. Returns a safe default of 1.0 on error.
     *
     * @param x          The distance at which to compute the weighted slope.
     * @param smoothness Width of the Gaussian weighting kernel.
     * @return           The weighted slope at distance x, or 1.0 on error.
     */
    public double weightedTime(double x, double smoothness) {
        try {
            // If there are fewer than three points, fall back to a simple slope estimate.
            if (points.size() < 3) {
                // With fewer than three points the weighted fit has too little data, so the secant
                // slope from pointSlope is used instead.
                return pointSlope(x);
            }

            // Initialize the numerator and denominator accumulators for the weighted ratio.
            double a = 0;
            // Both sums start at zero. If every weight underflows to zero, a/b becomes NaN rather
            // than throwing.
            double b = 0;

            // Compute the baseline linear interpolated time at distance x for reference.
            double t0 = interpolatePointTime(x);

            // Iterate over all curve points to compute the weighted contributions.
            Iterator i = points.iterator();
            while (i.hasNext()) {
                // The cast is needed because the iterator is raw. Every element of points is added
                // as a CurvePoint.
                CurvePoint cp = (CurvePoint) i.next();

                // Compute the distance between x and this curve point.
                double h = Math.abs(x - cp.distance);

                // Scale the distance by the smoothness factor to control the kernel width.
                h /= smoothness;

                // Compute the Gaussian exponential weight for this point.
                double w = Math.exp(-h * h);

                // Compute the signed distance difference between this point and x.
                double dd = (cp.distance - x);

                // Compute the scaled time difference relative to the baseline time.
                double dt = 0.001 * (cp.time - t0);

                // Accumulate the weighted sums for the numerator and denominator.
                a += w * dd * dd;
                // a sums w·dd² and b sums w·dd·dt, so a/b is the weighted least-squares slope of
                // distance against time through the point (x, t0). For example, points (0,0),
                // (10,5), (20,10) at x = 10 give t0 = 5, a = w·200 and b = w·0.1, so the result is
                // 2000, the same as 1000·10/5 in pointSlope.
                b += w * dd * dt;
            }

            // Return the ratio of the accumulated numerator and denominator.
            return (a / b);
        } catch (Exception argEx) {
            // Log any exceptions and return a safe default value.
            argEx.printStackTrace();
            // This fallback is used only when an exception is thrown. If b is zero, the double
            // division returns infinity or NaN instead, and paint skips those table entries.
            return 1.0;
        }
    }

    /**
     * Returns the tabulated fitted value nearest to the given distance by
     * looking up the pre-built timeColumn table. Returns 1.0 on error.
     *
     * @param x The distance at which to look up the fitted value.
     * @return  The tabulated fitted value at distance x, or 1.0 on error.
     */
    public double getLFittedTime(double x) {
        // The index is rounded to the nearest table step. For example, h = 0.5 and x = 1.3 give
        // (int)(0.5 + 2.6) = 3. The cast truncates toward zero, and the clamps below handle values
        // out of range.
        try {
            // Compute the lookup index by rounding the distance to the nearest multiple of h.
            int index = (int) (0.5 + x / h);

            // Clamp the index to the lower bound of zero.
            index = Math.max(index, 0);

            // Clamp the index to the upper bound of the array length minus one.
            index = Math.min(index, timeColumn.length - 1);

            // Return the value stored at this index.
            return timeColumn[index];
        } catch (Exception ex) {
            // Log the exception and return a default value.
            ex.printStackTrace();
            return 1.0;
        }
    }

    /**
     * Estimates the time-distance slope at a given distance x by computing
     * the local secant slope over a window of 2 on either side of x
     * (clamped at zero). Catches and logs exceptions, returning 0 on error.
     *
     * @param x The distance at which to estimate the slope.
     * @return  The estimated slope, or 0 on error.
     */
    public double pointSlope(double x) {
        try {
            // Calculate the lower and upper bounds of the estimation window.
            double w  = 2;
            // The window is clamped at zero, so it narrows near the origin. For example, x = 1
            // uses x1 = 0 and x2 = 3.
            double x1 = Math.max(x - w, 0);
            double x2 = x + w;

            // Compute the interpolated times at the lower and upper bounds.
            double t1 = interpolatePointTime(x1);
            // If t1 equals t2, the double division below gives infinity or NaN and no exception is
            // thrown, so the 0 fallback is not reached.
            double t2 = interpolatePointTime(x2);

            // Compute the slope as the ratio of the distance change to the time change.
            double a = 1000 * (x2 - x1) / (t2 - t1);

            // Return the computed slope.
            return a;
        } catch (Exception ex) {
            // Log the exception and return a default value.
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Linearly interpolates the travel time at a given distance x from the
     * sample points. If x falls outside the point range, it extrapolates
     * using the nearest segment slope. Returns 0 for empty lists or very
     * small distances.
     *
     * @param x The distance at which to interpolate the travel time.
     * @return  The interpolated travel time, or 0 on error or invalid input.
     */
    public double interpolatePointTime(double x) {
        try {
            // Return 0 for empty points lists.
            if (points.size() < 1) {
                // With no points, every interpolation returns 0. The slope ratios built from these
                // times then become NaN.
                return 0;
            }

            // Return 0 for trivially small distances.
            if (x < 0.01) {
                // Distances below 0.01 count as the origin and return time 0. Because of this,
                // pointSlope at small x always gets t1 = 0.
                return 0;
            }

            // If only one point exists or x precedes the first point, extrapolate from origin.
            if (points.size() == 1 || x <= points.get(0).distance) {
                // Retrieve the first point to compute a slope from the origin.
                CurvePoint    cp0 = points.get(0);

                // Compute the slope from the origin to the first curve point.
                double        a   = 1000 * cp0.distance / cp0.time;

                // Extrapolate the time at x using this single-segment slope.
                return 1000 * x / a;
            }

            // Iterate through consecutive point pairs to find the segment containing x.
            for (int i = 1; i < points.size(); i++) {
                // Get references to the two bracketing curve points.
                CurvePoint cp1 = points.get(i - 1);
                // The scan assumes points are in ascending distance order. At a shared endpoint,
                // the first matching segment wins.
                CurvePoint cp2 = points.get(i);

                // Extract the scalar values for distance and time of each bracketing point.
                double x1 = cp1.distance;
                // The segment end values are copied into locals so the interpolation formula stays
                // short. x2 equal to x1 would divide by zero.
                double t1 = cp1.time;
                double x2 = cp2.distance;
                double t2 = cp2.time;

                // Check whether x lies within this pair of bracketing points.
                if ((x >= x1) && (x <= x2)) {
                    // Compute the linearly interpolated time at x within this segment.
                    return t1 + (t2 - t1) * (x - x1) / (x2 - x1);
                }
            }

            // If x lies beyond the last point, extrapolate from the last segment's slope.
            int n = points.size();

            // Get references to the last two curve points.
            CurvePoint cp1 = points.get(n - 2);
            // At least two points exist here, because the single-point case returned earlier.
            CurvePoint cp2 = points.get(n - 1);

            // Extract the scalar values for distance and time of the last two points.
            double x1 = cp1.distance;
            double t1 = cp1.time;
            double x2 = cp2.distance;
            // Past the last point, the last segment is extended linearly. For example, (10,5) to
            // (20,10) gives time 15 at x = 30.
            double t2 = cp2.time;

            // Extrapolate the time at x using the slope from the last segment.
            return t1 + (t2 - t1) * (x - x1) / (x2 - x1);
        } catch (Exception ex) {
            // Log the exception and return a default value.
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Appends a new sample point to the curve using the given distance and
     * velocity. The travel time for the point is computed as the previous
     * travel time plus the distance increment divided by velocity (scaled by 1000).
     *
     * @param dist The distance of the new point.
     * @param vel  The velocity between the previous point and this one.
     */
    public void addPoint(double dist, double vel) {
        // vel must be nonzero. A zero value makes the travel time infinite through double
        // division, with no exception.
        try {
            // Update the maximum distance if this point extends beyond the current range.
            maxDist = Math.max(maxDist, dist);

            // If there are no points yet, add an origin point with zero distance and times.
            if (points.size() < 1) {
                // The origin point takes the first segment's velocity and time 0, so the first
                // increment is measured from distance 0.
                points.add(new CurvePoint(0, 0, 0, vel));
            }

            // Get the number of points in the list.
            int n = points.size();

            // Retrieve the travel time of the previous curve point.
            double t = points.get(n - 1).travelTime;

            // Compute the incremental distance from the previous point to this one.
            double dx = dist - points.get(n - 1).distance;

            // Update the travel time by adding the time increment (distance * 1000 / velocity).
            t += 1000 * dx / vel;

            // Create and append a new CurvePoint with the computed time and velocity.
            points.add(new CurvePoint(dist, t, t, vel));
        } catch (Exception ex) {
            // Log any exceptions that occur during point insertion.
            ex.printStackTrace();
        }
    }

    /**
     * Adds a sample point with a given travel time. If the given distance is
     * less than 1, distance and time are set to zero, and an origin point is
     * prepended if no points exist and the distance is greater than 1.
     *
     * @param dist The distance of the point.
     * @param time The travel time of the point.
     */
    public void addInitialPoint(double dist, double time) {
        try {
            // Update the maximum distance if this point extends beyond the current range.
            maxDist = Math.max(maxDist, dist);

            // If the distance is very small, place the point at the origin with zero time.
            if (dist < 1.0) {
                // Distances below 1 collapse onto the origin with zero time, whatever time was
                // passed in.
                dist = 0;
                time = 0;
            }

            // If the points list is empty and the distance is greater than 1, add an origin point.
            if ((points.size() < 1) && (dist > 1.0)) {
                // An origin point is prepended only when the list is empty and dist is strictly
                // above 1. A first point at exactly 1.0 gets no origin point. The value -9999
                // marks points that have no velocity.
                points.add(new CurvePoint(0, 0, 0, -9999));
            }

            // Append the point with the given distance and time.
            points.add(new CurvePoint(dist, time, time, -9999));
        } catch (Exception ex) {
            // Log any exceptions that occur during point insertion.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isDirty(int vid) {

        // Visible for all view IDs.
        return true;

    }

    @Override
    public int getDepth(int vid) {

        // Always priority 1.
        return 1;

    }

    @Override
    public void prepare(PaintContext pc) {

    }

    @Override
    public void paint(PaintContext pc, int vid) {

        try {
            // Get the color map for the paint context.
            ColorMap cp = pc.colorMap;

            // Get the layer registry for the paint context.
            LayerRegistry layers = pc.layerRegistry;

            // Get the graphics context for the paint context.
            Graphics2D g = pc.graphics;

            // Get the x-scale from the layer registry.
            double sx = layers.getXScale();

            // Get the x-offset from the layer registry.
            double ox = layers.getXOffset();

            // Get the y-scale from the layer registry.
            double sy = layers.getYScale();

            // Get the y-offset from the layer registry.
            double oy = layers.getYOffset();

            // Thick stroke for the actual data
            g.setStroke(StrokeStyles.thickStroke);

            // Default color for the actual data (if it doesn't change later)
            g.setColor(Color.BLACK);

            // Slope view: segment slopes followed by the fitted curve
            if (vid == 2000) {
                // Keep track of the required display
                double prevSlope = 0;

                // Loop through all the points
                for (int i = 1; i < points.size(); i++) {
                    // Extract the section endpoints
                    CurvePoint p1 = points.get(i - 1);
                    CurvePoint p2 = points.get(i);

                    // Compute the slope
                    double slope = 1000 * (p2.distance - p1.distance) / (p2.travelTime - p1.travelTime);

                    // Draw vertical lines from the supporting points
                    int x1 = (int) (sx * slope + ox);
                    // In the slope view, slope runs along x and distance along y. Each segment is
                    // drawn as a vertical line at its slope over its distance span.
                    int y1 = (int) (sy * p1.distance + oy);
                    int x2 = (int) (sx * slope + ox);
                    int y2 = (int) (sy * p2.distance + oy);

                    // Draw the segment line
                    g.drawLine(x1, y1, x2, y2);

                    // From the second segment on, also draw the transition from the previous slope
                    if (i >= 2) {
                        // This horizontal step at p1.distance joins the previous slope to this
                        // one, so the segments form a staircase.
                        x1 = (int) (sx * prevSlope + ox);
                        y1 = (int) (sy * p1.distance + oy);
                        x2 = (int) (sx * slope + ox);
                        y2 = (int) (sy * p1.distance + oy);

                        // Draw the transition line
                        g.drawLine(x1, y1, x2, y2);
                    }

                    // Hang on to this slope
                    prevSlope = slope;
                }

                // Set the stroke again for the fitted line
                g.setStroke(StrokeStyles.thickStroke);

                // Set the color to blue (for the fitted line)
                g.setColor(Color.BLUE);

                // Loop about all the tabulated points
                for (int i = 1; i < timeColumn.length; i++) {
                    // Extract the section endpoints
                    double t1 = timeColumn[i - 1];
                    // The entries come from weightedTime and may be infinite or NaN when its
                    // denominator is zero. Such segments are skipped.
                    double t2 = timeColumn[i];

                    // Ensure that the points are in the right range
                    if (Double.isInfinite(t1) || Double.isNaN(t1) || Double.isInfinite(t2) || Double.isNaN(t2)) {
                        // These points are invalid
                        continue;
                    }

                    // Draw this line segment
                    int x1 = (int) (sx * t1 + ox);
                    // The y values use i·h, the same distances tabulate used to fill timeColumn.
                    int y1 = (int) (sy * h * (i - 1) + oy);
                    int x2 = (int) (sx * t2 + ox);
                    int y2 = (int) (sy * h * i + oy);

                    // Draw the line segment
                    g.drawLine(x1, y1, x2, y2);
                }
            }

            // Time-distance view: draw the actual points
            if (vid == 1000) {
                // Loop through all of the points
                Iterator i = points.iterator();
                while (i.hasNext()) {
                    // Extract the current point
                    CurvePoint p1 = (CurvePoint) i.next();

                    // Compute the display coordinates of this curve point
                    int x1 = (int) (sx * p1.time + ox);
                    // In the time-distance view, time runs along x and distance along y. The
                    // 9-pixel oval is centred on the point.
                    int y1 = (int) (sy * p1.distance + oy);

                    // Draw the actual point
                    g.drawOval(x1 - 4, y1 - 4, 9, 9);
                }
            }
        } catch (Exception ex) {
            // Log any exceptions that occur while painting.
            ex.printStackTrace();
        }

    }

    @Override
    public void updateDataRange(Range_Double b, int vid) {

    }

    @Override
    public void updateXYRange(Range_Double bt, Range_Double br, int vid) {

        try {
            // Expand the distance range to enclose zero and our tabulation range
            br.expandRange(0);
            // range starts at 1, so the distance axis covers at least 0 to 1 even before tabulate
            // runs.
            br.expandRange(range);

            // Time-distance view
            if (vid == 1000) {
                // Loop through and add in all of the points
                Iterator i = points.iterator();
                while (i.hasNext()) {
                    // Get the current point
                    CurvePoint p = (CurvePoint) i.next();

                    // Expand this range to include the given point
                    bt.expandRange(p.travelTime);
                    // Both add methods set travelTime and time to the same value, so these bounds
                    // match the plotted time values.
                    br.expandRange(p.distance);
                }
            }

            // Slope view
            if (vid == 2000) {
                // Loop through and add in all of the points
                Iterator i = points.iterator();
                while (i.hasNext()) {
                    // Get the current point
                    CurvePoint p = (CurvePoint) i.next();

                    // Update the ranges given the point
                    bt.expandRange(p.slope);
                    // p.slope is set only by computeSlopes, so these bounds reflect the last time
                    // that method ran.
                    br.expandRange(p.distance);
                }
            }
        } catch (Exception ex) {
            // Log any exceptions that occur while expanding the bounds.
            ex.printStackTrace();
        }

    }
}
