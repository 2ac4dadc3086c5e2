/*
 * Checks that the Messenger singleton delivers each broadcast once to a listener added twice. It
 * also checks that an exception thrown by a listener is caught and logged in ExceptionMonitor.
 */
package com.SoldeBex.Shared;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class MessengerTest
{
	@Test
	void listenersHearBroadcastsOnceAndErrorsReachTheMonitor()
	{
		ArrayList<Object> heard = new ArrayList<Object>();
		Messenger.Listener listener = (message, sender, data) -> {
			heard.add(message);
			// Throwing here shows that broadcast catches the listener's exception instead of
			// passing it to the caller.
			if (message == Messenger.Message.ShotKilled) throw new IllegalStateException("listener failed");
		};
		Messenger.singleton().addListener(listener);
		Messenger.singleton().addListener(listener);
		Messenger.broadcastShotSelected(this, 4);
		assertEquals(1, heard.size());

		int before = ExceptionMonitor.instance().getRowCount();
		Messenger.broadcast(Messenger.Message.ShotKilled, this, null);
		assertEquals(before + 1, ExceptionMonitor.instance().getRowCount());
		assertTrue(String.valueOf(ExceptionMonitor.instance().getValueAt(before, 1)).contains("listener failed"));
		// Removing the listener keeps the shared singleton from calling it later.
		Messenger.singleton().removeListener(listener);
	}
}
