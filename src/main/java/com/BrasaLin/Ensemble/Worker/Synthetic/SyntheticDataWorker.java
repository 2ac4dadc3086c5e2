/*
 * Fills every trace of an incoming ensemble with synthetic data: each becomes 400 samples holding
 * one damped cosine wavelet, plus a second when its arrival is earlier. The arrival times come
 * from three header values per trace and from a delay and two velocities held in the parameters. A
 * Swing editor with three text fields writes those parameters, and pressing Enter in a field also
 * broadcasts the change. work changes the given ensemble's traces in place and keeps it, so the
 * single output is that same ensemble. Labels, parameter keys and header names are taken from
 * lookupStrings, which the static initializer builds.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

//*************************************************************************************************

public class SyntheticDataWorker extends EnsembleWorker_Base implements ActionListener
{
  /**
   * Only the constructor sets these two flags, both to false, so the worker takes no input
   * ensemble.
   */
  protected boolean allowsMultipleInputs, needsInput;
  /**
   * Set at the start of work, even when the ensemble has no traces, and returned as output 0.
   */
  protected Ensemble currentEnsemble = null;
  /**
   * Stays null until editorWidget builds it; applyWidgetValues does nothing while it is null.
   */
  protected LinearLayoutWidget editorLayout = null;
  protected JTextField outputField, delayField, minVelocityField, maxVelocityField;

  //***********************************************************************************************

  public SyntheticDataWorker()
  {
    try
    {
      // Names, category and description are read from lookupStrings, which the static initializer
      // fills before any instance exists.
      name = lookupStrings[6];
      category = lookupStrings[0];
      description = lookupStrings[9];

      // Marks the worker as a data source, which fits with needing no input.
      isSource = true;

      needsInput = allowsMultipleInputs = false;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  //***********************************************************************************************

  public String uniqueID()
  {
    return lookupStrings[8];
  }

  //***********************************************************************************************

  public void actionPerformed(java.awt.event.ActionEvent ae)
  {
    try
    {
      // Runs when Enter is pressed in any of the three fields; true makes the stored values also
      // be broadcast.
      applyWidgetValues(true);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  //***********************************************************************************************

  public void getParametersFromWidget()
  {
    try
    {
      // Stores the field values without broadcasting anything.
      applyWidgetValues(false);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  //***********************************************************************************************

  public void applyWidgetValues(boolean doDialog)
  {
    try
    {
      // Until the editor exists the fields are null, so this returns early and the stored
      // parameters keep their earlier values.
      if (editorLayout == null)
        return;

      parameters.double_put(lookupStrings[13], Tools_Widget.extractDouble(delayField, 50., -9000., 9000.));
      parameters.double_put(lookupStrings[15], Tools_Widget.extractDouble(minVelocityField, 2500., 600., 9000.));
      parameters.double_put(lookupStrings[18], Tools_Widget.extractDouble(maxVelocityField, 6000., 1000., 25000.));

      // Only the actionPerformed path passes true; editorWidget and work store the values
      // silently.
      if (doDialog)
        broadcast(this, lookupStrings[11]);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  //***********************************************************************************************

  public boolean hasEditorWidget()
  {
    return true;
  }

  //***********************************************************************************************

  public javax.swing.JComponent editorWidget() throws Exception
  {
    try
    {
      // The editor is built once, and later calls return the same layout and fields.
      if (editorLayout == null)
      {
        editorLayout = LinearLayoutWidget.vert(3, null);

        // The fields start from the stored parameters, with fallbacks of 2400 and 6000 for the
        // velocities and 0 for the delay.
        double minVelocity = parameters.double_get(lookupStrings[5], 2400.);
        double maxVelocity = parameters.double_get(lookupStrings[7], 6000.);
        double delay = parameters.double_get(lookupStrings[2], 0.);
        delayField = new JTextField(Double.toString(delay));
        minVelocityField = new JTextField(Double.toString(minVelocity));
        maxVelocityField = new JTextField(Double.toString(maxVelocity));

        delayField.addActionListener(this);
        minVelocityField.addActionListener(this);
        maxVelocityField.addActionListener(this);

        GridLayoutWidget gridLayoutWidget = editorLayout.createGridLayoutWidget(3, lookupStrings[1], 0);

        int icol = 0;

        gridLayoutWidget.addSimple(icol++, new JLabel(lookupStrings[14]), delayField);
        gridLayoutWidget.addSimple(icol++, new JLabel(lookupStrings[5]), minVelocityField);
        gridLayoutWidget.addSimple(icol++, new JLabel(lookupStrings[7]), maxVelocityField);

        editorLayout.addStretch(10);
        // Writes the starting field values straight back into the parameters, without a broadcast.
        getParametersFromWidget();
      }

      return editorLayout;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      // The exception is logged and then thrown again, so the caller gets no widget.
      throw e;
    }
  }

  //***********************************************************************************************

  protected void work(Ensemble inputEnsemble) throws Exception
  {
    EnsembleTrace inTrace;
    int tracei;
    String m = SyntheticWorker2.getCurrentTag();
    int header_offset;
    int header_left, header_right;
    double left_sample, right_sample;
    double left_travel, right_travel;
    double delay, offset;
    int samps;
    float dt;
    double tleft, tright;
    float[] sn;
    double minVelocity, maxVelocity;
    double slope;
    float wavelet1;
    float dist;
    float amplitude;
    float width1 = 0.007f;
    float width2 = 0.012f;
    double sample1, sample0;
    int t;


    try
    {

        // Kept before the empty check, so outputValid(0) turns true even when there are no traces.
        currentEnsemble = inputEnsemble;

        if (inputEnsemble.traceCount() < 1)
            return;

      applyWidgetValues(false);

      minVelocity = parameters.double_get(lookupStrings[5], 2400.);
      maxVelocity = parameters.double_get(lookupStrings[7], 6000.);
      delay = parameters.double_get(lookupStrings[2], 0.);

      // With the fallbacks of 2400 and 6000 this gives sqrt(36e6 - 5.76e6) / 14.4e6, about
      // 3.82e-4, which scales the header times into travel terms.
      slope = Math.sqrt(maxVelocity * maxVelocity - minVelocity * minVelocity) / (maxVelocity * minVelocity) ;

      header_left = inputEnsemble.dictionary().getEntryIndex(lookupStrings[10], lookupStrings[2]);
      header_right = inputEnsemble.dictionary().getEntryIndex(lookupStrings[3], lookupStrings[2]);
      header_offset = inputEnsemble.dictionary().getEntryIndex(lookupStrings[16], lookupStrings[4]);

      // The output length and interval are fixed, so each index t stands for the value t * 0.001 *
      // 4, running from 0 to 1.596.
      dt = 4.f;
      samps = 400;

      sn = new float[samps];

      for (tracei=0; tracei < inputEnsemble.traceCount();tracei++)
      {
        inTrace = inputEnsemble.trace(tracei);

        left_sample = inTrace.header().getDouble(header_left);
        right_sample = inTrace.header().getDouble(header_right);
        offset = inTrace.header().getDouble(header_offset);

        // The floor of 1.0 stops a large delay from making a travel term zero or negative.
        tleft = Math.max(1.0, left_sample - delay);
        tright = Math.max(1.0, right_sample - delay);
        left_travel = tleft * slope;
        right_travel = tright * slope;

        // For example, an offset of 1200 gives sample0 = 1200 / 2400 = 0.5, so the first peak
        // falls at t = 125.
        sample0 = offset / minVelocity;
        sample1 = offset / maxVelocity + left_travel + right_travel;
        amplitude = 3.f;

        // If getCurrentTag returned null, the method returns here, and this trace and all later
        // ones keep their data.
        if (m == null)
          return;

        for (t=0; t < samps; t++)
        {
          // The same sn array is reused for every trace, so each entry is reset to zero before the
          // wavelets are added.
          sn[t] = 0.f;
          dist = (float) Math.abs(sample0 - t * 0.001 * dt);
          // At dist 0 this is cos(0) * exp(0) = 1, or 3 after scaling. At dist 0.012 the envelope
          // has dropped to exp(-1), about 0.37.
          wavelet1 = (float) (Math.cos(dist / width1) * Math.exp(-dist / width2));
          wavelet1 *= amplitude;
          sn[t] += wavelet1;

          // the second wavelet is only added when its arrival comes before the first
          if (sample1 < sample0)
          {
            dist = (float) Math.abs(sample1 - t * 0.001 * dt);
            wavelet1 = (float) (Math.cos(dist / width1) * Math.exp(-dist / width2));
            wavelet1 *= amplitude;
            sn[t] += wavelet1;
          }
        }

        // The trace's data is overwritten with 400 samples starting at coordinate 0 and spaced 4
        // apart.
        inTrace.data().insertArray(sn, samps);
        inTrace.data().setFirstSampleCoord(0.f);
        inTrace.data().setSampleInterval(dt);
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);

      // The error is recorded on the worker instead of being thrown, so callers must check valid
      // and errorMessage.
      valid = false;

      errorMessage = e.getMessage();
    }

    return;
  }

  //***********************************************************************************************

  public int outputCount()
  {
    return 1;
  }

  //***********************************************************************************************

  public boolean outputValid(int index) throws Exception
  {
    try
    {
      if (index == 0)
        return currentEnsemble != null;
      else
        return false;
    }
    catch (Exception e) { throw unwrapException(e); }
  }

  //***********************************************************************************************

  public String outputName(int index) throws Exception
  {
    try
    {
      if (index == 0)
        return lookupStrings[17];
      else
        return lookupStrings[12];
    }
    catch (Exception e) { throw unwrapException(e); }
  }

  //***********************************************************************************************

  public Ensemble output(int index) throws Exception
  {
    try
    {
      if (index == 0)
        return currentEnsemble;
      else
        return null;
    }
    catch (Exception e) { throw unwrapException(e); }
  }

  //***********************************************************************************************

  public void reloadEditorWidgetFromParams()
  {
    // not implemented
  }

  //**********************************************************************************************************************
  private static java.lang.Exception unwrapException(java.lang.Exception e) { return e; }
  //**********************************************************************************************************************
  private static final String lookupStrings[];

  // decodes the packed lookup strings: each chunk is XORed with the seed and a 7-step mask
  static
  {
    // Nineteen entries match the highest index used in the class, 18; any entry not decoded stays
    // as the empty string set on the next line.
    String[] decoded = new String[19];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packedData = "";
    int scrambledLength = "".length();
    int chunkLength = 9;
    int position = -1;
    int seedValue = 25;
    boolean secondBlock = false;

    while (!packedData.isEmpty())
    {
      // Position starts at -1. After the first chunk it points at a length character, and this
      // increment steps past that character to the next chunk.
      position++;
      char[] chars = packedData.substring(position, position + chunkLength).toCharArray();

      for (int k = 0; k < chars.length; k++)
      {
        int mask;
        switch (k % 7)
        {
          case 0: mask = 21; break;
          case 1: mask = 8; break;
          case 2: mask = 4; break;
          case 3: mask = 71; break;
          case 4: mask = 65; break;
          case 5: mask = 72; break;
          default: mask = 125; break;
        }
        // Each character is XORed with the block's seed combined with one of seven masks, chosen
        // by its place in the chunk modulo 7.
        chars[k] = (char) (chars[k] ^ (seedValue ^ mask));
      }

      decoded[count++] = new String(chars).intern();

      // When more packed data follows, the character right after this chunk gives the next chunk's
      // length.
      if ((position += chunkLength) < scrambledLength)
      {
        chunkLength = packedData.charAt(position);
        continue;
      }

      // Once the second block ends, decoding stops; otherwise the state below resets for that
      // block, with seed 99 and a first chunk length of 7.
      if (secondBlock)
        break;

      packedData = "";
      scrambledLength = "".length();
      chunkLength = 7;
      position = -1;
      seedValue = 99;
      secondBlock = true;
    }

    lookupStrings = decoded;
  }  //**********************************************************************************************************************

  //**********************************************************************************************************************
}
