package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker
  extends EnsembleWorker_Base
  implements IParameterWidgetListener, ActionListener
{
  protected Ensemble inputEnsemble = null;
  protected float[] floatBuffer = null;
  
  protected LinearLayoutWidget editorLayout;
  
  protected SliderWidget delaySlider;
  
  protected JCheckBox firstCheckBox;
  
  protected JCheckBox secondCheckBox;
  
  protected JCheckBox thirdCheckBox;
  
  private static final String[] STRINGS;
  
  // Decodes the string table used by this worker.
  static
  {
    String[] decoded = new String[25];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0002';
    int position = -1;
    if (encoded.isEmpty()) { STRINGS = decoded; } else
    decoding: while (true)
    {
      int key = 25;
      position++;
      String chunk = encoded.substring(position, position + chunkLength);
      int mode = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 68;
              break;
            case 1:
              mask = 42;
              break;
            case 2:
              mask = 61;
              break;
            case 3:
              mask = 80;
              break;
            case 4:
              mask = 26;
              break;
            case 5:
              mask = 108;
              break;
            default:
              mask = 118;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        switch (mode)
        {
          case 0:
            decoded[count++] = value;
            if ((position += chunkLength) < encodedLength)
            {
              chunkLength = encoded.charAt(position);
              break;
            }
            STRINGS = decoded;
            break decoding;
          default:
            decoded[count++] = value;
            if ((position += chunkLength) < encodedLength)
            {
              chunkLength = encoded.charAt(position);
              continue decoding;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u001d';
            position = -1;
            break;
        }
        key = 43;
        position++;
        chunk = encoded.substring(position, position + chunkLength);
        mode = 0;
      }
    }
  }
  
  public LinearMoveoutWorker()
  {
    try
    {
      typeName = STRINGS[10];
      name = STRINGS[1];
      description = STRINGS[13];
      
      enabled = true;
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  @Override
  public String uniqueID()
  {
    return STRINGS[6];
  }
  
  public void handleParameterWidgetChanged(Object source)
  {
    try
    {
      getParametersFromWidget();
      broadcast(this, STRINGS[15]);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      try
      {
        if (event.getSource() == secondCheckBox)
        {
          getParametersFromWidget();
          broadcast(this, STRINGS[22]);
        }
      }
      catch (Exception exception)
      {
        throw exception;
      }
      try
      {
        if (event.getSource() == thirdCheckBox)
        {
          getParametersFromWidget();
          broadcast(this, STRINGS[15]);
        }
      }
      catch (Exception exception)
      {
        throw exception;
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  @Override
  public void getParametersFromWidget()
  {
    try
    {
      if (editorLayout == null) {
        return;
      }
      if (delaySlider == null) {
        return;
      }
      parameters.double_put(STRINGS[10], delaySlider.getDoubleValue());
      parameters.bool_put(STRINGS[12], thirdCheckBox.isSelected());
      parameters.bool_put(STRINGS[14], secondCheckBox.isSelected());
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  @Override
  public boolean hasEditorWidget()
  {
    return true;
  }
  
  @Override
  public JComponent editorWidget()
    throws Exception
  {
    try
    {
      if (editorLayout == null)
      {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        
        double delay = parameters.double_get(STRINGS[9], 2000.0D);
        
        boolean thirdSelected = parameters.bool_get(STRINGS[21], false);
        
        boolean secondSelected = parameters.bool_get(STRINGS[3], false);
        
        delaySlider = new SliderWidget(this, null, STRINGS[19], 0, delay, 100.0D, 30000.0D);
        
        delaySlider.setRangeLocked(false);
        
        secondCheckBox = new JCheckBox(STRINGS[18]);
        secondCheckBox.setSelected(secondSelected);
        secondCheckBox.addActionListener(this);
        editorLayout.addComponent(secondCheckBox, 0);
        
        Tools_FontChanger.changeSizeOfFont(delaySlider, -1, null, true);
        editorLayout.addComponent(delaySlider, 0);
        
        editorLayout.createGapLabel(20);
        editorLayout.addComponent(new JLabel(STRINGS[24]), 0);
        thirdCheckBox = new JCheckBox(STRINGS[4]);
        thirdCheckBox.setSelected(thirdSelected);
        thirdCheckBox.addActionListener(this);
        editorLayout.addComponent(thirdCheckBox, 0);
        
        editorLayout.addStretch(10);
      }
      return editorLayout;
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);throw exception;
    }
  }
  
  public JComponent createAlternateWidget(boolean option)
    throws Exception
  {
    try
    {
      if (editorLayout == null)
      {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        
        double delay = parameters.double_get(STRINGS[10], 2000.0D);
        
        boolean thirdSelected = parameters.bool_get(STRINGS[12], false);
        boolean secondSelected = parameters.bool_get(STRINGS[14], false);
        
        delaySlider = new SliderWidget(this, null, STRINGS[11], 0, delay, 100.0D, 30000.0D);
        
        delaySlider.setRangeLocked(false);
        
        Tools_FontChanger.changeSizeOfFont(delaySlider, -1, null, true);
        
        firstCheckBox = new JCheckBox(STRINGS[17]);
        firstCheckBox.setSelected(false);
        firstCheckBox.addActionListener(this);
        
        secondCheckBox = new JCheckBox(STRINGS[20]);
        secondCheckBox.setSelected(secondSelected);
        secondCheckBox.addActionListener(this);
        
        editorLayout.addComponent(firstCheckBox, 0);
        editorLayout.addComponent(secondCheckBox, 0);
        editorLayout.addComponent(delaySlider, 0);
        editorLayout.addComponent(new JLabel(STRINGS[7]), 0);
        thirdCheckBox = new JCheckBox(STRINGS[2]);
        thirdCheckBox.setSelected(thirdSelected);
        thirdCheckBox.addActionListener(this);
        editorLayout.addComponent(thirdCheckBox, 0);
        
        editorLayout.addStretch(10);
      }
      return editorLayout;
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);throw exception;
    }
  }
  
  protected void work(Ensemble ensemble)
    throws Exception
  {
    try
    {
      inputEnsemble = ensemble;
      
      boolean secondOption = parameters.bool_get(STRINGS[14], false);
      if (!parameters.bool_get(STRINGS[0], true)) {
        return;
      }
      double delay = parameters.double_get(STRINGS[10], 0.0D);
      boolean thirdOption = parameters.bool_get(STRINGS[12], false);
      if (Math.abs(delay) < 0.001D)
      {
        valid = false;
        errorMessage = STRINGS[16];
        return;
      }
      boolean applied = false;
      if (thirdOption)
      {
        applied = Tools_Ensemble.applyLinearMoveout_ZeroMean(ensemble, delay, secondOption);
      }
      else
      {
        applied = Tools_Ensemble.applyLinearMoveout(ensemble, delay, secondOption);
      }
      try
      {
        if (!applied)
        {
          valid = false;
          errorMessage = STRINGS[23];
        }
      }
      catch (Exception exception)
      {
        throw exception;
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
      
      valid = false;
      errorMessage = exception.getMessage();
    }
  }
  
  public int outputCount()
  {
    return 1;
  }
  
  public boolean outputValid(int index)
    throws Exception
  {
    try
    {
      if (index != 0) {
        return false;
      }
      return inputEnsemble != null;
    }
    catch (Exception exception)
    {
      throw exception;
    }
  }
  
  public String outputName(int index)
    throws Exception
  {
    try
    {
      if (index == 0) {
        return STRINGS[5];
      }
      return STRINGS[8];
    }
    catch (Exception exception)
    {
      throw exception;
    }
  }
  
  @Override
  public Ensemble output(int index)
    throws Exception
  {
    try
    {
      if (index == 0) {
        return inputEnsemble;
      }
      return null;
    }
    catch (Exception exception)
    {
      throw exception;
    }
  }
  
  public void reloadEditorWidgetFromParams() {}
}
