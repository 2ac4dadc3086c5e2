package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.TableColumnSelector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class EnsembleStackWorker extends EnsembleWorker_Base 
									implements IParameterWidgetListener,
                                      ActionListener,
                                      ItemListener, GenericObjectListener.Listener
  {
  protected boolean allowsParallelizing, isVersion1;
  protected String columnTypeName, m_columnName, m_matchString;
 

  FrequencySpikeWorker  qualityControl = new FrequencySpikeWorker(); 
  protected ArrayRenormalization           renormalization = new ArrayRenormalization(); 
 
  //this only used during work but will keep so it does not have to be constantly allocated
  protected ArrayList <TraceStackState>     traceStates = new ArrayList<>();
  
  //output data
  protected Ensemble                    outputEnsemble = null ; 
  protected float[]                     stackedData = null ; 
  
 

  //widgets
  protected JTabbedPane                      editorLayout ;
  protected JTextField                       windowWidthField ;
  protected JTextField                       maxLagField ;
  protected JCheckBox                        shiftCorrectionBox   ;
  protected JComboBox <String>               windowSizeCombo ; 

  //parameters
  protected JCheckBox                        noiseNormalizeBox ; 
  protected JTextField                       noiseFractionField ; 
  protected JTextField                       noiseWindowField ; 
  protected JCheckBox                        headerCorrectionBox ; 

  //stacking parameters, window and lag are loaded from the parameter tree in work()
  protected float  sampleStep = 4 ;
  protected float  windowHalfWidth = 200 ;	//+/-
  protected float  maxLag   = 60 ; 			//+/-
  protected boolean applyLagCorrection = false ;

  
   
  //buffers
  protected  float[]        workBuffer = new float[20];



  public EnsembleStackWorker()
    {
	super();
	try{
		isVersion1 			= true ;
    	m_matchString 		= s[34];   
    	m_columnName 		= s[23];	
    	columnTypeName 		= s[31];
    	allowsParallelizing = true ;  
	    }
    catch ( Exception ex ) { ExceptionMonitor.add(ex); }
    }
  @Override
  public String uniqueID (  ) 
  	{
      return s[14];
	} 
  

  public void handleGenericObjectListener ( Object object,Object message_data   ) 
  {	
    try {  broadcast(this, s[41]); } 
    catch ( Exception ex ) {              ExceptionMonitor.add(ex) ;}
  }

 
  
  
  public void handleParameterWidgetChanged(Object object)
    {
    try
    	{ 
    	saveParameters(true);
    	}
    catch(Exception ex) { ExceptionMonitor.add(ex) ; }
    }


    
 
  @Override
  public void getParametersFromWidget(  )
    {
    try
      {
      if ( editorLayout == null ) return ;
      saveParameters(false);
      } 
    catch ( Exception ex ) {              ExceptionMonitor.add(ex) ;}
  }
  
  @Override
  public boolean hasEditorWidget (  )                   
    { return true ; } 
  
  @Override
  public JComponent editorWidget (  ) throws Exception 
    {
    try
      {
      if ( editorLayout == null )
        {
        editorLayout = new JTabbedPane();
       
        RefractionContext context = RefractionContext.getInstance();
        context.refresh();
    		
        LinearLayoutWidget  tabLayout = LinearLayoutWidget.vert(0,null);
        TableColumnSelector tes = new TableColumnSelector(s[32], 0, parameters, this, s[40], s[45], s[29],s[16] ) ; 
        tabLayout.addComponent(tes, 0 );
        
        tes = new TableColumnSelector(s[18], 0, parameters, this, s[58], s[48], s[36],s[2] ) ; 
        tabLayout.addComponent(tes, 0 );

        LinearLayoutWidget  section = tabLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,s[52]  , 0);

        
          {
          //initial selection from the stored stack size
          int m = parameters.int_get(s[49],3);
          m = m/2 ; 
          m=m-1; 
          
          windowSizeCombo = new JComboBox <String> ();
          for ( int n = 1 ; n< 11 ; n++ )
          {
        	   try{
        		   String label = String.format(s[37], 1+2*n,n);
        		   windowSizeCombo.addItem( label );
        		   }
              catch (Exception ex){ throw passException(ex); }
        		  }
          windowSizeCombo.setSelectedIndex(m);
          windowSizeCombo.addItemListener(this);
        section.addComponent(windowSizeCombo, 0 );
        }

        tabLayout.addStretch(10);
        editorLayout.addTab(s[8], tabLayout);
        tabLayout = LinearLayoutWidget.vert(0,null);
        section = tabLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,s[50]  , 0);
        
          {
          double frac = parameters.double_get(s[10], 0.03);
          frac = Math.max(0.01, frac);
          frac = Math.min(1, frac);
          noiseFractionField = new JTextField( Double.toString(frac) );
          noiseFractionField.addActionListener(this);
          
          int wlen = parameters.int_get(s[20], 20);
          wlen = Math.max(5, wlen);
          wlen = Math.min(500, wlen);
          noiseWindowField = new JTextField( Integer.toString(wlen) );
          noiseWindowField.addActionListener(this);
          
          noiseNormalizeBox   =  new JCheckBox( s[6]  )    ;
          noiseNormalizeBox.addActionListener(this);
          noiseNormalizeBox.setSelected( parameters.bool_get(s[9], false ));
          section.addComponent(noiseNormalizeBox, 0 );
          
          section.createGapLabel(10);
          section.addComponent(  new JLabel(s[22]) , 0 );
          section.addComponent( noiseWindowField, 0 );
          
          section.createGapLabel(10);
          section.addComponent(  new JLabel(s[46]) , 0 );
          section.addComponent(  noiseFractionField, 0 );
          }      
        
        section  = tabLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, s[21] , 0);
        {
          headerCorrectionBox   =  new JCheckBox( s[24] )    ;
          headerCorrectionBox.addActionListener(this);
          headerCorrectionBox.setSelected( parameters.bool_get(s[7], false ));
          section.addComponent(headerCorrectionBox, 0 );
          }
        
        tabLayout.addStretch(10);
        editorLayout.addTab(s[9], tabLayout);
        
        
        
        //stacking
          {
          double maxlag = parameters.double_get(s[57], 60);
          double wline = parameters.double_get(s[35], 300);

          
          maxLagField = new JTextField(Double.toString(maxlag));
          maxLagField.addActionListener(this);  
          
          windowWidthField = new JTextField(Double.toString(wline));
          windowWidthField.addActionListener(this);

          tabLayout = LinearLayoutWidget.vert(0,null);
          JLabel b = new JLabel( s[51]);
          b.setForeground(Color.red);
          b.setBorder(  BorderFactory.createRaisedBevelBorder() );
          tabLayout.addComponent(  b , 0 );
          
          shiftCorrectionBox = new JCheckBox( s[42]);
          shiftCorrectionBox.addActionListener(this);
          shiftCorrectionBox.setSelected( parameters.bool_get(s[11], false ));
          tabLayout.addComponent(  shiftCorrectionBox , 0 );
          
          GridLayoutWidget grid =tabLayout.createGridLayoutWidget(3, 0);
          
          grid.addSimple(0, new JLabel( s[54] ), windowWidthField);
          grid.addSimple(1, new JLabel( s[17] ), maxLagField);

          tabLayout.addStretch(10);
          editorLayout.addTab(s[43], tabLayout);
          }
      
        Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);

        }
      
      return editorLayout;
      }
    catch ( Exception ex )
      {
      ExceptionMonitor.add(ex) ;
      throw ex;
      }
    }
  
  
  
  protected void saveParameters(boolean sendMsg) 
  {
	try{
		int n = 3 + 2*windowSizeCombo.getSelectedIndex();
		parameters.int_put( s[3], n  );
		boolean noiseNormalize = noiseNormalizeBox.isSelected();
		parameters.bool_put(s[9], noiseNormalize);
		double frac = Tools_Widget.extractDouble(noiseFractionField, 0.03, 0.01, 1);
		parameters.double_put(s[10], frac);
		int wlen = Tools_Widget.extractInteger(noiseWindowField, 20, 10, 1000);
		parameters.int_put(s[20], wlen);

		boolean useHeaderCorrection = headerCorrectionBox.isSelected();
		parameters.bool_put(s[7], useHeaderCorrection);

		double wline = Tools_Widget.extractDouble(windowWidthField, 300, 50, 500);
		parameters.double_put(s[33], wline);
		double shiftlim = Tools_Widget.extractDouble(maxLagField, 50, 20, 500);

		try {
			parameters.double_put(s[15], shiftlim);
			parameters.bool_put(s[30], shiftCorrectionBox.isSelected());
			if (sendMsg) broadcast(this,s[39]);
		} catch (Exception ex) {
			throw passException (ex);}

	} catch (Exception ex) {ExceptionMonitor.add(ex);}
  }

  
  @Override
  public String getColumnName()
  {
    try { 
      String x = parameters.string_get(s[4], "");
      return s[5] + x; 
    } 
    catch( Exception ex ) 
    {  ExceptionMonitor.add(ex);  }

    return "";
  }
  
  @Override
  public void itemStateChanged ( ItemEvent e)
  {
    try{
    	saveParameters(true);
    	}
    catch ( Exception ex ) { ExceptionMonitor.add(ex) ; } 
  }
  
  @Override
  public void actionPerformed( ActionEvent e)
  {
    try{
      saveParameters(true);
      }
    catch ( Exception ex ) { ExceptionMonitor.add(ex) ; } 
  }
  
  
  public void reloadEditorWidgetFromParams() {}
  
    
  

  //returns the lag with the largest cross-correlation of the two traces
  protected float computeLag(TraceStackState a, TraceStackState b )
    {
	int mmm = mode;
    float maxCor=0;
    float bestLag = 0 ; 
    try { 
      if ( !a.interpolator.inputValid() ) return 0 ; 
      if ( !b.interpolator.inputValid() ) return 0 ; 
      
      for ( float delta = -maxLag ;  delta <= maxLag ; delta+=1 )
        {
        float ts = 0 ; 
        float t = -windowHalfWidth ;
        if(mmm==0)for ( ; t < windowHalfWidth ; t+=4 )
          {
          float ta = a.interpolator.interpolate(t);
          float tb = b.interpolator.interpolate(t+delta);
          ts += ta*tb;
          }
        
        if ( ts > maxCor ) { maxCor=ts ; bestLag=delta; }
        }
      
      return bestLag;
 
      }
    catch ( Exception ex ) { ExceptionMonitor.add(ex) ; }
    
    return 0 ; 
    }
  

  protected void initTraceStates(Ensemble p)
    {
    try {
      for (int ii = 0 ; ii < p.traceCount() ; ii ++ )
        {
        p.trace(ii);
        TraceStackState cs = traceStates.get(ii) ; 
        }  
      }
    catch ( Exception ex ) { ExceptionMonitor.add(ex) ; }
    }
  
  
  protected void prepareTraces(Ensemble p)
    {
	int mmm = mode;
    try {
      boolean hcorr = parameters.bool_get(s[26], false);
      int tracehindex = -9999  ;
      if ( hcorr)
        {
        qualityControl.performWork(p);
        tracehindex = p.dictionary().getEntryIndex(s[44], s[13]) ;
        }
      
      boolean norm = parameters.bool_get(s[0], false);
      double  nfrac = parameters.double_get(s[38], 0.03);
      nfrac = Math.max(0.01, nfrac);
      nfrac = Math.min(1, nfrac);
      int wlen = parameters.int_get(s[1], 20);
      wlen = Math.max(5, wlen);
      wlen = Math.min(500, wlen);
      
      int outlen = 1 + 2*(int)(windowHalfWidth/sampleStep); 
      
      while ( traceStates.size() < p.traceCount() ) 
        try {
          traceStates.add(new TraceStackState( ) ) ;
        } catch ( Exception ex ) { throw passException (ex); }
      
      for (int k =0 ; k < p.traceCount() ; k ++ )
        {
        EnsembleTrace t = p.trace(k);
        TraceStackState cs = traceStates.get(k); 
        
        FloatArrayWrapper data = t.data();
        try { 
          cs.ready = false ;
          cs.sampleInterval = data.getSampleInterval();
          cs.firstSampleCoord = data.getFirstSampleCoord_WithShifts() ;
          
          cs.noiseLevel = 1 ;
          cs.noiseWeight = 1 ;
          cs.sampleWeight = 1 ;
          cs.gain = 1 ;
          
          if ( cs.interpolated == null ) { try { cs.interpolated = new float[outlen]; } catch ( Exception ex ) { throw passException (ex); }}
          if ( cs.interpolated.length != outlen) cs.interpolated = new float[outlen];

          if ( data.length()  > 10 && t.traceOkay() )
            {
            cs.ready = true;
            //need float array
            if ( this.workBuffer.length <= data.length() ) this.workBuffer = new float[ 100 + data.length() ] ; 
            data.copyToArray( this.workBuffer ); 
          
            cs.noiseLevel = 100 *  renormalization.computeNoiseLevel(this.workBuffer, wlen);
            cs.noiseWeight = 100 / ((float)nfrac + cs.noiseLevel);
            
            if ( hcorr)
              {
              float m = t.header().getFloat(tracehindex) ;  
              cs.sampleWeight = 1 / (0.0001f + m*m) ; 
              cs.gain *= cs.sampleWeight ; 
              }
            
            if ( norm)
              {
              cs.gain *= cs.noiseWeight ; 
              }
            
            if(mmm==0){ for (  int c1 = 0 ; c1 < this.workBuffer.length ; c1++ ) this.workBuffer[c1]*= cs.gain; }
            cs.interpolator.prepareInput(workBuffer, cs.firstSampleCoord, cs.sampleInterval);
            
            if(mmm==0) for ( int c1 = 0 ; c1 < outlen ; c1++ )
              {
              float t1 = -windowHalfWidth + c1*sampleStep;
              cs.interpolated[c1] = cs.interpolator.interpolate(t1);
              }
            }

        } catch ( Exception ex ) { throw passException (ex); }
        }

      }
    catch ( Exception ex ) 
    { ExceptionMonitor.add(ex) ;   }
    
    }



  protected void stackTraces(Ensemble p)
    {
	int mmm = mode;
    try {
      
      //stack size
      int stackradius = parameters.int_get(s[3], 3);
      stackradius = (stackradius)/2 ; 
      stackradius = Math.max(1, stackradius);
      stackradius = Math.min(10, stackradius);

      float[] buffer=   new float[10] ;
      for (int k =0 ; k < p.traceCount() ; k ++ )
        {
        TraceStackState cs = this.traceStates.get(k); 
        EnsembleTrace t = p.trace(k);
        FloatArrayWrapper data = t.data();
        try {  
          if ( !cs.interpolator.inputValid() || data.length()  <= 10) continue ; 
          if ( buffer.length != data.length() ) buffer = new float[data.length()];
          for (int c1 = 0 ; c1 < buffer.length ; c1++ ) buffer[c1] = 0 ;
          
          float leftsample   = data.getFirstSampleCoord_WithShifts();
          float sinterval    = data.getSampleInterval();
          int   stackfold    = 0;          
          
          for ( int c2 = k - stackradius ; c2 <= k + stackradius ; c2++ )
            {
            if(mmm==0){
	            if ( c2 >= 0 && c2 < p.traceCount() )
	            	{
	            TraceStackState cs2 = traceStates.get(c2);
                if ( cs2.ready && cs2.interpolator.inputValid() )
                  {
                  ++stackfold ; 
                  float deltashift = 0 ;
                  //since this is done on the fly and traces not cached
                  if (  this.applyLagCorrection ) deltashift = computeLag(cs,cs2);

                  float c1s = leftsample  ;
                  for (int c1 = 0 ; c1 < buffer.length ; c1++,c1s+=sinterval )
                    {
                    float amp = cs2.interpolator.interpolate(c1s + deltashift);
                    buffer[c1] += amp;
                    }
                  
                  }
	            	}
            }
            }
          
          if ( stackfold > 1 )
            {
            float sf = 1.0f / stackfold ; 
            if(mmm==0) for ( int c1 = 0 ; c1 < buffer.length ; c1++ ) buffer[c1]*= sf ; 
            data.insertArray(buffer, buffer.length);
            }


          } catch ( Exception ex ) { throw passException (ex); }
        }

      }
    catch ( Exception ex ) 
    { ExceptionMonitor.add(ex) ;  } 
    }
   
 
  
  
  protected void work(Ensemble p) throws Exception  
    {
	int mmm = mode;
    try
    	{
    	outputEnsemble = p ;  //input and outputs identical

    	parameters.int_get(s[3],3);
    	applyLagCorrection = parameters.bool_get(s[30], false);
    	windowHalfWidth = (float)parameters.double_get(s[33], 300);
    	maxLag   = (float)parameters.double_get(s[15], 50);
    	String sortKey  = parameters.string_get(s[28], s[36]);
    	String sortDir  = parameters.string_get(s[47], s[19]);
    	String groupKey = parameters.string_get(s[56], s[36]);
    	String groupColumnType = parameters.string_get(s[53], s[25]);

    	EnsembleGroupManager g = new EnsembleGroupManager();
    	g.setParentEnsemble(outputEnsemble  );
    	g.prepareGroupsBasedOnInteger( groupKey, groupColumnType  );
    	if(mmm==0)for ( int ii = 0 ; ii < g.groups.size() ; ii++ )
        {
        Ensemble en = g.groups.get(ii).ensemble ;
        en.sortInt(0, sortKey, sortDir, s[36], s[55] );
        
        if ( en.traceCount() >= 5 )
          {
          prepareTraces(en);
          stackTraces(en);
          }

        }
    
    	} // end try
    catch (Exception ex)
    	{
    	ExceptionMonitor.add(ex) ;
    	valid = false ;
    	errorMessage = ex.getMessage();
    	} 
    }
  
  public int outputCount(  ) 
    {  return 1; } 
  
  public boolean outputValid ( int i ) throws Exception 
    { 
    try { 
      if ( i != 0 ) return false; 
      return outputEnsemble != null ; 
      }
    catch (Exception ex ) { throw passException (ex);}
    }
  
  public String outputName( int i ) throws Exception 
    { 
    try { if ( i != 0 ) return s[12];  return s[27];} catch (Exception ex ) { throw passException (ex);}
    }

  @Override
  public Ensemble output(int i ) throws Exception 
    {
    try { if ( i != 0 ) return null;  return outputEnsemble ; } catch (Exception ex ) { throw passException (ex);}
    }

  
  protected class TraceStackState
    {
    public boolean                    ready ;
    public float                      sampleInterval ; 
    public float                      firstSampleCoord ; 
    public float noiseLevel, noiseWeight, sampleWeight, gain ; 

    
    
    public CubicTraceInterpolator     interpolator ;
    public float[]                    interpolated ;
    
    protected TraceStackState()
      {
      int mmm = mode();
      ready = false ;

      sampleWeight   = 1 ;
      gain           = 1 ; 
      
      interpolator = new CubicTraceInterpolator() ;
      if ( mmm != 0 ) RefractionContext.setFlags(new int[5]);
      }
    }
  
  
  private static int mode;

private static final String[] s;
static {
    String[] table = new String[59];
    java.util.Arrays.fill(table, "");
    int index = 0;
    String packed = "";
    int length = "".length();
    setMode(0);
    char chunkLength = '\u0005';
    int pos = -1;
    if (packed.isEmpty()) { s = table; } else
    outer:
    while (true) {
        int key = 13;
        pos++;
        String chunk = packed.substring(pos, pos + chunkLength);
        int stage = -1;
        while (true) {
            int currentStage = stage;
            char[] chars = chunk.toCharArray();
            int count = chars.length;
            int keyValue = key;
            int n = 0;
            while (true) {
                if (count <= n) {
                    String decoded = new String(chars).intern();
                    switch (currentStage) {
                        case 0:
                            table[index++] = decoded;
                            if ((pos += chunkLength) < length) {
                                chunkLength = packed.charAt(pos);
                                break;
                            }
                            s = table;
                            break outer;
                        default:
                            table[index++] = decoded;
                            if ((pos += chunkLength) < length) {
                                chunkLength = packed.charAt(pos);
                                continue outer;
                            }
                            packed = "";
                            length = "".length();
                            chunkLength = '\b';
                            pos = -1;
                            break;
                    }
                    key = 28;
                    pos++;
                    chunk = packed.substring(pos, pos + chunkLength);
                    stage = 0;
                    break;
                }
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (keyValue ^ mask));
                n++;
            }
        }
    }
}

public static void setMode(final int value) {
    mode = value;
}

public static int mode() {
    return mode;
}

public static int inverseMode() {
    if (mode() == 0) {
        return 122;
    }
    return 0;
}

private static Exception passException(Exception ex) {
    return ex;
}

}
