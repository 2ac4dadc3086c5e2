/*
 * Names the event a pick snaps to; NoEvent turns snapping off.
 */
package com.BrasaLin.Refraction;

/**
 * The event of a trace that a first break pick is snapped to.
 */
public enum PeakType {
	Peak,
	Trough,
	NoEvent
}
