package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.LayerRegistry;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * One user input on a plot, in pixel and world coordinates.
 */
public class UserEvent
{
	/** What happened */
	public EventType eventType;

	/** The mouse event, or null for a key event */
	public MouseEvent mouseEvent;

	/** The key event, or null for a mouse event */
	public KeyEvent keyEvent;

	/** Pointer position in pixels */
	public int screenX, screenY;

	/** Pointer position in world units */
	public double worldX, worldY;

	/** The view of the plot, to convert further positions */
	public LayerRegistry transform;
}
