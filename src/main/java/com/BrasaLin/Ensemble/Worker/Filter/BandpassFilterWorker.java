package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.KernelSmoother;
import com.BrasaLin.Math.Filter.TrapezoidFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BandpassFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
   protected boolean previewEnabled;
   protected KernelSmoother lowFilter = new KernelSmoother();
   protected TrapezoidFilter filterDesigner = new TrapezoidFilter();
   protected Ensemble outputEnsemble = null;
   protected float[] traceBuffer = null;
   protected LinearLayoutWidget editorLayout;
   protected JTextField corner1Field;
   protected JTextField corner2Field;
   protected JTextField corner3Field;
   protected JTextField corner4Field;
   protected JTextField sampleCountField;

   private static final String[] stringTable;

   public BandpassFilterWorker() {
      try {
         this.category = stringTable[1];
         this.name = stringTable[8];
         this.description = stringTable[16];
         this.lowFilter.setFilter(this.filterDesigner);
         this.previewEnabled = true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public String uniqueID() {
      return stringTable[11];
   }

   public void handleParameterWidgetChanged(Object sender) {
      try {
         this.applyParameters(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         this.applyParameters(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void applyParameters(boolean notify) {
      try {
         if (this.editorLayout == null) {
            return;
         }

         float c1 = (float) Tools_Widget.extractDouble(this.corner1Field, 5.0, 0.0, 100.0);
         float c2 = (float) Tools_Widget.extractDouble(this.corner2Field, 10.0, c1, 120.0);
         float c3 = (float) Tools_Widget.extractDouble(this.corner3Field, 35.0, c2, 140.0);
         float c4 = (float) Tools_Widget.extractDouble(this.corner4Field, 45.0, c3, 200.0);
         parameters.double_put(stringTable[14], c1);
         parameters.double_put(stringTable[12], c2);
         parameters.double_put(stringTable[9], c3);
         parameters.double_put(stringTable[0], c4);
         int sc = Tools_Widget.extractInteger(this.sampleCountField, 21, 11, 121);
         parameters.int_put(stringTable[13], sc);
         if (notify) {
            this.broadcast(this, stringTable[19]);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void getParametersFromWidget() {
      try {
         if (this.editorLayout == null) {
            return;
         }

         this.applyParameters(false);
      } catch (Exception ex) {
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
         if (this.editorLayout == null) {
            this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            GridLayoutWidget pp = this.editorLayout.createGridLayoutWidget(3, 0);
            int row = 0;
            int n = parameters.int_get(stringTable[13], 21);
            float c1 = (float) parameters.double_get(stringTable[14], 5.0);
            float c2 = (float) parameters.double_get(stringTable[12], 10.0);
            float c3 = (float) parameters.double_get(stringTable[9], 35.0);
            float c4 = (float) parameters.double_get(stringTable[0], 45.0);
            this.sampleCountField = new JTextField(Integer.toString(n));
            this.corner1Field = new JTextField(Float.toString(c1));
            this.corner2Field = new JTextField(Float.toString(c2));
            this.corner3Field = new JTextField(Float.toString(c3));
            this.corner4Field = new JTextField(Float.toString(c4));
            this.sampleCountField.addActionListener(this);
            this.corner1Field.addActionListener(this);
            this.corner2Field.addActionListener(this);
            this.corner3Field.addActionListener(this);
            this.corner4Field.addActionListener(this);
            pp.addSimple(row++, new JLabel(stringTable[2]), this.sampleCountField);
            pp.addSimple(row++, new JLabel(stringTable[21]), this.corner1Field);
            pp.addSimple(row++, new JLabel(stringTable[15]), this.corner2Field);
            pp.addSimple(row++, new JLabel(stringTable[4]), this.corner3Field);
            pp.addSimple(row++, new JLabel(stringTable[17]), this.corner4Field);
            this.editorLayout.addStretch(10);
         }

         return this.editorLayout;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   protected void work(Ensemble e) throws Exception {

      try {
         this.outputEnsemble = e;
         int windowSamples = parameters.int_get(stringTable[20], 21);
         float corner1 = (float) parameters.double_get(stringTable[10], 5.0);
         float corner2 = (float) parameters.double_get(stringTable[3], 10.0);
         float corner3 = (float) parameters.double_get(stringTable[18], 35.0);
         float corner4 = (float) parameters.double_get(stringTable[6], 45.0);
         this.filterDesigner.setCorners(corner1, corner2, corner3, corner4);
         this.lowFilter.setWindowSize(windowSamples);

         for(int ii = 0; ii < e.traceCount(); ++ii) {
            EnsembleTrace et = e.trace(ii);

            if (!et.hasData()) {
               continue;
            }

            FloatArrayWrapper fa = et.data();

            if (this.traceBuffer == null) {
               this.traceBuffer = new float[fa.length()];
            }

            if (this.traceBuffer.length != fa.length()) {
               this.traceBuffer = new float[fa.length()];
            }

            fa.copyToArray(this.traceBuffer);
            this.lowFilter.setCutoff(fa.getSampleInterval());
            this.lowFilter.convolve(this.traceBuffer, this.traceBuffer.length);
            fa.insertArray(this.traceBuffer, this.traceBuffer.length);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         this.valid = false;
         this.errorMessage = ex.getMessage();
      }
   }

   public int outputCount() {
      return 1;
   }

   public boolean outputValid(int n) throws Exception {
      if (n != 0) {
         return false;
      }

      return this.outputEnsemble != null;
   }

   public String outputName(int n) throws Exception {
      if (n == 0) {
         return stringTable[5];
      }

      return stringTable[7];
   }

   @Override
   public Ensemble output(int n) throws Exception {
      if (n == 0) {
         return this.outputEnsemble;
      }

      return null;
   }

   public void reloadEditorWidgetFromParams() {
   }

   // Decodes the string table: XOR-masked chunks, each later chunk prefixed by its length,
   // stored in two encoded blocks with their own seeds.
   static {
      String[] table = new String[22];
      java.util.Arrays.fill(table, "");
      int tableIndex = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      char chunkSize = '\u0007';
      int pos = -1;
      int seed = 10;
      boolean secondPart = false;

      while (!encoded.isEmpty()) {
         ++pos;
         char[] chars = encoded.substring(pos, pos + chunkSize).toCharArray();

         for (int i = 0; chars.length > i; ++i) {
            chars[i] ^= (char)(seed ^ (i % 7 != 0
                  ? (i % 7 != 1 ? (i % 7 != 2 ? (i % 7 != 3 ? (i % 7 != 4 ? (i % 7 != 5 ? 48 : 108) : 35) : 106) : 88) : 52)
                  : 68));
         }

         table[tableIndex++] = (new String(chars)).intern();
         pos += chunkSize;
         if (pos < encodedLength) {
            chunkSize = encoded.charAt(pos);
            continue;
         }

         if (secondPart) {
            break;
         }

         encoded = "";
         encodedLength = encoded.length();
         chunkSize = '\u0006';
         pos = -1;
         seed = 17;
         secondPart = true;
      }

      stringTable = table;
   }
}
