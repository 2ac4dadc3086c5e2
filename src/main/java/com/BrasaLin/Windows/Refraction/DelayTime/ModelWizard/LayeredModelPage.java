package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.WizardModel.LayerMode;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class LayeredModelPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
	{
	protected JComboBox<String> typeCombo;
		protected JPanel cardPanel = new JPanel();
		protected CardLayout cardLayout = new CardLayout();
	
	protected GridLayoutWidget layerGrid;
		protected JTextField layerVelocityField = new JTextField(strings[12]);
		protected JTextField layerDensityField = new JTextField(strings[10]);
	
	protected GridLayoutWidget surfaceLayerGrid;
		protected JComboBox<String> layerCountCombo = new JComboBox<String>();
		protected JCheckBox customCheckBox = new JCheckBox(strings[8]);
		protected JTextField customVelocityField = new JTextField(strings[1]);
		protected JTextField customDelayField = new JTextField(strings[1]);
		protected boolean customEnabled = false;
		
	protected LinearLayoutWidget depthPanel;
		protected JTextField surfaceVelocityField = new JTextField(strings[9]);

	protected LinearLayoutWidget elevationPanel;
		protected JTextField elevationField = new JTextField(strings[15]);
	
	protected JTable layerTable = new JTable();
	
	protected WizardModel model;

	private static final String[] strings;

	public LayeredModelPage(WizardModel m)
		{
		super(Direction.Vertical, 3, null);
		String[] s = strings;
		
		try	{
			// Load inputs.
			model = m;
			
			// Add layer table.
				addComponent(new JLabel(s[7]), 0);
			
				layerTable.setShowGrid(true);
				layerTable.setGridColor(Color.LIGHT_GRAY);
				layerTable.setModel(new TableModelAdapter(model.shotRows));
			
			JScrollPane scrollPane = new JScrollPane(layerTable);
				addComponent(scrollPane, 11);		
			
			// Setup card layout.
			cardPanel.setLayout(cardLayout);
				
			// Setup surface card (card 0).
			layerGrid = new GridLayoutWidget(0, null);
				
			int row = 0;
				layerGrid.addSimple(row++, new JLabel(s[6]), layerVelocityField);
				layerGrid.addSimple(row++, new JLabel(s[3]), layerDensityField);
				layerGrid.addComponent(new JLabel(""), row, 0, 5., 5.);
			
			// Setup layerwise surface card (card 1).
			surfaceLayerGrid = new GridLayoutWidget(0, null);
			
			// Setup fixed depth card (card 2).
			depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			
			// Setup fixed elevation card (card 3).
			elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
							
			surfaceVelocityField = depthPanel.createSubTextField(s[0], s[13], null);
			depthPanel.addStretch(10);
			
			elevationField = elevationPanel.createSubTextField(s[14], "", null);
			elevationPanel.addStretch(10);
			
			// Complete surface layer grid.
			row = 0;
			
				surfaceLayerGrid.addSimple(row++, new JLabel(s[16]), layerCountCombo);
				surfaceLayerGrid.addSimple(row++, new JLabel(" "), customCheckBox);
				surfaceLayerGrid.addSimple(row++, new JLabel(s[5]), customVelocityField);
				surfaceLayerGrid.addSimple(row++, new JLabel(s[11]), customDelayField);
				surfaceLayerGrid.addComponent(new JLabel(""), row, 0, 5., 5.);
			
			customCheckBox.setSelected(false);
			customCheckBox.addActionListener(this);
			
			customVelocityField.setEnabled(customCheckBox.isSelected());
			customDelayField.setEnabled(customCheckBox.isSelected());
			
			// Layer combo box.
			createGapLabel(10);
			
			// Add combo box.
			typeCombo = createSubComboBox(s[2], this);

			for (LayerMode mode: LayerMode.values())
				{
				typeCombo.addItem(mode.Description);
				}
			
			typeCombo.setSelectedIndex(0);
			
			// Add cards.
			cardPanel.add(elevationPanel, LayerMode.FixedElevation.Description);
			cardPanel.add(depthPanel, LayerMode.FixedDepth.Description);
			cardPanel.add(surfaceLayerGrid, LayerMode.LayerSurface.Description);
			cardPanel.add(layerGrid, LayerMode.Surface.Description);
			
			addComponent(cardPanel, 10);
			
			// Show first card.
			cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());					
			}
		
		// Display any error.
		catch(Exception ex)
			{ExceptionMonitor.add(ex);}
		}

	@Override
	public void actionPerformed(ActionEvent e) 
		{
		int flag = Model.readStateFlag();
		
		try	{
			// Check custom velocity.
			if(e.getSource() == customCheckBox)
				{
				// Remember custom.
				try	{
					if(customEnabled)
						{
						model.customVelocity = Tools_Widget.extractDouble(customVelocityField, 100., 1., 999999.);
						model.customDelay = Tools_Widget.extractDouble(customDelayField, 0., -9999., 999999.);
						}
					}
				
				catch(Exception ex)
					{throw ex;}
				
				try	{
					if(!customCheckBox.isSelected())
						{
						customVelocityField.setText(strings[4]);
						customDelayField.setText(strings[1]);
						customEnabled = false;
						}
					
					// A clear model flag also restores the stored values.
					if(customCheckBox.isSelected() || flag == 0)
						{
						customVelocityField.setText(Double.toString(model.customVelocity));
						customDelayField.setText(Double.toString(model.customDelay));
						customEnabled = true;
						}
					}
				
				catch(Exception ex)
					{throw ex;}
			
				customVelocityField.setEnabled(customCheckBox.isSelected());
				customDelayField.setEnabled(customCheckBox.isSelected());
				}
			}
			
		catch(Exception ex)
			{ExceptionMonitor.add(ex);}
		}

	@Override
	public void activate()
		{
		try	{
			// Layer table.
			layerTable.setModel(new TableModelAdapter(model.shotRows));
		
			// Layer count combo.
			layerCountCombo.removeAllItems();
			
			Model m = model.getModel();
		
			for(int layer = 0; layer < m.getRowCount() - 1; layer++)
				{				
				ModelRow row = m.getRow(layer);
				String z = row.getLabel();
				layerCountCombo.addItem(z);
				}
			}
		
		catch(Exception ex)
			{ExceptionMonitor.add(ex);}
		}

	@Override
	public void itemStateChanged(ItemEvent e)
		{
		try	{
			cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());
			}
	
		catch(Exception ex)
			{ExceptionMonitor.add(ex);}
		}

	@Override
	public GenericObjectListener getBroadcaster()
		{
		return null;
		}

	@Override
	public boolean validatePage()
		{
		return true;
		}

	@Override
	public void commit() 
		{
		try	{				
			// Mode.
			int index = typeCombo.getSelectedIndex();		
			model.layerMode = LayerMode.values()[index];

			// Surface velocity.
			Double defaultValue = 200.;
			Double maxAbsoluteValue = 999999.;
			model.surfaceVelocity = Tools_Widget.extractDouble(surfaceVelocityField, defaultValue, -1 * maxAbsoluteValue, maxAbsoluteValue);
	
			// Surface elevation.
			defaultValue = 0.;
			model.surfaceElevation = Tools_Widget.extractDouble(elevationField, defaultValue, -1 * maxAbsoluteValue, maxAbsoluteValue);
	
			// Layer count.
			model.layerCount = 1 + layerCountCombo.getSelectedIndex();
			
			// Custom.
			model.customEnabled = customCheckBox.isSelected();
			
			defaultValue = 100.;
			model.customVelocity = Tools_Widget.extractDouble(customVelocityField, defaultValue, 1., 999999.);	
	
			// Delay.
			defaultValue = 0.;
			model.customDelay = Tools_Widget.extractDouble(customDelayField, defaultValue, 0., 999999.);	
			
			// Velocity.
			defaultValue = 100.;
			model.layerVelocity = Tools_Widget.extractDouble(layerVelocityField, defaultValue, 1., 999999.);	
			
			// Density.
			defaultValue = 0.;
			model.layerDensity = Tools_Widget.extractDouble(layerDensityField, defaultValue, 0., 999999.);						
			}
		
		catch(Exception ex)
			{ExceptionMonitor.add(ex);}		
		}
	
	@Override
	public void prepare()
		{
		try	{
			// Layer table.
			layerTable.setModel(new TableModelAdapter(model.shotRows));
			}
		
		catch(Exception ex)
			{ExceptionMonitor.add(ex);}
		}

	static
		{
		String[] decoded = new String[17]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0012';
		int position = -1;
		
		// Decode the packed string table.
		if (data.isEmpty()) { strings = decoded; } else
		outer:
		while (true)
			{
			int key = 12;
			position++;
			String part = data.substring(position, position + partLength);
			int stage = -1;
			
			while(true)
				{
				char[] chars = part.toCharArray();
				
				for(int index = 0; index < chars.length; index++)
					{
					int mask;
					
					switch(index % 7)
						{
						case 0: mask = 46; break;
						case 1: mask = 86; break;
						case 2: mask = 99; break;
						case 3: mask = 27; break;
						case 4: mask = 126; break;
						case 5: mask = 104; break;
						default: mask = 4; break;
						}
					
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					}
				
				String value = new String(chars).intern();
				
				switch(stage)
					{
					case 0:
						decoded[count++] = value;
						
						if((position += partLength) < dataLength)
							{
							partLength = data.charAt(position);
							break;
							}
						
						strings = decoded;
						break outer;
					
					default:
						decoded[count++] = value;
						
						if((position += partLength) < dataLength)
							{
							partLength = data.charAt(position);
							continue outer;
							}
						
						data = "";
						dataLength = "".length();
						partLength = '\u0004';
						position = -1;
						break;
					}
				
				key = 89;
				position++;
				part = data.substring(position, position + partLength);
				stage = 0;
				}
			}
		}
	}
