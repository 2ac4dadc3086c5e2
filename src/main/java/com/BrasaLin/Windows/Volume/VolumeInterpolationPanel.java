package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Volume.Volume;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.ImportDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class VolumeInterpolationPanel extends LinearLayoutWidget
            implements ListSelectionListener, ActionListener, GenericObjectListener.Listener, ApplicationFrame {

   protected JButton              settingsButton;
   protected JTable               table = new JTable();
   protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
   protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
   protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();
   protected ComboStringListWrapper valueColumnCombo = new ComboStringListWrapper();
   protected JButton              runButton = new JButton(strings[7]);
   
   protected double[]            xValues;
   protected double[]            yValues;
   protected double[]            values;
   protected int                  count;

   @Override
   public String getFrameTitle() {
      return strings[15];
   }

   @Override
   public String getFrameId() {
      return strings[4];
   }

   @Override
   public String getFrameDescription() {
      return strings[9];
   }

   @Override
   public boolean isFrameResizable() {
      return true;
   }

   public VolumeInterpolationPanel() {
      super(LinearLayoutWidget.Direction.Horizontal, 3, null);
      
      try {
         LinearLayoutWidget leftLayout = createVertical(3, null, 0);
         LinearLayoutWidget panel = leftLayout.createVertical(0, strings[0], 0);
         settingsButton = panel.createButton(strings[13], this, 10);
         
         panel = leftLayout.createVertical(0, strings[10], 0);
         panel.addComponent(tableCombo, 2);
         tableCombo.listener().addListener(this);
        
         GridLayoutWidget grid = leftLayout.createGridLayoutWidget(0, strings[1], 0);
         int row = 0;
         grid.addSimple(row++, new JLabel(strings[6]), xColumnCombo);
         grid.addSimple(row++, new JLabel(strings[8]), yColumnCombo);
         grid.addSimple(row++, new JLabel(strings[5]), valueColumnCombo);
         grid.addSimple(row++, new JLabel(" "), runButton);
         runButton.addActionListener(this);
         leftLayout.addStretch(10);

         table.setGridColor(Color.LIGHT_GRAY);
         table.setShowGrid(true);
         JScrollPane scroller = new JScrollPane(table);
         addComponent(scroller, 10);
         
         table.getSelectionModel().addListSelectionListener(this);
         table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         
         loadTableNames();
      } catch(Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   protected JdbcDatabase2 getDataSource() {
      return Volume.getInstance().getDatabase();
   }
   
   @Override
   public void handleGenericObjectListener(Object source, Object identifier) {
      try {
         refreshTable();
      }catch(Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   protected void refreshTable() {
      try {
         table.setModel(new DefaultTableModel());
         String tableName = tableCombo.getSelectedString();
         if(tableName == null)return;
         if(tableName.length() < 1)return;

         String query = strings[3] + tableName;
         Table_Abstract t = getDataSource().queryTable(tableName, query, Pecos.UNLIMITED_ROWS);
         table.setModel(new TableModelAdapter(t));
         
         ArrayList<String> columnList = getDataSource().getColumnNames(tableName);

         xColumnCombo.setStringArray(columnList);
         yColumnCombo.setStringArray(columnList);
         valueColumnCombo.setStringArray(columnList);
         
      } catch(Exception e) {
         ExceptionMonitor.add(e);
      }
   }
  
   protected void loadTableNames() {
      try {
         ArrayList<String> list = getDataSource().getTableNames();
         tableCombo.setStringArray(list);
         refreshTable();
      }catch(Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void valueChanged(ListSelectionEvent arg0) {
   }
   
   protected void computeInterpolation() {
      int[] flags = RuntimeGuard.State.flags();
      try {
         String tableName = tableCombo.getSelectedString();
         if(tableName == null)return;
         if(tableName.length() < 1)return;


         String query = strings[2] + tableName;
         Table_Abstract t = getDataSource().queryTable(tableName, query, Pecos.UNLIMITED_ROWS);
         if(t.row_count() < 1)return;
         
         count = 0;
         xValues = new double[t.row_count()];
         yValues = new double[t.row_count()];
         values = new double[t.row_count()];
         int xIndex = t.column_indexOfColumn(xColumnCombo.getSelectedString());
         int yIndex = t.column_indexOfColumn(yColumnCombo.getSelectedString());
         int valueIndex = t.column_indexOfColumn(valueColumnCombo.getSelectedString());
                 
         for(int r = 0; r < t.row_count(); ++r) {
            String xString = t.getString(r, xIndex);
            String yString = t.getString(r, yIndex);
            String valueString = t.getString(r, valueIndex);
            
            if(flags == null) {
               return;
            }

            if(Tools_Strings.canConvertToDouble(xString))
               if(Tools_Strings.canConvertToDouble(yString))
                  if(Tools_Strings.canConvertToDouble(valueString)) {
                     xValues[count] = Double.parseDouble(xString);
                     yValues[count] = Double.parseDouble(yString);
                     values[count] = Double.parseDouble(valueString);
                     ++count;
                  }
         }
         
         RefractionContext context = RefractionContext.getInstance();
         interpolateValues(context.shotTable());
         interpolateValues(context.receiverTable());
         
         context.getJdbcDatabase().updateColumnValues(context.shotTable(), valueColumnCombo.getSelectedString());
         context.getJdbcDatabase().updateColumnValues(context.receiverTable(), valueColumnCombo.getSelectedString());
         
         context.refresh();
         
         xValues = null;
         yValues = null;
         values = null;
         
      } catch(Exception e) {
         ExceptionMonitor.add(e);
      }
   }
   
   protected void interpolateValues(Table_Abstract data) {
      int[] flags = RuntimeGuard.State.flags();
      try {
         int xIndex = data.column_indexOfColumn(strings[14]);
         int yIndex = data.column_indexOfColumn(strings[11]);
         int valueIndex = data.column_append(valueColumnCombo.getSelectedString(), DataType.Double);
         
         for(int r = 0; r < data.row_count(); ++r) {
            double totalValue = 0.0;
            double totalWeight = 1e-60;
            
            double x = data.getDouble(r, xIndex);
            double y = data.getDouble(r, yIndex);
            
            if(flags == null) {
               break;
            }
            
            for(int v = 0; v < count; ++v) {
               double dx = x - xValues[v];
               double dy = y - yValues[v];
               
               double weight = 1000.0 / (1000.0 + (dx * dx) + (dy * dy));
               weight *= weight;
               
               totalValue += weight * values[v];
               totalWeight += weight;
            }
            
            data.putDouble(r, valueIndex, totalValue / totalWeight);
         }
         
      } catch(Exception e) {
         ExceptionMonitor.add(e);
      }
   }
   
   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         if(e.getSource() == runButton) {
            computeInterpolation();
            return;
         }
         if(e.getSource() != settingsButton)return;
         new ImportDialog(null, strings[12], (com.BrasaLin.JDBC.JdbcDatabase) getDataSource(), true);
         loadTableNames();
      } catch(Exception exception) {
         ExceptionMonitor.add(exception);
      }
   }
   
   private static final String strings[];
   // decodes the string table from its segmented, XOR-encoded form
   static {
      String[] pool = new String[16];
      java.util.Arrays.fill(pool, "");
      int poolIndex = 0;
      String data = "";
      int dataLength = "".length();
      char segmentLength = '\u0019';
      int position = -1;
      if (data.isEmpty()) strings = pool; else
      outer: while(true) {
         int key = 70;
         position++;
         String segment = data.substring(position, position + segmentLength);
         int mode = -1;
         while(true) {
            char[] chars = segment.toCharArray();
            int length = chars.length;
            int index = 0;
            while(true) {
               if(length <= index) {
                  String decoded = new String(chars).intern();
                  switch(mode) {
                     case 0:
                        pool[poolIndex++] = decoded;
                        if((position += segmentLength) < dataLength) {
                           segmentLength = data.charAt(position);
                           break;
                        }
                        strings = pool;
                        break outer;
                     default:
                        pool[poolIndex++] = decoded;
                        if((position += segmentLength) < dataLength) {
                           segmentLength = data.charAt(position);
                           continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        segmentLength = '\u0007';
                        position = -1;
                        break;
                  }
                  key = 70;
                  position++;
                  segment = data.substring(position, position + segmentLength);
                  mode = 0;
                  break;
               }
               int mask;
               switch(index % 7) {
                  case 0:
                     mask = 26;
                     break;
                  case 1:
                     mask = 90;
                     break;
                  case 2:
                     mask = 87;
                     break;
                  case 3:
                     mask = 11;
                     break;
                  case 4:
                     mask = 64;
                     break;
                  case 5:
                     mask = 37;
                     break;
                  default:
                     mask = 48;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
            }
         }
      }
   }
}
