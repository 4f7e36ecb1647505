// Stand-in for the FTDI D2XX Android driver (com.ftdi.j2xx, d2xx.jar, not on Maven Central):
// an FTDI device handle with the members that com.pritavel.mpt5lib.FTDIrutiny calls. A handle
// that is closed accepts and delivers no data.
package com.ftdi.j2xx;

public class FT_Device {

    private boolean open;
    private int baudRate;

    FT_Device(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean setBitMode(byte mask, byte mode) {
        return open;
    }

    public boolean setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        return open;
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return open;
    }

    /** Bytes written, or -1 when closed. */
    public int write(byte[] data, int length) {
        return open ? Math.min(length, data.length) : -1;
    }

    /** Bytes waiting to be read. */
    public int getQueueStatus() {
        // Always 0 here; the driver reports the bytes actually queued.
        return 0;
    }

    public int read(byte[] buffer, int length) {
        return open ? 0 : -1;
    }

    public void close() {
        open = false;
    }
}
