/*
 * A TracePickingWidget built with both constructor flags true, offered as a frame of the main
 * window.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

/**
 * The trace picking panel of the selected shot, with its navigation, as a panel of the main window.
 */
public class ShotView extends TracePickingWidget implements ApplicationFrame
{
	public ShotView()
	{
		super(true, true);
	}
}
