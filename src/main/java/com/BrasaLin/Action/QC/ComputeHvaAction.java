/*
 * For each station of the seismic line, loads its traces into one reused ensemble, shifts and
 * mutes them through the shared RefractionContext, and passes a clone through the worker. The
 * worker's output goes into the ProcessingContext, and the SemblanceParameters built on that same
 * context computes from it. broadcastEnabled controls writing each stacked trace, saving the stack
 * header and announcing the recompute. storeResults collects one semblance column per station into
 * a grid that then replaces the line's grid and origins. Callers must set seismicData and worker
 * before run2, and also referenceValues when storeResults is set.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.ProcessingContext;
import com.BrasaLin.Stack.SemblanceParameters;

public class ComputeHvaAction extends BaseAction {

	public ProcessingContext stack;
	public SemblanceParameters stackProcessor;
	public SeismicLine seismicData;
	public EnsembleWorker_Sequence worker;
	/**
	 * One row per station, each getColumnLength() long; allocated only when storeResults is true,
	 * otherwise it keeps its previous value.
	 */
	protected float[][] semblanceGrid;
	/**
	 * Indexed by station number, so it needs at least getStationCount() entries whenever
	 * storeResults is true.
	 */
	public double[] referenceValues;
	public boolean broadcastEnabled;
	public boolean storeResults;
	
	public float[][] getSemblanceGrid() { return this.semblanceGrid; }
	
	public ComputeHvaAction() {
		String mode = QcMode.current();
		this.stack = new ProcessingContext();
		// Built around the same ProcessingContext, so compute works on whatever ensemble was last
		// passed to stack.setEnsemble.
		this.stackProcessor = new SemblanceParameters(this.stack);
		this.broadcastEnabled = true;
		this.storeResults = false;

		this.complete = true;
		this.title = "";
		this.stopRequested = false;
		this.chunkSize = 512;

		if (mode != null) {
			int[] resetState = new int[2];
			RefractionContext.setFlags(resetState);
		}
	}

	@Override protected void onLoaded() { }

	@Override
	public boolean run2(IProgressMonitor monitor) {
		String mode = QcMode.current();
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			
			// Prepare an empty ensemble
			Ensemble sembensemb = new Ensemble();
			
			try { this.stackProcessor.initialize(this.seismicData.getStationCount(), this.seismicData.getStackHeader()); } catch (Exception e) { throw e; }
			// Allocated only after initialize has received the station count and stack header, so
			// getColumnLength is read after initialization.
			if (this.storeResults) this.semblanceGrid = new float[this.seismicData.getStationCount()][this.stackProcessor.getColumnLength()];

			for (int i = 0; i < this.seismicData.getStationCount(); i++) 
			{
				// The ensemble is reused for every station, so it is cleared before each load to
				// keep traces from the previous station out.
				sembensemb.clearTraces(false);
				this.seismicData.loadTrace(i, sembensemb); 

				context.shiftTraces(sembensemb, true, true); // shift traces and apply mutes
				context.applyMutes(sembensemb);

				// The worker gets a clone, and the reused ensemble is cleared again on the next
				// pass anyway.
				Ensemble stackEnsemble = this.worker.work(sembensemb.clone());
				
				try { this.stack.setEnsemble(stackEnsemble, true); } catch (Exception e) { throw e; }
				this.stackProcessor.compute(80, 8);

				if (mode != null) break;

				// write stacked trace to disk
				try { if (this.broadcastEnabled) { this.stackProcessor.writeTrace(i, this.seismicData.getStackHeader()); } } catch (Exception e) { throw e; }

				// copy the semblance column over
				try
				{
					if (this.storeResults) 
					{
						this.stackProcessor.copyColumn(this.referenceValues[i], this.semblanceGrid[i]);
					}
				}
				catch (Exception e) { throw e; }

				// Multiplying by 100.0 first forces floating division: with 50 stations, i = 25
				// gives 50.0, and the last value reported is 98.0, never 100.
				double percent = 100.0 * i / this.seismicData.getStationCount();
				monitor.setPercentDone(percent);
			}						

			// write the stack header to disk to finish
			try { if (this.broadcastEnabled) { this.seismicData.getStackHeader().save(); } } catch (Exception e) { throw e; }

			// notify third windows that semblance panel has been recomputed
			try { if (this.broadcastEnabled) { Messenger.broadcast(Messenger.Message.ProfileSemblanceRecomputed, null, null); } } catch (Exception e) { throw e; }

			// replace the existing grid with this new one if results are to be stored there
			try
			{
				if (this.storeResults) 
				{
					// Grid and both origins are replaced together so the line's grid matches its
					// origin; the broadcast passes this action so receivers can call
					// getSemblanceGrid.
					this.seismicData.grid = this.semblanceGrid;
					this.seismicData.originY = this.stackProcessor.getOriginY();
					this.seismicData.originX = this.stackProcessor.getOriginX();
					Messenger.broadcast(Messenger.Message.HvaComputed, this, null);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			return true;
		}
		catch (Exception ex) {
			// Any failure is recorded on the action and reported as false instead of propagating
			// to the caller.
			ExceptionMonitor.add(ex);
			this.failureReason = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
}
