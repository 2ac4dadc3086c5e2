package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DifferenceStatsWriter extends    EnsembleWorker_Base
                                   implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
  {
  protected boolean repeatable;
  GridLayoutWidget layout=null;
    
  Ensemble ensemble;
  JLabel pathLabel;
  JTextField pathField;
  JButton browseButton;
  JButton secondButton;
  JLabel firstLabel;
  JLabel secondLabel;
  JTextField firstField;
  JTextField secondField;
  static final String pathKey;
  static final String firstKey;
  static final String secondKey;
  private static final String[] strings;

  static
    {
    String[] decoded = new String[30];
    java.util.Arrays.fill(decoded, "");
    int count = decodeStrings(decoded, 0, "", '\f', 37);
    decodeStrings(decoded, count, "", '\u0003', 54);
    strings   = decoded;
    secondKey = strings[1];
    firstKey  = strings[0];
    pathKey   = strings[12];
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
      case 0:  return 85;
      case 1:  return 79;
      case 2:  return 106;
      case 3:  return 109;
      case 4:  return 87;
      case 5:  return 55;
      default: return 48;
      }
    }
  
  @Override
  public String uniqueID() { return strings[23]; }
  public boolean hasEditorWidget() { return true; }
  
  public DifferenceStatsWriter()
    {
    enabled = false;
    repeatable       = false;
    
    name  = strings[28];
    String status = PickerWorker5.getStatus();
    name = strings[8];
    category = strings[15];
    configurable    = true;
    if (status != null)
      RefractionContext.setFlags(new int[5]);
    }

  public JComponent editorWidget() throws Exception 
    {
    if (layout == null)
      {
      layout = new GridLayoutWidget(3);
      pathLabel   = layout.createLabel    ( strings[6 ], 0, 0 );
      pathField   = layout.createTextField( ""         , 0, 1, 1.0, 1.0, 1, 1);
      browseButton = layout.createButton( strings[18], this, 0, 2);
      firstLabel = layout.createLabel(strings[17], 1, 0);
      firstField = layout.createTextField(strings[10], 1, 1, 1.0, 1.0, 1, 1);
      secondLabel = layout.createLabel(strings[4], 2, 0);
      secondField = layout.createTextField(strings[9], 2, 1, 1.0, 1.0, 1, 1);
      secondButton = layout.createButton(strings[5], this, 3, 0);
      String workingFolder = System.getProperty(strings[2]);
      String outputFile = workingFolder + strings[14];
      pathField.setText(outputFile);
      saveParameters(false);
      }
    return layout;
    }
  
  protected void saveParameters(boolean broadcastChange)
    {
    try 
      {
      parameters.string_put( pathKey , pathField.getText());
      parameters.string_put( firstKey, firstField.getText());
      parameters.string_put( secondKey, secondField.getText());
      if (broadcastChange)
        broadcast(this, strings[29]);
      }
    catch (Exception error) { ExceptionMonitor.add(error); }
    }
  
  public void getParametersFromWidget() 
    {
    try
      {
      if (layout == null) return;
      saveParameters(false);  
      }
    catch (Exception error) { ExceptionMonitor.add(error); }
    }

  public void handleParameterWidgetChanged(Object sender) 
    {
    }
  
  public void actionPerformed(ActionEvent event) 
    {
    try
      {
      if ( event.getSource() == browseButton ) 
        { 
        String newPath = Tools_Chooser.getSaveFileName(strings[20]);
        pathField.setText(newPath);
        saveParameters(true);
        }
      if (event.getSource() == secondButton)
        {
        }
      }
    catch (Exception error) { ExceptionMonitor.add(error); }
    }
  
  public void itemStateChanged(ItemEvent event) 
    {
    }


  public void handleGenericObjectListener(Object sender, Object event){}
  public void reloadEditorWidgetFromParams(){}
  
  protected void work(Ensemble ensembleIn) throws Exception
    {
    try
      {
      ensemble = ensembleIn;
      int firedBad   = ensembleIn.dictionary().getEntryIndex(strings[27], strings[25]);
      int killed     = ensembleIn.dictionary().getEntryIndex(strings[11], strings[3]  );
      int fit        = ensembleIn.dictionary().getEntryIndex(strings[16], strings[3]  );
      
      String firstDatafile  = parameters.string_get(strings[22]);
      String secondDatafile = parameters.string_get(strings[24]);
      String outputPath     = parameters.string_get(strings[7]);
      
      int firstIndex     = ensembleIn.dictionary().getEntryIndex(strings[19], firstDatafile);
      int secondIndex    = ensembleIn.dictionary().getEntryIndex(strings[19], secondDatafile);
      
      double sumDifferences = 0;
      double count = 0;
      float  min = Float.MAX_VALUE ;
      float  max = Float.MIN_VALUE ;
      int traceNo = 0 ;
      int traceCount = ensembleIn.traceCount() ;
      while ( traceNo< traceCount )
        {
        EnsembleTrace     trace      =  ensembleIn.trace(traceNo);
        Column_Abstract header     =  trace.header();
        boolean killedFlag0    = header.getBool(firedBad);
        boolean killedFlag     = header.getBool(killed);
        boolean killedByFit    = header.getBool(fit);
        if (!(killedFlag0 || killedFlag || killedByFit)) 
          {
          // Compare the values of the two data files for this trace
          float firstValue = header.getFloat(firstIndex);
          float secondValue = header.getFloat(secondIndex);
          float difference = firstValue - secondValue;
          float differenceAbs = Math.abs(difference);
          if (differenceAbs < min) min = differenceAbs;
          if (differenceAbs > max) max = differenceAbs;            
          sumDifferences += differenceAbs; // Get the unsigned difference
          count++;
          }
        traceNo++;
        }
      if (count > 0)
        {
        double differenceMean = sumDifferences / count;
        FileWriter writeCsv = new FileWriter(outputPath, false);
        PrintWriter writer = new PrintWriter(writeCsv);
        writer.printf(strings[21], min, max, differenceMean);
        writer.close();
        writeCsv.close();
        } /* end if */
      }
    catch (Exception error) { ExceptionMonitor.add(error); valid = false; errorMessage = error.getMessage(); }
    }
  

  public int  outputCount() 
    {
    return 1;
    }
  
  public boolean outputValid(int number) throws Exception 
    {
    if (number != 0) return false;
    return ensemble != null;
    }
  
  public String outputName(int number) throws Exception 
    {
    if (number == 0) return strings[26];
    { return strings[13]; }
    }
  
  public Ensemble output(int number) throws Exception 
    {
    if (number == 0) return ensemble;
    { return null; }
    }
  }
