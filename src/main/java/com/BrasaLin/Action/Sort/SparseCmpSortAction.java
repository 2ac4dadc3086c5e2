/*
 * Bins every trace row of the current trace table into sparse CMP gathers. run2 sets up the gather
 * manager with the width, bin size and offset range, reads the table 1000 rows at a time into one
 * reused ensemble, and appends each block. It then closes appending and processing, and saves the
 * current section only when the run was not cancelled.
 */
package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;

public class SparseCmpSortAction extends BaseAction
{
	public double gatherWidth = 5000.0;
	public double binSize = 200.0;
	public double minOffset = 0.0;
	public double maxOffset = 20000.0;
	
	private final static String[] strings;
	static
	{
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 14;
		int pos = -1;
		int key = 45;
		int[] mask = {72, 68, 1, 102, 19, 66, 59};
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
			break;
		}
		strings = decoded;
	}
	
	public SparseCmpSortAction()
	{
		complete = true;
		title = strings[1];
		stopRequested = false;
		chunkSize = 512;
	}
	@Override
	protected void onLoaded() {}
	@Override
	public boolean run2(IProgressMonitor progressMonitor)
	{
		try
		{
			// Keeps the offset window at least 1000 wide; for example, minOffset 0 and maxOffset
			// 500 give maxOffset 1000.
			maxOffset = Math.max(maxOffset, minOffset + 1000.0);
			Ensemble ensemble = new Ensemble();
			long traceNumber = 0;
			RefractionContext rc = RefractionContext.getInstance();
			ITraceTable tt = rc.getTraceTableWrapper().traceTable();
			long n = tt.rowCount();
			SparseCmpGatherManager gm = rc.getSparseCmpGatherManager();
			gm.prepare(gatherWidth, binSize);
			gm.minOffset = minOffset;
			gm.maxOffset = maxOffset;
			rc.beginProcessing();
			
			while (!cancelled && traceNumber < n)
			{
				// Progress is set before each block is read, so for n = 2500 the blocks at 0, 1000
				// and 2000 report 0, 40 and 80 percent.
				percentDone = 100.0 * (double)traceNumber / (double)n;
				progressMonitor.setPercentDone(percentDone);
				progressMonitor.setMessage_Level1(String.format(strings[0], traceNumber, n));
				rc.readEnsemble(ensemble, traceNumber, 1000, true);
				
				gm.append(ensemble);
				
				traceNumber += 1000;
			}
			// Also runs when n is 0 or the loop was cancelled, so the manager is always finalized
			// once appending begins.
			gm.finishAppending();
			rc.endProcessing();
			
			if (cancelled) return true;
			
			tt.saveCurrentSection();

			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			// Ends processing on the failure path too, so an exception thrown after
			// beginProcessing does not leave processing open.
			RefractionContext.getInstance().endProcessing();
			return false;
		}
	}
}
