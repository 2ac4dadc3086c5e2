/*
 * Builds a horizontal split pane with a tool tab bar on the left (loop control, parameter diagram,
 * sequence widget, pick options) and tabbed result views on the right (semblance widget,
 * stack-section plot, gather panel, three velocity panels). The run button copies the parameter
 * fields into a ComputeHvaAction and hands it to RefractionContext. A ProfileSemblanceRecomputed
 * message, or an event from the loop control, pushes the current seismic line into every view
 * through updateViews. Selecting the plot tab or pressing refresh redraws the plot, and a pick in
 * the plot selects the nearest trace in the semblance tab. The shared holder and the sequence
 * worker are handed to the gather and velocity panels.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.ComputeHvaAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.SemblanceParameters;
import com.BrasaLin.Stack.SeismicTraceStack;
import com.BrasaLin.Stack.Trace;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceFileWidget;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler;
import com.BrasaLin.Windows.Refraction.Picking.PickOptionsPanel;
import com.BrasaLin.Windows.Shared.ImageTabBar;
import com.BrasaLin.Windows.Stack.LoopControl;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the listener for its own buttons, tab changes, loop-control and pick-handler events, the
 * sequence worker and messenger messages, and routes each to a refresh, update or run step.
 */
public class SemblanceWorkspace extends JSplitPane implements ItemListener , GenericObjectListener.Listener , Messenger.Listener , ActionListener , ChangeListener , ApplicationFrame {
    /**
     * A mutable box passed by reference to the gather panel and every velocity panel, so a change
     * to its ensemble is seen by all of them.
     */
    public static class EnsembleHolder {
        public Ensemble ensemble;
    }

	protected EnsembleHolder			holder			= new EnsembleHolder();
	protected LoopControl				stack;
	protected ImageTabBar				toolPanel		= new ImageTabBar();
	protected SequenceFileWidget		sequence;
	protected EnsembleWorker_Sequence	worker;
	protected JTabbedPane				tabs			= new JTabbedPane();
	protected PickOptionsPanel			pickControl;
	protected GridLayoutWidget			parameterGrid;
	/**
	 * Each field starts from an entry of the string table, except minTime and velocityStep, which
	 * start blank; applyParameters reads all of them when the action runs.
	 */
	protected JTextField				minOffset		= new JTextField( strings[ 26 ] );
	protected JTextField				maxOffset		= new JTextField( strings[ 32 ] );
	protected JTextField				fold			= new JTextField( strings[ 30 ] );
	protected JTextField				minTime			= new JTextField( "" );
	protected JTextField				maxTime			= new JTextField( strings[ 9 ] );
	protected JTextField				velocityStep	= new JTextField( "" );
	protected JTextField				minVelocity		= new JTextField( strings[ 16 ] );
	protected JTextField				maxVelocity		= new JTextField( strings[ 8 ] );
	protected JTextField				spacing			= new JTextField( strings[ 31 ] );
	protected JButton					runButton;
	protected SemblanceWidget			semblance;
	protected RefractionStackPanel		gatherPanel;
	/**
	 * Filled in tab order; updateViews walks this list to give each panel the current line.
	 */
	protected ArrayList<RefractionWidget>	velocityPanels;
	protected JButton					refreshButton;
	protected PlotPanel					plot;
	protected JLabel					statusLabel;
	protected BinPickHandler			pickHandler;

    @Override
    public String getTitle()
	{
		return strings[ 2 ];
	}

	@Override
	public String getDescription()
	{
		return strings[ 27 ];
	}

	@Override
	public String getHelpName()
	{
		return strings[ 11 ];
	}

	@Override
	public boolean isResizable()
	{
		return true;
	}

    /**
     * Any exception from the loop control is printed and turned into null, so every caller must
     * test for null.
     */
    public SeismicLine getSeismicData()
	{
		try
		{
			return stack.getSeismicLine();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			return null;
		}
	}

	public SemblanceWorkspace()
	{
		super( JSplitPane.HORIZONTAL_SPLIT );

		// Allocated here so updateViews has a list to walk even if createRightPanel throws before
		// it builds its own.
		velocityPanels = new ArrayList<RefractionWidget>();
		statusLabel = new JLabel( "", SwingConstants.LEFT );

		try
		{
			// The left side must be built first, because createSequencePanel creates the worker
			// that createRightPanel passes to the gather and velocity panels; in the other order
			// those panels would receive null.
			setLeftComponent( createSequencePanel() );
			setRightComponent( createRightPanel() );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	protected JComponent createSequencePanel()
	{
		try
		{
            // handleGenericObjectListener compares the event source with this field to tell
            // loop-control events apart from picks.
            stack = new LoopControl( false , this , 0 );
			toolPanel.addTab( ToolButtonType.Profile , stack , strings[ 10 ] );

			sequence = new SequenceFileWidget( strings[ 27 ] , EnsembleWorker_Sequence.SequenceType.Interactive );
			worker = sequence.getSequence();
			// Registers this workspace as a listener on the sequence worker.
			worker.addListener( this );

			// The diagram tab is built only after the worker exists, and its run button is wired
			// to this workspace.
			toolPanel.addTab( ToolButtonType.Diagram , createDiagramPanel() , strings[ 12 ] );
			toolPanel.addTab( ToolButtonType.Sequence , sequence , strings[ 17 ] );

			pickControl = new PickOptionsPanel();
			toolPanel.addTab( ToolButtonType.PickControl , pickControl , strings[ 18 ] );

			return toolPanel;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return null;
	}

	protected JComponent createRightPanel()
	{
		try
		{       
			// Registered before any tab is added; Swing fires a change event when the first tab is
			// added, but that selects index 0, so stateChanged does not refresh.
			tabs.addChangeListener( this );

			semblance = new SemblanceWidget( null );
			// Tab index 0; selectBestPick switches back to this tab after a pick.
			tabs.addTab( strings[ 37 ] , semblance );

			LinearLayoutWidget semblancePanel = LinearLayoutWidget.vert( 3 , null );
			LinearLayoutWidget buttonPanel = semblancePanel.createHorizontal( 3 , null , 0 );
			refreshButton = buttonPanel.createButton( strings[ 23 ] , this , 0 );
			buttonPanel.addComponent( statusLabel , 10 );

			plot = new PlotPanel( false );
			semblancePanel.addComponent( plot , 10 );
			// Tab index 1; stateChanged redraws the plot whenever this tab is selected.
			tabs.addTab( strings[ 5 ] , semblancePanel );

			gatherPanel = new RefractionStackPanel( holder , null , worker );
			tabs.addTab( strings[ 4 ] , gatherPanel );

			// Replaces the list made in the constructor, so only the panels created below are
			// updated.
			velocityPanels = new ArrayList<RefractionWidget>();
            
			for( int p = 1; p <= 3; p++ )
			{
				RefractionWidget v = new RefractionWidget( holder , null , worker );
				velocityPanels.add( v );
				tabs.addTab( strings[ 20 ] + Integer.toString( p ) , v );
			}
			return tabs;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return null;
	}

	protected JComponent createDiagramPanel()
	{
		try
		{
			LinearLayoutWidget vDiagram = LinearLayoutWidget.vert( 4 , null );

			vDiagram.addComponent( createParameterGrid() , 0 );

			JLabel instructions = new JLabel( strings[ 1 ] );
			instructions.setBorder( BorderFactory.createRaisedBevelBorder() );
			instructions.setBackground( Color.yellow );

			vDiagram.addComponent( instructions , 0 );

			runButton = vDiagram.createButton( strings[ 36 ] , this , 0 );

			vDiagram.addStretch( 10 );

			return vDiagram;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return null;
	}

	protected JComponent createParameterGrid()
	{
		try
		{
			// g counts rows, so the nine label and field pairs fill consecutive grid rows in the
			// order written.
			GridLayoutWidget grid = new GridLayoutWidget( 0 , strings[ 19 ] );

			int g = 0;
			grid.addSimple( g++ , new JLabel( strings[ 15 ] ) , minOffset );
			grid.addSimple( g++ , new JLabel( strings[ 22 ] ) , maxOffset );
			grid.addSimple( g++ , new JLabel( strings[ 3 ] ) , fold );
			grid.addSimple( g++ , new JLabel( strings[ 34 ] ) , minTime );
			grid.addSimple( g++ , new JLabel( strings[ 35 ] ) , maxTime );
			grid.addSimple( g++ , new JLabel( strings[ 29 ] ) , velocityStep );
			grid.addSimple( g++ , new JLabel( strings[ 14 ] ) , spacing );
			grid.addSimple( g++ , new JLabel( strings[ 13 ] ) , minVelocity );
			grid.addSimple( g++ , new JLabel( strings[ 28 ] ) , maxVelocity );
			return grid;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return null;
	}

	protected void applyParameters( SemblanceParameters parms )
	{
		try
		{
			// Enabled is cleared before the ranges are set.
			parms.enabled = false;
			double minV = Tools_Widget.extractDouble( minVelocity , 0 , 0 , 25000 );
			// Each upper field is read with the lower result plus 100 as one of its bounds; for
			// example, a minimum velocity read as 2000 passes 2100 when reading the maximum.
			double maxV = Tools_Widget.extractDouble( maxVelocity , 0 , minV + 100 , 30000 );
			parms.setVelocityRange( minV , maxV );

			double minO = Tools_Widget.extractDouble( minOffset , 1000 , 10 , 25000 );
			double maxO = Tools_Widget.extractDouble( maxOffset , 7000 , minO + 100 , 30000 );
			// Fold is read as an integer with 50, 20 and 200, then stored as the trace count.
			int f = Tools_Widget.extractInteger( fold , 50 , 20 , 200 );
			parms.setOffsetRange( minO , maxO );
			parms.setTraceCount( f );

			double minT = Tools_Widget.extractDouble( minTime , 100 , 0 , 3000 );
			double maxT = Tools_Widget.extractDouble( maxTime , 2000 , minT + 100 , 100000 );
			double vStep = Tools_Widget.extractDouble( velocityStep , 8 , 1 , 32 );

			parms.setTimeRange( minT , maxT );
			parms.setVelocitySpacing( vStep );

			double spacingDouble = Tools_Widget.extractDouble( spacing , 25 , 5 , 200 );
			parms.setTimeInterval( spacingDouble );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}

	}

	@Override
	public void stateChanged( ChangeEvent e )
	{
		try
		{
			// Writes the newly selected tab index to standard output.
			System.out.println( strings[ 0 ] + tabs.getSelectedIndex() );

			if( tabs.getSelectedIndex() == 1 )
			{
				refreshSemblance();
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		try
		{

			if( e.getSource() == runButton )
			{
				runQualityControl();
			}
			else if( e.getSource() == refreshButton )
			{
				refreshSemblance();
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

    public void refreshSemblance()
	{
		try
		{
			// The status text is cleared and turned red, so any message set below shows in red.
			statusLabel.setText( " " );
			statusLabel.setForeground( java.awt.Color.red );

			SeismicLine seismicData = getSeismicData();
			plot.setPlotTitle( strings[ 21 ] );

			PlotCanvas plotCanvas = plot.getPlotCanvas();
			// Paintables and handlers are removed first so that repeated refreshes do not pile up
			// duplicate layers or pick handlers.
			plotCanvas.removeAllPaintables();
			plotCanvas.removeUserEventHandlers();
			plotCanvas.zoomToExtents();

			// The pick handler is created once and reused, so this listener is registered only
			// once.
			if( pickHandler == null )
			{
				pickHandler = new BinPickHandler( 1 );
				pickHandler.addListener( this );
			}

			// The three checks run in order; only a line with a valid stack header and at least
			// one non-empty stack trace gets the grid, the section and the pick handler, and
			// otherwise the canvas stays empty with a status message.
			if( seismicData == null )
			{
				statusLabel.setText( strings[ 25 ] );
			}
			else if( !seismicData.getStackHeader().isValid() )
			{
				statusLabel.setText( strings[ 7 ] );
			}
			else if( seismicData.getStackSection().countNonEmpty() < 1 )
			{
				statusLabel.setText( strings[ 6 ] );
			}
			else
			{					
				GridPaintable grid = seismicData.buildStackGrid();
				plotCanvas.addPaintable( grid , -9999 );
				plotCanvas.addPaintable( seismicData.getStackSection() , -9999 );
				plotCanvas.addUserEventHandler( pickHandler );
			}
			// The inverted render mode and the repaint happen in every case, including the empty
			// ones.
			plotCanvas.getLayerRegistry().setRenderMode( LayerRegistry.RenderMode.Inverted );
			plotCanvas.refresh();            
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	// Selects the trace nearest to the picked position; empty traces are penalised.
	protected void selectBestPick()
	{
		try
		{
			SeismicLine seismicData = getSeismicData();
			SeismicTraceStack traces = seismicData.getStackSection();

			int x = pickHandler.screenX;
			int index = 0;
			// Starts above any expected score; the strict less-than keeps the earlier trace on
			// ties, and index stays 0 if there are no traces.
			int min_d = 100000;

			for( int s = 0; s < traces.getTraceCount(); s++ )
			{
				Trace trace = traces.getTrace( s );
				int weight = 0;

				if( trace.getPickCount() < 1 )
				{
					// Example: for a pick at x=100, an unpicked trace at 104 scores 14 while a
					// picked trace at 110 scores 10, so the picked trace wins.
					weight += 10;
				}

				int dx = Math.abs( trace.position - x );

				if( dx + weight < min_d )
				{
					min_d = dx + weight;
					index = s;
				}
			}
            
			// Sets the current index before switching to tab 0, so the semblance widget opens at
			// the chosen trace.
			semblance.setCurrentIndex( index );
			tabs.setSelectedIndex( 0 );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

    public void runQualityControl()
	{
		try
		{
			ComputeHvaAction action = new ComputeHvaAction();
			action.seismicData = getSeismicData();

			// Each failed check shows an error dialog and returns before any parameters are read.
			if( action.seismicData == null )
			{
				JOptionPane.showMessageDialog( null , strings[ 33 ] , "" , JOptionPane.ERROR_MESSAGE );
				return;
			}
			if( action.seismicData.getStationCount() < 1 )
			{
				JOptionPane.showMessageDialog( null , strings[ 24 ] , "" , JOptionPane.ERROR_MESSAGE );
				return;
			}
			
			// Parameters go into the action's stackProcessor, and the worker pulls its own
			// settings from its widgets, before the action is run.
			applyParameters( action.stackProcessor );
			worker.getParametersFromWidgets();
			action.worker = worker;
			RefractionContext.getInstance().runAction( action );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	public void updateViews()
	{
		try
		{
			// getSeismicData is called once per view, so each view receives the loop control's
			// line as it is at that moment.
			semblance.setProfile( getSeismicData() );
			gatherPanel.setDataSet( getSeismicData() );

			for( RefractionWidget velocityPanel: velocityPanels )
			{
				velocityPanel.setSeismicData( getSeismicData() );
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

    @Override
    public void handleMessenger( Messenger.Message message , Object baseObject , Object messageObject )
	{
		try
		{
			// Only this message is handled; all other messages are ignored.
			if( message == Messenger.Message.ProfileSemblanceRecomputed )
			{
				updateViews();
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	@Override
    public void itemStateChanged( ItemEvent e )
	{
		
	}

	@Override
    public void handleGenericObjectListener( Object obj , Object messageObject )
	{
		try
		{
			// The source is matched by identity against the pick handler and the loop control;
			// events from any other source are ignored.
			if( obj == pickHandler )
			{
				selectBestPick();
			}
			else if( obj == stack )
			{
				updateViews();
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Static, so it is shared by all instances; the static initializer sets it to null.
	 */
	private static String ownerName;

	public static void setOwnerName( String owner )
	{
		ownerName = owner;
	}

	public static String getOwnerName()
	{
		return ownerName;
	}

	/**
	 * Indexed by fixed positions throughout the class; every text shown in the workspace comes
	 * from here.
	 */
	private static final String[] strings;

	// Decodes the string table from its two encoded chunks.
	static
	{
		// All 38 slots are prefilled, so any index the loop never writes still holds a non-null
		// value.
		String[] decoded = new String[ 38 ];
		java.util.Arrays.fill( decoded , "" );
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\r';
		int position = -1;
		setOwnerName( null );
		// With no source text the prefilled table is used as is; otherwise the loop reads chunks
		// until the table is assigned.
		if( source.isEmpty() ) strings = decoded; else
		outer: while( true )
		{
			// Chunks in the first source are processed with key 18, and the inner loop switches to
			// key 36 for the chunks that follow.
			int key = 18;
			position++;
			// Each chunk is preceded by one character holding its length; the increment skips that
			// character, and the first length is given by the initial value of chunkLength.
			String chunk = source.substring( position , position + chunkLength );
			int stage = -1;
			while( true )
			{
				char[] chars = chunk.toCharArray();
				for( int i = 0; i < chars.length; i++ )
				{
					// Each character is XORed with the key XORed with one of seven masks, chosen
					// by the character's position modulo 7.
					int mask;
					switch( i % 7 )
					{
					case 0:
						mask = 67;
						break;
					case 1:
						mask = 22;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 3;
						break;
					case 5:
						mask = 15;
						break;
					default:
						mask = 25;
						break;
					}
					chars[ i ] = ( char ) ( chars[ i ] ^ ( key ^ mask ) );
				}
				// Each value is interned before it is stored at the next free slot.
				String value = new String( chars ).intern();
				switch( stage )
				{
				case 0:
					decoded[ count++ ] = value;
					if( ( position += chunkLength ) < sourceLength )
					{
						chunkLength = source.charAt( position );
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[ count++ ] = value;
					if( ( position += chunkLength ) < sourceLength )
					{
						chunkLength = source.charAt( position );
						continue outer;
					}
					// When the first source runs out, the source and position are reset and
					// decoding continues in stage 0, where reaching the end assigns the table and
					// leaves the loop.
					source = "";
					sourceLength = "".length();
					chunkLength = '"';
					position = -1;
					break;
				}
				key = 36;
				position++;
				chunk = source.substring( position , position + chunkLength );
				stage = 0;
			}
		}
	}
}
