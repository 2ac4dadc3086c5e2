/*
 * Builds a horizontal split pane with a control panel on the left and a multi-plot GraphWidget on
 * the right, and draws scatter series from two database tables. loadData fills every series combo
 * with the column names that both tables share. The draw button then runs drawAll, which calls
 * drawRow for each visible plot. drawRow reads the current combo and check-box state, queries the
 * tables and adds point layers to that plot. The count combo sets how many plots are shown, and
 * the labels come from an XOR-encoded string table built when the class loads.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.PointSymbolChooser;
import com.BrasaLin.Windows.Java2D.GraphWidget;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.CursorView;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class ChartSplitPane 
extends JSplitPane 
implements 
	ActionListener, 
	GenericObjectListener.Listener, 
	ItemListener, 
	ApplicationFrame
{

	//implement the ApplicationFrame entries
	@Override
	public String getTitle()
	{
		// The ApplicationFrame texts are read from the decoded table built in the static block
		// below.
		return(strings[8]);
	}//-----
	@Override
	public String getSubtitle()
	{
		return(strings[7]);
	}//-----
	@Override
	public String getLabel()
	{
		return(strings[12]);
	}//-----
	@Override
	public boolean isClosable()
	{
		return(false);
	}//-----

	//constructor
	public ChartSplitPane()
	{
		// Field initializers have already run here, so rowCount is 5 when the chart is created.
		// chart must exist before createControls, because selecting a count entry there calls
		// itemStateChanged, which uses chart.
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			chart=new GraphWidget(rowCount);
			chart.setGraphCount(3);
			chart.setRequestFocus(false);
			this.setLeftComponent(this.createControls());
			this.setRightComponent(chart);
			// Runs after createControls so that every row combo exists when the column list is
			// filled.
			this.loadData();
		}//try
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//catch
	}//constructor
	
	/**
	 * Holds one plot's controls: a Y-column combo and two check boxes. The paintable fields stay
	 * null until drawRow creates them.
	 */
	protected class RowControls
	{
		public RowControls(
			ActionListener checkListener,
			GenericObjectListener.Listener seriesComboListener)
		{
			redCheck=new JCheckBox(labels[0]);
			blueCheck=new JCheckBox(labels[1]);
			seriesCombo=new ComboStringListWrapper();
			redCheck.addActionListener(checkListener);
			blueCheck.addActionListener(checkListener);
			seriesCombo.listener().addListener(seriesComboListener);
		}//constructor
		
		public JCheckBox redCheck;
		public JCheckBox blueCheck;
		public ComboStringListWrapper seriesCombo;
		protected PointPaintable redPaintable;
		protected PointPaintable bluePaintable;

		//encoded check box texts
		private final static String[] labels;
		static
		{
			String[] decoded=new String[2];
			java.util.Arrays.fill(decoded,"");
			decodeStrings(decoded,0,"",3,117,new int[]{115,51,12,119,71,9,40});
			labels=decoded;
		}//static
	}//class RowControls

	//constants, stored encoded
	private final static String[] strings;
	static
	{
		int[] mask=new int[]{13,126,101,69,18,27,119};
		String[] decoded=new String[21];
		java.util.Arrays.fill(decoded,"");
		// The second call starts at the index the first call returns, so the two chunk runs fill
		// one array one after the other.
		int count=decodeStrings(decoded,0,"",6,34,mask);
		decodeStrings(decoded,count,"",15,66,mask);
		strings=decoded;
	}//static

	//decodes length-prefixed string chunks into target, returns next free index
	private static int decodeStrings(String[] target,int index,String data,int firstLength,int key,int[] mask)
	{
		int pos=0;
		int length=firstLength;
		// Empty data writes nothing and hands back the starting index unchanged.
		if(data.isEmpty()) return(index);
		while(true)
		{
			// If a chunk length runs past the end of data, substring throws.
			char[] chars=data.substring(pos,pos+length).toCharArray();
			for(int i=0;i<chars.length;i++)
			{
				chars[i]=(char)(chars[i]^(key^mask[i%7]));
			}//for
			// The mask index restarts at zero for each chunk, because i counts within the chunk.
			target[index++]=new String(chars).intern();
			pos+=length;
			if(pos>=data.length())
			{
				return(index);
			}//if done
			length=data.charAt(pos);
			pos++;
		}//while
	}//decodeStrings

	//data
	protected ArrayList<RowControls> rows=new ArrayList<RowControls>();
	protected PointSymbolChooser blueData=new PointSymbolChooser();
	protected PointSymbolChooser redData=new PointSymbolChooser();
	protected JTextField sizeField=new JTextField("");
	protected JComboBox<String> countCombo=new JComboBox<String>();
	protected ComboStringListWrapper seriesCombo=new ComboStringListWrapper();
	protected JButton loadButton;
	protected JButton drawButton;
	protected int rowCount=5;
	protected GraphWidget chart;
	
	protected JComponent createControls()
	{
		try
		{
			int i;
			LinearLayoutWidget left;
			left=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			// Both buttons report to actionPerformed, which tells them apart by source.
			loadButton=left.createButton(strings[13],this,0);
			drawButton=left.createButton(strings[18],this,0);
			GridLayoutWidget grid=left.createGridLayoutWidget(0,strings[11],0);
			i=0;
			grid.addSimple(i++,new JLabel(strings[10]),countCombo);
			grid.addSimple(i++,new JLabel(strings[19]),seriesCombo);
			grid.addSimple(i++,new JLabel(strings[2]),sizeField);
			grid.addSimple(i++,new JLabel(strings[15]),blueData);
			grid.addSimple(i++,new JLabel(strings[20]),redData);
			seriesCombo.setPreferredSelected(strings[5]);
			seriesCombo.listener().addListener(this);
			countCombo.addItemListener(this);
			grid=left.createGridLayoutWidget(0,strings[4],0);
			// Each pass adds one count option and one row, so countCombo index i means i+1 plots
			// and matches rows.get(i).
			for(i=0;i<rowCount;i++)
			{
				countCombo.addItem(Integer.toString(i+1));
				// The outer panel is both the check-box listener and the combo listener. Check-box
				// actions reach actionPerformed but match neither button there.
				RowControls row=this.new RowControls(this,this);
				grid.addSimple(i,
					row.seriesCombo,row.redCheck,row.blueCheck,
					10,0,0);
				row.blueCheck.setSelected(true);
				row.redCheck.setSelected(true);
				rows.add(row);
			}//for
			// Picks index 2, which is 3 plots, in line with setGraphCount(3) in the constructor.
			// This needs rowCount to be at least 3.
			countCombo.setSelectedIndex(2);
			left.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(left,-2,null,true);
			return(left);
		}//try
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return(null);
		}//catch
	}//createControls

	protected void drawAll()
	{
		try
		{
			// The bound is inclusive, so selected index 2 draws rows 0 to 2. With nothing selected
			// the index is -1 and no row is drawn.
			for(int i=0;i<=this.countCombo.getSelectedIndex();i++)
			{
				this.drawRow(i);
			}//for
			// Refreshes once, after all rows are rebuilt.
			chart.refresh();
		}//try
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//catch
	}//drawAll

	protected void drawRow(int idx)
	{
		try
		{
			int size;
			RefractionContext context=RefractionContext.getInstance();
			RowControls row=rows.get(idx);
			PlotCanvas plot=chart.getPlot(idx);
			plot.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Normal);
			// Clears the plot first so that drawing again replaces the layers instead of stacking
			// them.
			plot.removeAllPaintables();
			// The X column comes from the shared combo and the Y column from this row's own combo,
			// so each plot can show a different Y against one X.
			String targetSource=this.seriesCombo.getSelectedString();
			String targetLens=row.seriesCombo.getSelectedString();

			if(row.redCheck.isSelected())
			{
				// The cursor layer is added only when the red series is on.
				CursorView cursor=new CursorView();
				plot.addPaintable(cursor,-9999);
				String displayName=String.format(strings[6],
					targetSource,targetLens,strings[0],strings[9]);
				Table_Abstract targetData
					=context.getJdbcDatabase().queryTable(
						strings[17],displayName,Pecos.UNLIMITED_ROWS);
				row.redPaintable=new PointPaintable();
				row.redPaintable.visible=true;
				row.redPaintable.setTable(targetData);
				row.redPaintable.setXColumn(targetSource);
				row.redPaintable.setYColumn(targetLens);
				// The red and blue series read the same size field but pass different numbers to
				// extractInteger.
				size=Tools_Widget.extractInteger(this.sizeField,3,1,500);
				row.redPaintable.symbolSize=size;
				row.redPaintable.symbol=redData.getSymbol();
				row.redPaintable.color=Color.RED;
				plot.addPaintable(row.redPaintable,-9999);
			}//if we're adding red

			if(row.blueCheck.isSelected())
			{
				String displayName=String.format(strings[3],
					targetSource,targetLens,strings[1],strings[16]);
				Table_Abstract lensData=context.getJdbcDatabase().queryTable(strings[14],displayName,Pecos.UNLIMITED_ROWS);
				row.bluePaintable=new PointPaintable();
				row.bluePaintable.visible=true;
				row.bluePaintable.setTable(lensData);
				row.bluePaintable.setXColumn(targetSource);
				row.bluePaintable.setYColumn(targetLens);
				size=Tools_Widget.extractInteger(this.sizeField,3,3,21);
				row.bluePaintable.symbolSize=size;
				row.bluePaintable.symbol=blueData.getSymbol();
				row.bluePaintable.color=Color.BLUE;
				plot.addPaintable(row.bluePaintable,-9999);
			}//if we should add blue

		}//try
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//catch
	}//drawRow

	protected void loadData()
	{
		try
		{
			RefractionContext context=RefractionContext.getInstance();
			JdbcDatabase2 db=context.getJdbcDatabase();
			// Only the names found in both tables are offered, because every drawn series reads
			// its X and Y columns from either table.
			ArrayList<String> series=db.intersectColumnNames(strings[14],strings[17]);
			for(RowControls row:rows)
			{
				row.seriesCombo.setStringArray(series);
			}//for
			this.seriesCombo.setStringArray(series);
		}//try
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//catch
	}//loadData

	@Override
	public void handleGenericObjectListener(Object source,Object event)
	{
	}//handleGenericObjectListener

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			Object source=e.getSource();
			if(source==this.countCombo)
			{
				// Shows selected index + 1 plots.
				chart.setGraphCount(countCombo.getSelectedIndex()+1);
			}//if changing graph count
		}//try
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}//catch
	}//itemStateChanged

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			RefractionContext.getInstance();
			Object source=e.getSource();

			// Any other source, such as a row check box, falls through and does nothing.
			if(source==this.loadButton)
			{
				this.loadData();
			}//if clicked on load button
			else if(source==this.drawButton)
			{
				this.drawAll();
			}//else if clicked on draw button

		}//try
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}//catch
	}//actionPerformed

}//class ChartSplitPane
