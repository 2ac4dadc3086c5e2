package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelRowWidget extends LinearLayoutWidget implements DocumentListener, ItemListener, ActionListener
{
	protected JLabel label = new JLabel("");
	protected JComboBox modelCombo;
	protected JButton addButton;
	
	public ModelRowWidget()
	{
		super(LinearLayoutWidget.Direction.Horizontal, 3, null);
		
		try
		{
			label = createLabel(texts[0], 0, 10);
			modelCombo = createSubComboBox(texts[1], this);
			addButton = createButton(texts[3], this, 10);
			
			Dimension maxSize = new Dimension();
			maxSize.width = 300;
			maxSize.height = 25;
			label.setMaximumSize(maxSize);
			modelCombo.setMaximumSize(maxSize);
	
			for (SurveyType type : SurveyType.values())
			{
				modelCombo.addItem(type);
			}
			
			addStretch(10);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public void refresh(ModelRow refreshRow)
	{
		int index = refreshRow.getIndex();
		String indexString = Integer.toString(index + 1);
		label.setText(texts[2] + indexString);
		int count;
		Object item;
		int selectedIndex = -1;
		count = modelCombo.getItemCount();
		for (int i = 0; i < count; i++)
		{
			item = modelCombo.getItemAt(i);
			
			if(item == refreshRow.getMode())
				selectedIndex = i;
		}
		
		if(selectedIndex >= 0)
			modelCombo.setSelectedIndex(selectedIndex);
	}
	
	public String getLabelText()
	{
		return label.getText();
	}
	
	public void setLabelText(String labelText)
	{
		label.setText(labelText);
	}
	
	//DocumentListener methods
	@Override
	public void insertUpdate(DocumentEvent event)
	{
	}
	
	@Override
	public void removeUpdate(DocumentEvent event)
	{
	}
	
	@Override
	public void changedUpdate(DocumentEvent event)
	{
	}

	//ItemListener methods
	@Override
	public void itemStateChanged(ItemEvent event)
	{
	}

	//ActionListener methods
	@Override
	public void actionPerformed(ActionEvent event)
	{
	}
	
	private static final String[] texts;
	static
	{
		String[] temp = new String[4]; java.util.Arrays.fill(temp, "");
		int textsIndex = 0;
		
		// encrypted data, read in length-prefixed chunks
		String data = "";
		int remaining = "".length();
		char length = '\u0004';
		int index = -1;
		
		//decrypt here
		decrypt:
		while (!data.isEmpty())
		{
			int key = 20;
			index++;
			String encrypted = data.substring(index, index + length);
			int state = -1;
			while(true)
			{
				char[] arr1 = encrypted.toCharArray();
				int arrLength = arr1.length;
				int i = 0;
				while(true)
				{
					if(arrLength <= i)
					{
						String plain = new String(arr1).intern();
						switch(state)
						{
							case 0:
								temp[textsIndex++] = plain;
								if((index += length) < remaining)
								{
									length = data.charAt(index);
									break;
								}
								break decrypt;
							default:
								temp[textsIndex++] = plain;
								if((index += length) < remaining)
								{
									length = data.charAt(index);
									continue decrypt;
								}
								data = "";
								remaining = "".length();
								length = '\u0006';
								index = -1;
								break;
						}
						
						//set key here to next value
						key = 42;
						index++;
						encrypted = data.substring(index, index + length);
						state = 0;
						break;
					}
					
					char focus = arr1[i];
					int derived;
					switch(i % 7)
					{
					case 0:
						derived = 51;
						break;
					case 1:
						derived = 80;
						break;
					case 2:
						derived = 40;
						break;
					case 3:
						derived = 43;
						break;
					case 4:
						derived = 4;
						break;
					case 5:
						derived = 48;
						break;
					default:
						derived = 112;
						break;
					}
					
					arr1[i] = (char) (focus ^ (key ^ derived));
					i++;
				}
			}
		}
		
		//assign/return array here
		texts = temp;
	}
}
