/*
 * Names each kind of input a UserEvent carries and the handlers switch on.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

/**
 * The kinds of user input that a plot hands to its event handlers.
 */
public enum EventType
{
	MousePressed,
	MouseReleased,
	MouseDragged,
	MouseMoved,
	KeyPressed
}
