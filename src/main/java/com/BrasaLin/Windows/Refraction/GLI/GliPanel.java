/*
 * Shows a split view with model controls and a map canvas on the left and a stack of section plots
 * on the right. Dragging a line on the map samples the current curve model along that line into
 * the next section plot in turn; the plots are used round-robin. The model is loaded by
 * selectModel into the shared RefractionContext, and SurfacePlot.computeSurface later reads it
 * from there. Label and tab texts come from a table filled once when the class loads.
 * suppressEvents stops list updates made by the code itself from reloading the model.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.GLI.CurveSupport;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragLineHandler;
import com.BrasaLin.Windows.Java2D.Paintables.CursorView;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Shared.PopupMenuButton;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class GliPanel extends JSplitPane implements
  ActionListener,
  GenericObjectListener.Listener, 
  ItemListener,
  Messenger.Listener,
  PopupMenuButton.PopupSelectionListener,
  ApplicationFrame
{
  /**
   * Holds thirty entries that are filled by the static initializer below; every label, tab title
   * and console message in this class is read from it by index.
   */
  private static final String[] strings;

  // Decodes the packed string table
  static
  {
    String[] decoded = new String[30];
    // Pre-filling with empty strings means slots the loop never writes still hold a non-null
    // value, so later lookups by index never return null.
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '!';
    int position = -1;
    int xorBase;
    String chunk;
    int pass;
    outer:
    while(!packed.isEmpty())
    {
      xorBase = 62;
      position++;
      chunk = packed.substring(position, position + chunkLength);
      pass = -1;
      while(true)
      {
        char[] chars = chunk.toCharArray();
        for(int index=0; index<chars.length; index++)
        {
          int key;
          switch(index % 7)
          {
            case 0: key = 22; break;
            case 1: key = 3; break;
            case 2: key = 47; break;
            case 3: key = 51; break;
            case 4: key = 20; break;
            case 5: key = 25; break;
            default: key = 81; break;
          }
          chars[index] = (char)(chars[index] ^ (xorBase ^ key));
        }
        decoded[count++] = new String(chars).intern();
        position += chunkLength;
        if(pass == 0)
        {
          if(position >= packedLength)
          {
            break outer;
          }
          chunkLength = packed.charAt(position);
        }
        else
        {
          if(position < packedLength)
          {
            chunkLength = packed.charAt(position);
            continue outer;
          }
          packed = "";
          packedLength = packed.length();
          chunkLength = '\f';
          position = -1;
        }
        xorBase = 124;
        position++;
        chunk = packed.substring(position, position + chunkLength);
        pass = 0;
      }
    }
    strings = decoded;
  }

  protected JLabel headerLabelA = new JLabel("", JLabel.RIGHT);
  protected JLabel headerLabelB = new JLabel("", JLabel.RIGHT);
  protected JLabel headerLabelC = new JLabel("", JLabel.RIGHT);
  protected JLabel headerLabelD = new JLabel("", JLabel.RIGHT);
  protected JLabel pointCountLabel = new JLabel("", JLabel.RIGHT);
  protected JLabel rangeLabel = new JLabel("", JLabel.RIGHT);
  protected JLabel stepLabel = new JLabel("", JLabel.RIGHT);
  protected JLabel minValueLabel = new JLabel("", JLabel.RIGHT);
  protected JLabel maxValueLabel = new JLabel("", JLabel.RIGHT);
  protected JLabel statusLabel = new JLabel("", JLabel.RIGHT);
  protected JButton refreshButton;
  protected JButton playButton;
  protected JButton pauseButton;
  protected JButton reloadButton;
  /**
   * Set while the code repopulates or reselects modelList, so the list's change callback does not
   * call selectModel and reload the model.
   */
  protected boolean suppressEvents;
  /**
   * Number of section plots built in PlotGrid and listed as choices in countCombo.
   */
  protected int plotCount = 3;
  /**
   * Index of the section plot that the next finished drag will fill; showNextPlot moves it forward
   * and wraps it.
   */
  protected int currentPlot = 0;
  protected PlotGrid plotPanel;
  /**
   * Map canvas created in createControlPanel; it shows the two reference points and the section
   * line of each active plot, and it receives the drag events.
   */
  protected PlotPanel canvas;
  /**
   * Selected index plus one is the number of section plots shown; it is also the upper bound for
   * the round-robin in showNextPlot.
   */
  protected JComboBox<String> countCombo = new JComboBox<String>();

  
  protected ComboStringListWrapper modelList = new ComboStringListWrapper();
  protected GliWorker gliWorker;
    
  /**
   * Receives line drags on the map canvas and reports them back through
   * handleGenericObjectListener; its start and end coordinates define each section.
   */
  protected DragLineHandler eventHandler = new DragLineHandler();

  /**
   * Owns one SurfacePlot, one PlotPanel and one CursorView per section slot, kept at matching
   * indexes in the three lists, and lays the shown panels out by hand.
   */
  public class PlotGrid extends JPanel implements ComponentListener
  {
    public int columns = 1;
    public ArrayList<SurfacePlot> series = new ArrayList<>();
    public ArrayList<PlotPanel> canvases = new ArrayList<>();
    public ArrayList<CursorView> paintables = new ArrayList<>();
    
    public PlotGrid(int argPlotCount)
    {
      super();
      try
      {
        // A null layout is used because layoutCanvases sets each panel's bounds itself whenever
        // this panel is resized.
        setLayout(null);

        for(int cursor=0; cursor<argPlotCount; cursor++)
        {
          SurfacePlot curvePaintable = new SurfacePlot();
          curvePaintable.seriesIndex = cursor;

          PlotPanel canvas = new PlotPanel(false);
          paintables.add(new CursorView());
          // Registering the plot at its minSeriesIndex layer makes paint draw the filled section
          // here; on the map canvas the same object is added at maxSeriesIndex and only draws its
          // line.
          canvas.getPlotCanvas().addPaintable(curvePaintable, curvePaintable.minSeriesIndex);
          canvas.getPlotCanvas().addPaintable(paintables.get(cursor), -9999);
          // Colours are set for slots 0 to 4, and any slot beyond that stays black; the canvas
          // background is a lighter version of the same colour, so each section matches its line
          // on the map.
          Color lineColor = Color.BLACK;
          if(cursor==0) lineColor = Color.RED;
          if(cursor==1) lineColor = Color.BLUE;
          if(cursor==2) lineColor = Color.MAGENTA;
          if(cursor==3) lineColor = Color.YELLOW;
          if(cursor==4) lineColor = Color.CYAN;
          curvePaintable.lineColor = lineColor;
          Color backgroundColor = StrokeStyles.lighten(lineColor);
          canvas.setBackgroundColor(backgroundColor);
          canvases.add(canvas);
          series.add(curvePaintable);
          add(canvas);
        }
        
        addComponentListener(this);
        layoutCanvases();
      }
      catch(Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }
    
    /**
     * Shows or hides every cursor overlay and refreshes each canvas so the change is painted at
     * once.
     */
    public void setAllVisible(boolean argVisible)
    {
      try
      {
        for(int cursor=0; cursor<paintables.size();cursor++)
        {
          paintables.get(cursor).visible = argVisible;
          canvases.get(cursor).getPlotCanvas().refresh();
        }
      }
      catch(Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }

    @Override
    public void componentHidden(ComponentEvent e) {}

    @Override
    public void componentMoved(ComponentEvent e) {}

    @Override
    public void componentResized(ComponentEvent e)
    {
      try
      {
        layoutCanvases();
      }
      catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }

    @Override
    public void componentShown(ComponentEvent e) {}
        
    /**
     * Stacks the first `columns` canvases vertically, each taking the full width, and hides the
     * rest. For example, with a height of 600 and columns 3, each canvas is 200 high and placed at
     * y 0, 200 and 400. The count is clamped to between 1 and the number of canvases, so the loops
     * never index past the list.
     */
    public void layoutCanvases()
    {
      try
      {
        int displayWidth = getSize().width;
        int displayHeight = getSize().height;
        
        columns = Math.max(1, columns);
        columns = Math.min(columns, canvases.size());
        
        int canvasHeight = displayHeight / columns;
        int y = 0;

        PlotPanel canvas;
        for(int cursor=0; cursor<canvases.size(); cursor++)
        {
          canvas = canvases.get(cursor);
          canvas.setVisible(cursor < columns);
        }
        
        for(int cursor=0; cursor<columns; cursor++)
        {
          canvases.get(cursor).setBounds(0, y, displayWidth, canvasHeight);
          y = y + canvasHeight;
        }
      }
      catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }
    
    /**
     * Called with the combo index plus one. For example, index 1 gives two visible plots.
     */
    public void setColumns(int argColumns)
    {
      try
      {
        columns = argColumns;
        layoutCanvases();
      }
      catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }    
  }

  /**
   * Holds one cross-section through every layer of the current model and paints it in two ways: as
   * a filled section on its own canvas and as a line on the map canvas. The layer number passed to
   * paint and to the range methods chooses which of the two is wanted.
   */
  public class SurfacePlot implements Paintable
  {
    /**
     * These two values are layer numbers on the canvases, not model layers. minSeriesIndex selects
     * the section drawing and maxSeriesIndex selects the map line.
     */
    public int minSeriesIndex = 1000;
    public int maxSeriesIndex = 1001;
    public Color lineColor = Color.BLACK;
    
    /**
     * False while samples are being computed or after a failure; paint and the range methods do
     * nothing until it is true.
     */
    public boolean ready = false;
    public int seriesIndex = -999;
    
    public double x0;
    public double y0;
    public double x1;
    public double y1;
    public double dx;
    public double dy;
    public double length;
    public double spareA;
    public double spareB;
    public double spareC;
    public double spareD;
    /**
     * Number of samples along the section line; the sample arrays are sized from it in the
     * constructor, so changing it afterwards would not resize them.
     */
    public int sampleCount = 500;
    /**
     * Rows are indexed by model layer and columns by sample; row seriesCount+1 of heights is used
     * as a closing floor, which is why there are more rows than layers.
     */
    public float[][] levels;
    public float[][] heights;
    public float[] maxLevels = new float[10];
    public float[] maxHeights = new float[10];
    public float[] minLevels = new float[10];
    public float[] minHeights = new float[10];    
    public float boundMax;
    public float boundMin;
    public int seriesCount = 0;
    
    public SurfacePlot()
    {
      try
      {
        levels = new float[10][sampleCount];
        heights = new float[10][sampleCount];
      }
      catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }
    
    /**
     * Samples every level grid and height grid of the loaded model at sampleCount evenly spaced
     * points from (x0, y0) to (x1, y1), and tracks the minimum and maximum of each row. For
     * example, from (0,0) to (499,0) the step dx is 499/499 = 1 per sample, and length is 499.
     * Layers 0 to seriesCount are read, so the model must hold seriesCount+1 grids of each kind.
     */
    public void computeSurface(
      double argX0,
      double argY0,
      double argX1,
      double argY1)
    {
      try
      {
        CurveSupport model = RefractionContext.getInstance().getCurveSupport();
        // Cleared first so a repaint that happens during the update skips the half-written arrays.
        ready = false;
        seriesCount = model.getLayerCount();
        if(seriesCount < 1)
        {
          return;
        }
        
        for(int cursor=0; cursor<=seriesCount; cursor++)
        {
          // Starting the extremes at opposite limits lets the first sample set both the minimum
          // and the maximum.
          maxLevels[cursor] = -Float.MAX_VALUE;
          minLevels[cursor] = Float.MAX_VALUE;
          maxHeights[cursor] = -Float.MAX_VALUE;
          minHeights[cursor] = Float.MAX_VALUE;
        }
        
        x0 = argX0;
        x1 = argX1;
        y0 = argY0;
        y1 = argY1;
        dx = x1 - x0;
        dy = y1 - y0;
        length = Math.sqrt((dx * dx) + (dy * dy));
        dx = dx / (sampleCount - 1);
        dy = dy / (sampleCount - 1);

        double xn;
        double yn;
        
        for(int i=0; i<sampleCount; i++)
        {
          xn = x0 + (dx * i);
          yn = y0 + (dy * i);
          
          for(int s=0; s<=seriesCount; s++)
          {
            levels[s][i] = ((InterpolationGrid) model.getLevelGrids().get(s)).interpolate(xn, yn);
            heights[s][i] = ((InterpolationGrid) model.getHeightGrids().get(s)).interpolate(xn, yn);
            
            minHeights[s] = Math.min(minHeights[s], heights[s][i]);
            maxHeights[s] = Math.max(maxHeights[s], heights[s][i]);
            minLevels[s] = Math.min(minLevels[s], levels[s][i]);
            maxLevels[s] = Math.max(maxLevels[s], levels[s][i]);            
          }
        }
        
        // The vertical extent runs from the top of layer 0 to the bottom of the last layer, padded
        // by 10%. For example, a top of 100 and a bottom of -200 give a range of 300, with
        // boundMax 130 and boundMin -230.
        float heightRange = maxHeights[0] - minHeights[seriesCount];
        boundMax = maxHeights[0] + (heightRange * 0.1f);
        boundMin = minHeights[seriesCount] - (heightRange * 0.1f);        
        
        // The row below the last horizon closes the deepest band
        for(int i=0; i<sampleCount; i++)
        {
          // paint fills each band from heights[s] to heights[s+1]; this floor row gives the
          // deepest layer a lower edge at boundMin.
          heights[seriesCount + 1][i] = boundMin;
        }        
        
        ready = true;
      }
      catch(Exception e)
      {
        ExceptionMonitor.add(e);
        ready = false;
      }
    }
        
    @Override
    public boolean isDirty(int argLayer) { return false; }

    @Override
    public int getDepth(int argLayer) { return 0; }

    @Override
    public void prepare(PaintContext argContext) {}

    @Override
    public void paint(PaintContext argContext, int argLayer)
    {
      try
      {
        if(!ready) return;
        // Only paint pass 0 draws; other passes return without drawing.
        if(argContext.pass != 0) return;
        SurfacePlot plot = new SurfacePlot();        
        
        ColorMap colorMap;
        Graphics2D g;
        LayerRegistry con;
        double xscale;
        double xoffset;
        double yscale;
        double yoffset;
        
        colorMap = argContext.colorMap;
        con = argContext.layerRegistry;
        g = argContext.graphics;
        xscale = con.getXScale();
        xoffset = con.getXOffset();
        yscale = con.getYScale();
        yoffset = con.getYOffset();
        
        // On the map layer only the section line is drawn
        if(argLayer == maxSeriesIndex)
        {
          g.setColor(lineColor);
          g.setStroke(StrokeStyles.thickStroke);
          // Section endpoints are in map coordinates here, converted to pixels with the map
          // canvas's scale and offset.
          int ix0 = (int)(x0 * xscale + xoffset);
          int iy0 = (int)(y0 * yscale + yoffset);
          int ix1 = (int)(x1 * xscale + xoffset);
          int iy1 = (int)(y1 * yscale + yoffset);
          g.drawLine(ix0, iy0, ix1, iy1);
          return;
        }
        
        // On the section canvas, x is distance along the line, from 0 to length, rather than a map
        // position. Each column is one sample step wide plus a pixel, so neighbouring columns
        // overlap and no gaps appear.
        double dHorizontal = length / (sampleCount - 1);
        int width = 1 + (int)(dHorizontal * xscale);
        double horizontalPosition;
        int ixPlot;
        int iy0Plot;
        int iy1Plot;
        boolean visible;
        Color fillColor;
         
        // Fill the band between each horizon and the next one
        for(int s=0; s<=seriesCount; s++)
        {
          for(int i=0; i<sampleCount; i++)
          {
            horizontalPosition = i * length / (sampleCount - 1);
            ixPlot = (int)(horizontalPosition * xscale + xoffset);
            iy0Plot = (int)(heights[s][i] * yscale + yoffset);
            iy1Plot = (int)(heights[s+1][i] * yscale + yoffset);
            // A column is left unfilled where its level is outside the colour map's range, so
            // out-of-range values show the background.
            visible = colorMap.isInRange(levels[s][i]);
            
            if(visible)
            {
              fillColor = colorMap.getColor(levels[s][i]);
              g.setColor(fillColor);
              // The rectangle is centred on the sample's x and reaches from this layer's height
              // down to the next row.
              g.fillRect(ixPlot - width/2, iy0Plot, width + 1, iy1Plot - iy0Plot);              
            }            
          }          
        }
        
        g.setStroke(StrokeStyles.mediumStroke);
        g.setColor(Color.BLACK);
        
        // Outline each horizon
        for(int s=0; s<=seriesCount; s++)
        {          
          for(int i=1; i<sampleCount; i++)
          {
            horizontalPosition = (i-1) * length / (sampleCount - 1);
            int ix0Plot = (int)(horizontalPosition * xscale + xoffset);
            horizontalPosition = i * length / (sampleCount - 1);
            int ix1Plot = (int)(horizontalPosition * xscale + xoffset);
            iy0Plot = (int)(heights[s][i-1] * yscale + yoffset);
            iy1Plot = (int)(heights[s][i] * yscale + yoffset);
            g.drawLine(ix0Plot, iy0Plot, ix1Plot, iy1Plot);
          }
        }
      }
      catch(Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }

    /**
     * Fits the section canvas to the samples: x from -5% to 105% of length, and y from boundMin to
     * boundMax. It does nothing on the map layer, so map extents are not widened by section
     * values.
     */
    @Override
    public void updateXYRange(Range_Double argX, Range_Double argY, int argLayer)
    {
      try
      {
        if(!ready) return;
        if(argLayer == maxSeriesIndex) return;
        argX.expandRange(0 - length * 0.05);
        argX.expandRange(length * 1.05);
        argY.expandRange(boundMax);
        argY.expandRange(boundMin);
      }
      catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
      
    }

    /**
     * Feeds the level extremes of every sampled layer into the data range, which is what sets the
     * colour range on the section canvas.
     */
    @Override
    public void updateDataRange(Range_Double argRange, int argLayer)
    {
      try
      {
        if(!ready) return;
        if(argLayer == maxSeriesIndex) return;
        
        for(int cursor=0; cursor<=seriesCount; cursor++)
        {
          argRange.expandRange(minLevels[cursor]);
          argRange.expandRange(maxLevels[cursor]);          
        }        
      }
      catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
      }      
    }    
  }

  /**
   * Order matters here. createTabs builds countCombo and the map canvas, and PlotGrid must exist
   * before setColumns and updatePlot use it. By then the combo's selected index is 2, so three
   * plots are shown.
   */
  public GliPanel()
  {
    super(JSplitPane.HORIZONTAL_SPLIT);
    
    try
    {
      System.out.println(strings[6]);
      
      setLeftComponent(createTabs());
      
      plotPanel = new PlotGrid(plotCount);
      setRightComponent(plotPanel);
      plotPanel.setColumns(countCombo.getSelectedIndex() + 1);
      
      Messenger.singleton().addListener(this);
      // Fills the model list and then loads whichever entry is selected, so a model is in
      // RefractionContext before any drag asks for a section.
      loadModels();
      selectModel();
      updatePlot();
      
      eventHandler.keepLine = false;
      eventHandler.addListener(this);
      // Drags on the map canvas go to eventHandler, which calls handleGenericObjectListener on
      // this panel when they change.
      canvas.getPlotCanvas().addUserEventHandler(eventHandler);
      canvas.getPlotCanvas().activateUserEventHandlers();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    
  }
    
  protected JComponent createTabs()
  {
    try
    {
      JTabbedPane tabInterface = new JTabbedPane();
      tabInterface.addTab(strings[19], createControlPanel());
      tabInterface.addTab(strings[2], createButtonPanel());
      return tabInterface;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }
  
  protected JComponent createEmptyTabs()
  {
    try
    {
      return new JTabbedPane();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }
  
  /**
   * Builds the model list with its reload and refresh buttons, the plot-count combo, an info grid
   * of value labels and, at the bottom, the map canvas that the rest of the class draws on.
   */
  protected JComponent createControlPanel()
  {
    try
    {
      LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
      LinearLayoutWidget widget = panel.createVertical(0, strings[4], 0);
      widget.addComponent(modelList, 10);
      modelList.listener().addListener(this);
      reloadButton = widget.createButton(strings[10], this, 0);
      refreshButton = widget.createButton(strings[9], this, 0);
      String itemString;
      
      // The entries are numbered 1 to plotCount, so a selected index i means i+1 plots.
      for(int cursor=1; cursor<=plotCount;cursor++)
      {
        itemString = Integer.toString(cursor) + strings[3];
        countCombo.addItem(itemString);
      }      
      countCombo.setSelectedIndex(2);
      // The listener is attached after the initial selection, so setting index 2 does not run
      // itemStateChanged before plotPanel exists.
      countCombo.addItemListener(this);
      panel.addComponent(countCombo, 0);      
      
      GridLayoutWidget gridWidget = panel.createGridLayoutWidget(0, strings[14], 0);
      int gridRow = 0;
      
      gridWidget.addSimple(gridRow++, new JLabel(strings[24]), pointCountLabel);
      gridWidget.addSimple(gridRow++, new JLabel(strings[18]), rangeLabel);
      gridWidget.addSimple(gridRow++, new JLabel(strings[11]), stepLabel);
      gridWidget.addSimple(gridRow++, new JLabel(strings[0]), minValueLabel);
      gridWidget.addSimple(gridRow++, new JLabel(strings[25]), maxValueLabel);
      gridWidget.addSimple(gridRow++, new JLabel(strings[17]), statusLabel);
      
      JLabel demoLabel = new JLabel(strings[20], JLabel.CENTER);
      demoLabel.setForeground(Color.blue);
      demoLabel.setBorder(BorderFactory.createRaisedBevelBorder());
      panel.addComponent(demoLabel, 0);
      
      canvas = new PlotPanel(true);
      canvas.setAxesVisible(false, false);
      panel.addComponent(canvas, 10);
      
      return panel;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }
  
  /**
   * Adds play and pause buttons, handled in actionPerformed, and an empty grid group.
   */
  protected JComponent createButtonPanel()
  {
    try
    {
      LinearLayoutWidget panel;
      panel = LinearLayoutWidget.vert(0, null);
      LinearLayoutWidget layoutHorizontal;
      layoutHorizontal = panel.createHorizontal(0, strings[28], 0);
      playButton = layoutHorizontal.createButton(strings[12], this, 0);
      pauseButton = layoutHorizontal.createButton(strings[22], this, 0);
      
      panel.createGridLayoutWidget(0, strings[1], 0);
      
      return panel;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }
  
  /**
   * Rebuilds the map canvas from scratch: two reference points plus the line of each active
   * section plot. Plots beyond the combo selection are left off the map even if they hold data.
   */
  protected void updatePlot()
  {
    try
    {
      System.out.println(strings[27]);
      PlotCanvas plotCanvas = canvas.getPlotCanvas();
      
      canvas.setPlotTitle("");
      plotCanvas.removeAllPaintables();
      
      PointPaintable pointA = AngleTools.createPointPaintable(strings[5]);
      pointA.symbol = Java2D_PointSymbol.FilledSquare;
      plotCanvas.addPaintable(pointA, -9999);
      PointPaintable pointB = AngleTools.createPointPaintable(strings[13]);
      pointB.symbol = Java2D_PointSymbol.FilledSquare;
      plotCanvas.addPaintable(pointB, -9999);

      for(int cursor=0; cursor<=countCombo.getSelectedIndex(); cursor++)
      {
        SurfacePlot curvePaintable = plotPanel.series.get(cursor);
        // Adding the plot at maxSeriesIndex makes its paint draw only the section line on this
        // canvas.
        plotCanvas.addPaintable(curvePaintable, curvePaintable.maxSeriesIndex);
      }

      plotCanvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
      plotCanvas.refresh();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Lists the subfolders of the model directory into modelList, dropping one entry matched
   * case-insensitively against a table name.
   */
  protected void loadModels()
  {
    try
    {
      suppressEvents = true;
      String folder = RefractionContext.getInstance().getModelDirectory();
      ArrayList<String> names = Tools_FileSystem.subdirectories(folder, false);
      ArrayList<String> filtered = new ArrayList<String>();
      
      for(String entry: names)
      {
        if(entry.equalsIgnoreCase(strings[16]) == false)
        {
          filtered.add(entry);
        }
      }
      
      modelList.setStringArray(filtered);
      suppressEvents = false;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Fills the next section plot from the last dragged line and then advances the counter. For
   * example, with three plots shown, successive drags fill plots 0, 1, 2 and then 0 again. The
   * counter is wrapped back into range first because changing the combo can leave it past the last
   * shown plot.
   */
  protected void showNextPlot()
  {
    try
    {
      while(currentPlot < 0) currentPlot++;
      if(currentPlot > countCombo.getSelectedIndex()) currentPlot = 0;
      
      SurfacePlot curve;
      curve = plotPanel.series.get(currentPlot);
      curve.computeSurface(
        eventHandler.startX, eventHandler.startY, eventHandler.endX, eventHandler.endY);
      // Only the filled plot's canvas is refreshed here; updatePlot then redraws the map so the
      // new line appears on it.
      plotPanel.canvases.get(currentPlot).getPlotCanvas().refresh();
      updatePlot();
      currentPlot++;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    
  }  
  
  /**
   * Shows the dialog and, if it is accepted, runs the worker, creating it on first use. If the
   * worker is marked cancelled, the list is reloaded and the current model's name is reselected
   * under suppressEvents, so the model is not reloaded from disk.
   */
  public void refreshModel()
  {
    try
    {
      GLIDialog selector = new GLIDialog();
      selector.showDialog();
      if(selector.accepted)
      {
        if(gliWorker == null)
        {
          gliWorker = new GliWorker();
        }
        
        gliWorker.execute();
      }
      
      if(gliWorker != null && gliWorker.cancelled)
      {
        loadModels();
        CurveSupport model = RefractionContext.getInstance().getCurveSupport();
        
        if(model != null)
        {
          suppressEvents = true;
          modelList.setPreferredSelected(model.getModelName());
          suppressEvents = false;
        }
        
        onModelChanged();
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void onModelChanged()
  {
    
  }
  
  
  /*****************************************************************************
  * METHOD: selectModel
  *
  *****************************************************************************/
  public void selectModel()
  {
    try
    {
      String model = modelList.getSelectedString();
      if(model == null) return;
      if(model.length() < 1) return;

      CurveSupport modelSupport = new CurveSupport();
      modelSupport.loadModel(model);
      RefractionContext.getInstance().setCurveSupport(modelSupport);
      onModelChanged();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }    
  }

  /**
   * Dispatches by the button that was pressed. Play and pause need a loaded model and only print a
   * message when there is none.
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      CurveSupport model = RefractionContext.getInstance().getCurveSupport();
      
      if(event.getSource() == refreshButton)        refreshModel();
      if(event.getSource() == playButton)
      {
        if(model == null) System.out.println(strings[29]);
        else
        {
          System.out.println(strings[8]);
          model.play();
        }
      }
      if(event.getSource() == pauseButton)
      {
        if(model == null) System.out.println(strings[7]);
        else
        {
          System.out.println(strings[26]);
          model.pause();
        }
      }
      
      if(event.getSource() == reloadButton) loadModels();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * A drag event leads to a new section only once the drag has ended and it was not a plain click.
   * Events from eventHandler then fail the modelList check and return, so only list changes reach
   * selectModel.
   */
  @Override
  public void handleGenericObjectListener(Object source, Object parameter)
  {
    try
    {
      
      if(source == eventHandler)
      {   
        if(eventHandler.dragging) return;
        if(eventHandler.clicked)  return;
        showNextPlot();
      }
      
      if(source != modelList) return;
      if(suppressEvents) return;
      selectModel();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }  
  
  /**
   * Resets the round-robin so the next drag fills the first plot, then resizes the stack and
   * redraws the map with only the lines of the shown plots.
   */
  @Override
  public void itemStateChanged(ItemEvent e)
  {
    try
    {
      if(e.getSource() == countCombo)
      {
        currentPlot = 0;
        plotPanel.setColumns(countCombo.getSelectedIndex() + 1);
        updatePlot();
      }      
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public String getTitle() { return strings[21]; }

  @Override
  public String getToolTip() { return strings[23]; }

  @Override
  public String getDescription() { return strings[15]; }

  @Override
  public boolean isAvailable() { return true; }
  
  /**
   * When another part of the program reports a model change, the list is refreshed and the current
   * model's name is selected in it.
   */
  @Override
  public void handleMessenger(Messenger.Message message, Object arg1, Object arg2)
  {
    try
    {
      if(message == Messenger.Message.GliModelChanged)
      {
        loadModels();
        CurveSupport model = RefractionContext.getInstance().getCurveSupport();
        if(model != null) modelList.setSelectedItem(model.getModelName());
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void select(PopupMenuButton caller, String selectedItem) {}
}
