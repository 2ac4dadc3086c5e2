/*
 * Builds a velocity grid for one refraction layer from the trace table and writes it to the
 * receiver and source tables of the shared refraction context. run2 keeps unrejected picks of the
 * chosen layer whose time, offset and apparent velocity are in range, and adds them to the
 * context's interpolation grid. It then smooths the grid and sets every cell to 1000 divided by
 * its accumulated weight. Optional smoothing and clipping come next, then the copy to receivers
 * and sources, a project save and a history line naming the layer; any exception ends the action
 * as failed.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeGridBuilder
  extends BaseAction
{
  public boolean useWideFilter = true;
  public int filterPasses = 1;
  public boolean smoothEnabled = false;
  public double gridStep = 2.0;
  public boolean clipToPolygon = false;
  public double minOffset = 30.0D;
  public double maxOffset = 30000.0D;

  private static final String[] strings;

  public DelayTimeGridBuilder()
  {
    this.complete = true;
    this.title = strings[6];
    this.stopRequested = true;
    this.chunkSize = 512;
    this.valid = false;
    this.showTimer = true;
  }

  @Override
  public boolean run2(IProgressMonitor monitor)
  {
    try
    {
      RefractionContext context = RefractionContext.getInstance();


      // The limits hold for feet-based projects; any other unit setting divides both by 3.1,
      // giving about 9355 and 129.
      double maxVelocity = 29000.0D;
      double minVelocity = 400.0D;
      if (!context.units_feet())
      {
        maxVelocity /= 3.1D;
        minVelocity /= 3.1D;
      }
      TraceTable_Huge table = this.context.traceTable;

      this.parameters.string_get(strings[0], strings[1]);
      // The layer defaults to 1 and must lie in 1..layerCount, so a project with no layers always
      // fails here before the grid is touched.
      int selectedLayer = this.parameters.int_get(strings[4], 1);

      if ((1 > selectedLayer) || (selectedLayer > this.context.layerCount))
      {
        this.failureReason = strings[3];
        this.failed = true;
        return false;
      }

      InterpolationGrid ig = this.context.grid;
      // The grid is shared through the action context and is emptied first, so points from an
      // earlier run do not pile up.
      ig.clear();

      // Counts picks whose computed velocity falls outside the allowed range
      int outOfRangeCount = 0;
      for (long row = 0L; row < table.rowCount(); row++)
      {
        int layer = table.getInt(row, this.context.stageColumn);
        float pickTime = table.getFloat(row, this.context.pickColumn);
        float offset = table.getFloat(row, this.context.distanceColumn);
        int rejected = table.getInt(row, this.context.killColumn);


        // A pick is kept only if it is not rejected, belongs to the selected layer, has a time of
        // at least 0.1 and under 6000, and an offset of at least 10; other rows are skipped
        // without being counted.
        if (!((rejected == 0) && (selectedLayer == layer) && (pickTime >= 0.1F) && (pickTime < 6000.0F) && (offset >= 10.0F)))
        {

          continue;
        }

        // Offset 1500 at time 750 gives 2000, inside both unit ranges, while offset 50 at time 500
        // gives 100 and is counted as out of range.
        double calculatedVel = 1000.0D * offset / pickTime;
        if ((calculatedVel < minVelocity) || (calculatedVel > maxVelocity))
        {
          outOfRangeCount++;
          continue;
        }
        int inline = table.getInt(row, this.context.inlineColumn);
        int crossline = table.getInt(row, this.context.crosslineColumn);

        ig.addPoint(inline, crossline, offset, pickTime, 1.0F);
      }
      System.out.println(strings[2] + outOfRangeCount);


      // The wide path always uses 7.0 and 5 whatever filterPasses holds; only the narrow path at
      // 2.0 reads filterPasses.
      if (this.useWideFilter)
      {
        ig.smooth(7.0D, true);

        ig.smooth(5);
      } else {
        ig.smooth(2.0D, true); ig.smooth(this.filterPasses);
      }

      float[][] values = ig.getValues();
      float[][] weights = ig.weights;

      int numX = ig.numInline();
      int numY = ig.numCrossline();

      for (int x = 0; x < numX; x++) {
        for (int y = 0; y < numY; y++) {
          // Overwrites each cell with 1000 over its weight: weight 4 gives 250, and a zero weight
          // gives Infinity under float division.
          values[x][y] = (1000.0F / weights[x][y]);
        }
      }


      if (this.smoothEnabled) {
        ig.smoothGrid(this.gridStep);
      }


      if (this.clipToPolygon) {
        ig.clip((float)this.minOffset, (float)this.maxOffset, PolygonUsage.NotUsed, null);
      }


      // Receivers and sources get the same grid for the selected layer; both are updated and
      // refreshed before the save, and the modified flags are set only after it.
      this.context.receivers.copyFromGrid(ig, selectedLayer);
      this.context.sources.copyFromGrid(ig, selectedLayer);

      this.context.receivers.update();
      this.context.sources.update();

      this.context.receivers.refresh();
      this.context.sources.refresh();
      context.saveProject();
      this.context.receivers.modified = true;
      this.context.sources.modified = true;


      History history = context.getHistory();
      String layerStr = Integer.toString(selectedLayer);
      history.addWithTime(strings[5] + layerStr);
      history.save();
    } catch (Exception ex) {
      // The failure reason is the exception's message, which can be null.
      ExceptionMonitor.add(ex);

      this.failureReason = ex.getMessage();
      this.failed = true;
      return false;
    }
    return true;
  }


  // Decodes the string table
  static
  {
    String[] decoded = new String[7];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 11;
    int key = 109;
    int position = -1;
    boolean lastPart = false;
    while (!data.isEmpty())
    {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
        int mask;
        switch (i % 7)
        {
          case 0:
            mask = 36;
            break;
          case 1:
            mask = 51;
            break;
          case 2:
            mask = 109;
            break;
          case 3:
            mask = 91;
            break;
          case 4:
            mask = 65;
            break;
          case 5:
            mask = 49;
            break;
          default:
            mask = 43;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength)
      {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastPart)
      {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = '=';
      key = 40;
      position = -1;
      lastPart = true;
    }
    strings = decoded;
  }
}
