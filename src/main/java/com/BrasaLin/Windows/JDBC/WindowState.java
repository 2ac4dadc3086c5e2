/*
 * Keeps one static RefractionItem array that items returns to any caller.
 */
package com.BrasaLin.Windows.JDBC;

import com.BrasaLin.Refraction.RefractionItem;

/**
 * State shared by the database windows: the refraction items they hold open, null when none.
 */
public class WindowState
{
	private static RefractionItem[] items;

	public static RefractionItem[] items()
	{
		return items;
	}
}
