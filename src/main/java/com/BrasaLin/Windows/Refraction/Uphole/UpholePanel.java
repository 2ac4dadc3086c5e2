/*
 * Builds a Swing split pane for loading uphole survey data into the survey model held by
 * RefractionContext, drawing it on several plot canvases and exploring it with the mouse. The left
 * side stacks the control panel above the shot view. The right side is a tabbed pane holding
 * paired x/t and model views, a receiver grid view and a two-plot layer analysis graph. Widget
 * events reach actionPerformed, which routes them to grid recomputation, handler switching, model
 * reloading, redrawing or the file routines. Mouse handlers report to handleGenericObjectListener,
 * which picks the nearest point, averages at a drag point or places the shared overlay line. The
 * constructor must build every view before reloadModel runs, because reloading draws into all of
 * them.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.TomoGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.RefractionCurve;
import com.BrasaLin.Refraction.Uphole.SurveyModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.GraphWidget;
import com.BrasaLin.Windows.Java2D.LayerRegistry.RenderMode;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.CursorView;
import com.BrasaLin.Windows.Java2D.Paintables.LinePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.SymbolLinePainter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragLineHandler;
import com.BrasaLin.Windows.Shared.PopupMenuButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for viewing and editing uphole models.
 */

public class UpholePanel extends JSplitPane
  implements
    ActionListener,
    GenericObjectListener.Listener,
    ItemListener,
    Messenger.Listener,
    PopupMenuButton.PopupSelectionListener,
    ApplicationFrame,
    ChangeListener
{
  // ------------------------------------------------------------
  // Control panel widgets
  // ------------------------------------------------------------
  // File buttons
  protected JButton                 openButton;
  protected JButton                 importButton;
  protected JButton                 exportButton;

  // Basemap options
  protected JCheckBox               basemapCheck;
  protected JCheckBox               labelCheck;
  protected JButton                 refreshButton;

  // Mode options
  protected JComboBox               modeCombo;

  // ------------------------------------------------------------
  // Panel 1: Uphole model and user actions
  // ------------------------------------------------------------
  protected SurveyModel             model;
  protected PlotPanel               shotView;

  // Point picker
  protected BinPickHandler          pickHandler;
  protected DragEventHandler             dragHandler;
  protected DragLineHandler         rectHandler;

  // Reload model options
  protected JTextField              thicknessField;

  // ------------------------------------------------------------
  // Panel 2: Receiver interval and position selection panel
  // ------------------------------------------------------------
  protected PlotPanel               receiverView;
  protected JTextField              offsetField;
  protected JTextField              spacingField;
  protected JComboBox               typeCombo;
  protected JButton                 computeButton;

  // ------------------------------------------------------------
  // Panel 3: Receiver x/t view, receiver model view
  // ------------------------------------------------------------
  protected PlotPanel               rightView;
  protected PlotPanel               leftView;

  // ------------------------------------------------------------
  // Panel 4: Receiver layer analysis
  // ------------------------------------------------------------
  // Plot panel
  protected GraphWidget             paintablePanel;

  // ------------------------------------------------------------

  // Selection overlay line
  public SymbolLinePainter          overlay;

  // Encoded string table
  private static final String[]     STRINGS;

  /**
   * Fills STRINGS once, when the class loads, by reading length-prefixed chunks from up to two
   * packed sources and XOR-masking each character. Every label, combo item, axis title, parameter
   * key and column name in this panel is read from this table.
   */
  static
  {
    // All 44 slots start as non-null, so SM never returns null, even for a slot the decoder does
    // not reach.
    String[] table = new String[44];
    java.util.Arrays.fill(table, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0011';
    // pos starts at -1 because each chunk read pre-increments it to step past the chunk's length
    // character.
    int pos = -1;
    // An empty first source keeps the pre-filled table, and the decode loop never runs.
    if (packed.isEmpty()) { STRINGS = table; } else
    outer: while (true)
    {
      int seed = 60;
      pos++;
      // The first chunk length is the given constant. Each later length is the character just
      // before its chunk, read after pos has moved past the previous chunk.
      String chunk = packed.substring(pos, pos + chunkLength);
      // stage -1 marks the first source and 0 marks the second. The switch below uses it to decide
      // what happens when a source runs out.
      int stage = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        int index = 0;
        while (true)
        {
          if (chars.length <= index)
          {
            String decoded = new String(chars).intern();
            // When a chunk is fully unmasked, it is stored in the next slot. The code then moves
            // to the next chunk, or to the next source, or finishes.
            switch (stage)
            {
              case 0:
                table[count++] = decoded;
                if ((pos += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(pos);
                  // Leaving the switch here falls through to the lines below, which load the next
                  // chunk of the second source with seed 53.
                  break;
                }
                STRINGS = table;
                break outer;
              default:
                table[count++] = decoded;
                if ((pos += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(pos);
                  // continue outer goes back to the top of the loop, which resets the seed to 60
                  // and reads the next chunk of the first source.
                  continue outer;
                }
                // The first source is used up, so the state switches to the second source with its
                // own starting length. The steps after the switch then load its first chunk.
                packed = "";
                packedLength = "".length();
                chunkLength = '\u001a';
                pos = -1;
                break;
            }
            seed = 53;
            pos++;
            chunk = packed.substring(pos, pos + chunkLength);
            stage = 0;
            break;
          }
          int key;
          // The key cycles through seven values by character position. For example, character 9
          // uses 9 % 7 = 2, which gives key 80.
          switch (index % 7)
          {
            case 0:
              key = 97;
              break;
            case 1:
              key = 43;
              break;
            case 2:
              key = 80;
              break;
            case 3:
              key = 26;
              break;
            case 4:
              key = 72;
              break;
            case 5:
              key = 111;
              break;
            default:
              key = 93;
              break;
          }
          // The mask is seed ^ key, which for seed 60 and key 80 is 108. XOR with the same mask is
          // its own inverse, so applying it restores the stored characters.
          chars[index] = (char) (chars[index] ^ (seed ^ key));
          index++;
        }
      }
    }
  }

  /**
   * Returns the decoded table entry. Callers must pass an index from 0 to 43, or the array access
   * throws.
   */
  private static String SM(int index)
  {
    return STRINGS[index];
  }

  // ============================================================
  // INTERFACE: Application frame
  // ============================================================

  @Override
  public String getFrameName()
  {
    return SM(13);
  }

  @Override
  public String getDescription()
  {
    return SM(12);
  }

  @Override
  public String getIconName()
  {
    return SM(36);
  }

  @Override
  public boolean isCloseable()
  {
    return true;
  }

  // ============================================================
  //
  // ============================================================

  public UpholePanel()
  {
    // The left component holds the controls and the shot view. The right component holds the
    // tabbed views.
    super(JSplitPane.HORIZONTAL_SPLIT);

    // -------------------- -----------------------------------------
    // Controls
    // -------------------- -----------------------------------------
    // Grab the GUI controls
    openButton = new JButton(SM(15));
    importButton = new JButton(SM(38));
    exportButton = new JButton(SM(10));

    basemapCheck = new JCheckBox(SM(39));
    labelCheck = new JCheckBox(SM(22));
    refreshButton = new JButton(SM(8));

    modeCombo = new JComboBox();

    // This text is replaced in the constructor by the thickness read from the parameter tree.
    thicknessField = new JTextField(SM(40));

    // Grab the GUI controls
    offsetField = new JTextField(SM(19));
    spacingField = new JTextField(SM(26));
    typeCombo = new JComboBox();

    // Other buttons
    computeButton = new JButton(SM(23));

    // Create the overlay painter
    overlay = new SymbolLinePainter();

    // Create and set the main components
    try
    {
      // The same model object is added as a paintable to several canvases, so its changes appear
      // in each view after that canvas refreshes.
      model = RefractionContext.getInstance().getSurveyModel();

      // Allocate the picking and dragging handlers

      pickHandler = new BinPickHandler(1);
      // All three handlers report back to this panel, and handleGenericObjectListener tells them
      // apart by object identity. None of them is placed on a canvas until refreshModelView runs.
      pickHandler.addListener(this);

      dragHandler = new DragEventHandler();
      dragHandler.addListener(this);

      rectHandler = new DragLineHandler();
      rectHandler.addListener(this);

      // Create the split pane control panel
      setLeftComponent(createMainSplit());

      // Create the tabbed panel
      setRightComponent(createTabbedPanel());

      // Do parameter updates
      {
        // Copies the stored thickness into the field so that the reloadModel call below builds the
        // grid from it. 20.0 is used when the key is absent, which gives the text "20.0".
        RefractionContext C = RefractionContext.getInstance();
        ParameterTree P = C.getParameters().ParameterTree_get(SM(20));

        double N = P.double_get(SM(9), 20.0);
        String S = Double.toString(N);

        thicknessField.setText(S);
        S = thicknessField.getText();
      }

      // Regenerate the model data

      reloadModel();
    } catch (Exception E)
    {
      // A failure here is only printed. Any steps after the failing one are skipped, and the panel
      // stays partly built.
      E.printStackTrace();
    }
  }

  // ============================================================
  //
  // ============================================================

  protected JComponent createControlPanel()
  {
    // Builds a vertical stack of file buttons, the thickness entry, basemap toggles and the mode
    // selector, and routes every widget's action to actionPerformed.
    try
    {
      // ------------------------------------------------------------
      // Create the control panel
      // ------------------------------------------------------------
      LinearLayoutWidget rPanel = LinearLayoutWidget.vert(0, null);

      // Create and add the file controls
      rPanel.addComponent(openButton, 0);
      rPanel.addComponent(importButton, 0);
      rPanel.addComponent(exportButton, 0);
      exportButton.addActionListener(this);
      openButton.addActionListener(this);
      importButton.addActionListener(this);

      rPanel.addHorzPair(new JLabel(SM(21)), 1, thicknessField, 8);

      // Pressing Enter in the thickness field reloads the model and rebuilds the overlay analysis.
      thicknessField.addActionListener(this);

      rPanel.addStretch(10);

      // Create and add the basemap controls
      {
        LinearLayoutWidget lPanel = LinearLayoutWidget.horz(0, null);
        lPanel.addComponent(basemapCheck, 0);
        lPanel.addComponent(labelCheck, 0);
        lPanel.addComponent(refreshButton, 0);
        lPanel.addStretch(10);
        rPanel.addComponent(lPanel, 0);

        // Toggling either check box fires an action event, which makes redraw rebuild the shot
        // view.
        basemapCheck.addActionListener(this);
        labelCheck.addActionListener(this);
        refreshButton.addActionListener(this);
      }

      // Create and add the mode controls:
      {
        LinearLayoutWidget lPanel = LinearLayoutWidget.horz(0, null);
        lPanel.addComponent(new JLabel(SM(30)), 0);
        lPanel.addComponent(modeCombo, 0);
        // refreshModelView reads the selected index: index 0 installs the pick and drag handlers,
        // and any other index installs the line handler.
        modeCombo.addItem(SM(37));
        modeCombo.addItem(SM(1));
        modeCombo.addActionListener(this);
        lPanel.addStretch(10);

        // Add the overall panel
        rPanel.addComponent(lPanel, 0);
      }

      // Return the completed result
      return rPanel;
    } catch (Exception E)
    {
      E.printStackTrace();
      // On failure, null is returned and is placed as the split's top component.
      return null;
    }
  }

  // ============================================================
  //
  // ============================================================

  protected JComponent createShotPanel()
  {
    try
    {
      // ------------------------------------------------------------
      // Create the plot panel
      // ------------------------------------------------------------
      shotView = new PlotPanel(true);
      // The shot view holds the basemap layers, the model and the selection overlay, which redraw
      // rebuilds.
      shotView.setAxesVisible(true, true);
      shotView.setZoomEnabled(true, true);
      shotView.getPlotCanvas().activateUserEventHandlers();

      return shotView;
    } catch (Exception E)
    {
      E.printStackTrace();
      return null;
    }
  }

  // ============================================================
  //
  // ============================================================

  protected void refreshModelView()
  {
    // Removes all handlers from the shot and receiver canvases and then re-adds the ones the
    // current mode needs. The redraw and grid routines call this after stripping handlers.
    int[] eState = UpholeModelPane.getScratchArray();

    PlotCanvas canvas = null;

    try
    {
      // Removing handlers first keeps repeated calls from stacking duplicates when the mode
      // changes.
      canvas = shotView.getPlotCanvas();
      canvas.removeUserEventHandlers();

      canvas = receiverView.getPlotCanvas();
      canvas.removeUserEventHandlers();

      // With no model points, both canvases are left with no handlers, so mouse input does
      // nothing.
      if (model.points.size() < 1)
        return;

      // Mode 0 gives both canvases point picking and dragging.
      if (modeCombo.getSelectedIndex() == 0)
      {
        canvas = shotView.getPlotCanvas();
        canvas.addUserEventHandler(pickHandler);
        canvas.addUserEventHandler(dragHandler);

        canvas = receiverView.getPlotCanvas();
        canvas.addUserEventHandler(pickHandler);
        canvas.addUserEventHandler(dragHandler);

        // A non-null scratch array ends mode 0 here. Otherwise, the line handler below is added as
        // well.
        if (eState != null)
          return;
      }

      // Any mode other than 0 uses only the line handler on both canvases.
      canvas = shotView.getPlotCanvas();
      canvas.addUserEventHandler(rectHandler);

      canvas = receiverView.getPlotCanvas();
      canvas.addUserEventHandler(rectHandler);
    } catch (Exception E)
    {
      E.printStackTrace();
    }
  }

  // ============================================================
  // SYSTEM EVENTS: Repaint and update
  // ============================================================

  // Rebuilds the shot view layers from scratch.
  protected void redraw()
  {
    // Clears the shot canvas and rebuilds it in layer order: basemap point layers and the model at
    // 0, and the overlay at 1000 so that it draws on top.
    PlotCanvas canvas;
    try
    {
      canvas = shotView.getPlotCanvas();
      {
        // Initialize
        canvas.removeAllPaintables();
        // Handlers are stripped here and restored by the refreshModelView call at the end, so that
        // call must stay last.
        canvas.removeUserEventHandlers();

        // Add the basemap points
        if (basemapCheck.isSelected())
          canvas.addPaintable(createPointLayer(SM(14)), 0);

        // Each enabled check box adds its own point layer. The layers are given the table names
        // SM(14) and SM(31).
        if (labelCheck.isSelected())
          canvas.addPaintable(createPointLayer(SM(31)), 0);

        // Add the model
        canvas.addPaintable(model, 0);

        // Make sure the selection paintable is on top
        canvas.addPaintable(overlay, 1000);

        // Update the layers and canvas size
        canvas.getLayerRegistry().setRenderMode(RenderMode.Basemap);
        // The render mode is set before the refresh so that the refresh draws with it.
        canvas.refresh();
      }

      // Refresh the model view
      refreshModelView();
    } catch (Exception E)
    {
      E.printStackTrace();
    }
  }

  // ============================================================
  //
  // ============================================================

  protected PointPaintable createPointLayer(String name)
  {
    // Builds a hidden, light-gray point layer with no labels and no connecting lines. Its data
    // table and symbol depend on the name passed in.
    try
    {
      PointPaintable PPT = new PointPaintable();
      String label = name + SM(4);

      PPT.clear();
      PPT.visible = false;
      RefractionContext C = RefractionContext.getInstance();
      // The name is compared with == against table entries, which are interned when the table is
      // built. SM(7) selects the receiver table with plus symbols, and SM(32) selects the shot
      // table with hollow squares. Any other name sets no table.
      if (name == SM(7))
      {
        PPT.setTable(C.receiverTable());
        PPT.symbol = Java2D_PointSymbol.Plus;
      }
      if (name == SM(32))
      {
        PPT.setTable(C.shotTable());
        PPT.symbol = Java2D_PointSymbol.HollowSquare;
      }

      // Initialize the final style
      PPT.showLabels = false;
      PPT.color = Color.LIGHT_GRAY;
      PPT.connectLines = false;

      PPT.setDescription(SM(43));
      PPT.setDescription(SM(5));

      return PPT;
    } catch (Exception E)
    {
      // Errors are reported to the exception monitor, and null is returned to the caller.
      ExceptionMonitor.add(E);
      return null;
    }
  }

  // ============================================================
  //
  // ============================================================

  protected JComponent createMainSplit()
  {
    try
    {
      // Create the overall split pane, top/bottom

      JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      split.setTopComponent(createControlPanel());
      // createShotPanel assigns shotView, which redraw and refreshModelView need later.
      split.setBottomComponent(createShotPanel());

      // Return the completed result
      return split;
    } catch (Exception E)
    {
      E.printStackTrace();
      return null;
    }
  }

  // ============================================================
  // SYSTEM EVENTS: Repaint and update
  // ============================================================

  protected void recomputeReceivers()
  {
    // ---------- Recompute the receiver locations
    PlotCanvas canvas;
    try
    {
      // Rebuilds the receiver canvas. When points exist, a TomoGrid is built from the grid fields
      // and added with the overlay above it. The model is then added on top at layer 2000.
      canvas = receiverView.getPlotCanvas();
      {
        // Initialize
        canvas.removeAllPaintables();
        canvas.removeUserEventHandlers();

        // With no points, only the model is drawn, and no grid or overlay is added.
        if (model.points.size() >= 1)
        {
          // Read the grid parameters
          double MinX = Tools_Widget.extractDouble(offsetField, 0.0, 0.0, 2000.0);
          double LX = Tools_Widget.extractDouble(spacingField, 100.0, 5.0, 1000.0);
          // The first type entry makes AvgBins true, and the second makes it false.
          boolean AvgBins = typeCombo.getSelectedIndex() == 0;

          TomoGrid TG = new TomoGrid(model, LX, AvgBins, MinX);
          canvas.addPaintable(TG, 0);
          // The overlay is added at layer 1000, above the grid at 0, so the drawn line stays
          // visible over the bins.
          canvas.addPaintable(overlay, 1000);
        }

        // Add the model
        canvas.addPaintable(model, 2000);

        // Update the layers and canvas size
        canvas.getLayerRegistry().setRenderMode(RenderMode.Basemap);
        // Handlers were stripped at the start of this method, so refreshModelView must run after
        // the refresh to restore them.
        canvas.refresh();
      }

      // Refresh the model view
      refreshModelView();
    } catch (Exception E)
    {
      E.printStackTrace();
    }
  }

  // ============================================================
  //
  // ============================================================

  protected void updateViews()
  {
    // Rebuilds the paired x/t and model views around the model's nearest curve, with cursors and
    // axis labels. It is called after each pick and each model reload.
    PlotCanvas canvas;
    try
    {
      canvas = rightView.getPlotCanvas();
      canvas.removeAllPaintables();
      canvas.removeUserEventHandlers();

      canvas = leftView.getPlotCanvas();
      canvas.removeAllPaintables();
      canvas.removeUserEventHandlers();

      // Until a pick sets a nearest curve, both views stay empty.
      if (model.nearest == null)
        return;

      // Add the model to both panels
      canvas = leftView.getPlotCanvas();
      // The model goes in at layers 4000 and above, so it draws over the curve and the cursors.
      canvas.addPaintable(model, 4001);

      canvas = rightView.getPlotCanvas();
      canvas.addPaintable(model, 4000);

      // Add the nearest curve to both panels
      canvas = leftView.getPlotCanvas();
      canvas.addPaintable(model.nearest, 1000);

      canvas = rightView.getPlotCanvas();
      canvas.addPaintable(model.nearest, 2000);

      // Set up the left panel
      {
        // Each view gets its own cursor, showing both a horizontal and a vertical line.
        CursorView CV = new CursorView();
        CV.showHorizontal = true;
        CV.showVertical = true;

        canvas = leftView.getPlotCanvas();
        canvas.addPaintable(CV, 1000);
        canvas.addPaintable(model.nearest, 1000);
      }

      // Set up the right panel
      {
        CursorView CV = new CursorView();
        CV.showHorizontal = true;
        CV.showVertical = true;

        canvas = rightView.getPlotCanvas();
        canvas.addPaintable(CV, 1000);
        canvas.addPaintable(model.nearest, 2000);
      }

      canvas = leftView.getPlotCanvas();
      canvas.getLayerRegistry().setRenderMode(RenderMode.Inverted);

      canvas = rightView.getPlotCanvas();
      canvas.getLayerRegistry().setRenderMode(RenderMode.Inverted);

      // Both views use the same two axes, each with its own labels.
      leftView.setXAxisLabel(SM(16));
      leftView.setYAxisLabel(SM(35));

      rightView.setXAxisLabel(SM(0));
      rightView.setYAxisLabel(SM(3));

      canvas = leftView.getPlotCanvas();
      canvas.refresh();

      canvas = rightView.getPlotCanvas();
      canvas.refresh();
    } catch (Exception E)
    {
      E.printStackTrace();
    }
  }

  // ============================================================
  //
  // ============================================================

  protected JComponent createLayerPanel()
  {
    try
    {
      // Builds the layer analysis tab. updateOverlay fills plots 0 and 1 of this graph widget with
      // the analysis line.
      LinearLayoutWidget rPanel = LinearLayoutWidget.vert(0, null);
      LinearLayoutWidget lPanel = LinearLayoutWidget.horz(0, null);

      paintablePanel = new GraphWidget(2);

      // Do the row layout
      lPanel.addStretch(10);

      // Do the total column layout

      rPanel.addComponent(lPanel, 0);
      rPanel.addComponent(paintablePanel, 10);

      // Return the allocated control panel
      return rPanel;
    } catch (Exception E)
    {
      E.printStackTrace();
      return null;
    }
  }

  // ============================================================
  //
  // ============================================================

  protected JComponent createReceiverPanel()
  {
    try
    {
      // ------------------------------------------------------------
      // Create the control panel
      // ------------------------------------------------------------
      LinearLayoutWidget rPanel = LinearLayoutWidget.vert(0, null);

      // receiverView is created here, so createTabbedPanel must run before recomputeReceivers or
      // refreshModelView.
      receiverView = new PlotPanel(false);
      receiverView.setAxesVisible(true, true);
      receiverView.setZoomEnabled(true, true);
      receiverView.getPlotCanvas().activateUserEventHandlers();

      // Create and add the receiver grid controls:
      {
        LinearLayoutWidget lPanel = LinearLayoutWidget.horz(0, null);

        // The first item corresponds to averaged bins in recomputeReceivers.
        typeCombo.addItem(SM(17));
        typeCombo.addItem(SM(42));

        lPanel.addComponent(typeCombo, 1);
        lPanel.addComponent(new JLabel(SM(25)), 0);
        lPanel.addComponent(offsetField, 1);
        // Changing the type, offset or spacing recomputes the grid just as the compute button
        // does.
        typeCombo.addActionListener(this);
        offsetField.addActionListener(this);

        lPanel.addComponent(new JLabel(SM(18)), 0);
        lPanel.addComponent(spacingField, 1);
        spacingField.addActionListener(this);

        lPanel.addComponent(computeButton, 1);
        computeButton.addActionListener(this);

        lPanel.addStretch(10);

        // Add the overall panel
        rPanel.addComponent(lPanel, 0);
      }

      rPanel.addComponent(receiverView, 10);

      // Return the allocated control panel
      return rPanel;
    } catch (Exception E)
    {
      E.printStackTrace();
      return null;
    }
  }

  // ============================================================
  //
  // ============================================================

  protected JComponent createTabbedPanel()
  {
    try
    {
      // ------------------------------------------------------------
      // Create the control panel
      // ------------------------------------------------------------
      JTabbedPane tPane = new JTabbedPane();
      // The x/t and model views sit side by side on the first tab.
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

      // Set up the receiver panels
      {
        // Create the x/t panel
        rightView = new PlotPanel(false);
        rightView.setAxesVisible(true, true);
        rightView.setLegendVisible(false);
        rightView.setZoomEnabled(true, true);
        rightView.getPlotCanvas().activateUserEventHandlers();

        leftView = new PlotPanel(false);
        leftView.setAxesVisible(true, true);
        leftView.setLegendVisible(false);
        leftView.setZoomEnabled(true, true);
        leftView.getPlotCanvas().activateUserEventHandlers();

        // The minimum sizes keep either view from collapsing when the divider moves.
        rightView.setMinimumSize(new Dimension(300, 300));
        leftView.setMinimumSize(new Dimension(300, 300));

        // Insert into the split pane
        split.setLeftComponent(leftView);
        split.setRightComponent(rightView);
      }

      // The tab order is the paired views, then the receiver grid, then the layer analysis.
      tPane.add(SM(34), split);
      tPane.add(SM(27), createReceiverPanel());
      tPane.add(SM(33), createLayerPanel());

      // Return the allocated control panel
      return tPane;
    } catch (Exception E)
    {
      E.printStackTrace();
      return null;
    }
  }

  // ============================================================
  // INTERFACE listeners
  // ============================================================
  @Override
  public void stateChanged(ChangeEvent e)
  {
  }

  @Override
  public void select(PopupMenuButton W, String Label)
  {
  }

  /**
   * These interface callbacks have empty bodies, so state changes, popup selections, item events
   * and any message delivered to this panel have no effect.
   */
  public void handleMessenger(Messenger.Message M, Object sender, Object info)
  {
  }

  @Override
  public void itemStateChanged(ItemEvent e)
  {
  }

  // ============================================================
  // TOOL Mouse support
  // ============================================================

  protected void updateOverlay()
  {
    // Clears the analysis plots and, when a line has been drawn, adds a line paintable for the
    // overlay's endpoints and a horizontal cursor to each plot. It then refreshes the analysis,
    // shot and receiver views.
    try
    {
      // Clear the old selection layers
      paintablePanel.clearPlots();
      // An x1 below -9999.0 is treated as no line drawn yet, so the plots are left cleared.
      if (overlay.x1 < -9999.0)
        return;

      // Recreate the selection layer, with temporary style
      overlay.showSymbols = false;
      // The style is set on the shared overlay, so it applies on both the shot and the receiver
      // canvases.
      overlay.enabled = true;
      overlay.layer = 0;
      overlay.lineColor = Color.BLACK;

      // Add the selection line
      RefractionContext.getInstance();
      // Without model points, the plots stay empty even though the overlay was just enabled.
      if (model.points.size() < 1)
      {
        return;
      }
      else
      {
        // The line paintable takes its endpoints from the overlay and is given the current model.
        LinePaintable LP = new LinePaintable(SM(6), overlay.x1, overlay.y1, overlay.x2, overlay.y2, 200);
        LP.setModel(model);

        // The same paintable goes into both plots at neighbouring layers.
        paintablePanel.getPlot(0).addPaintable(LP, 2000);
        paintablePanel.getPlot(1).addPaintable(LP, 2001);
      }

      // Add the cursor information
      {
        CursorView CV = new CursorView();
        CV.showHorizontal = true;
        CV.showVertical = false;
        paintablePanel.getPlot(0).addPaintable(CV, 1000);

        paintablePanel.getPlot(1).addPaintable(CV, 1000);
      }

      // Refresh the window
      paintablePanel.setRenderMode(RenderMode.Normal);
      paintablePanel.refresh();

      // Refresh the model view
      shotView.getPlotCanvas().refresh();
      // Both canvases that hold the overlay are refreshed so that the new line appears on each.
      receiverView.getPlotCanvas().refresh();

    } catch (Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }

  // ============================================================
  // TOOL Mouse support
  // ============================================================

  public void handleGenericObjectListener(Object source, Object args)
  {
    try
    {
      // The line handler also reports while the button is held. Returning while pressed means the
      // overlay and analysis update only once the drag ends.
      if (source == rectHandler)
      {
        if (rectHandler.pressed)
          return;
        if (model.points.size() < 1)
          return;

        // Set up the constants
        {
          // The world coordinates of the drag's start and end become the overlay endpoints that
          // updateOverlay reads.
          overlay.x1 = rectHandler.startWorldX;
          overlay.y1 = rectHandler.startWorldY;

          overlay.x2 = rectHandler.endWorldX;
          overlay.y2 = rectHandler.endWorldY;

          updateOverlay();
        }
        return;
      }
      if (source == dragHandler)
      {
        if (model.points.size() < 1)
          return;

        // Dragging averages the model at the world point. Only the side views are refreshed,
        // because they draw the model too.
        model.averageAt(dragHandler.worldX, dragHandler.worldY);
        rightView.getPlotCanvas().refresh();
        leftView.getPlotCanvas().refresh();
        return;
      }
      if (source == pickHandler)
      {
        // Update the selected point
        model.selectNearest(pickHandler.worldX, pickHandler.worldY);
        receiverView.getPlotCanvas().refresh();
        shotView.getPlotCanvas().refresh();

        // Update the receiver and model view
        updateViews();

        return;
      }
    } catch (Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }

  // ============================================================
  //
  // ============================================================

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Each source matches at most one branch, because the sets of widgets the branches test do not
    // overlap.
    try
    {
      // ---------- Compute the new receiver locations

      if (e.getSource() == computeButton || e.getSource() == spacingField || e.getSource() == offsetField || e.getSource() == typeCombo)
      {
        recomputeReceivers();
      }

      // ----------
      if (e.getSource() == modeCombo)
      {
        refreshModelView();
      }
      if (e.getSource() == thicknessField)
      {
        // Reloading rebuilds the grid first, and updateOverlay then rebuilds the analysis line
        // against the regenerated model.
        reloadModel();
        updateOverlay();
      }
      if (e.getSource() == refreshButton || e.getSource() == labelCheck || e.getSource() == basemapCheck)
      {
        redraw();
      }

      // ---------- ---------- ---------- ----------
      // Handle events on the control panel
      // ---------- ---------- ---------- ----------

      if (e.getSource() == exportButton)
        exportFile();
      // The open button runs importShotFile, and the import button runs loadFile.
      if (e.getSource() == openButton)
        importShotFile();
      if (e.getSource() == importButton)
        loadFile();
    } catch (Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }

  // ============================================================
  //
  // ============================================================

  protected void importShotFile()
  {
    try
    {
      // Grab a file to read
      String FN = Tools_Chooser.getFileName();
      // Loads the chosen file with loadFile4. Delay times are then computed from the loaded
      // points, other listeners are told through a broadcast, and this panel rebuilds its own grid
      // last.
      RefractionContext C = RefractionContext.getInstance();

      // Load the file into the model
      C.getSurveyModel().loadFile4(FN);

      // ---------- ---------- ---------- ----------

      // Model is filled, redo the delay parameters
      computeDelayTimes();

      // Redo any models that are visible
      Messenger.broadcast(Messenger.Message.UpholeModelChanged, C, null);

      // Rebuild the model
      reloadModel();
    } catch (Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }

  // ============================================================
  //
  // ============================================================

  protected void loadFile()
  {
    try
    {
      // Grab a file to read
      String FN = Tools_Chooser.getFileName();
      // Loads the chosen file with loadFile5. Unlike importShotFile, this path does not recompute
      // delay times before broadcasting and reloading.
      RefractionContext C = RefractionContext.getInstance();

      // Load the file into the model
      C.getSurveyModel().loadFile5(FN);

      // ---------- ---------- ---------- ----------

      // Redo any models that are visible
      Messenger.broadcast(Messenger.Message.UpholeModelChanged, C, null);

      // Rebuild the model
      reloadModel();
    } catch (Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }

  // ============================================================
  //
  // ============================================================

  protected void exportFile()
  {
    try
    {
      // Grab a file name
      String FN = Tools_Chooser.getFileName();
      // Passes the chosen name to loadFile2 on the survey model and then repeats the same steps as
      // importShotFile.
      RefractionContext C = RefractionContext.getInstance();

      // Pass the file to the model
      C.getSurveyModel().loadFile2(FN);

      // ---------- ---------- ---------- ----------

      // Model is filled, redo the delay parameters
      computeDelayTimes();

      // Redo any models that are visible
      Messenger.broadcast(Messenger.Message.UpholeModelChanged, C, null);

      // Rebuild the model
      reloadModel();
    } catch (Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }

  // ============================================================
  // COMPUTE Routines
  // ============================================================

  public void computeDelayTimes()
  {
    // Initialize for use
    int[] eState = UpholeModelPane.getScratchArray();

    // Compute the average delay times
    try
    {
      // For each curve, sets baseline to a weighted mean of the delay column over the unrejected
      // rows of both the shot and receiver tables. Rows near the curve's offset and intercept
      // count most.
      RefractionContext C = RefractionContext.getInstance();
      SurveyModel M = C.getSurveyModel();

      // Compute the information
      for (RefractionCurve RC : M.points)
      {
        // Initialize
        double Tsum = 0.0;
        // Ksum starts at 1.0e-20 rather than zero, so a curve with every row rejected gets a
        // baseline of 0 instead of a division by zero.
        double Ksum = 1.0e-20;

        // A null scratch array ends the whole method at the first curve, and no baselines change.
        if (eState == null)
          return;

        // Add information from shots and receivers
        for (int N = 0; N <= 1; N++)
        {
          // Pass 0 reads the shot table and pass 1 reads the receiver table. The column indices
          // are looked up by name in each table.
          Table_Abstract T = C.shotTable();
          if (N == 1)
            T = C.receiverTable();

          // Compute the indices
          int CX = T.column_indexOfColumn(SM(28));
          int CY = T.column_indexOfColumn(SM(29));
          int CD = T.column_indexOfColumn(SM(24));
          int CR = T.column_indexOfColumn(SM(2));

          // Accumulate information
          for (int I = 0; I < T.row_count(); I++)
          {
            // Accumulate unrejected information
            if (!T.getBool(I, CR))
            {
              double X = T.getDouble(I, CX);
              double Y = T.getDouble(I, CY);
              double D = T.getDouble(I, CD);

              // Compute the radial distance, and therefore the weighting
              X -= RC.offset;
              Y -= RC.intercept;
              // The weight is 1e6 / (1e6 + d^4), where d^2 = X^2 + Y^2. A distance of 0 gives
              // weight 1. d^2 = 1000 gives 1e6 / 2e6 = 0.5. d^2 = 10000 gives 1e6 / 1.01e8, or
              // about 0.0099.
              double R = 1.0e6 + (X * X + Y * Y) * (X * X + Y * Y);
              R = 1.0e6 / R;

              // Accumulate the information
              Tsum += D * R;
              Ksum += R;
            }
          }
        }

        // Compute the result.
        RC.baseline = Tsum / Ksum;
      }
    } catch (Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }

  // ============================================================
  // CONVENIENCE Routines
  // ============================================================

  protected void reloadModel()
  {
    try
    {
      String S = thicknessField.getText();
      // The thickness is read from the field as ZN, and the same value is used for the grid and
      // for the parameter written below.
      double ZN = Tools_Widget.extractDouble(thicknessField, 10.0, 3.0, 100.0);

      // Repopulate the model
      model.reset();
      // The model is reset before initGrid so the grid is rebuilt from scratch rather than added
      // to old data.
      model.initGrid(150, ZN);

      // Redraw the views
      redraw();
      // Redraw runs before updateViews, and updateViews stays empty until a nearest curve exists.
      updateViews();

      // Update the referenced parameter
      {
        // Writes the thickness into the parameter tree and saves the parameters right away, so the
        // saved value matches the grid just built.
        RefractionContext C = RefractionContext.getInstance();

        // Get the existing parameter tree
        ParameterTree P = C.getParameters();
        P = P.ParameterTree_get(SM(41));

        // Update the parameter
        P.double_put(SM(11), ZN);

        // Save the parameters
        C.saveParameters();
      }
    } catch (Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }

  // ============================================================
  //
  // ============================================================
}
