/*
 * Declares only the five callbacks. What a page reads in prepare or activate and writes in commit
 * is left to each implementation, and the dialog moves on only when validatePage returns true.
 */
package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;

/**
 * A page of a WizardDialog (the component of a WizardDialog.WizardPage card).
 * The dialog calls, in this order:
 * prepare() on every page when the dialog is shown,
 * activate() when the page becomes the current one,
 * validatePage() when Next is pressed (false keeps the page),
 * commit() when the page is left by Next or Back.
 * The dialog listens to getBroadcaster() (null: nothing to listen to).
 */
public interface WizardPage
{
	public GenericObjectListener getBroadcaster();

	public void prepare();

	public void activate();

	public boolean validatePage();

	public void commit();
}
