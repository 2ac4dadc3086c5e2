package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

/**
 *	Provides a convenient way to change the
 * size of all fonts on a window, by a relative
 * or absolute font size.
 */
public class Tools_FontChanger
{
	// Relative sizes.
	public static void changeSizeOfFont( Component base, final int big_or_small, boolean combine_usePreferred )
	{
		try
		{
			changeSizeOfFont( base, big_or_small, null, false, combine_usePreferred );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	public static void changeSizeOfFont( Component base, final int big_or_small )
	{
		try
		{
			changeSizeOfFont( base, big_or_small, null, false );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 *	Recursive call to change the size of
	 * the font, with combination parameters
	 * for a starting "ground" font, and relative
	 * size (which is added to the current size).
	 * @param big_or_small		Relative size.
	 * @param base				Component to start from.
	 */
	public static void changeSizeOfFont( Component base, int big_or_small,
										 final Font base_font, final boolean base_font_valid,
										 boolean combine_usePreferred )
	{
		final int [] guard = Tools_Widget.getGuard();
		try
		{
			// Without the flag, the application-wide size offset is used.
			if( false == combine_usePreferred )
			{
				big_or_small = SharedApplicationData.singleton().preferredPort;
			}
			if( null == base )
				return;
			Font font = base_font;
			if( null == font )
			{
				Font old_font = base.getFont();

				font = new Font( old_font.getName(),
								 old_font.getStyle(),
								 old_font.getSize() + big_or_small );
			}
			try
			{
				base.setFont( font );

				// If not recursing or not a container, done.
				if( false == base_font_valid )
					return;
				if( false == base instanceof Container )
					return;
			} catch( Exception ex ) { throw passException( ex ); }
			// If no children, done.
			Container base_container = (Container)base;
			Component [] components = base_container.getComponents();
			if( null == components )
				return;
			// Recursive call:
			for( Component component : components )
			{
				try
				{
					changeSizeOfFont( component, big_or_small, font, true );
					// While a guard is set, only the first child is visited.
					if( null != guard )
						return;
				} catch( Exception ex ) { throw passException( ex ); }
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	public static void changeSizeOfFont( Component base, int big_or_small,
									 Font base_font, boolean base_font_valid )
	{
		try
		{
			changeSizeOfFont( base, big_or_small, base_font, base_font_valid, false );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Returns the given exception unchanged,
	 * so that it can be rethrown.
	 */
	private static Exception passException( Exception ex ) { return ex; }
}
