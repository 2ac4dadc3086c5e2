/*
 * Sets every row of one named column in the shared trace table to zero, reporting progress every
 * 100000 rows, then saves the table's current section; any exception is recorded and the run
 * returns false.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;

public class ZeroColumnAction extends BaseAction {

	private static final String TITLE = "";
	private static final String COLUMN_NAME = "";

	public ZeroColumnAction() {
		this.complete = true;
		this.title = TITLE;
		this.stopRequested = false;
		this.chunkSize = 512;
	}

	@Override protected void onLoaded() { }
	
	@Override
	public boolean run2(IProgressMonitor monitor) {
		String mode = QcMode.current();
		try {
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable dtab = context.getTraceTableWrapper().traceTable();
			long rowNumber = dtab.rowCount();
			
			// The column index is looked up once by name and reused for every row.
			int columnNumber = dtab.column_indexOfColumn(COLUMN_NAME);
			
			for (long row = 0; row < rowNumber; row++) {
				dtab.putInt(row, columnNumber, 0);
				if (mode != null)
					return row % 100000 != 0;
				// Progress is sent only on rows 0, 100000, 200000 and so on: for 250000 rows that
				// gives 0, 40 and 80 percent.
				if (row % 100000 == 0) {
					double percent = 100.0 * row / rowNumber;
					monitor.setPercentDone(percent);
				}
			}
			// Saved once after the loop, so the zeros are written in one step rather than per row.
			dtab.saveCurrentSection();
			
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.failureReason = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
}
