package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Shared.ImageTabBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * A <code>com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel</code> for interactively
 * building velocity stacks.
 */
public class RefractionStackPanel extends JSplitPane implements ActionListener,GenericObjectListener.Listener,ItemListener,Messenger.Listener,StackManager.Listener,com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame

{
	
	// variable definitions

	/** The tabbed pane containing the various tools. */
	protected ImageTabBar toolPane=new ImageTabBar();
	/** A container for the currently active sequence. */
	protected com.BrasaLin.Windows.Ensemble.Sequence.SequenceFileWidget sequencePanel;
	
	/** The button for running the sequence. */
	protected JButton sequenceButton;
	
	/** The ensemble display options. */
	protected com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget displayOptions;
	
	/** The sequence worker, used to run the sequence on a stack. */
	protected EnsembleWorker_Sequence sequenceWorker;
	
	/** The samples checkbox. */
	protected JCheckBox samplesCheckBox;
	
	/** The wiggle traces checkbox. */
	
	protected JCheckBox wiggleCheckBox;
	
	/** The names and values of the display parameters. */
	 protected ParameterTree parameters=new ParameterTree();
	
	/** The path to the configuration file. */
	protected String parameterPath;
	
	/** Binds the parameter fields to the configuration file. */
	protected com.BrasaLin.Windows.Shared.ParameterBinder parameterBinder=new com.BrasaLin.Windows.Shared.ParameterBinder();
	
	/** The widget for the control panel. */
	protected GridLayoutWidget controlGrid;
	
	/** The min offset text field. */
	protected JTextField minOffsetField;
	
	/** The max offset text field. */
	protected JTextField maxOffsetField;
	
	/** The number of traces text field. */
	protected JTextField traceCountField;
	
	/** The min velocity text field. */
	protected JTextField minVelocityField;
	
	/** The max velocity text field. */
	protected JTextField maxVelocityField;
	
	/** The velocity spacing text field. */
	protected JTextField velocitySpacingField;
	
	/** The min time text field. */
	protected JTextField minTimeField;
	
	/** The max time text field. */
	protected JTextField maxTimeField;
	
	/** The time interval text field. */
	protected JTextField timeIntervalField;
	
	/** The secondary sign checkbox. */
	protected JCheckBox secondarySignCheckBox;
	
	/** The panel for viewing stacks. */
	protected StackViewer stackViewer;
	
	/** The basemap panel. */
	protected PlotPanel basemapPanel;
	
	/** The close button. */
	protected JButton closeButton;
	
	/** The refresh button. */
	protected JButton refreshButton;
	
	/** The combo box indicating the binning method. */
	protected JComboBox<String> binMethodComboBox;
	
	/** If selected, the CMP gathers are shown on the basemap. */
	protected JCheckBox gathersCheckBox;
	
	/** Loads a stack from a file. */
	protected JButton loadButton;
	
	/** Selects a stack for viewing and adjusting. */
	protected StackChooser stackSelector;
	
	/** A background ensemble layer. */
	protected com.BrasaLin.Windows.Java2D.Paintables.EnsemblePainter2 backgroundLayer;
	
	/** A foreground ensemble layer. */
	protected com.BrasaLin.Windows.Java2D.Paintables.EnsemblePainter2 foregroundLayer;
	
	/** The original input ensemble. */
	protected Ensemble inputEnsemble;
	
	/** The copy used for selecting and processing. */
	protected Ensemble workEnsemble;
	
	/** An optional output for selecting and processing. */
	protected Ensemble outputEnsemble;
	
	/** The key for the selected stack. */
	protected String stackKey;
	
	/** The stack manager. */
	protected StackManager stackManager;
	
	/** Handles clicks on the basemap. */
	protected com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler clickHandler;
	
	/** Handles keyboard and mouse events generated by the user. */
	protected com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler keyHandler;
	
	/** True if the gathers are shown on the basemap. */
	protected boolean gathersShown;
	
	private static final String[] STRINGS;
	
	// decodes the encoded text table
	
	static
	
	{
		
		String[] decoded=new String[63];
		java.util.Arrays.fill(decoded,"");
		int count=0;
		String packed="";
		int packedLength="".length();
		char chunkLength='\u000f';
		int position=-1;
		if (packed.isEmpty()) STRINGS=decoded; else
		outer: while (true)
		{
			int key=99;
			position++;
			String chunk=packed.substring(position,position+chunkLength);
			int pass=-1;
			while (true)
			{
				char[] chars=chunk.toCharArray();
				for (int index=0;index<chars.length;index++)
				{
					int mask;
					switch (index%7)
					{
						case 0:
							mask=49;
							break;
						case 1:
							mask=69;
							break;
						case 2:
							mask=103;
							break;
						case 3:
							mask=83;
							break;
						case 4:
							mask=27;
							break;
						case 5:
							mask=40;
							break;
						default:
							mask=127;
							break;
					}
					chars[index]=(char)(chars[index]^(key^mask));
				}
				String value=new String(chars).intern();
				switch (pass)
				{
					case 0:
						decoded[count++]=value;
						if ((position+=chunkLength)<packedLength)
						{
							chunkLength=packed.charAt(position);
							break;
						}
						STRINGS=decoded;
						break outer;
					default:
						decoded[count++]=value;
						if ((position+=chunkLength)<packedLength)
						{
							chunkLength=packed.charAt(position);
							continue outer;
						}
						packed="";
						packedLength="".length();
						chunkLength='\f';
						position=-1;
						break;
				}
				key=31;
				position++;
				chunk=packed.substring(position,position+chunkLength);
				pass=0;
			}
		}
		
	}
	
	/**
	 * Get the sequence worker.
	 * @return The sequence worker containing the current sequence.
	 */
	public EnsembleWorker_Sequence getSequenceWorker() {return sequenceWorker;}

    /* (non-Javadoc)
     * @see com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel#getTitle()
     */
    @Override
    public String getTitle() {
		return STRINGS[27];
	}

    /* (non-Javadoc)
     * @see com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel#getDescription()
     */
    @Override
    public String getDescription() {
		return STRINGS[35];
	}

    /* (non-Javadoc)
     * @see com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel#getHelpText()
     */
    @Override
    public String getHelpText() {
		return STRINGS[55];
	}
	
	@Override
	public boolean allowsClose() {
    	return true;
	}
		  
	
	/**
	 * Constructor
	 */
	public RefractionStackPanel()
	
	{
		
		
		super(JSplitPane.HORIZONTAL_SPLIT);
		minOffsetField=new JTextField(STRINGS[58]);
		maxOffsetField=new JTextField(STRINGS[52]);
		traceCountField=new JTextField(STRINGS[6]);
		minVelocityField=new JTextField("");
		maxVelocityField=new JTextField(STRINGS[38]);
		velocitySpacingField=new JTextField("");
		minTimeField=new JTextField(STRINGS[43]);
		maxTimeField=new JTextField(STRINGS[7]);
		timeIntervalField=new JTextField(STRINGS[21]);
		
		secondarySignCheckBox=new JCheckBox(STRINGS[32]);
		basemapPanel=new PlotPanel(false);
		binMethodComboBox=new JComboBox<String>();
		
		gathersCheckBox=new JCheckBox(STRINGS[57]);
		
		inputEnsemble=new Ensemble();
		workEnsemble=new Ensemble();
		
		clickHandler=new com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler(1);
		keyHandler=new com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler();
		gathersShown=false;
		
		try
		
		{
			
			RefractionContext refraction=RefractionContext.getInstance();
			stackManager=refraction.getStackManager();
			stackManager.addListener(this);
			
			this.setLeftComponent(this.createMainPanel());
			this.setRightComponent(this.createDisplayPanel());
			
			// load the parameters stored in the configuration file if it exists
		    
			parameterPath=refraction.projectPath()+STRINGS[4];
			parameters.read(parameterPath);
			
		    parameterBinder.addText(STRINGS[28],minOffsetField,STRINGS[44]);
		    parameterBinder.addText(STRINGS[61],maxOffsetField,STRINGS[47]);
		    parameterBinder.addText(STRINGS[33],traceCountField,STRINGS[49]);
		    parameterBinder.addText(STRINGS[34],minVelocityField,"");
		    parameterBinder.addText(STRINGS[8],maxVelocityField,STRINGS[54]);
		    parameterBinder.addText(STRINGS[10],velocitySpacingField,"");
		    parameterBinder.addText(STRINGS[23],minTimeField,STRINGS[16]);
		    parameterBinder.addText(STRINGS[39],maxTimeField,STRINGS[15]);
		    parameterBinder.addText(STRINGS[20],timeIntervalField,STRINGS[48]);
		    parameterBinder.setParameters(parameters.ParameterTree_get(STRINGS[59]));
		    displayOptions.loadParameters(parameters);
		    
		    // listen for messages
		    
		    Messenger.singleton().addListener(this);
		    
		    // refresh the display
		
			refreshDisplay();
			
		}
			
		catch (Exception e) {ExceptionMonitor.add(e);}

	}
	
	/**
	 * Saves the parameters to a configuration file.
	 */
	public void saveParameters()
	
	{
		
		try
		
		{
			
			// get the parameter from each of the widgets
			
			parameterBinder.save();
			
			// store the display options
			
			displayOptions.resetSettings();
			
			// save the file
			
			parameters.save(parameterPath);
			
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
		
	}
	
	@Override
	public void onStackEvent(String key, StackManager.Event action)
	
	{}
	       
	/**
	 * Creates the display panel.
	 * @return The display panel.
	 */
	protected JComponent createDisplayPanel()
	
	{
		
		try
		
		{
			
			// create the stack viewer

			stackViewer=new StackViewer(this);
			
			// pass the key of the selected stack
			
			stackViewer.setStackKey(stackSelector.getSelectedStack());
			System.out.println(STRINGS[13]+stackSelector.getSelectedStack());
			
			// pass the display options
		    
			stackViewer.setDisplayOptions(displayOptions);
			
			// return a reference to the stack viewer

			return stackViewer;
			
		}
		
		catch(Exception e) {ExceptionMonitor.add(e); return null;}
		
	}
		
	/**
	 * Creates the parameter panel.
	 * @return The parameter panel.
	 */
	protected JComponent createParameterPanel()
	
	{
		
		try
		
		{
			
			// create the grid of parameter fields
			
			GridLayoutWidget parameterPanel=new GridLayoutWidget(0,STRINGS[51]);
			int row=0;
			parameterPanel.addSimple(row++,new JLabel(STRINGS[60]),minOffsetField);
			parameterPanel.addSimple(row++,new JLabel(STRINGS[30]),maxOffsetField);
			parameterPanel.addSimple(row++,new JLabel(STRINGS[50]),traceCountField);
			parameterPanel.addSimple(row++,new JLabel(STRINGS[24]),minVelocityField);
			parameterPanel.addSimple(row++,new JLabel(STRINGS[40]),maxVelocityField);
			parameterPanel.addSimple(row++,new JLabel(STRINGS[14]),velocitySpacingField);
			parameterPanel.addSimple(row++,new JLabel(STRINGS[53]),timeIntervalField);
			parameterPanel.addSimple(row++,new JLabel(STRINGS[25]),minTimeField);
		    parameterPanel.addSimple(row++,new JLabel(STRINGS[18]),maxTimeField);	
		    
	    	secondarySignCheckBox.addActionListener(this);
		    minOffsetField.addActionListener(this);
		    maxOffsetField.addActionListener(this);
		    traceCountField.addActionListener(this);
		    minVelocityField.addActionListener(this);
		    maxVelocityField.addActionListener(this);
		    velocitySpacingField.addActionListener(this);
		    minTimeField.addActionListener(this);
		    maxTimeField.addActionListener(this);
		    timeIntervalField.addActionListener(this);

			
			return parameterPanel;
			
		}
		
		catch(Exception e) {ExceptionMonitor.add(e); return null;}
		
	}
	
	/**
	 * Creates the control panel.
	 * @return The control panel.
	 */
	protected JComponent createControlPanel()
	
	{
		
		try
		
		{
			
			// create the vertical layout
			
			LinearLayoutWidget control=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
		    
			stackSelector=new StackChooser(this);
			control.addComponent(stackSelector,0);
		
			// store the current key for external use
			
			stackKey=stackSelector.getSelectedStack();
			
			// add the parameter panel
			
			control.addComponent(createParameterPanel(),0);
			
			// create the button for loading a stack from a file
			
			loadButton=control.createButton(STRINGS[26],this,0);
			
			// add the check box for showing the gathers
			
			control.addComponent(gathersCheckBox,0);
			gathersCheckBox.addActionListener(this);
			
			// create an area for choosing the binning method
			
			LinearLayoutWidget bin=control.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,STRINGS[12],0);
			
			// fill the combo box with the binning methods
			
			binMethodComboBox.addItem(STRINGS[36]);
			
			if (RefractionContext.getInstance().is3D())
			{
				for (int k=1;k<=3;k++)
				{
					int n=2*k+1;
					binMethodComboBox.addItem(String.format(STRINGS[37],n,n));
				}
			}
			else
			{
				for (int k=1;k<=3;k++)
				{
					int n=2*k+1;
					binMethodComboBox.addItem(String.format(STRINGS[56],n));
				}
			}
			
			// select the zero index
			
			binMethodComboBox.setSelectedIndex(0);
			
			// add the combo the area
			
			bin.addComponent(binMethodComboBox,10);
		    
			// add the basemap panel
			
			control.addComponent(new JLabel(STRINGS[46]),0);
			basemapPanel.setAxesVisible(false,false);
			basemapPanel.setToolbarVisible(false);
			control.addComponent(basemapPanel,10);
			
			// listen for clicks and key presses
			
			clickHandler.addListener(this);
			keyHandler.addListener(this);
			
			// create a layout for the lower buttons and add it
			
			LinearLayoutWidget buttons=control.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
			closeButton=buttons.createButton(STRINGS[2],this,0);
			refreshButton=buttons.createButton(STRINGS[9],this,0);
			buttons.addStretch(10);
			
			// reduce the size of the font
			
			Tools_FontChanger.changeSizeOfFont(control,-2,null,true);
		    
			// return the control panel
			
			return control;
		    
		}
		
		catch(Exception e)
		
		{
			
			ExceptionMonitor.add(e);
			return null;
			
		}
		
	}
	
	/**
	 * Creates the option panel.
	 * @return The option panel.
	 */
	protected JComponent createOptionPanel()
	
	{
		
		try
		
		{
			
			// create the components
			
			LinearLayoutWidget wo=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			
			// create components
			
			samplesCheckBox=new JCheckBox(STRINGS[22]);
			wiggleCheckBox=new JCheckBox(STRINGS[29]);
			samplesCheckBox.setSelected(true);
			wiggleCheckBox.setSelected(false);
			samplesCheckBox.addActionListener(this);
			wiggleCheckBox.addActionListener(this);
			wo.addComponent(samplesCheckBox,0);
			wo.addComponent(wiggleCheckBox,0);
			
			// attach the components
			
			wo.createGapLabel(20);
			displayOptions=new com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget(STRINGS[19]);
			wo.addComponent(displayOptions,0);
			
			// push the components up
			
			wo.addStretch(10);
			
			// return the worker options
				
			return wo;
			
		}
		
		catch(Exception e) {ExceptionMonitor.add(e); return null;}
		
	}
	
	/**
	 * Creates the main panel holding the tool tabs.
	 * @return The main panel.
	 */
	protected JComponent createMainPanel()
	
	{
		
		try
		
		{
			
			// get a reference to the singleton
			
			RefractionContext refraction=RefractionContext.getInstance();
			
			// get the directory with the sequences
			
			String path=refraction.projectPath()+STRINGS[31];
			
			// create a panel to hold the buttons
			
			LinearLayoutWidget m=LinearLayoutWidget.vert(3,null);
			
			// create and add the action buttons and field
			
			sequenceButton=m.createButton(STRINGS[45],this,0);
			sequencePanel=new com.BrasaLin.Windows.Ensemble.Sequence.SequenceFileWidget(STRINGS[62],EnsembleWorker_Sequence.SequenceType.Interactive);
			sequencePanel.setPath(path);
			m.addComponent(sequencePanel,10);
			sequenceWorker=sequencePanel.getSequence();
			sequenceWorker.addListener(this);
			
			// add default workers to an empty sequence
			
			if (sequenceWorker.size()<1)
			{
				sequenceWorker.add(new com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker());
				sequenceWorker.add(new com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker());
			}
		
			// add the basemap panel
			
			this.toolPane.addTab(com.BrasaLin.Tools.ToolButtonType.Basemap,createControlPanel(),STRINGS[1]);
			
			// add the sequence panel
			
			this.toolPane.addTab(com.BrasaLin.Tools.ToolButtonType.Sequence,m,STRINGS[5]);
			
			// add the option panel
			
			this.toolPane.addTab(com.BrasaLin.Tools.ToolButtonType.Wiggle,createOptionPanel(),STRINGS[0]);
						
			// set the preferred size for this component to make the panel larger
			
			this.toolPane.setPreferredSize(new Dimension(300,500));
		
			// enlarge the font of the sequence button
		
			Tools_FontChanger.changeSizeOfFont(sequenceButton,2);
			
			// return the tool pane
			
			return this.toolPane;
			
		}
		
		catch (Exception e) {ExceptionMonitor.add(e); return null;}
		
	}
	
	/**
	 * Applies the changed parameters to the selected stack.
	 */
	protected void applyParameters()
	
	{
		
		try
		
		{
			
			// get the stack
			
			com.BrasaLin.Stack.SemblanceParameters stack=stackViewer.getStackParameters();
			
			// read the values from the fields
			
			stack.secondarySign=secondarySignCheckBox.isSelected();
			
			double t1=Tools_Widget.extractDouble(minTimeField,0.0,0.0,25000.0);
			double t2=Tools_Widget.extractDouble(maxTimeField,0.0,t1+100.0,30000.0);
			stack.setTimeRange(t1,t2);
			stackViewer.setTimeRange(t1,t2);
			
			double o1=Tools_Widget.extractDouble(minOffsetField,1000.0,10.0,25000.0);
			double o2=Tools_Widget.extractDouble(maxOffsetField,7000.0,o1+100.0,30000.0);
			int ntraces=Tools_Widget.extractInteger(traceCountField,50,20,200);
			stack.setOffsetRange(o1,o2);
			stack.setTraceCount(ntraces);
			
			double v1=Tools_Widget.extractDouble(minVelocityField,100.0,0.0,3000.0);
			double v2=Tools_Widget.extractDouble(maxVelocityField,2000.0,v1+100.0,100000.0);
			double vs=Tools_Widget.extractDouble(velocitySpacingField,8.0,1.0,32.0);
			stack.setVelocityRange(v1,v2);
			stack.setVelocitySpacing(vs);
			
			double timeInterval=Tools_Widget.extractDouble(timeIntervalField,25.0,5.0,200.0);
			stack.setTimeInterval(timeInterval);
			
			// save the parameters to the configuration file
			
			saveParameters();
			
		}
		
		catch(Exception e) {ExceptionMonitor.add(e);}
		
	}
	
	/**
	 * Rebuilds the paintables of the basemap.
	 */
	protected void refreshDisplay()
	
	{
			
		try
		
		{
			
			// get the canvas
			
			RefractionContext refraction=RefractionContext.getInstance();
			PlotCanvas canvas=this.basemapPanel.getPlotCanvas();
			
			// remove all paintables
			
			canvas.removeAllPaintables();
			canvas.zoomToExtents();
			
			// add the paintables		
			
		    canvas.addPaintable(AngleTools.createPointPaintable(STRINGS[3]),-9999);
			canvas.addPaintable(AngleTools.createPointPaintable(STRINGS[11]),-9999);
			com.BrasaLin.Stack.StackLayer stack=this.stackManager.getStack(stackKey);
			
			// by default, the gathers are not shown
			
			gathersShown=false;
			
			// add the gathers
			
			if (gathersCheckBox.isSelected())
			{
				
				// get the gather manager
				
				SparseCmpGatherManager manager=RefractionContext.getInstance().getSparseCmpGatherManager();
				
				// if there are gathers, add them to the canvas
				
				if (manager.size()>0)
				{
					
					GatherPaintable gather=new GatherPaintable(manager);
					canvas.addPaintable(gather,-9999);
			
					gathersShown=true;
					
				}
				
			}
			
			// add the stack and fit the view
			
			canvas.addPaintable(stack,-9999);
			canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
			canvas.zoomToExtents();
			canvas.zoomToExtents();
			
			// replace the event handlers
			
			canvas.removeUserEventHandlers();
			canvas.addUserEventHandler(clickHandler);
			canvas.addUserEventHandler(keyHandler);
		
		}
		
		catch(Exception e) {ExceptionMonitor.add(e);}
		
	}
	
	/**
	 * Handles messages received from the messenger; none are acted upon.
	 */
	@Override
	public void handleMessenger(Messenger.Message e,Object value,Object value2)
	
	{
	
		try
		
		{
			
		}
		
		catch(Exception e2) {ExceptionMonitor.add(e2);}
		
	}
	
	/**
	 * Gets the current database.
	 */
	protected com.BrasaLin.JDBC.JdbcDatabase2 getDatabase()
	
	{
		
		try
		
		{
			
			// get the reference to the singleton
			
			RefractionContext refraction=RefractionContext.getInstance();
			
			return refraction.getJdbcDatabase();
			
		}
		
		catch(Exception e) {ExceptionMonitor.add(e); return null;}
		
	}
  
	/**
	 * Implementation for ItemListener
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {}
	
	/**
	 * Chooses a file and loads it into the selected stack.
	 */
	protected void chooseAndLoadFile()
	
	{
		
		try
		
		{
			
			// choose a filename
			
			String filename=Tools_Chooser.getFileName();
			if (filename.length()<3) return;
			
			// load the stack
			
			com.BrasaLin.Stack.StackLayer stack=stackManager.getStack(stackKey);
			stack.load(filename);
			stackManager.stackLoaded(stackKey);
			
			// refresh the display
			
			refreshDisplay();
			
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
		
	}
	
	 /**
	  * Action Listener for the buttons, check boxes and parameter fields.
	  */
	 @Override
	 public void actionPerformed(ActionEvent e)

	 {
	 
		 try
		 
		 { 
			 
			 // load a stack file
			 
			 if (e.getSource()==loadButton)

			 {

				 chooseAndLoadFile();
				 
			 }
			 else if (e.getSource()==gathersCheckBox)
			
			 {

				 refreshDisplay();
				 
			 }
			 
			 // sequence button
			 
			 else if (e.getSource()==sequenceButton)
			 
			 {

				 sequenceButton.setForeground(Color.black);
				 runSequence(false);
			 
			 }

			else if (e.getSource() == this.samplesCheckBox) {
				this.stackViewer.setSamplesVisible(this.samplesCheckBox.isSelected());
			
			 }

			else if (e.getSource() == this.wiggleCheckBox) {
				this.stackViewer.setWiggleVisible(this.wiggleCheckBox.isSelected());
			
			 }
			
			 // a parameter field changed: apply the parameters and recompute the stack
			 
			 else if
			 
			 (
				e.getSource()==minOffsetField
				 ||e.getSource()==maxOffsetField
				 ||e.getSource()==traceCountField
				 ||e.getSource()==minVelocityField
				 ||e.getSource()==maxVelocityField
				 ||e.getSource()==minTimeField
				 ||e.getSource()==maxTimeField
				 ||e.getSource()==velocitySpacingField
				 ||e.getSource()==timeIntervalField
			    
			 )
			 
			 {
				 
				 applyParameters();
				 stackViewer.computeStack();
				 stackViewer.autoscale();
				 stackViewer.updateDisplay();
				 
			 }
			 
			 // secondary sign adjustment
			 
			 else if (e.getSource()==secondarySignCheckBox)
			 
			 {
			  
				 
			 }
		 
			 // refresh button	 
			
			 
			 else if (e.getSource()==refreshButton)

			 {
			 
				refreshDisplay();
				 
			 }
			 
		 }
		 
		 catch (Exception e2) {ExceptionMonitor.add(e2);}
			  
	 }
	 
	 /**
	  * Computes the nearest gather and adds it to the ensemble.
	  */
	 public void computeNearestGather()
	 
	 {
		 
		 try
		 
		 {
			 
			 // get the stack
			 
			 com.BrasaLin.Stack.StackLayer stack=stackManager.getStack(stackKey);

			 // set if the selected location requires binning
			 
			 boolean force=false;
			 
			 // use the selected gather data
			 
			 if (gathersShown)
			 
			 {

				 // get the gather manager
				 
				 RefractionContext refraction=RefractionContext.getInstance();
				 SparseCmpGatherManager gatherManager=refraction.getSparseCmpGatherManager();
				 
				 // find the nearest gather to the clicked location
				 
				 gatherManager.selectNearestCMP(clickHandler.worldX,clickHandler.worldY,inputEnsemble);
				 
				 refraction.getTraceTableWrapper().traceTable().populateEnsembleUsingTraceIndex(inputEnsemble);
				 refraction.shiftTraces(inputEnsemble,true,true);
				 refraction.ensembleLoaded(inputEnsemble);
				 
				 // set the location of the stack to the location of the gather
				 
				 stack.selectPixel(basemapPanel.getLayerRegistry().toPixelX(gatherManager.currentX),basemapPanel.getLayerRegistry().toPixelY(gatherManager.currentY));
				 
				 // run the sequence on the gather to update the stack display
				 
				 runSequence(true);
				 
			 }

			 // select the clicked location
			 
			 else
			 
			 {
				 
				 force=stack.selectPixel(clickHandler.screenX,clickHandler.screenY);
				 
			 }
			 
			 // bin the ensemble
			 
			 if (force) binEnsemble();
	
			 // refresh the display
			 
			 PlotCanvas canvas=basemapPanel.getPlotCanvas();
			 canvas.refresh();
			 canvas.repaint();
			 
		 }
		 
		 catch (Exception e2) {ExceptionMonitor.add(e2);}
		 
	 }
	
	/**
	 * Runs the sequence on a copy of the input ensemble and shows the result.
	 */
	protected void runSequence(boolean getGatherFromDatabase)
	
	{
		
		try
		
		{
			
			// process a copy of the input ensemble
			
			if (inputEnsemble==null)

			{

				outputEnsemble=null;

			}

			else

			{

				inputEnsemble.copyToOtherEnsemble(workEnsemble);
				outputEnsemble=this.sequenceWorker.work(workEnsemble);

			}

			// apply the parameters and show the result

			applyParameters();
			stackViewer.setEnsemble(outputEnsemble);

			// compute the stack and time it

			long startTime=System.currentTimeMillis();
			stackViewer.computeStack();
			long elapsedTime=System.currentTimeMillis()-startTime;
			System.out.println(STRINGS[17]+elapsedTime+STRINGS[41]+outputEnsemble.traceCount());

			// autoscale the stack

			stackViewer.autoscale();
			stackViewer.updateDisplay();

			sequenceButton.setForeground(Color.black);
			sequenceButton.repaint();

		}
		
		catch (Exception e)
		
		{
			
			ExceptionMonitor.add(e);
			
		}
		
	}

	/**
	 * Bins the traces around the selected stack location into the input ensemble and runs the sequence.
	 */
	public void binEnsemble()
	 
	{
		
		try
		
		{
		
			// reset the state before binning
			
			this.resetState();
			
			// get the stack and the binning method
			
			com.BrasaLin.Stack.StackLayer stack=stackManager.getStack(stackKey);
			
			if (RefractionContext.getInstance().is3D())
 
			{

				// get the binning method and grid coordinates
				
				Grid3D_Conversion grid=RefractionContext.getInstance().getGrid3DConversion();
				int binMethod=binMethodComboBox.getSelectedIndex();
				grid.setWorldLocation(stack.location.x,stack.location.y);
				
				// run the 3D binning method	
				
				inputEnsemble.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin3D(inputEnsemble,grid.inlineIndex,grid.crosslineIndex,binMethod,true);

			}

			else

			{

				// find the CMP for a 2D line
				
				com.BrasaLin.Math.CoordinateFrame cmpTransform=RefractionContext.getInstance().getCoordinateFrame();
				int binMethod=binMethodComboBox.getSelectedIndex();
				int cmp=cmpTransform.nearestIndex(stack.location.x,stack.location.y);

				// run the binning method

				inputEnsemble.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin2D(inputEnsemble,cmp,binMethod,true);

			}
			
			// run the sequence
			
			runSequence(true);
			
		}
		
		catch (Exception e)
		
		{
			
			ExceptionMonitor.add(e);
			
		}
		
	}

	/**
	 * Resets the state before binning; does nothing here.
	 */
	public void resetState()
	
	{
		
		try
		
		{
			
		}
		
		catch (Exception e)
		
		{ 
		
			ExceptionMonitor.add(e);
			
		}
		
	}
	
	/**
	 * A generic object listener
	 */
	
	@Override
	public void handleGenericObjectListener(Object sender,Object arg)
	
	{
	
		try	
		
		{
			
			if (sender==this.stackViewer)
			{

			}
			
			// a different stack was selected
			
			else if (sender==this.stackSelector)
			
			{
				
				System.out.println(STRINGS[42]);
				stackKey=stackSelector.getSelectedStack();
				stackViewer.setStackKey(stackKey);
				stackViewer.setEnsemble((Ensemble)null);
				this.refreshDisplay();
			
			}
			
			// on the R key, pick the point under the mouse
			
			else if (sender==this.keyHandler)
			
			{
			
				if (keyHandler.keyCode==KeyEvent.VK_R)
				
				{
					
					// get the stack
					
					com.BrasaLin.Stack.StackLayer stack=stackManager.getStack(stackKey);
					
					stack.pickPoint(keyHandler.worldX,keyHandler.worldY);
					
					if (stack.location==null) this.resetState();
					
					// notify that the stack changed
					
					stackManager.stackChanged(stackKey);
					
					// refresh the canvas
					
					basemapPanel.getPlotCanvas().repaint();
					
				}
				
			}
			
			// the sequence changed, mark the sequence button
			
			else if (sender==sequenceWorker)
			
			{
				
				sequenceButton.setForeground(Color.red);
				
			}
			
			// a location was clicked on the basemap

			else if (sender==clickHandler)
			
			{
				
				this.computeNearestGather();
				
			}

		}
			
		catch (Exception e) {ExceptionMonitor.add(e);}		
		
	}

}
