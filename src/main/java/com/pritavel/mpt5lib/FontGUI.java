/*
 * Holds bitmap font structures and a helper that draws packed pixels into a byte row. GUI_FONT
 * groups font metrics with a GUI_FONT_PROP_EXT range object and an array of GUI_CHARINFO_EXT
 * records, each of which carries a byte array of pixel data. CopyCharInfo copies one such record
 * into another, and V_PixelStream_Cat ORs a run of packed pixels into a row of bytes at any bit
 * offset. A long block of named byte constants closes the class.
 */
package com.pritavel.mpt5lib;

public class FontGUI {
	
	/**
	 * Inner, non-static class, so creating one needs a FontGUI instance, as in new FontGUI().new
	 * GUI_FONT(...); the constructor only stores the values it is given, arrays and range objects
	 * by reference.
	 */
	public class GUI_FONT{
		public int YSize;
		int YDist;
		int XMag;
		int YMag;
		public GUI_FONT_PROP_EXT pPropExt;
		int Baseline;
		int LHeight;
		int CHeight;
		public GUI_CHARINFO_EXT[] charInfoExtArr;

		public GUI_FONT(int ySize, int yDist, int xMag, int yMag, GUI_FONT_PROP_EXT pPropExt,
						int baseline, int lHeight, int cHeight,
						GUI_CHARINFO_EXT[] charInfoExtArr) {
			super();
			YSize = ySize;
			YDist = yDist;
			XMag = xMag;
			YMag = yMag;
			this.pPropExt = pPropExt;
			Baseline = baseline;
			LHeight = lHeight;
			CHeight = cHeight;
			this.charInfoExtArr=charInfoExtArr;
		}
	}
	
	/**
	 * Describes the character range FirstChar to LastChar with an index, and can link to a further
	 * range through pNextCharInfo so several ranges form a chain; like GUI_FONT it is an inner
	 * class and needs a FontGUI instance to be created.
	 */
	public class GUI_FONT_PROP_EXT{
		public int FirstChar;
		public int LastChar;
		public int IndexInCharInfoTable;
		public GUI_FONT_PROP_EXT pNextCharInfo;

		public GUI_FONT_PROP_EXT(int firstChar, int lastChar,
				int indexInCharInfoTable, GUI_FONT_PROP_EXT pNextCharInfo) {
			super();
			FirstChar = firstChar;
			LastChar = lastChar;
			IndexInCharInfoTable = indexInCharInfoTable;
			this.pNextCharInfo = pNextCharInfo;
		}
	}

	/**
	 * Copies every field of one character record into an existing one. pChar is copied as a
	 * reference, not byte by byte, so both records then share one pixel array and a change to its
	 * bytes through either is seen by both. A null argument throws NullPointerException.
	 */
	public static void CopyCharInfo(GUI_CHARINFO_EXT SourceChar, GUI_CHARINFO_EXT DestinyChar){
  	  DestinyChar.Width=SourceChar.Width;
  	  DestinyChar.Height=SourceChar.Height;
  	  DestinyChar.Xposition=SourceChar.Xposition;
  	  DestinyChar.Yposition=SourceChar.Yposition;
  	  DestinyChar.CursorDist=SourceChar.CursorDist;
  	  DestinyChar.pChar=SourceChar.pChar;
	}

  /**
   * ORs LengthOfPixels bits from Bytes, packed most significant bit first, into BaseStream
   * starting at bit PositionX. Bits already set in BaseStream stay set, so the row must be cleared
   * first if a plain copy is wanted. LBS is the usable length of BaseStream in bytes. One source
   * byte is read per 8 pixels, rounded up, so Bytes needs at least that many entries; a count of 0
   * or less writes nothing.
   */
  public static void V_PixelStream_Cat(byte[] BaseStream, int LBS, byte[] Bytes, int LengthOfPixels, int PositionX){
    int StreamByte, StreamBit;
    int DestPos, RemainingBytePixels;
    int PixelCounter=LengthOfPixels;
	
  	// Index of the byte holding pixel PositionX, e.g. PositionX 13 gives byte 1.
  	DestPos=PositionX/8;
	
  	// StreamBit is the offset inside that byte (13 gives 5), and RemainingBytePixels is how far
  	// source bits shift left to spill into the next byte (8 minus 5 gives 3); the &0x07 turns an
  	// aligned offset's 8 into 0, which turns the spill off.
  	StreamBit=(PositionX%8);
  	RemainingBytePixels=(8-StreamBit)&0x07;
	
    StreamByte=0;
    while(PixelCounter>0){
      // Stops before any write once DestPos+1 reaches LBS, e.g. LBS 4 with DestPos 3; byte LBS-1
      // is therefore written only by the spill from the byte before it, and a run reaching past it
      // is cut off.
      if((DestPos+1)>=LBS) return;
      // The &0xFF stops a negative byte from sign-extending: 0x80 is the int -128, and shifting
      // that right by 1 would give 0xC0 and set an extra pixel. With offset 5 the source's top 3
      // bits land in the low 3 bits of this byte.
      BaseStream[DestPos]|=((Bytes[StreamByte]&0xFF) >>StreamBit);
	  // The rest of the source byte goes into the high bits of the next byte; the compound |=
	  // narrows the int back to a byte, so bits shifted past bit 7 are dropped and no mask is
	  // needed.
	  if(RemainingBytePixels>0) BaseStream[DestPos+1]|=(Bytes[StreamByte] <<RemainingBytePixels);
	  
	  StreamByte++;
	  // Only full 8-pixel steps advance DestPos; the last source byte, even a partial one, ends
	  // the loop. It is still ORed in whole, so with LengthOfPixels 10 the second source byte adds
	  // all 8 of its bits, and its unused low bits should be zero.
	  if(PixelCounter>8){
		  PixelCounter-=8;
		  DestPos++;
	  }
	  else PixelCounter=0;
    }
	
  }
	
  /**
   * Static nested, unlike GUI_FONT, so it can be created without a FontGUI instance; it holds one
   * character's size, position, cursor distance and pixel byte array, the array stored by
   * reference.
   */
  public static class GUI_CHARINFO_EXT{
    public int Width;
    public int Height;
	public int Xposition;
	public int Yposition;
    public int CursorDist;
	public byte[] pChar;
	
	public GUI_CHARINFO_EXT(int width, int height, int Xposition, int Yposition, int CursorDist,
                            byte[] pChar) {
	  super();
	  this.Width = width;
	  this.Height = height;
	  this.Xposition = Xposition;
	  this.Yposition = Yposition;
	  this.CursorDist = CursorDist;
	  this.pChar = pChar;
	}
  }

  /**
   * Values 0x80 and above are written as casts from hex literals because a Java byte only holds
   * -128 to 127, so the cast turns 0xff into -1 and 0x80 into -128.
   */
  static public final byte XXXXXXXX=(byte)0xff; static public final byte XXXXXXX_=(byte)0xfe; static public final byte XXXXXX_X=(byte)0xfd; static public final byte XXXXXX__=(byte)0xfc;
  static public final byte XXXXX_XX=(byte)0xfb; static public final byte XXXXX_X_=(byte)0xfa; static public final byte XXXXX__X=(byte)0xf9; static public final byte XXXXX___=(byte)0xf8;
  static public final byte XXXX_XXX=(byte)0xf7; static public final byte XXXX_XX_=(byte)0xf6; static public final byte XXXX_X_X=(byte)0xf5; static public final byte XXXX_X__=(byte)0xf4;
  static public final byte XXXX__XX=(byte)0xf3; static public final byte XXXX__X_=(byte)0xf2; static public final byte XXXX___X=(byte)0xf1; static public final byte XXXX____=(byte)0xf0;
  static public final byte XXX_XXXX=(byte)0xef; static public final byte XXX_XXX_=(byte)0xee; static public final byte XXX_XX_X=(byte)0xed; static public final byte XXX_XX__=(byte)0xec;
  static public final byte XXX_X_XX=(byte)0xeb; static public final byte XXX_X_X_=(byte)0xea; static public final byte XXX_X__X=(byte)0xe9; static public final byte XXX_X___=(byte)0xe8;
  static public final byte XXX__XXX=(byte)0xe7; static public final byte XXX__XX_=(byte)0xe6; static public final byte XXX__X_X=(byte)0xe5; static public final byte XXX__X__=(byte)0xe4;
  static public final byte XXX___XX=(byte)0xe3; static public final byte XXX___X_=(byte)0xe2; static public final byte XXX____X=(byte)0xe1; static public final byte XXX_____=(byte)0xe0;
  static public final byte XX_XXXXX=(byte)0xdf; static public final byte XX_XXXX_=(byte)0xde; static public final byte XX_XXX_X=(byte)0xdd; static public final byte XX_XXX__=(byte)0xdc;
  static public final byte XX_XX_XX=(byte)0xdb; static public final byte XX_XX_X_=(byte)0xda; static public final byte XX_XX__X=(byte)0xd9; static public final byte XX_XX___=(byte)0xd8;
  static public final byte XX_X_XXX=(byte)0xd7; static public final byte XX_X_XX_=(byte)0xd6; static public final byte XX_X_X_X=(byte)0xd5; static public final byte XX_X_X__=(byte)0xd4;
  static public final byte XX_X__XX=(byte)0xd3; static public final byte XX_X__X_=(byte)0xd2; static public final byte XX_X___X=(byte)0xd1; static public final byte XX_X____=(byte)0xd0;
  static public final byte XX__XXXX=(byte)0xcf; static public final byte XX__XXX_=(byte)0xce; static public final byte XX__XX_X=(byte)0xcd; static public final byte XX__XX__=(byte)0xcc;
  static public final byte XX__X_XX=(byte)0xcb; static public final byte XX__X_X_=(byte)0xca; static public final byte XX__X__X=(byte)0xc9; static public final byte XX__X___=(byte)0xc8;
  static public final byte XX___XXX=(byte)0xc7; static public final byte XX___XX_=(byte)0xc6; static public final byte XX___X_X=(byte)0xc5; static public final byte XX___X__=(byte)0xc4;
  static public final byte XX____XX=(byte)0xc3; static public final byte XX____X_=(byte)0xc2; static public final byte XX_____X=(byte)0xc1; static public final byte XX______=(byte)0xc0;
  static public final byte X_XXXXXX=(byte)0xbf; static public final byte X_XXXXX_=(byte)0xbe; static public final byte X_XXXX_X=(byte)0xbd; static public final byte X_XXXX__=(byte)0xbc;
  static public final byte X_XXX_XX=(byte)0xbb; static public final byte X_XXX_X_=(byte)0xba; static public final byte X_XXX__X=(byte)0xb9; static public final byte X_XXX___=(byte)0xb8;
  static public final byte X_XX_XXX=(byte)0xb7; static public final byte X_XX_XX_=(byte)0xb6; static public final byte X_XX_X_X=(byte)0xb5; static public final byte X_XX_X__=(byte)0xb4;
  static public final byte X_XX__XX=(byte)0xb3; static public final byte X_XX__X_=(byte)0xb2; static public final byte X_XX___X=(byte)0xb1; static public final byte X_XX____=(byte)0xb0;
  static public final byte X_X_XXXX=(byte)0xaf; static public final byte X_X_XXX_=(byte)0xae; static public final byte X_X_XX_X=(byte)0xad; static public final byte X_X_XX__=(byte)0xac;
  static public final byte X_X_X_XX=(byte)0xab; static public final byte X_X_X_X_=(byte)0xaa; static public final byte X_X_X__X=(byte)0xa9; static public final byte X_X_X___=(byte)0xa8;
  static public final byte X_X__XXX=(byte)0xa7; static public final byte X_X__XX_=(byte)0xa6; static public final byte X_X__X_X=(byte)0xa5; static public final byte X_X__X__=(byte)0xa4;
  static public final byte X_X___XX=(byte)0xa3; static public final byte X_X___X_=(byte)0xa2; static public final byte X_X____X=(byte)0xa1; static public final byte X_X_____=(byte)0xa0;
  static public final byte X__XXXXX=(byte)0x9f; static public final byte X__XXXX_=(byte)0x9e; static public final byte X__XXX_X=(byte)0x9d; static public final byte X__XXX__=(byte)0x9c;
  static public final byte X__XX_XX=(byte)0x9b; static public final byte X__XX_X_=(byte)0x9a; static public final byte X__XX__X=(byte)0x99; static public final byte X__XX___=(byte)0x98;
  static public final byte X__X_XXX=(byte)0x97; static public final byte X__X_XX_=(byte)0x96; static public final byte X__X_X_X=(byte)0x95; static public final byte X__X_X__=(byte)0x94;
  static public final byte X__X__XX=(byte)0x93; static public final byte X__X__X_=(byte)0x92; static public final byte X__X___X=(byte)0x91; static public final byte X__X____=(byte)0x90;
  static public final byte X___XXXX=(byte)0x8f; static public final byte X___XXX_=(byte)0x8e; static public final byte X___XX_X=(byte)0x8d; static public final byte X___XX__=(byte)0x8c;
  static public final byte X___X_XX=(byte)0x8b; static public final byte X___X_X_=(byte)0x8a; static public final byte X___X__X=(byte)0x89; static public final byte X___X___=(byte)0x88;
  static public final byte X____XXX=(byte)0x87; static public final byte X____XX_=(byte)0x86; static public final byte X____X_X=(byte)0x85; static public final byte X____X__=(byte)0x84;
  static public final byte X_____XX=(byte)0x83; static public final byte X_____X_=(byte)0x82; static public final byte X______X=(byte)0x81; static public final byte X_______=(byte)0x80;
  /**
   * From here down the values run from 127 to 0, which fit in a byte and are written as plain
   * decimals without a cast.
   */
  static public final byte _XXXXXXX= 127 ; static public final byte _XXXXXX_= 126 ; static public final byte _XXXXX_X= 125 ; static public final byte _XXXXX__= 124 ;
  static public final byte _XXXX_XX= 123 ; static public final byte _XXXX_X_= 122 ; static public final byte _XXXX__X= 121 ; static public final byte _XXXX___= 120 ;
  static public final byte _XXX_XXX= 119 ; static public final byte _XXX_XX_= 118 ; static public final byte _XXX_X_X= 117 ; static public final byte _XXX_X__= 116 ;
  static public final byte _XXX__XX= 115 ; static public final byte _XXX__X_= 114 ; static public final byte _XXX___X= 113 ; static public final byte _XXX____= 112 ;
  static public final byte _XX_XXXX= 111 ; static public final byte _XX_XXX_= 110 ; static public final byte _XX_XX_X= 109 ; static public final byte _XX_XX__= 108 ;
  static public final byte _XX_X_XX= 107 ; static public final byte _XX_X_X_= 106 ; static public final byte _XX_X__X= 105 ; static public final byte _XX_X___= 104 ;
  static public final byte _XX__XXX= 103 ; static public final byte _XX__XX_= 102 ; static public final byte _XX__X_X= 101 ; static public final byte _XX__X__= 100 ;
  static public final byte _XX___XX= 99 ; static public final byte _XX___X_= 98 ; static public final byte _XX____X= 97 ; static public final byte _XX_____= 96 ;
  static public final byte _X_XXXXX= 95 ; static public final byte _X_XXXX_= 94 ; static public final byte _X_XXX_X= 93 ; static public final byte _X_XXX__= 92 ;
  static public final byte _X_XX_XX= 91 ; static public final byte _X_XX_X_= 90 ; static public final byte _X_XX__X= 89 ; static public final byte _X_XX___= 88 ;
  static public final byte _X_X_XXX= 87 ; static public final byte _X_X_XX_= 86 ; static public final byte _X_X_X_X= 85 ; static public final byte _X_X_X__= 84 ;
  static public final byte _X_X__XX= 83 ; static public final byte _X_X__X_= 82 ; static public final byte _X_X___X= 81 ; static public final byte _X_X____= 80 ;
  static public final byte _X__XXXX= 79 ; static public final byte _X__XXX_= 78 ; static public final byte _X__XX_X= 77 ; static public final byte _X__XX__= 76 ;
  static public final byte _X__X_XX= 75 ; static public final byte _X__X_X_= 74 ; static public final byte _X__X__X= 73 ; static public final byte _X__X___= 72 ;
  static public final byte _X___XXX= 71 ; static public final byte _X___XX_= 70 ; static public final byte _X___X_X= 69 ; static public final byte _X___X__= 68 ;
  static public final byte _X____XX= 67 ; static public final byte _X____X_= 66 ; static public final byte _X_____X= 65 ; static public final byte _X______= 64 ;
  static public final byte __XXXXXX= 63 ; static public final byte __XXXXX_= 62 ; static public final byte __XXXX_X= 61 ; static public final byte __XXXX__= 60 ;
  static public final byte __XXX_XX= 59 ; static public final byte __XXX_X_= 58 ; static public final byte __XXX__X= 57 ; static public final byte __XXX___= 56 ;
  static public final byte __XX_XXX= 55 ; static public final byte __XX_XX_= 54 ; static public final byte __XX_X_X= 53 ; static public final byte __XX_X__= 52 ;
  static public final byte __XX__XX= 51 ; static public final byte __XX__X_= 50 ; static public final byte __XX___X= 49 ; static public final byte __XX____= 48 ;
  static public final byte __X_XXXX= 47 ; static public final byte __X_XXX_= 46 ; static public final byte __X_XX_X= 45 ; static public final byte __X_XX__= 44 ;
  static public final byte __X_X_XX= 43 ; static public final byte __X_X_X_= 42 ; static public final byte __X_X__X= 41 ; static public final byte __X_X___= 40 ;
  static public final byte __X__XXX= 39 ; static public final byte __X__XX_= 38 ; static public final byte __X__X_X= 37 ; static public final byte __X__X__= 36 ;
  static public final byte __X___XX= 35 ; static public final byte __X___X_= 34 ; static public final byte __X____X= 33 ; static public final byte __X_____= 32 ;
  static public final byte ___XXXXX= 31 ; static public final byte ___XXXX_= 30 ; static public final byte ___XXX_X= 29 ; static public final byte ___XXX__= 28 ;
  static public final byte ___XX_XX= 27 ; static public final byte ___XX_X_= 26 ; static public final byte ___XX__X= 25 ; static public final byte ___XX___= 24 ;
  static public final byte ___X_XXX= 23 ; static public final byte ___X_XX_= 22 ; static public final byte ___X_X_X= 21 ; static public final byte ___X_X__= 20 ;
  static public final byte ___X__XX= 19 ; static public final byte ___X__X_= 18 ; static public final byte ___X___X= 17 ; static public final byte ___X____= 16 ;
  static public final byte ____XXXX= 15 ; static public final byte ____XXX_= 14 ; static public final byte ____XX_X= 13 ; static public final byte ____XX__= 12 ;
  static public final byte ____X_XX= 11 ; static public final byte ____X_X_= 10 ; static public final byte ____X__X= 9 ; static public final byte ____X___= 8 ;
  static public final byte _____XXX= 7 ; static public final byte _____XX_= 6 ; static public final byte _____X_X= 5 ; static public final byte _____X__= 4 ;
  static public final byte ______XX= 3 ; static public final byte ______X_= 2 ; static public final byte _______X= 1 ; static public final byte ________= 0 ;

}
