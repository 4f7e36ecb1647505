package at.nortatix.bluetoothDevice;

/**
 * CRC-16 of the hub frames, of the files sent to and read from the hub and of the taximeter
 * print blocks: polynomial 0x1021, start value 0xFFFF, MSB first, no final XOR.
 */
public class CRC {

    private CRC() {
    }

    public static int crc16(byte[] data) {
        int crc = 0xFFFF;
        // A null array gives the start value 0xFFFF, the same result as an empty array.
        if (data == null)
            return crc;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x8000) != 0)
                    crc = ((crc << 1) ^ 0x1021) & 0xFFFF;
                else
                    crc = (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }
}
