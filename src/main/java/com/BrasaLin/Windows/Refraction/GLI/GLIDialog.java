package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Math.CoordinateFrame;
import com.BrasaLin.Refraction.GLI.CurveSupport;
import com.BrasaLin.Refraction.GLI.RefractionCurve;
import com.BrasaLin.Refraction.GLI.SampleStore;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.ToolButtonType;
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
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragLineHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolylineHandler2;
import com.BrasaLin.Windows.Shared.ImageTabBar;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class GLIDialog extends JDialog implements ActionListener, GenericObjectListener.Listener,
		IParameterWidgetListener, ItemListener {
	public boolean cancelled = false;
	public boolean accepted = false;

	// GUI Components:
	protected PlotPanel basePanel;
	protected RadioGroupWidget widgetContainer;
	protected ComboStringListWrapper stringList = new ComboStringListWrapper();

	protected JLabel titleLabel = new JLabel(STRINGS[50]);
	protected JLabel statusLabel = new JLabel("");
	protected JLabel minLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel maxLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel stepLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel velocityLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel depthLabel = new JLabel("", JLabel.RIGHT);

	protected JTextField firstField = new JTextField("");
	protected JTextField secondField = new JTextField(STRINGS[57]);
	protected JTextField thirdField = new JTextField(STRINGS[53]);
	protected JTextField outputNameField = new JTextField("");
	protected JTextField velocityField = new JTextField(STRINGS[41]);
	protected JButton saveButton;
	protected JButton cancelButton;
	protected JButton refreshButton;
	protected JCheckBox gatherCheckBox;
	protected JComboBox<String> binSizeCombo = new JComboBox<>();

	protected DragLineHandler angleHandler = new DragLineHandler();
	protected PolylineHandler2 pickHandler = new PolylineHandler2();
	protected BinPickHandler pointHandler;
	protected DragEventHandler keyHandler;

	protected ParameterSlider traceWidget;
	protected ParameterSlider leftWidget;
	protected ParameterSlider rightWidget;
	protected SliderWidget velocitySlider;

	protected EnsemblePanel traceDisplay;
	protected EnsembleOptionsWidget ensembleView;
	protected SequenceFileWidget sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;

	protected PlotPanel modelPanel = new PlotPanel(false);
	protected PlotPanel invertedPanel = new PlotPanel(false);

	protected PointPaintable basemapLayer = null;
	protected PointPaintable wiggleLayer = null;

	protected double cmpX; // selected data bin
	protected double cmpY;
	protected double estimatedVelocity;
	protected Ensemble sourceEnsemble = new Ensemble();
	protected Ensemble workEnsemble = new Ensemble();
	protected Ensemble resultEnsemble = new Ensemble();

	protected RefractionCurve selectedModel;
	protected RefractionCurve workingCurve = new RefractionCurve();

	protected boolean modelApplied;
	protected boolean ready = false;

	private static final String[] STRINGS;

	// Decodes the string table used by this dialog.
	static {
		String[] decoded = new String[59];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0013';
		int pos = -1;
		if (packed.isEmpty()) { STRINGS = decoded; } else
		outer: while (true) {
			int seed = 124;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
						case 0:
							decoded[count++] = value;
							if ((pos += chunkLength) < packedLength) {
								chunkLength = packed.charAt(pos);
								break;
							}
							STRINGS = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((pos += chunkLength) < packedLength) {
								chunkLength = packed.charAt(pos);
								continue outer;
							}
							packed = "";
							packedLength = "".length();
							chunkLength = '\u0003';
							pos = -1;
							break;
						}
						seed = 100;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					char c = chars[index];
					int mask;
					switch (index % 7) {
					case 0:
						mask = 38;
						break;
					case 1:
						mask = 106;
						break;
					case 2:
						mask = 106;
						break;
					case 3:
						mask = 81;
						break;
					case 4:
						mask = 76;
						break;
					case 5:
						mask = 92;
						break;
					default:
						mask = 32;
						break;
					}
					chars[index] = (char) (c ^ (seed ^ mask));
					index++;
				}
			}
		}
	}

	public GLIDialog() {
		super();
		try {
			getContentPane().setLayout(new BorderLayout());
			workingCurve.verbose = false;
			JSplitPane masterSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			masterSplit.setLeftComponent(createLeftPanel());
			masterSplit.setRightComponent(createRightPanel());

			loadLayers();
			refreshPlot();

			getContentPane().add(masterSplit, STRINGS[29]);
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
			this.setSize(950, 750);
			this.setTitle(STRINGS[14]);

			this.setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void refreshStringList() {
		try {
			ArrayList<String> list = RefractionContext.getInstance().getTableNames();
			stringList.setStringArray(list);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog() {
		try {
			cancelled = false;
			accepted = false;
			refreshAll();
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createLeftPanel() {
		try {
			sequenceWidget = new SequenceFileWidget(STRINGS[3], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceWidget.getSequence();
			sequenceWorker.addListener(this);

			LinearLayoutWidget wiggleSplit = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			ensembleView = new EnsembleOptionsWidget(null);
			ensembleView.setFillAndOutline(false, true);
			ensembleView.setAutoScaleChecked(true);
			ensembleView.selectCountRadio();
			wiggleSplit.addComponent(ensembleView, 0);
			wiggleSplit.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(wiggleSplit, -2, null, true);

			ImageTabBar options = new ImageTabBar();
			options.addTab(ToolButtonType.Basemap, createControlPanel(), STRINGS[21]);
			options.addTab(ToolButtonType.Sequence, sequenceWidget, STRINGS[26]);
			options.addTab(ToolButtonType.Wiggle, wiggleSplit, STRINGS[27]);

			return options;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createRightPanel() {
		try {
			JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitter.setLeftComponent(createTracePanel());
			splitter.setRightComponent(createOffsetPanel());
			return splitter;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createTracePanel() {
		try {
			LinearLayoutWidget main = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget row = main.createHorizontal(0, null, 0);
			traceWidget = new ParameterSlider(STRINGS[9], STRINGS[15]);
			traceWidget.getListeners().addListener(this);
			row.addComponent(traceWidget, 2);
			velocitySlider = new SliderWidget(this, STRINGS[32], STRINGS[39], 0, 3000, 1000, 22000);
			row.addComponent(velocitySlider, 3);
			traceDisplay = new EnsemblePanel(1);
			traceDisplay.setOrigin(0, 0);
			traceDisplay.plotIndex = 0;
			traceDisplay.setDisplayMode(EnsembleDisplayMode.TraceHeader);
			traceDisplay.setSlotValue(0, STRINGS[45], STRINGS[13]);
			traceDisplay.setSource(ensembleView);

			main.addComponent(statusLabel, 0);
			main.addComponent(traceDisplay, 10);

			traceDisplay.refreshAll();
			traceDisplay.setSlotHandler(0, pickHandler);
			pickHandler.addListener(this);

			return main;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createOffsetPanel() {
		try {
			LinearLayoutWidget main = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget row = main.createHorizontal(0, null, 0);
			leftWidget = new ParameterSlider(STRINGS[17], STRINGS[28]);
			leftWidget.getListeners().addListener(this);
			row.addComponent(leftWidget, 2);
			rightWidget = new ParameterSlider(STRINGS[35], STRINGS[15]);
			rightWidget.getListeners().addListener(this);
			row.addComponent(rightWidget, 2);
			invertedPanel.setToolbarVisible(false);
			main.addComponent(invertedPanel, 10);
			return main;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget main = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			gatherCheckBox = new JCheckBox(STRINGS[58]);

			if (RefractionContext.getInstance().hasCmpGathers()) {
				LinearLayoutWidget box1 = main.createVertical(3, STRINGS[36], 0);

				box1.addComponent(gatherCheckBox, 0);
				box1.createLabel(STRINGS[11], 0, 0);
				SparseCmpGatherManager gathers = RefractionContext.getInstance().getSparseCmpGatherManager();
				gatherCheckBox.setSelected(gathers.valid());
				gatherCheckBox.setEnabled(gathers.valid());
				gatherCheckBox.addActionListener(this);
			} else {
				gatherCheckBox.setSelected(false);
				gatherCheckBox.setEnabled(false);
			}

			saveButton = new JButton(STRINGS[44]);
			saveButton.addActionListener(this);
			velocityField.addActionListener(this);
			outputNameField.addActionListener(this);

			GridLayoutWidget grid = main.createGridLayoutWidget(0, STRINGS[4], 0);
			grid.addSimple(0, new JLabel(STRINGS[46]), outputNameField);
			grid.addSimple(1, new JLabel(STRINGS[31]), velocityField);
			grid.addSimple(2, new JLabel(" "), saveButton);

			LinearLayoutWidget row = main.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,
					STRINGS[51], 0);
			binSizeCombo.addItem(STRINGS[47]);
			if (RefractionContext.getInstance().hasCmpGathers()) {
				for (int k = 1; k < 11; k++) {
					int value = 2 * k + 1;
					String text = String.format(STRINGS[7], value, value);
					binSizeCombo.addItem(text);
				}
			} else {
				for (int k = 1; k < 11; k++) {
					int value = 2 * k + 1;
					String text = String.format(STRINGS[2], value);
					binSizeCombo.addItem(text);
				}
			}
			binSizeCombo.setSelectedIndex(1);
			row.addComponent(binSizeCombo, 10);

			main.createLabel(STRINGS[33], 2, 0);
			main.createLabel(STRINGS[30], 2, 0);
			modelPanel.setAxesVisible(false, false);
			modelPanel.setToolbarVisible(true);
			main.addComponent(modelPanel, 10);

			LinearLayoutWidget box3 = main.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null,
					0);
			refreshButton = box3.createButton(STRINGS[40], this, 0);
			box3.addStretch(10);

			pointHandler = new BinPickHandler(1);
			pointHandler.addListener(this);
			keyHandler = new DragEventHandler();
			keyHandler.addListener(this);

			return main;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected PointPaintable createLayer(String table, String x, String y) {
		try {
			PointPaintable W = new PointPaintable();
			String zone = table + STRINGS[20];
			String query = String.format(STRINGS[34], x, y, zone, table);
			Table_Abstract T = getDatabase().queryTable(table, query, Pecos.UNLIMITED_ROWS);
			W.setTable(T);
			W.filled = false;
			W.color = Color.BLACK;
			W.symbol = Java2D_PointSymbol.Plus;
			W.connectLines = false;
			W.visible = true;
			W.symbolSize = 3;
			W.setXColumn(x);
			W.setYColumn(y);
			return W;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JdbcDatabase2 getDatabase() {
		try {
			return RefractionContext.getInstance().getJdbcDatabase();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected boolean validateOutputName() {
		try {
			String name = outputNameField.getText();
			if (name == null) {
				JOptionPane.showMessageDialog(null, STRINGS[0], STRINGS[49], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			name = Tools_Strings.removeCrap(name, true);
			outputNameField.setText(name);
			if (name.length() < 2) {
				JOptionPane.showMessageDialog(null, STRINGS[56], STRINGS[12], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			String table = new File(RefractionContext.getInstance().getModelDirectory(), name).getPath();
			if (Tools_FileSystem.exists_path(table)) {
				JOptionPane.showMessageDialog(null, STRINGS[55], STRINGS[12],
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (name.equalsIgnoreCase(STRINGS[42])) {
				JOptionPane.showMessageDialog(null, STRINGS[1], STRINGS[12], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

	protected void saveModel() {
		try {
			if (validateOutputName() == false)
				return;

			String model = outputNameField.getText();
			CurveSupport curve = new CurveSupport();
			curve.setName(model);
			RefractionContext.getInstance().setCurveSupport(curve);
			accepted = true;
			this.dispose();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected boolean hasRequiredColumns(Table_Abstract table) {
		try {
			if (table.column_exists(STRINGS[37]) == false)
				return false;
			if (table.column_exists(STRINGS[52]) == false)
				return false;
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

	protected boolean tablesValid() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			Table_Abstract sources = context.shotTable();
			Table_Abstract receivers = context.receiverTable();
			try {
				if (hasRequiredColumns(sources) == false)
					return false;
				if (hasRequiredColumns(receivers) == false)
					return false;
				return true;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

	protected void refreshAll() {
		try {
			refreshPlot();
			updateTraceDisplay();
			updateModelPlot(false, false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void refreshPlot() {
		try {
			PlotCanvas canvas = modelPanel.getPlotCanvas();
			canvas.removeAllPaintables();
			canvas.refresh();
			if (basemapLayer != null)
				canvas.addPaintable(basemapLayer, -9999);
			if (wiggleLayer != null)
				canvas.addPaintable(wiggleLayer, -9999);

			if ((gatherCheckBox != null) && (gatherCheckBox.isSelected())) {
				SparseCmpGatherManager gathers = RefractionContext.getInstance().getSparseCmpGatherManager();
				if (gathers.size() > 0) {
					GatherPaintable gp = new GatherPaintable(gathers);
					canvas.addPaintable(gp, -9999);
				}
			}

			SampleStore store = RefractionContext.getInstance().getSampleStore();
			canvas.addPaintable(store, -9999);
			canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
			canvas.refresh();
			canvas.refresh();
			canvas.zoomToExtents();
			canvas.addUserEventHandler(pointHandler);
			canvas.addUserEventHandler(keyHandler);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void updateModelPlot(boolean flag, boolean apply) {
		try {
			SampleStore store = RefractionContext.getInstance().getSampleStore();
			PlotCanvas canvas = invertedPanel.getPlotCanvas();
			invertedPanel.setXAxisLabel(STRINGS[5]);
			invertedPanel.setYAxisLabel(STRINGS[48]);

			CursorView cv = new CursorView();
			cv.showHorizontal = true;
			cv.showVertical = true;
			canvas.removeAllPaintables();
			canvas.addPaintable(cv, 2000);

			if ((apply) || (selectedModel != store.getSelected())) {
				apply = modelApplied ? true : false;
				selectedModel = store.getSelected();
				if (selectedModel != null) {
					selectedModel.computeSpline(apply);
					if (selectedModel.isValid())
						selectedModel.lineColor = Color.RED;
				}
			}

			if (selectedModel != null) {
				canvas.addPaintable(selectedModel, 2001);
			}

			if (flag) {
				pickHandler.replayTo(workingCurve, true);
				workingCurve.computeSpline(modelApplied);
				if (workingCurve.isValid())
					canvas.addPaintable(workingCurve, 2000);
			}

			canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Inverted);
			canvas.refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void updateSelectedCmp() {
		try {
			cmpX = pointHandler.worldX;
			cmpY = pointHandler.worldY;
			if (!gatherCheckBox.isSelected() && RefractionContext.getInstance().hasCmpGathers()) {
				Grid3D_Conversion dgm = RefractionContext.getInstance().getInterpolationGrid();
				dgm.setWorldLocation(pointHandler.worldX, pointHandler.worldY);
				int bin = binSizeCombo.getSelectedIndex();
				int choice = bin;
				sourceEnsemble.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin3D(sourceEnsemble, dgm.inlineIndex, dgm.crosslineIndex, choice, true);
			} else if (!gatherCheckBox.isSelected()) {
				CoordinateFrame frame = RefractionContext.getInstance().getCoordinateFrame();
				int bin = frame.nearestIndex(pointHandler.worldX, pointHandler.worldY);
				int choice = binSizeCombo.getSelectedIndex();
				cmpX = frame.xAt(bin);
				cmpY = frame.yAt(bin);
				sourceEnsemble.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin2D(sourceEnsemble, bin, choice, true);
			}

			if (gatherCheckBox.isSelected()) {
				SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getSparseCmpGatherManager();
				gatherManager.selectNearestCMP(pointHandler.worldX, pointHandler.worldY, sourceEnsemble);
				cmpX = gatherManager.currentX;
				cmpY = gatherManager.currentY;
				RefractionContext.getInstance().loadCmpEnsemble(sourceEnsemble, true, true);
				RefractionContext.getInstance().ensembleLoaded(sourceEnsemble);
			}

			SampleStore store = RefractionContext.getInstance().getSampleStore();
			double maxOffset = 300;
			if (RefractionContext.getInstance().units_feet())
				maxOffset = 1000;
			estimatedVelocity = estimateVelocity(cmpX, cmpY);
			int applySP = 0;
			store.selectAt(cmpX, cmpY, estimatedVelocity, maxOffset);
			applySP = 0;
			if (store.getSelected() != null) {
				store.getSelected().useCorrection = velocitySlider.isCheckSelected();
				store.getSelected().correctionScale = velocitySlider.getDoubleValue();
			}

			updateEnsembles(true);
			PlotCanvas canvas = modelPanel.getPlotCanvas();
			canvas.zoomToExtents();
			canvas.repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected double estimateVelocity(double x, double y) {
		try {
			double value = 0;
			double weight = 0;
			double sum = 1e-50;

			Table_Abstract sources = RefractionContext.getInstance().shotTable();
			Table_Abstract receivers = RefractionContext.getInstance().receiverTable();
			int sx = sources.column_indexOfColumn(STRINGS[38]);
			int sy = sources.column_indexOfColumn(STRINGS[8]);
			int sv = sources.column_indexOfColumn(STRINGS[54]);

			int vx = receivers.column_indexOfColumn(STRINGS[22]);
			int vy = receivers.column_indexOfColumn(STRINGS[24]);
			int vv = receivers.column_indexOfColumn(STRINGS[54]);

			int s1 = sources.column_indexOfColumn(STRINGS[19]);
			int m1 = receivers.column_indexOfColumn(STRINGS[6]);

			// sum over sources
			for (int k = 0; k < sources.row_count(); k++) {
				boolean b1 = sources.getBool(k, s1);
				if (b1)
					continue;
				double dx = sources.getDouble(k, sx);
				double dy = sources.getDouble(k, sy);
				double vel = sources.getDouble(k, sv);
				dx = x - dx;
				dy = y - dy;
				dx = dx * dx;
				dy = dy * dy;
				double dz = dx + dy;
				weight = 1.0 / (1.0 + dz * dz);
				value += (weight * vel);
				sum += weight;
			}

			// sum over receivers
			for (int k = 0; k < receivers.row_count(); k++) {
				boolean b1 = receivers.getBool(k, m1);
				if (b1)
					continue;
				double dx = receivers.getDouble(k, vx);
				double dy = receivers.getDouble(k, vy);
				double vel = receivers.getDouble(k, vv);
				dx = x - dx;
				dy = y - dy;
				dx = dx * dx;
				dy = dy * dy;
				double dz = dx + dy;
				weight = 1.0 / (1.0 + dz * dz);
				value += (weight * vel);
				sum += weight;
			}
			return value / sum;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return 0;
	}

	protected void updateEnsembles(boolean reset) {
		try {
			if (sourceEnsemble == null) {
				resultEnsemble = null;
			} else {
				sourceEnsemble.copyToOtherEnsemble(workEnsemble);
				resultEnsemble = sequenceWorker.work(workEnsemble);
			}
			applyStaticShift();
			if (reset) {
				updateTraceDisplay();
			} else {
				traceDisplay.refreshAll();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void applyStaticShift() {
		try {
			if (resultEnsemble == null)
				return;
			else if (resultEnsemble.dictionary().containsEntry(STRINGS[25], STRINGS[16]) == false)
				return;
			int k = resultEnsemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[16]);
			if (velocitySlider.isCheckSelected()) {
				double v2 = velocitySlider.getDoubleValue();
				for (int q = 0; q < resultEnsemble.traceCount(); q++) {
					FloatArrayWrapper d = resultEnsemble.trace(q).data();
					double offset = resultEnsemble.trace(q).header().getDouble(k);
					float time = (float) (1000.0 * (offset / v2));
					d.addShiftToFirstSampleCoord(0 - time);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void updateTraceDisplay() {
		try {
			double vmax = Tools_Widget.extractDouble(velocityField, 2000, 10, 22000);
			traceDisplay.setRangeLimits(true, 0, vmax);
			traceDisplay.setSlotEnsemble(0, resultEnsemble);
			traceDisplay.setAxisRanges(0, true, 0, 0, true, 0, 0);
			traceDisplay.updateRange();
			SampleStore store = RefractionContext.getInstance().getSampleStore();
			if (store.getSelected() != null) {
				store.getSelected().computeSpline(modelApplied);
				traceDisplay.setSlotData(0, store.getSelected(), 1000);
			}
			traceDisplay.refreshAll();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadLayers() {
		try {
			basemapLayer = AngleTools.createPointPaintable(STRINGS[23], STRINGS[10]);
			wiggleLayer = AngleTools.createPointPaintable(STRINGS[43], STRINGS[54]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object source, Object info) {
		try {
			boolean update;
			SampleStore store = RefractionContext.getInstance().getSampleStore();

			if (source == pickHandler) {
				statusLabel.setText(" ");
				modelApplied = false;
				if (pickHandler.pointerMoved) {
					if (pickHandler.isArmed() == false) {
						statusLabel.setForeground(Color.RED);
						statusLabel.setText(pickHandler.getStatus());
					} else {
						statusLabel.setForeground(Color.BLUE);
						String text = String.format(STRINGS[18], (int) (pickHandler.getRate()));
						statusLabel.setText(text);
					}
					updateModelPlot(true, false);
				}
				if (pickHandler.finished) {
					modelApplied = true;
					if (store.getSelected() != null) {
						pickHandler.replayTo(store.getSelected(), false);
						pickHandler.reset();
						store.save();
					}
					updateModelPlot(false, true);
					updateTraceDisplay();
				}
			}

			if (source == stringList) {
				return;
			}

			if (source == angleHandler) {
				double angle = 180.0 * angleHandler.angle / Math.PI;
				firstField.setText(Double.toString(angle));
				refreshAll();
			}
			if (source == leftWidget) {
				invertedPanel.getPlotCanvas().getLayerRegistry().setHorizontalRange(leftWidget.getMin(), leftWidget.getMax(),
						leftWidget.isChecked());
				invertedPanel.getPlotCanvas().refresh();
				return;
			}

			if (source == rightWidget) {
				invertedPanel.getPlotCanvas().getLayerRegistry().setVerticalRange(rightWidget.getMin(), rightWidget.getMax(),
						rightWidget.isChecked());
				invertedPanel.getPlotCanvas().refresh();
				return;
			}

			if (source == traceWidget) {
				traceDisplay.applyHeaderRange(traceWidget.getMin(), traceWidget.getMax(), traceWidget.isChecked());
				return;
			}

			if (source == sequenceWorker) {
				update = sequenceWorker.changeFlags.parametersChanged ? true : false;
				if (update) {
					updateEnsembles(false);
				}
				return;
			}

			if (source == keyHandler) {
				update = (keyHandler.keyCode == 82) ? true : false;
				if (update) {
					refreshPlot();
					modelPanel.getPlotCanvas().repaint();
				}
			}

			if (source == pointHandler) {
				updateSelectedCmp();
				return;
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {

	}

	public void handleParameterWidgetChanged(Object source) {
		try {
			if (source == velocitySlider) {
				pickHandler.useTimeAxis = velocitySlider.isCheckSelected();
				pickHandler.timeSpan = velocitySlider.getDoubleValue();
				SampleStore store = RefractionContext.getInstance().getSampleStore();
				if (store.getSelected() != null) {
					store.getSelected().useCorrection = velocitySlider.isCheckSelected();
					store.getSelected().correctionScale = velocitySlider.getDoubleValue();
				}
				updateEnsembles(false);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			if (ae.getSource() == firstField) {
				refreshAll();
				return;
			}
			if (ae.getSource() == secondField) {
				refreshAll();
				return;
			}
			if (ae.getSource() == thirdField) {
				refreshAll();
				return;
			}

			if (ae.getSource() == cancelButton) {
				this.dispose();
				return;
			}
			if (ae.getSource() == saveButton) {
				saveModel();
				return;
			}
			if (ae.getSource() == refreshButton) {
				SampleStore store = RefractionContext.getInstance().getSampleStore();
				store.reset();
				sourceEnsemble.clearTraces(true);
				updateEnsembles(true);
				refreshPlot();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
