package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This panel is used to show a travel time grid.
 *
 */
public class TravelTimePanel extends LinearLayoutWidget implements ActionListener
{

   private final static String [] labels;

   // Decode the label strings.
   static {
      String [] tempDecoded = new String[5]; java.util.Arrays.fill(tempDecoded, "");
      int tempCount = 0;
      String tempEncoded = "";
      int tempLength = "".length();
      char tempChunkLength = '\u0004';
      int tempPosition = -1;
      if (tempEncoded.isEmpty()) { labels = tempDecoded; } else decode: while (true) {
         int tempKey = 38;
         tempPosition++;
         String tempChunk = tempEncoded.substring(tempPosition, tempPosition + tempChunkLength);
         int tempMode = -1;
         while (true) {
            char [] tempChars = tempChunk.toCharArray();
            for (int i = 0; i < tempChars.length; i++) {
               int tempMask;
               switch (i % 7) {
                  case 0:
                     tempMask = 10;
                     break;
                  case 1:
                     tempMask = 103;
                     break;
                  case 2:
                     tempMask = 3;
                     break;
                  case 3:
                     tempMask = 20;
                     break;
                  case 4:
                     tempMask = 99;
                     break;
                  case 5:
                     tempMask = 44;
                     break;
                  default:
                     tempMask = 22;
                     break;
               }
               tempChars[i] = (char) (tempChars[i] ^ (tempKey ^ tempMask));
            }
            String tempString = new String(tempChars).intern();
            if (tempMode == 0) {
               tempDecoded[tempCount++] = tempString;
               if ((tempPosition += tempChunkLength) >= tempLength) {
                  labels = tempDecoded;
                  break decode;
               }
               tempChunkLength = tempEncoded.charAt(tempPosition);
            } else {
               tempDecoded[tempCount++] = tempString;
               if ((tempPosition += tempChunkLength) < tempLength) {
                  tempChunkLength = tempEncoded.charAt(tempPosition);
                  continue decode;
               }
               // Switch to the second encoded segment.
               tempEncoded = "";
               tempLength = "".length();
               tempChunkLength = '\b';
               tempPosition = -1;
            }
            tempKey = 120;
            tempPosition++;
            tempChunk = tempEncoded.substring(tempPosition, tempPosition + tempChunkLength);
            tempMode = 0;
         }
      }
   } // static constructor

   protected PlotPanel map;
   
   protected JTextField frequencyField;
   
   protected JButton runButton;
   
   /**
    * Constructor
    */
   public TravelTimePanel() {
      super(Direction.Vertical, 0, null);
      
      map = new PlotPanel(false);
      
      frequencyField = new JTextField(labels[2]);
      
      try {
         
         LinearLayoutWidget tempWidget = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
         
         tempWidget.addComponent(new JLabel(labels[4]), 0);
         frequencyField.setMinimumSize(new Dimension(200, 20));
         frequencyField.setPreferredSize(new Dimension(200, 20));
         tempWidget.addComponent(frequencyField, 0);
         
         runButton = tempWidget.createButton(labels[1], this, 0);
         
         tempWidget.addStretch(10);
         
         addComponent(map, 10);
         
         map.getPlotCanvas().refresh();
                 
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   } // TravelTimePanel()
   
   
   /**
    * Get the software database connection.
    *
    * @return connection
    */
   protected JdbcDatabase2 getConnection()
   {
      try {
         
         return RefractionContext.getInstance().getJdbcDatabase();
         
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return null;
      }
   } // getConnection()


   /**
    * Call methods in response to user action.
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      RefractionContext[] tempContextArray = GeometrySelector.ProjectType.getAll();
      
      try {
         
         // Parse the frequency value.
         double frequency = Tools_Widget.extractDouble(frequencyField, 1000.0, 1.0, 30000.0);
                  
         RefractionContext tempRefractionContext = RefractionContext.getInstance();
                  
         InterpolationGrid tempGrid = tempRefractionContext.getInterpolationGrid();
         
         float [][] values = tempGrid.getValues();
         
         double x;
         double y;
         
         for (int i = 0; i < tempGrid.numInline(); i++) {
            
            if (tempContextArray == null) return;
            
            for (int j = 0; j < tempGrid.numCrossline(); j++) {
               
               // Get the coordinates of the grid point.
               x = tempGrid.getWorldX(i, j);
               y = tempGrid.getWorldY(i, j);
               
               values[i][j] = tempRefractionContext.getTravelTimeModel().getTime(x, y, (float) frequency, true);
               
               if (tempContextArray == null) return;
               
            } // for (int j = 0; j < tempGrid.numCrossline(); j++)
            
            if (tempContextArray == null) return;
            
         } // for (int i = 0; i < tempGrid.numInline(); i++)
         
         map.getPlotCanvas().removeAllPaintables();
         
         map.getPlotCanvas().addPaintable(tempGrid, -9999);
         
         map.getPlotCanvas().addPaintable(AngleTools.createPointPaintable(labels[0]), -9999);
         
         map.getPlotCanvas().addPaintable(AngleTools.createPointPaintable(labels[3]), -9999);
         
         map.getPlotCanvas().getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
         
         map.getPlotCanvas().repaint();
         
      } catch (Exception exception){
         ExceptionMonitor.add(exception);
      }
   } // actionPerformed(ActionEvent)
   
} // class TravelTimePanel
