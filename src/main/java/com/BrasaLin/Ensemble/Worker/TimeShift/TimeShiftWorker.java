package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class TimeShiftWorker extends EnsembleWorker_Base implements//
	GenericObjectListener.Listener, //
	ActionListener, //
	Messenger.Listener, //
	IParameterWidgetListener {
	
	private final static String[] strings;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[14];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = ',';
		int pos = -1;
		if (packed.isEmpty()) { strings = decoded; } else
		outer: while (true) {
			int seed = 126;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int k = 0;
				while (true) {
					if (charCount <= k) {
						String value = new String(chars).intern();
						switch (pass) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0004';
								pos = -1;
								break;
						}
						seed = 46;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (k % 7) {
						case 0:
							mask = 104;
							break;
						case 1:
							mask = 33;
							break;
						case 2:
							mask = 116;
							break;
						case 3:
							mask = 33;
							break;
						case 4:
							mask = 1;
							break;
						case 5:
							mask = 8;
							break;
						default:
							mask = 101;
							break;
					}
					chars[k] = (char) (chars[k] ^ (seed ^ mask));
					k++;
				}
			}
		}
	}

	protected Ensemble         ensemble     = null;
	protected LinearLayoutWidget editorLayout;

   public TimeShiftWorker()
   {
      try {
         name        = strings[8];
         category       = strings[0];
         description = strings[7];
         enabled         = true;
      } catch( Exception ex ) { ExceptionMonitor.add(ex); }
   }
   

	@Override 
	public String uniqueID() { return strings[1]; }


	@Override 
	public void handleParameterWidgetChanged( Object param )
	{
	   try {
		   getParametersFromWidget();
		   broadcast( this, strings[5] );
	   } catch( Exception ex ) { ExceptionMonitor.add(ex); }
	}


	@Override 
	public void handleMessenger(
		Messenger.Message message,
		Object            senderKey, 
		Object            extraData
		){}


	@Override 
	public void handleGenericObjectListener(
		Object sender, 
		Object extraData
		)
	{
	   try {
		   getParametersFromWidget();
		   broadcast( this, strings[3] );
	   } catch( Exception ex ) { ExceptionMonitor.add(ex); }
	}


	@Override 
	public void actionPerformed( ActionEvent event )
	{
	   try {
		   broadcast( this, strings[5] );
	   } catch( Exception ex ) { ExceptionMonitor.add(ex); }
	}


	@Override 
	public void getParametersFromWidget()
	{
	   try {
	   if( editorLayout == null ) return;
	   } catch( Exception ex ) { ExceptionMonitor.add(ex); }
	}


	@Override 
	public boolean hasEditorWidget()
	{
	   return true;
	}
	
	
	public void reloadEditorWidgetFromParams(){}
	
	
	@Override
	public JComponent editorWidget() throws Exception
	{
	   try {
		if( editorLayout == null )
		{
			editorLayout =
				new LinearLayoutWidget (
					LinearLayoutWidget.Direction.Vertical,
					0,
					null
				);

			// Add an element to the editorLayout layout.
			editorLayout.addStretch( 10 );

		} return editorLayout;
	   } catch( Exception ex ) { ExceptionMonitor.add(ex); throw ex; }
	}


	public boolean requiresTraceTableColumns() { return false; }


	protected void work( Ensemble ensemble )
	throws Exception
	{
	   String str_x =
			SliderTimeShiftWorker.getSharedText();
	   
		try {

		this.ensemble = ensemble;

		if(!ensemble.dictionary().containsEntry(strings[10], strings[11]) )
		return;
	   if(!ensemble.dictionary().containsEntry(strings[6], strings[13]) ) return;

		int index_x = ensemble.dictionary().getEntryIndex(strings[12], strings[13]);
		int index_y = ensemble.dictionary().getEntryIndex(strings[9], strings[13]);

		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			final EnsembleTrace trace=ensemble.trace( i );

			float xVal = trace.header().getFloat(index_x);
			float yVal = trace.header().getFloat(index_y);

			float x = 0.0F;
			
			try {
				if( str_x == null ) return ;
		    	if( Math.abs(yVal) < 2000.0F )
		    		x -= yVal;
		    } catch (Exception exc) {
			    throw passThrough(exc);
			}
		    if( Math.abs(xVal) < 2000.0F )
		    	x -= xVal;
		    
		    
			if( trace.hasData() ) 
			{
				FloatArrayWrapper data = trace.data();

				data.addShiftToFirstSampleCoord
				(
					x
				);
			}
			
		} 
		
		} catch( Exception ex ) { ExceptionMonitor.add(ex); valid=false; errorMessage=ex.getMessage(); }
	}


	public int outputCount() { return 1; }

	
	public boolean outputValid( int index ) throws Exception
	{
	   try {
	   if( index != 0 ) return false;
		return ensemble != null;
	   } catch( Exception ex ) { throw passThrough(ex); }
	}


	public String outputName( int index ) throws Exception
	{
	   try {
	   if( index == 0 ) return strings[4];
	   } catch( Exception ex ) { throw passThrough(ex); }
		return strings[2];
	}


	@Override
	public Ensemble output( int index ) throws Exception
	{
	   try {
   	   if( index == 0 ) return ensemble;
   		return null;
	   } catch( Exception ex ) { throw passThrough(ex); }
	}


	static private Exception passThrough( Exception exc )
	{
		return exc;
	}

}
