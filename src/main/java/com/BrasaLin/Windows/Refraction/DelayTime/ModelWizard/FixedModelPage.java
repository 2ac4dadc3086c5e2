package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.WizardModel.Mode;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class FixedModelPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
	{
	protected JComboBox<String> typeCombo;
		protected JPanel cardPanel = new JPanel();
		protected CardLayout cardLayout = new CardLayout();
		
	protected JTextField velocityField;
	
	protected LinearLayoutWidget depthPanel;
		protected JTextField elevationField;
		protected JTextField thicknessField;
	
	protected LinearLayoutWidget elevationPanel;
		protected JTextField depthField;
	
	protected JTable layerTable;
	protected JTable surfaceTable;
	
	protected WizardModel model;
		
	private static final String[] strings;

	public FixedModelPage(WizardModel models)
		{
		super(Direction.Vertical, 0, null);
		String[] s = strings;
		
		// Initialize variables.
		elevationField = new JTextField(s[7]);
		thicknessField = new JTextField("");
		depthField = new JTextField(s[11]);
		layerTable = new JTable();
		surfaceTable = new JTable();
		
		try	{
			// Load inputs.
			model = models;
			
			// Add layer table.
				addComponent(new JLabel(s[5]), 0);

				layerTable.setShowGrid(true);
				layerTable.setGridColor(Color.LIGHT_GRAY);
				layerTable.setModel(new TableModelAdapter(model.shotRows));
			
			JScrollPane scrollPane = new JScrollPane(layerTable);
				addComponent(scrollPane, 11);
			
			// Add surface table.
				addComponent(new JLabel(s[0]), 0);

				surfaceTable.setShowGrid(true);
				surfaceTable.setGridColor(Color.LIGHT_GRAY);
				surfaceTable.setModel(new TableModelAdapter(model.receiverRows));
			
			scrollPane = new JScrollPane(surfaceTable);
				addComponent(scrollPane, 11);
			
			// Setup card layout.
			cardPanel.setLayout(cardLayout);
			
			// Setup card 1.
			depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			
			elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			
			elevationField = depthPanel.createSubTextField(s[6], s[1], null);
			thicknessField = depthPanel.createSubTextField(s[4], "", null);
			depthPanel.addStretch(10);
			
			// Setup card 2.
			depthField = elevationPanel.createSubTextField(s[8], "", null);
			elevationPanel.addStretch(10);

			// Add combo box and single line fields.
			createGapLabel(14);

			typeCombo = createSubComboBox(s[9], this);

			for (Mode mode: Mode.values())
				{
				typeCombo.addItem(mode.Description);
				}
			
			typeCombo.setSelectedIndex(0);
				
			// Add cards.		
			cardPanel.add(elevationPanel, Mode.FixedElevation.Description);
			cardPanel.add(depthPanel, Mode.FixedDepth.Description);
			
			addComponent(cardPanel, 10);
			
			// Add single line fields.
			velocityField = createSubTextField(s[2], s[10], null);
			
			createGapLabel(14);
			
			RefractionContext.getFlags();
			
			// Show first card.
			cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());					
			}
		
		// Display any error.
		catch(Exception ex)
			{ExceptionMonitor.add(ex);}
		}

	@Override
	public void activate()
		{
		try	{
			layerTable.setModel(new TableModelAdapter(model.shotRows));
			}
		
		catch(Exception ex)
			{ExceptionMonitor.add(ex);}
		}

	@Override
	public void actionPerformed(ActionEvent e) 
		{
		// Nothing to do!
		}
		
	protected void applyAndCompute()
		{
		try	{
			// Apply inputs.
			commit();
			
			Double maxResidual = 888.;
			AngleTools.clampAngles(model.angles, -1 * maxResidual, maxResidual);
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
			model.mode = Mode.values()[index];
			
			// Velocity.
			Double defaultValue = 200.;
			Double minValue = 10.;
			Double maxValue = 999999.;
			model.velocity = Tools_Widget.extractDouble(velocityField, defaultValue, minValue, maxValue);
	
			// Elevation.
			defaultValue = 200.;
			Double maxAbsoluteValue = 999999.;
			model.elevation = Tools_Widget.extractDouble(elevationField, defaultValue, -1 * maxAbsoluteValue, maxAbsoluteValue);
	
			// Thickness.		
			defaultValue = 0.;
			model.thickness = Tools_Widget.extractDouble(thicknessField, defaultValue, 0., 999999.);
			
			// Depth.
			defaultValue = 0.;
			model.depth = Tools_Widget.extractDouble(depthField, defaultValue, -1 * maxAbsoluteValue, maxAbsoluteValue);						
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
			
			// Receiver table.
			surfaceTable.setModel(new TableModelAdapter(model.receiverRows));
	
			String categoryName = strings[3];
			ArrayList<String> indices = AngleTools.listNames(categoryName);
			Collections.sort(indices);
			}
		
		catch(Exception ex)
			{ExceptionMonitor.add(ex);}
		}

	static
		{
		String[] decoded = new String[12]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0010';
		int position = -1;
		
		// Decode the packed string table.
		if (data.isEmpty()) { strings = decoded; } else
		outer:
		while (true)
			{
			int key = 65;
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
						case 0: mask = 10; break;
						case 1: mask = 53; break;
						case 2: mask = 15; break;
						case 3: mask = 25; break;
						case 4: mask = 66; break;
						case 5: mask = 24; break;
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
				
				key = 117;
				position++;
				part = data.substring(position, position + partLength);
				stage = 0;
				}
			}
		}
	}
