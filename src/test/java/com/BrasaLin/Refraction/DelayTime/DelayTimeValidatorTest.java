/*
 * Checks that the validator's constructor accepts settings that name an input and an output, but
 * throws once they hold a nonzero error count or are flagged invalid.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DelayTimeValidatorTest
{
	@Test
	void settingsThatAreInvalidOrHoldErrorsAreRefused()
	{
		DelayTimeSettings settings = new DelayTimeSettings();
		settings.inputName = "In";
		settings.outputName = "Out";
		assertDoesNotThrow(() -> new DelayTimeValidator(settings));
		settings.errorCount = 2;
		assertThrows(Exception.class, () -> new DelayTimeValidator(settings));
		// The error count is cleared first, so only the invalid flag can cause the second refusal.
		settings.errorCount = 0;
		settings.valid = false;
		assertThrows(Exception.class, () -> new DelayTimeValidator(settings));
	}
}
