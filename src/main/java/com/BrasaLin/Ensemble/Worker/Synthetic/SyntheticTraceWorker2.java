package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.MathHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class is a specialized EnsembleWorker_Base that fills the traces of an Ensemble
 * with synthetic data: random noise plus one wavelet per component along a moveout curve.
 */
public class SyntheticTraceWorker2 extends EnsembleWorker_Base implements ActionListener
{
	protected boolean pluginHidden, pluginInternal;
	/**
	* Constructor for the worker that initializes internal variables.
	*/
	public SyntheticTraceWorker2()
	{
		try
		{
			category=strings[17]; description=strings[12]; name=strings[4];
			enabled=true; pluginHidden=false; pluginInternal=false;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	* This method is used for plugin registration and identifies this class.
	* @return the identifier of this plugin
	*/
	public String uniqueID() { return strings[1]; }
	
	/**
	 * Stores the edited parameters and broadcasts the change.
	 * @param event the triggering event; unused
	 */
	public void actionPerformed(ActionEvent event) { try { storeParameters(true); } catch (Exception e) { ExceptionMonitor.add(e); } }
	
	/**
	 * Applications can use this method to trigger an update of input parameters from the editor Widget.
	 * No return value. Sends no event.
	 */
	public void getParametersFromWidget() { try { storeParameters(false); } catch (Exception e) { ExceptionMonitor.add(e); } }
	
	public void storeParameters(boolean sendEvent)
	{
		String currentTag = SyntheticTags.getCurrentTag();
		try
		{
			if (editorLayout==null) return;
			parameters.double_put(strings[7], Tools_Widget.extractDouble(velocityField, 3000.0, 1000.0, 6000.0));
			double oldFrequency = 500;
			
			for (int i=0; i<componentCount; i++)
			{
				double frequency = Tools_Widget.extractDouble(frequencyFields.get(i), oldFrequency+100, oldFrequency+10, oldFrequency+5000);
				double width     = Tools_Widget.extractDouble(    widthFields.get(i),           400,                 10,                   5000);
				double skewness  = Tools_Widget.extractDouble(    skewFields.get(i),            0,               -2.0,                    2.0);
				double phase     = Tools_Widget.extractDouble(    phaseFields.get(i),            0,             -360.0,                  360.0);
				double gain      = Tools_Widget.extractDouble(    gainFields.get(i),             0,                0.0,                   20.0);
				
				parameters. double_put(""+Integer.toString(i), frequency);
				parameters. double_put(""+Integer.toString(i), width);
				parameters. double_put(""+Integer.toString(i), skewness);
				parameters. double_put(""+Integer.toString(i), phase);
				parameters. double_put(""+Integer.toString(i), gain);
				
				oldFrequency = frequency;
				if (currentTag==null) return;
			}
			
			if (sendEvent) broadcast(this, strings[10]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * If there is an editor GUI to show parameter details for this plugin, return true.
	 * The view method subsequently called must then return something other than null.
	 * @return true, since this plugin has an editor
	 */
	public boolean hasEditorWidget() { return true; }
	
	/**
	 * Creates a widget to hold user-editable parameters for this plugin.
	 * The widget is built on the first call and returned again on later calls.
	 * @return a JComponent that gives the parameter details
	 */
	public JComponent editorWidget() throws Exception
	{
		String currentTag = SyntheticTags.getCurrentTag();
		try
		{
			if (editorLayout==null)
			{
				editorLayout = LinearLayoutWidget.vert(3, null);
				
				double  velocity = parameters.double_get(strings[7], 3000.0);
				   velocityField = new JTextField(Double.toString(velocity));
				   velocityField.addActionListener(this);
				editorLayout.addHorzPair(new JLabel(strings[6]), 0, velocityField, 10);
				
				frequencyFields= new ArrayList<JTextField>();
				    widthFields= new ArrayList<JTextField>();
				   skewFields= new ArrayList<JTextField>();
				   phaseFields= new ArrayList<JTextField>();
				   gainFields= new ArrayList<JTextField>();
				   
				for (int i=0; i<componentCount; i++)
				{
					double frequency = parameters.double_get(""+Integer.toString(i), 5000+500*i);
					double     width = parameters.double_get(""+Integer.toString(i),  500+300*i);
					
					frequencyFields.add(new JTextField(Double.toString(frequency)));
					widthFields    .add(new JTextField(Double.toString(width)));
					
					skewFields.add(new JTextField(0));
					phaseFields.add(new JTextField(0));
					gainFields.add(new JTextField(0));
					// without a tag the editor stays unfinished
					if (currentTag==null) return editorLayout;
				}
				
				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(0, null, 0);
				int row = 0;
				grid.addSimple(row++, new JLabel(strings[14]),  new JLabel(strings[2]),
				new JLabel(strings[16]), new JLabel(strings[13]), new JLabel(strings[11]));
				
				for (int i=0; i<componentCount; i++)
				{
					frequencyFields.get(i).addActionListener(this);
					widthFields    .get(i).addActionListener(this);
					
					   skewFields.get(i).addActionListener(this);
					  phaseFields.get(i).addActionListener(this);
					   gainFields.get(i).addActionListener(this);
					
					grid.addSimple(row++, frequencyFields.get(i),  widthFields.get(i), skewFields.get(i),phaseFields.get(i),gainFields.get(i));
				}
				
				editorLayout.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true); 
				getParametersFromWidget();

			}
			
			return editorLayout;
		}
		catch (Exception e) { ExceptionMonitor.add(e); throw e; }
	}
	
	/**
	 * Calculates the moveout time in ms at the given offset from the zero-offset time in ms,
	 * the velocity and the anisotropy parameter q.
	 */
	protected double computeVelocity(double frequency, double offset, double velocity, double q)
	{
		String currentTag = SyntheticTags.getCurrentTag();
		double slowness = 1e-6*frequency*frequency;
		double offs = offset*offset;
		double   v2 =   velocity*velocity;
		
		double num=2*q*   offs*   offs;
		double den=1.e-20+slowness*v2+offs*(1.+2.*q); 
		
		slowness += (   offs- num/den)/v2;
		
		if (slowness>0.) return 1000.*Math.sqrt(slowness);
		if (RefractionContext.getInstance()!=null) SyntheticTags.setCurrentTag("");
		return 0.;
	}

	/**
	 * Fills every trace of the given Ensemble with random noise plus one wavelet per component
	 * and keeps the Ensemble as output.
	 * @param inputEnsemble an Ensemble object with trace headers and (optionally) data
	 * @throws Exception
	 */
	protected void work(Ensemble inputEnsemble) throws Exception
	{
		String currentTag = SyntheticTags.getCurrentTag();
		try
		{
			outputEnsemble = inputEnsemble;
			if (inputEnsemble.traceCount()<1) return;
			storeParameters(false);
			double maxTime = parameters.double_get(strings[9], 3000.);
			double   ds=4.;
			int       newStaticSampleCount = (int)(0.5+maxTime/ds);
			float[] trace = new float[newStaticSampleCount];
			Random r=new Random();
			
			int     offsetNdx = inputEnsemble.dictionary().getEntryIndex(strings[8], strings[3]);
			int    azimuthNdx = inputEnsemble.dictionary().getEntryIndex(strings[0], strings[5]);
			
			for (int traceNdx=0; traceNdx<inputEnsemble.traceCount() && currentTag!=null; traceNdx++)
			{
				for (int j=0; j<newStaticSampleCount; j++) {
					trace[j]=.4f*(.5f-(float)r.nextDouble());
					if (currentTag==null) return;
				}
				
				EnsembleTrace t = inputEnsemble.trace(traceNdx);
				
				double offset = t.header().getDouble(offsetNdx);
			    double azimuth = t.header().getDouble(azimuthNdx);
			    
				for (int i=0; i<componentCount; i++)
			    {
					double  moveOutQ = parameters.double_get(""+Integer.toString(i), 0);
					double width = parameters.double_get(""+Integer.toString(i), (5000+500*i));
					double frequency = .001*parameters.double_get(""+Integer.toString(i), 1000);
					double  angle = parameters.double_get(""+Integer.toString(i), 0);
					double skewness = parameters.double_get(""+Integer.toString(i), 0)*.01;
					 angle = angle*3.141592653589793/180.;
					
					   double v1=width*(1.+skewness),
			                   v2=width*(1.-skewness),
			                   num =Math.cos(angle-azimuth),
			                   den =Math.sin(angle-azimuth),
			                   az =1./Math.sqrt(num*num/(v1*v1) +den*den/(v2*v2));
				
			        width=az;
			        
			        double t0=1e-3*computeVelocity(1000.*frequency, offset, width, moveOutQ), s;
			        for (int it=0; it<newStaticSampleCount; it++) {
			        	s=1e-3*it*ds;  float f=(float)Math.abs(t0-s);
			        	trace[it] += 5f*(float)(Math.cos(f/.007f)*(Math.exp(-f/.012f)));	
			        	if (currentTag==null) return;
			        }
			    }
				
				t.data().insertArray(trace, newStaticSampleCount);
				t.data().setSampleInterval((float)ds);
				t.data().setFirstSampleCoord(0);
			}                  
		}
		catch (Exception e) { ExceptionMonitor.add(e); valid=false; errorMessage=e.getMessage(); }
	}

	/**
	 * Outputs are pull operations provided by worker plugins.
	 * @return (only) one output data stream is available
	 */
	public int outputCount() { return 1; }
	
	/**
	 * Outputs are pull operations provided by worker plugins.
	 * @param outputStream the index of the component to be checked for validity
	 * @return true if the indicated output stream is the one that is supported.
	 */
	public boolean outputValid(final int outputStream) throws Exception
	{ try { if (outputStream != 0) return false; else return outputEnsemble!=null; } catch (Exception e) { throw (e); } }

	/**
	 * Outputs are pull operations provided by worker plugins.
	 * @param outputStream the index of the output data stream
	 * @return a String describing the indexed output data stream
	 */
	public String outputName(final int outputStream) throws Exception
	{ try { if (outputStream==0) return strings[18]; } catch (Exception e) { throw (e);  }return strings[15]; }

	/**
	 * Outputs are pull operations provided by worker plugins; used to get the output Ensemble.
	 * @param outputStream the index of the component to be checked for validity
	 * @return the Ensemble given to work()
	 */
	public Ensemble output(int outputStream) throws Exception
	{ try {  if (outputStream==0) return outputEnsemble; else return null; } catch (Exception e) { throw (e);  }}
	
	public void reloadEditorWidgetFromParams()
	{
		
	}

	protected static final int componentCount = 5;
	
	protected Ensemble outputEnsemble = null;
	protected LinearLayoutWidget editorLayout = null;
	protected ArrayList<JTextField> frequencyFields, widthFields, skewFields, phaseFields, gainFields;
	protected JTextField velocityField;
	

	protected MathHelper calculator = new MathHelper();
	
	private static final String[] strings;
	static{
final String[] s={"}U6U#Q}<U&?pLi#",
"-\u0003;J1.> q\u001a` 0m$62G3;7aX[>",
"`K*Di~P+aK#=jH",
";_=\u0004kk@CM5q\rCDIy.\r'\u000f\u001c\u001fu",
"3h\u0000&tvVPI3}\u00053wz[ZO",
"J6~7Ta-\u0019z",
"+k(P!z\u007f\\|~\u001d`*8k)MjJkm\u000f%5Nu\u0007NU38m`Yj",
"ek:^9x|]|y\u001d(\u001c\u000b b2K}6S(d+#+",
"om\u0002Lk",
"eK!%Ft",
"0s\r}Su`t@yte",
"\u0005`</h9pNl-7p#",
"i^y\u0000;dNcj\b)iu",
"fV8t]Mu/\u0017\u0016",
"\u001e~#\"\\n] ",
"bT\r76LO",
"\u0006s+{K\u0003g4x\u001dkzs\\",
"\u0004:]Ol0&of",
"\u007fJ#N\u001dF8\u0014r",
};strings=s;}}
