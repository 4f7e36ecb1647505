/*
 * Reads a whole file into memory and checks its content against the hub type and file type
 * (config, application or BIOS image); a failed check throws IllegalArgumentException out of the
 * constructor. The caller then pulls the content in 700-byte blocks, each Base64-encoded, by
 * calling getNextDecodedFileBlock until it returns false. resetTransData rewinds to the first
 * block and uses up one retry. Once the retries run out, it empties the content so that a further
 * pass returns no blocks. The block counter, retry count and content are the state shared by these
 * calls.
 */
package at.nortatix.bluetoothDevice;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

public class SHXFileTransfer
{
	private static final String TAG = "SHXFileTransfer";

	/**
	 * With 700 bytes per block, a full block encodes to 936 Base64 characters (DECBLKLEN).
	 */
	private static final int blockSize = 700;
	private int type = 0;
	private byte fileContent[] = null;
	private int blockCnt = 0;
	private int nbrOfRetrys = 0;
	private smartHubX.eHubType hubType;

	public SHXFileTransfer(final String fileName, final int fileType, smartHubX.eHubType huntype) throws IOException, FileNotFoundException, IllegalArgumentException
	{
		fileContent = null;
		blockCnt = 0;
		nbrOfRetrys = 0;
		File file = new File(fileName);
		blockCnt = 0;
		// Two retries: isRetryLeft stays true through two calls to resetTransData.
		nbrOfRetrys = 2;
		type = fileType;
		hubType = huntype;
		FileInputStream fileInputStream = null;
		try
		{
			fileInputStream = new FileInputStream( file );
			// The buffer is sized from the file length cast to int and filled by a single read
			// call.
			fileContent = new byte[ (int) file.length() ];
			fileInputStream.read( fileContent );
			Log.d( TAG, "File content: " + new String( fileContent ) );
			// Throws IllegalArgumentException on bad content; the catch below closes the stream
			// and rethrows it.
			checkFileContent(fileName);
		}
		catch( Throwable e )
		{
			if ( fileInputStream != null )
				try
				{ fileInputStream.close(); }
				catch( IOException e1 )
				{ Log.d( TAG, "Error while closing stream: " + e1 ); }
			// Rethrowing a Throwable compiles because the catch parameter is effectively final, so
			// only the checked exceptions raised in the try block need declaring.
			throw e;
		}
		try
		{
			fileInputStream.close();
		}
		catch( IOException e2 )
		{ Log.d( TAG, "Error while closing stream: " + e2 ); }

	}

	private boolean checkFileContent(final String filePath)
	{
		boolean result = true;
		if ( fileContent != null )
		{
			// Hub types and file types without a case leave result true and pass unchecked; HubMSc
			// checks config files only.
			switch (this.hubType)
			{
				case SmartHubX: switch ( type )
				{
					case 0:  result = checkConfigFile(filePath);	break; // config file
					case 1:  result = checkSmartHubXApp(fileContent);		break; // application image
					case 2:  result = checkSmartHubXBios(fileContent);		break; // BIOS image
				} break;
				case SmartHubX2: switch ( type )
				{
					case 0:  result = checkConfigFile(filePath);	break; // config file
					case 1:  result = checkSmartHubX2App(fileContent);		break; // application image
					case 2:  result = checkSmartHubX2Bios(fileContent);		break; // BIOS image
				} break;
				case HubMSc: switch ( type )
				{
					case 0:  result = checkConfigFile(filePath); break; // config file
				} break;
				default: break;
			}
		}
		return result;
	}

	// check downloaded SmartHubX application image
	private boolean checkSmartHubXApp(byte[] fileContent)
	{
		// Bytes 256 to 271 must contain at least one digit or '.', and bytes 336 to 351 must start
		// with one of two product strings.
		byte byteserial[] = Arrays.copyOfRange(fileContent, 256, 256+16);
		String serial = new String(byteserial);
		boolean result = serial.matches(".*[1234567890.].*");
		if ( result )
		{
			byte bytecompatible[] = Arrays.copyOfRange(fileContent, 336, 336+16);
			String compatible = new String(bytecompatible);
			result = compatible.startsWith("HE2000N") || compatible.startsWith("SMARTHUBX 3G");
		}

		// A failed check never returns false; it always throws, so the return value is always
		// true.
		if ( !result ) throw new IllegalArgumentException("checkSmartHubXApp: Invalid file content!");
		return result;
	}
	// check downloaded SmartHubX-2 application image
	private boolean checkSmartHubX2App(byte[] fileContent)
	{
		// Uses the same layout as checkSmartHubXApp, but accepts a different compatibility prefix.
		byte byteserial[] = Arrays.copyOfRange(fileContent, 256, 256+16);
		String serial = new String(byteserial);
		boolean result = serial.matches(".*[1234567890.].*");
		if ( result )
		{
			byte bytecompatible[] = Arrays.copyOfRange(fileContent, 336, 336+16);
			String compatible = new String(bytecompatible);
			result = compatible.startsWith("SMARTHUBX-2");
		}

		if ( !result ) throw new IllegalArgumentException("checkSmartHubXApp: Invalid file content!");
		return result;
	}

	//---------------------------------------------------------------------------------------------------------------
	// check downloaded SmartHubX BIOS image
	private boolean checkSmartHubXBios(byte[] fileContent)
	{
		// check serial number
		byte byteSN[] = Arrays.copyOfRange( fileContent, 272, 272+16 );
		String SN = new String(byteSN);
		boolean result = SN.matches(".*[1234567890.].*");
		if ( !result ) throw new IllegalArgumentException("checkSmartHubXBios: Invalid file content!");
		return result;
	}
	//---------------------------------------------------------------------------------------------------------------
	// check downloaded SmartHubX-2 BIOS image
	private boolean checkSmartHubX2Bios(byte[] fileContent)
	{
		// check boot loader identifier
		byte byteSN[] = Arrays.copyOfRange( fileContent, 288, 288+15 );
		String SN = new String(byteSN);
		// Requires an exact 15-byte identifier at offset 288.
		boolean result = SN.equals("BOOTSMARTHUBX-2");
		if ( !result )
			throw new IllegalArgumentException("checkSmartHubXBios: Invalid file content!");
		return result;
	}

	private boolean checkConfigFile(final String filePath)
	{
		boolean result = false; // fail for default

		// Parses the file as INI from its path and accepts it if any section has at least one
		// property.
		IniFileParser iniParser = new IniFileParser();
		try
		{
			FileInputStream fin3 = new FileInputStream(filePath);
			iniParser.load(fin3);
			iniParser.properties().hasNext();
			Iterator<String> sections = iniParser.sections();
			while ( sections.hasNext() )
			{
				if ( iniParser.properties(sections.next()).hasNext() )
				{
					result = true; // found config
					break;
				}
			}
			fin3.close();
		}
		catch (Exception e2)
		{ Log.e(TAG, "parseIniFile() failed", e2); }

		if ( !result ) throw new IllegalArgumentException("checkConfigFile: Invalid file content!");
		return result;
	}

	//---------------------------------------------------------------------------------------------------------------
	private boolean readNextBlock(byte [][]blockToSend, int [] blockNumber, boolean []lastBlock)
	{
		boolean result = true;
		if ( fileContent != null )
		{
			// For a 1500-byte file, the first three calls return 700, 700 and 100 bytes; the
			// fourth sets lastBlock and returns false.
			if ( fileContent.length - (blockCnt * blockSize) > 0 )
			{
				int blockLen = fileContent.length - (blockCnt * blockSize);
				blockLen = (blockLen >= blockSize)? blockSize: blockLen;
				blockToSend[0] = Arrays.copyOfRange(fileContent, blockCnt * blockSize, (blockCnt * blockSize) + blockLen);
				blockCnt++;
				// Block numbers are 1-based because the counter is incremented before it is
				// reported.
				blockNumber[0] = blockCnt;
			}
			else
			{
				lastBlock[0] = true;
				result = false;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	//---------------------------------------------------------------------------------------------------------------
	public boolean getNextDecodedFileBlock(byte [][]blockToSend, int[]blockNumber, boolean[]lastBlock)
	{
		boolean result = true;
		// One-element arrays act as out parameters, here for the raw block before encoding.
		byte [][]org = new byte[1][];
		// lastBlock is cleared on each call and set only when a call runs past the end.
		lastBlock[0] = false;
		if ( (fileContent == null) || !readNextBlock(org, blockNumber, lastBlock) )
		{
			result = false;
		}
		else
		{
			blockToSend[0] = Base64.encode(org[0], Base64.NO_WRAP);
			int base64Len = blockToSend[0].length;
			int calcLen = getDecBlockLen();
			// Compares against the full-block encoded length, so a short final block always takes
			// the error-log branch; the result only affects logging.
			if ( base64Len == calcLen )
				Log.d(TAG, "base64Len = calcLen");
			else
				Log.e(TAG, "base64Len = calcLen");
		}
		return result;
	}
	//---------------------------------------------------------------------------------------------------------------
	public boolean isRetryLeft()
	{
		return nbrOfRetrys >= 1;
	}
	//---------------------------------------------------------------------------------------------------------------
	public void resetTransData()
	{
		blockCnt = 0;
		// Starting from 2, the first two resets leave the content intact; a third reset finds the
		// count at 0, empties the content and leaves the count at -1.
		if ( nbrOfRetrys <= 0 )
		{
			fileContent = new byte[0]; // empty the file content to prevent infinite retry
		}
		nbrOfRetrys--;
	}
	//---------------------------------------------------------------------------------------------------------------
	public int getFileType() {return type;}
	public int getNumberOfBlocks()
	{
		// Ceiling division: 1500 bytes give 2 + 1 = 3 blocks, and emptied content gives 0.
		return ((fileContent.length / blockSize) + ((fileContent.length % blockSize != 0 )? 1 : 0));
	}
	//---------------------------------------------------------------------------------------------------------------
	public byte[] getFileContent() {return fileContent;}
	//---------------------------------------------------------------------------------------------------------------
	private final static int blocksize4u = blockSize;
	/**
	 * ((700 + 2) / 3) * 4 = 936, the padded Base64 length of a full block.
	 */
	private final static int DECBLKLEN = ((blocksize4u+2) / 3) * 4;
	public int getDecBlockLen()
	{
		return DECBLKLEN; // base64 encoded block size
	}
	//---------------------------------------------------------------------------------------------------------------
}
