/*
 * run shows a confirm dialog with the cell size, depth step and name fields, clamps the numbers
 * and passes them to build, which can also be called directly. build computes the inline angle
 * from the shot and receiver tables and creates a TravelTimeModel at that angle. It runs
 * computeTimes(1) only for the InteractivePicks source, saves the model when a name is given and
 * sets it on the context. accepted and completed are cleared at the start of run and set together
 * at the end of build, so both stay false after a cancel or an exception.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.FWI.TravelTimeModel;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Builds the project's 3D travel-time model (the FWI model) over the shot and receiver
 * stations: the cell sizes and the model name are asked for, the velocities come from a
 * linear gradient below the first-arrival depth (FWI3D, Linear) or from the interactive
 * tomography seeds (Eikonal3D, InteractivePicks). The model is saved and made the
 * project's FWI model.
 */
public class EikonalSolver
{
	public enum Type { Eikonal3D }
	public enum Source { InteractivePicks }
	public enum Mode { FWI3D }
	public enum Interpolation { Linear }

	/** The velocities come from the interactive model's seeds. */
	protected final boolean fromSeeds;

	/** Set when the last run built and saved a model. */
	public boolean accepted = false;
	public boolean completed = false;

	protected JTextField binSizeField = new JTextField("50");
	protected JTextField depthStepField = new JTextField("5");
	protected JTextField nameField = new JTextField("eikonal");
	protected TravelTimeModel model;

	public EikonalSolver(Type type, Source source)
	{
		fromSeeds = source == Source.InteractivePicks;
	}

	public EikonalSolver(Mode mode, Interpolation interpolation)
	{
		// A solver made with this constructor never calls computeTimes in build.
		fromSeeds = false;
	}

	public TravelTimeModel getModel()
	{
		return model;
	}

	/** Asks for the cell sizes and name, then builds the model. */
	public void run()
	{
		accepted = false;
		completed = false;
		try
		{
			JPanel panel = new JPanel(new GridLayout(3, 2, 4, 4));
			panel.add(new JLabel("Cell size (x, y)"));
			panel.add(binSizeField);
			panel.add(new JLabel("Depth step"));
			panel.add(depthStepField);
			panel.add(new JLabel("Model name"));
			panel.add(nameField);
			// Cancel or closing the dialog returns before any model is built, leaving accepted and
			// completed false.
			if (JOptionPane.showConfirmDialog(null, panel, "Eikonal model", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				return;
			double binSize = Tools_Widget.extractDouble(binSizeField, 50, 1, 10000);
			double depthStep = Tools_Widget.extractDouble(depthStepField, 5, 0.1, 1000);
			// The name is trimmed, so a name of blanks counts as none and the model is not saved.
			build(binSize, depthStep, nameField.getText().trim());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Builds the model with the given cell sizes, saves it under the name and makes it the project's. */
	public void build(double binSize, double depthStep, String name) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		double angle = AngleTools.computeInlineAngle(context.shotTable(), context.receiverTable());
		// The model follows the survey's inline angle, with binSize and depthStep as its cell
		// sizes; the other arguments are fixed.
		model = new TravelTimeModel(angle, 0.0, binSize, depthStep, true, false, 0.0);
		if (fromSeeds)
			model.computeTimes(1);
		if (name.length() > 0)
			model.save(name);
		// The model becomes the project's FWI model even when no name was given and it was not
		// saved.
		context.setFwiModel(model);
		accepted = true;
		completed = true;
	}
}
