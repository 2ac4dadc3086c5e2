/*
 * Shows a modal dialog that writes one typed number into a chosen column of the shot table, the
 * receiver table or both, but only for rows whose x,y point lies inside the context's polygon.
 * Ticking or unticking a checkbox rebuilds the column list in updateSourceList. Each change then
 * runs validateInput, which enables the apply button only for an allowed selection. Apply runs
 * applyToTables, which calls overwriteValues on each ticked table and then pushes that column to
 * the database and saves parameters. Failures are handed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Acts as its own listener: combo events arrive through handleGenericObjectListener and button or
 * checkbox clicks through actionPerformed.
 */
public class ValueOverwriteDialog extends JDialog implements GenericObjectListener.Listener,ActionListener
{protected RefractionContext dataModel;
protected JButton cancelButton;
protected JButton applyButton;
protected JCheckBox shotsCheckBox;
protected JCheckBox receiversCheckBox;
protected ComboStringListWrapper sourceCombo;
protected JTextField valueField;
protected JLabel statusLabel;
/**
 * Because the dialog is application-modal, setVisible(true) blocks, so this constructor returns
 * only after the dialog is hidden or disposed.
 */
public ValueOverwriteDialog()
{cancelButton=new JButton(lookupStrings[14]);
applyButton=new JButton(lookupStrings[29]);
shotsCheckBox=new JCheckBox(lookupStrings[21]);
receiversCheckBox=new JCheckBox(lookupStrings[12]);
sourceCombo=new ComboStringListWrapper();
valueField=new JTextField(lookupStrings[27]);
statusLabel=new JLabel(lookupStrings[20]);
try
{dataModel=RefractionContext.getInstance();
getContentPane().setLayout(new BorderLayout());
LinearLayoutWidget mainLayout;
mainLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
{LinearLayoutWidget sourceLayout=mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,lookupStrings[11],0);
sourceLayout.addComponent(sourceCombo,0);
sourceLayout.addComponent(statusLabel,0);
sourceCombo.listener().addListener(this);
sourceCombo.setPreferredSelected(lookupStrings[23]);
}
{LinearLayoutWidget valueLayout=mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,lookupStrings[3],0);
GridLayoutWidget valueGrid=valueLayout.createGridLayoutWidget(3,0);
valueGrid.addSimple(0,new JLabel(lookupStrings[17]),valueField);
}
{LinearLayoutWidget sourceLayout=mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,lookupStrings[25],0);
sourceLayout.addComponent(shotsCheckBox,0);
sourceLayout.addComponent(receiversCheckBox,0);
shotsCheckBox.addActionListener(this);
// setSelected does not fire an ActionEvent, so these calls leave the combo empty until
// updateSourceList is called explicitly below.
shotsCheckBox.setSelected(true);
receiversCheckBox.addActionListener(this);
receiversCheckBox.setSelected(true);
}
LinearLayoutWidget buttonLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
buttonLayout.addStretch(10);
buttonLayout.addComponent(applyButton,0);
buttonLayout.addComponent(cancelButton,0);
buttonLayout.addStretch(10);
applyButton.addActionListener(this);
cancelButton.addActionListener(this);
getContentPane().add(mainLayout,lookupStrings[26]);

getContentPane().add(buttonLayout,lookupStrings[5]);
setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
pack();
// Fills the combo once for the initial state of both ticked checkboxes.
updateSourceList();
setTitle(lookupStrings[1]);
setLocationRelativeTo(null);
setVisible(true);
requestFocus();
}catch(Exception ex)
{ExceptionMonitor.add(ex);
}}
/**
 * Picks the column list from the ticked boxes: shots only, receivers only, or the intersection of
 * both. With neither ticked, sources stays null and the combo is disabled, which validateInput
 * then reports.
 */
protected void updateSourceList()
{try
{boolean useReceivers;
boolean useShots;
useReceivers=receiversCheckBox.isSelected();
useShots=shotsCheckBox.isSelected();
ArrayList<String> sources=null;
if(useShots&&(!useReceivers))
{sources=getDatabase().getColumnNames(lookupStrings[4]);
}
if((!useShots)&&useReceivers)
{sources=getDatabase().getColumnNames(lookupStrings[7]);
}
if(useShots&&useReceivers)
{sources=getDatabase().intersectColumnNames(lookupStrings[6],lookupStrings[8]);
}
sourceCombo.setEnabled(sources!=null);
if(sources!=null)
{sourceCombo.setStringArray(sources);
}
validateInput();
}catch(Exception ex)
{ExceptionMonitor.add(ex);
}}
/**
 * Validates again before writing, so a stale enabled button cannot apply a bad selection.
 * Receivers are processed before shots.
 */
protected void applyToTables()
{try
{if(!validateInput())
{return;
}
String sourceName;
sourceName=sourceCombo.getSelectedString();
setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
if(receiversCheckBox.isSelected())
{overwriteValues(dataModel.receiverTable());
// The in-memory values are overwritten first, so the database update is sent after the new values
// are already in the table.
getDatabase().updateColumnValues(dataModel.receiverTable(),sourceName);
}
if(shotsCheckBox.isSelected())
{overwriteValues(dataModel.shotTable());
getDatabase().updateColumnValues(dataModel.shotTable(),sourceName);
}
dataModel.saveParameters();
}catch(Exception ex)
{ExceptionMonitor.add(ex);
}
// Runs in its own try so the wait cursor is reset even when the block above failed.
try
{setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
}catch(Exception ex)
{ExceptionMonitor.add(ex);
}}
/**
 * Reads each row's x and y and replaces the selected column's value only where the polygon
 * contains that point. For example, a row at (10,20) inside the polygon gets the typed value, and
 * a row outside keeps its old one.
 */
protected void overwriteValues(Table_Abstract table)
{RefractionContext[] projects=FilePathDialog.getProjects();
try
{PolygonPaintable testPolygon;
testPolygon=dataModel.getPolygon();
double value;
String sourceName;
sourceName=sourceCombo.getSelectedString();
table.name();
int row;
double x,y;
// Parses the field with a default of 0.0 and bounds of -1e30 and 1e30.
value=Tools_Widget.extractDouble(valueField,0.0,-1.e30,1.e30);
int sourceColumn,xColumn,yColumn;
xColumn=table.column_indexOfColumn(lookupStrings[13]);
yColumn=table.column_indexOfColumn(lookupStrings[10]);
sourceColumn=table.column_indexOfColumn(sourceName);
for(row=0;row<table.row_count();row++)
{table.getDouble(row,sourceColumn);
x=table.getDouble(row,xColumn);
y=table.getDouble(row,yColumn);
// Nothing is written when no projects are available
if(projects!=null)
{if(testPolygon.contains(x,y))
{table.putDouble(row,sourceColumn,value);
}
}else
{break;
}
}
}catch(Exception ex)
{ExceptionMonitor.add(ex);
}}
/**
 * Disables apply before any check, so every false return leaves it disabled. Checks run in order:
 * no table ticked, then combo disabled, then a reserved column. An exception also ends in false.
 */
protected boolean validateInput()
{try
{boolean inputOk;
inputOk=receiversCheckBox.isSelected()||shotsCheckBox.isSelected();
applyButton.setEnabled(false);
if(!inputOk)
{statusLabel.setText(lookupStrings[30]);
statusLabel.setForeground(Color.red);
return(false);
}
if(!sourceCombo.isEnabled())
{statusLabel.setText(lookupStrings[28]);
statusLabel.setForeground(Color.red);
return(false);
}
boolean reservedSource;
String sourceName=sourceCombo.getSelectedString();
// Columns that may not be overwritten
reservedSource=sourceName.equalsIgnoreCase(lookupStrings[15])||sourceName.equalsIgnoreCase(lookupStrings[19])||sourceName.equalsIgnoreCase(lookupStrings[18])||sourceName.equalsIgnoreCase(lookupStrings[24])||sourceName.equalsIgnoreCase(lookupStrings[0])||sourceName.equalsIgnoreCase(lookupStrings[16])||sourceName.equalsIgnoreCase(lookupStrings[9]);
if(reservedSource)
{statusLabel.setText(lookupStrings[2]);
statusLabel.setForeground(Color.red);
return(false);
}else
{
statusLabel.setText(lookupStrings[22]);
statusLabel.setForeground(Color.blue);
applyButton.setEnabled(true);
return(true);
}}catch(Exception ex)
{ExceptionMonitor.add(ex);
}
return(false);
}
/**
 * Returns null after logging a failure. The caller's own try then catches the resulting exception.
 */
protected JdbcDatabase2 getDatabase()
{try
{return(RefractionContext.getInstance().getJdbcDatabase());
}catch(Exception ex)
{ExceptionMonitor.add(ex);
}
return(null);
}
/**
 * Any combo event re-runs validation, so the status label tracks the current selection.
 */
public void handleGenericObjectListener(Object source,Object event)
{try
{validateInput();
}catch(Exception ex)
{ExceptionMonitor.add(ex);
}}
/**
 * Checkbox clicks rebuild the column list, apply writes the values, and cancel disposes the
 * dialog.
 */
@Override
public void actionPerformed(ActionEvent event)
{try
{if(event.getSource()==receiversCheckBox||event.getSource()==shotsCheckBox)
{updateSourceList();
}else
{if(event.getSource()==applyButton)
{applyToTables();
}else if(event.getSource()==cancelButton)
{dispose();
}
}}catch(Exception ex)
{ExceptionMonitor.add(ex);
}}
/**
 * Holds 31 UI and column strings, filled once in the static initializer before any dialog is
 * built.
 */
private static final String[] lookupStrings;
static
{lookupStrings=decodeStrings();
}
// Decodes the UI strings from two packed blocks of length-prefixed, XOR-masked segments
private static String[] decodeStrings()
{String[] strings;
// Slots that no block fills stay non-null.
strings=new String[31]; java.util.Arrays.fill(strings, "");
int count=0;
// The second block continues storing at the index where the first one stopped.
count=decodeBlock("",'\n',65,strings,count);
decodeBlock("",'\u0018',89,strings,count);
return(strings);
}
/**
 * Reads consecutive segments: segmentLength characters of text, then one character giving the next
 * segment's length. position starts at -1 so that the increment at the top of the loop lands on
 * the first text character. Later it lands one past each length character. An empty input returns
 * count unchanged.
 */
private static int decodeBlock(String packed,char firstLength,int key,String[] strings,int count)
{int length=packed.length();
char segmentLength=firstLength;
int position=-1;
if(packed.isEmpty()) return count; while(true)
{position++;
char[] chars=packed.substring(position,position+segmentLength).toCharArray();
for(int index=0;index<chars.length;index++)
{int mask;
// The mask cycles with the character's index inside the segment, restarting at index 0 for each
// segment. It is combined with the block's key before the XOR.
switch(index%7)
{case 0:
mask=23;
break;
case 1:
mask=95;
break;
case 2:
mask=9;
break;
case 3:
mask=59;
break;
case 4:
mask=46;
break;
case 5:
mask=22;
break;
default:
mask=112;
break;
}
chars[index]=(char)(chars[index]^(key^mask));
}
strings[count++]=(new String(chars)).intern();
position=position+segmentLength;
// When a length character exists it becomes the next segment's size. Otherwise the input is used
// up and the next free index is returned.
if(position<length)
{segmentLength=packed.charAt(position);
}
else
{return(count);
}}
}
}
