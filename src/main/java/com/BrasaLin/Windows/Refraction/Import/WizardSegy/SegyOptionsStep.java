/*
 * A wizard page that gathers import options: a statics geometry selection, a radio choice, a
 * numeric value, and a grid holding a checkbox, a text field, a six-entry combo box and a count
 * field. validatePage lets the wizard go on only when the geometry selector has a valid selection.
 * commit reads each widget into a field of the shared SegyImportSettings. It parses the two text
 * fields through Tools_Widget and turns the combo position into a one-based number. Labels and
 * combo entries come from a string table filled once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.GeometrySelector;
import com.BrasaLin.Windows.Shared.NumericWidget;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyOptionsStep extends LinearLayoutWidget
  implements WizardPage, ActionListener, GenericObjectListener.Listener
{
  protected SegyImportSettings settings;
  protected GeometrySelector staticsWidget;
  protected RadioChoiceWidget sourceWidget;
  protected NumericWidget offsetWidget;
  protected JCheckBox enabledCheckBox;
  protected JTextField velocityField;
  protected JComboBox<String> modeComboBox;
  protected JTextField countField;
  /**
   * Sixteen slots that supply the widget captions, the grid title, the row labels and all six
   * combo entries.
   */
  private static final String[] strings;

  // Decodes the string table at class load.
  static {
    String[] table = new String[16]; java.util.Arrays.fill(table, "");
    int index = decodeStrings("", 30, 119, table, 0);
    // Picks up at the index the first call returned, so its strings follow directly after the
    // first run's.
    decodeStrings("", 30, 62, table, index);
    strings = table;
  }

  /**
   * Uses the same chunk layout as the packed input, with a length char before each chunk after the
   * first. Each char is XORed with key ^ mask[n % 7], and the method returns the next unused slot.
   */
  private static int decodeStrings(String packed, int length, int key, String[] out, int index)
  {
    int[] mask = {13, 122, 33, 51, 43, 1, 91};
    int pos = 0;
    if (packed.isEmpty()) return index; while (true) {
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
      }
      out[index++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) {
        return index;
      }
      length = packed.charAt(pos);
      pos++;
    }
  }

  public SegyOptionsStep(SegyImportSettings settings)
  {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);

    this.staticsWidget = new GeometrySelector(3, GeometrySelector.ProjectType.Statics);
    this.sourceWidget = new RadioChoiceWidget(3, SegyOptionsStep.strings[10]);
    this.offsetWidget = new NumericWidget(3);
    this.enabledCheckBox = new JCheckBox(SegyOptionsStep.strings[11]);
    this.velocityField = new JTextField(SegyOptionsStep.strings[13]);
    this.modeComboBox = new JComboBox<>();
    this.countField = new JTextField(SegyOptionsStep.strings[9]);
    try {
      this.settings = settings;

      addComponent(this.staticsWidget, 0);
      addComponent(this.sourceWidget, 0);
      addComponent(this.offsetWidget, 0);

      // Starts unchecked, so zeroPad is committed as false unless the user ticks the box.
      this.enabledCheckBox.setSelected(false);

      GridLayoutWidget grid = createGridLayoutWidget(0, SegyOptionsStep.strings[1], 0);

      int row = 0;
      // Each row holds a label, an editor and a trailing label, and row++ moves every addSimple
      // call down one row.
      grid.addSimple(row++, new JLabel(" "), this.enabledCheckBox, new JLabel(" "));
      grid.addSimple(row++, new JLabel(SegyOptionsStep.strings[4]), this.velocityField, new JLabel(" "));

      grid.addSimple(row++, new JLabel(SegyOptionsStep.strings[5]), this.modeComboBox, new JLabel(SegyOptionsStep.strings[2]));
      grid.addSimple(row++, new JLabel(SegyOptionsStep.strings[3]), this.countField, new JLabel(SegyOptionsStep.strings[6], 2));

      // The order of these six entries matters, because commit stores the selected position plus
      // one: the third entry added becomes 3.
      this.modeComboBox.addItem(SegyOptionsStep.strings[8]);
      this.modeComboBox.addItem(SegyOptionsStep.strings[15]);
      this.modeComboBox.addItem(SegyOptionsStep.strings[7]);
      this.modeComboBox.addItem(SegyOptionsStep.strings[12]);
      this.modeComboBox.addItem(SegyOptionsStep.strings[14]);
      this.modeComboBox.addItem(SegyOptionsStep.strings[0]);

      addStretch(10);

      this.sourceWidget.getBroadcaster().addListener(this);
    } catch (Exception ex) { ExceptionMonitor.add(ex); }
  }

  public void handleGenericObjectListener(Object sender, Object arg) {
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    try {
      handleGenericObjectListener(null, null);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex); } 
  }

  @Override
  public void prepare() {
  }

  @Override
  public GenericObjectListener getBroadcaster() {
    return null;
  }

  @Override
  public boolean validatePage() {
    try {
      // Only the geometry selection gates the page, while the other fields are bounded through
      // Tools_Widget at commit time.
      return this.staticsWidget.hasValidSelection();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }return false;
  }

  @Override
  public void commit()
  {
    try
    {
      this.settings.subtitle = this.sourceWidget.getSelectedText();
      this.settings.fileName = this.staticsWidget.getSelectedPath();
      this.settings.title = this.offsetWidget.getValue();

      // The parsed double is narrowed to float before it is stored in sampleRate.
      this.settings.sampleRate = ((float)Tools_Widget.extractDouble(this.velocityField, 25.0D, 10.0D, 200.0D));
      this.settings.zeroPad = this.enabledCheckBox.isSelected();

      // The first addItem on an empty JComboBox selects that entry, so firstShot is 1 unless the
      // user picks another one.
      this.settings.firstShot = (1 + this.modeComboBox.getSelectedIndex());

      this.settings.lastShot = Tools_Widget.extractInteger(this.countField, 0, 0, 100000);
    } catch (Exception ex) {
      // Fields assigned before the failing line keep their new values, so a failed commit can
      // leave settings partly updated.
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void activate()
  {
  }
}
