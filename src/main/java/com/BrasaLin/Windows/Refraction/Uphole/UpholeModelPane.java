package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.GeometryKind;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.Guard;
import com.BrasaLin.Refraction.Uphole.UpholeConfig;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.ConflictTabs;
import com.BrasaLin.Windows.Java2D.GraphWidget;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.SymbolLinePainter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragLineHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PlotEventSource;
import com.BrasaLin.Windows.Shared.PopupMenuButton;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UpholeModelPane 
  extends JTabbedPane implements GenericObjectListener.Listener, ActionListener, ItemListener, 
                                 ChangeListener, PopupMenuButton.PopupSelectionListener, 
                                 Messenger.Listener, ApplicationFrame {
  
  public UpholeModelPane() {
    try {
      eventHandler.addListener(this);
      Messenger.singleton().addListener(this);
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }  
  
  protected class UpholeControlPanel extends LinearLayoutWidget implements ActionListener, ItemListener {
    
    public UpholeControlPanel(boolean AddTitle) {
      super(LinearLayoutWidget.Direction.Vertical, 0, null);
      try {
        //
        //  install a button row
        //
        buttonRow = createHorizontal(0, null, 0);
        fitButton = buttonRow.createButton(panelStrings[2], this, 0);
        buttonRow.addStretch(10);
        Tools_FontChanger.changeSizeOfFont(buttonRow, -2, null, true);
        //
        //  install the plot panel
        //    
        plotView = new PlotPanel(true);
        plotView.setAxesVisible(true, true);
        plotView.setGrid(true, true);
        plotView.getPlotCanvas().activateUserEventHandlers();
        
        addComponent(plotView, 10);
      } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    public LinearLayoutWidget buttonRow;
    public JButton fitButton;
    public PlotPanel plotView;
    public SymbolLinePainter contourLayer = new SymbolLinePainter();
    public PolygonPaintable markerLayer;
    
    protected PointPaintable basemapLayer = null;
    
    static private final String[] panelStrings;
    
    static {
      String[] table = new String[3];
      java.util.Arrays.fill(table, "");
      int tableIndex = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0007';
      int position = -1;
      while (!encoded.isEmpty()) {
        position++;
        char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
        //
        //  xor each character with the key and a rotating mask
        //
        for (int i = 0; i < chars.length; ++i) {
          int mask;
          switch (i % 7) {
            case 0: mask = 47; break;
            case 1: mask = 123; break;
            case 2: mask = 89; break;
            case 3: mask = 73; break;
            case 4: mask = 29; break;
            case 5: mask = 31; break;
            default: mask = 11; break;
          }
          chars[i] = (char)(chars[i] ^ (65 ^ mask));
        }
        table[tableIndex++] = new String(chars).intern();
        if ((position += chunkLength) < encodedLength) {
          chunkLength = encoded.charAt(position);
          continue;
        }
        break;
      }
      panelStrings = table;
    }
    
    public void clearHighlight() {
      try {
        //
        //  hide the drag line
        //
        contourLayer.enabled = false;
        
        //
        //  no guard
        //
        Guard guard = RefractionContext.getInstance().getGuard();
        if (guard == null) return;
      } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    public void redrawPlot() {
      try {
        basemapLayer = null;
        PlotCanvas canvas = plotView.getPlotCanvas();
        canvas.removeAllPaintables();


        //
        //  no guard
        //
        Guard guard = RefractionContext.getInstance().getGuard();
        if (guard == null) {
          canvas.refresh();
          return;
        }
        
        //
        //  add a uphole grid
        //
        InterpolationGrid grid = null;
        if (grid != null) {
          grid.visible = true;
          canvas.addPaintable(grid, 0);
        }
        
        //
        //  add a basemap
        //
        try {
          basemapLayer = createBasemapLayer();
          canvas.addPaintable(basemapLayer, 0);
        } catch (Exception ex) {ex.printStackTrace();}
        
        
        //
        //  now the dynamic layers
        //
        canvas.addPaintable(contourLayer, 0);

        //
        //  finish off
        //
        canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
        canvas.refresh();
      } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    @Override public void itemStateChanged(ItemEvent e) {
    }
    
    @Override public void actionPerformed(ActionEvent e) {
      try {
        redrawPlot();
      } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    public PointPaintable createBasemapLayer() {
      try {        
        Guard guard = RefractionContext.getInstance().getGuard();
        if (guard == null) return null;
          
        PointPaintable basemapLayer = new PointPaintable();
        basemapLayer.setTable(RefractionContext.getInstance().getGuard().getPointSource());
        basemapLayer.setDescription(panelStrings[0]);
        basemapLayer.setDescription(panelStrings[1]);
        basemapLayer.visible = false;
        basemapLayer.color = Color.BLACK;
        basemapLayer.symbolSize = 3;
        
        return basemapLayer;
      } catch (Exception ex) {ExceptionMonitor.add(ex);}
      return null;
    }
  }
  
  protected ConflictTabs dataViewer;
  protected static JdbcDatabase2 modelRepository;
  protected UpholeControlPanel controlPanel;
  
  JSplitPane mainSplit;
  JSplitPane modelSplit;
  
  
  protected JSplitPane createTopSplit() {
    try {
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      
      //
      //  create the tabbed window display
      //
      if (RefractionContext.getInstance().getGuard() == null) {
        dataViewer = ConflictTabs.create(GeometryKind.Uphole);
      } else {
        dataViewer = new ConflictTabs(
                                      RefractionContext.getInstance().getGuard().getSourceTable(),
                                      RefractionContext.getInstance().getGuard().getReceiverTable(),
                                      GeometryKind.Uphole);
      }
      
      //
      //  left part of the split pane
      //
      LinearLayoutWidget column = LinearLayoutWidget.vert(0, null);
      LinearLayoutWidget row = column.createHorizontal(0, strings[2], 0);
      row.addComponent(modelCombo, 10);
      modelCombo.listener().addListener(this);
      reloadButton = row.createButton(strings[6], this, 0);
      newModelButton = row.createButton(strings[13], this, 0);
      
      //
      //  details about the source points
      //
      GridLayoutWidget grid = column.createGridLayoutWidget(0, strings[9], 0);
      
      int column1 = 0;
      grid.addSimple(column1++, new JLabel(strings[23]), statusLabel);
      grid.addSimple(column1++, new JLabel(strings[14]), receiverLabel);
      
      //
      //  assemble the pieces
      //
      split.setLeftComponent(column);
      split.setRightComponent(dataViewer);
      
      //
      //  refresh the source table
      //
      if (RefractionContext.getInstance().getGuard() != null) {
        if (RefractionContext.getInstance().getGuard().getSourceTable() != null) {
          RefractionContext.getInstance().getGuard().refresh();
        }
      }
      
      //
      //  finished
      //
      return split;
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
    return null;
  }
  
  protected JSplitPane createMainSplit() { 
    try {
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      
      //
      //  set the contour pane inside a container
      //      
      controlPanel = new UpholeControlPanel(true);
      split.setLeftComponent(controlPanel);
      
      controlPanel.addStretch(10);
      controlPanel.setMinimumSize(new Dimension(300, 300));
      
      plotPanel = new GraphWidget(2);
      split.setRightComponent(plotPanel);
      
      refreshControlPanel();
      return split;      
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
    return null;
  }

  protected void updateRightPane() {
    try {
      //
      //  create the tabbed window display
      //
      if (RefractionContext.getInstance().getGuard() == null) {
        dataViewer = ConflictTabs.create(GeometryKind.Uphole);
      } else {
        dataViewer = new ConflictTabs(
                                      RefractionContext.getInstance().getGuard().getSourceTable(),
                                      RefractionContext.getInstance().getGuard().getReceiverTable(),
                                      GeometryKind.Uphole);
      }

      mainSplit.setRightComponent(dataViewer);
      
      //
      //  refresh the source table
      //
      if (RefractionContext.getInstance().getGuard() != null) {
        if (RefractionContext.getInstance().getGuard().getSourceTable() != null) {
          RefractionContext.getInstance().getGuard().refresh();
        }
      }
      
      fillTravelTimeGrid();
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  protected void reloadModelList() {
    try {
      String projectDirectory = RefractionContext.getInstance().projectPath();
      Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, strings[11]);
      ArrayList<String> list  = modelRepository.getTableNames();
      modelCombo.setStringArray(list);
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  protected void refreshControlPanel() {    
    try {
      controlPanel.plotView.getPlotCanvas().removeAllPaintables();
      controlPanel.plotView.getPlotCanvas().activateUserEventHandlers();
      controlPanel.plotView.getPlotCanvas().setEventHandler(eventHandler);
    } catch (Exception ex) { ex.printStackTrace();      }
  }
  
  
    //
    //  Parameters
    //
  public class UpholeParameters {
    protected int rowStart;
    protected int rowEnd;
    protected int columnStart;
    protected int columnEnd;
    protected double xStart;
    protected double yStart;
    protected double xEnd;
    protected double yEnd;
  }
  
  protected UpholeParameters savedParameters;
  
  public class UpholeGridModel implements Paintable {
    int lastIndex = 0;
    double pathLength = 0;
    double stepSize = 25;
    int sampleCount = 0;
    int layerCount = 0;
    double layerThickness = 0;
    
    double[] rayX = new double[50];
    double[] rayY = new double[50];
    double[] rayTime = new double[50];
    float[][] sensitivity = new float[50][50];
    float[] layerDepths = new float[50];
    
    boolean dirty= false;
    
    static private final String noGuardMessage;
    
    static {
      char[] chars = "".toCharArray();
      //
      //  xor each character with the key and a rotating mask
      //
      for (int i = 0; i < chars.length; ++i) {
        int mask;
        switch (i % 7) {
          case 0: mask = 104; break;
          case 1: mask = 40; break;
          case 2: mask = 31; break;
          case 3: mask = 35; break;
          case 4: mask = 50; break;
          case 5: mask = 85; break;
          default: mask = 79; break;
        }
        chars[i] = (char)(chars[i] ^ (31 ^ mask));
      }
      noGuardMessage = new String(chars).intern();
    }
    
    public UpholeGridModel(float LayerThickness) {
      try {
        if (RefractionContext.getInstance().getGuard() == null) throw new Exception(noGuardMessage);
        
        layerThickness = LayerThickness;
        layerCount = (int)(RefractionContext.getInstance().getGuard().getMaxDepth() / layerThickness) + 1;
      } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    public void tracePath(double sourceX, double sourceY, double endX, double endY) {
      try {
        lastIndex = 0;
        double dx = endX - sourceX;
        double dy = endY - sourceY;
        pathLength = Math.sqrt(0.00000001 + dx * dx + dy * dy);
        
        //
        //  error if too short
        //
        if (pathLength < 5) return;

        //
        //  re-allocate memory
        //
        int pointCount = 2 + (int)(pathLength / stepSize);
        lastIndex = pointCount + 1;
        if (lastIndex >= sampleCount) {
          sampleCount = lastIndex + 50;
          resizeBuffers();
        }
        
        if (layerDepths.length < layerCount) resizeBuffers();
        
        
        //
        //  path spacing
        //
        dx = dx / pathLength;
        dy = dy / pathLength;
  
        //
        //  update values
        //
        for (int i=0; i< sampleCount; ++i) {
          rayX[i] = sourceX + dx * stepSize * i;
          rayY[i] = sourceY + dy * stepSize * i;
          rayTime[i] = travelTimeGrid.interpolate(rayX[i], rayY[i]);
        }     
      } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    public void updateLayers() {
      try {
        //
        //  no guard
        //
        if (RefractionContext.getInstance().getGuard() == null) return;
        if (!dirty) return;
        
        //
        //  trace the ray path
        //
        tracePath(eventHandler.startWorldX,
                  eventHandler.startWorldY,
                  eventHandler.endWorldX,
                  eventHandler.endWorldY);
        
        if (RefractionContext.getInstance().getGuard().getSampleInterval() <= 0) {
          RefractionContext.getInstance().getGuard().resample(0.5, RefractionContext.getInstance().getGuard().getMaxDepth());
        }

        //
        //  set z
        //
        float z = 0;        
        for (int i=0; i < layerCount; ++i) {
          layerDepths[i] = z;
          z = (float)(z + layerThickness);
        }
        
        //
        //  trace the ray
        //
        for (int i=0; i<= lastIndex; ++i) {            
          RefractionContext.getInstance().getGuard().computeRayTimes(rayX[i], rayY[i], rayTime[i], layerDepths, sensitivity[i]);
          int sum = 0;
        }
      } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    protected int[] pathXIndex = new int[100];
    protected int[] pathYIndex = new int [100];
    
    protected void resizeBuffers() {
      try {
        rayX = new double[sampleCount];
        rayY = new double[sampleCount];
        rayTime = new double[sampleCount];
        sensitivity = new float[sampleCount][layerCount];
        layerDepths = new float[layerCount];
        
        float z = 0;        
        for (int i=0; i < layerCount; ++i) {
          layerDepths[i] = z;
          z = (float)(z + layerThickness);
        }
      } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    //
    //  Paintable interface
    //
    @Override public boolean isDirty(int index) { return false;    }   
    @Override public void prepare(PaintContext context) { } //  ignore this event
    
    @Override public int getDepth(int level) { return 0;    }
    
    @Override public void updateDataRange(Range_Double rRange, int level) {
      for (int i=0; i< sampleCount; ++i) {
        for (int k=0; k < layerCount; ++k) {
          rRange.expandRange(sensitivity[i][k]);
        }
      }
    }

    @Override 
    public void updateXYRange(Range_Double rXRange, Range_Double rYRange, int level) {
      try {
        //
        //  X range covers the path samples
        //
        rXRange.expandRange(-stepSize);
        rXRange.expandRange(stepSize + stepSize * lastIndex);
        
        //
        //  Y range covers the ray times down to the maximum offset
        //
        for (int i=0; i< sampleCount; ++i) {            
          rYRange.expandRange(rayTime[i]  + stepSize);
          rYRange.expandRange(rayTime[i] - RefractionContext.getInstance().getGuard().getMaxDepth());
        }
        
        //
        //  make sure everything is set to go
        //        
        rYRange.rangeValid();
      } catch (Exception ex) {}
    }
    
    @Override public void paint(PaintContext context, int level) {
      try { 
        //
        //  first pass only
        //
        if (context.pass != 0) return;
        
        
        ColorMap colorMap = context.colorMap;
        LayerRegistry layers = context.layerRegistry;
        Graphics2D g = context.graphics;
        g.setStroke(StrokeStyles.hairlineStroke);
        
        double xScale = layers.getXScale();
        double xOffset = layers.getXOffset();
        double yScale = layers.getYScale();
        double yOffset = layers.getYOffset();
        
        int pointX = 0;
        int pointY = 0;
        int pointWidth =  (int)(xScale * stepSize) + 1;        
        
        //
        //  resize
        //
        if (pathXIndex.length < layerCount + 1) {
          pathXIndex = new int[layerCount + 10];
          pathYIndex = new int[layerCount + 10];
        }

        //
        //  first layer
        //
        pathXIndex[0] = 0;
        pathYIndex[0] = -(int)(yScale * layerDepths[0]);
        
        //
        //  last layer
        //
        pathXIndex[layerCount - 1] = -(int)(yScale * (layerDepths[layerCount - 1] + layerDepths[layerCount - 2]));
        pathYIndex[layerCount - 1] = -(int)(yScale * layerDepths[layerCount - 1]);
        

        //
        //  inner layers
        //
        for (int i=1; i < layerCount - 1; ++i) {
          pathXIndex[i] = -(int)(yScale * (layerDepths[i] + layerDepths[i - 1]));
          pathYIndex[i] = -(int)(yScale * (layerDepths[i] + layerDepths[i + 1]));
        }

        double layerTimeStart = 0;
        double layerTimeEnd = 0;
        Color color = Color.black;

        //
        //  trace the ray
        //
        for (int i=0; i<= lastIndex; ++i) {
          double x = stepSize * i - 0.5 * stepSize;
          pointX = (int)(x * xScale + xOffset);

          double sourceY = rayTime[i];
          for (int k=0; k<layerCount; ++k) {
            if (k == 0) {
              layerTimeStart = sourceY;
            } else {
              layerTimeStart = sourceY - 0.5 * (layerDepths[k-1] + layerDepths[k]);
            }
  
            if (k == layerCount - 1) {
              layerTimeEnd = sourceY - layerDepths[layerCount-1];
            } else {
              layerTimeEnd = sourceY - 0.5 * (layerDepths[k+1] + layerDepths[k]);
            }
            
            pointY = (int)(layerTimeStart * yScale + yOffset);
            int pointY2 = (int)(layerTimeEnd * yScale + yOffset);
            
            int height = Math.abs(pointY2 - pointY) + 1;
            pointY = Math.min(pointY, pointY2);
           
            color = Color.white;
            if (sensitivity[i][k] > 0) {
              color = colorMap.getColor(sensitivity[i][k]);
            }
            
            g.setColor(color);
            g.fillRect(pointX, pointY, pointWidth, height);
          } 
        }    
 
        g.setColor(Color.BLACK);
      } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
  }
  
  
  //
  //  for layers
  //
  protected InterpolationGrid travelTimeGrid;
  protected GraphWidget plotPanel;
  public void fillTravelTimeGrid() {
    try {
      travelTimeGrid = RefractionContext.getInstance().getInterpolationGrid();
      travelTimeGrid.clear();

      double x, y, z;
      Table_Abstract table = RefractionContext.getInstance().shotTable();
      Table_Abstract recTable = RefractionContext.getInstance().receiverTable();
      int column1 = table.column_indexOfColumn(strings[22]);
      int column2 = table.column_indexOfColumn(strings[20]);
      int column3 = table.column_indexOfColumn(strings[16]);
      int column4 = recTable.column_indexOfColumn(strings[10]);
      int column5 = recTable.column_indexOfColumn(strings[17]);
      int column6 = recTable.column_indexOfColumn(strings[15]);
      
      //
      //  shot positions
      //
      for (int i=0; i < table.row_count(); ++i) {            
        x = table.getDouble(i, column1);
        y = table.getDouble(i, column2);
        z = table.getDouble(i, column3);
        travelTimeGrid.addSample(x, y, (float)z, 1.0f);
      }
      
      //
      //  receiver positions
      //
      for (int i=0; i < recTable.row_count(); ++i) {
        x = recTable.getDouble(i, column4);
        y = recTable.getDouble(i, column5);
        z = recTable.getDouble(i, column6);
        travelTimeGrid.addSample(x, y, (float)z, 1.0f);
      }
      travelTimeGrid.finish(1);
      
    } catch (Exception ex) { ExceptionMonitor.add(ex);}
  }
  
  @Override public boolean isFrameEnabled() { return true;  }
  @Override public void stateChanged(ChangeEvent e) {
    try {
      if (e.getSource() == modelSplit) {
        refreshControlPanel();
      }
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }


  public void handleGenericObjectListener(Object source, Object Payload) {
    try {
      if (source == eventHandler) {
        //
        //  new panel
        //
        if (eventHandler.clicked) {
          updatePlotData();
        } else {
          System.out.println(strings[8]);     
          controlPanel.plotView.getPlotCanvas().refresh();
        }
      }

      if (source == modelCombo) applyModelSelection();
    }catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  @Override public void select(PopupMenuButton button, String name) {
  }
  
  @Override public void actionPerformed(ActionEvent ev) {
    try {
      if(ev.getSource() == newModelButton) {
        runNewModelWizard();
        updateRightPane();        
      }
      
      else if(ev.getSource() == reloadButton) {
        reloadModelList();
      }
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  @Override public void itemStateChanged(ItemEvent e) {
  }
  

  public void handleMessenger(Messenger.Message m, Object Payload1, Object Payload2) {
    try {
      if (m == Messenger.Message.UpholeModelChanged) {
        //
        //  update the combo
        //
        reloadModelList();
        RefractionContext.getInstance();
      }
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }

  protected ComboStringListWrapper modelCombo = new ComboStringListWrapper();
  protected JButton reloadButton;
  protected JButton newModelButton;
  protected JLabel statusLabel = new JLabel(" ");
  protected JLabel receiverLabel = new JLabel(" ");
  
  protected UpholeGridModel modelGrid;
  protected DragLineHandler eventHandler = new DragLineHandler();
  
  @Override public String getFrameName() { return strings[12];  }
  @Override public String getFrameTitle() { return strings[0]; }
  @Override public String getFrameTip() { return strings[3];   }
  
  
  protected void updatePlotData() {
    try {
      //
      //  clear the plot
      //
      plotPanel.clearPlots();
      
      //
      //  need guard
      //
      Guard guard = RefractionContext.getInstance().getGuard();
      if (guard == null) return;
      
      double startWorldX = eventHandler.startWorldX;
      double startWorldY = eventHandler.startWorldY;
      double endWorldX = eventHandler.endWorldX;
      double endWorldY = eventHandler.endWorldY;
      
      if (modelGrid == null) {
        System.out.println(strings[18]);
        modelGrid = new UpholeGridModel(0.5f);
      }
      
      //
      //  only when the line is set
      //
      if (eventHandler.startWorldX != 0 && eventHandler.startWorldY != 0
          && eventHandler.endWorldX != 0 && eventHandler.endWorldY != 0) {
        //
        // update shot data
        //
        controlPanel.contourLayer.enabled = true;
        controlPanel.contourLayer.showSymbols = false;
        controlPanel.contourLayer.x1 = startWorldX;
        controlPanel.contourLayer.y1 = startWorldY;
        controlPanel.contourLayer.x2 = endWorldX;
        controlPanel.contourLayer.y2 = endWorldY;
        controlPanel.contourLayer.lineColor = Color.BLACK;
        
        modelGrid.dirty = true;
      }
      
      modelGrid.updateLayers();
      
      plotPanel.getPlot(0).addPaintable(modelGrid, 0);
      plotPanel.getPlot(1).addPaintable(null, 1);
      
      //
      //  title
      //
      plotPanel.setPlotTitle(0, strings[19]);
      
      //
      //  finalization
      //
      plotPanel.setRenderMode(LayerRegistry.RenderMode.Normal);
      plotPanel.refresh();
      plotPanel.addEventSource(modelGrid, PlotEventSource.Owner.Uphole);
      controlPanel.plotView.getPlotCanvas().repaint();
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  protected void applyModelSelection() {
    try {
      //
      //  keep the current line
      //
      if (savedParameters == null) savedParameters = new UpholeParameters();
      savedParameters.rowStart = eventHandler.startX;
      savedParameters.rowEnd = eventHandler.startY;
      savedParameters.columnStart = eventHandler.endX;
      savedParameters.columnEnd = eventHandler.endY;
      savedParameters.xStart = eventHandler.startWorldX;
      savedParameters.yStart = eventHandler.startWorldY;
      savedParameters.xEnd = eventHandler.endWorldX;
      savedParameters.yEnd = eventHandler.endWorldY;
      modelGrid = null;
      
      //
      //  add a new model
      //
      String nameText = modelCombo.getSelectedString();
      RefractionContext.getInstance().setGuard(new Guard());
      RefractionContext.getInstance().getGuard().setName(nameText);
      
      //
      //  apply this
      //
      applyStoredParameters();
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  protected void applyStoredParameters() {
    try {
      //
      //  must have a guard 
      //
      if (RefractionContext.getInstance().getGuard() == null) return;
      Guard guard = RefractionContext.getInstance().getGuard();
      
      //
      //  must have a receiver table
      //
      if (guard.getReceiverTable() == null) return;
      if (!guard.isReady()) { }
      
      //
      //  rebuild the data view
      //
      updateRightPane();
      
      //
      //  update the top
      //
      refreshControlPanel();
      
      //
      //  no model grid
      //
      modelGrid = null;
      controlPanel.clearHighlight();
      
      if (savedParameters == null) { }
      
      controlPanel.redrawPlot();
      
      if (savedParameters == null) return;
      if (savedParameters.xStart != 0 && savedParameters.yStart != 0
          && savedParameters.xEnd != 0 && savedParameters.yEnd != 0) {
        eventHandler.startX = savedParameters.rowStart;
        eventHandler.startY = savedParameters.rowEnd;
        eventHandler.endX = savedParameters.columnStart;
        eventHandler.endY = savedParameters.columnEnd;
        eventHandler.startWorldX = savedParameters.xStart;
        eventHandler.startWorldY = savedParameters.yStart;
        eventHandler.endWorldX = savedParameters.xEnd;
        eventHandler.endWorldY = savedParameters.yEnd;
      }
      
      //
      //  generate up graph
      //
      updatePlotData();
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  protected void runNewModelWizard() {
    try {
      UpholeConfig config = new UpholeConfig();
      
      ArrayList<WizardDialog.WizardPage> list = new ArrayList<WizardDialog.WizardPage>();
      
      UpholeTablePage createPage = new UpholeTablePage(config);
      
      ColumnMappingPanel columnPanel = new ColumnMappingPanel(config);
      
      list.add(new WizardDialog.WizardPage(createPage, strings[7], strings[21]));
      list.add(new WizardDialog.WizardPage(columnPanel, strings[5], strings[1]));
      
      WizardDialog wizard = new WizardDialog(list, strings[4], 600, 900);
      wizard.showDialog();
      
      
      if(wizard.finished) {
        columnPanel.replaceSelectedNames();
        Guard guard = Guard.create(config);
        RefractionContext.getInstance().setGuard(guard);
      }

      updateRightPane();
      
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }

  protected void loadSavedModel() {
    try {
      ColumnPickerDialog dialog = new ColumnPickerDialog();   
      dialog.showDialog();
      if (!dialog.confirmed) return;
      RefractionContext.getInstance().getGuard().setColumns(dialog.rows, dialog.allowDuplicates);
      applyModelSelection();
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  
  static private int[] scratchArray;
  static public void setScratchArray(int[] array) {  scratchArray = array; }
  static public int[] getScratchArray() {  return scratchArray;  }
  
  static private final String[] strings;
  
  static {
    String[] table = new String[24];
    java.util.Arrays.fill(table, "");
    int tableIndex = 0;
    int[] scratch = new int[1];
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0006';
    int position = -1;
    UpholeModelPane.setScratchArray(scratch);
    
    decode:
    while (!encoded.isEmpty()) {
      int key = 71;
      position++;
      String chunk = encoded.substring(position, position + chunkLength);
      int pass = -1;
      while (true) {
        //
        //  xor each character with the key and a rotating mask
        //
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
          int mask;
          switch (i % 7) {
            case 0: mask = 2; break;
            case 1: mask = 21; break;
            case 2: mask = 58; break;
            case 3: mask = 105; break;
            case 4: mask = 9; break;
            case 5: mask = 60; break;
            default: mask = 52; break;
          }
          chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        String decoded = new String(chars).intern();
        
        switch (pass) {
          case 0:
            table[tableIndex++] = decoded;
            if ((position += chunkLength) < encodedLength) {
              chunkLength = encoded.charAt(position);
              break;
            }
            break decode;
          default:
            table[tableIndex++] = decoded;
            if ((position += chunkLength) < encodedLength) {
              chunkLength = encoded.charAt(position);
              continue decode;
            }
            //
            //  switch to the second group
            //
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0007';
            position = -1;
            break;
        }
        key = 40;
        position++;
        chunk = encoded.substring(position, position + chunkLength);
        pass = 0;
      }
    }
    strings = table;
  }
}
