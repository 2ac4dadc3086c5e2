/*
 * Produces a grid of velocity traces as a source worker with no input. A prepare method first
 * scans the trace table from the shared refraction context for key ranges, and hasMoreEnsembles
 * then steps through those ranges. In translation mode, each step turns an inline/crossline pair
 * into world X/Y, samples the first stack at that point and puts one trace with those four headers
 * into a reused ensemble, which nextEnsemble returns. The editor widget reads sample interval and
 * count back into the parameters.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.VelocityStack;
import com.BrasaLin.Stack.StackResult;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class GridImportWorker extends EnsembleWorker_Base implements 
	ItemListener 
{
	/**
	 * Set in the constructor; none of the methods here reads either flag.
	 */
	protected boolean acceptsInput, producesOutput;
	// Working values
	protected Ensemble outputEnsemble = null;

	// Tracking values
	protected long ensemblesDone = 0;
	protected long totalEnsembles = 0;
	/**
	 * Not read anywhere in this class.
	 */
	protected long[] sampleBuffer = new long[1000];

	/**
	 * One ensemble is reused for every step, so nextEnsemble gives the same object and each step
	 * overwrites its traces.
	 */
	protected Ensemble builtEnsemble = new Ensemble();
	protected int minKey=Integer.MAX_VALUE;
	protected int maxKey=Integer.MIN_VALUE;
	protected int currentKey;
	protected int minInline = Integer.MAX_VALUE;
	protected int maxInline = Integer.MIN_VALUE;
	protected int minCrossline = Integer.MAX_VALUE;
	protected int maxCrossline = Integer.MIN_VALUE;
	protected int currentInline;
	protected int currentCrossline;
	
	// Sources
	protected RefractionContext dataSource = RefractionContext.getInstance();
	
	// Parameters
	protected VelocityStack interpolator;
	protected float sampleInterval = 4.0f;
	protected int sampleCount = 500;

	// Display
	protected LinearLayoutWidget editorLayout = null;
	protected JTextField sampleIntervalField;
	protected JTextField sampleCountField;

	// Encoded string table
	private static final String[] STRINGS;

	/**
	 * Fills a fixed table of 23 entries, defaulting each one first so that slots the decode leaves
	 * untouched are never null; the second decode resumes at the index the first one returned.
	 */
	static
	{
		String[] strings = new String[23];
		java.util.Arrays.fill(strings, "");
		int index = decodeStrings(strings, 0, "", 27);
		decodeStrings(strings, index, "", 17);
		STRINGS = strings;
	}

	// Decodes length-prefixed chunks of the packed text into the target array, returns the next free index
	private static int decodeStrings(String[] target, int index, String packed, int key)
	{
		// Each chunk is preceded by a character whose code gives its length, except the first,
		// which is fixed at 5. Each character is XORed with key ^ mask, and the mask cycles
		// through seven values by position in the chunk. Empty input writes nothing and returns
		// the index unchanged.
		int length = packed.length();
		int chunkLength = 5;
		int position = -1;
		if (packed.isEmpty()) return index;
		while(true)
		{
			// Steps past the length character that ended the previous chunk; starting at -1 makes
			// the first pass begin at 0.
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for(int k = 0; k < chars.length; k++)
			{
				int mask;
				switch(k % 7)
				{
					case 0: mask = 118; break;
					case 1: mask = 100; break;
					case 2: mask = 117; break;
					case 3: mask = 2; break;
					case 4: mask = 1; break;
					case 5: mask = 68; break;
					default: mask = 95; break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			position += chunkLength;
			// After position += chunkLength, position points at the next length character, or past
			// the end once the text is used up.
			if(position >= length) return index;
			chunkLength = packed.charAt(position);
		}
	}

	// Methods
	public String uniqueID() { return STRINGS[11]; }
	public GridImportWorker()
	{
		try
		{
			category = STRINGS[13];
			name = STRINGS[12];
			description = STRINGS[2];
			acceptsInput=false;
			isSource=true;
			producesOutput=true;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Resets the bounds before scanning, so a repeat call reflects only the current table. For
	 * keys 3..7, currentKey starts at 3 and the total is 5. It returns true only when more than
	 * one distinct key value spans the range.
	 */
	protected boolean prepareLinearRange()
	{
		boolean moreEnsembles = false;
		try
		{
			// Figure out the key range and cache the data source
			minKey=Integer.MAX_VALUE;
			maxKey=Integer.MIN_VALUE;
			ITraceTable traceTable = dataSource.getTraceTableWrapper().traceTable();
			int keyColumnIndex = traceTable.column_indexOfColumn(STRINGS[21]);
			for(long i=0; i<traceTable.rowCount(); i++)
			{
				int key=traceTable.getInt(i, keyColumnIndex);
				maxKey=Math.max(maxKey, key);
				minKey=Math.min(minKey, key);
			}
			
			// Prepare the iterator
			currentKey=minKey;
			totalEnsembles=maxKey-minKey+1;
			
			moreEnsembles=minKey<maxKey;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		
		// Return the results
		return moreEnsembles;
	}
	
	/**
	 * Scans both inline and crossline columns in a single pass over all rows, so every row updates
	 * all four bounds.
	 */
	protected boolean prepareGridRange()
	{
		boolean moreEnsembles = false;
		try
		{
			// Figure out the key range and cache the data source
			minInline = Integer.MAX_VALUE;
			maxInline = Integer.MIN_VALUE;
			minCrossline = Integer.MAX_VALUE;
			maxCrossline = Integer.MIN_VALUE;
			ITraceTable traceTable = dataSource.getTraceTableWrapper().traceTable();
			int inlineColumn = traceTable.column_indexOfColumn(STRINGS[16]);
			int crosslineColumn = traceTable.column_indexOfColumn(STRINGS[1]);
			for(long i=0; i<traceTable.rowCount(); i++)
			{
				// Update the max and min values
				int inline=traceTable.getInt(i, inlineColumn);
				int crossline=traceTable.getInt(i, crosslineColumn);
				maxInline=Math.max(maxInline, inline);
				minInline=Math.min(minInline, inline);
				maxCrossline=Math.max(maxCrossline, crossline);
				minCrossline=Math.min(minCrossline, crossline);
			}
			
			// Prepare the iterator
			// Ensembles go first over the inline and then over the crossline, so start with a skip
			currentInline=minInline-1;
			currentCrossline=minCrossline;
			// The cast makes the product be computed in long, so wide grids are counted without
			// int overflow; inlines 10..11 by crosslines 1..2 give 4.
			totalEnsembles=(long)(maxInline-minInline+1)*(maxCrossline-minCrossline+1);
			
			moreEnsembles=minInline<maxInline;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		
		// Return the results
		return moreEnsembles;
	}

	// Generate ensembles
	public boolean hasMoreEnsembles() 
	{
		try
		{
			// The rebuild flag is passed to the data source only for this step and is cleared
			// again before a successful return.
			boolean rebuild=parameters.bool_get(STRINGS[17], false);
			dataSource.setRebuild(rebuild);

			// Prepare a container for the results
			builtEnsemble.clearTraces(false);
			RefractionContext context=RefractionContext.getInstance();
			
			// Create the stack if necessary
			if(interpolator==null)
			{
				// Get the properties
				sampleCount = parameters.int_get(STRINGS[8], 500);
				sampleInterval = (float)parameters.double_get(STRINGS[5], 4.0);
				
				// Create and initialize the stack
				StackResult wrapper=context.getStackResult();
				// Only the first stack name is used.
				String anisotropy=wrapper.getStackNames().get(0);
				interpolator=wrapper.getStack(anisotropy);
				interpolator.setSampling(0, sampleInterval, sampleCount);
			}
			
			// Handle translation mode
			boolean translationMode =  dataSource.isTranslationMode();
			
			// Prepare the iteration
			if(translationMode)
			{
				// Inline moves fastest. With inlines 10..11 and crosslines 1..2, successive calls
				// yield (10,1), (11,1), (10,2), (11,2); the next call pushes the crossline to 3
				// and returns false.
				if(currentInline>=maxInline)
				{
					currentInline=minInline-1;
					currentCrossline++;
				}
				if(currentCrossline>maxCrossline) return false;
				currentInline++; 

				// Do the translation
				context.getGrid3DConversion().setInlineCrossline(currentInline, currentCrossline);
				// lastWorldX/Y are read straight after setInlineCrossline, so they hold that
				// pair's world coordinates.
				double x=context.getGrid3DConversion().lastWorldX;
				double y=context.getGrid3DConversion().lastWorldY;
				float[] velocities=interpolator.velocityTrace(x, y);
			
				// Clear any existing traces from the output
				builtEnsemble.clearTraces(false);
				
				// Build the trace header records
				EnsembleHeaderDictionary dictionary = builtEnsemble.dictionary();
				// addEntry returns the header index that each putInt/putDouble call below uses.
				int inlineKey=dictionary.addEntry(STRINGS[6], STRINGS[14], DataType.Int);
				int crosslineKey=builtEnsemble.dictionary().addEntry(STRINGS[0], STRINGS[4], DataType.Int);
				int xKey=builtEnsemble.dictionary().addEntry(STRINGS[0], STRINGS[18], DataType.Double);
				int yKey=builtEnsemble.dictionary().addEntry(STRINGS[0], STRINGS[15], DataType.Double);
				EnsembleTrace trace=builtEnsemble.addTrace();
				
				// Update the trace data
				try
				{
					// Build the trace
					trace.data().insertArray(velocities, sampleCount);
					trace.data().setFirstSampleCoord(0);
					trace.data().setSampleInterval(sampleInterval);
					
					// Store the key
					trace.header().putInt(inlineKey, currentInline);
					trace.header().putInt(crosslineKey, currentCrossline);
					trace.header().putDouble(xKey, x);
					trace.header().putDouble(yKey, y);
				}
				catch(Exception er)
				{
					throw er;
				}
			}
			else
			{
				// Outside translation mode, only the key advances and no trace is added, so
				// nextEnsemble returns the ensemble just cleared above. For keys 3..5, two calls
				// return true, with keys 4 and 5, and the third returns false.
				if(currentKey>=maxKey) return false;
				currentKey++; // Update the key for lookup
			}
				
			// Signal there may be more ensembles
			dataSource.setRebuild(false);
			ensemblesDone++;
			return true; 
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		
		// Signal there are no more ensembles
		return false;
	}
		
	public long getTotalEnsembles() { return totalEnsembles; }
	public long getEnsemblesDone() { return ensemblesDone; }
	/**
	 * Guards against dividing by zero before a range is prepared; 3 done of 12 gives 25.0.
	 */
	public double percentDone() { return totalEnsembles>0 ? 100.0*ensemblesDone / totalEnsembles : 0; }

	public com.SoldeBex.Ensemble.Ensemble nextEnsemble() { return builtEnsemble; }
		
	public void reloadEditorWidgetFromParams() {}
	
	public boolean hasEditorWidget() { return true; }
	public JComponent editorWidget() throws Exception 
	{ 
		try
		{
			if(editorLayout==null) 
			{
				// The widget is built once and cached; later calls return the same layout.
				editorLayout=LinearLayoutWidget.vert(3, null);
				
				sampleCountField=new JTextField(parameters.string_get(STRINGS[3], STRINGS[9]));
				sampleIntervalField=new JTextField(parameters.string_get(STRINGS[20], ""));
				
				// Layout the grid
				GridLayoutWidget grid=editorLayout.createGridLayoutWidget(0, 0);
				grid.addSimple(0, new JLabel(STRINGS[22]), sampleIntervalField);
				grid.addSimple(0, new JLabel(STRINGS[19]), sampleCountField);
				editorLayout.addStretch(10);
				// Writes the values now in the fields back to the parameters, so they hold checked
				// values as soon as the editor exists.
				getParametersFromWidget();
			}
			return editorLayout; 
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
	}
	public void getParametersFromWidget()
	{
		try
		{
			// Does nothing until the editor has been built, because the fields do not exist before
			// that.
			if(editorLayout==null) return;
			
			double sampleInterval=Tools_Widget.extractDouble(sampleIntervalField, 4.0, 1.0, 0.0);
			int sampleCount=Tools_Widget.extractInteger(sampleCountField, 500, 5, 5000);

			parameters.double_put(STRINGS[20], sampleInterval);
			parameters.int_put(STRINGS[3], sampleCount);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	public void itemStateChanged(ItemEvent e) { try { getParametersFromWidget(); } catch(Exception ex) { ExceptionMonitor.add(ex); } }

	// Generate results
	protected void work(com.SoldeBex.Ensemble.Ensemble e) throws Exception
	{
		// The received ensemble becomes the single output.
		try	{ outputEnsemble=e; } // A single output works should add the input ensemble to the output here.
		catch(Exception x) { ExceptionMonitor.add(x); valid=false; errorMessage=x.getMessage(); }
	}	
	
    public int outputCount() { return 1; } // Only one output from this worker.
    /**
     * Only index 0 can be valid, and only after work has stored an ensemble.
     */
    public boolean outputValid(int index) throws Exception { try { if(index!=0) return false; else return outputEnsemble!=null; } catch(Exception err) { throw err; } }
    public String outputName(int index) throws Exception { try { if (index == 0) return STRINGS[10]; } catch (Exception e) { throw e; } return STRINGS[7]; }
	public com.SoldeBex.Ensemble.Ensemble output(int index) throws Exception { try { if(index==0) return outputEnsemble; else return null; } catch(Exception e) { throw e; } } // Single-out works only
	
}
