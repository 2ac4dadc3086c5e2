package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.ColumnAdder;
import com.BrasaLin.Refraction.PeakType;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class RefractionPicker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	protected Ensemble					ensemble = null;
	protected float[]					values = null;
	protected LinearLayoutWidget		layout;
	protected SliderWidget				slider;
	protected JComboBox<String>			eventChooser;
	protected JButton					button;
	protected String					columnName = RefractionPicker.strings[9];

	
	// construction
	public RefractionPicker()
	{
		try
		{
			enabled = true;
			name = RefractionPicker.strings[12];
			category = RefractionPicker.strings[2];
			description = RefractionPicker.strings[16];
			visible = true;
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	@Override
	public String uniqueID()
	{
		return RefractionPicker.strings[5];
	}
	
	// IParameterWidgetListener interface:
	// -------------------------------------------------------------
	@Override
	public void handleParameterWidgetChanged(Object box)
	{
		try
		{
			this.saveWidgetValues(true);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
			
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if(this.layout == null)
				return;
			this.saveWidgetValues(false);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	// -------------------------------------------------------------
	// end of IPWidgetListener methods. 
	
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		// picker status, decides the button's name below:
		String				pickerStatus = PickerWorker5.getStatus();
		
		try
		{
			if(this.layout == null)
			{
				// get the refraction context state:
				RefractionContext		context = RefractionContext.getInstance();
				boolean					ready = context.isReady();
				
				this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			
				String					title = RefractionPicker.strings[3];
				
				JLabel 					lbl = new JLabel(title);
				lbl.setBorder(BorderFactory.createRaisedBevelBorder());
				// add it in the first line of this layout:
				this.layout.addComponent(lbl, 0);

				// get initial values:
				String					eventName = parameters.string_get(RefractionPicker.strings[18], PeakType.Peak.name());
				double					threshold = parameters.double_get(RefractionPicker.strings[19], 0.0);
				
				// create slider widget:
				this.slider = new SliderWidget(this, null, RefractionPicker.strings[10], 0, threshold, -200.0, 200.0);
				this.slider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(this.slider, -1, null, true);
			
				// add it as the second line:
				this.layout.addComponent(this.slider, 0);
			
				// add combo box:
				this.eventChooser = new JComboBox<String>();
				// add the event types:
				this.eventChooser.addItem(PeakType.Peak.name());
				this.eventChooser.addItem(PeakType.Trough.name());
				this.eventChooser.addItem(PeakType.NoEvent.name());
				// select the one current value:
				selection:
				{
					if(eventName.equalsIgnoreCase(PeakType.Peak.name()))
					{
						this.eventChooser.setSelectedIndex(0);
						break selection;
					}
					if(eventName.equalsIgnoreCase(PeakType.Trough.name()))
					{
						this.eventChooser.setSelectedIndex(1);
						break selection;
					}
					this.eventChooser.setSelectedIndex(2);
				}
				// add item listener:
				this.eventChooser.addItemListener(this);
			
				// in a grid, add one label and the combo box:
				GridLayoutWidget		gridWidget = this.layout.createGridLayoutWidget(3, 0);
				int						lineNo = 0;
				
				gridWidget.addSimple(lineNo++, new JLabel(RefractionPicker.strings[0]), this.eventChooser);
				// add a gap:
				this.layout.createGapLabel(20);
				
				// the button text depends on the context state:
				String					buttonName = "";
				if(ready)
				{
					buttonName = RefractionPicker.strings[17];
					if(pickerStatus != null)
						buttonName = RefractionPicker.strings[21];
				}
				else
					buttonName = RefractionPicker.strings[21];

				// add the button widget:
				this.button = this.layout.createButton(buttonName, this, 0);
			
				// end with a stretch
				this.layout.addStretch(10);
				// shrink the fonts:
				Tools_FontChanger.changeSizeOfFont(this.layout, -2, null, true);
			}
			return this.layout;
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}


	@Override
	public void reloadEditorWidgetFromParams()
	{
	}

	
	@Override
	public void resetState()
	{
	}
	

	protected void saveWidgetValues(boolean notify)
	{
		try
		{
			// save the variable into parameters
			ParameterTree	tree = this.parameters;
			tree.double_put(RefractionPicker.strings[20], this.slider.getDoubleValue());
			this.parameters.string_put(RefractionPicker.strings[0], (String) this.eventChooser.getSelectedItem());
			if(notify)
				this.broadcast(this, RefractionPicker.strings[6]);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	
	// -----------------------------------------------------------
	@Override
	public String getColumnName()
	{
		try
		{
			String			columnId = this.parameters.string_get(RefractionPicker.strings[8], "");
			return RefractionPicker.strings[7] + columnId;
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
		return "";
	}
	// ----------------------------------------------------------



	// ItemListener interface
	// ------------------------------------------------------------------------------------
	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			this.saveWidgetValues(true);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	// ------------------------------------------------------------------------------------
	

	// ActionListener Interface
	// ------------------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(this.button == e.getSource())
			{
				this.broadcast(this, RefractionPicker.strings[1]);
				return;
			}
			
			this.saveWidgetValues(true);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	// ------------------------------------------------------------------------------------

	
	// ---------------------------------------------------------------------------------
	@Override
	protected void work(Ensemble input) throws Exception
	{
		// picker status, decides how the event type is finished:
		String				pickerStatus = PickerWorker5.getStatus();
		
		try
		{
			RefractionContext	context = RefractionContext.getInstance();
			context.isReady();
			
			this.ensemble = input;
			// get the value to work, and the type of event (Peak or Trough)
			double				threshold = parameters.double_get(RefractionPicker.strings[20], 0.0);
			String				eventName = parameters.string_get(RefractionPicker.strings[0], PeakType.Peak.name());
		
			// the input must carry the required dictionary entry:
			if(ensemble.dictionary().containsEntry(RefractionPicker.strings[11], RefractionPicker.strings[4]) == false)
			{
				valid = false;
				errorMessage = RefractionPicker.strings[15];
				return;
			}
			
			PeakType		peakType = PeakType.Peak;
			selection:
			{
				if(eventName.equalsIgnoreCase(PeakType.Trough.name()))
				{
					peakType = PeakType.Trough;
					if(pickerStatus == null)
						break selection;
				}
				if(eventName.equalsIgnoreCase(PeakType.NoEvent.name()))
					peakType = PeakType.NoEvent;
			}
		
			// add the column:
			ColumnAdder.addColumn(input, peakType, (float) threshold);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
			valid = false;
			errorMessage = exception.getMessage();
		}
	}
	// ---------------------------------------------------------------------------------
	
	
	// Output methods:
	// ---------------------------------------------------------------------------------
	@Override
	public int outputCount()
	{
		return 1;
	}
	@Override
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			if(index != 0)
				return false;
			return this.ensemble != null;
		}
		catch(Exception exception)
		{
			throw asException(exception);
		}
	}
	@Override
	public String outputName(int index) throws Exception
	{
		try
		{
			if(index == 0)
				return RefractionPicker.strings[13];
		}
		catch(Exception exception)
		{
			throw asException(exception);
		}
		return RefractionPicker.strings[14];
	}
	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if(index == 0)
				return this.ensemble;
			return null;
		}
		catch(Exception exception)
		{
			throw asException(exception);
		}
	}
	// ---------------------------------------------------------------------------------
	

    private static final String[] strings;
    
    // decodes the text table: two blocks of length-prefixed entries,
    // each xor-ed with a seed per block and a 7-value key
    static
    {
        final String[]		decoded = new String[22];
        java.util.Arrays.fill(decoded, "");
        int 				count = 0;
        String 				block = "";
        int 				blockLength = "".length();
        char				entryLength = '\u0005';
        int 				pos = -1;
        int					seed = 72;
        boolean				secondBlock = false;
        while (!block.isEmpty())
        {
        	pos++;
        	char[]			chars = block.substring(pos, pos + entryLength).toCharArray();
        	for(int i = 0; i < chars.length; i++)
        	{
        		int			key;
        		switch(i % 7)
        		{
        		case 0:
        			key = 57;
        			break;
        		case 1:
        			key = 5;
        			break;
        		case 2:
        			key = 24;
        			break;
        		case 3:
        			key = 12;
        			break;
        		case 4:
        			key = 14;
        			break;
        		case 5:
        			key = 31;
        			break;
        		default:
        			key = 59;
        			break;
        		}
        		chars[i] = (char) (chars[i] ^ (seed ^ key));
        	}
        	decoded[count++] = new String(chars).intern();
        	pos += entryLength;
        	if(pos < blockLength)
        	{
        		entryLength = block.charAt(pos);
        		continue;
        	}
        	if(secondBlock)
        		break;
        	block = "";
        	blockLength = "".length();
        	entryLength = '\u0004';
        	pos = -1;
        	seed = 112;
        	secondBlock = true;
        }
        strings = decoded;
    }
    
    private static Exception asException(Exception exception)
    {
    	return exception;
    }
}
