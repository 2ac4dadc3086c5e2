/*
 * Iteratively refines per-layer source and receiver delay times from first-break picks in a trace
 * table. Each outer iteration reads every row, compares the static-corrected pick with source
 * delay plus receiver delay plus an offset-over-velocity travel time, and adds robustly weighted
 * residual sums into the context's shared receiver and source objects. For each layer those
 * objects are then run through one common interpolation grid with prepare and apply, after which
 * update is called and the residual weighting scale is retuned for the next iteration. At the end,
 * applied-flags are set and the final mean residual is written to the history.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions.Mode;
import com.BrasaLin.Refraction.RefractionContext;

public class RefractionDelayTimeInversion extends BaseAction {

    /**
     * When true, run2 ignores smoothingBins and derives a filter width per layer from that layer's
     * offset, and the grid also gets two passes instead of one.
     */
    public boolean useAdaptiveSmoothing = true;
    /**
     * Overwritten at the start of run2, so any value set here beforehand has no effect.
     */
    public int smoothingBins = 1;
    public double smoothingDistance = 1000.0;
    /**
     * Passed to grid.setRadius on every layer pass.
     */
    public float traceAperture = 30.0f;

    /**
     * When true, each iteration starts from fixedWeightScale, discarding the scale retuned from
     * the previous iteration's residual.
     */
    public boolean useFixedWeightScale = false;
    public double fixedWeightScale = 200.0;

    /**
     * Per-layer clip settings keyed by layer pass number; the constructor fills keys 1 through 9,
     * and run2 reads them for each pass up to the context's layer count.
     */
    public java.util.Hashtable<Integer, Boolean> iterationEnabled = new java.util.Hashtable<>();
    public java.util.Hashtable<Integer, Double> iterationMinValue = new java.util.Hashtable<>();
    public java.util.Hashtable<Integer, Double> iterationMaxValue = new java.util.Hashtable<>();

    private static final String[] strings;

    public RefractionDelayTimeInversion() {
      complete = true;
      this.title = strings[2];
      this.stopRequested = true;
      this.chunkSize = 512;
      this.valid = false;
      showTimer = true;

      // Every key starts with clipping disabled, so grid.clip is skipped until an entry is
      // switched on.
      for (int i = 1; i < 10; i++) {
        iterationEnabled.put(i, Boolean.valueOf(false));
        iterationMinValue.put(i, Double.valueOf(11.0D));
        iterationMaxValue.put(i, Double.valueOf(111111.0D));
      }
    }

    @Override
    public boolean run2(IProgressMonitor monitor) {
      try {
        RefractionContext ctx = RefractionContext.getInstance();
        TraceTable_Huge table = this.context.traceTable;

        // The parameter sets how many outer iterations run; for example 0 becomes 1 and 15 becomes
        // 10.
        int maxLayers = this.parameters.int_get(strings[4], 1);
        maxLayers = Math.max(maxLayers, 1);
        maxLayers = Math.min(maxLayers, 10);

        boolean excludeUphole = this.parameters.bool_get(strings[9], false);
        boolean excludeUpper = this.parameters.bool_get(strings[8], false);
        this.parameters.bool_get(strings[0], false);

        // The 0.1 keeps the divisor above zero; for example a distance of 1000 with a crossline
        // bin size of 25 gives 1000 / 25.1 = 39.8, which truncates to 39 bins, then is clamped to
        // 1..300.
        this.smoothingBins = (int)(this.smoothingDistance / (0.1D + this.context.grid.crosslineBinSize()));
        this.smoothingBins = Math.max(this.smoothingBins, 1);
        this.smoothingBins = Math.min(this.smoothingBins, 300);

        float sigmaStart = 20.0f;
        float sigmaEnd = 5.0f;

        float sigmaStep = (sigmaStart - sigmaEnd) / (1 - maxLayers);

        float currentSigma = sigmaStart - sigmaStep;

        // Counts every row once per iteration, including rejected rows, because workDone is
        // incremented before the row filter.
        double totalWork = 1.0D * maxLayers * table.rowCount();
        double workDone = 0.0D;

        float weightScale = 100.0f;

        float avgResidual = 0.0f;

        // Corrections are switched off first and then set from the context at the top of each
        // iteration.
        this.context.sources.setCorrectionEnabled(false);
        this.context.receivers.setCorrectionEnabled(false);

        for (int iteration = 1; iteration <= maxLayers; iteration++) {
          Mode mode = ctx.getDelayMode();
          this.context.receivers.setMode(mode);

          this.context.receivers.setCorrectionEnabled(ctx.isCorrectionEnabled());
          this.context.sources.setCorrectionEnabled(ctx.isCorrectionEnabled());

          monitor.setMessage_Level1(String.format(strings[5], new Object[] { Integer.valueOf(iteration), Integer.valueOf(maxLayers) }));

          // starts just above zero so the average below never divides by zero
          double weightSum = 1.0E-10D;
          double totalResidual = 0.0D;

          if (this.useFixedWeightScale) {
            weightScale = (float) this.fixedWeightScale;
          }

          for (long row = 0L; row < table.rowCount(); row++) {
            workDone++;
            float offset = table.getFloat(row, this.context.distanceColumn);
            float upholeTime = table.getFloat(row, this.context.upholeColumn);
            float pickTime = table.getFloat(row, this.context.pickColumn);
            int layer = table.getInt(row, this.context.stageColumn);
            int killFlag = table.getInt(row, this.context.killColumn);

            // Rejects killed rows, layers outside 1..layerCount and picks outside [1, 6000); the
            // pick range is tested before statics are added.
            if (killFlag == 0 && layer >= 1 && layer <= this.context.layerCount
                && pickTime < 6000.0F && pickTime >= 1.0F) {

              int receiver = table.getInt(row, this.context.receiverColumn);
              int source = table.getInt(row, this.context.sourceColumn);

              float receiverVelocity = this.context.receivers.getVelocity(layer, receiver);
              float sourceVelocity = this.context.sources.getVelocity(layer, source);
              float averageVelocity = 0.5F * (receiverVelocity + sourceVelocity);
              // For example an offset of 2000 with velocities 1800 and 2200 averages to 2000,
              // giving 1000 for theoreticalT.
              float theoreticalT = 1000.0F * offset / averageVelocity;

              float receiverDelay = this.context.receivers.getDelay(layer, receiver, upholeTime, excludeUphole, excludeUpper);
              // Negative delays are clamped to zero before they enter the residual.
              receiverDelay = Math.max(receiverDelay, 0.0F);

              float sourceDelay = this.context.sources.getDelay(layer, source, upholeTime, excludeUphole, excludeUpper);
              sourceDelay = Math.max(sourceDelay, 0.0F);

              float receiverStatic = this.context.receivers.primaryStatics[receiver][layer];
              float receiverSecondaryStatic = this.context.receivers.secondaryStatics[receiver][layer];
              float sourceStatic = this.context.sources.secondaryStatics[source][layer];
              pickTime = pickTime + receiverStatic + receiverSecondaryStatic + sourceStatic;

              float residual = Math.abs(pickTime - sourceDelay - receiverDelay - theoreticalT);

              // Down-weights large misfits: with a scale of 100, a residual of 50 gives 100/150 =
              // 0.667, squared to 0.444, while a residual of 0 keeps full weight 1.
              float weight = weightScale / (weightScale + residual);
              weight *= weight;

              float delaySum = pickTime - receiverDelay - sourceDelay;

              // Only rows whose delay-corrected pick exceeds 20 feed the per-station sums, yet
              // every accepted row still counts toward the mean residual below.
              if (delaySum > 20.0F) {
                // The 0.001 reverses the 1000 factor used in theoreticalT, and the same delta_t is
                // credited to both the receiver and the source.
                float delta_t = 0.001F * (theoreticalT - delaySum);

                this.context.receivers.sumWeightedResidual[receiver][layer] += weight * delta_t;
                this.context.receivers.sumWeightedOffsetResidual[receiver][layer] += weight * offset * delta_t;
                this.context.receivers.sumWeightedOffsetSq[receiver][layer] += weight * offset * offset;
                this.context.receivers.sumWeightedOffset[receiver][layer] += weight * offset;
                this.context.receivers.sumWeight[receiver][layer] += weight;
                this.context.receivers.sumResidual[receiver][layer] += residual;
                this.context.receivers.count[receiver][layer] += 1.0F;

                this.context.sources.sumWeightedResidual[source][layer] += weight * delta_t;
                this.context.sources.sumWeightedOffsetResidual[source][layer] += weight * offset * delta_t;
                this.context.sources.sumWeightedOffsetSq[source][layer] += weight * offset * offset;
                this.context.sources.sumWeightedOffset[source][layer] += weight * offset;
                this.context.sources.sumWeight[source][layer] += weight;
                this.context.sources.sumResidual[source][layer] += residual;
                this.context.sources.count[source][layer] += 1.0F;
              }

              // Adds one per accepted row, so the ratio used below is the plain mean absolute
              // residual.
              weightSum += 1.0D;
              totalResidual += residual;
            }

            // Progress is reported every 50000 rows, including row 0.
            if (row % 50000L != 0L) {
              continue;
            }
            String msg = String.format(strings[1], new Object[] {
                  Long.valueOf(row),
                  Long.valueOf(table.rowCount()),
                  Float.valueOf((float)(totalResidual / weightSum))
            });
            monitor.setMessage_Level2(msg);
            monitor.setPercentDone(100.0D * workDone / totalWork);
          }

          this.context.receivers.clear();
          this.context.sources.clear();

          // Every layer reuses the same grid object, so each pass clears and finishes it before
          // prepare fills it for that layer.
          for (int pass = 1; pass <= this.context.layerCount; pass++) {
            InterpolationGrid grid = this.context.grid;

            grid.clear();

            grid.finish();

            this.context.receivers.prepare(grid, pass);
            this.context.sources.prepare(grid, pass);

            int bin = this.smoothingBins;
            if (this.useAdaptiveSmoothing) {
              // Width grows with the layer's offset in inline bins, for example an offset of 100
              // with a bin size of 25 gives 2 + 2*4 = 10; it is clamped to 4..40.
              bin = 2 + 2 * (int)(this.context.offsets[pass] / grid.inlineBinSize());
              bin = Math.max(4, bin);
              bin = Math.min(40, bin);
              grid.setPassCount(2);
            } else {
              grid.setPassCount(1);
            }

            if (this.iterationEnabled.get(pass).booleanValue()) {
              double minVal = this.iterationMinValue.get(pass).doubleValue();
              double maxVal = this.iterationMaxValue.get(pass).doubleValue();
              grid.clip((float)minVal, (float)maxVal, PolygonUsage.NotUsed, null);
            }

            grid.setRadius(this.traceAperture);

            System.out.println(strings[3] + Integer.toString(bin));
            grid.setFilterType(bin);

            this.context.receivers.apply(grid, pass);
            this.context.sources.apply(grid, pass);
          }

          avgResidual = (float)(totalResidual / weightSum);
          // Retunes the weighting for the next iteration: a mean residual of 12 gives 36, 2 gives
          // 6 clamped to 10, and 60 gives 180 clamped to 150.
          weightScale = (3.0f * avgResidual);
          weightScale = Math.max(weightScale, 10.0F);
          weightScale = Math.min(weightScale, 150.0F);

          this.context.receivers.update();
          this.context.sources.update();
        }

        this.context.receivers.delaysApplied = true;
        this.context.sources.delaysApplied = true;
        this.context.receivers.datumApplied = true;
        this.context.sources.datumApplied = true;
        this.context.receivers.baseApplied = true;
        this.context.sources.baseApplied = true;

        // maxLayers is at least 1, so avgResidual always comes from a completed iteration.
        History history = ctx.getHistory();

        history.addWithTime(strings[6]);
        history.add(String.format(strings[7], new Object[] { Float.valueOf(avgResidual) }));
        history.save();

        return true;
      }
      catch (Exception ex) {
        // Any failure is recorded and reported through the return value, but context changes made
        // before it are kept.
        ExceptionMonitor.add(ex);
        this.failureReason = ex.getMessage();
        this.failed = true;
        return false;
      }
    }

  // Decodes the string table.
  static {
    // Slots are pre-filled so that every entry of the table is non-null even if fewer values get
    // decoded.
    String[] decoded = new String[10];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char chunkLength = '\r';
    int pos = -1;
    // When the encoded text is empty, the blank array becomes the table directly and the loop is
    // skipped.
    if (encoded.isEmpty()) strings = decoded; else
    outer:
    while (true) {
      int key = 97;
      pos++;
      // Each chunk's length is taken from the character just before it, so pos steps over that
      // length marker first.
      String chunk = encoded.substring(pos, pos + chunkLength);
      int mode = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        while (true) {
          if (chars.length <= index) {
            String value = new String(chars).intern();
            // The first segment runs with mode -1 and the default branch; when it runs out, a
            // second segment is read with key 3 and mode 0, whose end stores the table and leaves
            // the loop.
            switch (mode) {
              case 0:
                decoded[count++] = value;
                if ((pos += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(pos);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((pos += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(pos);
                  continue outer;
                }
                encoded = "";
                encodedLength = ""
                    .length();
                chunkLength = '\n';
                pos = -1;
                break;
            }
            key = 3;
            pos++;
            chunk = encoded.substring(pos, pos + chunkLength);
            mode = 0;
            break;
          }
          int mask;
          // The mask cycles through seven values by character index, so it repeats every seven
          // characters.
          switch (index % 7) {
            case 0:
              mask = 97;
              break;
            case 1:
              mask = 50;
              break;
            case 2:
              mask = 114;
              break;
            case 3:
              mask = 106;
              break;
            case 4:
              mask = 32;
              break;
            case 5:
              mask = 16;
              break;
            default:
              mask = 109;
              break;
          }
          // Each character is XORed with key ^ mask, so the same operation applied twice restores
          // it.
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }
}
