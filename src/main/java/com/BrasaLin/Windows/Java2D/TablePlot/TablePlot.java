/*
 * Draws table columns as line graphs, one horizontal strip per column stacked top to bottom, after
 * filling the component with white. setTable, setColumn and setColumnCount only store state and do
 * not repaint. Each paint reads the table afresh.
 */
package com.BrasaLin.Windows.Java2D.TablePlot;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Graphs columns of a table against the row number, one strip a column, stacked from the
 * top; each strip is scaled to its column's range and labelled with its name.
 */
public class TablePlot extends JComponent
{
	protected Table_Abstract table = null;
	protected ArrayList<String> columns = new ArrayList<String>();
	protected int columnCount = 0;

	public void setTable(Table_Abstract table)
	{
		this.table = table;
	}

	/** Names the column graphed in strip index */
	public void setColumn(int index, String name)
	{
		// Pads with nulls so any index can be set; a null strip is drawn as an empty frame.
		while(columns.size() <= index)
			columns.add(null);
		columns.set(index, name);
	}

	/** Sets the number of strips shown */
	public void setColumnCount(int count)
	{
		columnCount = Math.max(0, count);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		try
		{
			g.setColor(Color.white);
			g.fillRect(0, 0, getWidth(), getHeight());
			// Both the count and the names set cap the strips, so trailing indexes with no name
			// are not drawn.
			int strips = Math.min(columnCount, columns.size());
			if(table == null || strips < 1 || table.row_count() < 1)
				return;
			int rows = table.row_count();
			// Integer division: with 100 pixels and 3 strips each is 33 tall and the last row
			// stays blank.
			int h = getHeight() / strips;
			for(int s = 0; s < strips; s++)
			{
				String name = columns.get(s);
				int top = s * h;
				g.setColor(Color.gray);
				g.drawRect(0, top, getWidth() - 1, h - 1);
				if(name == null || !table.column_exists(name))
					continue;
				int column = table.column_indexOfColumn(name);
				Range_Double range = new Range_Double();
				table.column_range(name, range);
				if(!range.rangeValid())
					continue;
				// The floor keeps a column of equal values from dividing by zero; such a column
				// draws flat along the strip bottom.
				double span = Math.max(range.rangeMax() - range.rangeMin(), 1e-12);
				g.setColor(Color.blue);
				int lastX = 0, lastY = 0;
				for(int row = 0; row < rows; row++)
				{
					// Rows spread over the full width: with 201 pixels and 5 rows, row 2 sits at
					// 2*200/4 = 100, and a single row sits at the centre.
					int x = (rows > 1) ? row * (getWidth() - 1) / (rows - 1) : getWidth() / 2;
					// The column minimum maps to 2 pixels above the strip bottom and the maximum
					// to 2 below its top, which keeps the line inside the frame.
					int y = top + h - 2 - (int)((table.getDouble(row, column) - range.rangeMin()) / span * (h - 4));
					if(row > 0)
						g.drawLine(lastX, lastY, x, y);
					lastX = x;
					lastY = y;
				}
				g.setColor(Color.black);
				g.drawString(name, 4, top + g.getFontMetrics().getAscent() + 2);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
