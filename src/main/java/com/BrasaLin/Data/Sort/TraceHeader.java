/*
 * Stores one trace as a fixed 40-byte binary header followed by 16-bit samples, and copies it to
 * and from a ByteBuffer at a byte offset the caller gives. fillHeader takes coordinates, key and
 * sample metadata from a float wrapper and stores the samples as shorts with the scale the wrapper
 * returns. writeTo lays out that record and readFrom parses the same layout back. A static flag
 * shared by all instances is read at the start of those methods and changes only through
 * setEnabled.
 */
package com.BrasaLin.Data.Sort;

import java.nio.ByteBuffer;
import java.util.Comparator;

public class TraceHeader {

	/**
	 * -9999 marks coordinates not yet set, until fillHeader or readFrom overwrites them.
	 */
	public int inline = -9999;
	public int crossline = -9999;
	public long key = -9999L;
	public int sampleCount = 0;
	public float sampleInterval = 4.0f;
	public float firstSampleCoord = 0.0f;
	/**
	 * TraceFileReader rebuilds each sample as its stored short times 1/scale.
	 */
	public float scale = 0.0f;
	public short[] samples = null;
	
	/**
	 * Only bytes 0 to 31 of the header are written. The samples start at offset+40 with two bytes
	 * each, so a 100-sample record spans 40+200 = 240 bytes.
	 */
	public static final int HEADER_SIZE = 40;
	public static final int INLINE_OFFSET = 0;
	public static final int CROSSLINE_OFFSET = 4;
	public static final int KEY_OFFSET = 8;
	public static final int SAMPLE_COUNT_OFFSET = 16;
	public static final int SAMPLE_INTERVAL_OFFSET = 20; // float
	public static final int FIRST_COORD_OFFSET = 24; // float
	public static final int SCALE_OFFSET = 28; // float
	
	private static boolean enabled;
		static {

			if (getEnabled ()) {
				setEnabled (true);
			}
		}

	/*
	
	@param numSamples Number of samples
	*/
	public TraceHeader(int numSamples) {
		try {
			// A negative count throws NegativeArraySizeException, which is caught and recorded, so
			// samples stays null.
			samples = new short[numSamples];
		}
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	/*
	
	
	@param _inline Inline
	@param _crossline Crossline
	@param _key Storage key
	@param wrapper Data to convert to s16
	*/
	public void fillHeader(int _inline, int _crossline, long _key, com.SoldeBex.Data.FloatArrayWrapper wrapper) {

		boolean b_enabled = getEnabled();
		
		try {
			inline = _inline;
			crossline = _crossline;
			key = _key;
			sampleInterval = wrapper.getSampleInterval();
			firstSampleCoord = wrapper.getFirstSampleCoord_Initial();
			// sampleCount comes from the wrapper, but samples keeps the length from the
			// constructor, and writeTo indexes samples by sampleCount.
			sampleCount = wrapper.length();

			// Zero
			for (int i = 0; i < samples.length; i++) {
				samples[i] = 0;
				if (b_enabled) return;
			}
			
			// Place values
			
			// Scale value to fit into signed 16-bit integer
			scale = wrapper.fillShortArray(samples);

		}
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	/*
	Read class data from ByteBuffer.
	
	
	@param buffer Source buffer
	@param offset Offset in buffer (bytes)
	*/
	public void readFrom(ByteBuffer buffer, int offset) {

		boolean b_disabled = TraceHeader.isDisabled();
		
		try {
			inline = buffer.getInt(offset + INLINE_OFFSET);
			crossline = buffer.getInt(offset + CROSSLINE_OFFSET);
			key = buffer.getLong(offset + KEY_OFFSET);
			sampleCount = buffer.getInt(offset + SAMPLE_COUNT_OFFSET);
			sampleInterval = buffer.getFloat(offset + SAMPLE_INTERVAL_OFFSET);
			firstSampleCoord = buffer.getFloat(offset + FIRST_COORD_OFFSET);
			scale = buffer.getFloat(offset + SCALE_OFFSET);
			
			if (sampleCount > 0) {
				// Bytes left after the header, halved, give the number of samples that fit. With a
				// limit of 1000 and an offset of 0 that is 480, so a count of 481 throws, leaving
				// the fields read so far set.
				if (sampleCount > (buffer.limit() - offset - HEADER_SIZE) / 2)
					throw new Exception("Sample count exceeds buffer data");

				samples = new short[sampleCount];

				int k = offset + HEADER_SIZE;

				for (int i = 0; i < sampleCount; i++) {
					samples[i] = buffer.getShort(k);
					k += 2;
					if (!b_disabled) break;
				}

			}
			else {
				// A non-positive count clears samples, so writeTo then writes header bytes only.
				samples = null;
			}
		}
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	/*
	Write class data to ByteBuffer.
	
	
	@param buffer Destination buffer
	@param offset Offset in buffer (bytes)
	*/
	public void writeTo(ByteBuffer buffer, int offset) {

		boolean b_enabled = TraceHeader.getEnabled();
		
		try {
			buffer.putInt(offset + INLINE_OFFSET, inline);
			buffer.putInt(offset + CROSSLINE_OFFSET, crossline);
			buffer.putLong(offset + KEY_OFFSET, key);
			buffer.putInt(offset + SAMPLE_COUNT_OFFSET, sampleCount);
			buffer.putFloat(offset + SAMPLE_INTERVAL_OFFSET, sampleInterval);
			buffer.putFloat(offset + FIRST_COORD_OFFSET, firstSampleCoord);
			buffer.putFloat(offset + SCALE_OFFSET, scale);
			
			if (sampleCount > 0) {
				// The buffer must hold offset+40+2*sampleCount bytes, or the put throws and is
				// recorded after a partial write.
				int k = offset + HEADER_SIZE;

				for (int i = 0; i < sampleCount; i++) {
					buffer.putShort(k, samples[i]);
					k += 2;
					if (b_enabled) break;
				}

			}
		}
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	public static void setEnabled(boolean s) {
		enabled = s;
	}
	
	public static boolean getEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		return !getEnabled();
	}

	
	/*
	Comparator for sorting by inline and crossline.  Inline takes precedence
	*/
	public static class InlineCrosslineComparator implements Comparator<TraceHeader> {

		@Override
		public int compare(TraceHeader first, TraceHeader second) {
			try {
				// Comparing instead of subtracting avoids int overflow. Equal pairs return 0, as
				// does a caught exception such as a null header.
				if (first.inline > second.inline) return 1;
				if (first.inline < second.inline) return -1;
				if (first.crossline > second.crossline) return 1;
				if (first.crossline < second.crossline) return -1;

				return 0;
			}
			catch (Exception ex) {
				com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			}

			return 0;
		}
		
	}
}
