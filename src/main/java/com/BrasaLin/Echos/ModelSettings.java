/*
 * Shows an input dialog prefilled with the stored Echos user; cancelling (null) changes nothing,
 * otherwise the trimmed entry is stored.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;

import javax.swing.JOptionPane;

/**
 * Asks for the Echos user and stores it in the application's settings.
 */
public class ModelSettings {
	public static void show() {
		String user = JOptionPane.showInputDialog(null, "Echos user", SharedApplicationData.singleton().getEchosUser());
		if (user != null) SharedApplicationData.singleton().setEchosUser(user.trim());
	}
}
