package com.BrasaLin.Refraction;

/**
 * An item of the refraction project held open by a window (see com.BrasaLin.Windows.JDBC.WindowState).
 */
public class RefractionItem
{
}
