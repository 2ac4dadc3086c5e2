package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleSelectionWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class PickPlaneWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
   protected ParameterBinder parameterBinder = new ParameterBinder();
   protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
   protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
   protected GenericObjectListener changeListener = new GenericObjectListener();
   protected JRadioButton noGroupingRadio;
   protected JRadioButton groupingRadio;
   protected ButtonGroup buttonGroup = new ButtonGroup();
   protected EnsembleSelectionWidget shotHeaderSelector;
   protected EnsembleSelectionWidget receiverHeaderSelector;
   protected EnsembleSelectionWidget binHeaderSelector;


   public GenericObjectListener getChangeListener() {
      return this.changeListener;
   }

   public PickPlaneWidget() {
      super(LinearLayoutWidget.Direction.Vertical, 4, null);

      try {
         this.noGroupingRadio = new JRadioButton(strings[21]);
         this.groupingRadio = new JRadioButton(strings[20]);
         this.noGroupingRadio.addActionListener(this);
         this.groupingRadio.addActionListener(this);
         this.buttonGroup.add(this.noGroupingRadio);
         this.buttonGroup.add(this.groupingRadio);
         this.noGroupingRadio.setSelected(true);
         this.binHeaderSelector = new EnsembleSelectionWidget(3, strings[12]);
         this.shotHeaderSelector = new EnsembleSelectionWidget(3, strings[10]);
         this.shotHeaderSelector.setPlaneSelection(PickPlaneEnum.Shot, strings[7], strings[1]);
         this.shotHeaderSelector.setPlaneSelection(PickPlaneEnum.Receiver, strings[18], strings[1]);
         this.receiverHeaderSelector = new EnsembleSelectionWidget(3, strings[14]);
         this.receiverHeaderSelector.setPlaneSelection(PickPlaneEnum.Shot, strings[3], strings[8]);
         this.receiverHeaderSelector.setPlaneSelection(PickPlaneEnum.Receiver, strings[9], strings[8]);
         this.shotHeaderSelector.getListener().addListener(this);
         this.receiverHeaderSelector.getListener().addListener(this);
         this.binHeaderSelector.getListener().addListener(this);
         this.addComponent(this.noGroupingRadio, 0);
         this.addComponent(this.shotHeaderSelector, 0);
         this.addComponent(this.receiverHeaderSelector, 0);
         this.createGapLabel(15);
         this.addComponent(this.groupingRadio, 0);
         this.addComponent(this.binHeaderSelector, 0);
         this.createGapLabel(15);
         this.addStretch(12);
         Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
         this.parameterBinder.addRadioGroup(strings[13], 0);
         this.parameterBinder.addRadioButton(strings[15], this.noGroupingRadio);
         this.parameterBinder.addRadioButton(strings[15], this.groupingRadio);
         this.parameterBinder.addString(strings[0], this.binHeaderSelector, strings[11], strings[5]);
         this.parameterBinder.addString(strings[16], this.shotHeaderSelector, strings[3], strings[1]);
         this.parameterBinder.addString(strings[6], this.receiverHeaderSelector, strings[3], strings[8]);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void setGroupingRange(String groupHeaderTable, String groupHeaderColumn) {
      try {
         this.binHeaderSelector.setPreferredSelections(groupHeaderTable, groupHeaderColumn);
         this.groupingRadio.setSelected(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public String getGroupingLow() {
      return this.binHeaderSelector.getSelectedTable();
   }

   public String getGroupingHigh() {
      return this.binHeaderSelector.getSelectedColumn();
   }

   public boolean isNoGrouping() {
      return this.noGroupingRadio.isSelected();
   }

   public EnsembleGroupManager getGroupManager() {
      return this.groupManager;
   }

   public void sortEnsemble(Ensemble parentEnsemble) {
      try {
         if (parentEnsemble == null) {
            return;
         }
         String column = this.shotHeaderSelector.getSelectedColumn();
         // Some primary headers are sorted as integers with a secondary key, all others as doubles.
         boolean sortAsInteger = column.equalsIgnoreCase(strings[19])
               || column.equalsIgnoreCase(strings[17])
               || column.equalsIgnoreCase(strings[4]);
         if (sortAsInteger) {
            parentEnsemble.sortInt(0, this.shotHeaderSelector.getSelectedTable(), this.shotHeaderSelector.getSelectedColumn(),
                  this.receiverHeaderSelector.getSelectedTable(), this.receiverHeaderSelector.getSelectedColumn());
         } else {
            parentEnsemble.sortDouble(0, this.shotHeaderSelector.getSelectedTable(), this.shotHeaderSelector.getSelectedColumn());
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void setHeaderDictionary(EnsembleHeaderDictionary headerDictionary) {
      try {
         this.shotHeaderSelector.setHeaderDictionary(headerDictionary);
         this.receiverHeaderSelector.setHeaderDictionary(headerDictionary);
         this.binHeaderSelector.setHeaderDictionary(headerDictionary);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void loadParameters(ParameterTree parameterTree) {
      try {
         this.parameterBinder.setParameters(parameterTree.ParameterTree_get(strings[2]));
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void resetState() {
      try {
         this.parameterBinder.save();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void setPickPlane(PickPlaneEnum pickPlane) {
      try {
         this.pickPlane = pickPlane;
         this.shotHeaderSelector.setPickPlane(pickPlane);
         this.receiverHeaderSelector.setPickPlane(pickPlane);
         this.binHeaderSelector.setPickPlane(pickPlane);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   @Override
   public void actionPerformed(ActionEvent actionEvent) {
      try {
         this.changeListener.broadcast(this, null);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void handleGenericObjectListener(Object broadcaster, Object caller) {
      try {
         this.changeListener.broadcast(this, null);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }
   private static final String[] strings;
   static {
      String[] strings_ = new String[22]; java.util.Arrays.fill(strings_, "");
      int strings_index = 0;
      String data = "";
      int data_size = "".length();
      char data_char = '\u0004';
      int data_index = -1;

      outer:
      while (!data.isEmpty()) {
         int key = 12;
         ++data_index;
         String data_cypher = data.substring(data_index, data_index + data_char);
         int state = -1;

         while(true) {
            char[] cypher = data_cypher.toCharArray();
            char[] plain = cypher;
            int cypher_size = cypher.length;

            for(int i = 0; cypher_size > i; ++i) {
               char temp = plain[i];

               switch(i % 7) {
               case 0:
                  temp = (char)(temp ^ key ^ 53);
                  break;
               case 1:
                  temp = (char)(temp ^ key ^ 55);
                  break;
               case 2:
                  temp = (char)(temp ^ key ^ 35);
                  break;
               case 3:
                  temp = (char)(temp ^ key ^ 71);
                  break;
               case 4:
                  temp = (char)(temp ^ key ^ 82);
                  break;
               case 5:
                  temp = (char)(temp ^ key ^ 51);
                  break;
               default:
                  temp = (char)(temp ^ key ^ 53);
               }

               plain[i] = temp;
            }

            String value = (new String(plain)).intern();
            switch(state) {
            case 0:
               strings_[strings_index++] = value;
               data_index += data_char;
               if (data_index < data_size) {
                  data_char = data.charAt(data_index);
                  ++data_index;
                  data_cypher = data.substring(data_index, data_index + data_char);
                  state = 0;
                  key = 47;
                  continue;
               }
               break outer;
            default:
               strings_[strings_index++] = value;
               data_index += data_char;
               if (data_index < data_size) {
                  data_char = data.charAt(data_index);
                  continue outer;
               }

               data = "";
               data_size = "".length();
               data_char = 25;
               data_index = -1;
               key = 47;
               ++data_index;
               data_cypher = data.substring(data_index, data_index + data_char);
               state = 0;
            }
         }
      }

      strings = strings_;
   }
}
