/*
 * Shows a modal dialog that collects a geometry selection and two file paths, and builds a new
 * shape layer from them when OK is pressed. Typing in either path field, browsing for a file, or
 * changing the selector broadcasts to the dialog, which reruns updateState. updateState enables OK
 * only once all three inputs pass its checks. Pressing OK runs runJob and disposes the dialog; a
 * caller blocked in showDialog then reads accepted and selectedName.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.SettingsStore;
import com.BrasaLin.Geometry.ShapeLayer;
import com.BrasaLin.Windows.Refraction.GeometrySelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeometryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
  {
  /**
   * The constructor registers this dialog with the selector's broadcaster, so any selection change
   * reruns updateState.
   */
  protected GeometrySelector geometrySelector = new GeometrySelector(3, GeometrySelector.ProjectType.Geometry);
  protected JButton okButton;
  protected JButton cancelButton;
  protected FilePicker sourcePicker;
  protected FilePicker targetPicker;
  /**
   * messages is static, so its initializer has already run before this instance field is
   * evaluated, even though it is declared further down.
   */
  protected JLabel statusLabel = new JLabel(messages[12], JLabel.CENTER);
  /**
   * Read by the caller after the dialog closes. It is set true after runJob returns even if runJob
   * failed, because runJob reports and swallows its own exceptions.
   */
  public boolean accepted = false;
  public String selectedName;

  private static final String[] messages = decodeMessages();

  // The message table is stored in two encoded blocks; every entry after the
  // first one of a block is preceded by a char holding its length
  private static String[] decodeMessages()
    {
    String[] result = new String[14];
    java.util.Arrays.fill(result, "");
    // The count returned for the first block is the start index of the second block, so entries
    // from both blocks sit next to each other. Any slot left unfilled keeps the empty string from
    // the fill.
    int count = decodeBlock(result, 0, "", 14, 112);
    decodeBlock(result, count, "", 6, 18);
    return result;
    }

  /**
   * Cuts an entry of the current length at pos, then reads the next char as the length of the
   * following entry, and stops once pos reaches the end of data. For example, with length 3 and
   * data made of three chars, a char of value 2 and two more chars, it stores two entries and
   * returns count + 2.
   */
  private static int decodeBlock(String[] result, int count, String data, int length, int key)
    {
    int pos = 0;
    if(data.isEmpty()) return count;
    while(true)
      {
      result[count++] = decodeEntry(data.substring(pos, pos + length), key);
      pos += length;
      if(pos >= data.length())
        {
        return count;
        }
      length = data.charAt(pos);
      pos++;
      }
    }

  /**
   * XORs each char with key ^ mask, where the mask repeats in a cycle of seven positions. Applying
   * the same call again restores the input. The result is interned.
   */
  private static String decodeEntry(String entry, int key)
    {
    char[] chars = entry.toCharArray();
    for(int i=0; i<chars.length; i++)
      {
      int mask;
      switch(i % 7)
        {
        case 0:
          mask = 105;
          break;
        case 1:
          mask = 38;
          break;
        case 2:
          mask = 80;
          break;
        case 3:
          mask = 83;
          break;
        case 4:
          mask = 48;
          break;
        case 5:
          mask = 116;
          break;
        default:
          mask = 119;
          break;
        }
      chars[i] = (char)(chars[i] ^ (key ^ mask));
      }
    return new String(chars).intern();
    }

  // Text of the browse button, stored encoded
  private static String decodeBrowseText()
    {
    char[] chars = "".toCharArray();
    for(int i=0; i<chars.length; i++)
      {
      int mask;
      switch(i % 7)
        {
        case 0:
          mask = 14;
          break;
        case 1:
          mask = 9;
          break;
        case 2:
          mask = 3;
          break;
        case 3:
          mask = 7;
          break;
        case 4:
          mask = 120;
          break;
        case 5:
          mask = 104;
          break;
        default:
          mask = 104;
          break;
        }
      chars[i] = (char)(chars[i] ^ (78 ^ mask));
      }
    return new String(chars).intern();
    }


  /**
   * Builds a vertical stack: the selector, a grid with the source and target file rows, and a row
   * holding OK, Cancel and the status label. If building fails, the exception is reported and a
   * partly built dialog is still returned.
   */
  public GeometryDialog(Frame owner)
    {
    super(owner, messages[6], true);
    try
      {
      LinearLayoutWidget vlayout = LinearLayoutWidget.vert(0, null);

      vlayout.addComponent(geometrySelector, 0);
      geometrySelector.projectType = GeometrySelector.ProjectType.Geometry;
      geometrySelector.getBroadcaster().addListener(this);

      GridLayoutWidget mainPanel = vlayout.createGridLayoutWidget(3, messages[2], 0);

      // Passing this as the listener means every edit in either path field reaches
      // handleGenericObjectListener.
      this.sourcePicker = new FilePicker(mainPanel, 0, messages[3], this);
      this.targetPicker = new FilePicker(mainPanel, 1, messages[4], this);

      LinearLayoutWidget hlayout = vlayout.createHorizontal(0, null, 0);
      this.okButton = hlayout.createButton(messages[0], this, 0);
      this.cancelButton = hlayout.createButton(messages[10], this, 0);
      hlayout.addComponent(statusLabel, 10);

      // setup the dialog
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(vlayout, messages[9]);
      // Closing from the window frame only hides the dialog and leaves accepted unchanged.
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

      pack();
      // Widens the packed size by 200 pixels to give the path fields more room. Passing null
      // centres the dialog on the screen.
      setSize(getSize().width + 200, getSize().height);
      setLocationRelativeTo(null);
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  /**
   * Starts from the rejected state (red text, OK disabled) and tests the selector, then the source
   * file, then the target file. The first failing test sets its message and returns, so only one
   * problem shows at a time. Only when all three pass does the label turn blue and OK become
   * enabled.
   */
  protected void updateState()
    {
    try
      {
      statusLabel.setForeground(Color.red);
      okButton.setEnabled(false);

      if(!geometrySelector.hasValidSelection())
        {
        statusLabel.setText(messages[5]);
        return;
        }

      if(!sourcePicker.fileExists())
        {
        statusLabel.setText(messages[7]);
        return;
        }

      if(!targetPicker.fileExists())
        {
        statusLabel.setText(messages[13]);
        return;
        }

      statusLabel.setText(messages[8]);
      statusLabel.setForeground(Color.blue);
      okButton.setEnabled(true);
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  public void showDialog()
    {
    try
      {
      // Must run before setVisible, because for a modal dialog setVisible blocks until the dialog
      // closes.
      updateState();
      this.setVisible(true);
      this.requestFocus();
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  @Override
  public void handleGenericObjectListener(Object source, Object value)
    {
    try
      {
      // Both the selector and the two FilePicker rows broadcast here; the source and value
      // arguments are ignored.
      updateState();
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  public void onItemChanged(ItemEvent itemEvent)
    {
    try
      {
      updateState();
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  /**
   * Names the layer after the selection and records a project type and the creation time as
   * parameters. It stores both paths under the same suffix keys it then passes to getAsciiFile,
   * loads both files, and finally saves the parameters and loads the layer.
   */
  protected void runJob()
    {
    try
      {
      selectedName = geometrySelector.getSelectedName();
      ShapeLayer newLayer = new ShapeLayer(selectedName);
      newLayer.getParameters().string_put(messages[11], Pecos.PROJECT_TYPE_EXISTING);
      newLayer.getParameters().string_put(messages[1],  new Date().toString());
      newLayer.putString(SettingsStore.cacheSuffix, sourcePicker.pathField.getText());
      newLayer.putString(SettingsStore.dataSuffix, targetPicker.pathField.getText());

      newLayer.getAsciiFile(SettingsStore.cacheSuffix).loadFile();

      newLayer.getAsciiFile(SettingsStore.dataSuffix).loadFile();

      newLayer.saveParameters();
      newLayer.load();
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  @Override
  public void actionPerformed(ActionEvent actionEvent)
    {
    try
      {
      updateState();
      if(actionEvent.getSource() == okButton)
        {
        runJob();
        accepted = true;
        // dispose closes the modal dialog, so the caller's setVisible call inside showDialog
        // returns.
        this.dispose();
        }
      else if(actionEvent.getSource() == cancelButton)
        {
        accepted = false;
        this.dispose();
        }
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }

    }

  /**
   * Manages one grid row made of a label, a path field and a browse button. It tints the field
   * when the path is not an existing file and broadcasts every text change to its listeners.
   */
  protected class FilePicker implements DocumentListener, ActionListener
    {
    protected GenericObjectListener changeListeners = new GenericObjectListener();
    public JTextField pathField = new JTextField();
    public JLabel label = new JLabel();
    /**
     * defaultText is static, so it is set once when FilePicker is initialised, before any instance
     * field is built.
     */
    public JButton browseButton = new JButton(this.defaultText);
    public boolean checkOnChange = true;
    protected Color invalidColor = new Color(255, 200, 200);

    private static final String defaultText = decodeBrowseText();


    public FilePicker(GridLayoutWidget grid, int row, String text, GenericObjectListener.Listener listener)
      {
      try
        {
        label.setText(text);
        grid.addSimple(row, label, pathField, browseButton, 0, 10, 0);
        pathField.getDocument().addDocumentListener(this);
        browseButton.addActionListener(this);
        changeListeners.addListener(listener);
        // Run once here so that an initially empty path already shows the invalid tint.
        refreshColor();
        }
      catch(Exception e)
        {
        ExceptionMonitor.add(e);
        }
      }

    public GenericObjectListener getListeners()
      {
      return changeListeners;
      }

    /**
     * Reports the exception and returns false when the existence check throws.
     */
    public boolean fileExists()
      {
      try
        {
        return Tools_FileSystem.exists_file(pathField.getText());
        }
      catch(Exception e)
        {
        ExceptionMonitor.add(e);
        }
      return false;
      }

    @Override
    public void actionPerformed(ActionEvent axeEvent)
      {
      try
        {
        if(axeEvent.getSource() == browseButton)
          {
          // A null result leaves the path unchanged. setText fires document events, which refresh
          // the tint and notify the dialog.
          String t = Tools_Chooser.getFileName();

          try
            {
            if(t != null)
              {
              pathField.setText(t);
              }
            }
          catch(Exception e)
            {
            throw unwrap(e);
            }

          }
        }
      catch(Exception e)
        {
        ExceptionMonitor.add(e);
        }
      }

    protected void refreshColor()
      {
      try
        {
        // When checking is switched off the field stays white whatever the path is.
        if(!checkOnChange)
          {
          pathField.setBackground(Color.white);
          return;
          }

        if(!fileExists())
          {
          pathField.setBackground(invalidColor);
          }
        else
          {
          pathField.setBackground(Color.white);
          }
        }
      catch(Exception e)
        {
        ExceptionMonitor.add(e);
        }
      }

    @Override
    public void insertUpdate(DocumentEvent documentEvent)
      {
      try
        {
        refreshColor();
        // Broadcasts with this as the source and a null value on every insertion; removeUpdate and
        // changedUpdate do the same.
        changeListeners.broadcast(this, null);
        }
      catch(Exception e)
        {
        ExceptionMonitor.add(e);
        }
      }

    @Override
    public void removeUpdate(DocumentEvent documentEvent)
      {
      try
        {
        refreshColor();
        changeListeners.broadcast(this, null);
        }
      catch(Exception e)
        {
        ExceptionMonitor.add(e);
        }
      }

    @Override
    public void changedUpdate(DocumentEvent documentEvent)
      {
      try
        {
        refreshColor();
        changeListeners.broadcast(this, null);
        }
      catch(Exception e)
        {
        ExceptionMonitor.add(e);
        }
      }
    }
  private static Exception unwrap(Exception e)
    {
    // Returns its argument unchanged, so each rethrow site throws the original exception.
    return e;
    }
  }
