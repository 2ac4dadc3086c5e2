/*
 * Fills per-trace header values on an ensemble from model settings held by the RefractionContext
 * singleton. computeCoordinates uses the context's index-based flag to choose between two paths: a
 * lookup through a CoordinateFrame, or a conversion from inline and crossline through a shared
 * Grid3D_Conversion. computeBinCenters averages the shot and receiver grid positions.
 * computeSignedProduct can first refresh the shot and receiver values from the context's tables,
 * then writes a signed product and sets each trace's polarity from its sign. Header names come
 * from a private string table built once in the static initializer, and each header is reached by
 * the index the ensemble dictionary returns.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.CoordinateFrame;

/**
 * This class computes geometry-related headers on ensembles
 *
 */
public class EnsembleGeometryHeaders {
	public static boolean computeCoordinates(Ensemble ensemble) {
		try {
			RefractionContext modelSettings = RefractionContext.getInstance();
			
			// The flag is read from the context on every call, so a change to the context's mode
			// affects the next call without any change to the ensemble.
			if(modelSettings.isIndexBased()) {
				// compute coordinates from index
				return computeXYFromIndex(ensemble);			
			}
			else {
				// compute coordinates from inline/crossline stored in the ensemble
				return computeCoordinatesFromInlineCrossline(ensemble);
			}
		} 
		catch(Exception e) {
			// Both branch methods catch their own exceptions, so this handler only sees failures
			// from getting the context or from the dispatch itself; the result is false and the
			// exception is not propagated.
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	/**
	 * compute X/Y coordinates from stored index
	 */
	public static boolean computeXYFromIndex(Ensemble ensemble) {
		try {
			RefractionContext modelSettings = RefractionContext.getInstance();
			
			// A null ensemble or a missing required entry returns false before any entry is added,
			// so the ensemble is left as it was.
			if(ensemble == null) return false;
		
			if(!ensemble.dictionary().containsEntry(strings[6], strings[12])) return false;
			
			// The index returned by addEntry is the slot written below for every trace.
			int xHeaderIndex = ensemble.dictionary().addEntry(strings[6], strings[8], DataType.Double);
			int yHeaderIndex = ensemble.dictionary().addEntry(strings[6], strings[2], DataType.Double);
			
			int indexHeaderIndex = ensemble.dictionary().getEntryIndex(strings[6], strings[23]);			

			// get the frame that converts an index value
			CoordinateFrame modelFrame = modelSettings.getCoordinateFrame();

			// Every trace gets both values. The frame maps the single integer read from the header
			// to two numbers through xAt and yAt; an index of 42, for example, stores xAt(42) and
			// yAt(42).
			for(int traceNo = 0; traceNo < ensemble.traceCount(); traceNo++) {
				EnsembleTrace trace = ensemble.trace(traceNo);
				
				int indexValue = trace.header().getInt(indexHeaderIndex);

				// convert from index into inline/crossline

				double inline = modelFrame.xAt(indexValue);
				double crossline = modelFrame.yAt(indexValue);
				
				trace.header().putDouble(xHeaderIndex, inline);
				trace.header().putDouble(yHeaderIndex, crossline);
			}
			
			return true;
		} 
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	public static boolean computeCoordinatesFromInlineCrossline(Ensemble ensemble) {
		try {
			RefractionContext modelSettings = RefractionContext.getInstance();
			
			if(ensemble == null) return false;
		
			// Both entries must be present, or nothing is added and the result is false.
			if(!ensemble.dictionary().containsEntry(strings[6], strings[4])) return false;
			if(!ensemble.dictionary().containsEntry(strings[6], strings[0])) return false;
			
			// These two entries are only registered here; this method writes no values into them.
			ensemble.dictionary().addEntry(strings[6], strings[7], DataType.Double);
			ensemble.dictionary().addEntry(strings[6], strings[14], DataType.Double);
			
			int xHeaderIndex = ensemble.dictionary().addEntry(strings[6], strings[17], DataType.Double);
			int yHeaderIndex = ensemble.dictionary().addEntry(strings[6], strings[29], DataType.Double);
			
			int inlineHeaderIndex = ensemble.dictionary().getEntryIndex(strings[6], strings[15]);
			int crosslineHeaderIndex = ensemble.dictionary().getEntryIndex(strings[6], strings[1]);			

			// get the grid conversion mapping inline/crossline to world coordinates
			Grid3D_Conversion gridConversion = modelSettings.getGrid3DConversion();

			// The conversion object is shared across all traces. Its lastWorldX and lastWorldY
			// fields are read right after each setInlineCrossline call, so the code relies on that
			// call to update them for the current trace before they are read.
			for(int traceNo = 0; traceNo < ensemble.traceCount(); traceNo++) {
				EnsembleTrace trace = ensemble.trace(traceNo);
				
				int inlineValue = trace.header().getInt(inlineHeaderIndex);
				int crosslineValue = trace.header().getInt(crosslineHeaderIndex);

				// convert from inline/crossline to grid world coordinates
				gridConversion.setInlineCrossline(inlineValue, crosslineValue);
				double x = gridConversion.lastWorldX;
				double y = gridConversion.lastWorldY;
				
				trace.header().putDouble(xHeaderIndex, x);
				trace.header().putDouble(yHeaderIndex, y);
			}
			
			return true;
		} 
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	public static boolean computeBinCenters(Ensemble ensemble) {
		try {
			RefractionContext modelSettings = RefractionContext.getInstance();
			
			if(ensemble == null) return false;
			
			// All four entries must exist, or the method returns false with the dictionary
			// untouched.
			if(!ensemble.dictionary().containsEntry(strings[25], strings[20])) return false;
			if(!ensemble.dictionary().containsEntry(strings[5], strings[22])) return false;
			if(!ensemble.dictionary().containsEntry(strings[21], strings[16])) return false;
			if(!ensemble.dictionary().containsEntry(strings[26], strings[28])) return false;
			
			int xHeaderIndex = ensemble.dictionary().addEntry(strings[13], strings[24], DataType.Double);
			int yHeaderIndex = ensemble.dictionary().addEntry(strings[6], strings[27], DataType.Double);
			
			int shotInlineHeaderIndex = ensemble.dictionary().getEntryIndex(strings[5], strings[16]);
			int shotCrosslineHeaderIndex = ensemble.dictionary().getEntryIndex(strings[5], strings[28]);			
			int receiverInlineHeaderIndex = ensemble.dictionary().getEntryIndex(strings[26], strings[16]);
			int receiverCrosslineHeaderIndex = ensemble.dictionary().getEntryIndex(strings[26], strings[28]);			

			modelSettings.getGrid3DConversion();

			for(int traceNo = 0; traceNo < ensemble.traceCount(); traceNo++) {
				EnsembleTrace trace = ensemble.trace(traceNo);
				
				double shotInlineValue = trace.header().getDouble(shotInlineHeaderIndex);
				double shotCrosslineValue = trace.header().getDouble(shotCrosslineHeaderIndex);
				double receiverInlineValue = trace.header().getDouble(receiverInlineHeaderIndex);
				double receiverCrosslineValue = trace.header().getDouble(receiverCrosslineHeaderIndex);
				
				// Each bin center is the midpoint of the shot and receiver positions and is not
				// rounded. For example, shot inline 100 and receiver inline 111 give 105.5, which
				// is why the headers are Double.
				double inline = 0.5 * (shotInlineValue + receiverInlineValue);
				double crossline = 0.5 * (shotCrosslineValue + receiverCrosslineValue);
				
				trace.header().putDouble(xHeaderIndex, inline);
				trace.header().putDouble(yHeaderIndex, crossline);
			}
			
			return true;
		} 
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	public static void computeSignedProduct(Ensemble ensemble, boolean reloadReceiversAndShots) throws Exception {
		try {
			RefractionContext modelSettings = RefractionContext.getInstance();
			
			// Returns with no change and no result flag when polarity is disabled, when the
			// ensemble is null or when a required entry is missing.
			if(!modelSettings.isPolarityEnabled()) return;
			if(ensemble == null) return;

		
			if(!ensemble.dictionary().containsEntry(strings[5], strings[18])) return;
			if(!ensemble.dictionary().containsEntry(strings[26], strings[9])) return;

			int shotIndexHeader = ensemble.dictionary().getEntryIndex(strings[5], strings[9]);	
			int receiverIndexHeader = ensemble.dictionary().getEntryIndex(strings[26], strings[9]);	
			
			// -9999 marks that no flip header exists; the signHeader >= 0 test below relies on
			// real indexes being non-negative.
			int signHeader = -9999;
			
			if(ensemble.dictionary().containsEntry(strings[6], strings[19]))
				signHeader = ensemble.dictionary().getEntryIndex(strings[6], strings[3]);
			
			// Create or get the header index for the signed product
			int signedProductHeader = ensemble.dictionary().addEntry(strings[6], strings[9], DataType.Float);
			
			// set the field headers, if required:
			if(reloadReceiversAndShots) {
				// Each trace's shot and receiver keys are looked up in the context's key-to-row
				// maps, and the matching table rows supply the values written into the shot and
				// receiver headers.
				Table_Abstract shotTable = modelSettings.shotTable();
				HashMap_Integer shotTableMap = modelSettings.getShotIndexMap();
				int shotEnsemblekeyHeader = ensemble.dictionary().getEntryIndex(strings[5], strings[11]);
				int shotFieldHeader = shotTable.column_indexOfColumn(strings[9]);
				
				Table_Abstract receiverTable = modelSettings.receiverTable();
				HashMap_Integer receiverTableMap = modelSettings.getReceiverIndexMap();
				int receiverEnsemblekeyHeader = ensemble.dictionary().getEntryIndex(strings[26], strings[10]);
				int receiverFieldHeader = receiverTable.column_indexOfColumn(strings[9]);
				
				// fill the headers for all traces
				for(int traceNo = 0; traceNo < ensemble.traceCount(); traceNo++) {
					EnsembleTrace trace = ensemble.trace(traceNo);
					
					int shotKeyValue = trace.header().getInt(shotEnsemblekeyHeader);
					int receiverKeyValue = trace.header().getInt(receiverEnsemblekeyHeader);

					// A trace whose shot or receiver key is missing from either map keeps its
					// current header values.
					if(shotTableMap.containsKey(shotKeyValue) && receiverTableMap.containsKey(receiverKeyValue)) {
						int shotRow = shotTableMap.get(shotKeyValue);
						int receiverRow = receiverTableMap.get(receiverKeyValue);

						double shotValue = shotTable.getDouble(shotRow, shotFieldHeader);
						trace.header().putDouble(shotIndexHeader, shotValue);
						double receiverValue = receiverTable.getDouble(receiverRow, receiverFieldHeader);
						trace.header().putDouble(receiverIndexHeader, receiverValue);
					}
				}
			}

			// fill the signed product headers for all traces
			for(int traceNo = 0; traceNo < ensemble.traceCount(); traceNo++) {
				EnsembleTrace trace = ensemble.trace(traceNo);
				
				// With no flip header every trace keeps sign 1; when getFlag returns true for the
				// trace, the sign becomes -1.
				int sign = 1;
				
				if(signHeader >= 0) {
					boolean reverseSign = Tools_Ensemble.getFlag(trace, signHeader, 1);
					if(reverseSign) sign = -1;
				}
				 
				int shotIndexValue = trace.header().getInt(shotIndexHeader);
				int receiverIndexValue = trace.header().getInt(receiverIndexHeader);
				
				// Example: shot 3, receiver -2 and no flip give -6, so polarity is -1; with the
				// flip set the product is 6 and polarity is 1. A zero product, such as one from a
				// zero index, also gives polarity -1. The multiplication is in int, so a very
				// large product wraps around.
				int signedProduct = sign * (shotIndexValue * receiverIndexValue);
				
				if(signedProduct > 0) trace.data().setPolarity(1);
				else trace.data().setPolarity(-1);
				
				double signedProductValue = signedProduct;
				trace.header().putDouble(signedProductHeader, signedProductValue);
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			// Unlike the boolean methods, this one rethrows after recording, so callers must
			// handle the failure.
			throw e;
		}
	}
	
	/**
	 * Filled once by the static initializer; every method reads it by fixed positions, so the
	 * order of its entries must be kept.
	 */
	private static final String[] strings;

	// decodes the encoded string table
	static {
		// Every slot starts non-null, so any slot the decoder does not reach still holds a string
		// rather than null.
		String[] decodedStrings = new String[30]; java.util.Arrays.fill(decodedStrings, "");
		int stringIndex = 0;
		String xorString = "";
		int xorLength = xorString.length();
		// Decoding runs in up to two passes, each with its own text, key and first block length;
		// the length of each later block is read from the character just after the previous block.
		char xorTextBlockSize = 9;
		int offset = -1;
		int xorKey = 2;
		boolean secondBlock = false;

		while (!xorString.isEmpty()) {
			offset++;

			// offset starts at -1 and is incremented first, so the first block starts at position
			// 0; later increments step past the length character.
			String textBlock = xorString.substring(offset, offset + xorTextBlockSize);
			char[] msgBytes = textBlock.toCharArray();

			for (int xorByteIndex = 0; xorByteIndex < msgBytes.length; xorByteIndex++) {
				int mask;
				switch (xorByteIndex % 7) {
				case 0:
					mask = 51;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 116;
					break;
				case 4:
					mask = 46;
					break;
				case 5:
					mask = 7;
					break;
				default:
					mask = 17;
					break;
				}
				// Each character is XORed with the pass key combined with one of seven masks,
				// chosen by the character's position in the block modulo 7.
				msgBytes[xorByteIndex] = (char) (msgBytes[xorByteIndex] ^ (xorKey ^ mask));
			}

			decodedStrings[stringIndex++] = new String(msgBytes).intern();

			offset += xorTextBlockSize;

			if (offset < xorLength) {
				// continue processing rest of text to go through
				xorTextBlockSize = xorString.charAt(offset);
				continue;
			}

			// When the first pass runs out of text, the state is reset for a second pass; when the
			// second pass runs out, the loop stops.
			if (secondBlock) {
				break;
			}

			xorString = "";
			xorLength = xorString.length();
			xorTextBlockSize = 8;
			offset = -1;
			xorKey = 114;
			secondBlock = true;
		}

		strings = decodedStrings;
	}
}
