/*
 * A wizard page for the delay-time model parameters, laid out as a step list beside a CardLayout
 * of step panels. Selecting a step in the list stores its key in settings.selectedStep and shows
 * the card registered under that key. prepare pulls the shared RefractionContext into the settings
 * and shows or hides the polygon-usage combos to match it. commit copies every widget's value into
 * the same DelayTimeSettings object. activate rebuilds the step list while the updating flag keeps
 * the selection handler from running.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizardPanel extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener
{
	
	/**
	 * Shared with the wizard: the constructor reads its step keys, prepare fills modelSettings,
	 * and commit writes the entered values back into it.
	 */
	protected DelayTimeSettings settings;
	
	//select widgets
	protected JList<String> stepList = new JList<String>();
	
	//layout cards
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();
	protected LinearLayoutWidget thicknessPanel;
	protected JTextField thicknessField = new JTextField(texts[17]);
	protected JComboBox<String> thicknessUsageBox = new JComboBox<String>();
	protected LinearLayoutWidget velocityPanel;
	protected JTextField velocityField = new JTextField(texts[11]);
	protected JTextField velocityMaxField = new JTextField(texts[11]);
	protected JComboBox<String> velocityUsageBox = new JComboBox<String>();
	protected LinearLayoutWidget timePanel;
	protected JTextField timeMinField = new JTextField(texts[11]);
	protected JTextField timeMaxField = new JTextField(texts[1]);
	protected LinearLayoutWidget depthPanel;
	protected JTextField depthField = new JTextField(texts[11]);
	protected JComboBox<String> depthUsageBox = new JComboBox<String>();
	protected ComboStringListWrapper depthList = new ComboStringListWrapper();
	protected JButton depthButton;
	protected ComboStringListWrapper sourceList = new ComboStringListWrapper();
	protected LinearLayoutWidget sourcePanel;
	protected JButton sourceButton;
	protected LinearLayoutWidget typePanel;
	protected JComboBox<String> typeBox = new JComboBox<String>();
	
	/**
	 * Supplies the shot and receiver tables from which the source and depth angle lists are built,
	 * both at construction and when the refresh buttons are pressed.
	 */
	Model model;
	
	//suppresses list selection handling while the step list is rebuilt
	protected boolean updating = false;
	
	/**
	 * Label texts, field defaults and combo items, looked up by index throughout the panel.
	 */
	private static final String[] texts;
	
	static
	{
		// Each chunk of the packed string is XORed character by character with a key combined with
		// one of seven masks, picked by index modulo 7. The character after each chunk gives the
		// length of the next chunk, and a second pass runs with a different key.
		String[] decoded = new String[22]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0016';
		int position = -1;
		if (packed.isEmpty()) { texts = decoded; } else decode: while (true)
		{
			int key = 86;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int part = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charIndex = 0;
				while (true)
				{
					if (chars.length <= charIndex)
					{
						String text = new String(chars).intern();
						switch (part)
						{
							case 0:
								decoded[count++] = text;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									break;
								}
								texts = decoded;
								break decode;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									continue decode;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\'';
								position = -1;
								break;
						}
						key = 50;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						part = 0;
						break;
					}
					int mask;
					switch (charIndex % 7)
					{
						case 0:
							mask = 60;
							break;
						case 1:
							mask = 31;
							break;
						case 2:
							mask = 111;
							break;
						case 3:
							mask = 11;
							break;
						case 4:
							mask = 93;
							break;
						case 5:
							mask = 109;
							break;
						default:
							mask = 33;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				}
			}
		}
	}
		
	/**
	 * Builds the six step panels, fills the angle lists from the model's tables, registers each
	 * panel as a card under its settings key, and selects the first step.
	 */
	public DelayTimeWizardPanel(DelayTimeSettings settings, Model model)
	{
		super(Direction.Horizontal, 3, null);
		try
		{
			this.model = model;
			
			Table_Abstract shotTable = this.model.getShotTable();
			Table_Abstract receiverTable = this.model.getReceiverTable();
			
			//variables
			this.settings = settings;
						
			//create step panels
			thicknessPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			velocityPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			typePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			sourcePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			timePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			
			//source layout
			sourcePanel.addComponent(new JLabel(texts[15]), 0);
			sourcePanel.addComponent(sourceList, 0);
			sourceButton = sourcePanel.createButton(texts[0], this, 0);
			sourcePanel.addStretch(100);						
			// The source list holds the angles for the current shot and receiver tables;
			// sourceButton rebuilds it from the same call in actionPerformed.
			sourceList.setStringArray(AngleTools.getAngles(shotTable, receiverTable));
			
			//type layout
			typeBox.addItem(texts[2]);
			typeBox.addItem(texts[9]);
			// commit treats index 0 as the shot type, so the first item added here decides what
			// shotType = true means.
			typeBox.setSelectedIndex(0);
			
			typePanel.addComponent(new JLabel(texts[12]), 0);
			typePanel.addComponent(typeBox, 0);
			typePanel.addStretch(100);

			//depth layout
			depthPanel.addComponent(new JLabel(texts[7]), 0);
			depthPanel.addComponent(depthField, 0);
			depthPanel.createGapLabel(10);
			depthPanel.addComponent(depthUsageBox, 0);
			depthPanel.createGapLabel(10);
			depthPanel.addComponent(new JLabel(texts[14]), 0);
			depthPanel.addComponent(depthList, 0);
			depthButton = depthPanel.createButton(texts[19], this, 0);
			depthPanel.addStretch(100);
			ArrayList<String> angleNames = AngleTools.getNames();
			// The extra entry at index 0 stands for "no named value"; commit sets depthFromList
			// only for indexes of 1 or more.
			angleNames.add(0, texts[4]);
			depthList.setStringArray(angleNames);
			// settings is assigned above because populateCombo reads settings.modelSettings to
			// decide whether the combo is visible.
			this.populateCombo(depthUsageBox);

			//time layout
			timePanel.addComponent(new JLabel(texts[5]), 0);
			timePanel.addComponent(timeMinField, 0);
			timePanel.addComponent(new JLabel(texts[13]), 0);
			timePanel.addComponent(timeMaxField, 0);
			timePanel.addStretch(100);
			
			//velocity layout
			velocityPanel.addComponent(new JLabel(texts[8]), 0);
			velocityPanel.addComponent(velocityField, 0);
			velocityPanel.addComponent(new JLabel(texts[18]), 0);
			velocityPanel.addComponent(velocityMaxField, 0);
			velocityPanel.createGapLabel(10);
			velocityPanel.addComponent(velocityUsageBox, 0);
			velocityPanel.addStretch(100);
			this.populateCombo(velocityUsageBox);
						
			//thickness layout
			thicknessPanel.addComponent(new JLabel(texts[16]), 0);
			thicknessPanel.addComponent(thicknessField, 0);
			thicknessPanel.createGapLabel(10);
			thicknessPanel.addComponent(thicknessUsageBox, 0);
			thicknessPanel.addStretch(100);
			this.populateCombo(thicknessUsageBox);
			
			//setup step layout
			cardPanel.setLayout(cardLayout);		

			// The five step keys are listed in the same order that activate uses when it rebuilds
			// the list, so a saved index points to the same step after a rebuild.
			DefaultListModel<String> listModel = new DefaultListModel<String>();
			listModel.addElement(settings.thicknessKey);
			listModel.addElement(settings.velocityKey);			
			listModel.addElement(settings.depthKey);
			listModel.addElement(settings.typeKey);
			listModel.addElement(settings.sourceKey);
			
			//create card layout
			cardPanel.add(thicknessPanel, settings.thicknessKey);
			cardPanel.add(velocityPanel, settings.velocityKey);
			
			cardPanel.add(depthPanel, settings.depthKey);
			cardPanel.add(typePanel, settings.typeKey);
			cardPanel.add(sourcePanel, settings.sourceKey);
			cardPanel.add(timePanel, settings.timeKey);
			
			//create list
			stepList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The listener is attached before the model is set, so the setSelectedIndex call at
			// the end of the constructor fires valueChanged.
			stepList.getSelectionModel().addListSelectionListener(this);
			stepList.setModel(listModel);
			
			LinearLayoutWidget listPanel = this.createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
			listPanel.addComponent(new JLabel(texts[10]), 0);
			listPanel.addComponent(new JScrollPane(stepList), 10);
			
			//add items to main panel
			this.createGapLabel(30);
			this.addComponent(cardPanel, 10);

			// This fires valueChanged, which stores thicknessKey in settings.selectedStep and
			// shows the thickness card.
			stepList.setSelectedIndex(0);
		}
		catch (Exception e)
		{
			// A failure here is only reported, so the page can be left with some panels or lists
			// unfilled.
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			Table_Abstract shotTable = this.model.getShotTable();
			Table_Abstract receiverTable = this.model.getReceiverTable();
			
			// Buttons are told apart by reference, since this panel is the ActionListener for both
			// of them.
			if (e.getSource() == depthButton)
			{
				ArrayList<String> angleNames = AngleTools.getAngles(shotTable, receiverTable);						
				// The entry at index 0 is put back after the refresh, keeping commit's rule that
				// only indexes of 1 or more count as a depth taken from the list.
				angleNames.add(0, texts[20]);				
				depthList.setStringArray(angleNames);
			}
			else if (e.getSource() == sourceButton)
			{
				sourceList.setStringArray(AngleTools.getAngles(shotTable, receiverTable));
			}		
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	@Override
	public void prepare()
	{
		try
		{
			// The shared context is re-read each time the page is prepared, so a change of polygon
			// use made elsewhere is picked up before the combos are updated below.
			settings.modelSettings = RefractionContext.getInstance();
			
			thicknessUsageBox.setVisible(settings.modelSettings.usesPolygons());
			depthUsageBox.setVisible(settings.modelSettings.usesPolygons());
			velocityUsageBox.setVisible(settings.modelSettings.usesPolygons());
			
			if (!settings.modelSettings.usesPolygons())
			{
				// Index 0 maps to PolygonUsage.NotUsed in selectedUsage, so hidden combos always
				// commit NotUsed.
				thicknessUsageBox.setSelectedIndex(0);
				depthUsageBox.setSelectedIndex(0);
				velocityUsageBox.setSelectedIndex(0);
			}
			
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	@Override
	public GenericObjectListener getBroadcaster() 
	{
		// The page supplies no broadcaster.
		return null;
	}

	protected void populateCombo(JComboBox<String> combo)
	{
		try
		{
			// The item order sets the mapping in selectedUsage: index 0 gives NotUsed, 1 gives
			// Inside and 2 gives Outside. Each call appends items, so a second call on the same
			// combo would add duplicates.
			combo.addItem(texts[6]);
			combo.addItem(texts[3]);
			combo.addItem(texts[21]);
			combo.setSelectedIndex(0);
			combo.setVisible(settings.modelSettings.usesPolygons());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) 
	{
		try
		{
			//suppress update on list changes
			if (updating) return;
			
			// The step key is stored in settings before the card is shown, so the settings always
			// name the card on screen.
			settings.selectedStep = stepList.getSelectedValue();
			cardLayout.show(cardPanel, settings.selectedStep);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Turns a combo's selected index into a usage. For example, index 2 gives Outside, while 0 or
	 * -1 (no selection) gives NotUsed.
	 */
	protected PolygonUsage selectedUsage(JComboBox<String> combo)
	{
		try
		{
			if (combo.getSelectedIndex() == 1)
				return PolygonUsage.Inside;
			else if (combo.getSelectedIndex() == 2)
				return PolygonUsage.Outside;
			else
				return PolygonUsage.NotUsed;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return PolygonUsage.NotUsed;
		}
		
	}

	@Override
	public boolean validatePage()
	{		
		return true;
	}

	@Override
	public void commit()
	{
		try
		{
			// Values are read straight from the widgets with no checks, which is why validatePage
			// can return true.
			settings.sourceName = sourceList.getSelectedString();
			settings.shotType = typeBox.getSelectedIndex() == 0;

			settings.depthValue = Tools_Widget.extractDouble(depthField, 1000.0, 1.0, 100000.0);
			settings.depthUsage = selectedUsage(depthUsageBox);
			// Index 0 is the placeholder entry, so for example index 3 gives true and index 0
			// gives false. depthName is stored either way.
			settings.depthFromList = depthList.getSelectedIndex() >= 1;
			settings.depthName = depthList.getSelectedString();
			
			// velocity, velocityMax and thickness are read with the same arguments.
			settings.velocity = Tools_Widget.extractDouble(velocityField, 0.0, -1E20, 1E20);
			settings.velocityMax = Tools_Widget.extractDouble(velocityMaxField, 0.0, -1E20, 1E20);
			settings.velocityUsage = selectedUsage(velocityUsageBox);
			
			settings.thickness = Tools_Widget.extractDouble(thicknessField, 0.0, -1E20, 1E20);
			settings.thicknessUsage = selectedUsage(thicknessUsageBox);
			
			// timeMin and timeMax are read with identical arguments, and nothing here checks their
			// order.
			settings.timeMin = Tools_Widget.extractDouble(timeMinField, 1000.0, 100.0, 20000.0);
			settings.timeMax = Tools_Widget.extractDouble(timeMaxField, 1000.0, 100.0, 20000.0);	
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Rebuilds the step list and tries to keep the step that was selected before. The updating
	 * flag is on while the list changes, so valueChanged ignores the events this causes.
	 */
	@Override
	public void activate()
	{
		try
		{
			updating = true;
			
			// This is -1 if nothing was selected. Passing -1 to setSelectedIndex clears the
			// selection, and getSelectedValue then returns null.
			int index = stepList.getSelectedIndex();
			
			DefaultListModel<String> listModel = new DefaultListModel<String>();
			listModel.addElement(settings.thicknessKey);
			listModel.addElement(settings.velocityKey);
			listModel.addElement(settings.depthKey);
			listModel.addElement(settings.typeKey);
			listModel.addElement(settings.sourceKey);		
			
			// Caps the index at 4, the last of the five entries; for example, a saved 7 becomes 4.
			index = Math.min(index, 4);
			
			stepList.setModel(listModel);
			stepList.setSelectedIndex(index);
			settings.selectedStep = stepList.getSelectedValue();
			cardLayout.show(cardPanel, settings.selectedStep);
			
			updating = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		// The flag is cleared here as well, so an exception inside the try still lets selection
		// events through afterwards.
		updating = false;
	
	}
	
	/**
	 * A combo that adds options 0, 2 and 1 in that order. getUsage indexes PolygonUsage.values()
	 * by the selected index, so the order of the items must follow the order in which the enum
	 * declares its constants. With no selection the index is -1, and the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected class PolygonUsageComboBox extends JComboBox<String>
	{
		
		private static final String[] options;
		
		static
		{
			String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0012';
			int position = -1;
			if (packed.isEmpty()) { options = decoded; } else decode: while (true)
			{
				position++;
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				int key = 105;
				int charIndex = 0;
				while (true)
				{
					if (chars.length <= charIndex)
					{
						String text = new String(chars).intern();
						decoded[count++] = text;
						if ((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							break;
						}
						options = decoded;
						break decode;
					}
					int mask;
					switch (charIndex % 7)
					{
						case 0:
							mask = 22;
							break;
						case 1:
							mask = 61;
							break;
						case 2:
							mask = 126;
							break;
						case 3:
							mask = 73;
							break;
						case 4:
							mask = 21;
							break;
						case 5:
							mask = 52;
							break;
						default:
							mask = 30;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				}
			}
		}
		
		public PolygonUsageComboBox()
		{
			this.addItem(options[0]);
			this.addItem(options[2]);
			this.addItem(options[1]);
		}
		
		public PolygonUsage getUsage()
		{
			return PolygonUsage.values()[this.getSelectedIndex()];
		}
		
	}

}
