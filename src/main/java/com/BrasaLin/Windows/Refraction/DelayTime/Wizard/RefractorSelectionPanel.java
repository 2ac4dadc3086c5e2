/*
 * A vertical wizard page that offers two mutually exclusive radio buttons, each followed by a
 * label of definitions built from the static labels table. activate copies delayTime.refractorUse
 * into the button selection, and commit writes the selected button back into it. The constructor
 * selects the deepest-refractor button by default, so the page always has a selection and
 * validatePage accepts it unconditionally.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams.RefractorUsage;
import com.BrasaLin.Windows.Shared.LabelTextBuilder;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class RefractorSelectionPanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
	{
	// Decodes the label strings chunk by chunk with a rotating XOR mask.
	static
		{
		// Every slot is pre-filled so that any entry the decoder does not reach still holds a
		// non-null string. The 15 slots cover the highest index the constructor reads, which is
		// 14.
		final String[] data = new String[15]; java.util.Arrays.fill(data, "");
		int dataIndex = 0;
		String buffer = "";
		int buffer_length = "".length();
		char chunk_length = 'E';
		int position = -1;
		outer:
		while (!buffer.isEmpty())
			{
			int key = 65;
			position++;
			// Each chunk is preceded by a single char that gives its length, and position++ steps
			// past that char. On the outer loop the key starts at 65.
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
							mask = 124;
							break;
						case 1:
							mask = 45;
							break;
						case 2:
							mask = 23;
							break;
						case 3:
							mask = 14;
							break;
						case 4:
							mask = 116;
							break;
						case 5:
							mask = 45;
							break;
						default:
							mask = 87;
							break;
						}
					// Each char is XORed with key ^ mask, where the mask depends on the char's
					// index modulo 7. For example, index 0 with key 65 flips the bits of 65 ^ 124
					// = 61.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
				String decoded = new String(chars).intern();
				// On the first pass stage is -1, so the default branch stores the chunk. If more
				// data follows, it reads the next length char and restarts the outer loop.
				// Otherwise it resets the buffer state.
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
						chunk_length = '\u00de';
						position = -1;
						break;
					}
				key = 101;
				position++;
				chunk = buffer.substring(position, position + chunk_length);
				stage = 0;
				}
			}
		labels = data;
		}

	private static final String[] labels;
	public RefractorSelectionPanel(DelayTimeParams delayTime)
			{
			super(LinearLayoutWidget.Direction.Vertical, 3, null);

			try
				{
				LabelTextBuilder builder = new LabelTextBuilder();
				builder.addLine(labels[7]);
				builder.addLine(labels[11]);
				builder.addLine(labels[9]);
				addComponent(new JLabel(builder.getText()), 0);

				createGapLabel(10);

				builder = new LabelTextBuilder();

				builder.addLine(labels[10]);

				addComponent(new JLabel(builder.getText()), 0);

				createGapLabel(20);

				deepestButton = new JRadioButton(labels[14]);
				intermediateButton = new JRadioButton(labels[8]);

				refractorGroup.add(deepestButton);
				refractorGroup.add(intermediateButton);

				// The ButtonGroup keeps at most one button selected, so this also guarantees
				// intermediateButton starts off unselected.
				deepestButton.setSelected(true);

				addComponent(deepestButton, 0);

				builder = new LabelTextBuilder();

				builder.addDefinition(labels[3], labels[1]);
				builder.addDefinition(labels[2], labels[4]);
				builder.addDefinition(labels[13], labels[5]);

				addComponent(new JLabel(builder.getText()), 0);

				createGapLabel(20);
				addComponent(intermediateButton, 0);

				builder = new LabelTextBuilder();

				builder.addDefinition(labels[0], labels[6]);
				builder.addDefinition(labels[12], labels[5]);

				addComponent(new JLabel(builder.getText()), 0);

				addStretch(10);

				// delayTime is assigned only after all layout steps succeed. If any earlier step
				// throws, the catch prints the trace and the field stays null.
				this.delayTime = delayTime;
			}
			catch (Exception e)
			{
			e.printStackTrace();
			}
			}

	@Override
	public GenericObjectListener getBroadcaster()
			{
			return null;
			}

	@Override
	public void prepare()
			{
			}

	@Override
	public void actionPerformed(ActionEvent event)
			{
			}

	@Override
	public boolean validatePage()
			{
			return (true);
			}

	@Override
	public void itemStateChanged(ItemEvent event)
			{
			}

	@Override
	public void commit()
			{
			try
			{
			try
				{
				// The two checks are independent, but the group allows only one selected button,
				// so at most one assignment runs. If neither button is selected, refractorUse
				// keeps its previous value.
				if (deepestButton.isSelected())
					delayTime.refractorUse = RefractorUsage.AlwaysUseDeepestRefractor;
				}
			catch (Exception e)
				{
				throw wrapException(e);
				}
				try
				{
				if (intermediateButton.isSelected())
					delayTime.refractorUse = RefractorUsage.JustUseIntermediateDatum;
				}
			catch (Exception e)
				{
				throw wrapException(e);
				}
			}
			catch (Exception e)
			{
			// Exceptions from either check are rethrown to this outer catch and reported to
			// ExceptionMonitor instead of propagating to the wizard.
			ExceptionMonitor.add(e);
			}
			}

	@Override
	public void activate()
			{
			try
			{
			try
				{
				// This mirrors commit. A refractorUse value that matches neither constant leaves
				// the current button selection unchanged.
				if (delayTime.refractorUse == RefractorUsage.AlwaysUseDeepestRefractor)
					deepestButton.setSelected(true);
				}
			catch (Exception e)
				{
				throw wrapException(e);
				}
				try
				{
				if (delayTime.refractorUse == RefractorUsage.JustUseIntermediateDatum)
					intermediateButton.setSelected(true);
				}
			catch (Exception e)
				{
				throw wrapException(e);
				}
			}
			catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
			}
	/**
	 * The group is created at field initialisation, so it already exists when the constructor adds
	 * the buttons to it.
	 */
	protected ButtonGroup							refractorGroup = new ButtonGroup();
	protected JRadioButton							deepestButton;
	protected JRadioButton							intermediateButton;
	protected DelayTimeParams					delayTime;

	private static Exception wrapException(Exception e)
	{
		return e;
	}
	}
