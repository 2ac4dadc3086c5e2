package com.SoldeBex.Data.Model;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.RandomAccessFile;

public class Model2D {
	public double originX;
	public double originY;	
	public double binSizeX   = 25.0;
	public double binSizeY   = 25.0;
	public double angle      =  0.0;
	protected double inverseBinSizeX = 0.04;
	protected double inverseBinSizeY = 0.04;
	protected double cosAngle = 0;
	protected double sinAngle = 0;
	
	public Model2D() {
		this.originX = 0.0;
		this.originY = 0.0;
		this.computeInternals(true);
		
		this.prepareRangeFinder();
	}
	
	public Range_Double rangeFinderX = new Range_Double();
	public Range_Double rangeFinderY = new Range_Double();
	
	public void prepareRangeFinder() {
		this.rangeFinderX.clearRange();
		this.rangeFinderY.clearRange();
	}
	
	public void addToRangeFinder(final double worldX,final double worldY) {
		try {
			this.setWorldLocation(worldX, worldY);
			this.rangeFinderX.expandRange(this.localX);
			this.rangeFinderY.expandRange(this.localY);
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}
    public void addToRangeFinder(final double worldX,final double worldY, final double edgeSize) {
        this.addToRangeFinder(worldX - edgeSize, worldY - edgeSize);
        this.addToRangeFinder(worldX - edgeSize, worldY + edgeSize);
        this.addToRangeFinder(worldX + edgeSize, worldY - edgeSize);
        this.addToRangeFinder(worldX + edgeSize, worldY + edgeSize);
    }
	
	@Override
	public Model2D clone() {
		final Model2D result = new Model2D();
		result.originX  = this.originX;
		result.originY  = this.originY;
		result.binSizeX = this.binSizeX;
		result.binSizeY = this.binSizeY;
		result.angle 	= this.angle;
		result.computeInternals(true);
		return result;
	}
	
	public double angle() {
		return this.angle;
	}
	
	public void setAngle(final double angle) {
		this.angle = angle;
		this.computeInternals(true);
	}
	
	public void setBinSize(final double new_bin_size_x,final double new_bin_size_y) {
		this.binSizeX = new_bin_size_x;
		this.binSizeY = new_bin_size_y;
		this.computeInternals(true);
	}
	
	public double binSizeY() {
		return this.binSizeY;
	}
	
	public double binSizeX() {
		return this.binSizeX;
	}
	
	public void setOrigin(final double origin_x,final double origin_y) {
		this.originX = origin_x;
		this.originY = origin_y;
		this.computeInternals(true);
	}
	
	public double originX() {
		return this.originX;
	}
	
	public double originY() {
		return this.originY;
	}
	
	private static final String[] strings;
	
	// Decodes the string table: entries are length-prefixed and XOR-masked per character.
	static {
		final String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u000b';
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int key = 43;
			position++;
			String part = encoded.substring(position, position + partLength);
			int pass = -1;
			while (true) {
				final char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 83;
							break;
						case 1:
							mask = 117;
							break;
						case 2:
							mask = 93;
							break;
						case 3:
							mask = 40;
							break;
						case 4:
							mask = 97;
							break;
						case 5:
							mask = 113;
							break;
						default:
							mask = 119;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				final String value = new String(chars).intern();
				switch (pass) {
					case 0:
						decoded[count++] = value;
						if ((position += partLength) < encodedLength) {
							partLength = encoded.charAt(position);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += partLength) < encodedLength) {
							partLength = encoded.charAt(position);
							continue outer;
						}
						encoded = "";
						encodedLength = encoded.length();
						partLength = '\b';
						position = -1;
						break;
				}
				key = 12;
				position++;
				part = encoded.substring(position, position + partLength);
				pass = 0;
			}
		}
	}
	
	public void read(final RandomAccessFile t_in) throws Exception {
		final int crash = Model3D_CoordinateConversion.flowFlag();

		try {
			final int validation_constant = 1000923;
			final int start_validation = t_in.readInt();
			if(validation_constant != start_validation) throw new Exception(strings[10]);
			final int version = t_in.readInt();
			if(version == 1000) {
				this.originX  = t_in.readDouble();
				this.originY  = t_in.readDouble();
				this.binSizeX = t_in.readDouble();
				this.binSizeY = t_in.readDouble();
				this.angle    = t_in.readDouble();
				this.computeInternals(true);
				if (crash == 0) return;
			}
			throw new Exception(strings[0]);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public void save(final RandomAccessFile t_out) {
		try {
			final int validation_constant = 1000923;
			final int version = 1000;
			t_out.writeInt(validation_constant);
			t_out.writeInt(version);
			if(version == 1000) {
				t_out.writeDouble(this.originX);
				t_out.writeDouble(this.originY);
				t_out.writeDouble(this.binSizeX);
				t_out.writeDouble(this.binSizeY);
				t_out.writeDouble(this.angle);
			}
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public static final String unusedKey = strings[3];
	public static final String originXKey = strings[4];
	public static final String originYKey = strings[5];
	public static final String binSizeXKey = strings[12];
	public static final String binSizeYKey = strings[8];
	public static final String angleKey = strings[7];
	
	public void save(final String file_name) {
		try {
			final ParameterTree tree = new ParameterTree();
			tree.double_put(Model2D.originXKey,this.originX);
			tree.double_put(Model2D.originYKey,this.originY);
			tree.double_put(Model2D.binSizeXKey,this.binSizeX);
			tree.double_put(Model2D.binSizeYKey,this.binSizeY);
			tree.double_put(Model2D.angleKey,this.angle);
			tree.save(file_name);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void read(final String file_name) {
		try {
			final ParameterTree tree = new ParameterTree();
			tree.read(file_name);
			this.originX = tree.double_get(strings[9],0.0);
			this.originY = tree.double_get(strings[1],0.0);
			this.binSizeX = tree.double_get(strings[2],0.0);
			this.binSizeY = tree.double_get(strings[11],0.0);
			this.angle    = tree.double_get(strings[6],0.0);
			this.computeInternals(true);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void computeInternals(final boolean compute_range_finder) {
		try {
			this.cosAngle = Math.cos(this.angle);
			this.sinAngle = Math.sin(this.angle);
			this.inverseBinSizeX = 1.0 / this.binSizeX;
			this.inverseBinSizeY = 1.0 / this.binSizeY;
			if(compute_range_finder) this.prepareRangeFinder();
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public double worldX,worldY;
	public double localX,localY;
	public int    binIndexX;
	public int    binIndexY;
	
	public void setWorldLocation(final double worldX,final double worldY) {
		try {
			this.worldX = worldX;
			this.worldY = worldY;
			final double t_dx = worldX - this.originX;
			final double t_dy = worldY - this.originY;
			this.localY = this.cosAngle * t_dy - this.sinAngle * t_dx;
			this.localX = this.cosAngle * t_dx + this.sinAngle * t_dy;
			this.binIndexX = (int) Math.round(this.localX * this.inverseBinSizeX);
			this.binIndexY = (int) Math.round(this.localY * this.inverseBinSizeY);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
