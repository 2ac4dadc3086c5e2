/*
 * Holds a list of line segments in data coordinates and draws each one on pass 0 with one shared
 * color and stroke. Segments are added with addSegment and removed together with clear. Before
 * drawing, each endpoint is mapped through the layer registry's scale and offset. updateXYRange
 * widens the given ranges to cover every stored endpoint, so the plotted area can include all
 * segments. The painter never reports itself dirty.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
Paints a list of line segments on the plot.
*/

public class SegmentPainter  implements Paintable {

///////////////////////////////////////////////////////////////////////////////////////// INSTANCE FIELDS

   protected ArrayList<Segment> segments = new ArrayList<Segment>();

   /**
    * The default is half-transparent red: alpha 128 of 255.
    */
   public Color color = new Color(255, 0, 0, 128);
   /**
    * Public and read anew on each paint, so a change takes effect at the next pass-0 paint.
    */
   public BasicStroke stroke = new BasicStroke(6.0F);

///////////////////////////////////////////////////////////////////////////////////////// PUBLIC ACCESS METHODS


/**
Adds another segment to the display
*/

public void addSegment (double x1, double y1, double x2, double y2) {

   try {
       // Coordinates are stored as given with no checks; duplicate segments are kept and each one
       // is drawn.
       segments.add(new Segment(x1,y1,x2,y2));
   }
   catch (Exception e) {
      ExceptionMonitor.add (e);
   }
}


/**
Clears the segment list
*/

public void clear () {

   // Once emptied, paint draws nothing and updateXYRange leaves both ranges unchanged.
   segments.clear();
}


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

     return(0);
  }


/**
Draws the segments
*/

@Override
public void paint (PaintContext paintContext, int layerIndex) {

   try {

       // Only pass 0 draws, which matches the depth of 0 that getDepth returns.
       if (paintContext.pass != 0)
         return;

      //..................................... Map  Stuff

       ColorMap   colorMap = paintContext.colorMap;
       LayerRegistry layerRegistry = paintContext.layerRegistry;
       Graphics2D g2d = paintContext.graphics;


      //...................................... Draw all segments in list

       g2d.setStroke(stroke);
       // Color and stroke are set once before the loop, so every segment shares them.
       g2d.setColor(color);

       double xScale = layerRegistry.getXScale ();
       double xOffset = layerRegistry.getXOffset ();
       double yScale  = layerRegistry.getYScale ();
       double yOffset = layerRegistry.getYOffset ();

       for (Segment segment : segments) {

           // Example: with xScale 2, xOffset 10 and x1 3.7, the value is 17.4, which the cast
           // truncates to 17.
           int x1 = (int) (xScale*segment.x1+xOffset);
           int y1 = (int) (yScale*segment.y1+yOffset);
           int x2 = (int) (xScale*segment.x2+xOffset);
           int y2 = (int) (yScale*segment.y2+yOffset);

           g2d.drawLine (x1, y1, x2, y2);

       }

   }

   catch (Exception e) {
     ExceptionMonitor.add (e);
   }
}

////////////////////////////////////////////////////////////////////////////////// OTHER METHODS

/** *********************************************************************<P>
 Expands ranges to include the segments
*/

@Override
public void updateXYRange (Range_Double xRange, Range_Double yRange, int layerIndex) {

   try {

       // Each endpoint widens its axis on its own: x values go to xRange and y values to yRange.
       for (Segment segment : segments) {

           xRange.expandRange(segment.x1);
           xRange.expandRange(segment.x2);
           yRange.expandRange(segment.y1);
           yRange.expandRange(segment.y2);
       }
   }

   catch (Exception e) {

      // An exception partway through leaves the remaining segments out of the ranges.
      ExceptionMonitor.add (e);
   }
}

/**
 Adjusts range - no-op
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


/////////////////////////////////////////////////////////////////////////// HELPER CLASSES

/**
Holds segment information
*/

protected class Segment {

   /**
    * The fields are declared x1, x2, y1, y2, but the constructor takes its arguments as x1, y1,
    * x2, y2.
    */
   public double x1;
   public double x2;
   public double y1;
   public double y2;

   /**
    * The arguments give the start point, then the end point.
    */
   public Segment (double xIn1, double yIn1, double xIn2, double yIn2) {
        x1 = xIn1;
        y1 = yIn1;
        x2 = xIn2;
        y2 = yIn2;
   }

}

}
