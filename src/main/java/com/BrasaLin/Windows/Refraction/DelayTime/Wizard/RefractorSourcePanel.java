package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams.ElevationSource;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class RefractorSourcePanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
	{
	protected DelayTimeParams delayTime;
	protected JComboBox<String>              elevationCombo;
	protected JPanel                         cardPanel = new JPanel();
	protected CardLayout                     cardLayout = new CardLayout();
	protected JTextField                     fixedValueField;
	protected GridLayoutWidget               databasePanel;
	protected JComboBox<String>              columnCombo = new JComboBox<>();
	protected JButton                        refreshButton;
	protected LinearLayoutWidget             fixedDepthPanel;
	protected JTextField                     depthField;
	protected JTextField                     extraField;
	protected LinearLayoutWidget             fixedElevationPanel;
	protected JTextField                     elevationField;
	protected JTable                         firstTable;
	protected JTable                         secondTable;
	private static final String[] labels;

	// Decodes the label strings chunk by chunk with a rotating XOR mask.
	static
		{
		final String[] data = new String[14]; java.util.Arrays.fill(data, "");
		int dataIndex = 0;
		String buffer = "";
		int buffer_length = "".length();
		char chunk_length = '\u0004';
		int position = -1;
		outer:
		while (!buffer.isEmpty())
			{
			int key = 21;
			position++;
			String chunk = buffer.substring(position, position + chunk_length);
			int stage = -1;
			while (true)
				{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
					{
					int mask;
					switch (index % 7)
						{
						case 0:
							mask = 26;
							break;
						case 1:
							mask = 92;
							break;
						case 2:
							mask = 75;
							break;
						case 3:
							mask = 21;
							break;
						case 4:
							mask = 121;
							break;
						case 5:
							mask = 66;
							break;
						default:
							mask = 27;
							break;
						}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
				String decoded = new String(chars).intern();
				switch (stage)
					{
					case 0:
						data[dataIndex++] = decoded;
						if ((position += chunk_length) < buffer_length)
							{
							chunk_length = buffer.charAt(position);
							break;
							}
						break outer;

					default:
						data[dataIndex++] = decoded;
						if ((position += chunk_length) < buffer_length)
							{
							chunk_length = buffer.charAt(position);
							continue outer;
							}
						buffer = "";
						buffer_length = "".length();
						chunk_length = '\u0012';
						position = -1;
						break;
					}
				key = 9;
				position++;
				chunk = buffer.substring(position, position + chunk_length);
				stage = 0;
				}
			}
		labels = data;
		}
	public RefractorSourcePanel(DelayTimeParams delayTime)
			{
			super(LinearLayoutWidget.Direction.Vertical, 0, null);

			int stateOffset = DelayTimeWizardPage.getStateOffset();

			refreshButton = new JButton(labels[9]);
			depthField = new JTextField(labels[11]);
			extraField = new JTextField("");
			elevationField = new JTextField(labels[0]);
			firstTable = new JTable();
			secondTable = new JTable();
			try
				{
				this.delayTime = delayTime;
				addComponent(new JLabel(labels[13]), 0);
				firstTable.setShowGrid(true);
				firstTable.setGridColor(Color.LIGHT_GRAY);
				firstTable.setModel(new TableModelAdapter(this.delayTime.firstData));
				addComponent(new JScrollPane(firstTable), 11);
				addComponent(new JLabel(labels[1]), 0);
				secondTable.setShowGrid(true);
				secondTable.setGridColor(Color.LIGHT_GRAY);
				secondTable.setModel(new TableModelAdapter(this.delayTime.secondData));
				addComponent(new JScrollPane(secondTable), 11);

				cardPanel.setLayout(cardLayout);
				databasePanel = new GridLayoutWidget(0, null);
				int index = 0;
				databasePanel.addSimple(index++, new JLabel(labels[4]), columnCombo);
				refreshButton.addActionListener(this);
				databasePanel.addComponent(refreshButton, index++, 1);
				databasePanel.addComponent(new JLabel(""), index, 0, 5.0, 5.0);

				RefractionContext context = RefractionContext.getInstance();
				ArrayList<String> columns = context.getColumnNames(context.getSourceName(), true);

				panelSetup:
					{
					for (String column : columns)
						{
						try
							{
							columnCombo.addItem(column);
							if (stateOffset == 0) break panelSetup;
							if (stateOffset != 0) continue;
							}
						catch (Exception e)
							{
							throw wrapException(e);
							}
						}

					fixedDepthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
					fixedElevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

					depthField = fixedDepthPanel.createSubTextField(labels[12], labels[2], null);
					extraField = fixedDepthPanel.createSubTextField(labels[7], "", null);
					fixedDepthPanel.addStretch(10);
					elevationField = fixedElevationPanel.createSubTextField(labels[10], "", null);
					fixedElevationPanel.addStretch(10);
					createGapLabel(14);

					elevationCombo = createSubComboBox(labels[3], this);
					}

				for (ElevationSource source : ElevationSource.values())
					{
					try
						{
						elevationCombo.addItem(source.Description);
						if (stateOffset == 0) return;
						if (stateOffset != 0) continue;
						}
					catch (Exception e)
						{
						throw wrapException(e);
						}
					}

				elevationCombo.setSelectedIndex(0);

				cardPanel.add(fixedElevationPanel, ElevationSource.FixedElevation.Description);
				cardPanel.add(fixedDepthPanel, ElevationSource.FixedDepth.Description);
				cardPanel.add(databasePanel, ElevationSource.DatabaseColumn.Description);

				addComponent(cardPanel, 10);

				fixedValueField = createSubTextField(labels[5], labels[6], null);
				createGapLabel(14);


				cardLayout.show(cardPanel, (String)elevationCombo.getSelectedItem());
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			}

	@Override
	public void prepare()
			{
			try
				{
				firstTable.setModel(new TableModelAdapter(delayTime.firstData));
				}
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}

	@Override
	public void actionPerformed(ActionEvent event)
			{
			int stateCode = DelayTimeWizardPage.getStateCode();

			try
			{
				if (event.getSource() == refreshButton)
					{
					columnCombo.removeAllItems();

					RefractionContext context = RefractionContext.getInstance();
					ArrayList<String> columns = context.getColumnNames(context.getSourceName(), true);

					for (String column : columns)
						{
						columnCombo.addItem(column);
						if (stateCode != 0) break;
						}
					}
			}
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}

	protected void applyAndValidate()
			{
			try
				{
				commit();
				AngleTools.setRange(delayTime.rangeData, -888.0, 888.0);
				}
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}

	@Override
	public void itemStateChanged(ItemEvent event)
			{
			try
			{
			cardLayout.show(cardPanel, (String) elevationCombo.getSelectedItem());
			}
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}

	@Override
	public GenericObjectListener getBroadcaster()
			{
			return null;
			}

	@Override
	public boolean validatePage()
			{
			return (true);
			}

	@Override
	public void commit()
			{
			try
			{
				int     index = elevationCombo.getSelectedIndex();

				delayTime.elevationSource = ElevationSource.values()[index];
				delayTime.columnName = columnCombo.getSelectedItem().toString();
				delayTime.fixedValue = Tools_Widget.extractDouble(fixedValueField, 200.0, 10.0, 999999.0);
				delayTime.depth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
				delayTime.extra = Tools_Widget.extractDouble(extraField, 0.0, 0.0, 999999.0);
				delayTime.elevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);
			}
			catch (Exception ex)
				{
				ExceptionMonitor.add(ex);
				}
			}

	@Override
	public void activate()
			{
			try
			{
				firstTable.setModel(new TableModelAdapter(delayTime.firstData));
				secondTable.setModel(new TableModelAdapter(delayTime.secondData));
				ArrayList<String> ranges = AngleTools.listNames(labels[8]);
				Collections.sort(ranges);
				}
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}

	private static Exception wrapException(Exception e)
	{
		return e;
	}
	}
