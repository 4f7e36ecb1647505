/*
 * Turns a bitmap, given directly or as a Base64 image, into a packed one-bit-per-pixel raster and
 * wraps it in a byte message for the printer. getLogoMessage stores the raster under a two-digit
 * logo number, and getGraphisMessage sends it as a graphics block. Both pack first, then add a
 * header that carries the width and height, low byte first. Header bytes 3 and 4 are then
 * overwritten with the length of everything after the first five bytes.
 */
package at.nortatix.bluetoothDevice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DPT200xxxLogo {
	private static String TAG = "BTPlugin";
	
	private Bitmap bitmap;
	private int number;
	
	public DPT200xxxLogo(Bitmap bitmap, int number) {
		this.bitmap=bitmap;
		this.number=number;
	}
	public DPT200xxxLogo(String base64, int number) {
		// If the decoded bytes are not an image, BitmapFactory returns null and the later message
		// builders fail on the null bitmap.
		byte[] decodedString = Base64.decode(base64.getBytes(), Base64.NO_WRAP);
		bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		this.number=number;
	}
	
	public byte[] getLogoMessage() {
		
		byte[] data=bmpTo1BytePerPixelByteArray(bitmap);
		byte[] message=createStoreLogoMessage(number, data, bitmap.getWidth(), bitmap.getHeight());
		return message;
		
	}
	/**
	 * Packs eight pixels per byte, row by row, with each row padded to a whole byte; pad bits stay
	 * 0.
	 */
	private byte[] bmpTo1BytePerPixelByteArray(Bitmap bmpImg) {
		
		int height = bmpImg.getHeight();
		int width = bmpImg.getWidth();
		Log.d(TAG, "start bmpTo1BytePerPixelByteArray()...");
		
		//instead of 1 byte per pixel, now 1 byte codes 8x1 pixels
		//bytes per row = ceil( pixels per row / 8 )
		int width_byte= (width+7)/8;	//number of bytes per line
		// Example: width 20 gives 3 bytes per row, and pixel x=10 lands in byte y*3+1 as bit 0x20.
		byte[] data=new byte[width_byte*height];
		
		for(int y=0;y<height;y++){
			for(int x=0;x<width;x++){
				
				// Only the lowest 8 bits of the ARGB value are read, which is the blue channel, so
				// the threshold suits grey images where all channels are equal.
				int grey=bmpImg.getPixel(x,y) & 0xFF;
	
				if(grey<128){	//black logo pixel
					//get position of byte in 8 bit per byte newly created picture array
					int olbyte_index= y*width_byte  +   x/8;	//*width_byte: where to start each line
					
					//set the appropriate bit, most significant bit is the leftmost pixel
					data[olbyte_index] |= 1<<(7-(x%8));
					
				}
	
			}
		}//bitmap converting end
		
		Log.d(TAG, "bmpTo1BytePerPixelByteArray ready!");
		return data;
	}
	private byte[] createGraphicsMessage(byte[] data,int width,int height) {
		// The 15-byte header takes the width at index 11 and the height at 13, both low byte
		// first.
		byte[] buffer = new byte[]{0x1d, 0x28, 0x4c, 0x00, 0x00, 0x30, 0x70, 0x30, 0x01, 0x01, 0x31, 0x00, 0x00, 0x00, 0x00};
		
		int widthPos=11;
		int low=width & 0x00FF;
		int high=(width & 0xFF00)>>8;
		buffer[widthPos]=(byte) low;
		buffer[widthPos+1]=(byte) high;
		
		int heightPos=13;
		low=height & 0x00FF;
		high=(height & 0xFF00)>>8;
		buffer[heightPos]=(byte) low;
		buffer[heightPos+1]=(byte) high;
		
		byte[] msg = new byte[buffer.length + data.length];
		System.arraycopy(buffer, 0, msg, 0, buffer.length);
		System.arraycopy(data, 0, msg, buffer.length, data.length);
		
		// Example: 15 header bytes plus 30 data bytes make 45, so 40 goes into bytes 3 and 4. Only
		// the low 16 bits are kept.
		int size = msg.length-5;	//-5 because the first five bytes are not part of the datasize
		low=size & 0x00FF;
		high=(size & 0xFF00)>>8;
		msg[3]=(byte) low;
		msg[4]=(byte) high;

		return msg;
	}
	
	public byte[] getGraphisMessage() {
		
		byte[] data=bmpTo1BytePerPixelByteArray(bitmap);
		byte[] graphicsMessage=createGraphicsMessage(data, bitmap.getWidth(), bitmap.getHeight());
		return graphicsMessage;
		
	}
	
	/**
	 * Returns a fixed seven-byte command that carries no image data.
	 */
	public byte[] createPrtMsgFunction50() {
		byte[] buffer = new byte[]{0x1d, 0x28, 0x4c, 0x02, 0x00, 0x30, 0x32};
		return buffer;
	}
	
	private byte[] createStoreLogoMessage(int number,byte[] data,int width,int height) {
		// This header is 16 bytes long. The preset 0x2b in byte 3 is always replaced by the
		// computed length.
		byte[] buffer = new byte[]{0x1d, 0x28, 0x4c, 0x2b, 0x00, 0x30, 0x43,   0x30, /*number*/0x00, 0x00, 0x01,  /*width*/0x00,  0x00,  /*height*/0x00,  0x00, 0x31};
		int pos=8;
		//number as two ASCII digits
		int high=number/10;
		int low=number%10;
		buffer[pos]=(byte) (high+48);
		pos++;
		buffer[pos]=(byte) (low+48);
		
		//width
		pos=pos+2;
		low=width & 0x00FF;
		high=(width & 0xFF00)>>8;
		buffer[pos]=(byte) low;
		buffer[pos+1]=(byte) high;
		
		//height
		pos=pos+2;
		low=height & 0x00FF;
		high=(height & 0xFF00)>>8;
		buffer[pos]=(byte) low;
		buffer[pos+1]=(byte) high;
		
		byte[] msg = new byte[buffer.length + data.length];
		System.arraycopy(buffer, 0, msg, 0, buffer.length);
		System.arraycopy(data, 0, msg, buffer.length, data.length);
		
		int size = msg.length-5;	//-5 because the first five bytes are not part of the datasize
		low=size & 0x00FF;
		high=(size & 0xFF00)>>8;
		msg[3]=(byte) low;
		msg[4]=(byte) high;

		return msg;
	}
	
	
	private Bitmap changeSize(Bitmap bitmap,int width, int height) {
		//create scaled image
		Bitmap compressed_img=Bitmap.createScaledBitmap(bitmap, width, height, false);
		
		return compressed_img;
	}
	
	
	private Bitmap convertToMonochrome(Bitmap img){
		//create dark&light image
		Bitmap bwBitmap = Bitmap.createBitmap( img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bwBitmap);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 makes each drawn pixel grey, so its red, green and blue channels come out
		// equal.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(img, 0, 0, paint);
		
		return bwBitmap;
	}
	
	
	private void saveBitmapToFile(Bitmap img, String filepath) {
		File outputFile = new File(filepath);
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(outputFile);
			// For PNG the quality value 90 has no effect. Errors are only logged, and the stream
			// stays open if compress throws.
			img.compress(Bitmap.CompressFormat.PNG, 90, outStream);
			outStream.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG,"File not found: "+e.getMessage());
		} catch (IOException e) {
			Log.d(TAG,"Error accessing file: "+e.getMessage());
		}
	}
	
}
