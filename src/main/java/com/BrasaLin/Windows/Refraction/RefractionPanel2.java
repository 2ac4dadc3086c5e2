/*
 * A Swing split panel for editing a refraction model against seismic gathers. The left side is a
 * tab bar with map-pick controls and a basemap plot, a processing sequence and wiggle display
 * options. The right side holds an ensemble view with range sliders, plus velocity and time views
 * of the same model. A map pick loads traces into sourceEnsemble by bin, CMP or shot.
 * rebuildTraces then copies them into workEnsemble, runs the sequence into resultEnsemble, applies
 * the chosen moveout shift and redraws. Freehand strokes and point drags edit the shared
 * RefractionModel and trigger the same rebuild.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CoordinateFrame;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceFileWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ParameterSlider;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.FreehandTool;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler;
import com.BrasaLin.Windows.Shared.TableScrollPane;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;
import com.BrasaLin.Windows.Shared.ImageTabBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionPanel2 extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener{
	/**
	 * Label and header-name texts indexed throughout the panel; filled once by the static
	 * initializer before any instance field that reads it is built.
	 */
	private static final String[] strings;

	// decodes two blocks of length-prefixed pieces, each xor-masked with its own key
	static {
		String[] decoded		= new String[49]; java.util.Arrays.fill(decoded, "");
		int count				= 0;
		String block			= "";
		int blockLength			= "".length();
		int pieceLength			= 2;
		int key					= 92;
		int pos					= -1;
		boolean lastBlock		= false;
		while (!block.isEmpty()){
			pos++;
			char[] chars		= block.substring(pos, pos + pieceLength).toCharArray();
			for(int j = 0; j < chars.length; j++){
				int mask;
				switch(j % 7){
					case 0:  mask = 71;  break;
					case 1:  mask = 114; break;
					case 2:  mask = 70;  break;
					case 3:  mask = 115; break;
					case 4:  mask = 97;  break;
					case 5:  mask = 9;   break;
					default: mask = 9;   break;
				}
				chars[j]		= (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++]	= new String(chars).intern();
			pos += pieceLength;
			if(pos < blockLength){
				pieceLength		= block.charAt(pos);
				continue;
			}
			if(lastBlock) break;
			block				= "";
			blockLength			= "".length();
			pieceLength			= '\n';
			pos					= -1;
			key					= 91;
			lastBlock			= true;
		}
		strings = decoded;
	}
	
	/**
	 * Traces loaded by the latest pick; handlePick and the rebuild and drag paths clear and refill
	 * it.
	 */
	protected Ensemble				sourceEnsemble			= new Ensemble();
	/**
	 * rebuildTraces copies sourceEnsemble here before each sequence run, so the sequence is handed
	 * this copy rather than the loaded traces.
	 */
	protected Ensemble				workEnsemble			= new Ensemble();
	/**
	 * Output of the sequence, shifted by applyShifts and shown in ensemble slot 0; set to null
	 * when sourceEnsemble is null.
	 */
	protected Ensemble				resultEnsemble			= new Ensemble();

	protected JTabbedPane			tabs					= new JTabbedPane();
	protected JComboBox<String> 	binCombo 				= new JComboBox<String>();
	
	protected EnsemblePanel			ensembleView;
	protected EnsembleOptionsWidget	optionsWidget;
	protected SequenceFileWidget		sequenceWidget;
	protected EnsembleWorker_Sequence	sequenceWorker;
	protected ParameterSlider			scalarSliderA;
	protected ParameterSlider			scalarSliderB;
	/**
	 * Drawing tool on ensemble slot 0; the constructor gives it the same model instance the panel
	 * edits, and its strokes become model points.
	 */
	protected FreehandTool		freehandTool			= new FreehandTool();
	protected RefractionModel		refractionModel			= new RefractionModel();
	/**
	 * World location of the last map pick; in bin and shot modes it is replaced by the model's
	 * picked point.
	 */
	protected double				pickedX;
	protected double				pickedY;
	protected PlotPanel				plotPanel				= new PlotPanel(false);
	protected JButton				rebuildButton;

	protected PointPaintable			basemapLayer			= null;
	protected PointPaintable			overlayLayer			= null;
	protected BinPickHandler			binPickHandler;
	protected DragEventHandler			dragHandler;

	/**
	 * Chooses buildEnsembleSplit, with input fields, preview and tables, over the plain ensemble
	 * view; when false the mode row also gets a trailing stretch.
	 */
	protected boolean				wide;

	protected LinearLayoutWidget	layoutWidget;
	protected TableScrollPane				firstTable;
	protected TableScrollPane				secondTable;
	protected PlotPanel				previewPanel			= new PlotPanel(false);

	/**
	 * The three radios choose how handlePick loads traces: CMP gather, binned traces or nearest
	 * shot. modeGroup makes them exclusive.
	 */
	protected JRadioButton			cmpRadio				= new JRadioButton(				strings[14]);
	protected JRadioButton			binRadio				= new JRadioButton(				strings[8] );
	protected JRadioButton			shotRadio				= new JRadioButton(				strings[9] );
	protected ButtonGroup			modeGroup				= new ButtonGroup();

	/**
	 * These three fields only appear in the wide layout built by buildEnsembleSplit.
	 */
	protected JTextField			fieldA					= new JTextField(				strings[33]);
	protected JTextField			fieldB					= new JTextField(				strings[0] );
	protected JTextField			fieldC					= new JTextField(				strings[42]);
	protected JButton				applyButton;

	protected SliderWidget			offsetSlider;
	protected RadioChoiceWidget		modeWidget;

	/**
	 * The build order matters. The model is loaded before the views that share it, and the left
	 * panel is built before the right because buildEnsembleView hands optionsWidget to the
	 * ensemble view. buildBasemapPanel also creates the pick and drag handlers that refreshPlot
	 * attaches.
	 */
	public RefractionPanel2(boolean wide){
		super(JSplitPane.HORIZONTAL_SPLIT);
		try{
			this.wide			= wide;

			// Loaded first so the freehand tool and both model panels see the stored model from
			// the start.
			refractionModel.load(RefractionContext.getInstance().modelPath());
			freehandTool.refraction				= refractionModel;

			this.setLeftComponent(buildLeftPanel());
			this.setRightComponent(buildTabs());
			// Layers must exist before refreshPlot, which adds them only when non-null.
			loadPointPainters();
			refreshPlot();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Errors from reading are only reported to ExceptionMonitor; the model is left as the reader
	 * left it.
	 */
	public void				setSourceFile(String filepath){
		try{	
			refractionModel.readSourceFile(filepath);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	public void				setReceiverFile(String filepath){
		try{
			refractionModel.readReceiverFile(filepath);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Pushes edits to the context's travel-time model through the model file: save first, then
	 * reload from the same path.
	 */
	public void				refreshModel(){
		try{
			RefractionContext project = RefractionContext.getInstance();
			refractionModel.save(project.modelPath());
			project.getTravelTimeModel().load(project.modelPath());
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	protected JComponent		buildBasemapPanel(){
		
		try{
			SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getSparseCmpGatherManager();
			
			LinearLayoutWidget baseLayout	= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			LinearLayoutWidget subLayout1	= baseLayout.createVertical(3,strings[48], 0);
			subLayout1.addComponent(cmpRadio, 0);
			subLayout1.addComponent(binRadio, 0);
			subLayout1.addComponent(shotRadio, 0);
			
			// CMP picking needs a valid sparse gather set and a 3D project; otherwise shot mode is
			// preselected and CMP is disabled.
			boolean doCMPmode				= gatherManager.valid() && RefractionContext.getInstance().is3D();
			cmpRadio.setEnabled(doCMPmode);
			if(doCMPmode){
				cmpRadio.setSelected(true);
			}else{
				shotRadio.setSelected(true);
			}

			// Each radio click reaches actionPerformed, which redraws the basemap so the CMP
			// gather layer appears or disappears.
			cmpRadio.addActionListener(this);
			binRadio.addActionListener(this);
			shotRadio.addActionListener(this);
			
			modeGroup.add(cmpRadio);
			modeGroup.add(binRadio);
			modeGroup.add(shotRadio);

			LinearLayoutWidget subLayout2	= baseLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[24], 0);

			// Entry 0 comes first, then ten sizes 2i+1 for i = 1..10, i.e. 3, 5, …, 21. In 3D the
			// format receives the size twice. handlePick passes the raw index, not the size: index
			// 1 stands for 3 and index 10 for 21.
			binCombo.addItem(strings[10]);
			if(RefractionContext.getInstance().is3D()){
				for(int i = 1; i < 11; i++){
					int   i2 = 2*i+1;
					String s = String.format(strings[29], i2,i2);	
					binCombo.addItem(s);
				}
			}else{
				for(int i = 1; i < 11; i++){
					int   i2 = 2*i+1;
					String s = String.format(strings[45],i2);
					binCombo.addItem(s);
				}
			}
			// Default is index 1, the 3-wide entry.
			binCombo.setSelectedIndex(1);
			subLayout2.addComponent(binCombo,10);
			
			baseLayout.createLabel(strings[41], 2, 0);
			baseLayout.createLabel(strings[2], 2, 0);
			plotPanel.setAxesVisible(false, false);
			plotPanel.setToolbarVisible(false);
			baseLayout.addComponent(plotPanel, 10);

			LinearLayoutWidget subLayout3	= baseLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

			rebuildButton					= subLayout3.createButton(strings[47],  this, 0);
			subLayout3.addStretch(10);
			
			// Both handlers report to handleGenericObjectListener; they are attached to the plot
			// canvas in refreshPlot.
			binPickHandler					= new BinPickHandler(1);
			binPickHandler.addListener(this);
			dragHandler						= new DragEventHandler();
			dragHandler.addListener(this);
			return baseLayout;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			// On failure a null component is returned and placed in the tab bar.
			return null;
		}
	}
	
	protected JComponent		buildLeftPanel(){
			
		try{
			sequenceWidget  				= new SequenceFileWidget(strings[18], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker 					= sequenceWidget.getSequence();
			// Sequence parameter changes come back through handleGenericObjectListener and rebuild
			// the traces.
			sequenceWorker.addListener(this);
		
			optionsWidget					= new EnsembleOptionsWidget(null);
			optionsWidget.setFillAndOutline(false,true);
			optionsWidget.setAutoScaleChecked(true);
			optionsWidget.selectCountRadio();

			ImageTabBar tabbedCheckLists	= new ImageTabBar();
			// Calling buildBasemapPanel here creates the radios, combo and handlers before
			// buildTabs and the first refreshPlot.
			tabbedCheckLists.addTab(ToolButtonType.Basemap,		buildBasemapPanel(),						strings[32]);
			tabbedCheckLists.addTab(ToolButtonType.Sequence,		sequenceWidget,								strings[16]);
			tabbedCheckLists.addTab(ToolButtonType.Wiggle,		optionsWidget,								strings[43]);
		
			return tabbedCheckLists;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	protected JComponent		buildTabs(){
		try{
			JSplitPane splitPane				= new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			
			if(wide){
				splitPane.setLeftComponent(buildEnsembleSplit());
			}else{
				splitPane.setLeftComponent(buildEnsembleView());
			}
			// Resize weight 1 gives all extra width to the ensemble side; the slider column keeps
			// its size.
			splitPane.setRightComponent(buildScalarSliders());
			splitPane.setOneTouchExpandable(true);
			splitPane.setResizeWeight(1);
			
			tabs.addTab(strings[38], splitPane);
			// Both model tabs wrap the same refractionModel instance, so edits in the ensemble
			// view show in them too.
			tabs.addTab(strings[23],    new RefractionModelPanel(refractionModel, RefractionModelPanel.ViewMode.Velocity));
			tabs.addTab(strings[11],     new RefractionModelPanel(refractionModel, RefractionModelPanel.ViewMode.Time));
			return tabs;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	protected JComponent		buildEnsembleSplit(){
		try{
			JSplitPane splitPane				= new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setLeftComponent(buildEnsembleView());
			
			LinearLayoutWidget baseLayout	= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget subLayout1	= baseLayout.createHorizontal(0, null, 0);
			
			GridLayoutWidget subSubLayout	= subLayout1.createGridLayoutWidget(0,5);
			int r = 0;
			// Rows are numbered by r in the order added: fieldC, fieldA, fieldB.
			subSubLayout.addSimple(r++, new JLabel(strings[19]), fieldC);
			subSubLayout.addSimple(r++, new JLabel(strings[31]), fieldA);
			subSubLayout.addSimple(r++, new JLabel(strings[30]), fieldB);
			
			LinearLayoutWidget subLayout2	= subLayout1.createVertical(0, null, 5);
			applyButton						= subLayout2.createButton(strings[12], this, 0);
			subLayout2.addStretch(10);
			
			JTabbedPane tabbedPane			= new JTabbedPane();
			firstTable						= new TableScrollPane();
			secondTable						= new TableScrollPane();
			tabbedPane.addTab(strings[39],				previewPanel);
			tabbedPane.addTab(strings[6],				firstTable);
			tabbedPane.addTab(strings[5],				secondTable);
			baseLayout.addComponent(tabbedPane,			10);
			splitPane.setRightComponent(baseLayout);
			return splitPane;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	protected JComponent		buildEnsembleView(){
		try{
			LinearLayoutWidget baseLayout	= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			baseLayout.addComponent(buildModeRow(),  0);
			
			ensembleView					= new EnsemblePanel(1);
			ensembleView.setDisplayMode(EnsembleDisplayMode.TraceHeader);
			ensembleView.setSlotValue(0, strings[17],strings[26]);
			// The view reads its wiggle and scaling settings from optionsWidget, which
			// buildLeftPanel must have created already.
			ensembleView.setSource(optionsWidget);

			baseLayout.addComponent(ensembleView,   10);
			ensembleView.updateSlots();
			// The handler is attached after updateSlots so slot 0 exists; enabling the tool lets
			// strokes reach the listener.
			ensembleView.setSlotHandler(0,freehandTool);
			freehandTool.enabled				= true;
			freehandTool.addListener(this);
			return baseLayout;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent		buildModeRow(){
		try{
			LinearLayoutWidget baseLayout	= new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);		
			
			// The four choices map to selection indices 0–3. Index 1 selects linear moveout and
			// index 2 model moveout; 0 and 3 set neither flag.
			modeWidget		= new RadioChoiceWidget(LinearLayoutWidget.Direction.Vertical, strings[28],strings[35],strings[37],strings[46] );
			modeWidget.getBroadcaster().addListener(this);
			baseLayout.addComponent(modeWidget,2);
			
			offsetSlider	= new SliderWidget(this, null, strings[40],0,    3000.0,    1000.0, 22000.0);
			baseLayout.addComponent(offsetSlider,3);
			
			if(!wide) baseLayout.addStretch(4);
			// Runs once both widgets exist, so the model flags and velocity match the initial
			// selection before any event.
			syncModelFromWidgets();
			return baseLayout;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}		
	}

	protected JComponent		buildScalarSliders(){
		try{
			LinearLayoutWidget base2Layout	= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,	3,null);
			
			scalarSliderA 					= new ParameterSlider(strings[22], strings[25]);
			// Slider A sets the view's range limits and slider B its header range, both through
			// handleGenericObjectListener.
			scalarSliderA.getListeners().addListener(this);
		
			scalarSliderB 					= new ParameterSlider(strings[44], strings[36]);
			scalarSliderB.getListeners().addListener(this);
			
			base2Layout.addComponent(scalarSliderA,0);
			base2Layout.addComponent(scalarSliderB,0);
			base2Layout.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(base2Layout, -1,null,true);
			return base2Layout;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Only indices 1 and 2 set a flag, so index 0 or 3 clears both. The velocity is always copied
	 * from the slider.
	 */
	protected void syncModelFromWidgets(){
		try{
			refractionModel.linearMoveout		= (modeWidget.getSelectedIndex() == 1);
			refractionModel.modelMoveout		= (modeWidget.getSelectedIndex() == 2);
			refractionModel.moveoutVelocity		= offsetSlider.getDoubleValue();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleParameterWidgetChanged(Object source){
		try{
			if(source == offsetSlider){
				syncModelFromWidgets();
				rebuildTraces(false);
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	protected void loadPointPainters(){
		try{
			basemapLayer					= AngleTools.createPointPaintable(strings[15]);
			overlayLayer					= AngleTools.createPointPaintable(strings[21]);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Rebuilds the map from scratch: clear, add the point layers and the model in map mode, and
	 * add the gather layer in CMP mode when it has gathers. Then zoom to the new extents.
	 */
	protected void refreshPlot(){
		try{
			PlotCanvas canvas		= plotPanel.getPlotCanvas();
			canvas.removeAllPaintables();
			canvas.zoomToExtents();
			if(basemapLayer		!= null) canvas.addPaintable(basemapLayer,		-9999);
			if(overlayLayer		!= null) canvas.addPaintable(overlayLayer,		-9999);
			canvas.addPaintable(refractionModel,				RefractionModel.DrawMode.Map.ordinal());
			if(this.cmpRadio != null){
				if(cmpRadio.isSelected()){
					SparseCmpGatherManager sp		= RefractionContext.getInstance().getSparseCmpGatherManager();
					if(sp.size() > 0){
						GatherPaintable spPainter	= new GatherPaintable(sp);
						canvas.addPaintable(spPainter,						-9999);
					}
				}	
			}
			canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
			canvas.zoomToExtents();
			canvas.zoomToExtents();
			canvas.refresh();
			
			// Attaches the pick and drag handlers so map clicks and drags reach
			// handleGenericObjectListener.
			canvas.addUserEventHandler(binPickHandler);
			canvas.addUserEventHandler(dragHandler);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e){
		try{
			if(e.getSource() == applyButton){
				onApplyRequested();
				
			}else if(e.getSource() == rebuildButton){
				// A rebuild discards model state and loaded traces. It then runs a full view
				// update and redraws the map.
				refractionModel.reset();
				sourceEnsemble.clearTraces(true);
				rebuildTraces(true);
				refreshPlot();
			}else if(e.getSource() == cmpRadio || e.getSource() == shotRadio || e.getSource() == binRadio){
				refreshPlot();
			}

		}catch(Exception exception){
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Puts resultEnsemble into slot 0, resets the slots and overlays the model's branch drawing
	 * before repainting.
	 */
	public void updateEnsembleView(){
		try{
			ensembleView.setSlotEnsemble(0, resultEnsemble);
			ensembleView.setAxisRanges(0, true,   0.0,0.0,  true,     0.0,0.0);
			ensembleView.resetSlots();
			ensembleView.addPaintable(0,refractionModel,RefractionModel.DrawMode.Branch.ordinal());
			ensembleView.refreshAll();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}		
	}
	
	
	/**
	 * The flag picks the update depth: true runs updateEnsembleView, which resets slots and
	 * re-adds the model overlay; false only refreshes existing slots.
	 */
	protected void rebuildTraces(boolean butOnlyIfVisible){
		try{	
			if(sourceEnsemble    == null){
				resultEnsemble		= null;
			}else{
				sourceEnsemble.copyToOtherEnsemble(workEnsemble);
				resultEnsemble						= sequenceWorker.work(workEnsemble);
			}
			// Shifts are applied to resultEnsemble after each sequence run, so they never build up
			// on sourceEnsemble.
			applyShifts();
			
			if(butOnlyIfVisible){
				updateEnsembleView();
			}else{
				ensembleView.refreshSlots();
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	// mode 1 shifts each trace by offset / slider velocity, mode 2 by the model time at the source-receiver midpoint
	protected void applyShifts(){
		try{
			// Index 0 means no shift; index 3 also falls through both branches below unchanged.
			if(this.modeWidget.getSelectedIndex() == 0) return;
			if(resultEnsemble == null)	   return;
	
			// Header indices are looked up once per call by group and name pairs, then read per
			// trace.
			int idx_offset								= resultEnsemble.dictionary().getEntryIndex(strings[20],strings[34]);
			int idx_sxcoord								= resultEnsemble.dictionary().getEntryIndex(strings[27],strings[3] );
			int idx_sycoord								= resultEnsemble.dictionary().getEntryIndex(strings[15], strings[1] );
			int idx_rxcoord								= resultEnsemble.dictionary().getEntryIndex(strings[4],	strings[13]);
			int idx_rycoord								= resultEnsemble.dictionary().getEntryIndex(strings[21],strings[7] );
			EnsembleTrace 	trace						= null;
			FloatArrayWrapper 		data				= null;
			float			shiftFloat					= 0;
	
			if(this.modeWidget.getSelectedIndex() == 1){
				double velocity							= offsetSlider.getDoubleValue();
				for(int t=0; t < resultEnsemble.traceCount(); t++){
					trace							= resultEnsemble.trace(t);
					data							= trace.data();
					double offset					= resultEnsemble.trace(t).header().getDouble(idx_offset);
					// With offset 1500 and velocity 3000: 1000·1500/3000 = 500. The first sample
					// coordinate then moves by −500, flattening a linear event of that velocity.
					shiftFloat						= (float)((1000.0 * offset) / velocity);
					data.addShiftToFirstSampleCoord(   0.0f - shiftFloat);
				}
			}else if(this.modeWidget.getSelectedIndex() == 2){
				for(int t=0; t < resultEnsemble.traceCount(); t++){
					trace							= resultEnsemble.trace(t);
					data							= trace.data();
					double offset					= trace.header().getDouble(idx_offset);
					double sx						= trace.header().getDouble(idx_sxcoord);
					double sy						= trace.header().getDouble(idx_sycoord);
					double rx						= trace.header().getDouble(idx_rxcoord);
					double ry						= trace.header().getDouble(idx_rycoord);
					// The shift is looked up at the source-receiver midpoint, e.g. sx = 0 and rx =
					// 200 give x = 100.
					double x						= 0.5*(sx+rx);
					double y						= 0.5*(sy+ry);
					// The model time for this midpoint and offset is subtracted, as in mode 1.
					shiftFloat						= refractionModel.getTime(x,y,(float)offset,true);
					data.addShiftToFirstSampleCoord(   0.0f - shiftFloat);
				}
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	

	public void onApplyRequested(){
		
	}
	
	@Override
	public void handleGenericObjectListener(Object source, Object object){
		try{
			if(source == modeWidget){
				syncModelFromWidgets();
				rebuildTraces(true);
			}else if(source == freehandTool){
				// The stroke's samples replace the model points and the model is recomputed before
				// the traces are re-shifted. Refreshing slots keeps the current view.
				refractionModel.setPoints(freehandTool.sampleCount, freehandTool.xSamples, freehandTool.ySamples);
				refractionModel.compute();
				rebuildTraces(false);
				onApplyRequested();
			}else if(source == scalarSliderB){
				ensembleView.applyHeaderRange(scalarSliderB.getMin(), scalarSliderB.getMax(), scalarSliderB.isChecked());
			}else if(source == scalarSliderA){
				ensembleView.setRangeLimits(scalarSliderA.isChecked(), scalarSliderA.getMin(), scalarSliderA.getMax());
			}else if(source == sequenceWorker){
				if(sequenceWorker.changeFlags.parametersChanged) rebuildTraces(false);
			}else if(source == dragHandler){
				// Drags are ignored unless they carry key code 0x52.
				if(dragHandler.keyCode != 0x52) return;
				refractionModel.dragSelectedPoint(dragHandler.worldX, dragHandler.worldY);
				refreshPlot();
				plotPanel.getPlotCanvas().repaint();
				
				// Once the drag leaves no picked model point, the loaded traces are cleared and
				// the view is fully rebuilt.
				if(refractionModel.pick == null){
					sourceEnsemble.clearTraces(false);
					rebuildTraces(true);
				}
			}else if(source == binPickHandler){
				handlePick();
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Loads traces for a map click. The radio group ensures only one mode branch runs. Bin and
	 * shot modes first snap the pick to the nearest model point and read its coordinates from
	 * refractionModel.pick.
	 */
	public void				handlePick(){
		try{
			pickedX		= binPickHandler.worldX;
			pickedY		= binPickHandler.worldY;
			if(binRadio.isSelected()){
				refractionModel.selectNearest(binPickHandler.screenX, binPickHandler.screenY, pickedX, pickedY);
				refractionModel.compute();
				pickedX	= refractionModel.pick.x;
				pickedY	= refractionModel.pick.y;

				// In 3D the snapped point is turned into inline and crossline indices; in 2D the
				// nearest coordinate-frame index is used. Either way the combo index is the bin
				// argument.
				if(RefractionContext.getInstance().is3D()){
					Grid3D_Conversion s			= RefractionContext.getInstance().getGrid3DConversion();
					s.setWorldLocation(pickedX, pickedY);
					int bin						= binCombo.getSelectedIndex();
					sourceEnsemble.clearTraces(false);
					RefractionContext.getInstance().ensemble_Bin3D(sourceEnsemble, s.inlineIndex, s.crosslineIndex, bin, true);
				}else{
					CoordinateFrame	frame			= RefractionContext.getInstance().getCoordinateFrame();
					int  s			= frame.nearestIndex(pickedX, pickedY);
					int  bin		= binCombo.getSelectedIndex();
					sourceEnsemble.clearTraces(false);
					RefractionContext.getInstance().ensemble_Bin2D(sourceEnsemble, s, bin, true);
				}
			}
			
			if(cmpRadio.isSelected()){
				SparseCmpGatherManager	cmpTable	= RefractionContext.getInstance().getSparseCmpGatherManager();
				// CMP mode uses the raw click location, not the snapped one. The chosen gather's
				// centre then selects nearby model points with radius argument 100.0.
				cmpTable.selectNearestCMP(binPickHandler.worldX, binPickHandler.worldY, sourceEnsemble);
				RefractionContext.getInstance().loadCmpEnsemble(sourceEnsemble, true,true);
				RefractionContext.getInstance().shiftTraces(sourceEnsemble, true, true);
				refractionModel.selectNear(cmpTable.currentX, cmpTable.currentY, 100.0);
			}
			
			if(shotRadio.isSelected()){
				refractionModel.selectNearest(binPickHandler.screenX, binPickHandler.screenY, pickedX, pickedY);
				refractionModel.compute();
				pickedX				= refractionModel.pick.x;
				pickedY				= refractionModel.pick.y;
				
				// Traces are cleared before the nearest shot row is loaded and shifted.
				sourceEnsemble.clearTraces(true);
				RefractionContext.getInstance().shotTable().selectNearestSpatialPoint(pickedX, pickedY);
				int   shot				= RefractionContext.getInstance().shotTable().nearestRow;
				RefractionContext.getInstance().ensemble_Shot(sourceEnsemble, shot,true);
				RefractionContext.getInstance().shiftTraces(sourceEnsemble, true, true);
			}
				
			// Every mode ends with a full ensemble update and a map repaint, even when no branch
			// above ran.
			rebuildTraces(true);
			PlotCanvas canvas; canvas = plotPanel.getPlotCanvas();
			canvas.refresh();
			canvas.repaint();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Does nothing for an inactive model. Otherwise, when the current pick has no travel times, it
	 * feeds the model its own stored points again and recomputes.
	 */
	protected void ensureModelUpdated(){
		try{
			if(!refractionModel.active) return;
			if(refractionModel.pick.travelTimes == null){
				refractionModel.setPoints(refractionModel.pointsX.length, refractionModel.pointsX,refractionModel.pointsY);
				refractionModel.compute();
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
}
