/*
 * Holds one column description for an ECHOS container (name, data type, description and alias). It
 * is built either from four text fields, matching a trimmed type code against a static string
 * table filled once at class load, or directly from a given DataType.
 */
package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;

/**
 * The column header model for ECHOS format container: name, data type, description and alias.
 *
 */
public class HeaderField
{
	public String name = "";
	
	public DataType dataType = DataType.Int;
	
	public String description = "";
	
	public String alias = "";
	
	/**
	 * Table used by the text constructor: slots 0, 2 and 3 are compared with the type code for
	 * Int, Float and Double, and slot 1 prefixes the message printed for an unmatched code.
	 */
	private static final String[] decodedStrings;
	
	static
	{
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		
		//the strings are stored as two XOR-encoded blocks of length-prefixed segments
		String block = "";
		int segmentLength = 7;
		int key = 7;
		int pos = 0;
		boolean lastBlock = false;
		
		while(!block.isEmpty())
		{
			char[] chars = block.substring(pos, pos + segmentLength).toCharArray();
			
			for(int i=0; i<chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0: mask = 58; break;
					case 1: mask = 26; break;
					case 2: mask = 8; break;
					case 3: mask = 74; break;
					case 4: mask = 53; break;
					case 5: mask = 57; break;
					default: mask = 24; break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			pos += segmentLength;
			
			if(pos < block.length())
			{
				segmentLength = block.charAt(pos);
				pos++;
			}
			else if(!lastBlock)
			{
				block = "";
				segmentLength = 14;
				key = 99;
				pos = 0;
				lastBlock = true;
			}
			else
			{
				break;
			}
		}
		
		decodedStrings = decoded;
	}
	
	/**
	 * The second argument is the type code. Every argument must be non-null, since each is
	 * trimmed.
	 */
	public HeaderField(String x_name, String x_name2, String x_alias, String x_description)
	{
		name = x_name.trim();
		
		description = x_description.trim();
		alias = x_alias.trim();
		
		String dataTypeCode = x_name2.trim();
		
		// An unmatched code keeps this Int default after the message is printed.
		dataType = DataType.Int;
		
		if(dataTypeCode.equals(decodedStrings[0]))
		{
			dataType = DataType.Int;
		}
		else if(dataTypeCode.equals(decodedStrings[2]))
		{
			dataType = DataType.Float;
		}
		else if(dataTypeCode.equals(decodedStrings[3]))
		{
			dataType = DataType.Double;
		}
		else
		{
			System.out.println(decodedStrings[1] + dataTypeCode);
		}
	}

	/**
	 * Stores the arguments as given, without the trimming the text constructor applies.
	 */
	public HeaderField(String x_name, String x_description, DataType x_dataType)
	{
		name = x_name;
		
		description = x_description;
		
		dataType = x_dataType;
	}
}
