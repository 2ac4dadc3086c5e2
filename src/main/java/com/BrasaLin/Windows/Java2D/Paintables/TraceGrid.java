package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TraceGrid implements Paintable {

	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected String path;

	public double originX;
	public double originY;
	public int gridX;
	public int gridY;

	protected double cellSize;
	protected double radius;
	protected double radiusSquared;
	
	public boolean ready = false;

	private static final String[] STRINGS;

	// Decodes the string table used by this class
	static {
		String[] decoded = new String[14]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char partLength = '\u0005';
		int position = -1;
		int key = 57;
		boolean lastBlock = false;
		while (!data.isEmpty()) {
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 7;
						break;
					case 1:
						mask = 126;
						break;
					case 2:
						mask = 45;
						break;
					case 3:
						mask = 49;
						break;
					case 4:
						mask = 118;
						break;
					case 5:
						mask = 54;
						break;
					default:
						mask = 24;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\n';
			position = -1;
			key = 90;
			lastBlock = true;
		}
		STRINGS = decoded;
	}

	/*
	 * Constructor
	 */
	public TraceGrid(String $path) {
		try {
			path = $path;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void convertEntries() {
		try {
			entries.forEach((Entry $e) -> {
				$e.convert();
			});
			ready = hasEntries();
			System.gc();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void save() {
		try {

			RandomAccessFile file = new RandomAccessFile(path, STRINGS[13]);

			int magicNumber = 34553;
			int version = 1000;

			for (int i = entries.size() - 1; i >= 0; --i) {
				Entry e = entries.get(i);
				if (e.count < 1) {
					entries.remove(i);
				}
			}

			file.writeInt(magicNumber);
			file.writeInt(version);

			if (version == 1000) {
				int numberOfEntries = entryCount();
				file.writeInt(numberOfEntries);
				entries.forEach((Entry $e) -> {
					$e.write(file);
				});
			}

			file.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void load() {
		try {
			clearEntries();
			if (Tools_FileSystem.exists_file(path) == false) return;
			RandomAccessFile file = new RandomAccessFile(path, STRINGS[4]);
			int magicNumber = file.readInt();
			if (magicNumber != 34553) { throw new Exception(STRINGS[11]); }
			int version = file.readInt();
			if (version == 1000) {
				int numberOfEntries = file.readInt();
				for (int i = 0; i < numberOfEntries; ++i) {
					entries.add(new Entry(file));
				}
			}
			file.close();
			ready = hasEntries();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEntries() {
		return entries.size() > 0;
	}

	public int entryCount() {
		return entries.size();
	}

	public void clearAndSave() {
		try {
			clearEntries();
			save();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void clearEntries() {
		try {
			System.out.println(STRINGS[1]);
			entries.clear();
			ready = false;
			System.gc();
			System.gc();
			System.gc();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean fillEnsemble(Ensemble ensemble, int mouseX, int mouseY) {
		try {
			ensemble.clearTraces(false);

			int leastDistance = 1000000;
			
			//	Find the closest entry
			Entry closest = null;
			for(Entry entry : entries) {
				if(entry.count <= 1) continue;
				int distance = Math.abs(mouseX - entry.screenX) + Math.abs(mouseY - entry.screenY);
				if(distance < leastDistance) {
					leastDistance = distance;
					closest = entry;
				}
			}
			
			if(closest == null) return false;
			
			originX = closest.x;
			originY = closest.y;
			gridX = closest.screenX;
			gridY = closest.screenY;
			
			int c = ensemble.dictionary().addEntry(STRINGS[9], STRINGS[10], DataType.Int);
			int t = ensemble.dictionary().addEntry(STRINGS[0], STRINGS[12], DataType.Int);
			int o = ensemble.dictionary().addEntry(STRINGS[0], STRINGS[7], DataType.Float);
			int a = ensemble.dictionary().addEntry(STRINGS[0], STRINGS[8], DataType.Float);

			for (int i = 0; i < closest.count; ++i) {
				EnsembleTrace trace = ensemble.addTrace();
				trace.header().putInt(c, closest.cmps[i]);
				trace.header().putInt(t, closest.traces[i]);
				trace.header().putFloat(o, closest.srcX[i]);
				trace.header().putFloat(a, closest.srcY[i]);
			}

			RefractionContext.getInstance().showEnsemble(ensemble, true, true);

			return true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

	public void buildGrid(double $cellSize, double $radius) {
		try {
			radius = $radius;
			radiusSquared = $radius * $radius;
			cellSize = $cellSize;

			entries.clear();

			Range_Double shotRange = new Range_Double();
			Range_Double recRange = new Range_Double();

			RefractionContext.getInstance().shotTable().column_range(STRINGS[2], shotRange);
			RefractionContext.getInstance().shotTable().column_range(STRINGS[5], recRange);
			RefractionContext.getInstance().receiverTable().column_range(STRINGS[6], shotRange);
			RefractionContext.getInstance().receiverTable().column_range(STRINGS[3], recRange);

			for (double x = shotRange.rangeMin() + 0.5 * cellSize; x < shotRange.rangeMax(); x += cellSize) {
				for (double y = recRange.rangeMin() + 0.5 * cellSize; y < recRange.rangeMax(); y += cellSize) {
					Entry entry = new Entry(x, y);
					entries.add(entry);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addSample(double shot, double receiver, int cmp, int trace, float srcX, float srcY) {
		try {
			for (Entry entry : entries) {
				double dx = shot - entry.x;
				double dy = receiver - entry.y;
				if (dx * dx + dy * dy < radiusSquared) {
					int r = entry.table.row_increment();
					entry.table.putInt(r, entry.cmpColumn, cmp);
					entry.table.putInt(r, entry.traceColumn, trace);
					entry.table.putFloat(r, entry.srcXColumn, srcX);
					entry.table.putFloat(r, entry.srcYColumn, srcY);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isDirty(int id) {
		return false;
	}

	@Override
	public int getDepth(int id) {
		return 0;
	}

	@Override
	public void updateDataRange(Range_Double range, int id) {
	}

	@Override
	public void prepare(PaintContext $context) {
	}

	@Override
	public void paint(PaintContext $context, int id) {
		try {
			if ($context.pass != 0) return;

			ColorMap colorMap = $context.colorMap;
			LayerRegistry layers = $context.layerRegistry;
			Graphics2D g = $context.graphics;

			double scaleX = layers.getXScale();
			double offsetX = layers.getXOffset();
			double scaleY = layers.getYScale();
			double offsetY = layers.getYOffset();

			int size = 13;
			int hs = size / 2;

			g.setColor(Color.magenta);

			for (Entry entry : entries) {
				if (entry.count <= 0) continue;
				int x0 = (int) (scaleX * entry.x + offsetX);
				int y0 = (int) (scaleY * entry.y + offsetY);
				entry.screenX = x0;
				entry.screenY = y0;
				g.drawOval(x0 - hs, y0 - hs, size, size);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void updateXYRange(Range_Double rangeX, Range_Double rangeY, int id) {
		try {

			for (Entry entry : entries) {
				if (entry.count <= 0) continue;
				rangeX.expandRange(entry.x);
				rangeY.expandRange(entry.y);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected class Entry {

		public double x;
		public double y;

		public int screenX;
		public int screenY;

		protected Table_Abstract table = new Table_Memory();
		protected int cmpColumn;
		protected int traceColumn;
		protected int srcXColumn;
		protected int srcYColumn;

		public int count = 0;
		public int[] cmps;
		public int[] traces;
		public float[] srcX;
		public float[] srcY;

		private static final String[] ENTRY_STRINGS;

		// Decodes the string table used by this class
		static {
			String[] decoded = new String[10]; java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int dataLength = ""
					.length();
			char partLength = '\u000b';
			int position = -1;
			int key = 3;
			boolean lastBlock = false;
			while (!data.isEmpty()) {
				position++;
				char[] chars = data.substring(position, position + partLength).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					switch (i % 7) {
						case 0:
							mask = 40;
							break;
						case 1:
							mask = 19;
							break;
						case 2:
							mask = 81;
							break;
						case 3:
							mask = 71;
							break;
						case 4:
							mask = 114;
							break;
						case 5:
							mask = 91;
							break;
						default:
							mask = 48;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += partLength;
				if (position < dataLength) {
					partLength = data.charAt(position);
					continue;
				}
				if (lastBlock) {
					break;
				}
				data = "";
				dataLength = "".length();
				partLength = '\b';
				position = -1;
				key = 104;
				lastBlock = true;
			}
			ENTRY_STRINGS = decoded;
		}

		public Entry(double $shot, double $receiver) {
			try {
				table = new Table_Memory();
				x = $shot;
				y = $receiver;
				cmpColumn = table.column_append(ENTRY_STRINGS[9], DataType.Int);
				traceColumn = table.column_append(ENTRY_STRINGS[4], DataType.Int);
				srcXColumn = table.column_append(ENTRY_STRINGS[3], DataType.Float);
				srcYColumn = table.column_append(ENTRY_STRINGS[2], DataType.Float);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		public Entry(RandomAccessFile file) throws Exception {
			try {
				int id = file.readInt();
				if (id != 876332) { throw new Exception(ENTRY_STRINGS[7]); }

				int version = file.readInt();

				cmpColumn = table.column_append(ENTRY_STRINGS[6], DataType.Int);
				traceColumn = table.column_append(ENTRY_STRINGS[5], DataType.Int);
				srcXColumn = table.column_append(ENTRY_STRINGS[8], DataType.Float);
				srcYColumn = table.column_append(ENTRY_STRINGS[1], DataType.Float);

				if (version == 1000) {
					x = file.readDouble();
					y = file.readDouble();
					count = file.readInt();
					for (int t = 0; t < count; ++t) {
						int r = table.row_increment();
						table.putInt(r, cmpColumn, file.readInt());
						table.putInt(r, traceColumn, file.readInt());
						table.putFloat(r, srcXColumn, file.readFloat());
						table.putFloat(r, srcYColumn, file.readFloat());
					}
					convert();
				} else if (version == 1001) {
					table = null;
					x = file.readDouble();
					y = file.readDouble();
					count = file.readInt();
					cmps = new int[count];
					traces = new int[count];
					srcX = new float[count];
					srcY = new float[count];

					int length = 16 * count;
					ByteBuffer buffer = ByteBuffer_Shared.buffer(0, length);
					file.read(buffer.array(), 0, length);
					for (int t = 0; t < count; ++t) {
						cmps[t] = buffer.getInt();
						traces[t] = buffer.getInt();
						srcX[t] = buffer.getFloat();
						srcY[t] = buffer.getFloat();
					}
				} else throw new Exception(ENTRY_STRINGS[0]);
				
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
				throw ex;
			}

			if(RefractionContext.getFlags() != null) {
				FlowState.set(new String[5]);
			}
		}

		public void convert() {
			try {
				if (table == null) return;
				count = table.row_count();
				if (count < 0) return;
				cmps = new int[count];
				traces = new int[count];
				srcX = new float[count];
				srcY = new float[count];
				for (int i = 0; i < count; ++i) {
					cmps[i] = table.getInt(i, cmpColumn);
					traces[i] = table.getInt(i, traceColumn);
					srcX[i] = table.getFloat(i, srcXColumn);
					srcY[i] = table.getFloat(i, srcYColumn);
				}
				table = null;
			} catch (Exception $e) {
				ExceptionMonitor.add($e);
			}
		}

		public void write(RandomAccessFile file) {
			try {
				if (count < 1) return;
				int id = 876332;
				int version = 1001;
				file.writeInt(id);
				file.writeInt(version);

				if (version == 1001) {
					file.writeDouble(x);
					file.writeDouble(y);

					int length = 16 * count;
					ByteBuffer buffer = ByteBuffer_Shared.buffer(0, length);
					file.writeInt(count);
					for (int t = 0; t < count; ++t) {
						buffer.putInt(cmps[t]);
						buffer.putInt(traces[t]);
						buffer.putFloat(srcX[t]);
						buffer.putFloat(srcY[t]);
					}
					file.write(buffer.array(), 0, length);
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}

}
