/*
 * Shows a modal dialog where the user picks a source geometry project and fills in three text
 * fields, then writes a new project index for that selection. The constructor builds the layout
 * and registers the dialog as listener on the selector and the fields. Every change re-runs
 * updateOkState, which enables OK only when all four checks pass. OK calls saveProject, sets
 * accepted and disposes, so a caller that blocked in showDialog can read accepted and projectPath.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.Refraction.GeometrySelector;
import com.BrasaLin.Windows.Shared.FileChooserField;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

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

/**************************************************************************************************
Dialog to prompt the user for the details of a new geometry project, based on a selected source
project.
**************************************************************************************************/
public class NewProjectDialog extends JDialog implements ActionListener,
  GenericObjectListener.Listener {

  /*** Public variables.  ****************************************************************/
  public boolean accepted;
  /**
   * Set only inside saveProject, from the selector's chosen path, so it is meaningful only after
   * the dialog was accepted.
   */
  public String projectPath;

  /*** Protected variables.  *************************************************************/
  protected GeometrySelector projectSelector = new GeometrySelector(
    3, GeometrySelector.ProjectType.Geometry);
  protected JButton okButton, cancelButton;
  protected FileChooserField nameField, locationField, authorField;
  protected JLabel statusLabel = new JLabel(Translations[9], JLabel.CENTER);
  protected RadioGroupWidget pathChooser;

  /**************************************************************************************************
  Construct the form.

  @param frame             The parent frame.

  **************************************************************************************************/
  public NewProjectDialog(Frame frame) {

    // The true flag makes the dialog modal, so setVisible in showDialog blocks until dispose or
    // hide.
    super(frame, Translations[12], true);
    accepted = false;

    // A failure anywhere in construction is handed to ExceptionMonitor and the remaining steps are
    // skipped, leaving later fields possibly null.
    try {

      /*** Layout controls.  *********************************************************/
      LinearLayoutWidget mainLayout = LinearLayoutWidget.vert(0, null);

      mainLayout.addComponent(projectSelector, 0);
      projectSelector.projectType = GeometrySelector.ProjectType.Geometry;
      // Subscribing here makes handleGenericObjectListener run on each selection change, which
      // re-evaluates the OK state.
      projectSelector.getBroadcaster().addListener(this);

      GridLayoutWidget grid = mainLayout.createGridLayoutWidget(3, Translations[8], 0);
      nameField = new FileChooserField(grid, 0, Translations[21], this);
      locationField = new FileChooserField(grid, 1, Translations[5], this);
      authorField = new FileChooserField(grid, 2, Translations[17], this);

      pathChooser = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal,
        Translations[2], Translations[3], Translations[20]);
      mainLayout.addComponent(pathChooser, 0);

      LinearLayoutWidget buttonLayout = mainLayout.createHorizontal(0, null, 0);
      okButton = buttonLayout.createButton(Translations[4], this, 0);
      cancelButton = buttonLayout.createButton(Translations[10], this, 0);
      buttonLayout.addComponent(statusLabel, 10);

      /*** Set up the form.  *********************************************************/
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(mainLayout, Translations[18]);
      // Closing from the window frame only hides the dialog and leaves accepted as it was, so the
      // caller does not treat it as an OK.
      setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);
      pack();
      // pack sets the preferred size first, then the width grows by 200 pixels while the height is
      // kept.
      setSize(getSize().width + 200, getSize().height);
      // A null reference centres the dialog on the screen.
      setLocationRelativeTo(null);

      /*** Initialize controls.  *****************************************************/
      nameField.textField.setText(Translations[1]);
      locationField.textField.setText(Translations[13]);
      authorField.textField.setText(Translations[16]);
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**************************************************************************************************
  Update the enabled state of the OK button and the prompt message.  If any of the selectors are
  invalid, then the prompt is shown in red and the OK button is disabled.
  **************************************************************************************************/
  protected void updateOkState() {

    try {

      /*** Check if a valid source project is selected.  *****************************/
      statusLabel.setForeground(Color.red);
      okButton.setEnabled(false);

      // The checks run in order and stop at the first failure. For example, with a valid selection
      // and an existing name but a missing location, the label gets the location message and the
      // author field is never tested.
      if(!projectSelector.hasValidSelection()) {
        statusLabel.setText(Translations[19]);
      }

      /*** Check the entry fields.  **************************************************/
      else if(!nameField.fileExists()) {
        statusLabel.setText(Translations[7]);
      }

      else if(!locationField.fileExists()) {
        statusLabel.setText(Translations[0]);
      }

      else if(!authorField.fileExists()) {
        statusLabel.setText(Translations[6]);
      }

      /*** Allow the dialog to be submitted.  ****************************************/
      else {
        statusLabel.setText(Translations[11]);
        statusLabel.setForeground(Color.blue);
        okButton.setEnabled(true);
      }
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /**************************************************************************************************
  Show the dialog.
  **************************************************************************************************/
  public void showDialog() {

    try {
      // Refreshing before setVisible lets the button reflect the current field contents when the
      // dialog appears.
      updateOkState();
      setVisible(true);
      requestFocus();
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /**************************************************************************************************
  Implement the listener to watch for changes to the selected source project.
  **************************************************************************************************/
  public void handleGenericObjectListener(Object source, Object data) {

    // Selector changes and item changes both go through updateOkState, so the status label stays
    // current.
    try { updateOkState(); }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /**************************************************************************************************
  Refresh the state of the OK button when an item changes.
  **************************************************************************************************/
  public void onItemChanged(ItemEvent e) {

    try { updateOkState(); }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  /**************************************************************************************************
  Save the entered project information to disk.
  **************************************************************************************************/
  protected void saveProject() {

    // Read before the try block and used later to decide whether the freshly written files are
    // read back.
    boolean testMode = GeometryPanel.isTestMode();

    try {

      /*** Create the index.  ********************************************************/
      projectPath = projectSelector.getSelectedPath();
      GeometryIndex index = new GeometryIndex(projectPath);

      /*** Set the parameters.  ******************************************************/
      index.getParameters().string_put(Translations[14], Pecos.PROJECT_TYPE_NEW);
      index.getParameters().string_put(Translations[15], (new Date()).toString());
      // Each field's raw text is stored under its own suffix key, and the same key later selects
      // the matching ASCII file.
      index.putString(GeometryIndex.cacheSuffix, nameField.textField.getText());
      index.putString(GeometryIndex.dataSuffix, locationField.textField.getText());
      index.putString(GeometryIndex.nameSuffix, authorField.textField.getText());

      /*** Process the index files.  *************************************************/
      boolean firstChoice = pathChooser.getSelectedIndex() == 0;

      // Writes the two text files and one values file in this fixed order before any read-back.
      if(firstChoice) {
        index.getAsciiFile(GeometryIndex.cacheSuffix).writeText();
        index.getAsciiFile(GeometryIndex.dataSuffix).writeText();
        index.getAsciiFile(GeometryIndex.nameSuffix).writeValues();
      }

      // With the first option in test mode, the files are only written. With the first option
      // outside test mode, they are written and then read. With any other option, they are only
      // read, whatever the test mode.
      if(!firstChoice || !testMode) {
        index.getAsciiFile(GeometryIndex.cacheSuffix).readText();
        index.getAsciiFile(GeometryIndex.dataSuffix).readText();
        index.getAsciiFile(GeometryIndex.nameSuffix).readValues();
      }

      /*** Save the project.  ********************************************************/
      index.saveParameters();
      index.saveAllAsciiFiles();
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /**************************************************************************************************
  Handle button clicks.
  **************************************************************************************************/
  @Override
  public void actionPerformed(ActionEvent e) {

    try {
      // Runs before the source check, so the status reflects the fields at click time.
      updateOkState();

      /*** Accept the dialog.  *******************************************************/
      if(e.getSource() == okButton) {

        // Saving before setting accepted ensures projectPath is filled when the blocked caller
        // resumes.
        saveProject();
        accepted = true;
        // Disposing ends the modal wait in showDialog and returns control to the caller.
        dispose();
      }

      /*** Cancel the dialog.  *******************************************************/
      else if(e.getSource() == cancelButton) {

        // Cancel clears accepted explicitly, so a reused dialog does not keep an earlier
        // acceptance.
        accepted = false;
        dispose();
      }
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  /**************************************************************************************************
  Translation strings, decoded at class load.
  **************************************************************************************************/
  private static final String[] Translations;

  static {
    // One slot per string, and count advances by one each time a chunk finishes.
    String[] decoded = new String[22];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Length of the first chunk. Later lengths are read from the character that follows each
    // chunk.
    char chunkLength = '\u001c';
    int position = -1;
    // The labelled loop that follows runs only when there is encoded data to walk.
    if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); Translations = decoded; } else
    outer: while (true) {
      // Key for the first pass. After that pass ends, the key changes to 10 and the mode to 0 for
      // the second pass.
      int key = 6;
      position++;
      // position was advanced past the length character, so the chunk covers exactly chunkLength
      // characters after it.
      String chunk = data.substring(position, position + chunkLength);
      int mode = -1;
      while (true) {
        int currentMode = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int chunkKey = key;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String text = new String(chars).intern();
            // Mode -1 marks the first pass and falls to default. Mode 0 marks the second pass,
            // which stores the array into Translations when its data runs out.
            switch (currentMode) {
              case 0:
                decoded[count++] = text;
                // If more data remains, the next chunk's length is read at the new position.
                // Otherwise the table is complete.
                if ((position += chunkLength) < dataLength) {
                  chunkLength = data.charAt(position);
                  break;
                }
                Translations = decoded;
                break outer;
              default:
                decoded[count++] = text;
                if ((position += chunkLength) < dataLength) {
                  chunkLength = data.charAt(position);
                  continue outer;
                }
                // First pass exhausted: the state resets to walk the second data block with its
                // own initial length.
                data = "";
                dataLength = "".length();
                chunkLength = '\u0013';
                position = -1;
                break;
            }
            key = 10;
            position++;
            chunk = data.substring(position, position + chunkLength);
            mode = 0;
            break;
          }
          char current = chars[index];
          int mask;
          // The mask repeats every seven characters, so character 9 uses the same mask as
          // character 2.
          switch (index % 7) {
            case 0:
              mask = 124;
              break;
            case 1:
              mask = 56;
              break;
            case 2:
              mask = 37;
              break;
            case 3:
              mask = 43;
              break;
            case 4:
              mask = 16;
              break;
            case 5:
              mask = 51;
              break;
            default:
              mask = 82;
              break;
          }
          // XOR with chunkKey ^ mask undoes itself, so applying the same key and mask again would
          // restore the original character.
          chars[index] = (char) (current ^ (chunkKey ^ mask));
          index++;
        }
      }
    }
  }
}
