package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PeakType;
import com.BrasaLin.Refraction.PickingModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * PickOptionsPanel displays options associated with first arrival picking. 
 */
public class PickOptionsPanel extends LinearLayoutWidget implements GenericObjectListener.Listener,
 ItemListener, ActionListener {

	// Declare variables.
	protected JComboBox<String> modeCombo;
	protected JCheckBox addPointBox;
	protected JCheckBox snapBox;
	protected JCheckBox visibleBox;
	protected boolean updating;

	// Shared key.
	private static String sharedKey = null;

	protected JTable table;
	protected JComboBox<String> typeCombo;
	protected JComboBox<String> methodCombo;
	protected JRadioButton primaryRadio;
	protected JRadioButton secondaryRadio;
	protected ButtonGroup radioGroup;

	/**
	 * Sets the shared key.
	 */
	public static void setSharedKey(String sharedKey) {
		PickOptionsPanel.sharedKey = sharedKey;
	}

	/**
	 * Retrieves the shared key.
	 */
	public static String getSharedKey() {
		return PickOptionsPanel.sharedKey;
	}

	/**
	 * Constructs a new PickOptionsPanel.
	 */
	public PickOptionsPanel() {
		// Call super @ LinearLayoutWidget
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		// Assign values to declared variables.
		modeCombo = new JComboBox<>();
		addPointBox = new JCheckBox(labels[2]);
		snapBox = new JCheckBox(labels[3]);
		visibleBox = new JCheckBox(labels[4]);
		updating = true;

		// Get the shared key.
		String sharedKey = getSharedKey();

		table = new JTable();
		typeCombo = new JComboBox<>();
		methodCombo = new JComboBox<>();
		primaryRadio = new JRadioButton(labels[7]);
		secondaryRadio = new JRadioButton(labels[0]);
		radioGroup = new ButtonGroup();

		try {
			{

				{
					// Initialize "row" to a horizontal widget and set its parent to this.
					LinearLayoutWidget row = (LinearLayoutWidget) createHorizontal(0, null, 0);
					row.addComponent(new JLabel(labels[6]), 0);

					methodCombo.setEditable(false);
					for(PeakType method : PeakType.values()) {
						methodCombo.addItem(method.name());

						//noinspection ConstantConditions
						if(sharedKey != null)
							break;
					}
					if(sharedKey == null) {
						methodCombo.setSelectedItem(PickingModel.getInstance().getPeakType().name());
						methodCombo.addItemListener(this);
					}
					row.addComponent(methodCombo, 10);
				}

				{
					// Initialize "row" to a horizontal widget and set its parent to this.
					LinearLayoutWidget row = (LinearLayoutWidget) createHorizontal(0, labels[1], 0);
					row.addComponent(primaryRadio, 0);
					row.addComponent(secondaryRadio, 0);
					radioGroup.add(primaryRadio);
					radioGroup.add(secondaryRadio);
					row.addStretch(10);
					primaryRadio.setSelected(true);
				}

				// Set "modeCombo" parameters.
				modeCombo.setEditable(false);
				for(PickingModel.PickMode mode : PickingModel.PickMode.values()) {
					modeCombo.addItem(mode.name());

					//noinspection ConstantConditions
					if(sharedKey != null)
						break;
				}
				if(sharedKey == null) {
					modeCombo.setSelectedItem(PickingModel.getInstance().pickMode.name());
					modeCombo.addItemListener(this);
					updating = false;

					// Initialize "row" to a vertical widget and set its parent to this.
					LinearLayoutWidget row = (LinearLayoutWidget) createVertical(0, labels[5], 0);
					row.addComponent(modeCombo, 0);
					row.addComponent(addPointBox, 0);
					addPointBox.addActionListener(this);
					addPointBox.setSelected(PickingModel.getInstance().addPoints);
				}
				addPointBox.setEnabled(PickingModel.getInstance().pickMode == PickingModel.PickMode.ControlPointAdd);

				addComponent(snapBox, 0);
				snapBox.addActionListener(this);
				snapBox.setSelected(PickingModel.getInstance().snap);

				addComponent(visibleBox, 0);
				visibleBox.setSelected(PickingModel.getInstance().pointsVisible);
				visibleBox.addActionListener(this);

				table.setModel(PickingModel.getInstance());
				table.setGridColor(Color.lightGray);
				table.setShowGrid(true);
				table.getColumnModel().getColumn(0).setMaxWidth(50);
				addComponent(new JScrollPane(table), 10);

				{
					for(PickingModel.PickColumn col : PickingModel.PickColumn.values()) {
						typeCombo.addItem(col.name());

						//noinspection ConstantConditions
						if(sharedKey != null)
							break;
					}
					if(sharedKey == null) {
						typeCombo.setEditable(false);
						Tools_FontChanger.changeSizeOfFont(typeCombo, -2);
					}
					TableColumn typeColumn = table.getColumnModel().getColumn(1);
					typeColumn.setCellEditor(new DefaultCellEditor(typeCombo));

					// Change the font size
					Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
				}

				// Register this as a listener to the shared picking model.
				PickingModel.getInstance().getBroadcaster().addListener(this);
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Queries if the secondary radio is selected.
	 * @return secondaryRadio.isSelected()
	 */
	public boolean isSecondarySelected() {
		boolean value = false;
		
		try {
			value = secondaryRadio.isSelected();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return value;
	}

	/**
	 * Queries if the primary radio is selected.
	 * @return primaryRadio.isSelected()
	 */
	public boolean isPrimarySelected() {
		boolean value = false;
		
		try {
			value = primaryRadio.isSelected();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return value;
	}

	/**
	 * Handles all of the broadcast messages.
	 */
	@Override public void handleGenericObjectListener(Object object, Object argument) {
		try {
			// Only react to messages from the shared picking model.
			if(object != PickingModel.getInstance())
				return;
			else {
				updating = true;
				modeCombo.setSelectedItem(PickingModel.getInstance().pickMode.name());
				methodCombo.setSelectedItem(PickingModel.getInstance().getPeakType().name());
				visibleBox.setSelected(PickingModel.getInstance().pointsVisible);
				addPointBox.setSelected(PickingModel.getInstance().addPoints);
				addPointBox.setEnabled(PickingModel.getInstance().pickMode == PickingModel.PickMode.ControlPointAdd);
				snapBox.setSelected(PickingModel.getInstance().snap);
				updating = false;
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Handles checkbox actions.
	 */
	@Override public void actionPerformed(ActionEvent event) {
		try {
			{
				if(event.getSource() == visibleBox) {
					PickingModel.getInstance().pointsVisible = visibleBox.isSelected();
					PickingModel.getInstance().fireChanged();
					return;
				}
				else if(event.getSource() == snapBox) {
					PickingModel.getInstance().snap = snapBox.isSelected();
					PickingModel.getInstance().fireChanged();
					return;
				}
				else if(event.getSource() == addPointBox) {
					PickingModel.getInstance().addPoints = addPointBox.isSelected();
					PickingModel.getInstance().fireChanged();
					return;
				}
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Handles changes in the mode combos.
	 */
	@Override public void itemStateChanged(ItemEvent event) {
		try {
			// Ignore changes made while the panel is updating itself.
			if(!updating) {
				{
					if(event.getSource() == methodCombo) {
							PickingModel model = PickingModel.getInstance();
							model.setPeakType(PeakType.values()[methodCombo.getSelectedIndex()]);

						return;
					}
					else if(event.getSource() == modeCombo) {
							PickingModel model = PickingModel.getInstance();
							model.pickMode = PickingModel.PickMode.valueOf((String) modeCombo.getSelectedItem());
							addPointBox.setEnabled(model.pickMode == PickingModel.PickMode.ControlPointAdd);
							model.fireChanged();
					}
				}

			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Static array of strings used for labeling the
	 * components in this class.
	 */
	private final static String[] labels;

	// Decodes the labels.
	static {
		String[] decoded = new String[8]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		setSharedKey(null);
		char chunkLength = '\u000e';
		int position = -1;
		int salt = 6;
		boolean secondPart = false;
		while (!packed.isEmpty()) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 7) {
					case 0:
						key = 63;
						break;
					case 1:
						key = 11;
						break;
					case 2:
						key = 8;
						break;
					case 3:
						key = 8;
						break;
					case 4:
						key = 23;
						break;
					case 5:
						key = 33;
						break;
					default:
						key = 90;
						break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			// Continue with the second packed string.
			packed = "";
			packedLength = ""
					.length();
			chunkLength = '\u000b';
			position = -1;
			salt = 116;
			secondPart = true;
		}
		labels = decoded;
	}
}
