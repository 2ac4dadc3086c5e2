package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SmoothingWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener, ItemListener, ChangeListener,
	GenericObjectListener.Listener
{
	protected static class CancelMonitor { private String reason; public String cancelReason() { return reason; } }
	protected CancelMonitor cancelMonitor = new CancelMonitor();
	public SmoothingWorker()
	{
		super();

		try {
			configurable = true;

			// Other local settings.
			name = lang_strings[16];
			description = lang_strings[4];
			category = lang_strings[2];
			available = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String [] lang_strings;

	// The strings are stored encoded in two sections; each chunk is preceded by its length
	// and every character is XOR-ed with the section key and a repeating seven-step mask.
	static {
		String [] decoded = new String [17];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		for (int section = 0; section < 2; ++section)
		{
			String source = (section == 0) ? "" : "";
			int sectionKey = (section == 0) ? 44 : 71;
			int chunkLength = (section == 0) ? 16 : 7;
			int position = 0;
			while (!source.isEmpty())
			{
				char [] chars = source.substring(position, position + chunkLength).toCharArray();
				for (int charIndex = 0; charIndex < chars.length; ++charIndex)
				{
					int mask;
					switch (charIndex % 7)
					{
						case 0: mask = 52; break;
						case 1: mask = 87; break;
						case 2: mask = 77; break;
						case 3: mask = 8; break;
						case 4: mask = 52; break;
						case 5: mask = 50; break;
						default: mask = 10; break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (sectionKey ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position >= source.length()) break;
				chunkLength = source.charAt(position);
				++position;
			}
		}
		lang_strings = decoded;
	}

	/////////////////////////////////////////////
	//
	// Member variables.
	//
	/////////////////////////////////////////////
	protected float [] samples = new float [10];
	protected float [] cumulativeSums = new float [10];
	protected float [] squares = new float [10];
	protected float [] smoothedValues = new float [10];

	protected LinearLayoutWidget layoutWidget;
	protected RadioGroupWidget windowWidget;
	protected SpinnerNumberModel spinnerModel;
	protected JSpinner spinner;

	@Override
	public String uniqueID()
	{
		// This ID is used for storing parameter values for new instances of this module.
		return lang_strings[14];
	}


	///////////////////////////////////////////
	//
	// Everything that defines and implements the Worker interface.
	//
	///////////////////////////////////////////
	protected void work(
		Ensemble inputEnsemble) throws Exception
	{
		String cancelReason = cancelMonitor.cancelReason();
		
		try {
			int traceIndex;
			EnsembleTrace currentTrace;
			int sampleCount, sampleIndex;
			int windowIndex;

			RefractionContext context = RefractionContext.getInstance();
			context.isReady();

			currentEnsemble = inputEnsemble;
			
			// Copy the parameters into local copies.
			int smoothingWhat = parameters.int_get(lang_strings[3], 0);
			int smoothingWindow = parameters.int_get(lang_strings[8], 0);
			
			// Loop over all traces in the Ensemble. For each trace...
			
			for (traceIndex = 0; traceIndex < currentEnsemble.traceCount(); ++traceIndex)
			{
				currentTrace = currentEnsemble.trace(traceIndex);
				sampleCount = currentTrace.data().length();
				
				if (cancelReason != null) return;
				
				// Grow the working buffers if needed.
				
				if (sampleCount > samples.length)
				{
					samples = new float [sampleCount+100];
					cumulativeSums = new float [sampleCount+100];
					squares = new float [sampleCount+100];
					smoothedValues = new float [sampleCount+100];
				}
				
				// Get input samples.
				
				currentTrace.data().copyToArray(samples);
				
				// Compute cumulative sum and the list of squares.
				
				cumulativeSums[0] = samples[0]*samples[0];
				for (sampleIndex = 1; ((sampleIndex < sampleCount) && (cancelReason == null)); ++sampleIndex)
					cumulativeSums[sampleIndex] = cumulativeSums[sampleIndex-1] + samples[sampleIndex] * samples[sampleIndex];
				
				for (sampleIndex = 0; ((sampleIndex < sampleCount) && (cancelReason == null)); ++sampleIndex)
					squares[sampleIndex] = samples[sampleIndex] * samples[sampleIndex];
				
				// Loop over all samples, computing the smoothed values.
				
				// First zero the first and last few values. They aren't computed because
				// there isn't a complete window in those places.
				
				for (sampleIndex = 0; ((sampleIndex <= smoothingWindow) && (cancelReason == null)); ++sampleIndex)
					smoothedValues[sampleIndex] = smoothedValues[sampleCount-1-sampleIndex] = 0.0f;
				
				for (sampleIndex = smoothingWindow+1; ((sampleIndex < sampleCount-1-smoothingWindow) && (cancelReason == null)); ++sampleIndex)
				{
					float mean = 0.0f;
					
					// For this sample, go both forwards and backwards looking for an average.
					
					for (windowIndex = 1; ((windowIndex <= smoothingWindow) && (cancelReason == null)); ++windowIndex)
					{
						float mean1 = (cumulativeSums[sampleIndex+windowIndex] - cumulativeSums[sampleIndex-windowIndex]) / (2 * windowIndex);
						mean += mean1;
					}
					
					smoothedValues[sampleIndex] = mean / smoothingWindow;
				}
				
				if (cancelReason != null) break;
				
				// Replace the trace samples with either the squares or the smoothed values,
				// depending on the selected setting.
				if (smoothingWhat == 1) currentTrace.data().insertArray(squares, sampleCount);
				if (smoothingWhat == 2) currentTrace.data().insertArray(smoothedValues, sampleCount);
				
			}
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			valid = false;
			errorMessage = ex.getMessage();
		}
	}

	public int outputCount()
	{
		return 1;	// Just one.
	}


	public boolean outputValid(int index) throws Exception
	{
		try {
			// I have valid output if this is the first output, and I have an
			// input ensemble.
			if (index != 0) return false;
			return (currentEnsemble != null);
			
			
		} catch (Exception ex) {
			throw ex;
		} 
	}

	public String outputName(int index) throws Exception
	{
		try {
			if (index == 0) return lang_strings[11];
			
		} catch (Exception ex) {
			throw ex;
		} 
		return lang_strings[9];
	}


	@Override
	public Ensemble output(int index) throws Exception
	{
		try {
			if (index == 0)
				return currentEnsemble;
			return null;
			
		} catch (Exception ex) {
			throw ex;
		} 
	}

	protected Ensemble currentEnsemble = null;

///////////////////////////////////////////////
//
// Everything that defines and implements the IParameterWidget interface.
// This module has an editor widget.
//
///////////////////////////////////////////////
	@Override
	public boolean hasEditorWidget()
		{ return true; }

	@Override
	public JComponent editorWidget() throws Exception
	{
		try {
			if (layoutWidget == null)
			{
				RefractionContext context = RefractionContext.getInstance();
				context.isReady();

				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				windowWidget = new RadioGroupWidget(
					LinearLayoutWidget.Direction.Horizontal,
					lang_strings[3],
					lang_strings[1],
					lang_strings[0],
					lang_strings[13]);
				layoutWidget.addComponent(windowWidget, 0);
				windowWidget.getBroadcaster().addListener(this);
				
				
				// And a spinner that says how big a window.
				spinnerModel = new SpinnerNumberModel(1, 1, 20, 1);
				spinner = new JSpinner(spinnerModel);
				layoutWidget.addHorzPair(new JLabel(lang_strings[6]), 2, spinner, 2);
				spinner.addChangeListener(this);
				
				layoutWidget.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);
			}

			
			return layoutWidget;
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			throw ex;
		} 
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	public void markChanged()
	{
		try {
			parameters.bool_put(lang_strings[5], true);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		} 
	}

	protected void saveWidgetValues(boolean broadcast)
	{
		try {
			if (layoutWidget == null) return;
			
			parameters.int_put(lang_strings[7], windowWidget.getSelectedIndex());
			
			// Save the width of the smoothing window.
			parameters.int_put(lang_strings[12], spinnerModel.getNumber().intValue());
	    if (broadcast) broadcast(this, lang_strings[10]);
			
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		} 
		}

	@Override
	public String getColumnName()
	{
		try {
			return lang_strings[15];
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			return "";
		} 
	}

	@Override
	public void getParametersFromWidget()
	{
		try {
			if (layoutWidget == null) return;
			saveWidgetValues(false);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		} 
	}

	public void handleParameterWidgetChanged(Object source)
	{
		try {
			saveWidgetValues(true);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	// The listener callbacks below all save the widget values and broadcast the change.
@Override
public void itemStateChanged(ItemEvent event) {
	try {
		saveWidgetValues(true);
	} catch (Exception ex) {
		com.SoldeBex.Shared.ExceptionMonitor.add(ex);
	}
}
@Override
public void stateChanged(ChangeEvent event) {
	try {
		saveWidgetValues(true);
	} catch (Exception ex) {
		com.SoldeBex.Shared.ExceptionMonitor.add(ex);
	}
}
@Override
public void actionPerformed(ActionEvent event) {
	try {
		saveWidgetValues(true);
	} catch (Exception ex) {
		com.SoldeBex.Shared.ExceptionMonitor.add(ex);
	}
}
@Override
public void handleGenericObjectListener(Object source, Object value) {
	try {
		saveWidgetValues(true);
	} catch (Exception ex) {
		com.SoldeBex.Shared.ExceptionMonitor.add(ex);
	}
}
}
