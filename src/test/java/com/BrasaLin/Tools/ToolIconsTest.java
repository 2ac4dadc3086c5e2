/*
 * Checks that the static shared back and close icons are the same objects the singleton's getters
 * return, and that a back icon exists.
 */
package com.BrasaLin.Tools;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ToolIconsTest
{
	@Test
	void theSharedBackAndCloseIconsAreTheBackAndCloseIcons()
	{
		ToolIcons icons = ToolIcons.getInstance();
		assertNotNull(icons.getBackIcon());
		assertSame(icons.getBackIcon(), ToolIcons.sharedBackIcon());
		assertSame(icons.getCloseIcon(), ToolIcons.sharedCloseIcon());
	}
}
