package io.mpos.specs.iso7816;

import java.nio.ByteBuffer;

/**
 * Based on the ISO 7816 specification for the APDU command.
 */
public class ApduCommand {
	/**
	 * Legacy length
	 */
	public static final int SMALL_PACKET_MAX_SIZE = 255;
	/**
	 * Extended length
	 */
	public static final int BIG_PACKET_MAX_SIZE = 65535;

	public static final int TYPE_NODATA_NORESPONSE = 1;
	public static final int TYPE_NODATA_RESPONSE = 2;
	public static final int TYPE_DATA_NORESPONSE = 3;
	public static final int TYPE_DATA_RESPONSE = 4;

	/**
	 * Header bytes are fixed at construction. Only data and Le vary, and only through the
	 * constructors.
	 */
	private final byte cla; // CLA
	private final byte ins; // INS
	private final byte p1; // P1
	private final byte p2; // P2
	/**
	 * A single zero byte means no data. getType relies on this default to detect case 1 and case 2
	 * commands.
	 */
	private byte[] lc = new byte[] { 0 }; // length of the data block, if 0, no data is present
	private byte[] data = null; // data block
	/**
	 * Zero means no response is expected. It is always written as one byte, in both short and
	 * extended form.
	 */
	private byte le = 0; // the maximum number of bytes of the data block in the response packet

	public ApduCommand(byte cla, byte ins, byte p1, byte p2) {
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
	}

	public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte le) {
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		this.le = le;
	}

	public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data) {
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		setData(data);
	}

	public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data, byte le) {
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		setData(data);
		this.le = le;
	}

	/**
	 * Lengths 0 to 254 give one byte. Anything longer gives three bytes: 0 followed by the length
	 * big-endian. For example, 300 gives 00 01 2C.
	 */
	private byte[] getDataLength(byte[] data) {
		int length = data.length;

		if (length < SMALL_PACKET_MAX_SIZE) {
			return new byte[] { (byte) length };
		} else { // big packet
			return new byte[] { 0, (byte) (length >>> 8), (byte) length };
		}
	}

	/**
	 * An empty array yields lc {0}, so getType treats the command as having no data.
	 */
	private void setData(byte[] data) {
		if (data.length > BIG_PACKET_MAX_SIZE) {
			throw new RuntimeException("data too big");
		}

		this.data = data;
		lc = getDataLength(data);
	}

	public byte getCla() {
		return cla;
	}

	public byte[] getData() {
		return data;
	}

	public byte getIns() {
		return ins;
	}

	public byte[] getLc() {
		return lc;
	}

	public byte getLe() {
		return le;
	}

	public byte getP1() {
		return p1;
	}

	public byte getP2() {
		return p2;
	}

	public int getType() {
		// A three-byte Lc always starts with 0, so the array length, not the first byte, marks
		// extended data.
		boolean dataAvailable = (lc[0] != 0) || (lc.length > 1);
		boolean responseExpected = le != 0;

		if (dataAvailable) {
			if (responseExpected) {
				return TYPE_DATA_RESPONSE;
			} else{
				return TYPE_DATA_NORESPONSE;
			}
		} else {
			if (responseExpected) {
				return TYPE_NODATA_RESPONSE;
			} else {
				return TYPE_NODATA_NORESPONSE;
			}
		}
	}

	/**
	 * The buffer is sized exactly per case, so array() returns the whole encoded command with no
	 * trailing bytes.
	 */
	public byte[] serialize() {
		int commandType = getType();
		
		byte[] apdu;
		ByteBuffer commandBuf;
		switch (commandType) {
		case TYPE_NODATA_NORESPONSE:
			/*
			 * Case 1 (TYPE_1): command APDU is: Cmd = CLA|INS|P1|P2
			 */
			commandBuf = ByteBuffer.allocate(4);
			commandBuf.put(cla);
			commandBuf.put(ins);
			commandBuf.put(p1);
			commandBuf.put(p2);
			break;
		case TYPE_NODATA_RESPONSE:
			/*
			 * Case 2 (TYPE_2): command APDU is: Cmd = CLA|INS|P1|P2|Le
			 */
			commandBuf = ByteBuffer.allocate(5);
			commandBuf.put(cla);
			commandBuf.put(ins);
			commandBuf.put(p1);
			commandBuf.put(p2);
			commandBuf.put(le);
			break;
		case TYPE_DATA_NORESPONSE:
			/*
			 * Case 3 (TYPE_3): command APDU is Cmd = CLA|INS|P1|P2|Lc|Data length of Lc is 1 byte in short mode, 3 bytes in extended mode
			 */
			commandBuf = ByteBuffer.allocate(4 + lc.length + data.length);
			commandBuf.put(cla);
			commandBuf.put(ins);
			commandBuf.put(p1);
			commandBuf.put(p2);
			commandBuf.put(lc);
			commandBuf.put(data);
			break;
		case TYPE_DATA_RESPONSE:
			/*
			 * Case 4 (TYPE_4): command APDU is Cmd = CLA|INS|P1|P2|Lc|Data|Le length of Lc is 1 byte in short mode, 3 bytes in extended mode
			 */
			commandBuf = ByteBuffer.allocate(5 + lc.length + data.length);
			commandBuf.put(cla);
			commandBuf.put(ins);
			commandBuf.put(p1);
			commandBuf.put(p2);
			commandBuf.put(lc);
			commandBuf.put(data);
			commandBuf.put(le);
			break;
		default:
			throw new RuntimeException("Cannot serialize due to invalid type: " + commandType);
		}
		apdu = commandBuf.array();

		return apdu;
	}

}
