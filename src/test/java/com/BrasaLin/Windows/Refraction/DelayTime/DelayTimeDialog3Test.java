package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class DelayTimeDialog3Test
{
	/** With no project chosen the status check fails; choosing another method keeps the process button off. */
	@Test
	void aMethodChosenAfterAFailedStatusCheckLeavesProcessingOff()
	{
		DelayTimeDialog3 dialog = new DelayTimeDialog3(false);
		dialog.updateStatus();
		assertFalse(dialog.processButton.isEnabled());
		dialog.firstRadio.doClick();
		assertFalse(dialog.processButton.isEnabled());
		dialog.dispose();
	}
}
