/*
 * Shows a vertical, titled group of three check boxes whose enabled state follows
 * RefractionContext.isEnabled(); callers read the choices through isFirstSelected,
 * isSecondSelected and isThirdSelected. updateEnabledState runs once from the constructor and has
 * to be called again to follow later changes in the context. statusLabel's text switches between
 * two string-table entries in step with that state.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class OptionsPanel extends LinearLayoutWidget
{
	protected JLabel statusLabel;
	protected JCheckBox firstCheckBox;
	protected JCheckBox secondCheckBox;
	protected JCheckBox thirdCheckBox;

	private static final String[] texts;
	static
	{
		//@formatter:off
		// Decodes the obfuscated string table, which is stored in two blocks
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		// Two blocks are read in turn, the first with part length 12 and seed 63 and the second
		// with 20 and 80; each character is XORed with the seed and a mask chosen by its index
		// modulo 7.
		String packed = "";
		int packedLength = "".length();
		char partLength = '\f';
		int position = -1;
		int seed = 63;
		boolean secondBlock = false;
		while (!packed.isEmpty())
		{
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0: mask = 121; break;
					case 1: mask = 70; break;
					case 2: mask = 87; break;
					case 3: mask = 77; break;
					case 4: mask = 28; break;
					case 5: mask = 53; break;
					default: mask = 85; break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength)
			{
				partLength = packed.charAt(position);
				continue;
			}
			if (secondBlock) break;

			packed = "";
			packedLength = "".length();
			partLength = '\u0014';
			position = -1;
			seed = 80;
			secondBlock = true;
		}
		texts = decoded;
		//@formatter:on
	}

	public OptionsPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, texts[1]);

		// The components are created before the try block, so the fields are non-null even if
		// adding them to the layout fails.
		statusLabel = new JLabel(texts[0]);
		firstCheckBox = new JCheckBox(texts[2]);
		secondCheckBox = new JCheckBox(texts[3]);
		thirdCheckBox = new JCheckBox(texts[4]);

		try
		{
			addComponent(firstCheckBox, 0);
			addComponent(secondCheckBox, 0);
			addComponent(thirdCheckBox, 0);

			updateEnabledState();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isThirdSelected()
	{
		return thirdCheckBox.isSelected();
	}

	public boolean isSecondSelected()
	{
		return secondCheckBox.isSelected();
	}

	public boolean isFirstSelected()
	{
		return firstCheckBox.isSelected();
	}

	/**
	 * One flag drives all three boxes and the label; if reading it throws, the exception is logged
	 * and the previous states remain.
	 */
	public void updateEnabledState()
	{
		try
		{
			boolean enable = RefractionContext.getInstance().isEnabled();
			firstCheckBox.setEnabled(enable);
			secondCheckBox.setEnabled(enable);
			thirdCheckBox.setEnabled(enable);
			if (enable) statusLabel.setText(texts[5]);
			else statusLabel.setText(texts[6]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
