/*
 * Writes the current project's trace table as a text file in the project's geometry subfolder. The
 * file holds one header line of column names, each with a data-type suffix, then one line per row
 * with the values as strings. run2 reads the output file name from parameters and takes the trace
 * table and project path from the RefractionContext singleton. It reports progress through the
 * monitor and records errors on the action as well as in ExceptionMonitor. A static projects array
 * is held with a plain setter and getter.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableTextExport extends BaseAction {

//Definitions
	private static RefractionContext[] projects = null;

	/**
	 * Texts are looked up by fixed index; the table is filled once when the class loads.
	 */
	private static final String[] STRINGS;

	static {
		String[] strings = new String[10];
		java.util.Arrays.fill(strings, "");
		// The second call fills the slots after those written by the first, using its own length
		// and key.
		int count = decodeStrings("", 2, 83, strings, 0);
		decodeStrings("", 4, 104, strings, count);
		STRINGS = strings;
	}

	//Splits the packed text into length-prefixed parts and unmasks each part
	private static int decodeStrings(String packed, int firstLength, int key, String[] target, int index) {
		// Uses the same layout as the other export: one-char length prefixes and an XOR with key ^
		// mask, using this class's own seven mask values by position mod 7.
		int length = firstLength;
		int position = 0;
		if (packed.isEmpty()) return index;
		while (true) {
			char[] chars = packed.substring(position, position + length).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 61;
						break;
					case 1:
						mask = 43;
						break;
					case 2:
						mask = 61;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 63;
						break;
					case 5:
						mask = 33;
						break;
					default:
						mask = 63;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= packed.length()) {
				return index;
			}
			length = packed.charAt(position);
			position++;
		}
	}

//Constructor
	public TraceTableTextExport(){
		this.complete = true;
		this.title = STRINGS[6];
		this.stopRequested = false;
		this.chunkSize = 512;
	}

	/**
	 * Left empty, so loading this action runs no setup of its own.
	 */
	@Override
	protected void onLoaded() {
		//Do nothing
	}
//Implementations
	@Override
	public boolean run2(IProgressMonitor monitor) {
		  try {
		  // The file name is read from the action's parameters under a fixed key.
		  String const_project_filename = this.parameters.string_get(STRINGS[8], STRINGS[2]);
		  RefractionContext context = RefractionContext.getInstance();
		  ITraceTable traces = context.getTraceTableWrapper().traceTable();
	      String const_geometryfolder_name = STRINGS[1];
	       String const_projectpath;
	      const_projectpath = context.projectPath();
	      //Confirm geometry folder exists
		  String const_geometry_path = Tools_FileSystem.confirmSubDirectoryExists(const_projectpath, const_geometryfolder_name);
	      //Write
	      String targetPath;
	      // The name parts are joined directly onto the returned folder path.
	      targetPath = const_geometry_path + "" + const_project_filename + STRINGS[9];
	      //Notify user
	      monitor.setMessage_Level1(STRINGS[3]);
		  BufferedWriter ws = new BufferedWriter(new FileWriter(targetPath));
		  int i = 0;
		  // A separator is written before every header entry except the first, matching the row
		  // layout below.
		  while (i < traces.column_count()){
		    if (i > 0){
		        ws.write("");
		    }
	          //print column name
	          String const_string_value;
	          const_string_value = traces.column_name(i);
	          //Add data type to name
	         if (traces.column_type(i) == DataType.Int){ 
	            const_string_value += STRINGS[0];
	         }
	         if (traces.column_type(i) == DataType.Float){
	             const_string_value += STRINGS[5];
	         }
	         if (traces.column_type(i) == DataType.Double){
	            const_string_value += STRINGS[7];
	         }
	         if (traces.column_type(i) == DataType.Long){
	             const_string_value += STRINGS[4];
	         }
	         ws.write(const_string_value);
	         i++;
		  }
		  //Write new line
		  ws.newLine();
		  String line;
		  long r = 0;
		    // The row index is a long, matching rowCount(), so tables beyond the int range are
		    // walked in full.
		    while (r < traces.rowCount()) {
		    int column = 0;
				while (column < traces.column_count()) {
					//Add space before, always except for first column
					if (column >= 1){
						ws.write("");
					}
					//Write value
					line = traces.getString(r, column);
					ws.write(line);
					column++;
					}
				ws.newLine();
				//Update slowly
		        if (r % 1000 == 0) {
		            double newAmount;
		            newAmount = 100.0 * r / (traces.rowCount() + 1);
		            monitor.setPercentDone(newAmount);
		        }
				r++;
		    }		  
		  // Closing the writer flushes the buffered lines to the file before true is returned.
		  ws.close();
		    return true;
	  } catch (Exception ex) {
		  // The failure is recorded in three places: ExceptionMonitor, failureReason with the
		  // exception message, and the failed flag.
		  ExceptionMonitor.add(ex);
        this.failureReason = ex.getMessage();
        this.failed = true;
         return false;
	  }
	}
	/**
	 * Replaces the array held for all instances with the reference passed in.
	 */
	public static void setProjects(RefractionContext[] projects) {
		TraceTableTextExport.projects = projects;
	}
	public static RefractionContext[] getProjects() {
		return projects;
	}
}
