package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleTools;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickerWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	// ------------------------------ properties ----------------------------------
	protected LinearLayoutWidget layout;
	protected Ensemble outputEnsemble = null;
	
	protected JTextField lowerBoundField,upperBoundField,nameField;
	protected SliderWidget slider;
	protected float[] sampleValues = null;
	protected String workerName;
	protected JButton runButton;
	
	// ------------------------------ initialization ------------------------------
	private static final String[] stringTable;
	
	// decodes the encoded string table in two passes with different keys
	static
	{
		String[] table = new String[24];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		int key = 71;
		boolean secondPass = false;
		while (!data.isEmpty())
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++)
			{
				int mask;
				switch (charIndex % 7)
				{
					case 0: mask = 60; break;
					case 1: mask = 88; break;
					case 2: mask = 5; break;
					case 3: mask = 105; break;
					case 4: mask = 27; break;
					case 5: mask = 127; break;
					default: mask = 86; break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPass) break;
			data = "";
			dataLength = "".length();
			chunkLength = '\b';
			position = -1;
			key = 103;
			secondPass = true;
		}
		stringTable = table;
	}
	
	public PickerWorker2()
	{
		workerName = stringTable[1];
		try
		{
			name = stringTable[13];
			category = stringTable[10];
			description = stringTable[20];
			enabled = true;
		}
		catch(Exception x) { ExceptionMonitor.add(x); }
	}
	
	@Override public String uniqueID()
	{
		return stringTable[18];
	}

	// ------------------------------ public methods ------------------------------
	@Override public void handleParameterWidgetChanged(Object widget)
	{
		try
		{
			updateParameters(true);
		}
		catch(Exception x) { ExceptionMonitor.add(x); }
	}
		
	@Override public void getParametersFromWidget()
	{
		try
		{
			if (layout == null) return;
			updateParameters(false);
		}
		catch(Exception x) { ExceptionMonitor.add(x); }
	}
		
	@Override public boolean hasEditorWidget() { return true; }
	@Override public JComponent editorWidget() throws Exception
	{
		try
		{
			if (layout == null)
			{
				RefractionContext context = RefractionContext.getInstance();
				context.isReady();
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget inputs = layout.createGridLayoutWidget(3, 0);
				
				lowerBoundField = new JTextField("");
				upperBoundField = new JTextField(stringTable[12]);
				nameField = new JTextField(stringTable[7]);
				
				int gridIndex = 0;
				inputs.addSimple(gridIndex++, new JLabel(stringTable[17]), lowerBoundField);
				inputs.addSimple(gridIndex++, new JLabel(stringTable[23]), upperBoundField);
				inputs.addSimple(gridIndex++, new JLabel(stringTable[11]), nameField);

				lowerBoundField.setText(parameters.string_get(stringTable[19], ""));
				upperBoundField.setText(parameters.string_get(stringTable[5], stringTable[21]));
				nameField.setText(parameters.string_get(stringTable[4], stringTable[0]));
				
				
				lowerBoundField.addActionListener(this);
				upperBoundField.addActionListener(this);
				
				layout.createGapLabel(20);
				
				runButton = layout.createButton(stringTable[15], this, 0);

				layout.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
			}
			return(layout);
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
			throw x;
		}
	}
	
	
	protected void updateParameters(boolean fireEvent)
	{
		try
		{
			if (layout == null) return;
			parameters.double_put(stringTable[16], Tools_Widget.extractDouble(lowerBoundField, 0.0, 0.0, 5000.0));
			parameters.double_put(stringTable[8], Tools_Widget.extractDouble(upperBoundField, 0.0, 0.0, 5000.0));
			
			parameters.string_put(stringTable[4], nameField.getText());
			if (fireEvent) broadcast(this, stringTable[22]);
		}
		catch(Exception x) { ExceptionMonitor.add(x); }
	}
	
	@Override public void itemStateChanged(ItemEvent e)
	{
		try
		{
			updateParameters(true);
		}
		catch(Exception x) { ExceptionMonitor.add(x); }
	}
	
	@Override public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (runButton == e.getSource())
			{
				broadcast(this, stringTable[14]);
				return;
			}
			
			updateParameters(true);
		}
		catch(Exception x) { ExceptionMonitor.add(x); }
	}
	
	@Override public String getColumnName()
	{
		try { return(parameters.string_get(stringTable[4], stringTable[0])); }
		catch(Exception x) { ExceptionMonitor.add(x); }
		return(stringTable[0]);
	}

	@Override public void reloadEditorWidgetFromParams() {}
	

	@Override protected void work(Ensemble ensemble) throws Exception
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			context.isReady();
			outputEnsemble = ensemble;
			
			double lowerBound = parameters.double_get(stringTable[16], 0.0);
			double upperBound = parameters.double_get(stringTable[8], 50.0);
			String label = parameters.string_get(stringTable[4], stringTable[0]);
			
			// -- make sure name is a valid alpha-numeric
			if (label.length() < 2)
			{
				valid = false;
				errorMessage = stringTable[6];
				return;
			}
			if (!Tools_Strings.isAlphaNumeric(label, true, false))
			{
				valid = false;
				errorMessage = stringTable[3];
				return;
			}
			
			
			EnsembleTools.addRangeColumn(ensemble, label, (float) lowerBound, (float) upperBound);
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
			valid = false;
			errorMessage = x.getMessage();
		}
	}

	// -------------------------- implementing io ensemble worker ---------------
	@Override public int outputCount() { return(1); }
	@Override public boolean outputValid(int index) throws Exception
	{
		if (index != 0) return(false);
		return(outputEnsemble != null);
	}
	@Override public String outputName(int index) throws Exception
	{
		return(index == 0 ? stringTable[9] : stringTable[2]);
	}
	@Override public Ensemble output(int index) throws Exception
	{
		if (index == 0) return(outputEnsemble);
		return(null);
	}
}
