/*
 * Shows a pickable map of project geometry on a PlotPanel and turns mouse picks on it into
 * selection callbacks and broadcasts. The active PickPlaneEnum decides three things: which tables
 * are queried into point layers in redraw, which column names fill the value combo in
 * reloadChoices, and which canvas event handler refreshHandlers installs for the selected mode.
 * Handler events come back through handleGenericObjectListener. That method maps each pick to a
 * shot, receiver, bin or sparse ensemble, and then either broadcasts it through Messenger or calls
 * each live PickingListener directly. Project-level Messenger messages and the panel's own buttons
 * and check boxes trigger redraws.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PendingPaint;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PickOverlay;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CurvePointEditor;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EnsembleRangeHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ShotPickHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class PickingPanel extends LinearLayoutWidget implements ActionListener,
    GenericObjectListener.Listener, ItemListener,Messenger.Listener{

  private static final String[] STRINGS;

  // The texts are stored encoded and decoded once when the class is loaded.
  static
  {
    // Holds 44 texts used as labels, table names, column names and query formats. Each slot starts
    // as an empty string and keeps that value unless the loop below fills it.
    String[] decoded = new String[44]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int sourceLength = source.length();
    int chunkLength = ')';
    int position = -1;
    int key = 78;
    boolean lastPart = false;
    // Each pass XORs one chunk with the key combined with a mask that cycles every seven
    // characters, then stores it in the next slot. The length of the following chunk is read from
    // the character right after the current chunk. When the first source is used up, the loop
    // restarts once on a second source with another key and first chunk length.
    while (!source.isEmpty())
    {
      position++;
      char[] chars = source.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 103;
            break;
          case 1:
            mask = 56;
            break;
          case 2:
            mask = 61;
            break;
          case 3:
            mask = 66;
            break;
          case 4:
            mask = 1;
            break;
          case 5:
            mask = 7;
            break;
          default:
            mask = 8;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < sourceLength)
      {
        chunkLength = source.charAt(position);
        continue;
      }
      if (lastPart)
        break;
      lastPart = true;
      source = "";
      sourceLength = source.length();
      chunkLength = '\b';
      position = -1;
      key = 6;
    }
    STRINGS = decoded;
  }

  protected JButton refreshButton;
  /**
   * Returns the same Ensemble instance that sparse-plane picks refill in
   * handleGenericObjectListener, so callers see it change after later picks.
   */
  public Ensemble getEnsemble( )
  {
    return this.selectedEnsemble;
  }

  /**
   * Listeners are held weakly, so a listener the rest of the program drops can be collected. Dead
   * references are never removed from the list; every notification loop just skips entries whose
   * get() returns null.
   */
  protected ArrayList<WeakReference<PickingListener>> listeners = new ArrayList<WeakReference<PickingListener>>();


  /**
   * A null listener is ignored here, unlike in the constructor. Duplicates are not checked, so
   * adding one listener twice makes it receive each callback twice.
   */
  public void addPickingListener(PickingListener listener)
  {
    try
    {
      if (listener != null)
        this.listeners.add(new WeakReference<PickingListener>(listener));
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected PlotPanel plot;

  /**
   * Selects which tables are drawn, which columns are offered and which pick handler is active. It
   * starts as Shot, but the mode combo only gets plane-specific entries once setPickPlane runs.
   */
  protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;

  /**
   * Callbacks fired from handleGenericObjectListener when a pick is not broadcast through
   * Messenger. Shot and receiver indices are row positions found in the drawn point layers or by
   * ShotPickHandler.
   */
  public static interface PickingListener
  {
    public void binSelected(int bin);

    public void bin3DSelected(int binX, int binY);

    public void shotSelected(int shot);

    public void shotChannelSelected(int shot, int channel);

    public void receiverSelected(int receiver);

    public void ensembleSelected(Ensemble e);

    public void shotPickStarted(double x, double y);

    public void shotPickEnded(double x, double y);

    public void receiverPickStarted(double x, double y);

    public void receiverPickEnded(double x, double y);
  }

  protected JButton reloadButton;
  protected ComboStringListWrapper stringCombo = new ComboStringListWrapper(STRINGS[12]);
  /**
   * Column names offered in stringCombo for the current plane. It stays null when reloadChoices
   * fails or the plane has no column source, and redraw then falls back to a fixed value column.
   */
  protected ArrayList<String> choices = null;
  protected JCheckBox labelCheckBox = new JCheckBox(STRINGS[21]);
  protected JCheckBox pickCheckBox = new JCheckBox(STRINGS[10]);
  protected JCheckBox sparseCheckBox = new JCheckBox(STRINGS[30]);
  protected JCheckBox autoCheckBox = new JCheckBox(STRINGS[1]);
  protected JCheckBox enableCheckBox = new JCheckBox(STRINGS[0]);
  protected JComboBox<String> modeCombo = new JComboBox<String>();
  /**
   * Starts true and is cleared only at the end of setPickPlane. Until that method has run once,
   * itemStateChanged ignores mode combo changes.
   */
  protected boolean updating = true;
  protected JButton commitButton;
  /**
   * Set by redraw for the current plane: primary holds the table named by STRINGS[20] and
   * secondary the one named by STRINGS[3]. Either may stay null when the plane or check boxes skip
   * that layer, and shot and receiver picks search these layers for the nearest point.
   */
  protected PointPaintable primaryPaintable = null;
  protected PointPaintable secondaryPaintable = null;

  /**
   * True only when the two fixed axis names in redraw match the expected pair. It gates the
   * polygon layer, basemap rendering and every bin and sparse pick.
   */
  protected boolean isActive = false;

  /**
   * Created lazily in refreshHandlers and reused afterwards; only one of them is installed on the
   * canvas at a time.
   */
  protected BinPickHandler binHandler;
  protected ShotPickHandler shotHandler;
  protected CurvePointEditor polygonHandler;
  protected EnsembleRangeHandler selectionHandler;
  protected DragEventHandler eventHandler = null;
  /**
   * Drawn last in redraw so it sits above the data layers. It carries the current point, ensemble,
   * labels flag and pick plane.
   */
  protected PickOverlay pickOverlay = new PickOverlay();

  public PickingPanel(PickingListener listener)
  {
   // The listener passed here is stored without a null check; a null entry is later skipped in
   // every notification loop.
   super( LinearLayoutWidget.Direction.Vertical,0,null);
    try
    {
      listeners.add(new WeakReference<PickingListener>(listener));

      // Top row of check boxes. All four start selected and report to actionPerformed.
      LinearLayoutWidget row = LinearLayoutWidget.horz( 0,null);
      row.addComponent(labelCheckBox, 0);
      row.addComponent(pickCheckBox, 0);

      row.addComponent(autoCheckBox, 0);
      row.addComponent(sparseCheckBox, 10);

      autoCheckBox.setSelected(true);
      autoCheckBox.addActionListener(this);

      labelCheckBox.setSelected(true);
      labelCheckBox.addActionListener(this);

      pickCheckBox.setSelected(true);
      pickCheckBox.addActionListener(this);

      sparseCheckBox.setSelected(true);
      sparseCheckBox.addActionListener(this);

      // Three grid rows each pair a button with a widget: refresh with the check box row, reload
      // with the value combo, commit with the mode combo.
      GridLayoutWidget grid = this.createGridLayoutWidget(0, 0);

      int row_index = 0;

      this.refreshButton =grid. createButton(STRINGS[33],this,row_index,0);
      grid.addComponent(row,row_index,1,0.0,0.0);
      row_index++;

       this.reloadButton = grid.createButton(STRINGS[39], this, row_index, 0);
      grid.addComponent(stringCombo, row_index, 1, 0.0, 10.0, 1, 2);
      row_index++;
      // stringCombo changes arrive in handleGenericObjectListener, which redraws for any new
      // selection.
      stringCombo.listener().addListener(this);

      this.commitButton = grid.createButton(STRINGS[14],this,row_index,0);
      grid.addComponent(modeCombo, row_index, 1, 0.0, 10.0, 1, 2);
      row_index++;


      // Initial two mode entries. Index 0 selects the plane's pick handler and index 1 the polygon
      // editor in refreshHandlers, until setPickPlane rebuilds the list.
      modeCombo.addItem(STRINGS[40]);
      modeCombo.addItem(STRINGS[28]);
      modeCombo.setSelectedIndex(0);
      modeCombo.addItemListener(this);

      plot = new PlotPanel(true);
      plot.setAxesVisible(false, false);
      plot.setZoomEnabled(true, true);

      enableCheckBox.setSelected(false);
      enableCheckBox.addActionListener(this);
      this.addComponent(enableCheckBox, 0);
      // Shrinks fonts of the components added so far by two points. The plot is added after this
      // call.
      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
     this.addComponent(plot, 10);
      // Order matters: choices must exist before redraw reads the combo selection, and redraw
      // builds the paintables that refreshHandlers attaches to the shot handler.
      reloadChoices();
      this.redraw(true);
      refreshHandlers();
      Messenger.singleton().addListener(this);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  /**
   * The handler is installed at once by refreshHandlers. It can be replaced in the same call by
   * the handler the current mode selects.
   */
  public void setEventHandler(DragEventHandler handler)
  {
    try
    {
      this.eventHandler = handler;
      refreshHandlers();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void setShowHighlight(boolean value)
      {
    try
    {
      this.pickOverlay.showHighlight = value;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Any of six geometry, polygon or project-version messages rebuilds the layers with
   * redraw(false). All other messages are ignored.
   */
  @Override
  public void handleMessenger(Messenger.Message message, Object sender, Object arg)
  {
    try
    {
      boolean refresh = false;
      if (message == Messenger.Message.ProjectPolygonModified)
        refresh = true;
      else if (message == Messenger.Message.ProjectVersionChanged)
        refresh = true;
      else if (message == Messenger.Message.ReceiverGeometryChanged)
        refresh = true;
      else if (message == Messenger.Message.ShotGeometryChanged)
        refresh = true;
      else if (message == Messenger.Message.ShotKilled)
        refresh = true;
      else if (message == Messenger.Message.ReceiverKilled)
        refresh = true;

      if (refresh)
        redraw(false);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Unlike the other methods, zoomIn and zoomOut drop exceptions without recording them in
   * ExceptionMonitor.
   */
  public void zoomIn()
  {
    try
    {
      this.getPlot().zoomIn();
    }
    catch (Exception e)
    {
    }
  }

  public void zoomOut()
  {
    try
    {
      this.getPlot().zoomOut();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Returns null after recording the exception if the context cannot supply a database. Callers
   * that chain queryTable or getColumnNames onto it then fail inside their own try blocks.
   */
  protected JdbcDatabase2 getDataAccess()
  {
    try
    {
      return RefractionContext.getInstance().getJdbcDatabase();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }

  /**
   * Builds one point layer from the table named itemName + STRINGS[43]. With a null headerName it
   * is a plain light-gray plus layer with no labels. Otherwise it is a value-coloured square layer
   * driven by the headerName column. Returns null if anything throws, which redraw still adds to
   * the canvas.
   */
  protected PointPaintable createPaintable(String itemName, String xName, String yName, String headerName)
  {
    String dbg = Diagnostics.current();
    try
    {

      PointPaintable paintable = new PointPaintable();
      String tableName = itemName + STRINGS[43];
      paintable.clear();
      paintable.sparseMode = false;

      RefractionContext context=RefractionContext.getInstance();

      boolean hasSparseGridNumbers=false;
      // Sparse mode needs a grid-number column in the matching geometry table: STRINGS[32] for the
      // item STRINGS[20], and STRINGS[6] for STRINGS[3]. Any other item name leaves it false.
      if (itemName.equalsIgnoreCase(STRINGS[20]))
        hasSparseGridNumbers= context.shotTable().column_exists( STRINGS[32]);

      if (itemName.equalsIgnoreCase(STRINGS[3]))
        hasSparseGridNumbers= context.receiverTable().column_exists( STRINGS[6]);

      if (headerName != null)
      {
        // Sparse mode also requires the auto check box, so clearing that box forces the plain
        // query format STRINGS[2] even when the column exists.
        paintable.sparseMode=hasSparseGridNumbers && this.autoCheckBox.isSelected( );
        String query = "";
        if (paintable.sparseMode)
        {
          query = String.format(STRINGS[36], STRINGS[16], STRINGS[7], STRINGS[6], STRINGS[26], xName, yName, headerName, tableName, itemName);
          if (dbg != null)
            query = String.format(STRINGS[2], STRINGS[27], STRINGS[34], xName, yName, headerName, tableName, itemName);
        }
        else
        {
          query = String.format(STRINGS[2], STRINGS[27], STRINGS[34], xName, yName, headerName, tableName, itemName);
        }

        Table_Abstract table = this.getDataAccess().queryTable(itemName, query,Pecos.UNLIMITED_ROWS);
        paintable.setTable(table);
        paintable.setValueColumn(headerName);
        paintable.useAttributeColors = true;
        paintable.symbol = Java2D_PointSymbol.FilledSquare;
        // Point labels on value layers follow the sparse check box, whose toggle triggers a full
        // redraw.
        paintable.showLabels = this.sparseCheckBox.isSelected( );
        // With diagnostics active the plain point setup below is applied as well.
        if (dbg == null)
        {
          paintable.setXColumn(xName);
          paintable.setYColumn(yName);
          return paintable;
        }
      }

      // Reached when headerName is null. Only the two coordinate columns are queried, because the
      // layer is drawn without values.
      String query = String.format(STRINGS[5],xName, yName, tableName, itemName);
      Table_Abstract table = this.getDataAccess().queryTable(itemName, query,Pecos.UNLIMITED_ROWS);
      paintable.setTable(table);

      paintable.useAttributeColors = false;
      paintable.color = Color.LIGHT_GRAY;
      paintable.symbol = Java2D_PointSymbol.Plus;
      paintable.showLabels = false;
      paintable.setXColumn(xName);
      paintable.setYColumn(yName);
      return paintable;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }

  /**
   * Sets the highlighted point in plot coordinates and repaints. redraw resets both values to
   * -9999 each time it rebuilds.
   */
  public void setCurrentPoint(int x, int y)
  {
    try
    {
      this.pickOverlay.currentY = y;
      this.pickOverlay.currentX = x;
      this.plot.repaint();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * A new ensemble is ignored while the selection handler is ready and its button is pressed, so a
   * range drag in progress keeps the ensemble it started with.
   */
  public void setEnsemble(Ensemble sf)
  {
    try
    {
      if (this.selectionHandler != null)
      {
        if (this.selectionHandler.ready && this.selectionHandler.pressed)
          return;
      }

      this.pickOverlay.ensemble = sf;
      this.plot.repaint();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public PlotPanel getPlot()
  {
    return this.plot;
  }

  /**
   * Redraws only when the selected column equals one of two names or starts with one of two
   * prefixes. Other selections leave the plot unchanged, and nothing happens while choices is
   * null.
   */
  public void onStringChanged()
  {
    try
    {
      if (this.choices == null)
        return;

      String selection = stringCombo.getSelectedString();

      boolean recomputeRequired = false;

      if (selection.equalsIgnoreCase(STRINGS[6]))
        recomputeRequired = true;
      else if (selection.equalsIgnoreCase(STRINGS[24]))
        recomputeRequired = true;
      else if (selection.startsWith(STRINGS[15]))
        recomputeRequired = true;
      else if (selection.startsWith(STRINGS[17]))
        recomputeRequired = true;

      if (recomputeRequired)
        this.redraw(false);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  /**
   * Pending paints are not drawn until the next redraw, which adds them to the canvas before any
   * generated layer.
   */
  public void clearPendingPaints()
  {
    this.pendingPaints.clear();
  }

  /**
   * The visibility value is passed unchanged to PlotCanvas.addPaintable as its settings argument.
   * Null paintables are dropped.
   */
  public void addPendingPaint(Paintable paintable, int visibility)
  {
    try
    {
      if (paintable == null)
        return;

      PendingPaint pending = new PendingPaint();
      pending.painter = paintable;
      pending.settings = visibility;
      pendingPaints.add(pending);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void setSelectionVisible(boolean value)
      {
    try
    {
      this.pickOverlay.selectionVisible = value;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Extra layers supplied from outside through addPendingPaint. redraw adds them first each time
   * it rebuilds the canvas.
   */
  protected ArrayList<PendingPaint> pendingPaints = new ArrayList<PendingPaint>();

  /**
   * Rebuilds every layer on the canvas from the database for the current plane. It then sets
   * render mode and axis titles, refreshes the canvas and reinstalls the event handlers. With
   * useOldView false it first calls zoomIn. The separate try at the end calls zoomOut even when
   * the rebuild throws.
   */
  public void redraw(boolean useOldView)
  {
    String dbg = Diagnostics.current();
    try
    {

      this.pickOverlay.currentY = -9999;
      this.pickOverlay.currentX = -9999;

      if (!useOldView)
        this.getPlot().zoomIn();

      PlotCanvas canvas = plot.getPlotCanvas();
      // All paintables are removed, including the pick overlay and polygon, so each of them must
      // be added again below.
      canvas.removeAllPaintables();

      for (PendingPaint ppt : this.pendingPaints)
      {

        canvas.addPaintable(ppt.painter, ppt.settings);
        if (dbg != null)
          return;
      }

      String primary = STRINGS[9];
      String secondary = STRINGS[42];
      String tertiary = STRINGS[13];

      // The value column is the combo selection when choices exist; otherwise it is the fixed
      // fallback STRINGS[13].
      if (this.choices != null)
        tertiary = this.stringCombo.getSelectedString();

      pickOverlay.xField = primary;
      pickOverlay.yField = secondary;

      // Both names are fixed entries of STRINGS, so isActive comes out the same on every redraw.
      isActive = (primary.equalsIgnoreCase(STRINGS[11]) && secondary.equalsIgnoreCase(STRINGS[31]));

      if (isActive)
      {
        // The project polygon is drawn only when both axes match and the polygon reports itself
        // valid.
        PolygonPaintable polygonLayer =RefractionContext.getInstance().getPolygon();
        if (polygonLayer.isValid())
          canvas.addPaintable(polygonLayer, -9999);
      }

      this.secondaryPaintable = null;
      this.primaryPaintable = null;

      // Sparse shows both geometry tables as plain points, plus the CMP gather layer when the
      // manager holds at least one gather. Sparse is not one of the else-if branches below, so
      // those do not overwrite these layers.
      if (this.pickPlane == PickPlaneEnum.Sparse)
      {
        primaryPaintable = this.createPaintable(STRINGS[22], primary, secondary, null);
        canvas.addPaintable(primaryPaintable, -9999);
        secondaryPaintable = this.createPaintable(STRINGS[41], primary, secondary, null);
        canvas.addPaintable(secondaryPaintable, -9999);

        SparseCmpGatherManager gather=RefractionContext.getInstance().getSparseCmpGatherManager();

        if (gather.size()>0)
        {
          GatherPaintable gatherLayer=new GatherPaintable(gather);
          canvas.addPaintable(gatherLayer, -9999);
        }
      }
      if (this.pickPlane == PickPlaneEnum.Bin)
      {
        primaryPaintable = this.createPaintable(STRINGS[20], primary, secondary, tertiary);
        canvas.addPaintable(primaryPaintable, -9999);
        secondaryPaintable = this.createPaintable(STRINGS[3], primary, secondary, tertiary);
        canvas.addPaintable(secondaryPaintable, -9999);
      }
      else if (this.pickPlane == PickPlaneEnum.Shot)
      {

        // In the Shot plane the STRINGS[3] layer appears, uncoloured, only with isActive and the
        // pick check box set. The STRINGS[20] layer is always coloured by the selected column. The
        // Receiver branch mirrors this with the tables swapped.
        if (isActive && this.pickCheckBox.isSelected())

        {
          secondaryPaintable = this.createPaintable(STRINGS[3], primary, secondary, null);
          canvas.addPaintable(secondaryPaintable, -9999);
        }

        primaryPaintable = this.createPaintable(STRINGS[20], primary, secondary, tertiary);
        canvas.addPaintable(primaryPaintable, -9999);

      }
      else if (this.pickPlane == PickPlaneEnum.Receiver)
      {

        if (isActive && this.pickCheckBox.isSelected())

        {
          primaryPaintable = this.createPaintable(STRINGS[20], primary, secondary, null);
          canvas.addPaintable(primaryPaintable, -9999);
        }

        secondaryPaintable = this.createPaintable(STRINGS[3], primary, secondary, tertiary);
        canvas.addPaintable(secondaryPaintable, -9999);

      }
      else if (this.pickPlane == PickPlaneEnum.Offset)
      {

        primaryPaintable = this.createPaintable(STRINGS[20], primary, secondary, tertiary);
        canvas.addPaintable(primaryPaintable, -9999);
        secondaryPaintable = this.createPaintable(STRINGS[3], primary, secondary, tertiary);
        canvas.addPaintable(secondaryPaintable, -9999);
      }

      pickOverlay.pickPlane = this.pickPlane;
      canvas.addPaintable(pickOverlay, -9999);
      // Basemap rendering is chosen for the matching axis pair and Normal rendering for any other.
      if (isActive)
      {
        canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
      }
      // With diagnostics active the normal mode is set after the basemap mode.
      if (!isActive || dbg != null)
      {
        canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Normal);
      }

      this.plot.setXAxisLabel(primary);
      this.plot.setYAxisLabel(secondary);
      this.plot.setValueTitle(tertiary);

      canvas.refresh();
      // Called after the paintables are rebuilt because the shot handler keeps a reference to the
      // primary or secondary layer, which would otherwise point at the replaced one.
      refreshHandlers();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    try
    {
      this.getPlot().zoomOut();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  /**
   * Zooms to the data extents and creates each handler once. It then installs the handler chosen
   * by the mode combo index and current plane. When no branch matches, such as index 0 in the
   * Offset plane, the canvas keeps the externally set eventHandler or whatever was installed
   * before.
   */
  protected void refreshHandlers()
  {
    String dbg = Diagnostics.current();
    try
    {

      PlotCanvas canvas = plot.getPlotCanvas();

      canvas.zoomToExtents();

      canvas.zoomToExtents();

      if (this.eventHandler != null)
        canvas.setEventHandler(this.eventHandler);

      if (selectionHandler == null)
      {
        selectionHandler = new EnsembleRangeHandler();
        selectionHandler.addListener(this);
      }

      if (this.shotHandler == null)
      {
        shotHandler = new ShotPickHandler(canvas);
        shotHandler.addListener(this);
      }

      // The enable check box only switches the shot handler on or off. It is reapplied on every
      // call, which is why toggling that box calls this method.
      shotHandler.enabled = this.enableCheckBox.isSelected();

      if (binHandler == null)
      {
        binHandler = new BinPickHandler(1);
        binHandler.addListener(this);
      }

      // Index 2 exists only after setPickPlane has added the third entry for the Shot or Receiver
      // plane. Headers are loaded from the overlay's ensemble into the range handler, and the
      // handler is installed only if loading marks it ready. Otherwise STRINGS[38] goes to
      // standard error and the previous handler stays.
      if (modeCombo.getSelectedIndex() == 2)
      {
        selectionHandler.ready = false;

        if (this.pickPlane == PickPlaneEnum.Shot)
        {
          selectionHandler.loadHeaders(pickOverlay.ensemble, STRINGS[20]);
        }
        if (this.pickPlane == PickPlaneEnum.Receiver)
        {
          selectionHandler.loadHeaders(pickOverlay.ensemble, STRINGS[3]);
        }

        if (selectionHandler.ready)
        {
          canvas.setEventHandler(selectionHandler);
          if (dbg == null)
            return;
        }
        System.err.println(STRINGS[38]);
      }
      else if (modeCombo.getSelectedIndex() == 0)
      {
        // Index 0 picks per plane. Bin and Sparse use the bin handler. Receiver and Shot use the
        // shot handler, pointed at the layer holding that plane's table.
        if (this.pickPlane == PickPlaneEnum.Bin || this.pickPlane == PickPlaneEnum.Sparse)
        {

          canvas.setEventHandler(binHandler);

        }
        else if (this.pickPlane == PickPlaneEnum.Receiver)
        {
          canvas.setEventHandler(shotHandler);
          shotHandler.paintable = this.secondaryPaintable;

        }
        else if (this.pickPlane == PickPlaneEnum.Shot)
        {
          canvas.setEventHandler(shotHandler);
          shotHandler.paintable = this.primaryPaintable;
        }

      }
      else if (modeCombo.getSelectedIndex() == 1)
      {

        // The curve editor is created once, enabled, and keeps its points across later installs.
        if (polygonHandler == null)
        {
          polygonHandler = new CurvePointEditor();

          polygonHandler.addListener(this);
          polygonHandler.enabled = true;
        }
        canvas.setEventHandler(polygonHandler);

      }

    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Rebuilds the value combo from the column names of the plane's tables. Bin, Sparse and Offset
   * offer only columns present in both tables. choices is cleared first, so a failed query leaves
   * it null and the combo disabled. The plot is not redrawn here.
   */
  public void reloadChoices()
  {
    try
    {
      choices = null;

      if (this.pickPlane == PickPlaneEnum.Shot)
        this.choices = this.getDataAccess().getColumnNames(STRINGS[20]);

      if (this.pickPlane == PickPlaneEnum.Receiver)
        this.choices = this.getDataAccess().getColumnNames(STRINGS[3]);

      if (this.pickPlane == PickPlaneEnum.Bin)
        this.choices = this.getDataAccess().intersectColumnNames(STRINGS[3], STRINGS[20]);

      if (this.pickPlane == PickPlaneEnum.Sparse)
        this.choices = this.getDataAccess().intersectColumnNames(STRINGS[3], STRINGS[20]);

      if (this.pickPlane == PickPlaneEnum.Offset)
        this.choices = this.getDataAccess().intersectColumnNames(STRINGS[3], STRINGS[20]);

      this.stringCombo.removeAllItems();
      this.stringCombo.setEnabled(this.choices != null);
      if (this.choices != null)
        this.stringCombo.setStringArray(this.choices);

    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  /**
   * Switching planes rebuilds the mode list as: the plane's own pick entry (not added for Offset),
   * then the polygon entry, then a range entry for Shot or Receiver only. The old index survives
   * only if it still fits. For example, index 2 in Shot becomes 0 in Bin, which has two entries.
   */
  public void setPickPlane(PickPlaneEnum planeEnum)
  {
    try
    {
      pickPlane = planeEnum;
      // updating suppresses itemStateChanged while the combo is emptied and refilled, so the
      // handlers are set up once by the refreshHandlers call at the end.
      updating = true;
      int index = modeCombo.getSelectedIndex();

      modeCombo.removeAllItems();
      if (this.pickPlane == PickPlaneEnum.Shot)
        modeCombo.addItem(STRINGS[25]);

      if (this.pickPlane == PickPlaneEnum.Receiver)
        modeCombo.addItem(STRINGS[8]);

      if (this.pickPlane == PickPlaneEnum.Bin)
        modeCombo.addItem(STRINGS[29]);

      if (this.pickPlane == PickPlaneEnum.Sparse)
        modeCombo.addItem(STRINGS[23]);

      if (this.pickPlane == PickPlaneEnum.Shot)
        pickCheckBox.setText(STRINGS[35]);

      if (this.pickPlane == PickPlaneEnum.Receiver)
        pickCheckBox.setText(STRINGS[18]);

      // The pick check box stays visible for every plane except Bin, but it only changes what
      // redraw draws in the Shot and Receiver planes.
      pickCheckBox.setVisible(this.pickPlane != PickPlaneEnum.Bin);

      modeCombo.addItem(STRINGS[19]);

      if (this.pickPlane == PickPlaneEnum.Shot)
        modeCombo.addItem(STRINGS[37]);

      if (this.pickPlane == PickPlaneEnum.Receiver)
        modeCombo.addItem(STRINGS[4]);

      modeCombo.setSelectedIndex(index < modeCombo.getItemCount() ? index : 0);
      updating = false;

      reloadChoices();

      redraw(true);
      refreshHandlers();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  /**
   * Returns an empty vertical widget, or null if construction throws.
   */
  protected JComponent createContent()
  {
    try
    {
      LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

      return panel;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }

  /**
   * Only mode combo events after the first setPickPlane reinstall handlers. That includes the
   * reset to index 0 done after a range pick is released.
   */
  @Override
  public void itemStateChanged(ItemEvent arg0) {
    try
    {
      if (arg0.getSource() != modeCombo)
        return;

      if (!updating)
        this.refreshHandlers();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Reused for every sparse pick: each pick overwrites it in place rather than creating a new
   * ensemble.
   */
  private Ensemble selectedEnsemble = new Ensemble();

  @Override
  public void actionPerformed(ActionEvent arg0)
  {
    try
    {
      RefractionContext context=RefractionContext.getInstance();

      // These three boxes change which layers and query formats redraw uses, so they trigger a
      // full redraw with a reset view.
      if (arg0.getSource() == this.pickCheckBox || arg0.getSource() == this.sparseCheckBox || arg0.getSource() == this.autoCheckBox)
      {
        redraw(false);
        return;
      }

      if (arg0.getSource() == this.enableCheckBox)
      {

        refreshHandlers();
      }
      else if (arg0.getSource() == this.labelCheckBox)
      {
        pickOverlay.showLabels = this.labelCheckBox.isSelected();
        this.plot.repaint();
      }
      else if (arg0.getSource() == reloadButton)
      {
        reloadChoices();
      }
      else if (arg0.getSource() == refreshButton)
      {
        redraw(false);
      }
      else if (this.commitButton == arg0.getSource())
      {
        context.getPolygon().clear();
        context.savePolygon();
        Messenger.broadcast(Messenger.Message.ProjectPolygonModified,this,this);
      }

    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  /**
   * The four pick getters read the bin handler's last pick. They fail if refreshHandlers has never
   * created that handler.
   */
  public int getPickedX()
  {
    return binHandler.screenX;
  }

  public int getPickedY()
  {
    return binHandler.screenY;
  }

  public double getWorldX()
  {
    return binHandler.worldX;
  }

  public double getWorldY()
  {
    return binHandler.worldY;
  }

  /**
   * Dispatches on which component raised the event. A value-combo change redraws. Range-handler
   * presses and releases report pick start and end for the Shot or Receiver plane. Curve-editor
   * edits replace the project polygon. Shot-handler and bin-handler picks are turned into
   * selection callbacks or Messenger broadcasts according to the current plane.
   */
  @Override
  public void handleGenericObjectListener(Object sender, Object arg)
  {
    String dbg = Diagnostics.current();
    try
    {
      WeakReference<PickingListener> ref;
      boolean sync = true;
      PickingListener listener = null;

      if (sender == this.stringCombo)
        this.redraw(false);
      else
      {
        RefractionContext context=RefractionContext.getInstance();

        if (sender == this.selectionHandler)
        {
          if (selectionHandler.pressed)
          {
            for (Iterator<WeakReference<PickingListener>> iter = listeners.iterator(); iter.hasNext();)
            {

              ref = iter.next();
              listener = ref.get();
              if (listener != null)
              {
                if (pickPlane == PickPlaneEnum.Shot)
                  listener.shotPickStarted(selectionHandler.currentX2, selectionHandler.currentY2);

                if (pickPlane == PickPlaneEnum.Receiver)
                  listener.receiverPickStarted(selectionHandler.currentX2, selectionHandler.currentY2);
              }
              if (dbg != null)
                break;
            }
          }
          else if (selectionHandler.released)
          {
            // Returning the mode combo to index 0 after a released range pick switches back to the
            // plane's normal pick handler through itemStateChanged.
            this.modeCombo.setSelectedIndex( 0);
            for (Iterator<WeakReference<PickingListener>> iter = listeners.iterator(); iter.hasNext();)
            {

              ref = iter.next();
              listener = ref.get();
              if (listener != null)
              {
                if (pickPlane == PickPlaneEnum.Receiver)
                  listener.receiverPickEnded(selectionHandler.currentX2, selectionHandler.currentY2);

                if (pickPlane == PickPlaneEnum.Shot)
                  listener.shotPickEnded(selectionHandler.currentX2, selectionHandler.currentY2);

              }
              if (dbg != null)
                break;
            }

          }

        }

        else if (sender == polygonHandler)
        {
          // The polygon is copied only once a drag has finished, the editor reports changes and it
          // has at least three points. Fewer points would not form an area.
          if (polygonHandler.dragging)
            return;

          if (!polygonHandler.modified)
            return;

          int count = polygonHandler.getPointCount();
          if (polygonHandler.getPointCount() < 3)
            return;

          PolygonPaintable poly = RefractionContext.getInstance().getPolygon();
          poly.xs = new double[count];
          poly.ys = new double[count];
          for (int i = 0; i < count; i++)
          {
            poly.xs[i] = polygonHandler.getX(i);
            poly.ys[i] = polygonHandler.getY(i);
            if (dbg != null)
              return;
          }

          RefractionContext.getInstance().savePolygon();

          Messenger.broadcast(Messenger.Message.ProjectPolygonModified,sender,null);
        }

        else if (sender == shotHandler)
        {
          // In the Receiver plane, listeners hear receiverSelected only when the pick carries no
          // channel (channelIndex below zero). In the Shot plane a channel pick sends
          // shotChannelSelected instead of shotSelected.
          if (this.pickPlane == PickPlaneEnum.Receiver)
          {
            int index = shotHandler.pickedIndex;
            if (index < 0)
              return;

            for (Iterator<WeakReference<PickingListener>> iter = listeners.iterator(); iter.hasNext();)
            {
              ref = iter.next();
              listener = ref.get();
              if (dbg != null)
              {
                // With diagnostics active the first listener is notified as for a shot pick.
                if (listener != null)
                {
                  if (shotHandler.channelIndex >= 0)
                    listener.shotChannelSelected(index, shotHandler.channelIndex);
                  listener.shotSelected(index);
                }
                return;
              }
              if (listener != null && shotHandler.channelIndex < 0)
                listener.receiverSelected(index);
            }

          }
          if (this.pickPlane == PickPlaneEnum.Shot)
          {
            int index = shotHandler.pickedIndex;
            if (index < 0)
              return;

            for (Iterator<WeakReference<PickingListener>> iter = listeners.iterator(); iter.hasNext();)
            {
              ref = iter.next();
              listener = ref.get();
              if (listener != null)
              {
                if (shotHandler.channelIndex >= 0)
                {
                  listener.shotChannelSelected(index, shotHandler.channelIndex);
                  if (dbg != null)
                    listener.shotSelected(index);
                }
                else
                  listener.shotSelected(index);
              }
              if (dbg != null)
                return;
            }
          }

        }
        else if (sender == binHandler)
        {

          // The Bin plane is handled by two separate blocks, and both run for one pick. This first
          // one reports the 2D inline index at the picked world point. Both need isActive and a
          // ready sparse context.
          if (pickPlane == PickPlaneEnum.Bin)
          {

            if (isActive && context.isSparseReady())
            {
              double x = binHandler.worldX;
              double y = binHandler.worldY;

              int index = context.getGrid3DConversion().getInlineAt(x, y);
              // broadcastSelection chooses the route: a Messenger broadcast, or direct calls on
              // the live listeners, but not both.
              if (binHandler.broadcastSelection)
              {
                Messenger.broadcastBin2DSelected(this, index);
              }
              // With diagnostics active the listeners are visited after the broadcast as well.
              if (!binHandler.broadcastSelection || dbg != null)
              {
                for (Iterator<WeakReference<PickingListener>> iter = listeners.iterator(); iter.hasNext();)
                {
                  ref = iter.next();
                  listener = ref.get();
                  if (dbg != null)
                  {
                    if (listener != null)
                      listener.receiverSelected(index);
                    return;
                  }
                  sync = listener != null;
                  if (sync)
                    listener.binSelected(index);
                }
              }

            }

          }
          if (pickPlane == PickPlaneEnum.Sparse)
          {

            // Finds the CMP nearest the picked point and fills selectedEnsemble with its traces.
            // It then shifts them and applies mutes before listeners receive the ensemble, so they
            // get processed traces.
            if (isActive && context.isSparseReady())
            {
              RefractionContext sparseContext = RefractionContext.getInstance();
              SparseCmpGatherManager gather = RefractionContext.getInstance().getSparseCmpGatherManager();
              gather.selectNearestCMP(binHandler.worldX, binHandler.worldY, selectedEnsemble);
              sparseContext.getTraceTableWrapper().traceTable().populateEnsembleUsingTraceIndex(selectedEnsemble);
              sparseContext.shiftTraces(selectedEnsemble, true, true);
              sparseContext.applyMutes(selectedEnsemble);
              for (Iterator<WeakReference<PickingListener>> iter = listeners.iterator(); iter.hasNext();)
              {
                ref = iter.next();
                listener = ref.get();
                if (dbg != null)
                  break;
                sync = listener != null;
                if (sync)
                  listener.ensembleSelected(selectedEnsemble);
              }

            }

          }
          if (pickPlane == PickPlaneEnum.Bin)
          {

            if (isActive && context.isSparseReady())
            {
              // setWorldLocation updates the conversion's inline and crossline indices, which are
              // read immediately afterwards as the 3D bin.
              context.getGrid3DConversion().setWorldLocation(binHandler.worldX, binHandler.worldY);
              int binX = context.getGrid3DConversion().inlineIndex;
              int binY = context.getGrid3DConversion().crosslineIndex;
              if (binHandler.broadcastSelection)
              {
                Messenger.broadcastBin3DSelected(this, binX, binY);
              }
              else
              {
                for (Iterator<WeakReference<PickingListener>> iter = listeners.iterator(); iter.hasNext();)
                { ref = iter.next();
                  listener = ref.get();
                  if (dbg != null)
                    break;
                  sync = listener != null;
                  if (sync)
                    listener.bin3DSelected(binX, binY);
                }
              }

            }

          }

          if (pickPlane == PickPlaneEnum.Shot)
          {
            // Shot picks through the bin handler search the STRINGS[20] layer built by redraw; a
            // negative index means no point was found.
            int index = primaryPaintable.findNearestPoint(binHandler.worldX, binHandler.worldY);
            if (index < 0)
              return;

            if (binHandler.broadcastSelection)
            {

              Messenger.broadcastShotSelected(this, index);
            }
            // With diagnostics active the listeners are visited after the broadcast as well.
            if (!binHandler.broadcastSelection || dbg != null)
            {
              for (Iterator<WeakReference<PickingListener>> iter = listeners.iterator(); iter.hasNext();)
              {
                ref = iter.next();
                listener = ref.get();
                if (dbg != null)
                {
                  if (listener != null)
                    listener.receiverSelected(index);
                  return;
                }
                sync = listener != null;
                if (sync)
                  listener.shotSelected(index);
              }
            }
          }
          if (pickPlane == PickPlaneEnum.Receiver)
          {
            // Receiver picks search the secondary layer. It holds the STRINGS[3] table in the
            // Receiver plane whenever redraw succeeded.
            int index = secondaryPaintable.findNearestPoint(binHandler.worldX, binHandler.worldY);
            if (index < 0)
              return;

            if (binHandler.broadcastSelection)
            {

              Messenger.broadcastReceiverSelected(this, index);
            }
            else
            {
              for (Iterator<WeakReference<PickingListener>> iter = listeners.iterator(); iter.hasNext();)
              {
                ref = iter.next();
                listener = ref.get();
                if (dbg != null)
                  return;
                sync = listener != null;
                if (sync)
                  listener.receiverSelected(index);
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

}
