package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class RefractionPickingDialog extends JDialog implements ActionListener , ITraceTableScannerMonitor
{
    protected JButton applyButton=new JButton(strings[17]);
    protected JButton cancelButton=new JButton(strings[5]);
    
    protected JTextField factorField=new JTextField(strings[0]);
    protected JTextField defaultField=new JTextField("");
    
    protected ComboStringListWrapper firstColumnCombo=new ComboStringListWrapper();
    protected ComboStringListWrapper secondColumnCombo=new ComboStringListWrapper();
    protected ComboStringListWrapper targetColumnCombo=new ComboStringListWrapper();
   
    protected JProgressBar progressBar=new JProgressBar();;
    protected JCheckBox skipNonPositiveBox=new JCheckBox(strings[12]);;
    
    public boolean done=false;
    
    protected static RefractionPickingDialog instance=null;
    
    protected boolean computed=false;
    
    static public RefractionPickingDialog getInstance() 
    {
        try {
            if (instance==null) 
                instance=new RefractionPickingDialog();
            return instance;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    protected RefractionPickingDialog() 
    {
    	try {
	    	getContentPane().setLayout(new BorderLayout());
	        
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			{				
				GridLayoutWidget g=panel.createGridLayoutWidget(3,strings[3],0);
				{
					int i=0;
					
					g.addSimple(i++,new JLabel(strings[8]),firstColumnCombo);
					g.addSimple(i++,new JLabel(strings[7]),secondColumnCombo);
					g.addSimple(i++,new JLabel(strings[11]),factorField);
					g.addSimple(i++,new JLabel(strings[4]),targetColumnCombo);
					g.addSimple(i++,new JLabel(strings[15]),defaultField);
				}

				panel.createLabel(strings[16],2,0);
				panel.addComponent(skipNonPositiveBox,0);
				skipNonPositiveBox.setSelected(true);
				
				progressBar.setMaximum(1000);
				panel.addComponent(progressBar,0);
				
				LinearLayoutWidget hLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
				{
					hLayout.addComponent(applyButton,0);
					hLayout.addComponent(cancelButton,0);
					applyButton.addActionListener(this);
					cancelButton.addActionListener(this);
					hLayout.addStretch(10);
				}
				
				getContentPane().add(panel,strings[10]);
				getContentPane().add(hLayout,strings[18]);
			}
		
	        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			
		    pack();
		    setSize(getSize().width+100, getSize().height);
		    setTitle(strings[2]);
		    setLocationRelativeTo(null);
    	}
    	catch(Exception e) {
    		ExceptionMonitor.add(e);
    	}	
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    	String message=DiagnosticsInterface.getStatus();
    	
    	try {
	    	if (e.getSource()==cancelButton) {
	    		if (computed)
	    			RefractionManager.getInstance().sendPicksStatus();	
	    			
	    		computed=false;
	    		dispose();
	    		return;
	    	}
	    	
	    	float factor=(float)Tools_Widget.extractDouble(factorField,0,-20000000,20000000);
	    	float defaultValue=(float)Tools_Widget.extractDouble(defaultField,0,-20000000,20000000);
	    	
	        if (e.getSource()!=applyButton)
	            return;
	        
	        boolean skipNonPositive=skipNonPositiveBox.isSelected();
	
	    	ITraceTable traceTable=RefractionContext.getInstance().getTraceTableWrapper().traceTable();
           
	    	String firstName=firstColumnCombo.getSelectedString();
	   	    String secondName=secondColumnCombo.getSelectedString();
	   	    String targetName=targetColumnCombo.getSelectedString();
	    		    	
		    int option=JOptionPane.showConfirmDialog(this,strings[1]+targetName+"",strings[9],JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
		    
		    if (option==JOptionPane.YES_OPTION)	{
	            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	
		    			    			
		    	int firstIndex=traceTable.column_indexOfColumn(firstName);
		    	int secondIndex=traceTable.column_indexOfColumn(secondName);
		    	int targetIndex=traceTable.column_indexOfColumn(targetName);
		    	
		    	// a non-null status stops the update and skips resetting the dialog state
		    	scan:
		    	{
		    	for (long k=0;k<traceTable.rowCount();k++) 
		    	{		    		
		    		float first=traceTable.getFloat(k,firstIndex);
		    		float second=traceTable.getFloat(k,secondIndex);
		    					    		
		    		float result=defaultValue;	    	
			    		    		
		    		if (message!=null)
		    			break scan;
		    		
		    		if (!skipNonPositive || (first>0 && second>0))
		    			result=first+factor*second;
	
		    		traceTable.putFloat(k,targetIndex,result);	
		    		
		    	    if (k%100000==0)
		    	    {
						double percentDone=(100.0*k)/traceTable.rowCount();
						
						setPercentDone(percentDone);	            	
		    	    }
		    	}
		    		    	
		    	computed=true;
		    
		        setCursor(Cursor.getDefaultCursor());
		        
		        progressBar.setValue(0);
		    	}
		        
		        JOptionPane.showMessageDialog(null,strings[6]+targetName,strings[14],JOptionPane.ERROR_MESSAGE);
		    }
    	}
    	catch(Exception exception) {
    		ExceptionMonitor.add(exception);
    	}
    }
    
	public void setPercentDone(double percentDone)
	{
		try {
			percentDone=Math.max(percentDone,0);
			percentDone=Math.min(percentDone,99.99);
			
			progressBar.setValue((int)(10*percentDone));
			progressBar.paintImmediately(0,0,500,30);		
    	}
    	catch(Exception exception) {
    		ExceptionMonitor.add(exception);
    	}
	}
    
	public void setMessage(String message)
    {
    }
    
    protected void refreshColumns()
    {
    	try {
    		ITraceTable traceTable=RefractionContext.getInstance().getTraceTableWrapper().traceTable();
	    	
	    	ArrayList<String> columns=traceTable.columns(strings[13]);
	    	firstColumnCombo.setStringArray(columns);
	    	secondColumnCombo.setStringArray(columns);
	    	targetColumnCombo.setStringArray(columns);
    	}
    	catch(Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }
    
    public void open(String title)
    {
    	try {
    		computed=false;
    		done=false;
    		
    		refreshColumns();
    	        	    	
            progressBar.setValue(0);
        	
    		setVisible(true);
    		requestFocus();
    	}
    	catch(Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }

	private static final String[] strings;

    // decodes the encoded string table
    static {
        String[] decoded = new String[19]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0002';
        int position = -1;
        if (data.isEmpty()) { strings = decoded; } else outer: while (true) {
            int key = 17;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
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
                        key = 48;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 59;
                            break;
                        case 1:
                            mask = 9;
                            break;
                        case 2:
                            mask = 112;
                            break;
                        case 3:
                            mask = 74;
                            break;
                        case 4:
                            mask = 81;
                            break;
                        case 5:
                            mask = 3;
                            break;
                        default:
                            mask = 28;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
