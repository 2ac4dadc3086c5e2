package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EnsembleSettingsPanel extends LinearLayoutWidget implements  ActionListener, GenericObjectListener.Listener
{
    public GenericObjectListener getBroadcaster()
    {
        return broadcaster;
    }
    protected GenericObjectListener broadcaster = new GenericObjectListener();
    
    protected JTextField firstField = new JTextField("");
    protected JTextField secondField = new JTextField("");
    protected ComboStringListWrapper sourceCombo = new ComboStringListWrapper(labels[7]);
    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper(labels[21]);
    protected JButton actionButton = new JButton(labels[18]);
    
    protected JCheckBox enabledCheckBox;
    
    protected ParameterTree parameters;
    
    
    public EnsembleSettingsPanel(int margins, String title, ParameterTree parameters)
    {
        super(Direction.Vertical, margins, title);
        
        boolean compat = EnsembleSelectionWidget.isCompatMode();
        
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            
            this.parameters = parameters;
            
            // - - - - - - - - - - -
            // Setup Controls
            enabledCheckBox = new JCheckBox(labels[9]);
            addComponent(enabledCheckBox, 0);
            
            GridLayoutWidget interior = createGridLayoutWidget(margins, 0);
            int row = 0;
            interior.addSimple(row++, new JLabel(labels[11]), sourceCombo);
            interior.addSimple(row++, new JLabel(labels[19]), columnCombo);
            interior.addSimple(row++, new JLabel(labels[14]), firstField);
            interior.addSimple(row++, new JLabel(labels[4]), secondField);
            interior.addSimple(row++, new JLabel(" "), actionButton);
            Tools_FontChanger.changeSizeOfFont(this,-2, null, true);
            
            
            
            // - - - - - - - - - - -
            // Assign Listeners
            sourceCombo.listener().addListener(this);
            columnCombo.listener().addListener(this);
    
            firstField.addActionListener(this);
            secondField.addActionListener(this);
    
            enabledCheckBox.addActionListener(this);
            
            
    
    
    
            // - - - - - - - - - - -
            // Fill Fields
    
            ArrayList<String> list = new ArrayList<>();
            list.add(labels[20]);
            list.add(labels[6]);
            list.add(labels[12]);
            sourceCombo.setStringArray(list);
            sourceCombo.setPreferredSelected(this.parameters.string_get(labels[22], labels[15]));
            
            String group = sourceCombo.getSelectedString();
            ArrayList<String> columns;
            if(group.equalsIgnoreCase(labels[12]))
            {
                // Special handling.
                columns = context.getTraceTableWrapper().traceTable().columns();
                if(compat)
                    columns = context.getJdbcDatabase().getColumnNames(group);
            }
            else
            {
                columns = context.getJdbcDatabase().getColumnNames(group);
            }
            columnCombo.setStringArray(columns);
            columnCombo.setPreferredSelected(this.parameters.string_get(labels[2], labels[5]));
            
            firstField.setText(this.parameters.string_get(labels[3], ""));
            secondField.setText(this.parameters.string_get(labels[24], labels[16]));
            
            enabledCheckBox.setSelected(this.parameters.bool_get(labels[13], false));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    
    
    public void setEnabledState(boolean state)
    {
        try
        {
            enabledCheckBox.setSelected(state);
            parameters.bool_put(labels[1], enabledCheckBox.isSelected());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    
    public void saveParameters()
    {
        
        try
        {
            parameters.string_put(labels[10], sourceCombo.getSelectedString());
            parameters.string_put(labels[8], columnCombo.getSelectedString());
            parameters.double_put(labels[17], Tools_Widget.extractDouble(firstField, 0.0, -1.0E20, 1.0E20));
            parameters.double_put(labels[23], Tools_Widget.extractDouble(secondField, 0.0, -1.0E20, 1.0E20));
            parameters.bool_put(labels[13], enabledCheckBox.isSelected());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void saveAndBroadcast()
    {
        
        try
        {
            saveParameters();
    
            broadcaster.broadcast(this, null);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            saveAndBroadcast();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void handleGenericObjectListener(Object source, Object details)
    {
        boolean compat = EnsembleSelectionWidget.isCompatMode();
        
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            
            if(source == sourceCombo)
            {
                String group = sourceCombo.getSelectedString();
                ArrayList<String> columns;
                if(group.equalsIgnoreCase(labels[0]))
                {
                    // Special handling.
                    columns = context.getTraceTableWrapper().traceTable().columns();
                    if(compat)
                        columns = context.getJdbcDatabase().getColumnNames(group);
                }
                else
                {
                    columns = context.getJdbcDatabase().getColumnNames(group);
                }
                columnCombo.setStringArray(columns);
            }
            
            saveAndBroadcast();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    
    // - - - - - - - - - - -
    // Literals
    private static final String labels[];

    static
    {
        // Decodes the packed literals: two parts, each a run of length-prefixed chunks.
        String[] decoded = new String[25];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 96;
        boolean secondPart = false;
        while (!packed.isEmpty())
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
            }
            else if (!secondPart)
            {
                // The second part uses another key.
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0007';
                position = -1;
                key = 16;
                secondPart = true;
            }
            else
            {
                break;
            }
        }
        labels = decoded;
    }
}
