/*
 * Builds a pick-plot step for an ensemble pipeline: a two-tab Swing editor feeds a shared
 * parameters store, and work() uses the stored values to add a column to the incoming ensemble and
 * register it as a required pick. Editor events pass through pushParameters, which stores the
 * control values, copies enabled, minValue and maxValue into public fields and can broadcast a
 * change. The action button broadcasts a separate message instead. Nothing is stored until
 * editorWidget() has built the controls. All labels and parameter keys come from the static
 * strings table by index.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.ColumnAdder;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickPlotWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	/**
	 * hasResult and resultName are set only after work() has added the column without an
	 * exception.
	 */
	protected boolean active, hasResult, selectable;
	protected String resultName;
	
	/**
	 * label is assigned outside the try, so it is set even if a later assignment throws.
	 */
	public PickPlotWorker()
	{
		label = strings[11];
		
		try
		{
			active = true;
			name = strings[8];
			category = strings[38];
			description = strings[4];
			selectable = true;
		}
		catch(Exception E)
		{ ExceptionMonitor.add(E); }
	}
	
	@Override
	public String uniqueID()
	{ return strings[6]; }

	///////////////////////////////////////////////////////////////////
	// Parameter editor widget
	///////////////////////////////////////////////////////////////////
	
	protected JTabbedPane tabPane;
	/**
	 * The controls below stay null until editorWidget() first runs, which is why the parameter
	 * methods check tabPane first.
	 */
	protected SliderWidget sizeSlider;
	protected JTextField valueField, minField, maxField;
	protected JButton actionButton;
	protected JComboBox<String> kindCB, pickCB;
	protected JCheckBox enabledCheck;
	
	/**
	 * Called back by the size slider, which receives this object as its listener; stores the
	 * values and broadcasts so other parts see the change.
	 */
	public void handleParameterWidgetChanged(Object reason)
	//----------------------------------------------------------------------------------
	{
		try
		{ pushParameters(true); }
		catch (Exception E2)
		{ ExceptionMonitor.add(E2); }
	}
	
	@Override
	public void getParametersFromWidget()
	//----------------------------------------------------------------------------------
	{
		// Stores the current control values without broadcasting, and does nothing if the editor
		// was never built.
		try
		{
			if (tabPane == null)
			{ return; }
			
			pushParameters(false);
		}
		catch (Exception E2)
		{ ExceptionMonitor.add(E2); }
	}
	
	@Override
	public boolean hasEditorWidget()
	{ return true; }
	
	@Override
	public JComponent editorWidget() throws Exception
	//----------------------------------------------------------------
	{
		// The status is read before the try because it decides the action button label further
		// down.
		String matlabError=PickerWorker5.getStatus();
		try
		{
			// The pane is built once and cached, so each later call returns the same controls with
			// their current state.
			if (tabPane==null)
			{
				RefractionContext context = RefractionContext.getInstance();
				boolean embedded = context.isRefractionPlot();
				
				JLabel lab;
				
				tabPane=new JTabbedPane();
				LinearLayoutWidget LW1 = LinearLayoutWidget.vert(3, null);
				tabPane.addTab(strings[26], LW1);

				lab = new JLabel(strings[47]);
				lab.setBorder(BorderFactory.createRaisedBevelBorder());
				LW1.addComponent(lab, 0);
				
				double size = parameters.double_get(strings[13], 20.0);
				// The slider range of 0.1 to 100 matches the clamp in work(), so a value set here
				// is never cut there.
				sizeSlider = new SliderWidget(this, null, strings[37], 0, size, 0.1, 100.0);
				sizeSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(sizeSlider, -1, null, true);
				LW1.addComponent(sizeSlider, 0);
				
				kindCB = new JComboBox<String>();
				pickCB = new JComboBox<String>();
				
				kindCB.addItem(strings[14]);
				kindCB.addItem(strings[10]);
				
				kindCB.addItem(strings[35]);
				kindCB.addItem(strings[32]);
				kindCB.addItem(strings[33]);
				
				kindCB.addItem(strings[3]);
				
				pickCB.addItem(strings[44]);
				pickCB.addItem(strings[15]);
				pickCB.addItem(strings[18]);
				pickCB.addItem(strings[0]);
				pickCB.addItem(strings[43]);
				pickCB.addItem(strings[24]);
				
				String kind=parameters.string_get(strings[20], strings[18]);
				String pick=parameters.string_get(strings[27], strings[44]);
				// Selections are restored before the listeners are added, so restoring them does
				// not fire actionPerformed and push or broadcast values.
				kindCB.setSelectedItem(kind);
				pickCB.setSelectedItem(pick);
				
				kindCB.addActionListener(this);
				pickCB.addActionListener(this);
				
				LinearLayoutWidget lw2=LW1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[1], 0);
				LinearLayoutWidget lw3;
				lw3=lw2.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				lw3.addComponent(new JLabel(strings[39]), 0);
				lw3.addComponent(kindCB, 10);
				
				lw3=lw2.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				lw3.addComponent(new JLabel(strings[22]), 0);
				lw3.addComponent(pickCB, 10);
				
				// Only an embedded plot with a null status gets strings[17]; every other case
				// falls back to strings[5].
				String buttonLabel="";
				if (embedded)
				{
					buttonLabel=strings[17];
					if (matlabError!=null)
					{ buttonLabel=strings[5]; }
				}
				else
				{ buttonLabel=strings[5]; }
				actionButton=LW1.createButton(buttonLabel, this, 0);
				
				// --------------------------
				
				LW1 = LinearLayoutWidget.vert(3, null);
				
				tabPane.addTab(strings[28], LW1);
				GridLayoutWidget grid = LW1.createGridLayoutWidget(0, strings[34], 0);
				int row=0;
				
				enabledCheck = new JCheckBox(strings[45]);
				enabledCheck.setSelected(parameters.bool_get(strings[31], false));
				grid.addComponent(enabledCheck, row, 1, 1.0, 10.0);
				row++;
			
				minField = new JTextField(parameters.string_get(strings[16], ""));
				maxField = new JTextField(parameters.string_get(strings[42], strings[25]));
				
				grid.addSimple(row++, new JLabel(strings[41]),          minField);
				grid.addSimple(row++, new JLabel(strings[21]), maxField);
				
				LW1.addStretch(10);

				// Shrinks the fonts of the whole pane, on top of the slider's own -1 step.
				Tools_FontChanger.changeSizeOfFont(tabPane, -2, null, true);
			}
			
			return tabPane;
		}
		catch (Exception E2)
		{
			ExceptionMonitor.add(E2);
			// The error is logged and then rethrown, so the caller still sees the failure.
			throw E2;
		}
	}
		
	public void reloadEditorWidgetFromParams()
	//----------------------------------------------------------------
	{
		
	}
		
	/**
	 * Only sets a flag in the parameters; it does not push control values or broadcast.
	 */
	public void markDirty()
	//-------------------------------------------------------------------------
	{
		try
		{
			parameters.bool_put(strings[23], true);
		}
		catch(Exception E2)
		{ ExceptionMonitor.add(E2); }
	}
		
	protected void pushParameters(boolean broadcast)
	//-------------------------------------------------------------------------
	{
		try 
		{
			// Before the editor exists the controls are null, so returning here avoids a
			// NullPointerException.
			if (tabPane == null)
			{ return; }

			parameters.double_put(strings[7], sizeSlider.getDoubleValue());
			// The combo boxes are filled in editorWidget(), so getSelectedItem() has a value once
			// the pane exists.
			parameters.string_put(strings[48], kindCB.getSelectedItem().toString());
			parameters.string_put(strings[36], pickCB.getSelectedItem().toString());
			parameters.bool_put(strings[46], enabledCheck.isSelected());
			// Both range fields go through extractDouble with the bounds 0.0 and 1e6.
			parameters.double_put(strings[2], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1e6));
			parameters.double_put(strings[9], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1e6));
			
			// The public fields are read back from the store, so they match what was just written;
			// if the max key is missing, maxValue falls back to 1e6.
			this.enabled = parameters.bool_get(strings[46], false);
			this.minValue = parameters.double_get(strings[2], 0.0);
			this.maxValue = parameters.double_get(strings[9], 1e6);

			if (broadcast) 
			{ broadcast(this, strings[29]); }
		}
		catch(Exception E2)
		{ ExceptionMonitor.add(E2); }
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Access functions
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public String getColumnName()
	//--------------------------------------------------
	{
		// Uses the same key that pushParameters writes from the pick combo and that work() reads
		// as the column name.
		try
		{ return parameters.string_get(strings[36], strings[44]); }
		catch (Exception E2)
		{ ExceptionMonitor.add(E2); }
		return "";
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Event Handlers
	//	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void itemStateChanged(ItemEvent event)
	//-------------------------------------------------------
	{
		try {
			// Any item change stores the values and broadcasts them, the same as a combo change.
			pushParameters(true);
		} catch (Exception E) {
			ExceptionMonitor.add(E);
		}	
	}	

	@Override
	public void actionPerformed(ActionEvent event) 
	//-------------------------------------------------------
	{
		try
		{
			// The action button sends its own broadcast message, and every other source, meaning
			// the two combo boxes, pushes parameters and broadcasts.
			if (actionButton == event.getSource() ) 
			{
				broadcast(this, strings[19]);
			} 
			else 
			{ pushParameters(true); }
		}
		catch(Exception E2)
		{ ExceptionMonitor.add(E2); }
	}
		
	///////////////////////////////////////////////////////////////////
	// Processing
	//	work, output
	///////////////////////////////////////////////////////////////////
	
	protected Ensemble ensemble=null;
	protected float samples[] = null;
	
	protected String label;
	/**
	 * Public mirrors of the stored values, refreshed only by pushParameters.
	 */
	public boolean enabled=false;
	public double minValue=0.0, maxValue=0.0;
	
	/**
	 * On failure the error is logged and valid and errorMessage are set; the exception is not
	 * passed on to the caller.
	 */
	protected void work(Ensemble inEnsemble) throws Exception
	//-------------------------------------------------------
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			boolean embedded=context.isRefractionPlot();
			
			// The ensemble is stored before the column is added, so output(0) returns it even if
			// adding the column fails.
			ensemble = inEnsemble;
			
			double v;
			float f;
		
			v = parameters.double_get(strings[7], 20.0);
			// The size is clamped to 0.1 to 100; for example, a stored 250 becomes 100 and then
			// the fraction 1.0.
			v=Math.max(v, 0.1);
			v=Math.min(v, 100.0);
			String kind = parameters.string_get(strings[48], strings[15]);
			String name = parameters.string_get(strings[36], strings[44]);
			parameters.bool_get(strings[40], false);
			
			// Converts the percentage to a fraction; for example, the default 20.0 becomes 0.2.
			f = (float)(v * 0.01f);		// Convert from % to fraction
			try
			{
				// The column is added first and then its name is registered as a required pick, so
				// the pick refers to a column that exists.
				ColumnAdder.addColumn(ensemble, kind, name, f);
				ensemble.pickPlotData().addRequiredPick(name);
				// A red filled oval marker of size 9 is added only outside the embedded refraction
				// plot.
				if (!embedded)
				{ ensemble.pickPlotData().add(name, Color.red, 9, Java2D_PointSymbol.FilledOval); }
			}
			catch (Exception E2)
			{ throw wrapException(E2); }
			
			// These lines are reached only if the inner try completed, because a failure there
			// jumps to the outer catch.
			hasResult = true;
			resultName = name;
		}
		catch (Exception E2)
		{
			ExceptionMonitor.add(E2);
			valid = false;
			errorMessage = E2.getMessage();
		}
	}
	
	/**
	 * The worker has exactly one output, index 0.
	 */
	public int outputCount()
	{ return 1; }
	
	public boolean outputValid(int n) throws Exception
	//----------------------------------------------------------
	{
		try
		{
			// Any index other than 0 is invalid, and index 0 becomes valid once work() has stored
			// an ensemble.
			if (n != 0)
			{ return false; }
			
			return (ensemble != null);
		}
		catch (Exception E2)
		{
			try
			{ throw wrapException(E2); }
			catch (Exception E3)
			{ throw wrapException(E3); }
		}
	}

	
	public String outputName(int n) throws Exception
	//----------------------------------------------------------
	{ 
		try
		{
			if (n == 0)
			{
				return strings[30];
			}
		}
		catch(Exception E2)
		{ throw wrapException(E2); }
		
		// Index 0 gets strings[30], and any other index gets strings[12].
		return strings[12];
		
	}
	
	@Override
	public Ensemble output(int n) throws Exception
	//----------------------------------------------------------
	{ 
		try
		{
			// Returns the ensemble that work() received, or null before work() runs and for any
			// other index.
			if (n == 0)
			{ return ensemble;}
			
			return null;
		}
		catch(Exception E2)
		{ throw wrapException(E2); }
	}
	
	/**
	 * Returns the same exception, so a rethrow keeps its type and stack trace.
	 */
	private static Exception wrapException(Exception e) 
	{ return e; }
	
	private final static String strings[];
	
	// Decodes the string table: each chunk is length-prefixed and XOR-masked
	static
	{
		// Holds 49 slots, enough for the highest index used, strings[48]; each slot is prefilled
		// so an entry the loop never writes is not null.
		String[] decoded = new String[49];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\t';
		int pos = -1;
		// With no encoded text the prefilled array is used as it is; otherwise the loop reads one
		// chunk per entry, and each chunk's length is taken from the character that follows the
		// previous chunk.
		if (encoded.isEmpty()) { strings = decoded; } else
		outer:
		while (true)
		{
			int key = 87;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int section = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
					case 0:
						mask = 24;
						break;
					case 1:
						mask = 2;
						break;
					case 2:
						mask = 26;
						break;
					case 3:
						mask = 61;
						break;
					case 4:
						mask = 93;
						break;
					case 5:
						mask = 124;
						break;
					default:
						mask = 51;
						break;
					}
					// Each character is combined with the current key and a mask chosen by its
					// position modulo 7.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (section)
				{
				case 0:
					decoded[count++] = value;
					// Once pos runs past the end of the text, the table is published and the outer
					// loop ends.
					if ((pos += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(pos);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(pos);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = 'i';
					pos = -1;
					break;
				}
				// After the first decoded chunk, the next chunk is read with a different key and
				// handled by the case 0 branch.
				key = 103;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				section = 0;
			}
		}
	}
}
