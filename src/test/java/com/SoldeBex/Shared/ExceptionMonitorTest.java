/*
 * Checks that ExceptionMonitor records an added throwable and tells its listeners with
 * ExceptionAdded. It also checks that the entries are written to a chosen file, whose absolute
 * path saveCurrentState returns.
 */
package com.SoldeBex.Shared;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExceptionMonitorTest
{
	@Test
	void addedExceptionsAreListedAnnouncedAndSaved(@TempDir Path dir) throws Exception
	{
		ExceptionMonitor monitor = ExceptionMonitor.instance();
		Object[] heard = new Object[1];
		GenericObjectListener.Listener listener = (sender, data) -> heard[0] = data;
		monitor.getListenerController().addListener(listener);
		// The monitor is one shared instance, so counts are taken relative to what earlier code
		// added.
		int before = monitor.getRowCount();
		ExceptionMonitor.add(new OutOfMemoryError("no room"));
		assertEquals(before + 1, monitor.getRowCount());
		assertEquals(ExceptionMonitor.Message.ExceptionAdded, heard[0]);
		// The stored exception wraps the added error, which is reached through getCause.
		assertTrue(monitor.getEntry(before).exception.getCause() instanceof OutOfMemoryError);

		File file = new File(dir.toFile(), "exceptions.txt");
		monitor.setPath(file.getPath());
		assertEquals(file.getAbsolutePath(), monitor.saveCurrentState());
		assertTrue(Files.readString(file.toPath()).contains("no room"));
	}
}
