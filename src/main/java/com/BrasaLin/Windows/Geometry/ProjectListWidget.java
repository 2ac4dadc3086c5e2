package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**************************************************************************************************
List of all geometry projects.
**************************************************************************************************/
public class ProjectListWidget extends LinearLayoutWidget implements ActionListener,
  GenericObjectListener.Listener, ListSelectionListener {

  /*** Protected variables.  *************************************************************/
  protected GenericObjectListener broadcaster = new GenericObjectListener();
  protected JButton refreshButton, createButton, openButton;
  protected TableScrollPane projectTable;
  protected Table_Abstract table = new Table_Memory();
  protected TableModelAdapter tableModel;
  protected int nameColumn, descriptionColumn, versionColumn;

  protected NewProjectDialog createDialog;

  /*** Variables.  ***********************************************************************/
  public String selectedName = "";
  public String selectedType = "";
  protected GeometryDialog openDialog = null;

  /**************************************************************************************************
  Construct the widget.

  @param listener          A listener to handle events.
  **************************************************************************************************/
  public ProjectListWidget(GenericObjectListener.Listener listener) {

    super(LinearLayoutWidget.Direction.Vertical, 3, null);

    try {

      broadcaster.addListener(listener);

      /*** Create the button panel.  *************************************************/
      LinearLayoutWidget buttonPanel = createVertical(3, null, 0);
      refreshButton = buttonPanel.createButton(strings[7], this, 0);
      createButton = buttonPanel.createButton(strings[2], this, 0);
      openButton = buttonPanel.createButton(strings[4], this, 0);
      buttonPanel.addStretch(11);

      /*** Create the table widget.  *************************************************/
      projectTable = new TableScrollPane();
      addComponent(projectTable, 10);
      table.setName(strings[6]);

      nameColumn = table.column_append(strings[9], DataType.Text);
      descriptionColumn = table.column_append(strings[11], DataType.Text);
      versionColumn = table.column_append(strings[0], DataType.Text);

      tableModel = new TableModelAdapter(table);
      projectTable.getTable().setModel(tableModel);

      projectTable.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
      projectTable.getTable().getColumnModel().getColumn(descriptionColumn).setMinWidth(60);
      projectTable.getTable().getColumnModel().getColumn(versionColumn).setMinWidth(210);

      // Listen for table selection changes.
      projectTable.getTable().getSelectionModel().addListSelectionListener(this);
      refreshProjectList();
    }

    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**************************************************************************************************
  Refresh the project list.
  **************************************************************************************************/
  protected void refreshProjectList() {

    try    {

      table.row_clear(true);
      ParameterTree projectFile;
      int currentRow;
      String projectPath;
      projectPath = SharedApplicationData.geometryProjectPath();
      ArrayList<String> folders;
      folders = Tools_FileSystem.subdirectories(projectPath, false);

      for(String folder : folders) {

        String subPath;
        subPath = projectPath + "" + folder;
        String indexPath;
        indexPath = subPath + strings[1];

        if(Tools_FileSystem.exists_file(indexPath)) {

          projectFile = new ParameterTree();
          projectFile.read(indexPath);

          currentRow = table.row_increment();
          table.putString(currentRow, nameColumn, folder);
          table.putString(currentRow, versionColumn, projectFile.string_get(strings[10], strings[8]));
          table.putString(currentRow, descriptionColumn, projectFile.string_get(strings[3], strings[5]));
        }
      }
      tableModel.fireTableDataChanged();
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**************************************************************************************************
  Show the new dialog and broadcast an event.
  **************************************************************************************************/
  protected void newProject() {
    try {
      if(createDialog == null) {
        createDialog = new NewProjectDialog(null);
      }
      createDialog.showDialog();

      if(createDialog.accepted) {
        selectedName = createDialog.projectPath;
        selectedType = Pecos.PROJECT_TYPE_NEW;
        refreshProjectList();
        broadcaster.broadcast(this, null);
      }
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**************************************************************************************************
  Display a dialog allowing the user to select a project.
  **************************************************************************************************/
  protected void openProject() {
    try {

      if(openDialog == null) {
        openDialog = new GeometryDialog(null);
      }
      openDialog.showDialog();

      if(openDialog.accepted) {
        selectedName = openDialog.selectedName;
        selectedType = Pecos.PROJECT_TYPE_EXISTING;
        refreshProjectList();
        broadcaster.broadcast(this, null);
      }
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**************************************************************************************************
  Implement the listener to watch for selections in the table.
  **************************************************************************************************/
  @Override
  public void valueChanged(ListSelectionEvent e) {
    try {

      if(e.getSource() == projectTable.getTable().getSelectionModel()) {
        int row;
        row = projectTable.getTable().getSelectedRow();
        selectedName = table.getString(row, nameColumn);
        selectedType = table.getString(row, descriptionColumn);
        broadcaster.broadcast(this, null);
      }
    }
    catch(Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**************************************************************************************************
  Generic object events are ignored.
  **************************************************************************************************/
  public void handleGenericObjectListener(Object sender, Object data) {}

  /**************************************************************************************************
  Handle button clicks.
  **************************************************************************************************/
  @Override
  public void actionPerformed(ActionEvent e) {
    try {

      if(e.getSource() == openButton) {
        openProject();
      }
      else if(e.getSource() == refreshButton) {
        refreshProjectList();
      }
      else if(e.getSource() == createButton) {
        newProject();
      }
    }
    catch(Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**************************************************************************************************
  Strings, decoded at class load.
  **************************************************************************************************/
  private static final String[] strings;

  static {
    String[] decoded = new String[12];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0004';
    int position = -1;
    if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
    outer: while (true) {
      int key = 13;
      position++;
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
            switch (currentMode) {
              case 0:
                decoded[count++] = text;
                if ((position += chunkLength) < dataLength) {
                  chunkLength = data.charAt(position);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = text;
                if ((position += chunkLength) < dataLength) {
                  chunkLength = data.charAt(position);
                  continue outer;
                }
                data = "";
                dataLength = "".length();
                chunkLength = '\u000b';
                position = -1;
                break;
            }
            key = 113;
            position++;
            chunk = data.substring(position, position + chunkLength);
            mode = 0;
            break;
          }
          char current = chars[index];
          int mask;
          switch (index % 7) {
            case 0:
              mask = 32;
              break;
            case 1:
              mask = 115;
              break;
            case 2:
              mask = 27;
              break;
            case 3:
              mask = 123;
              break;
            case 4:
              mask = 12;
              break;
            case 5:
              mask = 108;
              break;
            default:
              mask = 119;
              break;
          }
          chars[index] = (char) (current ^ (chunkKey ^ mask));
          index++;
        }
      }
    }
  }
}
