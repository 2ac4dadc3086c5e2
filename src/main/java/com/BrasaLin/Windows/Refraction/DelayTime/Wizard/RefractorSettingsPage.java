package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class RefractorSettingsPage extends LinearLayoutWidget implements
		ItemListener, ActionListener,
		com.BrasaLin.Windows.Wizard.WizardPage {

	protected DelayTimeParams settings;
	protected JComboBox<String> delayModeCombo;
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();
	protected GridLayoutWidget databaseColumnPanel;
	protected JComboBox<String> databaseCombo = new JComboBox<String>();
	protected JButton refreshButton = new JButton(
			strings[14]);
	protected GridLayoutWidget surfacePanel;
	protected JTextField surfaceSpeedField = new JTextField(
			strings[0]);
	protected JTextField surfaceElevationField = new JTextField(
			strings[2]);
	protected GridLayoutWidget refractorPanel;
	protected JComboBox<String> layerCountCombo = new JComboBox<String>();
	protected JCheckBox customVelocityCheckBox=new JCheckBox(strings[7]);
	protected JTextField velocityField = new JTextField(strings[8]);
	protected JTextField interceptField = new JTextField(
			strings[8]);
	protected boolean customValues = false;
	protected LinearLayoutWidget fixedDepthPanel;
	protected JTextField fixedDepthField = new JTextField(
			strings[10]);
	protected LinearLayoutWidget fixedElevationPanel;
	protected JTextField fixedElevationField = new JTextField(
			strings[15]);
	protected JTable dataTable = new JTable();
	public RefractorSettingsPage(DelayTimeParams params) {
		super(LinearLayoutWidget.Direction.Vertical, 3,null);

		try {
			settings = params;
			addComponent(new JLabel(strings[17]),0);
			dataTable.setShowGrid(true);
			dataTable.setGridColor(Color.LIGHT_GRAY);
			dataTable.setModel(new TableModelAdapter(settings.rows));
			addComponent(new JScrollPane(dataTable), 11);

			cardPanel.setLayout(cardLayout);
			{
				surfacePanel = new GridLayoutWidget(0,null);
				int row = 0;
				surfacePanel.addSimple(row++, new JLabel(strings[5]),
						surfaceSpeedField);
				surfacePanel.addSimple(row++,
						new JLabel(strings[3]),
						surfaceElevationField);
				surfacePanel.addComponent(new JLabel(""), row, 0, 5.0, 5.0);
			}
			{
				refractorPanel = new GridLayoutWidget(0,null);
				{
					fixedDepthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
					fixedElevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
					fixedDepthField = fixedDepthPanel.createSubTextField(
							strings[13],
							strings[1], null);
					fixedDepthPanel.addStretch(10);
					fixedElevationField = fixedElevationPanel.createSubTextField(
							strings[16],
							"", null);
					fixedElevationPanel.addStretch(10);
				}
				int row = 0;
				refractorPanel.addSimple(row++, new JLabel(" "),
						layerCountCombo);
				refractorPanel.addSimple(row++, new JLabel(" "),
						customVelocityCheckBox);
				refractorPanel.addSimple(row++, new JLabel(strings[11]),
						velocityField);
				refractorPanel.addSimple(row++, new JLabel(strings[18]),
						interceptField);
				refractorPanel.addComponent(new JLabel(""), row, 0, 5.0, 5.0);
				customVelocityCheckBox.setSelected(false);
				customVelocityCheckBox.addActionListener(this);
				velocityField.setEnabled(customVelocityCheckBox.isSelected());
				interceptField.setEnabled(customVelocityCheckBox.isSelected());
			}
			{
				databaseColumnPanel = new GridLayoutWidget(0,null);
				int row = 0;
				databaseColumnPanel.addSimple(row++, new JLabel(strings[6]),
						databaseCombo);
				refreshButton.addActionListener(this);
				databaseColumnPanel.addComponent(refreshButton, row++, 1);
				databaseColumnPanel.addComponent(new JLabel(""), row, 0, 5.0, 5.0);
			}
			RefractionContext context = RefractionContext.getInstance();
			ArrayList<String> names = context.getColumnNames(context.getSourceName(), true);
			for (String n : names) {
				databaseCombo.addItem(n);
			}
			createGapLabel(10);
			delayModeCombo = createSubComboBox(
					strings[9], this);
			for (DelayTimeParams.DelayMode m : DelayTimeParams.DelayMode
					.values()) {
				delayModeCombo.addItem(m.Description);
			}
			delayModeCombo.setSelectedIndex(0);
			cardPanel.add(fixedElevationPanel,
					DelayTimeParams.DelayMode.FixedElevation.Description);
			cardPanel.add(fixedDepthPanel,
					DelayTimeParams.DelayMode.FixedDepth.Description);
			cardPanel.add(refractorPanel,
					DelayTimeParams.DelayMode.RefractorSurface.Description);
			cardPanel.add(surfacePanel,
					DelayTimeParams.DelayMode.Surface.Description);
			cardPanel.add(databaseColumnPanel,
					DelayTimeParams.DelayMode.DatabaseColumn.Description);
			addComponent(cardPanel, 10);

			cardLayout.show(cardPanel,
					(String) delayModeCombo.getSelectedItem());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == refreshButton) {
				databaseCombo.removeAllItems();
				RefractionContext context = RefractionContext.getInstance();
				ArrayList<String> names = context.getColumnNames(context.getSourceName(), true);
				for (String n : names) {
					databaseCombo.addItem(n);
				}
			} else if (e.getSource() == customVelocityCheckBox) {
				if (customValues) {
					settings.velocity = Tools_Widget.extractDouble(velocityField,
							100.f, 1f, 999999.f);
					settings.intercept = Tools_Widget.extractDouble(interceptField,
							0f, -9999f, 999999.f);
				}
				if (!customVelocityCheckBox.isSelected()) {
					velocityField.setText(strings[4]);
					interceptField.setText(strings[8]);
					customValues=false;
				} else {
					velocityField.setText(Double.toString(settings.velocity));
					interceptField.setText(Double.toString(settings.intercept));
					customValues=true;
				}
				velocityField.setEnabled(customVelocityCheckBox.isSelected());
				interceptField.setEnabled(customVelocityCheckBox.isSelected());
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void activate() {
		try {
			dataTable.setModel(new TableModelAdapter(settings.rows));
			layerCountCombo.removeAllItems();
			for (int i = 1; i <= settings.stageCount; ++i) {
				layerCountCombo.addItem(String.format(strings[12], i));
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			cardLayout.show(cardPanel,
					(String) delayModeCombo.getSelectedItem());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public GenericObjectListener getBroadcaster() {
		return null;
	}

	@Override
	public boolean validatePage() {
		return true;
	}

	@Override
	public void commit() {
		try {
			int iSel = delayModeCombo.getSelectedIndex();
			settings.modelName = databaseCombo.getSelectedItem().toString();
			settings.mode = DelayTimeParams.DelayMode.values()[iSel];
			settings.fixedDepth = Tools_Widget.extractDouble(fixedDepthField,
					200.f, -999999f, 999999.f);
			settings.fixedElevation = Tools_Widget.extractDouble(
					fixedElevationField, 0f, -999999f, 999999f);
			settings.layerCount = 1 + layerCountCombo.getSelectedIndex();
			settings.customVelocity = customVelocityCheckBox.isSelected();
			settings.velocity = Tools_Widget.extractDouble(velocityField,
					100.f, 1f, 999999.f);
			settings.intercept = Tools_Widget.extractDouble(interceptField,
					0f, 00f, 999999.f);
			settings.surfaceSpeed = Tools_Widget.extractDouble(surfaceSpeedField,
					100.f, 1f, 999999.f);
			settings.surfaceElevation = Tools_Widget.extractDouble(
					surfaceElevationField, 0f, 0f, 999999.f);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void prepare() {
		try {
			this.dataTable.setModel(new TableModelAdapter(settings.rows));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] strings;
	// Decodes the packed string table.
	static
	{
		String[] tmp = new String[19]; java.util.Arrays.fill(tmp, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0004';
		int pos = -1;
		int key = 69;
		boolean secondPart = false;
		while (!packed.isEmpty()) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 74;
					break;
				case 2:
					mask = 48;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 96;
					break;
				case 5:
					mask = 56;
					break;
				default:
					mask = 115;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			tmp[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = ' ';
			pos = -1;
			key = 9;
			secondPart = true;
		}
		strings = tmp;
	}
}
