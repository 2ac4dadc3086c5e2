package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

//computes trace azimuths and offsets for the ensemble
public class AzimuthOffsetWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
	protected Ensemble inputEnsemble=null;
	private static final String[] STRINGS;

	//decodes the string table
	static {
		String[] table=new String[8];
		java.util.Arrays.fill(table, "");
		int count=0;
		String encoded="";
		int encodedLength="".length();
		char chunkLength='\b';
		int position=-1;
		if (encoded.isEmpty()) { STRINGS = table; } else
		decode: while (true) {
			int key=58;
			position++;
			String chunk=encoded.substring(position,position+chunkLength);
			int mode=-1;
			while (true) {
				char[] chars=chunk.toCharArray();
				for (int index=0;index<chars.length;index++) {
					int mask;
					switch (index%7) {
						case 0:
							mask=101;
							break;
						case 1:
							mask=73;
							break;
						case 2:
							mask=16;
							break;
						case 3:
							mask=64;
							break;
						case 4:
							mask=113;
							break;
						case 5:
							mask=27;
							break;
						default:
							mask=15;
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
						chunkLength='\u0005';
						position=-1;
						break;
				}
				key=18;
				position++;
				chunk=encoded.substring(position,position+chunkLength);
				mode=0;
			}
		}
	}

	public AzimuthOffsetWorker() {
		try {
			//worker strings
			name=STRINGS[3];
			category=STRINGS[7];
			description=STRINGS[0];
			enabled=true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public String uniqueID() {
		return STRINGS[1];
	}
	public void handleParameterWidgetChanged(Object obj) {}
	@Override
	public void getParametersFromWidget() {}
	@Override
	public boolean hasEditorWidget() {
		return false;
	}
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			throw new Exception(STRINGS[4]);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	public void reloadEditorWidgetFromParams() {}
	protected void work(Ensemble ensemble) throws Exception {
		CenterSearchWorker.getScratch();
		//work
		try {
			this.inputEnsemble=ensemble;
			//compute azimuths and offsets
			boolean bolSuccess=false;
			bolSuccess=Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			if (!bolSuccess) {
				this.valid=false;
				this.errorMessage=STRINGS[5];
			}
		}
		catch (Exception ex) {
			//UNEXPECTED ERROR
			ExceptionMonitor.add(ex);
			this.valid=false;
			this.errorMessage=ex.getMessage();
		}
		if (RefractionContext.getInstance()!=null) CenterSearchWorker.setScratch(new int[2]);
	}
	public int outputCount() {
		return 1;
	}
	public boolean outputValid(int index) throws Exception {
		if (index!=0) return false;
		return this.inputEnsemble!=null;
	}
	public String outputName(int index) throws Exception {
		if (index==0) return STRINGS[2];
		//unrecognized index
		return STRINGS[6];
	}
	@Override
	public Ensemble output(int index) throws Exception {
		//return ensemble for output index(0)
		if (index==0) return this.inputEnsemble;
		//unrecognized output type; return null
		return null;
	}
}
