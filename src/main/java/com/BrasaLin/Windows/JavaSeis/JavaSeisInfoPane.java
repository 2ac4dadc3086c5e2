package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FilePickerPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

public class JavaSeisInfoPane extends JTabbedPane implements ItemListener, GenericObjectListener.Listener, ApplicationFrame
{

  // Properties
  protected FilePickerPanel pathSelector;
  protected JTable tracePropertiesTable = new JTable();
  protected JTable summaryTable = new JTable();
  protected JTable axisTable = new JTable();
  protected JTable rawHeaderTable = new JTable();
  protected JLabel axis4Label;
  protected JLabel axis3Label;
  protected JLabel axis2Label;
  protected JComboBox<String> axis4Combo;
  protected JComboBox<String> axis3Combo;
  protected JComboBox<String> axis2Combo;
  protected JavaSeisWrapper seisWrapper;
  protected boolean ignoreItemEvents;
  

  /** Constuctor */
  public JavaSeisInfoPane()
  {
    super ();
    ignoreItemEvents = true;
    axis4Label = new JLabel (labels[8], JLabel.RIGHT);
    axis3Label = new JLabel (labels[27], JLabel.RIGHT);
    axis2Label = new JLabel (labels[27], JLabel.RIGHT);
    axis4Combo = new JComboBox <String> ();
    axis3Combo = new JComboBox <String> ();
    axis2Combo = new JComboBox <String> ();
    seisWrapper = new JavaSeisWrapper();
    try
    {
      addTab (labels[34], createMainPanel());
    }
    catch (Exception e)
    {
      ExceptionMonitor.add (e);
    }
  }

  @Override
  public String getTitle()
  {
    return (labels[21]);
  }
  
  @Override
  public String getSubtitle()
  {
    return (labels[7]);
  }
  
  @Override
  public String getDescription2()
  {
    return (labels[23]);
  }
  
  @Override
  public boolean isSelectable()
  {
    return (true);
  }
  
  protected JComponent createMainPanel()
  {
    try
    {
      // Create a split pane
      JSplitPane pane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT);
      // The left-hand component is a vertical layout
      LinearLayoutWidget layout = LinearLayoutWidget.vert (0, null);
      pane.setLeftComponent (layout);
      // Create a box to select the JavaSeis input file.
      pathSelector = new FilePickerPanel (true, false, 0, labels[10], this);
      layout.addComponent (pathSelector, 0);
      // Create a tabbed pane
      JTabbedPane tabbedPane = new JTabbedPane();
      layout.addComponent (tabbedPane, 10);
      tabbedPane.addTab (labels[22], createSummaryPanel());
      tabbedPane.addTab (labels[9], new JScrollPane (tracePropertiesTable));
      // Create the 'raw headers' pane
      pane.setRightComponent (createHeaderPanel());
      return (pane);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add (e);
    }
    return (null);
  }

  protected JComponent createHeaderPanel()
  {
    try
    {
      LinearLayoutWidget layout = LinearLayoutWidget.vert (5, null);
      LinearLayoutWidget horizontalLayout = layout.createHorizontal (3, null, 0);

      LinearLayoutWidget layout2 = horizontalLayout.createHorizontal (3, labels[18], 10);
      layout2.addComponent (axis4Label, 0);
      layout2.addComponent (axis4Combo, 4);

      layout2 = horizontalLayout.createHorizontal (3, labels[25], 10);
      layout2.addComponent (axis3Label, 0);
      layout2.addComponent (axis3Combo, 4);

      layout2 = horizontalLayout.createHorizontal (3, labels[3], 10);
      layout2.addComponent (axis2Label, 0);
      layout2.addComponent (axis2Combo, 4);
    
      // Add event listeners to the combo boxes.
      axis4Combo.addItemListener (this);
      axis3Combo.addItemListener (this);
      axis2Combo.addItemListener (this);
        
      layout.addComponent (new JScrollPane (rawHeaderTable), 10);
      return (layout);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add (e);
    }
    return (null);
  }

  
  protected JComponent createSummaryPanel()
  {
    try
    {
      LinearLayoutWidget layout = LinearLayoutWidget.vert (5, null);
      layout.addComponent (new JScrollPane (summaryTable), 10);
      layout.addComponent (new JScrollPane (axisTable), 10);
      return (layout);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add (e);
    }
    return (null);
  }
  
  protected void loadFileInfo()
  {
    try
    {
      // Clear the summary table
      clearSummaryTable();
  
      // Make sure we have a valid JavaSeis data set.
      if (!Seisio.isJavaSeis (pathSelector.getPath()))
        return;
  
      // Now create a Seisio object and get some basic information.
      Seisio seisio = new Seisio (pathSelector.getPath());
        
      
      // Open the data set
      seisio.open ("");
  	
      // Get the grid definition.
      GridDefinition gridDefinition = seisio.getGridDefinition();
  
      // Get the data definition.
      DataDefinition dataDefinition = seisio.getDataDefinition();
  
      // Create a summary table
      long numDims = gridDefinition.getNumDimensions();
      int row;
      Table_Abstract table = new Table_Memory();
      int labelColIdx = table.column_append (labels[31], DataType.Text);
      int valueColIdx = table.column_append (labels[35], DataType.Text);
      if (numDims >= 4)
      {
        row = table.row_increment();
        table.putString (row, labelColIdx, labels[12]);
        table.putString (row, valueColIdx, Long.toString (gridDefinition.getNumVolumesPerHypercube ()));
      }
      row = table.row_increment();
      table.putString (row, labelColIdx, labels[5]);
      table.putString (row, valueColIdx, Long.toString (gridDefinition.getNumFramesPerVolume ()));
      row = table.row_increment();
      table.putString (row, labelColIdx, labels[4]);
      table.putString (row, valueColIdx, Long.toString (gridDefinition.getNumTracesPerFrame ()));
      row = table.row_increment();
      table.putString (row, labelColIdx, labels[14]);
      table.putString (row, valueColIdx, Long.toString (gridDefinition.getNumSamplesPerTrace ()));
      row = table.row_increment();
      table.putString (row, labelColIdx, labels[36]);
      table.putString (row, valueColIdx, Long.toString (gridDefinition.getNumDimensions ()));
      row = table.row_increment();
      table.putString (row, labelColIdx, labels[40]);
      table.putString (row, valueColIdx, dataDefinition.getByteOrderString());
      row = table.row_increment();
      table.putString (row, labelColIdx, labels[30]);
      table.putString (row, valueColIdx, dataDefinition.getDataTypeString());
      row = table.row_increment();
      table.putString (row, labelColIdx, labels[24]);
      table.putString (row, valueColIdx, dataDefinition.getTraceFormatString());
      
      // Set the model.
      summaryTable.setModel (new TableModelAdapter (table));
      
      // Create the axis information table.
      table = new Table_Memory();
      labelColIdx = table.column_append (labels[16], DataType.Text);
      int [] colIdx = new int [(int) numDims];
      for (int dim = 0; dim < (int) numDims; dim++)
      {
        String label = Integer.toString (dim);
        colIdx [dim] = table.column_append (labels[33] + label, DataType.Text);
      }
      row = table.row_increment();
      table.putString (row, labelColIdx, labels[19]);
      for (int dim = 0; dim < (int) numDims; dim++)
        table.putString (row, colIdx [dim], gridDefinition.getAxisDomainString (dim));
      row = table.row_increment();
      table.putString (row, labelColIdx, labels[26]);
      for (int dim = 0; dim < (int) numDims; dim++)
        table.putString (row, colIdx [dim], gridDefinition.getAxisLabelString (dim));
      row = table.row_increment();
      table.putString (row, labelColIdx, labels[37]);
      for (int dim = 0; dim < (int) numDims; dim++)
        table.putString (row, colIdx [dim], gridDefinition.getAxisUnitsString (dim));
      row = table.row_increment();
      table.putString (row, labelColIdx, labels[38]);
      for (int dim = 0; dim < (int) numDims; dim++)
        table.putString (row, colIdx [dim], Long.toString (gridDefinition.getAxisLength (dim)));

      row = table.row_increment();
      table.putString (row, labelColIdx, labels[6]);
      for (int dim = 0; dim < (int) numDims; dim++)
        table.putString (row, colIdx [dim], Long.toString (gridDefinition.getAxisLogicalDelta (dim)));

      row = table.row_increment();
      table.putString (row, labelColIdx, labels[13]);
      for (int dim = 0; dim < (int) numDims; dim++)
        table.putString (row, colIdx [dim], Long.toString (gridDefinition.getAxisLogicalOrigin (dim)));

      row = table.row_increment();
      table.putString (row, labelColIdx, labels[39]);
      for (int dim = 0; dim < (int) numDims; dim++)
        table.putString (row, colIdx [dim], Double.toString (gridDefinition.getAxisPhysicalDelta (dim)));
      
      row = table.row_increment();
      table.putString (row, labelColIdx, labels[0]);
      for (int dim = 0; dim < (int) numDims; dim++)
        table.putString (row, colIdx [dim], Double.toString (gridDefinition.getAxisPhysicalOrigin (dim)));

 
      // Set the model.
      axisTable.setModel (new TableModelAdapter (table));
      ignoreItemEvents = true;
      axis4Combo.removeAllItems();
      axis3Combo.removeAllItems();
      axis2Combo.removeAllItems();
        
      // Set the combo box to go with the number of dimensions.
      if (numDims < 5)
      {
        axis4Label.setText (labels[32]);
        axis4Combo.setEnabled (false);
      }
      else
      {
        AxisDefinition axisDefinition = gridDefinition.getAxis (4);
        for (long n = 0; n < axisDefinition.getLength (); n++)
        {
          long logicalValue = axisDefinition.getLogicalOrigin () + n * axisDefinition.getLogicalDelta ();
          double physicalValue = axisDefinition.getPhysicalOrigin () + n * axisDefinition.getPhysicalDelta ();
          String name = String.format (labels[11], (int) logicalValue, (float) physicalValue);
          axis4Combo.addItem (name);
        }
        axis4Combo.setSelectedIndex (0);
        axis4Label.setText (gridDefinition.getAxisLabelString (4));
        axis4Combo.setEnabled (true);
      }
        
      if (numDims < 4)
      {
        axis3Label.setText (labels[17]);
        axis3Combo.setEnabled (false);
      }
      else
      {
        AxisDefinition axisDefinition = gridDefinition.getAxis (3);
        for (long n = 0; n < axisDefinition.getLength (); n++)
        {
          long logicalValue = axisDefinition.getLogicalOrigin () + n * axisDefinition.getLogicalDelta ();
          double physicalValue = axisDefinition.getPhysicalOrigin () + n * axisDefinition.getPhysicalDelta ();
          String name = String.format (labels[29], (int) logicalValue, (float) physicalValue);
          axis3Combo.addItem (name);
        }
        axis3Combo.setSelectedIndex (0);
        axis3Label.setText (gridDefinition.getAxisLabelString (3));
        axis3Combo.setEnabled (true);
      }

        
      if (numDims < 3)
      {
        axis2Label.setText (labels[17]);
        axis2Combo.setEnabled (false);
      }
      else
      {
        AxisDefinition axisDefinition = gridDefinition.getAxis (2);
        for (long n = 0; n < axisDefinition.getLength (); n++)
        {
          long logicalValue = axisDefinition.getLogicalOrigin () + n * axisDefinition.getLogicalDelta ();
          double physicalValue = axisDefinition.getPhysicalOrigin () + n * axisDefinition.getPhysicalDelta ();
          String name = String.format (labels[29], (int) logicalValue, (float) physicalValue);
          axis2Combo.addItem (name);
        }
        axis2Combo.setSelectedIndex (0);
        axis2Label.setText (gridDefinition.getAxisLabelString (2));
        axis2Combo.setEnabled (true);
      }

      ignoreItemEvents = false;
  
      // Create a table of seismic properties
      TraceProperties traceProperties = seisio.getTraceProperties ();
      PropertyDescription[] properties = traceProperties.getTraceProperties();
      table = new Table_Memory ();
      labelColIdx = table.column_append (labels[1], DataType.Text);
      int descriptionColIdx = table.column_append (labels[28], DataType.Text);
      int formatColIdx = table.column_append (labels[2], DataType.Text);
      int fsColIdx = table.column_append (labels[15], DataType.Text);
      int offsetColIdx = table.column_append (labels[20], DataType.Text);
      for (int n = 0; n < properties.length; n++)
      {
        row = table.row_increment ();
        table.putInt (row, labelColIdx, properties [n].getCount());
        table.putString (row, descriptionColIdx, properties [n].getDescription());
        table.putString (row, formatColIdx, properties [n].getFormatString());
        table.putString (row, fsColIdx, properties [n].getLabel());
        table.putInt (row, offsetColIdx, properties [n].getOffset());
      }

      
      // Set the model.
      tracePropertiesTable.setModel (new TableModelAdapter (table));
      seisio.close();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add (e);
    }
  }


  protected void loadRawHeaders()
  {
    try
    {
      rawHeaderTable.setModel (new DefaultTableModel());
      seisWrapper.setJavaSeisPath (pathSelector.getPath());
      if (!seisWrapper.valid())
        return;
      if (seisWrapper.numDimensions() == 5)
      {
        int volume = axis4Combo.getSelectedIndex();
        int frame = axis3Combo.getSelectedIndex();
        int trace = axis2Combo.getSelectedIndex();
        seisWrapper.load_Cube_Volume_Frame (volume, frame, trace);
        rawHeaderTable.setModel (new TableModelAdapter (seisWrapper.rawHeaderTable()));
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add (e);
    }
}

  @Override
  public void itemStateChanged (ItemEvent e)
  {
    try
    {
      if (ignoreItemEvents)
        return;
      loadRawHeaders();
    }
    catch (Exception e2)
    {
      ExceptionMonitor.add (e2);
    } 
  }

  protected void clearSummaryTable()
  {
    try
    {
      summaryTable.setModel (new DefaultTableModel());
    }
    catch (Exception e)
    {
      ExceptionMonitor.add (e);
    }
  }
  
  public void handleGenericObjectListener (Object sender, Object data)
  {
    try
    {
      if (sender != pathSelector)
        return;
      loadFileInfo();
      loadRawHeaders();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add (e);
    } 
  }

  private static boolean strictMode;

  public static void setStrictMode (boolean strictMode)
  {
    JavaSeisInfoPane.strictMode = strictMode;
  }

  public static boolean isStrictMode ()
  {
    return strictMode;
  }

  public static boolean isLenient ()
  {
    return (!isStrictMode ());
  }

  private static final String [] labels;

  // Decode the label strings: two encoded blocks of length-prefixed chunks.
  static
  {
    String[] decoded = new String [41];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    setStrictMode (false);
    char chunkLength = '\u000e';
    int pos = -1;
    int seed = 101;
    boolean lastBlock = false;
    if (encoded.isEmpty()) { java.util.Arrays.fill (decoded, ""); labels = decoded; } else
    while (true)
    {
      pos++;
      char[] chars = encoded.substring (pos, pos + chunkLength).toCharArray();
      for (int n = 0; n < chars.length; n++)
      {
        int key;
        switch (n % 7)
        {
        case 0:
          key = 28;
          break;
        case 1:
          key = 77;
          break;
        case 2:
          key = 69;
          break;
        case 3:
          key = 41;
          break;
        case 4:
          key = 13;
          break;
        case 5:
          key = 30;
          break;
        default:
          key = 28;
          break;
        }
        chars[n] = (char) (chars[n] ^ (seed ^ key));
      }
      decoded[count++] = new String (chars).intern();
      if ((pos += chunkLength) < encodedLength)
      {
        chunkLength = encoded.charAt (pos);
        continue;
      }
      if (lastBlock)
      {
        labels = decoded;
        break;
      }
      encoded = "";
      encodedLength = "".length();
      chunkLength = '\r';
      pos = -1;
      seed = 59;
      lastBlock = true;
    }
  }
  
}
