package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ParameterPanel implements ActionListener, DocumentListener
{
	JToggleButton activeToggle;
	JLabel descriptionLabel;
	JTextField valueField;
	JComboBox valueCombo;
	JRadioButton radioButton;
	ParameterTreeModelNode node;
	String savedValue = "";
	int padding = 20;
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	private static final String[] STRINGS;

	// Decoded at class initialization
	static
	{
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0002';
		int offset = -1;
		while (!packed.isEmpty())
		{
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int key;
				switch (index % 7)
				{
					case 0:
						key = 44;
						break;
					case 1:
						key = 99;
						break;
					case 2:
						key = 33;
						break;
					case 3:
						key = 11;
						break;
					case 4:
						key = 102;
						break;
					case 5:
						key = 36;
						break;
					default:
						key = 78;
						break;
				}
				chars[index] = (char) (chars[index] ^ (122 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		STRINGS = decoded;
	}
	
	public ParameterPanel(ParameterTreeModelNode node,JComponent jp, int gridy)
	{
		try
		{
			GridBagConstraints g = new GridBagConstraints();
			this.node = node;
			this.savedValue =this.node.getStringValue();
			this.activeToggle = new JToggleButton("");
			this.descriptionLabel = new JLabel(this.node.label);
			this.valueField = new JTextField(this.node.getStringValue());
			valueCombo = new JComboBox();
			valueCombo.setEditable(true);
			boolean activated = this.node.getActivated();
			this.activeToggle.setSelected(activated);
			
			if (node.type == ParameterTreeModelNodeType.Parameter)
			{
				if (node.options != null)
				{
					String selectedValue = null;
					for (String option : node.options)
					{
						valueCombo.addItem(option);
						boolean selected = option.equals(node);                    	
						if (selected)
							selectedValue = option;
					}

					if (selectedValue != null)
						valueCombo.setSelectedItem(selectedValue);

					else if (valueCombo.getItemCount() > 0)
						valueCombo.setSelectedIndex(0);
				}

				{
					g.fill = GridBagConstraints.HORIZONTAL;
					g.gridx = 0;
					g.gridy = gridy;
					g.anchor = GridBagConstraints.LINE_START;
					g.ipadx = 10;
					g.ipady = 3;
					jp.add(descriptionLabel, g);

					// ------Value editor: combo box, radio button or text field------
					g.weightx = 10;
					g.gridx++;
					
					if (node.options != null)
						jp.add(valueCombo, g);

					else if (node.dataType == DataType.Bool)
					{
						radioButton = new JRadioButton();
						boolean isSelected = Boolean.parseBoolean(node.getStringValue());
						radioButton.setSelected(isSelected);
						jp.add(radioButton, g);
						radioButton.addActionListener(this);
					}
					
					else
						jp.add(valueField, g);

					// ------Toggle checkbox for enabling value field------
					g.weightx = 1;
					g.gridx++;

					{
						if (!node.required && node.dataType!=DataType.Bool)
							jp.add(activeToggle, g);

						if (!node.getActivated())
						{
							this.valueField.setEnabled(false);
							this.descriptionLabel.setEnabled(false);
							this.valueField.setText(this.node.getDeactivatedText());
						}
					}
				}
			}
			
			else if (node.type == ParameterTreeModelNodeType.Group)
			{
				g.fill = GridBagConstraints.HORIZONTAL;
				g.gridx = 0;
				g.gridy = gridy;
				g.anchor=GridBagConstraints.LINE_START;
				g.ipadx=10;
				g.ipady=3;
				String boldFontName = descriptionLabel.getFont().getFontName();
				int boldFontSize = descriptionLabel.getFont().getSize();
				boldFontSize++;
				descriptionLabel.setFont(new Font(boldFontName, Font.BOLD, boldFontSize));
				jp.add(descriptionLabel,g);

				// ------Radio button for optional groups------
				g.weightx = 1;
				g.gridx = 2;

				if (!node.required)
				{
					radioButton = new JRadioButton();
					boolean isSelected = Boolean.parseBoolean(node.getStringValue());
					radioButton.setSelected(isSelected);
					jp.add(radioButton, g);
					radioButton.addActionListener(this);
				}
			}
			
			setStringValue(this.node.getStringValue());
			this.activeToggle.addActionListener(this);
			this.valueField.getDocument().addDocumentListener(this);
			this.valueField.addActionListener(this);
			this.valueCombo.addActionListener(this);
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void setVisible(boolean visible)
	{
		try
		{
			if (this.activeToggle!=null)
				this.activeToggle.setVisible(visible);
			
			if (this.descriptionLabel!=null)
				this.descriptionLabel.setVisible(visible);
			
			if (this.valueField!=null)
				this.valueField.setVisible(visible);
			
			if (this.valueCombo!=null)
				this.valueCombo.setVisible(visible);
			
			if (this.radioButton!=null)
				this.radioButton.setVisible(visible);
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public ParameterTreeModelNode getNode()
	{
		return this.node;
	}
	
	public void setDescription(String value)
	{
		this.descriptionLabel.setText(value);
	}

	public String getDescription()
	{
		return this.descriptionLabel.getText();
	}
	
	public void setStringValue(String value)
	{		
        if (this.node.options != null)
        {
           String selectedItem = null;
           int count = this.valueCombo.getItemCount();
           for (int loop=0; loop<count; loop++)
           {
              String item = (String)this.valueCombo.getItemAt(loop);
              if (item.equals(value))
                 selectedItem = item;
           }

           if (selectedItem != null)
              this.valueCombo.setSelectedItem(selectedItem);
           return;
        }
    	if (this.node.getActivated())
            this.valueField.setText(value);
    	else
    		this.valueField.setText(this.node.getDeactivatedText());
    } 
	
	public String getStringValue()
	{
		String value;
		if (this.node.options != null)
            value = (String)this.valueCombo.getSelectedItem();
        else
            value = this.valueField.getText();
		return value;
	}
	
	@Override
	/** 
	 * The Event Handler for the Parameter Activated Check Boxes.
	 * 
	 * Disabled the line if not checked and enables it if checked.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == this.activeToggle)
			{
				if (this.activeToggle.isSelected())
				{
					this.valueField.setEnabled(true);
					this.descriptionLabel.setEnabled(true);
					String value = this.valueField.getText();
					this.valueField.setText(this.savedValue);
					this.node.setActivated(true);
					PropertyChangeEventFromTextField event2 = new PropertyChangeEventFromTextField(this.node, this.node.key, STRINGS[0], this.node.getStringValue(), true, !this.node.required, this.activeToggle.isSelected());
					this.propertyChangeSupport.firePropertyChange(event2);
				}
				
				else
				{
					this.valueField.setEnabled(false);
					this.descriptionLabel.setEnabled(false);
					this.savedValue = this.valueField.getText();
					this.valueField.setText(this.node.getDeactivatedText());
					this.node.setActivated(false);
					PropertyChangeEventFromTextField event2 = new PropertyChangeEventFromTextField(this.node, this.node.key, STRINGS[1], this.node.getStringValue(), true, !this.node.required, this.activeToggle.isSelected());
					this.propertyChangeSupport.firePropertyChange(event2);
				}
			}
			
			// Combo box selection
			if (e.getSource() == this.valueCombo)
			{					
				String itemValue = (String)this.valueCombo.getSelectedItem();
				node.setStringValue(itemValue);
				PropertyChangeEvent event2 = new PropertyChangeEvent(this.node, this.node.key, "", this.node.getStringValue());
				this.propertyChangeSupport.firePropertyChange(event2);
			}
			
			// Radio button state
			if (e.getSource() == this.radioButton)
			{		
			    boolean selected = this.radioButton.isSelected();
			    node.setStringValue(Boolean.toString(selected));
				PropertyChangeEvent event2 = new PropertyChangeEvent(this.node, this.node.key, "", this.node.getStringValue());
				this.propertyChangeSupport.firePropertyChange(event2);
			}
			
			// Enter pressed in the text field
			if (e.getSource() == this.valueField)
			{
				PropertyChangeEventFromTextField event2 =  new PropertyChangeEventFromTextField(this.node, this.node.key, "", this.node.getStringValue(), true, !this.node.required, this.activeToggle.isSelected());
				this.propertyChangeSupport.firePropertyChange(event2);
			}
		}
		
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event)
	{
		try
		{
			if (event.getDocument() == this.valueField.getDocument())
				this.updateTextValue();
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent event)
	{
		try
		{
			if (event.getDocument() == this.valueField.getDocument())
				this.updateTextValue();
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent event)
	{
		try
		{
			if (event.getDocument() == this.valueField.getDocument())
				this.updateTextValue();
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	void updateTextValue()
	{
		try
		{			
			String value = this.valueField.getText();
			
			if (!value.equals(this.node.getDeactivatedText()))
			{			
				this.node.setStringValue(value);
			}
			
			PropertyChangeEventFromTextField event2 = new PropertyChangeEventFromTextField(this.node, this.node.key, "", this.node.getStringValue(), false, !this.node.required, this.activeToggle.isSelected());
			this.propertyChangeSupport.firePropertyChange(event2);
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void addChildPanel(ParameterPanel panel)
	{
		try
		{
			this.childPanels.add(panel);
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public List<ParameterPanel> getChildPanels()
	{
		return this.childPanels;
	}
	
	List<ParameterPanel> childPanels = new ArrayList<ParameterPanel>();
	
    public AbstractButton getRadioButton()
    {
        return this.radioButton;
    }
    
    //These methods deal with the Property Change Event Firing and Listening.
    public void addPropertyChangeListener(PropertyChangeListener listener)
	{
	  this.propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
	  this.propertyChangeSupport.removePropertyChangeListener(listener);
	}
	
}
