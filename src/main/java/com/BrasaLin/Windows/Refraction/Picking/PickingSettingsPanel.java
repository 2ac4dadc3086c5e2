/*
 * Builds a vertical settings panel with a four-choice radio group at the top, followed by two
 * sections. Each section is an empty JPanel placed below an enlarged blue heading. Callers read
 * the chosen option through the index-based isSecondChoiceSelected and isThirdChoiceSelected
 * checks, and can pass an ensemble trace through setTrace. All text comes from the static string
 * table, which is filled at class load before the constructor builds the components.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PickingSettingsPanel extends LinearLayoutWidget
{
	protected SectionPanel firstPanel     = new SectionPanel();
	protected SectionPanel secondPanel    = new SectionPanel();
	protected RadioGroupWidget picker     = null;

	/**
	 * Radio indices count from zero in the order the labels were passed, so index 1 is the second
	 * label. If the constructor failed before the group was created, picker is still null and this
	 * call throws NullPointerException.
	 */
	public boolean isSecondChoiceSelected() { return picker.getSelectedIndex() == 1; }

	/**
	 * Index 2 is the third label passed to the group.
	 */
	public boolean isThirdChoiceSelected() { return picker.getSelectedIndex() == 2; }

	/**
	 * Only stores the reference; no component is refreshed.
	 */
	public void setTrace(EnsembleTrace value) { try { trace = value; } catch (Exception e) { ExceptionMonitor.add(e); } }

	protected EnsembleTrace trace = null;

	public PickingSettingsPanel()
	{
		// The super call must come before the try block, so a failure in the layout constructor is
		// not caught here.
		super(Direction.Vertical, 0, null);

		try
		{
			// Choices are passed in string table order 2, 5, 3, 0, and that order fixes the
			// selection indices tested above.
			picker = new RadioGroupWidget(Direction.Vertical, stringTable[2], stringTable[5], stringTable[3], stringTable[0]);
			// Components are stacked top to bottom in the order they are added; the second
			// argument is 0 for the picker and both headings and 10 for both sections.
			addComponent(picker, 0);

			JLabel label = new JLabel(stringTable[4]);
			// Both headings get the same font-size change and blue text, so they look alike.
			Tools_FontChanger.changeSizeOfFont(label, 3);
			label.setForeground(Color.blue);


			addComponent(label, 0);

			addComponent(firstPanel, 10);

			label = new JLabel(stringTable[1]);
			Tools_FontChanger.changeSizeOfFont(label, 3);
			label.setForeground(Color.blue);
			addComponent(label, 0);

			addComponent(secondPanel, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * As a non-static inner class, each instance is tied to its enclosing panel; it adds no
	 * behaviour to JPanel.
	 */
	protected class SectionPanel extends JPanel {}
	private static final String[] stringTable = new String[6];
	// Decodes the string table when the class is loaded.
	static
	{
		int stringCounter = 0; java.util.Arrays.fill(stringTable, "");
		String encoded = "";
		int encodedLength = encoded.length();
		char stringLength = (char) 33;
		int positionCounter = -1;
		decoding:
		while (!encoded.isEmpty())
		{
			char seed = (char) 87;
			positionCounter++;
			String string = encoded.substring(positionCounter, positionCounter + stringLength);
			int stringLevel = -1;
			while(true)
			{
				int stringLevel_copy = stringLevel;
				char[] stringLevel_cv = string.toCharArray();
				int stringLevel_cvLength = stringLevel_cv.length;
				char[] stringLevel_cv_copy = stringLevel_cv;
				char seed_copy = seed;
				int stringLevel_copy2 = 0;
				while(true)
				{
					if(stringLevel_cvLength <= stringLevel_copy2)
					{
						final String encodedString = new String(stringLevel_cv_copy).intern();
						switch (stringLevel_copy)
						{
							case 0:
								stringTable[stringCounter++] = encodedString;

								if ((positionCounter += stringLength) < encodedLength)
								{
									stringLength = encoded.charAt(positionCounter);
									break;
								}
								break decoding;

							default:
								stringTable[stringCounter++] = encodedString;

								if ((positionCounter += stringLength) < encodedLength)
								{
									stringLength = encoded.charAt(positionCounter);
									continue decoding;
								}
								encoded = ""; encodedLength = encoded.length(); positionCounter = -1; stringLength = (char) 27;
								break;
						}
						seed = (char) 34;
						positionCounter++;
						string = encoded.substring(positionCounter, positionCounter + stringLength);
						stringLevel = 0;
						break;
					}
					final char[] finalArray = stringLevel_cv_copy;
					final char seed_final = seed_copy;
					final int stringLevel_copy_final = stringLevel_copy2;
					final char value = stringLevel_cv_copy[stringLevel_copy_final];
					final int remainder = stringLevel_copy2 % 7;
					final char seedAdjustment;
					switch (remainder)
					{
						case 0:
							seedAdjustment = (char) 26; break;
						case 1:
							seedAdjustment = (char) 13; break;
						case 2:
							seedAdjustment = (char) 16; break;
						case 3:
							seedAdjustment = (char) 122; break;
						case 4:
							seedAdjustment = (char) 72; break;
						case 5:
							seedAdjustment = (char) 43; break;
						default:
							seedAdjustment = (char) 118; break;
					}
					// Each character is XORed with the current seed and one of seven adjustment
					// values chosen by its position modulo 7.
					finalArray[stringLevel_copy_final] = (char) (value ^ (seed_final ^ seedAdjustment));
					stringLevel_copy2++;
				}
			}
		}
	}
}
