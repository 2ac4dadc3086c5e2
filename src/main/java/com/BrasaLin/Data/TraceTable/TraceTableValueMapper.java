package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

public class TraceTableValueMapper extends TraceTableScanner {
    protected boolean hasScaledMap = false;
    protected double scale;
    protected HashMap_Integers<ScaledPointBuffer> scaledPointMap;
    protected boolean usesLocalKey = false,
                      usesExternalKey = false,
                      usesPointKey = false;
	protected int columnIndex;
	protected DataType columnType;
	public boolean enabled = true;
	protected HashMap_Integers<PointBuffer> pointMap;
	protected HashMap_Integers<IntFloatBuffer> floatMap;
	protected int keyColumnIndex = -9999,
				  localKeyColumnIndex = -9999,
				  externalKeyColumnIndex = -9999;
	protected int deviationCount = 0;
	private static final String[] columnNames;
	static {
		// decode the packed string table, chunk by chunk
		String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		int xorKey = 115;
		boolean secondPart = false;
		while (!packed.isEmpty()) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for(int k = 0; k < chars.length; k++) {
				int mask;
				switch( k % 7 ) {
					case 0:
						mask = 127;
						break;
					case 1:
						mask = 27;
						break;
					case 2:
						mask = 95;
						break;
					case 3:
						mask = 26;
						break;
					case 4:
						mask = 8;
						break;
					case 5:
						mask = 113;
						break;
					default:
						mask = 41;
						break;
				}
				chars[k] = (char) (chars[k] ^ (xorKey ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if( (position += chunkLength) < packedLength ) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if( secondPart )
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u000b';
			position = -1;
			xorKey = 56;
			secondPart = true;
		}
		columnNames = decoded;
	}
	public TraceTableValueMapper(ITraceTableScannerMonitor monitor, double scale, ITraceTable table, HashMap_Integers<ScaledPointBuffer> pointMap, String columnName) {
		try {
			this.hasScaledMap = true;
			this.monitor = monitor;
			this.scale = scale;
			this.scaledPointMap = pointMap;
			this.columnIndex = table.column_indexOfColumn(columnName);
			this.columnType = table.column_type(this.columnIndex);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public TraceTableValueMapper(ITraceTableScannerMonitor monitor, ITraceTable table, HashMap_Integers<IntFloatBuffer> floatMap, String columnName, boolean external) {
		try {
			if(external)
				this.usesExternalKey = true;
			else
				this.usesLocalKey = true;
			this.monitor = monitor;
			this.floatMap = floatMap;
			this.columnIndex = table.column_indexOfColumn(columnName);
			this.columnType = table.column_type(this.columnIndex);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public TraceTableValueMapper(ITraceTableScannerMonitor monitor, ITraceTable table, HashMap_Integers<PointBuffer> pointMap, String columnName) {
		try {
			this.usesPointKey = true;
			this.monitor = monitor;
			this.pointMap = pointMap;
			this.columnIndex = table.column_indexOfColumn(columnName);
			this.columnType = table.column_type(this.columnIndex);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			}
	}
	@Override
	public void processRow() throws Exception {
		try {
			int valueInColumn = this.traceTable.getInt(this.row, this.columnIndex);
			// a disabled mapper still processes rows flagged as errors (below -800)
			if( valueInColumn < -800 || this.enabled ) {
				IntFloatBuffer floatBuffer = null;
				// assign values
				if( this.usesExternalKey ) {
					if( this.keyColumnIndex < 0 ) {
						this.keyColumnIndex = this.shotTable.column_indexOfColumn( TraceTableValueMapper.columnNames[3] );
					}
					 if( this.externalKeyColumnIndex < 0 ) {
						this.externalKeyColumnIndex = this.receiverTable.column_indexOfColumn( TraceTableValueMapper.columnNames[2] );
					}
					// get the shot id and the index of the receiver
					int shotID = this.shotTable.getInt(this.shotRow, this.keyColumnIndex);
					int externalKey = this.receiverTable.getInt(this.receiverRow, this.externalKeyColumnIndex);
					if( this.floatMap.containsKey(shotID) == false ) {
						return;
					}
					// get container for shot id, and see if it contains trace data for receiver index
					floatBuffer = this.floatMap.get(shotID);
					if( floatBuffer.find(externalKey) ) {
						if( this.columnType == DataType.Float ) {
							this.traceTable.putFloat(this.row, this.columnIndex, floatBuffer.lastValue);
						}
						else if( this.columnType == DataType.Int ) {
							this.traceTable.putInt(this.row, this.columnIndex, (int)floatBuffer.lastValue);
						}
					}
				}
				if( this.usesLocalKey ) {
					if( this.keyColumnIndex < 0 ) {
						this.keyColumnIndex = this.shotTable.column_indexOfColumn( TraceTableValueMapper.columnNames[0] );
					}
					 if( this.localKeyColumnIndex < 0 ) {
						this.localKeyColumnIndex = this.traceTable.column_indexOfColumn( TraceTableValueMapper.columnNames[1] );
					}
					// get the shot id and the index of the receiver
					int shotID = this.shotTable.getInt(this.shotRow, this.keyColumnIndex);
					int localKey = this.traceTable.getInt(this.row, this.localKeyColumnIndex);
					if( this.floatMap.containsKey(shotID) == false ) {
						return;
					}
					// get container for shot id, and see if it contains trace data for receiver index
					floatBuffer = this.floatMap.get(shotID);
					if( floatBuffer.find(localKey) ) {
						if( this.columnType == DataType.Float ) {
							if( Math.abs(floatBuffer.lastValue - this.amplitude) > 2.0f )
								this.deviationCount++;
							this.traceTable.putFloat(this.row, this.columnIndex, floatBuffer.lastValue);
						}
						else if( this.columnType == DataType.Int ) {
							if( Math.abs(floatBuffer.lastValue - this.amplitude) > 2.0f )
								this.deviationCount++;
							this.traceTable.putInt(this.row, this.columnIndex,  (int)floatBuffer.lastValue);
						}
					}
				}
				if( this.hasScaledMap ) {
						int key1 = (int) (0.5 + (this.scale * this.sourceX)),
							key2 = (int) (0.5 + (this.scale * this.sourceY));
						int key3 = (int) (0.5 + (this.scale * this.recX)),
							key4 = (int) (0.5 + (this.scale * this.recY));;
						if( this.scaledPointMap.containsKey(key1, key2) ) {
							ScaledPointBuffer pointbuffer = this.scaledPointMap.get(key1, key2);
							// if the container contains a value for the reciver point
							if( pointbuffer.find(key3, key4) ) {
								if( this.columnType == DataType.Float ) {
									// only count deviations for values greater than one
									if( pointbuffer.lastValue > 1 ) {
										if( Math.abs(pointbuffer.lastValue - this.amplitude) > 2.0f )
											this.deviationCount++;
									}
									this.traceTable.putFloat(this.row, this.columnIndex, pointbuffer.lastValue);
								}
								else if( this.columnType == DataType.Int ) {
									// only count deviations for values greater than one
									if( pointbuffer.lastValue > 1 ) {
										if( Math.abs(pointbuffer.lastValue - this.amplitude) > 2.0f )
											this.deviationCount++;
									}
									this.traceTable.putInt(this.row, this.columnIndex, (int)pointbuffer.lastValue);
								}
							}
						}
				}
				if( this.usesPointKey ) {
						if( this.pointMap.containsKey(this.gain, this.offset) ) {
							PointBuffer pointbuffer = this.pointMap.get(this.gain, this.offset);
							// if the container contains a value for the reciver point
							if( pointbuffer.find(this.line, this.point) ) {
								if( this.columnType == DataType.Float ) {
									// only count deviations for values greater than one
									if( pointbuffer.lastValue > 1 ) {
										if( Math.abs(pointbuffer.lastValue - this.amplitude) > 2.0f )
											this.deviationCount++;
									}
									this.traceTable.putFloat(this.row, this.columnIndex, pointbuffer.lastValue);
								}
								else if( this.columnType == DataType.Int ) {
									// only count deviations for values greater than one
									if( pointbuffer.lastValue > 1 ) {
										if( Math.abs(pointbuffer.lastValue - this.amplitude) > 2.0f )
											this.deviationCount++;
									}
									this.traceTable.putInt(this.row, this.columnIndex,  (int)pointbuffer.lastValue);
								}
							}
						}
				}
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	@Override
	public void onComplete() throws Exception {
	} 

		public static class IntFloatBuffer {
			public int capacity = 0;
			public int[] keys;
			public float[] values;
			public int size = 0;
			public int columnIndex;
			public float lastValue;
			public IntFloatBuffer(int columnIndex) {
				this.columnIndex = columnIndex;
			}
			public void reset() {
				this.size = 0;
				this.keys = new int[this.capacity];
				this.values = new float[this.capacity];
			}
			public boolean find(int key) {
				int found = 0;
				for(int i = 0; i < this.size && found == 0; i++) {
					if( key == this.keys[i] ) {
						found = 1;
						this.lastValue = this.values[i];
					}
				}
				return found == 1;
			}
			public void add(int key, float value) {
				try {
					if( this.size >= this.capacity )
						return;
					this.keys[this.size] = key;
					this.values[this.size] = value;
					this.size++;
				}
				catch( Exception e ) {
					ExceptionMonitor.add(e);
				}
			}
		}
		public static class PointBuffer {
			public int capacity = 0;
			public int[] rows;
			public int[] cols;
			public float[] values;
			public int size = 0;
			public int rowIndex,
								 colIndex;
			public float lastValue;
			public PointBuffer(int rowIndex, int columnIndex) {
				this.rowIndex = rowIndex;
				this.colIndex = columnIndex;
			}
			public void reset() {
				this.size = 0;
				this.rows = new int[this.capacity];
				this.cols = new int[this.capacity];
				this.values = new float[this.capacity];
			}
			public boolean find(int row, int col) {
				int found = 0;
				for(int i = 0; i < this.size && found == 0; i++) {
					if( row == this.rows[i] && col == this.cols[i] ) {
						found = 1;
						this.lastValue = this.values[i];
					}
				}
				return found == 1;
			}
			public void add(int row, int col, float value) {
				try {
					if( this.size >= this.capacity )
						return;
					this.rows[this.size] = row;
					this.cols[this.size] = col;
					this.values[this.size] = value;
					this.size++;
				}
				catch( Exception e ) {
					ExceptionMonitor.add(e);
				}
			}
		}
		public static class ScaledPointBuffer {
			public int capacity = 0;
			public int[] rows;
			public int[] cols;
			public float[] values;
			public int size = 0;
			public int rowIndex,
								 colIndex;
			public float lastValue;
			public ScaledPointBuffer(int rowIndex, int columnIndex) {
				this.rowIndex = rowIndex;
				this.colIndex = columnIndex;
			}
			public void reset() {
				this.size = 0;
				this.rows = new int[this.capacity];
				this.cols = new int[this.capacity];
				this.values = new float[this.capacity];
			}
			public boolean find(int row, int col) {
				int found = 0;
				for(int i = 0; i < this.size && found == 0; i++) {
					if( row == this.rows[i] && col == this.cols[i] ) {
						found = 1;
						this.lastValue = this.values[i];
					}
				}
				return found == 1;
			}
			public void add(int row, int col, float value) {
				try {
					if( this.size >= this.capacity )
						return;
					this.rows[this.size] = row;
					this.cols[this.size] = col;
					this.values[this.size] = value;
					this.size++;
				}
				catch( Exception e ) {
					ExceptionMonitor.add(e);
				}
			}
		}
}
