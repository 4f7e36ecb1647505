// Stand-in for com.samsung.android.knox.deviceinfo.SimChangeInfo of the Samsung Knox SDK (not served): the
// SIM card that is in the device now.
package com.samsung.android.knox.deviceinfo;

public class SimChangeInfo {
    public SimInfo currentSimInfo = new SimInfo();

    public static class SimInfo {
        public String serialNumber;
    }
}
