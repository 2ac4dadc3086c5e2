package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A panel with an enable checkbox and min and max value fields.
 * 
 */
public class ParameterSlider extends GridLayoutWidget implements ActionListener
{
	/** Change in value */
	protected GenericObjectListener listeners = new GenericObjectListener();
	
	public GenericObjectListener getListeners()
	{
		return listeners;
	}//end  getListeners
	
	/** Checkbox for enabling/disabling usage of this slider */
	protected JCheckBox enableBox;
	
	/** Text field for the min value */
	protected JTextField minField = new JTextField("");
	
	/** Text field for the max value */
	protected JTextField maxField;
	
	/** Parameter binder for GUI parameter access */
	protected ParameterBinder formBuilder;
	
	/** FLAG: True during setValues() */
	protected boolean updating;
	
	//##################################################################################################################
	private static final String[] labels;
	static
	{
		String[] decoded = new String[8]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = "".length();
		char partLength = '\u0004';
		int pos = -1;
		if (encoded.isEmpty()) { labels = decoded; } else
		outer: while(true)
		{
			int key = 37;
			pos++;
			String part = encoded.substring(pos, pos + partLength);
			int mode = -1;
			while(true)
			{
				char[] chars = part.toCharArray();
				for(int index=0; index<chars.length; index++)
				{
					int mask;
					switch(index % 7)
					{
						case 0: mask = 68; break;
						case 1: mask = 123; break;
						case 2: mask = 15; break;
						case 3: mask = 52; break;
						case 4: mask = 10; break;
						case 5: mask = 45; break;
						default: mask = 89; break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch(mode)
				{
					case 0:
						decoded[count++] = value;
						if( (pos += partLength) < length )
						{
							partLength = encoded.charAt(pos);
							break;
						}
						labels = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if( (pos += partLength) < length )
						{
							partLength = encoded.charAt(pos);
							continue outer;
						}
						encoded = "";
						length = "".length();
						partLength = '\u0003';
						pos = -1;
						break;
				}
				key = 78;
				pos++;
				part = encoded.substring(pos, pos + partLength);
				mode = 0;
			}
		}
	}
	
	/**
	 * Constructor
	 *
	 * @param panelLabel The displayed title of the panel
	 * @param checkboxLabel The displayed name of the checkbox for enabling the controlled entity
	 */
	public ParameterSlider(String panelLabel, String checkboxLabel)
	{
		super(0,panelLabel);
		maxField = new JTextField(labels[5]);
		formBuilder = new ParameterBinder();
		updating = false;
		
		try
		{
			enableBox = new JCheckBox(checkboxLabel);
			enableBox.setSelected(false);
			enableBox.addActionListener(this);
			minField.addActionListener(this);
			maxField.addActionListener(this);
			
			int x=0;
			addComponent(enableBox,x,0,1.0,2.0,1,2);
			x++;
			addComponent(new JLabel(labels[4]),x,0,1.0,0.0);
			addComponent(minField,x,1,1.0,10.0);
			x++;
			addComponent(new JLabel(labels[6]),x,0,1.0,0.0);
			addComponent(maxField,x,1,1.0,10.0);
			x++;
			
			formBuilder.addCheckBox(labels[3],enableBox,false);
			formBuilder.addText(labels[7],minField,labels[0]);
			formBuilder.addText(labels[2],maxField,labels[1]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end constructor
	
	/**
	 * Updates the slider with the specified parameters
	 *
	 * @param parameters The parameters
	 * @param name The name of the parameters
	 */
	public void loadParameters(ParameterTree parameters, String name)
	{	
		try
		{	
			formBuilder.setParameters( parameters.ParameterTree_get(name) );
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end loadParameters()
	
	/**
	 * Saves the form state through the parameter binder
	 */
	public void reset()
	{
		try
		{
			formBuilder.save();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end reset()
	
	/**
	 * @param min Updates the displayed min value
	 * @param max Updates the displayed max value
	 */
	public void setValues(double min, double max)
	{
		try
		{
			updating = true;
			minField.setText(Tools_Strings.doubleToString(min,Math.abs(max-min),true));
			maxField.setText(Tools_Strings.doubleToString(max,Math.abs(max-min),true));
			enableBox.setSelected(true);
			updating = false;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		updating = false;
	}//end setValues()
	
	/**
	 * Updates the displayed values without sending the callback
	 *
	 * @param min The min value
	 * @param max The max value
	 */
	public void setValuesQuietly(double min, double max)
	{
		try
		{
			minField.setText(Tools_Strings.doubleToString(min,Math.abs(max-min),true));
			maxField.setText(Tools_Strings.doubleToString(max,Math.abs(max-min),true));
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end setValuesQuietly()
	
	/**
	 * @return The currently-displayed min value of this slider
	 */
	public double getMin()
	{
		return Tools_Widget.extractDouble(minField,0.0,-1e20,1e20);
	}//end getMin()	
	
	/**
	 * @return The currently-displayed max value of this slider
	 */
	public double getMax()
	{
		return Tools_Widget.extractDouble(maxField,0.0,-1e20,1e20);
	}//end getMax()	
	
	/**
	 * @return True if the "enable" checkbox is selected
	 */
	public boolean isChecked()
	{
		return enableBox.isSelected();
	}//end isChecked()
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(updating) return;
			listeners.broadcast(this, null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end actionPerformed() 
}//end class
