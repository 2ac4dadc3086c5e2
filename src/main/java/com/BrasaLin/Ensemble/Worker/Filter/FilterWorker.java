package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.FilterStage;
import com.BrasaLin.Math.Filter.KernelSmoother;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener {
	protected KernelSmoother chainedFilter=new KernelSmoother();
	protected FilterStage filterStage=new FilterStage();
	protected Ensemble inputEnsemble=null;
	protected float[] sampleBuffer=null;
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget primarySlider;
	protected SliderWidget secondarySlider;
	protected JTextField sampleCountField;
	private static final String[] STRINGS;

	//decodes the string table
	static {
		String[] table=new String[16];
		java.util.Arrays.fill(table, "");
		int count=0;
		String encoded="";
		int encodedLength="".length();
		char chunkLength='\u0006';
		int position=-1;
		if (encoded.isEmpty()) { STRINGS = table; } else
		decode: while (true) {
			int key=65;
			position++;
			String chunk=encoded.substring(position,position+chunkLength);
			int mode=-1;
			while (true) {
				char[] chars=chunk.toCharArray();
				for (int index=0;index<chars.length;index++) {
					int mask;
					switch (index%7) {
						case 0:
							mask=69;
							break;
						case 1:
							mask=107;
							break;
						case 2:
							mask=78;
							break;
						case 3:
							mask=57;
							break;
						case 4:
							mask=33;
							break;
						case 5:
							mask=57;
							break;
						default:
							mask=22;
							break;
					}
					chars[index]=(char) (chars[index]^(key^mask));
				}
				String decoded=new String(chars).intern();
				switch (mode) {
					case 0:
						table[count++]=decoded;
						if ((position+=chunkLength)<encodedLength) {
							chunkLength=encoded.charAt(position);
							break;
						}
						STRINGS=table;
						break decode;
					default:
						table[count++]=decoded;
						if ((position+=chunkLength)<encodedLength) {
							chunkLength=encoded.charAt(position);
							continue decode;
						}
						encoded="";
						encodedLength="".length();
						chunkLength='\f';
						position=-1;
						break;
				}
				key=49;
				position++;
				chunk=encoded.substring(position,position+chunkLength);
				mode=0;
			}
		}
	}

	public FilterWorker() {
		try {
			//worker strings
			name=STRINGS[4];
			category=STRINGS[14];
			description=STRINGS[0];
			chainedFilter.setFilter(filterStage);
			enabled=true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public String uniqueID() {
		return STRINGS[6];
	}
	public void handleParameterWidgetChanged(Object obj) {
		try {
			//save to pod
			this.storeParameters(true);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			//save to pod values from widget
			if (e.getSource()==this.sampleCountField) this.storeParameters(true);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected void storeParameters(boolean bolNotify) {
		try {
			//get integer value
			int intWindowSamples=Tools_Widget.extractInteger(this.sampleCountField,41,11,121);
			//save to pod
			parameters.int_put(STRINGS[10], intWindowSamples);
			parameters.double_put(STRINGS[1], this.primarySlider.getDoubleValue());
			parameters.double_put(STRINGS[12], this.secondarySlider.getDoubleValue());
			//notify change
			if (bolNotify) this.broadcast(this, STRINGS[11]);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void getParametersFromWidget() {
		try {
			if (this.editorLayout==null) return;
			this.storeParameters(false);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public boolean hasEditorWidget() {
		return true;
	}
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (this.editorLayout==null) {
				//create linear layout widget
				this.editorLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				//add cutoff slider widget
				double dblCutoffValue=this.parameters.double_get(STRINGS[1], 60.0);
				this.primarySlider=new SliderWidget(this,null,STRINGS[13],0,dblCutoffValue,1.0,120.0);
				this.primarySlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(this.primarySlider,-1,null,true);
				this.editorLayout.addComponent(this.primarySlider,0);
				//add secondary value slider widget
				double dblSecondaryValue=this.parameters.double_get(STRINGS[12], 2.0);
				this.secondarySlider=new SliderWidget(this,null,STRINGS[3],0,dblSecondaryValue,1.0,20.0);
				this.secondarySlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(this.secondarySlider,-1,null,true);
				this.editorLayout.addComponent(this.secondarySlider,0);
				//create a grid layout widget
				GridLayoutWidget grid=this.editorLayout.createGridLayoutWidget(3,0);
				//add sample count field
				int intSampleCount=this.parameters.int_get(STRINGS[10], 41);
				this.sampleCountField=new JTextField(Integer.toString(intSampleCount));
				this.sampleCountField.addActionListener(this);
				grid.addSimple(0,new JLabel(STRINGS[15]),this.sampleCountField);
				//add stretch to hide blank space
				this.editorLayout.addStretch(10);
			}
			return this.editorLayout;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	public void reloadEditorWidgetFromParams() {}
	protected void work(Ensemble ensemble) throws Exception {
		//work
		try {
			this.inputEnsemble=ensemble;
			int intSampleCount=this.parameters.int_get(STRINGS[8],41);
			double dblCutoffHz=this.parameters.double_get(STRINGS[5],60.0);
			double dblSecondaryValue=this.parameters.double_get(STRINGS[2],2.0);
			//update filter settings
			this.filterStage.setCutoffHz((float) dblCutoffHz);
			this.filterStage.setSecondaryValue((float) dblSecondaryValue);
			this.chainedFilter.setWindowSize(intSampleCount);
			//perform work on this ensemble and each of its traces
			for (int intTrace=0;intTrace<ensemble.traceCount();intTrace++) {
				EnsembleTrace trace=ensemble.trace(intTrace);
				//skip trace if no data
				if (!trace.hasData()) continue;
				//get data wrapper
				FloatArrayWrapper wrapper=trace.data();
				//allocate buffer if needed
				if (this.sampleBuffer==null) this.sampleBuffer=new float[wrapper.length()];
				//resize buffer if needed
				if (this.sampleBuffer.length!=wrapper.length()) this.sampleBuffer=new float[wrapper.length()];
				//extract array
				wrapper.copyToArray(this.sampleBuffer);
				//update filter settings
				this.chainedFilter.setCutoff(wrapper.getSampleInterval());
				//filter samples
				this.chainedFilter.convolve(this.sampleBuffer,this.sampleBuffer.length);
				//store filtered buffer data into trace
				wrapper.insertArray(this.sampleBuffer,this.sampleBuffer.length);
			}
		}
		catch (Exception ex) {
			//UNEXPECTED ERROR
			ExceptionMonitor.add(ex);
			this.valid=false;
			this.errorMessage=ex.getMessage();
		}
	}
	public int outputCount() {
		return 1;
	}
	public boolean outputValid(int index) throws Exception {
		if (index!=0) return false;
		return this.inputEnsemble!=null;
	}
	public String outputName(int index) throws Exception {
		if (index==0) return STRINGS[9];
		//unrecognized index
		return STRINGS[7];
	}
	@Override
	public Ensemble output(int index) throws Exception {
		//return ensemble for output index(0)
		if (index==0) return this.inputEnsemble;
		//unrecognized output type; return null
		return null;
	}
}
