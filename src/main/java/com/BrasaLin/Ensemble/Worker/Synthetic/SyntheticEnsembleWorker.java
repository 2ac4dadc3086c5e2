/*
 * Acts as a source worker that produces ensembles through a SyntheticCreator and offers a two-tab
 * Swing editor whose fields are copied into the shared parameters store. prepareSource resets the
 * shot counter. Each hasMoreEnsembles call then refills one reused ensemble, and nextEnsemble
 * hands that ensemble out. The creator's geometry and velocity model are built from parameters
 * only on the first shot. The editor must be built by editorWidget before storeParameters does
 * anything, and every listener callback routes back into storeParameters.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SyntheticEnsembleWorker extends EnsembleWorker_Base implements ItemListener, ActionListener, DocumentListener {
  /**
   * Set to false in the constructor and not read anywhere else in this class.
   */
  protected boolean multipleInputs, needsInput;

  /**
   * Holds label texts, tab titles, the worker's identity strings and parameter keys, each looked
   * up by a fixed index.
   */
  private static final String[] stringTable;
  static {
    String bd = "";
    String[] table = new String[64];
    // Prefilling keeps every one of the 64 slots non-null even when the loop below fills fewer of
    // them.
    java.util.Arrays.fill(table, "");
    int tableIndex = 0;

    int encLen = bd.length();
    int segLen = 21;
    int pos = -1;
    // Each segment is XORed with a key and a mask that cycles through seven constants by position.
    // The character just after a segment gives the next segment's length, and pos++ at the top of
    // each pass skips over it.
    outer:
    for (;!bd.isEmpty();) {
      int hint = 53;
      pos++;
      String seg = bd.substring(pos, pos + segLen);
      int flag = -1;
      for (;;) {
        int command = flag;
        char[] work = seg.toCharArray();
        int len = work.length;
        int key = hint;
        for (int k = 0; len > k; k++) {
          work[k] ^= key ^ (k % 7 == 0 ? 13 : k % 7 == 1 ? 3 : k % 7 == 2 ? 119 : k % 7 == 3 ? 54 : k % 7 == 4 ? 99 : k % 7 == 5 ? 112 : 101);
        }
        String younger = new String(work);
        younger = younger.intern();

        switch (command) {
          case 0 :
            table[tableIndex++] = younger;
            pos += segLen;
            // Ends decoding once the last segment of the second block has been stored.
            if (pos >= encLen) break outer;
            segLen = bd.charAt(pos);
            break;
          default :
            table[tableIndex++] = younger;
            pos += segLen;
            // More segments remain in the first block, so the outer loop restarts with key 53.
            if (pos < encLen) {
              segLen = bd.charAt(pos);
              continue outer;
            }
            // Second segment block, decoded with another key
            bd = "";
            encLen = bd.length();
            segLen = 19;
            pos = -1;
            break;
        }
        // Segments of the second block use key 24, and flag 0 routes them to case 0.
        hint = 24;
        pos++;
        seg = bd.substring(pos, pos + segLen);
        flag = 0;
      }
    }
    stringTable = table;
  }

  /**
   * Stays null until editorWidget builds the tabs, and storeParameters uses it as its guard.
   */
  protected JTabbedPane tabPane = null;
  /**
   * Recorded by work and reported by outputValid and output.
   */
  protected Ensemble workEnsemble = null;

  /**
   * A single ensemble reused for every shot, so a reference returned earlier by nextEnsemble sees
   * the contents of the latest shot.
   */
  protected Ensemble shotEnsemble = new Ensemble();
  protected JLabel sampleCountLabel = new JLabel(stringTable[41]);
  protected JLabel recordLengthLabel = new JLabel(stringTable[48]);
  protected JLabel channelCountLabel = new JLabel(stringTable[35]);
  protected JLabel stepMinLabel = new JLabel(stringTable[36]);
  protected JLabel stepMaxLabel = new JLabel(stringTable[52]);
  protected JLabel spacingMinLabel = new JLabel(stringTable[27]);
  protected JLabel spacingMaxLabel = new JLabel(stringTable[0]);
  protected JLabel depthMinLabel = new JLabel(stringTable[50]);
  protected JLabel depthMaxLabel = new JLabel(stringTable[4]);
  protected JLabel rampMinLabel = new JLabel(stringTable[58]);
  protected JLabel rampMaxLabel = new JLabel(stringTable[31]);
  protected JLabel rampStepLabel = new JLabel(stringTable[63]);
  protected JLabel rangeALabel = new JLabel(stringTable[42]);
  protected JLabel rangeBLabel = new JLabel(stringTable[46]);
  protected JLabel rangeCLabel = new JLabel(stringTable[32]);
  protected JLabel rangeDLabel = new JLabel(stringTable[61]);
  protected JLabel spacerLabel = new JLabel(" ");
  /**
   * These initial texts match the fallback values used in editorWidget and storeParameters.
   */
  protected JTextField sampleCountField = new JTextField(Integer.toString(1000));
  protected JTextField recordLengthField = new JTextField(Integer.toString(2000));
  protected JTextField channelCountField = new JTextField(Integer.toString(500));
  protected JTextField stepMinField = new JTextField(Double.toString(100.0));
  protected JTextField stepMaxField = new JTextField(Double.toString(800.0));
  protected JTextField spacingMinField = new JTextField(Double.toString(100.0));
  protected JTextField spacingMaxField = new JTextField(Double.toString(800.0));
  protected JTextField depthMinField = new JTextField(Double.toString(100000.0));
  protected JTextField depthMaxField = new JTextField(Double.toString(100000.0));
  protected JTextField rampMinField = new JTextField(Double.toString(300.0));
  protected JTextField rampMaxField = new JTextField(Double.toString(300.0));
  protected JTextField rampStepField = new JTextField(Double.toString(300.0));
  protected JTextField rangeAField = new JTextField(Double.toString(3000.0));
  protected JTextField rangeBField = new JTextField(Double.toString(5000.0));
  protected JTextField rangeCField = new JTextField(Double.toString(7000.0));
  protected JTextField rangeDField = new JTextField(Double.toString(9000.0));
  /**
   * Created inside editorWidget after tabPane is assigned, and the only field with an
   * ActionListener.
   */
  protected JTextField noiseLevelField;
  protected long timestamp;
  /**
   * Counts the ensembles produced so far; it drives percentDone and triggers the geometry rebuild
   * when it is 0.
   */
  protected int shotIndex = 0;

  protected JCheckBox noiseCheckBox = new JCheckBox();

  protected SyntheticCreator creator;

  /**
   * Marks the worker as a source that takes no input. Failures are logged rather than thrown.
   */
  public SyntheticEnsembleWorker() {
    try {
      name = stringTable[37];
      category = stringTable[55];
      description = stringTable[5];
      needsInput = false;
      multipleInputs = false;
      isSource = true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public String uniqueID() {
    return stringTable[44];
  }

  /**
   * Resetting to 0 makes the next hasMoreEnsembles call rebuild geometry and velocity from the
   * current parameters.
   */
  @Override
  public boolean prepareSource() {
    try {
      shotIndex = 0;
      return true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }

  /**
   * Returns true after filling shotEnsemble, or false once shotIndex reaches creator.shotCount().
   * For example, with a shot count of 3, the calls yield ids 1000, 1001 and 1002, and the fourth
   * call returns false. Any exception is logged and also yields false.
   */
  @Override
  public boolean hasMoreEnsembles() {
    try {
      try {
        if (creator == null) {
          creator = new SyntheticCreator();
        }
      } catch (Exception e) {
        throw e;
      }

      try {
        // Create the geometry and velocity at the beginning:
        if (shotIndex == 0) {
          creator.createGeometry(parameters);
          creator.setVelocityModel(parameters);
        }
      } catch (Exception e) {
        throw e;
      }

      if (shotIndex >= creator.shotCount()) {
        return false;
      }

      int idNumber = 1000 + shotIndex;
      shotEnsemble.clearTraces(false);
      // Copies the current field values into parameters without broadcasting. This is a no-op if
      // the editor was never built.
      storeParameters(false);
      // The noise switch is read straight from the checkbox, not from parameters.
      creator.createEnsemble(shotEnsemble, idNumber, noiseCheckBox.isSelected());

      shotIndex++;
      return true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }

  @Override
  public Ensemble nextEnsemble() {
    try {
      return shotEnsemble;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return null;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    try {
      getParametersFromWidget();
    } catch (Exception error) {
      ExceptionMonitor.add(error);
    }
  }

  @Override
  public boolean hasEditorWidget() {
    return true;
  }

  /**
   * Loads each field from parameters, falling back to defaults that mirror the field initializers.
   * It then lays out a first tab with a grid of counts, steps, spacings and depths, and a second
   * tab with the noise controls above a grid of ramp and range values.
   */
  @Override
  public JComponent editorWidget() throws Exception {
    // The tag is read before building. When it is null, RefractionContext receives a fresh
    // two-element int array, which Java fills with zeros.
    String command = SyntheticWorker2.getCurrentTag();
    JTabbedPane pane;
    try {
      parameters.int_get(sampleCountField, stringTable[28], 1000);
      parameters.int_get(recordLengthField, stringTable[34], 2000);
      parameters.int_get(channelCountField, stringTable[54], 500);
      parameters.double_get(stepMinField, stringTable[56], 100.0);
      parameters.double_get(stepMaxField, stringTable[6], 800.0);
      parameters.double_get(spacingMinField, stringTable[59], 100.0);
      parameters.double_get(spacingMaxField, stringTable[62], 800.0);
      parameters.double_get(depthMinField, stringTable[26], 100000.0);
      parameters.double_get(depthMaxField, stringTable[16], 100000.0);
      parameters.double_get(rampMinField, stringTable[60], 300.0);
      parameters.double_get(rampMaxField, stringTable[40], 300.0);
      parameters.double_get(rampStepField, stringTable[19], 300.0);
      parameters.double_get(rangeAField, stringTable[22], 3000.0);
      parameters.double_get(rangeBField, stringTable[10], 5000.0);
      parameters.double_get(rangeCField, stringTable[25], 7000.0);
      parameters.double_get(rangeDField, stringTable[20], 9000.0);

      tabPane = new JTabbedPane();

      GridLayoutWidget layout = new GridLayoutWidget(3, null);
      int row = 0;
      layout.addSimple(row++, sampleCountLabel, sampleCountField);
      layout.addSimple(row++, recordLengthLabel, recordLengthField);
      layout.addSimple(row++, channelCountLabel, channelCountField);
      layout.addSimple(row++, stepMinLabel, stepMinField);
      layout.addSimple(row++, stepMaxLabel, stepMaxField);
      layout.addSimple(row++, spacingMinLabel, spacingMinField);
      layout.addSimple(row++, spacingMaxLabel, spacingMaxField);
      layout.addSimple(row++, spacerLabel, spacerLabel);
      layout.addSimple(row++, depthMinLabel, depthMinField);
      layout.addSimple(row++, depthMaxLabel, depthMaxField);
      tabPane.add(layout, stringTable[18]);

      LinearLayoutWidget layout2 = LinearLayoutWidget.vert(3, null);
      boolean selected = parameters.bool_get(stringTable[57], false);
      noiseCheckBox.setSelected(selected);
      // The noise level has no field-bound get, so it is read as a plain value and used to create
      // the field's text.
      double max = parameters.double_get(stringTable[23], 2000.0);
      noiseLevelField = new JTextField(Double.toString(max));
      // Pressing Enter in this field runs actionPerformed, which stores and then broadcasts.
      noiseLevelField.addActionListener(this);
      layout2.addHorzPair(noiseCheckBox, 0, new JLabel(stringTable[49]), 10);
      layout2.addHorzPair(new JLabel(stringTable[7]), 0, noiseLevelField, 10);
      GridLayoutWidget stretch = layout2.createGridLayoutWidget(0, null, 0);
      row = 0;
      stretch.addSimple(row++, rampMinLabel, rampMinField);
      stretch.addSimple(row++, rampMaxLabel, rampMaxField);
      stretch.addSimple(row++, rampStepLabel, rampStepField);
      stretch.addSimple(row++, spacerLabel, spacerLabel);
      stretch.addSimple(row++, rangeALabel, rangeAField);
      stretch.addSimple(row++, rangeBLabel, rangeBField);
      stretch.addSimple(row++, rangeCLabel, rangeCField);
      stretch.addSimple(row++, rangeDLabel, rangeDField);
      tabPane.add(layout2, stringTable[1]);

      pane = tabPane;

    } catch (Exception e) {
      ExceptionMonitor.add(e);
      // Logged and then rethrown, so the caller gets the failure and no widget.
      throw e;
    }
    if (command == null) {
      RefractionContext.setFlags(new int[2]);
    }
    return pane;
  }

  @Override
  public void getParametersFromWidget() {
    try {
      storeParameters(false);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public double percentDone() {
    // Before the first hasMoreEnsembles call there is no creator, so progress reads 0.
    if (creator != null) {
      // The extra 0.01 keeps the divisor above zero when shotCount is 0 and keeps the result below
      // 100. With 4 shots all produced, this gives 400 / 4.01 ≈ 99.75.
      double max = creator.shotCount() + 0.01;
      double index = shotIndex;
      return 100.0 * index / max;
    }
    return 0.0;
  }

  /**
   * Only records the source; output and outputValid report it later.
   */
  protected void work(Ensemble source) throws Exception {
    try {
      workEnsemble = source;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      valid = false;
      errorMessage = e.getMessage();
    }
  }

  public int outputCount() {
    return 1;
  }

  /**
   * Output 0 is valid only after work has received a non-null ensemble, and every other index is
   * invalid.
   */
  public boolean outputValid(int which) throws Exception {
    try {
      if (which == 0) {
        return workEnsemble != null;
      }
    } catch (Exception e) {
      throw e;
    }
    return false;
  }

  /**
   * Index 0 has its own name; every other index shares a second name.
   */
  public String outputName(int index) throws Exception {
    try {
      if (index == 0) {
        return stringTable[38];
      }
    } catch (Exception e) {
      throw e;
    }
    return stringTable[39];
  }

  @Override
  public Ensemble output(int which) throws Exception {
    try {
      if (which == 0) {
        return workEnsemble;
      }
    } catch (Exception e) {
      throw e;
    }
    return null;
  }

  public void reloadEditorWidgetFromParams() {
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      getParametersFromWidget();
      broadcast(this, stringTable[45]);
    } catch (Exception error) {
      ExceptionMonitor.add(error);
    }
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    try {
      storeParameters(false);
    } catch (Exception error) {
      ExceptionMonitor.add(error);
    }
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    try {
      storeParameters(false);
    } catch (Exception error) {
      ExceptionMonitor.add(error);
    }
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    try {
      storeParameters(false);
    } catch (Exception error) {
      ExceptionMonitor.add(error);
    }
  }

  /**
   * Does nothing until tabPane exists. Otherwise it reads every field with a fallback and bounds,
   * then writes the values under their keys. When notify is true it also broadcasts. Errors are
   * logged, not thrown.
   */
  public void storeParameters(boolean notify) {
    try {
      if (tabPane == null) {
        return;
      }
      int sampleCount = Tools_Widget.extractInteger(sampleCountField, 1000, 1, 1000000);
      int recordLength = Tools_Widget.extractInteger(recordLengthField, 2000, 1, 3000000);
      int channelCount = Tools_Widget.extractInteger(channelCountField, 500, 1, 10000000);
      double stepMin = Tools_Widget.extractDouble(stepMinField, 100.0, 1.0, 1000.0);
      double stepMax = Tools_Widget.extractDouble(stepMaxField, 800.0, 1.0, 10000.0);
      double spacingMin = Tools_Widget.extractDouble(spacingMinField, 100.0, 1.0, 1000.0);
      double spacingMax = Tools_Widget.extractDouble(spacingMaxField, 800.0, 1.0, 10000.0);
      double depthMin = Tools_Widget.extractDouble(depthMinField, 100000.0, 0.0, Double.MAX_VALUE);
      double depthMax = Tools_Widget.extractDouble(depthMaxField, 100000.0, 0.0, Double.MAX_VALUE);
      double rampMin = Tools_Widget.extractDouble(rampMinField, 300.0, 1.0, 100000000.0);
      double rampMax = Tools_Widget.extractDouble(rampMaxField, 300.0, 1.0, 100000000.0);
      double rampStep = Tools_Widget.extractDouble(rampStepField, 300.0, 1.0, 100000000.0);
      double rangeA = Tools_Widget.extractDouble(rangeAField, 3000.0, 50.0, 1000000.0);
      // Each later range passes the previous value plus one as its lower bound. With rangeA at
      // 3000, for example, rangeB cannot go below 3001, which keeps the four ranges strictly
      // increasing.
      double rangeB = Tools_Widget.extractDouble(rangeBField, 5000.0, rangeA + 1, 1000000.0);
      double rangeC = Tools_Widget.extractDouble(rangeCField, 7000.0, rangeB + 1, 1000000.0);
      double rangeD = Tools_Widget.extractDouble(rangeDField, 9000.0, rangeC + 1, 1000000.0);
      parameters.int_put(stringTable[29], sampleCount);
      parameters.int_put(stringTable[9], recordLength);
      parameters.int_put(stringTable[53], channelCount);
      parameters.double_put(stringTable[30], stepMin);
      parameters.double_put(stringTable[2], stepMax);
      parameters.double_put(stringTable[12], spacingMin);
      parameters.double_put(stringTable[11], spacingMax);
      parameters.double_put(stringTable[3], depthMin);
      parameters.double_put(stringTable[8], depthMax);
      boolean selected = noiseCheckBox.isSelected();
      parameters.bool_put(stringTable[15], selected);
      // Relies on editorWidget having created noiseLevelField, which happens after tabPane is
      // assigned.
      double noiseLevel = Tools_Widget.extractDouble(noiseLevelField, 2000.0, 0.0, 20000.0);
      try {
        parameters.double_put(stringTable[24], noiseLevel);
        parameters.double_put(stringTable[21], rampMin);
        parameters.double_put(stringTable[43], rampMax);
        parameters.double_put(stringTable[33], rampStep);
        parameters.double_put(stringTable[13], rangeA);
        parameters.double_put(stringTable[14], rangeB);
        parameters.double_put(stringTable[47], rangeC);
        parameters.double_put(stringTable[17], rangeD);
        // Every caller in this class passes false, so the broadcast happens only when some other
        // caller passes true.
        if (notify) {
          broadcast(this, stringTable[51]);
        }
        return;
      } catch (Exception e) {
        // Rethrown to the outer handler, which logs it.
        throw e;
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

}
