package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
Paints a line between two points on the plot, optionally with a symbol at each end.
*/

public class SymbolLinePainter implements Paintable {

///////////////////////////////////////////////////////////////////////////////////////// INSTANCE FIELDS

   public double x1 = -9999999.0;
   public double y1;
   public double x2;
   public double y2;

   public boolean enabled = false;

   public boolean pending = true;

   public Java2D_PointSymbol startSymbol = Java2D_PointSymbol.X;
   public Color startColor = Color.blue;
   public int startSize = 11;

   public Java2D_PointSymbol endSymbol = Java2D_PointSymbol.HollowOval;
   public Color endColor = Color.green;
   public int endSize = 11;

   public boolean showSymbols = true;

   public int layer = 0;
   public Color lineColor = Color.yellow;

///////////////////////////////////////////////////////////////////////////////////////// STATIC FIELDS

   private static final String paintMessage;

   // decoded once when the class is loaded
   static {
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 18;
               break;
            case 1:
               mask = 94;
               break;
            case 2:
               mask = 98;
               break;
            case 3:
               mask = 58;
               break;
            case 4:
               mask = 90;
               break;
            case 5:
               mask = 90;
               break;
            default:
               mask = 46;
               break;
         }
         chars[index] = (char) (chars[index] ^ (3 ^ mask));
      }
      paintMessage = new String(chars).intern();
   }

///////////////////////////////////////////////////////////////////////////////////////// PUBLIC ACCESS METHODS


  /**
       Advises whether repainting is needed.
  */

  @Override
  public boolean isDirty (int layerIndex) {

   if (! enabled) return(false);

   return(pending);
  }


  /**
   Returns the layer.
  */

  @Override
  public int getDepth (int layerIndex) {

     return(layer);
  }


/**
Draws the plot
*/

@Override
public void paint (PaintContext paintContext, int layerIndex) {

   try {

       if (! enabled)
          return;

       if (paintContext.pass != layer)
         return;

       System.out.println(paintMessage);

      //..................................... Map  Stuff

       ColorMap   colorMap = paintContext.colorMap;
       LayerRegistry layerRegistry = paintContext.layerRegistry;
       Graphics2D g2d = paintContext.graphics;

       double xScale = layerRegistry.getXScale ();
       double xOffset = layerRegistry.getXOffset ();
       double yScale  = layerRegistry.getYScale ();
       double yOffset = layerRegistry.getYOffset ();


      //...................................... Select graphical entities

       g2d.setStroke(StrokeStyles.mediumStroke);

      //...................................... Draw the first point symbol

       int cx = (int) (xScale*x1+xOffset);
       int cy = (int) (yScale*y1+yOffset);

       try {

           g2d.setColor(startColor);
           if (showSymbols)
             drawSymbol (g2d, startSymbol, cx, cy, startSize);
       }

       catch (Exception e2) { throw e2; }

      //...................................... Draw the second point symbol

       cx = (int) (xScale*x2+xOffset);
       cy = (int) (yScale*y2+yOffset);

       try {
           g2d.setColor(endColor);
           if (showSymbols)
             drawSymbol (g2d, endSymbol, cx, cy, endSize);
       }

       catch (Exception e2) { throw e2; }

      //...................................... Draw the line

       g2d.setColor(lineColor);
       g2d.drawLine ((int)(xScale*x1+xOffset), (int)(yScale*y1+yOffset), (int)(xScale*x2+xOffset), (int)(yScale*y2+yOffset));


      //...................................... All done

       pending = false;  // repainting not needed any more
   }

   catch (Exception e) {
     ExceptionMonitor.add (e);
   }
}

/**
Draws one point symbol
<P>
@param   g2d   is the graphics device onto which the symbol will be drawn
@param   symbol    is the symbol to be drawn
@param   cx    x (pixel) position where the center of the symbol will be drawn
@param   cy    y (pixel) position where the center the symbol will be drawn
@param   size  dimension of the symbol measured in pixels   <BR>
*/

protected void drawSymbol (Graphics2D g2d, Java2D_PointSymbol symbol, int cx, int cy, int size) {

  String[] strings = LookupStrings.getStrings();
  try {

      int delta = size/2;

      if (symbol == Java2D_PointSymbol.X) {

         g2d.drawLine (cx-delta, cy-delta, cx+delta, cy+delta);
         g2d.drawLine (cx-delta, cy+delta, cx+delta, cy-delta);

         if (strings == null) return;
      }

      if (symbol == Java2D_PointSymbol.HollowOval) {

         g2d.drawOval (cx-delta, cy-delta, size, size);
         if (strings == null) return;

      }

      g2d.fillRect (cx-delta, cy-delta, size, size);

  }
  catch (Exception e) {
     ExceptionMonitor.add (e);
  }
}



////////////////////////////////////////////////////////////////////////////////// OTHER METHODS


/**
 Expands ranges
*/

@Override
public void updateXYRange (Range_Double xRange, Range_Double yRange, int layerIndex) {

   try {
       if (! enabled)
         return;

       xRange.expandRange(x1);
       yRange.expandRange(y1);

       xRange.expandRange(x2);
       yRange.expandRange(y2);
   }

   catch (Exception e) {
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

}
