/*
 * Builds a synthetic survey with SyntheticCreator from parameters2 and writes it under basePath as
 * two binary tables (shots and receivers) with fixed-size records, plus a picks file. run2 first
 * removes any earlier output files and the folder itself. It then builds the geometry and velocity
 * model, recreates the folder, and calls writeTableBinary for each table before writePicksFile.
 * The creator field is set in run2 and read by writePicksFile, so writePicksFile depends on run2
 * having built it first. Titles, file names, column names and messages come from the STRINGS
 * table, which is filled once when the class loads.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticBinaryExport extends BaseAction {

//Definitions
	public String basePath;
//Parameters
	public ParameterTree parameters2;
//Protected
	protected SyntheticCreator creator; 

	/**
	 * Texts are looked up by fixed index throughout the class; the table is built once in the
	 * static initialiser, and nothing in this class writes to it afterwards.
	 */
	private static final String[] STRINGS;

	static {
		// Sized 29 so that every index used below (the highest is 28) exists; the fill keeps any
		// slot that decoding does not reach non-null.
		String[] strings = new String[29];
		java.util.Arrays.fill(strings, "");
		// The first call returns the next free slot, so the second call appends its parts after
		// the first call's parts instead of overwriting them.
		int count = decodeStrings("", 6, 51, strings, 0);
		decodeStrings("", 10, 14, strings, count);
		STRINGS = strings;
	}

	//Splits the packed text into length-prefixed parts and unmasks each part
	private static int decodeStrings(String packed, int firstLength, int key, String[] target, int index) {
		// The first part's length comes from the argument, and each later length is the single
		// char stored right after the previous part. For example, with firstLength 6, chars 0–5
		// form part one, char 6 gives the next length L, and chars 7 to 6+L form part two.
		int length = firstLength;
		int position = 0;
		// Empty input leaves target untouched and returns index unchanged.
		if (packed.isEmpty()) return index;
		while (true) {
			char[] chars = packed.substring(position, position + length).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				// Each char is XORed with key ^ mask, with the mask chosen by the char's position
				// within its part modulo 7; XOR with the same value twice gives back the input.
				switch (n % 7) {
					case 0:
						mask = 19;
						break;
					case 1:
						mask = 116;
						break;
					case 2:
						mask = 114;
						break;
					case 3:
						mask = 98;
						break;
					case 4:
						mask = 94;
						break;
					case 5:
						mask = 89;
						break;
					default:
						mask = 49;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			// Interning makes equal texts share one String instance; index then advances to the
			// next free slot.
			target[index++] = new String(chars).intern();
			position += length;
			// Stops once the cursor reaches or passes the end; a length char pointing beyond the
			// end would make substring throw instead.
			if (position >= packed.length()) {
				return index;
			}
			length = packed.charAt(position);
			position++;
		}
	}

//Constructor
	public SyntheticBinaryExport(){
		// Sets the inherited action state before any run; the same chunkSize of 512 is used by
		// TraceTableTextExport.
		this.complete = false;
		this.title = STRINGS[20];
		this.stopRequested = false;
		this.chunkSize = 512;
	}

//Implementations
	@Override
	public boolean run2(IProgressMonitor monitor) {
		try {
			//Create path uris
		  String const_shot_filepath;
		  String const_receiver_filepath;
		  String const_picks_filepath;
		  // Output paths are formed by appending fixed names directly to basePath; no separator is
		  // inserted here.
		  const_shot_filepath = this.basePath + STRINGS[15];
		  const_receiver_filepath = this.basePath + STRINGS[13];
		  const_picks_filepath = this.basePath + STRINGS[28];
			// Files are removed before the folder because File.delete removes a directory only
			// when it is empty; any failed delete throws and ends in the outer catch.
			File picks = new File(const_picks_filepath); 
		  if (picks.exists()){
		  	boolean result;
            result = picks.delete();
            if (!result){
                throw new Exception(STRINGS[11] + const_picks_filepath);
            }
	      }
		  File shots = new File(const_shot_filepath); 
		  if (shots.exists()){
		  	boolean result;
            result = shots.delete();
            if (!result){
                throw new Exception(STRINGS[22] + const_shot_filepath);
            }
	      }
		  File receivers = new File(const_receiver_filepath); 
		  if (receivers.exists()){
		  	boolean result;
            result = receivers.delete();
            if (!result){
                throw new Exception(STRINGS[22] + const_receiver_filepath);
            }
	      }
		  // The folder itself is deleted so that mkdir below starts from nothing; mkdir returns
		  // false if the folder still exists or its parent is missing.
		  File baseFolder = new File(this.basePath);
		  if (baseFolder.exists()){
		  	boolean result;
            result = baseFolder.delete();
            if (!result){
                throw new Exception(STRINGS[22] + this.basePath);
            }
	      }
		  //Create shot and receiver files
		  this.creator = new SyntheticCreator();
		  // Geometry must be created before the tables are read below; both calls take the same
		  // parameter tree.
		  this.creator.createGeometry(this.parameters2);
		  this.creator.setVelocityModel(this.parameters2);
	        //Get shot table
	        Table_Abstract shot_data = this.creator.getShotTable();
	        Table_Abstract receiver_data = this.creator.getReceiverTable();
	        int shotCount = shot_data.row_count();
	        int receiverCount = receiver_data.row_count();

	        //Create output path
	        try {
	            System.out.println(STRINGS[6] + Integer.toString(shotCount));
	            System.out.println(STRINGS[21] + Integer.toString(receiverCount));
	            // The folder is recreated only after the creator has built its tables, so a
	            // failure during generation leaves no empty folder behind.
	            boolean results = baseFolder.mkdir();
	            if (!results){
	                throw new Exception(STRINGS[4] + this.basePath);
	            }
	        } catch (Exception ex){
	            throw ex;
	        }

	        //Write shot binary file
	        System.out.println(STRINGS[26]);
	        // Both tables go through the same writer and therefore share one 72-byte record
	        // layout.
	        this.writeTableBinary(shot_data, shots);

	        //Write receiver binary file
	        System.out.println(STRINGS[16]);
	        this.writeTableBinary(receiver_data, receivers);

	        //Write picks file
	        System.out.println(STRINGS[8]);
	        // Picks are written last and rely on this.creator as assigned above.
	        this.writePicksFile(picks);
	        System.out.println(STRINGS[12]);
	        return true;
	    } catch (Exception ex){
	        ExceptionMonitor.add(ex);
                return false;
	    }
		
	}
		/**
		 * Packs the whole table into one heap buffer and writes it in a single channel write, so
		 * memory grows with rowCount times 72.
		 */
		private void writeTableBinary(Table_Abstract table, File file) throws Exception{
	        try {
	            FileOutputStream out;
	            // Opening the stream creates the file or truncates an existing one.
	            out = new FileOutputStream(file);
	            boolean writeResult;
	            
	            if (!file.exists()){
	                writeResult = file.createNewFile();
	                if (!writeResult){
	                    throw new Exception(STRINGS[5] + file.getAbsolutePath());
	                }
	            }
	            FileChannel wChannel;
	            wChannel = out.getChannel();
	            int version = 1341;
	            int rowCount = table.row_count();
	            //Each row holds six ints and six doubles
	            int const_traceinfo_penalty = 72;
	            int const_bytes_to_allocate;
	            const_bytes_to_allocate = rowCount * const_traceinfo_penalty;
	            ByteBuffer binary_buffer = ByteBuffer.allocate(const_bytes_to_allocate);
	            // Every int and double put below is little-endian, so readers must use the same
	            // order.
	            binary_buffer.order(ByteOrder.LITTLE_ENDIAN);
	            
	          // The shot column name is built from the table's own name plus a suffix, which lets
	          // one method serve both the shot and receiver tables.
	          int shot_column = table.column_indexOfColumn(table.name() + STRINGS[3]);
	          int channel_column;
	          channel_column = table.column_indexOfColumn(STRINGS[0]);
	          int shotx_column = table.column_indexOfColumn(STRINGS[24]);
	          int shoty_column = table.column_indexOfColumn(STRINGS[25]);
	          int traceIDColumn;
	          traceIDColumn = table.column_indexOfColumn(STRINGS[7]);
	          int x_column = table.column_indexOfColumn(STRINGS[14]);
	          int y_column = table.column_indexOfColumn(STRINGS[1]);
	          int z_column = table.column_indexOfColumn(STRINGS[2]);
	            // -999 marks an optional column as absent; the row loop then writes 0.0 in its
	            // place so every record stays 72 bytes.
	            int elev_column = -999;
	            if (table.column_exists(STRINGS[19])){
	                elev_column = table.column_indexOfColumn(STRINGS[10]);
	            }
	            int offset_column = -999;
	            if (table.column_exists(STRINGS[17])){
	                    offset_column = table.column_indexOfColumn(STRINGS[27]);
	            }
	            int delay_column = -999;
	            if (table.column_exists(STRINGS[9])){
	                    delay_column = table.column_indexOfColumn(STRINGS[18]);
	            }
	            //Start linear data read
	            int i = 0;
	            while (i < rowCount){
	                //Row marker
	                binary_buffer.putInt(90909);
	                binary_buffer.putInt(table.getInt(i,shot_column));
	                binary_buffer.putInt(table.getInt(i,shotx_column));
	                binary_buffer.putInt(table.getInt(i,shoty_column));
	                binary_buffer.putInt(table.getInt(i,traceIDColumn));
	                binary_buffer.putInt(table.getInt(i, channel_column));
	                binary_buffer.putDouble(table.getDouble(i,x_column));
	                binary_buffer.putDouble(table.getDouble(i,y_column));
	                binary_buffer.putDouble(table.getDouble(i,z_column));
	                if (elev_column >= 0) {
	                    binary_buffer.putDouble(table.getDouble(i,elev_column));
	                } else {
	                	binary_buffer.putDouble(0);
	                }
	                if (offset_column >= 0) {
	                    binary_buffer.putDouble(table.getDouble(i,offset_column));
	                } else {
	                    binary_buffer.putDouble(0);
	                }
	                if (delay_column >= 0) {
	                    binary_buffer.putDouble(table.getDouble(i,delay_column));
	                	} else {
	                    binary_buffer.putDouble(0);
	                }
	                i++;
	            }
	            //Use buffer and set last position to end
	            binary_buffer.flip();
	            //Write the buffer to the file
	            wChannel.write(binary_buffer);
	            //Close channel and flush stream
	            wChannel.close();
	            out.flush();
	            out.close();
	        } catch (Exception ex) {
	            throw ex;
	        }
	    }
		/**
		 * Opens the picks file and passes the creator a 12-byte little-endian buffer together with
		 * the file's channel; createBinaryPicks decides what is written through them.
		 */
		private void writePicksFile(File file) throws Exception{
	        try {
	        	FileOutputStream out; 
	            out = new FileOutputStream(file);
	            boolean result;
	            if (!file.exists()){
	                result = file.createNewFile();
	                if (!result){
	                    throw new Exception(STRINGS[23] + file.getAbsolutePath());
	                }
	            }
	            //Get write channel
	            FileChannel out_channel;
	            out_channel = out.getChannel();
	            int const_traceinfo_penalty = 12;
	            int const_bytes_to_allocate;
	            const_bytes_to_allocate = const_traceinfo_penalty;
	            ByteBuffer buff = ByteBuffer.allocate(const_bytes_to_allocate);
	            buff.order(ByteOrder.LITTLE_ENDIAN);
	          //Write
	           try {
	                // this.creator must already be assigned by run2; if it is still null, this
	                // call throws NullPointerException.
	                this.creator.createBinaryPicks(buff, out_channel);
	            } catch (Exception ex){
	                throw ex;
	            }
	            out_channel.close();
	            out.flush();
	            out.close();
	        } catch (Exception ex) {
	            throw ex;
	        }
		}
	}
