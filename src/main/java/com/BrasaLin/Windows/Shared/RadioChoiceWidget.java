/*
 * A RadioGroupWidget subclass that adds a lookup of the selected button's caption.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/**
 * A RadioGroupWidget that also gives the text of the selected choice.
 */
public class RadioChoiceWidget extends RadioGroupWidget
{
	public RadioChoiceWidget(LinearLayoutWidget.Direction direction, String title, String... labels)
	{
		super(direction, title, labels);
	}

	/** A titled group that its callers give no choices. */
	public RadioChoiceWidget(int spacing, String title)
	{
		// Passes a horizontal direction, the spacing and the title to RadioGroupWidget.
		super(LinearLayoutWidget.Direction.Horizontal, spacing, title);
	}

	/** The text of the selected choice ("" where there is none). */
	public String getSelectedText()
	{
		// Scans the buttons in order and returns the caption of the first selected one.
		for (int index = 0; index < radioButtons.size(); index++)
			if (radioButtons.get(index).isSelected()) return radioButtons.get(index).getText();
		return "";
	}
}
