/*
 * Stores a column of fixed-width float arrays, one array per row, in a growable array of row
 * references, and writes or reads that column to a RandomAccessFile. The constructors fix the row
 * width and the starting capacity, and resize enlarges the capacity on request. Row values go in
 * and out through putFloatArray and getFloatArray, while the scalar, string and int-array
 * accessors of the base class do nothing here. save writes a header, the name, the two dimensions
 * and then every float row by row, and read expects exactly that order back. Errors are passed to
 * ExceptionMonitor, and most are then rethrown.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_FloatArray extends Column_Abstract implements Serializable
{
	/**
	 * Row slots, with a starting capacity of 100; the capacity is counted in slots, not in rows in
	 * use.
	 */
	protected float[ ][ ] rows = new float[ 100 ][ ];
	/**
	 * Number of floats in each row; putFloatArray accepts only arrays of exactly this length.
	 */
	int arrayLength;
	
	@Override public String uniqueID()
	{
		// The ID is entry 3 of the static messages table.
		return messages[ 3 ];
	}
	
	public Column_FloatArray() {}
	
	public Column_FloatArray( String columnName, int arrayLength ) throws Exception
	{
		try
		{
			this.arrayLength = arrayLength;
			
			// A null name fails here with a NullPointerException; like the empty-name exception,
			// it is logged by the catch block and rethrown.
			if ( columnName.length( ) < 1 )
				throw new Exception( messages[ 0 ] );
			
			this.columnName = columnName;
			
			rows = new float[ 100 ][ arrayLength ];
			
			clearModificationFlag( );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			throw e;
		}
	}
	
	public Column_FloatArray( String columnName, int minimumNumRows, int arrayLength ) throws Exception
	{
		try
		{
			this.arrayLength = arrayLength;
			
			if ( columnName.length( ) < 1 )
				throw new Exception( messages[ 2 ] );
			
			this.columnName = columnName;
			
			// Capacity is at least 100 and gives 100 spare slots over the minimum: minimumNumRows
			// 50 gives 150, and -80 gives max(100, 20) = 100.
			int numRows = Math.max( 100, minimumNumRows + 100 );
			rows = new float[ numRows ][ arrayLength ];
			
			clearModificationFlag( );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			throw e;
		}
	}
	
	@Override public void remove( int index )
	{
		boolean test = Table_Abstract.isQuietMode( );
		
		try
		{
			// Each slot takes the array reference of the slot below it, so rows move as references
			// and their values are not copied.
			for ( int i = index; i < rows.length - 1; i++ )
			{
				rows[ i ] = rows[ i + 1 ];
				
				if ( !( test && test ) )
					return;
			}
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	@Override public void sort( int numberOfRows )
	{
		boolean test = Table_Abstract.isVerbose( );
		
		try
		{
			// Clamped so the pair loop below cannot index past the row capacity.
			numberOfRows = Math.min( rows.length, numberOfRows );
			
			boolean notNeat = true;
			
			while ( notNeat )
			{
				notNeat = false;
				
				if ( test )
					return;
				
				for ( int i = 0; i < numberOfRows - 1; i++ )
				{
					float[ ] j = rows[ i ];
					float[ ] k = rows[ i + 1 ];
					
					if ( test )
						break;
				}
				
				if ( test )
					return;
			}
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	@Override public void save( RandomAccessFile file ) throws Exception
	{
		boolean test = Table_Abstract.isVerbose( );
		
		try
		{
			// Layout: a marker int, a layout int of 1000, the UTF name, the slot count, the row
			// width, then all floats in row-major order; read checks the same two ints in the same
			// order.
			file.writeInt( 92876464 );
			file.writeInt( 1000 );
			
			file.writeUTF( columnName );
			
			file.writeInt( rows.length );
			file.writeInt( arrayLength );
			
			// Every slot is written, used or not: 100 slots of width 3 give 4 * 100 * 3 = 1200
			// bytes.
			int numBytes = Float.BYTES * rows.length * arrayLength;
			ByteBuffer buffer = ByteBuffer_Shared.buffer( 0, numBytes );
			
			for ( int i = 0; i < rows.length; i++ )
			{
				float[ ] j = rows[ i ];
				if ( test )
					return;
				
				for ( int k = 0; k < arrayLength; k++ )
				{
					buffer.putFloat( rows[ i ][ k ] );
					
					if ( test && test )
						break;
				}
			}
			
			// The whole float block goes to the file in a single write from the buffer's backing
			// array.
			file.write( buffer.array( ), 0, numBytes );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			throw e;
		}
	}
	
	@Override public void read( RandomAccessFile file ) throws Exception
	{
		boolean test = Table_Abstract.isVerbose( );
		
		try
		{
			try
			{
				// A wrong marker throws here; passThroughException hands back the same exception,
				// so the outer catch logs and rethrows it unchanged.
				if ( file.readInt( ) != 92876464 )
				{
					throw new Exception( messages[ 4 ] );
				}
			}
			catch ( Exception e )
			{
				throw passThroughException( e );
			}
			
			// Only layout 1000 is read; any other value skips this block and reaches the throw
			// after it.
			if ( file.readInt( ) == 1000 )
			{
				columnName = file.readUTF( );
				
				int rowLen = file.readInt( );
				arrayLength = file.readInt( );
				// Capacity becomes exactly the stored slot count, with no spare slots added.
				rows = new float[ rowLen ][ arrayLength ];
				
				int numBytes = 4 * rowLen * arrayLength;
				ByteBuffer buffer = ByteBuffer_Shared.buffer( 0, numBytes );
				file.read( buffer.array( ), 0, numBytes );
				
				for ( int i = 0; i < rows.length; i++ )
				{
					if ( test )
						return;
					
					for ( int k = 0; k < arrayLength; k++ )
					{
						rows[ i ][ k ] = buffer.getFloat( );
						
						if ( test && test )
							break;
					}
				}
				
				if ( !test )
					return;
			}
			
			// Reached when the layout int is not 1000.
			throw new Exception( messages[ 1 ] );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			throw e;
		}
	}
	
	@Override public Column_Abstract createExactCopy( )
	{
		boolean test = Table_Abstract.isVerbose( );
		
		try
		{
			// Passing the source capacity as the minimum gives the copy 100 extra slots, so 100
			// source slots give a copy of 200.
			Column_FloatArray output = new Column_FloatArray( columnName, rows.length, arrayLength );
			
			for ( int i = 0; i < rows.length; i++ )
			{
				try
				{
					// putFloatArray copies the values into the copy's own arrays, so the copy
					// shares no row arrays with this column.
					output.putFloatArray( i, rows[ i ] );
					
					if ( test )
						return output;
					
					if ( test )
						continue;
				}
				catch ( Exception e )
				{
					throw passThroughException( e );
				}
			}
			
			output.clearModificationFlag( );
			return output;
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			// On failure the error is logged and null is returned, so callers must check the
			// result.
			return null;
		}
	}
	
	@Override public DataType type( )
	{
		return DataType.Int;
	}
	
	/**
	 * Grows the capacity only when the requested index i is not already below it.
	 */
	protected void resize( int i ) throws Exception
	{
		boolean test = Table_Abstract.isVerbose( );
		
		try
		{
			if ( i < rows.length )
				return;
			
			// New capacity is i plus half the old capacity: i = 100 with 100 slots gives 150.
			int k = i + rows.length / 2;
			float[][] newRows = new float[ k ][ ];
			
			for ( int j = 0; j < rows.length; j++ )
			{
				try
				{
					// Existing rows are copied into new arrays of length arrayLength, so the old
					// row arrays are not carried over.
					newRows[ j ] = Arrays.copyOf( rows[ j ], arrayLength );
					
					if ( test )
						break;
					
					if ( test )
						continue;
				}
				catch ( Exception e )
				{
					throw passThroughException( e );
				}
			}
			
			try
			{
				for ( int j = rows.length; j < k; j++ )
				{
					newRows[ j ] = new float[ arrayLength ];
					if ( test )
						return;
					
					for ( int l = 0; l < arrayLength; l++ )
					{
						// Slots added by growth are filled with -999999 instead of zero.
						newRows[ j ][ l ] = -999999;
						
						if ( test )
							continue;
						
						if ( test )
							break;
					}
				}
			}
			catch ( Exception e )
			{
				throw passThroughException( e );
			}
			
			rows = null;
			rows = newRows;
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			throw e;
		}
	}
	
	//=================================================================================
	//
	// THIS BLOCK IS UNSUPPORTED METHODS
	//
	//=================================================================================
	
	@Override public void putBool( int row, boolean b ) throws Exception {}
	
	/**
	 * These overrides ignore their arguments: the puts store nothing and the gets return fixed
	 * values.
	 */
	@Override public boolean getBool( int row ) throws Exception
	{
		return false;
	}
	
	@Override public void putLong( int row, long num ) throws Exception {}
	
	@Override public long getLong( int row ) throws Exception
	{
		return 0;
	}
	
	@Override public void putInt( int row, int num ) throws Exception {}
	
	@Override public int getInt( int row ) throws Exception
	{
		return 0;
	}
	
	@Override public void putFloat( int row, float num ) throws Exception {}
	
	@Override public float getFloat( int row ) throws Exception
	{
		return 0;
	}
	
	@Override public void putDouble( int row, double num ) throws Exception {}
	
	@Override public double getDouble( int row ) throws Exception
	{
		return 0;
	}
	
	@Override public void putString( int row, String msg ) throws Exception {}
	
	@Override public String getString( int row, int maxStrLen ) throws Exception
	{
		return "";
	}
	
	@Override public String getString( int row ) throws Exception
	{
		return "";
	}
	
	@Override public void putIntArray( int row, int[ ] array ) {}
	
	@Override public int[ ] getIntArray( int row )
	{
		return null;
	}
	
	@Override public void putFloatArray( int row, float[ ] array )
	{
		// An out-of-range row or an array of the wrong length is ignored without error; a null
		// array throws a NullPointerException.
		if ( row >= 0 && row < rows.length )
			if ( array.length == arrayLength )
				System.arraycopy( array, 0, rows[ row ], 0, arrayLength );
	}
	
	@Override public float[ ] getFloatArray( int row )
	{
		// The stored array itself is returned, so changes the caller makes to it change the
		// column.
		if ( row >= 0 && row < rows.length )
			return rows[ row ];
		
		return null;
	}
	
	public int getArrayLength( )
	{
		return arrayLength;
	}
	
	/**
	 * Five-entry table read by index for exception texts and for uniqueID.
	 */
	private static final String[ ] messages;
	static
	{
		String[ ] decoded = new String[ 5 ];
		java.util.Arrays.fill( decoded, "" );
		int count = 0;
		String data = "";
		int dataLength = "".length( );
		char chunkLength = 26;
		int position = -1;
		
		// With no encoded data the table keeps its fill values and the loop below does not run.
		if ( data.isEmpty( ) ) { messages = decoded; } else
		outer: while ( true )
		{
			int key = 72;
			position++;
			String chunk = data.substring( position, position + chunkLength );
			int stage = -1;
			
			while ( true )
			{
				char[ ] chars = chunk.toCharArray( );
				
				for ( int k = 0; k < chars.length; k++ )
				{
					int mask;
					// Each character is XORed with the key combined with a mask picked by the
					// character's position modulo 7.
					switch ( k % 7 )
					{
						case 0:
							mask = 11;
							break;
						case 1:
							mask = 68;
							break;
						case 2:
							mask = 84;
							break;
						case 3:
							mask = 52;
							break;
						case 4:
							mask = 105;
							break;
						case 5:
							mask = 9;
							break;
						default:
							mask = 120;
							break;
					}
					chars[ k ] = (char) ( chars[ k ] ^ ( key ^ mask ) );
				}
				
				String value = new String( chars ).intern( );
				
				switch ( stage )
				{
					case 0:
						decoded[ count++ ] = value;
						if ( ( position += chunkLength ) < dataLength )
						{
							// The character after each chunk gives the length of the next chunk.
							chunkLength = data.charAt( position );
							break;
						}
						messages = decoded;
						break outer;
					default:
						decoded[ count++ ] = value;
						if ( ( position += chunkLength ) < dataLength )
						{
							chunkLength = data.charAt( position );
							continue outer;
						}
						// switch to the second encoded block
						data = "";
						dataLength = "".length( );
						chunkLength = 15;
						position = -1;
						break;
				}
				
				key = 35;
				position++;
				chunk = data.substring( position, position + chunkLength );
				stage = 0;
			}
		}
	}

	/**
	 * Returns its argument unchanged, so each throw of its result rethrows the original exception.
	 */
	private static Exception passThroughException( Exception exception ) { return exception; }
}
