package com.SoldeBex.Shared;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class ExceptionMonitorEntry extends AbstractTableModel {

	public ExceptionMonitorEntry(Exception source)
	{
		try
		{
			exception = source;

			Date t = new Date();
			timestamp = t.toString();

			stackTrace = source.getStackTrace();
		}
		catch(Exception topException)
		{
			topException.printStackTrace();
		}
	}

	public Exception exception;
	public String timestamp;
	protected StackTraceElement[] stackTrace;

	public StackTraceElement[] getStackTraceArray()  {  return stackTrace;  };

	@Override
	public int getRowCount() {
		if( stackTrace == null ) return 0;
		return stackTrace.length;
	}

	@Override
	public int getColumnCount() {
		if( stackTrace == null ) return 0;
		return 4;
	}

	@Override
	public Object getValueAt(int row, int column) {
		try
		{
			if( stackTrace == null ) return "";
			if( row < 0 || row >= getRowCount() ) return "";
			if( column < 0 || column >= 4 ) return "";



			if( column == 0 ) return stackTrace[row].getClassName();
			if( column == 1 ) return stackTrace[row].getFileName();
			if( column == 2 ) return Integer.toString( stackTrace[row].getLineNumber() );
			if( column == 3 ) return stackTrace[row].getMethodName();



		}
		catch(Exception topException)
		{
			topException.printStackTrace();
		}

		return "";

	}

	@Override
	public String getColumnName(int column) {

		try
		{



			if( column == 0 ) return columnNames[0];
			if( column == 1) return columnNames[3];
			if( column == 2) return columnNames[4];
			if( column == 3) return columnNames[5];

			return columnNames[1];
		}
		catch(Exception topException)
		{
			topException.printStackTrace();
		}

		return columnNames[2];
	}

	private static final String[] columnNames;
	// decode the packed string table: two packed parts, each split into length-prefixed segments
	static{String[]table=new String[6];int count=0;String packed="";int packedLength=packed.length();
char segmentLength='\n';int position=-1;int key=19;boolean lastPart=false;
if(packed.isEmpty())java.util.Arrays.fill(table,"");else
while(true){position++;char[]chars=packed.substring(position, position+segmentLength).toCharArray();
for(int i=0;i<chars.length;i++)chars[i]=(char)(chars[i]^(key^(i%7==0?62:i%7==1?25:i%7==2?86:i%7==3?24:i%7==4?20:i%7==5?15:54)));
table[count++]=new String(chars).intern();
if((position+=segmentLength)<packedLength){segmentLength=packed.charAt(position);continue;}
if(lastPart)break;
packed="";packedLength=packed.length();segmentLength='\u000b';position=-1;key=44;lastPart=true;}
columnNames = table;}}
