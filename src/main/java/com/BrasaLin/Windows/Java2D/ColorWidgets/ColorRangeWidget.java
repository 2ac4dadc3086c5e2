/*
 * Builds a vertical Swing panel for editing the lower and upper bounds of the ColorMap held by a
 * RangeSlider. Edits come from an enable checkbox, min/max text fields, a reset button, slider
 * drags and a two-item popup. Each edit is written into the ColorMap, then the slider is repainted
 * and notifyListener forwards the change to a weakly held RangeListener. The popup saves the range
 * into the shared RefractionContext instance and can restore it from there. Every handler catches
 * exceptions and hands them to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Java2D.ColorWidgets;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Shared.PopupMenuButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ColorRangeWidget
extends LinearLayoutWidget
implements RangeSlider.RangeSliderListener, PopupMenuButton.PopupSelectionListener, ActionListener
{
	//	events
	public interface RangeListener
	{
		public abstract void	onValueChanged( Object sender );
	}

	//	members
	protected	WeakReference<RangeListener>	listenerRef;
	protected	RangeSlider						slider;
	protected	JLabel							statusLabel;
	protected	JButton							resetButton;
	protected	PopupMenuButton					valueField;

	/**
	 * Read from the static table, which the static initializer fills before any instance field
	 * initializer runs.
	 */
	protected	String							lowerKey	=	strings[9];
	protected	String							upperKey	=	strings[8];


	protected	JTextField						maxField	=	new JTextField(" ");
	protected	JTextField						minField	=	new JTextField(" ");
	protected	JCheckBox						enableBox	=	new JCheckBox(strings[0]);


	/*
	 * Constructor implementation
	 */
	public	ColorRangeWidget(RangeListener	listener)
	{
		super(Direction.Vertical, 0, null);
		try
		{
			if (listener != null)
			{
				listenerRef	=	new WeakReference<>(listener);
			}
			statusLabel	=	createLabel("", 0 , 0);
			statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			statusLabel.setForeground(Color.blue);
			addComponent(enableBox, 0);
			GridLayoutWidget	pnlSetting	=	createGridLayoutWidget(0, 0);
			pnlSetting.addSimple(0, new JLabel(strings[5]), minField);
			pnlSetting.addSimple(1, new JLabel(strings[4]), maxField);
			// Range editing starts off: the box is unchecked and both fields are disabled until
			// actionPerformed sees the box toggled or select restores a saved range.
			enableBox.setSelected(false);
			minField.setEnabled(false);
			maxField.setEnabled(false);
			minField.addActionListener(this);
			maxField.addActionListener(this);
			enableBox.addActionListener(this);
			valueField	=	new PopupMenuButton(null, strings[3], this);
			valueField.setToolTipText(strings[6]);
			valueField.addItem(lowerKey);
			valueField.addItem(upperKey);
			addComponent(valueField, 0);
			// The slider owns the ColorMap that getRange returns, so every read and write of the
			// range goes through it; passing this routes slider changes to onSliderChanged.
			slider	=	new RangeSlider(this);
			addComponent(slider, 10);
			resetButton	=	createButton(strings[1], this, 0);
			Tools_FontChanger.changeSizeOfFont(this, -2 , null, true);
		}
		catch (Exception exp)
		{
			ExceptionMonitor.add(exp);
		}
	}


	/*
	 * Method implementation
	 */

	@Override
	public				void		refreshFields(Object	sender)
	{
		try
		{
			double	lower	=	getRange().getLower();
			double	upper	=	getRange().getUpper();
			// Both values get the span upper - lower as the second argument, so both texts are
			// formatted against the range width; for example, lower 0 and upper 10 both use a span
			// of 10.
			minField.setText(Tools_Strings.doubleToString(lower, upper - lower));
			maxField.setText(Tools_Strings.doubleToString(upper, upper - lower));
		}
		catch (Exception exp)
		{
			ExceptionMonitor.add(exp);
		}
	}

	@Override
	public				void		select(PopupMenuButton	button, String	item)
	{
		try
		{
			RefractionContext	skin	=	RefractionContext.getInstance();
			// The lower-key item saves the range: both texts are parsed with the current range as
			// fallback, and the upper is checked against a floor of savedLower + 0.01, into the
			// shared RefractionContext instance.
			if ((button == valueField) && item.equalsIgnoreCase(lowerKey))
			{
				skin.savedLower	=	Tools_Widget.extractDouble(minField, getRange().getLower(), -1.0e+20, 1.0e+20);
				skin.savedUpper	=	Tools_Widget.extractDouble(maxField, getRange().getUpper(), skin.savedLower + 0.01, 1.0e+20);
				skin.rangeSaved	=	true;
				return;
			}
			// Any other button or item is ignored; only the upper-key item reaches the restore
			// path.
			if ((button != valueField) || !item.equalsIgnoreCase(upperKey))
			{
				return;
			}
			// A restore requested before anything was saved shows an error dialog and changes
			// nothing.
			if (!skin.rangeSaved)
			{
				JOptionPane.showMessageDialog(null, strings[2], strings[7], JOptionPane.ERROR_MESSAGE);
				return;
			}
			double	lower	=	skin.savedLower;
			double	upper	=	skin.savedUpper;
			minField.setText(Tools_Strings.doubleToString(lower, upper - lower));
			maxField.setText(Tools_Strings.doubleToString(upper, upper - lower));
			// A restore also turns editing on, as checking enableBox would, so the fields and the
			// range stay in step.
			enableBox.setSelected(true);
			minField.setEnabled(true);
			maxField.setEnabled(true);
			// The range is switched off before setRange and on after it, so it always ends enabled
			// whatever its earlier state.
			getRange().setRangeEnabled(false);
			getRange().setRange(lower, upper);
			getRange().setRangeEnabled(true);
			slider.repaint();
			notifyListener();
		}
		catch (Exception exp)
		{
			ExceptionMonitor.add(exp);
		}
	}

	@Override
	public				void		onSliderChanged( Object sender )
	{
		try
		{
			// Only forwards the change; the text fields are not refreshed here.
			notifyListener();
		}
		catch (Exception exp)
		{
			ExceptionMonitor.add(exp);
		}
	}

	public				void		repaintSlider()
	{
		slider.repaint();
	}

	public				void		setStatus(String	status)
	{
		try
		{
			// A null status clears the label rather than being passed to setText.
			if (status == null)
			{
				statusLabel.setText("");
			}
			else
			{
				statusLabel.setText(status);
			}
		}
		catch (Exception exp)
		{
			ExceptionMonitor.add(exp);
		}
	}


	/*
	 * Subroutine implementation
	 */
	protected	void				notifyListener()
	{
		try
		{
			// listenerRef is null when no listener was given, and get() returns null once the
			// listener has been collected; either case skips the callback.
			if (listenerRef != null)
			{
				RangeListener	listener	=	listenerRef.get();
				if (listener != null)
				{
					listener.onValueChanged(this);
				}
			}
		}
		catch (Exception exp)
		{
			ExceptionMonitor.add(exp);
		}
	}


	/*
	 * Accessor implementation
	 */
	public	ColorMap			getRange()
	{
		return	slider.getColorMap();
	}


	/*
	 * ActionListener's interface implementation
	 */
	@Override
	public	void				actionPerformed( ActionEvent ev )
	{
		try
		{
			// Unchecking repaints and notifies at once; checking only re-enables the fields and
			// range, and notification waits for the next edit.
			if (ev.getSource() == enableBox)
			{
				boolean	result	=	enableBox.isSelected();
				minField.setEnabled(result);
				maxField.setEnabled(result);
				slider.getColorMap().setRangeEnabled(result);
				if (!result)
				{
					slider.repaint();
					notifyListener();
				}
				return;
			}
			// Editing min parses lower first within ±1e20, then parses upper against a floor of
			// lower + 0.01; for example, min 5 with max text 3 gives a floor of 5.01.
			if (ev.getSource() == minField)
			{
				double	lower	=	Tools_Widget.extractDouble(minField, getRange().getLower(), -1.0e+20, 1.0e+20);
				double	upper	=	Tools_Widget.extractDouble(maxField, getRange().getUpper(), lower + 0.01, 1.0e+20);
				getRange().setRangeEnabled(false);
				getRange().setRange(lower, upper);
				getRange().setRangeEnabled(true);
				slider.repaint();
				notifyListener();
				return;
			}
			// Of the other sources, only the reset button has any effect; any other source returns
			// without changes.
			if ((ev.getSource() != minField) && (ev.getSource() != maxField))
			{
				if (ev.getSource() == resetButton)
				{
					getRange().resetRange();
					slider.repaint();
					notifyListener();
				}
				return;
			} else {
				double	upper	=	Tools_Widget.extractDouble(maxField, getRange().getUpper(), -1.0e+20, 1.0e+20);
				double	lower	=	Tools_Widget.extractDouble(minField, getRange().getLower(), -1.0e+20, upper - 0.01);
				getRange().setRangeEnabled(false);
				getRange().setRange(lower, upper);
				getRange().setRangeEnabled(true);
				slider.repaint();
				notifyListener();
			}
		}
		catch (Exception exp)
		{
			ExceptionMonitor.add(exp);
		}
	}


	/**
	 * Static and shared by every instance; it changes only through setKey, which the static
	 * initializer calls with null.
	 */
	private	static	String		key;
	public	static		void		setKey( String key )
	{
		ColorRangeWidget.key	=	key;
	}

	public	static	String		getKey()
	{
		return	key;
	}

	/**
	 * Captions, tooltip, dialog texts and popup keys shared by all instances, indexed at fixed
	 * positions throughout the class.
	 */
	private	static	final	String[]	strings;

	//	decodes the string table
	static
	{
		// Every slot is pre-filled so the table never holds null; when source is empty the loop is
		// skipped and this table is published as is.
		String[]	table	=	new String[10]; java.util.Arrays.fill(table, "");
		int			cnt		=	0;
		String		source	=	"";
		int			len		=	"".length();
		char		size	=	'\f';
		setKey(null);
		int			pos		=	-1;

		if (source.isEmpty()) { strings = table; } else
		outer:
		while (true)
		{
			// Each chunk's characters are XORed with mask combined with a salt that cycles through
			// seven values by index; the first chunk uses mask 64 and later ones use 10.
			int		mask	=	64;
			pos++;
			String	chunk	=	source.substring(pos, pos + size);
			int		pass	=	-1;

			while (true)
			{
				char[]	chars	=	chunk.toCharArray();
				for (int k = 0; k < chars.length; k++)
				{
					int	salt;
					switch (k % 7)
					{
					case 0:
						salt	=	48;
						break;
					case 1:
						salt	=	95;
						break;
					case 2:
						salt	=	96;
						break;
					case 3:
						salt	=	32;
						break;
					case 4:
						salt	=	36;
						break;
					case 5:
						salt	=	64;
						break;
					default:
						salt	=	103;
						break;
					}
					chars[k]	=	(char) (chars[k] ^ (mask ^ salt));
				}
				String	st	=	new String(chars).intern();
				table[cnt++]	=	st;
				pos				+=	size;
				if (pass == 0)
				{
					if (pos >= len)
					{
						strings	=	table;
						break outer;
					}
					// The next chunk's length is read from the character just after the previous
					// chunk; the loop stops once pos reaches len.
					size	=	source.charAt(pos);
				}
				else
				{
					if (pos < len)
					{
						size	=	source.charAt(pos);
						continue outer;
					}
					source	=	"";
					len		=	"".length();
					size	=	'.';
					pos		=	-1;
				}
				mask	=	10;
				pos++;
				chunk	=	source.substring(pos, pos + size);
				pass	=	0;
			}
		}
	}
}
