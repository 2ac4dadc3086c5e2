package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A simple shade-based color palette.
 *
 */
public class ColorPalette
{
	/** Blue shade levels */
	protected Color[] blueShades;
	
	/** Red shade levels */
	protected Color[] redShades;
	
	/** Bounds of the shades[] indices */
	protected int maxIndex;
	
	/** Data value range that the shade map covers */
	protected float scale;
	
	/** Conversion from data value to shade array index */
	protected float scaleFactor;
	
	/** The default color palette */
	protected static ColorPalette defaultMap = null;
	
	/** The greyscale color palette */
	protected static ColorPalette greyMap = null;
	
	/**
	 * ** Static **
	 * @return A shared instance of a default color palette
	 */
	public static ColorPalette getDefault() 
	{
		try 
		{
			if(defaultMap == null)
			{
				defaultMap = new ColorPalette();
			}
			return defaultMap;
		} 
		catch(Exception ex) 
		{
			ex.printStackTrace();
			return null;
		}
	}//end getDefault()
	
	/**
	 * @return A shared instance of a greyscale color palette
	 */
	public static ColorPalette getGrey() 
	{
		try 
		{
			if(greyMap == null)
			{
				greyMap = new ColorPalette();
				greyMap.initGreyscale();
			}
			return greyMap;
		} 
		catch(Exception ex) 
		{
			ex.printStackTrace();
			return null;
		}
	}//end getGrey()
	
	/**
	 * Constructor (default)
	 */
	public ColorPalette()
	{
		scale = 1.0f;
		try
		{
			//Blue plot color mappings
			int nShades = 52;
			blueShades = new Color[nShades];
			redShades = new Color[nShades];
			for(int i=0; i<nShades; i++)
			{
				int x = 255-5*i;
				blueShades[i] = new Color(x,x,255);
				redShades[i] = new Color(255,x,x);
			}
			
			maxIndex = blueShades.length-1;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end constructor 
	
	/**
	 * Replaces the shades with greyscale levels
	 */
	public void initGreyscale()
	{
		try
		{
			int nShades = 127;
			blueShades = new Color[nShades];
			redShades = new Color[nShades];
			for(int i=0; i<nShades; i++)
			{
				int grey = nShades-i;
				blueShades[i] = new Color(grey,grey,grey);
				redShades[i] = new Color(255-grey,255-grey,255-grey);
			}
			
			maxIndex = blueShades.length-1;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end initGreyscale
	
	/**
	 * @param value Maximum data value that the color mapping covers
	 */
	public void setScale(float value) 
	{
		try
		{
			scale = Math.max(value,1e-20f);
			scaleFactor = redShades.length/scale;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end setScale
	
	/**
	 * Sets the color of the specified graphics context to the appropriate data value color
	 *
	 * @param graphics The graphics context to modify
	 * @param value The data value that determines the color
	 */
	public void applyColor(Graphics2D graphics, float value) 
	{
		try
		{
			if(value>=0) 
			{
				int colorIndex = (int)(value*scaleFactor);
				colorIndex = Math.min(colorIndex,maxIndex);
				colorIndex = Math.max(colorIndex,0);
				graphics.setColor(blueShades[colorIndex]);
				return;
			}
			//Negative
			value = -value;
			int colorIndex = (int)(value*scaleFactor);
			colorIndex = Math.min(colorIndex,maxIndex);
			colorIndex = Math.max(colorIndex,0);
			graphics.setColor(redShades[colorIndex]);			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end applyColor()
}//end ColorPalette
