/*
 * Draws one filled circle per trace of an ensemble. Each circle sits at two numeric header values,
 * looked up by dictionary and entry name and mapped to pixels through the layer registry's linear
 * scale and offset. All the work happens in paint, and only in pass 1. Nothing is drawn when there
 * is no ensemble or either lookup is missing, and an exception, which goes to ExceptionMonitor,
 * can leave the drawing partial. The layer never reports itself dirty and adds nothing to the axis
 * or data ranges.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

public class EnsembleMarkerPaintable implements Paintable
	{
	/**
	 * Must be assigned before painting; while it is null, paint returns at once.
	 */
	public Ensemble ensemble = null;
	/**
	 * Dictionary and entry pairs naming the header values used as each marker's x and y; paint
	 * checks that both exist before drawing anything.
	 */
	public String xDictionary,yDictionary,xEntry,yEntry;
	/**
	 * Diameter in pixels; paint clamps it into 3..21 and writes the clamped value back into this
	 * field.
	 */
	public int markerSize;
	public boolean highlighted;
	public Color markerColor;
	public Color secondaryColor;
	public boolean enabled;
	public boolean debug;
	public boolean showHiddenTraces;
	private static final String[] STRINGS;

	//	Decodes the encoded string table, which is stored in two parts
	static
		{
		final String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 69;
		int seed = 29;
		boolean lastPart = false;
		int pos = -1;
		while (!data.isEmpty())
			{
			pos++;
			final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for(int k=0; k<chars.length; k++)
				{
				int mask;
				switch (k % 7)
					{
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 76;
						break;
					case 2:
						mask = 12;
						break;
					case 3:
						mask = 58;
						break;
					case 4:
						mask = 30;
						break;
					case 5:
						mask = 27;
						break;
					default:
						mask = 114;
						break;
					}
				chars[k] = (char)(chars[k] ^ (seed ^ mask));
				}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength)
				{
				chunkLength = data.charAt(pos);
				continue;
				}
			if (lastPart) break;
			lastPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 4;
			seed = 13;
			pos = -1;
			}
		STRINGS = decoded;
		}
	
	
	public EnsembleMarkerPaintable()
		{
		this.xDictionary = STRINGS[5];
		this.yDictionary = STRINGS[3];
		this.xEntry = STRINGS[2];
		this.yEntry = STRINGS[4];
		this.markerSize = 7;
		this.highlighted = false;
		// Black at alpha 128 of 255, so overlapping markers stay partly see-through.
		this.markerColor = new Color(0,0,0,128);
		this.secondaryColor = Color.MAGENTA;
		this.enabled = false;
		this.debug = false;
		this.showHiddenTraces = false;
		}

	@Override
	public boolean isDirty(int layerIndex)
		{
		return false;
		}

	@Override
	public int getDepth(int layerIndex)
		{
		return 1;
		}

	@Override
	public void paint(PaintContext pc, int layerIndex)
		{
		try
			{
			if (this.ensemble == null)
				{
				if (this.debug) System.out.println(STRINGS[0]);
				return;
				}
			// The null check above runs on every pass, so its debug message may print several
			// times per repaint, while drawing happens only in pass 1.
			if (pc.pass!=1) return;
			if (this.debug) System.out.println(STRINGS[1]);
			
			final ColorMap colorMap = pc.colorMap;
			final LayerRegistry layers = pc.layerRegistry;
			final Graphics2D g = pc.graphics;
			
			final double xMul = layers.getXScale();
			final double xAdd = layers.getXOffset();
			final double yMul = layers.getYScale();
			final double yAdd = layers.getYOffset();
			
			// Clamping turns 1 into 3 and 40 into 21. With 7 the half size is 3, so the oval
			// starts 3 pixels left of and above the mapped point and spans 7, which centres it.
			this.markerSize = Math.max(this.markerSize, 3);
			this.markerSize = Math.min(this.markerSize, 21);
			final int markerSizeHalf = this.markerSize/2;
			
			if (!this.ensemble.dictionary().containsEntry(this.xDictionary, this.xEntry)) return;
			if (!this.ensemble.dictionary().containsEntry(this.yDictionary, this.yEntry)) return;
			g.setColor(this.markerColor);
			final int xIndex = this.ensemble.dictionary().getEntryIndex(this.xDictionary, this.xEntry);
			final int yIndex = this.ensemble.dictionary().getEntryIndex(this.yDictionary, this.yEntry);
			
			for(int i=0; i<this.ensemble.traceCount(); i++)
				{
				final EnsembleTrace et = this.ensemble.trace(i);
				// Hidden traces are skipped unless showHiddenTraces is set.
				if (!et.paintInfo.visible && !this.showHiddenTraces) continue;
				final double x = et.header().getDouble(xIndex);
				final double y = et.header().getDouble(yIndex);
				// Linear map from data to pixels, truncated toward zero by the cast: x 10 with
				// scale 2 and offset 5 gives 25.
				final int xi = (int)(xMul * x + xAdd);
				final int yi = (int)(yMul * y + yAdd);
				g.fillOval(xi-markerSizeHalf,yi-markerSizeHalf,markerSize,markerSize);
				}
			}
		catch(final Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	@Override
	public void updateXYRange(Range_Double xRange, Range_Double yRange, int layerIndex)
		{
			
		}

	@Override
	public void prepare(PaintContext pc)
		{
		}

	@Override
	public void updateDataRange(Range_Double r, int axis)
		{
		}
	}
