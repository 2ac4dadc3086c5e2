package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Tools.ColorStyles;
import com.BrasaLin.Tools.StrokeStyles;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Renders a stack of layers onto a cached BufferedImage. If invalidate() is called, or a 
 * layer's state changes, or the view changes, then the image is redrawn and cached. 
 * Otherwise, the cached image is returned.
 *
 */
public class PlotRenderer
{
	/** The image to be displayed */
	protected BufferedImage image = null;
	
	/** The layers to be drawn */
	protected ArrayList<PendingPaint> layers = new ArrayList<PendingPaint>();
	
	/** True if the last render() call redrew the image */
	public boolean rendering = false;	
	
	/** The X axis range that covers all layers */
	protected Range_Double xRange = new Range_Double();
	
	/** The Y axis range that covers all layers */
	protected Range_Double yRange = new Range_Double();
	
	/** The data range over all layers */
	protected Range_Double dataRange = new Range_Double();
	
	/** True if the cached image is out of date */
	protected boolean stale = false;
	
	/** Last rendering context */
	protected PaintContext context = new PaintContext();
	
	/** Last drawn viewX */
	protected double lastViewX = 0.0;
	
	/** Last drawn viewY */
	protected double lastViewY = 0.0;
	
	/** Last drawn zoom */
	protected double lastZoomX = 0.0;
	
	/** Last drawn zoom */
	protected double lastZoomY = 0.0;
	
	/** True to print debugging information */
	protected boolean debug = false;
	
	/** True to paint additional passes for each layer depth */
	public boolean multiPass = false;
	
	/**
	 * Constructor
	 *
	 * @param data Source of the view size, position and zoom
	 * @param colors Color mapping object for converting data values to colors
	 */
	public PlotRenderer(LayerRegistry data, ColorMap colors)
	{
		try
		{
			context.layerRegistry = data;
			context.colorMap = colors;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}//end constructor
	
//	===== Setup =====
	
	/**
	 * @param painter Sets the contained color mapper
	 */
	public void setPainter(ColorMap painter)
	{
		try
		{
			context.colorMap = painter;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}//end setPainter()
	
	/**
	 * Loops through all layers and updates the cumulative range of data contained. Call
	 * after any change in data.			
	 */
	public void updateRanges()
	{
		try
		{
			xRange.clearRange();
			yRange.clearRange();
			dataRange.clearRange();
			for(PendingPaint layer: layers)
			{
				layer.painter.updateXYRange(xRange,yRange,layer.settings);	
				layer.painter.updateDataRange(dataRange,layer.settings);
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}//end updateRanges()
	
	/**
	 * Loops through all layers and updates the cumulative value range of data contained.
	 */
	public void updateValueRange()
	{
		try
		{
			dataRange.clearRange();
			for(PendingPaint layer: layers)
			{
				layer.painter.updateDataRange(dataRange,layer.settings);
			}
			
		}
		catch( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}//end updateValueRange
	
	/**
	 * @return The X range of values contained in all layers
	 */
	public Range_Double getXRange()
	{
		return xRange;
	}//end getXRange()
	
	/**
	 * @return The Y range of values contained in all layers
	 */
	public Range_Double getYRange()
	{
		return yRange;
	}//end getYRange()
	
	/**
	 * @return The data range of values contained in all layers
	 */
	public Range_Double getDataRange()
	{
		return dataRange;
	}//end getDataRange()
	
	/**
	 * @return The set of layers that this object renders
	 */
	public ArrayList<PendingPaint> getLayers()
	{
		return layers;
	}//end getLayers()
	
//	===== Runtime =====
	
	/**
	 * Sets the cached image as stale, forcing a redraw on the next render call	
	 */
	public void invalidate()
	{
		if(debug)
			System.out.println( String.format(debugMessages[0]) );
		stale = true;
	}//end invalidate
	
	/**
	 * @return The redrawn or cached image, or null on error.
	 */
	public BufferedImage render()
	{
		try
		{
			if( !needsRedraw() )
			{
				if(debug)
					System.out.println( String.format(debugMessages[4]) );
				rendering = false;
				return image;
			}
			
			if(debug)
				System.out.println( String.format(debugMessages[2]) );
			
			rendering = true;			
			
			int width = image.getWidth();
			int height = image.getHeight();
			
			context.graphics = image.createGraphics();
			
			context.graphics.setColor(ColorStyles.backgroundColor);
			context.graphics.fillRect(0,0,width,height);
			context.graphics.setStroke( StrokeStyles.thinStroke );
			
			if( !context.layerRegistry.isReady() )
			{
				context.graphics = null;
				return image;
			}
			
			context.colorMap.resetRange();
			updateValueRange();
			if( dataRange.rangeValid() )
				context.colorMap.setRange(dataRange.rangeMin(), dataRange.rangeMax());
			
			//Paint all layers in depth=0 mode
			context.labelPlacer.reset();
			context.pass = 0; //depth
			for(PendingPaint layer: layers)
			{
				layer.painter.paint(context, layer.settings ); //Depth 0
			}
			
			//Multi pass
			if(multiPass)
			{
				//Grab recursion depth
				int maxDepth = 0;
				for(PendingPaint layer: layers)
				{
					int depth = layer.painter.getDepth(layer.settings);
					maxDepth = Math.max(maxDepth, depth);
				}
				
				//Loop through subsequent passes
				for(int pass=1; pass<=maxDepth; pass++)
				{
					context.pass = pass;
					for(PendingPaint layer: layers)
					{
						layer.painter.paint(context, layer.settings );
					}	
				}
				
			}//end multipass
			
			//Post-paint cleanup
			lastZoomY = context.layerRegistry.getZoomY();
			lastZoomX = context.layerRegistry.getZoomX();
			lastViewX = context.layerRegistry.getViewX();
			lastViewY = context.layerRegistry.getViewY();
			
			context.graphics = null; //Release the image graphics
			stale = false;
			
			return image;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}//end render()
	
	/**
	 * @return True if the image size changed, a layer asks for a redraw, the view has changed,
	 * or someone has called invalidate() on us
	 */
	protected boolean needsRedraw()
	{
		try
		{
			//Check image size
			int width = context.layerRegistry.getWidth();
			int height = context.layerRegistry.getHeight();
			width = Math.max(width,20);
			height = Math.max(height,20);
			if(image==null) 
			{
				image = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
				return true;
			}
			if(image.getWidth()!=width || image.getHeight()!=height) 
			{
				image = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
				return true;
			}
			
			//Check for any forced redraw
			for(PendingPaint layer: layers)
			{
				if( layer.painter.isDirty(layer.settings) )
				{
					if(debug)
						System.out.println(debugMessages[1]+layer.painter.getClass().getName());
					return true;
				}
			}
			
			/* Check view change */	
			double viewDx = Math.abs( lastViewX - context.layerRegistry.getViewX() ) +
							Math.abs( lastViewY - context.layerRegistry.getViewY() );
			double zoomDz = Math.abs( lastZoomX - context.layerRegistry.getZoomX() ) +						
							Math.abs( lastZoomY - context.layerRegistry.getZoomY() );
			
			//Compare against small tolerances
			double viewTol = 1e-6 * context.layerRegistry.getViewScale();
			double zoomTol = 1e-6 * context.layerRegistry.getZoomScale();		
			if( viewDx>viewTol ) return true;
			if( zoomDz>zoomTol ) return true;
			
			if(debug)
				System.out.println( debugMessages[3]+Boolean.toString(stale) );
			
			return stale;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}//end needsRedraw()
	
	//##################################################################################################################
	private static final String[] debugMessages;
	static
	{
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = "".length();
		char partLength = '\u0012';
		int pos = -1;
		if (encoded.isEmpty()) { debugMessages = decoded; } else
		outer: while(true)
		{
			int key = 36;
			pos++;
			String part = encoded.substring(pos, pos + partLength);
			int mode = -1;
			while(true)
			{
				char[] chars = part.toCharArray();
				for(int index=0; index<chars.length; index++)
				{
					int mask;
					switch(index % 7)
					{
						case 0: mask = 66; break;
						case 1: mask = 117; break;
						case 2: mask = 8; break;
						case 3: mask = 46; break;
						case 4: mask = 122; break;
						case 5: mask = 126; break;
						default: mask = 71; break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch(mode)
				{
					case 0:
						decoded[count++] = value;
						if( (pos += partLength) < length )
						{
							partLength = encoded.charAt(pos);
							break;
						}
						debugMessages = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if( (pos += partLength) < length )
						{
							partLength = encoded.charAt(pos);
							continue outer;
						}
						encoded = "";
						length = "".length();
						partLength = '\u0013';
						pos = -1;
						break;
				}
				key = 94;
				pos++;
				part = encoded.substring(pos, pos + partLength);
				mode = 0;
			}
		}
	}
}//end PlotRenderer
