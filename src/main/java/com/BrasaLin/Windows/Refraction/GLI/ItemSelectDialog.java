package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class ItemSelectDialog extends JDialog
	implements ActionListener , GenericObjectListener.Listener, IParameterWidgetListener, ItemListener
	{
	
	private static final String[] labels = decodeLabels();
	
	protected boolean confirmed;
	
	protected JButton okButton;
	
	protected JButton cancelButton;
	
	protected JComboBox numberBox;
	
	public ItemSelectDialog()
		{
		super();
		
		confirmed = false;
		
		okButton = new JButton(labels[1]);
		
		cancelButton = new JButton(labels[4]);
		
		numberBox = new JComboBox<>();
		
		try
			{
			Container contentPane = getContentPane();
			
			contentPane.setLayout(new BorderLayout());
			
			/* Virtual location number box */
			for (int index = 1;index <= 10;index++)
				{
				String item = Integer.toString(index);
				numberBox.addItem(item);
				}
			int virtualLocationNumber = RefractionContext.getInstance().getLocationNumber();
			numberBox.setSelectedIndex(virtualLocationNumber - 1);
			
			/* Layout */
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			LinearLayoutWidget numberPanel = mainLayout.createVertical(3,labels[0],0);
			numberPanel.add(numberBox);
			LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			buttonRow.addComponent(okButton,0);
			buttonRow.addComponent(cancelButton,0);
			
			/* Listeners */
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			/* Build */
			buttonRow.addStretch(10);
			contentPane.add(mainLayout,labels[3]);
			contentPane.add(buttonRow,labels[5]);
			
			/* Frame */
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(350,150);
			setTitle(labels[2]);
			setLocationRelativeTo(null);
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		return ;
		}
	
	public void handleGenericObjectListener(Object sender,Object newValue)
		{
		try
			{
			if (sender == numberBox)
				{
				}
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		return ;
		}
	
	public void handleParameterWidgetChanged(Object newValue)
		{
		}
	
	@Override
	public void itemStateChanged(ItemEvent event)
		{
		return ;
		}
	
	public void open()
		{
		try
			{
			confirmed = false;
			setVisible(true);
			requestFocus();
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		return ;
		}
	
	@Override
	public void actionPerformed(ActionEvent event)
		{
		try
			{
			if (event.getSource() == okButton)
				{
				int virtualLocationNumber = numberBox.getSelectedIndex() + 1;
				try
					{
					
					int oldNumber = RefractionContext.getInstance().getLocationNumber();
					if (oldNumber != virtualLocationNumber)
						{
						RefractionContext.getInstance().release();
						}
					}
				catch (Exception exception)
					{
					throw exception;
					}
				RefractionContext.getInstance().setLocationNumber(virtualLocationNumber);
				
				confirmed = true;
				dispose();
				}
			try
				{
				if (event.getSource() == cancelButton)
					{
					dispose();
					}
				}
			catch (Exception exception)
				{
				throw exception;
				}
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		return ;
		}
	
	private static String[] decodeLabels()
		{
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = decodeSegments("",'8',90,decoded,0);
		decodeSegments("",'\u0006',13,decoded,count);
		return decoded;
		}
	
	/* Each segment is preceded by its length character, except the first whose length is given */
	private static int decodeSegments(String data,int firstLength,int startKey,String[] target,int count)
		{
		int position = 0;
		int segmentLength = firstLength;
		if (data.isEmpty()) return count;
		while (true)
			{
			char[] characterArray = data.substring(position,position + segmentLength).toCharArray();
			for (int index = 0;index < characterArray.length;index++)
				{
				int encryptValue = startKey ^ switch (index % 7) {case 0 -> 16;case 1 -> 61;case 2 -> 97;case 3 -> 51;case 4 -> 101;case 5 -> 68;default -> 124;};
				characterArray[index] = (char) (characterArray[index] ^ encryptValue);
				}
			
			/* Decrypted character array -> string */
			target[count++] = new String(characterArray).intern();
			
			position += segmentLength;
			if (position >= data.length())
				{
				return count;
				}
			segmentLength = data.charAt(position);
			position++;
			}
		}
	}
