/*
 * Builds a split view for picking traces from a volume map and showing them after a processing
 * sequence has run. The left tabs hold a plot of the volume's table points, its geometry and the
 * ensemble markers, plus the sequence editor. The right side holds a signal panel. A pick on the
 * plot fills the shared ensemble from the volume, a copy runs through the worker, and the result
 * feeds both the signal panel and the marker layer. The left pane must be built before
 * reloadColumns runs because it creates columnCombo, and the right pane creates signalPanel, which
 * recomputeResult needs.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceFileWidget;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.EnsembleMarkerPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Shared.ImageTabBar;
import com.BrasaLin.Windows.Signal.SignalPanel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class SequenceVolumePanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener, ItemListener{

	/**
	 * Source of the table, the geometry and the ensemble fills; redraw and the pick handler branch
	 * on its isStatusOk state.
	 */
	protected VolumeData volume;
	
	protected ImageTabBar leftTabs=new ImageTabBar();
	protected SequenceFileWidget sequenceSource;
	protected SignalPanel signalPanel;
	protected EnsembleWorker_Sequence worker;
	protected PlotPanel canvas=new PlotPanel(true);
	protected JLabel statusLabel=new JLabel(" ");
	
	/**
	 * Raises the pick events handled in handleGenericObjectListener; the world position it acts on
	 * is read from pointerSelector.
	 */
	protected BinPickHandler mouseHandler=new BinPickHandler(Cursor.CROSSHAIR_CURSOR);
	protected DragEventHandler pointerSelector=new DragEventHandler();
	
	protected JCheckBox checkBox=new JCheckBox(labels[5]);
	protected JTextField widthField=new JTextField(labels[11]);
	protected JTextField heightField=new JTextField("");
	protected ComboStringListWrapper columnCombo;
	protected JButton reloadButton,redrawButton;

	/**
	 * Marker layer whose ensemble is re-pointed at resultEnsemble on every redraw.
	 */
	public EnsembleMarkerPaintable ensembleLayer=new EnsembleMarkerPaintable();
	/**
	 * Holds the accumulated picks; the worker only ever receives ensembleCopy, so these picks stay
	 * unprocessed between runs.
	 */
	public Ensemble ensemble=new Ensemble();
	public Ensemble ensembleCopy=new Ensemble();
	/**
	 * Replaced by a new object on each recompute, not updated in place.
	 */
	public Ensemble resultEnsemble=new Ensemble();
	
	//==========================================================
	public SequenceVolumePanel(VolumeData volume){
		super(HORIZONTAL_SPLIT);
		try{
			this.volume=volume;
			
			// Left before right: the left pane creates the combo and worker, and the right pane
			// creates signalPanel.
			setLeftComponent(buildLeftPane());
			setRightComponent(buildRightPane());
			
			pointerSelector.addListener(this);
			mouseHandler.addListener(this);
			// Listeners are registered before the handlers are attached to the canvas, so the
			// first pick already reaches this panel.
			attachInputHandlers();
			reloadColumns();

		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	//----------------------------------------------------------
	protected JComponent buildRightPane(){
		try{
			JTabbedPane tabs=new JTabbedPane();
			signalPanel=new SignalPanel();
			
			tabs.addTab(labels[14],signalPanel);
			
			return(tabs);
		}
		catch(Exception ex){ExceptionMonitor.add(ex);return(null);}
	}
	
	//----------------------------------------------------------
	protected JComponent buildControlPanel(){
		try{
			LinearLayoutWidget vert=LinearLayoutWidget.vert(0,null);
			
			int row=0;
			// Rows are numbered from zero in the order they are added, so inserting a field means
			// adding it in the matching position.
			GridLayoutWidget grid=vert.createGridLayoutWidget(0,labels[6],0);
			
			grid.addSimple(row++,new JLabel(labels[13]),widthField);
			grid.addSimple(row++,new JLabel(labels[15]),heightField);
			grid.addSimple(row++,new JLabel(" "),checkBox);
			
			// Text fields fire on Enter and the checkbox on toggle; each leads to recomputeResult
			// through actionPerformed.
			heightField.addActionListener(this);
			widthField.addActionListener(this);
			checkBox.addActionListener(this);
			
			columnCombo=new ComboStringListWrapper();
			columnCombo.listener().addListener(this);
			
			LinearLayoutWidget horiz=vert.createHorizontal(0,labels[10],0);
			
			horiz.addComponent(columnCombo,10);

			horiz=vert.createHorizontal(0,null,0);
			
			reloadButton=horiz.createButton(labels[1],this,10);
			redrawButton=horiz.createButton(labels[2],this,10);
			
			Tools_FontChanger.changeSizeOfFont(vert,-2,null,true);
			vert.addComponent(canvas,10);
			
			canvas.setZoomEnabled(true, true);
			
			return(vert);
		}
		catch(Exception ex){ExceptionMonitor.add(ex);return(null);}
	}
	
	//----------------------------------------------------------
	protected JComponent buildLeftPane(){
		try{			
			sequenceSource=new SequenceFileWidget(labels[4],
				EnsembleWorker_Sequence.SequenceType.Interactive);
			worker=sequenceSource.getSequence();
			// Worker events arrive in handleGenericObjectListener, where only parameter changes
			// cause a recompute.
			worker.addListener(this);
			
			leftTabs.addTab(ToolButtonType.Basemap,buildControlPanel(),labels[9]);
			leftTabs.addTab(ToolButtonType.Sequence,sequenceSource,labels[0]);

			leftTabs.setPreferredSize(new Dimension(300,500));
			
			return(leftTabs);
		}
		catch(Exception ex){ExceptionMonitor.add(ex);return(null);}
	}
	
	//----------------------------------------------------------
	protected void reloadColumns(){
		try{
			// Column names come straight from the volume table, so reloading picks up columns
			// added since the last load.
			ArrayList<String> names=volume.getTable().column_listOfNames();
			
			columnCombo.setStringArray(names);
			
			redraw();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	//----------------------------------------------------------
	protected void attachInputHandlers(){
		try{
			PlotCanvas plotCanvas=canvas.getPlotCanvas();
			
			// Clearing first keeps repeated calls from stacking duplicate handlers on the canvas.
			plotCanvas.removeUserEventHandlers();
			plotCanvas.addUserEventHandler(pointerSelector);
			plotCanvas.addUserEventHandler(mouseHandler);
			plotCanvas.activateUserEventHandlers();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}	
	
	//==========================================================
	protected void redraw(){
		try{
			PlotCanvas plotCanvas=canvas.getPlotCanvas();
			
			{
				// Rebuilds every layer from scratch. Handlers are removed here too, so
				// attachInputHandlers at the end is required or picking stops after any redraw.
				plotCanvas.removeAllPaintables();
				plotCanvas.removeUserEventHandlers();
			
				// The geometry layer is only drawn while the volume reports a good status.
				if(volume.isStatusOk())
					plotCanvas.addPaintable(volume.getGeometry(),
						-9999);
			}
			
			String selected=columnCombo.getSelectedString();
			PointPaintable points=new PointPaintable();
			
			points.symbol=Java2D_PointSymbol.FilledOval;
			points.symbolSize=3;
			points.showColorScale=true;
			points.setTable(volume.getTable());
			// The colour value follows whatever column the combo shows now; an empty selection
			// passes through unchanged.
			points.setValueColumn(selected);
			points.setXColumn(labels[3]);
			points.setYColumn(labels[7]);
			
			plotCanvas.addPaintable(points,
				-9999);

			// Must be reassigned each time because recomputeResult swaps in a new resultEnsemble
			// object.
			ensembleLayer.ensemble=resultEnsemble;
			ensembleLayer.showHiddenTraces=true;
			
			plotCanvas.addPaintable(ensembleLayer,
				-9999);
			
			plotCanvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
			plotCanvas.refresh();
			plotCanvas.repaint();

			attachInputHandlers();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}	
	
	//==========================================================
	@Override
	public void itemStateChanged(ItemEvent e){
	}
	
	//----------------------------------------------------------
	protected void addPoint(int x, int y){
		try{
			// Fills the shared ensemble from inline and crossline numbers, then reprocesses and
			// repaints so the new markers appear.
			volume.fillEnsembleByCoords(ensemble,x,y,true);
			
			recomputeResult(true);
			redraw();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	//----------------------------------------------------------
	protected void removePoint(int trace){
		try{
			// Same flow as addPoint, but the ensemble is filled by trace number instead of
			// coordinates.
			volume.fillEnsembleByTrace(ensemble,trace,true);
			
			recomputeResult(true);
			redraw();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	//----------------------------------------------------------
	protected void recomputeResult(boolean redraw){
		try{
			// Copying first lets the worker run on a fresh copy each time while the accumulated
			// picks are kept for the next run.
			ensemble.copyToOtherEnsemble(ensembleCopy);
			resultEnsemble=worker.work(ensembleCopy);
			
			// Sizes are re-read from the fields on every recompute, so edits take effect on the
			// next pick, parameter change or Enter.
			signalPanel.plotWidth=(float)Tools_Widget.extractDouble(widthField,
				64,16,2000);
			
			signalPanel.plotHeight=(float)Tools_Widget.extractDouble(heightField,
				8,8,2000);
			
			signalPanel.optionSelected=checkBox.isSelected();
			
			// Only the signal panel is updated here; the marker layer picks up the new result on
			// the next redraw.
			signalPanel.setEnsemble(resultEnsemble);
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	//==========================================================
	public void handleGenericObjectListener(Object source, Object obj){
		try{
			// A column change only recolours the points; the ensemble is left as it is.
			if(source == columnCombo){

				redraw();
			}
			else if(source == mouseHandler){

				if(volume.isStatusOk()){
					
					// Both numbers come from the same world position, which pointerSelector
					// tracks.
					int x=volume.getGeometry().getInlineAt(
						pointerSelector.worldX,
						pointerSelector.worldY);

					int y=volume.getGeometry().getCrosslineAt(
						pointerSelector.worldX,
						pointerSelector.worldY);

					String msg=String.format(labels[12],x,y);

					// The status text is set after the pick is processed.
					addPoint(x,y);
					statusLabel.setText(msg);
				}
				else{
					// When the volume status is not ok, the value under the cursor is used as a
					// trace number instead.
					int bin=volume.valueAt(
						pointerSelector.worldX,
						pointerSelector.worldY);
					
					String msg=String.format(labels[8],bin);

					removePoint(bin);
					statusLabel.setText(msg);
				}
			}
			else if(source == pointerSelector){
			}
			else if(source == worker){

				// Other worker notifications are ignored; this path recomputes without a redraw,
				// so the markers can lag behind the signal panel.
				if(worker.changeFlags.parametersChanged){
					recomputeResult(false);
				}
			}
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	//----------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e){
		try{
			// The option controls all go through the same recompute and return early; buttons are
			// checked only after.
			if(e.getSource() == checkBox ||
				e.getSource() == widthField ||
				e.getSource() == heightField){

				recomputeResult(true);
				
				return;
			}
			
			if(e.getSource() == reloadButton){

				reloadColumns();
			}
			else if(e.getSource() == redrawButton){

				redraw();
			}
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	//==========================================================
    private static final String[] labels;

    // Decodes the UI text table: segments of the first data string use key 51,
    // segments of the second data string use key 102.
    static{
		// Sixteen slots, all first set to empty, so any slot not written still holds an empty
		// string.
		String[] tempLabels=new String[16];
		java.util.Arrays.fill(tempLabels,"");
		int labelCount=0;
		String key="";
		int keyLength="".length();
		int shift=51;
		int octetLength=28;
		int charIndex=-1;
		boolean secondPass=false;

		while(!key.isEmpty()){
			// Pre-increment skips the length character in front of each segment; charIndex then
			// points at the segment's first character.
			String octet=key.substring(++charIndex,
				charIndex+octetLength);
			char[] encoded=octet.toCharArray();
			int encodedLen=encoded.length;

			for(int i=0;encodedLen > i;i++){
				// Each character is XORed with the current shift combined with a mask picked by
				// its position modulo seven, so the mask pattern repeats every seven characters.
				encoded[i]=(char)((int)encoded[i]^
					(shift^
					((i%7 == 5)? 0x13:
					(i%7 == 4)? 0x5D:
					(i%7 == 3)? 0x2E:
					(i%7 == 2)? 0x1B:
					(i%7 == 1)? 0x47:
					(i%7 == 0)? 0x4D:
					0x04)));
			}

			String labelText=(new String(encoded)).intern();

			tempLabels[labelCount++]=labelText;

			// After a segment, the character that follows gives the next segment's length, read as
			// its char code.
			if((charIndex+=octetLength) < keyLength){
				octetLength=key.charAt(charIndex);
				continue;
			}
			if(secondPass)
				break;

			// Switches to the second data string with a first segment length of 4; secondPass
			// makes the loop stop once that string is used up.
			key="";
			keyLength="".length();
			octetLength=4;
			charIndex=-1;
			shift=102;
			secondPass=true;
		}
		// Assigned only once the table is complete, so the field never points at a partly filled
		// array.
		labels=tempLabels;
    }

}
