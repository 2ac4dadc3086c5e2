package com.SoldeBex.Windows.Shared;

import java.awt.Component;

/**
 * Manager of the panels shown in the application's main window. A panel is named by its
 * class name and created on first request; the window menu's commands close them.
 */
public interface IComponentManager {

	/**
	 * Shows a panel of the named class in the main window.
	 *
	 * @param className Fully qualified name of the panel's class (a Component with a public no-argument constructor).
	 * @param title Title of the panel's tab or frame.
	 * @param tooltip Tool tip of the panel's tab or frame.
	 * @param single True to select the panel of that class already shown instead of creating another one.
	 * @return The panel shown, or null if it could not be created.
	 */
	public Component showComponent( String className , String title , String tooltip , boolean single );

	/**
	 * Shows the one panel of the named class and locks it, so that the close commands leave it open.
	 *
	 * @return The panel shown, or null if it could not be created.
	 */
	public Component showAndLockComponent( String className , String title , String tooltip );

	/** Closes the selected panel. */
	public void closeSelectedComponent();

	/** Closes all panels. */
	public void closeAllComponents();

	/** Closes the selected panel of the left side. */
	public void closeLeftSelectedComponent();

	/** Closes the selected panel of the right side. */
	public void closeRightSelectedComponent();

	/** Closes all panels of the left side. */
	public void closeAllLeftComponents();

	/** Closes all panels of the right side. */
	public void closeAllRightComponents();
}
