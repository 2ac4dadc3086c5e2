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

	public RadioChoiceWidget(int spacing, String title, String... labels)
	{
		super(LinearLayoutWidget.Direction.Horizontal, title, labels);
		this.spacing = Math.max(0, spacing);
	}

	/** The text of the selected choice ("" where there is none). */
	public String getSelectedText()
	{
		for (int index = 0; index < radioButtons.size(); index++)
			if (radioButtons.get(index).isSelected()) return radioButtons.get(index).getText();
		return "";
	}
}
