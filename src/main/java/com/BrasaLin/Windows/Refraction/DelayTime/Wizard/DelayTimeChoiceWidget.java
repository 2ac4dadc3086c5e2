/*
 * Shows a delay-time setting's name and value and offers two radio choices whose wording depends
 * on the setting's flags, then turns the chosen option into a modification type on the same model.
 * activate fills the labels, hides every option, then reveals and relabels the first two according
 * to the flags and preselects the first. commit reads the selection back against the same flags in
 * the same order, so each option means what activate labelled it. Exceptions from any of these
 * steps go to ExceptionMonitor rather than propagating.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class DelayTimeChoiceWidget extends LinearLayoutWidget implements WizardPage
{
	protected JLabel nameLabel = new JLabel("");
	protected JLabel valueLabel = new JLabel("");
	protected JRadioButton firstOption = new JRadioButton("");
	protected JRadioButton secondOption = new JRadioButton("");
	protected JRadioButton thirdOption = new JRadioButton("");
	
	protected DelayTimeSettings model;
	
	public DelayTimeChoiceWidget(DelayTimeSettings inModel)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try
		{
			this.model = inModel;
			
			this.nameLabel.setForeground(Color.red);
			this.valueLabel.setForeground(Color.red);
			
			// Grid rows 0 and 1 pair a caption from texts with the label that activate fills from
			// the model.
			GridLayoutWidget properties = this.createGridLayoutWidget(3, 0);
			properties.addSimple(0, new JLabel(texts[3]), this.nameLabel);
			properties.addSimple(1, new JLabel(texts[6]), this.valueLabel);
			createGapLabel(12);
			
			// The ButtonGroup makes the radio buttons mutually exclusive, so commit sees at most
			// one of them selected.
			ButtonGroup buttons = new ButtonGroup();
			LinearLayoutWidget buttonLayout = this.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical,
					3,
					null,
					10);
			buttonLayout.addComponent(firstOption, 0);
			buttons.add(firstOption);
			buttonLayout.addComponent(secondOption, 0);
			buttons.add(secondOption);
			buttonLayout.addComponent(thirdOption, 0);
			buttons.add(thirdOption);
			
			buttonLayout.addStretch(10);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void prepare()
	{
	}
	
	@Override
	public GenericObjectListener getBroadcaster()
	{
		return null;
	}
	
	/**
	 * Accepts any state, including the untouched default selection.
	 */
	@Override public boolean validatePage()
	{
		return true;
	}

	@Override
	public void commit()
	{
		try
		{
			// Resetting first means a model that matches none of the flag cases below yields
			// Nothing. Later matches overwrite earlier ones: with weathering and fixedElevation
			// both set and the second option chosen, the result is ModifyElevations, matching the
			// fixedElevation texts that activate showed last.
			model.modificationType = DelayTimeSettings.ModificationType.Nothing;
			if(model.weathering && firstOption.isSelected())
				model.modificationType = DelayTimeSettings.ModificationType.ModifyWeathering;
			
			// The elevationIndex tests split into two exclusive ranges. At or below 0 the first
			// option means modify elevations; at 1 or above the second option does.
			if((model.elevationEnabled) && (model.elevationIndex <= 0))
				if(firstOption.isSelected())
					model.modificationType = DelayTimeSettings.ModificationType.ModifyElevations;
			
			if((model.elevationEnabled) && (model.elevationIndex >= 1))
				if(secondOption.isSelected())
					model.modificationType = DelayTimeSettings.ModificationType.ModifyElevations;
			
			if(model.fixedElevation && secondOption.isSelected())
				model.modificationType = DelayTimeSettings.ModificationType.ModifyElevations;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void activate()
	{
		try
		{
			nameLabel.setText(model.name);
			valueLabel.setText(model.getValue());
			// Hiding all options first means a model with no flag set shows no choices, and commit
			// then yields Nothing.
			firstOption.setVisible(false);
			secondOption.setVisible(false);
			thirdOption.setVisible(false);
			
			// Preselecting the first option gives commit a defined choice even if the user never
			// clicks.
			firstOption.setSelected(true);
			if(model.weathering)
			{
				firstOption.setText(texts[0]);
				secondOption.setText(texts[9]);
				firstOption.setVisible(true);
				secondOption.setVisible(true);
			}
			
			if((model.elevationEnabled) && (model.elevationIndex <= 0))
			{
				firstOption.setText(texts[7]);
				secondOption.setText(texts[4]);
				firstOption.setVisible(true);
				secondOption.setVisible(true);
			}
			
			if((model.elevationEnabled) && (model.elevationIndex >= 1))
			{
				firstOption.setText(texts[8]);
				secondOption.setText(texts[2]);
				firstOption.setVisible(true);
				secondOption.setVisible(true);
			}
			
			// The blocks run in order and each later one overwrites the texts of earlier ones, so
			// fixedElevation wins when several flags are set.
			if(model.fixedElevation)
			{
				firstOption.setText(texts[1]);
				secondOption.setText(texts[5]);
				firstOption.setVisible(true);
				secondOption.setVisible(true);
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Holds the caption and option strings that the constructor and activate read by index. The
	 * static block fills its 10 slots, which Arrays.fill presets so that no slot is null.
	 */
	private static final String[] texts;
	static
	{
		String[] temp = new String[10]; java.util.Arrays.fill(temp, "");
		int textsIndex = 0;
		
		// encrypted data, read in length-prefixed chunks
		String data = "";
		int remaining = "".length();
		char length = 'm';
		int index = -1;
		
		//decrypt here
		decrypt:
		while (!data.isEmpty())
		{
			int key = 15;
			index++;
			// Each chunk is length characters long, and the next length is read from the character
			// right after the chunk.
			String encrypted = data.substring(index, index + length);
			int state = -1;
			while(true)
			{
				char[] arr1 = encrypted.toCharArray();
				int arrLength = arr1.length;
				int i = 0;
				while(true)
				{
					if(arrLength <= i)
					{
						String plain = new String(arr1).intern();
						switch(state)
						{
							case 0:
								temp[textsIndex++] = plain;
								if((index += length) < remaining)
								{
									length = data.charAt(index);
									break;
								}
								break decrypt;
							default:
								temp[textsIndex++] = plain;
								if((index += length) < remaining)
								{
									length = data.charAt(index);
									continue decrypt;
								}
								data = "";
								remaining = "".length();
								length = 'w';
								index = -1;
								break;
						}
						
						//set key here to next value
						key = 114;
						index++;
						encrypted = data.substring(index, index + length);
						state = 0;
						break;
					}
					
					char focus = arr1[i];
					int derived;
					switch(i % 7)
					{
					case 0:
						derived = 89;
						break;
					case 1:
						derived = 98;
						break;
					case 2:
						derived = 120;
						break;
					case 3:
						derived = 81;
						break;
					case 4:
						derived = 127;
						break;
					case 5:
						derived = 67;
						break;
					default:
						derived = 29;
						break;
					}
					
					// Each character is XORed with the current key combined with a value picked by
					// its position modulo 7. The finished chunk is then interned and stored in the
					// next slot of temp.
					arr1[i] = (char) (focus ^ (key ^ derived));
					i++;
				}
			}
		}
		
		//assign/return array here
		texts = temp;
	}
}
