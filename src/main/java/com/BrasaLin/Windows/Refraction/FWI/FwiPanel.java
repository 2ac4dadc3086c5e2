package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.FWI.TravelTimeModel;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.ModelGrid;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragLineHandler;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.GraphWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Refraction.Tomography.EikonalSolver;
import com.BrasaLin.Windows.Shared.PopupMenuButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FwiPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, PopupMenuButton.PopupSelectionListener, ApplicationFrame {
	protected ViewOptionsPanel shotOptionsPanel = new ViewOptionsPanel(true);
	protected ViewOptionsPanel receiverOptionsPanel = new ViewOptionsPanel(false);
	protected GraphWidget tomographyView;
	protected DragLineHandler selectionHandler = new DragLineHandler();
	protected JButton runButton;

	protected ComboStringListWrapper fileList = new ComboStringListWrapper();
	protected boolean updatingFiles = true;

	protected JLabel dxLabel = new JLabel("", SwingConstants.RIGHT);
	protected JLabel dzLabel = new JLabel("", SwingConstants.RIGHT);

	protected JLabel nxLabel = new JLabel("", SwingConstants.RIGHT);
	protected JLabel nyLabel = new JLabel("", SwingConstants.RIGHT);
	protected JLabel nzLabel = new JLabel("", SwingConstants.RIGHT);

	protected JLabel cellCountLabel = new JLabel("", SwingConstants.RIGHT);
	protected JTextField modelNameField = new JTextField(text[46]);

	protected JTextField gridXField = new JTextField(text[61]);
	protected JTextField gridZField = new JTextField(text[12]);
	protected JTextField gridYField = new JTextField(text[3]);
	protected JButton addSourceButton;
	protected JTextField sourceField = new JTextField("");
	protected JButton addReceiverButton;
	protected ComboStringListWrapper sourceListWrapper;

	protected JTextField sourceFieldA = new JTextField(text[49]);
	protected JTextField sourceFieldB = new JTextField(text[41]);
	protected JCheckBox sourceCheck = new JCheckBox(text[87]);
	

	protected DefaultListModel<String> listModel = new DefaultListModel<String>();
	protected JList<String> itemList = new JList<String>();
	protected JButton clearButton;

	protected JTextField depthField = new JTextField(text[70]);
	protected JButton saveButton;
	protected JCheckBox applyCheck = new JCheckBox(text[23]);

	protected JButton exportButton;
	protected ButtonGroup modeGroup = new ButtonGroup();
	protected JRadioButton constantVelocityRadio = new JRadioButton(text[55]);
	protected JRadioButton gradientVelocityRadio = new JRadioButton(text[69]);
	protected JLabel statusLabel = new JLabel(" ");
	protected JTextField outputNameField = new JTextField(text[54]);
	protected JTextField velocityField = new JTextField(text[16]);
	protected JTextField gradientField = new JTextField(text[65]);

	protected JTextField minOffsetField = new JTextField(text[80]);
	protected JTextField maxOffsetField = new JTextField(text[48]);

	protected JCheckBox openOutputCheck = new JCheckBox(text[28]);

	protected JCheckBox addTimeCheck = new JCheckBox(text[66]);
	protected JTextField shiftFieldA = new JTextField("");
	protected JCheckBox shiftCheck = new JCheckBox(text[20]);
	protected JTextField shiftFieldB = new JTextField(text[32]);

	protected EikonalSolver tomographyRunner;

	protected String outputPath;


	@Override
	public String getTitle() {
		return text[64];
	}
	@Override
	public String getIconName() {
		return text[5];
	}
	@Override
	public String getHelpKey() {
		return text[95];
	}
	@Override
	public boolean isResizable() {
		return true;
	}

	public FwiPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);

		try {
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());

			Messenger.singleton().addListener(this);
			refreshFileList();
			loadSelectedModel();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected ComboStringListWrapper createColumnList() {
		try {
			ComboStringListWrapper list = new ComboStringListWrapper(text[37]);

			ITraceTable inputTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			ArrayList<String> columnList = inputTable.columns(text[89]);
			list.setStringArray(columnList);

			list.listener().addListener(this);
			return list;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}

	protected JComponent createRightPanel() {
		try {
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(text[18], receiverOptionsPanel);

			tomographyView = new GraphWidget(2);
			tabs.addTab(text[26], tomographyView);

			return tabs;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}

	protected JComponent createLeftPanel() {
		try {
			JTabbedPane panel = new JTabbedPane();

			panel.addTab(text[35], createFilePanel());
			panel.addTab(text[9], createRunPanel());
			panel.addTab(text[21], createOptionsPanel());
			panel.addTab(text[11], createSettingsPanel());
			panel.addTab(text[0], createListPanel());

			return panel;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}

	protected JComponent createListPanel() {
		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			clearButton = panel.createButton(text[31], this, 0);

			panel.addComponent(new JScrollPane(itemList), 10);

			return panel;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}

	protected void clearResults() {
		try {
			listModel.clear();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected JComponent createOptionsPanel() {
		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			modeGroup.add(constantVelocityRadio);
			modeGroup.add(gradientVelocityRadio);
			constantVelocityRadio.setSelected(true);
			constantVelocityRadio.addActionListener(this);
			gradientVelocityRadio.addActionListener(this);
			GridLayoutWidget grid = panel.createGridLayoutWidget(3, text[13], 0);
			int row = 0;
			grid.addSimple(row++, constantVelocityRadio, gradientField);
			grid.addSimple(row++, gradientVelocityRadio, velocityField);
			gradientField.setEnabled(constantVelocityRadio.isSelected());
			velocityField.setEnabled(gradientVelocityRadio.isSelected());

			grid = panel.createGridLayoutWidget(0, text[43], 0);
			row = 0;
			grid.addSimple(row++, new JLabel(text[19]), minOffsetField);
			grid.addSimple(row++, new JLabel(text[56]), maxOffsetField);

			String label = text[36];
			LinearLayoutWidget column = panel.createVertical(0, text[39], 0);
			column.addComponent(new JLabel(label, JLabel.CENTER), 0);
			column.addComponent(addTimeCheck, 0);
			addTimeCheck.setSelected(true);
			column.addHorzPair(new JLabel(text[72]), 0, shiftFieldA, 10);

			label = text[8];
			column = panel.createVertical(0, text[81], 0);
			column.addComponent(new JLabel(label, JLabel.CENTER), 0);
			column.addComponent(shiftCheck, 0);
			shiftCheck.setSelected(false);
			column.addHorzPair(new JLabel(text[82]), 0, shiftFieldB, 10);

			panel.addHorzPair(new JLabel(text[86]), 0, outputNameField, 10);
			panel.addComponent(openOutputCheck, 0);

			exportButton = panel.createButton(text[52], this, 0);
			panel.addComponent(statusLabel, 0);

			panel.addStretch(10);
			return panel;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}

	protected JComponent createRunPanel() {
		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			addSourceButton = new JButton(text[29]);
			addSourceButton.addActionListener(this);
			addReceiverButton = new JButton(text[24]);
			addReceiverButton.addActionListener(this);

			sourceListWrapper = createColumnList();

			GridLayoutWidget grid = panel.createGridLayoutWidget(3, text[84], 0);
			int row = 0;
			grid.addSimple(row++, new JLabel(" "), sourceCheck);
			grid.addSimple(row++, new JLabel(text[88]), sourceFieldA);
			grid.addSimple(row++, new JLabel(text[78]), sourceFieldB);

			grid = panel.createGridLayoutWidget(3, text[85], 0);
			row = 0;
			grid.addSimple(row++, new JLabel(text[79]), modelNameField);
			grid.addSimple(row++, new JLabel(text[40]), gridXField);
			grid.addSimple(row++, new JLabel(text[58]), gridZField);
			grid.addSimple(row++, new JLabel(text[45]), gridYField);
			grid.addSimple(row++, new JLabel(text[68]), sourceListWrapper);
			grid.addSimple(row++, new JLabel(" "), addSourceButton);
			grid.addSimple(row++, new JLabel(text[63]), sourceField);
			grid.addSimple(row++, new JLabel(" "), addReceiverButton);

			// machines with two cores or fewer cannot use the receiver option
			int count = Runtime.getRuntime().availableProcessors();
			if(count <= 2) {
				addReceiverButton.setEnabled(false);
				sourceField.setEnabled(false);

				JLabel warning = new JLabel(text[75]);
				warning.setForeground(Color.red);
				grid.addComponent(warning, row++, 0, 1.0, 1.0, 1, 2);
			}

			panel.addStretch(10);
			return panel;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}

	protected JComponent createSettingsPanel() {
		try {
			LinearLayoutWidget column = LinearLayoutWidget.vert(3, null);

			LinearLayoutWidget saveColumn = column.createVertical(0, text[92], 0);
			JLabel warning = new JLabel(text[22], JLabel.CENTER);
			warning.setForeground(Color.red);
			saveColumn.addComponent(warning, 0);

			saveColumn.addHorzPair(new JLabel(text[44]), 0, depthField, 10);
			saveColumn.addComponent(applyCheck, 0);
			applyCheck.setSelected(true);

			saveButton = saveColumn.createButton(text[38], this, 0);

			Tools_FontChanger.changeSizeOfFont(column, -2, null, true);
			column.addStretch(10);
			return column;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}

	protected JComponent createFilePanel() {
		try {
			LinearLayoutWidget column = LinearLayoutWidget.vert(0, null);

			LinearLayoutWidget row = column.createHorizontal(0, text[15], 0);

			row.addComponent(fileList, 10);
			fileList.listener().addListener(this);

			runButton = row.createButton(text[1], this, 0);

			GridLayoutWidget infoPanel = column.createGridLayoutWidget(0, text[7], 0);
			int row2 = 0;
			infoPanel.addSimple(row2++, new JLabel(text[62]), dxLabel);
			infoPanel.addSimple(row2++, new JLabel(text[30]), dzLabel);
			infoPanel.addSimple(row2++, new JLabel(text[33]), nxLabel);
			infoPanel.addSimple(row2++, new JLabel(text[59]), nyLabel);
			infoPanel.addSimple(row2++, new JLabel(text[60]), nzLabel);
			infoPanel.addSimple(row2++, new JLabel(text[4]), cellCountLabel);

			JLabel infoLabel = new JLabel(text[73], SwingConstants.CENTER);
			infoLabel.setForeground(Color.blue);
			infoLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			column.addComponent(infoLabel, 0);

			column.addComponent(shotOptionsPanel, 11);
			shotOptionsPanel.mapView.getPlotCanvas().removeUserEventHandlers();

			shotOptionsPanel.mapView.getPlotCanvas().addUserEventHandler(selectionHandler);
			selectionHandler.addListener(this);

			return column;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}


	protected void refreshFileList() {
		try {
			updatingFiles = true;
			String path = RefractionContext.getInstance().fwiDirectory();
			ArrayList<String> fileArray = Tools_FileSystem.subdirectories(path, false);
			ArrayList<String> fileArray2 = new ArrayList<String>();
			for(String file : fileArray) {
				if(!file.equalsIgnoreCase(text[74])) {
					fileArray2.add(file);
				}
			}
			fileList.setStringArray(fileArray2);
			updatingFiles = false;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected void updateInfoLabels() {
		try {
			TravelTimeModel grid = RefractionContext.getInstance().fwiModel();

			shotOptionsPanel.refreshIndexCombo();
			receiverOptionsPanel.refreshIndexCombo();

			clearResults();

			if(grid == null) {
				dxLabel.setText("");
				dzLabel.setText("");
				nxLabel.setText("");
				nyLabel.setText("");
				nzLabel.setText("");
				cellCountLabel.setText("");

				return;
			}

			dxLabel.setText(Double.toString(grid.getBinSizeX()));
			dzLabel.setText(Double.toString(grid.getBinSizeY()));
			nxLabel.setText(Integer.toString(grid.getBinCountX()));
			nyLabel.setText(Integer.toString(grid.getBinCountY()));
			nzLabel.setText(Integer.toString(grid.getBinCountZ()));

			// size in megabytes at eight bytes per cell, rounded up
			double count = (double) grid.getBinCountX() * grid.getBinCountY() * grid.getBinCountZ();
			double mega = 8 * count;
			mega *= 0.000001;

			count = 1 + (int)mega;

			cellCountLabel.setText(Integer.toString((int)count));
			shotOptionsPanel.updateView();
			receiverOptionsPanel.updateView();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected void loadSelectedModel() {
		try {
			String name = fileList.getSelectedString();
			if (name == null) return;
			if (name.length() < 1) return;

			TravelTimeModel grid = new TravelTimeModel(name);
			RefractionContext.getInstance().setFwiModel(grid);
			updateInfoLabels();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected void runTomography() {
		try {
			if (tomographyRunner == null) tomographyRunner = new EikonalSolver(EikonalSolver.Mode.FWI3D, EikonalSolver.Interpolation.Linear);

			tomographyRunner.run();

			if (tomographyRunner.completed) {
				refreshFileList();

				TravelTimeModel grid = RefractionContext.getInstance().fwiModel();
				if (grid != null) {
					updatingFiles = true;
					fileList.setPreferredSelected(grid.getName());
					updatingFiles = false;
				}

				updateInfoLabels();
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected void applyModelParameters() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			TravelTimeModel grid = context.fwiModel();
			if(grid == null) {
				JOptionPane.showMessageDialog(null, text[94], text[10], JOptionPane.ERROR_MESSAGE);
				return;
			}

			int count = RefractionContext.getInstance().getDelayTimeConfig().getLayerCount();
			if(count < 1) {
				JOptionPane.showMessageDialog(null, text[83], text[53], JOptionPane.ERROR_MESSAGE);
				return;
			}

			double depth = Tools_Widget.extractDouble(depthField, 100, 1, 1000);
			boolean isFineSampling = applyCheck.isSelected();

			grid.updateTables((float)depth, isFineSampling);

			clearResults();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected void exportPicks() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			TravelTimeModel grid = context.fwiModel();
			if(grid == null) return;

			computeTraveltimes(grid.receivers, context.shotTable(), text[34], false);
			computeTraveltimes(grid.shots, context.receiverTable(), text[91], true);

			if (openOutputCheck.isSelected()) AngleTools.open(outputPath);
			clearResults();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected void computeTraveltimes(HashMap_Integers<TravelTimeModel.Accumulator> weightTable, Table_Abstract inputTable, String projectText, boolean appendFile) {
		try {
			RefractionContext context = RefractionContext.getInstance();
			TravelTimeModel grid = context.fwiModel();
			if(grid == null) return;

			outputPath = outputNameField.getText();
			outputPath = Tools_Strings.removeCrap(outputPath, true);
			if (outputPath.length() < 2) return;
			outputPath = text[25] + outputPath;
			
			boolean isSystemCorrected = shiftCheck.isSelected();
			double sourceDepth = Tools_Widget.extractDouble(shiftFieldB, 1, -10, 10);
			double receiverDepth = Tools_Widget.extractDouble(shiftFieldA, 1, -10, 10);
			boolean addToTraveltimeTable = addTimeCheck.isSelected();

			boolean isConstantVelocity = constantVelocityRadio.isSelected();
			double gradient = Tools_Widget.extractDouble(gradientField, 0, -30000, 30000);
			double velocity = isConstantVelocity ? 100 : Tools_Widget.extractDouble(velocityField, 100, 1, 30000);
			double rayCutoff = Tools_Widget.extractDouble(minOffsetField, 0, -30000, 30000);
			double pegCutoff = Tools_Widget.extractDouble(maxOffsetField, 1000, 100, 30000);
			
			// append column to output table
			int writeIndex = inputTable.column_append(outputPath, DataType.Double);

			int biasIndex = inputTable.column_indexOfColumn(projectText);
			int xIndex = inputTable.column_indexOfColumn(text[47]);
			int yIndex = inputTable.column_indexOfColumn(text[71]);
			int zIndex = inputTable.column_indexOfColumn(text[51]);
			int tIndex = inputTable.column_indexOfColumn(text[90]);
			int biasCorrectionIndex = -9999;
			if (inputTable.column_exists(text[2]))
				biasCorrectionIndex = inputTable.column_indexOfColumn(text[76]);
			
			for (int row = 0; row < inputTable.row_count(); row ++) {
				double x = inputTable.getDouble(row, yIndex);
				double y = inputTable.getDouble(row, zIndex);
				double t = inputTable.getDouble(row, tIndex);
				double bias = 0;
				if (biasCorrectionIndex >= 0)
					bias = inputTable.getDouble(row, biasCorrectionIndex);
				int point = inputTable.getInt(row, biasIndex);

				// velocity or gradient strategy
				if (!isConstantVelocity) gradient = t - velocity;

				grid.integrateSamples(x, y, t - bias, gradient, rayCutoff, pegCutoff);
				double modelTime = grid.timeDifference;
				
				// scaled correction taken from the table
				if (isSystemCorrected) {
					double d = sourceDepth * inputTable.getDouble(row, xIndex);
					modelTime += d;
				}

				// scaled correction taken from the accumulated weights
				if (addToTraveltimeTable && weightTable.containsKey(point)) {
					TravelTimeModel.Accumulator accumulator = weightTable.get(point);
					double d = receiverDepth * accumulator.total;
					modelTime += d;
				}

				// put model time into table
				inputTable.putDouble(row, writeIndex, modelTime);
			}

			// save the table, then log the parameters to the model history
			inputTable.exportCSV(outputPath);
			if (appendFile) {
				try {
					grid.get_History().addWithTime(text[77]);
					grid.get_History().add(text[27] + outputPath);

					if (addToTraveltimeTable) grid.get_History().add(text[42] + Double.toString(receiverDepth));
					if (openOutputCheck.isSelected()) grid.get_History().add(text[6]);

					if (isConstantVelocity) grid.get_History().add(text[17] + Double.toString(gradient));
					else grid.get_History().add(text[93] + Double.toString(velocity));

					grid.get_History().add(text[14] + Double.toString(rayCutoff));
					grid.get_History().add(text[67] + Double.toString(pegCutoff));
					grid.get_History().save();
				}
				catch (Exception e) { e.printStackTrace(); }
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected class ViewOptionsPanel extends LinearLayoutWidget implements ActionListener, ItemListener {
		public PlotPanel mapView;
		public JComboBox<String> typeCombo = new JComboBox<String>();
		public JComboBox<String> indexCombo = new JComboBox<String>();
		public JTextField valueField = new JTextField("");
		public JCheckBox basemapCheck = new JCheckBox(viewText[10]);
		public JCheckBox gridCheck = new JCheckBox(viewText[8]);
		public JButton applyButton;

		public boolean suppressEvents = false;

		private static final String[] viewText;

		// decodes the string table of this panel
		static {
			String[] strings = new String[11];
			java.util.Arrays.fill(strings, "");
			int count = 0;
			String data = "";
			int dataLength = "".length();
			char chunkLength = '\u0004';
			int pos = -1;
			if (data.isEmpty()) { viewText = strings; } else
			outer: while (true) {
				int key = 43;
				pos++;
				String chunk = data.substring(pos, pos + chunkLength);
				int stage = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					for (int index = 0; index < chars.length; index++) {
						int mask;
						switch (index % 7) {
							case 0:
								mask = 57;
								break;
							case 1:
								mask = 77;
								break;
							case 2:
								mask = 105;
								break;
							case 3:
								mask = 79;
								break;
							case 4:
								mask = 73;
								break;
							case 5:
								mask = 98;
								break;
							default:
								mask = 42;
								break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
					String decoded = new String(chars).intern();
					switch (stage) {
						case 0:
							strings[count++] = decoded;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								break;
							}
							viewText = strings;
							break outer;
						default:
							strings[count++] = decoded;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								continue outer;
							}
							data = "";
							dataLength = "".length();
							chunkLength = '\u0017';
							pos = -1;
							break;
					}
					key = 116;
					pos++;
					chunk = data.substring(pos, pos + chunkLength);
					stage = 0;
				}
			}
		}


		public ViewOptionsPanel(boolean isShot) {
			super(LinearLayoutWidget.Direction.Vertical, 0, null);

			try {
				LinearLayoutWidget gridPanel = createHorizontal(0, null, 0);
				typeCombo.addItem(viewText[1]);
				typeCombo.addItem(viewText[5]);
				typeCombo.addItem(viewText[7]);
				typeCombo.addItem(viewText[9]);
				typeCombo.setSelectedIndex(0);
				typeCombo.addItemListener(this);
				gridPanel.addComponent(typeCombo, 0);

				gridPanel.addComponent(new JLabel(viewText[4]), 0);
				gridPanel.addComponent(indexCombo, 2);

				gridPanel.addComponent(new JLabel(viewText[6]), 0);
				gridPanel.addComponent(valueField, 2);

				indexCombo.addItemListener(this);

				valueField.addActionListener(this);
				valueField.setEnabled(typeCombo.getSelectedIndex() == 3);
				indexCombo.setEnabled(typeCombo.getSelectedIndex() == 1 || typeCombo.getSelectedIndex() == 2);

				LinearLayoutWidget checkPanel = createHorizontal(0, null, 0);
				checkPanel.addComponent(gridCheck, 0);
				gridCheck.addActionListener(this);
				checkPanel.addComponent(basemapCheck, 0);
				basemapCheck.addActionListener(this);

				applyButton = checkPanel.createButton(viewText[2], this, 0);
				checkPanel.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(gridPanel, -2, null, true);
				Tools_FontChanger.changeSizeOfFont(checkPanel, -2, null, true);

				mapView = new PlotPanel(true);
				mapView.setAxesVisible(true, true);
				mapView.setZoomEnabled(true, true);
				addComponent(mapView, 10);
			}
			catch(Exception e) { ExceptionMonitor.add(e); }
		}

		public void refreshIndexCombo() {
			try {
				TravelTimeModel grid = RefractionContext.getInstance().fwiModel();
				indexCombo.removeAllItems();
				if (grid == null) return;

				for (int i = 0; i < grid.getBinCountZ(); i++) {
					double z = grid.getOriginZ() + i * grid.getBinSizeY();
					indexCombo.addItem(Double.toString(z));
				}

				indexCombo.setSelectedIndex(0);
			}
			catch(Exception e) { ExceptionMonitor.add(e); }
		}

		public void updateView() {
			try {
				TravelTimeModel grid = RefractionContext.getInstance().fwiModel();
				PlotCanvas renderer = mapView.getPlotCanvas();
				renderer.removeAllPaintables();
				if (grid == null) {
					renderer.refresh();
					return;
				}

				InterpolationGrid grid1 = null;
				if (typeCombo.getSelectedIndex() == 0) grid1 = grid.copyTravelTimesSurface();

				if(typeCombo.getSelectedIndex() == 1) {
					int z = indexCombo.getSelectedIndex();
					grid1 = grid.velocitySlice(z);
				}

				if(typeCombo.getSelectedIndex() == 2) {
					int y = indexCombo.getSelectedIndex();
					grid1 = grid.weightSlice(y);
				}

				if(typeCombo.getSelectedIndex() == 3) {
					float time = (float)Tools_Widget.extractDouble(valueField, 0, 0, 100000);
					grid1 = grid.buildSurface(time);
				}

				if(grid1 != null) {
					grid1.visible = true;
					renderer.addPaintable(grid1, 0);
				}

				if (basemapCheck.isSelected()) {
					try {
						renderer.addPaintable(AngleTools.createPointPaintable(viewText[0]), 0);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (gridCheck.isSelected()) {
					try {
						renderer.addPaintable(AngleTools.createPointPaintable(viewText[3]), 0);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				renderer.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);

				renderer.refresh();
			}
			catch(Exception e) { ExceptionMonitor.add(e); }
		}

		@Override
		public void itemStateChanged(ItemEvent event) {
			try {
				if(suppressEvents) return;

				valueField.setEnabled(typeCombo.getSelectedIndex() == 3);
				indexCombo.setEnabled(typeCombo.getSelectedIndex() == 1 || typeCombo.getSelectedIndex() == 2);

				if(event.getSource() == typeCombo)
					updateView();

				if(event.getSource() == indexCombo)
					updateView();
			}
			catch(Exception e) { ExceptionMonitor.add(e); }
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			try { updateView(); }
			catch(Exception e) { ExceptionMonitor.add(e); }
		}
	}

	@Override
	public void select(PopupMenuButton button, String item) {

	}
	public void handleGenericObjectListener(Object source, Object object) {
		try {
			if (source == selectionHandler) refreshPlot();
			if (source == fileList) {
				if (updatingFiles) return;
				loadSelectedModel();
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	public void handleMessenger(Messenger.Message message, Object object1, Object object2) {

	}
	@Override
	public void itemStateChanged(ItemEvent event) {

	}
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			RefractionContext.getInstance();
			if(event.getSource() == clearButton) clearResults();
			else if(event.getSource() == saveButton) applyModelParameters();
			else if(event.getSource() == exportButton) exportPicks();
			else if(event.getSource() == gradientVelocityRadio) {
				gradientField.setEnabled(constantVelocityRadio.isSelected());
				velocityField.setEnabled(gradientVelocityRadio.isSelected());
			}
			else if(event.getSource() == constantVelocityRadio) {
				gradientField.setEnabled(constantVelocityRadio.isSelected());
				velocityField.setEnabled(gradientVelocityRadio.isSelected());
			}
			else if (event.getSource() == runButton) runTomography();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected void refreshPlot() {
		try {
			tomographyView.clearPlots();

			RefractionContext context = RefractionContext.getInstance();
			TomographyGrid grid = context.getTomographyGrid();
			if (grid == null) return;

			double x1 = selectionHandler.startWorldX;
			double y1 = selectionHandler.startWorldY;
			double x2 = selectionHandler.endWorldX;
			double y2 = selectionHandler.endWorldY;

			grid.setDepth(x1, y1, true, true);
			double depth1 = grid.sampledDepth;

			grid.setDepth(x2, y2, true, true);
			double depth2 = grid.sampledDepth;

			ModelGrid source = grid.createModelGrid();
			grid.prepareGrid(source, x1, y1, x2, y2);

			source.setSourceDepth((float) depth1);
			source.setReceiverZ((float) depth2, 1000.0F);

			tomographyView.getPlot(0).addSection(source, 1000);
			tomographyView.getPlot(1).addSection(source, 1002);

			tomographyView.setPlotTitle(0, text[50]);
			tomographyView.setPlotTitle(1, text[57]);

			tomographyView.setRenderMode(LayerRegistry.RenderMode.Normal);
			tomographyView.refresh();

			shotOptionsPanel.mapView.getPlotCanvas().repaint();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	private static String[] stringTable;
	private static final String[] text;

	// decodes the string table of this panel
	static {
		String[] strings = new String[96];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		String[] placeholder = new String[2];
		char chunkLength = '\u0007';
		setStrings(placeholder);
		int pos = -1;
		if (data.isEmpty()) { text = strings; } else
		outer: while (true) {
			int key = 54;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 125;
							break;
						case 1:
							mask = 17;
							break;
						case 2:
							mask = 4;
							break;
						case 3:
							mask = 72;
							break;
						case 4:
							mask = 48;
							break;
						case 5:
							mask = 53;
							break;
						default:
							mask = 91;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (stage) {
					case 0:
						strings[count++] = decoded;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							break;
						}
						text = strings;
						break outer;
					default:
						strings[count++] = decoded;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0013';
						pos = -1;
						break;
				}
				key = 127;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}

	public static void setStrings(String[] s) {
		FwiPanel.stringTable = s;
	}
	public static String[] getStrings() {
		return stringTable;
	}
}
