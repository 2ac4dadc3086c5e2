/*
 * Builds a fresh project trace table from a comma-separated text file in the project's data
 * subdirectory. run2 reads the header line to define typed columns, clears the current project and
 * deletes its old table on disk, then streams each data row into an in-memory staging table. The
 * staging table is flushed into a TraceTable_Huge every 1000 rows and once more at end of file,
 * and finishedAppending closes the table. The project is then saved and a TraceTableReloaded
 * message is broadcast; any exception is logged, copied into failureReason, sets failed and makes
 * run2 return false.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JOptionPane;

public class CsvTraceImporter extends BaseAction
   {
       /**
        * Marks the action complete with a title from the string table, clears the stop request and
        * uses a chunk size of 512.
        */
       public CsvTraceImporter()
       {
           complete = true;
           title = strings[12];
           stopRequested = false;
           chunkSize = 512;
       }

       @Override protected void onLoaded() 
       {
       }
       /**
        * Returns true only after every line has been appended and the project saved; a missing
        * file or an empty file returns false before anything is cleared.
        */
       @Override public boolean run2(IProgressMonitor monitor)
       {
           try
           {
               // The file root comes from the action parameters; the full path is the data
               // directory, then this root, then a fixed suffix from the string table.
               String fileRoot = parameters.string_get(strings[1], strings[5]);
               //-----------------------------------------------------------------------------------------------------------
               RefractionContext project = RefractionContext.getInstance();
               // The returned directory path is used directly as the prefix of the input file
               // path.
               String dataPath = Tools_FileSystem.confirmSubDirectoryExists(project.projectPath(), strings[6]);
               String pathToUse = dataPath + "" + fileRoot + strings[3];
               // A missing input file sets failureReason and stops here, so the existing project
               // is left as it was.
               if (!Tools_FileSystem.exists_file(pathToUse)) {
                   failureReason = strings[11];
                   return false;
               }
               //-----------------------------------------------------------------------------------------------------------
               monitor.setMessage_Level1(strings[7]);
               BufferedReader fin = new BufferedReader(new FileReader(pathToUse));
               String line = fin.readLine();
               // A file with no header line shows an error dialog and stops, again before the
               // project is cleared.
               if (line == null) {
                   fin.close();
                   JOptionPane.showMessageDialog(null, strings[15], strings[16], JOptionPane.ERROR_MESSAGE);
                   return false;
               }

               //-----------------------------------------------------------------------------------------------------------
               // clear out existing trace table
               // ----------------------------------------------------------------------------------------------------------
               String tableName = project.projectPath() + strings[2];
               // Clearing happens only after the header has been read, so from here on the old
               // trace table is gone whether or not the import finishes.
               project.clearProject();
               Tools_FileSystem.deletePathIfExists(tableName);
               // The new table is built in this subdirectory, separate from the path just deleted.
               tableName = Tools_FileSystem.confirmSubDirectoryExists(project.projectPath(), strings[13]);
               // Maximum number of rows held in the staging table before it is flushed into the
               // large table.
               final int ENSEMBLE_TABLE_SIZE = 1000;
               // ----------------------------------------------------------------------------------------------------------------
               // define the trace table structure
               // ----------------------------------------------------------------------------------------------------------------
               Table_Abstract dataTable = new Table_Memory();
               dataTable.setName(strings[14]);
               // The header is split with tokenizer_comma, while data rows below use
               // tokenizer_improved.
               java.util.ArrayList <String> tokens = Tools_Strings.tokenizer_comma(line, true);
               DataType [] columnTypes = new DataType[tokens.size()];
               int column = 0;
               // Each header token becomes one column; it defaults to Float, and each recognised
               // suffix sets the type and strips the suffix from the name. The four checks are
               // independent ifs, so if several match, the last one wins.
               for (String token : tokens)
               {
                   DataType type = DataType.Float;
                   String name = token;
                   if (token.endsWith(strings[0])) {
                       type = DataType.Double;
                       // Exactly two characters are removed whatever the suffix; a seven-character
                       // token ending in a matching suffix yields a five-character column name.
                       name = token.substring(0, token.length() - 2);
                   }
                   if (token.endsWith(strings[9])) {
                       type = DataType.Float;
                       name = token.substring(0, token.length() - 2);
                   }
                   if (token.endsWith(strings[8])) {
                       type = DataType.Int;
                       name = token.substring(0, token.length() - 2);
                   }
                   if (token.endsWith(strings[18])) {
                       type = DataType.Long;
                       name = token.substring(0, token.length() - 2);
                   }
                   // Columns are appended in header order, so column index n in the data rows
                   // below maps to the nth header token.
                   dataTable.column_append(name, type);
                   columnTypes[column++] = type;
               }

               // create the table
               com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge traceTable = new TraceTable_Huge(tableName, strings[14], dataTable, 8);

               // ----------------------------------------------------------------------------------------------------------------
               // append rows 
               // ----------------------------------------------------------------------------------------------------------------

               line = fin.readLine();
               int lines = 0;
               while (line != null) {
                   // Data rows are split on commas with a tokenizer that can return null tokens,
                   // which the branches below handle.
                   tokens = Tools_Strings.tokenizer_improved(line, ',');
                   // row_increment adds a row to the staging table and returns its index, which
                   // every putString in this line uses.
                   int row = dataTable.row_increment();
                   // Only as many cells are written as the line has tokens.
                   for (column = 0 ; column < tokens.size(); ++column) {
                       String token = tokens.get(column);                    
                      // A null token and an empty token are each written as their own fixed
                      // placeholder from the string table instead of the token text.
                      if (token != null) {
                          if (! token.isEmpty()) {

                              dataTable.putString(row,column, token);

                          }
                          else dataTable.putString(row, column, strings[17]);
                      }
                      else dataTable.putString(row, column, strings[4]);
               }
               line = fin.readLine();
                   // When the staging table reaches 1000 rows it is appended and emptied for
                   // reuse; with 2500 data lines, flushes happen at 1000 and 2000 rows and the
                   // last 500 are appended after the loop.
                   if (dataTable.row_count() >= ENSEMBLE_TABLE_SIZE) {
                       traceTable.appendTable(dataTable);
                       dataTable.row_clear(false);

               }

                   lines = lines + 1;
                   // A progress message is shown every 10000 lines, with the running line count.
                   if (lines % 10000 == 0) {
                       // give some feedback for larger datasets
                       monitor.setMessage_Level1(strings[10] + Integer.toString(lines));
                   }

               }

               // finish up by appending the remaining rows
               int rows = dataTable.row_count();
               // Skips the final append when the row count was an exact multiple of 1000, so no
               // empty table is appended.
               if (rows >= 1)
               {
                   traceTable.appendTable(dataTable);
                   dataTable.row_clear(false);
               }
               // Must come after the last appendTable call so the large table is complete before
               // the project is saved.
               traceTable.finishedAppending(null);

               //-----------------------------------------------------------------------------------------------------------
               // clean up - save the project as the trace table now exists
               // --------------------------------------------------------------------------
               fin.close();

               // Saved only after the trace table is complete, then listeners are told to reload
               // it.
               project.saveProject();
               Messenger.broadcast(Messenger.Message.TraceTableReloaded, null,null);
               return true;
           }
           catch (Exception error)
           {
               // An exception after clearProject leaves the project cleared and the new table
               // holding whatever was appended so far.
               ExceptionMonitor.add(error);
               failureReason = error.getMessage();
               failed = true;
           }

           return false;
       }

        /**
         * Text values indexed by number throughout run2 and the constructor; filled once by the
         * static initializer below.
         */
        private static final String[] strings;
        // decodes the string table of this class
        static
        {
           // Starts with 19 slots all set to one default; if the source text is empty the table is
           // used as is, otherwise slots are replaced one segment at a time.
           String[] result = new String[19];
           java.util.Arrays.fill(result, "");
           int resultIndex = 0;
           String s = "";
           int encoderIndex = 0;
           int stringEncodingKey = 2;
           int decoderIndex = -1;
           if (s.isEmpty()) strings = result; else
           decode:
           while(true){
           int keys = 82;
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
                   // After a segment is transformed it is stored in the next slot; the character
                   // after the segment supplies the length of the next one, and the loop ends when
                   // the source is used up.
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
                           result [resultIndex++] = rawBlock;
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
                           keys = 56;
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
                       charKey = 88;
                       break;
                   case 1:
                       charKey = 125;
                       break;
                   case 2:
                       charKey = 42;
                       break;
                   case 3:
                       charKey = 88;
                       break;
                   case 4:
                       charKey = 106;
                       break;
                   case 5:
                       charKey = 78;
                       break;
                   default:
                       charKey = 80;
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
