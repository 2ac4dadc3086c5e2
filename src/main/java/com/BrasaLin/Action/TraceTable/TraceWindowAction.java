/*
 * Applies the refraction context's trace window: it sets the trace sample count, then stores rate,
 * offset and count in the project parameters and saves them.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Applies the trace window set on the refraction context (sample rate, trace offset and sample count) to the
 * project: the traces are read with that many samples, and the window is kept in the project's parameters.
 */
public class TraceWindowAction extends BaseAction {

	public TraceWindowAction() {
		this.complete = true;
		this.stopRequested = false;
		this.chunkSize = 512;
	}

	@Override
	public boolean run2(IProgressMonitor monitor) {
		try {
			RefractionContext context = RefractionContext.getInstance();
			// The sample count is narrowed to int before it is applied.
			context.setTraceSamples((int) context.traceWindowSampleCount);

			ParameterTree parameters = context.getParameters();
			parameters.double_put("TraceWindowSampleRate", context.traceWindowSampleRate);
			parameters.double_put("TraceWindowOffset", context.traceWindowOffset);
			parameters.double_put("TraceWindowSampleCount", context.traceWindowSampleCount);
			// Saved after all three keys are put, so the saved parameters hold the whole window.
			context.saveParameters();
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.failureReason = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
}
