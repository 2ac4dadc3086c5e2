package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class SampleStore implements Paintable {

	public RefractionCurve getSelected() {
		return selected;
		}

	public SampleStore(String path) {
		
		try {
			this.path = path;
			if (!Tools_FileSystem.exists_file(path))
				return;
			RandomAccessFile raf = new RandomAccessFile(path, SampleStore.keys[0]);
			int version = raf.readInt();
			if (version == 1000) {
				int size = raf.readInt();
				for (int i = 0; i < size; i++)
					entries.add(new RefractionCurve(raf));
				raf.close();
				}
			else {
				raf.close();
				throw new Exception(SampleStore.keys[1]);
				}
			}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		}
	
	public void reset() {	
		try {
			entries.clear();
			selected = null;
			save();
			}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		}
	
	public void save() {
	
		try {
			RandomAccessFile raf = new RandomAccessFile(path, SampleStore.keys[2]);
			int marker = 1000;
			raf.writeInt(marker);
			if (marker == 1000) {
				int nSamples = entries.size();
				raf.writeInt(nSamples);
				for (RefractionCurve sample : entries)
					sample.writeTo(raf);
				raf.close();
				}
			else
				raf.close();
			}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		}
	
	public void selectAt(double offset, double thickness, double focalLength, double tolerance) {

		try {
			pruneWeak();
			double dsq = 1000 * 1000;
			int at = -9999;
			for (int i = 0; i < entries.size(); i++) {
				RefractionCurve sample = entries.get(i);
				double deltaOffset = offset - sample.initialOffset;
				double deltaThickness = thickness - sample.lensThickness;
				double dist = Math.sqrt(deltaOffset * deltaOffset + deltaThickness * deltaThickness);
				if (dist < tolerance && dist < dsq){
					dsq = dist;
					at = i;
					}
				}
			if (at >= 0)
				selected = entries.get(at);
			else {
				selected =  new RefractionCurve();
				selected.initialOffset = offset;
				selected.lensThickness = thickness;
				selected.focalLength = focalLength;
				entries.add(selected);
			
				}
			}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		}
	
	public void pruneWeak() {
		try {
			selected = null;
			for (int i = entries.size() - 1; i >= 0; i--){
				RefractionCurve sample = entries.get(i);
				if (sample.getPointCount() < 2)
					entries.remove(i);
				}
			}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		}

	public void clearEntries() {
		try {
			selected = null;
			entries.clear();
			}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		}

	@Override
	public boolean isDirty(int layer) { return false;	}

	@Override
	public int getDepth(int layer) { return 0; }

	@Override
	public void paint(PaintContext context, int layer) {
		
		try {
		
			if (context.pass != 0)
				return;
		
			ColorMap colors = context.colorMap;
			LayerRegistry scale = context.layerRegistry;
			Graphics2D g = context.graphics;
			g.setStroke(stroke);
	
			double xScale = scale.getXScale();
			double xBase = scale.getXOffset();
			double yScale = scale.getYScale();
			double yBase = scale.getYOffset();
	
			int size = 15;
			int offset = size / 2;
			
			g.setColor(Color.GREEN);
			for (RefractionCurve sample : entries) {
				int sx = (int)(xScale * sample.initialOffset + xBase);
				int sy = (int)(yScale * sample.lensThickness + yBase);
				g.fillOval(sx - offset, sy - offset, size, size);
				}

			/*
			 * Draw Selected Entry
			 */
			
			if (selected != null) {
				g.setColor(Color.RED);
				int sx = (int)(xScale * selected.initialOffset + xBase);
				int sy = (int)(yScale * selected.lensThickness + yBase);
				g.drawOval(sx - offset, sy - offset, size, size);
				}
			}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		
		}

	@Override
	public void updateXYRange(Range_Double rx, Range_Double ry, int layer) { }

	@Override
	public void updateDataRange(Range_Double range, int layer) { }

	@Override
	public void prepare(PaintContext context) { }
	
	protected ArrayList<RefractionCurve> entries = new ArrayList<RefractionCurve>();
	protected String path;
	protected RefractionCurve selected;
	public BasicStroke stroke = new BasicStroke(2.0f);
	private static final String[] keys;

	// Decodes the packed string table: each part is XOR-masked, parts are length-prefixed
	static {
		String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0002';
		int pos = -1;
		while (!packed.isEmpty()) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 38;
						break;
					case 1:
						mask = 87;
						break;
					case 2:
						mask = 31;
						break;
					case 3:
						mask = 8;
						break;
					case 4:
						mask = 105;
						break;
					case 5:
						mask = 44;
						break;
					default:
						mask = 44;
						break;
					}
				chars[i] = (char) (chars[i] ^ (76 ^ mask));
				}
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
				}
			break;
			}
		keys = decoded;
		}

	public int getLastIndex() {
		try {
			if (entries.size() > 0)
				return entries.get(0).pointCount - 1;
			}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		return 0;
		}

	}
