package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
* Wizard page listing the entries of a SEG-Y dictionary.
*/
public class SegyEntryWizardPage extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener, ActionListener
{

   /**
   * Import settings wizard
   */
   protected SegyImportSettings importWizard;
   /**
   * Dictionary name
   */
   protected String dictionaryName;
   /**
   * List of existing names
   */
   protected ArrayList<String> existingNames = new ArrayList<String>();
   /**
   * Add button
   */
   protected JButton addButton;
   /**
   * Entry row
   */
   protected ArrayList<EntryRow> rows = new ArrayList<EntryRow>();;
   /**
   * row names
   */
   protected ArrayList<String> rowNames = new ArrayList<String>();

/**
* Constructor
*/
public SegyEntryWizardPage(String title, SegyImportSettings importWizard)
{
   super(Direction.Vertical, 3, null);
   
   try
   {
   {//Parameters - construction
      this.importWizard = importWizard;
      this.dictionaryName = title;
   }//End Parameters
   { //Heading
      LinearLayoutWidget sub = createHorizontal(0, null, 0);
      addButton = sub.createButton(strings[18], this, 0);
      sub.addStretch(10);
      createGapLabel(20);
   }
   { //Exclude existing names
      existingNames.add(strings[19]);
      existingNames.add(strings[16]);
      existingNames.add(strings[5]);
      existingNames.add(strings[6]);
      existingNames.add(strings[3]);
      existingNames.add(strings[7]);
   }
   { //Table
      GridLayoutWidget table = createGridLayoutWidget(0, 0);
      int row = 0;
      table.addComponent(new JLabel(" "), row, 0, 1.0, 8.0);
      table.addComponent(new JLabel(strings[11]), row, 1, 1.0, 8.0);
      table.addComponent(new JLabel(strings[15]), row, 2, 1.0, 8.0);
      table.addComponent(new JLabel(strings[17]), row, 3, 1.0, 8.0);
      table.addComponent(new JLabel(strings[0]), row, 4, 1.0, 8.0);
      table.addComponent(new JLabel(strings[10]), row, 5, 1.0, 8.0);
      table.addComponent(new JLabel(strings[8]), row, 6, 1.0, 8.0);
      table.addComponent(new JLabel(strings[1]), row, 7, 1.0, 8.0);
      for (int i = 0 ; i < 15 ; i++)
      {
         EntryRow entryRow = new EntryRow();
         rows.add(entryRow);
         row++;
         entryRow.removeButton.addActionListener(this);
         table.addComponent(entryRow.removeButton, row, 0, 1.0, 8.0);
         table.addComponent(entryRow.nameField, row, 1, 1.0, 8.0);
         table.addComponent(entryRow.orderField, row, 2, 1.0, 8.0);
         table.addComponent(entryRow.typeBox, row, 3, 1.0, 8.0);
         table.addComponent(entryRow.modificationBox, row, 4, 1.0, 8.0);
         table.addComponent(entryRow.lengthField, row, 5, 1.0, 8.0);
         table.addComponent(entryRow.defaultCheck, row, 6, 1.0, 8.0);
         table.addComponent(entryRow.doubleField, row, 7, 1.0, 8.0);
      }
      addStretch(10);
      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
   }
   { //Defaults
      if (title.equalsIgnoreCase(strings[20]))
      {
         addRowName(strings[12]);
         addRowName(strings[9]);
      }
      if (title.equalsIgnoreCase(strings[13]))
      {
         addRowName(strings[2]);
      }
   }
   }
   catch (Exception m){ExceptionMonitor.add(m);}
}
/*
************************************************************************************************************************************************************************************************************************
*/
/**
* Page shown
*/
@Override
public void prepare()
{
}//End onPageShown
/*
************************************************************************************************************************************************************************************************************************
*/
/**
* Adds a row name
*/
protected void addRowName(String name)
{//addRowName
   try
   {
      int rowIndex = rowNames.size();
      EntryRow row = rows.get(rowIndex);
      row.removeButton.setEnabled(false);
      row.nameField.setText(name);
      rowNames.add(name);
   }
   catch (Exception f){ExceptionMonitor.add(f);}
}//End addRowName
/*
************************************************************************************************************************************************************************************************************************
*/
/**
* Action performed
*/
@Override
public void actionPerformed(ActionEvent a)
{
   try
   {
      Segy_Dictionary dictionary = importWizard.dictionary;
      if (a.getSource() == addButton)
      {
         for (EntryRow row : rows){row.saveEntry();}
         String newName = JOptionPane.showInputDialog(null, strings[4], strings[14], -1);
         if (newName == null){return;}
         if (newName.length() < 1){return;}
         if (dictionary.hasEntry(dictionaryName, newName)){return;}
         boolean matchFound = false;
         for (String existingName : existingNames){matchFound = matchFound || existingName.equalsIgnoreCase(newName);}
         for (String existingName : rowNames){matchFound = matchFound || existingName.equalsIgnoreCase(newName);}
         if (matchFound){return;}
         dictionary.addEntry(dictionaryName, newName, DataType.Short, DataType.Double, 0, Segy_Dictionary.Modification.None, 1);
         activate();
         return;
      }
      boolean removingEntry = false;
      for (EntryRow row : rows)
      {
         if (row.removeButton == a.getSource())
         {
            dictionary.removeEntry(dictionaryName, row.entry.name);
            removingEntry = true;
         }
      }
      if (removingEntry)
      {
         for (EntryRow row : rows)
         {
            row.saveEntry();
         }
         activate();
      }
   }
   catch (Exception m){ExceptionMonitor.add(m);}
}//End actionPerformed
/*
************************************************************************************************************************************************************************************************************************
*/
/**
* Handles listener events
*/
public void handleGenericObjectListener(Object source, Object data){try{validatePage();}catch (Exception x){ExceptionMonitor.add(x);}}
/**
* Listener
*/
@Override
public GenericObjectListener getBroadcaster() {return null;}
/*
************************************************************************************************************************************************************************************************************************
*/
/**
* Is complete?
*/
@Override
public boolean validatePage(){return true;}
/*
************************************************************************************************************************************************************************************************************************
*/
/**
* Entry row
*/
protected class EntryRow implements ActionListener
{//EntryRow
   /**
   * Entry
   */
   public Segy_Dictionary.Entry entry;
   /**
   * Remove button
   */
   public JButton removeButton;
   /**
   * Name field
   */
   public JTextField nameField;
   /**
   * Order Field
   */
   public JTextField orderField;
   /**
   * Type box
   */
   public JComboBox<String> typeBox;
   /**
   * Modification box
   */
   public JComboBox<String> modificationBox;
   /**
   * Length field
   */
   public JTextField lengthField;
   /**
   * Default Check box
   */
   public JCheckBox defaultCheck;
   /**
   * Value Field
   */
   public JTextField doubleField;
/**
* Constructor
*/
public EntryRow()
{
   removeButton = new JButton(rowStrings[1]);
   nameField = new JTextField("");
   orderField = new JTextField("");
   typeBox = new JComboBox<String>();
   modificationBox = new JComboBox<String>();
   lengthField = new JTextField("");
   defaultCheck = new JCheckBox(rowStrings[0]);
   doubleField = new JTextField("");
   try
   {
      nameField.setEditable(false);
      typeBox.addItem(DataType.Short.Description);
      typeBox.addItem(DataType.Int.Description);
      typeBox.addItem(DataType.Float.Description);
      for (Segy_Dictionary.Modification modification : Segy_Dictionary.Modification.values()) {modificationBox.addItem(modification.Description);}
      defaultCheck.addActionListener(this);
   }
   catch (Exception m){ExceptionMonitor.add(m);}
}//End constructor
/**
* Set row visible
*/
public void setRowVisible(boolean visible)
{
   removeButton.setVisible(visible);
   nameField.setVisible(visible);
   orderField.setVisible(visible);
   this.typeBox.setVisible(visible);
   this.modificationBox.setVisible(visible);
   lengthField.setVisible(visible);
   defaultCheck.setVisible(visible);
   doubleField.setVisible(visible);
}
/**
* Sets GUI to reflect entry values 
*/
public void loadEntry(Segy_Dictionary.Entry entry1)
{
   this.entry = entry1;
   nameField.setText(entry1.name);
   orderField.setText(Integer.toString(1 + entry1.position));
   lengthField.setText(Integer.toString(entry1.length));
   typeBox.setSelectedIndex(entry1.dataType.ordinal());
   modificationBox.setSelectedIndex(entry1.modification.ordinal());
   defaultCheck.setSelected(entry1.useDefault);
   doubleField.setVisible(! defaultCheck.isSelected());
   doubleField.setText(Double.toString(entry1.value));
}//End loadEntry
/**
* Saves GUI values into the entry
*/
public void saveEntry()
{
   if (entry == null){return;} //No Entry;
   entry.name = nameField.getText();
   entry.position = Tools_Widget.extractInteger(orderField, 1, 1, 237) - 1;
   entry.length = Tools_Widget.extractInteger(lengthField, 0, -1000000, 1000000);
   entry.dataType = DataType.values()[typeBox.getSelectedIndex()];
   entry.modification = Segy_Dictionary.Modification.values()[modificationBox.getSelectedIndex()];
   entry.dataType = DataType.values()[typeBox.getSelectedIndex()];
   entry.useDefault = defaultCheck.isSelected();
   entry.value = Tools_Widget.extractDouble(doubleField, 0.0, -1e20, 1e20);
}//End saveEntry
/**
* Action performed
*/
@Override
public void actionPerformed(ActionEvent a)
{
   try
   {
      if (a.getSource() != defaultCheck){return;}
      doubleField.setVisible(! defaultCheck.isSelected());
   }
   catch (Exception m){ExceptionMonitor.add(m);}
}//End actionPerformed
/**
* Encoded text table of the row
*/
private static final String[] rowStrings;
static
{
   String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
   int count = 0;
   String data = "";
   int dataLength = "".length();
   char chunkLength = '\u0005';
   int position = -1;
   while (!data.isEmpty())
   {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int index = 0 ; index < chars.length ; index++)
      {
         int mask;
         switch (index % 7)
         {
            case 0: mask = 31; break;
            case 1: mask = 103; break;
            case 2: mask = 43; break;
            case 3: mask = 37; break;
            case 4: mask = 123; break;
            case 5: mask = 23; break;
            default: mask = 19; break;
         }
         chars[index] = (char) (chars[index] ^ (28 ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength)
      {
         chunkLength = data.charAt(position);
         continue;
      }
      break;
   }
   rowStrings = decoded;
}
}//End EntryRow
/*
************************************************************************************************************************************************************************************************************************
*/
/**
* Save rows
*/
@Override
public void commit()
{
   try
   {
      for (EntryRow row : rows)
      {//each row
         row.saveEntry();
      }//End each row
   }
   catch (Exception m){ExceptionMonitor.add(m);}
}//End saveRows
/*
************************************************************************************************************************************************************************************************************************
*/
/**
* loadRows
*/
@Override
public void activate()
{
   try
   {//try
      Segy_Dictionary dictionary = importWizard.dictionary;
      for (EntryRow row : rows){row.entry = null;}
      ArrayList<String> columns = dictionary.columns(dictionaryName);
      for (EntryRow row : rows){row.setRowVisible(false);}
      int rowIndex = 0;
      {//List Fixed Names
         for ( ; rowIndex < rowNames.size() ; rowIndex++)
         {
            String name = rowNames.get(rowIndex);
            EntryRow row = rows.get(rowIndex);
            row.setRowVisible(true);
            row.removeButton.setEnabled(false);
            Segy_Dictionary.Entry entry = dictionary.getEntry_Create(dictionaryName, name);
            row.loadEntry(entry);
         }
         rowIndex = rowNames.size();
      }//End List Fixed Names
      for (String column : columns)
      {//Each Column
         boolean match = false;
         for (String matchName : existingNames){match = match || matchName.equalsIgnoreCase(column);}
         for (String matchName : rowNames){match = match || matchName.equalsIgnoreCase(column);}
         if (match || (rowIndex >= rows.size())){continue;}
         Segy_Dictionary.Entry entry = dictionary.getEntry(dictionaryName, column);
         EntryRow row = rows.get(rowIndex);
         row.setRowVisible(true);
         row.loadEntry(entry);
         rowIndex++;
      }//End Each Column
   }
   catch (Exception m){ExceptionMonitor.add(m);}
}//End loadRows
/*
************************************************************************************************************************************************************************************************************************
*/
/**
* Encoded text table, decoded in two parts with different keys
*/
private static final String[] strings;
static
{
   String[] decoded = new String[21]; java.util.Arrays.fill(decoded, "");
   int count = 0;
   String data = "";
   int dataLength = "".length();
   char chunkLength = '\u0013';
   int position = -1;
   int key = 100;
   boolean lastPart = false;
   while (!data.isEmpty())
   {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int index = 0 ; index < chars.length ; index++)
      {
         int mask;
         switch (index % 7)
         {
            case 0: mask = 88; break;
            case 1: mask = 39; break;
            case 2: mask = 15; break;
            case 3: mask = 4; break;
            case 4: mask = 123; break;
            case 5: mask = 65; break;
            default: mask = 98; break;
         }
         chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength)
      {
         chunkLength = data.charAt(position);
         continue;
      }
      if (lastPart){break;}
      data = "";
      dataLength = "".length();
      chunkLength = '\u0007';
      position = -1;
      key = 2;
      lastPart = true;
   }
   strings = decoded;
}
}//End SegyEntryWizardPage
