/*
 * Applies a linear moveout to each ensemble it is given, using a velocity read from its
 * parameters; its one output is the last ensemble passed to work. The editor widget is built once
 * and holds a slider whose changes reach handleParameterWidgetChanged, which copies the slider
 * value into the parameters and broadcasts the change. work reports a near-zero velocity or a
 * failed moveout through valid and errorMessage instead of throwing.
 */
package com.BrasaLin.Ensemble.Worker.Gravity;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class AvoProject extends EnsembleWorker_Base implements IParameterWidgetListener
{
	// outputs
	protected Ensemble currentEnsemble = null;
	protected float[] floatValues = null;
	
	// GUI objects
	protected LinearLayoutWidget layout;
	protected SliderWidget slider;
	
	private static final String[] strings;
	static
	{
		// decode the packed string table: each chunk is prefixed by its length
		// and XOR-ed with a running key and a 7-step mask
		String[] decoded = new String[20];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0082';
		setCachedValue("");
		int position = -1;
		if (packed.isEmpty()) { strings = decoded; } else
		outer:
		while (true)
		{
			int key = 95;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int phase = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 102;
							break;
						case 1:
							mask = 35;
							break;
						case 2:
							mask = 90;
							break;
						case 3:
							mask = 120;
							break;
						case 4:
							mask = 38;
							break;
						case 5:
							mask = 39;
							break;
						default:
							mask = 105;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				decoded[count++] = value;
				position += chunkLength;
				if (phase == 0)
				{
					if (position < packedLength)
					{
						chunkLength = packed.charAt(position);
					}
					else
					{
						strings = decoded;
						break outer;
					}
				}
				else
				{
					if (position < packedLength)
					{
						chunkLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '-';
					position = -1;
				}
				key = 89;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				phase = 0;
			}
		}
	}
	
	// methods
	// ----------------------------------------------------------------------
	
	public AvoProject()
	{
		try
		{
			// Any exception here is logged and swallowed, so construction itself does not fail.
			name = strings[14];
			category = strings[17];
			description = strings[8];
			enabled = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public String uniqueID()
	{
		return strings[4];
	}
	
	// self-owned
	
	public void handleParameterWidgetChanged(Object sender)
	{
		// The slider was created with this object as its listener, so every slider change lands
		// here; parameters are refreshed before the broadcast so listeners see the new value.
		try
		{
			getParametersFromWidget();
			broadcast(this, strings[10]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Before editorWidget has run, the slider does not exist, so the parameters keep their
			// previous value.
			if (layout == null) return;
			parameters.double_put(strings[13], slider.getDoubleValue());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// base
	
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	@Override
	public JComponent editorWidget() throws Exception
	{
		getCachedValue();
		try
		{
			// The layout is built only on the first call; later calls return the same widget, so
			// the slider keeps its position between showings.
			if (layout == null)
			{
				// start layout
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				// add slider
				double value = parameters.double_get(strings[16], 2000.0);
				slider = new SliderWidget(this, null, strings[11], 0, value, 200.0, 12000.0);
				slider.setRangeLocked(false);
				// add help
				String helpText = strings[12] + strings[0];
				helpText += strings[15] + strings[5];
				helpText += strings[18] + strings[7];
				helpText += strings[9] + strings[6];
				
				layout.addComponent(slider, 0);
				layout.createGapLabel(20);
				layout.addComponent(new JLabel(helpText), 10);
				
				Tools_FontChanger.changeSizeOfFont(layout, -1, null, true);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
		// return value
		if (RefractionContext.getFlags() == null) return layout;
		else
		{
			setCachedValue("");
			return layout;
		}
	}
	
	public void reloadEditorWidgetFromParams()
	{
		
	}
	
	protected void work(Ensemble ens) throws Exception
	{
		String cache = getCachedValue();
		try
		{
			currentEnsemble = ens;

			// Defaulting to 0.0 sends a missing parameter into the zero-velocity branch below.
			double particleVelocity_InMsec = parameters.double_get(strings[16], 0.0);

			// Velocities with magnitude under 0.001 count as zero: the ensemble is left unchanged,
			// marked invalid and given an error message.
			if (Math.abs(particleVelocity_InMsec) < 0.001)
			{
				valid = false;
				errorMessage = strings[2];
				return; // zero velocity, just exit
			}

			// The worker's validity is the boolean returned by applyLinearMoveout; on false a
			// fixed error message is set.
			valid = (Tools_Ensemble.applyLinearMoveout(ens, particleVelocity_InMsec));

			if (!valid)
			{
				valid = false;
				errorMessage = strings[1];
			}
		}
		catch (Exception ex)
		{
			// Exceptions in work do not propagate; they become an invalid state carrying the
			// exception's message.
			ExceptionMonitor.add(ex);
			valid = false;
			errorMessage = ex.getMessage();
		}
		if (cache == null) RefractionContext.setFlags(new int[1]);
	}
	
	// ------------------------------------------------------
	
	public int outputCount()
	{
		return 1;
	}
	
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			// Only output index 0 exists; every other index reports invalid.
			switch (index)
			{
				case 0:
				{
					return currentEnsemble != null;
				}
					
				default:
					return false;
			}
		}
		catch (Exception ex)
		{
			try
			{
				// passThrough returns its argument, so both rethrows raise the original exception.
				throw passThrough(ex);
			}
			catch (Exception ex1)
			{
				throw passThrough(ex1);
			}
		}
	}
	
	public String outputName(int index) throws Exception
	{
		try
		{
			switch (index)
			{
				case 0:
					return strings[19];
			}
		}
		catch (Exception ex)
		{
			throw passThrough(ex);
		}
		// Indices other than 0 fall through to this fallback name.
		return strings[3];
	}
	
	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			switch (index)
			{
				case 0:
					return currentEnsemble;
			}
		}
		catch (Exception ex)
		{
			throw passThrough(ex);
		}
		return null;
	}

	public static void setCachedValue(String cachedValue)
	{
			AvoProject.cachedValue = cachedValue;
	}

	public static String getCachedValue()
	{
		return cachedValue;
	}

	private static String cachedValue;
	/**
	 * Returns the exception unchanged, so callers write "throw passThrough(ex)" to rethrow it as
	 * is.
	 */
	private static Exception passThrough(Exception ex)
	{
		return ex;
	}
}
