package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FilePickerPanel;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyHeaderFilterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected FilePickerPanel inputFile;
	protected FilePickerPanel outputFile;
	protected JTextField firstField;
	protected JTextField secondField;
	protected JTextField thirdField;
	protected JLabel statusLabel=new JLabel("");
	protected JButton okButton;
	protected JButton cancelButton;
	
	public SegyHeaderFilterDialog()
	{
		firstField=new JTextField(strings[15]);
		secondField=new JTextField(strings[5]);
		thirdField=new JTextField(strings[11]);
		try
		{
			inputFile=new FilePickerPanel(false,3,strings[16],this);
			outputFile=new FilePickerPanel(false,3,strings[2],this);
			outputFile.enableEditing();
			LinearLayoutWidget mainLLW=LinearLayoutWidget.vert(0,null);
			mainLLW.addComponent(inputFile,0);
			mainLLW.addComponent(outputFile,0);
			GridLayoutWidget gridLLW=mainLLW.createGridLayoutWidget(3,strings[9],0);
			gridLLW.addSimple(0,new JLabel(strings[4]),firstField);
			gridLLW.addSimple(1,new JLabel(strings[7]),secondField);
			gridLLW.addSimple(2,new JLabel(strings[10]),thirdField);
			LinearLayoutWidget buttonLLW=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			okButton=buttonLLW.createButton(strings[3],this,0);
			cancelButton=buttonLLW.createButton(strings[12],this,0);
			buttonLLW.addComponent(statusLabel,10);
			getContentPane().add(mainLLW,strings[8]); 
			getContentPane().add(buttonLLW,strings[6]); 
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); 
			pack();
			setSize(850,getSize().height);
			setTitle(strings[1]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}

	//-------------------------------------------------------------------------
	
	public void handleGenericObjectListener(Object sender,Object hint) {}
	
	//-------------------------------------------------------------------------
	
	public boolean writeFilteredOutput()
	{
		try
		{
			String inputFileName=inputFile.getPath();
			String outputFileName=outputFile.getPath();
			statusLabel.setForeground(Color.RED);
			if(!Tools_FileSystem.exists_file(inputFileName)) 
			{
				statusLabel.setText(strings[13]);
				return false;
			}
			Segy segy=new Segy();
			segy.setFileName(inputFileName);
			if(!segy.isFileOK()) 
			{
				statusLabel.setText(strings[17]);
				return false;
			}
			if(Tools_FileSystem.exists_file(outputFileName)) 
			{
				statusLabel.setText(strings[14]);
				return false;
			}
			if(inputFileName.equalsIgnoreCase(outputFileName)) 
			{
				statusLabel.setText(strings[0]);
				return false;
			}
			statusLabel.setForeground(Color.BLUE);
			statusLabel.setText("");
			statusLabel.paintImmediately(0,0,1000,30);
			int byteOffset=Tools_Widget.extractInteger(firstField,1,1,237);  
			int integerValue=Tools_Widget.extractInteger(secondField,1,-9999999,999999999);                    
			int secondValue=Tools_Widget.extractInteger(thirdField,1,-9999999,999999999);                                 
			segy.outputHeaderFilteredVersion(outputFileName,byteOffset-1,integerValue,secondValue);
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource()==okButton)
			{
				if(!writeFilteredOutput()) return;
				dispose();
			}
			if(e.getSource()==cancelButton) dispose();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	//=========================================================================
	
	private static final String[] strings;
	// Decodes the string table at class load.
	static
	{
		String[] decoded=new String[18];
		int count=0;
		String encoded="";
		int encodedLength="".length();
		char chunkLength='\n';
		int position=-1;
		if(encoded.isEmpty()){java.util.Arrays.fill(decoded,"");strings=decoded;}else
		outer:
		while(true)
		{
			int key=75;
			position++;
			String chunk=encoded.substring(position,position+chunkLength);
			int stage=-1;
			while(true)
			{
				char[] chars=chunk.toCharArray();
				int charCount=chars.length;
				int index=0;
				while(true)
				{
					if(charCount<=index)
					{
						String text=new String(chars).intern();
						switch(stage)
						{
							case 0:
								decoded[count++]=text;
								if((position+=chunkLength)<encodedLength)
								{
									chunkLength=encoded.charAt(position);
									break;
								}
								strings=decoded;
								break outer;
							default:
								decoded[count++]=text;
								if((position+=chunkLength)<encodedLength)
								{
									chunkLength=encoded.charAt(position);
									continue outer;
								}
								encoded="";
								encodedLength="".length();
								chunkLength='\u000f';
								position=-1;
								break;
						}
						key=36;
						position++;
						chunk=encoded.substring(position,position+chunkLength);
						stage=0;
						break;
					}
					char character=chars[index];
					int mask;
					switch(index%7)
					{
						case 0:{mask=52;break;}
						case 1:{mask=118;break;}
						case 2:{mask=28;break;}
						case 3:{mask=106;break;}
						case 4:{mask=24;break;}
						case 5:{mask=121;break;}
						default:{mask=122;break;}
					}
					chars[index]=(char)(character^(key^mask));
					index++;
				}
			}
		}
	}
}
