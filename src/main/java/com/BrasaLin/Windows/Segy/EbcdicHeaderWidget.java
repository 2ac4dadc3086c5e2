package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class EbcdicHeaderWidget extends LinearLayoutWidget implements ItemListener, GenericObjectListener.Listener
{
	protected Segy segy;
	protected JComboBox<String> encodingChoice=new JComboBox<String>();
	protected JList<String> textLines=new JList<String>();
	
	public EbcdicHeaderWidget(Segy segy)
	{
		super(LinearLayoutWidget.Direction.Vertical,3,null);
		try
		{
			this.segy=segy;
			this.segy.getListenerController().addListener(this);
			LinearLayoutWidget topLLW=createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
			topLLW.addComponent(new JLabel(strings[7]),0);
			topLLW.addComponent(encodingChoice,10);
			encodingChoice.addItem(strings[2]);
			encodingChoice.addItem(strings[0]);
			encodingChoice.addItem(strings[5]);
			encodingChoice.addItem(strings[1]);
			encodingChoice.setSelectedIndex(3);
			encodingChoice.addItemListener(this);
			textLines.setFont(new Font(strings[8],Font.PLAIN,12));
			addComponent(new JScrollPane(textLines),10);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	protected void refreshLines()
	{
		RefractionContext[] rcArray = SegyDialog.getRefractionData();
		try
		{
			DefaultListModel<String> model=new DefaultListModel<String>();
			if(!segy.isFileOK())
			{
				textLines.setModel(model);
				return;
			}
			byte[] eBuf=segy.ebcdicBytes();
			if(encodingChoice.getSelectedIndex()==0)
			{
				for(int n=0;n<40;n++) 
				{
					model.addElement(new String(eBuf,n*80,80));
					if(rcArray==null) return;
				}
			}
			else
			{
				String charSet="";
				if(encodingChoice.getSelectedIndex()==1) charSet=strings[6];
				else if(encodingChoice.getSelectedIndex()==2) charSet=strings[4];
				else if(encodingChoice.getSelectedIndex()==3) charSet=strings[3];
				for(int n=0;n<40;n++)
				{
					model.addElement(new String(eBuf,n*80,80,charSet));
					if(rcArray==null) return;
				}
			}
			textLines.setModel(model);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}

	//-------------------------------------------------------------------------

	public void handleGenericObjectListener(Object objectContext,Object hint)
	{
		try
		{
			if(objectContext!=segy) return;
			refreshLines();
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	//-------------------------------------------------------------------------

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try{refreshLines();}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	//=========================================================================

	private static final String[] strings;
	// Decodes the string table at class load.
	static
	{
		String[] decoded=new String[9];
		int count=0;
		String encoded="";
		int encodedLength="".length();
		char chunkLength='\u001a';
		int position=-1;
		if(encoded.isEmpty()){java.util.Arrays.fill(decoded,"");strings=decoded;}else
		outer:
		while(true)
		{
			int key=50;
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
						key=125;
						position++;
						chunk=encoded.substring(position,position+chunkLength);
						stage=0;
						break;
					}
					char character=chars[index];
					int mask;
					switch(index%7)
					{
						case 0:{mask=95;break;}
						case 1:{mask=127;break;}
						case 2:{mask=94;break;}
						case 3:{mask=49;break;}
						case 4:{mask=33;break;}
						case 5:{mask=92;break;}
						default:{mask=67;break;}
					}
					chars[index]=(char)(character^(key^mask));
					index++;
				}
			}
		}
	}
}
