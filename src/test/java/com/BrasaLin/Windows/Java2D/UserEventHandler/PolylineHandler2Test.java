package com.BrasaLin.Windows.Java2D.UserEventHandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PolylineHandler2Test
{
	static void send(PolylineHandler2 handler, EventType type, double offset, double time)
	{
		UserEvent e = new UserEvent();
		e.eventType = type;
		e.worldX = offset;
		e.worldY = time;
		handler.onMouseEvent(e);
	}

	/** After a point is placed the rate shown is that of the segment from the point to the pointer. */
	@Test
	void rateIsTheSlopeOfTheSegmentFromTheLastPoint()
	{
		PolylineHandler2 handler = new PolylineHandler2();
		send(handler, EventType.MouseMoved, 1000, 500);
		send(handler, EventType.MousePressed, 1000, 500);
		send(handler, EventType.MouseMoved, 2000, 750);
		assertTrue(handler.isArmed());
		assertEquals(4000.0, handler.getRate(), 1e-6);
	}
}
