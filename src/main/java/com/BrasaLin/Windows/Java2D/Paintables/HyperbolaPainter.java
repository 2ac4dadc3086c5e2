/*
 * Draws a green curve of h = sqrt(depth² + t²), where t = 1000·x/velocity, sampled at evenly
 * spaced x from 0 up to a limit set by depth, velocity and percentage. The caller sets the public
 * fields before painting. Drawing happens only on pass 1, which matches the depth that getDepth
 * reports. The painter never reports itself dirty and leaves every range untouched.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
Paints a hyperbola-shaped curve on the plot.
*/

public class HyperbolaPainter  implements Paintable {

///////////////////////////////////////////////////////////////////////////////////////// INSTANCE FIELDS


   public double depth = 0.0;
   /**
    * Used as a divisor in paint; paint draws nothing while this is below 10.0, and it starts at
    * 0.0.
    */
   public double velocity;
   /**
    * Sets how far the curve rises above depth at its far end: 25 means the last point reaches 1.25
    * times depth.
    */
   public double percentage = 25.0;

///////////////////////////////////////////////////////////////////////////////////////// PUBLIC ACCESS METHODS

  /**
       Advises that repainting is unnecessary.
  */

  @Override
  public boolean isDirty (int layerIndex) {

   return(false);
  }


  /**
   Returns the layer.
  */

  @Override
  public int getDepth (int layerIndex) {

     return(1);
  }


/**
Draws the curve
*/

@Override
public void paint (PaintContext paintContext, int layerIndex) {

   try {

       // Only pass 1 draws, which matches the depth of 1 that getDepth returns.
       if (paintContext.pass != 1)
         return;

       // This guard also keeps the later division by velocity well away from zero.
       if (velocity < 10.0)
         return;

       if (depth < 10.0)
         return;

       if (percentage < 1.0)
         return;

       // For example, percentage 25 gives accel 1.25.
       double accel = 1.0 + 0.01 * percentage;

       // Chosen so that h at x = dx_max equals accel·depth. For depth 100, velocity 2000 and
       // percentage 25: dx_max = 0.001·100·2000·0.75 = 150, t = 75, and h = sqrt(10000 + 5625) =
       // 125.
       double dx_max = 0.001 * depth * velocity * Math.sqrt(accel*accel-1.0);

       // 100 sample points give 99 segments, so dx_step is dx_max/99.
       int ns1 = 100;
       double dx_step = dx_max / (ns1-1);

      //..................................... Map  Stuff

       ColorMap   colorMap = paintContext.colorMap;
       LayerRegistry layerRegistry = paintContext.layerRegistry;
       Graphics2D g2d = paintContext.graphics;

       double xScale = layerRegistry.getXScale();
       double xOffset = layerRegistry.getXOffset();
       double yScale  = layerRegistry.getYScale ();
       double yOffset = layerRegistry.getYOffset ();

       g2d.setColor(Color.green);
       g2d.setStroke(StrokeStyles.thickStroke);

       // Each pass draws from sample i1−1 to sample i1 and recomputes both ends, so the loop runs
       // from 1 to ns1−1.
       for (int i1=1; i1 <ns1; i1++) {

           double x = (i1 -1)*dx_step;
           double t = 1000*x/velocity;

           double h = Math.sqrt (depth*depth + t*t);

           double x2 = i1*dx_step;
           double t2 = 1000*x2/velocity;
           double h2 = Math.sqrt (depth*depth + t2*t2);

           // Maps data to pixels through the registry's scale and offset; the int cast truncates
           // toward zero.
           g2d.drawLine ((int)(xScale*x +xOffset),  (int)((yScale*h+yOffset)),
                      (int)(xScale*x2+xOffset), (int)((yScale*h2+yOffset)));

       }       //  for-loop - ns1, i1

       return;
   }

   catch (Exception e) {
     // Failures are recorded by the monitor and not rethrown, so a bad value only drops the rest
     // of the curve.
     ExceptionMonitor.add (e);
   }
}


////////////////////////////////////////////////////////////////////////////////// OTHER METHODS

/** *********************************************************************<P>
 No - op.
*/

@Override
public void updateXYRange (Range_Double xRange, Range_Double yRange, int layerIndex) {

}

/** ************************************************************************************<P>
 Adjusts range - no op
*/

@Override
public void updateDataRange (Range_Double xRange, int layerIndex) {

 }


/**
  No - op.
*/

@Override
public void prepare (PaintContext paintContext) {


}

}             // class HyperbolaPainter
