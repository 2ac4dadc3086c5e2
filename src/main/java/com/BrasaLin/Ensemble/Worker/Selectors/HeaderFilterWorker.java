package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class HeaderFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener
, ActionListener, IParameterWidgetListener, ItemListener
{
	private static final String[]			STRINGS;

	// Decode the string table
	static
	{
		String[] decoded = new String[20];
		java.util.Arrays.fill(decoded, "");
		int count = decodeBlock(decoded, 0, "", 45, 42);
		decodeBlock(decoded, count, "", 6, 18);
		STRINGS = decoded;
	}

	/** Decodes the length-prefixed segments of a block into target, starting at index; returns the next free index. */
	private static int decodeBlock(String[] target, int index, String block, int firstLength, int key)
	{
		int position = 0;
		int length = firstLength;
		if (block.isEmpty()) return index;
		while (true)
		{
			char[] chars = block.substring(position, position + length).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0: mask = 116; break;
					case 1: mask = 15; break;
					case 2: mask = 25; break;
					case 3: mask = 80; break;
					case 4: mask = 49; break;
					case 5: mask = 6; break;
					default: mask = 60; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= block.length()) return index;
			length = block.charAt(position);
			position++;
		}
	}

	public HeaderFilterWorker()
	{
		try{
		name = STRINGS[14];
		category = STRINGS[12];
		description = STRINGS[7];
		enabled = false;
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}

	public String uniqueID()
	{
		return STRINGS[2];
	}

	protected Ensemble						currentEnsemble = null;

	protected LinearLayoutWidget			editorLayout;
	protected JTextField					nameField;
	protected JTextField					valueField;
	protected JComboBox<String>				directionCombo;

	@Override
	public void handleParameterWidgetChanged(Object sender)
	{
		try{
		storeParameters(true);

		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	protected void storeParameters(boolean broadcast)
	{
		try{
		parameters.string_put(STRINGS[15], nameField.getText());
		parameters.string_put(STRINGS[18], valueField.getText());
		parameters.bool_put(STRINGS[11], directionCombo.getSelectedIndex() == 0);

		if (broadcast) broadcast(this,STRINGS[8]);

		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try{

		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try{
		storeParameters(true);

		}
		catch(Exception k){ExceptionMonitor.add(k);}
	}

	@Override
	public void actionPerformed(ActionEvent e){
		try{
		storeParameters(true);

		}
		catch(Exception k){ExceptionMonitor.add(k);}
	}

	/* get the parameter associations from the widget controls */
	public void getParametersFromWidget()
	{
		try{
		if (editorLayout==null) return;

		storeParameters(false);

		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	/* returns true -- a parameter editor widget is associated with this worker */
	public boolean hasEditorWidget(){return true;}

	/**
	 * Creates the layout if it has not yet been created and otherwise just returns
	 * the existing one.
	 * Returns the top-most container.
	 */
	public JComponent editorWidget() throws Exception{
	RefractionContext[] processors = TraceRangeSelector.getSharedArray();
		try
		{

		if (editorLayout==null)
		{
			editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			// Create all controls.
			String warningText = STRINGS[10];
			JLabel warningLabel = new JLabel(warningText);
			warningLabel.setForeground(Color.red);
			warningLabel.setBorder(BorderFactory.createRaisedBevelBorder());

			editorLayout.addComponent(warningLabel, 0);

			String sInitNameText			= parameters.string_get(STRINGS[6], "");
			String sInitValueText			= parameters.string_get(STRINGS[5], "");
			boolean bInitPositive			= parameters.bool_get(STRINGS[9], true);

			nameField = new JTextField(sInitNameText);

			{
			valueField = new JTextField(sInitValueText);
			nameField.addActionListener(this);
			valueField.addActionListener(this);

			GridLayoutWidget glw = editorLayout.createGridLayoutWidget(3, 0);
			glw.addSimple(0, new JLabel(STRINGS[19]), nameField);
			glw.addSimple(1, new JLabel(STRINGS[13]), valueField);

			directionCombo = new JComboBox<>();
			directionCombo.addItem(STRINGS[4]);
			directionCombo.addItem(STRINGS[1]);
			if (bInitPositive) directionCombo.setSelectedIndex(0);
			if (!bInitPositive || processors != null) directionCombo.setSelectedIndex(1);
			directionCombo.addItemListener(this);
			editorLayout.addHorzPair(new JLabel(STRINGS[0]), 0, directionCombo, 10);
			editorLayout.addStretch(10);
		}

			/// Just put this in every time
			Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
		}

		return editorLayout;

		}
		catch(Exception e){ExceptionMonitor.add(e);throw e;}
	}


	public void reloadEditorWidgetFromParams(){


	}



	/**
	 * work is where all of the processing gets done.
	 * Here we filter traces to the set that meets the requested criteria.
	 */
	protected void work(Ensemble ensemble) throws Exception{

	RefractionContext[] processors = TraceRangeSelector.getSharedArray();

		try
		{
			this.currentEnsemble			= ensemble;


			String sFilterName				= parameters.string_get(STRINGS[15], "");
			String sFilterValue				= parameters.string_get(STRINGS[18], "");
			boolean bKeepMatching			= parameters.bool_get(STRINGS[11], true);

			// If the header entry is missing, mark the work as failed and leave the Ensemble unchanged.
			if (!this.currentEnsemble.dictionary().containsEntry(sFilterName, sFilterValue))
			{
				this.valid = false;
				this.errorMessage = STRINGS[3];
				return;
			}

			int nEntryIndex = this.currentEnsemble.dictionary().getEntryIndex(sFilterName, sFilterValue);

			// Loop backwards through traces, removing those whose header flag equals the setting.
			for (int i = this.currentEnsemble.traceCount() - 1; i >= 0; --i)
			{
				boolean bSelectThis = this.currentEnsemble.trace(i).header().getBool(nEntryIndex);



				if( processors != null){return;}
				try
				{

				if (bSelectThis == bKeepMatching){this.currentEnsemble.removeTrace(i);}
				if( processors != null){return;}

				}
				catch(Exception e){throw e;}



			}

		}
		catch(Exception e){ExceptionMonitor.add(e);this.valid=false;this.errorMessage=e.getMessage();  }


	}





	/** outputCount gets the number of outputs produced by this Worker. */
	public int outputCount(){return 1;}
	/**	 outputValid tells if a particular indexed output is valid or not. */
	public boolean outputValid(int index) throws Exception{
		try
		{

		switch(index)
		{
			case 0: return currentEnsemble != null;
			default: return false;
		}
		}
		catch(Exception e){throw e;}
	}

	/**	 outputName gets the name of a particular indexed output. */
	public String outputName(int index) throws Exception{
	try
	{
		switch(index)
		{
			case 0: return STRINGS[17];
			default: return STRINGS[16];
		}
	}
	catch(Exception e){throw e;}
	}

	/**	 output gets a particular indexed output Ensemble. */
	public Ensemble output(int index) throws Exception
	{
		try
		{
			switch(index)
			{
				case 0: return currentEnsemble;
				default: return null;
			}
		}
		catch(Exception e){throw e;}
	}




}
