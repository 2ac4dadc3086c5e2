/*
 * Builds a plot view around a PlotCanvas out of nested BorderLayout panels: the title row with the
 * zoom tool bar and value title on top, the y axis and its label on the left, and the x axis and
 * its label below. The tool bar buttons go through actionPerformed to the canvas's zoom calls. The
 * canvas calls paintChanged after it paints, and that repaints both axis strips. The strips keep
 * no range of their own: each paint reads the canvas's LayerRegistry for the world values at the
 * canvas edges, so they follow the current zoom.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A PlotCanvas framed by a title, axes with their labels and, optionally, a tool bar
 * to zoom the view.
 */
public class PlotPanel extends JPanel implements ActionListener, PlotCanvas.PaintListener
{
	protected PlotCanvas canvas = new PlotCanvas();
	protected JLabel titleLabel = new JLabel("", JLabel.CENTER);
	protected JLabel xAxisLabel = new JLabel("", JLabel.CENTER);
	protected JLabel yAxisLabel = new JLabel("");
	protected JLabel valueTitleLabel = new JLabel("");
	protected AxisStrip xAxis = new AxisStrip(true);
	protected AxisStrip yAxis = new AxisStrip(false);
	protected JToolBar toolbar = new JToolBar();
	protected JButton zoomInButton = new JButton("+");
	protected JButton zoomOutButton = new JButton("-");
	protected JButton fitButton = new JButton("[ ]");

	/**
	 * @param toolbarVisible True to show the zoom tool bar
	 */
	public PlotPanel(boolean toolbarVisible)
	{
		super(new BorderLayout());
		// Any exception while the panel is being built goes to ExceptionMonitor, so the panel can
		// come out only partly assembled.
		try
		{
			toolbar.setFloatable(false);
			toolbar.add(zoomInButton);
			toolbar.add(zoomOutButton);
			toolbar.add(fitButton);
			zoomInButton.addActionListener(this);
			zoomOutButton.addActionListener(this);
			fitButton.addActionListener(this);
			// The buttons are built and wired even when hidden, so setToolbarVisible can show them
			// later.
			toolbar.setVisible(toolbarVisible);

			JPanel top = new JPanel(new BorderLayout());
			top.add(toolbar, BorderLayout.WEST);
			top.add(titleLabel, BorderLayout.CENTER);
			top.add(valueTitleLabel, BorderLayout.EAST);

			JPanel west = new JPanel(new BorderLayout());
			west.add(yAxisLabel, BorderLayout.NORTH);
			west.add(yAxis, BorderLayout.CENTER);

			JPanel south = new JPanel(new BorderLayout());
			south.add(xAxis, BorderLayout.CENTER);
			south.add(xAxisLabel, BorderLayout.SOUTH);

			JPanel center = new JPanel(new BorderLayout());
			center.add(canvas, BorderLayout.CENTER);
			// The axes share the canvas's panel, so the x strip also spans the width under the y
			// strip; AxisStrip.paintComponent shifts its image to line up with the canvas.
			center.add(west, BorderLayout.WEST);
			center.add(south, BorderLayout.SOUTH);

			add(top, BorderLayout.NORTH);
			add(center, BorderLayout.CENTER);
			setAxesVisible(true, true);
			// Registered last, so the axes repaint after every canvas paint and their values never
			// lag a zoom or pan.
			canvas.addPaintListener(this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}//end constructor

	public PlotCanvas getPlotCanvas()
	{
		return canvas;
	}

	public LayerRegistry getLayerRegistry()
	{
		return canvas.getLayerRegistry();
	}

	public void setPlotTitle(String title)
	{
		titleLabel.setText(title);
	}

	public void setXAxisLabel(String label)
	{
		xAxisLabel.setText(label);
	}

	public void setYAxisLabel(String label)
	{
		yAxisLabel.setText(label);
	}

	/** Names the value that the plotted points show */
	public void setValueTitle(String title)
	{
		valueTitleLabel.setText(title);
	}

	/** Shows or hides the x and y axes with their labels */
	public void setAxesVisible(boolean x, boolean y)
	{
		xAxis.setVisible(x);
		xAxisLabel.setVisible(x);
		yAxis.setVisible(y);
		yAxisLabel.setVisible(y);
		// revalidate lets BorderLayout give the space of hidden axes back to the canvas.
		revalidate();
	}

	/** Draws grid lines across the plot at the ticks of the x and of the y axis */
	public void setGrid(boolean x, boolean y)
	{
		// The canvas reads these flags only when it paints, hence the repaint.
		canvas.gridX = x;
		canvas.gridY = y;
		canvas.repaint();
	}

	/** Shows or hides the title of the plotted values beside the plot's title */
	public void setLegendVisible(boolean visible)
	{
		valueTitleLabel.setVisible(visible);
		revalidate();
	}

	public void setToolbarVisible(boolean visible)
	{
		toolbar.setVisible(visible);
		revalidate();
	}

	public void setBackgroundColor(Color color)
	{
		setBackground(color);
		canvas.setBackground(color);
	}

	public void setZoomEnabled(boolean x, boolean y)
	{
		canvas.setZoomEnabled(x, y);
	}

	public void zoomIn()
	{
		canvas.zoomIn();
	}

	public void zoomOut()
	{
		canvas.zoomOut();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == zoomInButton)
				canvas.zoomIn();
			else if(e.getSource() == zoomOutButton)
				canvas.zoomOut();
			else if(e.getSource() == fitButton)
				canvas.zoomToExtents();
			// Repaints for any source; the axes also follow through paintChanged.
			repaint();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** The view may have moved: the axes follow */
	@Override
	public void paintChanged(PlotCanvas sender, boolean redrawn)
	{
		xAxis.repaint();
		yAxis.repaint();
	}

	/** An axis beside the canvas, showing the canvas's visible range */
	protected class AxisStrip extends JComponent
	{
		protected boolean horizontal;

		protected AxisStrip(boolean horizontal)
		{
			this.horizontal = horizontal;
			// Only the thickness counts, because BorderLayout stretches each strip along the
			// canvas: horizontal strips are 24 pixels tall and vertical ones 60 wide.
			setPreferredSize(horizontal ? new Dimension(10, 24) : new Dimension(60, 10));
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			try
			{
				LayerRegistry r = canvas.getLayerRegistry();
				// The registry is sized to the canvas here too, so the world range read below
				// matches the canvas's current pixels even when a strip paints first.
				if(r.getWidth() != canvas.getWidth() || r.getHeight() != canvas.getHeight())
					r.setSize(canvas.getWidth(), canvas.getHeight());
				if(!r.isReady())
					return;
				if(horizontal)
				{
					// Moves the canvas's left edge into this strip's coordinates. With a 60-pixel
					// y strip, the canvas's x is 60 and the south panel and strip are both at 0,
					// so the axis image starts 60 pixels in, under the canvas.
					int left = canvas.getX() - getParent().getX() - getX();
					g.drawImage(new HorizontalAxisPainter().paint(r.getWidth(), getHeight(),
						r.toWorldX(0), r.toWorldX(r.getWidth())), left, 0, null);
				}
				else
				{
					// The strip sits below the y label inside its parent. With a 16-pixel label,
					// top is -16, so the image is drawn 16 pixels up, level with the canvas's
					// first row.
					int top = canvas.getY() - getParent().getY() - getY();
					g.drawImage(new VerticalAxisPainter().paint(getWidth(), r.getHeight(),
						r.toWorldY(0), r.toWorldY(r.getHeight())), 0, top, null);
				}
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}//end PlotPanel
