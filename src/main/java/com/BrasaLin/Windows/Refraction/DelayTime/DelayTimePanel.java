/*
 * Shows a delay-time pick view beside a column of controls: a distance label, two apply buttons, a
 * threshold filter box and a branch option checkbox. Setting an ensemble passes it to the pick
 * view and shows the rounded horizontal offset of its predicted coordinates. The filter runs the
 * delay time calculator, marks traces whose pick error is above the threshold in both their
 * headers and the shared trace table, then saves and notifies listeners. The branch option lives
 * in the RefractionContext singleton: checkbox clicks write it and broadcast through Messenger,
 * and incoming Messenger updates reset the checkbox. Selection changes in the pick view are passed
 * on to this panel's own listeners.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayTimePanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, Messenger.Listener
{
	
	protected DelayTimePickPanel delayView;
	protected JButton applyByCoordinateButton;
	protected JButton applyButton;
	protected JLabel distanceLabel = new JLabel("", 0);
	protected Ensemble ensemble;
	protected PickPlaneEnum pickPlane;
	protected JTextField thresholdField;
	protected JButton filterButton;
	protected JCheckBox branchOptionCheckBox;
	/**
	 * Notified, with this panel as sender and a null message, when the pick view's selection
	 * changes and after the filter flags at least one trace.
	 */
	protected GenericObjectListener genericListener;
	public GenericObjectListener getGenericListener() { return genericListener; }

    public DelayTimePanel()
    {
        super(LinearLayoutWidget.Direction.Horizontal, 0, null);
        // The threshold field and checkbox are built before the try block, so they exist even if
        // building the rest of the layout throws.
        this.thresholdField = new JTextField(strings[11]);
        this.branchOptionCheckBox = new JCheckBox(strings[14]);
        this.genericListener = new GenericObjectListener();
        try
        {
            RefractionContext rc = RefractionContext.getInstance();
            this.delayView = new DelayTimePickPanel();
            // Lets handleGenericObjectListener pass pick view selection events on to this panel's
            // listeners.
            this.delayView.getSelectionListener().addListener(this);
            addComponent(this.delayView, 10);
            LinearLayoutWidget column = createVertical(4, null, 0);
            column.addComponent(this.distanceLabel, 0);
            this.distanceLabel.setForeground(Color.blue);
            this.distanceLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            this.applyByCoordinateButton = column.createButton(strings[15], this, 0);
            this.applyButton = column.createButton(strings[3], this, 0);
            LinearLayoutWidget box = column.createVertical(0, null, 0);
            box.setBorder(BorderFactory.createRaisedBevelBorder());
            this.filterButton = box.createButton(strings[6], this, 0);
            box.addHorzPair(new JLabel(strings[1]), 0, this.thresholdField, 9);
            column.addStretch(10);
            column.createLabel(strings[2], 2, 0);
            column.addStretch(10);
            box = column.createVertical(0, null, 0);
            box.addComponent(new JLabel(strings[7]), 0);
            box.addComponent(new JLabel(strings[4]), 0);
            box.addComponent(this.branchOptionCheckBox, 0);
            this.branchOptionCheckBox.addActionListener(this);
            // Starts from the shared context value; handleMessenger keeps it in step afterwards.
            this.branchOptionCheckBox.setSelected(rc.branchOption);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            Messenger.singleton().addListener(this);
        }
    	catch(Exception e)
	    {
            ExceptionMonitor.add(e);
	    }
    }

    @Override public void handleMessenger(Messenger.Message message, Object arg0, Object arg1)
    {
    	try
    	{
	    	// Every other message type is ignored.
	    	if (message != Messenger.Message.UpdateBranchOptionChanged)
	    		return;
	    	boolean boolValue;
	    	boolValue = RefractionContext.getInstance().branchOption;
	    	this.branchOptionCheckBox.setSelected(boolValue);
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }


    @Override public void handleGenericObjectListener(Object sender, Object message)
	{
		try
		{
			// Only pick view events are passed on; the sender becomes this panel and the original
			// message is dropped.
			if (sender == this.delayView) this.genericListener.broadcast(this, null);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void setPickPlane(PickPlaneEnum aPickPlane)
	{
		this.pickPlane = aPickPlane;
		this.delayView.setPickPlane(aPickPlane);
		repaint();
	}
	
	public void setEnsemble(Ensemble value)
	{
		try
		{
			
		this.ensemble = value;
		this.delayView.setEnsemble(value);
		if (this.ensemble != null)
		{
			Ensemble.PredictedCoordinates pc = this.ensemble.predictedCoordinates();
			// Straight-line length of the offset; the 1e-6 keeps the root's argument above zero.
			// With offsets 300 and 400 this gives about 500, and adding 0.5 before the int cast
			// rounds positive values to nearest, so 499.6 shows as 500.
			double xValue = Math.sqrt(1e-6 + pc.offsetX * pc.offsetX + pc.offsetY * pc.offsetY);
			double angle = 180.0 * Math.atan2(pc.offsetY, pc.offsetX) / 3.1416;
			String aStringValue = Integer.toString((int) (0.5 + xValue));
			this.distanceLabel.setText(strings[9] + aStringValue + strings[0]);
		}
		else
		{
			this.distanceLabel.setText(" ");
		}
		repaint();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	
	public void applyThreshold()
	{
try
{
if (this.ensemble == null) return;

Column_Int traceNumbers = new Column_Int();
float threshold = (float) Tools_Widget.extractDouble(this.thresholdField, 20., 5., 500.);
EnsembleHeaderDictionary dictionary = this.ensemble.dictionary();
int flagEntry = dictionary.getEntryIndex(strings[13], strings[12]);
int traceNumberEntry = this.ensemble.dictionary().getEntryIndex(strings[5], strings[10]);

int badCount = 0;
// Must run before the loop so that each trace's delayTimePickErrorData matches the current picks.
DelayTimeCalculator.getInstance().calculate(this.ensemble);

for (int i = 0; i < this.ensemble.traceCount(); i++)
{
// Flag the picks whose error exceeds the threshold
	EnsembleTrace.DelayTimePickError delayError = this.ensemble.trace(i).delayTimePickErrorData();
	// Traces with no picks are skipped. The negated comparison also skips an error equal to the
	// threshold or NaN: with threshold 20, an error of 20 stays unflagged and 20.5 is flagged.
	if (delayError.pickCount < 1 || !(delayError.error > threshold))
		continue;

// Marks the trace header and records its trace number at consecutive slots 0 to badCount-1.
this.ensemble.trace(i).header().putFloat(flagEntry, -9999.0f);
	long traceNumber = this.ensemble.trace(i).header().getLong(traceNumberEntry);
	traceNumbers.putLong(badCount++, traceNumber);
}

// When nothing is flagged, the table is neither written nor saved and no broadcast is sent.
if (badCount > 0)
{
RefractionContext rc = RefractionContext.getInstance();
int tableColumn = rc.getTraceTableWrapper().traceTable().column_indexOfColumn(strings[8]);
// Only the first badCount entries are sorted, before they are written to the table.
if (badCount >= 2)
	traceNumbers.sort(badCount);

for (int i = 0; i < badCount; i++)
{
	long traceNumber = traceNumbers.getLong(i);
	// The table row is found by trace number, and the column by the name looked up above.
	rc.getTraceTableWrapper().traceTable().putFloat(traceNumber, tableColumn, -9999.0f);
}
// Saved once after all writes, then listeners are told the data changed.
rc.getTraceTableWrapper().traceTable().saveCurrentSection();
this.genericListener.broadcast(this, null);

}
}
catch(Exception e) { ExceptionMonitor.add(e); }
	}
	

	@Override public void actionPerformed(ActionEvent event)
	{
		try
		{
		RefractionContext rc = RefractionContext.getInstance();
		if (event.getSource() == this.branchOptionCheckBox)
		{
			// The context is updated before the broadcast so listeners that read branchOption see
			// the new value.
			rc.branchOption = this.branchOptionCheckBox.isSelected();
			Messenger.broadcast(Messenger.Message.UpdateBranchOptionChanged, this, null);
		}
		else if (event.getSource() == this.filterButton)
			this.applyThreshold();
		else if (event.getSource() == this.applyButton)
		{
    		int shotEnsembleNumber = Tools_Ensemble.isShotEnsemble(this.ensemble);
    		int receiverEnsembleNumber = Tools_Ensemble.isReceiverEnsemble(this.ensemble);
    		// The shot and receiver checks are independent, so an ensemble that passes both is
    		// applied both ways.
    		if (shotEnsembleNumber >= 1)
    			rc.applyShotEnsemble(this.ensemble, shotEnsembleNumber);
    		if (receiverEnsembleNumber >= 1)
    			rc.applyReceiverEnsemble(this.ensemble, receiverEnsembleNumber);
		}
		else if (event.getSource() == this.applyByCoordinateButton)
		{
    	    Ensemble.PredictedCoordinates pc = this.ensemble.predictedCoordinates();
    	    // The target position is the original coordinate moved by the predicted offset.
    	    double sourceX = pc.originalX + pc.offsetX;
    	    double sourceY = pc.originalY + pc.offsetY;
    		int shotEnsembleNumber = Tools_Ensemble.isShotEnsemble(this.ensemble);
    		int receiverEnsembleNumber = Tools_Ensemble.isReceiverEnsemble(this.ensemble);
			// Here receiver takes precedence: a shot is applied by coordinate only when the
			// ensemble is not a receiver ensemble.
			if (receiverEnsembleNumber >= 1)
				rc.applyReceiverAtCoordinate(receiverEnsembleNumber, sourceX, sourceY);
			else if (shotEnsembleNumber >= 1)
				rc.applyShotAtCoordinate(shotEnsembleNumber, sourceX, sourceY);

		}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Sixteen labels shared by every instance and filled once in the static block; slots no
	 * segment reaches keep the value set by Arrays.fill.
	 */
	private static final String[]  strings;
	static
	{
		String[] aStringArray = new String[16]; java.util.Arrays.fill(aStringArray, "");
		int count = 0;
		// The count returned by the first call is the start slot for the second, so both calls
		// fill consecutive slots.
		count = decodeSegments(aStringArray, count, "", '\b', 105);
		decodeSegments(aStringArray, count, "", '\r', 96);
		strings = aStringArray;
	}

	// Splits a packed string into length-prefixed segments, decoding each one into target
	private static int decodeSegments(String[] target, int count, String packed, int firstLength, int key)
	{
		// An empty packed string adds nothing and returns count unchanged.
		if (packed.isEmpty()) return count;
		int segmentLength = firstLength;
		// Starting at -1 makes the first segment begin at index 0. After each segment, the
		// character at the next position gives the next segment's length and is skipped. Example:
		// firstLength 3 and a 6-character string whose character at index 3 has code 2 yields
		// segments 0..2 and 4..5, then returns.
		int i = -1;
		while (true)
		{
			i++;
			target[count++] = decode(packed.substring(i, i + segmentLength), key);
			if ((i += segmentLength) >= packed.length())
				return count;
			segmentLength = packed.charAt(i);
		}
	}

	/**
	 * Each character is XORed with key ^ mask, where mask follows a seven-step cycle by position.
	 * Since XOR undoes itself, the same routine also encodes. For example, position 8 uses mask
	 * 79, so with key 96 the character is XORed with 47.
	 */
	private static String decode(String encoded, int key)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0: mask = 2; break;
				case 1: mask = 79; break;
				case 2: mask = 76; break;
				case 3: mask = 20; break;
				case 4: mask = 55; break;
				case 5: mask = 78; break;
				default: mask = 35; break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		// Interning makes equal decoded labels share one String instance.
		return new String(chars).intern();
	}
}
