/*
 * Generates synthetic trace ensembles from a table of parameters, acting as a source worker that
 * takes no input. prepareSource reads the parameters and builds two rows of sample points, offset
 * 25 units from each other. Each point gets a tapered speed, a slowness and a delay. Each
 * hasMoreEnsembles call then fills one shared ensemble for the next fine point, with a trace for
 * every coarse point inside the offset threshold, and nextEnsemble returns that ensemble.
 * editorWidget must run first, because it creates the amplitude fields whose count sets the number
 * of wavelets per trace. work only passes an ensemble through to the single output.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticWorker extends EnsembleWorker_Base
{
  /**
   * Both flags are set false by the constructor, which also marks the worker as a source.
   */
  protected boolean acceptsInput, requiresInput;
  /**
   * Table of 58 entries filled once by the static initializer; every name, parameter key, header
   * field name and label in the class is read from it by a fixed index.
   */
  private static final String[] strings;

  static
  {
    // the string table is stored scrambled and decoded once on class load
    String[] decoded = new String[58];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 4;
    int position = -1;
    int key = 108;
    boolean lastPart = false;
    while (!packed.isEmpty())
    {
      ++position;
      char[] chars = packed.substring(position, position+chunkLength).toCharArray();
      for (int k=0; k<chars.length; ++k)
      {
        int mask;
        switch (k%7)
        {
          case 0: mask=48; break;
          case 1: mask=84; break;
          case 2: mask=37; break;
          case 3: mask=79; break;
          case 4: mask=96; break;
          case 5: mask=50; break;
          default: mask=114; break;
        }
        chars[k] = (char)(chars[k]^(key^mask));
      }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position<packedLength)
      {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastPart) break;
      packed = "";
      packedLength = packed.length();
      chunkLength = 18;
      position = -1;
      key = 71;
      lastPart = true;
    }
    strings = decoded;
  }

  /**
   * Set only by work and null until then; outputValid and output report it for index 0.
   */
  protected Ensemble outputEnsemble=null;
  /**
   * One station along the line; index starts at 1000 in each row, slowness is 1000*dx/speed, and
   * timeDelay comes from the radius formula in prepareSource.
   */
  protected class SamplePoint
  {
    public int index;
    public double position; // position measure from the LEFT as zero
    public double speed;
    public double slowness;
    public double timeDelay;
  }
  /**
   * Coarse points sit at 0, 50, 100, and so on; fine points sit at 25, 75, and so on, so each fine
   * point lies midway between two coarse ones.
   */
  protected ArrayList<SamplePoint> coarseSamples = new ArrayList<SamplePoint>();
  protected ArrayList<SamplePoint> fineSamples = new ArrayList<SamplePoint>();
  /**
   * Index of the next fine point to turn into an ensemble; prepareSource resets it to zero and
   * hasMoreEnsembles advances it by one per call.
   */
  protected int sampleIndex=0;

  public SyntheticWorker()
  {
    try { name = strings[16]; category = strings[19]; description = strings[43]; acceptsInput=false; requiresInput=false; isSource=true; }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
  }

  @Override
  public String uniqueID() { return strings[51]; }

  /**
   * A single instance, cleared and refilled on every hasMoreEnsembles call, so a caller must
   * finish with the ensemble from nextEnsemble before asking for the next one.
   */
  protected Ensemble traceEnsemble=new Ensemble();

  /**
   * Stays null until editorWidget builds it; getParametersFromWidget treats null as "no fields
   * yet" and leaves the parameters unchanged.
   */
  protected LinearLayoutWidget  editorLayout=null;

  /**
   * Piecewise-linear profile that ramps from v1 to v2 over 5000..6000, holds v2 up to
   * 6000+locationTaper1, ramps back to v1 over the next 1000, and is v1 elsewhere; the 1000.0
   * start value is returned only if an exception is caught.
   */
  public double taperedValue(double position, double v1, double v2, double locationTaper1)
  {
    double returnValue=1000.0;
    try
    {
      double x1 = 5000.0; // taper zone start
      double x2 = 6000.0; // taper zone end
      double y1 = v1;
      double y2 = v2;
      double x3 = x2+locationTaper1; // second taper zone start
      double x4 = x3+1000.0; // second taper zone end
      double y3 = v2;
      double y4 = v1;


      // The zones are tested in this order, so a position that lies in two zones takes the first
      // match; with v1=1000, v2=1300 and position 5500 this gives 1000+500*300/1000=1150.
      if ((position>=x1)&&(position<=x2)) returnValue=y1+(position-x1)*(y2-y1)/(x2-x1);
      else if ((position>=x3)&&(position<=x4)) returnValue=y3+(position-x3)*(y4-y3)/(x4-x3);
      else if ((position>=x2)&&(position<=x3)) returnValue=y2;
      else returnValue=y1;
    }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
    return(returnValue);
  }

  public double computeSlowness(double v, double dx)
  {
    // With dx=50 and v=1000 this gives 50; a zero v yields an infinite double rather than an
    // exception.
    return(1000.0*dx/v);
  }


  /**
   * Rebuilds both sample rows from the current parameters and always reports true, even when an
   * exception was logged.
   */
  @Override
  public boolean prepareSource()
  {
    try
    {
      getParametersFromWidget();

      coarseSamples.clear();
      fineSamples.clear();
      sampleIndex = 0;

      double recordingDuration = parameters.double_get(strings[5], 20000.0);
      double dx = parameters.double_get(strings[45], 50.0);
      double vh = parameters.double_get(strings[46], 1300.0);
      double vl = parameters.double_get(strings[42], 1000.0);
      double locationTaper1 = parameters.double_get(strings[12], 8000.0);
      double rad = parameters.double_get(strings[37], 2000.0);

      // With vh=1300 the radius is at least 1500, so the default 2000 is kept; the adjusted value
      // is written back so later reads see it.
      rad = Math.max(rad, vh+200.0); // keep the radius above the velocity so the square root below stays real
      parameters.double_put(strings[37], rad);

      // With the default duration of 20000 this loop makes 401 coarse points, indexed 1000..1400.
      int index = 1000;
      double x = 0.0;
      while (x<=recordingDuration)
      {
        SamplePoint sp = new SamplePoint();
        sp.index=index;
        sp.position=x;
        sp.speed = taperedValue(x, vl, vh, locationTaper1);
        sp.slowness = computeSlowness(sp.speed, dx);
        // Example: dx=50, rad=2000 and speed=1000 give 50*sqrt(4e6-1e6)/(2000*1000), about 0.0433.
        sp.timeDelay = dx*Math.sqrt(rad*rad-sp.speed*sp.speed)/(rad*sp.speed);

        coarseSamples.add(sp);
        x+=50.0;
        ++index;
      }
      index = 1000;

      // Starting at 25 with the same step gives 400 fine points for a duration of 20000, indexed
      // 1000..1399.
      x = 25.0;
      while (x<=recordingDuration)
      {
        SamplePoint sp = new SamplePoint();
        sp.index=index;
        sp.position=x;
        sp.speed = taperedValue(x, vl, vh, locationTaper1);
        sp.slowness = computeSlowness(sp.speed, dx);
        sp.timeDelay = dx*Math.sqrt(rad*rad-sp.speed*sp.speed)/(rad*sp.speed);

        fineSamples.add(sp);
        x+=50.0;
        ++index;
      }
    }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
    return(true);
  }

  /**
   * Returns false once every fine point has been used, or after a logged exception; otherwise it
   * fills traceEnsemble for one fine point and advances sampleIndex.
   */
  @Override
  public boolean hasMoreEnsembles()
  {
    try
    {
      if (sampleIndex>=fineSamples.size()) return(false);
      // Prints a message once, when the midpoint of the fine row is reached.
      if (sampleIndex==fineSamples.size()/2)
      {
        System.out.println(strings[44]);
      }

      double offsetThreshold = parameters.double_get(strings[2], 3000.0);
      double maxOffset = parameters.double_get(strings[0], 3000.0);

      SamplePoint fine = fineSamples.get(sampleIndex);

      traceEnsemble.clearTraces(false);

      // The returned slot numbers are used below to write each trace's header values.
      int fineSampleTraceIndex = traceEnsemble.dictionary().addEntry(strings[48], strings[52], DataType.Int);
      int fineShotIndex = traceEnsemble.dictionary().addEntry(strings[50], strings[3], DataType.Int);
      int fineShotRecordPosition = traceEnsemble.dictionary().addEntry(strings[36], strings[11], DataType.Double);
      int fineShotRecordOffset = traceEnsemble.dictionary().addEntry(strings[36], strings[20], DataType.Double);
      int fineShotRecordSpan = traceEnsemble.dictionary().addEntry(strings[36], strings[4], DataType.Double);

      int coarseSampleTraceIndex = traceEnsemble.dictionary().addEntry(strings[14], strings[21], DataType.Int);
      int coarseShotRecordPosition = traceEnsemble.dictionary().addEntry(strings[24], strings[15], DataType.Double);
      int coarseShotRecordOffset = traceEnsemble.dictionary().addEntry(strings[24], strings[40], DataType.Double);
      int coarseShotRecordSpan = traceEnsemble.dictionary().addEntry(strings[24], strings[9], DataType.Double);


      // Both arrays are sized by amplitudeFields, so they depend on editorWidget having created
      // that array.
      double [] sigmaf = new double[amplitudeFields.length];
      double [] Af = new double[amplitudeFields.length];
      for (int i=0; i<amplitudeFields.length; ++i)
      {
        Af[i] = parameters.double_get(strings[53]+Integer.toString(i), 500+i*200);
        sigmaf[i] = parameters.double_get(strings[13]+Integer.toString(i), 2000+i*200);
      }


      float dt=4.0f; // milliseconds
      // With maxOffset 3000 and dt 4 this gives 750 samples per trace; the sample times run 0, 4,
      // 8 ms and so on.
      int ns = (int)(maxOffset/dt);
      float[] sampleBuffer = new float[ns];

      double vReference = parameters.double_get(strings[34], 2000.0);

      for (SamplePoint coarseSample : coarseSamples)
      {
        double absOffset = Math.abs(coarseSample.position-fine.position);
        // With a threshold of 3000, a fine point at 10025 pairs with coarse points 7050..13000,
        // which makes 120 traces.
        if (absOffset<=offsetThreshold)
        {
          EnsembleTrace trace = traceEnsemble.addTrace();
          trace.header().putInt(fineSampleTraceIndex, 1);
          trace.header().putInt(fineShotIndex, fine.index);
          trace.header().putDouble(fineShotRecordPosition, fine.position);
          trace.header().putDouble(fineShotRecordOffset, 0.0);
          trace.header().putDouble(fineShotRecordSpan, 1000.0);

          trace.header().putInt(coarseSampleTraceIndex, coarseSample.index);
          trace.header().putDouble(coarseShotRecordPosition, coarseSample.position);
          trace.header().putDouble(coarseShotRecordOffset, 0.0);
          trace.header().putDouble(coarseShotRecordSpan, 1000.0);

          for (int i=0; i<ns; ++i) sampleBuffer[i]=0.0f;
          for (int i=0; i<amplitudeFields.length; ++i)
          {
            // The arrival time is a hyperbola in offset: Af=500, offset 1000 and sigma 2000 give
            // sqrt(0.25+0.25), about 0.707. Adding 0.001*(50+50) for the two slownesses makes
            // about 0.807.
            double x = 0.001f*Af[i];
            double y = absOffset/sigmaf[i];
            double arrivalTime = Math.sqrt(x*x+y*y);
            arrivalTime += 0.001*(fine.slowness+coarseSample.slowness);

            for (int j=0; j<ns; ++j)
            {
              // Sample j sits at 0.001*j*dt seconds; taking the absolute distance makes the
              // wavelet symmetric about the arrival time.
              float t = (float)Math.abs(arrivalTime-0.001*j*dt);
              float ricker = (float)(Math.cos(t/0.007f)*Math.exp(-t/0.012f));
              // Uniform noise in [-0.25, 0.25] is added once per amplitude field, so each sample
              // accumulates that many noise terms.
              float noise = 0.5f*(0.5f-(float)(Math.random()));
              sampleBuffer[j] += ricker*3.0f+noise;
            }
          }

          // finally, add in direct wave and refraction
          double finalTime = fine.timeDelay + coarseSample.timeDelay;
          // The refracted path is the two station delays plus the offset over the reference speed:
          // 0.0433+0.0433+1000/2000 is about 0.587.
          finalTime += absOffset/vReference;

          double vdirect = 0.5*(coarseSample.speed+fine.speed);
          double directTime = absOffset/vdirect;

          // The earlier arrival wins; with a mean speed of 1000 the direct time is 1.0, so in the
          // example above the refraction time of about 0.587 is kept.
          finalTime = Math.min(directTime, finalTime);

          for (int i=0; i<ns; ++i)
          {
            float t = (float)Math.abs(finalTime-0.001*i*dt);
            float ricker = (float)(Math.cos(t/  0.007f)*Math.exp(-t/0.012f));
            sampleBuffer[i] += ricker*3.0f;
          }

          // The same buffer is reused for every trace and zeroed before it is filled.
          trace.data().insertArray(sampleBuffer, ns);
          trace.data().setSampleInterval(dt);
          trace.data().setFirstSampleCoord(0.0f);
        }
      }
      ++sampleIndex;
    }
    catch (Exception ex) { ExceptionMonitor.add(ex); return(false); }
    return(true);
  }

  @Override
  public double percentDone()
  {
    // The 0.01 keeps the division finite when the fine row is empty; with 400 points and index 200
    // the result is about 49.999.
    double returnValue=100.0*sampleIndex/(0.01+fineSamples.size());
    return(returnValue);
  }

  @Override
  public Ensemble nextEnsemble()
  {
    // Returns the shared instance that hasMoreEnsembles last filled, not a copy.
    return(traceEnsemble);
  }

  protected JTextField spacingField;
  protected JTextField velocityField;
  protected JTextField depthField;
  protected JTextField rangeField;
  protected JTextField radiusField;

  protected JTextField limitField;
  protected JTextField thresholdField;
  protected JTextField offsetField;

  protected JTextField [] amplitudeFields;
  protected JTextField [] frequencyFields;

  /**
   * Writes the values from all text fields into parameters, with three numbers passed per field;
   * it does nothing before editorWidget has built the layout.
   */
  @Override
  public void getParametersFromWidget()
  {
    try
    {
      if (editorLayout==null) return;
      for (int i=0; i<amplitudeFields.length; ++i)
      {
        parameters.double_put(strings[53]+Integer.toString(i), Tools_Widget.extractDouble(amplitudeFields[i], 500.0, 100.0, 3000.0));
        parameters.double_put(strings[35]+Integer.toString(i), Tools_Widget.extractDouble(frequencyFields[i], 2000.0, 500.0, 100000.0));
      }

      //----------------------------------------------------------------------------
      // dipping layer parameters
      //----------------------------------------------------------------------------
      parameters.double_put(strings[17], Tools_Widget.extractDouble(spacingField, 50.0, 10.0, 200.0));
      parameters.double_put(strings[32], Tools_Widget.extractDouble(velocityField, 1000.0, 800.0, 3000.0));
      parameters.double_put(strings[30], Tools_Widget.extractDouble(depthField, 1500.0, 1000.0, 4000.0));
      parameters.double_put(strings[47], Tools_Widget.extractDouble(rangeField, 8000.0, 2000.0, 20000.0));
      parameters.double_put(strings[37], Tools_Widget.extractDouble(radiusField, 2000.0, 4000.0, 5000.0));

      parameters.double_put(strings[8], Tools_Widget.extractDouble(limitField, 40000.0, 10000.0, 100000.0));
      parameters.double_put(strings[29], Tools_Widget.extractDouble(thresholdField, 3000.0, 500.0, 6000.0));
      parameters.double_put(strings[0], Tools_Widget.extractDouble(offsetField, 3000.0, 1000.0, 10000.0));

    }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
  }

  public void reloadEditorWidgetFromParams()
  {
  }

  @Override
  public boolean hasEditorWidget() { return(true); }

  /**
   * Builds the form on first call only and reuses it afterwards; any exception is logged and
   * rethrown rather than swallowed.
   */
  @Override
  public JComponent editorWidget() throws Exception
  {
    try
    {
      if (editorLayout==null)
      {
        editorLayout = LinearLayoutWidget.vert(3,null);
        spacingField=new JTextField(strings[25]); // coarse station spacing
        velocityField=new JTextField(strings[22]); // upper velocity
        depthField=new JTextField(strings[26]); // lower velocity
        rangeField=new JTextField(strings[10]); // taper location
        radiusField=new JTextField(strings[55]); // dipping layer radius
        limitField=new JTextField(strings[41]); // coarse limit
        thresholdField=new JTextField(strings[27]); // coarse/fine offset threshold
        offsetField=new JTextField(strings[23]); // max offset

        // Five rows in each array; this length sets how many wavelets each trace in
        // hasMoreEnsembles sums.
        amplitudeFields = new JTextField[5];
        frequencyFields = new JTextField[5];

        GridLayoutWidget gl = editorLayout.createGridLayoutWidget(3,strings[56], 0);
        int count=0;
        gl.addSimple(count++,new JLabel(strings[33]), limitField);
        gl.addSimple(count++,new JLabel(strings[57]),spacingField);
        gl.addSimple(count++,new JLabel(strings[54]),velocityField);
        gl.addSimple(count++,new JLabel(strings[31]),depthField);
        gl.addSimple(count++,new JLabel(strings[18]),rangeField);
        gl.addSimple(count++,new JLabel(strings[6]),radiusField);
        gl.addSimple(count++,new JLabel(strings[1]),thresholdField);
        gl.addSimple(count++,new JLabel(strings[28]),offsetField);

        gl = editorLayout.createGridLayoutWidget(3,strings[7], 0);
        for (int i=0; i<amplitudeFields.length; ++i)
        {
          // Initial amplitudes are 500, 1000, 1500, 2000 and 2500; initial frequencies are 2000,
          // 2200, 2400, 2600 and 2800.
          amplitudeFields[i] = new JTextField(Integer.toString(500+i*500));
          frequencyFields[i] = new JTextField(Integer.toString(2000+i*200));
          gl.addSimple(i,new JLabel(strings[49]),amplitudeFields[i],frequencyFields[i]);
        }
        editorLayout.addStretch(10);
        // Writes the initial field values into parameters so that prepareSource sees them even if
        // the user edits nothing.
        getParametersFromWidget(); // default parameters
      }
    }
    catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    return(editorLayout);
  }

  /**
   * Passes the incoming ensemble straight through to output 0; on an exception it marks the worker
   * invalid and keeps the message.
   */
  protected void work(Ensemble rawEnsemble) throws Exception
  {
    try
    {
      outputEnsemble = rawEnsemble;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      valid=false;
      errorMessage=ex.getMessage();
    }
  }

  public int outputCount() { return(1); }
  /**
   * Only index 0 exists, and it is valid only after work has stored a non-null ensemble.
   */
  public boolean outputValid(int index) throws Exception { if (index!=0) return(false); return(outputEnsemble!=null); }
  public String outputName(int index) throws Exception { if (index==0) return(strings[38]); return(strings[39]); }
  @Override
  public Ensemble output(int index) throws Exception { if (index==0) return(outputEnsemble); return(null); }
}
