package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

/**
 * This is the dialog that is presented to the user when creating a new refraction
 * model.  The user must enter the name of the model, then, using a job-like spreadsheet
 * editor, must enter the survey types and surveys that should be used to calculate the model.
 *
 */
public class NewModelDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    JTable table;
    Model modelManager;
    ModelTableModel tableModel;
    JButton okButton, cancelButton;
    JTextField nameField;
    LinearLayoutWidget nameLayout, buttonLayout;
    Boolean result;
    private static final String[] labels;

    // Decodes the dialog's text resources.
    static {
        String[] decoded = new String[15]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\r';
        int position = -1;
        if (data.isEmpty()) { labels = decoded; } else chunkLoop: while (true) {
            int key = 19;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int mode = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int chunkKey = key;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                break chunkLoop;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue chunkLoop;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '.';
                                position = -1;
                                break;
                        }
                        key = 62;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 126;
                            break;
                        case 1:
                            mask = 79;
                            break;
                        case 2:
                            mask = 121;
                            break;
                        case 3:
                            mask = 30;
                            break;
                        case 4:
                            mask = 31;
                            break;
                        case 5:
                            mask = 5;
                            break;
                        default:
                            mask = 113;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (chunkKey ^ mask));
                    charIndex++;
                }
            }
        }
    }

    /**
     * Construct a new dialog for gathering data to create a new refraction model.
     */
    public NewModelDialog(){
        result = false;
        try{
            this.getContentPane().setLayout(new BorderLayout());
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            setSize(850, 600);
            setLocationRelativeTo(null);              //place in center of the screen
            this.setTitle(labels[0]);

            // Fill the table model with some data
            modelManager = Model.getInstance();
            modelManager.addRow(new ModelRow(SurveyType.Free, modelManager));
            modelManager.addRow(new ModelRow(SurveyType.Refracting, modelManager));
            modelManager.addRow(new ModelRow(SurveyType.Base, modelManager));
            tableModel = new ModelTableModel(modelManager);
            this.table = new JTable(tableModel);
            TableColumn col_Geometry = table.getColumnModel().getColumn(1);
            JComboBox comboBox = new JComboBox();
            for (SurveyType t : SurveyType.values()){
                comboBox.addItem(t);
            }
            col_Geometry.setCellEditor(new DefaultCellEditor(comboBox));

            table.getColumn(ModelTableModel.lastColumnName).setCellRenderer(new ButtonCellRenderer());
            table.getColumn(ModelTableModel.lastColumnName).setCellEditor(new ButtonCellEditor(new JCheckBox()));
            this.table.getColumnModel().getColumn(0).setPreferredWidth(30);
            this.table.getColumnModel().getColumn(1).setPreferredWidth(20);
            this.table.getColumnModel().getColumn(2).setPreferredWidth(20);
            this.table.getColumnModel().getColumn(3).setPreferredWidth(20);
            this.table.getColumnModel().getColumn(4).setPreferredWidth(20);
            this.table.getColumnModel().getColumn(5).setPreferredWidth(20);
            this.table.getColumnModel().getColumn(6).setPreferredWidth(200);

            JScrollPane scrollPane = new JScrollPane(table);
            getContentPane().add(scrollPane, labels[14]);
            this.buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            this.okButton = buttonLayout.createButton(labels[2], this, 3);
            this.cancelButton = buttonLayout.createButton(labels[7], this, 3);
            this.nameLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            this.nameLayout.createLabel(labels[9], 0, 3);
            this.nameField = this.nameLayout.createTextField(labels[11], this, 3);
            getContentPane().add(buttonLayout, labels[8]);
            getContentPane().add(nameLayout, labels[12]);
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Returns the default value applied to the model when OK is pressed.
     * @return The default value.
     */
    public double getDefaultValue(){
        return 0.0;
    }

    /**
     * Method used by the parent window to display the dialog.
     */
    public void display(){
        try{
            this.setVisible(true);    //put it on the screen
            this.requestFocus();
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Method used by the parent window to get the result of the dialog's user entry.
     * @return true if OK was clicked. False in all other cases.
     */
    public Boolean getResult(){return result;}

    Boolean validateName(){
        try{
            String enteredName = this.nameField.getText();
            if (enteredName == null) {
                JOptionPane.showMessageDialog(null, labels[13], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (enteredName.length() < 3) { // check length at least three characters
                JOptionPane.showMessageDialog(null, labels[3], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!Tools_Strings.isAlphaNumeric(enteredName, true, false)){// text should only contain alphanumeric data
                JOptionPane.showMessageDialog(null, labels[4], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (Tools_Strings.startsWithNumber(enteredName)){// text should not start with a number
                JOptionPane.showMessageDialog(null, labels[6], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Check for duplicate model name.
            if (Model.isNameTaken(enteredName)){
                JOptionPane.showMessageDialog(null, labels[10], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            return true;
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * Call this method to get the model name.
     * @return The text entered in the name field.
     */
    public String getModelName(){
        return this.nameField.getText();
    }

    Boolean validateEntries(){
        try {
            int numRows = this.modelManager.getRowCount();
            Boolean rowValid = true;
            int rowNum = -1;
            // remembers the last incomplete row
            for (int i=0; i<numRows; i++){
                if (!this.modelManager.getRow(i).isComplete()){
                    rowValid = false;
                    rowNum = i;
                }
            }
            if (!rowValid) {
                rowNum++;
                String rowNumStr = Integer.toString(rowNum);
                JOptionPane.showMessageDialog(null, labels[5] + rowNumStr, "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * This method handles the clicking of the OK and Cancel buttons. OK validates the entries,
     * applies the default value and adds the new model before closing the dialog.
     * @param event The interface action event.
     */
    @Override
    public void actionPerformed(ActionEvent event){
        try{
            if (event.getSource() == okButton){
                String modelName = this.nameField.getText();
                if (!validateName()){
                    return;
                }

                if (!validateEntries()){
                    return;
                }

                // Apply the default value to the model.
                try{
                    double value = getDefaultValue();
                    this.modelManager.setDefaultValue(value);
                }
                catch (Exception ex){
                    String errMsg = ex.getMessage();
                    JOptionPane.showMessageDialog(null, labels[1] + errMsg, "", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // add the new model under the entered name
                this.modelManager.addEntry(modelName, false);
                this.result = true;
                this.dispose();
            }
            if (event.getSource() == this.cancelButton){
                this.result = false;
                this.dispose();
            }
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object caller, Object message){}

}
