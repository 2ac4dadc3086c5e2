/*
 * Takes an incoming ensemble, keeps a reference to it, and runs the shared refraction context's
 * moveout trend grid static correction on it; that same object is then the worker's single output.
 * When the messenger reports that the moveout trend changed, the worker broadcasts a notification.
 * Its editor is an empty vertical layout that is built once. Parameter copying and the option
 * broadcast act only on events from the option checkbox.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class TrendMoveoutWorker extends EnsembleWorker_Base
  implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
  protected boolean messengerListener;
  /**
   * Set at the start of every work call and returned by output(0); outputValid(0) depends only on
   * whether it is non-null.
   */
  protected Ensemble inputEnsemble = null;
  protected float[] floatBuffer = null;
  
  protected LinearLayoutWidget editorLayout;
  
  protected JCheckBox optionCheckBox;
  
  protected SliderWidget sliderControl;
  
  private static final String[] STRINGS;
  
  // Decodes the string table used by this worker.
  static
  {
    String[] decoded = new String[10];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\b';
    int position = -1;
    if (encoded.isEmpty()) { STRINGS = decoded; } else
    decoding: while (true)
    {
      int key = 82;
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
              mask = 103;
              break;
            case 1:
              mask = 61;
              break;
            case 2:
              mask = 124;
              break;
            case 3:
              mask = 29;
              break;
            case 4:
              mask = 44;
              break;
            case 5:
              mask = 25;
              break;
            default:
              mask = 114;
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
            chunkLength = '$';
            position = -1;
            break;
        }
        key = 126;
        position++;
        chunk = encoded.substring(position, position + chunkLength);
        mode = 0;
      }
    }
  }
  
  /**
   * Any exception while setting the descriptive fields is sent to ExceptionMonitor, so
   * construction itself does not throw.
   */
  public TrendMoveoutWorker()
  {
    try
    {
      typeName = STRINGS[9];
      name = STRINGS[3];
      description = STRINGS[4];
      
      enabled = true;
      messengerListener = true;
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  @Override
  public String uniqueID()
  {
    return STRINGS[8];
  }
  
  /**
   * Only MoveoutTrendModified is acted on; every other message type is ignored, and broadcast
   * failures are logged, not propagated.
   */
  public void handleMessenger(Messenger.Message message, Object source, Object argument)
  {
    try
    {
      if (message == Messenger.Message.MoveoutTrendModified) {
        broadcast(this, STRINGS[6]);
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  public void handleParameterWidgetChanged(Object source) {}
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      // Events from any other source are ignored, so only this checkbox copies parameters and
      // broadcasts.
      if (event.getSource() == optionCheckBox)
      {
        getParametersFromWidget();
        broadcast(this, STRINGS[5]);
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
      // Until the editor has been built there is nothing to read, so the stored parameters are
      // left untouched.
      if (editorLayout == null) {
        return;
      }
      if (optionCheckBox != null) {
        parameters.bool_put(STRINGS[0], optionCheckBox.isSelected());
      }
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
  
  public void reloadEditorWidgetFromParams() {}
  
  @Override
  public JComponent editorWidget()
    throws Exception
  {
    try
    {
      // The layout is created lazily on the first call; later calls return the same instance.
      if (editorLayout == null)
      {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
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
      parameters.bool_get(STRINGS[7], false);
      // output(0) hands on this same ensemble object, so whatever this call changes in it is what
      // downstream consumers receive.
      RefractionContext.getInstance().getMoveoutTrendGrid().applyStaticCorrection(inputEnsemble, true);
    }
    catch (Exception exception)
    {
      // inputEnsemble was already assigned before the failure, so outputValid(0) still returns
      // true; callers must check valid and errorMessage to detect the error.
      ExceptionMonitor.add(exception);
      
      valid = false;
      errorMessage = exception.getMessage();
    }
  }
  
  public int outputCount()
  {
    return 1;
  }
  
  /**
   * Index 0 is the only output slot; any other index, negative included, is reported invalid.
   */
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
  
  /**
   * Index 0 gets the output's own name; every other index falls through to a second table entry.
   */
  public String outputName(int index)
    throws Exception
  {
    try
    {
      if (index == 0) {
        return STRINGS[2];
      }
      return STRINGS[1];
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
      // Any index other than 0 yields null instead of throwing.
      return null;
    }
    catch (Exception exception)
    {
      throw exception;
    }
  }
}
