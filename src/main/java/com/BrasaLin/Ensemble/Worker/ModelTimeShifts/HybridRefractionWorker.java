/*
 * Passes each ensemble to the shared refraction context's hybrid header and gives the user four
 * option check boxes. The constructor takes its labels from a static string table, which the
 * static initializer decodes before any instance exists. editorWidget builds the check boxes once
 * and registers this worker as their listener. Each click then runs actionPerformed, which copies
 * the box states into parameters and broadcasts a change. work reads four boolean parameters, each
 * defaulting to true, and hands them with the ensemble to HybridGliHeader.apply. The ensemble is
 * kept as the one output that outputName, outputValid and output report.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.HybridGLI.HybridGliHeader;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class HybridRefractionWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	public HybridRefractionWorker()
	{
		try
		{
			// Every label is an entry of the strings table, which is already filled when a
			// constructor runs. A failure is logged with ExceptionMonitor and not thrown, so
			// construction always completes.
			description       = strings[ 4 ];
			
			//*************************************************************************
			//	Each worker can define its name.
			//*************************************************************************
			
			name        = strings[ 13 ];
			
			category         = strings[ 10 ];
			enabled       = true;
			configurable       = true;
		}
 catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Returns a fixed entry of the static table, so every instance reports the same ID.
	 */
	public String uniqueID()
	{
		return strings[ 16 ];
	}
	
	/**
	 * All four check boxes call this. The parameters are refreshed before the broadcast so that
	 * listeners reacting to it read the new selections.
	 */
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			//*************************************/
			//	Get any data the user has changed.
			this.getParametersFromWidget();
			
			//*************************************/
			//  Tell that we've changed.
			broadcast( this, strings[ 2 ] );
		}
 catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Has no body; the check boxes built here report through actionPerformed.
	 */
	public void handleParameterWidgetChanged( Object source )
	{
		
	}
	
	public void getParametersFromWidget()
	{
		try
		{
			// The check boxes exist only after editorWidget has run, so returning here avoids
			// reading null fields and leaves the stored parameters unchanged.
			if ( this.widget == null )
			{
				return;
			}
			
			//*************************************/
			//  Get the values of parameters
			parameters.bool_put( strings[ 20 ], this.firstCheckBox.isSelected() );
			// Each box writes its own key; in field order first, second, third and fourth map to
			// entries 20, 19, 12 and 7.
			parameters.bool_put( strings[ 12 ], this.thirdCheckBox.isSelected() );
			parameters.bool_put( strings[ 19 ], this.secondCheckBox.isSelected() );
			parameters.bool_put( strings[ 7 ], this.fourthCheckBox.isSelected() );

		}
 catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//*********************
	//**	Override EnsembleWorker base class to handle parameter widget.
	//*********************
	
	/** Override this to return true if you need an editor widget. */
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	/** Returns a widget for user-based interaction with this Worker. */
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// The widget is built once and cached, so check boxes are created and listeners
			// attached only on the first call; later calls return the same component.
			if ( this.widget == null )
			{
				//-------------------------------------------------
				//	Create a vertical layout.
				//-------------------------------------------------
				
				this.widget = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );

				JLabel label = new JLabel( strings[ 14 ] );
				this.widget.addComponent( label, 0 );
				this.widget.createGapLabel( 15 );

				label = new JLabel( strings[ 8 ] );
				this.widget.addComponent( label, 0 );
				this.widget.createGapLabel( 15 );
				
				// Initial selections come from the stored parameters with true as the default, so
				// the boxes of a worker with no stored values start ticked.
				boolean secondCBool = parameters.bool_get( strings[ 19 ], true );
				boolean thirdCBool = parameters.bool_get( strings[ 12 ], true );
				boolean firstCBool = parameters.bool_get( strings[ 20 ], true );
				boolean fourthCBool = parameters.bool_get( strings[ 7 ], true );
				
				firstCheckBox = new JCheckBox( strings[ 9 ] );
				secondCheckBox = new JCheckBox( strings[ 1 ] );
				thirdCheckBox = new JCheckBox( strings[ 17 ] );
				fourthCheckBox = new JCheckBox( strings[ 6 ] );
				
				firstCheckBox.setSelected( firstCBool );
				secondCheckBox.setSelected( secondCBool );
				fourthCheckBox.setSelected( fourthCBool );
				thirdCheckBox.setSelected( thirdCBool );
				
				this.widget.addComponent( firstCheckBox, 0 );
				this.widget.addComponent( secondCheckBox, 0 );
				this.widget.addComponent( thirdCheckBox, 0 );
				this.widget.addComponent( fourthCheckBox, 0 );
				
				// All four boxes share this listener, so any click re-reads every box in
				// getParametersFromWidget.
				firstCheckBox.addActionListener( this );
				secondCheckBox.addActionListener( this );
				fourthCheckBox.addActionListener( this );
				thirdCheckBox.addActionListener( this );
				
				this.widget.addStretch( 10 );
			}
			return this.widget;
		}
 catch ( Exception e )
		{
			// Logged and then rethrown unchanged so the caller still sees the failure.
			ExceptionMonitor.add( e );
			throw e;
		}
	}
	
	@Override
	protected void work( Ensemble ens ) throws Exception
	{
		try
		{
			ensemble = ens;
			// The ensemble is stored before this check, so when the context is not ready it is
			// returned from output(0) without being passed to apply.
			if ( RefractionContext.getInstance().isReady() == false )  return;
			
			boolean ex, dg, bnr, gfb;

			// Each flag falls back to true when its parameter has no stored value.
			ex     = parameters.bool_get( strings[ 5 ], true );
			dg  = parameters.bool_get( strings[ 15 ], true );
			bnr  = parameters.bool_get( strings[ 0 ], true );
			gfb  = parameters.bool_get( strings[ 11 ], true );
			
			HybridGliHeader hybrid = RefractionContext.getInstance().getHybridGliHeader();
		
			hybrid.apply( ens, ex, dg, bnr, gfb );
		}
 catch ( Exception e )
		{
			// Failures are not propagated; the worker is marked invalid and keeps the exception
			// message instead.
			ExceptionMonitor.add( e );
			valid = false;
			errorMessage = e.getMessage();
		}
	}
	
	//*********************************************************************
	//********************
	//**	Override	the EnsembleWorker base class.
	//********************
	//*********************************************************************
	public String outputName( int index ) throws Exception
	{
		try
		{
			// Only index 0 has its own name; any other index leaves the switch and gets the
			// fallback entry below.
			switch ( index )
			{
				case 0:
					return strings[ 18 ];
				
			}
		}
 catch ( Exception e )
		{
			throw wrapException( e );
		}
		
		return strings[ 3 ];
	}
	
	public boolean outputValid( int index ) throws Exception
	{
		try
		{
			// For index 0, a null ensemble falls through to default and yields false; every other
			// index is false.
			switch ( index )
			{
				case 0:
					if ( ensemble != null ) return true;
					
				default:
					return false;
			}
		}
 catch ( Exception e )
		{
			throw wrapException( e );
		}
	}
	
	public int outputCount()
	{
		return 1;
	}
	
	public Ensemble output( int index ) throws Exception
	{
		try
		{
			// Index 0 gives the ensemble last passed to work, or null before work has run; other
			// indexes reach the null below.
			switch ( index )
			{
				case 0:
					return ensemble;
				
			}
		}
 catch ( Exception e )
		{
			throw wrapException( e );
		}
		
		return null;
	}
	
	public void reloadEditorWidgetFromParams()
	{
		
	}
	
	//****************
	//**	private utility method that passes exceptions through unchanged.
	//****************
	private static Exception wrapException( Exception e )
	{
		// Returns e itself, so callers rethrow the original exception with its own stack trace.
		return e;
	}
	
	/**
	 * Set at the start of each work call and returned as output 0.
	 */
	protected Ensemble          ensemble                 = null;
	protected float[]    values                   = null;
	
	/**
	 * Filled once by the static initializer and shared by all instances; labels and parameter keys
	 * are read from it by index.
	 */
	private static final String[]        strings;
	
	static
	{
		// The 21 slots are pre-filled so that an index no segment reaches holds a String, not
		// null. The second segment starts at the count the first one returns.
		String[] decoded = new String[ 21 ];
		java.util.Arrays.fill(decoded, "");
		int count = decodeSegment( decoded, 0, "", 11, 12 );
		decodeSegment( decoded, count, "", 15, 101 );
		strings = decoded;
	}
	
	//****************
	//**	Decodes a run of length-prefixed strings into the target array.
	//****************
	private static int decodeSegment( String[] target, int count, String data, int firstLength, int key )
	{
		// pos starts at -1 so that the pre-increment lands on 0. The first run's length is
		// firstLength, and each later run's length is the char just after the previous run, which
		// the increment then skips. Example: with firstLength 3, chars 0 to 2 form one entry and
		// char 3 gives the next length.
		int length = firstLength;
		int pos = -1;
		// Empty data adds nothing and returns count unchanged.
		if (data.isEmpty()) return count;
		while ( true )
		{
			pos++;
			target[ count++ ] = decodeString( data.substring( pos, pos + length ), key );
			pos += length;
			if ( pos >= data.length() ) return count;
			length = data.charAt( pos );
		}
	}
	
	private static String decodeString( String text, int key )
	{
		// Each char is XORed with key XOR a mask chosen by its position modulo 7, so the pattern
		// repeats every seven chars. XOR undoes itself, so applying the same routine twice
		// restores the input.
		char[] chars = text.toCharArray();
		for ( int k = 0; k < chars.length; k++ )
		{
			int mask;
			switch ( k % 7 )
			{
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 115;
					break;
				case 2:
					mask = 125;
					break;
				case 3:
					mask = 88;
					break;
				case 4:
					mask = 82;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 76;
					break;
			}
			chars[ k ] = (char) ( chars[ k ] ^ ( key ^ mask ) );
		}
		// Interning makes equal entries share one String instance.
		return new String( chars ).intern();
	}
	
	/**
	 * Created by the first editorWidget call; getParametersFromWidget checks it for null.
	 */
	protected LinearLayoutWidget    widget;
	/** Option check boxes; this worker listens to each of them. */
	protected JCheckBox                                  firstCheckBox, secondCheckBox, thirdCheckBox, fourthCheckBox;
	
}
