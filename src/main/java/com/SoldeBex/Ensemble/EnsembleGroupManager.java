/*
 * Splits a parent Ensemble into groups of traces, each GroupInfo holding a child ensemble, a
 * description and an optional integer key. setParentEnsemble comes first. Each prepare method then
 * clears the previous groups, records a groupingName and rebuilds the list as one group for the
 * whole parent, as consecutive blocks of a bounded trace count, or as one group per distinct value
 * of a header key. Child ensembles come from Tools_Ensemble. With no parent, each prepare method
 * leaves the list empty, and exceptions are logged to ExceptionMonitor and then rethrown.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class EnsembleGroupManager {

	public class GroupInfo {
		public Ensemble ensemble = null;
		public String description = "";
		/**
		 * -999 marks a group not built from a header value; only integer-key grouping sets a real
		 * key.
		 */
		public int key = -999;
	};
	public String groupingName = "";
	protected Ensemble parent = null;
	
	public ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	
	public Ensemble parentEnsemble() {
		return parent;
	}
	
	/**
	 * Changing the parent discards groups built from the old one, so a prepare method must run
	 * again.
	 */
	public void setParentEnsemble(Ensemble e) {
		try {
			groups.clear();
			parent = e;
		}
		catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}
	
	/**
	 * An out-of-range index is logged and returns the fallback lookupStrings[4] instead of
	 * throwing.
	 */
	public String description(int i) {
		try {
			return groups.get(i).description;
		}
		catch (Exception x) {
			ExceptionMonitor.add(x);
			return lookupStrings[4];
		}
	}

	private static final String[] lookupStrings;
	public void prepareNoGrouping() throws Exception {
		try {
			groupingName = lookupStrings[3];
			groups.clear();
		
			if (parent == null) {
			
				return;
			}
			GroupInfo info = new GroupInfo();
			// The single group holds a reference to the parent itself, not a child ensemble from
			// Tools_Ensemble.
			info.ensemble = parent;
			info.description = lookupStrings[0];
			groups.add(info);
		}
		catch (Exception x) {
			ExceptionMonitor.add(x);
			throw x;
		}
	}
	public void prepareGroupsBasedOnCount(int nMax) throws Exception {
		try {
			groupingName = lookupStrings[2];
			groups.clear();
		
			if (parent == null) {
			
				return;
			}
		
			// The block size is clamped to 10..1000, so nMax 5 gives blocks of 10 and nMax 5000
			// gives blocks of 1000.
			nMax = Math.max(10, nMax);
			nMax = Math.min(1000, nMax);
			int i = 0;
		
			// Blocks start every nMax traces, so 25 traces with nMax 10 start blocks at 0, 10 and
			// 20. The description uses the 1-based first trace and i plus the child's actual
			// traceCount, so a short final block is labelled by its real size.
			while (i < parent.traceCount()) {
				GroupInfo info = new GroupInfo();
				info.ensemble = Tools_Ensemble.createChildEnsemble(parent, i, nMax);
				info.description = Integer.toString(i + 1) + "" + Integer.toString(i + info.ensemble.traceCount());
				groups.add(info);
				i += nMax;
			}
		}
		catch (Exception x) {
			ExceptionMonitor.add(x);
			throw x;
		}
	}
	public void prepareGroupsBasedOnInteger(String keyName, String indirect) throws Exception {
		try	{
			
			groupingName = keyName + "" + indirect;
			groups.clear();
			if (parent == null) {
				
				return;
			}
			ArrayList<Integer> integerKeys = Tools_Ensemble.getUniqueHeaderArray(parent, keyName, indirect);
			// When there are no distinct header values, the group list stays empty instead of
			// raising an error.
			if (integerKeys.size() < 1) {
				
				return;
			}
		
			for (int headerValue : integerKeys) {
				GroupInfo group = new GroupInfo();
				group.key = headerValue;
				group.ensemble = Tools_Ensemble.createChildEnsemble(parent, keyName, indirect, headerValue);
				// The format receives the header value and then the child's trace count.
				group.description = String.format(lookupStrings[1], headerValue, group.ensemble.traceCount());
				groups.add(group);
			}
		}
		catch (Exception x) {
			ExceptionMonitor.add(x);
			throw x;
		}
	}
	// Decodes the lookup strings.
	static {
		
		
		String[] lookups = new String[5];
		java.util.Arrays.fill(lookups, "");
		int count = 0;
		String strIn = "";
		int len = strIn.length();
		int in = -1;
		char followingKey;
		followingKey = 10;
		int resId;

if (!strIn.isEmpty())
label00001:
		while (true) {
			resId = 16;
			// The first chunk length is the initial followingKey, and each later length is read
			// from the char that follows the chunk. Each char is XORed with resId xor a constant
			// that cycles every 7 positions.
			String start = strIn.substring(++in, in + followingKey);
			int strInIndex = -1;

			while (true) {		
				char[] chArrStrE = start.toCharArray();
				char[] chArrStr = chArrStrE;
				int nCurr = chArrStrE.length;
			
				for (int nIndex = 0; nIndex < nCurr; ++nIndex) {
					char assig10 = chArrStr[nIndex];
					int fuzzyResult = (resId ^ (nIndex % 7 == 0 ? 104 : (nIndex % 7 == 1 ? 41 : (nIndex % 7 == 2 ? 77 : (nIndex % 7 == 3 ? 60 : (nIndex % 7 == 4 ? 96 : (nIndex % 7 == 5 ? 116 : 40)))))));
					assig10 = (char) (assig10 ^ fuzzyResult);
					chArrStr[nIndex] = assig10;
				}
				String dec = new String(chArrStr);
				dec = dec.intern();

				switch (strInIndex) {
					case 0: {
						lookups[count++] = dec;
						if ((in += followingKey) < len) {
							followingKey = strIn.charAt(in);
							break;
						}
						break label00001;
					}
					default: {
						lookups[count++] = dec;
						if ((in += followingKey) < len)
						{
							followingKey = strIn.charAt(in);
							continue label00001;
						}
						strIn = "";
						len = strIn.length();
						followingKey = 12;
						in = -1;
						break;
					}
				}
				resId = 124;
				in++;
				start = strIn.substring(in, in + followingKey);
				strInIndex = 0;
			}
		}				

		lookupStrings = lookups;
	}
}
