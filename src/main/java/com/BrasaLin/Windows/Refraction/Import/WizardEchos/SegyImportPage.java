package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Echos.EchoPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Segy.SegyEnsembleViewer;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
  * Wizard page that reads the trace headers of SEGY files
  * into data and aux tables and shows and plots them.
*/
public class SegyImportPage extends LinearLayoutWidget implements WizardPage, ActionListener,
      GenericObjectListener.Listener, ItemListener, PropertyChangeListener {

   /** incoming wizard state */
   protected EchosWizardState state;

   /** change listener */
   protected GenericObjectListener changeListener = new GenericObjectListener();

   /** tab for headers EchoPanel */
   protected EchoPanel echoPanel;

   /** label for status */
   protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
   /** label for errors */
   protected JLabel messageLabel = new JLabel(" ");

   /** button to load data */
   protected JButton loadButton;
   /** progress bar for tables */
   protected JProgressBar progressBar = new JProgressBar();
   /** status label for tables */
   protected JLabel infoLabel = new JLabel("", SwingConstants.CENTER);

   /** radio button for no trace limit */
   protected JRadioButton noLimitRadio = new JRadioButton(strings[6]);
   /** radio button to limit imported traces */
   protected JRadioButton limitRadio = new JRadioButton(strings[10]);
   /** button group for radio buttons */
   protected ButtonGroup radioGroup = new ButtonGroup();
   /** field to enter trace limit */
   protected JTextField limitField = new JTextField(strings[18]);

   /** table with main data */
   protected JTable dataTable = new JTable();
   /** table with auxiliary data */
   protected JTable auxDataTable = new JTable();

   /** table storage for data */
   protected Table_Abstract dataStore;
   /** table parser for data */
   protected TableParser dataParser;

   /** table storage for auxiliary data */
   protected Table_Abstract auxStore;
   /** table parser for auxiliary data */
   protected TableParser auxParser;

   /** traces processed so far */
   protected long processedTraces = 0L;
   /** total traces in all files */
   protected long totalTraces = 0L;

   /** table for data summary */
   protected JTable dataSummaryTable = new JTable();
   /** table for auxiliary summary */
   protected JTable auxSummaryTable = new JTable();

   /** plot of the loaded tables */
   protected PlotPanel plotPanel;

   /** SEGY header file viewer */
   protected SegyEnsembleViewer segyViewer;

   /** button to refresh the file list */
   protected JButton selectButton;

   /** combo to select file to show trace header values */
   protected JComboBox<String> fileCombo = new JComboBox<>();

   /** real limit to apply */
   protected int traceLimit = 1000000000; // default

   /** string constants */
   private static final String[] strings;

   static {
      String[] decryptedStrings = new String[31]; java.util.Arrays.fill(decryptedStrings, "");
      int decryptedStringsIndex = 0;
      String obj = "";
      int obfuscatedLen = obj.length();
      int retVal = 4;
      int i = -1;
      int key = 122;
      boolean secondPart = false;
      while (!obj.isEmpty()) {

         // decode next length-prefixed chunk
         i++;
         char[] decryptedChars = obj.substring(i, i + retVal).toCharArray();
         for (int inputCharIndex = 0; inputCharIndex < decryptedChars.length; inputCharIndex++) {
            decryptedChars[inputCharIndex] = (char) (decryptedChars[inputCharIndex] ^ (key ^ casesSwitch(inputCharIndex)));
         }
         decryptedStrings[decryptedStringsIndex++] = new String(decryptedChars).intern();

         // advance to next chunk length
         i += retVal;
         if (i < obfuscatedLen) {
            retVal = obj.charAt(i);
            continue;
         }
         if (secondPart) {
            break;
         }

         // switch to second packed part
         obj = "";
         obfuscatedLen = obj.length();
         retVal = 8;
         i = -1;
         key = 13;
         secondPart = true;
      }
      strings = decryptedStrings;
   }

   /**
     * Creates the page.
     * @param state wizard state shared by the pages
   */
   public SegyImportPage(EchosWizardState state) {
      super(LinearLayoutWidget.Direction.Vertical, 3, null);
      try {

         // keep wizard state
         this.state = state;
         this.state.dictionary.interactive = false;
         this.state.dictionary.getListenerController().addListener(this);

         // echo panel tab
         echoPanel = new EchoPanel(this.state.echoData, true, strings[22]);
         echoPanel.addPropertyChangeListener(this);
         JTabbedPane tabs = new JTabbedPane();
         tabs.addTab(strings[30], echoPanel);
         addComponent(tabs, 10);

         // status row
         LinearLayoutWidget statusRow = createHorizontal(0, null, 0);
         statusRow.addComponent(statusLabel, 10);
         Tools_FontChanger.changeSizeOfFont(statusLabel, 3);
         statusLabel.setForeground(Color.red);
         statusLabel.setText(strings[25]);

      } catch (Exception x) {
         ExceptionMonitor.add(x);
      }
   }

   /**
     * Builds the panel with load controls, tables and plot.
     * @return panel, or null on failure
   */
   protected JComponent createTablesPanel() {
      try {

         LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

         // load controls
         LinearLayoutWidget controls = panel.createHorizontal(3, null, 0);
         radioGroup.add(noLimitRadio);
         radioGroup.add(limitRadio);
         controls.addComponent(noLimitRadio, 0);
         controls.addComponent(limitRadio, 0);
         controls.addComponent(limitField, 2);
         limitRadio.setSelected(true);
         loadButton = controls.createButton(strings[5], this, 0);
         controls.addComponent(progressBar, 4);
         controls.addComponent(infoLabel, 12);
         progressBar.setMaximum(1000);
         progressBar.setMinimum(0);

         // tables
         JTabbedPane tabs = new JTabbedPane();
         tabs.addTab(strings[12], new JScrollPane(dataTable));
         dataTable.setGridColor(Color.black);
         dataTable.setShowGrid(true);
         tabs.addTab(strings[14], new JScrollPane(auxDataTable));
         auxDataTable.setGridColor(Color.black);
         auxDataTable.setShowGrid(true);
         tabs.addTab(strings[4], new JScrollPane(dataSummaryTable));
         dataSummaryTable.setGridColor(Color.black);
         dataSummaryTable.setShowGrid(true);
         tabs.addTab(strings[24], new JScrollPane(auxSummaryTable));
         auxSummaryTable.setGridColor(Color.black);
         auxSummaryTable.setShowGrid(true);

         // plot
         plotPanel = new PlotPanel(false);
         plotPanel.setAxesVisible(true, true);
         tabs.addTab(strings[16], plotPanel);

         panel.addComponent(tabs, 10);
         return panel;

      } catch (Exception x) {
         ExceptionMonitor.add(x);
         return null;
      }
   }

   /** command to refresh file selector */
   protected void populateFileList() {

      try {

         // clear file list
         fileCombo.removeAllItems();

         // check if files present
         if (state.extraStrings.size() < 1) {
            segyViewer.setSegyFile(new Segy());
            return;
         }

         // loop over files
         for (String fileName : state.extraStrings) {

            // add to combo box
            fileCombo.addItem(fileName);
         }

         // set current to first file
         fileCombo.setSelectedIndex(0);

      } catch (Exception x) {
         ExceptionMonitor.add(x);
      }

   }

   /** command to load tables */
   protected void loadTables() {

      try {

         // clear tables
         dataTable.setModel(new DefaultTableModel());
         auxDataTable.setModel(new DefaultTableModel());
         dataSummaryTable.setModel(new DefaultTableModel());
         auxSummaryTable.setModel(new DefaultTableModel());
         progressBar.setValue(0);

         // create new data storage table
         dataStore = new Table_Memory();
         dataStore.setName(strings[0]);

         // create new data storage parser
         dataParser = new TableParser(dataStore);

         // create new aux storage table
         auxStore = new Table_Memory();
         auxStore.setName(strings[28]);

         // create new aux storage parser
         auxParser = new TableParser(auxStore);

         // get array of selected SEGY files
         ArrayList<Segy> segys = new ArrayList<>();

         // assume zero traces
         totalTraces = 0L;
         processedTraces = 0L;

         // reset info color
         infoLabel.setForeground(Color.red);

         // loop over file names
         for (String fileName : state.extraStrings) {

            // create file
            Segy file = new Segy();

            // set name
            file.setFileName(fileName);

            // check if it exists
            if (!file.isFileOK()) {
               infoLabel.setText(fileName + strings[8]);
               return;
            }

            // add to master list
            segys.add(file);
            totalTraces += file.traceCount();
         }

         // assume no limit
         traceLimit = 1000000000;

         // check if trace limit in effect
         if (limitRadio.isSelected()) {
            traceLimit = Tools_Widget.extractInteger(limitField, 100000, 1000, 1000000000);
         }

         // loop over files
         long conflicts = 0L;
         for (Segy sg : segys) {

            // check for conflict limit
            conflicts = auxParser.totalConflicts() + dataParser.totalConflicts();
            if (conflicts >= 100000L) {
               break;
            }

            // load headers
            readTraceHeaders(sg);

         }

         // turn off progress bar
         progressBar.setValue(0);

         // compute total conflicts
         conflicts = auxParser.totalConflicts() + dataParser.totalConflicts();

         // check if conflict threshold exceeded
         if (conflicts < 1L) {
            infoLabel.setForeground(Color.blue);
            infoLabel.setText(String.format(strings[15], dataStore.row_count(), auxStore.row_count(), (int) totalTraces));
         } else {
            infoLabel.setForeground(Color.red);
            infoLabel.setText(strings[20]);
         }

         // set tables
         dataTable.setModel(new TableModelAdapter(dataStore));
         auxDataTable.setModel(new TableModelAdapter(auxStore));

         // set summaries
         dataSummaryTable.setModel(new TableModelAdapter(dataParser.createSimpleTable()));
         auxSummaryTable.setModel(new TableModelAdapter(auxParser.createSimpleTable()));

         // populate plots
         plotTables();

      } catch (Exception x) {
         ExceptionMonitor.add(x);
      }

   }

   /** command to plot input tables */
   protected void plotTables() {

      try {

         // clear plot
         plotPanel.getPlotCanvas().removeAllPaintables();

         // set plot title
         PlotPanel pp = plotPanel;
         pp.setPlotTitle(strings[3]);

         // add table plotter
         PointPaintable ppp = new PointPaintable();

         // set data
         ppp.setTable(auxStore);

         // trace X
         ppp.setXColumn(strings[11]);
         ppp.visible = true;

         // use 3 pixel sized
         ppp.symbolSize = 3;

         // use plus symbol
         ppp.symbol = Java2D_PointSymbol.Plus;

         // set trace Y
         ppp.setYColumn(strings[21]);

         // set legend
         ppp.setDescription(strings[27]);

         plotPanel.getPlotCanvas().addPaintable(ppp, -9999);

         // add table plotter
         ppp = new PointPaintable();

         // set data
         ppp.setTable(dataStore);

         // trace X
         ppp.setXColumn(strings[11]);
         ppp.visible = true;

         // use 3 pixel sized
         ppp.symbolSize = 3;

         // use cross symbol
         ppp.symbol = Java2D_PointSymbol.X;

         // set trace Y
         ppp.setYColumn(strings[19]);

         // set legend
         ppp.setDescription(strings[29]);

         plotPanel.getPlotCanvas().addPaintable(ppp, -9999);

      } catch (Exception x) {
         ExceptionMonitor.add(x);
      }

      // set render mode and repaint plot
      try {
         plotPanel.getPlotCanvas().getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
         plotPanel.getPlotCanvas().refresh();
      } catch (Exception x) {
         ExceptionMonitor.add(x);
      }

   }

   /** 
     * command to read trace headers 
     * @param file SEGY file to process
   */
   protected void readTraceHeaders(Segy file) {

      try {

         // make new ensemble
         Ensemble e = new Ensemble();

         // prepare full seismic header dictionary
         state.dictionary.prepareSeismicHeaderDictionary(e.dictionary());

         // index to first trace to read
         int firstIndex = 0;
         int chunkSize = 2000;

         // buffer to hold one chunk of traces
         int traceBytes = file.bytesPerTrace();
         int bufferBytes = traceBytes * chunkSize;
         ByteBuffer chunkBuffer = ByteBuffer_Shared.buffer(0, bufferBytes);
         chunkBuffer.order(file.binaryHeader().byteOrder);

         // open file
         RandomAccessFile stream = new RandomAccessFile(file.fileName(), "");

         // save conflict count
         long conflictCount = auxParser.totalConflicts() + dataParser.totalConflicts();

         // get number of traces to read
         int readCount = Math.min((int) file.traceCount(), traceLimit);

         // loop over traces
         while (firstIndex < readCount) {

            // check for conflict limit
            if (conflictCount >= 100000L) {
               break;
            }

            // index to last trace to read
            int lastIndex = firstIndex + chunkSize - 1;
            lastIndex = Math.min(lastIndex, (int) file.traceCount() - 1);
            int chunkCount = lastIndex - firstIndex + 1;

            // clear trace headers and data
            e.clearTraces(false);

            // nothing to read?
            if (chunkCount >= 1) {

               // compute location of first trace, after the 3600 byte file header
               long position = 3600L + (long) firstIndex * traceBytes;

               // do read
               stream.seek(position);
               int readBytes = chunkCount * file.bytesPerTrace();
               stream.read(chunkBuffer.array(), 0, readBytes);

               // loop over traces in chunk
               for (int i = 0; i < chunkCount; ++i) {

                  // add new trace
                  EnsembleTrace trace = e.addTrace();

                  // get trace address
                  int addr = i * file.bytesPerTrace();

                  // convert raw bytes to header
                  state.dictionary.fillTraceHeader(chunkBuffer, addr, trace.header());

               }

               // set fixed header values
               Tools_Ensemble.setHeaderValue(e, strings[13], strings[17], 0, 1, 0);
               Tools_Ensemble.setHeaderLong(e, strings[2], strings[7], 0, 1L, 1L);

               // feed ensemble into table parsers
               dataParser.handleEnsemble(e);
               auxParser.handleEnsemble(e);

               // update conflicts
               conflictCount = auxParser.totalConflicts() + dataParser.totalConflicts();

            }

            // update number of processed traces
            processedTraces += (long) e.traceCount();

            // update progress bar
            double calc = 1000.0 * processedTraces / totalTraces;
            progressBar.setValue((int) calc);
            progressBar.paintImmediately(0, 0, 1000, 40);

            // update index
            firstIndex += chunkSize;
         }

         // close file
         stream.close();

         // nudge garbage collector
         System.gc();

      } catch (Exception x) {
         ExceptionMonitor.add(x);
      }
   }

   /**
     * Runs when combo box is changed (possibly by user)
   */
   @Override
   public void itemStateChanged(ItemEvent e) {
      try {

         // get combo box
         if (e.getSource() != fileCombo) {
            return;
         }

         // check that zero files
         if (fileCombo.getItemCount() < 1) {
            return;
         }

         // get current file name
         String fileName = (String) fileCombo.getSelectedItem();

         // open file
         Segy segy = new Segy();
         segy.setFileName(fileName);

         // show its headers
         segyViewer.setSegyFile(segy);

      } catch (Exception x) {
         ExceptionMonitor.add(x);
      }
   }

   /** handler to watch panel 
     * @param source Source of the event
     * @param data Context data for the event
   */
   public void handleGenericObjectListener(Object source, Object data) {
      try {
         validatePage();
      } catch (Exception x) {
         ExceptionMonitor.add(x);
      }
   }

   /** Does nothing on this page. */
   @Override
   public void prepare() {
   }

   /**
     * Get change listeners that notify if wizard panel content changes
     * @return the change listener to be notified
   */
   @Override
   public GenericObjectListener getBroadcaster() {
      return changeListener;
   }

   /**
     * Checks if page content is valid.
     * @return true if valid, false if invalid
   */
   @Override
   public boolean validatePage() {
      try {

         // clear status
         statusLabel.setText("");

         // check that upstream state is valid
         if (!state.echoData.isValid()) {
            messageLabel.setForeground(Color.red);
            messageLabel.setText(strings[1]);
            statusLabel.setForeground(Color.red);
            statusLabel.setText(strings[26]);
            return false;
         }

         // nothing wrong here
         messageLabel.setText(" ");

         // check that echo points has been set
         if (!state.echoData.hasEchoPoints()) {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(strings[9]);
            return false;
         }

         // valid
         statusLabel.setForeground(Color.blue);
         statusLabel.setText(strings[23]);
         return true;

      } catch (Exception x) {
         ExceptionMonitor.add(x);
         return false;
      }
   }

   /** Does nothing on this page. */
   @Override
   public void commit() {
   }

   /**
     * Refresh EchoPanel
   */
   @Override
   public void activate() {
      try {

         // feed echo panel with latest data
         echoPanel.setData(state.survey, state.offsets);

         // check if panel contents are valid
         validatePage();

      } catch (Exception x) {
         ExceptionMonitor.add(x);
      }
   }

   /**
     * Runs when buttons are pushed
     * @param e event with the pushed button as source
   */
   @Override
   public void actionPerformed(ActionEvent e) {
      try {

         // on refresh button
         if (e.getSource() == selectButton) {
            populateFileList();
            return;
         }

         // on load button
         if (e.getSource() != loadButton) {
            return;
         }
         loadTables();

      } catch (Exception x) {
         ExceptionMonitor.add(x);
      }
   }

   /** watch echo panel
     * @param event Changed event to process
   */
   @Override
   public void propertyChange(PropertyChangeEvent event) {
      try {

         // get source of event
         Object source = event.getSource();

         // handle echo panel
         if (source == echoPanel) {
            validatePage();
         }

      } catch (Exception x) {
         ExceptionMonitor.add(x);
      }
   }

   /** key part for a character position of the string constants */
   private static int casesSwitch(int param) {
      switch (param % 7) {
      case 0:
         return 13;
      case 1:
         return 57;
      case 2:
         return 110;
      case 3:
         return 5;
      case 4:
         return 77;
      case 5:
         return 101;
      default:
         return 35;
      }
   }

}
