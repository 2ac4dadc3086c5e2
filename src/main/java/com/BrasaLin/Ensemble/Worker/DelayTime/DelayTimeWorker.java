/*
 * Wraps a delay-time computation as an ensemble worker. work records the incoming ensemble and
 * checks that the shared refraction context is ready and has at least one layer. It then reads
 * five boolean options from the parameter tree and hands the ensemble to the delay project. The
 * single output passes the same input ensemble onward. A lazily built editor panel of five check
 * boxes writes its states back into parameters through actionPerformed, which also broadcasts a
 * change notice. Labels, parameter keys and messages all come from the static strings table, which
 * is filled when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DelayTimeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
  {
  /**
   * Set by work before any readiness check, so output 0 reports valid even when the computation
   * returns early or fails.
   */
  protected Ensemble     inputEnsemble = null;

  protected float[]   floatValues   = null;

  protected LinearLayoutWidget layoutWidget;
  protected JCheckBox          boxFirst;
  protected JCheckBox          boxSecond;
  protected JCheckBox          boxThird;
  protected JCheckBox          boxFourth;
  protected JCheckBox          boxFifth;

  public DelayTimeWorker()
    {
    // Any exception while reading the string table is recorded rather than thrown, so construction
    // always completes.
    try
      {
      name  = strings[20];
      typeName     = strings[3];
      category = strings[4];
      visible    = true;
      enabled    = true;
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  //////////////////////////////////////////////////////////////////////
  @Override
  public String uniqueID()
    {
    return strings[23];
    }
  @Override
  public void actionPerformed(ActionEvent ev)
    {
    // Shared by all five check boxes: any single toggle copies every box state into parameters
    // before broadcasting, so listeners see the complete current settings.
    try
      {
      getParametersFromWidget();
      broadcast(this, strings[6]);
      }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
  public void handleParameterWidgetChanged(Object source) { }
  @Override
  public void getParametersFromWidget()
    {
    try
      {
      // The boxes exist only after editorWidget has run; before that there is nothing to read, and
      // parameters stay as they are.
      if (layoutWidget == null) return;

      parameters.bool_put(strings[1], boxFirst.isSelected());
      parameters.bool_put(strings[16], boxThird.isSelected());
      parameters.bool_put(strings[12], boxSecond.isSelected());
      parameters.bool_put(strings[19], boxFourth.isSelected());
      parameters.bool_put(strings[2], boxFifth.isSelected());
      }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
  @Override
  public boolean hasEditorWidget()
    {
    return true;
    }
  @Override
  public JComponent editorWidget() throws Exception
    {
    getStringTable();
    try
      {
      // Built once and reused on later calls, so check box state survives reopening the editor.
      if (layoutWidget == null)
        {
        layoutWidget = new LinearLayoutWidget(
                                             LinearLayoutWidget.Direction.Vertical, 0, null);

        JLabel     label;
        String     myString;

        myString = strings[17];
        label = new JLabel(myString);
        layoutWidget.addComponent(label, 0);
      layoutWidget.createGapLabel(15);

      myString = strings[0];
      label = new JLabel(myString);
      layoutWidget.addComponent(label, 0);
      layoutWidget.createGapLabel(15);

// Initial box states come from parameters, and each defaults to selected when its key is absent.
boolean useSource = parameters.bool_get(strings[5],true);
boolean storeHeaders = parameters.bool_get(strings[14],true);
boolean useReceiver = parameters.bool_get(strings[8],true);
boolean useOffsetTerm = parameters.bool_get(strings[9],true);
boolean storeLayer = parameters.bool_get(strings[13],true);

      boxFirst  = new JCheckBox(strings[7]);
      boxSecond = new JCheckBox(strings[22]);
      boxThird  = new JCheckBox(strings[10]);
      boxFourth = new JCheckBox(strings[11]);
      boxFifth  = new JCheckBox(strings[24]);

      boxFirst.setSelected(useReceiver);
      boxSecond.setSelected(useSource);
      boxFourth.setSelected(useOffsetTerm);
      boxThird.setSelected(storeHeaders);
      boxFifth.setSelected(storeLayer);

      layoutWidget.addComponent(boxFirst, 0);
      layoutWidget.addComponent(boxSecond, 0);
      layoutWidget.addComponent(boxThird, 0);
      layoutWidget.addComponent(boxFourth, 0);
      layoutWidget.addComponent(boxFifth, 0);

      boxFirst.addActionListener(this);
      boxSecond.addActionListener(this);
      boxFourth.addActionListener(this);
      boxThird.addActionListener(this);
      boxFifth.addActionListener(this);

      layoutWidget.addStretch(10);
        }
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      // Rethrown after recording, unlike the other handlers, so the caller learns that the editor
      // could not be built.
      throw ex;
      }

    if (RefractionContext.getFlags() != null)
      {
      setStringTable(new String[2]);
      }

    return layoutWidget;
    }
  protected void work(Ensemble input) throws Exception
    {
    String[] saveStrings = getStringTable();
    try
      {
      inputEnsemble = input;

      // Returning here leaves valid and errorMessage untouched from any earlier run.
      if (!RefractionContext.getInstance().isReady()) return;

      DelayProject refraction = RefractionContext.getInstance().getDelayProject();
      int domain = refraction.getDelayTimes().getLayerCount();

      // With zero layers there is nothing to compute, so the worker is marked invalid with a
      // stored message instead of calling the project.
      if (domain < 1)
        {
        valid = false;
        errorMessage = strings[15];
        return;
        }

      // Defaults of true mean an untouched parameter tree enables all five options.
      boolean useSource = parameters.bool_get(strings[5],true);
      boolean useReceiver = parameters.bool_get(strings[8],true);
      boolean useOffsetTerm = parameters.bool_get(strings[9],true);
      boolean storeHeaders = parameters.bool_get(strings[14],true);
      boolean storeLayer = parameters.bool_get(strings[13],true);

      refraction.computeDelayTimes(input, useSource, useReceiver, useOffsetTerm, storeHeaders, storeLayer);
      }
    catch (Exception ex)
      {
      // Failures inside the computation are recorded and turned into an invalid state carrying the
      // exception message, instead of propagating to the caller.
      ExceptionMonitor.add(ex);
      valid = false;
      errorMessage = ex.getMessage();
      }

    try
      {
      if (saveStrings != null)
        {
        RefractionContext.setFlags(new int[1]);
        }
      }
    catch (Exception ex2)
      {
      throw unwrapException(ex2);
      }
    }
  public int outputCount()
    {
    return 1;
    }
  public boolean outputValid(int outputIndex) throws Exception
    {
    try
      {
      switch (outputIndex)
        {
        // Validity reflects only whether an input ensemble was received, not whether the delay
        // computation succeeded.
        case 0: return(inputEnsemble != null);
        default:
          return false;
        }
      }
    catch (Exception ex)
      {
      throw unwrapException(ex);
      }
    }
  public String outputName(int outputIndex) throws Exception
    {
    try
      {
      switch (outputIndex)
        {
        case 0: return strings[18];
        }
      }
    catch (Exception ex)
      {
      throw unwrapException(ex);
      }

    // Reached for any index other than 0, because the switch has no default case.
    return strings[21];
    }
  @Override
  public Ensemble output(int outputIndex) throws Exception
    {
    try
      { 
      switch (outputIndex)
        {
        // Hands back the input ensemble object itself rather than a new one; any other index
        // yields null.
        case 0: return inputEnsemble;
        default: return null;
        }
      }
    catch (Exception ex)
      {
      throw unwrapException(ex);
      }
    }
  public void reloadEditorWidgetFromParams() { }

  private static String[] stringTable;
  private static final String[] strings;

  public static void setStringTable(String[] strs)
    {
    stringTable = strs;
    }

  public static String[] getStringTable()
    {
    return stringTable;
    }

  /**
   * Returns its argument unchanged, so callers rethrow the original exception.
   */
  private static Exception unwrapException(Exception ex)
    {
    return ex;
    }

// Decodes the string table from two packed blocks of length-prefixed entries
static
  {
  // Sized at 25 entries to cover the highest index used, strings[24], and pre-filled so that any
  // slot never decoded holds an empty string rather than null.
  String[] vals = new String[25];
  java.util.Arrays.fill(vals, "");
  int count = 0;

  setStringTable(null);

  String packed = "";
  int packedLength = ""
          .length();
  int step = '\u0082';
  int key0 = 116;
  int key1 = -1;
  boolean secondBlock = false;
  // Each pass takes step characters after position key1, XORs each one with key0 combined with a
  // mask that cycles through seven values by position, and stores the interned result. The
  // character right after an entry gives the next entry's length. When the first block runs out,
  // the loop switches to a second block with its own starting length and key0, and it stops once
  // the second block ends.
  while (!packed.isEmpty())
    {
    ++key1;
    String myString = packed.substring(key1, key1 + step);

    char[] passArray = myString.toCharArray();
    for (int j = 0; j < passArray.length; ++j)
      {
      char coVal = passArray[j];
      int mask;
      switch (j % 7)
        {
        case 0: mask = 28; break;
        case 1: mask = 19; break;
        case 2: mask = 88; break;
        case 3: mask = 77; break;
        case 4: mask = 125; break;
        case 5: mask = 29; break;
        default: mask = 112; break;
        }

      // For example, at j = 9 the position falls in case 2, so the mask is 88, and with key0 = 116
      // each character is XORed with 116 ^ 88 = 44.
      passArray[j] = (char) (coVal ^ (key0 ^ mask));
      }
    myString = new String(passArray).intern();

    vals[count++] = myString;
    key1 += step;
    if (key1 < packedLength)
      {
      step = packed.charAt(key1);
      continue;
      }
    if (secondBlock)
      {
      break;
      }
    packed = "";
    packedLength = ""
            .length();
    step = '\u001e';
    key1 = -1;
    key0 = 48;
    secondBlock = true;
    }

  // Assigned once at class load, so every instance shares this one array.
  strings = vals;
  }
}
