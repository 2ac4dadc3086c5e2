/*
 * Feeds world-unit UserEvents straight to a PolylineHandler, with offset as x and time as y, then
 * turns the picked segments into a TravelTimeModel; the expected slopes treat time as
 * milliseconds.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.Tomography.InteractiveModel.TravelTimeModel;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class PolylineHandlerTest
{
	/**
	 * Builds an event of the given type at offset, time, with a left-button mouse event that
	 * carries the click count.
	 */
	static void send(PolylineHandler handler, EventType type, double offset, double time, int clicks)
	{
		UserEvent e = new UserEvent();
		e.eventType = type;
		e.worldX = offset;
		e.worldY = time;
		e.mouseEvent = new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, clicks, false, MouseEvent.BUTTON1);
		handler.onMouseEvent(e);
	}

	/** Segments picked on the gather become the layers of the travel-time model; a slower deeper segment is refused. */
	@Test
	void pickedSegmentsBuildTheLayeredModel() throws Exception
	{
		PolylineHandler handler = new PolylineHandler();
		send(handler, EventType.MouseMoved, 1000, 500, 0);
		// From the origin, 1000 m in 500 ms is 2000 m/s, the velocity the model later gives at the
		// surface.
		assertTrue(handler.isSlopeReady());
		send(handler, EventType.MousePressed, 1000, 500, 1);
		send(handler, EventType.MouseMoved, 1500, 800, 0);
		// From 1000,500 to 1500,800 is 500/300, about 1667 m/s, slower than the segment above, so
		// no slope is offered; 2000,750 gives 1000/250 = 4000.
		assertFalse(handler.isSlopeReady());
		send(handler, EventType.MouseMoved, 2000, 750, 0);
		assertEquals(4000.0, handler.getCurrentSlope(), 1e-3);
		send(handler, EventType.MousePressed, 2000, 750, 1);

		TravelTimeModel model = new TravelTimeModel();
		handler.renderPoints(model, false);
		model.computeModel();
		assertTrue(model.isValid());
		assertEquals(2000.0, model.getVelocityAt(0.0), 1e-6);
		assertEquals(4000.0, model.getVelocityAt(1.0e6), 1e-6);
	}
}
