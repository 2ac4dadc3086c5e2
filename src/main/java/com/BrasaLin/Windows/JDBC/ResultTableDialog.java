/*
 * Shows a modal dialog that lists query results from a supplied table model and lets the user pick
 * one row. The constructor builds the table and the OK and Cancel buttons and then makes the
 * dialog visible. Because the dialog is application-modal, the constructor does not return until
 * the dialog is disposed; the caller then reads selectedIndex and accepted. Selection changes
 * update selectedIndex, OK sets accepted before disposing, and Cancel or the window's close button
 * dispose with accepted left false.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ResultTableDialog extends JDialog implements ActionListener,  ListSelectionListener
{
	protected LinearLayoutWidget buttonPanel;
	protected JButton okButton;
	protected JButton cancelButton;
	protected LookupStrings.ResultTableModel tableModel;
	protected ArrayList<LookupStrings.ResultRow> rows;
	protected JTable resultTable;
	/**
	 * Position in rows counted back from the end of the list, not the table row number; stays -1
	 * if no row is ever selected.
	 */
	public int selectedIndex;
	/**
	 * True only when the dialog was closed with the OK button.
	 */
	public boolean accepted;


	public ResultTableDialog(LookupStrings.ResultTableModel xtableModel, ArrayList<LookupStrings.ResultRow> xrows)
	{
		buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
		okButton = new JButton(STRINGS[2]);
		cancelButton = new JButton(STRINGS[0]);
		// These are the results the caller sees if the user closes the dialog without choosing a
		// row.
		selectedIndex = -1;
		accepted=false;

		try
		{
			// CORE

			tableModel = xtableModel;
			rows = xrows;

			// DISPLAY TABLE
			getContentPane().setLayout(new BorderLayout());
			resultTable = new JTable();
			resultTable.setModel(tableModel);

			JScrollPane scrollPane = new JScrollPane(resultTable);
			getContentPane().add(scrollPane, STRINGS[3]);
			// 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedRow in valueChanged always
			// describes the only selected row.
			resultTable.setSelectionMode(0);	// single selection
			resultTable.getSelectionModel().addListSelectionListener(this);

			buttonPanel.addComponent(okButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
			buttonPanel.addStretch(12);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().add(buttonPanel, STRINGS[1]);

			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			// The fixed size replaces the size that pack computed from the table's preferred size.
			setSize(1200, 500);
			setModalityType(ModalityType.APPLICATION_MODAL);

			setLocationRelativeTo(null); // center on screen
			// This must be the last step: on a modal dialog this call blocks until dispose, so any
			// setup placed after it would run only after the dialog closed.
			setVisible(true);


		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public void valueChanged(ListSelectionEvent xxe)
	{
		try
		{
			if (xxe.getSource() == resultTable.getSelectionModel())
			{
				// single selection, multiple selection not allowed
				int selectedRow = resultTable.getSelectedRow();
				// Maps the table row to an index counted from the end of rows: with 5 rows, table
				// row 0 gives 4 and table row 4 gives 0. A cleared selection makes getSelectedRow
				// return -1, which yields rows.size().
				selectedIndex = rows.size()-1 - selectedRow;
			}
		}
		catch (Exception xe)
		{
			ExceptionMonitor.add(xe);
		}
	}
	public void onItemChanged(ItemEvent xie)
	{

	}

	@Override
	public void actionPerformed(ActionEvent xe)
	{
		try
		{
			if (xe.getSource() == okButton)
			{
				// accepted is set before dispose so it already holds when the blocked constructor
				// returns to the caller.
				accepted = true;
				dispose();
				return;
			}
			if (xe.getSource() == cancelButton)
			{
				dispose();
				return;
			}

		}
		catch (Exception xex)
		{
			ExceptionMonitor.add(xex);
		}
	}

	
	
		private static final String[] STRINGS;

		// decodes the dialog's texts from two blocks of length-prefixed segments
		static
		{

			int max, start, end, nChar;
			char scrambleLim;
			int hs, ls;
			char[] cs;
			char c;
			String key;
			int index, keyLim2;
			keyLim2 = 4;
			String[] ret = new String[keyLim2];
			java.util.Arrays.fill(ret, "");
			index = 0;

			key = "";
			ls = key.length();
			scrambleLim = 5;
			max = 17;
			start = -1;

			// start begins at -1, so the first pass reads a segment at index 0 whose length is the
			// initial scrambleLim. Each char is XORed with max and with one of seven values picked
			// by its position modulo 7. The result goes into the next slot of ret.
			if (!key.isEmpty()) do
			{
				start++;
				cs = key.substring(start, start + scrambleLim).toCharArray();
				nChar = cs.length;
				end = 0;

				while (nChar > end)
				{
					c = cs[end];
					switch (end % 7)
					{
						case 0 -> hs = 32;
						case 1 -> hs = 33;
						case 2 -> hs = 3;
						case 3 -> hs = 102;
						case 4 -> hs = 98;
						case 5 -> hs = 76;
						default -> hs = 123;
					}
					cs[end++] = (char) ((c) ^ (max) ^ hs);

				}
				ret[index++] = new String(cs).intern();
				start += scrambleLim;
				// After a segment, start points at the char holding the next segment's length; the
				// loop's start++ then steps past it.
				if (start < ls)
					scrambleLim = key.charAt(start);
			}
			while (start < ls);


			key = "";
			ls = key.length();
			scrambleLim = 22;
			max = 55;
			start = -1;

			if (!key.isEmpty()) do
			{
				start++;
				cs = key.substring(start, start + scrambleLim).toCharArray();
				nChar = cs.length;
				end = 0;

				while (nChar > end)
				{
					c = cs[end];
					switch (end % 7)
					{
						case 0 -> hs = 32;
						case 1 -> hs = 33;
						case 2 -> hs = 3;
						case 3 -> hs = 102;
						case 4 -> hs = 98;
						case 5 -> hs = 76;
						default -> hs = 123;
					}
					cs[end++] = (char) ((c) ^ (max) ^ hs);

				}
				ret[index++] = new String(cs).intern();
				start += scrambleLim;
				if (start < ls)
					scrambleLim = key.charAt(start);
			}
			while (start < ls);

			// Slots that no segment wrote keep the value set by Arrays.fill.
			STRINGS = ret;
		}


}
