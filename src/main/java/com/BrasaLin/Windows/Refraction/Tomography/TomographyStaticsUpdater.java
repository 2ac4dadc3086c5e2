package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.ArrayChecks;

public class TomographyStaticsUpdater extends ArrayChecks implements ApplicationFrame
   {  
   private static final String[] strings;

   // Decodes the obfuscated string table.
   static
      {
      String[] decoded = new String[11];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String source = "";
      int length = ""
            .length();
      char chunkLength = '\b';
      int position = -1;
      if (source.isEmpty()) { strings = decoded; } else
      chunks: while (true)
         {
         int key = 19;
         position++;
         String chunk = source.substring(position, position + chunkLength);
         int stage = -1;
         while (true)
            {
            char[] chars = chunk.toCharArray();
            for (int j = 0; j < chars.length; j++)
               {
               int mask;
               switch (j % 7)
                  {
                  case 0: mask = 24; break;
                  case 1: mask = 56; break;
                  case 2: mask = 35; break;
                  case 3: mask = 121; break;
                  case 4: mask = 40; break;
                  case 5: mask = 75; break;
                  default: mask = 30; break;
                  }
               chars[j] = (char) (chars[j] ^ (key ^ mask));
               }
            String value = new String(chars).intern();
            switch (stage)
               {
               case 0:
                  decoded[count++] = value;
                  if ((position += chunkLength) < length)
                     {
                     chunkLength = source.charAt(position);
                     break;
                     }
                  strings = decoded;
                  break chunks;
               default:
                  decoded[count++] = value;
                  if ((position += chunkLength) < length)
                     {
                     chunkLength = source.charAt(position);
                     continue chunks;
                     }
                  source = "";
                  length = "".length();
                  chunkLength = '\u0005';
                  position = -1;
                  break;
               }
            key = 13;
            position++;
            chunk = source.substring(position, position + chunkLength);
            stage = 0;
            }
         }
      }
      
   @Override public String getMenuTitle() { return strings[5]; }
   @Override public String getDescription() { return strings[2]; }
   @Override public String getIconName() { return strings[3]; }
   @Override public boolean isAvailable() { return true; }
   
   public TomographyStaticsUpdater() { super(2000); }
   
   @Override
   public void applyShotStatics()
      {
      final boolean enabled = TomographySettings.isStaticsEnabled();
      try
         {
         if (ensemble.traceCount() < 1) return;
         final RefractionContext context = RefractionContext.getInstance();
         final TomographyGrid grid = context.getTomographyGrid();
         if (grid == null) return;
         final HashMap_Integers<TomographyGrid.Cell> cells = grid.cells;
         final EnsembleHeaderDictionary dictionary = ensemble.dictionary();
         final int dicStatics = dictionary.getEntryIndex(strings[10], strings[6]);
         final HashMap_Integer map = context.getShotIndexMap();
         final Table_Abstract table = context.shotTable();
         final int column = table.column_indexOfColumn(strings[8]);
         for (int i = 0; i < ensemble.traceCount(); i++)
            {
            final EnsembleTrace trace = ensemble.trace(i);
            final int row = map.get(trace.traceIndex);        
            double staticValue = trace.header().getDouble(dicStatics);
            if (enabled == false) return;
            // Only plausible statics are written back
            if (staticValue > -3000 && staticValue < 3000)
               {
               table.putDouble(row, column, staticValue); 
               database().updateDoubleRow(strings[4], strings[8], trace.traceIndex, staticValue);
               }
            }
         grid.commitShotStatics();
         } 
      catch (Exception ex) { ExceptionMonitor.add(ex); }
      }

   @Override
   public void applyReceiverStatics()
      {
      final boolean enabled = TomographySettings.isStaticsEnabled();
      try
         {
         if (ensemble.traceCount() < 1) return;
         final RefractionContext context = RefractionContext.getInstance();
         final TomographyGrid grid = context.getTomographyGrid();
         if (grid == null) return;
         final HashMap_Integers<TomographyGrid.Cell> cells = grid.receiverCells;
         final EnsembleHeaderDictionary dictionary = ensemble.dictionary();
         final int dicStatics = dictionary.getEntryIndex(strings[9], strings[0]);
         final HashMap_Integer map = context.getReceiverIndexMap();
         final Table_Abstract table = context.receiverTable();
         final int column = table.column_indexOfColumn(strings[1]);
         for (int i = 0; i < ensemble.traceCount(); i++)
            {
            final EnsembleTrace trace = ensemble.trace(i);
            final int row = map.get(trace.traceIndex);        
            double staticValue = trace.header().getDouble(dicStatics);
            if (enabled == false) return;
            // Only plausible statics are written back
            if (staticValue > -3000 && staticValue < 3000)
               {
               table.putDouble(row, column, staticValue); 
               database().updateDoubleRow(strings[7], strings[8], trace.traceIndex, staticValue);
               }
            }
         grid.commitReceiverStatics();
         } 
      catch (Exception ex) { ExceptionMonitor.add(ex); }      
      }
   }
