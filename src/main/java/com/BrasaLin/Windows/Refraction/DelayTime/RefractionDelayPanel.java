/*
 * Shows a panel of two rows, each with a log-scale bar chart of a record entry read from the
 * shared RefractionContext store. The entry is picked by the row's name selector, layer combo and
 * first/second radio pair. Every control and chart reports back to the panel, so each change ends
 * in recalculate(), which reloads all charts. Hovering over a chart ends in showStats(), which
 * applies that bin to every row. The apply button builds a DelayTimeAction from the row's choices
 * and typed value and runs it. Display strings come from static tables filled by unpack() and
 * unmask() when each class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeAction;
import com.BrasaLin.Refraction.RecordStore;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.Picking.RadioPickingDialog;
import com.BrasaLin.Windows.Shared.PopupMenuButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.function.IntUnaryOperator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The panel is the listener for its own buttons, the rows' apply buttons, radios and combos, the
 * selectors and the charts.
 */
public class RefractionDelayPanel extends LinearLayoutWidget implements  ActionListener, Messenger.Listener,
	PopupMenuButton.PopupSelectionListener, GenericObjectListener.Listener, ItemListener, ApplicationFrame
{
	protected JButton editButton;
	protected JButton refreshButton;
	protected ArrayList<LayerRow> rows;
	protected RadioPickingDialog pickingOptions;
	
	/**
	 * Slots by use: 0 title, 1 header, 2 footer, 3 combo item prefix, 4 preferred selector name, 5
	 * refresh label, 6 edit label.
	 */
	private static final String [] s;

	static
	{
		// Prefilling means any slot that unpack does not reach still holds a non-null String.
		String[] strings=new String[7]; java.util.Arrays.fill(strings, "");
		// The second call starts at the index the first returned, so both packed sources fill one
		// array in order.
		int count=unpack("", 20, 117, RefractionDelayPanel::panelMask, strings, 0);
		unpack("", 21, 62, RefractionDelayPanel::panelMask, strings, count);
		s=strings;
	}

	// Reverses the XOR masking of a stored string.
	private static String unmask(String text, int key, IntUnaryOperator mask)
	{
		char[] chars=text.toCharArray();
		for(int i=0; i<chars.length; ++i)
			chars[i]=(char)(chars[i]^(key^mask.applyAsInt(i)));
		return new String(chars).intern();
	}

	// Splits a packed string into its chunks; every chunk after the first is preceded by its length.
	private static int unpack(String packed, int firstLength, int key, IntUnaryOperator mask, String[] out, int index)
	{
		// Returning index unchanged lets the caller's next unpack write at the same slot.
		if (packed.isEmpty()) return index;
		int pos=0;
		int length=firstLength;
		while (true)
		{
			out[index++]=unmask(packed.substring(pos, pos+length), key, mask);
			pos+=length;
			if (pos>=packed.length())
				return index;
			// The length is a raw char code, so one chunk can be up to 65535 chars long.
			length=packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * The value depends only on i%7, so positions i and i+7 get the same mask.
	 */
	private static int panelMask(int i)
	{
		switch (i%7)
		{
			case 0: return 98;
			case 1: return 96;
			case 2: return 16;
			case 3: return 87;
			case 4: return 1;
			case 5: return 116;
			default: return 17;
		}
	}

	private static int rowMask(int i)
	{
		switch (i%7)
		{
			case 0: return 64;
			case 1: return 3;
			case 2: return 5;
			case 3: return 112;
			case 4: return 33;
			case 5: return 38;
			default: return 34;
		}
	}

	private static int chartMask(int i)
	{
		switch (i%7)
		{
			case 0: return 15;
			case 1: return 107;
			case 2: return 17;
			case 3: return 54;
			case 4: return 90;
			case 5: return 18;
			default: return 18;
		}
	}
	
	@Override public String getHeader() {return s[1];};
	@Override public String getFooter() {return s[2];};
	@Override public String getTitle()  {return s[0];}
	@Override public boolean  allowsRefresh() {return true;}
	
	/**
	 * Builds the button row, then the rows, then loads names through refreshRows, which also draws
	 * the first charts.
	 */
	public RefractionDelayPanel()
	{
		super(Direction.Vertical, 0, null);

		rows=new ArrayList<>();

		try
		{
			LinearLayoutWidget rowOfButtons=this.createHorizontal(3, null, 0);
				editButton=rowOfButtons.createButton(s[6], this,0);
				refreshButton=rowOfButtons.createButton(s[5],this,0);
			rowOfButtons.addStretch(10);

			LinearLayoutWidget top=this.createVertical(3, null, 10);
			// Two rows are built with alternating tints: row 0 gets (245,255,255) and row 1 gets
			// (255,255,245).
			for(int i=0; i<2; ++i)
			{
				Color c=	new Color(255,255,245);
				if((i%2)==0)
					c=	new Color(245,255,255);
				LayerRow row=new LayerRow(c, this);
				top.addComponent(row,10);
				row.stringSelector.setPreferredSelected(s[4]);
				// Items are numbered 1 to 9, so combo index k maps to layer k+1 in recalculate and
				// actionPerformed.
				for(int j=1; j<10; ++j)
					row.countCombo.addItem(s[3]+Integer.toString(j));
				row.countCombo.setSelectedIndex(0);
				rows.add(row);
				// Listeners are added after setSelectedIndex(0), so the initial selection fires no
				// recalculate during construction.
				row.countCombo.addItemListener(this);
				row.stringSelector.listener().addListener(this);
				row.chart.selectionBroadcaster.addListener(this);
			}
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			Messenger.singleton().addListener(this);
		
			refreshRows();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Pushes the store's current name list into every row's selector, then recalculates so the
	 * charts follow the new selections.
	 */
	protected void refreshRows()
	{
		try
		{
			RecordStore store=RefractionContext.getInstance().getStore();
			ArrayList<String> names=store.listNames();

			for(LayerRow row:rows)
			{
				row.stringSelector.setStringArray(names);
			}
			recalculate();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * For each row, the layer is the combo index plus one and useFirst comes from the first radio.
	 * The entry found may be null, and the chart then paints only its background. Stats are
	 * cleared because any hover position no longer matches the new data.
	 */
	protected void recalculate()
	{
		try
		{
			RecordStore store=RefractionContext.getInstance().getStore();
			for(LayerRow row:rows)
			{
				String name=row.stringSelector.getSelectedString();
				int layerNumber=row.countCombo.getSelectedIndex()+1;
				boolean useFirst=row.firstRadio.isSelected();
				row.chart.data=store.findEntry(name,layerNumber,useFirst);
				row.chart.repaint();
				row.clearStats();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override public void handleGenericObjectListener(Object caller, Object data)
	{
		try
		{
			// The sentinel stays negative when the caller is not one of the charts, for example a
			// name selector. In that case everything is recalculated.
			int index=-9999;
			for(LayerRow row:rows)
				if (caller==row.chart)
					index=row.chart.selectedIndex;
			if (index<0)
			{
				recalculate();
				return;
			}
			// One chart's hover index is applied to all rows. Hovering bin 3 on row 0 shows, in
			// both rows, counts split after layer 4.
			for(LayerRow row:rows)
			{
				row.showStats(index);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override public void select(PopupMenuButton source, String selection) 
	{
	}

	/**
	 * The edit button runs a DelayTimeAction with default fields. Refresh reloads names. Any other
	 * source, such as a row radio, that matches no apply button just recalculates.
	 */
	@Override public void actionPerformed(ActionEvent e)
	{
		try
		{
			RecordStore store=RefractionContext.getInstance().getStore();
			if (e.getSource()==editButton)
			{
				DelayTimeAction action=new DelayTimeAction();
				RefractionContext.getInstance().runAction(action);
			}
			else if (e.getSource()==refreshButton)
			{
				refreshRows();
			}
			else // Might be apply button
			{
				for(LayerRow row:rows)
					if (e.getSource()==row.applyButton)
					{
						String name=row.stringSelector.getSelectedString();
						int layerNumber=row.countCombo.getSelectedIndex()+1;
						boolean useFirst=row.firstRadio.isSelected();
						RecordStore.RecordEntry entry=store.findEntry(name,layerNumber,useFirst);
						// Nothing runs when the store has no entry for the row's current choice.
						if (entry==null) return;
						float value=(float)Tools_Widget.extractDouble(row.valueField, 20,5,1000);
						DelayTimeAction action=new DelayTimeAction();
						action.useFirst=useFirst;
						action.layerNumber=layerNumber;
						action.layerName=name;
						action.value=value;
						// Picking options are attached only when an area is selected. If the
						// dialog throws, the action still runs without those options.
						if (RefractionContext.getInstance().getSelectedArea()!=null)
						{
							action.selection=RefractionContext.getInstance().getSelectedArea();
							try
							{
								// The dialog is created once and reused, so its choices persist
								// between applies.
								if (pickingOptions==null)
									pickingOptions=new RadioPickingDialog(true); 
								pickingOptions.showDialog();
								action.firstOption=pickingOptions.firstRadio.isSelected();
								action.firstCheck=pickingOptions.firstCheckBox.isSelected();
								action.secondCheck=pickingOptions.secondCheckBox.isSelected();
								action.thirdCheck=pickingOptions.thirdCheckBox.isSelected();
							}
							catch (Exception e1)
							{
								ExceptionMonitor.add(e1);
							}
						}
						RefractionContext.getInstance().runAction(action);
						// Recalculates after the action so the charts show the store's updated
						// data.
						recalculate();
						return;
					}
				recalculate();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Fired by the layer combos. JComboBox reports both the deselection and the selection, so one
	 * change runs recalculate twice.
	 */
	@Override public void itemStateChanged(ItemEvent e)
	{
		try
		{
			recalculate();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	
	@Override public void handleMessenger(Messenger.Message message, Object data, Object rect)
	{
	}
	
	/**
	 * Left side is a column of selector and layer combo, the radio pair, four stat labels, and the
	 * apply button with its value field. The chart fills the rest with weight 10.
	 */
	protected class LayerRow extends LinearLayoutWidget
	{
		public CurveChart chart=new CurveChart();
		public ComboStringListWrapper stringSelector=new ComboStringListWrapper();
		public JComboBox<String> countCombo=new JComboBox<String>();
		public ButtonGroup radioGroup=new ButtonGroup();
		public JRadioButton firstRadio;
		public JRadioButton secondRadio;
		public JButton applyButton;
		public JTextField valueField;
		public JLabel layerLabel;
		public JLabel beforeCountLabel;
		public JLabel afterCountLabel;
		public JLabel percentLabel;
		
		/**
		 * Slots by use include 0 layer prefix, 3 after prefix, 9 percent prefix, 12 before prefix,
		 * and 7 and 13 placeholders for cleared stats.
		 */
		private static final String [] rowStrings;

		static
		{
			String[] strings=new String[15]; java.util.Arrays.fill(strings, "");
			int count=unpack("", 19, 11, RefractionDelayPanel::rowMask, strings, 0);
			unpack("", 2, 126, RefractionDelayPanel::rowMask, strings, count);
			rowStrings=strings;
		}

		public LayerRow(Color background, ActionListener listener)
		{
			super(Direction.Horizontal, 0, null);
			firstRadio=new JRadioButton(rowStrings[5]);
			secondRadio=new JRadioButton(rowStrings[2]);
			valueField=new JTextField(rowStrings[10]);
			// A single space gives each label a line of height before any stats are shown.
			layerLabel=new JLabel(" ");
			beforeCountLabel=new JLabel(" ");
			afterCountLabel=new JLabel(" ");
			percentLabel=new JLabel(" ");

			try
			{
				LinearLayoutWidget controlColumn=createVertical(0, null,0);
					LinearLayoutWidget container=controlColumn.createVertical(0, rowStrings[11], 0);
						container.addComponent(stringSelector, 0);
						container.addComponent(countCombo,0);
					container=controlColumn.createVertical(0, rowStrings[4], 0);
						container.addComponent(firstRadio, 0);
						container.addComponent(secondRadio,0);
						radioGroup.add(firstRadio);
						radioGroup.add(secondRadio);
						// The second radio starts selected, so useFirst is false until the user
						// changes it.
						secondRadio.setSelected(true);
						// The radios report to the panel's actionPerformed, which treats them as a
						// plain recalculate.
						firstRadio.addActionListener(listener);
						secondRadio.addActionListener(listener);
					container=controlColumn.createVertical(0, rowStrings[14], 0);
						container.addComponent(layerLabel,0);
						container.addComponent(beforeCountLabel,0);
						container.addComponent(afterCountLabel,0);
						container.addComponent(percentLabel,0);
					container=controlColumn.createVertical(0, rowStrings[1], 0);
						applyButton=container.createButton(rowStrings[6],listener,0);
						container.addComponent(new JLabel(rowStrings[8]),0);
						container.addComponent(valueField, 0);
					controlColumn.addStretch(10);
				this.addComponent(chart,10);
			
				chart.background=background;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Splits the chart's values into the sum up to and including index and the sum after it.
		 * With values {4,6,10} and index 1, before is 10 and after is 10. The percent is
		 * 100*10/20.001, about 49.998, and the label shows layer 2.
		 */
		public void showStats(int index)
		{
			try
			{
				clearStats();
				if (chart.data==null) return;
				// Clamping keeps an index from another row's longer chart inside this row's value
				// array.
				index=Math.max(index, 0);
				index=Math.min(index, chart.data.values.length-1);
				int sumBefore=0; int sumAfter=0;
				for(int i=0; i<=index; ++i)
					sumBefore+=chart.data.values[i];
				for(int i=index+1; i<chart.data.values.length; ++i)
					sumAfter+=chart.data.values[i];
				int total=sumBefore+sumAfter;
				// The 0.001 keeps the division finite when every value is zero, which yields 0
				// percent.
				double pBefore=100.0*sumBefore/(0.001+total);
				double pAfter=100.0*sumAfter/(0.001+total);
				String spercent=Tools_Strings.getString(pBefore, 3);
			
				layerLabel.setText(rowStrings[0]+Integer.toString(index+1));
				beforeCountLabel.setText(rowStrings[12]+Integer.toString(sumBefore));
				afterCountLabel.setText(rowStrings[3]+Integer.toString(sumAfter));
				percentLabel.setText(rowStrings[9]+spercent);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		public void clearStats()
		{
			layerLabel.setText(rowStrings[7]);
			beforeCountLabel.setText(rowStrings[13]);
			afterCountLabel.setText(rowStrings[13]);
			percentLabel.setText(rowStrings[13]);
		}
	}

	/**
	 * Records the centre x of each bar in xPositions while painting, so hover can map a mouse
	 * position back to a bin.
	 */
	protected class CurveChart extends JPanel implements MouseMotionListener
	{
		public RecordStore.RecordEntry data=null;
		/**
		 * Set true only at the end of a complete paint, so hover is ignored while there is no data
		 * or after a failed paint.
		 */
		public boolean painted=false;
		/**
		 * Resized in paintComponent whenever its length differs from the entry's value count.
		 */
		public int [] xPositions=new int[100]; //  Coordinates of each vertical line.
		public Color background;
		public GenericObjectListener selectionBroadcaster=new GenericObjectListener();
		public int selectedIndex=0;

		private static final String axisTitle;

		static
		{
			axisTitle=unmask("", 39, RefractionDelayPanel::chartMask);
		}
		
		public CurveChart()
		{
			addMouseMotionListener(this);
		}
		
		@Override public void mouseDragged(MouseEvent e) {}
		/**
		 * Picks the bar centre nearest the pointer. Ties keep the earlier index because the
		 * comparison is strict. The broadcast reaches the panel's handleGenericObjectListener.
		 */
		@Override public void mouseMoved(MouseEvent e) 
		{
			try
			{
				if (!painted) return;
				selectedIndex=0;
				int delta=100000;
				for(int i=0; i<xPositions.length; ++i)
					if (Math.abs(e.getX()-xPositions[i])<delta)
					{
						delta=Math.abs(e.getX()-xPositions[i]);
						selectedIndex=i;
					}
				selectionBroadcaster.broadcast(this,null);
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		
		@Override public void paintComponent(Graphics g)
		{
			try
			{
				painted=false;

				Dimension size=this.getSize();
				Graphics2D g2=(Graphics2D)g;
				g2.setColor(background);
				g2.fillRect(0,0,size.width, size.height);
				if (data==null) return;			
				// Geometry example: a width of 600 leaves 510 for 10 values, so binWidth is 51.
				// barWidth 48 is made odd, giving 49 with barMidPoint 24, so each bar spans x-24
				// to x+24. The floor of 5 yields a 3-pixel bar.
				int leftMargin=90;
				int bottomMargin=40;
				int width=size.width-leftMargin;
				int binWidth=width/data.values.length;
				binWidth=Math.max(binWidth, 5);
				int barWidth=binWidth-3;
				if (barWidth%2==0) barWidth+=1;
				int barMidPoint=barWidth/2;
				int barMargin=binWidth-barWidth;
			
				// maxLogValue becomes the smallest power of ten that is at least max, and never
				// below 10. A max of 250 gives 1000.
				int max = data.maxValue();
				int maxLogValue=10;
				while (max>maxLogValue)
					maxLogValue*=10;
			
				int topMargin=7;
				double logMin=size.height-bottomMargin-7;
				double logMax=topMargin;
				// Maps log10(v) linearly: v=1 lands at logMin, just above the bottom axis, and
				// v=maxLogValue lands at the top margin of 7.
				double slope=(logMax-logMin)/Math.log10(maxLogValue);
				double x0=logMin;
				int fontHeight=g2.getFontMetrics().getHeight();
			
				// Draws one grid line per power of ten, with its label right-aligned 3 pixels left
				// of the vertical axis.
				for(int i=1; i<=maxLogValue; i*=10)
				{
					double d=Math.log10(i);
					int y=(int)(slope*d+x0);
					g2.setColor(Color.LIGHT_GRAY);
					g2.drawLine(leftMargin,y,size.width,y);
				
					String s=Integer.toString(i);
					int stringWidth=g2.getFontMetrics().stringWidth(s);
					g2.setColor(Color.black);
					g2.drawString(s,leftMargin-stringWidth-3,y+4);
				}

				g2.setColor(Color.LIGHT_GRAY);
				g2.drawLine(leftMargin,0, leftMargin,size.height-bottomMargin);
				g2.drawLine(leftMargin,size.height-bottomMargin,size.width,size.height-bottomMargin);
			
				if (xPositions.length!=data.values.length)
					xPositions=new int[data.values.length];
			
				// The first bar centre sits half a bin right of the axis.
				int x=leftMargin+1+binWidth/2;
			
				int lastStringX=-9999;
				for (int i=0; i<data.values.length; ++i)
				{
					xPositions[i]=x;
					// Values below 1 get no bar, since their log would be zero or negative, but
					// they keep their position and index label.
					if (data.values[i]>=1)
					{
						double d=Math.log10(data.values[i]);
					
						int y=(int)(slope*d+x0);
					
						g2.setColor(Color.BLUE);
						for(int dx=-barMidPoint; dx<=barMidPoint;  dx++)
							g2.drawLine(x+dx,size.height-bottomMargin,x+dx,y);
					}
					String itemIndexString=Integer.toString(i+1);
					int stringWidth=g2.getFontMetrics().stringWidth(itemIndexString);
					int stringX=x-stringWidth/2;
				
					// An index label is skipped when it would start within 12 pixels of the
					// previous drawn label's end.
					if (stringX>lastStringX)
					{
						g2.setColor(Color.black);
						g2.drawString(itemIndexString, stringX,size.height-bottomMargin+2+fontHeight);
						lastStringX=stringX+stringWidth+12;
					}
				
					x+=binWidth;
				}
			
				g2.setColor(Color.black);
				// The axis title starts at mid-width rather than being centred.
				g2.drawString(axisTitle, size.width/2, size.height-3);
			
				painted=true;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}
