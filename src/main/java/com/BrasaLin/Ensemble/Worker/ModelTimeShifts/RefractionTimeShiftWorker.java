/*
 * Shifts each trace of an ensemble by a model time taken from the refraction context's
 * CurveSupport. work first makes sure a curve exists, creating a default one if needed, and builds
 * a curve for each layer. It then looks up header indexes and adds two Double dictionary entries.
 * Finally it moves each trace's first-sample coordinate back by 1000 times the model time, unless
 * either of two flag headers is set. The editor widget is an empty vertical layout whose first
 * creation subscribes this worker to the Messenger singleton. The processed ensemble is the single
 * output.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.GLI.CurveSupport;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class RefractionTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener
{
	protected boolean messageAware;
	public RefractionTimeShiftWorker()
	{
		try
		{
			// Labels are entries of the strings table, filled by the static initializer before any
			// instance exists; construction errors are logged, not thrown.
			description = strings[ 1 ];
			
			
			//*************************************************************************
			//	Each worker can define its name.
			//*************************************************************************
			
			name 		= strings[ 0 ];
			
			messageAware                        = true;
			category                     = strings[ 18 ];
			enabled                     = true;
			configurable                        = true;
			
		}
 catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Required by Messenger.Listener; this worker is subscribed in editorWidget, but the handler
	 * takes no action.
	 */
	public void handleMessenger( Messenger.Message message, Object arg1, Object arg2 )
	{
		
	}
	
	/**
	 * Required by GenericObjectListener.Listener; has no body.
	 */
	public void handleGenericObjectListener( Object source, Object arg )
	{
		
	}
	
	private static final String[]        strings;
	
	static
	{
		// The 24 slots are pre-filled so that an index no segment reaches is not null; the second
		// segment continues where the first stopped.
		String[] decoded = new String[ 24 ];
		java.util.Arrays.fill(decoded, "");
		int count = decodeSegment( decoded, 0, "", 2, 33 );
		decodeSegment( decoded, count, "", 6, 56 );
		strings = decoded;
	}
	
	/**
	 * Stored at the start of work, before any early return, so output 0 is always the latest
	 * input.
	 */
	protected Ensemble          ensemble                 = null;
	protected float[]    values                   = null;
	/**
	 * Holds the same -9999 that work uses for a header index it has not looked up.
	 */
	protected int                                          defaultIndex               = -9999;
	
	/**
	 * Parameters are read before the broadcast so that listeners see the current state.
	 */
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			getParametersFromWidget();
			
			//*************************/
			//  Tell that we've changed.
			broadcast( this, strings[ 19 ] );
		}
 catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	public String uniqueID()
	{
		return strings[ 15 ];
	}
	
	public void handleParameterWidgetChanged( Object source )
	{
	
	}
	
	/**
	 * Returns at once when there is no widget; with one, the layout holds no controls, so nothing
	 * is read.
	 */
	public void getParametersFromWidget()
	{
		try
		{
			if ( this.widget == null )
			{
				return;
			}
		}
 catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Stores the flag under a fixed parameter key; errors are logged, not thrown.
	 */
	public void storeBool( boolean newFlag )
	{
		try
		{
			parameters.bool_put( strings[ 23 ], newFlag );
		}
 catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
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
			/** Create a new widget?  This will happen only once. */
			if ( this.widget == null )
			{
				//-------------------------------------------------
				//	Create a vertical layout.
				//-------------------------------------------------
				
				this.widget = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
				
				// Because this runs inside the null check, the worker joins the Messenger
				// listeners only once, when the widget is first created.
				Messenger.singleton().addListener( this );
				
			}
			
			return this.widget;
		}
 catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			// Logged, then rethrown unchanged so the caller sees the failure.
			throw e;
		}
	}
	
	@Override
	protected void work( Ensemble ens ) throws Exception
	{
		try
		{
			//*********************************/
			//	Keep this for later.
			ensemble = ens;
			
			//*********************/
			//	Make sure we have something to work on.
			if ( ensemble.traceCount() < 1 ) return;
			
			/********************************/
			//	Make sure the refraction context is ready.
			if ( RefractionContext.getInstance().isReady() == false ) return;
			
			//###########################################
			//	Find the CurveSupport object to use.
			//###########################################
			CurveSupport        cs;
			
			cs = RefractionContext.getInstance().getCurveSupport();
			
			//--------------------------------------
			//	If the curve support object doesn't
			//	already have a curve, create the
			//	default one now.
			try
			{
				// A default curve is made only when none exists, so an existing curve is kept and
				// rebuilt by the loop below.
				if ( cs.hasCurve() == false )
				{
					cs.createDefaultCurve();
				}
			}
 catch ( Exception e5 )
			{
				throw wrapException( e5 );
			}
			
			//###########################################
			//	Have the curve support object build itself.
			//###########################################
			for ( int z = 1; z <= cs.getLayerCount(); z++ )
			{
				//--------------------------------------
				//	Create the curve.
				try
				{
					// Layers are numbered from 1 to getLayerCount inclusive. A failure on any
					// layer ends work through the outer handler before any trace is shifted.
					cs.buildCurve( z );
				}
 catch ( Exception e )
				{
					throw wrapException( e );
				}
			}
			
			parameters.bool_get( strings[ 7 ], true );
			
			if ( cs == null )
			{
				errorMessage        = strings[ 12 ];
				valid    = false;
				return;
			}
			
			EnsembleHeaderDictionary dict       = ensemble.dictionary();
			
			// The first of the two flag headers that decide whether a trace is left unshifted.
			int                      timeInd    = dict.getEntryIndex( strings[ 6 ]
							    , strings[ 3 ] );
			
			// Stays -9999 unless the dictionary contains the entry checked next.
			int                	tdetInd    = -9999;

			if ( ensemble.dictionary().containsEntry( strings[ 10 ], strings[ 4 ] ) == true )
				tdetInd    = ensemble.dictionary().getEntryIndex( strings[ 10 ]
							    , strings[ 22 ] );
			
			// The second flag header; together with timeInd it selects the skipped traces.
			int                      xtInd   = ensemble.dictionary().getEntryIndex( strings[ 16 ]
							    , strings[ 17 ] );
			
			// Like tdetInd, this stays -9999 unless the containsEntry check below succeeds.
			int                      ytInd    = -9999;

			if ( ensemble.dictionary().containsEntry( strings[ 13 ], strings[ 21 ] ) == true )
				ytInd = ensemble.dictionary().getEntryIndex( strings[ 13 ]
							    , strings[ 20 ] );
			
			//****************************************
			//	Create attributes to hold the values.
			ensemble.dictionary().addEntry( strings[ 8 ]
						, strings[ 5 ], DataType.Double );
			// A second Double entry is added alongside the first, both before any trace is
			// visited.
			ensemble.dictionary().addEntry( strings[ 2 ]
						, strings[ 11 ], DataType.Double );
									
			//-------------------------------------------
			//	Loop over and shift each trace.
			for ( int z = 0; z < ensemble.traceCount(); z++ )
			{
				EnsembleTrace    trace = ensemble.trace( z );
				
				//----------------------------------------
				//	Traces flagged in either header are
				//	left unshifted.
				boolean          skip;
				
				// A failure reading the flags is rethrown and ends the whole loop, so traces
				// before this one remain shifted.
				try
				{
					skip = trace.header().getBool( timeInd ) || trace.header().getBool( xtInd );
				}
 catch ( Exception e4 )
				{
					throw wrapException( e4 );
				}
				
				// These two header integers are the arguments passed to cs.timeShift.
				int              tdetValue = trace.header().getInt( tdetInd );
				int              ytValue = trace.header().getInt( ytInd );
				float            fTime = 0.0f;
				float            fTime2 = 0.0f;
				
				if ( !skip )
				{
					//----------------------------------------
					//	Shift by the model time, scaled by 1000;
					//	a failed lookup leaves the trace as is.
					try
					{
						// Example: a timeShift of 0.012 gives fTime 12.0, and the first sample
						// coordinate moves by -12.0.
						fTime = 1000.0f * (float) cs.timeShift( tdetValue, ytValue );
						trace.data().addShiftToFirstSampleCoord( -fTime );
					}
 catch ( Exception e3 )
					{
						// Only this trace stays unshifted; the loop goes on to the next one.
						fTime = 0.0f;
					}
				}
			}
		}
 catch ( Exception e2 )
		{
			// Any failure that reaches here, including a curve build error, marks the worker
			// invalid and keeps the message; traces already shifted are not restored.
			ExceptionMonitor.add( e2 );
			valid = false;
			errorMessage = e2.getMessage();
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
			switch ( index )
			{
				case 0:
					// Only index 0 has its own name; other indexes fall out of the switch to the
					// fallback entry.
					return strings[ 9 ];
				
			}
		}
 catch ( Exception e )
		{
			throw wrapException( e );
		}
		
		return strings[ 14 ];
	}
	
	public boolean outputValid( int index ) throws Exception
	{
		try
		{
			// Index 0 is valid only once work has stored an ensemble; when it is null the case
			// falls through to default and gives false.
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
			// Index 0 gives the last ensemble passed to work, or null before then; any other index
			// reaches the null below.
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
	
	/** Holds GUI components when they are generated... */
	protected LinearLayoutWidget widget;
	
	//****************
	//**	private utility method that passes exceptions through unchanged.
	//****************
	private static Exception wrapException( Exception e )
	{
		// Hands back the same exception, so rethrowing keeps its original type and stack trace.
		return e;
	}
	
	//****************
	//**	Decodes a run of length-prefixed strings into the target array.
	//****************
	private static int decodeSegment( String[] target, int count, String data, int firstLength, int key )
	{
		// pos starts at -1 so the first pre-increment reads from 0 with firstLength chars. Each
		// later length is the char after the previous run, and the increment steps past that char.
		// Empty data returns count unchanged.
		int length = firstLength;
		int pos = -1;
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
		// Each char is XORed with key XOR a mask chosen by its index modulo 7, so the masks cycle
		// every seven chars. The interned result lets equal entries share one instance.
		char[] chars = text.toCharArray();
		for ( int k = 0; k < chars.length; k++ )
		{
			int mask;
			switch ( k % 7 )
			{
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 122;
					break;
				case 2:
					mask = 45;
					break;
				case 3:
					mask = 116;
					break;
				case 4:
					mask = 27;
					break;
				case 5:
					mask = 3;
					break;
				default:
					mask = 115;
					break;
			}
			chars[ k ] = (char) ( chars[ k ] ^ ( key ^ mask ) );
		}
		return new String( chars ).intern();
	}
	
}
