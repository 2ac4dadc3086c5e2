/*
 * Scans every row of the current trace table, resolves each trace's shot and receiver through
 * index maps into the shot and receiver tables, and keeps a bounded set of candidate rows in two
 * parallel arrays. The chosen rows are then handed to the trace table to fill the ensemble, after
 * which the shared refraction context shifts and shows it. Column positions are found by name
 * through a string table built once in the static initializer, which Java runs before the selector
 * can be called.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

public class TraceRadiusSelector {
   /**
    * Eight column names, addressed by position, filled by the static initializer and used to
    * resolve column indexes in the trace, shot and receiver tables.
    */
   private static final String[] lookupStrings;

   /**
    * Replaces the traces of an ensemble with up to {@code count} traces whose
    * shot-receiver midpoint lies within a given radius of a center point,
    * keeping those with the smallest shot-receiver offset.
    *
    * <p>Traces whose shot or receiver is flagged in the shot or receiver
    * table are skipped.
    *
    * @param destination  The ensemble to replace the current traces in.
    * @param centerX      The center X coordinate.
    * @param centerY      The center Y coordinate.
    * @param radius       The search radius.
    * @param count        The maximum number of traces to select.
    */
   public static void selectNearestTraces(Ensemble destination, double centerX, double centerY, double radius, int count) {
      try {
         destination.clearTraces(false);
         RefractionContext context = RefractionContext.getInstance();
         // Squared distances are compared, so no square root is needed for the radius test; e.g.
         // radius 50 gives 2500, and a midpoint 30,40 from the center gives 900+1600=2500, which
         // the strict test rejects, so points exactly on the circle are excluded.
         double radiusSq = radius * radius;
         int selected = 0;
         // Slot i of rows and of distances describe the same trace; only the first selected slots
         // are filled. A negative count throws here and ends up with the exception monitor.
         long[] rows = new long[count];
         double[] distances = new double[count];
         ITraceTable traceTable = context.getTraceTableWrapper().traceTable();
         int shotCol = traceTable.column_indexOfColumn(lookupStrings[1]);
         int receiverCol = traceTable.column_indexOfColumn(lookupStrings[7]);
         Table_Abstract shotTable = context.shotTable();
         HashMap_Integer shotMap = context.getShotIndexMap();
         int shotKeyCol = shotTable.column_indexOfColumn(lookupStrings[5]);
         int shotXCol = shotTable.column_indexOfColumn(lookupStrings[2]);
         int shotYCol = shotTable.column_indexOfColumn(lookupStrings[3]);
         Table_Abstract receiverTable = context.receiverTable();
         HashMap_Integer receiverMap = context.getReceiverIndexMap();
         int receiverKeyCol = receiverTable.column_indexOfColumn(lookupStrings[6]);
         int receiverXCol = receiverTable.column_indexOfColumn(lookupStrings[4]);
         int receiverYCol = receiverTable.column_indexOfColumn(lookupStrings[0]);
         long r = 0L;

         while(r < traceTable.rowCount()) {
            int shotNumber = traceTable.getInt(r, shotCol);
            // Shot and receiver numbers from the trace row are mapped to row positions in their
            // own tables before any flag or coordinate is read.
            int shotIdx = shotMap.get(shotNumber);
            int receiverNumber = traceTable.getInt(r, receiverCol);
            int receiverInd = receiverMap.get(receiverNumber);
            boolean shotOff = shotTable.getBool(shotIdx, shotKeyCol);
            if (!shotOff && !receiverTable.getBool(receiverInd, receiverKeyCol)) {
               double shotX = shotTable.getDouble(shotIdx, shotXCol);
               double shotY = shotTable.getDouble(shotIdx, shotYCol);
               double recX = receiverTable.getDouble(receiverInd, receiverXCol);
               double recY = receiverTable.getDouble(receiverInd, receiverYCol);
               // The midpoint is the mean of shot and receiver coordinates; e.g. shot (0,0) and
               // receiver (100,0) give midpoint (50,0).
               double mx = 0.5 * (shotX + recX);
               double my = 0.5 * (shotY + recY);
               double dx = mx - centerX;
               double dy = my - centerY;
               double midSq = dx * dx + dy * dy;
               if (midSq < radiusSq) {
                  double offsetX = recX - shotX;
                  double offsetY = recY - shotY;
                  // The offset is the straight shot-receiver distance; for the example above it is
                  // 100.
                  double offset = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                  // Until count slots are filled, every trace inside the radius is kept in scan
                  // order.
                  if (selected < count) {
                     rows[selected] = r;
                     distances[selected++] = offset;
                  } else {
                     // Replace the selected trace with the largest offset if this one is closer.
                     int maxIndex = 0;
                     double maxDist = 0.0D;

                     // Linear search for the largest stored offset, costing count steps per later
                     // trace; ties keep the first slot, e.g. offsets {30,80,80} pick slot 1, and a
                     // new offset of 50 replaces it.
                     for(int j = 0; j < count; ++j) {
                        if (distances[j] > maxDist) {
                           maxDist = distances[j];
                           maxIndex = j;
                        }
                     }

                     if (offset < maxDist) {
                        distances[maxIndex] = offset;
                        rows[maxIndex] = r;
                     }
                  }
               }
            }

            ++r;
         }

         // With no trace inside the radius, the method returns before populating, shifting or
         // showing the ensemble.
         if (selected < 1) {
            return;
         }

         // Rows are copied in slot order, not sorted by offset, and passed with their count to
         // populateEnsemble.
         Column_Long pickedTraces = new Column_Long();

         for(int k = 0; k < selected; ++k) {
            pickedTraces.putLong(k, rows[k]);
         }

         traceTable.populateEnsemble(destination, pickedTraces, selected);
         // Shifting and showing happen only after the ensemble holds the picked traces.
         context.shiftTraces(destination, true, true);
         context.showEnsemble(destination, false, false);
      } catch (Exception e) {
         // Exceptions from lookups or the context are recorded with the monitor instead of
         // rethrown, so callers see a normal return.
         ExceptionMonitor.add(e);
      }

   }

   // Decodes the lookup strings at class load.
   static {
      String[] strings = new String[8]; java.util.Arrays.fill(strings, "");
      int stringsIndex = 0;
      String encodedString = "";
      int encodedLength = "".length();
      int extractionLength = 8;
      int encodedIndex = -1;
      int key = 121;
      boolean secondPart = false;

      while(!encodedString.isEmpty()) {
         ++encodedIndex;
         String encryptedString = encodedString.substring(encodedIndex, encodedIndex + extractionLength);
         char[] charArr = encryptedString.toCharArray();

         for(int j = 0; j < charArr.length; ++j) {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 20;
                  break;
               case 1:
                  mask = 15;
                  break;
               case 2:
                  mask = 116;
                  break;
               case 3:
                  mask = 80;
                  break;
               case 4:
                  mask = 43;
                  break;
               case 5:
                  mask = 82;
                  break;
               default:
                  mask = 58;
                  break;
            }

            // Each character is XORed with the key combined with a mask picked by its position
            // modulo 7, so the masks repeat every seven characters.
            charArr[j] = (char)(charArr[j] ^ (key ^ mask));
         }

         strings[stringsIndex++] = (new String(charArr)).intern();
         encodedIndex += extractionLength;
         if (encodedIndex < encodedLength) {
            // After each chunk, the character at the current index gives the length of the next
            // chunk.
            extractionLength = encodedString.charAt(encodedIndex);
            continue;
         }

         if (secondPart) {
            break;
         }

         // When the first source is used up, a second source with its own key and initial chunk
         // length is processed once; secondPart ends the loop after it.
         encodedString = "";
         encodedLength = "".length();
         extractionLength = 6;
         encodedIndex = -1;
         key = 66;
         secondPart = true;
      }

      lookupStrings = strings;
   }
}
