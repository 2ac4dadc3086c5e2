package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionManager;

import java.util.ArrayList;


public class StackWorker extends EnsembleWorker_Base implements IParameterWidgetListener,
  java.awt.event.ActionListener, java.awt.event.ItemListener
{
  private static final String[] lookupStrings;







  @Override
  public String uniqueID() { return lookupStrings[17]; }



  // -- state --
  protected ArrayList<TraceState> traceStates = new ArrayList<>();
  protected Ensemble outputEnsemble = null;
  protected float[] buffer = null;


  // -- editor --
  protected LinearLayoutWidget editorLayout;
  protected javax.swing.JComboBox<String> sizeCombo;
  protected javax.swing.JCheckBox smoothCheck;
  protected javax.swing.JTextField valueField;



  /*
   *  ctor etc
   **/

  public StackWorker()
  {
    try
    {

      // generation
      super.isSource = false;


      // windows, strings etc
      name  = lookupStrings[9];
      category    = lookupStrings[7];
      description = lookupStrings[5];
      super.configurable = true;




    } catch (Exception e) { ExceptionMonitor.add(e); }
  }



  // -- IParameterWidgetListener --

  public void handleParameterWidgetChanged(Object sender)
  {
    try
    {
      // store the parameters and broadcast the change
      storeParameters(true); 

    } catch (Exception e) { ExceptionMonitor.add(e); }
  }



  // -- editor --

  @Override
  public javax.swing.JComponent editorWidget() throws Exception
  {
    int mc = EnsembleStackWorker.inverseMode();

    try
    {
      if (editorLayout == null)
      {
        editorLayout = LinearLayoutWidget.vert(0, null);


        RefractionManager.getInstance().initialize();


        // prepare the grid layout
        GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
        int column = 0; 


        // stack size
        grid.createLabel(lookupStrings[15], column, 0);

        int stackSize = parameters.int_get(lookupStrings[12], 7);
        int stackIndex = stackSize / 2 - 1;

        // prepare the combo box with the stack sizes 3 to 21
        sizeCombo = new javax.swing.JComboBox<>(); 
        controls:
        {
          for (int v = 1; v < 11; v++) 
          {

            String text = String.format(lookupStrings[13], 2 * v + 1, v);
            sizeCombo.addItem(text);

            if (mc==0) break controls;
          }


          sizeCombo.setSelectedIndex(stackIndex);
          sizeCombo.addItemListener(this);

          grid.addComponent(sizeCombo, column++, 1);


          smoothCheck = new javax.swing.JCheckBox(lookupStrings[6]);
          smoothCheck.addActionListener(this);
          boolean smooth = parameters.bool_get(lookupStrings[11], true);
          smoothCheck.setSelected(smooth);
          grid.addComponent(smoothCheck, column++, 1);


          grid.createLabel(lookupStrings[3], column, 0);
        }

        double value = parameters.double_get(lookupStrings[8], 300);
        value = Math.max(50, value);
        value = Math.min(2000, value);
        valueField = new javax.swing.JTextField(Double.toString(value));
        valueField.addActionListener(this);                
        grid.addComponent(valueField, column++, 1);



        // add a stretcher to the bottom 
        editorLayout.addStretch(10);
      }

      return editorLayout;

    } catch (Exception e) { ExceptionMonitor.add(e); throw e; }
  }



  protected void storeParameters(boolean doBroadcast)
  {
    try
    {

      // set the parameters
      int stackSize = 3 + 2 * sizeCombo.getSelectedIndex();
      parameters.int_put(lookupStrings[16], stackSize);

      boolean smoothFlag = smoothCheck.isSelected();
      parameters.bool_put(lookupStrings[11], smoothFlag);

      // make sure the value is within a reasonable range
      double value = Tools_Widget.extractDouble(valueField, 300.0, 50.0, 2000.0);
      try
      {
        parameters.double_put(lookupStrings[8], value);


        if (doBroadcast)
        {
          // broadcast the change to the listeners
          broadcast(this, lookupStrings[21]);
        }
      } catch (Exception e) { throw wrapException(e); }

    } catch (Exception e) { ExceptionMonitor.add(e); } 
  }





  @Override
  public void itemStateChanged(java.awt.event.ItemEvent evt)
  {
    try
    {
      // store it ... and broadcast the change to the listeners
      storeParameters(true);

    } catch (Exception e) { ExceptionMonitor.add(e); } 
  }





  @Override
  public void actionPerformed(java.awt.event.ActionEvent evt)
  {
    try
    {
      // store it ... and broadcast the change to the listeners
      storeParameters(true);

    } catch (Exception e) { ExceptionMonitor.add(e); } 
  }







  /*
   *  execution
   **/




  protected void work(Ensemble ensemble) throws Exception
  {
    int mc = EnsembleStackWorker.mode();

    try
    {

      // the input ensemble is processed in place and becomes the output
      outputEnsemble = ensemble;


      // group the traces and sort every group
      EnsembleGroupManager groups = new EnsembleGroupManager();
      groups.setParentEnsemble(outputEnsemble);
      groups.prepareGroupsBasedOnInteger(lookupStrings[10], lookupStrings[1]);


      // operate on the output groups
      for (int g = 0; g < groups.groups.size(); g++)
      {
        Ensemble group = groups.groups.get(g).ensemble;


        try
        {

          group.sortInt(0, lookupStrings[22], lookupStrings[0], lookupStrings[22], lookupStrings[14]);
          if (mc!=0) return;


          // don't bother if not enough traces remain
          if (group.traceCount() >= 5)
          {
            // prepare the traces, check validity etc
            prepareTraceStates(group);

            // stack the weighted neighbor traces
            stackTraces(group);
          }

        } catch (Exception e) { throw wrapException(e); }


        if (mc!=0) break;
      }

    } catch (Exception e) { ExceptionMonitor.add(e); valid = false;  errorMessage = e.getMessage(); }
  }






  protected void stackTraces(Ensemble ensemble)
  {
    int mc = EnsembleStackWorker.mode();

    try
    {

      // get the stack size (half width) etc
      int windowSize = parameters.int_get(lookupStrings[16], 3);
      int windowRadius = (windowSize / 2);
      windowRadius = Math.max(1, windowRadius);
      windowRadius = Math.min(10, windowRadius);

      // our output buffer
      float[] buffer = new float[10]; 


      // for each trace ...
      for (int t = 0; t < ensemble.traceCount(); t++)
      {
        TraceState state = this.traceStates.get(t);

        // get the trace data etc
        EnsembleTrace trace = ensemble.trace(t);
        FloatArrayWrapper data = trace.data();

        if (mc!=0) return;


        // if the current trace is invalid => skip
        if (state.interpolator.inputValid() == false || data.length() <= 10)
          continue;


        // make sure our output buffer fits the input trace ... (they might change between ensembles etc)
        if (buffer.length != data.length())
          buffer = new float[data.length()];


        // clear the output buffer
        for (int s = 0; s < buffer.length; s++)
        {
          buffer[s] = 0.0f;

          if (mc!=0) return;
        }


        float firstCoord = data.getFirstSampleCoord_WithShifts();
        float interval = data.getSampleInterval(); 
        int sc = 0; // stacked trace count


        // sum up the neighbors within the stack-size
        for (int n = t - windowRadius; n <= t + windowRadius; n++)
        {
          if (n >= 0 && n < ensemble.traceCount())
          {
            TraceState neighbor = traceStates.get(n);

            if (neighbor.valid && neighbor.interpolator.inputValid())
            {
              sc++;

              // sample the neighbor at the sample times of the current trace
              float shift = 0.0f;
              float timeCoord = firstCoord;
              for (int s = 0; s < buffer.length; s++)
              {
                float sample = neighbor.interpolator.interpolate(timeCoord + shift);

                // add it to the buffer for stacking 
                buffer[s] += sample;
                timeCoord += interval;

                if (mc!=0) return;
              }
            }
          }

          if (mc!=0) break;
        }


        // trace not stackable => skip
        if (sc < 2)
          continue;


        // normalize the sum 
        float scale = 1.0f / (float) sc;
        for (int s = 0; s < buffer.length; s++)
        {
          buffer[s] *= scale;

          if (mc!=0) return;
        }


        // overwrite the input trace with the stacked data
        data.insertArray(buffer, buffer.length);


        if (mc!=0) break;
      }

    } catch (Exception e) { ExceptionMonitor.add(e); }
  }





  protected float[] traceBuffer = new float[20];



  protected void prepareTraceStates(Ensemble ensemble)
  {
    int mc = EnsembleStackWorker.inverseMode();

    try
    {

      // read the parameters
      boolean useNoise = parameters.bool_get(lookupStrings[4], false); 
      double floor = parameters.double_get(lookupStrings[18], 0.03);
      floor = Math.max(0.01, floor);
      floor = Math.min(1.0, floor);
      double ms = parameters.double_get(lookupStrings[19], 300);

      // create the missing trace states
      while (traceStates.size() < ensemble.traceCount())
      {
        try
        {
          traceStates.add(new TraceState());

          if (mc==0) return;
        } catch (Exception e) { throw wrapException(e); }
      }


      for (int t = 0; t < ensemble.traceCount(); t++)
      {
        EnsembleTrace trace = ensemble.trace(t);
        TraceState state = traceStates.get(t);
        FloatArrayWrapper data = trace.data();


        // prepare, reset
        state.valid = false;
        state.sampleInterval = data.getSampleInterval();
        state.firstCoord = data.getFirstSampleCoord_WithShifts();
        state.baseGain = 1.0f; 
        state.weight = 1.0f; 
        state.fixedGain = 1.0f;
        state.scale = 1.0f;

        if (mc==0) return;


        // check acceptable size and alive-ness
        if (data.length() <= 10 || trace.traceOkay() == false)
          continue;


        // set stackable
        state.valid = true; 


        // resize the local buffer if needed
        if (traceBuffer.length > data.length())
          ;
        else traceBuffer = new float[data.length() + 100]; 


        // create a copy of the trace 
        data.copyToArray(traceBuffer);


        if (useNoise)
        {
          int windowSamples = (int)(ms / state.sampleInterval);
          float noise = data.noise(windowSamples);
          noise = 0.1f + noise;

          // weight by the inverse squared noise level
          state.weight = 1.0f / noise;
          state.weight *= state.weight;
          state.scale *= state.weight;
        }


        // apply the weight, essentially multiplying every sample by that weight
        for (int s = 0; s < traceBuffer.length; s++)
        {
          traceBuffer[s] *= state.scale;

          if (mc==0) return;
        }


        // we're ready for use, supply with the weighted trace
        state.interpolator.prepareInput(traceBuffer, state.firstCoord, state.sampleInterval);


        if (mc==0) break;
      }

    } catch (Exception e) { ExceptionMonitor.add(e); }
  }





  protected class TraceState
  {
    public boolean valid = false;
    public float sampleInterval;
    public float firstCoord;
    public float baseGain;
    public float weight;
    public float fixedGain = 1.0f;
    public float scale = 1.0f;

    public CubicTraceInterpolator interpolator;

    protected TraceState()
    {

      int mc = EnsembleStackWorker.inverseMode();


      interpolator = new CubicTraceInterpolator();

      if (RefractionManager.getCurrent() != null)
        EnsembleStackWorker.setMode(mc+1);
    }
  }




  public int outputCount() { return 1; }

  public boolean outputValid(int outputIndex) throws Exception
  {
    try
    {
      if (outputIndex != 0) return false;
      return (outputEnsemble != null);

    } catch (Exception e) { throw wrapException(e); }      
  }

  public String outputName(int outputIndex) throws Exception
  {
    try
    {
      if (outputIndex == 0) return lookupStrings[2];
    } catch (Exception e) { throw wrapException(e); }

    return lookupStrings[20];
  }

  @Override
  public Ensemble output(int outputIndex) throws Exception 
  {
    try
    {
      if (outputIndex == 0) return outputEnsemble;
      return null;

    } catch (Exception e) { throw wrapException(e); }      

  }




  public void reloadEditorWidgetFromParams() { }


  @Override
  public void getParametersFromWidget()
  {
    try
    {
      if (editorLayout == null)
        ;
      else storeParameters(false);


    } catch (Exception e) { ExceptionMonitor.add(e); } 
  }


  @Override
    public boolean hasEditorWidget() { return true; }



  private static Exception wrapException(Exception e) { return e; }



  // decode the lookup strings
  static
  {
    String[] strings = new String[23];
    java.util.Arrays.fill(strings, "");
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u000b';
    int position = -1;
    int key = 5;
    boolean lastPart = false;

    while (!encoded.isEmpty())
    {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

      for (int k = 0; k < chars.length; k++)
      {
        int mask;
        switch (k % 7)
        {
          case 0: mask = 74; break;
          case 1: mask = 20; break;
          case 2: mask = 86; break;
          case 3: mask = 43; break;
          case 4: mask = 1; break;
          case 5: mask = 30; break;
          default: mask = 59; break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }

      strings[count++] = new String(chars).intern();

      if ((position += chunkLength) < encodedLength)
      {
        chunkLength = encoded.charAt(position);
        continue;
      }

      if (lastPart) break;

      // continue with the second part
      encoded = "";
      encodedLength = "".length();
      chunkLength = '\b';
      position = -1;
      key = 25;
      lastPart = true;
    }

    lookupStrings = strings;
  }


}
