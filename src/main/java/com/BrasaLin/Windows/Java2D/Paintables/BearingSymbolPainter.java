package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
Painter for a rotated grid.
<P>
Only grids with rotation angle <EM>theta</EM> of some multiple of 90 degrees are handled  <BR>
</P>
*/

public class BearingSymbolPainter implements Paintable {

///////////////////////////////////////////////////////////////////////////////////////// INSTANCE FIELDS

   public RotatedGrid bearing;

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

     return(0);
  }


/**
Hands off to the vertical or horizontal handler, depending on the grid rotation.
*/

@Override
public void paint (PaintContext paintContext, int layerIndex) {

   try {

       if (bearing == null)
         return;

       if (paintContext.pass != 0)
         return;

      //..................................... Map  Stuff

       ColorMap   colorMap = paintContext.colorMap;
       LayerRegistry layerRegistry = paintContext.layerRegistry;
       Graphics2D g2d = paintContext.graphics;

       double xScale = layerRegistry.getXScale ();
       double xOffset = layerRegistry.getXOffset ();
       double yScale  = layerRegistry.getYScale ();
       double yOffset = layerRegistry.getYOffset ();

       g2d.setStroke(StrokeStyles.thinStroke);
       g2d.setColor(Color.black);

       layerRegistry.refresh();

       layerRegistry.reset();

       double zmin = Math.min(layerRegistry.getXMin(), layerRegistry.getXMax());
       double zmax = Math.max(layerRegistry.getXMin(), layerRegistry.getXMax());
       double s  = bearing.getSpacing();
       double ox = bearing.getOriginX();
       double oy = bearing.getOriginY();
       double theta = bearing.getRotation();
       double ct = Math.cos(theta);
       double st = Math.sin(theta);

       if (Math.abs(ct) < 0.00001) {

          paintVertical (paintContext);
          return;
       }

       if (Math.abs(st) < 0.00001) {

          paintHorizontal (paintContext);
          return;
       }

       return;
   }

   catch (Exception e) {
     ExceptionMonitor.add (e);
   }
}

/**
Handles grids whose rotation cosine is near zero; computes the layout but draws nothing.
*/

protected void paintVertical (PaintContext paintContext) {

   try {

       ColorMap colorMap = paintContext.colorMap;
       LayerRegistry layerRegistry = paintContext.layerRegistry;
       Graphics2D g2d = paintContext.graphics;

       double xScale = layerRegistry.getXScale ();
       double xOffset = layerRegistry.getXOffset ();
       double yScale  = layerRegistry.getYScale ();
       double yOffset = layerRegistry.getYOffset ();

       g2d.setStroke(StrokeStyles.thinStroke);
       g2d.setColor(Color.black);

       layerRegistry.refresh();

       layerRegistry.reset();

       double zmin = Math.min(layerRegistry.getXMin(), layerRegistry.getXMax());
       double zmax = Math.max(layerRegistry.getXMin(), layerRegistry.getXMax());
       double s  = bearing.getSpacing();
       double ox = bearing.getOriginX();
       double oy = bearing.getOriginY();
       double theta = bearing.getRotation();
       double ct = Math.cos(theta);
       double st = Math.sin(theta);

   }

   catch (Exception e) {
     ExceptionMonitor.add (e);
   }
}

/**
Handles grids whose rotation sine is near zero; computes the layout but draws nothing.
*/

protected void paintHorizontal (PaintContext paintContext) {

   try {

       ColorMap colorMap = paintContext.colorMap;
       LayerRegistry layerRegistry = paintContext.layerRegistry;
       Graphics2D g2d = paintContext.graphics;

       double xScale = layerRegistry.getXScale ();
       double xOffset = layerRegistry.getXOffset ();
       double yScale  = layerRegistry.getYScale ();
       double yOffset = layerRegistry.getYOffset ();

       g2d.setStroke(StrokeStyles.thinStroke);
       g2d.setColor(Color.black);

       layerRegistry.refresh();

       layerRegistry.reset();

       double zmin = Math.min(layerRegistry.getXMin(), layerRegistry.getXMax());
       double zmax = Math.max(layerRegistry.getXMin(), layerRegistry.getXMax());
       double s  = bearing.getSpacing();
       double ox = bearing.getOriginX();
       double oy = bearing.getOriginY();
       double theta = bearing.getRotation();
       double ct = Math.cos(theta);
       double st = Math.sin(theta);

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

////////////////////////////////////////////////////////////////////////////////// NO-OP METHODS

/**
 No - op.
*/

@Override
public void updateXYRange (Range_Double xRange, Range_Double yRange, int layerIndex) {

}


/**
 No - op.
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
