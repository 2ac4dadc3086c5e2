/*
 * Keeps the value and its range in double fields and maps them onto an integer JSlider, while the
 * text fields mirror the numbers. refresh pushes the numbers into the components with the updating
 * flag set, so stateChanged does not read the slider back and round the value to a step.
 * actionPerformed parses typed text, applies enterValue or enterRange, refreshes and notifies the
 * listeners. A slider drag updates the value and its field continuously but notifies only on
 * release.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A row for editing one double value: an optional check box, a label, the lower limit, a slider,
 * the upper limit and the value. The value can be dragged with the slider or typed in. While the
 * range is locked the limits can't be edited and a typed value is clamped to them; while it is
 * unlocked the limits can be edited and a typed value outside them widens the range. The listener
 * is told of every change the user makes (slider released, value or limit entered, box toggled).
 **/
public class SliderWidget extends LinearLayoutWidget implements ActionListener, ChangeListener
{
	/**
	 * The slider has integer positions 0 to STEPS, so a dragged value lands on one of 1001 evenly
	 * spaced points: a range of 0 to 50 moves in steps of 0.05.
	 */
	protected static final int STEPS = 1000;

	protected ParameterWidgetListenerList listeners = new ParameterWidgetListenerList();

	protected JCheckBox checkBox;
	protected JSlider slider;
	protected JTextField minField = new JTextField(6);
	protected JTextField maxField = new JTextField(6);
	protected JTextField valueField = new JTextField(8);

	protected double value;
	protected double minimum;
	protected double maximum;
	protected boolean rangeLocked = true;
	/**
	 * Raised while the code moves the slider itself, so the change events this causes are not
	 * taken as user input.
	 */
	protected boolean updating = false;

	/**
	 * @param listener
	 *            Told when the user changes the value (may be null).
	 * @param checkText
	 *            Text of the check box; null for none.
	 * @param label
	 *            The value's name.
	 * @param orientation
	 *            The slider's orientation (JSlider.HORIZONTAL or VERTICAL).
	 * @param value
	 *            The initial value.
	 * @param minimum
	 *            The lower end of the range.
	 * @param maximum
	 *            The upper end of the range.
	 **/
	public SliderWidget(IParameterWidgetListener listener, String checkText, String label,
		int orientation, double value, double minimum, double maximum)
	{
		super(LinearLayoutWidget.Direction.Horizontal, 3, null);
		try
		{
			listeners.add(listener);
			// Limits given in either order are sorted, so minimum never exceeds maximum.
			this.minimum = Math.min(minimum, maximum);
			this.maximum = Math.max(minimum, maximum);
			this.value = value;

			if (checkText != null)
			{
				checkBox = new JCheckBox(checkText);
				checkBox.addActionListener(this);
				addComponent(checkBox, 0);
			}
			if (label != null)
			{
				addComponent(new JLabel(label), 0);
			}
			slider = new JSlider(orientation == JSlider.VERTICAL ? JSlider.VERTICAL : JSlider.HORIZONTAL, 0, STEPS, 0);
			slider.setPreferredSize(new Dimension(120, slider.getPreferredSize().height));
			addComponent(minField, 0);
			addComponent(slider, 10);
			addComponent(maxField, 0);
			addComponent(valueField, 0);

			slider.addChangeListener(this);
			minField.addActionListener(this);
			maxField.addActionListener(this);
			valueField.addActionListener(this);

			setRangeLocked(true);
			// the range holds the initial value
			this.minimum = Math.min(this.minimum, value);
			// For example, value 120 with limits 0 and 100 gives a range of 0 to 120, so the
			// slider starts at its far end.
			this.maximum = Math.max(this.maximum, value);
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public double getDoubleValue()
	{
		return value;
	}

	public boolean isCheckSelected()
	{
		return checkBox != null && checkBox.isSelected();
	}

	/**
	 * Lock (fixed limits, typed values clamped) or unlock (editable limits, typed values widen
	 * the range) the range.
	 **/
	public void setRangeLocked(boolean locked)
	{
		rangeLocked = locked;
		minField.setEditable(!locked);
		maxField.setEditable(!locked);
	}

	/** Shows value and limits in the fields and the slider. */
	protected void refresh()
	{
		updating = true;
		try
		{
			minField.setText(format(minimum));
			maxField.setText(format(maximum));
			valueField.setText(format(value));
			double span = maximum - minimum;
			// The position is the value's fraction of the range, scaled to STEPS: 25 in 0 to 100
			// gives 250. A zero span puts the slider at 0.
			int position = (span > 0) ? (int) Math.round((value - minimum) / span * STEPS) : 0;
			slider.setValue(Math.max(0, Math.min(STEPS, position)));
		}
		finally
		{
			updating = false;
		}
	}

	protected static String format(double v)
	{
		// Whole numbers below 1e15 print without ".0", so 5.0 shows as "5"; other values use
		// Double.toString, which may give forms such as "1.0E-4".
		if (v == Math.rint(v) && Math.abs(v) < 1e15)
		{
			return Long.toString((long) v);
		}
		return Double.toString(v);
	}

	/** Takes a typed value: clamped while the range is locked, else widening the range. */
	protected void enterValue(double typed)
	{
		if (rangeLocked)
		{
			// For example, a typed 150 with the range 0 to 100 becomes 100 here; when unlocked,
			// the range stretches to 0 to 150 instead.
			value = Math.max(minimum, Math.min(maximum, typed));
		}
		else
		{
			value = typed;
			minimum = Math.min(minimum, typed);
			maximum = Math.max(maximum, typed);
		}
	}

	/** Takes typed limits (range unlocked only); the value is kept within them. */
	protected void enterRange(double low, double high)
	{
		// Also rejects a low limit equal to or above the high one, and NaN, since any comparison
		// with NaN is false. The old range is then kept, and refresh writes it back.
		if (rangeLocked || !(low < high))
		{
			return;
		}
		minimum = low;
		maximum = high;
		value = Math.max(minimum, Math.min(maximum, value));
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			Object source = event.getSource();
			if (source == valueField)
			{
				try
				{
					enterValue(Double.parseDouble(valueField.getText().trim()));
				}
				catch (NumberFormatException ex)
				{
					// keep the old value: refresh shows it again
				}
			}
			else if (source == minField || source == maxField)
			{
				try
				{
					// Both fields are parsed together, so entering one limit also reapplies the
					// other as it currently stands in its field.
					enterRange(Double.parseDouble(minField.getText().trim()),
						Double.parseDouble(maxField.getText().trim()));
				}
				catch (NumberFormatException ex)
				{
					// keep the old range
				}
			}
			// Runs even after a parse failure, so invalid text is replaced by the current numbers.
			// Listeners are told in every case, a check box toggle included.
			refresh();
			listeners.send(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		try
		{
			if (updating)
			{
				return;
			}
			// The inverse of the mapping in refresh: position 250 in the range 0 to 100 gives
			// 25.0.
			value = minimum + (maximum - minimum) * slider.getValue() / (double) STEPS;
			updating = true;
			valueField.setText(format(value));
			updating = false;
			// Listeners are told only when the drag ends, not for every intermediate position.
			if (!slider.getValueIsAdjusting())
			{
				listeners.send(this);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
