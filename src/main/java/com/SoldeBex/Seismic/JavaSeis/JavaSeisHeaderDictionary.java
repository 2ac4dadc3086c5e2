/*
 * Holds a public, mutable list of header-field descriptions. Each Entry gives a byte range,
 * format, index, length, units, precision, name, description, data type, label and an enabled
 * flag.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class JavaSeisHeaderDictionary {

	public ArrayList<Entry> entries=new ArrayList<Entry>();

	public JavaSeisHeaderDictionary() {
	}

	public void confirmDictionary() {
	}

	/**
	 * Entry is a non-static inner class, so creating one needs an enclosing dictionary instance,
	 * and the caller must add it to entries.
	 */
	public class Entry {
		public Entry() {
			// A new entry starts disabled, typed as Int, with an empty description and the shared
			// default name. Its other int fields stay 0 and its other strings stay null.
			String[]current=JavaSeisWrapper.getMonitorStrings();enabled=false;
			name=defaultName;description="";dataType=DataType.Int;if(current!=null){
			int count=ExceptionMonitor.getSecondaryCounter();count++;ExceptionMonitor.setCounter(count);}}
		public int startByte;
		public int endByte;
		public int format;
		public int index;
		public int length;
		public String units;
		public int precision;
		private static final String defaultName;
		// decode the packed string
		static{char[]chars="".toCharArray();for(int i=0;i<chars.length;i++)chars[i]=(char)(chars[i]^(87^(i%7==0?18:i%7==1?43:i%7==2?56:i%
7==3?87:i%7==4?124:i%7==5?11:126)));defaultName=new String(chars).intern();}
		public String name;
		public String description;
		public DataType dataType;
		public String label;

		public boolean enabled;
	}
}
