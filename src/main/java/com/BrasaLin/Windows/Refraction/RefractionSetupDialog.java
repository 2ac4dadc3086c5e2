package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RefractionSetupDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener {
    protected RefractionContext project;

    protected JButton cancelButton=new JButton(strings[3]);
    protected JButton okButton=new JButton(strings[8]);

    protected JTextField nameField = new JTextField(strings[23]);
    protected JLabel statusLabel = new JLabel(" ");

    protected JTextField datumField = new JTextField(strings[12]);
    protected JTextField velocityField = new JTextField(strings[28]);
    protected JCheckBox correctionCheckBox = new JCheckBox(strings[11]);

    protected String settingsPath;
    protected ParameterTree settings=new ParameterTree();

    protected RadioGroupWidget modeSelector;

    protected double totalShift=0.0;
    protected double sampleCount=1e-40;//small number to avoid divide by zero
    protected double meanShift=0.0;



    protected boolean computeShiftColumn(String name, double datum, double velocity, Table_Abstract traceTable){
        try{
            boolean hasStaticColumn=false;
            if(modeSelector.getSelectedIndex()==0){
                if(traceTable.column_exists(strings[7])==true){hasStaticColumn=true;}
            }

            boolean hasGroupElevationColumn=false;
            if(modeSelector.getSelectedIndex()==1){
                if(traceTable.column_exists(strings[10])==true){hasGroupElevationColumn=true;}
            }

            int groupFirstShotLineColumn=traceTable.column_indexOfColumn(strings[27]);

            int ds=traceTable.column_append(name, DataType.Double);

            int staticColumn=-9999;
            if(traceTable.column_exists(strings[6])){
                staticColumn=traceTable.column_indexOfColumn(strings[6]);
            }

            int groupElevationColumn=-9999;
            if(traceTable.column_exists(strings[40])){
                groupElevationColumn=traceTable.column_indexOfColumn(strings[40]);
            }

            for(int row=0;row<traceTable.row_count();row++){
                double elevation= traceTable.getDouble(row,groupFirstShotLineColumn);
                if(hasGroupElevationColumn==true){
                    double groupElevation= traceTable.getDouble(row,groupElevationColumn);
                    if(groupElevation>0.0){
                        elevation-=groupElevation;
                    }
                }
                double v=(1000.0*(datum-elevation))/velocity;

                if(hasStaticColumn==true){
                    v+= traceTable.getDouble(row,staticColumn);
                }

                traceTable.putDouble(row, ds, v);

                sampleCount+=1.0;
                totalShift+=v;
            }
            return true;
        }catch(Exception e){ExceptionMonitor.add(e);}
        return false;
    }

    protected boolean applyMeanShift(String name, Table_Abstract traceTable){
        try{
            int ds=traceTable.column_append(name, DataType.Double);
            for(int row=0;row<traceTable.row_count();row++){
                double v=traceTable.getDouble(row,ds);
                v-=meanShift;
                traceTable.putDouble(row, ds, v);
            }
            return true;
        }catch(Exception e){ExceptionMonitor.add(e);}
        return false;
    }

    protected boolean saveAndRecord(){
        try{
            String groupName=nameField.getText();
            String name=strings[34]+groupName;

            double datum= Tools_Widget.extractDouble(datumField, 5000, -20000, 20000);
            double velocity= Tools_Widget.extractDouble(velocityField, 3000, 10, 20000);

            try{
                settings.string_put(strings[37],nameField.getText());
                settings.double_put(strings[16], datum);
                settings.double_put(strings[30], velocity);
                settings.bool_put(strings[17],correctionCheckBox.isSelected());
                settings.save(settingsPath);

                totalShift=0.0;
                sampleCount=1e-40;//small number to avoid divide by zero

                computeShiftColumn(name, datum, velocity, project.receiverTable());
                computeShiftColumn(name, datum, velocity, project.shotTable());
                meanShift=totalShift/sampleCount;

                if(correctionCheckBox.isSelected()==true){//if subtract trace tables mean shift
                    applyMeanShift(name, project.receiverTable());
                    applyMeanShift(name, project.shotTable());
                }
            }catch(Exception e) {throw e;}

            //write both tables to the database
            getWriter().updateColumnValues(project.receiverTable(), name);
            getWriter().updateColumnValues(project.shotTable(), name);

            History history= RefractionContext.getInstance().getHistory();
            try{
                history.addWithTime(strings[20]);
                history.add(strings[2]+name.toUpperCase());
                history.add(String.format(strings[25],(float)datum));
                history.add(String.format(strings[19],(float)velocity));
                if(correctionCheckBox.isSelected()==true){
                    history.add(strings[1]);
                }

            }catch(Exception e){throw e; }
            history.save();

            return true;
        }catch(Exception e) {ExceptionMonitor.add(e);}
        return false;
    }

    protected void validateName(){
        try{
            okButton.setEnabled(false);
            String setName=nameField.getText();
            statusLabel.setText("");
            if(setName.length()<3){
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[35]);
                return;
            }
            if(Tools_Strings.isAlphaNumeric(setName,true,false)==false){
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[9]);
                return;
            }
            if(Tools_Strings.startsWithNumber(setName)==true){
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[21]);
                return;
            }
            String s=strings[18]+setName;
            okButton.setEnabled(true);
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(s);
        }catch(Exception e){ExceptionMonitor.add(e);}
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object userData) {
    }

    @Override
    public void insertUpdate(DocumentEvent e) {try{validateName();}catch(Exception ex){ExceptionMonitor.add(ex);}}
    @Override
    public void removeUpdate(DocumentEvent e) {try{validateName();}catch(Exception ex){ExceptionMonitor.add(ex);}}
    @Override
    public void changedUpdate(DocumentEvent e) {try{validateName();}catch(Exception ex){ExceptionMonitor.add(ex);}}

    protected JdbcDatabase2 getWriter(){
        try{
            return RefractionContext.getInstance().getJdbcDatabase();
        }catch(Exception e){ExceptionMonitor.add(e);}
        return null;
    }

    public RefractionSetupDialog(){
        try{
            project = RefractionContext.getInstance();
            settingsPath = project.projectPath() + strings[36];
            settings.read(settingsPath);

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
            GridLayoutWidget grid=layout.createGridLayoutWidget(3,0);
            int row=0;

            grid.addSimple(row++,new JLabel(strings[26]),nameField);
            grid.addSimple(row++,new JLabel(strings[39]),statusLabel);
            grid.addSimple(row++,new JLabel(strings[24]),datumField);
            grid.addSimple(row++,new JLabel(strings[31]),velocityField);
            grid.addSimple(row++,new JLabel(" "),correctionCheckBox);


            nameField.setText(settings.string_get(strings[29],strings[15]));
            datumField.setText(Double.toString(settings.double_get(strings[4], 1000.0)));
            velocityField.setText(Double.toString(settings.double_get(strings[0], 1000.0)));
            correctionCheckBox.setSelected(false);
            nameField.getDocument().addDocumentListener(this);

            modeSelector=new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, strings[5],strings[13],strings[22], strings[38]);
            modeSelector.selectButton(1);
            layout.addComponent(modeSelector, 0);

            LinearLayoutWidget buttons=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            buttons.addStretch(10);
            buttons.addComponent(okButton,0);
            buttons.addComponent(cancelButton,0);
            buttons.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(layout,strings[32]);
            getContentPane().add(buttons,strings[14]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            setSize(getSize().width+200,getSize().height);
            setTitle(strings[33]);
            setLocationRelativeTo(null);
            validateName();

            setVisible(true);
            requestFocus();
        }catch(Exception e) {ExceptionMonitor.add(e);}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try{
            if(e.getSource()==okButton){
                boolean ok=saveAndRecord();
                if(ok==true){dispose();}
                return;
            }
            if(e.getSource()==cancelButton){
                dispose();return;
            }
        }catch(Exception ex) {ExceptionMonitor.add(ex);}
    }

    private static final String[] strings;

    //decodes the string table: two length-prefixed blocks, each entry xor-masked
    static{
        String[] decoded=new String[41]; java.util.Arrays.fill(decoded, "");
        int count=0;
        String block="";
        int blockLength="".length();
        char entryLength='\u0006';
        int pos=-1;
        int key=29;
        boolean secondBlock=false;
        while (!block.isEmpty()){
            pos++;
            char[] chars=block.substring(pos,pos+entryLength).toCharArray();
            for(int i=0;i<chars.length;i++){
                int mask;
                switch(i%7){
                    case 0: mask=113; break;
                    case 1: mask=33; break;
                    case 2: mask=101; break;
                    case 3: mask=2; break;
                    case 4: mask=31; break;
                    case 5: mask=95; break;
                    default: mask=59; break;
                }
                chars[i]=(char)(chars[i]^(key^mask));
            }
            decoded[count++]=new String(chars).intern();
            if((pos+=entryLength)<blockLength){
                entryLength=block.charAt(pos);
                continue;
            }
            if(secondBlock){break;}
            secondBlock=true;
            block="";
            blockLength="".length();
            entryLength='\u0014';
            pos=-1;
            key=73;
        }
        strings=decoded;
    }
}
