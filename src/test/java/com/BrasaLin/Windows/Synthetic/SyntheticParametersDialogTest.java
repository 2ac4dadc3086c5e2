package com.BrasaLin.Windows.Synthetic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SyntheticParametersDialogTest
{
	/** The dialog's count fields are no wider than its other number fields. */
	@Test
	void theCountFieldsAreNoWiderThanTheOtherFields() throws Exception
	{
		SyntheticParametersDialog dialog = new SyntheticParametersDialog();
		try {
			assertTrue(dialog.intValue1.getPreferredSize().width <= dialog.doubleValue1.getPreferredSize().width);
		} finally {
			dialog.dispose();
		}
	}
}
