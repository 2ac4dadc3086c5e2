/*
 * Builds a modal two-tab Swing dialog for delay-time settings and exposes what the user entered
 * through getters. The constructor sets every widget's starting text from the static labels table,
 * fetches the refraction context and its delay project, and lays out a first tab with velocity,
 * width, depth and six numbered rows and a second tab with processing options. showDialog loads
 * the current delay mode and iteration count from the context, then blocks until OK or Cancel.
 * actionPerformed writes the chosen mode and iteration count back and sets accepted, which callers
 * check together with the getters once showDialog returns.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Refraction.DelayTime.DelayTimeConfig;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions.Mode;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Registers itself as the action listener of its own OK, Cancel and radio buttons, so all clicks
 * arrive at actionPerformed.
 */
public class DelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener 
	{
	/**
	 * Fifty slots; the constructor reads indices from 0 up to 49, so the table must keep at least
	 * this size.
	 */
	private static final String[] labels = new String[50];
	// Decodes the label texts: two protected blocks of length-prefixed chunks, each XOR-masked with its own key
	static 
	{
		// Filling first means a slot that no decoded chunk reaches still holds a non-null string,
		// so the constructor never passes null text to a widget.
		java.util.Arrays.fill(labels, "");
		
		String protectedData = "";
		// The first chunk length is given here; every later length is read from the single
		// character that follows the previous chunk.
		char chunkLength = '"';
		int protectedLength = protectedData.length();
		int key = 49;
		boolean secondBlock = false;
		int i = 0;
		int index = -1;
		// The condition only tests for data, so the loop ends through the break once the second
		// block is used up.
		while (!protectedData.isEmpty()) 
		{
			// Skips the length character: on entry index is -1 and the first chunk starts at 0;
			// after a chunk of length n, index points at the length character n and the next chunk
			// starts at n+1.
			index++;
			String rawChunk = protectedData.substring(index, index + chunkLength);
			char[] chars = rawChunk.toCharArray();
			for (int j = 0; j < chars.length; j++) 
			{
				int mask;
				// The mask cycles with period seven over the character positions within a chunk
				// and is combined with the block key before the XOR.
				switch (j % 7) 
				{
					case 0:
						mask = 123;
						break;
					case 1:
						mask = 58;
						break;
					case 2:
						mask = 125;
						break;
					case 3:
						mask = 39;
						break;
					case 4:
						mask = 72;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 71;
						break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
			}
			// Decoded chunks fill labels in order, so the i-th chunk of the first block and then
			// of the second block becomes labels[i].
			labels[i++] = new String(chars).intern();
			// More data in the current block yields the next chunk length; the end of the first
			// block switches to the second block with its own starting length and key, resetting
			// index to -1; the end of the second block stops.
			if ((index += chunkLength) < protectedLength) 
			{
		    	chunkLength = protectedData.charAt(index);
			}
			else if (!secondBlock)
			{
				protectedData = "";
				protectedLength = protectedData.length();
				chunkLength = '\u001a';
				index = -1;
				key = 16;
				secondBlock = true;
			}
			else
			{
				break;
			}
	    }
	}
	

		protected	com.BrasaLin.Refraction.RefractionContext	refraction			;
		protected	DelayProject									delayTimeModel		;
		protected	DelayTimeConfig									delayTimeConfig		;
		protected 	JTextField	 									firstVelocityField  ;
		protected 	JTextField	 									sampleWidthField 	;
	
		/**
		 * rowCheckBoxes, rowTimeFields and rowAltTimeFields each hold one entry per row, in row
		 * order, so list index i is row i+1.
		 */
		protected	int												rowCount			;
		protected	ArrayList<JCheckBox>							rowCheckBoxes 		;
		protected	ArrayList<JTextField>							rowTimeFields		;
		protected	ArrayList<JTextField>							rowAltTimeFields	;
	
		protected	JCheckBox				upholeCheckBox		;
		protected	JTextField  			offsetField			;
		protected	JTextField 				secondVelocityField	;
		protected	JTextField 				depthField			;
	
		protected	JCheckBox	 			firstOptionCheckBox ;
	
		protected	JCheckBox	 			defaultCheckBox		;
		protected	JCheckBox	 			smoothCheckBox		;
		protected	JTextField 				iterationField		;
		protected   JCheckBox	 			reverseCheckBox		;
		
		protected	JTextField 				intervalField		;
		
		protected   RadioGroupWidget	methodPanel			;
		protected   RadioGroupWidget	modePanel			;
		
		protected	JRadioButton 			firstRadioButton		;
		protected 	JRadioButton 			secondRadioButton		;
		protected	ButtonGroup  			radioGroup				;
		protected	JTextField 				timeField				;
		protected	JCheckBox	 			shiftCheckBox			;
		protected	JCheckBox	 			applyCheckBox			;  
		protected	JCheckBox	 			statCheckBox			; 
		
		protected	JButton	 				okButton			;
		protected	JButton	 				cancelButton		;
		
		/**
		 * Reset to false by showDialog and set to true only by the OK branch of actionPerformed.
		 */
		public		boolean					accepted			;
	
		public boolean isFirstOptionSelected() 
		{
			return firstOptionCheckBox.isSelected();
	}

		public double getDepth() 
		{
			return Tools_Widget.extractDouble(depthField, 2.0, 1.0, 100.0);
		}
		
		public boolean isRowSelected(int row) 
		{
			// Converts the 1-based row to a list index clamped into range; with rowCount 6, row 0
			// gives 0, row 3 gives 2 and row 9 gives 5.
			int rowIndex	=	Math.max(			0, 		(row-1)	);
			rowIndex 		= 	Math.min(	rowCount-1,  	(rowIndex));
		
			return rowCheckBoxes.get(rowIndex).isSelected();
		}


		public double getRowTime(int row)  
		{
			int rowIndex	=	Math.max(			0, 		(row-1)	);
			rowIndex 		= 	Math.min(	rowCount-1,  	(rowIndex));
		
			// The text is parsed by Tools_Widget.extractDouble, with 1000.0 marked as its default
			// and 10.0 and 30000.0 passed as the further limits.
			return Tools_Widget.extractDouble(		rowTimeFields.get(rowIndex), 
													1000.0/*defaultValue*/, 
													10.0, 
													30000.0		);
	}

		
		public double getRowAltTime(int row)  
		{
			int rowIndex	=	Math.max(			0, 		(row-1)	);
			rowIndex 		= 	Math.min(	rowCount-1,  	(rowIndex));
		
			return Tools_Widget.extractDouble(		rowAltTimeFields.get(rowIndex), 
													1000.0, 
													10.0, 
													30000.0		);
		}
		
		
		/**
		 * Keys are the 1-based row numbers 1 to rowCount, matching the row argument taken by
		 * isRowSelected and getRowTime.
		 */
		public Hashtable<Integer, Boolean> getRowSelections() 
		{
			Hashtable<Integer, Boolean>	result	=	new Hashtable<Integer, Boolean>();
		
			for(int i = 0; i < rowCount;i++) 
			{
				result.put(i + 1, this.rowCheckBoxes.get(i).isSelected());
			}
		
		return result;
		}

		
		public Hashtable<Integer, Double> getRowTimes() 
		{
			Hashtable<Integer, Double>	result	=	new Hashtable<Integer, Double>();
		
			for(int i = 0; i < rowCount;i++) 
			{
				// Goes through getRowTime so each value is parsed the same way as a single-row
				// lookup.
				result.put(i + 1, this.getRowTime(i + 1));
			}
		
			return result;
		}
	

		public Hashtable<Integer, Double> getRowAltTimes() 
		{
			Hashtable<Integer, Double>	result	=	new Hashtable<Integer, Double>();
		
			for(int i = 0; i < rowCount;i++) 
			{
				result.put(i + 1, this.getRowAltTime(i + 1));
			}
		
			return result;
		}


		public boolean isDefaultChecked() 
		{
			return defaultCheckBox.isSelected();
		}


		public boolean isShiftSelected() 
		{
			return shiftCheckBox.isSelected();	
		}
		public boolean isStatSelected() 
		{
			return statCheckBox.isSelected();	
		}
		
		
		public boolean isApplySelected() 
		{
			return applyCheckBox.isSelected();	
		}

		
		public boolean isFirstRadioSelected() 
		{
			return firstRadioButton.isSelected();
		}
		
		public double getTimeValue() 
		{
			return Tools_Widget.extractDouble(timeField, 20, 1, 1000);
		}

		
		public boolean isReverseSelected() 
		{
			return reverseCheckBox.isSelected();
		}
		
		public double getInterval() 
		{
			return Tools_Widget.extractDouble(intervalField, 30, 5, 1000);
		}
		
		public boolean isSmoothSelected() 
		{
			return smoothCheckBox.isSelected();
		}

		
		public double getFirstVelocity() 
		{
			return Tools_Widget.extractDouble(firstVelocityField, 1000.0, 1.0, 20000.0  );
		}
		
		public double getSampleWidth() 
		{
			return Tools_Widget.extractDouble(sampleWidthField, 30, 1, 100  );
		}

		
		public double getSecondVelocity() 
		{
			return Tools_Widget.extractDouble(secondVelocityField, 1000, 100, 8000);
		}
		
		public double getOffset() 
		{
			return Tools_Widget.extractDouble(offsetField, 0, 0, 500);
		}

		public boolean isUpholeSelected() 
		{
			return upholeCheckBox.isSelected();
		}

		public Mode getDelayMethod() 
		{
			// Index 1 and 2 are mapped by hand; index 0 or any other value falls through to
			// SoftwareDeterminesBest.
			if(methodPanel.getSelectedIndex() == 1)
			{
				return Mode.JustUseUpholeTime;
			}
			else if(methodPanel.getSelectedIndex() == 2)
			{
				return Mode.None;
			}
			return Mode.SoftwareDeterminesBest;
		}


		public boolean isModeSelected()  
		{
			try
			{		
			
				// True only when the second of the two mode options is chosen; a failure is logged
				// and treated as not selected.
				return this.modePanel.getSelectedIndex()  == 1;
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
				return false;
			}

			
		}


	public DelayTimeDialog(boolean firstMode,boolean secondMode, boolean thirdMode) 
	{
		// All starting texts come from the labels table built in the static block.
		this.firstVelocityField  	= 	new JTextField(labels[2  ]);
		
		this.sampleWidthField 	= 	new JTextField(labels[36  ]);
		
		
		// The row loop below creates this many rows, and the row accessors clamp against it.
		this.rowCount			=	 	6;
		this.rowCheckBoxes 		= 	new ArrayList<JCheckBox>();
		this.rowTimeFields		= 	new ArrayList<JTextField>();
		this.rowAltTimeFields 	= 	new ArrayList<JTextField>();
		
		this.upholeCheckBox		=	new JCheckBox(		labels[0]  	);
		this.offsetField		=	new JTextField(		labels[43] 	);
		this.secondVelocityField=	new JTextField(		labels[37] 	);
		this.depthField			=	new JTextField(		labels[39] 	);	                							
																
		this.firstOptionCheckBox= 	new JCheckBox(		labels[23]	); 
		
		this.defaultCheckBox	= 	new JCheckBox(		labels[46]	);
		this.smoothCheckBox		=	new JCheckBox(		labels[29]	); 
		// Left blank here because showDialog writes the current iteration count into it each time.
		this.iterationField		= 	new JTextField(		""					);
		this.reverseCheckBox	=	new JCheckBox(	    labels[17]	);

		this.intervalField		=   new JTextField(	    labels[6] 	);

		this.firstRadioButton		=	new JRadioButton(labels[14]);
		this.secondRadioButton	= 	new JRadioButton(labels[16]);
		this.radioGroup			= 	new ButtonGroup(		   );
		this.timeField			= 	new JTextField(  labels[42]);
		this.shiftCheckBox		=	new JCheckBox(	 labels[35]	  );  
		this.applyCheckBox		=	new JCheckBox(	 labels[47]   );  
		this.statCheckBox		=	new JCheckBox(	 labels[20] 	);  
		
		this.okButton	=			new JButton(	 labels[41]		);
		this.cancelButton	=		new JButton(	 labels[32]	);

		this.accepted	= false;    

		try
		{
       		JTabbedPane 	tabbedPane		=		new JTabbedPane(				);
		
       		// Taken from the shared context instance, so the delay project and its config are
       		// those of the running context.
       		this.refraction			=		com.BrasaLin.Refraction.RefractionContext.getInstance();
       		this.delayTimeModel		=				this.refraction.getDelayProject(	);
       		this.delayTimeConfig	=	 			this.delayTimeModel.getDelayTimes()						   	;
		
			this.getContentPane().setLayout(new BorderLayout());
		
			LinearLayoutWidget	panelParent							=	new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null );

	
			GridLayoutWidget	firstPartGridPanel		=	panelParent.createGridLayoutWidget(0,labels[1 ]	,0);

			int firstPartLineCount	=	0;

		
			firstPartGridPanel.addSimple(firstPartLineCount++,new JLabel(labels[4 ]	),this.firstVelocityField);
			firstPartGridPanel.addSimple(firstPartLineCount++,new JLabel(labels[21]	),this.sampleWidthField);


			firstPartGridPanel.addSimple(firstPartLineCount++,new JLabel("")	,this.firstOptionCheckBox);


			firstPartGridPanel.addSimple(firstPartLineCount++,new JLabel(labels[33]  ),this.depthField);  
			
			firstPartGridPanel	=	panelParent.createGridLayoutWidget(0,labels[28],0);

			firstPartLineCount	=	0;

			// Row 0 holds the two column headers, so the data rows start at 1.
			firstPartGridPanel.createLabel(labels[34],0,1);
			firstPartGridPanel.createLabel(labels[5],0,2);

			// Runs for rows 1 to 6 while rowCount is 6, adding each row's widgets to the lists in
			// the same order the accessors index them.
			for(int row =	firstPartLineCount + 1; (row - 1) < this.rowCount; row++) 
			{
				String		lineNumber	=	String.valueOf(row);
				String		lineTitle	=	labels[48] + lineNumber;

				JCheckBox	checkbox	=	new JCheckBox(  lineTitle);
				JTextField[]textFields	=	new JTextField[2];
				
				textFields[0]	=	new JTextField(labels[37]);
				textFields[1]	=	new JTextField(labels[10]);

				this.rowCheckBoxes.add(checkbox);
				
				this.rowTimeFields.add(textFields[0]);
				this.rowAltTimeFields.add(textFields[1]);

				firstPartGridPanel.addComponent(checkbox,row, 0);

				firstPartGridPanel.addComponent(textFields[0],row, 1);
				firstPartGridPanel.addComponent(textFields[1],row, 2);
			}     


			firstPartGridPanel		=			panelParent.createGridLayoutWidget(0,labels[25	],0);

			firstPartLineCount	=	0;

			firstPartGridPanel.addComponent(		this.defaultCheckBox,	firstPartLineCount++,0	);
			
			// Checked by default, so isDefaultChecked is true unless the user clears it.
			this.defaultCheckBox.setSelected(true);

			panelParent.addStretch(10);
			
			tabbedPane.addTab(labels[44],panelParent);     
			

			panelParent	=	new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			LinearLayoutWidget	optionsLayoutPanel					=	panelParent.createVertical(	0,	labels[49],0);

			JLabel				label								=	null;
			LinearLayoutWidget	subPanel							=	null;

			GridLayoutWidget	secondPartGridPanel					=	null;

			optionsLayoutPanel.addComponent(	this.shiftCheckBox,	0);
			optionsLayoutPanel.addComponent(	this.applyCheckBox,			0);  
			optionsLayoutPanel.addComponent(	this.statCheckBox,			0);  
			
			// Shift, apply and stat options all start checked.
			this.shiftCheckBox.setSelected(true);
			this.applyCheckBox.setSelected(true); 
			this.statCheckBox.setSelected(true); 
			
			secondPartGridPanel		=	panelParent.createGridLayoutWidget(	0,labels[19],0);  
			
			secondPartGridPanel.addSimple(0,new JLabel("")  ,this.upholeCheckBox);
			secondPartGridPanel.addSimple(1,new JLabel(labels[15]		),this.offsetField);
			secondPartGridPanel.addSimple(2,new JLabel(labels[12 ] ),this.secondVelocityField); 
			
			

			panelParent.addComponent(this.smoothCheckBox,			0);
			this.smoothCheckBox.setSelected(true);

			// Buttons follow the order of Mode.values(), so button index i shows the description
			// of the i-th constant.
			this.methodPanel	=	new RadioGroupWidget(		
										LinearLayoutWidget.Direction.Vertical,
										labels[24],
										Mode.values()[0].Description,
										Mode.values()[1].Description, 
										Mode.values()[2].Description);  

			panelParent.addComponent(this.methodPanel, 0); 

			this.modePanel	=	new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical,
														labels[30],
														labels[26],
														labels[7]);

			panelParent.addComponent(this.modePanel, 0); 

			label						=	new JLabel(labels[11]	);

			subPanel					=	panelParent.createVertical(0,labels[3]	,0);

			subPanel.addComponent(		label,0);

			subPanel.addHorzPair(new JLabel(labels[22]	),0,this.iterationField,8);

			label						=	new JLabel(labels[8]		);
			
			
			subPanel					=	panelParent.createVertical(0,labels[13],0);

			subPanel.addComponent(		this.reverseCheckBox,	0);

			subPanel.addComponent(		label,									0);

			subPanel.addHorzPair(		new JLabel(labels[27]		),	0,	this.intervalField,	8);


			subPanel					=	panelParent.createVertical(0,labels[45],0);

			subPanel.addComponent(this.secondRadioButton,	0);

			subPanel.addComponent(this.firstRadioButton,	0);

			subPanel.addHorzPair(new JLabel(labels[31]),0,this.timeField,5);
			

			this.radioGroup.add(this.firstRadioButton);
			this.radioGroup.add(this.secondRadioButton);


			// The second radio button starts selected, which leaves timeField disabled until the
			// first one is chosen.
			this.secondRadioButton.setSelected(true);

			this.secondRadioButton.addActionListener(this);
			this.firstRadioButton.addActionListener(this);
			// Sets the starting enabled state; actionPerformed repeats the same test on every
			// later click.
			this.timeField.setEnabled(this.firstRadioButton.isSelected());


			panelParent.addStretch(10);

			tabbedPane.addTab(labels[40],panelParent);
			
			LinearLayoutWidget buttonPanel	=	new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);

			buttonPanel.addComponent(this.okButton,0);
			buttonPanel.addComponent(this.cancelButton,0);  

			buttonPanel.addStretch(10);

			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);

			this.getContentPane().add(tabbedPane,	labels[9]	);
			this.getContentPane().add(buttonPanel,	labels[18]	);

			// Application-modal, so setVisible(true) in showDialog does not return until the
			// dialog is hidden or disposed.
			this.setModalityType(ModalityType.APPLICATION_MODAL);

			// Closing with the window control only hides the dialog, so accepted stays false as
			// after Cancel.
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			this.pack();

			this.setTitle(labels[38]);

			// Runs after pack, so the dialog is centered on screen at its packed size.
			this.setLocationRelativeTo(null);

		}
		catch(Exception e)
		{
			// A failure is logged and the dialog keeps whatever was built before it.
			ExceptionMonitor.add(e);
		}
	}

		public void showDialog() 
		{
			try
			{
				// Cleared before showing so a result left from an earlier use is not reported
				// again.
				this.accepted	=	false;
			
				// Preselects the method button that matches the context's current delay mode.
				Mode	mode							= this.refraction.getDelayMode();
				int		modeIndex						= DelayTimeOptions.modeToIndex( mode );
			
				this.methodPanel.selectButton(modeIndex);
			
				this.iterationField.setText(Integer.toString(this.refraction.getIterationCount()));
		
				// Blocks here while the modal dialog is open; the following lines run only after
				// it closes.
				this.setVisible(true);
			
				this.requestFocus();
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

@Override
public void handleGenericObjectListener(final Object source, final Object payload)
	{
	
	
	
	
	}

	/**
	 * This is the main event handler for the window.  Every event first
	 * enables the time field only while the first radio button is selected.
	 * The buttons handled here are:<br><br>
	 * OK - stores the selected delay method and the iteration count in the
	 * refraction context, marks the dialog as accepted and closes it.<br><br>
	 * CANCEL - closes the dialog.
	 *
	 */

@Override
public void actionPerformed(ActionEvent evt) 
	{
	try
	{
	
		this.timeField.setEnabled(this.firstRadioButton.isSelected());
	
	
		if (evt.getSource() == this.okButton) 
		{
		
		
						// The selected button index is turned back into a Mode by
						// DelayTimeOptions.indexToMode before being stored.
						int	modeIndex						= this.methodPanel.getSelectedIndex();
		
		
			Mode	mode									= com.BrasaLin.Refraction.DelayTime.DelayTimeOptions.indexToMode( modeIndex );
		
						this.refraction.setDelayMode(mode);

			// Reads the typed count through Tools_Widget.extractInteger, passing 4 and the limits
			// 1 and 11.
			int iterationCount	=	Tools_Widget.extractInteger(this.iterationField, 4, 1, 11);  

							this.refraction.setIterationCount(iterationCount);        
						
						// Set before dispose so that when the blocked showDialog call returns, the
						// caller already sees the accepted state.
						this.accepted = true;
							
						this.dispose();
		}

		if (evt.getSource() == this.cancelButton)
		{
			// Closes without touching the context, leaving accepted false.
			this.dispose();
		}
	}
	catch(Exception e)
	{
		ExceptionMonitor.add(e);
	}
	}

	
}
