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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SyntheticWorker2 extends EnsembleWorker_Base implements ActionListener, DocumentListener {
 protected boolean hidden, locked;
 protected Ensemble outputEnsemble=null; 
 protected boolean dirty=true; 
 protected ArrayList<DelayTable> delayTables=new ArrayList<DelayTable>(); 
 protected LinearLayoutWidget widget=null; 
 protected ArrayList<JTextField> velocityFields; 
 protected ArrayList<JTextField> thicknessFields; 
 protected JTextField offsetField; 
 protected final static int LAYER_COUNT=10; 
 protected MathHelper mathHelper=new MathHelper(); 

 protected class DelayTable
 {
  public double [] offsets,delays; 
  public int count; 
  public DelayTable(int layercount,double [] v,double [] thickness) 
  {
   try
   {
    int count=500; 
    offsets=new double [count]; 
    delays=new double [count]; 
    double maxang=1.4922565104551517; 
    for (int i=0;i<count;i++)
    {
     double ang=maxang*i/(count-1); 
     double delay=0,offset=0; 
     double hrp = Math.sin(ang)/v[layercount]; 
     for (int j=layercount;j>=0;j--) 
     { 
      double vx = hrp*v[j];        
      double tx = Math.asin(vx); 
      double dx = thickness[j]*Math.tan(tx); 
      double px = Math.sqrt(dx*dx + thickness[j]*thickness[j]); 
      delay += 2 * px / v[j]; 
      offset += 2 * dx; 
     } 
     offsets[i]=offset; 
     delays[i]=delay; 
    }
   }
   catch (Exception ex) { ex.printStackTrace(); }
  }
  public double lookup(double offset) 
  {
   try
   {
    for (int i=1;i<delays.length;i++) 
     if (offset < offsets[i]) 
     {
      double a=(delays[i]-delays[i-1])/(offsets[i]-offsets[i-1]); 
      double b=delays[i]-a*offsets[i]; 
      return a*offset + b; 
     }
    return delays[delays.length-1]; 
   }
   catch (Exception ex) { ex.printStackTrace(); return delays[0]; }
  }
 }
 protected void rebuild_op() 
 {
  try
  {
   dirty=false;  
   delayTables.clear(); 
   double [] v=new double [LAYER_COUNT]; 
   double [] thickness=new double [LAYER_COUNT]; 
   for (int i=0;i<LAYER_COUNT;i++) 
   {
    v[i]=parameters.double_get(""+Integer.toString(i),5000+500*i); 
    thickness[i]=parameters.double_get(""+Integer.toString(i),1000); 
   }
   for (int i=0;i<LAYER_COUNT;i++)
    delayTables.add(new DelayTable(i,v,thickness));  
  }
  catch (Exception ex) { ex.printStackTrace(); }
 }
 public SyntheticWorker2() 
 {
  try
  {
   dirty=true;
   name=STRINGS[4];
   category=STRINGS[11];
   description=STRINGS[8];
   enabled=true;
   locked=false;
   hidden=false;
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); }
 } 
 public String uniqueID() {return STRINGS[9];} 
 public void actionPerformed(ActionEvent e)  
 {
  try { getParametersFromWidget(true); }  
  catch (Exception ex) { ExceptionMonitor.add(ex); } 
 }

 @Override
 public void insertUpdate(DocumentEvent e) {getParametersFromWidget(false);  dirty = true; }
 @Override
 public void removeUpdate(DocumentEvent e) {getParametersFromWidget(false);  dirty = true; }
 @Override
 public void changedUpdate(DocumentEvent e) {getParametersFromWidget(false);  dirty = true; }

 public void getParametersFromWidget() 
 {
  try 
  { getParametersFromWidget(false); }  
  catch (Exception ex) { ExceptionMonitor.add(ex); } 
 }
 public void getParametersFromWidget(boolean fire_event)  
 {
  try
  {
   if (widget==null) return; 
   parameters.double_put(STRINGS[12],
                Tools_Widget.extractDouble(offsetField,3000.0,1000.0,6000.0)); 
   double prev=500;  
   for (int i=0;i<LAYER_COUNT;i++)
   {
    double v =Tools_Widget.extractDouble(velocityFields.get(i),prev+100,prev+10,prev+5000);
    double thickness =Tools_Widget.extractDouble(thicknessFields.get(i), 200,100,  5000);
    parameters.double_put(""+Integer.toString(i),v); 
    parameters.double_put(""+Integer.toString(i),thickness);
    prev=v;  
   }
   if (fire_event) broadcast(this,STRINGS[10]); 
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); }
 } 
 public boolean hasEditorWidget()  {return true;} 
 public JComponent editorWidget() throws Exception 
 {
  try
  {
   if (widget==null) 
   {
    int heightsize=0; 
    widget=LinearLayoutWidget.vert(3,null);

     double offset = parameters.double_get(STRINGS[12], 3000.0); 
     offsetField=new JTextField(Double.toString(offset));
     offsetField.addActionListener(this);
     widget.addHorzPair(new JLabel(STRINGS[13]),heightsize,offsetField,10);

     velocityFields=new ArrayList<JTextField>();
     thicknessFields=new ArrayList<JTextField>();

     for (int i=0;i<LAYER_COUNT;i++)
     {
      double v  =parameters.double_get(""+Integer.toString(i),5000+500*i);
      double thickness  =parameters.double_get(""+Integer.toString(i),1000);
      velocityFields.add(new JTextField(Double.toString(v)));
      thicknessFields.add(new JTextField(Double.toString(thickness)));
     } 

     GridLayoutWidget grid = widget.createGridLayoutWidget(0, null, 0); 
     int c = 0; 
     grid.addSimple(c++,new JLabel(STRINGS[3]),new JLabel(STRINGS[5])); 

     for (int i=0;i<LAYER_COUNT;i++)
     {
      velocityFields.get(i).addActionListener            (this);
      thicknessFields.get(i).addActionListener            (this); 
      velocityFields.get(i).getDocument().addDocumentListener(this); 
      thicknessFields.get(i).getDocument().addDocumentListener(this); 
      grid.addSimple(c++,velocityFields.get(i),thicknessFields.get(i)); 
     }

    widget.addStretch(10);
    Tools_FontChanger.changeSizeOfFont(widget,-2,null,true); 
    getParametersFromWidget();  
   }
   return widget;
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
 } 
 protected void work(Ensemble in) throws Exception
 {
  try 
  {
   this.outputEnsemble = in; 
   if (dirty) rebuild_op(); 

   if (in.traceCount()<1) return;  
   getParametersFromWidget(false); 

   double range = parameters.double_get(STRINGS[2], 3000.0);  
   double dt = 4.0; 
   int count=(int) (0.5+range/dt);  


   float [] data = new float[count]; 

   Random random=new Random(); 

   int i_source_time = in.dictionary().getEntryIndex(STRINGS[0], STRINGS[1]); 
   int i_offset      = in.dictionary().getEntryIndex(STRINGS[15], STRINGS[7]); 

   for (int j=0;j<in.traceCount();j++)
   {
    for (int i = 0 ; i < count ; i++)
     data[i] = 0.4f * (0.5f - (float) random.nextDouble()); 


    EnsembleTrace t = in.trace(j); 
    double truetime  = t.header().getDouble(i_source_time); 
    t.header().getDouble(i_offset); 


    for (int i = 0 ; i < this.delayTables.size() ; i++)
    {
     DelayTable dt_local = delayTables.get(i); 

     double etime = dt_local.lookup(truetime); 
     for (int d = 0 ; d < count ; d++)
     {
      float t_local = (float)Math.abs(etime - d*0.001*dt); 
      float amplitude  = (float)( Math.cos(t_local/0.007f) * Math.exp(0 - t_local/0.012f)); 
      data[d] += 5.0f * amplitude; 
     }
    } 


    t.data().insertArray(data, count); 
    t.data().setSampleInterval((float)dt); 
    t.data().setFirstSampleCoord((float)0.0); 
   }
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); valid=false; errorMessage=ex.getMessage(); } 
 } 

 public int outputCount() 
 {
  return 1; 
 }

 public boolean outputValid(int i) throws Exception
 {
  switch (i) 
  { 
   case 0 : 
    if (outputEnsemble == null) 
      return false; 
    return true;  
   default : 
    return false; 
  }
 }

 public String outputName(int i) throws Exception
 {
  switch (i) 
  { 
   case 0 : return STRINGS[14]; 
   default: return STRINGS[6];  
  }
 }

 @Override
 public Ensemble output(int i) throws Exception
 {
  switch (i) 
  {
   case 0 : return outputEnsemble; 
   default : return null;  
  }
 }

 public void reloadEditorWidgetFromParams() {}

  public static void setCurrentTag(String t) {
    currentTag = t;
  }

  public static String getCurrentTag() {
    return currentTag;
  }

  private static String currentTag;

  private static final String[] STRINGS;
  static {
    // decodes the packed string table in two passes, each with its own mask
    String[] decoded = new String[16];
    java.util.Arrays.fill(decoded, "");
    int index = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0005';
    int pos = -1;
    int mask = 67;
    boolean lastPass = false;
    setCurrentTag("");
    while (!packed.isEmpty()) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int key;
        switch (k % 7) {
        case 0:
          key = 127;
          break;
        case 1:
          key = 92;
          break;
        case 2:
          key = 89;
          break;
        case 3:
          key = 71;
          break;
        case 4:
          key = 2;
          break;
        case 5:
          key = 21;
          break;
        default:
          key = 17;
          break;
        }
        chars[k] = (char) (chars[k] ^ (mask ^ key));
      }
      decoded[index++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastPass) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0007';
      pos = -1;
      mask = 119;
      lastPass = true;
    }
    STRINGS = decoded;
  }

}
