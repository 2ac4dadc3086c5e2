/*
 * Provides a split-pane editor for a delay time model: the left side holds a model list, buttons,
 * a tree of the model's rows and an upper plot with a drag handler, and the right side holds a
 * lower plot view and a set of step plots. Selecting a name, creating a model or running the
 * wizard puts a Model in place, and setActiveModel moves the tree and both plot views onto it.
 * Dragging a line on the upper plot computes the next step grid from the drag endpoints, cycling
 * through as many slots as the count combo selects. Clicking an elevation or velocity tree row
 * opens an edit dialog whose result is applied to the model, after which every step is recomputed
 * and the model is saved.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.ASCII.TableEditorPane;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragLineHandler;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTypePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DescriptionFormatter;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.FixedModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayeredModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelDetailsDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelKind;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelListener;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelNamePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.Model;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelPickerDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelPlotView;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelSelectionDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.MultiPlotPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NewModelDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelRow;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.VelocityGridLayer;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.WizardModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.WizardRow;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

//----------------------------------------------------------------------------
/**
 * Editor for various delay time problems
 */
public class DelayTimePanel4 extends JSplitPane implements ApplicationFrame, ActionListener, Messenger.Listener,
		GenericObjectListener.Listener, ItemListener, ChangeListener, MouseListener, ModelListener
{
	/**
	 * Wizard state and its dialog are built on the first runWizard call and reused on later runs;
	 * setActiveModel clears both so the next run rebuilds them for the new model.
	 */
	WizardModel wizard;
	WizardDialog wizardDialog;
	
	/**
	 * Labels, titles and history texts for this panel are read from this table by index; the
	 * static block below fills it once.
	 */
	private static final String [] strings;

	// Decodes the string table
	static
	{
		// The table has 63 slots; count is the next slot to fill and advances each time a chunk is
		// finished.
		String [] decoded = new String[63]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u001b';
		int position = -1;
		// The loop is skipped when there is no packed text; otherwise it reads chunks until the
		// packed text runs out.
		if (packed.isEmpty()) { strings = decoded; } else outer: while (true)
		{
			int key = 82;
			position++;
			// Each chunk is chunkLength characters starting just after position; the character
			// that follows a finished chunk gives the length of the next one.
			String chunk = packed.substring(position, position + chunkLength);
			int pass = -1;
			while (true)
			{
				char [] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String text = new String(chars).intern();
						// pass is -1 while the first packed text is read and 0 for the second: at
						// the end of the first, the second text, its key and its starting length
						// are loaded and reading goes on; at the end of the second the table is
						// published and the loop ends.
						switch (pass)
						{
							case 0:
								decoded[count++] = text;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = ""
										.length();
								chunkLength = '\f';
								position = -1;
								break;
						}
						key = 104;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					// Each character is XORed with the key combined with one of seven masks picked
					// by its position in the chunk, so the mask sequence repeats every seven
					// characters.
					switch (index % 7)
					{
						case 0:
							mask = 5;
							break;
						case 1:
							mask = 31;
							break;
						case 2:
							mask = 87;
							break;
						case 3:
							mask = 56;
							break;
						case 4:
							mask = 53;
							break;
						case 5:
							mask = 45;
							break;
						default:
							mask = 30;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	//------------------------------------------------------------------------ 
	@Override public String getTitle() { return strings[33]; }
	@Override public String getHelpKey() { return strings[48]; }
	@Override public String getDescription() { return strings[23]; }
	@Override public boolean isCloseable() { return false; }
	
	/**
	 * Active model; it is replaced only through setActiveModel, which releases the previous one.
	 */
	Model model;
	ModelTreeModel treeModel;
	protected JButton actionButton;
	protected ComboStringListWrapper modelList = new ComboStringListWrapper();
	/**
	 * Starts true so list events during construction are ignored; refreshModelList and
	 * createNewModel raise it while they change the list, so handleGenericObjectListener does not
	 * load a model in response.
	 */
	protected boolean updating = true;
	JScrollPane treeScroll;
	JButton viewButton, wizardButton, editButton, resetButton;
	protected JButton extraButton;
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JRadioButton firstRadio = new JRadioButton(strings[25]);
	protected JRadioButton secondRadio = new JRadioButton(strings[28]);
	protected JRadioButton thirdRadio = new JRadioButton(strings[12]);
	protected JLabel statusLabel = new JLabel(" ");
	protected JTextField titleField = new JTextField(strings[14]);
	protected JTextField rateField = new JTextField(strings[2]);
	protected JTextField offsetField = new JTextField(strings[24]);
	protected JTextField elevationField = new JTextField(strings[31]);
	protected JTextField startField = new JTextField(strings[58]);
	protected JTextField endField = new JTextField(strings[51]);
	protected JCheckBox reverseCheck = new JCheckBox(strings[34]);
	protected JCheckBox zeroMeanCheck = new JCheckBox(strings[40]);
	protected JTextField zeroMeanField = new JTextField("");
	protected JCheckBox tieCheck = new JCheckBox(strings[0]);
	protected JTextField tieField = new JTextField(strings[39]);
	protected JRadioButton timeRadio = new JRadioButton(strings[46]);
	protected JRadioButton speedRadio = new JRadioButton(strings[45]);
	protected ButtonGroup modeGroup = new ButtonGroup();
	protected JTextField scaleField = new JTextField(strings[29]);
	protected PlotPanel primaryCanvas, secondaryCanvas;
	protected JTree tree;
	protected DragLineHandler eventHandler = new DragLineHandler();
	/**
	 * createRightPane, which the constructor calls first, replaces this with a four-panel
	 * instance, and that one is what the step tab shows and the step methods use.
	 */
	protected MultiPlotPanel stepList = new MultiPlotPanel(3);
	
	/**
	 * Number of entries offered in the step count combo.
	 */
	protected int itemCount = 4;
	/**
	 * Slot that the next finished drag fills; playNextStep wraps it back to zero after the last
	 * visible slot.
	 */
	protected int currentIndex = 0;
	protected JComboBox<String> countCombo = new JComboBox<String>();
	protected JCheckBox extraCheck = new JCheckBox(strings[10]);
	
	protected ModelPlotView topPanel = new ModelPlotView(true, false);
	protected ModelPlotView bottomPanel = new ModelPlotView(false, true);
	
   //-----------------------------------------------------------------------
	/**
	 * Creates new component
	 */
	public DelayTimePanel4()
	{
		super(HORIZONTAL_SPLIT);
		try
		{
			// The right pane replaces stepList and the left pane creates the tree that
			// setActiveModel needs, so both are built before the model is loaded below.
			JComponent right = createRightPane();
			setRightComponent(right);

			JComponent left = createLeftPane();
			setLeftComponent(left);
			
			// Registers for project messages, among them the polygon change that the reset button
			// broadcasts.
			Messenger.singleton().addListener(this);
			
			// The list is filled before loading so loadSelectedModel has a selection to read;
			// filling it also lowers updating, which lets list events through from now on.
			this.refreshModelList();
			this.loadSelectedModel();
			// The combo starts on index 2, so three step panels are visible at first.
			stepList.setVisibleCount(countCombo.getSelectedIndex() + 1);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
   //-----------------------------------------------------------------------
	protected void showViewer()
	{ 
		try
		{
			// Asks the shared component manager to show the table editor, identified by its class
			// name.
			SharedApplicationData.singleton().getComponentManager().showComponent(TableEditorPane.class.getName(),
					strings[15], strings[7], false);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
   //-----------------------------------------------------------------------
	/**
	 * Loads the model currently selected in the list widget
	 */
	protected void loadSelectedModel()
	{
		try
		{
			// A null or empty selection leaves the current model in place.
			String selected = modelList.getSelectedString();
			if (selected == null)
				return;
			if (selected.length() < 1)
				return;
			Model m = new Model(selected);
			
			this.setActiveModel(m);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
   //-----------------------------------------------------------------------
	/**
	 * Recomputes every step grid with the current model
	 */
	protected void applyAllSteps()
	{
		try
		{
			// Each layer is recomputed with the line endpoints stored in it rather than the
			// current drag, so earlier steps keep their lines but pick up model edits and the
			// current time or speed mode and scale.
			int count = this.stepList.series.size();
			double ratio = Tools_Widget.extractDouble(scaleField, 100, 1, 10000);
			
			for (int i = 0; i < count; i++)
			{
				VelocityGridLayer layer = this.stepList.series.get(i);
				layer.compute(model, layer.sourceX, layer.startY, layer.endX, layer.endY, speedRadio.isSelected(), ratio);
				this.stepList.panels.get(i).getPlotCanvas().refresh();
			}			
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
   //-----------------------------------------------------------------------
	/**
	 * Calculates the next series in the lineup
	 */
	protected void playNextStep()
	{
		try
		{
			// A negative index is raised to zero and an index past the last visible slot wraps:
			// with combo index 2 (three steps) currentIndex runs 0, 1, 2 and then back to 0.
			while (currentIndex < 0)
				currentIndex++;
			if (currentIndex > countCombo.getSelectedIndex())
				currentIndex = 0;
			
			VelocityGridLayer layer = this.stepList.series.get(currentIndex);
			double ratio = Tools_Widget.extractDouble(scaleField, 100, 1, 10000);
			// The new step uses the endpoints of the drag just finished, in world coordinates;
			// speedRadio chooses speed over time.
			layer.compute(model, this.eventHandler.startWorldX, this.eventHandler.startWorldY, this.eventHandler.endWorldX, this.eventHandler.endWorldY,
					this.speedRadio.isSelected(), ratio);
			this.stepList.panels.get(currentIndex).getPlotCanvas().refresh();
			
			// The upper plot then receives the visible layers so the new line is shown with the
			// others.
			updateVisibleSteps();
			
			currentIndex++;
			topPanel.plot.getPlotCanvas().repaint();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	//------------------------------------------------------------------------
	/**
	 * Responds to a custom listener message
	 * @param source	source object for message (may be null)
	 * @param data		custom data
	 */
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			// A list selection loads the named model unless updating marks it as a change made by
			// this panel's own code.
			if (source == this.modelList)
			{
				if (this.updating)
					return;
				
				loadSelectedModel();
			}
			
			// Only drag handler events go on to compute a step.
			if (source != eventHandler)
				return;
			
			// Pressed or clicked states are skipped, so a step is computed only for a completed
			// drag, never for a press or a plain click.
			if (eventHandler.pressed)
				return;
			if (eventHandler.clicked)
				return;
			
			this.playNextStep();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	//----------------------------------------------------------------------------
	/**
	 * Ability to use another model
	 */
	void loadCurrentModel()
	{
		try
		{
			// After the dialog, the chosen name is read from selectedModelName in the shared
			// application data.
			new ModelPickerDialog(null, strings[22]);
			String name = SharedApplicationData.singleton().selectedModelName;
			// Returns unless Model reports the name as taken, so an unknown name does not lead to
			// a new model.
			if (!Model.isNameTaken(name))
				return;
			
			Model desired = new Model(name);
			this.setActiveModel(desired);	
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
   //-----------------------------------------------------------------------
	/**
	 * Changes the current model in this panel
	 * @param params	new custom model
	 */
	protected void setActiveModel(Model params)
	{
		try
		{
			// Passing the current model does nothing, which keeps the model in use from being
			// released.
			if (params == model)
				return;
			
			if (model != null)
				model.release();
			// The cached wizard was built for the old model, so it is dropped and runWizard
			// rebuilds it.
			wizardDialog = null;
			wizard = null;
			
			model = params;
			treeModel = new ModelTreeModel(model);
			
			model.setFlag(0, true);
			
			// Refresh the tree when the model changes
			model.addListener(this);

			// tree exists only after createTreePanel, so this method must not run before the left
			// pane is built.
			tree.setModel(treeModel);
			
			this.topPanel.setModelParams(params);
			this.bottomPanel.setModelParams(params);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
   //-----------------------------------------------------------------------
	/**
	 * Creates a new model from the new-model dialog
	 */
	protected void createNewModel()
	{
		try
		{
			NewModelDialog dialog = new NewModelDialog();
			dialog.display();
			// A cancelled dialog changes nothing.
			if (!dialog.getResult())
				return;
			
			Model params = new Model(dialog.getModelName());
			
			// The list is refilled so the new name appears, then selected with updating raised so
			// the selection event does not build a second Model; the model is then activated
			// directly.
			this.refreshModelList();
			
			this.updating = true;
			modelList.setPreferredSelected(params.getName());
			this.updating = false;
			
			this.setActiveModel(params);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override public void stateChanged(ChangeEvent e) { }
	
	protected void updateVisibleSteps()
	{
		try
		{
			ArrayList<VelocityGridLayer> list = new ArrayList<VelocityGridLayer>();
			// Collects the first selectedIndex+1 layers, for example three for index 2, and hands
			// them to the upper plot view.
			for (int i = 0; i <= countCombo.getSelectedIndex(); i++)
			{
				VelocityGridLayer layer = this.stepList.series.get(i);
				list.add(layer);
			}
			this.topPanel.setLayers(list);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	//--------------------------------------------------------------------------
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			if (e.getSource() != countCombo)
				return;
			
			// Changing the count restarts filling at slot 0 and resizes both the step list and the
			// overlay on the upper plot.
			currentIndex = 0;
			this.stepList.setVisibleCount(countCombo.getSelectedIndex() + 1);
			this.updateVisibleSteps();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
   //-----------------------------------------------------------------------
	protected JdbcDatabase2 getConnection()
	{
		// Returns null after logging if the context cannot supply the database.
		try { return RefractionContext.getInstance().getJdbcDatabase(); }
		catch (Exception e) { ExceptionMonitor.add(e); }
		return null;
	}

	//-----------------------------------------------------------------------------
	@Override
	public void handleMessenger(Messenger.Message code, Object source, Object _param)
	{
		try
		{
			// Both plot views redraw when the project polygon changes, including after this
			// panel's own reset broadcast.
			if (code == Messenger.Message.ProjectPolygonModified)
			{
				topPanel.refresh();
				bottomPanel.refresh();
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	//-----------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// The new-model button returns at once; the other sources are tested in turn.
			if (actionButton == e.getSource())
			{
				this.createNewModel();
				return;
			}
			
			if (e.getSource() == this.viewButton)
				this.showViewer();
			
			if (e.getSource() == this.wizardButton)
				this.runWizard();
			
			if (e.getSource() == this.resetButton)
			{
				// Reset clears the delay time configuration, recalculates the project and then
				// broadcasts the change so listeners, this panel among them, refresh.
				RefractionContext.getInstance().getDelayTimeConfig().clear();
				RefractionContext.getInstance().getDelayProject().recalculate();
				Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, null);
			}
			
			if (e.getSource() == extraCheck)
			{
				// The check box switches highlighting on all step panels at once.
				this.stepList.setAllHighlighted(extraCheck.isSelected());
			}
			
			if (e.getSource() == this.editButton)
			{
				ModelSelectionDialog dialog = new ModelSelectionDialog(this.model);
				dialog.display();
				// On confirm, the dialog's selected name and its result text are stored in the
				// model as a pair.
				if (dialog.isConfirmed())
				{
					String name = dialog.buildSelectedValue();
					String value = dialog.getResultText();
					this.model.store(name, value);
				}
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }		
	}
	
	//------------------------------------------------------------------------
	protected JComponent createLeftPane()
	{
		try
		{
			// The first tab holds the model list, tree and upper plot; the second holds the step
			// count and mode controls.
			JTabbedPane result = new JTabbedPane();
			result.addTab(strings[37], createTreePanel());
			result.addTab(strings[35], this.createStepPanel());
			return result;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return null;
	}
	
	//------------------------------------------------------------------------
	protected JComponent createRightPane()
	{
		try
		{
			JTabbedPane result = new JTabbedPane();
			
			result.addTab(strings[55], bottomPanel);
			// The lower plot is zoomed to its extents once it is added.
			this.bottomPanel.plot.getPlotCanvas().zoomToExtents();
			
			// This instance replaces the field's initial one and is the list that applyAllSteps,
			// playNextStep and updateVisibleSteps use.
			stepList = new MultiPlotPanel(4);
			result.addTab(strings[52], stepList);

			return result;
		}
		catch (Exception e) { ExceptionMonitor.add(e);	}
		return null;
	}
	   
   //-----------------------------------------------------------------------
	protected JComponent createSettingsPanel()
	{
		try
		{
			LinearLayoutWidget lw = LinearLayoutWidget.vert(0, null);
			
			// The three radios are exclusive with the first selected, and each text field beside a
			// radio starts enabled only when its radio is selected, so at first only
			// elevationField is enabled.
			this.radioGroup.add(this.firstRadio);
			this.radioGroup.add(this.secondRadio);
			this.radioGroup.add(this.thirdRadio);
			firstRadio.setSelected(true);
			firstRadio.addActionListener(this);
			secondRadio.addActionListener(this);
			thirdRadio.addActionListener(this);
			
			GridLayoutWidget gw = lw.createGridLayoutWidget(3, strings[8], 0);
			int i = 0;
			gw.addSimple(i++, firstRadio, elevationField);
			gw.addSimple(i++, secondRadio, rateField);
			gw.addSimple(i++, thirdRadio, offsetField);
			elevationField.setEnabled(firstRadio.isSelected());
			rateField.setEnabled(secondRadio.isSelected());
			offsetField.setEnabled(thirdRadio.isSelected());
			
			gw = lw.createGridLayoutWidget(0, strings[59], 0);
			i = 0;
			gw.addSimple(i++, new JLabel(strings[4]), startField);
			gw.addSimple(i++, new JLabel(strings[38]), endField);
		
			String cap = strings[26];
			LinearLayoutWidget group = lw.createVertical(0, strings[20], 0);
			group.addComponent(new JLabel(cap, SwingConstants.CENTER), 0);
			group.addComponent(zeroMeanCheck, 0);
			// zeroMeanCheck starts selected and tieCheck starts cleared.
			zeroMeanCheck.setSelected(true);
			group.addHorzPair(new JLabel(strings[3]), 0, zeroMeanField, 10);

			cap = strings[47];
			group = lw.createVertical(0, strings[1], 0);
			group.addComponent(new JLabel(cap, SwingConstants.CENTER), 0);
			group.addComponent(tieCheck, 0);
			tieCheck.setSelected(false);
			group.addHorzPair(new JLabel(strings[30]), 0, tieField, 10);

			lw.addHorzPair(new JLabel(strings[61]), 0, titleField, 10);
	
			lw.addComponent(reverseCheck, 0);
			extraButton = lw.createButton(strings[42], this, 0);
			lw.addComponent(statusLabel, 0);
			
			lw.addStretch(10);
			
			return lw;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	//------------------------------------------------------------------------
	protected JComponent createStepPanel()
	{
		try
		{
			JPanel result = new JPanel();
			result.setLayout(new BorderLayout());
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			// Adds itemCount entries, each the number 1 to 4 followed by a suffix from the string
			// table.
			for (int i = 1; i <= this.itemCount; i++)
			{
				String text = Integer.toString(i) + strings[27];
				countCombo.addItem(text);
			}
			// The default is chosen before the item listener is attached, so no itemStateChanged
			// fires during construction; the constructor sizes the step list itself.
			countCombo.setSelectedIndex(2);
			countCombo.addItemListener(this);
			panel.addComponent(this.countCombo, 0);			
			panel.addComponent(this.extraCheck, 0);
			extraCheck.setSelected(true);
			extraCheck.addActionListener(this);
		
			GridLayoutWidget gw = panel.createGridLayoutWidget(3, strings[17], 0);
			int i = 0;
			gw.addSimple(i++, this.timeRadio, this.speedRadio);
			gw.addSimple(i++, new JLabel(strings[18]), this.scaleField);
			modeGroup.add(timeRadio);
			modeGroup.add(speedRadio);
			// Speed mode is the default; applyAllSteps and playNextStep read speedRadio to choose
			// the mode.
			speedRadio.setSelected(true);

			// Shrinks the fonts of this panel's controls by two.
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
			result.add(panel, strings[9]);
			
			return result;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return null;
	}
		
	//------------------------------------------------------------------------
	protected JComponent createTreePanel()
	{
		try
		{
		   JSplitPane result = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			
			LinearLayoutWidget row = panel.createHorizontal(0, strings[21], 0);
			row.addComponent(modelList, 10);
			// List selections reach handleGenericObjectListener through this listener.
			modelList.listener().addListener(this);
		
			actionButton = row.createButton(strings[6], this, 0);
			
			LinearLayoutWidget row2 = LinearLayoutWidget.horz(0, null);
			viewButton = row2.createButton(strings[53], this, 1);
			wizardButton = row2.createButton(strings[54], this, 1);
			editButton = row2.createButton(strings[36], this, 1);
			resetButton = row2.createButton(strings[11], this, 0);
			panel.addComponent(row2, 0);

			JLabel tip1 = new JLabel(strings[19], SwingConstants.LEFT);
			tip1.setForeground(Color.blue);
			tip1.setBorder(BorderFactory.createRaisedBevelBorder());
			panel.addComponent(tip1, 0);

			tip1 = new JLabel(strings[49], SwingConstants.LEFT);
			tip1.setForeground(Color.blue);
			tip1.setBorder(BorderFactory.createRaisedBevelBorder());
			panel.addComponent(tip1, 0);

			// The tree shows an empty Model until setActiveModel installs the real one.
			Model params = new Model();
			ModelTreeModel tm = new ModelTreeModel(params);
			tree = new JTree();
			tree.setModel(tm);
			// Clicks on tree rows go to mouseClicked.
			tree.addMouseListener(this);
			treeScroll = new JScrollPane(tree);
			panel.addComponent(treeScroll, 10);
			
			result.setTopComponent(panel);
			result.setBottomComponent(this.topPanel);
			result.setOneTouchExpandable(true);
			result.setDividerLocation(0.5);
			
			this.topPanel.plot.getPlotCanvas().zoomToExtents();
			// Drags on the upper plot go to eventHandler, whose events come back to
			// handleGenericObjectListener and drive playNextStep.
			this.topPanel.plot.getPlotCanvas().setEventHandler(this.eventHandler);
			this.eventHandler.addListener(this);
			
			return result;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	   
	//----------------------------------------------------------------------------
	/**
	 * Fills the model list
	 */
	protected void refreshModelList()
	{
		try
		{
			// updating stays raised while the names from AngleTools replace the list contents, so
			// the selection events this causes do not load models.
			this.updating = true;
			ArrayList<String> possible = com.BrasaLin.Refraction.AngleTools.getNames();
			this.modelList.setStringArray(possible);
			this.updating = false;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	//------------------------------------------------------------------------
	protected void runWizard()
	{
		try
		{
			// The four pages are built once, in the order name, layered model, fixed model and
			// delay type; later runs reset and reinitialise the existing wizard instead.
			if (this.wizardDialog == null)
			{
				wizard = new WizardModel(this.model);
				ArrayList<WizardPage> pages = new ArrayList<WizardPage>();
				ModelNamePanel namePage = new ModelNamePanel(wizard);
				LayeredModelPage layeredPage = new LayeredModelPage(wizard);
				FixedModelPage fixedPage = new FixedModelPage(wizard);
				DelayTypePanel typePage = new DelayTypePanel(wizard);
				
				pages.add(new WizardPage(namePage, strings[60], strings[57]));
				pages.add(new WizardPage(layeredPage, strings[50], strings[5]));
				pages.add(new WizardPage(fixedPage, strings[43], strings[32]));
				pages.add(new WizardPage(typePage, strings[13], strings[44]));

				wizardDialog = new WizardDialog(pages, strings[62], 600, 550);
			}
			else
			{
				wizard.reset();
				wizard.initialize();
			}
			
			wizardDialog.showDialog();
			// Nothing is applied or logged unless the wizard was finished.
			if (!wizardDialog.finished)
				return;
			
			// After applying, both views are given the model again so they redraw its new
			// contents.
			wizard.apply();
			
			this.bottomPanel.setModelParams(model);
			this.topPanel.setModelParams(model);

			this.model.store(wizard.modelName, wizard.modelName);
			// History gets a timed entry with the model name, then the three summaries, then one
			// extra line in zero-mean or tie mode, and is saved at the end.
			History hx = RefractionContext.getInstance().getHistory();
			hx.addWithTime(strings[56] + wizard.modelName);
			
			RefractionContext.getInstance().getHistory().add(wizard.getModelSummary());
			RefractionContext.getInstance().getHistory().add(wizard.getSettingsSummary());
			RefractionContext.getInstance().getHistory().add(wizard.getLayerSummary());
			
			if (wizard.delayMode == DelayTimeParams.DelayMode.ZeroMean)
				RefractionContext.getInstance().getHistory().add(strings[41]);
			
			if (wizard.delayMode == DelayTimeParams.DelayMode.TieToAnother)
			{
				hx = RefractionContext.getInstance().getHistory();
				hx.add(strings[16] + wizard.tieTarget);
			}
			
			RefractionContext.getInstance().getHistory().save();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	//------------------------------------------------------------------------
	@Override
	public void mouseClicked(MouseEvent e)
	{
		try
		{
			Point p = e.getLocationOnScreen();
			p = e.getPoint();
			
			WizardRow row = null;
			
			// The row closest to the click is used, so a click below the last row still picks that
			// row.
			TreePath closest = tree.getClosestPathForLocation(p.x, p.y);
			Object o = closest.getLastPathComponent();
			if (o == null)
				return;
			
			// A row can be hit directly or through a description node, which resolves to its
			// owning row.
			if (o instanceof WizardRow)
				row = (WizardRow)o; 
			if (o instanceof DescriptionFormatter)
			{
				DescriptionFormatter ds = (DescriptionFormatter)o;
				row = ds.getOwner();
			}
			if (row == null)
				return;
			
			// Only elevation and velocity rows can be edited here
			if (row.getSource() != ModelKind.Elevation && row.getSource() != ModelKind.Velocity)
				return;
			
			ModelDetailsDialog dialog = new ModelDetailsDialog(row, this.model);
			dialog.display();
			if (!dialog.getResult())
				return;
			// The dialog's default value and settings data are passed with the row and its
			// settings to applyEdit.
			double v = dialog.getDefaultValue();
			ModelRow modelRow = row.getSettings();
			
			DelayTimeSettings data = dialog.getData();
			model.applyEdit(data, modelRow, row, v);
			
			this.bottomPanel.plot.repaint();
			this.topPanel.plot.repaint();
			
			// Steps depend on the model, so all are recomputed with their stored lines before the
			// model is saved under its current name.
			this.applyAllSteps();
			this.model.save(this.model.getName(), true);
			
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Of the mouse events, only clicks are used.
	 */
	@Override public void mousePressed(MouseEvent e) { }
	@Override public void mouseReleased(MouseEvent e) { }
	@Override public void mouseEntered(MouseEvent e) { }
	@Override public void mouseExited(MouseEvent e) { }

	@Override
	public void onModelChanged(Object source, String text)
	{
		try
		{
			// Installing the tree model again makes the tree rebuild its rows; rows are then
			// expanded from the top, up to the count read before the loop.
			tree.setModel(treeModel);
			for (int i = 0, count = tree.getRowCount(); i < count; i++)
				tree.expandRow(i);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
//----------------------------------------------------------------------------
