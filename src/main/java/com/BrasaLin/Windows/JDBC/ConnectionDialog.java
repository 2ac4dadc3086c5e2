/*
 * Builds a modal Swing dialog for picking or typing a query text and running a command built from
 * it against the given database. The chosen mode decides between two layouts: two read-only
 * command previews with their own run buttons and a confirm box, or a single preview with a submit
 * button. The table list, the saved-query list and the SQL popup all write into the shared query
 * field, whose document listener rebuilds the previews on every edit. Saved queries live in the
 * shared application data and are reloaded after each append. Because the dialog is modal and
 * shown from its constructor, callers read accepted and enteredText after construction returns.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConnectionDialog
  extends JDialog
  implements ActionListener, ListSelectionListener, ItemListener, DocumentListener, com.BrasaLin.Windows.JDBC.SqlPopupButton.SelectListener
{
  protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
  protected JButton closeButton = new JButton(strings[11]);
  protected JList tableList = new JList();
  protected ArrayList<String> tableNames = new ArrayList();
  protected JList savedQueryList = new JList();
  protected ArrayList<String> savedQueries = new ArrayList();
  protected JTextField queryField = new JTextField("");
  protected JTextField primaryCommandField = new JTextField("");
  protected JTextField secondaryCommandField = new JTextField("");
  protected JTextField commandField = new JTextField("");
  protected JButton primaryRunButton = new JButton(strings[18]);
  protected JButton secondaryRunButton = new JButton(strings[22]);
  protected JCheckBox confirmCheckBox = new JCheckBox(strings[36]);
  protected JButton submitButton = new JButton(strings[28]);
  protected JLabel statusLabel = new JLabel(" ", 0);
  protected GridLayoutWidget gridPanel = new GridLayoutWidget(3, null);
  protected LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
  protected com.BrasaLin.JDBC.JdbcDatabase2 executor;
  /**
   * True when the two-command layout is used; the document listeners check it to choose which
   * preview to rebuild.
   */
  protected boolean refractionMode;
  protected JButton addQueryButton;
  protected String mode;
  protected boolean primaryModeFlag;
  protected boolean secondaryModeFlag;
  /**
   * Re-entry guard for valueChanged, because clearing one list's selection fires that list's
   * listener from inside the handler.
   */
  protected boolean selecting;
  /**
   * Set only by acceptAndClose; read together with enteredText once the modal dialog has closed.
   */
  public boolean accepted;
  public String enteredText;
  private static final String[] strings;
  
  public ConnectionDialog(String mode, Frame owner, String title, com.BrasaLin.JDBC.JdbcDatabase2 database)
  {
    // The true argument makes the dialog modal, so the setVisible call at the end of this
    // constructor blocks until dispose.
    super(owner, title, true);
    this.refractionMode = false;
    this.primaryModeFlag = false;
    this.secondaryModeFlag = false;
    this.selecting = false;
    this.accepted = false;
    this.enteredText = "";
    try
    {
      if (AppType.isRefraction())
      {
        RefractionContext context = RefractionContext.getInstance();
        // Identity comparison: the two-command layout is enabled only when this exact database
        // object is the context's own.
        if (database == context.getJdbcDatabase())
        {
          this.primaryModeFlag = mode.equalsIgnoreCase(strings[14]);
          this.secondaryModeFlag = mode.equalsIgnoreCase(strings[0]);
          this.refractionMode = this.primaryModeFlag || this.secondaryModeFlag;
        }
      }
      // Runs after the check above, so if both application types report true, these flags replace
      // the earlier ones.
      if (AppType.isVelocity()) {
        this.primaryModeFlag = mode.equalsIgnoreCase(strings[37]);
        this.secondaryModeFlag = mode.equalsIgnoreCase(strings[7]);
        this.refractionMode = this.primaryModeFlag || this.secondaryModeFlag;
      }
      this.executor = database;
      this.mode = mode;
      
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(this.mainPanel, strings[6]);
      this.tableNames.add(strings[15]);
      this.tableNames.add(strings[34]);
      this.tableNames.add(strings[32]);
      this.tableNames.add(strings[23]);
      this.mainPanel.createLabel(strings[33], 2, 0);
      // The weights 10 and 20 give the saved-query list twice the stretch share of the table list.
      this.mainPanel.addComponent(new JScrollPane(this.tableList), 10);
      this.tableList.setListData(this.tableNames.toArray());
      this.tableList.addListSelectionListener(this);
      // Mode 0 is single selection, which lets valueChanged rely on one selected index.
      this.tableList.setSelectionMode(0);
      this.mainPanel.createLabel(strings[27], 2, 0);
      this.mainPanel.addComponent(new JScrollPane(this.savedQueryList), 20);
      this.savedQueryList.setListData(this.savedQueries.toArray());
      this.savedQueryList.addListSelectionListener(this);
      this.savedQueryList.setSelectionMode(0);
      this.mainPanel.createLabel(strings[2], 2, 0);
      this.mainPanel.addComponent(this.queryField, 0);
      this.queryField.getDocument().addDocumentListener(this);
      this.mainPanel.addComponent(this.gridPanel, 0);
      // Grid rows in this layout: row 0 is the primary preview and button, row 1 the secondary
      // pair, row 2 the status label and confirm box.
      if (this.refractionMode)
      {
        this.gridPanel.addComponent(this.primaryCommandField, 0, 0, 1.0D, 10.0D);
        this.gridPanel.addComponent(this.primaryRunButton, 0, 1, 1.0D, 0.0D);
        this.gridPanel.addComponent(this.secondaryCommandField, 1, 0, 1.0D, 10.0D);
        this.gridPanel.addComponent(this.secondaryRunButton, 1, 1, 1.0D, 0.0D);
        this.gridPanel.addComponent(this.confirmCheckBox, 2, 1, 1.0D, 0.0D);
        // Confirmation starts switched on, so each run asks first unless the user clears the box.
        this.confirmCheckBox.setSelected(true);
        this.gridPanel.addComponent(this.statusLabel, 2, 0, 1.0D, 10.0D);
        this.primaryRunButton.addActionListener(this);
        this.secondaryRunButton.addActionListener(this);
        // Both previews are read-only because updateButtonState regenerates them from the query
        // field on each edit.
        this.primaryCommandField.setEditable(false);
        this.secondaryCommandField.setEditable(false);
      }
      else
      {
        this.gridPanel.addComponent(this.commandField, 0, 0, 1.0D, 10.0D);
        this.gridPanel.addComponent(this.submitButton, 0, 1, 1.0D, 0.0D);
        this.gridPanel.addComponent(this.statusLabel, 1, 0, 1.0D, 10.0D);
        this.submitButton.addActionListener(this);
        this.commandField.setEditable(false);
      }
      this.buttonBar.addComponent(this.closeButton, 0);
      this.buttonBar.addStretch(12);
      this.addQueryButton = this.buttonBar.createButton(strings[8], this, 0);
      this.closeButton.addActionListener(this);
      // Fills the saved list before the dialog is shown, since setVisible below does not return
      // until the dialog closes.
      reloadSavedQueries();
      
      getContentPane().add(this.buttonBar, strings[25]);
      // Value 2 is dispose-on-close, so the window's close box behaves like the close button.
      setDefaultCloseOperation(2);
      setSize(950, 780);
      setLocationRelativeTo(null);
      setVisible(true);
    }
    catch (Exception exception)
    {
      // An exception here is only logged; the dialog may then never be shown and accepted stays
      // false.
      ExceptionMonitor.add(exception);
    }
  }
  
  public void reloadSavedQueries()
  {
    try
    {
      // Replaces the list object itself; valueChanged indexes into this list, so the list and the
      // JList model must always be set together as here.
      this.savedQueries = SharedApplicationData.singleton().getListSQL(strings[38]);
      this.savedQueryList.setListData(this.savedQueries.toArray());
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  @Override
  public void itemStateChanged(ItemEvent event) {}
  
  @Override
  public void valueChanged(ListSelectionEvent event)
  {
    try
    {
      if (this.selecting) {
        return;
      }
      // Example: clicking row 1 of the table list copies tableNames.get(1) into the query field
      // and clears the saved list; the nested event that clearing fires returns at once because
      // this flag is set, so the user's table selection is kept.
      this.selecting = true;
      if (event.getSource() == this.tableList)
      {
        int i = this.tableList.getSelectedIndex();
        if (i >= 0) {
          // Setting the text fires the document listener, which rebuilds the command previews.
          this.queryField.setText(this.tableNames.get(i));
        }
        this.savedQueryList.clearSelection();
      }
      if (event.getSource() == this.savedQueryList)
      {
        int j = this.savedQueryList.getSelectedIndex();
        if (j >= 0) {
          this.queryField.setText(this.savedQueries.get(j));
        }
        this.tableList.clearSelection();
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
    // Reset after the catch, so an exception cannot leave the guard stuck and block all later
    // selections.
    this.selecting = false;
  }
  
  protected void runPrimaryCommand()
  {
    String str = "";
    try
    {
      if (this.confirmCheckBox.isSelected())
      {
        // Option type 2 is OK/Cancel and message type 2 is a warning; anything other than 0 (OK),
        // including closing the box, skips the command.
        int i = JOptionPane.showConfirmDialog(this, strings[29], strings[3], 2, 2, null);
        if (i != 0) {
          return;
        }
      }
      // Runs the preview text, which updateButtonState built as a fixed prefix plus the query.
      String sql = this.primaryCommandField.getText();
      this.executor.executeUpdate(sql);
      if (AppType.isRefraction()) {
        // The context is refreshed only after a successful update; a failure jumps to the catch
        // and skips it.
        RefractionContext.getInstance().refresh();
      }
    }
    catch (Exception exception)
    {
      str = exception.getMessage();
      ExceptionMonitor.add(exception);
      try
      {
        // Type 0 is an error message; it is parented to null, so it is not centred on this dialog.
        JOptionPane.showMessageDialog(null, strings[30], strings[13], 0);
      }
      catch (Exception dialogException)
      {
        ExceptionMonitor.add(dialogException);
      }
    }
  }
  
  protected void runSecondaryCommand()
  {
    String str = "";
    try
    {
      if (this.confirmCheckBox.isSelected())
      {
        // Same confirmation rule as runPrimaryCommand, with its own message and title.
        int i = JOptionPane.showConfirmDialog(this, strings[16], strings[17], 2, 2, null);
        if (i != 0) {
          return;
        }
      }
      String sql = this.secondaryCommandField.getText();
      this.executor.executeUpdate(sql);
      if (AppType.isRefraction()) {
        RefractionContext.getInstance().refresh();
      }
    }
    catch (Exception exception)
    {
      str = exception.getMessage();
      ExceptionMonitor.add(exception);
      try
      {
        JOptionPane.showMessageDialog(null, strings[30], strings[10], 0);
      }
      catch (Exception dialogException)
      {
        ExceptionMonitor.add(dialogException);
      }
    }
  }
  
  /**
   * Unlike the two refraction commands, this runs with no confirmation and no context refresh.
   */
  protected void runCommand()
  {
    String str = "";
    try
    {
      String sql = this.commandField.getText();
      this.executor.executeUpdate(sql);
    }
    catch (Exception exception)
    {
      str = exception.getMessage();
      ExceptionMonitor.add(exception);
      try
      {
        JOptionPane.showMessageDialog(null, strings[20], strings[35], 0);
      }
      catch (Exception dialogException)
      {
        ExceptionMonitor.add(dialogException);
      }
    }
  }
  
  @Override
  public void onSelect(com.BrasaLin.Windows.JDBC.SqlPopupButton button, String sql)
  {
    try
    {
      // Goes through the document listener like a typed edit, but leaves any list selection
      // untouched.
      this.queryField.setText(sql);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  public void acceptAndClose()
  {
    try
    {
      this.accepted = true;
      // Captured before dispose so the code that created the dialog sees both values once the
      // modal call returns.
      this.enteredText = this.queryField.getText();
      dispose();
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
      // Dispatch is by event source; each branch except the add-query one returns at once.
      if (event.getSource() == this.primaryRunButton)
      {
        runPrimaryCommand();
        return;
      }
      if (event.getSource() == this.secondaryRunButton)
      {
        runSecondaryCommand();
        return;
      }
      if (event.getSource() == this.submitButton)
      {
        // In the mode that matches this entry, submit returns the query to the caller instead of
        // running the command.
        if (this.mode.equalsIgnoreCase(strings[1])) {
          acceptAndClose();
        } else {
          runCommand();
        }
        return;
      }
      if (event.getSource() == this.addQueryButton)
      {
        String str = this.queryField.getText();
        // Empty or null query text is not saved, so no blank entries reach the saved list.
        if (str == null) {
          return;
        }
        if (str.length() < 1) {
          return;
        }
        SharedApplicationData.singleton().appendSQL(strings[21], str);
        // Reloads from shared data so the new entry shows up in the list right away.
        reloadSavedQueries();
      }
      if (event.getSource() == this.closeButton)
      {
        dispose();
        return;
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  protected void updateButtonState()
  {
    try
    {
      String str = this.queryField.getText();
      
      // Both previews are rebuilt from scratch on every edit, so they always show the current
      // query after their fixed prefixes.
      this.primaryCommandField.setText(strings[31] + str);
      this.secondaryCommandField.setText(strings[4] + str);
      // A query starting with either of these two prefixes, in any letter case, disables both run
      // buttons and shows the red status text.
      boolean bool = (Tools_Strings.startsWithIgnoreCase(str, strings[19])) || (Tools_Strings.startsWithIgnoreCase(str, strings[26]));
      
      this.secondaryRunButton.setEnabled(!bool);
      this.primaryRunButton.setEnabled(!bool);
      if (bool)
      {
        this.statusLabel.setText(strings[24]);
        this.statusLabel.setForeground(Color.red);
      }
      else
      {
        this.statusLabel.setText(strings[5]);
        this.statusLabel.setForeground(Color.blue);
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  protected void updateCommandPreview()
  {
    try
    {
      String str = this.queryField.getText();
      // The preview is the first fixed text, then the mode, then the second fixed text, then the
      // query.
      this.commandField.setText(strings[9] + this.mode + strings[12] + str);
      // Submit stays enabled even when the query is empty.
      this.submitButton.setEnabled(true);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  @Override
  public void insertUpdate(DocumentEvent event)
  {
    try
    {
      // All three document callbacks route the same way, so any kind of edit refreshes the preview
      // for the active layout.
      if (this.refractionMode) {
        updateButtonState();
      } else {
        updateCommandPreview();
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  @Override
  public void removeUpdate(DocumentEvent event)
  {
    try
    {
      if (this.refractionMode) {
        updateButtonState();
      } else {
        updateCommandPreview();
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  @Override
  public void changedUpdate(DocumentEvent event)
  {
    try
    {
      if (this.refractionMode) {
        updateButtonState();
      } else {
        updateCommandPreview();
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  // Decodes the string table from two length-prefixed packed blocks.
  static
  {
    // Sized 39 to cover every index from 0 to 38 used above.
    String[] decoded = new String[39];
    // Pre-filling means any entry the blocks do not produce is an empty string rather than null.
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char segmentLength = '\b';
    int index = -1;
    int key = 80;
    boolean secondPart = false;
    while (!packed.isEmpty())
    {
      // Steps past the length character; example with length 8 and index -1: index becomes 0,
      // chars 0 to 7 are taken, index moves to 8 where the next length is read, and the next pass
      // starts at 9.
      index++;
      char[] chars = packed.substring(index, index + segmentLength).toCharArray();
      for (int n = 0; n < chars.length; n++)
      {
        int mask;
        // The mask repeats every seven characters and is combined with the block key before XOR,
        // so applying the same XOR again gives back the packed text.
        switch (n % 7)
        {
        case 0: 
          mask = 0x2D;
          break;
        case 1: 
          mask = 0x24;
          break;
        case 2: 
          mask = 0x26;
          break;
        case 3: 
          mask = 0x17;
          break;
        case 4: 
          mask = 0x32;
          break;
        case 5: 
          mask = 0x22;
          break;
        default: 
          mask = 0x75;
        }
        chars[n] = (char)(chars[n] ^ (key ^ mask));
      }
      // Entries are interned, so equal texts share one String instance.
      decoded[(count++)] = new String(chars).intern();
      // Each segment is followed by one character giving the next segment's length, until the
      // block runs out.
      if ((index += segmentLength) < packedLength)
      {
        segmentLength = packed.charAt(index);
        continue;
      }
      // Ends after the second block; count keeps counting, so the second block's entries follow
      // the first block's in the table.
      if (secondPart) {
        break;
      }
      // Switches to the second block with its own key and starting segment length, resetting index
      // to -1 so the next pass starts at position 0.
      packed = "";
      packedLength = "".length();
      segmentLength = '\004';
      index = -1;
      key = 16;
      secondPart = true;
    }
    strings = decoded;
  }
}
