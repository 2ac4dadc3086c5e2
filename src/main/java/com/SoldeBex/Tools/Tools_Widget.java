package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;

import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 *	Implements various tools for all Swing
 * components (Widgets).
 */
public class Tools_Widget
{
	public static void setCursor( final int wait_or_default )
	{
		try
		{
			final JFrame frame =
				SharedApplicationData.singleton().appFrame();
			if( null == frame )
				return;
			frame.setCursor( Cursor.getPredefinedCursor( wait_or_default ) );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	public static void setEnabled( Component base, boolean enabled, boolean recursive )
	{
		final int [] guard = getGuard();
		try
		{
			if( null == base )
				return;
			try
			{
				base.setEnabled( enabled );

				// Done?
				if( false == recursive )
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
					setEnabled( component, enabled, true );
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

	/**
	 *	Changes the background colour of the
	 * given object, and children if required.
	 * @param recursive	If we should go all the
	 *	way down the hierachy.
	 */
	public static void changeBackground( Component base, Color background, boolean recursive )
	{
		final int [] guard = getGuard();
		try
		{
			if( null == base )
				return;
			try
			{
				base.setBackground( background );
				// Done?
				if( false == recursive )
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
					changeBackground( component, background, true );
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

	/**
	 * Allows for a default value to be
	 * used in case of null/error.
	 */
	public static int extractInteger( String source, int default_value, int min, int max )
	{
		try
		{
			int extracted = Integer.parseInt(source);

			// Constraint.
			if (extracted > max)
				extracted = max;
            else if (extracted < min)
				extracted = min;

			return extracted;
		}
		catch( Exception ex )
		{
			return default_value;
		}
	}
	/**
	 * Reads an integer from the widget, writing
	 * the clamped or default value back into it.
	 */
	public static int extractInteger( JTextField widget, int default_value, int min, int max )
	{
		try
		{
			String source = widget.getText();
			int extracted = Integer.parseInt(source);

			// Constraint.
			if( extracted > max )
			{
				// Allows user to see the change?
				widget.setText( Integer.toString(max) );
				return max;
			}
			else if( extracted < min )
			{
				widget.setText( Integer.toString(min) );
				return min;
			}
			return extracted;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			try { widget.setText( Integer.toString( default_value ) ); } catch( Exception ex2 ) {}

			return default_value;
		}
	}
	// Double version.
	public static double extractDouble( JTextField widget, double default_value, double min, double max )
	{
		try
		{
			String source = widget.getText();
			double extracted = Double.parseDouble(source);

			// Constraint.
			if( extracted > max )
			{
				// Allows user to see the change?
				widget.setText( Double.toString(max) );
				return max;
			}
			else if( extracted < min )
			{
				widget.setText( Double.toString(min) );
				return min;
			}
			return extracted;
		}
		catch( Exception ex )
		{
			try { widget.setText( Double.toString( default_value ) ); } catch( Exception ex2 ) {}

			return default_value;
		}
	}
	public static double extractDouble( String source, double default_value, double min, double max )
	{
		try
		{
			double extracted = Double.parseDouble(source);

			// Constraint.
			if( extracted > max )
				extracted = max;
            else if (extracted < min)
				extracted = min;

			return extracted;
		}
		catch( Exception ex )
		{
			return default_value;
		}
	}

	public static void setGuard( int [] GUARD_VALUE ) { GUARD = GUARD_VALUE; }
	public static int [] getGuard() { return GUARD; }

	// When set, recursive walks stop after the first child.
	private static int [] GUARD;
	static
	{
		if( null != getGuard() )
			setGuard( new int [4] );
	}

	/**
	 * Returns the given exception unchanged,
	 * so that it can be rethrown.
	 */
	private static Exception passException( Exception ex ) { return ex; }
}
