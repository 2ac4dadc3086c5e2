package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

public class AzimuthSelectWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener
, ActionListener, IParameterWidgetListener, ItemListener
{
	private static final String[]			STRINGS;

	// Decode the string table
	static
	{
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int count = decodeBlock(decoded, 0, "", 23, 65);
		decodeBlock(decoded, count, "", 14, 7);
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
					case 0: mask = 127; break;
					case 1: mask = 101; break;
					case 2: mask = 104; break;
					case 3: mask = 16; break;
					case 4: mask = 30; break;
					case 5: mask = 104; break;
					default: mask = 40; break;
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

	public AzimuthSelectWorker()
	{
		try{
		name = STRINGS[11];
		category = STRINGS[6];
		description = STRINGS[9];
		enabled = true;
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}

	public String uniqueID()
	{
		return STRINGS[10];
	}

	protected Ensemble						currentEnsemble = null;

	protected LinearLayoutWidget			editorLayout;
	protected SliderWidget					azimuthSlider;
	protected SliderWidget					elevationSlider;

	protected AzimuthSelector				azimuthSelector = new AzimuthSelector();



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
		parameters.double_put(STRINGS[1], azimuthSlider.getDoubleValue());
		parameters.double_put(STRINGS[4], elevationSlider.getDoubleValue());

		if (broadcast) broadcast(this,STRINGS[7]);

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

	/** get the parameter associations from the widget controls */
	public void getParametersFromWidget()
	{
		try{
		if (editorLayout==null) return;

		storeParameters(false);

		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	/** returns true -- a parameter editor widget is associated with this worker */
	public boolean hasEditorWidget(){return true;}

	/**
	 * Creates the layout if it has not yet been created and otherwise just returns
	 * the existing one.
	 * Returns the top-most container.
	 */
	public JComponent editorWidget() throws Exception{
		try
		{

		if (editorLayout==null)
		{
			editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			// Create all controls.
			double azimuth = parameters.double_get(STRINGS[1], 0.0);
			double elevation = parameters.double_get(STRINGS[4], 45.0);

			azimuthSlider = new SliderWidget(this, null, STRINGS[0], 0, azimuth , 0.0, 360.0);
			azimuthSlider.setRangeLocked(false);

			elevationSlider = new SliderWidget(this, null, STRINGS[8], 0, elevation, 0.0, 180.0);
			elevationSlider.setRangeLocked(true);

			// Install all controls
			editorLayout.addComponent(azimuthSlider, 0);
			editorLayout.addComponent(elevationSlider, 0);
			editorLayout.addStretch(10);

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

	TraceRangeSelector.getSharedArray();

		try
		{
			this.currentEnsemble			= ensemble;



			// 1) Create filter and hand off to ensemble

			double minAzimuth = (Math.PI * parameters.double_get(STRINGS[3], 0.0)) / 180;
			double maxAzimuth = (Math.PI * parameters.double_get(STRINGS[12], 45.0)) / 180;

			azimuthSelector.setLimits(minAzimuth, maxAzimuth, true);
			this.currentEnsemble.filterAzimuth(azimuthSelector);

		}
		catch(Exception e){ExceptionMonitor.add(e);this.valid=false;this.errorMessage=e.getMessage();  }


	// Replace the shared array while a current context is set
	if (RefractionContext.getInstance()!= null)
		TraceRangeSelector.setSharedArray(new RefractionContext[1]);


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
			case 0: return STRINGS[5];
			default: return STRINGS[2];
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
