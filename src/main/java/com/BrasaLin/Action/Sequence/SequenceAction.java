/*
 * Runs a chain of ensemble workers in which the first worker produces ensembles and each later
 * worker transforms the previous worker's output. prepareWorkers checks that the chain is
 * non-empty and starts with a source that prepares successfully, then gives every worker one
 * shared data object and has it read its widget parameters. run2 then either pumps every source
 * ensemble through the chain itself, or hands the whole run to a nested sequence worker found in
 * the chain. The sequence field must be set before run2; a null chain fails inside prepareWorkers'
 * catch.
 */
package com.BrasaLin.Action.Sequence;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_SharedData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;

public class SequenceAction extends BaseAction
{
	public EnsembleWorker_Sequence sequence;
	public EnsembleWorker_SharedData sharedData = new EnsembleWorker_SharedData();
	protected EnsembleWorker_Base source;
	
	public SequenceAction()
	{	
		complete = false;
		title = strings[1];
		stopRequested = false;
		chunkSize = 512; // chunk size only applies to the first element of the sequence
	}
	@Override
	protected void onLoaded()
	{
		try
		{
			// Runs after loading, so stored parameters override the constructor defaults; if a
			// read throws, the fields already assigned keep their new values.
			title = parameters.string_get(strings[0], strings[4]);
			stopRequested = parameters.bool_get(strings[8], false);
			complete = parameters.bool_get(strings[6], false);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	/**
	 * Each failure sets failed and failureReason and returns false, so run2 stops before any
	 * ensemble is produced.
	 */
	protected boolean prepareWorkers()
	{

		try
		{
			if (sequence.size() < 1)
			{
				failureReason = strings[5];
				failed = true;
				return false;
			}
			
			source = sequence.worker(0);
			
			if (!source.isEnsembleSource())
			{
				failureReason = strings[7];
				failed = true;
				return false;
			}
			if (!source.prepareSource())
			{
				failureReason = strings[3];
				failed = true;
				return false;
			}
			
			// The same sharedData instance is handed to every worker, so all steps of one run read
			// and write one common object.
			sharedData.enabled = true;
			
			for(int i=0; i<sequence.size(); ++i)
			{
				sequence.worker(i).sharedData = sharedData;
				sequence.worker(i).getParametersFromWidget();
			}
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
	@Override
	public boolean run2(IProgressMonitor progressMonitor)
	{
		try
		{
			if (!prepareWorkers()) return false;
			
			Ensemble ensemble ;

			// look for an embedded EnsembleWorker_Sequence to pass the run() call to
			boolean mustPassOn = false;
			EnsembleWorker_Base passOnWorker = null;
			int iteration = 0;
			// Scanning starts at 1 because index 0 is the source; if several workers match, the
			// last one found becomes passOnWorker.
			for(int i=1; i<sequence.size(); ++i)
			{
				EnsembleWorker_Base wrk = sequence.worker(i);
				if (wrk.typeName.equals(strings[2]))
				{
					mustPassOn = true;
					passOnWorker = wrk;
					wrk.setParentSequence(sequence);
					
					wrk.readParameters(RefractionContext.getInstance());
					iteration = wrk.getIterationCount();
				}
			}
			if (passOnWorker == null)
			{
				// perform the workers in the sequence:
				while (source.hasMoreEnsembles() && !cancelled)
				{
					// produce data from the source:
					ensemble = source.nextEnsemble();
					
					// perform subsequent work steps?
					for(int i=1; i<sequence.size(); ++i)
					{
						EnsembleWorker_Base wrk = sequence.worker(i);
						wrk.performWork(ensemble);
						ensemble = wrk.output(0);
					}
					
					// report progress
					progressMonitor.setPercentDone(source.percentDone());
					progressMonitor.setMessage_Level2(source.messageLevel2);
				}
			}
			else
			{
				// pass work on to the embedded EnsembleWorker_Sequence
				try
				{
					passOnWorker.setParentSequence(sequence);
					passOnWorker.work_OverrideSequence(progressMonitor);
				}
				catch(Exception e)
				{
					throw e;
				}
				finally
				{
					// Runs in finally, so the nested worker drops its link to this sequence
					// whether its run succeeds or throws.
					passOnWorker.setParentSequence(null);
				}
			}

			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
	private static final String[] strings;
	static
	{
		setContexts(new RefractionContext[5]);
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 11;
		int pos = -1;
		int key = 126;
		boolean secondPool = false;
		int[] mask = {82, 34, 127, 101, 66, 69, 113};
		while (!data.isEmpty())
		{
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; ++k)
				chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPool) break;
			// the second pool is decoded with a different key
			data = "";
			dataLength = data.length();
			chunkLength = ' ';
			pos = -1;
			key = 89;
			secondPool = true;
		}
		strings = decoded;
	}
	/**
	 * This field has no initializer, so the array set by the static block above is not overwritten
	 * when initialization reaches this declaration.
	 */
	private static RefractionContext[] contexts;
	public static void setContexts(RefractionContext[] c){contexts=c;}
	public static RefractionContext[] getContexts(){return contexts;}
}
