/*
 * Selection model whose constructor switches DefaultListSelectionModel to multiple-interval mode,
 * so a table using it accepts any set of rows.
 */
package com.BrasaLin.Windows.Echos;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * The selection of the rows of the Echos file and line tables: any set of rows may be selected.
 */
public class RowSelectionModel extends DefaultListSelectionModel
{
	public RowSelectionModel()
	{
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}
}
