/*
 * Builds synthetic seismic-style traces for an ensemble from settings entered in an editor panel.
 * editorWidget fills the panel once from the stored parameters, and storeParameters copies the
 * widget values back into them, broadcasting when a change should restart work. work then writes
 * two header midpoints for each trace and picks a velocity for each trace. That velocity is either
 * constant or a linear gradient across a header range, depending on the selected mode. Each
 * trace's samples are replaced with a decaying cosine pulse centred at a time derived from that
 * velocity, plus random noise scaled from two header values.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.MathHelper;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/****************************************************************************/
public class WaveformWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
	{
	protected boolean isAdvanced, isExperimental;
	protected Ensemble ensemble = null;

	protected LinearLayoutWidget layout = null;
	protected RadioGroupWidget modeSe;
	protected JTextField velocityAField;
	protected JTextField velocityBField;
	protected JTextField velocityCField;
	protected JTextField velocityDField;
	protected JTextField angleField;
	protected JTextField offsetField;
	protected JTextField velocityField;
	protected ComboStringListWrapper combo1;
	protected ComboStringListWrapper combo2;
	protected JTextField timeField;
	protected JTextField noiseField;

	/**
	 * Header ranges used to place the velocity gradients; work fetches each one on its first run
	 * and reuses it on later runs of the same instance.
	 */
	protected Range_Double range1 = null;
	protected Range_Double range2 = null;

	protected MathHelper mathHelper = new MathHelper();

	//-- decodes the obfuscated string table
	private static String[] decodeStrings()
		{
		String[] result = new String[0x3F];
		java.util.Arrays.fill(result, "");
		int resultNdx = 0;
		String pool = "";
		int poolLength = pool.length();
		int decode_count = 0x0A;
		int decodeNdx = -1;
		int prefix = 0x35;
		boolean secondPool = false;

		if (pool.isEmpty()) return result;
		for (;;)
			{
			decodeNdx++;
			char[] chars = pool.substring(decodeNdx, decodeNdx + decode_count).toCharArray();
			for (int ndx = 0; ndx < chars.length; ndx++)
				{
				int mask;
				switch (ndx % 7)
					{
					case 0:
						mask = 114;
						break;
					case 1:
						mask = 64;
						break;
					case 2:
						mask = 7;
						break;
					case 3:
						mask = 31;
						break;
					case 4:
						mask = 14;
						break;
					case 5:
						mask = 116;
						break;
					default:
						mask = 46;
						break;
					}
				// Each character is XORed with the segment prefix combined with a mask that
				// repeats every seven positions, so the same character decodes differently
				// depending on where it sits in the segment.
				chars[ndx] ^= prefix ^ mask;
				}

			result[resultNdx++] = new String(chars).intern();

			decodeNdx += decode_count;
			if (decodeNdx < poolLength)
				{
				// The character right after a segment gives the length of the next one; the
				// pre-increment at the top of the loop then skips over that length character.
				decode_count = pool.charAt(decodeNdx);
				continue;
				}

			if (secondPool)
				return result;

			pool = "";
			poolLength = pool.length();
			decode_count = 0x06;
			decodeNdx = -1;
			prefix = 0x1B;
			secondPool = true;
			}
		}

	/**
	 * Built once at class load; every name, parameter key, label and message used below is looked
	 * up here by index.
	 */
	private static final String[] STRINGS = decodeStrings();


	//--
	public WaveformWorker()
		{
		try
			{
			name = STRINGS[0];
			category = STRINGS[0x1A];
			description = STRINGS[0x31];
			visible = true;
			isAdvanced = false;
			isExperimental = false;
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}

	//--
	@Override
	public String uniqueID()
		{
		return STRINGS[0x21];
		}
	
	//--
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
		{
		try
			{
			// Column lists depend on the project's columns, so only these two messages trigger a
			// refresh; all others are ignored.
			if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged)
				{
				refreshComboLists();
				}
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}	

	//--
	public void handleGenericObjectListener(Object sender, Object userData)
		{
		try
			{
			storeParameters(true);
			String combo1Str = combo1.getSelectedString();
			String combo2Str = combo2.getSelectedString();

			int mode = modeSe.getSelectedIndex();

			velocityAField.setEnabled(mode == 1);
			velocityBField.setEnabled(mode == 1);
			velocityDField.setEnabled(mode == 2);
			velocityCField.setEnabled(mode == 2);
			angleField.setEnabled(mode == 1 || mode == 2);
			velocityField.setEnabled(mode == 0);

			parameters.string_put(STRINGS[0x38], combo1Str);
			parameters.string_put(STRINGS[0x19], combo2Str);

			// Sent after the combo selections are recorded under their own keys, so listeners see
			// both the full parameter set and the updated selections.
			broadcast(this, STRINGS[0x39]);
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}

	//--
	protected void refreshComboLists()
		{
		try
			{
			RefractionContext.getFlags();
			// The combos exist only after editorWidget has run, so refreshing before that does
			// nothing.
			if (layout == null)
				return;

			ArrayList<String> list = null;
			if (AppType.isRefraction())
				{
				list = AngleTools.columnNames(STRINGS[0x3E]);
				}

			// The first combo gets the sorted column names, while the second receives every column
			// in the order AngleTools returns them.
			Collections.sort(list);

			combo1.setStringArray(list);

			list = AngleTools.getAllColumns();

			combo2.setStringArray(list);
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}

	//--
	@Override
	public void actionPerformed(ActionEvent actionEvent)
		{
		try
			{
			storeParameters(true);
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}

	//--
	@Override
	public void getParametersFromWidget()
		{
		try
			{
			storeParameters(false);
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}

	//--
	public void storeParameters(boolean startWork)
		{
		try
			{
			if (layout == null)
				return;

			String combo1String = combo1.getSelectedString();
			String combo2String = combo2.getSelectedString();

			parameters.int_put(STRINGS[0x26], modeSe.getSelectedIndex());
			parameters.string_put(STRINGS[0x27], combo1String);
			parameters.string_put(STRINGS[0x23], combo2String);
			parameters.double_put(STRINGS[0x10], Tools_Widget.extractDouble(velocityCField, 500, 200, 1000));
			parameters.double_put(STRINGS[0x3A], Tools_Widget.extractDouble(velocityDField, 500, 200, 3000));
			parameters.double_put(STRINGS[0x1B], Tools_Widget.extractDouble(velocityAField, 500, 200, 1000));
			parameters.double_put(STRINGS[0x30], Tools_Widget.extractDouble(velocityBField, 500, 200, 3000));
			parameters.double_put(STRINGS[0x01], Tools_Widget.extractDouble(angleField, 50, 5, 90));
			parameters.double_put(STRINGS[0x06], Tools_Widget.extractDouble(velocityField, 500, 200, 1000));
			parameters.double_put(STRINGS[0x13], Tools_Widget.extractDouble(offsetField, 1000, 1000, 3000));
			parameters.double_put(STRINGS[0x11], Tools_Widget.extractDouble(timeField, 5000, 1000, 30000));
			parameters.double_put(STRINGS[0x28], Tools_Widget.extractDouble(noiseField, 10, 0, 100));

			if (startWork)
				broadcast(this, STRINGS[0x33]);
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}

	//--
	@Override
	public boolean hasEditorWidget()
		{
		return true;
		}

	//--
	@Override
	public JComponent editorWidget() throws Exception
		{
		// The panel is built only on the first call and cached in layout; later calls return the
		// same component without rereading the parameters.
		try
			{
			if (layout == null)
				{
				// layout is assigned before the widgets are built, so the layout null check in
				// refreshComboLists passes when it is called near the end of this block.
				layout = LinearLayoutWidget.vert(3, null);

				double offset = parameters.double_get(STRINGS[0x12], 1000);
				offsetField = new JTextField(Double.toString(offset));
				offsetField.addActionListener(this);
				layout.addHorzPair(new JLabel(STRINGS[0x0D]), 0, offsetField, 10);

				double value;

				int mode = parameters.int_get(STRINGS[0x35], 0);
				modeSe = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, STRINGS[0x32], STRINGS[0x2A], STRINGS[0x14], STRINGS[0x3B]);
				modeSe.selectButton(mode);
				layout.addComponent(modeSe, 0);
				modeSe.getBroadcaster().addListener(this);

				// The initial enable state of every field follows the mode the radio group
				// actually shows, not the raw stored value.
				mode = modeSe.getSelectedIndex();

				int x = 0;
				GridLayoutWidget gridLayoutWidget = layout.createGridLayoutWidget(0, 0);

				value = parameters.double_get(STRINGS[0x1F], 500);
				velocityAField = new JTextField(Double.toString(value));
				velocityAField.addActionListener(this);
				velocityAField.setEnabled(mode == 1);

				value = parameters.double_get(STRINGS[0x0E], 500);
				velocityBField = new JTextField(Double.toString(value));
				velocityBField.addActionListener(this);
				velocityBField.setEnabled(mode == 1);

				value = parameters.double_get(STRINGS[0x1D], 500);
				velocityDField = new JTextField(Double.toString(value));
				velocityDField.addActionListener(this);
				velocityDField.setEnabled(mode == 2);

				value = parameters.double_get(STRINGS[0x0B], 500);
				velocityCField = new JTextField(Double.toString(value));
				velocityCField.addActionListener(this);
				velocityCField.setEnabled(mode == 2);

				double angle = parameters.double_get(STRINGS[0x1E], 50);
				angleField = new JTextField(Double.toString(angle));
				angleField.addActionListener(this);
				angleField.setEnabled(mode == 1 || mode == 2);

				gridLayoutWidget.addSimple(x++, new JLabel(STRINGS[0x1C]), velocityAField);
				gridLayoutWidget.addSimple(x++, new JLabel(STRINGS[0x2B]), velocityBField);
				gridLayoutWidget.addSimple(x++, new JLabel(STRINGS[0x24]), velocityDField);
				gridLayoutWidget.addSimple(x++, new JLabel(STRINGS[0x03]), velocityCField);
				gridLayoutWidget.addSimple(x++, new JLabel(STRINGS[0x2D]), angleField);

				value = parameters.double_get(STRINGS[0x2E], 500);
				velocityField = new JTextField(Double.toString(value));
				velocityField.addActionListener(this);
				velocityField.setEnabled(mode == 0);

				gridLayoutWidget.addSimple(x++, new JLabel(STRINGS[0x25]), velocityField);

				// ---
				String combo1Str = parameters.string_get(STRINGS[0x38], STRINGS[0x0C]);
				String combo2Str = parameters.string_get(STRINGS[0x19], STRINGS[0x3D]);

				combo1 = new ComboStringListWrapper();
				combo1.listener().addListener(this);
				combo1.setPreferredSelected(combo1Str);

				combo2 = new ComboStringListWrapper();
				combo2.listener().addListener(this);
				combo2.setPreferredSelected(combo2Str);

				gridLayoutWidget.addSimple(x++, new JLabel(STRINGS[0x29]), combo1);
				gridLayoutWidget.addSimple(x++, new JLabel(STRINGS[0x3C]), combo2);

				// ---
				double time = parameters.double_get(STRINGS[0x20], 5000);
				double noise = parameters.double_get(STRINGS[0x07], 0);

				timeField = new JTextField(Double.toString(time));
				noiseField = new JTextField(Double.toString(noise));

				timeField.addActionListener(this);
				noiseField.addActionListener(this);

				gridLayoutWidget.addSimple(x++, new JLabel(STRINGS[0x15]), timeField);
				gridLayoutWidget.addSimple(x++, new JLabel(STRINGS[0x0F]), noiseField);
				// ---

				refreshComboLists();

				// The listener is registered only once because this block runs once, so column
				// changes refresh the combos for as long as the worker lives.
				layout.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
				Messenger.singleton().addListener(this);

				// Writes the freshly built widget values straight back into the parameters so both
				// sides agree before any work runs.
				getParametersFromWidget();
				}

			return layout;
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			// The exception is logged and then rethrown, so the caller still sees the failure.
			throw exception;
			}
		}

	//--
	protected void work(Ensemble ensembleIn) throws Exception
		{
		// When the current tag is null, work stops after the first trace in each loop below.
		String tag = SyntheticWorker2.getCurrentTag();

		try
			{
			// The ensemble is kept even when it has no traces, so outputValid reports true for it.
			ensemble = ensembleIn;

			if (ensembleIn.traceCount() < 1)
				{
				return;
				}

			storeParameters(false);
			if (range1 == null)
				{
				range1 = AngleTools.getRange(STRINGS[0x0A], true, true);
				}

			if (range2 == null)
				{
				range2 = AngleTools.getRange(STRINGS[0x05], true, true);
				}

			// create ranges to use for velocity gradients.
			int mode = parameters.int_get(STRINGS[0x35], 0);

			double velocityC = parameters.double_get(STRINGS[0x0B], 500);
			double velocityD = parameters.double_get(STRINGS[0x1D], 500);
			double velocityA = parameters.double_get(STRINGS[0x1F], 500);
			double velocityB = parameters.double_get(STRINGS[0x0E], 500);
			double angle = parameters.double_get(STRINGS[0x1E], 50);

			// The angle value is treated as a percentage of the range and clamped to 10–90%. For
			// example, angle 50 on a range from 0 to 200 gives percent 0.5, a gradient length of
			// 100 and halfLeft 50, so the gradient runs from 50 to 150. With A=500 and B=1500 the
			// slope is 10 and the intercept is 0, so a header value of 100 gives a velocity of
			// 1000.
			double percent = angle * 0.01;
			percent = Math.max(0.10, percent);
			percent = Math.min(percent, 0.90);

			double rangeLength = range1.range();
			double totalLenOfGrad = percent * rangeLength;
			double halfLeft = 0.5 * (rangeLength - totalLenOfGrad);

			double gradStart1 = range1.rangeMin() + halfLeft;
			double gradEnd1 = range1.rangeMax() - halfLeft;

			double slope = (velocityB - velocityA) / (gradEnd1 - gradStart1);
			double intercept = velocityA - slope * gradStart1;

			double gradStart2 = 0;
			double gradEnd2 = 0;
			// In mode 2 the slope and intercept are replaced by those of the second range, running
			// from D to C. Mode 1 then never runs, so the shared slope and intercept are not mixed
			// up.
			if (mode == 2)
				{
				rangeLength = range2.range();
				totalLenOfGrad = percent * rangeLength;
				halfLeft = 0.5 * (rangeLength - totalLenOfGrad);

				gradStart2 = range2.rangeMin() + halfLeft;
				gradEnd2 = range2.rangeMax() - halfLeft;

				slope = (velocityC - velocityD) / (gradEnd2 - gradStart2);
				intercept = velocityD - slope * gradStart2;
				}

			int midIndex2 = ensemble.dictionary().getEntryIndex(STRINGS[0x2F], STRINGS[0x17]);

			int midIndex1 = ensemble.dictionary().getEntryIndex(STRINGS[0x18], STRINGS[0x34]);
			int indB1 = ensemble.dictionary().getEntryIndex(STRINGS[0x2C], STRINGS[0x09]);
			int indA1 = ensemble.dictionary().getEntryIndex(STRINGS[0x08], STRINGS[0x36]);
			int indB2 = ensemble.dictionary().getEntryIndex(STRINGS[0x37], STRINGS[0x09]);
			int indA2 = ensemble.dictionary().getEntryIndex(STRINGS[0x02], STRINGS[0x36]);

			// store the midpoints of both header pairs in each trace
			for (int trIndex = 0; trIndex < ensembleIn.traceCount(); trIndex++)
				{
				// Each trace gets the average of two header pairs, written into two entries; the
				// mode 1 and mode 2 gradients later read these midpoints.
				EnsembleTrace trace = ensembleIn.trace(trIndex);
				double x1 = trace.header().getDouble(indA1);
				double x2 = trace.header().getDouble(indA2);
				double xFinal = 0.5 * (x1 + x2);
				trace.header().putDouble(midIndex1, xFinal);

				double y1 = trace.header().getDouble(indB1);
				double y2 = trace.header().getDouble(indB2);
				double yFinal = 0.5 * (y1 + y2);
				trace.header().putDouble(midIndex2, yFinal);

				if (tag == null)
					{
					return;
					}
				}

			double offset = parameters.double_get(STRINGS[0x12], 1000);
			double defVel = parameters.double_get(STRINGS[0x2E], 500);

			double sampleInterval = 4.0;
			// Samples are 4 apart and the count is offset divided by 4, rounded. An offset of 1000
			// gives 250 samples.
			int numSamplesInTrace = (int)(0.5 + (offset / sampleInterval));

			double time = parameters.double_get(STRINGS[0x20], 5000);
			double noise = parameters.double_get(STRINGS[0x07], 0);
			// Moveout grows with the square of the header distance. With noise 10 and time 5000,
			// attenPerTime is 4e-7, so a distance of 1000 adds 0.4 to the arrival.
			double attenPerTime = noise / (time * time);

			String incombo1 = parameters.string_get(STRINGS[0x38], "");
			String incombo2 = parameters.string_get(STRINGS[0x19], STRINGS[0x3D]);

			// The buffer is shared by all traces; every sample is set to zero before it is
			// written, so no values carry over from the previous trace.
			float[] newTraceData = new float[numSamplesInTrace];
			int indInA1 = ensemble.dictionary().getEntryIndex(STRINGS[0x02], incombo1);
			int indInA2 = ensemble.dictionary().getEntryIndex(STRINGS[0x08], incombo1);

			int indInB1 = ensemble.dictionary().getEntryIndex(STRINGS[0x02], incombo2);
			int indInB2 = ensemble.dictionary().getEntryIndex(STRINGS[0x08], incombo2);
			int indO = ensemble.dictionary().getEntryIndex(STRINGS[0x18], STRINGS[0x22]);

			for (int t_n = 0; t_n < ensembleIn.traceCount(); t_n++)
				{
				EnsembleTrace trace = ensembleIn.trace(t_n);
				double delay1 = trace.header().getDouble(indInA1);
				double delay2 = trace.header().getDouble(indInA2);
				double noiseAmp1 = trace.header().getDouble(indInB2);
				double noiseAmp2 = trace.header().getDouble(indInB1);

				double dist2 = trace.header().getDouble(indO);

				double moveout = attenPerTime * dist2 * dist2;

				if (tag == null)
					{
					return;
					}

				// defVel starts as the constant velocity parameter; in modes 1 and 2 it is
				// replaced for each trace. Below the gradient start it takes the low-end velocity,
				// above the gradient end the high-end one, and inside it the linear value. At the
				// exact ends the linear formula runs last and gives the same end velocity.
				if (mode == 2)
					{
					double top2 = trace.header().getDouble(midIndex2);
					if (top2 <= gradStart2)
						defVel = velocityD;
					
					if (top2 >= gradEnd2)
						defVel = velocityC;

					if (top2 >= gradStart2 && top2 <= gradEnd2)
						defVel = slope * top2 + intercept;
					}

				if (mode == 1)
					{
					double top1 = trace.header().getDouble(midIndex1);
					if (top1 <= gradStart1)
						defVel = velocityA;

					if (top1 >= gradEnd1)
						defVel = velocityB;

					if (top1 >= gradStart1 && top1 <= gradEnd1)
						defVel = slope * top1 + intercept;
					}

				for (int ix = 0; ix < numSamplesInTrace; ix++)
					{
					newTraceData[ix] = 0.0F;
					double arrival = defVel + delay1 + delay2 + moveout;

					// Arrival and sample position are both multiplied by 0.001, with sample ix
					// lying at ix × 0.004. The pulse is cos(dt/0.007)·exp(−dt/0.012), so it peaks
					// at 1 where dt is 0 and dies away within a few hundredths on either side.
					double t0_ix = 0.001 * arrival;
					double timeOut = ix * 0.001 * sampleInterval;
					float dt = (float)Math.abs(t0_ix - timeOut);
					float amp = (float)(Math.cos(dt / 0.007F) * Math.exp(0.0 - dt / 0.012F));

					float pctTmp = (float)(noiseAmp1 + noiseAmp2);
					float fTmp = pctTmp * 2.0F;

					// Math.random gives [0,1), so this factor lies in (−0.5, 0.5]. The added noise
					// therefore ranges over plus or minus the sum of the two header amplitudes,
					// before the overall scaling by 100.
					float noiseAdded = 0.5F - (float)Math.random();
					fTmp *= noiseAdded;

					newTraceData[ix] += 100.0F * (amp + fTmp);

					if (tag == null)
						{
						break;
						}
					}

				// The trace is given the new samples, a first sample at 0 and the 4.0 interval,
				// replacing its previous data layout.
				trace.data().insertArray(newTraceData, numSamplesInTrace);
				trace.data().setFirstSampleCoord(0.0F);
				trace.data().setSampleInterval((float)sampleInterval);

				if (tag == null)
					{
					return;
					}
				}

			return;
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			// A failure marks the worker invalid and keeps the exception message for display; it
			// is not rethrown.
			valid = false;
			errorMessage = exception.getMessage();
			}
		}

	//--
	public int outputCount()
		{
		return 1;
		}

	//--
	public boolean outputValid(int n) throws Exception
		{
		if (n != 0)
			return false;

		return ensemble != null;
		}

	//--
	public String outputName(int n) throws Exception
		{
		if (n == 0)
			{
			return STRINGS[0x04];
			}

		return STRINGS[0x16];
		}

	//--
	@Override
	public Ensemble output(int n) throws Exception
		{
		if (n == 0)
			return ensemble;

		return null;
		}

	//--
	public void reloadEditorWidgetFromParams()
		{
		}
	}
