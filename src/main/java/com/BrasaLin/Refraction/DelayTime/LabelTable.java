package com.BrasaLin.Refraction.DelayTime;

/** Lookup table of column labels. */
public class LabelTable {
	/** Entry in a LabelTable. */
	protected class LabelEntry {
		/** Column title. */
		String title;
		/** Column symbol. */
		String symbol;
		/** Column unit. */
		String unit;
		/** Column description. */
		String description;
	}

	public static final String tagA;

	public static final String tagB;

	public static final String tagC;

	public static final String tagD;

	public static final String tagE;

	public static final String tagF;

	public static final String tagG;

	public static final String tagH;

	public static final String tagI;

	public static final String tagJ;

	public static final String tagK;

	/** Singleton instance. */
	protected static LabelTable instance;

	/** Retrieve the singleton instance for the LabelTable class, or null if it could not be created. */
	public static LabelTable getInstance() {
		try {
			if(instance==null){ instance=new LabelTable(); }
			return instance;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Table entries. */
	public LabelEntry[] entries=new LabelEntry[20];

	/** Initialize the LabelTable with default labels. */
	protected LabelTable() {
		for(int i=0; i<entries.length; i++) {
			entries[i]=new LabelEntry();
			entries[i].symbol=labels[14]+Integer.toString(i);
			entries[i].title=labels[10]+Integer.toString(i);
			entries[i].unit=labels[9]+Integer.toString(i);
			entries[i].description=labels[11]+Integer.toString(i);
		}
	}

	/** Retrieve a column title by index. */
	public String getTitle(int Index) {
		return entries[Index].title;
	}

	/** Retrieve a column title by index statically. */
	public static String titleOf(int Index) {
		return getInstance().getTitle(Index);
	}

	/** Retrieve a column unit by index. */
	public String getUnit(int Index) {
		return entries[Index].unit;
	}

	/** Retrieve a column unit by index statically. */
	public static String unitOf(int Index) {
		return getInstance().getUnit(Index);
	}

	/** Retrieve a column description by index. */
	public String getDescription(int Index) {
		return entries[Index].description;
	}

	/** Retrieve a column description by index statically. */
	public static String descriptionOf(int Index) {
		return getInstance().getDescription(Index);
	}

	/** Retrieve a column symbol by index. */
	public String getSymbol(int Index) {
		return entries[Index].symbol;
	}

	/** Retrieve a column symbol by index statically. */
	public static String symbolOf(int Index) {
		return getInstance().getSymbol(Index);
	}

	private static final String[] labels;
	static {
		{
			// Decode the label strings from two encoded sources with different keys.
			String s="";int l=s.length();int n=0;String a[]=new String[15];java.util.Arrays.fill(a, "");int r=22;int t=104;
			int i=-1;
			boolean second=false;
			while(!s.isEmpty()) {
				i++;
				char[] c=s.substring(i,i+r).toCharArray();
				for(int h=0; h<c.length; h++) {
					int xorVal=0;
					switch(h%7) {
						case 0:xorVal=88;break;case 1:xorVal=111;break;case 2:xorVal=74;break;
						case 3:xorVal=41;break;case 4:xorVal=67;break;case 5:xorVal=19;break;
						default:xorVal=2;break;
					}
					c[h]^=t^xorVal;
				}
				a[n++]=new String(c).intern();
				if((i+=r) < l) {
					r=s.charAt(i);
				} else if(!second) {
					second=true;
					s="";
					l=s.length();
					r=19;
					t=53;
					i=-1;
				} else {
					break;
				}
			}
			labels=a;
		}
		tagB=labels[1];
		tagH=labels[4];
		tagE=labels[7];
		tagJ=labels[5];
		tagC=labels[8];
		tagI=labels[2];
		tagA=labels[6];
		tagD=labels[3];
		tagK=labels[12];
		tagF=labels[0];
		tagG=labels[13];
	}
}
