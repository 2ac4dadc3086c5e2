/*
 * Adds a Float value column to the project's trace table and fills it from a whitespace-tokenised
 * text file of per-shot values. run2 first sets every row of the new column to -9999, then reads
 * the file line by line: a three-token record names a shot point and line and calls loadEnsemble,
 * and value records pass their second token to setTraceValue for the next trace number.
 * loadEnsemble finds the shot's row in the shot table, loads its ensemble and resolves two header
 * indices; setTraceValue uses those indices to turn a trace number into a trace-table row. Values
 * therefore only land once a matching shot has been loaded, and the current trace-table section is
 * saved at the end.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;

public class ShotValueImporter extends BaseAction
   {
       //-----------------------------------------------------------------------------------------------
       public    String                            valueColumnName  = strings[6];
       /**
        * Input file path; if it does not exist run2 returns false without setting failureReason.
        */
       public    String                            fileName         = "";
       /**
        * Added to every imported value before it is stored.
        */
       public    double            offset           = 0d;
    // -------------------------------------------------------------------------------------------------
    // constructor
    // -------------------------------------------------------------------------------------------------
    public ShotValueImporter()
       {
           // Marks the action complete with a title from the string table, clears the stop request
           // and uses a chunk size of 512.
           complete = true;
           title = strings[5];
           stopRequested = false;
           chunkSize = 512;
       }
       /**
        * Ensemble of the shot named by the latest shot record; null until a shot matches, and
        * setTraceValue drops values while it is null.
        */
       protected com.SoldeBex.Ensemble.Ensemble ensemble;
       /**
        * Header index whose value is compared with the file's trace number.
        */
       protected int headerLineIndex;
       /**
        * Header index whose value is used as the trace-table row to write.
        */
       protected int headerPointIndex;
       protected com.SoldeBex.Data.Table_Abstract shotTable;
       /**
        * Shot-table column indices looked up by name at the start of run2, before any loadEnsemble
        * call uses them.
        */
       protected int lineColumn;
       protected int pointColumn;
       protected int ensembleColumn;
       protected com.SoldeBex.Data.TraceTable.Huge.ITraceTable traceTable;
       /**
        * Index of the column appended by run2 to the trace table.
        */
       protected int valueColumn;
       //-------------------------------------------------------------------------------------------
       @Override protected void onLoaded()
       {
       }
    //-------------------------------------------------------------------------------------------
    // loadEnsemble
    //-------------------------------------------------------------------------------------------
    /**
     * Load the ensemble of the shot at the given point and line in the shot table
     * @param point shot point number
     * @param line line number
     * @throws Exception on error
     */
    protected void loadEnsemble(int point, int line) throws Exception
       {
           // Scans the shot table in row order and uses the first row whose line and point both
           // match; with no match the ensemble stays null.
           try
           {
               // Reset first, so values after an unknown shot are ignored instead of going to the
               // previous shot's traces.
               ensemble = null;
               com.BrasaLin.Refraction.RefractionContext project = RefractionContext.getInstance();
               int row;
               for (row =0 ; row < shotTable.row_count();++row)
               {
                   int shotLine = shotTable.getInt(row, lineColumn);
                   int shotPoint = shotTable.getInt(row, pointColumn);
                   if (shotLine == line && shotPoint == point)
                   {
                       int ensembleNumber = shotTable.getInt(row, ensembleColumn);

                       ensemble = new com.SoldeBex.Ensemble.Ensemble();
                       // Fills the new ensemble with the shot whose ensemble number was read from
                       // the matching row.
                       project.ensemble_Shot(ensemble, ensembleNumber, false);

                       com.SoldeBex.Ensemble.EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                       // Header indices are resolved again for each loaded ensemble, from that
                       // ensemble's own dictionary.
                       headerLineIndex = dictionary.getEntryIndex(strings[4], strings[0]);
                       headerPointIndex = ensemble.dictionary().getEntryIndex(strings[9],strings[10]);
                       
                       return;
                   }
               }
           }
           catch (Exception error)
           {
               ExceptionMonitor.add(error);
               // Logged here and rethrown, so run2's catch also records it, sets failed and
               // returns false.
               throw error;
           }

       }
    // -------------------------------------------------------------------------------------------------
    // run2
    // -------------------------------------------------------------------------------------------------
    /**
     * Run the process and manage the progress bar
     * @return true if succeeded.
     */
    @Override public boolean run2(IProgressMonitor monitor)
       {
               // Returns true when the file is read to the end or the loop is cancelled; a parse
               // or load error returns false through the catch.
               try
               {
                   // Get the table data and value column
                   if (! Tools_FileSystem.exists_file(fileName))
                       return false;
                   RefractionContext context = RefractionContext.getInstance();

                   shotTable = context.shotTable();
                   // Column lookups depend on the shot table having columns with these names; the
                   // indices are reused for every loadEnsemble call.
                   lineColumn = shotTable.column_indexOfColumn(strings[1]);
                   pointColumn = shotTable.column_indexOfColumn(strings[2]);
                   ensembleColumn = shotTable.column_indexOfColumn(strings[8]);

                   traceTable = context.getTraceTableWrapper().traceTable();


                   // A new column is appended on each run, and its index is kept for every later
                   // putFloat.
                   valueColumn = traceTable.column_append(valueColumnName, com.SoldeBex.Data.DataType.Float);


                   monitor.setMessage_Level1(strings[7]);
                   long row;
                   // Every row starts at -9999 so rows that get no value can be told apart;
                   // progress is updated every 10000 rows, so 25000 rows report 0%, 40% and 80%.
                   for (row = 0 ; row < traceTable.rowCount() ; ++row)
                  {
                      traceTable.putFloat(row, valueColumn, -9999.0f);
                      if ((row % 10000) == 0)
                      {
                          monitor.setPercentDone(100.0 * row / traceTable.rowCount());
                      }
                  }
               // Progress is reset before the file pass, which reports only message text.
               monitor.setPercentDone(0.0);
               
               monitor.setMessage_Level1(strings[3]);
               
               BufferedReader fin = new BufferedReader(new FileReader(fileName));
               String line = fin.readLine();
               // The trace counter starts at 1, and point and line stay -9999 until the first shot
               // record is read.
               int traceNumber = 1, lineNumber = -9999, pointNumber = -9999;
               while (line != null)
               {
                   // On cancel the loop ends early, but the file is still closed, the section
                   // saved and true returned.
                   if (cancelled)
                       break;
                   
                   if (line.startsWith(""))
                   {
                       line = fin.readLine();
                       continue;
                   }
                   java.util.ArrayList<String> tokens = Tools_Strings.tokenizer(line);
                   // Lines with no tokens are skipped without advancing the trace counter.
                   if (tokens.size() < 1)
                   {
                       line = fin.readLine();
                       continue;
                   }

                   if (tokens.get(0).equalsIgnoreCase(""))
                   {
                       // A one-token record advances the trace counter without writing, so the
                       // following value goes to the next trace number.
                       if (tokens.size() == 2)  // then there is a value included
                       {
                           // A value that is not a number throws NumberFormatException, which ends
                           // the import through the catch below.
                           float value = Float.parseFloat(tokens.get(1));
                           this.setTraceValue(traceNumber, value);
                       }
                       traceNumber += 1;
                   }
                   if (tokens.size() == 3 && tokens.get(0).equalsIgnoreCase(""))
                   {
                       // A shot record restarts trace numbering at 1 for the newly loaded
                       // ensemble.
                       traceNumber = 1;
                       pointNumber = Integer.parseInt(tokens.get(1));
                       lineNumber = Integer.parseInt(tokens.get(2));
                       this.loadEnsemble(pointNumber,lineNumber);
                   }
                   
                   line = fin.readLine();
    
               }
               fin.close();
               // Persists the trace-table section holding the written values before returning
               // true.
               traceTable.saveCurrentSection();
               return true;
           }
           catch (Exception error)
           {
               // Logs the exception, copies its message into failureReason, sets failed, and then
               // returns false.
               ExceptionMonitor.add(error);
               failureReason = error.getMessage();
               failed = true;
           }
           return false;
       }
       //-------------------------------------------------------------------------------------------
       /**
        * Set the trace value for a specific trace number in the current ensemble
        * @param traceNumber the trace number
        * @param value the value to assign
        * @throws Exception on error
        */
       protected void setTraceValue(int traceNumber, float value) throws Exception
       {
           // Silently ignores the value when no ensemble is loaded. Otherwise it writes to the
           // first trace whose line header equals traceNumber and returns; if none matches,
           // nothing is written.
           try
           {
               if (ensemble == null)
                   return;

               // With an offset of 1.5, a file value of 2.0 is stored as 3.5.
               value += (float)offset;
               for (int i = 0 ; i < ensemble.traceCount() ; ++i)
               {
                   int traceLine  = ensemble.trace(i).header().getInt(headerLineIndex);
                   if (traceLine == traceNumber)
                   {
                       // The trace's point header is widened to long and used directly as the
                       // trace-table row index.
                       long headerPoint = ensemble.trace(i).header().getInt(headerPointIndex);
                       traceTable.putFloat(headerPoint,valueColumn,value);
                       return;
                   }
               }
           }
           catch (Exception error)
           {
               ExceptionMonitor.add(error);
               throw error;
           }
       }

       /**
        * Text values indexed by number in the fields, constructor and methods; filled once by the
        * static initializer below.
        */
       private static final String[] strings;
       // decodes the string table of this class
       static
       {
           // Starts with 11 slots all set to one default; if the source text is empty the table is
           // used as is, otherwise slots are replaced one segment at a time.
           String[] result = new String[11];
           java.util.Arrays.fill(result, "");
           int resultIndex = 0;
           String s = "";
           int encoderIndex = 0;
           int stringEncodingKey = 7;
           int decoderIndex = -1;
           if (s.isEmpty()) strings = result; else
           decode:
           while(true){
           int keys = 46;
           decoderIndex += 1; 
           // Each segment is taken as the number of characters given by stringEncodingKey,
           // starting just past the previous length marker.
           String rawBlock = s.substring(decoderIndex, decoderIndex + stringEncodingKey);
           int slice = -1;
           while (true){
           int localKeys = keys;
           char[] hmm = rawBlock.toCharArray();
           int blocks = hmm.length;
           char[] rawValues = hmm;
           int iteration = 0;
           while (true){
               if(blocks<=iteration){
                   rawBlock = new String(rawValues).intern();
                   // After a segment is transformed it is stored in the next slot, and the
                   // character after it supplies the next segment's length.
                   switch (slice) {
                       case 0:
                           result [resultIndex++] = rawBlock;
                           if ((decoderIndex += stringEncodingKey) < encoderIndex) {
                               stringEncodingKey = s.charAt(decoderIndex);
                               break;
                           }
                           strings =result;
                           break decode;
                       default:
                           result[resultIndex++] = rawBlock;
                           if ((decoderIndex += stringEncodingKey) < encoderIndex) {
                               stringEncodingKey = s.charAt(decoderIndex);
                               continue decode;
                           }
                           s = "";
                           encoderIndex = 0;
                           stringEncodingKey = 5;
                           decoderIndex = -1;
                           break;
                   }
                   keys = 20;
                   decoderIndex += 1;
                   rawBlock = s.substring(decoderIndex, decoderIndex+stringEncodingKey);
                   slice = 0;
                   
                   break;
               }
               char[] merge = rawValues;
               int blockKey = localKeys;
               int iter = iteration;
               char v = merge[iter];
               char charKey;
               // The per-position key repeats every seven characters and is XORed with the block
               // key before being applied to the character.
               switch(iteration%7) {
                   case 0:
                       charKey = 28;
                       break;
                   case 1:
                       charKey = 16;
                       break;
                   case 2:
                       charKey = 55;
                       break;
                   case 3:
                       charKey = 15;
                       break;
                   case 4:
                       charKey = 15;
                       break;
                   case 5:
                       charKey = 122;
                       break;
                   default:
                       charKey = 44;
                       break;
               }
               int encodedChar = (blockKey ^ charKey);
               merge[iter] = (char) (v ^ encodedChar);
               iteration += 1;
           }
           }
           }
       }

    }
