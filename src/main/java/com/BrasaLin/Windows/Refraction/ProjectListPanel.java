package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * This panel is used to show the list of projects.
 *
 */
public class ProjectListPanel extends LinearLayoutWidget
   implements ActionListener, GenericObjectListener.Listener
{
   
   private final static String [] strings;

   // Decode the string table.
   static {
      String [] tempDecoded = new String[42]; java.util.Arrays.fill(tempDecoded, "");
      int tempCount = 0;
      String tempEncoded = "";
      int tempLength = "".length();
      char tempChunkLength = '\u000b';
      int tempPosition = -1;
      if (tempEncoded.isEmpty()) { strings = tempDecoded; } else decode: while (true) {
         int tempKey = 107;
         tempPosition++;
         String tempChunk = tempEncoded.substring(tempPosition, tempPosition + tempChunkLength);
         int tempMode = -1;
         while (true) {
            char [] tempChars = tempChunk.toCharArray();
            for (int i = 0; i < tempChars.length; i++) {
               int tempMask;
               switch (i % 7) {
                  case 0:
                     tempMask = 60;
                     break;
                  case 1:
                     tempMask = 32;
                     break;
                  case 2:
                     tempMask = 17;
                     break;
                  case 3:
                     tempMask = 89;
                     break;
                  case 4:
                     tempMask = 104;
                     break;
                  case 5:
                     tempMask = 48;
                     break;
                  default:
                     tempMask = 21;
                     break;
               }
               tempChars[i] = (char) (tempChars[i] ^ (tempKey ^ tempMask));
            }
            String tempString = new String(tempChars).intern();
            if (tempMode == 0) {
               tempDecoded[tempCount++] = tempString;
               if ((tempPosition += tempChunkLength) >= tempLength) {
                  strings = tempDecoded;
                  break decode;
               }
               tempChunkLength = tempEncoded.charAt(tempPosition);
            } else {
               tempDecoded[tempCount++] = tempString;
               if ((tempPosition += tempChunkLength) < tempLength) {
                  tempChunkLength = tempEncoded.charAt(tempPosition);
                  continue decode;
               }
               // Switch to the second encoded segment.
               tempEncoded = "";
               tempLength = "".length();
               tempChunkLength = '\n';
               tempPosition = -1;
            }
            tempKey = 112;
            tempPosition++;
            tempChunk = tempEncoded.substring(tempPosition, tempPosition + tempChunkLength);
            tempMode = 0;
         }
      }
   } // static strings
   
   protected TableScrollPane table;
   
   protected String title;
   protected String subtitle;
   protected String keyName;
   protected String valueName;
   
   protected Table_Abstract dataTable;
   protected TableModelAdapter tableModel;
   
   protected int nameColumn;
   protected int ownerColumn;
   protected int sizeColumn;
   protected int createdColumn;
   protected int modifiedColumn;
   protected int versionColumn;
   protected int widthColumn;
   protected int heightColumn;
   protected int depthColumn;
   protected int unitsColumn;
   protected int typeColumn;
   protected int minValueColumn;
   protected int maxValueColumn;
   protected int descriptionColumn;
   
   public ProjectListPanel() {
      super(Direction.Vertical, 3, null);
      
      title = strings[16];
      subtitle = strings[35];
      keyName = strings[5];
      valueName = strings[9];
      dataTable = new Table_Memory();
      
      try {
      
         table = new TableScrollPane();
         addComponent(table, 10);
         
         dataTable.setName(strings[24]);

         nameColumn = dataTable.column_append(strings[11], DataType.Text);
         ownerColumn = dataTable.column_append(strings[31], DataType.Text);
         descriptionColumn = dataTable.column_append(strings[40], DataType.Text);
         createdColumn = dataTable.column_append(strings[23], DataType.Text);
         modifiedColumn = dataTable.column_append(strings[2], DataType.Text);
         versionColumn = dataTable.column_append(strings[26], DataType.Text);
         widthColumn = dataTable.column_append(strings[19], DataType.Text);
         heightColumn = dataTable.column_append(strings[14], DataType.Text);
         depthColumn = dataTable.column_append(strings[28], DataType.Text);
         unitsColumn = dataTable.column_append(strings[15], DataType.Text);
         sizeColumn = dataTable.column_append(strings[0], DataType.Text);
         typeColumn = dataTable.column_append(strings[39], DataType.Text);
         minValueColumn = dataTable.column_append(strings[12], DataType.Text);
         maxValueColumn = dataTable.column_append(strings[38], DataType.Text);
         
         tableModel = new TableModelAdapter(dataTable);
         table.getTable().setModel(tableModel);
         
         table.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
         table.getTable().getColumnModel().getColumn(descriptionColumn).setMinWidth(100);
         table.getTable().getColumnModel().getColumn(createdColumn).setMinWidth(210);
         table.getTable().getColumnModel().getColumn(modifiedColumn).setMinWidth(210);
         table.getTable().getColumnModel().getColumn(versionColumn).setMinWidth(100);
         table.getTable().getColumnModel().getColumn(widthColumn).setMinWidth(80);
         table.getTable().getColumnModel().getColumn(heightColumn).setMinWidth(80);
         table.getTable().getColumnModel().getColumn(depthColumn).setMinWidth(100);
         table.getTable().getColumnModel().getColumn(unitsColumn).setMinWidth(100);
         table.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(100);
         table.getTable().getColumnModel().getColumn(typeColumn).setMinWidth(100);
         table.getTable().getColumnModel().getColumn(minValueColumn).setMinWidth(90);
         table.getTable().getColumnModel().getColumn(maxValueColumn).setMinWidth(90);

         loadProjects();
         
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   } // ProjectListPanel()
   
   
   /**
    * Load the information about the projects.
    */
   protected void loadProjects()
   {
      RefractionContext[] tempContextArray = GeometrySelector.ProjectType.getAll();
      
      try {
         
         dataTable.row_clear(true);
         String tempParameterFileName;
         
         String tempProjectsPath = SharedApplicationData.staticsProjectPath();
         
         ArrayList<String> tempSubdirectoryArrayList = Tools_FileSystem.subdirectories(tempProjectsPath, false);
         
         for (String tempProjectName : tempSubdirectoryArrayList) {
            tempParameterFileName = tempProjectsPath + "" + tempProjectName;
            
            if (tempContextArray == null) return;
            
            if (Tools_FileSystem.exists_path(tempParameterFileName)) {
               
               // Strip the suffix from the project name.
               if (tempProjectName.endsWith(strings[22])) {
                  tempProjectName = tempProjectName.substring(0, tempProjectName.length()-strings[1].length());
               } // if (tempProjectName.endsWith(strings[22]))
               
               tempParameterFileName = tempParameterFileName + strings[3];
               
               ParameterTree tempParameterTree = new ParameterTree();
               
               tempParameterTree.read(tempParameterFileName);
               
               int tempRow = dataTable.row_increment();

               dataTable.putString(tempRow, nameColumn, tempProjectName);
               dataTable.putString(tempRow, descriptionColumn,
                  tempParameterTree.string_get(strings[30], strings[33]));
               
               dataTable.putString(tempRow, createdColumn, tempParameterTree.string_get(strings[18], strings[4]));
               dataTable.putString(tempRow, modifiedColumn, tempParameterTree.string_get(strings[13], strings[17]));
               
               dataTable.putString(tempRow, versionColumn, tempParameterTree.string_get(strings[7], strings[32]));
               dataTable.putString(tempRow, widthColumn, tempParameterTree.string_get(strings[34], strings[4]));
               dataTable.putString(tempRow, heightColumn, tempParameterTree.string_get(strings[27], strings[4]));
               dataTable.putString(tempRow, depthColumn, tempParameterTree.string_get(strings[37], strings[4]));
               dataTable.putString(tempRow, unitsColumn, tempParameterTree.string_get(strings[20], strings[4]));
               
               dataTable.putString(tempRow, ownerColumn, tempParameterTree.string_get(strings[29], strings[4]));
               dataTable.putString(tempRow, sizeColumn, tempParameterTree.string_get(strings[25], strings[4]));

               dataTable.putString(tempRow, typeColumn, tempParameterTree.string_get(strings[41], strings[6]));
               dataTable.putString(tempRow, minValueColumn, tempParameterTree.string_get(strings[21], strings[10]));
               dataTable.putString(tempRow, maxValueColumn, tempParameterTree.string_get(strings[36], strings[10]));
               
            } // if (Tools_FileSystem.exists_path(tempParameterFileName))
            
            if (tempContextArray == null) break;
            
         } // for (String tempProjectName:tempSubdirectoryArrayList)
         
         tableModel.fireTableDataChanged();
         
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   } // loadProjects()
   
   
   /**
    * Return whether there is a selection in the table of projects.
    *
    * @return whether there is currently a selection
    */
   public boolean hasSelection()
   {
      try {
         int iSelectedRow = table.getTable().getSelectedRow();
         if (iSelectedRow >= 0 && iSelectedRow < dataTable.row_count()) {
            return true;
         } else {
            return false;
         }
      } catch (Exception E) { ExceptionMonitor.add(E); return false; }
   } // hasSelection()
   
   
   /**
    * Return the names of the currently selected projects.
    *
    * @return a list of selected project names
    */
   public ArrayList<String> getSelectedNames()
   {
      RefractionContext[] tempContextArray = GeometrySelector.ProjectType.getAll();

      try {
         
         ArrayList<String> tempReturnList = new ArrayList<String>();
         String tempProjectName;
         
         int [] iSelectedRows = table.getTable().getSelectedRows();

         if (iSelectedRows != null) {
            for (int i = 0; i < iSelectedRows.length; i++) {
               tempProjectName = dataTable.getString(iSelectedRows[i], nameColumn);
               
               if (tempContextArray == null) return tempReturnList; 
               
               tempReturnList.add(tempProjectName);
               
               System.out.println(strings[8] + tempProjectName);
               
               if (tempContextArray == null) break;
            }
         }
         
         return tempReturnList;
         
      } catch (Exception E) { ExceptionMonitor.add(E); return new ArrayList<String>(); }
   } // getSelectedNames()
   
   
   /**
    * Return the name of the currently selected project.
    *
    * @return selected project name
    */
   public String getSelectedName()
   {
      try {
         // Return the empty string if there is no selection.
         if (hasSelection() == false) {
            return "";
         } else {
            int iSelectedRow = table.getTable().getSelectedRow();
            return dataTable.getString(iSelectedRow, nameColumn);
         }
      } catch (Exception E) { ExceptionMonitor.add(E); return ""; }
   } // getSelectedName()
   
   
   /**
    * Call methods in response to user action.
    *
    *  @param e action event
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
   } // actionPerformed(ActionEvent e)
   


   /**
    * Call methods in response to listener.
    */
   @Override
   public void handleGenericObjectListener(Object sender, Object param)
   {
   } // handleGenericObjectListener(Object sender, Object param)
   

} // class ProjectListPanel
