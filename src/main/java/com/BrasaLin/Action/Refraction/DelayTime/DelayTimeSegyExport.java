/*
 * Samples the layered velocity model onto a regular elevation axis and writes it as a SEG-Y file
 * under the project path. run2 loads the datum elevation, a base elevation per layer and a
 * velocity per layer from grid columns. It then sizes the vertical axis from the highest datum and
 * lowest base, padded and snapped to whole cells, and configures the exporter. Each inline becomes
 * one ensemble with a trace per crossline, filled by drawGenerator through the shared traceBuffer,
 * which run2 must size to z first.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.List;

// Writes the layered velocity model as a SEG-Y volume sampled by elevation

public class DelayTimeSegyExport extends BaseAction {
  protected double x = 100;
  protected double y = 100;
  protected int z = 100;

  protected float cellSize = 10; // will be feet or meters

  protected double maxDelay = 10000;
  protected double upperLimit = Double.MAX_VALUE;
  protected double lowerLimit = Double.MIN_VALUE;
  protected double offsetTolerance = 200;

  protected boolean enabled = true;
  protected int step = 1;

  // Buffer
  protected float[] traceBuffer;
  protected float[]velocityBuffer;

  // Data from interpolator
  protected InterpolationGrid timeGrid;
  protected float[][] timeValues;
  protected InterpolationGrid depthGrid;
  protected float[][] depthValues;
  protected InterpolationGrid offsetGrid;
  protected float[][] offsetValues;
  protected InterpolationGrid velocityGrid;
  protected float[][] velocityValues;
  protected InterpolationGrid delayGrid;
  protected float[][] delayValues;

  private static final String[] strings;

  // Decodes the string table
  static {
    String[] decoded = new String[16];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 17;
    int key = 98;
    int position = -1;
    boolean lastPart = false;
    while (!data.isEmpty()) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 32;
            break;
          case 1:
            mask = 60;
            break;
          case 2:
            mask = 21;
            break;
          case 3:
            mask = 37;
            break;
          case 4:
            mask = 5;
            break;
          case 5:
            mask = 96;
            break;
          default:
            mask = 17;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = 23;
      key = 103;
      position = -1;
      lastPart = true;
    }
    strings = decoded;
  }

  public DelayTimeSegyExport() {
    this.complete = true;
    this.title = strings[0];
    this.stopRequested = false;
    this.chunkSize = 512;
  }

  @Override
  protected void onLoaded()
  {
  }

  @Override
  public boolean run2(IProgressMonitor monitor) {
    try {
      RefractionContext context = RefractionContext.getInstance();

      // Works on a clone of the context's grid conversion, so AngleTools.prepare and every grid
      // built below receive the copy rather than the instance the context returns.
      Grid3D_Conversion gridProps = context.getGrid3DConversion();
      gridProps = gridProps.clone();

      try {
        AngleTools.prepare(gridProps);

        // Vertical sample spacing is 10 for feet projects and 2.5 otherwise; it also becomes the
        // SEG-Y sample interval.
        this.cellSize = 10 * 1;
        if (! context.units_feet())
          this.cellSize = 10.0f * 0.25f;
      } catch (Exception e2) {
        throw e2;
      }

      int numLayers = context.getDelayTimeConfig().getLayerCount();

      // elevations ends with numLayers + 1 grids, the datum at index 0 and the base of layer i at
      // index i; velocities also holds numLayers + 1 grids, indexed 0 to numLayers.
      List<float[][]> elevations = new ArrayList<float[][]>();
      List<float[][]> velocities = new ArrayList<float[][]>();

      // Need the x, y coordinates from a grid
      InterpolationGrid interpolatorGrid = new InterpolationGrid(gridProps);
      // Kept for world coordinates, because interpolatorGrid is reassigned to a new grid for every
      // later load.
      InterpolationGrid coordinateGrid = interpolatorGrid;

      // Datum Elevation
      try {
        AngleTools.load(interpolatorGrid, strings[1], 2);
        elevations.add(interpolatorGrid.getValues());
      } catch (Exception e) {
        throw e;
      }

      // Elevations
      for (int i = 1; i <= numLayers; i++)
      {
        interpolatorGrid = new InterpolationGrid(gridProps);
        try {
          AngleTools.load(interpolatorGrid, Pecos.getColNameElev(i), 2);
          elevations.add(interpolatorGrid.getValues());
        } catch (Exception e) {
          throw e;
        }
      }

      // Velocities
      for (int i = 0; i <= numLayers; i++)
      {
        interpolatorGrid = new InterpolationGrid(gridProps);
        try {
          AngleTools.load(interpolatorGrid, Pecos.getColNameVel(i), 2);
        } catch (Exception e) {
          throw e;
        }
        velocities.add(interpolatorGrid.getValues());
      }

      // Get values for reuse
      float[][] datum = elevations.get(0);
      float[][] bottom = elevations.get(numLayers);
      int gridInline = datum.length;
      int gridCrossline = datum[0].length;

      // Determine our model size - top and bottom of vertical elevation samples
      float surfaceto = -1e20f;
      float bottomOfModel = 1e20f;
      for (int i = 0; i < gridInline; i++)
        for (int j = 0; j < gridCrossline; j++) {
          if (datum[i][j] > surfaceto)
            surfaceto = datum[i][j];
          if (bottom[i][j] < bottomOfModel)
            bottomOfModel = bottom[i][j];
        }

      // Pads 10 cells above the top and 100 below the bottom, then snaps each to whole cells with
      // an int cast, which truncates toward zero. With cellSize 10, a top of 523 becomes 623, then
      // 62 slices, then 620; a bottom of -40 becomes -1040, -104 slices, -1040, so zSize is 62 +
      // 104 + 1 = 167, both end slices included.
      surfaceto = surfaceto + (float)(10 * this.cellSize);
      int surfaceToSlices = (int)(surfaceto / this.cellSize);
      surfaceto = surfaceToSlices * this.cellSize;

      bottomOfModel = bottomOfModel - (float)(100 * this.cellSize);
      int bottomSlices = (int)(bottomOfModel / this.cellSize);
      bottomOfModel = bottomSlices * this.cellSize;

      int zSize = surfaceToSlices - bottomSlices + 1;
      this.z = zSize;

      // Allocate space
      this.traceBuffer = new float[this.z];
      this.velocityBuffer = new float[this.z];

      Segy_Exporter exporter = new Segy_Exporter();
      exporter.filePath = context.projectPath() + strings[14];
      exporter.sampleInterval = this.cellSize;
      exporter.numSamples = this.z;
      exporter.dictionary = new Segy_Dictionary();
      // Five Int entries at positions 200, 204, 208, 212 and 216, each without modification; the
      // last uses the same names as attribute_h03 in the per-line ensembles.
      exporter.dictionary.addEntry(strings[9], strings[5],
        DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
      exporter.dictionary.addEntry(strings[15], strings[13],
        DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
      exporter.dictionary.addEntry(strings[15], strings[8],
        DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
      exporter.dictionary.addEntry(strings[15], strings[10],
        DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
      exporter.dictionary.addEntry(strings[15], strings[7],
        DataType.Int, DataType.Int, 216, Segy_Dictionary.Modification.None, 1);
      exporter.textHeader.add(strings[2] + surfaceto);
      exporter.textHeader.add(strings[3] + cellSize);

      exporter.prepareFile();

      // Process each line
      for (int l = 0; l < gridInline; l++) {
        // With 50 inlines the last report is 98, since l stops at gridInline - 1.
        this.setPercentDone(100.0 * l / gridInline);

        // A fresh ensemble per inline, with its five header attributes registered again each time;
        // it gathers one trace per crossline and is written in a single append.
        Ensemble ensemble = new Ensemble();
        int attribute_xs = ensemble.dictionary().addEntry(strings[15], strings[6], DataType.Int);
        int attribute_ys = ensemble.dictionary().addEntry(strings[15], strings[11], DataType.Int);
        int attribute_h01 = ensemble.dictionary().addEntry(strings[15], strings[12], DataType.Int);
        int attribute_h02 = ensemble.dictionary().addEntry(strings[15], strings[4], DataType.Int);
        int attribute_h03 = ensemble.dictionary().addEntry(strings[15], strings[7], DataType.Int);

        for (int tabX = 0; tabX < gridCrossline; tabX++) {

          drawGenerator(ensemble, attribute_xs, attribute_ys, l, tabX,
                coordinateGrid, datum, velocities, elevations, bottomOfModel, surfaceto, attribute_h01, attribute_h02, attribute_h03,
                numLayers, this.cellSize);

        }

        // Add to file
        exporter.appendEnsemble(ensemble, false);
      }

    } catch (Exception ex) {
      // Any exception from loading, sizing or writing marks the action failed with its message.
      ExceptionMonitor.add(ex);

      this.failureReason = ex.getMessage();
      this.failed = true;
      return false;
    }
    return true;
  }

  /**
   * Builds one trace at (inline, crossline), filling all z samples from surfaceto downward in
   * cellSize steps. Each sample gets the velocity of the layer enclosing its elevation. Samples
   * above the datum keep velocity grid 0, and those below the last base take the deepest velocity
   * grid.
   */
  private void drawGenerator(Ensemble ensemble,
        int attribute_xs, int attribute_ys,
        int inline, int crossline,
        InterpolationGrid interpolatorGrid,
        float[][] datum,
        List<float[][]> velocities,
        List<float[][]> elevations, double bottomOfModel, double surfaceto,
        int attribute_h01, int attribute_h02, int attribute_h03,
        int numLayers, double cellSize) throws Exception
  {
    // Determine the x, y coordinates of this point in the grid
    double x = interpolatorGrid.getWorldX(inline, crossline);
    double y = interpolatorGrid.getWorldY(inline, crossline);

    double topVelocity = velocities.get(0)[inline][crossline];
    double surfaceElevation = elevations.get(0)[inline][crossline];

    double nextElevation = elevations.get(1)[inline][crossline];
    double bottomElevation = elevations.get(numLayers)[inline][crossline];
    double bottomVelocity = velocities.get(numLayers)[inline][crossline];

    for (int row = 0; row < this.z; row++) {
      // Row 0 sits at surfaceto and each later row is one cellSize lower, ending at the snapped
      // bottom.
      double elev = surfaceto - row * cellSize; // zval
      double velocity = topVelocity;

      if (elev <= bottomElevation) {
        velocity = bottomVelocity;
      }

      // The last layer containing this elevation sets the velocity
      for (int layer = 1; layer <= numLayers; layer++) {

        // Layer i lies between elevation grids i - 1 and i, bounds included, and takes velocity
        // grid i - 1; at a shared boundary the deeper layer matches last. With datum 100, base 1
        // at 60 and base 2 at 20, elevation 60 takes velocity grid 1, and 20 also takes grid 1,
        // overriding the bottom velocity set just above.
        double upperElevation = elevations.get(layer - 1)[inline][crossline];

        double lowerElevation = elevations.get(layer)[inline][crossline];

        if (elev <= upperElevation && elev >= lowerElevation) {
          double upperLayerVelocity = velocities.get(layer - 1)[inline][crossline];

          double lowerLayerVelocity = velocities.get(layer)[inline][crossline];

          velocity = upperLayerVelocity;
        }
      }
      this.traceBuffer[row] = (float)velocity;
    }

        // Header: surface elevation, inline, crossline and coordinates
        EnsembleTrace trace = ensemble.addTrace();
        trace.header().putDouble(attribute_h03, surfaceElevation);

        trace.header().putInt(attribute_h01, inline);
        trace.header().putInt(attribute_h02, crossline);
        trace.header().putDouble(attribute_xs, x);
        trace.header().putDouble(attribute_ys, y);

        trace.data().insertArray(this.traceBuffer, this.z);
  }
}
