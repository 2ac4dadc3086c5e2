/*
 * Creates the folder of the hybrid GLI dataset that the refraction context's header names, and
 * fails when the header gives no path.
 */
package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.HybridGLI.HybridGliHeader;

import java.io.File;

/**
 * Sets up the hybrid GLI / delay-time dataset selected in the refraction context's
 * HybridGliHeader: creates its folder under RefractionContext.getDatasetRoot().
 */
public class HybridGliDtAction extends BaseAction
{
	public HybridGliDtAction()
	{
		this.complete = true;
		this.stopRequested = false;
	}

	@Override
	public boolean run2(IProgressMonitor monitor)
	{
		try
		{
			HybridGliHeader header = RefractionContext.getInstance().getHybridGliHeader();
			String path = header.getDatasetPath();
			// With no path, the action fails without creating anything.
			if (path == null)
			{
				this.failed = true;
				return false;
			}
			// mkdirs also creates missing parent folders; an existing folder is left as it is.
			new File(path).mkdirs();
			monitor.setPercentDone(100.0);
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.failureReason = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
}
