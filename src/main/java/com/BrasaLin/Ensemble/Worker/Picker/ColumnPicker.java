package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ColumnPicker extends EnsembleWorker_Base
                          implements IParameterWidgetListener, ActionListener
  {
  protected Ensemble                                   ensemble     = null         ;
  protected LinearLayoutWidget                         layout                      ;
  protected JList                                      columnList                  ;
  protected JComboBox                                  columnCombo                 ;
  protected JTextField                                 valueField                  ;
  protected JButton                                    refreshButton               ;
  protected JButton                                    applyButton                 ;
  protected ArrayList<String>                          columns                     ;
  private static final String[]                        strings                     ;

  static
    {
    String[] decoded = new String[16];
    java.util.Arrays.fill(decoded, "");
    int count = decodeStrings(decoded, 0, "", '\u000b', 125);
    decodeStrings(decoded, count, "", '\f', 51);
    strings = decoded;
    }

  // Decodes length-prefixed, XOR-masked chunks of data into target, starting at index count
  private static int decodeStrings(String[] target, int count, String data, int firstLength, int key)
    {
    int position = 0;
    int length   = firstLength;
    if (data.isEmpty()) return count;
    while (true)
      {
      char[] chars = data.substring(position, position + length).toCharArray();
      for (int i = 0; i < chars.length; i++)
        chars[i] = (char) (chars[i] ^ (key ^ maskFor(i)));
      target[count++] = new String(chars).intern();
      position += length;
      if (position >= data.length()) return count;
      length = data.charAt(position);
      position++;
      }
    }

  private static int maskFor(int index)
    {
    switch (index % 7)
      {
      case 0:  return 5;
      case 1:  return 79;
      case 2:  return 127;
      case 3:  return 49;
      case 4:  return 90;
      case 5:  return 70;
      default: return 39;
      }
    }
  
  @Override
  public String uniqueID() { return strings[15]; }
  
  public ColumnPicker()
    {
    try
      {
      name  = strings[ 1];
      name = strings[14];
      category = strings[ 6];
      configurable    = true;
      }
    catch (Exception error) { ExceptionMonitor.add(error); }
    } /* end constructor */

  @Override
  public void handleParameterWidgetChanged(Object sender) 
    {
    try
      {
      applySelection(true);
      }
    catch (Exception error) { ExceptionMonitor.add(error); }
    }
  
  @Override
  public void actionPerformed(ActionEvent actionEvent) 
    {
    try
      {
      if ( actionEvent.getSource() == applyButton   ) { applySelection(true);  return; }
      if ( actionEvent.getSource() == refreshButton ) { reloadColumns();       return; }
      if ( actionEvent.getSource() == valueField    )   applySelection(true);
      }
    catch (Exception error) { ExceptionMonitor.add(error); }
    }
  
  protected void applySelection(boolean broadcastChange)
    {
    try
      {
      if (layout == null) return;
      
      double value = Tools_Widget.extractDouble(valueField, 12.0, 6.0, 1000.0);
      parameters.double_put(strings[0], value);
      
      String selection = columnCombo.getSelectedItem().toString();
      parameters.string_put(strings[3], selection);

      parameters.stringList_put(strings[9], new ArrayList<String>(columnList.getSelectedValuesList()));
      if (broadcastChange)
        broadcast(this, strings[13]);
      }
    catch (Exception error) { ExceptionMonitor.add(error); }
    }
  
  @Override
  public void getParametersFromWidget() 
    {
    try
      {
      if (layout == null) return;
      applySelection(false);
      }
    catch (Exception error) { ExceptionMonitor.add(error); }
    }

  @Override
  public boolean hasEditorWidget() 
    {
    return true;
    }

  @Override
  public JComponent editorWidget() throws Exception 
    {
    try
      {
      if (layout == null)
        {
        layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
        int row = 0;
        refreshButton = grid.createButton(strings[12], this, row++, 1);
    
        { // Create a value edit control
        double value   = parameters.double_get(strings[5], 10.0);
        valueField = new JTextField(Double.toString(value));
        valueField.addActionListener(this);
        grid.addSimple(row++, new JLabel(strings[2]), valueField);
        }
        
        { // Create a column pick list

        columnCombo = new JComboBox();
        grid.addSimple(row++, new JLabel(strings[4]), columnCombo);


        layout.createGapLabel(20);
        layout.createLabel(strings[9], 2, 0);
        columnList = new JList();
        columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane pane = new JScrollPane(columnList);
        layout.addComponent(pane, 10);
        applyButton = layout.createButton(strings[8], this, 0);
        }
        layout.addStretch(10);
        reloadColumns();
        }
      return layout;
      }
    catch (Exception error) { ExceptionMonitor.add(error); throw error; }
    }

  protected void reloadColumns()
    {
    try
      {
      RefractionContext context = RefractionContext.getInstance();
      columns = context.getTraceTableWrapper().traceTable().columns(strings[11]);
      columnCombo.removeAllItems();
      columnList.removeAll();
      columnList.setListData(columns.toArray());
      for (String columnName: columns)
        {
        columnCombo.addItem(columnName);
        }
      }
    catch (Exception error) { ExceptionMonitor.add(error); }
    }
  
  protected void work(Ensemble ensembleIn) throws Exception
    {
    try
      {
      ensemble = ensembleIn;
      }
    catch (Exception error) { ExceptionMonitor.add(error); throw error; }
    }

  @Override
  public int  outputCount() 
    {
    return 1;
    }
  
  @Override
  public boolean outputValid(int number) throws Exception 
    {
    if (number != 0) return false;
    return ensemble != null;
    }
  
  @Override
  public String outputName(int number) throws Exception 
    {
    if (number == 0) return strings[7];
    { return strings[10]; }
    }
  
  @Override
  public Ensemble output(int number) throws Exception 
    {
    if (number == 0) return ensemble;
    { return null; }
    }

  public void reloadEditorWidgetFromParams() 
    {
    }
  }
