// Stand-in for the FTDI D2XX Android driver (com.ftdi.j2xx, d2xx.jar, not on Maven Central):
// the members that com.pritavel.mpt5lib.FTDIrutiny calls. No FTDI USB device is ever attached,
// so the device list is empty and nothing can be opened.
package com.ftdi.j2xx;

import android.content.Context;

public class D2xxManager {

    public static final byte FT_BITMODE_RESET = 0x00;
    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_PARITY_NONE = 0;

    private static D2xxManager instance;

    public static class D2xxException extends Exception {
        public D2xxException(String message) {
            super(message);
        }
    }

    public static class DriverParameters {
        public DriverParameters() {
        }
    }

    public static class FtDeviceInfoListNode {
        public String serialNumber;
        public String description;
        public int location;
    }

    private D2xxManager() {
    }

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (context == null)
            throw new D2xxException("no context");
        if (instance == null)
            instance = new D2xxManager();
        return instance;
    }

    /** The number of attached FTDI devices: none. */
    public int createDeviceInfoList(Context context) {
        return 0;
    }

    public int getDeviceInfoList(int count, FtDeviceInfoListNode[] list) {
        // Fills nothing and returns 0; the driver fills one node per device and returns the count.
        return 0;
    }

    /** Opens the device at the index of the list; there is none, so null. */
    public FT_Device openByIndex(Context context, int index, DriverParameters params) {
        return null;
    }
}
