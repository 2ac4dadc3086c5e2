/*
 * Computes a per-trace noise measure for an ensemble, stores it in a trace header entry and can
 * flag noisy traces as rejected, with a Swing editor for the settings. Editor widgets write their
 * values into the shared parameters through storeWidgetParameters, and work reads the parameters
 * back on each run. The run has three stages: a noise pass over the traces, a DC bias step, and
 * then, when the dictionary has a certain entry, a pass that copies rejection into a boolean
 * header entry. The processed ensemble is kept in a field and exposed as the single output.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Implements both listener interfaces so the checkboxes, text fields and slider all route into one
 * parameter store.
 */
public class NoiseLevelWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

	/**
	 * Sets the display metadata; a failure here is logged rather than thrown, so the worker is
	 * still constructed.
	 */
	public NoiseLevelWorker() {
		super();
		try {
			category = strings[6];
			description = strings[23];
			name = strings[13];
			configurable = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID() {
		return strings[26];
	}

	/**
	 * Reads every widget into the parameter tree, so the widgets must already exist. Callers pass
	 * false when they only need the parameters synced, and then no change is broadcast.
	 */
	protected void storeWidgetParameters(boolean broadcastChanges) {
		try {
			parameters.double_put(strings[2], slider.getDoubleValue());
			parameters.double_put(strings[15], Tools_Widget.extractDouble(thresholdField, 10.0, 0.01, 100.0));
			parameters.bool_put(strings[27], thresholdCheckBox.isSelected());
			parameters.bool_put(strings[10], rejectCheckBox.isSelected());
			parameters.double_put(strings[24], Tools_Widget.extractDouble(limitField, 100.0, 10.0, 3000.0));
			if (broadcastChanges) broadcast(this, strings[11]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			storeWidgetParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleParameterWidgetChanged(Object widget) {
		try {
			storeWidgetParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			// Widgets exist only after editorWidget has run; without this check
			// storeWidgetParameters would reach null fields.
			if (layout == null) return;
			storeWidgetParameters(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected LinearLayoutWidget layout;
	protected SliderWidget slider;
	protected JCheckBox thresholdCheckBox;
	protected JTextField thresholdField;
	protected JCheckBox rejectCheckBox;
	protected JTextField limitField;

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			// Builds the widgets on the first call and returns the same layout afterwards; initial
			// widget states come from the stored parameters, with the defaults shown as fallbacks.
			if (layout == null) {
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				double showNoiseRange = parameters.double_get(strings[2], 100.0f);
				slider = new SliderWidget(this, null, strings[19], 0, showNoiseRange, 12.0f, 2000f);
				slider.setRangeLocked(false);

				Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
				layout.addComponent(slider, 0);

				LinearLayoutWidget thresholdWidget = layout.createVertical(0, strings[28], 0);
				boolean noiseThresholdEnabled = parameters.bool_get(strings[27], true);
				thresholdCheckBox = new JCheckBox(strings[25]);
				thresholdCheckBox.setSelected(noiseThresholdEnabled);
				thresholdCheckBox.addActionListener(this);
				thresholdWidget.addComponent(thresholdCheckBox, 0);

				double noiseLevelThreshold = parameters.double_get(strings[15], 20.0f);
				thresholdField = thresholdWidget.createSubTextField(strings[8], Double.toString(noiseLevelThreshold), this);

				LinearLayoutWidget rejectWidget = layout.createVertical(0, strings[29], 0);
				boolean rejectionEnabled = parameters.bool_get(strings[12], true);
				rejectCheckBox = new JCheckBox(strings[1]);
				rejectCheckBox.setSelected(rejectionEnabled);
				rejectCheckBox.addActionListener(this);
				rejectWidget.addComponent(rejectCheckBox, 0);

				double rejectionThreshold = parameters.double_get(strings[5], 150.0f);
				limitField = rejectWidget.createSubTextField(strings[0], Double.toString(rejectionThreshold), this);
				// Action events on the limit field, such as pressing Enter, also store and
				// broadcast the parameters.
				limitField.addActionListener(this);

				layout.addStretch(10);
			}
			return layout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Widgets are never refreshed after creation, so values written through the setters below do
	 * not appear in an editor that is already built.
	 */
	@Override
	public void reloadEditorWidgetFromParams() {}

	/**
	 * Writes the parameter directly, without a broadcast, and is read on the next call to work.
	 */
	public void setNoiseThreshold(double value) {
		try {
			parameters.double_put(strings[9], value);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setSecondaryThreshold(double value) {
		try {
			parameters.double_put(strings[17], value);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setRejectEnabled(boolean value) {
		try {
			parameters.bool_put(strings[14], value);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setDcBiasEnabled(boolean enabled) {
		try {
			parameters.bool_put(strings[12], enabled);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Set at the start of each work call; outputValid and output depend on it.
	 */
	protected Ensemble ensemble = null;
	/**
	 * Scratch copy of a trace's samples, shared across traces and reallocated only when a trace's
	 * length differs from the current buffer.
	 */
	protected float[] noiseBuffer = null;
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected Tools_Ensemble dcBiasTool = new Tools_Ensemble();

	@Override
	protected void work(Ensemble ensemble) throws Exception {
		RefractionContext[] contexts = ContextRegistry.current();
		try {
			this.ensemble = ensemble;

			double showNoiseRange = parameters.double_get(strings[2], 100.0f);
			double threshold = parameters.double_get(strings[15], 10.0f);
			boolean rejectSelected = parameters.bool_get(strings[27], true);

			// A range under 4 in magnitude marks the worker invalid and returns before any trace
			// is touched.
			if (Math.abs(showNoiseRange) < 4) {
				valid = false;
				errorMessage = strings[18];
				return;
			}

			EnsembleHeaderDictionary header = ensemble.dictionary();
			// Index of the double header entry that receives each trace's noise level.
			int noiseHeaderIndex = header.addEntry(strings[21], strings[7], DataType.Double);

			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				// Any non-null registry result ends work here, before the trace is measured.
				if (contexts != null) return;

				if (trace.hasData()) {
					FloatArrayWrapper rawData = trace.data();

					if (noiseBuffer == null) noiseBuffer = new float[rawData.length()];
					if (noiseBuffer.length != rawData.length()) noiseBuffer = new float[rawData.length()];

					rawData.copyToArray(noiseBuffer);

					// Converts the range into a sample count by dividing by the sample interval
					// and truncating. A range of 100 gives 50 samples at an interval of 2 and 33
					// samples at an interval of 3.
					int sampleCount = (int) (showNoiseRange / rawData.getSampleInterval());
					float noiseLevel = renormalizer.computeNoiseLevel(noiseBuffer, sampleCount);

					// Scaled by 100, so a computed level of 0.15 is stored and compared as 15;
					// with work's default threshold of 10, that trace is rejected when the option
					// is on.
					noiseLevel *= 100f;

					trace.header().putDouble(noiseHeaderIndex, noiseLevel);
					// Cleared on every run, so a trace rejected earlier is released if its level
					// is now at or under the threshold or the option is off.
					trace.rejected = false;
					if (rejectSelected && noiseLevel > threshold) trace.rejected = true;
				}

				if (contexts != null) {
					RefractionContext.setFlags(new int[1]);
					break;
				}
			}

			double rejectionThreshold = parameters.double_get(strings[5], 150.0f);
			boolean dcBiasEnabled = parameters.bool_get(strings[12], true);

			// Called once per run, after the noise pass, with the limit and flag read just above.
			dcBiasTool.computeDCBias(ensemble, dcBiasEnabled, rejectionThreshold);

			// If the dictionary lacks the entry checked here, the boolean header pass is skipped.
			if (!ensemble.dictionary().containsEntry(strings[3], strings[16])) return;

			int headerEntryIndex = ensemble.dictionary().getEntryIndex(strings[3], strings[22]);

			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				boolean value = trace.header().getBool(headerEntryIndex);

				if (contexts != null) return;

				// Either option sets the stored flag for a rejected trace. An existing true value
				// is never cleared here.
				if (rejectSelected) {
					if (trace.rejected == true) value = true;
				}

				if (dcBiasEnabled) {
					if (trace.rejected == true) value = true;
				}

				trace.header().putBool(headerEntryIndex, value);
			}
		} catch (Exception ex) {
			// A failure is logged and marks the worker invalid with the exception's message;
			// header values already written keep their new contents.
			ExceptionMonitor.add(ex);
			valid = false;
			errorMessage = ex.getMessage();
		}
	}

	@Override
	public int outputCount() {
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception {
		if (index != 0) return false;
		// Valid once any work call has stored an ensemble, even if that run returned early or
		// failed.
		return ensemble != null;
	}

	@Override
	public String outputName(int index) throws Exception {
		if (index == 0) return strings[4];
		return strings[20];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		if (index == 0) return ensemble;
		return null;
	}

	/**
	 * Filled once by the static block below; every label, parameter key and header name above is
	 * looked up here by index.
	 */
	private final static String[] strings;

	// Decodes the string table: two length-prefixed sources, each XORed with its own key.
	static {
		// All 30 slots are pre-filled, so a slot the loop does not reach is still non-null.
		String[] decoded = new String[30];
		java.util.Arrays.fill(decoded, "");
		int count = 0;

		String source = "";
		int sourceLength = source.length();
		int chunkLength = 18;
		int pos = -1;
		int key = 100;
		boolean secondSource = false;
		for (;!source.isEmpty();) {
			pos++;
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; chars.length > j; j++)
				chars[j] = (char) (chars[j] ^ (key ^ (j % 7 == 0 ? 78 : j % 7 == 1 ? 56 : j % 7 == 2 ? 57 : j % 7 == 3 ? 108
						: j % 7 == 4 ? 29 : j % 7 == 5 ? 24 : 50)));
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < sourceLength) {
				// The character right after each chunk gives the length of the next chunk.
				chunkLength = source.charAt(pos);
				continue;
			}
			// When the second source runs out, the loop stops; after the first source, it switches
			// to the second source with its own key and first chunk length.
			if (secondSource) break;
			source = "";
			sourceLength = source.length();
			chunkLength = 27;
			pos = -1;
			key = 34;
			secondSource = true;
		}
		strings = decoded;
	}
}
