/*
 * A one-row panel with a status mark and a button named after the parameter kind. Pressing the
 * button fills that parameter of the row from the project's uphole model and marks whether it now
 * holds values. actionPerformed runs apply, which resamples the uphole model and computes each
 * station's value through stationValue. It then updates the mark and tells the row's listeners.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.Guard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Fills a parameter of a model row from the project's uphole survey model: the elevation of the
 * base of the surveyed layer (surface elevation less the surveyed depth) or the layer's average
 * velocity, at every shot and receiver.
 */
@SuppressWarnings("serial")
public class UpholeSurveyPanel extends JPanel implements ActionListener {

	ModelRow row;
	ModelKind key;
	JButton applyButton;
	JLabel statusLabel;

	public UpholeSurveyPanel(ModelRow row, ModelKind key) {
		try {
			this.row = row;
			this.key = key;
			setLayout(new BorderLayout());
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			statusLabel = layout.createLabel("", 0, 1);
			applyButton = layout.createButton(key == null ? "" : key.toString(), this, 0);
			add(layout, BorderLayout.CENTER);
			showStatus(row.getParameter(key).isEnabled());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	void showStatus(boolean enabled) {
		// A blue + means the parameter is enabled; a red - means it is not.
		statusLabel.setText(enabled ? "+" : "-");
		statusLabel.setForeground(enabled ? Color.BLUE : Color.RED);
	}

	/** The value of the parameter at a station, from the uphole model. */
	double stationValue(Guard uphole, int id, boolean isShot) throws Exception {
		Model model = row.getModel();
		double x = model.getPositionX(id, isShot);
		double y = model.getPositionY(id, isShot);
		double depth = uphole.getDepthAt(x, y);
		if (key == ModelKind.Elevation)
			return model.getSurfaceElevation(id, isShot) - depth;
		// harmonic mean of the sampled velocities down to the surveyed depth
		int count = Math.max(1, (int) (depth / uphole.getSampleInterval()));
		float[] depths = new float[count];
		float[] velocities = new float[count];
		for (int s = 0; s < count; s++)
			depths[s] = (float) ((s + 0.5) * depth / count);
		uphole.sampleVelocities(x, y, model.getSurfaceElevation(id, isShot), depths, velocities);
		double slowness = 0.0;
		for (float v : velocities)
			slowness += 1.0 / v;
		return count / slowness;
	}

	void apply() throws Exception {
		Guard uphole = RefractionContext.getInstance().getGuard();
		WizardRow parameter = row.getParameter(key);
		// Disabled first, so a missing or invalid uphole model leaves the parameter marked empty.
		parameter.setEnabled(false);
		if (uphole == null)
			return;
		// Resampled at 0.5 over its full depth, before the validity check and before any station
		// is sampled.
		uphole.resample(0.5, uphole.getMaxDepth());
		if (uphole.isInvalid())
			return;
		row.setUphole(uphole);
		Model model = row.getModel();
		for (int k = 0; k < model.getShotCount(); k++)
			parameter.setShotValue(k, stationValue(uphole, k, true));
		for (int k = 0; k < model.getReceiverCount(); k++)
			parameter.setReceiverValue(k, stationValue(uphole, k, false));
		parameter.setEnabled(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == applyButton) {
				apply();
				showStatus(row.getParameter(key).isEnabled());
				row.notifyListeners(key.toString());
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
