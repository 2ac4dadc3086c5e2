/*
 * Runs the GLI model build off the event thread: doInBackground checks that the context's
 * CurveSupport exists and has a name, loads its layers, creates its folder and returns true. done
 * then runs on the Swing event thread and reads that result, either broadcasting GliModelChanged
 * or setting cancelled. Both methods write cancelled, so its value is settled only once done has
 * run.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.GLI.CurveSupport;

import java.io.File;

import javax.swing.SwingWorker;

/**
 * Builds the refraction context's GLI model (CurveSupport) in the background: loads its layers
 * from the station tables (CurveSupport.loadModel, held by its pause), creates its folder in the
 * model directory so that the model lists show it, and announces GliModelChanged when done.
 * cancelled is set when the build was cancelled or failed.
 */
public class GliWorker extends SwingWorker<Boolean, Void>
{
	public boolean cancelled = false;

	@Override
	protected Boolean doInBackground() throws Exception
	{
		// Cleared first, so a build that gets past the check below leaves it false.
		cancelled = false;
		RefractionContext context = RefractionContext.getInstance();
		CurveSupport model = context.getCurveSupport();
		// A missing model or an empty name ends the build with false, so done sets cancelled and
		// broadcasts nothing.
		if (model == null || model.getModelName().length() < 1)
		{
			cancelled = true;
			return false;
		}
		model.loadModel(model.getModelName());
		// mkdirs returns false without throwing when the folder already exists, so rebuilding a
		// model of the same name still returns true.
		new File(context.getModelDirectory(), model.getModelName()).mkdirs();
		return true;
	}

	@Override
	protected void done()
	{
		try
		{
			// isCancelled is tested first because get would throw CancellationException after a
			// cancel; an exception thrown in doInBackground comes back from get wrapped in
			// ExecutionException and ends in the catch.
			if (isCancelled() || !get())
				cancelled = true;
			else
				Messenger.broadcast(Messenger.Message.GliModelChanged, this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			cancelled = true;
		}
	}
}
