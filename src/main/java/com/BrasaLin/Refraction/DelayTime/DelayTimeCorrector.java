package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.HeaderOffsetIndices;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeCorrector {

  protected static DelayTimeCorrector instance;

  protected double[] weightedSums = new double[10];

  protected double[] weightSums = new double[10];

  protected float errorScale = 50.0F;

  protected HeaderOffsetIndices headerIndices = new HeaderOffsetIndices();


  private static final String[] stringTable;


  protected DelayTimeCorrector() {

  }//end DelayTimeCorrector (constructor)

  public static DelayTimeCorrector getInstance() {
    DelayTimeCorrector correction = null;
    try {
      if (instance == null) {
        instance = new DelayTimeCorrector();
      }//end if
      correction = instance;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }//end try
    return correction;
  }//end getInstance

  protected void applyReceiverCorrection(boolean apply, Ensemble ensemble) {
    try {
      final RefractionContext context = RefractionContext.getInstance();
      final ConnectionConfig connection = context.getConnectionConfig();
      int iteration = 0;
      boolean converged = true;
      Ensemble.PredictedCoordinates coords = ensemble.predictedCoordinates();
      coords.valid = false;
      coords.ensembleNumber = Tools_Ensemble.isReceiverEnsemble(ensemble);
      double sumOffsets;
      double sumAverages;
      double totalWeight;
      double statistic;
      double angle;
      double distance;
      Table_Abstract receiverTable;
      EnsembleTrace trace;
      EnsembleTrace.GeometryError error;
      EnsembleTrace.GeometryError reference;
      int count;
      int i;

      while (converged && iteration < 6) {

        // Update the model on the first pass, or on every pass when enabled.
        if (iteration == 0 || context.recomputeEachIteration == true) {
          connection.getModel().update(ensemble);
        }//end if

        // Next
        // Compute weighted delays
        computeWeightedDelays(ensemble, false, true);

        // Next
        // Compute the per-trace position shifts from the intercept errors.
        computeOffsets(ensemble, iteration == 0);


        // Average the receiver position shifts over the usable traces.
        sumOffsets = 0;
        sumAverages = 0;
        totalWeight = 1.0E-20;
        for (i = 0; i < ensemble.traceCount(); i++) {
          trace = ensemble.trace(i);
          error = trace.geometryErrorData();
          if (trace.traceOkay() == true && error.layer >= 1) {
            totalWeight = totalWeight + 1.0;
            sumOffsets = sumOffsets + error.receiverShiftX;
            sumAverages = sumAverages + error.receiverShiftY;
          }//end if
        }//end for
        coords.valid = (totalWeight > 0.5);
        // Apply the mean shift to every trace's receiver position.
        angle = sumOffsets / totalWeight;
        distance = sumAverages / totalWeight;
        statistic = Math.sqrt((angle * angle) + (distance * distance));
        converged = (statistic > 0.5);
        for (i = 0; i < ensemble.traceCount(); i++) {
          error = ensemble.trace(i).geometryErrorData();
          error.receiverX = error.receiverX + angle;
          error.receiverY = error.receiverY + distance;
        }//end for

        ++iteration;

      }//end while

      reference = ensemble.trace(0).geometryErrorData();
      coords.originalX = ensemble.trace(0).header().getDouble(headerIndices.receiverXIndex);
      coords.originalY = ensemble.trace(0).header().getDouble(headerIndices.receiverYIndex);
      coords.offsetX = reference.receiverX - coords.originalX;
      coords.offsetY = reference.receiverY - coords.originalY;


      if ((apply == true) && (coords.valid == true)) {

        receiverTable = context.receiverTable();
        distance = Math.sqrt((coords.offsetX * coords.offsetX) + (coords.offsetY * coords.offsetY) + 0.01);
        angle = Math.atan2(coords.offsetY, coords.offsetX);

        context.setDefault(stringTable[5], stringTable[4], 0.0);
        context.setDefault(stringTable[3], stringTable[2], 0.0);
        context.setValue(stringTable[3], stringTable[4], coords.ensembleNumber, distance);
        context.setValue(stringTable[3], stringTable[2], coords.ensembleNumber, angle);
        if (!receiverTable.column_exists(stringTable[4])) {
          receiverTable.column_append(stringTable[4], DataType.Double);
        }//end if
        if (!receiverTable.column_exists(stringTable[2])) {
          receiverTable.column_append(stringTable[2], DataType.Double);
        }//end if
        i = receiverTable.column_indexOfColumn(stringTable[4]);
        count = receiverTable.column_indexOfColumn(stringTable[2]);
        int indexR = context.getReceiverIndexMap().get(coords.ensembleNumber);
        receiverTable.putDouble(indexR, count, angle);
        receiverTable.putDouble(indexR, i, distance);

      }//end if

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }//end try

  }//end applyReceiverCorrection

  protected void applyShotCorrection(boolean apply, Ensemble ensemble) {
    try {
      final RefractionContext context = RefractionContext.getInstance();
      final ConnectionConfig connection = context.getConnectionConfig();
      int iteration = 0;
      boolean converged = true;
      Ensemble.PredictedCoordinates coords = ensemble.predictedCoordinates();
      coords.valid = false;
      coords.ensembleNumber = Tools_Ensemble.isShotEnsemble(ensemble);
      double sumOffsets;
      double sumAverages;
      double totalWeight;
      double statistic;
      double angle;
      double distance;
      Table_Abstract shotTable;
      EnsembleTrace trace;
      EnsembleTrace.GeometryError error;
      EnsembleTrace.GeometryError reference;
      int count;
      int i;

      while (converged && iteration < 6) {

        // Update the model on the first pass, or on every pass when enabled.
        if (iteration == 0 || context.recomputeEachIteration == true) {
          connection.getModel().update(ensemble);
        }//end if

        // Next
        // Compute weighted delays
        computeWeightedDelays(ensemble, true, false);

        // Next
        // Compute the per-trace position shifts from the intercept errors.
        computeOffsets(ensemble, iteration == 0);


        // Average the shot position shifts over the usable traces.
        sumOffsets = 0;
        sumAverages = 0;
        totalWeight = 1.0E-20;
        for (i = 0; i < ensemble.traceCount(); i++) {
          trace = ensemble.trace(i);
          error = trace.geometryErrorData();
          if (trace.traceOkay() == true && error.layer >= 1) {
            totalWeight = totalWeight + 1.0;
            sumOffsets = sumOffsets + error.shotShiftX;
            sumAverages = sumAverages + error.shotShiftY;
          }//end if
        }//end for
        coords.valid = (totalWeight > 0.5);
        // Apply the mean shift to every trace's shot position.
        angle = sumOffsets / totalWeight;
        distance = sumAverages / totalWeight;
        statistic = Math.sqrt((angle * angle) + (distance * distance));
        converged = (statistic > 0.5);
        for (i = 0; i < ensemble.traceCount(); i++) {
          error = ensemble.trace(i).geometryErrorData();
          error.sourceX = error.sourceX + angle;
          error.sourceY = error.sourceY + distance;
        }//end for

        ++iteration;

      }//end while

      reference = ensemble.trace(0).geometryErrorData();
      coords.originalX = ensemble.trace(0).header().getDouble(headerIndices.shotXIndex);
      coords.originalY = ensemble.trace(0).header().getDouble(headerIndices.shotYIndex);
      coords.offsetX = reference.sourceX - coords.originalX;
      coords.offsetY = reference.sourceY - coords.originalY;


      if ((apply == true) && (coords.valid == true)) {

        shotTable = context.shotTable();
        distance = Math.sqrt((coords.offsetX * coords.offsetX) + (coords.offsetY * coords.offsetY) + 0.01);
        angle = Math.atan2(coords.offsetY, coords.offsetX);

        context.setDefault(stringTable[11], stringTable[9], 0.0);
        context.setDefault(stringTable[11], stringTable[12], 0.0);
        context.setValue(stringTable[11], stringTable[4], coords.ensembleNumber, distance);
        context.setValue(stringTable[11], stringTable[2], coords.ensembleNumber, angle);
        if (!shotTable.column_exists(stringTable[4])) {
          shotTable.column_append(stringTable[4], DataType.Double);
        }//end if
        if (!shotTable.column_exists(stringTable[2])) {
          shotTable.column_append(stringTable[2], DataType.Double);
        }//end if
        i = shotTable.column_indexOfColumn(stringTable[4]);
        count = shotTable.column_indexOfColumn(stringTable[2]);
        int indexS = context.getShotIndexMap().get(coords.ensembleNumber);
        shotTable.putDouble(indexS, count, angle);
        shotTable.putDouble(indexS, i, distance);

      }//end if

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }//end try
  }//end applyShotCorrection

  /**
   * Loads the geometry error data of each trace and runs the shot and/or
   * receiver position correction for the ensemble.
   *
   * @param apply If true, store the resulting position shift in the settings
   * and in the shot or receiver table.
   * @param ensemble The ensemble to correct.
   * @param velocityHeaderKey The header key whose values are read as each
   * trace's observed time.
   */
  public void correctEnsemble(boolean apply, Ensemble ensemble, String velocityHeaderKey) {
    try {

      long t0 = System.currentTimeMillis();

      headerIndices.load(ensemble);
      if (!ensemble.dictionary().containsEntry(stringTable[13], velocityHeaderKey)) {
        return;
      }//end if
      headerIndices.timeIndex = ensemble.dictionary().getEntryIndex(stringTable[13], velocityHeaderKey);


      // load each trace's positions, observed time and per-layer statics
      for (int j = 0; j < ensemble.traceCount(); j++) {
        EnsembleTrace trace = ensemble.trace(j);
        Column_Abstract header = trace.header();
        EnsembleTrace.GeometryError error = trace.geometryErrorData();
        error.clear();

        error.sourceX = header.getDouble(headerIndices.shotXIndex);
        error.sourceY = header.getDouble(headerIndices.shotYIndex);
        error.receiverX = header.getDouble(headerIndices.receiverXIndex);
        error.receiverY = header.getDouble(headerIndices.receiverYIndex);
        error.observedTime = header.getFloat(headerIndices.timeIndex);

        for (int i = 0; i < 10; i++) {
          if (headerIndices.receiverStaticIndices[i] >= 0) {
            error.receiverStatics[i] = header.getFloat(headerIndices.receiverStaticIndices[i]);
          } else {
            error.receiverStatics[i] = 0.0F;
          }//end if
          if (headerIndices.shotStaticIndices[i] >= 0) {
            error.shotStatics[i] = header.getFloat(headerIndices.shotStaticIndices[i]);
          } else {
            error.shotStatics[i] = 0.0F;
          }//end if
        }//end for
        // prepare the offset and azimuth values
        error.prepOffAz();
      }//end for


      if (Tools_Ensemble.isShotEnsemble(ensemble) >= 1) {
        applyShotCorrection(apply, ensemble);
      }//end if

      if (Tools_Ensemble.isReceiverEnsemble(ensemble) >= 1) {
        applyReceiverCorrection(apply, ensemble);
      }//end if

      long delta = System.currentTimeMillis() - t0;

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }//end try
  }//end correctEnsemble


  protected int computeOffsets(Ensemble ensemble, final boolean preserve) {
    int traceCounter = 0;
    try {

      final RefractionContext context = RefractionContext.getInstance();
      final ConnectionConfig connection = context.getConnectionConfig();

      if (ensemble == null) {
        return traceCounter;
      }//end if

      if (connection.getModel().getLayerCount() < 1) {
        return traceCounter;
      }//end if

      DelayTimeOptions.getInstance().apply(ensemble);
      int iRecStC = ensemble.dictionary().getEntryIndex(
          stringTable[6],
          stringTable[1]
      );
      TraceIndexBuilder.getInstance().build(ensemble);
      int iSrcStC = ensemble.dictionary().getEntryIndex(
          stringTable[7],
          stringTable[0]
      );

      // Prepare the ensemble's delay time analysis indices.
      ensemble.prepDelayTimeAnalysisIndices();
      for (int i = 0; i < ensemble.traceCount(); i++) {
        EnsembleTrace trace = ensemble.trace(i);
        Column_Abstract header = trace.header();
        EnsembleTrace.GeometryError error = trace.geometryErrorData();
        error.clear();
        if (preserve == true) {
          error.initialShotShiftX = 0.0;
          error.initialShotShiftY = 0.0;
          error.initialReceiverShiftX = 0.0;
          error.initialReceiverShiftY = 0.0;
        }//end if
        final int layer = error.layer;
        final float errorDelayTime = error.observedTime;

        // only traces on a refracting layer with an observed time contribute
        if (layer >= 1 && errorDelayTime > 0.1F) {
          final double sx = error.sourceX;
          final double sy = error.sourceY;
          final double rx = error.receiverX;
          final double ry = error.receiverY;
          double distance = rx - sx;
          double azimuth = ry - sy;
          distance = distance * distance;
          azimuth = azimuth * azimuth;
          // distance is the distance in meters between each shot and receiver position.
          distance = (float) Math.sqrt(distance + azimuth + 1.0E-40);

          final float aveVelocity = header.getFloat(ensemble.receiverVelocityIndices[layer]);
          final float vShot = header.getFloat(ensemble.shotVelocityIndices[layer]);
          // compute average velocity
          final float vAverage = 0.5F * (aveVelocity + vShot);
          // compute the expected delay time (milliseconds)
          final float correctedLayerDelayTime = 1000.0F * (float) distance / vAverage;
          // compute the current delay time error by comparing the observed to expected value
          final float shotStatic = error.shotStatics[layer];
          final float recStatic = error.receiverStatics[layer];
          final float delayShotTime = ensemble.trace(i).header().getFloat(iSrcStC);
          final float delayRecTime = ensemble.trace(i).header().getFloat(iRecStC);

          final float interceptExpected = correctedLayerDelayTime + shotStatic + recStatic;
          final float interceptObserved = errorDelayTime + delayRecTime + delayShotTime;
          final float interceptError = (interceptObserved - interceptExpected);

          final float azi = header.getFloat(headerIndices.azimuthIndex);
          final double attScale = 0.001 * interceptError * vShot;
          // split the intercept error into X/Y shifts along the azimuth
          error.shotShiftX = 0.0 - (attScale * Math.cos((double) azi));
          error.shotShiftY = 0.0 - (attScale * Math.sin((double) azi));
          final double velScale = 0.001 * interceptError * aveVelocity;
          error.receiverShiftX = (velScale * Math.cos((double) azi));
          error.receiverShiftY = (velScale * Math.sin((double) azi));

          if (preserve == true) {
            error.initialShotShiftX = error.shotShiftX;
            error.initialShotShiftY = error.shotShiftY;
            error.initialReceiverShiftX = error.receiverShiftX;
            error.initialReceiverShiftY = error.receiverShiftY;
          }//end if
          ++traceCounter;
        }//end if
      }//end for
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      traceCounter = 0;
    }//end try
    return traceCounter;
  }//end computeOffsets

  /**
   * Accumulates residual-weighted delay estimates per layer and stores them as
   * shot or receiver statics on every trace.
   */
  protected int computeWeightedDelays(Ensemble ensemble, boolean applyToShots, boolean applyToReceivers) {
    int traceCounter = 0;
    try {
      if (applyToShots) {
        applyToReceivers = false;
      }//end if
      final boolean applyGlobalShots = applyToShots == true && applyToReceivers == false;
      final RefractionContext context = RefractionContext.getInstance();
      final ConnectionConfig connection = context.getConnectionConfig();

      if (ensemble == null) {
        return traceCounter;
      }//end if

      if (connection.getModel().getLayerCount() < 1) {
        return traceCounter;
      }//end if

      for (int i = 0; i < weightedSums.length; i++) {
        weightedSums[i] = 0.0;
        weightSums[i] = 1.0E-40;
      }//end for

      DelayTimeOptions.getInstance().apply(ensemble);
      int iShotStC = ensemble.dictionary().getEntryIndex(
          stringTable[11],
          stringTable[8]);
      TraceIndexBuilder.getInstance().build(ensemble);


      int iRecStC = ensemble.dictionary().getEntryIndex(
          stringTable[13],
          stringTable[10]
      );
      ensemble.prepDelayTimeAnalysisIndices();

      int layer = 0;
      float errorDelayTime;
      for (int i = 0; i < ensemble.traceCount(); i++) {
        EnsembleTrace.GeometryError error = ensemble.trace(i).geometryErrorData();
        Column_Abstract header = ensemble.trace(i).header();
        layer = error.layer;
        errorDelayTime = error.observedTime;

        if (layer >= 1 && errorDelayTime > 0.1F) {

          final double sx = error.sourceX;
          final double sy = error.sourceY;
          final double rx = error.receiverX;
          final double ry = error.receiverY;
          double distance = rx - sx;
          double azimuth = ry - sy;
          distance = distance * distance;
          azimuth = azimuth * azimuth;
          // distance is the distance in meters between each shot and receiver position.
          distance = (float) Math.sqrt(distance + azimuth + 1.0E-40);

          final float aveVelocity = header.getFloat(ensemble.receiverVelocityIndices[layer]);
          final float vShot = header.getFloat(ensemble.shotVelocityIndices[layer]);
          // compute average velocity
          final float vAverage = 0.5F * (aveVelocity + vShot);
          // compute the expected delay time (milliseconds)
          final float correctedLayerDelayTime = 1000.0F * (float) distance / vAverage;
          // compute the current delay time error by comparing the observed to expected value
          final float shotStatic = error.shotStatics[layer];
          final float recStatic = error.receiverStatics[layer];
          final float delayShotTime = ensemble.trace(i).header().getFloat(iRecStC);
          final float delayRecTime = ensemble.trace(i).header().getFloat(iShotStC);

          final float interceptExpected = correctedLayerDelayTime + shotStatic + recStatic;
          final float interceptObserved = errorDelayTime + delayRecTime + delayShotTime;

          float interceptError = interceptObserved - interceptExpected;
          final float offset = Math.abs(interceptError);
          float nerr = offset / this.errorScale;
          // down-weight traces with large residuals
          final double residualWeight = 1.0  / ( 1.0 +  (nerr * nerr) );

          float interceptDelta;
          if (applyGlobalShots == true) {
            interceptDelta = interceptObserved - correctedLayerDelayTime - recStatic;
          } else {
            interceptDelta = interceptObserved - correctedLayerDelayTime - shotStatic;
          }//end if
          interceptDelta = Math.max(interceptDelta, 0.0F);

          weightedSums[layer] += (interceptDelta * residualWeight);
          weightSums[layer] += residualWeight;

        }//end if
      }//end for

      for (int i = 0; i < ensemble.traceCount(); i++) {
        EnsembleTrace.GeometryError error = ensemble.trace(i).geometryErrorData();

        if (applyGlobalShots == true) {
          for (int j = 0; j < weightedSums.length; j++) {
            error.shotStatics[j] = (float) (weightedSums[j] / weightSums[j]);
            error.shotStatics[j] = Math.max(error.shotStatics[j], 0.0F);
          }//end for
        } else {
          for (int j = 0; j < weightedSums.length; j++) {
            error.receiverStatics[j] = (float) (weightedSums[j] / weightSums[j]);
            error.receiverStatics[j] = Math.max(error.receiverStatics[j], 0.0F);
          }//end for
        }//end if

      }//end for

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }//end try
    return traceCounter;
  }//end computeWeightedDelays


  static {
    String[] ref = new String[14]; java.util.Arrays.fill(ref, "");
    int i = 0;
    String base = "";
    int len = base.length();
    char partLength = '\u0015';
    int index = -1;
    int key = 46;
    boolean lastBlock = false;
    while (!base.isEmpty()) {
      String part = base.substring(++index, index + partLength);
      char[] chars = part.toCharArray();
      for (int m = 0; m < chars.length; m++) {
        int mask;
        switch (m % 7) {
          case 0:
            mask = 71;
            break;
          case 1:
            mask = 120;
            break;
          case 2:
            mask = 80;
            break;
          case 3:
            mask = 4;
            break;
          case 4:
            mask = 101;
            break;
          case 5:
            mask = 99;
            break;
          default:
            mask = 18;
            break;
        }//end switch
        chars[m] = (char) (chars[m] ^ (key ^ mask));
      }//end for
      ref[i++] = new String(chars).intern();
      if ((index += partLength) < len) {
        partLength = base.charAt(index);
        continue;
      }//end if
      if (lastBlock) {
        break;
      }//end if
      // second block of encoded strings
      lastBlock = true;
      base = "";
      len = base.length();
      partLength = '\n';
      index = -1;
      key = 34;
    }//end while
    stringTable = ref;
    instance = null;
  }//end initStringTable
}
