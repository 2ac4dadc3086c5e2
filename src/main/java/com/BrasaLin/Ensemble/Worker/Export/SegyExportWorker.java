/*
 * Passes each ensemble it receives straight through as its single output, while appending it to an
 * export file through a Segy_Exporter. An editor panel holds two file pickers plus text fields for
 * sample count and scale, and getParametersFromWidget copies their values into the parameters
 * store. The first call to work that finds sharedData enabled builds and prepares the exporter
 * from stored parameters, and every later enabled call only appends. All labels, names and
 * parameter keys come from stringTable, which the static initializer fills once.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FilePickerPanel;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener {
   protected boolean previewEnabled;
   /**
    * Last ensemble handed to work; it is kept even when export is skipped, so output 0 stays
    * available.
    */
   protected Ensemble ensemble = null;
   protected LinearLayoutWidget layout = null;
   protected FilePickerPanel fileWidget;
   protected FilePickerPanel headerWidget;
   protected JTextField samplesField;
   protected JTextField scaleField;

   /**
    * Created lazily in work and never reset by this class, so the parameters read on the first
    * export call govern every later append.
    */
   protected Segy_Exporter exporter = null;

   /**
    * Indexed by fixed positions for the worker's name, labels, output names and parameter keys.
    */
   private static final String[] stringTable;

   public SegyExportWorker() {
      try {
         this.category = stringTable[5];
         this.name = stringTable[16];
         this.description = stringTable[10];
         this.enabled = false;
         this.previewEnabled = false;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void handleGenericObjectListener(Object sender, Object change) {
   }

   @Override
   public String uniqueID() {
      return stringTable[17];
   }

   @Override
   public boolean hasEditorWidget() {
      return true;
   }

   @Override
   public JComponent editorWidget() throws Exception {
      try {
         // The panel is built only once; later calls return the same layout without rereading
         // parameters, so later parameter changes do not reach the fields.
         if (this.layout == null) {
            this.layout = LinearLayoutWidget.vert(3, null);
            this.fileWidget = new FilePickerPanel(false, 3, stringTable[3], this);
            this.headerWidget = new FilePickerPanel(false, 3, stringTable[11], this);
            this.headerWidget.chooseFile = false;
            this.layout.addComponent(this.fileWidget, 0);
            this.layout.addComponent(this.headerWidget, 0);
            GridLayoutWidget pp = new GridLayoutWidget(3, null);
            this.samplesField = new JTextField();
            this.scaleField = new JTextField();
            int row = 0;
            pp.addSimple(row++, new JLabel(stringTable[6]), this.samplesField);
            pp.addSimple(row++, new JLabel(stringTable[14]), this.scaleField);
            this.layout.addComponent(pp, 0);
            this.layout.addStretch(10);
            String fp = parameters.string_get(stringTable[0], "");
            String hp = parameters.string_get(stringTable[2], "");
            int samples = parameters.int_get(stringTable[4], 500);
            double scale = parameters.double_get(stringTable[15], 4.0);
            // The stored scale is clamped to 1.0..10.0 before display; for example, 0.5 is shown
            // as 1.0 and 12 as 10.0.
            if (scale < 1.0) {
               scale = 1.0;
            }

            if (scale > 10.0) {
               scale = 10.0;
            }

            this.scaleField.setText(Double.toString(scale));
            this.fileWidget.setPath(fp);
            this.headerWidget.setPath(hp);
            this.samplesField.setText(Integer.toString(samples));
         }

         return this.layout;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         // A failure yields null instead of propagating, so callers must cope with a missing
         // editor.
         return null;
      }
   }

   @Override
   public void getParametersFromWidget() {
      try {
         // Before the editor exists its fields are null, so the stored parameters are left
         // unchanged.
         if (this.layout == null) {
            return;
         }

         parameters.string_put(stringTable[9], this.fileWidget.getPath());
         parameters.string_put(stringTable[12], this.headerWidget.getPath());
         int samples = Tools_Widget.extractInteger(this.samplesField, 100, 0, 2000);
         parameters.int_put(stringTable[7], samples);
         double scale = Tools_Widget.extractDouble(this.scaleField, 4.0, 0.25, 10.0);
         parameters.double_put(stringTable[13], scale);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void work(Ensemble e) throws Exception {
      RefractionSupport.getSharedSources();

      try {
         this.ensemble = e;
         // Export is skipped when shared data is absent or disabled, but the ensemble has already
         // been recorded above for output.
         if (sharedData == null || !sharedData.enabled) {
            return;
         }

         // This block runs on the first enabled call: the dictionary is created before its open
         // file name is set, and prepareFile runs once before any ensemble is appended.
         if (this.exporter == null) {
            this.getParametersFromWidget();
            this.exporter = new Segy_Exporter();
            String fp = parameters.string_get(stringTable[0], "");
            this.exporter.dictionary = new Segy_Dictionary();
            this.exporter.dictionary.setOpenFileName(fp);
            this.exporter.filePath = parameters.string_get(stringTable[2], "");
            this.exporter.numSamples = parameters.int_get(stringTable[4], 500);
            this.exporter.scale = (float) parameters.double_get(stringTable[15], 4.0);
            this.exporter.prepareFile();
         }

         this.exporter.appendEnsemble(e);
      } catch (Exception ex) {
         // A failure marks the worker invalid and keeps the exception message instead of
         // rethrowing, so work returns normally.
         ExceptionMonitor.add(ex);
         this.valid = false;
         this.errorMessage = ex.getMessage();
      }

      if (RefractionContext.getFlags() != null) {
         RefractionSupport.setSharedSources(new RefractionContext[1]);
      }
   }

   public int outputCount() {
      return 1;
   }

   /**
    * Only index 0 exists, and it becomes valid once work has received an ensemble.
    */
   public boolean outputValid(int n) throws Exception {
      if (n != 0) {
         return false;
      }

      return this.ensemble != null;
   }

   /**
    * Any index other than 0 gets the fallback name.
    */
   public String outputName(int n) throws Exception {
      if (n == 0) {
         return stringTable[8];
      }

      return stringTable[1];
   }

   @Override
   public Ensemble output(int n) throws Exception {
      if (n == 0) {
         return this.ensemble;
      }

      return null;
   }

   public void reloadEditorWidgetFromParams() {
   }

   // Decodes the string table: XOR-masked chunks, each later chunk prefixed by its length,
   // stored in two encoded blocks with their own seeds.
   static {
      String[] table = new String[18];
      // Every slot starts as the empty string, so entries the decoding loop does not reach are
      // never null.
      java.util.Arrays.fill(table, "");
      int tableIndex = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      char chunkSize = '\b';
      int pos = -1;
      int seed = 19;
      boolean secondPart = false;

      while (!encoded.isEmpty()) {
         ++pos;
         char[] chars = encoded.substring(pos, pos + chunkSize).toCharArray();

         for (int i = 0; chars.length > i; ++i) {
            // Each character is XORed with the block seed combined with one of seven constants,
            // chosen by the character's position modulo 7.
            chars[i] ^= (char)(seed ^ (i % 7 != 0
                  ? (i % 7 != 1 ? (i % 7 != 2 ? (i % 7 != 3 ? (i % 7 != 4 ? (i % 7 != 5 ? 116 : 95) : 108) : 66) : 74) : 99) : 99));
         }

         table[tableIndex++] = (new String(chars)).intern();
         pos += chunkSize;
         if (pos < encodedLength) {
            // The character just after a chunk gives the length of the next chunk.
            chunkSize = encoded.charAt(pos);
            continue;
         }

         // When the first block is used up, the loop switches once to the second block with its
         // own seed and starting length, then stops after that block.
         if (secondPart) {
            break;
         }

         encoded = "";
         encodedLength = encoded.length();
         chunkSize = '(';
         pos = -1;
         seed = 45;
         secondPart = true;
      }

      stringTable = table;
   }
}
