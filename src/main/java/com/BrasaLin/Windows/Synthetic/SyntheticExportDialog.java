/*
 * Builds a modal dialog that collects three velocities, an elevation datum, a depth limit and an
 * output file, and hands them to a ShotGatherExport job run through the RefractionContext
 * singleton. The constructor lays out the fields, seeds the datum and depth defaults from the
 * minimum of the angle range, and shows the dialog. Because the dialog is application modal,
 * setVisible blocks until it closes. actionPerformed then routes the three buttons: browse fills
 * the read-only path field, OK reads the fields into the job and runs it, and cancel disposes. The
 * range field is shared by both, and all visible text comes from the labels table built by the
 * static initializer.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.ShotGatherExport;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FilePickerPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A JDialog used to get information needed for export of synthetic data.
 */

public class SyntheticExportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	// --------------------------------------------------------------------------------------------------- instance variables

	protected JButton okButton = new JButton(labels[18]);
	protected JButton cancelButton = new JButton(labels[5]);

	/**
	 * The fourth and fifth texts are overwritten in the constructor with values derived from the
	 * range minimum; all five are parsed only when OK is pressed.
	 */
	protected JTextField firstValueField = new JTextField(labels[1]);
	protected JTextField secondValueField = new JTextField(labels[22]);
	protected JTextField thirdValueField = new JTextField(labels[0]);
	protected JTextField fourthValueField = new JTextField(labels[17]);
	protected JTextField fifthValueField = new JTextField(labels[13]);
	/**
	 * Disabled in the constructor, so it changes only through the browse button; while it is
	 * empty, OK does nothing.
	 */
	protected JTextField filePathField = new JTextField("");

	protected FilePickerPanel optionsWidget;
	protected JButton browseButton;

	/**
	 * Fetched once in the constructor; its minimum sets the default datum and depth texts and is
	 * read again on OK for the datum bounds.
	 */
	protected Range_Double range;

	// --------------------------------------------------------------------------------------------------- construction

	public SyntheticExportDialog()
	{
		try
		{
			// Make the widgets for the first control block.
			getContentPane().setLayout(new BorderLayout());

			int rowIndex = 0;

			// Fetched before any widget is built because the range text and the default datum and
			// depth depend on it.
			range = AngleTools.getRange(labels[2], true, true);
			double elevationMin = range.rangeMin();
			// The int cast truncates toward zero, so a range of 12.7 to 45.2 is shown as 12 and 45
			// joined by labels[9].
			String p = Integer.toString((int)range.rangeMin()), q = Integer.toString((int)range.rangeMax());

			String rangeString = p + labels[9] + q;

			int insetDefault = 0;

			LinearLayoutWidget primaryPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			{
				JLabel label = primaryPanel.createLabel(labels[14], 0, 0);
				label.setForeground(Color.blue);
			}
			GridLayoutWidget mainWidget = primaryPanel.createGridLayoutWidget(3, labels[11], insetDefault);

			// rowIndex is post-incremented, so these six rows are numbered 0 to 5 in the order
			// written, which is not the order of the field names.
			mainWidget.addSimple(rowIndex++, new JLabel(labels[4]), firstValueField);
			mainWidget.addSimple(rowIndex++, new JLabel(labels[10]), new JLabel(rangeString));
			mainWidget.addSimple(rowIndex++, new JLabel(labels[15]), fourthValueField);
			mainWidget.addSimple(rowIndex++, new JLabel(labels[12]), secondValueField);
			mainWidget.addSimple(rowIndex++, new JLabel(labels[6]), fifthValueField);
			mainWidget.addSimple(rowIndex++, new JLabel(labels[20]), thirdValueField);

			// Defaults sit 200 and 800 below the range minimum; with a minimum of 1500 they are
			// 1300.0 and 700.0, which lie inside the bounds OK computes (-500 to 1400 for the
			// datum, then -700 to 1200 for the depth).
			fourthValueField.setText(Double.toString(elevationMin - 200));
			fifthValueField.setText(Double.toString(elevationMin - 800));

			LinearLayoutWidget widget = primaryPanel.createHorizontal(3, labels[21], insetDefault);

			widget.addComponent(filePathField, 10);
			filePathField.setEnabled(false);
			browseButton = widget.createButton(labels[16], this, insetDefault);

			LinearLayoutWidget buttonsWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			buttonsWidget.addComponent(okButton, 0);
			buttonsWidget.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			buttonsWidget.addStretch(10);

			// Add all the user controls.
			getContentPane().add(primaryPanel, labels[8]);
			getContentPane().add(buttonsWidget, labels[3]);

			Tools_FontChanger.changeSizeOfFont(buttonsWidget, -2, null, true);
			Tools_FontChanger.changeSizeOfFont(primaryPanel, -2, null, true);

			// These settings precede setVisible because, with application modality, that call does
			// not return until the dialog is closed.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			// Keeps the packed height but forces the width to 400.
			setSize(400, getSize().height);
			setTitle(labels[19]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	// --------------------------------------------------------------------------------------------------- basic methods

	protected boolean isInputValid()
	{
		return true;
	}

	public void handleGenericObjectListener(Object source, Object argument)
	{
	}

	// --------------------------------------------------------------------------------------------------- methods of ActionListener

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == browseButton)
			{
				// A null path means no file was chosen, and the field keeps its previous text.
				String path = Tools_Chooser.getSaveFileName(labels[7]);
				if (path == null)
				{
					return;
				}
				filePathField.setText(path);
			}
			else if (event.getSource() == okButton)
			{
				RefractionContext manager = RefractionContext.getInstance();

				double elevationMin = range.rangeMin();

				ShotGatherExport job = new ShotGatherExport();

				// Each later velocity's last two arguments are offsets from the value just read;
				// with velocity1 = 3000, velocity2 gets 3300 and 13000. The reads must therefore
				// stay in this order.
				job.velocity1 = Tools_Widget.extractDouble(firstValueField, 3000.0,  300.0, 10000.0);
				job.velocity2 = Tools_Widget.extractDouble(secondValueField, 6000.0,  job.velocity1 + 300.0, job.velocity1 + 10000.0);
				job.velocity3 = Tools_Widget.extractDouble(thirdValueField, 8000.0,  job.velocity2 + 300.0, job.velocity2 + 10000.0);
				// Datum bounds come from the range minimum, and depth bounds from the datum just
				// read, so the depth must be read after the datum.
				job.elevationDatum = Tools_Widget.extractDouble(fourthValueField, -2000, elevationMin - 2000.0,  elevationMin - 100.0);
				job.depthLimit = Tools_Widget.extractDouble(fifthValueField, -4000, job.elevationDatum - 2000.0,  job.elevationDatum - 100.0);
				job.outputPath = filePathField.getText();

				// With no path chosen, OK returns without running the job and the dialog stays
				// open.
				if (job.outputPath.isEmpty())
				{
					return;
				}

				// dispose runs only after runAction returns; if either call throws, the catch
				// below logs the exception and the dialog stays open.
				manager.runAction(job);
				dispose();
			}
			else if (event.getSource() == cancelButton)
			{
				dispose();
			}
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	// --------------------------------------------------------------------------------------------------- internal definitions

	private static final String[] labels;

	/**
	 * Runs at class initialization, before any instance field initializer reads labels. Each
	 * chunk's characters are XORed with key ^ mask, and the character after a chunk gives the next
	 * chunk's length. When the first string is used up, a second one is read with a new key and a
	 * new first length, and the loop ends after it.
	 */
	static
	{
		String[] temporary = new String[23];
		int index = 0;

		String data = "";
		int dataLength = data.length();
		int chunkLength = 4;
		int position = -1;
		int key = 117;
		boolean secondPart = false;

		java.util.Arrays.fill(temporary, "");
		// Each chunk is prefixed by its length; the first part uses one key, the second part another.
		while (!data.isEmpty())
		{
			// The pre-increment skips the length character; for the first chunk it moves position
			// from -1 to 0, so that chunk has no prefix.
			char[] chars = data.substring(++position, position + chunkLength).toCharArray();
			for (int idx = 0; idx < chars.length; idx++)
			{
				int mask;
				// The mask cycles with the index within the chunk, so index 9 takes case 2, the
				// same mask as index 2.
				switch (idx % 7)
				{
				case 0: mask = 59; break;
				case 1: mask = 111; break;
				case 2: mask = 9; break;
				case 3: mask = 99; break;
				case 4: mask = 24; break;
				case 5: mask = 25; break;
				default: mask = 80;
				}
				chars[idx] = (char)(chars[idx] ^ (key ^ mask));
			}
			temporary[index++] = new String(chars).intern();

			if ((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 16;
			position = -1;
			key = 82;
		}
		labels = temporary;
	}
}
