/*
 * Lists every Java2D_PointSymbol constant in enum order; getSymbol and setSymbol wrap the combo
 * box selection in the enum type.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import javax.swing.JComboBox;

/**
 * A drop-down list of the point symbols.
 */
public class PointSymbolChooser extends JComboBox<Java2D_PointSymbol>
{
	public PointSymbolChooser()
	{
		super(Java2D_PointSymbol.values());
	}

	public Java2D_PointSymbol getSymbol()
	{
		return (Java2D_PointSymbol)getSelectedItem();
	}

	public void setSymbol(Java2D_PointSymbol symbol)
	{
		setSelectedItem(symbol);
	}
}
