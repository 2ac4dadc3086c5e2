package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FilePickerPanel;
import com.BrasaLin.Windows.Shared.FileListWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Worker importing SEG-Y data.
 * Supports both multi-file and single-file SEG-Y operations.
 */
public class SegyImportWorker3 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
    protected boolean acceptsInput, parallel;

    ////////////////////////////////  VARIABLES  /////////////////////////////////

    protected Ensemble outputEnsemble = null;

    /**
     * The current set of samples from the file.
     */
    protected float[] samples = null;

    /**
     * The list of file names for loading.
     */
    protected ArrayList<String> fileNames;

    /**
     * The readers of the segy files.
     */
    protected ArrayList<Segy> segyFiles = new ArrayList<>();// perhaps a linked list?

    /**
     * Total traces in all files, counted in prepareSource.
     */
    protected long totalTraceCount = 0;

    /**
     * Default dictionary for reading and writing to segy files.
     */
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();



    protected int traceOffset = 0;
    protected int fileIndex = 0;

    protected long tracesRead = 0;

    protected long traceIndices[] = new long[1000];

    /**
     * The soon to be output buffer.
     */
    protected Ensemble ensembleBuffer = new Ensemble();

    public boolean active = false;



    public SegyImportWorker3() {
        super();
        try {
            name = strings[2];
            category = strings[8];
            description = strings[5];
            acceptsInput = false;
            parallel = false;
            isSource = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return strings[12];
    }



    /** Widgets */
    protected LinearLayoutWidget editorPanel;

    protected FilePickerPanel fileWidget;
    protected FileListWidget listWidget;



        /**
         * Adds a file to the list of files loaded.
         * @param fileName the fully qualified name of the file to load
         */
    public void addFileName(String fileName)  {
        try {
            // As we will be using this during operation, we do it realtime.
            // Add to the end of the list, i.e. don't rearrange order.
            ArrayList<String> list = parameters.stringList_get(strings[10]);
            list.add(fileName);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Lets the other components know which file name was loaded.
     * @param fileName the file name to store
     */
    public void storeFileName(String fileName)  {
        try {
            parameters.string_put(strings[7], fileName);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    ///////////////////////////////////  WORKER INTERFACE  /////////////////////////////////////

    @Override
    public boolean prepareSource() {

        try {
            // What file to read?
            if (parameters.string_exists(strings[7])) { // A file was just recently loaded.
                String fileName = parameters.string_get(strings[7], "");

                // Validate existence.
                try {
                    if (Tools_FileSystem.exists_file(fileName)) {
                        // Update segy.
                        segyDictionary.setOpenFileName(fileName);
                    }
                } catch (Exception e) {
                    throw passException(e);
                }
            }

            // Allow multiple files.
            fileNames = parameters.stringList_get(strings[10]);
            segyFiles.clear();
            totalTraceCount = 0;

            // Separately count up traces in all files.
            for (String fileName : fileNames) {
                Segy segy = new Segy();

                // Open the file and get its number of traces.
                try {
                    segy.setFileName(fileName);

                    // Make sure the file can be read.
                    if (segy.isFileOK()) {
                        if (segy.traceCount() > 0) {
                            totalTraceCount += segy.traceCount();
                            segyFiles.add(segy);
                            segy.setSegyDictionary(segyDictionary);
                        }
                    }
                } catch (Exception e) {
                    throw passException(e);
                }
            }

            // Reset indices.
            fileIndex = 0;
            traceOffset = 0;
            tracesRead = 0;


            return totalTraceCount > 0;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    @Override
    public boolean hasMoreEnsembles() {
        try {
            ////////////////////////  READ NEXT ENSEMBLE FROM OPEN FILE  /////////////////////////
            // Clear output ensemble buffer and write new traces to it.
            ensembleBuffer.clearTraces(false);

            // Return false if there are no traces in the segy files.
            if (totalTraceCount < 1) {
                return false;
            }

            // Return false if we have read past the last file.
            if (fileIndex >= segyFiles.size()) {
                return false;
            }

            // Current segy file.
            Segy segy = segyFiles.get(fileIndex);


            // Get next file handle if we've read all the traces in this one.
            while (traceOffset >= segy.traceCount()) {
                // Also return false if we have read past the last file.
                fileIndex++;
                if (fileIndex >= segyFiles.size()) {
                    return false;
                }
                segy = segyFiles.get(fileIndex);
                traceOffset = 0;
            }


            /////////////////////////////////////////////////////////////////////////////////////////////

            // Record the source file name.
            outputInfo.values.clear();
            outputInfo.values.put(strings[0], segy.fileName());

            // Indices of the next block of traces.
            for (int i = 0; i < traceIndices.length; i++) {
                traceIndices[i] = traceOffset + i;
            }

            // Read the block into the ensemble.
            segy.populateEnsemble(ensembleBuffer, traceIndices, traceIndices.length, true, true);
            tracesRead += ensembleBuffer.traceCount();


            // Ready for next set of traces.
            traceOffset += traceIndices.length;

            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    @Override
    public double percentDone() {
        if (totalTraceCount > 0) {
            return 100.0 * tracesRead / totalTraceCount;
        } else {
            return 0;
        }
    }

    @Override
    public Ensemble nextEnsemble() {
        return ensembleBuffer;
    }


    public void handleParameterWidgetChanged(Object arg0) {
    }

    public void handleGenericObjectListener(Object arg0, Object arg1) {
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Safety.
            if (editorPanel == null) {
                return;
            }

            parameters.stringList_put(strings[10], listWidget.getFileNames());
            parameters.string_put(strings[7], fileWidget.getPath());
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
            if (this.editorPanel == null) {
                this.editorPanel = LinearLayoutWidget.vert(3, null);


                ////////////////  PARAMETERS  ////////////////
                this.fileWidget = new FilePickerPanel(false, 3, strings[11], this);
                this.editorPanel.addComponent(this.fileWidget, 0);

                this.listWidget = new FileListWidget(strings[4]);
                this.editorPanel.addComponent(this.listWidget, 10);

                // Transfer pre-existing to the widget.
                ArrayList<String> list = parameters.stringList_get(strings[6]);
                this.listWidget.setFileNames(list, false);

                // Tell the UI where to initially start.
                String initialDirectory = parameters.string_get(strings[1], "");
                this.fileWidget.setPath(initialDirectory);
            }
            return this.editorPanel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            // Just get the widget's current values.
            getParametersFromWidget();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)  {
        try {
            // Just get the widget's current values.
            getParametersFromWidget();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void reloadEditorWidgetFromParams() {

    }

    // Keeps the ensemble handed to the worker as its output.
    protected void work(Ensemble ensemble) throws Exception {
        try {
            outputEnsemble = ensemble;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            valid = false;
            errorMessage = ex.getMessage();
        }
    }


    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception{
        try {
            if (index == 0) {
                return outputEnsemble != null;
            }
            return false;
        } catch (Exception e) {
            throw passException(e);
        }
    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return strings[9];
            }
            return strings[3];
        } catch (Exception e) {
            throw passException(e);
        }
    }

    @Override
    public Ensemble output(int index) throws Exception{
        try {
            if (index == 0) {
                return outputEnsemble;
            }
            return null;
        } catch (Exception e) {
            throw  passException(e);
        }
    }



    private static Exception passException(Exception e) {
        return e;
    }


    private static final String[] strings;

    static {
        String[] decoded = new String[13];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // Encrypted table: two segments of length-prefixed entries, each with its own seed.
        String packed = "";
        int packedLength = packed.length();
        int entryLength = '\b';
        int position = -1;
        int seed = 39;
        boolean lastSegment = false;
        while (!packed.isEmpty()) {
            position++;
            char[] chars = packed.substring(position, position + entryLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 18;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 74;
                        break;
                    case 4:
                        key = 112;
                        break;
                    case 5:
                        key = 58;
                        break;
                    default:
                        key = 111;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            position += entryLength;
            if (position < packedLength) {
                entryLength = packed.charAt(position);
                continue;
            }
            if (lastSegment) {
                break;
            }
            lastSegment = true;
            packed = "";
            packedLength = packed.length();
            entryLength = '\u0017';
            position = -1;
            seed = 78;
        }
        strings = decoded;
    }

}
