/*
 * Lays out three check boxes in a vertical linear layout that fills a BorderLayout panel. The
 * layout's placement and the first box's label come from a string table that the static block
 * unpacks when the class loads, before any panel can be built.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class OptionsPanel extends JPanel implements ItemListener
{
	LinearLayoutWidget layout;
	JCheckBox firstCheckBox;
	JCheckBox secondCheckBox;
	JCheckBox thirdCheckBox;
	
	public OptionsPanel()
	{
		super();
		
		try
		{
			setLayout(new BorderLayout());
			
			layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			// The BorderLayout constraint is the table's first entry, so the table has to be
			// filled before this line runs; class loading guarantees that.
			add(layout, strings[0]);
	
			firstCheckBox = layout.createCheckBox(strings[1], 5, null);
			secondCheckBox = layout.createCheckBox("", 5, null);
			thirdCheckBox = layout.createCheckBox("", 5, null);
	
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		
	
	
	}
	
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}
	
	
	private final static String strings[];

	// Strings are stored XOR-encoded in length-prefixed chunks
	static
	{
		// Both slots are pre-filled, so a slot that the loop never reaches still holds a non-null
		// string.
		String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 6;
		// Position starts at -1 so that each pass's increment lands on the first character of a
		// chunk: on 0 in the first pass, and just past the length character in later passes.
		int position = -1;

		while (!data.isEmpty())
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				// The mask cycles through seven values by the character's place within its chunk.
				// Each character is XORed with 65 XOR that mask, so the pattern repeats every
				// seven characters.
				switch(i % 7)
				{
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 110;
						break;
					case 3:
						mask = 80;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 119;
						break;
					default:
						mask = 92;
						break;
				}
				chars[i] = (char) (chars[i] ^ (65 ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			// After a chunk, position points at the next chunk's length character. The loop stops
			// once that position reaches the end of the data.
			if((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}

		strings = decoded;
	}

}
