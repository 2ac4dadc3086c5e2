package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.FontFactory;
import com.BrasaLin.Tools.NiceScale;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class HistogramWidget  extends LinearLayoutWidget  implements ActionListener, GenericObjectListener.Listener
{	
	///////////////////////////   Reactive   /////////////////////////

	protected GenericObjectListener listeners = new GenericObjectListener();
	protected Histogram histogram = new Histogram();

	///////////////////////////   Widgets   /////////////////////////

	protected JTextField minField = new JTextField(labels[0]);
	protected JTextField maxField = new JTextField(labels[7]);
	protected JTextField binCountField = new JTextField(labels[2]);
	protected RadioGroupWidget sourceSelector;
	protected HistogramPanel chart;

	///////////////////////////   Labels   /////////////////////////

	private static final String[] labels;

	static {
		// Decodes the labels from two encoded blocks of length-prefixed chunks
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] blocks = { "", "" };
		char[] firstLengths = { '\u0004', '\f' };
		int[] blockKeys = { 123, 49 };
		for (int block = 0; block < blocks.length; block++) {
			String source = blocks[block];
			char chunkLength = firstLengths[block];
			int position = -1;
			while (!source.isEmpty()) {
				position++;
				char[] chars = source.substring(position, position + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int cycleKey;
					switch (i % 7) {
						case 0: cycleKey = 63; break;
						case 1: cycleKey = 10; break;
						case 2: cycleKey = 36; break;
						case 3: cycleKey = 15; break;
						case 4: cycleKey = 115; break;
						case 5: cycleKey = 69; break;
						default: cycleKey = 96; break;
					}
					chars[i] = (char) (chars[i] ^ (blockKeys[block] ^ cycleKey));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position >= source.length()) break;
				chunkLength = source.charAt(position);
			}
		}
		labels = decoded;
	}

	///////////////////////////   Constructor   /////////////////////////

	public HistogramWidget (GenericObjectListener.Listener listener)
	{
		super (LinearLayoutWidget.Direction.Vertical, 0, null); 
		try {
			if (listener != null) listeners.addListener(listener);
			LinearLayoutWidget rows = createHorizontal(0, null, 0);
			rows.addComponent(new JLabel(labels[4]), 0);
			rows.addComponent(minField, 1);
			rows.addComponent(new JLabel(labels[5]), 0);
			rows.addComponent(maxField, 1);
			rows.addComponent(new JLabel(labels[6]), 0);
			rows.addComponent(binCountField, 1);
			minField.addActionListener(this);
			maxField.addActionListener(this);
			binCountField.addActionListener(this);
			sourceSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, null, labels[3], labels[1]);
			sourceSelector.getBroadcaster().addListener(this);
			rows.addComponent(sourceSelector, 1);
			rows.addStretch(4);
			chart = new HistogramPanel(histogram);
			addComponent(chart, 10);
		}
		catch (Exception e) {e.printStackTrace();}
	}

	///////////////////////   Listeners   /////////////////////////

	public void handleGenericObjectListener(Object source, Object value) { 
		try {
			listeners.broadcast(this, null);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			listeners.broadcast(this, null);
		}
		catch (Exception e) {e.printStackTrace();}
	}

	///////////////////////////   Refresh Chart   /////////////////////////
	
	public void refreshChart() {
		try {
			histogram.computeMaxCount();
			chart.enabled = (sourceSelector.getSelectedIndex() == 1);
			chart.repaint();
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	///////////////////////////   Reset and Add   /////////////////////////

	public void resetHistogram() {
		try {
			double min = Tools_Widget.extractDouble(minField, -100, -1e20, 1e20);
			double max = Tools_Widget.extractDouble(maxField, 100, -1e20, 1e20);
			int count = Tools_Widget.extractInteger(binCountField, 201, 21, 401);
			histogram.reset(min, max, count);
		}
		catch (Exception e) {e.printStackTrace();}
	}

	public void addSample(double value) {
		histogram.addSample(value);
	}

	///////////////////////////   Histogram Object   /////////////////////////

	protected class Histogram
	{
		public double min = -100;
		public double max = 100;
		public int[] counts = new int[201];
		public int maxCount = 0;

		public void reset(double min, double max, int count)
		{
			try {
				if (count != counts.length) {
					count = Math.max(count, 30);
					count = Math.min(count, 500);
					counts = new int[count];
				}
				this.min = min;
				this.max = Math.max(max, this.min + 0.001);
				for (int i=0; i<counts.length; i++) counts[i] = 0;
			}
			catch (Exception e) {e.printStackTrace();}
		}
		
		public void addSample(double sample) {
			try {
				if (sample < min) return;
				if (sample > max) return;
				int fraction = (int) (counts.length * (sample - min) / (max - min));
				fraction = Math.max(0, fraction);
				fraction = Math.min(fraction, counts.length-1);
				counts[fraction]++;
			}
			catch (Exception e) {e.printStackTrace();}
		}

		public void computeMaxCount() {
			try {
				maxCount = 0;
				for (int i=0; i<counts.length; i++) {
					maxCount = Math.max(maxCount, counts[i]);
				}
			}
			catch (Exception e) {e.printStackTrace();}
		}
	}

	///////////////////////////   Panel for Histogram   /////////////////////////

	protected class HistogramPanel extends JPanel {
		protected Histogram histogram = new Histogram();
		public boolean enabled = true;

		public HistogramPanel (Histogram histogram) {
			this.histogram = histogram;
		}
		
		protected void paintBlank(Graphics g) {
			try {
				Dimension size = getSize();
				Graphics2D g2 = (Graphics2D) g;
				g2.setColor (Color.white);
				g2.fillRect(0, 0, size.width, size.height);
			}
			catch (Exception e) {ExceptionMonitor.add(e);}
		}

		@Override
		public void paintComponent (Graphics g) {
			try {
				Dimension size = getSize();
				Graphics2D g2 = (Graphics2D) g;
				if (!enabled) { paintBlank(g); return;}
				g2.setColor (Color.lightGray);
				g2.fillRect(0, 0, size.width, size.height);
				if (histogram.maxCount <= 0) return;
				int left = 100;
				int right = size.width - 30;
				int width = right - left;
				if (width < 20) return;
				int top = 20;
				int bottom = size.height - 50;
				int height = bottom - top;
				if (height < 20) return;

				// Draw bars
				double actualBinWidth = (double) width / (double) histogram.counts.length;
				double actualHeight = (double) height / (double) histogram.maxCount;
				g2.setColor (Color.blue);
				for (int bin=0; bin<histogram.counts.length; bin++) {
					if (histogram.counts[bin] <= 0) continue;
					int actualLeft = left + (int) (actualBinWidth * bin);
					int actualBinHeight = (int) (actualHeight * histogram.counts[bin]);
					g2.fillRect(actualLeft, bottom - actualBinHeight, (int) (1 + actualBinWidth), actualBinHeight);
				}

				// Compute spacing of ticks
				int tickSize = 6;
				double range = histogram.max - histogram.min;
				if (range < 0.0001) return;
				double xMult = (width - 1) / range;
				double xOffset = 0 - xMult * histogram.min;
				double spacing = NiceScale.niceStep(range, 10);
				long index1  = (long) (histogram.min / spacing);
				double firstTick = index1 * spacing;

				// Draw ticks
				g2.setFont(FontFactory.smallFont);
				int h = g2.getFontMetrics().getHeight();
				int y1 = bottom;
				int y2 = y1 + tickSize;
				g2.setColor(Color.black);
				g2.drawLine(left, bottom, right, bottom);
				int nextLeft = -99999;
				for (double tick = firstTick; tick < histogram.max; tick += spacing) {
					String text = Tools_Strings.doubleToString(tick, range, true);
					int x = left + (int) (tick * xMult + xOffset);
					g2.drawLine(x, y1, x, y2);
					int lng = g2.getFontMetrics().stringWidth(text);
					int w2 = x - lng/2;
					if (w2 <= nextLeft + tickSize * 2) continue;
					nextLeft = x + lng/2;
					g2.drawString(text, w2, y2 + h);
				}
			}
			catch (Exception e) {ExceptionMonitor.add(e);}
		}
	}



}
