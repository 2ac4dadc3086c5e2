/*
 * Creates the top-level window that holds a single SyntheticPanel in its content pane, sized 1100
 * by 950 and centered on screen. The title and the layout constraint come from a labels table
 * filled by the static initializer, which runs before the constructor. The frame is not made
 * visible here, and closing it exits the application.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * SyntheticFrame is a simple frame that holds only a synthetic panel.
 *
 * SyntheticFrame is essentially a wrapper for the synthetic panel.
 */

public class SyntheticFrame extends JFrame
{
	// ------------------------------------------------------------------------------------------------------------ panels

	protected SyntheticPanel mainPanel;

	// ------------------------------------------------------------------------------------------------------------ constructor

	public SyntheticFrame()
	{
		try
		{
			mainPanel = new SyntheticPanel();

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(mainPanel, labels[1]);

			setSize(1100, 950);
			setLocationRelativeTo(null);

			setTitle(labels[0]);
			// EXIT_ON_CLOSE ends the whole JVM when this window closes.
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	// ------------------------------------------------------------------------------------------------------------ internal definitions

	private static final String[] labels;

	/**
	 * Uses the same length-prefixed chunk scheme as the export dialog's table, but makes a single
	 * pass with the fixed key 126 and a first chunk length of 37.
	 */
	static
	{
		String[] temporary = new String[2];
		int index = 0;

		String data = "";
		int dataLength = data.length();
		int chunkLength = 37;
		int position = -1;

		java.util.Arrays.fill(temporary, "");
		// Each chunk is prefixed by its length.
		while (!data.isEmpty())
		{
			char[] chars = data.substring(++position, position + chunkLength).toCharArray();
			for (int idx = 0; idx < chars.length; idx++)
			{
				int mask;
				switch (idx % 7)
				{
				case 0: mask = 66; break;
				case 1: mask = 11; break;
				case 2: mask = 39; break;
				case 3: mask = 72; break;
				case 4: mask = 49; break;
				case 5: mask = 104; break;
				default: mask = 90;
				}
				chars[idx] = (char)(chars[idx] ^ (126 ^ mask));
			}
			temporary[index++] = new String(chars).intern();

			if ((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}
		labels = temporary;
	}
}
