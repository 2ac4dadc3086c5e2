/*
 * Shows one database layer's rows as a point plot beside a tab of controls in a horizontal split.
 * The constructor builds the control tab and fills the four column combos from the layer's column
 * names, and the reload button fetches those names again. The plot button runs refreshPlot, which
 * queries the layer for the chosen x, y and value columns, optionally limited to a range of a
 * filter column, and draws the rows as a PointPaintable with the pick handler attached. A click on
 * the plot reaches handleGenericObjectListener, which finds the nearest point and broadcasts its
 * index as a shot or receiver selection, depending on the layer name. Every method logs exceptions
 * to ExceptionMonitor instead of throwing them.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler;
import com.BrasaLin.Windows.Shared.TabbedPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Listens to its own buttons, the three column combos and the pick handler, but
 * handleGenericObjectListener only acts when the source is eventHandler, so combo changes trigger
 * nothing.
 */
public class Diagnostics extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
    public String layerName;

    protected boolean pointMode = false;
    protected RefractionModel refraction;

    protected JdbcDatabase2 database;

    /**
     * Latest column list from loadColumnNames; the same list fills all four combos.
     */
    protected ArrayList<String> columnNames = null;
    /**
     * Result of the last refreshPlot query; refreshPlot resets it to null before querying and
     * again if anything fails.
     */
    protected Table_Abstract table = null;
    /**
     * Stays null until a plot succeeds; while it is null, clicks on the canvas are ignored.
     */
    protected PointPaintable paintable;

    protected PlotPanel mapView = new PlotPanel(false);
    /**
     * One handler instance, reused across refreshes: refreshPlot removes it from the canvas and
     * adds it back.
     */
    protected BinPickHandler eventHandler = new BinPickHandler(1);


    protected TabbedPanel tabbedPanel = new TabbedPanel();

    protected ComboStringListWrapper firstColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper secondColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper thirdColumnCombo = new ComboStringListWrapper();

    protected JButton reloadButton = new JButton(strings[6]);
    protected JButton plotButton = new JButton(strings[3]);
    protected JCheckBox basemapCheckBox = new JCheckBox(strings[18]);
    protected JCheckBox filterCheckBox = new JCheckBox(strings[13]);
    protected ComboStringListWrapper filterCombo = new ComboStringListWrapper();
    protected JTextField minValueField = new JTextField(strings[15]);
    protected JTextField maxValueField = new JTextField(strings[5]);


    public Diagnostics(JdbcDatabase2 database, String layerName, RefractionModel refraction)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try
        {
            this.database = database;
            this.refraction = refraction;
            this.layerName = layerName;

            pointMode = layerName.equalsIgnoreCase(strings[2]) || layerName.equalsIgnoreCase(strings[0]);

            setRightComponent(mapView);
            setLeftComponent(tabbedPanel);

            tabbedPanel.addTab(strings[11], createControlPanel());

            // If the column lookup fails here, the combos stay empty and refreshPlot returns early
            // until a reload succeeds.
            loadColumnNames();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    //======================
    protected JComponent createFilterPanel()
    {
        try
        {
            LinearLayoutWidget filterPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[4]);
            filterPanel.addComponent(filterCheckBox, 0);
            filterCheckBox.setSelected(false);

            // The filter row holds the filter column combo; the min field, a label and the max
            // field follow on the next row.
            LinearLayoutWidget filterComboLayout = filterPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            filterComboLayout.createLabel(strings[14], 2, 0);
            filterComboLayout.addComponent(filterCombo, 10);
            filterPanel.createLabel(strings[16], 2, 0);
            LinearLayoutWidget filterValueLayout = filterPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            filterValueLayout.addComponent(minValueField, 10);
            filterValueLayout.createLabel(strings[1], 2, 0);
            filterValueLayout.addComponent(maxValueField, 10);

            // Shrinks the filter panel's font size by two.
            Tools_FontChanger.changeSizeOfFont(filterPanel, -2, null, true);

            return filterPanel;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }


    //======================
    protected JComponent createControlPanel()
    {
        try
        {
            firstColumnCombo.listener().addListener(this);
            secondColumnCombo.listener().addListener(this);
            thirdColumnCombo.listener().addListener(this);

            LinearLayoutWidget controlPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            controlPanel.addComponent(reloadButton, 0);
            reloadButton.addActionListener(this);

            GridLayoutWidget columnPanel = controlPanel.createGridLayoutWidget(0, strings[21], 0);
            // Rows 0, 1 and 2 each hold a label in grid column 0 and a combo in grid column 1.
            int row = 0;
            columnPanel.addComponent(new JLabel(strings[9]), row, 0, 1.0, 0.0);
            columnPanel.addComponent(firstColumnCombo, row, 1, 1.0, 10.0);
            row++;
            columnPanel.addComponent(new JLabel(strings[17]), row, 0, 1.0, 0.0);
            columnPanel.addComponent(secondColumnCombo, row, 1, 1.0, 10.0);
            row++;
            columnPanel.addComponent(new JLabel(strings[10]), row, 0, 1.0, 0.0);
            columnPanel.addComponent(thirdColumnCombo, row, 1, 1.0, 10.0);

            Tools_FontChanger.changeSizeOfFont(columnPanel, -2, null, true);

            controlPanel.addComponent(createFilterPanel(), 0);
            controlPanel.addComponent(basemapCheckBox, 0);

            controlPanel.addComponent(plotButton, 0);
            plotButton.addActionListener(this);

            controlPanel.addStretch(10);

            return controlPanel;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }


    //======================
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Reload refetches the column names; plot rebuilds the canvas from a new query.
            if (e.getSource() == reloadButton) loadColumnNames();
            else if (e.getSource() == plotButton) refreshPlot();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    //======================
    public void handleGenericObjectListener(Object source, Object data)
    {
        try
        {
            // Events from the column combos also arrive here and are ignored.
            if (source == eventHandler)
            {
                if (paintable != null)
                {
                    // The click is matched in world coordinates, not screen pixels.
                    int index = paintable.findNearestPoint(eventHandler.worldX, eventHandler.worldY);

                    // A case-insensitive match with one table entry broadcasts a shot selection;
                    // any other layer name broadcasts a receiver selection.
                    if (layerName.equalsIgnoreCase(strings[12]))
                    {
                        Messenger.broadcastShotSelected(this, index);
                    }
                    else
                    {
                        Messenger.broadcastReceiverSelected(this, index);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    //======================
    protected void refreshPlot()
    {
        try
        {
            // Clearing these first means a failed refresh leaves no paintable for picks to resolve
            // against.
            paintable = null;
            table = null;

            PlotCanvas canvas = mapView.getPlotCanvas();
            canvas.removeAllPaintables();

            // Removing the handlers here keeps eventHandler from being registered twice when it is
            // added back at the end.
            canvas.removeUserEventHandlers();

            // With no columns loaded, the canvas is left empty.
            if (firstColumnCombo.getItemCount() < 1) return;

            String xColumn = firstColumnCombo.getSelectedString();
            String yColumn = secondColumnCombo.getSelectedString();
            String labelColumn = thirdColumnCombo.getSelectedString();

            mapView.setXAxisLabel(xColumn);
            mapView.setYAxisLabel(yColumn);
            mapView.setValueTitle(labelColumn);

            if (filterCheckBox.isSelected())
            {
                String filterColumn = filterCombo.getSelectedString();
                // The parsed minimum is passed as the lower limit for the max field; for example,
                // a min of 10 makes 10 the max field's lower limit.
                double minValue = Tools_Widget.extractDouble(minValueField, -9998.0, -1.0E50, 1.0E50);
                double maxValue = Tools_Widget.extractDouble(maxValueField, 100000.0, minValue, 1.0E50);

                // The template takes nine arguments in order: x, y and value columns, the layer
                // name with a suffix, the layer name, then the filter column with the minimum and
                // the filter column with the maximum.
                String query = String.format(strings[8], xColumn, yColumn, labelColumn, layerName + strings[19], layerName, filterColumn, minValue, filterColumn, maxValue);
                // Pecos.UNLIMITED_ROWS is passed as the row limit.
                table = getDatabase().queryTable(layerName, query, Pecos.UNLIMITED_ROWS);
            }
            else
            {
                // Unfiltered template with five arguments: x, y and value columns, the layer name
                // with a different suffix, and the layer name.
                String query = String.format(strings[7], xColumn, yColumn, labelColumn, layerName + strings[20], layerName);
                table = getDatabase().queryTable(layerName, query, Pecos.UNLIMITED_ROWS);
            }

            if (basemapCheckBox.isSelected())
            {
                canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
            }
            else
            {
                canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Normal);
            }

            // A new paintable is built on each refresh and bound to the freshly queried table and
            // the chosen columns.
            paintable = new PointPaintable();
            paintable.selectable = true;
            paintable.setTable(table);
            paintable.setXColumn(xColumn);
            paintable.setYColumn(yColumn);
            paintable.setValueColumn(labelColumn);
            paintable.symbolSize = 5;
            paintable.symbol = Java2D_PointSymbol.FilledOval;

            canvas.addPaintable(paintable, -9999);

            // Zooming after the points are added makes the extents include them.
            canvas.zoomToExtents();
            canvas.refresh();

            // The handler is attached only once a paintable exists, so a pick always has points to
            // search.
            canvas.addUserEventHandler(eventHandler);

            eventHandler.addListener(this);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            table = null;
        }
    }


    //======================
    protected void loadColumnNames()
    {
        try
        {
            // Any column, including the ones being plotted, can be chosen as the filter column.
            columnNames = getDatabase().getColumnNames(layerName);
            firstColumnCombo.setStringArray(columnNames);
            secondColumnCombo.setStringArray(columnNames);
            thirdColumnCombo.setStringArray(columnNames);
            filterCombo.setStringArray(columnNames);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    //==========
    protected JdbcDatabase2 getDatabase()
    {
        try
        {
            return database;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }


    private static final String[] strings;

    // decodes the string table from two length-prefixed blocks
    static
    {
        String[] decoded = new String[22];
        java.util.Arrays.fill(decoded, "");
        int idx = 0;
        String data = "";
        int length = "".length();
        int chunkLength = 8;
        int index = -1;
        int salt = 50;
        boolean secondBlock = false;

        while (!data.isEmpty())
        {
            index++;
            // Index moves past the length char before each chunk; with chunkLength 8, the first
            // chunk is chars 0 to 7, the next length sits at 8 and the next chunk starts at 9.
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
            {
                int key;
                // The key cycles with the position mod 7, and positions 5 and 6 both use 74.
                switch (pos % 7)
                {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 123;
                        break;
                    case 4:
                        key = 39;
                        break;
                    case 5:
                        key = 74;
                        break;
                    default:
                        key = 74;
                        break;
                }
                // Each char is XORed with the block's salt combined with the position key; the
                // salt is 50 in the first block and 36 in the second.
                chars[pos] = (char) (chars[pos] ^ (salt ^ key));
            }

            decoded[idx++] = new String(chars).intern();

            if ((index += chunkLength) < length)
            {
                // The char right after a chunk gives the length of the next chunk.
                chunkLength = data.charAt(index);
                continue;
            }

            // Reaching the end of the second block ends decoding.
            if (secondBlock) break;

            // Resets the cursor for the second block, which starts with a chunk length of 2 and
            // uses its own salt.
            data = "";
            length = "".length();
            chunkLength = 2;
            index = -1;
            salt = 36;
            secondBlock = true;
        }

        strings = decoded;
    }
}
