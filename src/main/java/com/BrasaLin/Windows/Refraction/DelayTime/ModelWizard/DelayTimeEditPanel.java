/*
 * A Swing row panel that edits one delay-time parameter of a model row: a numeric value field, a
 * chaining check box, a coloured status label and an apply button. The constructor builds the
 * widgets through LinearLayoutWidget and then fills them from the settings stored on the parameter
 * that model.getParameter(key) returns. Pressing apply runs computeDelays once for shots and once
 * for receivers, enables the parameter only when both succeed, refreshes the status and writes the
 * widget state back as new settings. In chained mode the typed value is added to the previous
 * row's delays instead of being used alone.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class DelayTimeEditPanel extends JPanel implements ItemListener, ActionListener
	{

	/**
	 * model and key together locate the WizardRow being edited; each method fetches it again
	 * through model.getParameter(key) instead of keeping a reference.
	 */
	ModelRow     model;
	ModelKind     key;
	LinearLayoutWidget   layout;
	/**
	 * Holds the state last passed to showStatus, which buildSettings copies into the saved
	 * settings.
	 */
	Boolean      active = false;
	JButton      applyButton;
	JLabel       statusLabel;
	JLabel       titleLabel;
	JTextField   valueField;
	JCheckBox    chainedCheckBox;
	
	/**
	 * Eight label slots read by index: 0 and 3 are the two status texts, 1 is the BorderLayout
	 * constraint for the row, 5 is a font name, and 2, 4, 6 and 7 are the starting widget texts.
	 */
	private static final String[] labels;
	static
		{
		// Decode the label strings: each entry is XORed with a per-list code and a 7-step key.
		String[] strings = new String[8]; java.util.Arrays.fill(strings, "");
		int index = 0;
		String list = "";
		int length = list.length();
		int offset = 5;
		int position = -1;
		int code = 38;
		boolean secondList = false;
		while (!list.isEmpty())
			{
			position++;
			char[] chars = list.substring(position, position + offset).toCharArray();
			for (int n = 0; n < chars.length; n++)
				{
				int key;
				switch (n % 7)
					{
					case 0: key = 31; break;
					case 1: key = 105; break;
					case 2: key = 70; break;
					case 3: key = 18; break;
					case 4: key = 54; break;
					case 5: key = 48; break;
					default: key = 67; break;
					}
				chars[n] = (char) (chars[n] ^ (code ^ key));
				}
			strings[index++] = new String(chars).intern();
			position += offset;
			if (position < length)
				{
				offset = list.charAt(position);
				continue;
				}
			if (secondList)
				break;
			secondList = true;
			list = "";
			length = list.length();
			offset = 6;
			position = -1;
			code = 101;
			}
		labels = strings;
		}
	public DelayTimeEditPanel(ModelRow model, ModelKind key, Boolean active)
		{
		try
			{
			// Setting the same size as both minimum and maximum keeps each widget at a fixed size
			// inside the horizontal layout.
			Dimension d = new Dimension(20, 60);
			this.model = model;
			this.key = key;
			this.setLayout(new BorderLayout());
			layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 4, null);
			
			// Create the components.
			titleLabel = layout.createLabel(labels[4], 0, 0);
			titleLabel.setMinimumSize(d);
			titleLabel.setMaximumSize(d);
			valueField = layout.createTextField("", this, 1);
			valueField.setText("");
			valueField.setMinimumSize(d);
			valueField.setMaximumSize(d);
			chainedCheckBox = layout.createCheckBox(labels[7], 0, this);
			chainedCheckBox.setMinimumSize(d);
			chainedCheckBox.setMaximumSize(d);
			statusLabel = layout.createLabel(labels[2], 0, 1);
			statusLabel.setMinimumSize(d);
			statusLabel.setMaximumSize(d);
			Font f = new Font(labels[5], Font.BOLD, 14);
			statusLabel.setFont(f);
			// The status is set before the model is read, so the label already shows the inactive
			// state if loading fails and the exception is only logged.
			showStatus(false);
			applyButton = layout.createButton(labels[6], this, 0);
			applyButton.setMinimumSize(d);
			applyButton.setMaximumSize(d);
			add(layout,labels[1]);
			
			// Read values from model.
			WizardRow parameter = model.getParameter(key);
			DelayTimeSettings settings = parameter.getRefractionData();
			loadSettings(settings);
			} 
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	/**
	 * Linear scan with equals; an empty list gives false, and a null entry in the list throws,
	 * since equals is called on the entry.
	 */
	Boolean contains(ArrayList<String> list, String key)
		{
		for (String item : list)
			{
			if (item.equals(key))
				{
				return true;
				}
			}
		return false;
		}
	
	@Override
	public void itemStateChanged(ItemEvent ev)
		{
		
		}
	
	void showStatus(Boolean active)
		{
		try
			{
			this.active = active;
			if (active)
				{
				statusLabel.setText(labels[3]);
				statusLabel.setForeground(Color.BLUE);
				}
			else
				{
				statusLabel.setText(labels[0]);
				statusLabel.setForeground(Color.RED);
				}
			} 
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	/**
	 * Snapshots the current widgets; returns null if building the settings throws.
	 */
	public DelayTimeSettings buildSettings()
		{
		DelayTimeSettings settings = null;
		try
			{
			settings = new DelayTimeSettings();
			settings.active = active;
			settings.valueText = valueField.getText();
			settings.chained = chainedCheckBox.isSelected();
			} 
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		return settings;
		}
	public void loadSettings(DelayTimeSettings settings)
		{
		try
			{
			// Parameter values.
			WizardRow parameter = model.getParameter(key);
			valueField.setText(settings.valueText);
			chainedCheckBox.setSelected(settings.chained);

			// Status shows whether this row has been enabled.
			showStatus(parameter.isEnabled());
			} catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	/**
	 * Fills the shot or receiver array of parameter in place for row_count rows and reports
	 * success. A non-numeric value makes parseDouble throw, which is logged and gives false.
	 * Example: value 2.5 unchained gives every delay 2.5; chained, with previous delays 1.0 and
	 * 3.0, gives 3.5 and 5.5.
	 */
	Boolean computeDelays(Boolean isShot, WizardRow parameter)
		{
		try
			{
			// Select the table and the target array.
			double v = Double.parseDouble(valueField.getText());
			Table_Abstract table;
			double[] delays;
			if (isShot)
				{
				table = RefractionContext.getInstance().shotTable();
				delays = parameter.getShotValues();
				} 
			else
				{
				table = RefractionContext.getInstance().receiverTable();
				delays = parameter.getReceiverValues();
				}
			
			// Compute delay values.
			boolean updateFromPrevious = chainedCheckBox.isSelected();
			int rowCount = table.row_count();
			if (updateFromPrevious)
				{
				ModelRow row = parameter.getSettings();
				int index = row.getIndex();
				Model model = row.getModel();
				// The first row has no earlier row to chain from, so chaining fails there.
				index = index - 1;
				if (index < 0)
					return false;
				row = model.getRow(index);
				if (!row.isComplete())
					{
					return false;
					}
				// parameter now points at the previous row, but delays was taken earlier and still
				// targets the current row's array.
				parameter = row.getParameter(key);
				double[] delays0 = null;
				if (isShot)
					{
					delays0 = parameter.getShotValues();
					} 
				else
					{
					delays0 = parameter.getReceiverValues();
					}
				if (delays0 == null)
					{
					return false;
					}
				for (int k = 0; k < rowCount; k++)
					{
					double d = delays0[k];
					delays[k] = v + d;
					}
				}
			else
				{
				for (int k = 0; k < rowCount; k++)
					delays[k] = v;
				}
			return true;
			} 
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		return false;
		}
	
	void commitDelays()
		{
		try
			{
			WizardRow parameter = model.getParameter(key);
			// Both calls always run, so the receiver array is updated even when the shot
			// computation failed; the parameter is enabled only if both succeed.
			Boolean isShotOk = computeDelays(true, parameter);
			Boolean isReceiverOk = computeDelays(false, parameter);
			if (isShotOk && isReceiverOk)
				{
				parameter.setEnabled(true);
				} 
			else
				{
				parameter.setEnabled(false);
				}
			} 
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	@Override
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			if (e.getSource() == applyButton)
				{
				// Delays are committed first so the status shown and the settings saved next
				// reflect the new enabled flag.
				commitDelays();
				WizardRow parameter = model.getParameter(key);
				Boolean active = parameter.isEnabled();
				showStatus(active);
				DelayTimeSettings settings = buildSettings();
				model.getParameter(key).setRefractionData(settings);
				}
			} catch (Exception x)
			{
			ExceptionMonitor.add(x);
			}
		}
	}
