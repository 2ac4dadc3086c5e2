package com.BrasaLin.Action.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.ModelGrid;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;

public class TomographyAction extends BaseAction
{
	private static final String[] STRINGS;

	static
	{
		// Decode the packed string table
		String[] strings = new String[2];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		while (!packed.isEmpty())
		{
			++position;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; ++k)
			{
				int key;
				switch (k % 7)
				{
					case 0:
						key = 95;
						break;
					case 1:
						key = 57;
						break;
					case 2:
						key = 63;
						break;
					case 3:
						key = 54;
						break;
					case 4:
						key = 89;
						break;
					case 5:
						key = 101;
						break;
					default:
						key = 66;
						break;
				}
				chars[k] = (char)(chars[k] ^ (89 ^ key));
			}
			strings[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		STRINGS = strings;
	}

	public String name = STRINGS[0];
	public double startAngle = 0.0;

	public boolean enabled = false;
	public double offset = 0.0;
	public int minHits = 2;
	public double coneAngle = Math.PI*0.25;
	public boolean recordTrail = false;

	public double scaleDistance = 20000.0;
	public double baseOffset = 200.0;

	public boolean verbose = false;
	public int maxIterations = 10;
	public double baseVelocity = 12000.0;
	public double minOffset = 0.0;
	public double weightDistance = 1000.0;
	public int passes = 3;
	public int mode = 1;
	public boolean useSmoothing = false;

	public boolean debug = false;

	public String title2 = "";
	public String description = "";

	public String prefix = "";
	public String suffix = "";
	public String tag = "";

	public TomographyGrid model;

	public TomographyAction()
	{
		complete = true;
		title = STRINGS[1];
		stopRequested = false;
		chunkSize = 512;
		valid = true;
		showTimer = false;
	}

	protected class TracerThread extends Thread
	{
		protected Tracer tracer;

		public TracerThread(Tracer tracer)
		{
			this.tracer = tracer;
		}

		@Override
		public void run()
		{
			try
			{
				this.tracer.traceRays();
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
	}

	protected HashMap_Integers<TomographyGrid.Cell> buildCellMap(Table_Abstract table, String columnName, HashMap_Integers<TomographyGrid.Cell> cellHits)
	{
		try
		{
			HashMap_Integers<TomographyGrid.Cell> out = new HashMap_Integers<TomographyGrid.Cell>();
			int counterColumn = table.column_indexOfColumn(columnName);

			for (TomographyGrid.Cell cell : cellHits.getValues())
			{
				cell.index = table.getInt(cell.index, counterColumn);
				cell.sum /= cell.count;
				cell.sum2 /= cell.count;
				cell.average = cell.sum;

				out.put(cell, cell.index);
			}

			return out;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	protected class Tracer
	{
		private static final String[] TRACER_STRINGS;

		static
		{
			// Decode the packed string table, which is stored in two parts
			String[] strings = new String[10];
			java.util.Arrays.fill(strings, "");
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\t';
			int position = -1;
			int seed = 35;
			boolean secondPart = false;
			while (!packed.isEmpty())
			{
				++position;
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				for (int k = 0; k < chars.length; ++k)
				{
					int key;
					switch (k % 7)
					{
						case 0:
							key = 57;
							break;
						case 1:
							key = 50;
							break;
						case 2:
							key = 96;
							break;
						case 3:
							key = 73;
							break;
						case 4:
							key = 90;
							break;
						case 5:
							key = 12;
							break;
						default:
							key = 3;
							break;
					}
					chars[k] = (char)(chars[k] ^ (seed ^ key));
				}
				strings[count++] = new String(chars).intern();
				if ((position += chunkLength) < packedLength)
				{
					chunkLength = packed.charAt(position);
					continue;
				}
				if (secondPart) break;

				packed = "";
				packedLength = "".length();
				chunkLength = '\u0007';
				position = -1;
				seed = 106;
				secondPart = true;
			}
			TRACER_STRINGS = strings;
		}

		// Temporary variables
		public int index;
		public long visits = 0;
		public TomographyGrid grid;

		// Temporary data structures
		public Table_Abstract shotTable;
		public int shotXColumn;
		public int shotYColumn;
		public int shotZColumn;
		public int shotDelayColumn = -9999;
		public Table_Abstract receiverTable;
		public int receiverXColumn;
		public int receiverYColumn;
		public int receiverZColumn;
		public long[] timeStamps;
		public short[] trailValues;
		public int[] shotIndices;
		public int[] receiverIndices;
		public float[] amplitudes;
		public ModelGrid cell;
		public int sampleCount = 0;

		public HashMap_Integers<TomographyGrid.Cell> pointHits = new HashMap_Integers<TomographyGrid.Cell>();
		public HashMap_Integers<TomographyGrid.Cell> cellHits = new HashMap_Integers<TomographyGrid.Cell>();

		// Variables used as parameters
		public int iteration;
		public int stopLevel;

		// Output variables
		public double totalDelta;
		public double meanDelta;
		public double weightSum;

		public Tracer(int index, TomographyGrid grid, int maxTraces)
		{
			try
			{
				this.index = index;
				this.grid = new TomographyGrid(grid);
				this.cell = this.grid.createModelGrid();
				int cacheSize = 100 + Math.max(maxTraces, 1000);

				this.shotIndices = new int[cacheSize];
				this.receiverIndices = new int[cacheSize];
				this.timeStamps = new long[cacheSize];
				this.trailValues = new short[cacheSize];
				this.amplitudes = new float[cacheSize];

				RefractionContext context = RefractionContext.getInstance();

				this.receiverTable = context.receiverTable();
				this.receiverXColumn = receiverTable.column_indexOfColumn(TRACER_STRINGS[4]);
				this.receiverYColumn = receiverTable.column_indexOfColumn(TRACER_STRINGS[3]);
				this.receiverZColumn = receiverTable.column_indexOfColumn(TRACER_STRINGS[9]);

				this.shotTable = context.shotTable();
				this.shotXColumn = shotTable.column_indexOfColumn(TRACER_STRINGS[8]);
				this.shotYColumn = shotTable.column_indexOfColumn(TRACER_STRINGS[1]);
				this.shotZColumn = shotTable.column_indexOfColumn(TRACER_STRINGS[0]);

				if (shotTable.column_exists(TRACER_STRINGS[7]))
				{
					shotDelayColumn = shotTable.column_indexOfColumn(TRACER_STRINGS[2]);
				}
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		public void addSample(float amplitude, int shotIndex, int receiverIndex, long timeStamp)
		{
			try
			{
				if (this.sampleCount >= this.shotIndices.length) return;

				this.timeStamps[this.sampleCount] = timeStamp;
				this.amplitudes[this.sampleCount] = amplitude;
				this.receiverIndices[this.sampleCount] = receiverIndex;
				this.shotIndices[this.sampleCount] = shotIndex;

				++this.sampleCount;
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		protected void accumulate(HashMap_Integers<TomographyGrid.Cell> cellHits, int cellIndex, float residual)
		{
			try 
			{
				if (!cellHits.containsKey(cellIndex))
				{
					TomographyGrid.Cell cell = new TomographyGrid.Cell(cellIndex);
					cellHits.put(cell, cellIndex);
				}

				TomographyGrid.Cell cell = cellHits.get(cellIndex);
				cell.add(residual);
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		public void mergeInto(HashMap_Integers<TomographyGrid.Cell> out, HashMap_Integers<TomographyGrid.Cell> in)
		{
			try 
			{
				for (TomographyGrid.Cell inCell : in.getValues())
				{
					int cellIndex = inCell.index;

					if (!out.containsKey(cellIndex))
					{
						TomographyGrid.Cell outCell = new TomographyGrid.Cell(cellIndex);
						out.put(outCell, cellIndex);
					}

					TomographyGrid.Cell outCell = out.get(cellIndex);
					outCell.count += inCell.count;
					outCell.sum2 += inCell.sum2;
					outCell.sum += inCell.sum;
				}
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		public void traceRays()
		{
			try 
			{
				this.pointHits.clear();
				this.cellHits.clear();

				System.out.println(TRACER_STRINGS[6] + this.index);

				int modelSmoothing = 3;
				if (this.iteration >= 4) modelSmoothing = 2;
				float smoothingWeight = 0.5F;
				if (this.iteration >= 4) smoothingWeight = 0.3F;
				this.meanDelta = 0.0;
				this.totalDelta = 0.0;
				this.weightSum = 1e-10;

				double maxLength = 5.0 * Math.max(this.grid.getWidth(), this.grid.getHeight());


				// =================================
				// Begin loop over each shot and receiver to do the traces
				// =================================
				for (int i=0; i < this.sampleCount && !cancelled; ++i)
				{
					++this.visits;
					int shotIndex = this.shotIndices[i];
					int receiverIndex = this.receiverIndices[i];
					float amplitude = this.amplitudes[i];

					double x1 = shotTable.getDouble(shotIndex, this.shotXColumn);
					double y1 = shotTable.getDouble(shotIndex, this.shotYColumn);
					double z1 = shotTable.getDouble(shotIndex, this.shotZColumn);

					double delay = 0.0;
					if (this.shotDelayColumn >= 0) delay = shotTable.getDouble(shotIndex, this.shotDelayColumn);

					double x2 = receiverTable.getDouble(receiverIndex, this.receiverXColumn);
					double y2 = receiverTable.getDouble(receiverIndex, this.receiverYColumn);
					double z2 = receiverTable.getDouble(receiverIndex, this.receiverZColumn);

					double dx = x1 - x2;
					double dy = y1 - y2;
					double distance = Math.sqrt(dx*dx + dy*dy + 0.01);

					// Hard-coding weight as a function of distance. Short is 100, decays as 1/x^2 and is limited below by 0.01
					double weight = weightDistance / (weightDistance + distance);
					weight = 100.0 * weight * weight;
					weight = Math.max(weight, 0.01);

					// Rays shorter than the limit are traced directly through the grid
					if (distance < maxLength)
					{
						this.grid.computeTravelTime(x1, y1, z1 - delay, x2, y2, z2);
						if (this.iteration < stopLevel)
						{
							this.grid.updateRay(amplitude, (float)weight);
						}
					}
					// Longer rays go through the cell model
					else 
					{
						this.grid.prepareGrid(this.cell, x1, y1, x2, y2);
						this.cell.setSourceDepth((float)(z1 - delay));
						this.cell.setReceiverZ((float)z2, amplitude);
						if (this.iteration < stopLevel)
						{
							if (this.cell.cellCount > 0) this.grid.updateCell(this.cell, amplitude, (float)weight, modelSmoothing, smoothingWeight);
						}
					}

					double residual = this.cell.travelTime - amplitude;
					// Do accumulations on the last cycle of this update cycle
					if (this.iteration == stopLevel)
					{
						this.accumulate(this.pointHits, shotIndex, (float)residual);
						this.accumulate(this.cellHits, receiverIndex, (float)residual);
					}

					if (recordTrail)
					{
						double val = baseOffset + 1000.0 * distance/scaleDistance + residual;
						this.trailValues[i] = (short)(int)val;
					}

					residual = Math.abs(residual);
					totalDelta += residual;
					weightSum += 1;
					meanDelta = totalDelta/weightSum;
				}
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}

			System.out.println(TRACER_STRINGS[5] + this.index);
		}
	}

	@Override
	public boolean run2(IProgressMonitor monitor)
	{
		return false;
	}
}
