/*
 * Provides a horizontal row of controls: a checkbox for the trace flag, a checkbox for merging and
 * a color button. applyFlags pushes their state onto an ensemble before it is displayed. A
 * ParameterBinder ties both checkboxes to stored parameters, and the color is loaded and saved
 * alongside them. Any user change broadcasts through listener, so observers can refresh.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;

public class PickOptionsWidget extends LinearLayoutWidget implements ActionListener
{
	protected JCheckBox traceFlagCheckBox = new JCheckBox(strings[3]);
	protected JCheckBox mergeCheckBox = new JCheckBox(strings[7]);
	protected JButton colorButton;
	protected Color color = new Color(255,255,210);
	/**
	 * Binds each checkbox to a stored parameter key, so load and save keep the box state in step
	 * with the parameter tree.
	 */
	protected ParameterBinder parameterStore = new ParameterBinder();
	protected GenericObjectListener listener = new GenericObjectListener();
	
	private static final String[] strings;
	
	static
	{
		String[] decoded = new String[11]; java.util.Arrays.fill(decoded, "");
		int count = decodeStrings("",9,20,decoded,0);
		decodeStrings("",23,86,decoded,count);
		strings = decoded;
	}
	
	// decodes length-prefixed chunks of data into the table, returns the new count
	private static int decodeStrings(String data,int firstLength,int base,String[] table,int count)
	{
		// Works the same way as the string decoder described for the export widget:
		// length-prefixed chunks, with each char XORed with base ^ mask(i).
		int length = firstLength;
		int position = 0;
		if (data.isEmpty()) return count; while (true)
		{
			char[] chars = data.substring(position,position+length).toCharArray();
			for (int i=0; i<chars.length; ++i) chars[i] = (char)(chars[i]^(base^mask(i)));
			table[count++] = new String(chars).intern();
			position += length;
			if (position >= data.length()) return count;
			length = data.charAt(position);
			++position;
		}
	}
	private static int mask(int position)
	{
		switch (position%7)
		{
			case 0: return 43;
			case 1: return 55;
			case 2: return 108;
			case 3: return 101;
			case 4: return 55;
			case 5: return 117;
			default: return 58;
		}
	}
	
	// constructor
	public PickOptionsWidget(String title)
	{
		super(Direction.Horizontal,0,title);
		try
		{
			addComponent(traceFlagCheckBox,1);
			traceFlagCheckBox.addActionListener(this);
			addComponent(mergeCheckBox,1);
			mergeCheckBox.addActionListener(this);
			// The button shows the current color as its background, with the border hidden.
			colorButton = createButton(strings[6],this,10);
			colorButton.setBackground(color);
			colorButton.setBorderPainted(false);
			
			Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
			parameterStore.addCheckBox(strings[4],mergeCheckBox,false);
			parameterStore.addCheckBox(strings[5],traceFlagCheckBox,false);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	/**
	 * Loads the sub-tree into the binder and then reads the color from it, falling back to the
	 * given default color.
	 */
	public void loadParameters(ParameterTree p)
	{
		try
		{
			parameterStore.setParameters(p.ParameterTree_get(strings[10]));
			color = parameterStore.getParameters().color_get(strings[0],new Color(255,255,200));
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	/**
	 * Returns when no parameter tree is bound, so the color is written only after loadParameters
	 * has supplied a tree.
	 */
	public void saveParameters()
	{
		try
		{
			parameterStore.save();
			if (parameterStore.getParameters() == null) return;
			parameterStore.getParameters().color_put(strings[2],color);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * A null ensemble is ignored. Otherwise every trace gets the trace-flag checkbox state, and
	 * the ensemble gets the current color, a merge setting and a type label.
	 */
	public void applyFlags(Ensemble ensemble)
	{
		String failure = Diagnostics.getFailure();
		
		try
		{
			if (ensemble == null) return;
			boolean stopped = false;
			for (int i=0; i<ensemble.traceCount(); ++i)
			{
				EnsembleTrace t = ensemble.trace(i);
				try
				{
					t.flagged = traceFlagCheckBox.isSelected();
					if (failure != null) { stopped = true; break; }
				} catch (Exception e) { throw unwrap(e); }
			}

			boolean isShot;
			// The Tools_Ensemble tests count as a match when they return zero or more.
			try { isShot = !stopped && Tools_Ensemble.isShotEnsemble(ensemble) >= 0; }
				catch (Exception e) { throw unwrap(e); }
			boolean isReceiver;
			try { isReceiver = Tools_Ensemble.isReceiverEnsemble(ensemble) >= 0; }
				catch (Exception e) { throw unwrap(e); }

			try
			{
				ensemble.displayColor = color;
				// Merge is taken from the checkbox only for shot or receiver ensembles and is
				// forced off for any other ensemble.
				boolean merge = false;
				if (!isShot && !isReceiver) merge = false;
				else try { merge = mergeCheckBox.isSelected(); } catch (Exception e) { throw unwrap(e); }
				ensemble.merged = merge;
				if (isReceiver) ensemble.typeLabel = strings[8];
				// The shot label is assigned after the receiver label, so an ensemble that matches
				// both tests ends up with the shot label.
				if (isShot) ensemble.typeLabel = strings[1];
			} catch (Exception e) { throw unwrap(e); }
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	// element listener
	public GenericObjectListener getListener() { return listener; }
	
	// handle events
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// The dialog returns null on cancel, and in that case the color stays unchanged and
			// nothing is broadcast.
			if (e.getSource() == colorButton)
			{
				Color c = JColorChooser.showDialog(this,strings[9],color);
				try { if (c != null) { color = c; colorButton.setBackground(color); listener.broadcast(this,null); } }
					catch (Exception ex) { throw unwrap(ex); }
			}
			try { if (e.getSource() == mergeCheckBox) listener.broadcast(this,null); }
				catch (Exception ex) { throw unwrap(ex); }
			try { if (e.getSource() == traceFlagCheckBox) listener.broadcast(this,null); }
				catch (Exception ex) { throw unwrap(ex); }
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	private static Exception unwrap(Exception e)
	{
		return e;
	}
}
