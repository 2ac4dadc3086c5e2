package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class EnsembleExportAction extends BaseAction {

	public String columnName = "";
	public String outputPath = "";

	protected String rowFormat = strings4[3];
	protected String traceFormat = strings4[14];
	protected String lineFormat = strings4[9];
	protected String missingTraceText = "";

	private static final String[] strings4;

	public EnsembleExportAction() {
		this.complete = true;
		this.title = strings4[28];
		this.stopRequested = false;
		this.chunkSize = 512;
	}

	protected BufferedWriter createWriterWithHeader() {

		try {
			Date date = new Date();
			String dateString = date.toString();
			String traceHeader = String.format(strings4[29], this.columnName);
			BufferedWriter bw = new BufferedWriter(new FileWriter(this.outputPath));
			bw.write(strings4[16]);
			bw.newLine();
			bw.write(strings4[17]);
			bw.newLine();
			bw.write(strings4[22] + dateString);
			bw.newLine();
			bw.write("");
			bw.newLine();
			bw.write(strings4[21]);
			bw.newLine();
			bw.write(strings4[32]);
			bw.newLine();
			bw.write("");
			bw.newLine();
			bw.write("");
			bw.newLine();
			bw.write(strings4[5]);
			bw.newLine();
			bw.write(strings4[2]);
			bw.newLine();
			bw.write(strings4[11]);
			bw.newLine();
			bw.write("");
			bw.newLine();
			bw.write(strings4[26]);
			bw.newLine();
			bw.write(traceHeader);
			bw.newLine();
			bw.write("");
			bw.newLine();
			bw.write(strings4[20]);
			bw.newLine();
			return bw;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	@Override
	protected void onLoaded() {
	}

	@Override
	public boolean run2(IProgressMonitor progressMonitor) {

		RefractionContext[] contexts = TraceTableTextExport.getProjects();

		try {
			String tableName = strings4[15];
			RefractionContext ctx = RefractionContext.getInstance();
			if (!ctx.getTraceTableWrapper().traceTable().column_exists(strings4[25])) {
				this.failed = true;
				this.failureReason = strings4[6];
				return false;
			}
			if (!ctx.getTraceTableWrapper().traceTable().column_exists(this.columnName)) {
				this.failed = true;
				this.failureReason = strings4[4];
				return false;
			}
			int columnIndex = ctx.getTraceTableWrapper().traceTable().column_indexOfColumn(this.columnName);
			DataType columnType = ctx.getTraceTableWrapper().traceTable().column_type(columnIndex);
			boolean columnIsInt = (columnType == DataType.Int || columnType == DataType.Short);

			int startTrace = ctx.getParameters().int_get(strings4[12], -99999);
			int endTrace = ctx.getParameters().int_get(strings4[7], -99999);
			if (startTrace >= endTrace) {
				this.failed = true;
				this.failureReason = strings4[1];
				return false;
			}

			Table_Abstract spTbl = ctx.getJdbcDatabase().queryTable(tableName, strings4[19], 2000000);

			int colIndex_xLabel = spTbl.column_indexOfColumn(strings4[13]);
			int colIndex_yLabel = spTbl.column_indexOfColumn(strings4[8]);
			int colIndex_zLabel = spTbl.column_indexOfColumn(strings4[27]);
			int colIndex_ensembleLabel = spTbl.column_indexOfColumn(strings4[18]);

			Ensemble ensemble = new Ensemble();
			BufferedWriter bw = this.createWriterWithHeader();
			for (int i = 0; i < spTbl.row_count(); i = i + 1) {

				int xLabel = spTbl.getInt(i, colIndex_xLabel);
				int yLabel = spTbl.getInt(i, colIndex_yLabel);
				int zLabel = spTbl.getInt(i, colIndex_zLabel);
				int ensembleIndex = spTbl.getInt(i, colIndex_ensembleLabel);

				ensemble.clearTraces(false);
				ctx.getTraceTableWrapper().populateEnsemble(ensemble, strings4[30], ensembleIndex, ensembleIndex);
				HashMap_Integer spToTraceMap = new HashMap_Integer();
				int spEntry = ensemble.dictionary().getEntryIndex(strings4[10], strings4[31]);
				int valueEntry = ensemble.dictionary().getEntryIndex(strings4[0], this.columnName);

				int skipEntryIndex = -9999;
				boolean hasSkip = ensemble.dictionary().containsEntry(strings4[0], strings4[23]);
				if (hasSkip) {
					skipEntryIndex = ensemble.dictionary().getEntryIndex(strings4[0], strings4[24]);
				}

				bw.write(String.format(this.rowFormat, yLabel, xLabel));
				bw.newLine();
				for (int j = 0; j < ensemble.traceCount(); j = j + 1) {
					int sp = ensemble.trace(j).header().getInt(spEntry);
					spToTraceMap.put(sp, j);
				}

				for (int sp = startTrace; sp <= endTrace; sp = sp + 1) {

					boolean isPopulated = spToTraceMap.containsKey(sp);
					boolean wrote = false;
					if (isPopulated) {

						boolean skipTrace = false;
						int traceIndex = spToTraceMap.get(sp);
						EnsembleTrace trace = ensemble.trace(traceIndex);
						if (skipEntryIndex >= 0) {
							skipTrace = trace.header().getBool(skipEntryIndex);
						}

						if (!skipTrace) {
							int value = ensemble.trace(traceIndex).header().getInt(valueEntry);
							if (value > -9998) {
								bw.write(String.format(this.traceFormat, Integer.toString(value)));
								bw.newLine();
								wrote = true;
							}
						}
					}

					if (!wrote) {
						bw.write(String.format(this.missingTraceText));
						bw.newLine();
					}
				}

				progressMonitor.setPercentDone(100.0 * i / spTbl.row_count());
			}

			bw.close();

			return true;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.failureReason = ex.getMessage();
			this.failed = true;
			return false;
		}
	}

	// Decodes the string table used by this action.
	static {
		String[] decoded = new String[33];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0005';
		int position = -1;
		if (packed.isEmpty()) strings4 = decoded; else
		outer: while (true) {
			int key = 28;
			position++;
			String part = packed.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 108;
						break;
					case 1:
						mask = 8;
						break;
					case 2:
						mask = 112;
						break;
					case 3:
						mask = 39;
						break;
					case 4:
						mask = 103;
						break;
					case 5:
						mask = 119;
						break;
					default:
						mask = 100;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((position += partLength) < packedLength) {
						partLength = packed.charAt(position);
						break;
					}
					strings4 = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((position += partLength) < packedLength) {
						partLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					partLength = '\u0007';
					position = -1;
					break;
				}
				key = 43;
				position++;
				part = packed.substring(position, position + partLength);
				stage = 0;
			}
		}
	}

	private static Exception rethrowable(Exception paramException) {
		return paramException;
	}
}
