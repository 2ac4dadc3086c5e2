package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionState;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class EnvelopeFilter extends EnsembleWorker_Base implements IParameterWidgetListener {
  
  // data shared among internal functions
  protected Ensemble        ensemble = null;                                // current ensemble
  protected FFT_1D_Wrapper  fft = new FFT_1D_Wrapper(512);                  // FFT helper
  protected float[]         envelope = null;                                // current trace buffer

  // widget references
  protected LinearLayoutWidget editorLayout;

  // encoded string table
  private static final String[] strings;

  static
  {
    String[] decoded = new String[6];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0005';
    int position = -1;
    int key = 61;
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
      chunkLength = '\u0006';
      position = -1;
      key = 18;
      secondBlock = true;
    }
    strings = decoded;
  }

  // per-position mask used by the string table decoder
  private static int mask(int index)
  {
    switch (index % 7) {
    case 0: return 77;
    case 1: return 29;
    case 2: return 29;
    case 3: return 1;
    case 4: return 82;
    case 5: return 91;
    default: return 46; }
  }

  public EnvelopeFilter()
  {
    try
    {
      name = strings[5];
      category = strings[2];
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
  public String uniqueID()  { return strings[1]; }
  
  ///////////////////////////////////////////////////////////////////////////////
  //
  // IParameterWidgetListener methods
  //

  @Override
  public void handleParameterWidgetChanged(Object source)
  {
    // do nothing - envelope calculations do not take any user parameters
  }  
  
  ///////////////////////////////////////////////////////////////////////////////
  //
  // EnsembleWorker_Base overrides
  //

  @Override
  public void getParametersFromWidget()
  {
    // do nothing - envelope calculations do not take any user parameters
    if (editorLayout == null) return;
  }
  
  @Override
  public boolean hasEditorWidget()
  {
    // do nothing - envelope calculations do not take any user parameters - no need for a special window
    return false;
  }
  
  @Override
  public JComponent editorWidget() throws Exception
  {
    try
    {
      if (editorLayout == null)
      {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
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
  public void reloadEditorWidgetFromParams() { }
  
  @Override
  protected void work(Ensemble ensemble) throws Exception 
  {
    // work on each current trace in ensemble - skipping traces without data
    EnsembleTrace trace;
    FloatArrayWrapper data;

    // shared flags; a non-null value stops processing
    RefractionState[] flags = FilterFlags.get();
    try
    {
      this.ensemble = ensemble;
      for (int t = 0; t < ensemble.traceCount(); ++t)
      {
        trace = ensemble.trace(t);
        if (flags != null)
          break;
        if (!trace.hasData())
          continue;
        
        data = trace.data();

        // fft-envelope it in place
        if (envelope == null)
          envelope = new float[data.length()];
        if (envelope.length != data.length())
          envelope = new float[data.length()];
        data.copyToArray(envelope);
        fft.envelope(envelope);
        data.insertArray(envelope, envelope.length);
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      valid = false;
      errorMessage = e.getMessage();
    }

    if (RefractionState.current() != null)
      FilterFlags.set(new RefractionState[5]);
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
    case 0: return strings[3];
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
