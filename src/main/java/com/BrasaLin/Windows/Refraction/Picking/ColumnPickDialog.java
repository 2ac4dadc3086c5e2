/*
 * A modal Swing dialog where the user picks an X and a Y column of the shared trace table, sets
 * trimming, zero, ordering and limit options and up to four range rules, then runs a
 * RangeCondition scan over the table. getInstance keeps one dialog. showDialog reloads the column
 * lists from the refraction context's trace table and JDBC database before showing it.
 * actionPerformed sends each button or radio event to its handler. The dialog is also the scanner
 * monitor, so scan progress drives its progress bar, and each RangeRow's operator choice decides
 * which shared list fills its value combo.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.LogRatioColumn;
import com.BrasaLin.Data.TraceTable.RangeCondition;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionManager;
import com.BrasaLin.Windows.Shared.InputDialog;
import com.BrasaLin.Windows.Shared.OptionsPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ColumnPickDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{
  private static final int[] STRING_MASK = { 88, 36, 74, 105, 50, 28, 75 };
  /**
   * Every label, column name and message in the dialog is read from this table by index; the
   * static block below fills it once.
   */
  private static final String[] stringTable;

  static
  {
    // The fill gives all 58 slots a value before decoding; the second decode call starts writing
    // at the count the first one returned.
    String[] table = new String[58]; java.util.Arrays.fill(table, "");
    int count = decodeStrings(table, 0, "", 4, 115, STRING_MASK);
    decodeStrings(table, count, "", 8, 47, STRING_MASK);
    stringTable = table;
  }

  protected JButton addButton = new JButton(stringTable[55]);
  protected JButton generateButton;
  protected JButton runButton = new JButton(stringTable[40]);
  protected JButton closeButton = new JButton(stringTable[49]);
  protected JRadioButton selectedColumnsRadio = new JRadioButton(stringTable[9]);
  protected JRadioButton allColumnsRadio = new JRadioButton(stringTable[52]);
  protected ButtonGroup radioGroup = new ButtonGroup();
  protected JCheckBox includeZeroCheckBox = new JCheckBox(stringTable[8]);
  protected JCheckBox reverseCheckBox = new JCheckBox(stringTable[44]);
  protected OptionsPanel rangeWidget = new OptionsPanel();
  protected JCheckBox trimCheckBox = new JCheckBox(stringTable[1]);
  protected JTextField valueField = new JTextField("");
  protected JCheckBox limitCheckBox = new JCheckBox(stringTable[45]);
  protected JComboBox<String> limitCombo = new JComboBox();
  protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
  protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();
  protected JProgressBar progressBar = new JProgressBar();
  /**
   * Set true only after a run completes and reset by each showDialog, so a caller can check it
   * once the modal dialog returns.
   */
  public boolean finished = false; // ### PROPERTY FOR EXTERNAL USE ###
  /**
   * Holds every RangeRow made by buildRowsPanel; the run handler turns each of them into an
   * optional rule.
   */
  protected ArrayList<RangeRow> rows = new ArrayList();
  /**
   * Shared instance created lazily by getInstance.
   */
  protected static ColumnPickDialog instance;
  /**
   * Value lists for operator indexes 2 and 3 of a RangeRow, loaded from two JDBC tables by
   * refreshColumns.
   */
  protected ArrayList<String> indexValues;
  protected ArrayList<String> otherValues;
  protected ArrayList<String> traceColumns;
  /**
   * Value list shown by a row whose operator is at index 0.
   */
  protected ArrayList<String> pickColumns = new ArrayList();
  InputDialog rangeDialog;
  protected AddColumnDialog columnPicker = new AddColumnDialog();
  /**
   * True only when the last run wrote the default Y column; close uses it to decide whether to
   * send picks status.
   */
  protected boolean wasComputed = false;

  // Decodes length-prefixed chunks of an encoded literal into the table
  private static int decodeStrings(String[] table, int count, String packed, int firstLength, int key, int[] mask)
  {
    int chunkLength = firstLength;
    // Starting at -1 makes the first increment land on 0; on later passes the increment steps past
    // the length character.
    int pos = -1;
    // An empty input adds no entries and returns the count unchanged.
    if (packed.isEmpty()) return count; while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        // Each character is XORed with the key combined with a mask entry that cycles every 7
        // positions.
        chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
      }
      table[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= packed.length()) {
        return count;
      }
      // The character right after a chunk gives the length of the next chunk.
      chunkLength = packed.charAt(pos);
    }
  }
  
  // ==============================================================================
  // Singleton

  public static ColumnPickDialog getInstance()
  {
    // If construction throws, the trace is printed and null is returned, with instance left null,
    // so the next call tries again.
    try
    {
      if (instance == null) {
        instance = new ColumnPickDialog();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return null;
    }
    return instance;
  }
  
  // ==============================================================================
  // Constructor
  
  protected ColumnPickDialog(){
    // When this flag is non-null, the loops below stop after their first pass, and the limit pair,
    // rows panel, range widget and progress bar are not added.
    String flag = ControlFlag.get();
    try
    { getContentPane().setLayout(new BorderLayout());
      
      LinearLayoutWidget vertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      
      GridLayoutWidget xy_panel = vertical.createGridLayoutWidget(3, stringTable[6], 0);
      xy_panel.addSimple(0, new JLabel(stringTable[14]), xColumnCombo);
      xy_panel.addSimple(1, new JLabel(stringTable[16]), yColumnCombo);
      xColumnCombo.setPreferredSelected(stringTable[28]);
      yColumnCombo.setPreferredSelected(stringTable[27]);
      
      LinearLayoutWidget selected_all = vertical.createVertical(3, stringTable[25], 0);
      radioGroup.add(allColumnsRadio);
      radioGroup.add(selectedColumnsRadio);
      allColumnsRadio.addActionListener(this);
      selectedColumnsRadio.addActionListener(this);
      selected_all.addComponent(allColumnsRadio, 0);
      selected_all.addComponent(selectedColumnsRadio, 0);
      allColumnsRadio.setSelected(true);
      

      LinearLayoutWidget offsetGroup = vertical.createVertical(3, stringTable[23], 0);
      offsetGroup.addComponent(trimCheckBox, 0);
      offsetGroup.addHorzPair(new JLabel(stringTable[30]), 0, valueField, 9);
      
      LinearLayoutWidget zeroes = vertical.createVertical(3, stringTable[51], 0);
      zeroes.addComponent(includeZeroCheckBox, 0);
      
      reverseCheckBox.setSelected(true);
      zeroes.addComponent(reverseCheckBox, 0);
      
      // With the flag null the combo gets the first entry plus nine entries formatted with 1 to 9,
      // so the selected index equals the number shown (index 3 means 3).
      limitCombo.addItem(stringTable[29]);
      int i = 1;
      while (i < 10) {
        limitCombo.addItem(String.format(stringTable[11], new Object[] { Integer.valueOf(i) }));
        i++;
        if (flag != null) {
          break;
        }
      }
      if (flag == null) {
        limitCombo.setSelectedIndex(0);
        // The combo is only enabled while the limit checkbox is ticked; the listener added below
        // keeps them in step.
        limitCombo.setEnabled(limitCheckBox.isSelected());
        zeroes.addHorzPair(limitCheckBox, 0, limitCombo, 10);
        
        limitCheckBox.addActionListener(this);
        
        vertical.addComponent(buildRowsPanel(), 0);
        
        vertical.addComponent(rangeWidget, 0);
        
        // A maximum of 1000 matches setPercentDone, which scales percent by 10.
        progressBar.setMaximum(1000);
        vertical.addComponent(progressBar, 0);
        
        vertical.addStretch(10);
      }
      
      LinearLayoutWidget buttonGroup = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonGroup.addComponent(runButton, 0);
      
      buttonGroup.addComponent(closeButton, 0);
      runButton.addActionListener(this);
      closeButton.addActionListener(this);
      buttonGroup.addStretch(10);
      
      buttonGroup.addComponent(addButton, 0);
      addButton.addActionListener(this);
      
      getContentPane().add(vertical, stringTable[3]);
      getContentPane().add(buttonGroup, stringTable[22]);
      
      // Application-modal, so showDialog's setVisible call blocks until the dialog is hidden or
      // disposed.
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // 1 is HIDE_ON_CLOSE, so closing the window hides the singleton instead of destroying it.
      setDefaultCloseOperation(1);
      pack();
      // After pack the dialog is widened by 100 pixels and keeps the packed height.
      setSize(getSize().width + 100, getSize().height);
      setTitle(stringTable[34]);
      
      setLocationRelativeTo(null);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Puts the header at grid row 0 and each RangeRow at row i + 1. Every row made is also added to
   * rows. With the flag non-null, the first row is stored but the grid is returned without it.
   * Returns null if building fails.
   */
  public JComponent buildRowsPanel()
  {
    String flag = ControlFlag.get();
    try
    {
      GridLayoutWidget gridWidget = new GridLayoutWidget(0, stringTable[38]);
      gridWidget.addSimple(0, new JLabel(stringTable[33]), new JLabel(stringTable[42]), new JLabel(stringTable[43]), new JLabel(stringTable[12]));
      
      int i = 0;
      while (i < 4) {
        RangeRow row = new RangeRow();
        rows.add(row);
        if (flag != null) {
          return gridWidget;
        }
        gridWidget.addSimple(i + 1, row.operatorCombo, row.valueCombo, row.minField, row.maxField);
        i++;
      }
      
      return gridWidget;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;
  }
  
  @Override
  public void setPercentDone(double pct)
  {
    try
    {
      
      // Clamped to 0 to 99.99 and then scaled, so 42.5 gives 425 of 1000, and any value above
      // 99.99 caps at 999.
      pct = Math.max(pct, 0.0D);
      pct = Math.min(pct, 99.99D);
      

      progressBar.setValue((int) (pct * 10.0D));
      // The scan runs on the event thread from actionPerformed, so an ordinary repaint would wait
      // until it ends; painting now shows progress during the scan.
      progressBar.paintImmediately(0, 0, 500, 30);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public void setMessage(String str) {}
  
  protected void refreshColumns()
  {
    String flag = ControlFlag.get();
    try
    {
      ITraceTable traces = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
      
      ArrayList<String> columns = null;
      // With the all-columns radio selected, the table is asked for columns using a fixed
      // argument; otherwise columns() is called with none. X and Y get the same list.
      if (allColumnsRadio.isSelected()) {
        columns = traces.columns(stringTable[37]);
      } else {
        columns = traces.columns();
      }
      xColumnCombo.setStringArray(columns);
      yColumnCombo.setStringArray(columns);
      

      JdbcDatabase2 jdbc = RefractionContext.getInstance().getJdbcDatabase();
      indexValues = jdbc.getColumnNames(stringTable[0]);
      otherValues = RefractionContext.getInstance().getJdbcDatabase().getColumnNames(stringTable[47]);
      traceColumns = traces.columns();
      // traceColumns gets one extra leading entry, so the operator-1 value list of each row starts
      // with it.
      traceColumns.add(0, stringTable[10]);
      // Must follow the list loads above, since each row copies whichever list its operator
      // currently selects.
      for (RangeRow row : rows)
      {
        row.updateValueList();
        if (flag != null) {
          return;
        }
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public void showDialog(String preferredXColumn)
  {
    try
    {
      // Both flags are reset so close and callers only see what happens in this session.
      wasComputed = false;
      finished = false;
      
      refreshColumns();
      try {
        // A null or empty name keeps the X preference set earlier.
        if ((preferredXColumn != null) && (preferredXColumn.length() >= 1)) {
          xColumnCombo.setPreferredSelected(preferredXColumn);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      progressBar.setValue(0);
      
      rangeWidget.updateEnabledState();
      
      setVisible(true);
      // Runs only after the modal dialog has been hidden.
      requestFocus();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  

  protected boolean isAccepted()
  {
    return true;
  }
  
  protected void promptAndGenerate() {
    try
    {
      // Option type 2 is OK_CANCEL and message type 2 is WARNING; only OK (0) goes on.
      int response = JOptionPane.showConfirmDialog(this, stringTable[21], stringTable[41], 2, 2, null);
      if (response != 0) {
        return;
      }
      
      // The input dialog is built on first use and kept in the field for later calls.
      if (rangeDialog == null) {
        rangeDialog = new InputDialog(null, stringTable[13], stringTable[46], stringTable[39], stringTable[57]);
      }
      
      rangeDialog.reopen();
      if (!rangeDialog.confirmed) {
        return;
      }
      
      double initial = rangeDialog.getFieldDouble(0, 3000.0D, 500.0D, 10000.0D);
      

      double size = rangeDialog.getFieldDouble(1, 500.0D, 100.0D, 2000.0D);
      

      double transientTime = rangeDialog.getFieldDouble(2, initial + 100.0D, initial + 50.0D, 30000.0D);
      
      // With initial 3000, transient 3100 and size 500, the exponent is (3100 - 3000) / 500 = 0.2.
      double exponent = (transientTime - initial) / size;
      
      LogRatioColumn col = new LogRatioColumn();
      col.exponent = exponent;
      col.referenceTime = initial;
      ITraceTable traces = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
      
      // The scan reports progress back to this dialog through setPercentDone.
      col.scan(traces, this);
      

      setCursor(Cursor.getDefaultCursor());
      progressBar.setValue(0);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent ev) {
    String flag = ControlFlag.get();
    try
    {
      RefractionContext context = RefractionContext.getInstance();
      

      if ((ev.getSource() == selectedColumnsRadio) || (ev.getSource() == allColumnsRadio)) {
        refreshColumns();
      }
      else if (ev.getSource() == generateButton) {
        promptAndGenerate();
      }
      else if (ev.getSource() == addButton)
      {
        // Refuses to add a column when the table says its float memory must be expanded, and shows
        // an error (message type 0).
        if (context.getTraceTableWrapper().traceTable().needToExpandTableMemory(DataType.Float)) {
          JOptionPane.showMessageDialog(null, stringTable[32], stringTable[35], 0);
          return;
        }
        
        columnPicker.showDialog();
        
        // Lists are refreshed and other parts notified only when the column dialog reports a
        // column was added.
        if (columnPicker.added)
        {
          refreshColumns();
          Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
        }
      }
      else if (ev.getSource() == limitCheckBox)
      {
        limitCombo.setEnabled(limitCheckBox.isSelected());
      }
      else if (ev.getSource() == runButton)
      { ITraceTable traces = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
        
        String xColumnName = xColumnCombo.getSelectedString();
        
        String yColumnName = yColumnCombo.getSelectedString();
        
        // Six reserved names are refused as the Y target, compared without regard to case.
        boolean isBanned = (yColumnName.equalsIgnoreCase(stringTable[36])) || (yColumnName.equalsIgnoreCase(stringTable[26])) || (yColumnName.equalsIgnoreCase(stringTable[4])) || (yColumnName.equalsIgnoreCase(stringTable[18])) || (yColumnName.equalsIgnoreCase(stringTable[24])) || (yColumnName.equalsIgnoreCase(stringTable[5]));
        
        if (isBanned) {
          JOptionPane.showMessageDialog(null, stringTable[53], stringTable[54], 0);
          return;
        }
        
        // Nothing is written unless the user confirms with OK.
        int response = JOptionPane.showConfirmDialog(this, stringTable[17] + yColumnName + "", stringTable[50], 2, 2, null);
        
        if (response != 0) {
          return;
        }
        
        // 3 is WAIT_CURSOR; the default cursor is restored after the scan or in the catch block.
        setCursor(Cursor.getPredefinedCursor(3));
        
        // The combo index is passed with the limit checkbox state, whether or not the limit is
        // enabled.
        int maxEntries = limitCombo.getSelectedIndex();
        
        // -1e30 is passed unless zeros are to be included, in which case 0 is passed.
        float zeroReplacement = -1.0E30F;
        if (includeZeroCheckBox.isSelected()) {
          zeroReplacement = 0.0F;
        }
        
        RangeCondition col = new RangeCondition(traces, xColumnName, yColumnName, limitCheckBox.isSelected(), maxEntries, reverseCheckBox.isSelected(), -1.0F, zeroReplacement);
        col.offsetEnabled = trimCheckBox.isSelected();
        col.offset2 = ((float)Tools_Widget.extractDouble(valueField, 0.0D, -20000.0D, 20000.0D));
        
        // Each of the three filter flags copies one of the range widget's three options.
        col.filterX = rangeWidget.isThirdSelected();
        col.filterZ = rangeWidget.isSecondSelected();
        col.filterMid = rangeWidget.isFirstSelected();
        
        for (RangeRow row : rows)
        {
          double min = Tools_Widget.extractDouble(row.minField, 0.0D, -1.0E20D, 1.0E20D);
          
          double max = Tools_Widget.extractDouble(row.maxField, 0.0D, -1.0E20D, 1.0E20D);
          
          double epsilon = 1.0E-8D;
          
          // Operator index 0 adds no rule; indexes 1 to 3 each add a rule of their own kind. Each
          // bound is widened by 1e-8, so min 5 and max 10 become 4.99999999 and 10.00000001.
          if (row.operatorCombo.getSelectedIndex() == 1) {
            col.addRule(stringTable[31], row.valueCombo.getSelectedString(), min - epsilon, max + epsilon);
          }
          if (row.operatorCombo.getSelectedIndex() == 2) {
            col.addRule(stringTable[2], row.valueCombo.getSelectedString(), min - epsilon, max + epsilon);
          }
          if (row.operatorCombo.getSelectedIndex() == 3) {
            col.addRule(stringTable[56], row.valueCombo.getSelectedString(), min - epsilon, max + epsilon);
          }
          if (flag != null)
            break;
        }
        long startTime = System.currentTimeMillis();
        col.scan(traces, this);
        long duration = System.currentTimeMillis() - startTime;
        

        double timeInSeconds = 0.001D * duration;
        double minutes = timeInSeconds / 60.0D;
        // The 1e-5 keeps a zero duration from dividing by zero. Example: 2,000,000 rows in 30000
        // ms is 0.5 minutes, giving about 4.0 million rows per minute.
        double millionRowsPerMinute = 1.0E-6D * (traces.rowCount() / (minutes + 1.0E-5D));
        
        PrintStream out = System.out;
        String rateText = Double.toString(millionRowsPerMinute);
        out.println(stringTable[19] + rateText + stringTable[15]);
        // Compared with the same name the constructor sets as the preferred Y column.
        wasComputed = yColumnName.equalsIgnoreCase(stringTable[27]);
        

        setCursor(Cursor.getDefaultCursor());
        progressBar.setValue(0);
        
        JOptionPane.showMessageDialog(null, stringTable[7] + xColumnName + stringTable[48] + yColumnName, stringTable[20], 0);
        

        finished = true;
      }
      else if (ev.getSource() == closeButton) {
        // Picks status is sent only if the last run wrote the default Y column; the flag is then
        // cleared.
        if (wasComputed) {
          RefractionManager.getInstance().sendPicksStatus();
        }
        wasComputed = false;
        dispose();
      }
    }
    catch (Exception ex)
    {
      // The wait cursor may already be set when an exception occurs, so it is reset here.
      setCursor(Cursor.getDefaultCursor());
      

      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * One rule row. Its operator selection picks which outer list fills the value combo, so its
   * values are only current after refreshColumns has loaded those lists.
   */
  protected class RangeRow implements ItemListener
  {
    private static final int[] LABEL_MASK = { 103, 114, 7, 1, 63, 43, 38 };
    private static final String[] optionLabels;

    static
    {
      String[] table = new String[4];
      int count = decodeStrings(table, 0, "", 8, 53, LABEL_MASK);
      decodeStrings(table, count, "", 10, 111, LABEL_MASK);
      optionLabels = table;
    }

    public JComboBox<String> operatorCombo = new JComboBox();
    public ComboStringListWrapper valueCombo = new ComboStringListWrapper();
    public JTextField minField = new JTextField("");
    public JTextField maxField = new JTextField("");
    


    public RangeRow()
    {
      try
      {
        // Labels are added in the order 2, 3, 1, 0, so combo index differs from label index;
        // updateValueList and the run handler both work by combo index.
        operatorCombo.addItem(optionLabels[2]);
        operatorCombo.addItem(optionLabels[3]);
        operatorCombo.addItem(optionLabels[1]);
        operatorCombo.addItem(optionLabels[0]);
        operatorCombo.addItemListener(this);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    
    @Override
    public void itemStateChanged(ItemEvent ev) {
      try
      {
        // Any selection change reloads the value list for the new operator.
        updateValueList();
      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }
    
    public void updateValueList() {
      try
      {
        // Index 0 uses pickColumns, 1 traceColumns, 2 indexValues and 3 otherValues.
        if (operatorCombo.getSelectedIndex() == 0) {
          valueCombo.setStringArray(pickColumns);
        }
        if (operatorCombo.getSelectedIndex() == 1) {
          valueCombo.setStringArray(traceColumns);
        }
        if (operatorCombo.getSelectedIndex() == 2) {
          valueCombo.setStringArray(indexValues);
        }
        if (operatorCombo.getSelectedIndex() == 3) {
          valueCombo.setStringArray(otherValues);
        }
      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }
  }
}
