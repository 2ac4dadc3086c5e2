package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Tracks placed rectangles so that new ones are only accepted if they do not overlap them
 *
 */
public class LabelPlacer
{
	/** The boxes to consider already occupied */
	protected ArrayList<Rectangle2D.Float> boxes = new ArrayList<Rectangle2D.Float>();
	
	/** Number of allocated boxes. <= boxes.size() */
	protected int count = 0;
	
	/** Candidate bounding box, used to prevent memory allocation */
	protected Rectangle2D.Float candidate = new Rectangle2D.Float();
	
	/** Padding to apply to real detection boxes. Ensures that text does not overlap */ 
	public float padding = 6.0F;
	
	/**
	 * @param x X coordinate in which to place the label
	 * @param y Y coordinate in which to place the label
	 * @param width Width of the label
	 * @param height Height of the label
	 *
	 * @return True if the specified label's axis-aligned bounding box will not occlude any previous bounding boxes
	 */
	public boolean tryPlace(float x, float y, float width, float height)
	{
		try
		{
			candidate.x = x;
			candidate.y = y;
			candidate.width = width;
			candidate.height = height;
			
			for(int i=0; i<count; i++)
			{
				Rectangle2D.Float box = boxes.get(i);
				if( box.intersects(candidate) )
					return false;
			}//end loop
			
			//Place the bounding box in the "official" set
			Rectangle2D.Float box = null;
			if( count < boxes.size() )
			{
				//Grab a pre-allocated box
				box = boxes.get(count);
				count++;
			}
			else
			{
				//Allocate a new box
				box = new Rectangle2D.Float();
				boxes.add(box);
				count = boxes.size();
			}
			
			//Set the box coordinates, including a padding offset
			box.x = x-padding;
			box.y = y-padding;
			box.width = width+2*padding;
			box.height = height+2*padding;
			
			return true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}//end tryPlace()
	
	/**
	 * Removes all boxes that are inserted. Does not discard the allocated objects stored by boxes
	 */
	public void reset()
	{
		try
		{
			count = 0;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end reset
}//end LabelPlacer
