package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CoordinateFrame;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TravelTimeModel;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceFileWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.ParameterSlider;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.CursorView;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolylineHandler;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsResultsPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver;
import com.BrasaLin.Windows.Shared.ImageTabBar;
import com.BrasaLin.Windows.Shared.ToolbarStrip;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class InteractiveTomographyPanel extends JSplitPane
        implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ApplicationFrame
{

	@Override
	public String getTitle()
	{
		return stringTable[24];
	}
	
	@Override
	public String getDescription()
	{
		return stringTable[44];
	}
	
	@Override
	public String getHelpKey()
	{
		return stringTable[50];
	}
	
	@Override
	public boolean isCloseable()
	{
		return true;
	}
	

	protected Ensemble ensemble = new Ensemble();
	protected Ensemble inputEnsemble = new Ensemble();
	protected Ensemble resultEnsemble = new Ensemble();
	protected JComboBox<String> binSizeCombo = new JComboBox<>();

	// Gather Panel:
	protected EnsemblePanel ensemblePanel;
	protected EnsembleOptionsWidget gatherHeaderPanel;
	protected SequenceFileWidget sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;
	protected ParameterSlider headerSpinner;
	protected ParameterSlider receiverSelector;
	protected ParameterSlider shotSelector;

	protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
	protected PolylineHandler mouseHandler = new PolylineHandler();
	protected double selectedX;
	protected double selectedY;
	protected double interpolatedValue;
	protected JCheckBox showGatherCheckBox;

	// Control Panel:
	protected PlotPanel plotPanel = new PlotPanel(false);
	protected JButton resetButton;
	protected PointPaintable basemapPaintable = null;
	protected PointPaintable modelPaintable = null;
	protected BinPickHandler pointPicker;
	protected DragEventHandler keyHandler;
	protected JTextField velocityField = new JTextField(stringTable[9]);
	protected JButton eikonalButton;
	protected JButton vnsButton;

	// Content Panel:
	protected LinearLayoutWidget layoutWidget;
	protected ToolbarStrip basemapToolbar;
	protected ToolbarStrip sequenceToolbar;
	protected PlotPanel offsetPlotPanel = new PlotPanel(false);
	protected SliderWidget velocitySlider;

	// Model variables:
	protected TravelTimeModel highlightOverlay = new TravelTimeModel();
	protected EikonalSolver eikonalModel;
	protected VnsSolver vnsModel;
	protected TravelTimeModel selectedOverlay = null;

	protected float[] bufferX = new float[100];
	protected float[] bufferY = new float[100];
	
	
	public InteractiveTomographyPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try
		{
			highlightOverlay.debug = false;

			RefractionContext.getInstance();
			setLeftComponent(buildSequencePanel());
			setRightComponent(buildContent());
			loadVelocityLayers();
			updatePlot();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	public void refreshModel()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			context.getTravelTimeModel().load(context.modelPath());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	protected JComponent buildControlPanel()
	{
		// Builds the basemap tab: display options, solver buttons, bin size and the basemap plot.
		
		try
		{
			LinearLayoutWidget linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			// Gather CMP display option:
			showGatherCheckBox = new JCheckBox(stringTable[49]);
			if (RefractionContext.getInstance().is3D())
			{
				LinearLayoutWidget linearWidget3 = linearLayout.createVertical(3, stringTable[10], 0);
				linearWidget3.addComponent(showGatherCheckBox, 0);
				linearWidget3.createLabel(stringTable[22], 0, 0);
				SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getSparseCmpGatherManager();
				showGatherCheckBox.setSelected(gatherManager.valid());
				showGatherCheckBox.setEnabled(gatherManager.valid());
				showGatherCheckBox.addActionListener(this);
			}
			else
			{
				showGatherCheckBox.setSelected(false);
				showGatherCheckBox.setEnabled(false);
			}

			// Solver buttons and velocity field:
			eikonalButton = new JButton(stringTable[20]);
			eikonalButton.addActionListener(this);
			vnsButton = new JButton(stringTable[48]);
			vnsButton.addActionListener(this);
			velocityField.addActionListener(this);

			GridLayoutWidget gridLayout = linearLayout.createGridLayoutWidget(0, stringTable[45], 0);
			gridLayout.addSimple(0, new JLabel(stringTable[52]), velocityField);
			gridLayout.addSimple(1, new JLabel(" "), eikonalButton);
			gridLayout.addSimple(2, new JLabel(" "), vnsButton);

			LinearLayoutWidget linearWidget2 = linearLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, stringTable[11], 0);
			binSizeCombo.addItem(stringTable[46]);
			int numBins = 11;

			if (RefractionContext.getInstance().is3D())
			{
				for (int i = 1; i < numBins; i++)
				{
					int binWidth = 2 * i + 1;
					String text = String.format(stringTable[2], binWidth, binWidth);
					binSizeCombo.addItem(text);
				}
			}
			else
			{
				for (int i = 1; i < numBins; i++)
				{
					int binWidth = 2 * i + 1;
					String text = String.format(stringTable[3], binWidth);
					binSizeCombo.addItem(text);
				}
			}

			binSizeCombo.setSelectedIndex(1);
			linearWidget2.addComponent(binSizeCombo, 10);
			linearLayout.createLabel(stringTable[39], 2, 0);
			linearLayout.createLabel(stringTable[13], 2, 0);
			plotPanel.setAxesVisible(false, false);
			plotPanel.setToolbarVisible(true);
			linearLayout.addComponent(plotPanel, 10);

			// Button panel:
			LinearLayoutWidget buttonPanel = linearLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			resetButton = buttonPanel.createButton(stringTable[47], this, 0);
			buttonPanel.addStretch(10);

			// Mouse listeners:
			pointPicker = new BinPickHandler(1);
			pointPicker.addListener(this);
			keyHandler = new DragEventHandler();
			keyHandler.addListener(this);

			return linearLayout;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	
	protected JComponent buildSequencePanel()
	{
		try
		{
			sequenceWidget = new SequenceFileWidget(stringTable[51], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceWidget.getSequence();
			sequenceWorker.addListener(this);

			// Build CMP Gather panel:
			LinearLayoutWidget linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			gatherHeaderPanel = new EnsembleOptionsWidget(null);
			gatherHeaderPanel.setFillAndOutline(false, true);
			gatherHeaderPanel.setAutoScaleChecked(true);
			gatherHeaderPanel.selectCountRadio();
			linearLayout.addComponent(gatherHeaderPanel, 0);
			linearLayout.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(linearLayout, -2, null, true);

			ImageTabBar leftToolbar = new ImageTabBar();
			leftToolbar.addTab(ToolButtonType.Basemap, buildControlPanel(), stringTable[31]);
			leftToolbar.addTab(ToolButtonType.Sequence, sequenceWidget, stringTable[28]);
			leftToolbar.addTab(ToolButtonType.Wiggle, linearLayout, stringTable[42]);

			return leftToolbar;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	

	protected JComponent buildGatherPanel()
	{
		// Left content panel. Plots the active ensemble.

		try
		{
			LinearLayoutWidget linearLayout = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget linearWidget = linearLayout.createHorizontal(0, null, 0);

			headerSpinner = new ParameterSlider(stringTable[37], stringTable[8]);
			headerSpinner.getListeners().addListener(this);
			linearWidget.addComponent(headerSpinner, 2);

			velocitySlider = new SliderWidget(this, stringTable[17], stringTable[5], 0, 3000.0, 1000.0, 22000.0);
			linearWidget.addComponent(velocitySlider, 3);

			ensemblePanel = new EnsemblePanel(1);
			ensemblePanel.setOrigin(0, 0);
			ensemblePanel.plotIndex = 0;
			ensemblePanel.setDisplayMode(EnsembleDisplayMode.TraceHeader);
			ensemblePanel.setSlotValue(0, stringTable[15], stringTable[0]);
			ensemblePanel.setSource(gatherHeaderPanel);

			linearLayout.addComponent(statusLabel, 0);
			linearLayout.addComponent(ensemblePanel, 10);
			ensemblePanel.initialize();

			ensemblePanel.setSlotHandler(0, mouseHandler);
			mouseHandler.addListener(this);

			return linearLayout;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	

	protected JComponent buildOffsetPanel()
	{
		// Right content panel with the offset plot and its sliders.

		try
		{
			LinearLayoutWidget linearLayout = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget linearWidget = linearLayout.createHorizontal(0, null, 0);

			shotSelector = new ParameterSlider(stringTable[33], stringTable[43]);
			shotSelector.getListeners().addListener(this);
			linearWidget.addComponent(shotSelector, 2);

			receiverSelector = new ParameterSlider(stringTable[36], stringTable[8]);
			receiverSelector.getListeners().addListener(this);
			linearWidget.addComponent(receiverSelector, 2);
			offsetPlotPanel.setToolbarVisible(false);
			linearLayout.addComponent(offsetPlotPanel, 10);

			return linearLayout;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	

	protected JComponent buildContent()
	{
		try
		{
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setLeftComponent(buildGatherPanel());
			splitPane.setRightComponent(buildOffsetPanel());

			return splitPane;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	

	public void handleParameterWidgetChanged(Object sender)
	{
		try
		{
			if (sender == velocitySlider)
			{
				mouseHandler.timeBased = velocitySlider.isCheckSelected();
				mouseHandler.timeScale = velocitySlider.getDoubleValue();

				// Pass the slider state on to the selected model:
				InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();

				if (model.getSelectedModel() != null)
				{
					model.getSelectedModel().showCorrected = velocitySlider.isCheckSelected();
					model.getSelectedModel().scale = velocitySlider.getDoubleValue();
				}

				reloadEnsemble(false);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	protected void loadVelocityLayers()
	{
		try
		{
			basemapPaintable = AngleTools.createPointPaintable(stringTable[12], stringTable[38]);
	        modelPaintable = AngleTools.createPointPaintable(stringTable[7], stringTable[38]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	protected void updatePlot()
	{
		// Rebuilds the basemap plot with its layers and event handlers.

		try
		{
			PlotCanvas plotCanvas = plotPanel.getPlotCanvas();

			try
			{
				plotCanvas.removeAllPaintables();
				plotCanvas.zoomToExtents();

				if (basemapPaintable != null)
				{
					plotCanvas.addPaintable(basemapPaintable, -9999);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			try
			{
				if (modelPaintable != null)
				{
					plotCanvas.addPaintable(modelPaintable, -9999);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			// Show gather CMPs:
			try
			{
				if (showGatherCheckBox != null && showGatherCheckBox.isSelected())
				{
					SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getSparseCmpGatherManager();

					if (gatherManager.size() > 0)
					{
						GatherPaintable gatherPaintable = new GatherPaintable(gatherManager);
						plotCanvas.addPaintable(gatherPaintable, -9999);
					}
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();
			plotCanvas.addPaintable(model, -9999);  // Interactive seed CMPs
			plotCanvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
			plotCanvas.refresh();
			plotCanvas.zoomToExtents();
			plotCanvas.zoomToExtents();
			plotCanvas.addUserEventHandler(pointPicker);
			plotCanvas.addUserEventHandler(keyHandler);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	public void runEikonal()
	{
		try
		{
			InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();

			int seedCount = model.getSeedCount();

			if (seedCount < 1)
			{
				JOptionPane.showMessageDialog(null, stringTable[1], "", JOptionPane.ERROR_MESSAGE);
				return;
			}

			try
			{
				model.prepareSeeds();

				if (eikonalModel == null)
				{
					eikonalModel = new EikonalSolver(EikonalSolver.Type.Eikonal3D, EikonalSolver.Source.InteractivePicks);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			eikonalModel.run();

			if (!eikonalModel.accepted)
			{
				return;
			}

			// Show the results window:
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
			String name = com.BrasaLin.Windows.Refraction.FWI.FwiPanel.class.getName();
			componentManager.showComponent(name, stringTable[35], stringTable[18], true);
			Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, eikonalModel.getModel());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	public void runVns()
	{
		try
		{
			InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();

			int seedCount = model.getSeedCount();

			if (seedCount < 1)
			{
				JOptionPane.showMessageDialog(null, stringTable[30], "", JOptionPane.ERROR_MESSAGE);
				return;
			}

			try
			{
				model.prepareSeeds();

				if (vnsModel == null)
				{
					vnsModel = new VnsSolver(VnsSolver.Type.InteractivePicks);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			vnsModel.run();

			if (!vnsModel.accepted)
			{
				return;
			}

			// Show the results window:
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
			String name = VnsResultsPanel.class.getName();
			componentManager.showComponent(name, stringTable[25], stringTable[16], true);
			Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, vnsModel.getModel());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == velocityField)
			{
				reloadEnsemble(true);
				return;
			}

			try
			{
				if (event.getSource() == vnsButton)
				{
					runVns();
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			try
			{
				if (event.getSource() == eikonalButton)
				{
					runEikonal();
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			if (event.getSource() == resetButton)
			{
				InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();
				model.reset();
				ensemble.clearTraces(true);
				reloadEnsemble(true);
				updatePlot();
			}

			if (event.getSource() == showGatherCheckBox)
			{
				updatePlot();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	public void applyVelocityShift()
	{
		// Plots the processed ensemble together with the selected model.

		try
		{
			double baseVelocity = Tools_Widget.extractDouble(velocityField, 2000.0, 100.0, 22000.0);
			ensemblePanel.setRangeLimits(true, 0.0, baseVelocity);
			ensemblePanel.setSlotEnsemble(0, resultEnsemble);
			ensemblePanel.setAxisRanges(0, true, 0.0, 0.0, true, 0.0, 0.0);
			ensemblePanel.updateRange();
			InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();

			try
			{
				// Computes the model curve and adds it to the ensemble plot:
				if (model.getSelectedModel() != null)
				{
					model.getSelectedModel().computeModel();
					model.getSelectedModel().buildGrid();
					ensemblePanel.addPaintable(0, model.getSelectedModel(), 1000);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			ensemblePanel.refreshAll();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	protected void reloadEnsemble(boolean applyVelocity)
	{
		try
		{
			if (ensemble == null)
			{
				resultEnsemble = null;
			}
			else
			{
				ensemble.copyToOtherEnsemble(inputEnsemble);
				resultEnsemble = sequenceWorker.work(inputEnsemble);
			}

			applyStaticShift();

			if (applyVelocity)
			{
				applyVelocityShift();
			}
			else
			{
				ensemblePanel.refreshAll();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	protected void applyStaticShift()
	{
		// Shifts each trace by offset / velocity when the velocity slider is checked.

		try
		{
			if (resultEnsemble == null)
			{
				return;
			}

			// Check that headers are available:
			if (!resultEnsemble.dictionary().containsEntry(stringTable[26], stringTable[21]))
			{
				return;
			}

			int offsetIndex = resultEnsemble.dictionary().getEntryIndex(stringTable[15], stringTable[0]);
			resultEnsemble.dictionary().getEntryIndex(stringTable[6], stringTable[40]);
			resultEnsemble.dictionary().getEntryIndex(stringTable[12], stringTable[14]);
			resultEnsemble.dictionary().getEntryIndex(stringTable[12], stringTable[34]);
			resultEnsemble.dictionary().getEntryIndex(stringTable[32], stringTable[4]);
			resultEnsemble.dictionary().getEntryIndex(stringTable[7], stringTable[19]);
			resultEnsemble.dictionary().getEntryIndex(stringTable[7], stringTable[38]);

			if (velocitySlider.isCheckSelected())
			{
				double velocitySpeed = velocitySlider.getDoubleValue();

				for (int i = 0; i < resultEnsemble.traceCount(); i++)
				{
					FloatArrayWrapper data = resultEnsemble.trace(i).data();
					double offsetValue = resultEnsemble.trace(i).header().getDouble(offsetIndex);
					float shift = (float) ((offsetValue * 1000.0) / velocitySpeed);
					data.addShiftToFirstSampleCoord(0.0f - shift);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	public void updateOverlays(boolean showHighlight, boolean recalc)
	{
		try
		{
			InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();
			PlotCanvas plotCanvas = offsetPlotPanel.getPlotCanvas();
			offsetPlotPanel.setYAxisLabel(stringTable[23]);
			offsetPlotPanel.setXAxisLabel(stringTable[27]);
			CursorView cursorView = new CursorView();

			try
			{
				cursorView.showHorizontal = true;
				cursorView.showVertical = true;

				plotCanvas.removeAllPaintables();
				plotCanvas.addPaintable(cursorView, 2000);

				if (recalc || selectedOverlay != model.getSelectedModel())
				{
					try
					{
						selectedOverlay = model.getSelectedModel();

						if (selectedOverlay != null)
						{
							selectedOverlay.computeModel();

							if (selectedOverlay.isValid())
							{
								selectedOverlay.color = Color.RED;
								selectedOverlay.buildGrid();
							}
						}
					}
					catch (Exception ex)
					{
						throw ex;
					}
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			try
			{
				if (selectedOverlay != null)
				{
					plotCanvas.addPaintable(selectedOverlay, 2001);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			try
			{
				if (showHighlight)
				{
					mouseHandler.renderPoints(highlightOverlay, true);
					highlightOverlay.computeModel();

					if (highlightOverlay.isValid())
					{
						plotCanvas.addPaintable(highlightOverlay, 2000);
					}
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			plotCanvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Inverted);
			plotCanvas.refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	public void handleGenericObjectListener(Object sender, Object args)
	{
		try
		{
			InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();

			// Mouse events on the ensemble plot:
			if (sender == mouseHandler)
			{
				try
				{
					statusLabel.setText(" ");

					if (mouseHandler.moved)
					{
						if (!mouseHandler.isSlopeReady())
						{
							statusLabel.setForeground(Color.red);
							statusLabel.setText(mouseHandler.getStatusText());
						}
						else
						{
							statusLabel.setForeground(Color.blue);
							String slopeText = String.format(stringTable[41], (int) mouseHandler.getCurrentSlope());
							statusLabel.setText(slopeText);
						}

						updateOverlays(true, false);
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}

				try
				{
					if (mouseHandler.doubleClicked)
					{
						if (model.getSelectedModel() != null)
						{
							mouseHandler.renderPoints(model.getSelectedModel(), false);
							mouseHandler.reset();
							model.rebuild();
						}

						updateOverlays(false, true);
						applyVelocityShift();
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}
			}

			// Offset plot sliders:
			if (sender == shotSelector)
			{
				offsetPlotPanel.getPlotCanvas().getLayerRegistry().setHorizontalRange(shotSelector.getMin(), shotSelector.getMax(), shotSelector.isChecked());
				offsetPlotPanel.getPlotCanvas().refresh();
			}

			else if (sender == receiverSelector)
			{
				offsetPlotPanel.getPlotCanvas().getLayerRegistry().setVerticalRange(receiverSelector.getMin(), receiverSelector.getMax(), receiverSelector.isChecked());
				offsetPlotPanel.getPlotCanvas().refresh();
			}

			// Ensemble plot slider:
			else if (sender == headerSpinner)
			{
				ensemblePanel.applyHeaderRange(headerSpinner.getMin(), headerSpinner.getMax(), headerSpinner.isChecked());
			}

			else
			{
				// Processing sequence finished:
				try
				{
					if (sender == sequenceWorker)
					{
						if (sequenceWorker.changeFlags.parametersChanged)
						{
							reloadEnsemble(false);
						}
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}

				// Key press on the basemap:
				try
				{
					if (sender == keyHandler)
					{
						if (keyHandler.keyCode == KeyEvent.VK_R)  // r - recalculate
						{
							model.recalculate(keyHandler.startPoint, keyHandler.endPoint);
							ensemble.clearTraces(true);
							reloadEnsemble(true);
							updatePlot();
							plotPanel.getPlotCanvas().repaint();
						}
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}

				if (sender == pointPicker)
				{
					selectNearestCmp();
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	
	public void selectNearestCmp()
	{
		// Loads the gather nearest to the picked basemap location.
		
		try
		{
			selectedX = pointPicker.worldX;
			selectedY = pointPicker.worldY;

			if (showGatherCheckBox.isSelected())
			{
				SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getSparseCmpGatherManager();
				gatherManager.selectNearestCMP(pointPicker.worldX, pointPicker.worldY, ensemble);
				selectedX = gatherManager.currentX;  // Overwrites the point picker
				selectedY = gatherManager.currentY;
				RefractionContext.getInstance().loadCmpEnsemble(ensemble, true, true);
				RefractionContext.getInstance().ensembleLoaded(ensemble);
			}
			else if (RefractionContext.getInstance().is3D())
			{
				Grid3D_Conversion gridConversion = RefractionContext.getInstance().getGrid3DConversion();

				gridConversion.setWorldLocation(pointPicker.worldX, pointPicker.worldY);

				int numBins = binSizeCombo.getSelectedIndex();

				ensemble.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin3D(ensemble, gridConversion.inlineIndex, gridConversion.crosslineIndex, numBins, true);
			}
			else
			{
				CoordinateFrame coordinateFrame = RefractionContext.getInstance().getCoordinateFrame();
				int cmpIndex = coordinateFrame.nearestIndex(pointPicker.worldX, pointPicker.worldY);
				int numBins = binSizeCombo.getSelectedIndex();
				selectedX = coordinateFrame.xAt(cmpIndex);
				selectedY = coordinateFrame.yAt(cmpIndex);
				ensemble.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin2D(ensemble, cmpIndex, numBins, true);
			}

			InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();
			double focusRadius = 50;

			if (RefractionContext.getInstance().units_feet())
			{
				focusRadius = 50;
			}

			try
			{
				interpolatedValue = interpolateAt(selectedX, selectedY);
				model.setSeedLocation(selectedX, selectedY, interpolatedValue, focusRadius);

				if (model.getSelectedModel() != null)
				{
					model.getSelectedModel().showCorrected = velocitySlider.isCheckSelected();
					model.getSelectedModel().scale = velocitySlider.getDoubleValue();
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			reloadEnsemble(true);
			PlotCanvas plotCanvas = plotPanel.getPlotCanvas();
			plotCanvas.refresh();
			plotCanvas.repaint();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	protected double interpolateAt(double pos_x, double pos_y)
	{
		// Returns a distance-weighted average of the receiver and shot table values around the position.
		try
		{
			double invWeightSum = 1e-50;
			double totalWeight = 0.0;

			for (int t_pass = 1; t_pass <= 2; t_pass++)
			{
				// Iterate sources and receivers:
				Table_Abstract currentTable = RefractionContext.getInstance().receiverTable();

				if (t_pass == 2)
				{
					currentTable = RefractionContext.getInstance().shotTable();
				}

				int columnX = currentTable.column_indexOfColumn(stringTable[4]);
				int columnY = currentTable.column_indexOfColumn(stringTable[19]);
				int columnValue = currentTable.column_indexOfColumn(stringTable[38]);
				int columnExcluded = currentTable.column_indexOfColumn(stringTable[29]);

				for (int row = 0; row < currentTable.row_count(); row++)
				{
					if (currentTable.getBool(row, columnExcluded))
					{
						continue;
					}

					double deltaX = pos_x - currentTable.getDouble(row, columnX);
					double deltaY = pos_y - currentTable.getDouble(row, columnY);
					double distanceSq = deltaX * deltaX + deltaY * deltaY;
					double sampleValue = currentTable.getDouble(row, columnValue);

					double weight = (1.0 / (1.0 + distanceSq * distanceSq));
					totalWeight += (sampleValue * weight);
					invWeightSum += weight;
				}
			}

			return totalWeight / invWeightSum;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return 0.0f;
	}
	

private static final String[] stringTable;
static
{
    // Decodes the string table.
    String[] sourceArray = new String[53];
    java.util.Arrays.fill(sourceArray, "");
    int nextIndex = 0;
    String inputText = "";
    int inputLength = "".length();
    char lengthByte = '\u0006';
    int inputOffset = -1;

    if (inputText.isEmpty()) { stringTable = sourceArray; } else
    outer:
    while (true)
    {
        int transformType = 14;
        inputOffset++;
        String chunk = inputText.substring(inputOffset, inputOffset + lengthByte);
        int booleanFlag = -1;

        while (true)
        {
            int currentFlag = booleanFlag;
            char[] characters = chunk.toCharArray();
            int length2 = characters.length;
            int index = 0;

            while (index < length2)
            {
                int transformedCodePoint;

                switch (index % 7)
                {
                    case 0:
                    {
                        transformedCodePoint = 61;
                        break;
                    }
                    case 1:
                    {
                        transformedCodePoint = 61;
                        break;
                    }
                    case 2:
                    {
                        transformedCodePoint = 53;
                        break;
                    }
                    case 3:
                    {
                        transformedCodePoint = 78;
                        break;
                    }
                    case 4:
                    {
                        transformedCodePoint = 62;
                        break;
                    }
                    case 5:
                    {
                        transformedCodePoint = 25;
                        break;
                    }
                    default:
                    {
                        transformedCodePoint = 49;
                        break;
                    }
                }

                characters[index] = (char) (characters[index] ^ (transformType ^ transformedCodePoint));
                index++;
            }

            String resultString = new String(characters).intern();

            switch (currentFlag)
            {
                case 0:
                {
                    sourceArray[nextIndex++] = resultString;

                    inputOffset += lengthByte;
                    if (inputOffset < inputLength)
                    {
                        lengthByte = inputText.charAt(inputOffset);
                        break;
                    }
                    stringTable = sourceArray;
                    break outer;
                }
                default:
                {
                    sourceArray[nextIndex++] = resultString;

                    inputOffset += lengthByte;
                    if (inputOffset < inputLength)
                    {
                        lengthByte = inputText.charAt(inputOffset);
                        continue outer;
                    }
                    inputText = "";
                    inputLength = "".length();
                    lengthByte = '\u000b';
                    inputOffset = -1;
                    break;
                }
            }

            transformType = 87;
            inputOffset++;
            chunk = inputText.substring(inputOffset, inputOffset + lengthByte);
            booleanFlag = 0;
        }
    }
}

}
