package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class SpikeRemovalFilter extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
  
  // data shared among internal functions
  protected Ensemble        ensemble = null;                                // current ensemble
  protected float[]         buffer = null;                                  // current ensemble trace buffer
  protected FFT_1D_Wrapper  fft = new FFT_1D_Wrapper(32);                   // FFT helper

  // widget references
  protected LinearLayoutWidget editorLayout;
  protected JTextField      thresholdField;

  // encoded string table
  private static final String[] strings;

  static
  {
    String[] decoded = new String[10];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0005';
    int position = -1;
    int key = 38;
    boolean secondBlock = false;
    while (!packed.isEmpty())
    {
      ++position;
      char[] chunk = packed.substring(position, position + chunkLength).toCharArray();
      for (int k = 0; k < chunk.length; ++k)
        chunk[k] = (char)(chunk[k] ^ (key ^ mask(k)));
      decoded[count++] = new String(chunk).intern();
      position += chunkLength;
      if (position < packedLength)
      {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (secondBlock)
        break;
      // switch to the second packed block
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0017';
      position = -1;
      key = 58;
      secondBlock = true;
    }
    strings = decoded;
  }

  // per-position mask used by the string table decoder
  private static int mask(int index)
  {
    switch (index % 7) {
    case 0: return 13;
    case 1: return 42;
    case 2: return 15;
    case 3: return 57;
    case 4: return 91;
    case 5: return 90;
    default: return 30; }
  }

  public SpikeRemovalFilter()
  {
    try
    {
      name = strings[2];
      category = strings[8];
      description = strings[4];
      enabled = true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // getters for basic info
  //
  
  @Override
  public String uniqueID()  { return strings[7]; }
  
  ///////////////////////////////////////////////////////////////////////////////
  //
  // IParameterWidgetListener methods
  //

  @Override
  public void handleParameterWidgetChanged(Object source)
  {
    try 
    {
      applyThreshold(true);
    }
    catch (Exception e) 
    { 
      ExceptionMonitor.add(e); 
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // actionPerformed() override
  //

  @Override
  public void actionPerformed(ActionEvent event) 
  {
    try
    {
      applyThreshold(true);
    }
    catch (Exception e) 
    { 
      ExceptionMonitor.add(e); 
    }
  }
    
  ///////////////////////////////////////////////////////////////////////////////
  //
  // local functions
  //
  
  protected void applyThreshold(boolean broadcast)
  {
    try
    {
      // ensure exists
      if (editorLayout == null)
        return;
      
      // extract threshold value
      double result = Tools_Widget.extractDouble(thresholdField, 20, 10, 200);

      // set param to match
      parameters.double_put(strings[9], (float)result);

      // are we broadcasting the change?
      if (broadcast)
        broadcast(this, strings[1]);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////////
  //
  // EnsembleWorker_Base overrides
  //

  @Override
  public void getParametersFromWidget()
  {
    try
    {
      if (editorLayout == null)
        return;
      applyThreshold(false);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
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
      if (editorLayout == null)
      {
        // create layout
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        
        float value = (float)parameters.double_get(strings[6], 20);
        
        thresholdField = new JTextField(Float.toString(value));
        thresholdField.addActionListener(this);

        editorLayout.addComponent(new JLabel(strings[3]), 0);
        editorLayout.addComponent(thresholdField, 0);
        editorLayout.addStretch(10);              
      }
      
      return editorLayout;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      throw e;
    }
  }
  
  @Override
  protected void work(Ensemble ensemble) throws Exception 
  {
    // work on each current trace in ensemble
    EnsembleTrace trace;
    FloatArrayWrapper data;

    // shared flags; a non-null value stops processing
    RefractionState[] flags = FilterFlags.get();
    try
    {
      this.ensemble = ensemble;
      float threshold = (float)parameters.double_get(strings[6], 20);
      for (int t = 0; t < ensemble.traceCount(); ++t)
      {
        trace = ensemble.trace(t);
        if (flags != null)
          break;
        if (!trace.hasData())
          continue;
        
        data = trace.data();

        // filter it in place
        if (buffer == null)
          buffer = new float[data.length()];
        if (buffer.length != data.length())
          buffer = new float[data.length()];
        data.copyToArray(buffer);
        fft.removeFrequencySpikes(buffer, threshold);
        data.insertArray(buffer, buffer.length);
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      valid = false;
      errorMessage = e.getMessage();
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////////
  //
  // output methods
  //

  @Override
  public int outputCount()  { return 1; }
 
  @Override
  public boolean outputValid(int index) throws Exception {
    switch (index) {
    case 0: return (ensemble != null); 
    default: return false; }
  }
  
  @Override
  public String outputName(int index) throws Exception {
    switch (index) {
    case 0: return strings[5];
    default: return strings[0]; }
  }
  
  @Override
  public Ensemble output(int index) throws Exception
  {
    switch (index) {
    case 0: return ensemble; 
    default: return null; }
  }
}
