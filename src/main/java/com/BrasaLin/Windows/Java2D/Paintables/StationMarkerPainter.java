/*
 * Draws a circle, filled with the marker's own color and outlined in black, at the position of
 * each selected station, on pass 0 only. The constructor stores the table type and builds the key
 * column name from it. At paint time, the table type chooses the receiver or shot table, along
 * with its key-to-row map, from the RefractionContext singleton. Each marker's key is looked up in
 * that map to find a row. The x and y values from that row are mapped to pixels. Keys missing from
 * the map are skipped.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
Paints markers onto a map to show the position of selected stations.

*/

public class StationMarkerPainter implements Paintable {

///////////////////////////////////////////////////////////////////////////////////////// INSTANCE FIELDS

   protected ArrayList<Marker> markers = new ArrayList<Marker> ();
   /**
    * Compared, ignoring case, with tableNames[2] and tableNames[3] to choose the station table.
    */
   protected String tableType;
   /**
    * Set once in the constructor as tableType followed by tableNames[4].
    */
   protected String keyColumn;

///////////////////////////////////////////////////////////////////////////////////////// STATIC FIELDS

   private static final String[] tableNames;

   // Two packed strings: each segment is preceded by its length,
   // except the first one of each string, whose length is preset.
   static {
      // Filled once at class load; the constructor and paint read indices 0 to 4, so the array is
      // sized to five.
      String[] decoded = new String[5]; java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      int segmentLength = 8;
      int position = -1;
      int key = 13;
      boolean secondPart = false;

      while (!packed.isEmpty()) {
         position++;
         decoded[count++] = decodeString (packed.substring(position, position + segmentLength), key);

         if ((position += segmentLength) < packedLength) {
            segmentLength = packed.charAt(position);
            continue;
         }

         if (secondPart)
           break;

         packed = "";
         packedLength = "".length();
         segmentLength = 4;
         position = -1;
         key = 81;
         secondPart = true;
      }

      tableNames = decoded;
   }

   /**
    * Each char is XORed with key ^ mask, where the mask cycles through seven fixed values by index
    * mod 7, and the result is interned.
    */
   private static String decodeString (String text, int key) {

      char[] chars = text.toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 119;
               break;
            case 1:
               mask = 56;
               break;
            case 2:
               mask = 120;
               break;
            case 3:
               mask = 32;
               break;
            case 4:
               mask = 79;
               break;
            case 5:
               mask = 28;
               break;
            default:
               mask = 100;
               break;
         }
         chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      return new String(chars).intern();
   }

///////////////////////////////////////////////////////////////////////////////////////// CONSTRUCTORS

  /**
    Removes all markers.
  */

  public void clear () {

    // Emptied markers mean later paints draw nothing.
    markers.clear();
  }

  /**
    Adds a marker for the station with the given key.
  */

  public void addMarker (int key, Color fillColor) {

     // Replaces the marker's default key of -9999 with the caller's key.
     Marker marker = new Marker();
     marker.key = key;
     marker.fillColor = fillColor;

     // Duplicate keys are allowed; each one is drawn, and later markers cover earlier ones.
     markers.add(marker);
  }


    public StationMarkerPainter(String tableType) {

       super();

       this.tableType = tableType;
       // Reads tableNames while constructing, so the static block has already run.
       keyColumn = tableType + tableNames[4];

    }


/////////////////////////////////////////////////////////////////////////////////////////////////////////// PUBLIC ACCESS METHODS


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
Draws the station markers
*/

@Override
public void paint (PaintContext paintContext, int layerIndex) {

   try {

       if (paintContext.pass != 0)
         return;

      //..................................... Map  Stuff

       ColorMap   colorMap = paintContext.colorMap;
       LayerRegistry layerRegistry = paintContext.layerRegistry;
       Graphics2D g2d = paintContext.graphics;

       double xScale = layerRegistry.getXScale();
       double xOffset = layerRegistry.getXOffset();
       double yScale  = layerRegistry.getYScale ();
       double yOffset = layerRegistry.getYOffset ();

      //................................. Get the appropriate station table
      //                                  Indicate station parameters

       Table_Abstract stationTable = null;     // refers to the correct table
       HashMap_Integer stationMap = null;

       // The two checks are not exclusive: if tableType matches both, the second assignment wins.
       if (tableType.equalsIgnoreCase(tableNames[2])) {

          stationTable = RefractionContext.getInstance().receiverTable();
          stationMap = RefractionContext.getInstance().getReceiverIndexMap();
       }

       if (tableType.equalsIgnoreCase(tableNames[3])) {

          stationTable = RefractionContext.getInstance().shotTable();
          stationMap = RefractionContext.getInstance().getShotIndexMap();
       }

       // If neither name matches, no table is chosen and nothing is drawn.
       if (stationTable == null)
         return;


      //.................................... Find the key column

       int iKeyColumn = stationTable.column_indexOfColumn (keyColumn);

      //.................................... Find the x column

       int iXColumn = stationTable.column_indexOfColumn (tableNames[1]);
       // The y column is found through tableNames[0] and the x column through tableNames[1].
       int iYColumn = stationTable.column_indexOfColumn (tableNames[0]);

      //.................................... Find the appropriate symbol size

       double diam = 60.0;

       // A larger diameter is used when the context reports feet.
       if (RefractionContext.getInstance().units_feet())
           diam = 205;

       // The size is clamped to 13..33 pixels. xScale 0.1 with diameter 60 gives 6, raised to 13;
       // xScale 0.4 gives 24, kept as is.
       int symbolSize = (int) (xScale*diam);
       symbolSize = Math.max (symbolSize, 13);
       symbolSize = Math.min (symbolSize, 33);               // reasonable maximum

       // Half the size centers the circle. Odd sizes truncate: 13 gives 6, so the circle sits half
       // a pixel off center.
       int delta1 = symbolSize/2;

      //.................................... Set up the pen

       g2d.setStroke(StrokeStyles.hairlineStroke);

      //.................................... Loop over all markers

       for (Marker marker : markers) {

          // Keys that have no row in the chosen table are skipped without error.
          if (!stationMap.containsKey(marker.key))
           continue;

          // The map turns the station key into the row index used for the coordinate reads below.
          int index = (stationMap.get(marker.key));

          double x = stationTable.getDouble (index, iXColumn);
          double y = stationTable.getDouble (index, iYColumn);

          // Maps data to pixels with the same scale and offset as the other painters; the cast
          // truncates.
          int center_x = (int) (x*xScale+xOffset);
          int center_y = (int) (y*yScale+yOffset);

          // The fill is drawn before the black outline, so the outline stays visible on top of it.
          g2d.setColor(marker.fillColor);
          g2d.fillOval (center_x-delta1, center_y-delta1, symbolSize, symbolSize);

          g2d.setColor(Color.black);
          g2d.drawOval (center_x-delta1, center_y-delta1, symbolSize, symbolSize);

       }      // for marker


   }

   catch (Exception e) {
     // Any exception ends the loop, so markers after the failing one are not drawn on this pass.
     ExceptionMonitor.add (e);
   }
}

////////////////////////////////////////////////////////////////////////////////// OTHER METHODS

/**
 No - op.
*/

@Override
public void updateXYRange (Range_Double xRange, Range_Double yRange, int layerIndex) {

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
   Each marker element refers to a particular station.
 */

  protected class Marker {

     /**
      * The default is overwritten by addMarker, which always sets both fields.
      */
     public int key = -9999;
     public Color fillColor = Color.black;
  }

}
