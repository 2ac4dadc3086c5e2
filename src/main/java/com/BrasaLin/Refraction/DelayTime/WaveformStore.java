/*
 * Serializes records of float values to and from a random-access file in a fixed binary layout.
 * Each record starts with the store's fileMagic and a storage form number, followed by index,
 * count, time, an optional scale and the values. The enclosing store's valueCount fixes how many
 * values a record reads, so it must be set before any readFrom call. Records written by writeTo
 * always use form 1002, which readFrom accepts along with forms 1000 and 1001.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/** Stores records that are read from and written to random-access files. */
public class WaveformStore {

	/** Type identification for file storage data. */
	protected int fileMagic=2770071;

	protected double rangeStart;

	protected double rangeEnd;

	protected double step;

	/** Number of values in each record. */
	protected int valueCount;

	protected int frameCount;

	protected HashMap_Integers<Record> recordsByIndex=new HashMap_Integers<Record>();

	protected HashMap_Integers<Record> recordsByKey=new HashMap_Integers<Record>();

	protected float[] samples=new float[10];

	/** Collection of channels. */
	protected ArrayList<Channel> channels=new ArrayList<Channel>();

	protected Ensemble ensemble=new Ensemble();

	/** Named list of records. */
	protected class Channel {

		/** Name of channel. */
		public String name="";

		/** All records in this channel. */
		public ArrayList<Record> records=new ArrayList<Record>();
	}

	/** Single record with its values. */
	protected class Record {

		public int index;

		public int count;

		/** Record values. */
		public float[] values;

		public float fillValue=-9999;

		public double time;

		public double scale=1.0;

		public Record() {}

		/** Read the record; supports storage forms 1000, 1001 and 1002. */
		public void readFrom(RandomAccessFile file) throws Exception {
			try {
				// The magic check runs before any field is read, so a file positioned off a record
				// boundary fails here instead of filling the record with misread numbers.
				if(file.readInt() != fileMagic) {
					throw new Exception(labels[0]);
				}
				int form=file.readInt();
				if(form==1000){
					index=file.readInt();count=file.readInt();
					time=file.readDouble();
					// The array length comes from the store's valueCount, not from the file, so it
					// must equal the count the writer used; with valueCount 10, this loop consumes
					// 40 bytes.
					values=new float[valueCount];
					for(int i=0; i<valueCount; i++) {
						values[i]=file.readFloat();
					}
				}
				else if(form==1001){
					index=file.readInt();count=file.readInt();
					// Only forms 1001 and 1002 carry scale; form 1000 leaves the field untouched,
					// which is 1.0 on a fresh Record.
					time=file.readDouble();scale=file.readDouble();
					values=new float[valueCount];
					for(int i=0; i<valueCount; i++) {
						values[i]=file.readFloat();
					}
				}
				else if(form==1002){
					index=file.readInt();count=file.readInt();
					time=file.readDouble();scale=file.readDouble();
					// Form 1002 stores the same fields as 1001 but reads all values as one block,
					// then takes each float at the absolute byte offset 4*i.
					ByteBuffer buffer=ByteBuffer_Shared.buffer(0,4*valueCount);
					file.read(buffer.array(),0,4*valueCount);
					values=new float[valueCount];
					for(int i=0; i<valueCount; i++) {
						values[i] = buffer.getFloat(4*i);
					}
				}
				else {
					throw new Exception(labels[1]);
				}
			} catch(Exception e) {
				// The failure is recorded and rethrown, so callers still see it.
				ExceptionMonitor.add(e);
				throw e;
			}
		}

		/** Write the record in storage form 1002; failures are reported, not thrown. */
		public void writeTo(RandomAccessFile file) {
			try {
				// With form fixed at 1002, only the last branch runs; 3 values take 4+4+4+4+8+8+12
				// = 44 bytes.
				int form=1002;
				file.writeInt(fileMagic);file.writeInt(form);
				if(form==1000){
					file.writeInt(index);file.writeInt(count);
					file.writeDouble(time);
					for(int i=0; i<values.length; i++) {
						file.writeFloat(values[i]);
					}
				}
				if(form==1001){
					file.writeInt(index);file.writeInt(count);
					file.writeDouble(time);file.writeDouble(scale);
					for(int i=0; i<values.length; i++) {
						file.writeFloat(values[i]);
					}
				}
				if(form==1002){
					file.writeInt(index);file.writeInt(count);
					file.writeDouble(time);file.writeDouble(scale);
					// The block is sized from values.length, while readFrom reads back valueCount
					// values, so the two must agree.
					ByteBuffer buffer=ByteBuffer_Shared.buffer(0,4*values.length);
					for(int i=0; i<values.length; i++) {
						buffer.putFloat(4*i,values[i]);
					}
					file.write(buffer.array(),0,4*values.length);
				}
			} catch(Exception e) {
				// The failure is only recorded, so the file may be left holding a partial record.
				ExceptionMonitor.add(e);
			}
		}

		private static final String[] labels;
		static {
			{
				// Decode the label strings.
				String s="";int l=s.length();int n=0;String a[]=new String[2];java.util.Arrays.fill(a, "");int r=16;
				int i=-1;
				while(!s.isEmpty()) {
					i++;
					char[] c=s.substring(i,i+r).toCharArray();
					for(int h=0; h<c.length; h++) {
						int xorVal=0;
						switch(h%7) {
							case 0:xorVal=107;break;case 1:xorVal=84;break;case 2:xorVal=72;break;
							case 3:xorVal=120;break;case 4:xorVal=68;break;case 5:xorVal=55;break;
							default:xorVal=82;break;
						}
						c[h]^=125^xorVal;
					}
					a[n++]=new String(c).intern();
					if((i+=r) < l) {
						r=s.charAt(i);
					} else {
						break;
					}
				}
				labels=a;
			}
		}
	}
}
